/*
 * Handles the MIDlet lifecycle: the first startApp creates the display and a GameCanvas built with
 * this MIDlet, while later calls clear GameCanvas.paused, set running and show the same canvas
 * again. pauseApp only sets paused, and destroyApp drops both references before notifying
 * destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Init extends MIDlet {
	private Display display;
	private static GameCanvas gameCanvas;

	public void startApp() {
		if (display == null || gameCanvas == null) {
			display = Display.getDisplay(this);
			gameCanvas = new GameCanvas(this, display);
		} else {
			GameCanvas.paused = false;
			GameCanvas.running = true;
			Display.getDisplay(this).setCurrent(gameCanvas);
		}
	}

	public void pauseApp() {
		if (gameCanvas != null) {
			GameCanvas.paused = true;
		}
	}

	public void destroyApp(boolean unconditional) {
		gameCanvas = null;
		display = null;
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
	}
}
