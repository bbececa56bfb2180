/*
 * Static drawing and resource helpers for a MIDP canvas. Text is drawn either with the device Font
 * or, once loadFont has filled one of four slots with a glyph sheet image and a character map,
 * through measureAndDrawString and drawCharClipped, which show each glyph by clipping the sheet.
 * setSlot and refreshFontMode choose which path the text calls take. Resources load relative to
 * the canvas class given to setCanvas, so that must be set first. Images are cached by name,
 * readUtf turns raw bytes into strings for the font and URL decoders, and the RecordStore helpers
 * keep one record per store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GraphicsUtil {
	/**
	 * Supplies the screen size for centring and the class whose resources are opened; null until
	 * setCanvas.
	 */
	private static Canvas canvas = null;
	/**
	 * Index 0..3 into the per-slot font arrays below, read by the image-font code and set by
	 * setSlot and loadFont.
	 */
	private static byte currentSlot;
	private static Image[] fontImages;
	/**
	 * Per slot, maps a Character to its packed glyph Integer; a null entry marks a slot that
	 * loadFont may fill.
	 */
	private static Hashtable[] charMaps;
	/**
	 * Per-slot metrics parsed from the .dat header in this order: height, left bearing, advance,
	 * top bearing, bottom bearing, then the fallback advance for unmapped characters.
	 */
	private static byte[] charHeights;
	private static byte[] leftBearings;
	private static byte[] advances;
	private static byte[] topBearings;
	private static byte[] bottomBearings;
	private static byte[] fallbackAdvance;
	private static boolean[] shadowEnabled;
	/**
	 * Chooses the glyph-sheet path over Font; set only by refreshFontMode, and it applies to
	 * whichever slot is current.
	 */
	private static boolean useFontImages;
	private static int shadowColor = 6316128;
	/**
	 * openResource sets this to -1 on success, so readBytes reads until end of stream.
	 */
	private static int streamLength;
	/**
	 * Created on the first put; holds loaded images keyed by resource name, with recoloured ones
	 * keyed by name plus the colour map's toString.
	 */
	private static Hashtable imageCache;

	static {
		// Four slots, matching the bound checked by setSlot and loadFont.
		fontImages = new Image[4];
		charMaps = new Hashtable[4];
		charHeights = new byte[4];
		leftBearings = new byte[4];
		advances = new byte[4];
		topBearings = new byte[4];
		bottomBearings = new byte[4];
		fallbackAdvance = new byte[4];
		shadowEnabled = new boolean[4];
	}

	public static void setCanvas(Canvas canvas) {
		GraphicsUtil.canvas = canvas;
	}

	public static void setDrawColor(Graphics g, int color) {
		g.setColor(color);
	}

	public static void resetDrawColor(Graphics g, int red, int green, int blue) {
		g.setColor(0, 0, 0);
	}

	public static Font createFont(int face, int style, int size) {
		return Font.getFont(face, style, size);
	}

	public static void setFont(Graphics g, Font font) {
		g.setFont(font);
	}

	public static Font getFont(Graphics g) {
		return g.getFont();
	}

	/**
	 * In image mode the line height is glyph height plus top and bottom bearings, for example 10 +
	 * 1 + 2 = 13, and the Font argument is then not used.
	 */
	public static int getFontHeight(Font font) {
		return useFontImages ? (charHeights[currentSlot] + topBearings[currentSlot] + bottomBearings[currentSlot])
				: font.getHeight();
	}

	public static void drawString(Graphics g, String text, int x, int y, int anchor) {
		// Bit 1 centres horizontally and bit 2 vertically; without bit 4 the centre is the canvas
		// middle rather than the given x or y. With anchor 1 on a 240-wide canvas and text 50
		// wide, x becomes 120 - 25 = 95. Anchor 0, or exactly 128, keeps x and y as the top-left.
		if (anchor != 0 && anchor != 128) {
			int w;
			if ((anchor & 1) != 0) {
				if ((anchor & 5) == 1) {
					x = canvas.getWidth() / 2;
				}
				if (useFontImages)
					w = measureAndDrawString(null, text, 0, 0);
				else
					w = g.getFont().stringWidth(text);
				x -= w / 2;
			}
			if ((anchor & 2) != 0) {
				if ((anchor & 6) == 2) {
					y = canvas.getHeight() / 2;
				}
				int h = useFontImages ? (charHeights[currentSlot] + topBearings[currentSlot] + bottomBearings[currentSlot])
						: g.getFont().getHeight();
				y -= h / 2;
			}
		}
		// Bit 128 first draws the text in shadowColor one pixel up and left, so the main text
		// lands over it; the glyph path relies on the per-slot shadowEnabled fill in
		// drawCharClipped instead.
		if (!useFontImages && (anchor & 128) != 0) {
			int prevColor = g.getColor();
			g.setColor(shadowColor);
			g.drawString(text, x - 1, y - 1, 0);
			g.setColor(prevColor);
		}
		if (useFontImages)
			measureAndDrawString(g, text, x, y);
		else
			g.drawString(text, x, y, 0);
	}

	public static void drawChar(Graphics g, char c, int x, int y, int anchor) {
		if (!useFontImages || g == null) {
			g.drawChar(c, x, y, 0);
		} else {
			// The clip is saved because drawCharClipped narrows it to the glyph cell, and it is
			// restored afterwards.
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			drawCharClipped(g, c, x, y, clipX, clipY, clipX + clipW, clipY + clipH);
			g.setClip(clipX, clipY, clipW, clipH);
		}
	}

	public static int getCharWidth(Font font, char c) {
		// A null Graphics makes drawCharClipped only measure, returning width plus left bearing
		// plus the slot's advance.
		return useFontImages ? drawCharClipped(null, c, 0, 0, 0, 0, 0, 0) : font.charWidth(c);
	}

	public static int getStringWidth(Font font, String text) {
		return useFontImages ? measureAndDrawString(null, text, 0, 0) : font.stringWidth(text);
	}

	public static boolean drawImage(Graphics g, Image image, int x, int y, int anchor) {
		if (image == null || g == null) {
			return false;
		}
		// Uses the same anchor rules as drawString, but with the image size; a null image or
		// Graphics returns false without drawing.
		if (anchor != 0 && anchor != 128) {
			if ((anchor & 1) != 0) {
				if ((anchor & 5) == 1) {
					x = canvas.getWidth() / 2;
				}
				x -= image.getWidth() / 2;
			}
			if ((anchor & 2) != 0) {
				if ((anchor & 6) == 2) {
					y = canvas.getHeight() / 2;
				}
				y -= image.getHeight() / 2;
			}
		}
		g.drawImage(image, x, y, 0);
		return true;
	}

	public static void drawRectangle(Graphics g, int x, int y, int w, int h) {
		// Graphics.drawRect covers width + 1 pixels, so subtracting one makes the outline exactly
		// w by h.
		g.drawRect(x, y, w - 1, h - 1);
	}

	public static void fillRectangle(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public static void fillRoundRect(Graphics g, int x, int y, int w, int h, int arcW, int arcH) {
		g.fillRoundRect(x, y, w, h, arcW, arcH);
	}

	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	// Returns whether the data was written
	public static boolean saveRecord(String name, byte[] data) {
		if (data == null) {
			return false;
		}
		RecordStore rs = null;
		boolean saved = false;
		try {
			// The single record always sits at id 1, which loadRecord reads; it is replaced in
			// place, so the old data stays when the new cannot be written.
			rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() != 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			saved = true;
		} catch (Exception e) {
		}
		try {
			if (rs != null) {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
		return saved;
	}

	public static byte[] loadRecord(String name) {
		byte[] data = null;
		RecordStore rs = null;
		try {
			// Opening with create set makes a missing store exist empty, so the result is then
			// null rather than an exception.
			rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() != 0) {
				data = rs.getRecord(1);
			}
		} catch (Exception e) {
		}
		try {
			if (rs != null) {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
		return data;
	}

	public static void drawFrame(RoundPanel panel, int screenWidth, int screenHeight) {
		// Picks the inset and the last drawPanel argument by screen size, where both sides must
		// exceed each threshold: 240x320 gives 16, 176x208 gives 0, 110x110 gives 8, and 96x65
		// falls to drawPanel(0, 0, 88, 64, 8).
		if (screenHeight > 100 && screenWidth > 100) {
			if (screenHeight > 120 && screenWidth > 120) {
				if (screenHeight > 230 && screenWidth > 230) {
					panel.drawPanel(8, 8, screenWidth - 8, screenHeight - 8, 16);
				} else {
					panel.drawPanel(8, 8, screenWidth - 8, screenHeight - 8, 0);
				}
			} else {
				panel.drawPanel(8, 8, screenWidth - 8, screenHeight - 8, 8);
			}
		} else {
			panel.drawPanel(0, 0, screenWidth - 8, screenHeight - 1, 8);
		}
	}

	public static byte[] readBytes(String path) {
		byte[] result = null;
		int i = 0;
		InputStream inputStream = null;
		ByteArrayOutputStream bos = null;
		// openResource resets streamLength to -1, so the else branch copies byte by byte into a
		// growing buffer until read returns -1.
		inputStream = openResource(path);
		if (inputStream == null) {
			return null;
		}
		try {
			if (streamLength > 0) {
				result = new byte[streamLength];
				for (i = 0; i < streamLength; i++)
					result[i] = toSignedByte(inputStream.read());
			} else {
				try {
					bos = new ByteArrayOutputStream();
					while ((i = inputStream.read()) >= 0) {
						bos.write(i);
					}
					result = bos.toByteArray();
				} catch (Exception e) {
				}
				try {
					if (bos != null)
						bos.close();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		try {
			if (inputStream != null)
				inputStream.close();
		} catch (Exception e) {
		}
		// Requests a collection so the buffers dropped here can be reclaimed before the caller
		// allocates more.
		System.gc();
		return result;
	}

	static int[] loadIntArray(String url) {
		byte[] bytes;
		if ((bytes = readBytes(url)) == null || bytes.length < 4)
			return null;
		// Each four bytes are packed little-endian, so 01 02 00 00 gives 513. One to three
		// trailing bytes are dropped, and fewer than four bytes in total returns null.
		int[] numbers = new int[bytes.length / 4];
		for (int x = 0; x < numbers.length; x++) {
			numbers[x] |= bytes[x << 2] & 255;
			numbers[x] |= (bytes[(x << 2) + 1] & 255) << 8;
			numbers[x] |= (bytes[(x << 2) + 2] & 255) << 16;
			numbers[x] |= (bytes[(x << 2) + 3] & 255) << 24;
		}
		return numbers;
	}

	public static boolean resourceExists(String name) {
		InputStream is = null;
		if ((is = openResource(name)) != null) {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
			return true;
		}
		return false;
	}

	public static InputStream openResource(String url) {
		InputStream is = null;
		// Names are made absolute so getResourceAsStream does not resolve them against the canvas
		// class's package.
		if (url.length() > 0 && url.charAt(0) != '/') {
			url = "/" + url;
		}
		// With no canvas set, the NullPointerException is caught, so every lookup returns null.
		try {
			is = canvas.getClass().getResourceAsStream(url);
			if (is == null) {
				return null;
			}
			streamLength = -1;
		} catch (Exception e) {
			return null;
		}
		return is;
	}

	private static void cachePut(String key, Object value) {
		if (key == null || value == null) {
			return;
		}
		if (imageCache == null) {
			imageCache = new Hashtable();
		}
		imageCache.put(key, value);
	}

	private static Object cacheGet(String key) {
		if (imageCache == null) {
			return null;
		}
		return imageCache.get(key);
	}

	public static Image loadImage(String url) {
		Image image = null;
		// A cached image returns at once; the key is the name exactly as passed.
		if ((image = (Image) cacheGet(url)) != null) {
			return image;
		}
		// Tries the name as given, then with .png appended, then with .jpg, swallowing each
		// failure.
		try {
			image = Image.createImage(url);
		} catch (Exception e) {
		}
		try {
			if (image == null) {
				image = Image.createImage(url + ".png");
			}
		} catch (Exception e) {
		}
		try {
			if (image == null) {
				image = Image.createImage(url + ".jpg");
			}
		} catch (Exception e) {
		}
		try {
			if (image == null) {
				byte[] bytes = null;
				// Because && binds tighter than ||, bytes are read from the name itself only when
				// it already ends in .png or .jpg. Otherwise, or if that read fails, the .png and
				// then the .jpg variants are read and decoded from memory.
				if ((url.endsWith(".png") || url.endsWith(".jpg"))
						&& (bytes = readBytes(url)) != null
						|| (bytes = readBytes(url + ".png")) != null
						|| (bytes = readBytes(url + ".jpg")) != null) {
					image = Image.createImage(bytes, 0, bytes.length);
					System.gc();
				}
			}
		} catch (Exception e) {
		}
		// Only successful loads are cached, so a missing image is retried on every call.
		if (image != null) {
			cachePut(url, image);
		}
		return image;
	}

	private static byte toSignedByte(int unsignedByte) {
		// Maps 0..255 to the byte with the same bit pattern; for example, 200 becomes -56.
		return (byte) ((unsignedByte < 128) ? unsignedByte
				: (-(256 - unsignedByte)));
	}

	private static byte toSignedByteLong(long unsignedByte) {
		// Same mapping, applied to the long CRC bytes.
		return (byte) ((unsignedByte < 128) ? ((int) unsignedByte)
				: (-(int) (256 - unsignedByte)));
	}

	public static Image loadRecoloredImage(String url, short[] colorMap) {
		Image image = null;
		// The key appends the colour map array's toString, so a different array, even one with
		// equal contents, normally gets its own entry.
		if ((image = (Image) cacheGet(url + colorMap.toString())) != null) {
			return image;
		}
		byte[] bytes;
		if ((bytes = readBytes(url)) == null) {
			return null;
		}
		// recolorPng edits the bytes in place, and readBytes returns a new array on each call, so
		// later loads start from the unaltered resource.
		if ((image = recolorPng(bytes, colorMap)) != null) {
			cachePut(url + colorMap.toString(), image);
		}
		return image;
	}

	// colorMap holds groups of six values: source r, g, b followed by replacement r, g, b
	private static Image recolorPng(byte[] png, short[] colorMap) {
		int offset = 0;
		// Finds the first PLTE chunk type; the loop stops at length - 4 when none exists.
		for (offset = 0; offset < png.length - 4; offset++) {
			if (png[offset] == 'P' && png[offset + 1] == 'L'
					&& png[offset + 2] == 'T' && png[offset + 3] == 'E') {
				break;
			}
		}
		// Steps back to the low two bytes of the four-byte chunk length that precedes the type.
		offset -= 2;
		// Reads the two big-endian length bytes just before the PLTE tag; when no tag is found the
		// scan ends at length - 4, so length is garbage but the check below returns the image
		// unchanged.
		int length = (png[offset++] & 255) << 8;
		length += (png[offset++] & 255);
		// Standing where the scan stopped means no PLTE tag was found.
		if (offset == png.length - 4) {
			return Image.createImage(png, 0, png.length);
		}
		// paletteOffset marks the chunk type, where the CRC input begins, and offset then moves
		// past the type to the first RGB entry.
		int paletteOffset = offset;
		offset += 4;
		int i;
		// Walks the entries three bytes at a time. Each six-value group whose source matches
		// replaces the entry, so a later group can recolour the output of an earlier one, and
		// colorMap shorts pass through toSignedByte to compare as raw bytes.
		for (i = offset; i < offset + length && i < png.length - 3; i += 3) {
			for (int x = 0; x / 6 < colorMap.length / 6; x += 6) {
				if (png[i] == toSignedByte(colorMap[x])
						&& png[i + 1] == toSignedByte(colorMap[x + 1])
						&& png[i + 2] == toSignedByte(colorMap[x + 2])) {
					png[i] = toSignedByte(colorMap[x + 3]);
					png[i + 1] = toSignedByte(colorMap[x + 4]);
					png[i + 2] = toSignedByte(colorMap[x + 5]);
				}
			}
		}
		// recompute the CRC of the PLTE chunk (type and data)
		long crc = 4294967295L;
		// This is the PNG CRC-32 with reflected polynomial 0xedb88320 and all-ones start and final
		// XOR, taken over the four type bytes plus length data bytes.
		for (int k = 0; k < length + 4; k++) {
			crc = crc ^ (png[k + paletteOffset] & 255);
			for (int j = 0; j < 8; j++) {
				crc = ((crc & 1L) != 0L) ? (0xedb88320L ^ crc >> 1) : (crc >> 1);
			}
		}
		crc = (crc ^ 0xffffffffL);
		// i stopped just past the palette data, where the chunk's CRC is stored; for example, a
		// 6-byte palette leaves i six bytes after the first RGB byte. The CRC is written there
		// big-endian.
		png[i] = toSignedByteLong((crc >> 24) & 255L);
		png[i + 1] = toSignedByteLong((crc >> 16) & 255L);
		png[i + 2] = toSignedByteLong((crc >> 8) & 255L);
		png[i + 3] = toSignedByteLong(crc & 255L);
		return Image.createImage(png, 0, png.length);
	}

	private static void gcAndPause() {
		// Collects garbage and then sleeps 50 ms, swallowing any interruption.
		System.gc();
		try {
			Thread.sleep(50L);
		} catch (Exception e) {
		}
	}

	private static int readLine(StringBuffer line, String data, int offset) {
		// Copies the next non-blank line without carriage returns and returns the offset just past
		// its newline. For newline, newline, a, b, newline read from 0, line gets ab and 5 is
		// returned. At the end of data the result is beyond data.length(), which ends loadFont's
		// loop.
		line.setLength(0);
		while (true) {
			while (offset < data.length() && data.charAt(offset) != '\n') {
				if (data.charAt(offset) != '\r') {
					line.append(data.charAt(offset));
				}
				offset++;
			}
			// blank lines are skipped
			if (line.length() != 0 || offset >= data.length()) {
				return offset + 1;
			}
			offset++;
		}
	}

	private static byte hexDigitValue(char c) {
		// Case-insensitive; any non-hex character counts as 0.
		c = Character.toLowerCase(c);
		if (c >= '0' && c <= '9') {
			return (byte) (c - '0');
		}
		if (c >= 'a' && c <= 'f') {
			return (byte) (c - 'a' + 10);
		}
		return 0;
	}

	public static String urlDecode(String encoded) {
		if (encoded == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Reserves the three leading bytes that readUtf expects before the text.
		bos.write(0);
		bos.write(0);
		bos.write(0);
		for (int i = 0; i < encoded.length(); i++) {
			// A plus becomes a space, and a percent sign consumes the next two characters as hex,
			// so %4a gives 74. Other characters keep only their low eight bits. The bytes are then
			// read as modified UTF-8, so encoded multi-byte sequences rebuild characters and
			// malformed ones make the result null.
			if (encoded.charAt(i) == '+') {
				bos.write(32);
			} else if (encoded.charAt(i) == '%') {
				bos.write((hexDigitValue(encoded.charAt(++i)) << 4)
						+ hexDigitValue(encoded.charAt(++i)));
			} else {
				bos.write((byte) encoded.charAt(i));
			}
		}
		return readUtf(bos.toByteArray());
	}

	// The first three bytes are spare: bytes 1 and 2 are overwritten with a UTF length header
	public static String readUtf(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		// The header encodes bytes.length - 3, the text after the three spare bytes, and reading
		// starts at byte 1.
		bytes[1] = (byte) (bytes.length - 3 >> 8);
		bytes[2] = (byte) (bytes.length - 3);
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes, 1, bytes.length - 1);
		DataInputStream dis = new DataInputStream(bais);
		String result = null;
		try {
			// readUTF throws on malformed data, which leaves result null.
			result = dis.readUTF();
			dis.close();
			bais.close();
		} catch (Exception e) {
		}
		return result;
	}

	public static void setSlot(int index) {
		// Out-of-range indices are ignored, so the current slot stays.
		if (index >= 0 && index < 4) {
			currentSlot = (byte) index;
		}
	}

	public static boolean isUsingFontImages() {
		return useFontImages;
	}

	public static void setShadowEnabled(boolean b) {
		// Applies to the current slot; drawCharClipped then fills each glyph cell in the current
		// colour before drawing the glyph.
		shadowEnabled[currentSlot] = b;
	}

	public static void refreshFontMode(boolean shadow) {
		// Image mode is on only when the current slot has both a sheet and a map. Call this after
		// setSlot or loadFont, because neither of them changes the mode.
		if (fontImages[currentSlot] != null && charMaps[currentSlot] != null) {
			useFontImages = true;
		} else {
			useFontImages = false;
		}
	}

	// Glyph entries are packed as width << 24 | imageX << 12 | imageY
	private static int drawCharClipped(Graphics g, char c, int x, int y,
			int clipX, int clipY, int clipRight, int clipBottom) {
		Integer packed;
		// A character missing from the map draws nothing and advances by the slot's fallback.
		if ((packed = (Integer) charMaps[currentSlot].get(new Character(c))) == null) {
			return fallbackAdvance[currentSlot];
		}
		// An unsigned shift gives the width byte, and 12-bit fields give the sheet position; for
		// example, 0x08014020 yields width 8, x 20 and y 32.
		int width = packed.intValue() >>> 24;
		int imageX = packed.intValue() >> 12 & 4095;
		int imageY = packed.intValue() & 4095;
		if (g != null) {
			int dw, dh;
			// Intersects the glyph cell, which starts at x + left bearing and y + top bearing,
			// with the caller's clip. Width 8 at glyph left 11 with clip left 15 leaves dw = 8 +
			// 11 - 15 = 4, and a right edge past clipRight trims it further.
			if (clipX <= x + leftBearings[currentSlot]) {
				clipX = x + leftBearings[currentSlot];
				dw = width;
			} else {
				dw = width + x + leftBearings[currentSlot] - clipX;
			}
			if (clipX + dw > clipRight) {
				dw = clipRight - clipX;
			}
			if (clipY <= y + topBearings[currentSlot]) {
				clipY = y + topBearings[currentSlot];
				dh = charHeights[currentSlot];
			} else {
				dh = charHeights[currentSlot] + y + topBearings[currentSlot]
						- clipY;
			}
			if (clipY + dh > clipBottom) {
				dh = clipBottom - clipY;
			}
			// A cell wholly outside the clip is skipped but still returns its advance.
			if (dw <= 0 || dh <= 0) {
				return width + leftBearings[currentSlot]
						+ advances[currentSlot];
			}
			// Narrowing the clip to the cell means drawing the whole sheet, shifted by imageX and
			// imageY, shows only this glyph; callers restore the clip.
			g.setClip(clipX, clipY, dw, dh);
			if (shadowEnabled[currentSlot]) {
				GraphicsUtil.fillRectangle(g, x + leftBearings[currentSlot],
						y + topBearings[currentSlot], width,
						charHeights[currentSlot]);
			}
			g.drawImage(fontImages[currentSlot], x + leftBearings[currentSlot]
					- imageX, y + topBearings[currentSlot] - imageY,
					0);
		}
		return width + leftBearings[currentSlot] + advances[currentSlot];
	}

	private static int measureAndDrawString(Graphics g, String text, int x,
			int y) {
		int inputX = x;
		int clipX = 0;
		int clipY = 0;
		int clipW = 0;
		int clipH = 0;
		int advance = 0;
		// With a null Graphics the clip stays zero and drawCharClipped only measures, so the
		// returned sum of advances also serves as the width for drawString's centring.
		if (g != null) {
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipW = g.getClipWidth();
			clipH = g.getClipHeight();
		}
		for (int i = 0; i < text.length(); i++) {
			advance = drawCharClipped(g, text.charAt(i), x, y, clipX, clipY,
					clipX + clipW, clipY + clipH);
			x += advance;
		}
		if (g != null) {
			g.setClip(clipX, clipY, clipW, clipH);
		}
		return x - inputX;
	}

	public static int loadFont(String fontName) {
		int i;
		// Takes the first slot whose map is null; if all four are taken, the result is -1.
		for (i = 0; i < 4 && charMaps[i] != null; i++) {
		}
		if (i == 4) {
			return -1;
		}
		// currentSlot switches here even if loading fails later.
		currentSlot = (byte) i;
		fontImages[currentSlot] = null;
		if ((fontImages[currentSlot] = loadImage(fontName)) == null) {
			return -1;
		}
		byte[] bytes;
		// Metrics come from the file with the same base name and a .dat extension, read through
		// readUtf, so that file's first three bytes are not text.
		if ((bytes = readBytes(fontName.substring(0,
				fontName.lastIndexOf('.'))
				+ ".dat")) == null) {
			fontImages[currentSlot] = null;
			return -1;
		}
		String data;
		if ((data = readUtf(bytes)) == null) {
			fontImages[currentSlot] = null;
			return -1;
		}
		// The map exists from here on, before parsing, so from this point the slot counts as
		// taken.
		if (charMaps[currentSlot] == null) {
			charMaps[currentSlot] = new Hashtable();
		} else {
			charMaps[currentSlot].clear();
		}
		int dataOffset = 0;
		StringBuffer buffer = new StringBuffer();
		// Six header lines come in fixed order, one signed byte each; a non-numeric line throws
		// NumberFormatException out of this method.
		dataOffset = readLine(buffer, data, dataOffset);
		charHeights[currentSlot] = Byte.parseByte(buffer.toString().trim());
		dataOffset = readLine(buffer, data, dataOffset);
		leftBearings[currentSlot] = Byte.parseByte(buffer.toString().trim());
		dataOffset = readLine(buffer, data, dataOffset);
		advances[currentSlot] = Byte.parseByte(buffer.toString().trim());
		dataOffset = readLine(buffer, data, dataOffset);
		topBearings[currentSlot] = Byte.parseByte(buffer.toString().trim());
		dataOffset = readLine(buffer, data, dataOffset);
		bottomBearings[currentSlot] = Byte.parseByte(buffer.toString().trim());
		dataOffset = readLine(buffer, data, dataOffset);
		fallbackAdvance[currentSlot] = Byte
				.parseByte(buffer.toString().trim());
		// Glyph cells are laid out left to right in file order, in rows one glyph height tall
		// across the sheet.
		int sheetX = 0;
		int sheetY = 0;
		while (dataOffset < data.length()) {
			dataOffset = readLine(buffer, data, dataOffset);
			String str = buffer.toString().trim();
			int colonIndex = str.indexOf(':');
			// Each line has the form width:chars. Every character after the colon gets the same
			// packed value and so shares one cell, and lines without a colon are ignored.
			if (colonIndex >= 0) {
				int width = Integer.parseInt(str.substring(0, colonIndex));
				// A cell that would pass the sheet's right edge starts a new row first: on a
				// 100-wide sheet at x 96, a glyph of width 8 moves to x 0, one row down.
				if (sheetX + width > fontImages[currentSlot].getWidth()) {
					sheetX = 0;
					sheetY += charHeights[currentSlot];
				}
				// Width keeps 8 bits and each position 12, so positions must stay below 4096 to
				// survive packing.
				int value = (width & 255) << 24 | (sheetX & 4095) << 12
						| sheetY & 4095;
				colonIndex++;
				while (colonIndex < str.length()) {
					charMaps[currentSlot]
							.put(new Character(str.charAt(colonIndex)),
									new Integer(value));
					colonIndex++;
				}
				sheetX += width;
				if (sheetX > fontImages[currentSlot].getWidth()) {
					sheetX = 0;
					sheetY += charHeights[currentSlot];
				}
			}
		}
		buffer.setLength(0);
		gcAndPause();
		// Returns the slot index for setSlot; refreshFontMode still has to run before text is
		// drawn with this slot.
		return currentSlot;
	}
}
