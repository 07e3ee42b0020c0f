import javax.microedition.lcdui.Canvas;

/**
 * Key codes: translate turns the raw key code of keyPressed/keyReleased into the code the
 * screens test: the Canvas game actions (1 up, 6 down, 2 left, 5 right, 8 fire), the raw digit,
 * '*' (42) and '#' (35) codes, and the two soft keys below.
 */
public final class KeyCode {

	public static final int leftSoft = -6;
	public static final int rightSoft = -7;

	private KeyCode() {
	}

	public static int translate(int raw) {
		switch (raw) {
		case -1:
			return Canvas.UP;
		case -2:
			return Canvas.DOWN;
		case -3:
			return Canvas.LEFT;
		case -4:
			return Canvas.RIGHT;
		case -5:
		case Canvas.KEY_NUM5:
			return Canvas.FIRE;
		default:
			return raw;
		}
	}
}
