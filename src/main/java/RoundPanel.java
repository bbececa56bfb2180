import javax.microedition.lcdui.Graphics;

/**
 * Holds one Graphics so every panel lands on the same target.
 */
public class RoundPanel {
	private Graphics g;

	public RoundPanel(Graphics g) {
		this.g = g;
	}

	// Fills from (left, top) to (right, bottom) in the current color, with corners of diameter arc.
	public void drawPanel(int left, int top, int right, int bottom, int arc) {
		GraphicsUtil.fillRoundRect(g, left, top, right - left, bottom - top, arc, arc);
	}
}
