/*
 * The data of one .av animation, which AnimatedSprite holds as its atlas: a list of actions
 * ("frames" in AnimatedSprite), each a list of sub-frames; every sub-frame is drawn from pictures of
 * the pics folder at offsets from the anchor and carries hit rectangles of types 1-3. It also
 * holds a rectangle table that AnimatedSprite.findRects reads and the overall bounds.
 *
 * An .av file is UTF-8 text in the style of the /bin tables:
 *   pics=body.png,shadow.png          pictures, in the pics folder, by index
 *   bounds=-8,-32,16,32               x,y,w,h from the anchor
 *   actions=2                         number of actions
 *   action0:                          one row a sub-frame, TAB-separated columns:
 *   0,-8,-32|1,-8,-4	-8,-32,16,32	0	0
 *   end                                 pieces "pic,x,y[,transform]|...", then the rectangles
 *                                       of type 1, 2 and 3 "x,y,w,h|..." (0 = none)
 *   rects:                            rectangle table: "id TAB x,y,w,h"
 *   0	-8,-8,16,8
 *   end
 * Mirroring is done in code: a piece or rectangle at x with width w goes to -(x + w).
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet {
	String path;
	private String[] picNames;
	private Image[] pics;
	/** Pieces of each sub-frame: [action][sub] = {pic, x, y, transform, ...}. */
	private short[][][] pieces;
	/** Rectangles of each sub-frame and type: [type - 1][action][sub] = {x, y, w, h, ...}. */
	private short[][][][] boxes;
	private short[] bounds;
	public short[][] xOffsets;
	public short[][] yOffsets;
	public short[][] widths;
	public short[][] heights;
	public short[][] subFrameIds;
	/** The dimmed copies of the pictures that dimPics builds. */
	Image[] dimmedPics;
	/** 1 draws the dimmed copies instead of the pictures. */
	public int drawDimmed;

	public SpriteSheet() {
	}

	public final boolean load(String avPath) {
		String text = TextUtil.readText(avPath);
		if (text == null) {
			return false;
		}
		path = avPath;
		picNames = TextUtil.split(TextUtil.getValue(text, "pics"), ",");
		bounds = TextUtil.splitShorts(TextUtil.getValue(text, "bounds"), ",");
		int count = TextUtil.parseShort(TextUtil.getValue(text, "actions"));
		pieces = new short[count][][];
		boxes = new short[3][count][][];
		for (int a = 0; a < count; a++) {
			String[][] rows = TextUtil.parseTable(text, "action" + a + ":", "end", null, "\t");
			int n = (rows == null) ? 0 : rows.length;
			pieces[a] = new short[n][];
			for (int t = 0; t < 3; t++) {
				boxes[t][a] = new short[n][];
			}
			for (int s = 0; s < n; s++) {
				pieces[a][s] = joinGroups(rows[s][0], 4);
				for (int t = 0; t < 3; t++) {
					if (rows[s].length > t + 1) {
						boxes[t][a][s] = joinGroups(rows[s][t + 1], 4);
					}
				}
			}
		}
		String[][] rects = TextUtil.parseTable(text, "rects:", "end", null, "\t");
		if (rects != null) {
			xOffsets = new short[1][rects.length];
			yOffsets = new short[1][rects.length];
			widths = new short[1][rects.length];
			heights = new short[1][rects.length];
			subFrameIds = new short[1][rects.length];
			for (int i = 0; i < rects.length; i++) {
				short[] r = TextUtil.splitShorts(rects[i][1], ",");
				subFrameIds[0][i] = TextUtil.parseShort(rects[i][0]);
				xOffsets[0][i] = r[0];
				yOffsets[0][i] = r[1];
				widths[0][i] = r[2];
				heights[0][i] = r[3];
			}
		}
		return true;
	}

	/** Turns "a,b,c|d,e,f" into {a,b,c,0,d,e,f,0}, each group padded to size; "0" or "" is null. */
	private static short[] joinGroups(String s, int size) {
		if (s == null || s.equals("0") || s.length() == 0) {
			return null;
		}
		short[][] groups = TextUtil.parseShortTable(s, "|", ",");
		short[] out = new short[groups.length * size];
		for (int i = 0; i < groups.length; i++) {
			System.arraycopy(groups[i], 0, out, i * size, Math.min(size, groups[i].length));
		}
		return out;
	}

	/**
	 * Loads the pictures from picsDir (the .av file's own pics folder when null). A picture named
	 * in names is read from the file of the same index in replacements; a pixel of colour
	 * fromColors[k] is drawn in toColors[k].
	 */
	public final void load(String picsDir, String[] names, String[] replacements, int[] fromColors, int[] toColors,
			int unused, boolean mirrored, boolean unused2, int mode) {
		if (picsDir == null) {
			picsDir = path.substring(0, path.lastIndexOf('/') + 1) + "pics";
		}
		if (!picsDir.endsWith("/")) {
			picsDir = picsDir + "/";
		}
		int n = (picNames == null) ? 0 : picNames.length;
		pics = new Image[n];
		for (int i = 0; i < n; i++) {
			String name = picNames[i];
			for (int k = 0; names != null && replacements != null && k < names.length; k++) {
				if (name.equals(names[k])) {
					name = replacements[k];
				}
			}
			pics[i] = ImageLoader.load(picsDir + name, mode);
			if (pics[i] != null && fromColors != null && toColors != null) {
				int[] argb = new int[pics[i].getWidth() * pics[i].getHeight()];
				pics[i].getRGB(argb, 0, pics[i].getWidth(), 0, 0, pics[i].getWidth(), pics[i].getHeight());
				for (int p = 0; p < argb.length; p++) {
					for (int k = 0; k < fromColors.length && k < toColors.length; k++) {
						if ((argb[p] & 0xffffff) == (fromColors[k] & 0xffffff)) {
							argb[p] = (argb[p] & 0xff000000) | (toColors[k] & 0xffffff);
							break;
						}
					}
				}
				pics[i] = Image.createRGBImage(argb, pics[i].getWidth(), pics[i].getHeight(), true);
			}
		}
	}

	/** Builds the copies of the pictures at percent of their opacity, drawn while drawDimmed is 1. */
	public final void dimPics(int percent, int mode) {
		dimmedPics = new Image[pics.length];
		for (int i = 0; i < pics.length; i++) {
			if (pics[i] == null) {
				continue;
			}
			int w = pics[i].getWidth();
			int h = pics[i].getHeight();
			int[] argb = new int[w * h];
			pics[i].getRGB(argb, 0, w, 0, 0, w, h);
			for (int p = 0; p < argb.length; p++) {
				argb[p] = ((((argb[p] >>> 24) * percent / 100) & 0xff) << 24) | (argb[p] & 0xffffff);
			}
			dimmedPics[i] = Image.createRGBImage(argb, w, h, true);
		}
	}

	public final int countFrames() {
		return (pieces == null) ? 0 : pieces.length;
	}

	public final int countSubFrames(int action) {
		return (pieces == null || action < 0 || action >= pieces.length) ? 0 : pieces[action].length;
	}

	public final short[] getBounds() {
		return bounds;
	}

	/** The rectangles of one type in a sub-frame, moved to (x, y): {x, y, w, h, ...} or null. */
	public final short[] getRects(int action, int sub, short x, short y, int type, boolean mirrored) {
		if (type < 1 || type > 3 || sub < 0 || sub >= countSubFrames(action)) {
			return null;
		}
		short[] r = boxes[type - 1][action][sub];
		if (r == null) {
			return null;
		}
		short[] out = new short[r.length];
		for (int i = 0; i < r.length; i += 4) {
			out[i] = (short) (mirrored ? x - (r[i] + r[i + 2]) : x + r[i]);
			out[i + 1] = (short) (y + r[i + 1]);
			out[i + 2] = r[i + 2];
			out[i + 3] = r[i + 3];
		}
		return out;
	}

	public final void drawFrame(Graphics g, int action, int sub, short x, short y, boolean mirrored) {
		drawFrame(g, action, sub, x, y, mirrored, false);
	}

	/** Draws a sub-frame at (x, y); flipped turns it upside down about the anchor line. */
	public final void drawFrame(Graphics g, int action, int sub, short x, short y, boolean mirrored, boolean flipped) {
		if (sub < 0 || sub >= countSubFrames(action) || pics == null) {
			return;
		}
		short[] p = pieces[action][sub];
		Image[] source = (drawDimmed == 1 && dimmedPics != null) ? dimmedPics : pics;
		for (int i = 0; p != null && i < p.length; i += 4) {
			if (p[i] < 0 || p[i] >= source.length || source[p[i]] == null) {
				continue;
			}
			Image img = source[p[i]];
			int w = img.getWidth();
			int h = img.getHeight();
			int transform = p[i + 3];
			if (transform >= Sprite.TRANS_MIRROR_ROT270) {
				int t = w;
				w = h;
				h = t;
			}
			int px = mirrored ? x - (p[i + 1] + w) : x + p[i + 1];
			int py = flipped ? y - (p[i + 2] + h) : y + p[i + 2];
			if (mirrored) {
				transform = mirror(transform);
			}
			if (flipped) {
				transform = mirror(transform) ^ Sprite.TRANS_ROT180;
			}
			g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, px, py, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** The transform that draws a piece mirrored left to right. */
	private static int mirror(int transform) {
		switch (transform) {
		case Sprite.TRANS_NONE:
			return Sprite.TRANS_MIRROR;
		case Sprite.TRANS_MIRROR:
			return Sprite.TRANS_NONE;
		case Sprite.TRANS_ROT180:
			return Sprite.TRANS_MIRROR_ROT180;
		case Sprite.TRANS_MIRROR_ROT180:
			return Sprite.TRANS_ROT180;
		case Sprite.TRANS_ROT90:
			return Sprite.TRANS_MIRROR_ROT270;
		case Sprite.TRANS_MIRROR_ROT270:
			return Sprite.TRANS_ROT90;
		case Sprite.TRANS_ROT270:
			return Sprite.TRANS_MIRROR_ROT90;
		default:
			return Sprite.TRANS_ROT270;
		}
	}
}
