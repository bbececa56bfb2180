package com.nokia.mid.ui;

/**
 * Stand-in for Nokia's UI API, which no registry serves: it takes the place of the phone's lights
 * and vibrator, and only keeps what the device was told.
 */
public class DeviceControl {
	/** The light level last set. */
	public static int lightLevel;
	/** The length in ms of the vibration under way, 0 once stopped. */
	public static long vibraDuration;

	/**
	 * Ignores num, unlike Nokia's API.
	 */
	public static void setLights(int num, int level) {
		lightLevel = level;
	}

	public static void startVibra(int frequency, long duration) {
		vibraDuration = duration;
	}

	public static void stopVibra() {
		vibraDuration = 0;
	}
}
