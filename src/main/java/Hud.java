/*
 * Battle command ring (BattleScreen.commandMenu): six command icons round the member who chooses,
 * and the key table GameKeyHandler walks with Meridian.lookupNext/lookupNextSlot.
 * Commands: 0 attack, 1 item, 2 shop, 3 flee, 4 auto, 5 skill.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud {
	// ring slots clockwise from the top, and the command in each
	static final byte[] RING = { 0, 5, 1, 4, 3, 2 };
	// rows {command, key, next command, ring slot of the next command}; RIGHT/DOWN turn clockwise,
	// LEFT/UP anticlockwise
	static byte[][] commandLayout = {
			{ 0, Canvas.RIGHT, 5, 1 }, { 0, Canvas.DOWN, 5, 1 }, { 0, Canvas.LEFT, 2, 5 }, { 0, Canvas.UP, 2, 5 },
			{ 5, Canvas.RIGHT, 1, 2 }, { 5, Canvas.DOWN, 1, 2 }, { 5, Canvas.LEFT, 0, 0 }, { 5, Canvas.UP, 0, 0 },
			{ 1, Canvas.RIGHT, 4, 3 }, { 1, Canvas.DOWN, 4, 3 }, { 1, Canvas.LEFT, 5, 1 }, { 1, Canvas.UP, 5, 1 },
			{ 4, Canvas.RIGHT, 3, 4 }, { 4, Canvas.DOWN, 3, 4 }, { 4, Canvas.LEFT, 1, 2 }, { 4, Canvas.UP, 1, 2 },
			{ 3, Canvas.RIGHT, 2, 5 }, { 3, Canvas.DOWN, 2, 5 }, { 3, Canvas.LEFT, 4, 3 }, { 3, Canvas.UP, 4, 3 },
			{ 2, Canvas.RIGHT, 0, 0 }, { 2, Canvas.DOWN, 0, 0 }, { 2, Canvas.LEFT, 3, 4 }, { 2, Canvas.UP, 3, 4 } };
	// ring slot of the command under the cursor
	static byte commandFocus;

	private Image icons;
	private byte focus;
	private byte state;

	public Hud() {
		// /battle/cmd.png: six equal cells in one row, cell n = command n
		icons = ImageLoader.load("/battle/cmd.png");
	}

	public final void setFocus(int f) {
		focus = (byte) f;
	}

	// frames since the cursor moved: the highlighted icon rises, then pulses
	public final void setState(int s) {
		state = (byte) s;
	}

	public final void paint(Graphics g, int cx, int cy) {
		if (state < 100) {
			state++;
		}
		for (int p = 0; p < RING.length; p++) {
			short[] pt = TextUtil.getWavePoint(32, (270 + p * 60) % 360);
			int x = cx + pt[0];
			int y = cy + pt[1];
			if (p == focus) {
				y -= state < 4 ? state : 4;
			}
			TextRenderer.drawFrame(g, icons, icons.getWidth() / RING.length, icons.getHeight(), RING[p], x, y, Graphics.HCENTER | Graphics.VCENTER, 0);
			if (p == focus && (state / 4) % 2 == 0) {
				g.setColor(0xFFFFFF);
				g.drawRect(x - 12, y - 12, 24, 24);
			}
		}
	}
}
