import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;

public final class DeviceFeedback {
	/**
	 * When set, vibrate returns immediately.
	 */
	static boolean vibrationDisabled = false;

	public DeviceFeedback(Display display) {
		if (display == null)
			throw new IllegalArgumentException("n");
	}

	public static void setBacklight(boolean on) {
		int mode = on ? 1 : 0;
		try {
			if (mode == 1)
				DeviceControl.setLights(0, 100);
			else
				DeviceControl.setLights(0, 0);
		} catch (Exception e) {
		}
	}

	public static void vibrate(int milliseconds) {
		if (vibrationDisabled)
			return;
		int duration = milliseconds;
		try {
			if (duration > 0)
				DeviceControl.startVibra(100, duration);
			else
				DeviceControl.stopVibra();
		} catch (Exception e) {
		}
	}
}
