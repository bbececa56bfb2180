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
		// Mode is fixed at 1, so the on argument never switches the light off.
		int mode = 1;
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
		// The requested milliseconds are ignored; every vibration lasts 200 ms.
		int duration = 200;
		try {
			if (duration > 0)
				DeviceControl.startVibra(100, duration);
			else
				DeviceControl.stopVibra();
		} catch (Exception asd) {
		}
	}
}
