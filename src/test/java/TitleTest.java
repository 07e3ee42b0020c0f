import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/* The title menu, the licence refusal, what lies behind the check, pause and resume, messages. */
public class TitleTest extends Host {

	@BeforeClass
	public static void up() throws Exception {
		start();
	}

	@Before
	public void toTitleMenu() throws Exception {
		Main.self.showMenu();
		assertTrue(until(new Condition() {
			public boolean holds() {
				return Game.instance.titleMenu.state == 2 || Game.instance.titleMenu.state == 3;
			}
		}, 5000));
		Game.instance.titleMenu.state = 3;
	}

	private static void select(String label) {
		int guard = 0;
		while (!label.equals(menuLabel()) && guard++ < 20) {
			press(DOWN);
		}
		assertEquals(label, menuLabel());
	}

	private static String menuLabel() {
		return ((String[]) field(Game.instance.titleMenu, "menuItems"))[((Byte) field(Game.instance.titleMenu, "menuIndex")).intValue()];
	}

	@Test
	public void cursorWrapsBothWays() {
		String first = menuLabel();
		press(UP);
		assertEquals(SmsConfig.addMenuText, menuLabel());
		press(DOWN);
		assertEquals(first, menuLabel());
	}

	@Test
	public void newGameAndLoadAreRefusedByTheCopyCheck() {
		select("入红尘");
		press(FIRE);
		assertEquals(6, Game.screenState);
		assertEquals(3, Game.instance.titleMenu.state);
		Game.screenState = 3;
		select("忆往昔");
		press(FIRE);
		assertEquals(6, Game.screenState);
		assertEquals(3, Game.instance.titleMenu.state);
		frames(1);
	}

	@Test
	public void helpPagesAndAboutScroll() throws Exception {
		select("问苍天");
		press(FIRE);
		assertEquals(4, Game.instance.titleMenu.state);
		frames(2);
		RichText help = (RichText) field(Game.instance.titleMenu, "textPanel");
		assertFalse(help.isLastPage());
		press(DOWN);
		assertTrue(help.isLastPage());
		press(RIGHT_SOFT);
		assertEquals(3, Game.instance.titleMenu.state);
		select("逍遥游");
		press(FIRE);
		assertEquals(9, Game.instance.titleMenu.state);
		frames(2);
		press(DOWN);
		assertEquals(1, TextRenderer.pageIndex);
		press(RIGHT_SOFT);
		assertEquals(3, Game.instance.titleMenu.state);
		Config.useMovies = false;//no option animation to place the page under
		try {
			toTitleMenu();
			select("问苍天");
			press(FIRE);
			frames(2);
			assertNotNull(field(Game.instance.titleMenu, "textPanel"));
		} finally {
			Config.useMovies = true;
		}
	}

	@Test
	public void volumeStepsByFiveAndZeroStopsTheMusic() {
		Config.musicOn = true;
		Config.volume = 5;
		select("丝竹音");
		press(FIRE);
		assertEquals(5, Game.instance.titleMenu.state);
		press(RIGHT);
		assertEquals(10, Config.volume);
		press(LEFT);
		press(LEFT);
		assertEquals(0, Config.volume);
		assertFalse(Config.musicOn);
		assertNull(Main.musicMaster);
		press(RIGHT);
		assertTrue(Config.musicOn);
		assertEquals(5, Config.volume);
		assertEquals(GameData.currentMusic, Main.musicName);
		press(RIGHT_SOFT);
		MenuScreen.volumeHeights = new short[] { 30, 40 };
		MenuScreen.volumeTargets = new short[] { 50, 10 };
		MenuScreen.drawVolumeBar(g, 5);//one bar fewer: the one that stays keeps rising to its target
		assertEquals(34, MenuScreen.volumeHeights[0]);
		assertEquals(50, MenuScreen.volumeTargets[0]);
	}

	@Test
	public void introMovieSkipsOnlyOnceSeen() throws Exception {
		try {
			RecordStore.deleteRecordStore(GameData.movieStoreName);
		} catch (Exception e) {
		}
		Main.self.showMenu();
		assertTrue(until(new Condition() {
			public boolean holds() {
				return Game.instance.titleMenu.state == 2;
			}
		}, 5000));
		press(FIRE);
		assertEquals(2, Game.instance.titleMenu.state);
		assertTrue(until(new Condition() {
			public boolean holds() {
				return Game.instance.titleMenu.state == 3;
			}
		}, 10000));
		Main.self.showMenu();
		assertTrue(until(new Condition() {
			public boolean holds() {
				return Game.instance.titleMenu.state == 2;
			}
		}, 5000));
		press(FIRE);
		assertEquals(3, Game.instance.titleMenu.state);
	}

	@Test
	public void behindTheCheckAnEmptySlotSaysSoAndTheStoryEndStartsTheGame() throws Exception {
		// Where the menu goes on when the check passes: the slot list, then the end of the crawl.
		for (int i = 0; i < GameData.saveSlotNames.length; i++) {
			try {
				RecordStore.deleteRecordStore(GameData.saveSlotNames[i]);
			} catch (Exception e) {
			}
		}
		GameData.loadSaveSlots();
		Game.instance.titleMenu.state = 10;
		frames(1);
		press(FIRE);
		assertEquals(10, Game.instance.titleMenu.state);
		assertTrue(Game.instance.messageShowing);
		toastsOver();
		Main.self.gameStarted = true;
		Game.instance.titleMenu.state = 8;
		press(FIRE);
		assertEquals(5, Game.screenState);
		assertNull(Game.instance.titleMenu);
		assertTrue(until(new Condition() {
			public boolean holds() {
				return Game.instance.world.mode == 2 || Game.instance.world.mode == 4;
			}
		}, 20000));
	}

	@Test
	public void pauseKeepsTheStateAndTheResumeScreenRestoresIt() {
		Main.self.pauseApp();
		assertNull(Main.musicMaster);
		Main.self.startApp();
		assertEquals(7, Game.screenState);
		frames(1);
		press(LEFT);
		assertEquals(7, Game.screenState);
		press(FIRE);
		assertEquals(3, Game.screenState);
	}

	@Test
	public void toastsQueueAndHoldKeysBackUntilEmpty() throws Exception {
		Game.instance.showMessage("一", true);
		Game.instance.showMessage("二", true);
		frames(2);
		String label = menuLabel();
		press(DOWN);
		assertEquals(label, menuLabel());
		Thread.sleep(600);
		frames(1);
		assertTrue(Game.instance.messageShowing);
		toastsOver();
		press(DOWN);
		assertFalse(label.equals(menuLabel()));
	}

	@Test
	public void promptBoxTakesTheKeysFirst() {
		Game.instance.showDialog("确定吗？", (byte) 1, 0);
		assertTrue(Game.instance.messageVisible);
		frames(1);
		String label = menuLabel();
		press(DOWN);
		assertEquals(label, menuLabel());
		press(RIGHT_SOFT);
		assertFalse(Game.instance.messageVisible);
	}
}
