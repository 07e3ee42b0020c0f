/*
 * A rain overlay for a chapter card (ChapterScene, otherMoveType 3, between its white flashes):
 * n slanting streaks fall through a rectangle and start again at its top.
 */
import javax.microedition.lcdui.Graphics;

public final class Transition {
	private int left;
	private int top;
	private int width;
	private int height;
	private short[] dropX;
	private short[] dropY;
	private byte[] dropLength;
	private byte[] dropSpeed;

	public final void init(int x, int y, int w, int h, int n) {
		left = x;
		top = y;
		width = w;
		height = h;
		dropX = new short[n];
		dropY = new short[n];
		dropLength = new byte[n];
		dropSpeed = new byte[n];
		for (int i = 0; i < n; i++) {
			dropX[i] = (short) (x + TextUtil.randomRange(0, w));
			dropY[i] = (short) (y + TextUtil.randomRange(0, h));
			dropLength[i] = (byte) TextUtil.randomRange(6, 14);
			dropSpeed[i] = (byte) TextUtil.randomRange(6, 12);
		}
	}

	public final void paint(Graphics g) {
		if (dropX == null) {
			return;
		}
		g.setColor(0xc8d2dc);
		for (int i = 0; i < dropX.length; i++) {
			g.drawLine(dropX[i], dropY[i], dropX[i] - (dropLength[i] >> 2), dropY[i] + dropLength[i]);
			dropY[i] += dropSpeed[i];
			dropX[i] -= dropSpeed[i] >> 2;
			if (dropY[i] > top + height || dropX[i] < left) {
				dropX[i] = (short) (left + TextUtil.randomRange(0, width + (height >> 2)));
				dropY[i] = (short) (top - dropLength[i]);
			}
		}
	}
}
