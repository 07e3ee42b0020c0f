/*
 * Holds one treasure box sprite plus static parallel tables of box definitions that are read once
 * from /bin/treasureBox.txt. An instance draws either from an image (mode 0) or from an
 * AnimatedSprite (mode 1), and that mode decides how draw, getArea and drawHitArea behave. The
 * static lookups call loadTreasureBoxes when the tables are empty, and it fills every table with
 * one entry per parsed row, so index k in any table refers to the same row.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TreasureBox extends Sprite {
	/**
	 * Parallel per-row tables: boxIds through boxLevels grow by one entry per row, while boxCosts
	 * and the arrays after it are sized to the row count up front and keep 0 or null where the
	 * column holds "0".
	 */
	static short[] boxIds = null;
	static short[] boxCodes = null;
	static byte[] boxTypes = null;
	static short[][] boxItems = null;
	static byte[] boxFlags = null;
	static byte[] boxLevels = null;
	static short[] boxCosts = null;
	static short[][][] boxSlotsA = null;
	static short[][][] boxSlotsB = null;
	static byte[][] boxCountsA = null;
	static short[][][] boxSlotsC = null;
	static byte[][] boxCountsB = null;
	static int[][] boxWeights = null;
	private Image image2;
	public short id;
	public byte state;
	public short spawnX;
	public short[][] frameRects;
	public short[][] hitBoxes;
	public byte[] tileMap;
	public short[][] animFrames;
	public byte layer;
	private short[] bounds;
	private short[] hitBounds;
	private byte mode;
	public AnimatedSprite animation2;

	/**
	 * Image mode: the image holds two frames side by side, so width is half the image width.
	 * Bounds are anchored at the bottom centre and the hit box is their lower half; a 32x24 image
	 * gives bounds (-8,-24,16,24) and hit box (-8,-12,16,12).
	 */
	public TreasureBox(Image image2) {
		this.image2 = image2;
		this.width = (short) (image2.getWidth() / 2);
		this.height = (short) image2.getHeight();
		this.bounds = new short[]{
				(short) (-this.width / 2), (short) (-this.height), this.width, this.height
		};
		this.hitBounds = new short[]{
				(short) (-this.width / 2), (short) (-this.height / 2), this.width, (short) (this.height / 2)
		};
	}

	/**
	 * Animated mode takes its size from the array returned by the animation's getBounds.
	 */
	public TreasureBox(AnimatedSprite animation2) {
		mode = 1;
		this.animation2 = animation2;
		if (this.animation2 != null) {
			bounds = this.animation2.getBounds();
			this.width = bounds[2];
			this.height = bounds[3];
		}
	}

	public TreasureBox(int i, int j) {
		width = 16;
		height = 16;
		bounds = new short[]{(short) (-width / 2), (short) (-height), width, height};
		hitBounds = new short[]{(short) (-width / 2), (short) (-height / 2), width, (short) (height / 2)};
	}

	public final void draw(Graphics gfx) {
		if (!visible) {
			return;
		}
		if (mode == 0) {
			if (image2 != null) {
				TextRenderer.drawFrame(gfx, image2, width, height, state, x, y, 1 | 32, 0);
			}
		} else if (mode == 1) {
			// States 0 and 1 loop their animation, stepping it every second frame; state 2 plays
			// once and switches to state 1 when it reaches its last sub-frame.
			byte state = this.state;
			if (state == 0 || state == 1) {
				animation2.setFrame(this.state);
				animation2.paint(gfx);
				if (Game.instance.frameCounter % 2 == 0) {
					animation2.advance(true);
				}
			} else if (state == 2) {
				animation2.setFrame(this.state);
				animation2.paint(gfx);
				if (animation2.getSubFrame() < animation2.getCurrentSubFrameCount() - 1) {
					if (Game.instance.frameCounter % 2 == 0) {
						animation2.advance(false);
					}
				} else {
					this.state = 1;
				}
			}
		}
	}

	/**
	 * Returns the hit area in screen coordinates: image mode offsets the stored hit box by x,y,
	 * and animated mode first moves the animation to x,y so its frame area is measured at the box
	 * position.
	 */
	public final short[] getArea(int i) {
		if (mode == 0) {
			return new short[]{(short) (x + hitBounds[0]), (short) (y + hitBounds[1]), hitBounds[2], hitBounds[3]};
		} else if (mode == 1 && animation2 != null) {
			animation2.x = x;
			animation2.y = y;
			return animation2.findRects(0, i);
		}
		return null;
	}

	public final short[] getBounds() {
		return bounds;
	}

	public final void drawHitArea(Graphics gfx) {
		if (mode == 0) {
			gfx.drawRect(x + hitBounds[0], y + hitBounds[1], hitBounds[2], hitBounds[3]);
		} else if (mode == 1 && animation2 != null) {
			animation2.drawHitArea(gfx);
		}
	}

	/**
	 * Linear search for the first row whose code equals i, returning its index or -1, and loading
	 * the tables first if they are empty.
	 */
	public static short indexOfCode(short i) {
		if (boxCodes == null) {
			loadTreasureBoxes();
		}
		short j = -1;
		for (byte b0 = 0; b0 < boxCodes.length; b0++) {
			if (boxCodes[b0] == i) {
				j = (short) b0;
				break;
			}
		}
		return j;
	}

	/**
	 * Rows are tab-separated lines between "box:" and "end", and the boxIds check makes the
	 * parsing run only once. The table columns 7, 8 and 11 are split into groups on '|' and into
	 * values on ','.
	 */
	public static void loadTreasureBoxes() {
		if (boxIds == null) {
			String src = TextUtil.readText("/bin/treasureBox.txt");
			String[][] txt = null;
			txt = TextUtil.parseTable(src, "box:", "end", null, "\t");
			if (txt == null) {
				return;
			}
			boxCosts = new short[txt.length];
			boxSlotsA = new short[txt.length][][];
			boxSlotsB = new short[txt.length][][];
			boxCountsA = new byte[txt.length][];
			boxSlotsC = new short[txt.length][][];
			boxCountsB = new byte[txt.length][];
			boxWeights = new int[txt.length][];
			for (short i = 0; i < txt.length; i++) {
				boxIds = TextUtil.append(boxIds, TextUtil.parseShort(txt[i][0]));
				boxCodes = TextUtil.append(boxCodes, TextUtil.parseShort(txt[i][1]));
				boxTypes = TextUtil.append(boxTypes, TextUtil.parseByte(txt[i][2]));
				boxItems = TextUtil.append(boxItems, TextUtil.splitShorts(txt[i][3], ","));
				boxFlags = TextUtil.append(boxFlags, TextUtil.parseByte(txt[i][4]));
				boxLevels = TextUtil.append(boxLevels, TextUtil.parseByte(txt[i][5]));
				if (!txt[i][6].equals("0")) {
					boxCosts[i] = TextUtil.parseShort(txt[i][6]);
				}
				if (!txt[i][7].equals("0")) {
					boxSlotsA[i] = TextUtil.parseShortTable(txt[i][7], "|", ",");
				}
				if (!txt[i][8].equals("0")) {
					boxSlotsB[i] = TextUtil.parseShortTable(txt[i][8], "|", ",");
				}
				// Columns 10 to 13 are optional
				if (txt[i].length > 10 && !txt[i][10].equals("0")) {
					boxCountsA[i] = TextUtil.splitBytes(txt[i][10], ",");
				}
				if (txt[i].length > 11 && !txt[i][11].equals("0")) {
					boxSlotsC[i] = TextUtil.parseShortTable(txt[i][11], "|", ",");
				}
				if (txt[i].length > 12 && !txt[i][12].equals("0")) {
					boxCountsB[i] = TextUtil.splitBytes(txt[i][12], ",");
				}
				if (txt[i].length <= 13 || txt[i][13].equals("0")) {
					continue;
				}
				boxWeights[i] = TextUtil.splitInts(txt[i][13], ",");
			}
		}
	}
}
