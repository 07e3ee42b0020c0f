import static org.junit.Assert.*;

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
			// The tip curtain of a map change keeps its steps but runs in a tenth of the time.
			set(TipPopup.class, "moveTime", 50);
			set(TipPopup.class, "holdTime", 150);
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

	/** A field of o, whatever its access. */
	static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Sets a long field of o (a static one when o is a Class), whatever its access. */
	static void set(Object o, String name, long value) throws Exception {
		java.lang.reflect.Field f = (o instanceof Class ? (Class) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		f.setLong(o instanceof Class ? null : o, value);
	}

	static GameScene gs() {
		return Game.instance.world;
	}

	static BattleUnit hero() {
		return GameData.party[0];
	}

	/** The front toast, or null. */
	static String toast() {
		String[] lines = (String[]) field(Game.instance, "messageLines");
		return lines == null ? null : lines[0];
	}

	/** The map is up and waits for the player: no curtain, script, box or toast. */
	static final Condition WALK = new Condition() {
		public boolean holds() {
			return gs().mode == 2 && gs().subMode == 0 && !gs().popup.isShowing() && !gs().eventScript.running
					&& !Game.instance.messageVisible && !Game.instance.messageShowing && !gs().dialogOpen && gs().idle;
		}
	};

	/** A new game as the title menu starts it once the licence check passes, from a reset state. */
	static void newGame() {
		Config.viewingMap = false;
		GameData.resetState();
		Game.instance.messageVisible = false;
		Game.instance.world = null;
		Main.self.savedTime = System.currentTimeMillis();
		Main.self.newGame();
	}

	/** Skips the chapter cards and pages the boxes until the first map's opening event is over. */
	static void opening() throws InterruptedException {
		assertTrue(until(new Condition() {
			public boolean holds() {
				if (gs().mode == 4 && !gs().popup.isShowing()) {
					press(RIGHT_SOFT);
				} else if (gs().dialogOpen || Game.instance.messageVisible) {
					press(FIRE);
				}
				return GameData.isUnlocked(301) && WALK.holds();
			}
		}, 20000));
	}

	/** A new game played through its opening onto the waiting first map. */
	static void onTheMap() throws InterruptedException {
		newGame();
		opening();
	}

	/** Loads a save slot as 忆往昔 does once the check passes, onto the waiting map. */
	static void continueGame(int slot) throws InterruptedException {
		GameData.resetState();
		Game.instance.world = null;
		Main.self.loadRequested = true;
		Main.self.saveSlot = (byte) slot;
		Main.self.continueGame();
		assertTrue(until(WALK, 15000));
	}

	/** Changes the map as an entrance does and waits for the player there. */
	static void goTo(int scene, int entrance) throws InterruptedException {
		gs().changeMap((short) scene, (byte) entrance);
		assertTrue(until(WALK, 15000));
		frames(2);
	}

	static void place(int x, int y, int dir) {
		GameScene.repositionHero(x, y, dir);
		frames(2);
	}

	static void toastsOver() throws InterruptedException {
		assertTrue(until(new Condition() {
			public boolean holds() {
				return !Game.instance.messageShowing;
			}
		}, 5000));
	}

	/** Answers the prompt boxes now open with OK until none is left. */
	static void closePrompt() {
		for (int i = 0; i < 10 && Game.instance.messageVisible; i++) {
			press(FIRE);
		}
		assertFalse(Game.instance.messageVisible);
	}
}
