/*
 * Drawing helpers shared by the screens: frames of an image sheet, outlined text, numbers from
 * the digit sheets, scroll bars, tiled backgrounds and strips, dividers, the soft-key labels,
 * clipped scrolling text, paged text, and the lazy loading of images and .av animations.
 *
 * The five digit sheets are one row of 14 cells each: 0-9, 10 '-', 11 '/', 12 unused, 13 '+'.
 * Sheet n is the file /sys/num<n>.png; loadNumberImages(n) loads it the first time.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
	/** Sheet 1: levels and general numbers. */
	static Image digitSheet1;
	static byte digitWidth1;
	static byte digitHeight1;
	/** Sheet 2: HP values and stat changes. */
	static Image digitSheet2;
	static byte digitWidth2;
	static byte digitHeight2;
	/** Sheet 3: MP values and row numbers. */
	static Image digitSheet3;
	static byte digitWidth3;
	static byte digitHeight3;
	/** Sheet 4: EXP values, counts and list numbers. */
	static Image digitSheet4;
	static byte digitWidth4;
	static byte digitHeight4;
	/** Sheet 5: the +/- differences. */
	static Image digitSheet5;
	static byte digitWidth5;
	static byte digitHeight5;

	/** The soft-key labels: left half the left key, right half the right key. */
	static Image softkeyImage;

	/** Paged text: the page shown and the number of pages (set by setScrollRange). */
	static int pageIndex;
	static int pageCount;

	/** When the scrolling of drawText started. */
	private static long scrollStart = System.currentTimeMillis();

	private TextRenderer() {
	}

	/** Draws cell index of a sheet cut into cellW x cellH cells, counted row by row. */
	public static void drawFrame(Graphics g, Image sheet, int cellW, int cellH, int index, int x, int y,
			int anchor, int transform) {
		if (sheet == null) {
			return;
		}
		int cols = sheet.getWidth() / cellW;
		g.drawRegion(sheet, index % cols * cellW, index / cols * cellH, cellW, cellH, transform, x, y, anchor);
	}

	/** Draws the cells frames (numbered from 1) side by side from x. */
	public static void drawFrames(Graphics g, Image sheet, int cellW, int cellH, short[] frames, int x, int y,
			int transform, int anchor) {
		if (sheet == null || frames == null) {
			return;
		}
		for (int i = 0; i < frames.length; i++) {
			drawFrame(g, sheet, cellW, cellH, frames[i] - 1, x + i * cellW, y, anchor, transform);
		}
	}

	public static void drawRegion(Graphics g, Image img, int sx, int sy, int sw, int sh, int transform, int x,
			int y, int anchor) {
		if (img == null) {
			return;
		}
		g.drawRegion(img, sx, sy, sw, sh, transform, x, y, anchor);
	}

	/** Draws s in fill with a one-pixel outline. */
	public static void drawOutlinedString(Graphics g, String s, int x, int y, int fill, int outline, int anchor) {
		if (s == null) {
			return;
		}
		g.setColor(outline);
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				if (dx != 0 || dy != 0) {
					g.drawString(s, x + dx, y + dy, anchor);
				}
			}
		}
		g.setColor(fill);
		g.drawString(s, x, y, anchor);
	}

	/** Draws n with the cells of a digit sheet; a negative n starts with the '-' cell. */
	public static void drawNumber(Graphics g, int n, int x, int y, Image sheet, int cellW, int cellH, int anchor) {
		if (sheet == null) {
			return;
		}
		String s = String.valueOf(n);
		int width = s.length() * cellW;
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= cellH / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= cellH;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			drawFrame(g, sheet, cellW, cellH, c == '-' ? 10 : c - '0', x + i * cellW, y, Graphics.TOP | Graphics.LEFT, 0);
		}
	}

	/** The number of cells drawNumber uses for n. */
	public static int digitCount(int n) {
		return String.valueOf(n).length();
	}

	/** The 1-based cells of the digits of n, for RichText.addAnimation. */
	public static short[] digitFrames(int n) {
		String s = String.valueOf(n);
		short[] frames = new short[s.length()];
		for (int i = 0; i < frames.length; i++) {
			char c = s.charAt(i);
			frames[i] = (short) ((c == '-' ? 10 : c - '0') + 1);
		}
		return frames;
	}

	/** The digits of n cut out of a digit sheet as separate images. */
	public static Image[] digitImages(int n, Image sheet, int cellW, int cellH) {
		return sliceImage(sheet, cellW, cellH, digitFrames(n));
	}

	/** The cells frames (numbered from 1) of a sheet as separate images. */
	public static Image[] sliceImage(Image sheet, int cellW, int cellH, short[] frames) {
		if (sheet == null || frames == null) {
			return null;
		}
		int cols = sheet.getWidth() / cellW;
		Image[] images = new Image[frames.length];
		for (int i = 0; i < frames.length; i++) {
			int index = frames[i] - 1;
			images[i] = Image.createImage(sheet, index % cols * cellW, index / cols * cellH, cellW, cellH, 0);
		}
		return images;
	}

	/** Loads digit sheet set (1..5) unless it is loaded already. */
	public static void loadNumberImages(int set) {
		Image img;
		switch (set) {
		case 1:
			if (digitSheet1 == null && (img = loadSheet(set)) != null) {
				digitSheet1 = img;
				digitWidth1 = (byte) (img.getWidth() / 14);
				digitHeight1 = (byte) img.getHeight();
			}
			break;
		case 2:
			if (digitSheet2 == null && (img = loadSheet(set)) != null) {
				digitSheet2 = img;
				digitWidth2 = (byte) (img.getWidth() / 14);
				digitHeight2 = (byte) img.getHeight();
			}
			break;
		case 3:
			if (digitSheet3 == null && (img = loadSheet(set)) != null) {
				digitSheet3 = img;
				digitWidth3 = (byte) (img.getWidth() / 14);
				digitHeight3 = (byte) img.getHeight();
			}
			break;
		case 4:
			if (digitSheet4 == null && (img = loadSheet(set)) != null) {
				digitSheet4 = img;
				digitWidth4 = (byte) (img.getWidth() / 14);
				digitHeight4 = (byte) img.getHeight();
			}
			break;
		case 5:
			if (digitSheet5 == null && (img = loadSheet(set)) != null) {
				digitSheet5 = img;
				digitWidth5 = (byte) (img.getWidth() / 14);
				digitHeight5 = (byte) img.getHeight();
			}
			break;
		}
	}

	private static Image loadSheet(int set) {
		return ImageLoader.load(new StringBuffer().append("/sys/num").append(set).append(".png").toString(), 0);
	}

	/** Returns cached, or the image at path when cached is null. */
	public static Image loadImage(Image cached, String path) {
		if (cached != null) {
			return cached;
		}
		return ImageLoader.load(path, 0);
	}

	/** Returns cached, or the animation of the .av file at path when cached is null. */
	public static AnimatedSprite loadAnim(AnimatedSprite cached, String path) {
		if (cached != null) {
			return cached;
		}
		AnimatedSprite anim = new AnimatedSprite();
		if (!anim.load(path, 1)) {
			return null;
		}
		return anim;
	}

	/** The whole tile map of the .map file at path (tiles from /map/pics) drawn into one image; null without a map. */
	public static Image loadMapImage(String path) {
		TileMap map = new TileMap();
		map.loadMap(path);
		map.loadTiles("/map/pics");
		if (map.getWidth() <= 0 || map.getHeight() <= 0) {
			return null;
		}
		Image img = Image.createImage(map.getWidth(), map.getHeight());
		Graphics g = img.getGraphics();
		map.setView(0, 0, map.getWidth(), map.getHeight());
		map.paintGround(g, 0, 0);
		map.paintTop(g, 0, 0);
		return img;
	}

	/** Fills the rectangle with copies of img (or of the image at path), drawn with transform. */
	public static void drawSegment(Graphics g, int x, int y, int w, int h, int transform, Image img, String path) {
		if (img == null) {
			img = ImageLoader.load(path, 0);
			if (img == null) {
				return;
			}
		}
		int tileW = transform >= 4 ? img.getHeight() : img.getWidth();
		int tileH = transform >= 4 ? img.getWidth() : img.getHeight();
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		for (int ty = y; ty < y + h; ty += tileH) {
			for (int tx = x; tx < x + w; tx += tileW) {
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, tx, ty, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(cx, cy, cw, ch);
	}

	/** Repeats img (or the image at path) along x..x+w; anchor places it on y (TOP, VCENTER or BOTTOM). */
	public static void drawEdge(Graphics g, int x, int y, int w, Image img, String path, int anchor) {
		if (img == null) {
			img = ImageLoader.load(path, 0);
			if (img == null) {
				return;
			}
		}
		int top = y;
		if ((anchor & Graphics.BOTTOM) != 0) {
			top = y - img.getHeight();
		} else if ((anchor & Graphics.VCENTER) != 0) {
			top = y - img.getHeight() / 2;
		}
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, top, w, img.getHeight());
		for (int tx = x; tx < x + w; tx += img.getWidth()) {
			g.drawImage(img, tx, top, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(cx, cy, cw, ch);
	}

	/** A horizontal divider of width w. */
	public static void drawLine(Graphics g, int x, int y, int w) {
		g.setColor(0x4D4E);
		g.drawLine(x, y, x + w - 1, y);
		g.setColor(15004918);
		g.drawLine(x, y + 1, x + w - 1, y + 1);
	}

	/**
	 * A vertical scroll bar of width w and height h: the thumb, sizePct of h long, sits posPct of
	 * the way down a track of bgColor.
	 */
	public static void drawScrollBar(Graphics g, int x, int y, int h, int barColor, int bgColor, int sizePct,
			int posPct, int w) {
		g.setColor(bgColor);
		g.fillRect(x, y, w, h);
		int thumbH = h * sizePct / 100;
		if (thumbH < 1) {
			thumbH = 1;
		}
		g.setColor(barColor);
		g.fillRect(x, y + (h - thumbH) * posPct / 100, w, thumbH);
	}

	/** Draws the soft-key labels: keys bit 1 the left one at (leftX, leftY), bit 2 the right one at (rightX, rightY). */
	public static void drawSoftkeys(Graphics g, byte keys, int leftX, int leftY, int rightX, int rightY) {
		if (softkeyImage == null) {
			softkeyImage = ImageLoader.load("/sys/s_d11.png");
			if (softkeyImage == null) {
				return;
			}
		}
		int w = softkeyImage.getWidth() / 2;
		int h = softkeyImage.getHeight();
		if ((keys & 1) != 0) {
			g.drawRegion(softkeyImage, 0, 0, w, h, 0, leftX, leftY, Graphics.BOTTOM | Graphics.LEFT);
		}
		if ((keys & 2) != 0) {
			g.drawRegion(softkeyImage, w, 0, w, h, 0, rightX, rightY, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/** Restarts the scrolling of drawText, so that a newly chosen text starts from its beginning. */
	public static void reset() {
		scrollStart = System.currentTimeMillis();
	}

	public static void drawText(Graphics g, String s, int x, int y, int w, int h, int delay, int mode, int color) {
		drawText(g, s, x, y, w, h, delay, mode, color, -1);
	}

	/**
	 * Draws s clipped to the box x, y, w, h, moving one pixel every delay * 10 ms. Mode 1 wraps it
	 * into lines and scrolls them upwards when they are taller than h; modes 2 and 3 keep it on one
	 * line and scroll it leftwards when it is wider than w. An outline of -1 draws plain text.
	 */
	public static void drawText(Graphics g, String s, int x, int y, int w, int h, int delay, int mode, int color,
			int outline) {
		if (s == null) {
			return;
		}
		int shift = (int) ((System.currentTimeMillis() - scrollStart) / (delay * 10));
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		if (mode == 1) {
			String[] lines = TextUtil.wrapText(s, w);
			int lh = TextUtil.lineHeight;
			int total = lines.length * lh;
			int offset = 0;
			if (total > h) {
				offset = shift % (total + lh);
			}
			for (int i = 0; i < lines.length; i++) {
				drawPiece(g, lines[i], x, y + i * lh - offset, color, outline);
				if (total > h) {
					drawPiece(g, lines[i], x, y + total + lh + i * lh - offset, color, outline);
				}
			}
		} else {
			int width = TextUtil.font.stringWidth(s);
			int gap = TextUtil.font.stringWidth("    ");
			if (width > w) {
				int offset = shift % (width + gap);
				drawPiece(g, s, x - offset, y, color, outline);
				drawPiece(g, s, x - offset + width + gap, y, color, outline);
			} else {
				drawPiece(g, s, x, y, color, outline);
			}
		}
		g.setClip(cx, cy, cw, ch);
	}

	private static void drawPiece(Graphics g, String s, int x, int y, int color, int outline) {
		if (outline == -1) {
			g.setColor(color);
			g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			drawOutlinedString(g, s, x, y, color, outline, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Prepares the paging of a new text of lineCount lines shown in a box h high, from its first page. */
	public static void setScrollRange(int lineCount, int h) {
		int perPage = Math.max(1, h / TextUtil.lineHeight);
		pageCount = Math.max(1, (lineCount + perPage - 1) / perPage);
		pageIndex = 0;
	}

	/** Draws page pageIndex of lines in the box x, y, w, h; anchor LEFT, HCENTER or RIGHT places each line in w. */
	public static void drawTextLines(Graphics g, String[] lines, int x, int y, int w, int h, int color, int anchor) {
		if (lines == null) {
			return;
		}
		int lh = TextUtil.lineHeight;
		int perPage = Math.max(1, h / lh);
		int lx = x;
		int horizontal = Graphics.LEFT;
		if ((anchor & Graphics.HCENTER) != 0) {
			lx = x + w / 2;
			horizontal = Graphics.HCENTER;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			lx = x + w;
			horizontal = Graphics.RIGHT;
		}
		g.setColor(color);
		for (int i = 0; i < perPage && pageIndex * perPage + i < lines.length; i++) {
			g.drawString(lines[pageIndex * perPage + i], lx, y + i * lh, Graphics.TOP | horizontal);
		}
	}

	/** The time ms as h:mm:ss. */
	public static String formatTime(long ms) {
		long seconds = ms / 1000;
		long minutes = seconds / 60 % 60;
		StringBuffer sb = new StringBuffer();
		sb.append(seconds / 3600).append(':');
		if (minutes < 10) {
			sb.append('0');
		}
		sb.append(minutes).append(':');
		if (seconds % 60 < 10) {
			sb.append('0');
		}
		sb.append(seconds % 60);
		return sb.toString();
	}

	/** Moves a cursor in 0..max: UP, LEFT and '*' back, DOWN, RIGHT and '#' forward, wrapping round. */
	public static byte cycleIndex(int cur, int max, int key) {
		if (key == Canvas.UP || key == Canvas.LEFT || key == Canvas.KEY_STAR) {
			return (byte) (cur > 0 ? cur - 1 : max);
		}
		if (key == Canvas.DOWN || key == Canvas.RIGHT || key == Canvas.KEY_POUND) {
			return (byte) (cur < max ? cur + 1 : 0);
		}
		return (byte) cur;
	}
}
