import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Starts the MIDlet once per test JVM in MicroEmulator (headless, record stores in memory) and
 * drives its canvas from the test: the canvas's own frame thread is stopped, so each call of
 * frames() paints exactly the frames asked for onto a 240x320 image.
 */
public abstract class Host {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static Image screen;
	static Graphics g;

	static synchronized void start() throws Exception {
		if (Main.self == null) {
			System.setProperty("java.awt.headless", "true");
			org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Main" });
			Game.instance.stop();
			Thread.sleep(100);
			screen = Image.createImage(240, 320);
			g = screen.getGraphics();
		}
	}

	/** Paints n frames, as the canvas's loop does. */
	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			Game.instance.paint(g);
		}
	}

	/** Presses and releases a raw key, then paints one frame. */
	static void press(int raw) {
		Game.instance.keyPressed(raw);
		Game.instance.keyReleased(raw);
		frames(1);
	}

	/** Paints frames until the condition holds, for at most ms milliseconds; returns whether it held. */
	static boolean until(Condition c, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			frames(1);
			Thread.sleep(10);
		}
		return true;
	}

	interface Condition {
		boolean holds();
	}
}
