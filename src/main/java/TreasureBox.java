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
	 * Parallel per-row tables: boxScenes through boxAnimated grow by one entry per row, while boxMoney
	 * and the arrays after it are sized to the row count up front and keep 0 or null where the
	 * column holds "0".
	 */
	static short[] boxScenes = null;
	static short[] boxCodes = null;
	static byte[] boxTypes = null;
	static short[][] boxPositions = null;
	static byte[] boxShown = null;
	static byte[] boxAnimated = null;
	static short[] boxMoney = null;
	static short[][][] boxItems = null;
	static short[][][] boxMaterials = null;
	static byte[][] boxArtifacts = null;
	static short[][][] boxEquips = null;
	static byte[][] boxPhases = null;
	static int[][] boxPreEvents = null;
	private Image boxImage;
	public short id;
	public byte state;
	public short money;
	public short[][] items;
	public short[][] materials;
	public byte[] artifacts;
	public short[][] equips;
	public byte lockType;
	private short[] bounds;
	private short[] hitBounds;
	private byte mode;
	public AnimatedSprite boxAnimation;

	/**
	 * Image mode: the image holds two frames side by side, so width is half the image width.
	 * Bounds are anchored at the bottom centre and the hit box is their lower half; a 32x24 image
	 * gives bounds (-8,-24,16,24) and hit box (-8,-12,16,12).
	 */
	public TreasureBox(Image boxImage) {
		this.boxImage = boxImage;
		this.width = (short) (boxImage.getWidth() / 2);
		this.height = (short) boxImage.getHeight();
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
	public TreasureBox(AnimatedSprite boxAnimation) {
		mode = 1;
		this.boxAnimation = boxAnimation;
		if (this.boxAnimation != null) {
			bounds = this.boxAnimation.getBounds();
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
			if (boxImage != null) {
				TextRenderer.drawFrame(gfx, boxImage, width, height, state, x, y, Graphics.HCENTER | Graphics.BOTTOM, 0);
			}
		} else if (mode == 1) {
			// States 0 and 1 loop their animation, stepping it every second frame; state 2 plays
			// once and switches to state 1 when it reaches its last sub-frame.
			if (state == 0 || state == 1) {
				boxAnimation.setFrame(this.state);
				boxAnimation.paint(gfx);
				if (Game.instance.frameCounter % 2 == 0) {
					boxAnimation.advance(true);
				}
			} else if (state == 2) {
				boxAnimation.setFrame(this.state);
				boxAnimation.paint(gfx);
				if (boxAnimation.getSubFrame() < boxAnimation.getCurrentSubFrameCount() - 1) {
					if (Game.instance.frameCounter % 2 == 0) {
						boxAnimation.advance(false);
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
		} else if (mode == 1 && boxAnimation != null) {
			boxAnimation.x = x;
			boxAnimation.y = y;
			return boxAnimation.findRects(0, i);
		}
		return null;
	}

	public final short[] getBounds() {
		return bounds;
	}

	public final void drawHitArea(Graphics gfx) {
		if (mode == 0) {
			gfx.drawRect(x + hitBounds[0], y + hitBounds[1], hitBounds[2], hitBounds[3]);
		} else if (mode == 1 && boxAnimation != null) {
			boxAnimation.drawHitArea(gfx);
		}
	}

	/**
	 * Linear search for the first row whose code equals code, returning its index or -1, and loading
	 * the tables first if they are empty.
	 */
	public static short indexOfCode(short code) {
		if (boxCodes == null) {
			loadTreasureBoxes();
		}
		short index = -1;
		for (byte b = 0; b < boxCodes.length; b++) {
			if (boxCodes[b] == code) {
				index = (short) b;
				break;
			}
		}
		return index;
	}

	/**
	 * Rows are tab-separated lines between "box:" and "end", and the boxScenes check makes the
	 * parsing run only once. The table columns 7, 8 and 11 are split into groups on '|' and into
	 * values on ','.
	 */
	public static void loadTreasureBoxes() {
		if (boxScenes == null) {
			String src = TextUtil.readText("/bin/treasureBox.txt");
			String[][] txt = null;
			txt = TextUtil.parseTable(src, "box:", "end", null, "\t");
			if (txt == null) {
				return;
			}
			boxMoney = new short[txt.length];
			boxItems = new short[txt.length][][];
			boxMaterials = new short[txt.length][][];
			boxArtifacts = new byte[txt.length][];
			boxEquips = new short[txt.length][][];
			boxPhases = new byte[txt.length][];
			boxPreEvents = new int[txt.length][];
			for (short i = 0; i < txt.length; i++) {
				boxScenes = TextUtil.append(boxScenes, TextUtil.parseShort(txt[i][0]));
				boxCodes = TextUtil.append(boxCodes, TextUtil.parseShort(txt[i][1]));
				boxTypes = TextUtil.append(boxTypes, TextUtil.parseByte(txt[i][2]));
				boxPositions = TextUtil.append(boxPositions, TextUtil.splitShorts(txt[i][3], ","));
				boxShown = TextUtil.append(boxShown, TextUtil.parseByte(txt[i][4]));
				boxAnimated = TextUtil.append(boxAnimated, TextUtil.parseByte(txt[i][5]));
				if (!txt[i][6].equals("0")) {
					boxMoney[i] = TextUtil.parseShort(txt[i][6]);
				}
				if (!txt[i][7].equals("0")) {
					boxItems[i] = TextUtil.parseShortTable(txt[i][7], "|", ",");
				}
				if (!txt[i][8].equals("0")) {
					boxMaterials[i] = TextUtil.parseShortTable(txt[i][8], "|", ",");
				}
				// Columns 10 to 13 are optional
				if (txt[i].length > 10 && !txt[i][10].equals("0")) {
					boxArtifacts[i] = TextUtil.splitBytes(txt[i][10], ",");
				}
				if (txt[i].length > 11 && !txt[i][11].equals("0")) {
					boxEquips[i] = TextUtil.parseShortTable(txt[i][11], "|", ",");
				}
				if (txt[i].length > 12 && !txt[i][12].equals("0")) {
					boxPhases[i] = TextUtil.splitBytes(txt[i][12], ",");
				}
				if (txt[i].length <= 13 || txt[i][13].equals("0")) {
					continue;
				}
				boxPreEvents[i] = TextUtil.splitInts(txt[i][13], ",");
			}
		}
	}
}
