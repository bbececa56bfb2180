import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts Init in MicroEmulator's Headless host, once for the whole test run, as the phone does. */
final class Phone {
	/**
	 * Set after the first launch, so all test classes share one running host.
	 */
	private static boolean started;

	static synchronized Init midlet() throws InterruptedException {
		if (!started) {
			launch();
			started = true;
		}
		return (Init) MIDletBridge.getCurrentMIDlet();
	}

	/** Launches Init and waits until its screen is shown. */
	static void launch() throws InterruptedException {
		// With the system class loader the cast to Init and the shared statics match the tests'
		// classes. Records stay in memory.
		Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "Init"});
		// Waits up to 250 × 20 ms = 5 s, then returns even if no screen is shown.
		for (int i = 0; i < 250 && current() == null; i++) {
			Thread.sleep(20);
		}
	}

	/** The running Init's current screen, or null while no Init runs. */
	static Object current() {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		return midlet instanceof Init ? Display.getDisplay(midlet).getCurrent() : null;
	}

	static int rgb(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		// Drops alpha so pixels compare as 0xRRGGBB.
		return pixel[0] & 0xffffff;
	}
}
