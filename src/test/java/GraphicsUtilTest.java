/*
 * Exercises GraphicsUtil inside the running MIDlet: system and bitmap fonts, images and
 * recoloring, record storage, resource reading, URL decoding, the screen frame and basic shapes.
 * Most checks draw onto fresh mutable images and compare single pixels through Phone.rgb, or whole
 * pixel arrays against the same picture drawn straight with Graphics. The bitmap font test uses
 * GraphicsUtil's static font slots and shadow flag, so its loads happen in a set order and the
 * flag is switched back off after use.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GraphicsUtilTest {
	private static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff, WHITE = 0xffffff;

	@BeforeClass
	public static void startPhone() throws Exception {
		// Starting the MIDlet once makes Phone.current() return the canvas, whose size sets the
		// image size in drawn().
		Phone.midlet();
	}

	/**
	 * Reads the whole image row by row, with the scan length equal to the width.
	 */
	private static int[] pixels(Image image) {
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}

	/** What drawString(text, x, y, anchor) draws, on a fresh screen-sized image. */
	private static int[] drawn(String text, int x, int y, int anchor) {
		Canvas canvas = (Canvas) Phone.current();
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		GraphicsUtil.drawString(image.getGraphics(), text, x, y, anchor);
		return pixels(image);
	}

	@Test
	public void systemFontTextIsPlacedByItsAnchor() {
		Canvas canvas = (Canvas) Phone.current();
		Image image = Image.createImage(10, 10);
		Graphics g = image.getGraphics();
		Font font = GraphicsUtil.createFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		GraphicsUtil.setFont(g, font);
		assertSame(font, GraphicsUtil.getFont(g));
		assertEquals(font.stringWidth("Hi"), GraphicsUtil.getStringWidth(font, "Hi"));
		assertEquals(font.charWidth('H'), GraphicsUtil.getCharWidth(font, 'H'));
		assertEquals(font.getHeight(), GraphicsUtil.getFontHeight(font));

		Font plain = Font.getDefaultFont();
		int w = plain.stringWidth("Hi"), h = plain.getHeight();
		// Anchor 3 at (0, 0) is expected to centre the text on the canvas, matching a top-left
		// draw at the centre minus half the text's width and height.
		int[] onCanvas = drawn("Hi", 0, 0, 3);
		assertArrayEquals(drawn("Hi", canvas.getWidth() / 2 - w / 2, canvas.getHeight() / 2 - h / 2, 0), onCanvas);
		// Anchor 7 centres the text on the given point instead, so (30, 20) matches top-left (30 -
		// w/2, 20 - h/2).
		assertArrayEquals(drawn("Hi", 30 - w / 2, 20 - h / 2, 0), drawn("Hi", 30, 20, 7));
		// Makes sure the centred draws differ from a plain corner draw, so the equalities above do
		// not pass on blank images.
		assertFalse(java.util.Arrays.equals(onCanvas, drawn("Hi", 0, 0, 0)));

		Image shadowed = Image.createImage(canvas.getWidth(), canvas.getHeight());
		g = shadowed.getGraphics();
		g.setColor(0x606060);
		g.drawString("Hi", 9, 9, 0);
		g.setColor(0);
		g.drawString("Hi", 10, 10, 0);
		// Anchor 128 is expected to draw a grey copy one pixel up and left, then the text in black
		// at the point.
		assertArrayEquals(pixels(shadowed), drawn("Hi", 10, 10, 128));

		Image one = Image.createImage(20, 20), other = Image.createImage(20, 20);
		GraphicsUtil.drawChar(one.getGraphics(), 'H', 3, 3, 0);
		other.getGraphics().drawChar('H', 3, 3, 0);
		assertArrayEquals(pixels(other), pixels(one));
	}

	@Test
	public void bitmapFontsLoadIntoSlotsMeasureAndDrawInsideTheClip() {
		// The first successful load takes slot 0.
		assertEquals(0, GraphicsUtil.loadFont("/font.png"));
		GraphicsUtil.refreshFontMode(false);
		assertTrue(GraphicsUtil.isUsingFontImages());
		// Each char takes width 2, left bearing 1 and advance 1; unmapped Z takes the fallback 3.
		assertEquals(11, GraphicsUtil.getStringWidth(null, "ABZ"));
		assertEquals(2, GraphicsUtil.getFontHeight(null));

		Image image = Image.createImage(12, 4);
		Graphics g = image.getGraphics();
		// The clip ends at x 6, so the A drawn at x 8 must leave pixel (9, 2) white, and the clip
		// must come back unchanged.
		g.setClip(0, 0, 6, 4);
		// C does not fit the sheet's first row, so it comes from the second.
		GraphicsUtil.drawString(g, "Cb", 0, 0, 0);
		GraphicsUtil.drawChar(g, 'A', 8, 2, 0);
		assertEquals(0, g.getClipX());
		assertEquals(6, g.getClipWidth());
		assertEquals(WHITE, Phone.rgb(image, 0, 0));
		assertEquals(BLUE, Phone.rgb(image, 1, 0));
		assertEquals(BLUE, Phone.rgb(image, 2, 1));
		assertEquals(GREEN, Phone.rgb(image, 5, 1));
		assertEquals(WHITE, Phone.rgb(image, 6, 1));
		assertEquals(WHITE, Phone.rgb(image, 9, 2));

		// With shadow on and the clip widened, the same A now leaves red at (9, 2).
		GraphicsUtil.setShadowEnabled(true);
		g.setClip(0, 0, 12, 4);
		GraphicsUtil.drawChar(g, 'A', 8, 2, 0);
		GraphicsUtil.setShadowEnabled(false);
		assertEquals(RED, Phone.rgb(image, 9, 2));

		// No .dat: the slot stays free, and font images go off for it.
		assertEquals(-1, GraphicsUtil.loadFont("/palette.png"));
		GraphicsUtil.refreshFontMode(false);
		assertFalse(GraphicsUtil.isUsingFontImages());
		// The failed load took no slot, so loads fill slots 1 to 3 and a further load returns -1.
		assertEquals(1, GraphicsUtil.loadFont("/font.png"));
		assertEquals(2, GraphicsUtil.loadFont("/font.png"));
		assertEquals(3, GraphicsUtil.loadFont("/font.png"));
		assertEquals(-1, GraphicsUtil.loadFont("/font.png"));
	}

	@Test
	public void imagesLoadWithOrWithoutExtensionAndDrawByAnchor() {
		// A name without extension still finds the image, a second load returns the same instance,
		// and a missing one gives null.
		Image font = GraphicsUtil.loadImage("/font");
		assertNotNull(font);
		assertSame(font, GraphicsUtil.loadImage("/font"));
		assertNull(GraphicsUtil.loadImage("/missing"));

		Image image = Image.createImage(30, 4);
		assertFalse(GraphicsUtil.drawImage(image.getGraphics(), null, 0, 0, 0));
		// drawImage reports false for a null image and true once drawn, and anchor 5 at x 20 puts
		// the image's left edge at x 18.
		assertTrue(GraphicsUtil.drawImage(image.getGraphics(), font, 20, 0, 5));
		assertEquals(WHITE, Phone.rgb(image, 17, 0));
		assertEquals(RED, Phone.rgb(image, 18, 0));
	}

	@Test
	public void recoloringReplacesPaletteColorsOnly() {
		// Triples of colour components: red (255, 0, 0) becomes green (0, 255, 0); only the
		// palette image changes.
		short[] redToGreen = {255, 0, 0, 0, 255, 0};
		Image image = GraphicsUtil.loadRecoloredImage("/palette.png", redToGreen);
		assertEquals(GREEN, Phone.rgb(image, 0, 0));
		assertEquals(WHITE, Phone.rgb(image, 1, 0));
		image = GraphicsUtil.loadRecoloredImage("/truecolor.png", redToGreen);
		assertEquals(RED, Phone.rgb(image, 0, 0));
		assertNull(GraphicsUtil.loadRecoloredImage("/missing.png", redToGreen));
	}

	@Test
	public void recordsAreSavedReplacedAndLoaded() {
		// Saving under an existing name replaces the bytes, and an unknown name loads as null.
		GraphicsUtil.saveRecord("scores", new byte[] {1, 2, 3});
		assertArrayEquals(new byte[] {1, 2, 3}, GraphicsUtil.loadRecord("scores"));
		GraphicsUtil.saveRecord("scores", new byte[] {4});
		assertArrayEquals(new byte[] {4}, GraphicsUtil.loadRecord("scores"));
		assertNull(GraphicsUtil.loadRecord("never"));
	}

	@Test
	public void resourcesReadAsBytesAndLittleEndianInts() {
		assertArrayEquals("abc".getBytes(), GraphicsUtil.readBytes("short.bin"));
		// Bytes 01 02 03 04 read least significant first give 0x04030201; a three-byte file cannot
		// fill one int and yields null.
		assertArrayEquals(new int[] {0x04030201, -2}, GraphicsUtil.loadIntArray("/ints.bin"));
		assertNull(GraphicsUtil.loadIntArray("/short.bin"));
		assertTrue(GraphicsUtil.resourceExists("/ints.bin"));
		assertFalse(GraphicsUtil.resourceExists("/missing.bin"));
	}

	@Test
	public void urlDecodingGivesTheTextAlone() {
		// Plus becomes a space and %41 becomes A; null passes through as null.
		assertEquals("a bAc", GraphicsUtil.urlDecode("a+b%41c"));
		assertNull(GraphicsUtil.urlDecode(null));
		assertEquals("hi", GraphicsUtil.readUtf(new byte[] {0, 0, 0, 'h', 'i'}));
	}

	/** drawFrame onto a width by height image, read at the given points. */
	private static int[] frame(int width, int height, int[] points) {
		Image image = Image.createImage(width, height);
		GraphicsUtil.drawFrame(new RoundPanel(image.getGraphics()), width, height);
		int[] rgb = new int[points.length / 2];
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] = Phone.rgb(image, points[2 * i], points[2 * i + 1]);
		}
		return rgb;
	}

	@Test
	public void screenFrameFollowsScreenSize() {
		int B = 0, W = WHITE;
		// At 240 by 320 the panel's right edge falls between x 231 and 232 and its bottom lies
		// above y 312; the smaller sizes move the edges, down to 100 by 100, where the panel
		// reaches x 0 and y 0.
		assertArrayEquals(new int[] {W, W, B, B, W, W}, frame(240, 320, new int[] {8, 8, 10, 10, 120, 160, 231, 160, 232, 160, 120, 312}));
		assertArrayEquals(new int[] {W, B, B, W, W}, frame(176, 176, new int[] {7, 8, 8, 8, 167, 167, 168, 88, 88, 168}));
		assertArrayEquals(new int[] {W, B, B}, frame(110, 110, new int[] {8, 8, 10, 10, 55, 55}));
		assertArrayEquals(new int[] {B, B, W}, frame(100, 100, new int[] {0, 50, 50, 0, 93, 50}));
	}

	@Test
	public void shapesAndColors() {
		Image image = Image.createImage(10, 10);
		Graphics g = image.getGraphics();
		GraphicsUtil.setDrawColor(g, RED);
		// A 4 by 3 rectangle from (2, 2) is expected to reach (5, 4) and no further.
		GraphicsUtil.drawRectangle(g, 2, 2, 4, 3);
		assertEquals(RED, Phone.rgb(image, 5, 4));
		assertEquals(WHITE, Phone.rgb(image, 6, 4));
		assertEquals(WHITE, Phone.rgb(image, 5, 5));
		GraphicsUtil.fillRectangle(g, 0, 8, 2, 2);
		assertEquals(RED, Phone.rgb(image, 1, 9));
		// The colour read back is 0 even though white components were passed, and the line drawn
		// afterwards is black.
		GraphicsUtil.resetDrawColor(g, 255, 255, 255);
		assertEquals(0, g.getColor());
		GraphicsUtil.drawLine(g, 9, 0, 9, 9);
		assertEquals(0, Phone.rgb(image, 9, 5));
	}
}
