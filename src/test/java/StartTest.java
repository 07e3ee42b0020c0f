import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/* The start: logos, the sound prompt, the title menu through its loading screen. */
public class StartTest extends Host {

	@BeforeClass
	public static void up() throws Exception {
		start();
	}

	@Test
	public void logosThenSoundPromptThenTitleMenu() throws Exception {
		Main.self.showLogo();
		assertEquals(2, Game.screenState);
		assertTrue(until(new Condition() {
			public boolean holds() {
				return Game.screenState == 1;
			}
		}, 8000));
		assertEquals(SmsConfig.logoFiles.length - 1, Game.instance.logos.index);
		press(LEFT_SOFT);
		assertTrue(Config.musicOn);
		assertTrue(until(new Condition() {
			public boolean holds() {
				return Game.screenState == 3 && Game.instance.titleMenu.state == 2;
			}
		}, 8000));
	}
}
