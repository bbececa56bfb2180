/*
 * Shows itself on the display and repaints from its own thread about every 50 ms until running is
 * cleared, skipping repaints while paused. Each paint clears the screen to black and draws the
 * frame through a RoundPanel on the current Graphics.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable {
	static boolean paused = false;
	static boolean running = true;

	public GameCanvas(MIDlet midlet, Display display) {
		GraphicsUtil.setCanvas(this);
		display.setCurrent(this);
		new Thread(this).start();
	}

	public void run() {
		while (running) {
			if (!paused) {
				repaint();
			}
			try {
				Thread.sleep(50L);
			} catch (Exception e) {
			}
		}
	}

	protected void paint(Graphics g) {
		GraphicsUtil.resetDrawColor(g, 0, 0, 0);
		GraphicsUtil.fillRectangle(g, 0, 0, getWidth(), getHeight());
		GraphicsUtil.setDrawColor(g, 0xffffff);
		GraphicsUtil.drawFrame(new RoundPanel(g), getWidth(), getHeight());
	}
}
