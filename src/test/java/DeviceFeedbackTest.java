/*
 * Checks that DeviceFeedback forwards backlight and vibration requests to DeviceControl, whose
 * static fields keep the last light level and vibration length.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import com.nokia.mid.ui.DeviceControl;

public class DeviceFeedbackTest {
	@Test
	public void backlightFollowsOnAndOff() {
		DeviceFeedback.setBacklight(true);
		assertEquals(100, DeviceControl.lightLevel);
		DeviceFeedback.setBacklight(false);
		assertEquals(0, DeviceControl.lightLevel);
	}

	@Test
	public void vibrationRunsForTheLengthAskedAndStopsOnZero() {
		DeviceFeedback.vibrate(300);
		assertEquals(300, DeviceControl.vibraDuration);
		DeviceFeedback.vibrate(0);
		assertEquals(0, DeviceControl.vibraDuration);
		// The flag is cleared before the check, so a failing assert does not leave vibration off
		// for later tests.
		DeviceFeedback.vibrationDisabled = true;
		DeviceFeedback.vibrate(300);
		DeviceFeedback.vibrationDisabled = false;
		assertEquals(0, DeviceControl.vibraDuration);
		try {
			new DeviceFeedback(null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
