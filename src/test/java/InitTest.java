/*
 * Runs the MIDlet's life cycle through Phone: the first start shows a GameCanvas painted with the
 * frame, pausing and resuming keeps the same canvas and toggles GameCanvas.paused, and destroying
 * clears the context so that a fresh launch builds a new MIDlet and canvas.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class InitTest {
	@Test
	public void startShowsTheCanvasPaintedWithTheFrame() throws Exception {
		Phone.midlet();
		GameCanvas canvas = (GameCanvas) Phone.current();
		Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		// paint is called directly onto an image, so the check does not wait for the repaint
		// thread.
		canvas.paint(screen.getGraphics());
		assertEquals(0, Phone.rgb(screen, 7, 7));
		assertEquals(0xffffff, Phone.rgb(screen, 8, 8));
		assertEquals(0xffffff, Phone.rgb(screen, canvas.getWidth() / 2, canvas.getHeight() / 2));
	}

	@Test
	public void pauseThenStartShowsTheSameCanvas() throws Exception {
		Init midlet = Phone.midlet();
		Object canvas = Phone.current();
		midlet.pauseApp();
		assertTrue(GameCanvas.paused);
		midlet.startApp();
		assertFalse(GameCanvas.paused);
		assertSame(canvas, Display.getDisplay(midlet).getCurrent());
	}

	@Test
	public void exitEndsTheMidletAndTheNextLaunchBuildsANewCanvas() throws Exception {
		Init midlet = Phone.midlet();
		Object canvas = Phone.current();
		// After destroy no screen is shown, which lets Phone.launch wait for the new canvas.
		midlet.destroyApp(true);
		assertNull(MIDletBridge.getMIDletContext(midlet));
		assertNull(Phone.current());
		Phone.launch();
		assertNotSame(midlet, Phone.midlet());
		assertTrue(Phone.current() instanceof GameCanvas);
		assertNotSame(canvas, Phone.current());
	}
}
