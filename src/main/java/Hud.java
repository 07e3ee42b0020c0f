/*
 * Battle command ring (BattleScreen.commandMenu): six command icons round the member who chooses,
 * and the key table GameKeyHandler walks with Meridian.getPrimaryValue/getSecondaryValue.
 * Commands: 0 attack, 1 item, 2 shop, 3 flee, 4 auto, 5 skill.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud {
	// ring slots clockwise from the top, and the command in each
	static final byte[] RING = { 0, 5, 1, 4, 3, 2 };
	// rows {command, key, next command, ring slot of the next command}; RIGHT/DOWN turn clockwise,
	// LEFT/UP anticlockwise
	static byte[][] commandLayout = {
			{ 0, 5, 5, 1 }, { 0, 6, 5, 1 }, { 0, 2, 2, 5 }, { 0, 1, 2, 5 },
			{ 5, 5, 1, 2 }, { 5, 6, 1, 2 }, { 5, 2, 0, 0 }, { 5, 1, 0, 0 },
			{ 1, 5, 4, 3 }, { 1, 6, 4, 3 }, { 1, 2, 5, 1 }, { 1, 1, 5, 1 },
			{ 4, 5, 3, 4 }, { 4, 6, 3, 4 }, { 4, 2, 1, 2 }, { 4, 1, 1, 2 },
			{ 3, 5, 2, 5 }, { 3, 6, 2, 5 }, { 3, 2, 4, 3 }, { 3, 1, 4, 3 },
			{ 2, 5, 0, 0 }, { 2, 6, 0, 0 }, { 2, 2, 3, 4 }, { 2, 1, 3, 4 } };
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
