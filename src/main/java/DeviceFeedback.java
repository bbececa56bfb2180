/*
 * Drives device feedback through the Nokia DeviceControl API: the backlight goes to full level or
 * off, and vibration runs at full strength for a duration, where zero or less stops it. The static
 * vibrationDisabled flag suppresses vibration, and device exceptions are swallowed.
 */
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;

public final class DeviceFeedback {
	static boolean vibrationDisabled = false;

	/**
	 * Only rejects a null Display; nothing is stored.
	 */
	public DeviceFeedback(Display display) {
		if (display == null)
			throw new IllegalArgumentException("n");
	}

	public static void setBacklight(boolean on) {
		try {
			if (on)
				DeviceControl.setLights(0, 100);
			else
				DeviceControl.setLights(0, 0);
		} catch (Exception e) {
		}
	}

	public static void vibrate(int milliseconds) {
		if (vibrationDisabled)
			return;
		try {
			if (milliseconds > 0)
				DeviceControl.startVibra(100, milliseconds);
			else
				DeviceControl.stopVibra();
		} catch (Exception e) {
		}
	}
}
