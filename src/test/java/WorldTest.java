import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The world on the shipped data: new game and its chapter card, walking, talking, scene events and
 * map changes, chests, quests, encounters, the map keys 7 and 9, digging, and continuing a save.
 * Each test starts a new game behind the licence check, as the title menu does when it passes.
 */
public class WorldTest extends Host {
	static final int KEY7 = 55, KEY9 = 57;

	@BeforeClass
	public static void up() throws Exception {
		start();
	}

	static GameScene gs() {
		return Game.instance.dialog;
	}

	static BattleUnit hero() {
		return GameData.party[0];
	}

	static final Condition CARD = new Condition() {
		public boolean holds() {
			return gs().mode == 4 && !gs().popup.isShowing();
		}
	};

	/** The map is up and waits for the player: no curtain, no script, no box. */
	static final Condition WALK = new Condition() {
		public boolean holds() {
			return gs().mode == 2 && gs().subMode == 0 && !gs().popup.isShowing() && !gs().questManager.running
					&& !Game.instance.messageVisible && !gs().dialogOpen && gs().idle;
		}
	};

	/** A new game from the title menu's pass, through the start card, onto the first map. */
	@Before
	public void newGame() throws Exception {
		Config.viewingMap = false;
		GameData.resetState();
		Game.instance.messageVisible = false;
		Game.instance.dialog = null;
		Main.self.newGame();
		assertTrue(until(CARD, 15000));
		press(RIGHT_SOFT);
		assertTrue(until(new Condition() {
			public boolean holds() {
				return gs().mode == 2;
			}
		}, 15000));
	}

	/** Pages dialogues and skips chapter cards until the opening event of the first map is over. */
	static void opening() throws Exception {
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

	static void hold(int raw, int n) {
		Game.instance.keyPressed(raw);
		frames(n);
		Game.instance.keyReleased(raw);
		frames(1);
	}

	static void goTo(int scene, int entrance) throws Exception {
		gs().changeMap((short) scene, (byte) entrance);
		assertTrue(until(new Condition() {
			public boolean holds() {
				return gs().mode == 2;
			}
		}, 15000));
		assertTrue(until(WALK, 15000));
	}

	static void place(int x, int y, int dir) {
		GameScene.repositionHero(x, y, dir);
		frames(2);
	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static int camX() throws Exception {
		return ((Number) field(gs(), "camX")).intValue();
	}

	@Test
	public void newGameLoadsTheFirstMapWithPartyMusicAndTip() throws Exception {
		assertEquals(3, GameData.currentScene);
		assertTrue(gs().popup.isShowing());//提示
		assertEquals(2, GameData.party.length);
		assertEquals(1, hero().id);
		assertEquals(160, hero().x);
		assertEquals(200, hero().y);
		assertEquals(200, GameData.money);
		assertEquals(3, GameData.countItemInBag(1));
		assertNotNull(hero().equips[0]);
		assertEquals("village.mid", GameData.defaultTitle);
		assertEquals("village.mid", Main.musicName);
		assertNotNull(gs().sceneLayer.regions);
	}

	@Test
	public void openingEventThenEntranceThenEnding() throws Exception {
		assertTrue(until(new Condition() {
			public boolean holds() {
				return gs().dialogOpen;
			}
		}, 10000));
		BattleUnit elder = gs().findSprite((short) 11);
		assertEquals(11, gs().dialogBox.speakerId);
		assertSame(elder, gs().dialogBox.speaker);
		press(FIRE);
		press(FIRE);
		assertTrue(until(new Condition() {
			public boolean holds() {
				return gs().dialogOpen;
			}
		}, 10000));
		assertTrue(elder.y > 160);//村长走过来
		assertEquals(1, gs().dialogBox.speakerId);
		assertEquals(190, hero().y);
		press(FIRE);
		assertTrue(until(CARD, 10000));
		assertNotNull(gs().chapterScreen);
		press(RIGHT_SOFT);
		assertTrue(until(WALK, 10000));
		assertTrue(GameData.isUnlocked(301));
		place(160, 380, 0);
		hold(DOWN, 4);//镇口
		assertTrue(until(new Condition() {
			public boolean holds() {
				return gs().mode == 2 && GameData.currentScene == 4 && WALK.holds();
			}
		}, 15000));
		assertEquals(160, hero().x);
		assertEquals(40, hero().y);
		GameData.mode = 3;
		goTo(4, 1);
		place(290, 380, 0);
		press(FIRE);//石碑
		assertTrue(until(new Condition() {
			public boolean holds() {
				press(FIRE);
				return gs().mode == 3;
			}
		}, 10000));
		assertTrue(until(new Condition() {
			public boolean holds() {
				press(FIRE);
				return Game.screenState != 5;
			}
		}, 30000));
		assertNull(GameData.party);
		assertNotNull(Game.instance.shop);
	}

	@Test
	public void walkingWithCollisionsFollowersCameraAndNames() throws Exception {
		opening();
		assertEquals(40, camX());
		Game.instance.keyPressed(LEFT);
		for (int i = 0; i < 40; i++) { frames(1); System.out.print(" " + hero().x + "/" + hero().y + (gs().idle ? "" : "I") + (gs().questManager.running ? "R" : "")); }
		System.out.println();
		hold(LEFT, 40);
		assertEquals(25, hero().x);//围墙
		BattleUnit girl = GameData.party[1];
		assertEquals(190, girl.y);
		assertTrue(girl.x > hero().x);
		frames(30);
		assertEquals(0, camX());
		place(256, 140, 1);
		hold(UP, 20);
		assertTrue(hero().y > 100 && hero().y < 120);//房屋
		place(200, 200, 1);
		hold(UP, 10);
		assertTrue(hero().y > 170 && hero().y < 190);//村长挡路
		assertTrue(gs().hasHover);
		assertEquals(11, gs().hoveredSprite.id);
		goTo(1, 1);
		assertNotNull(field(gs(), "bigMapPositions"));
		assertEquals("/av/hero_s.av", hero().animation.atlas.path);
		hold(DOWN, 100);
		assertEquals(320, hero().y);//地图边缘
	}

	@Test
	public void talkingTurnsTheNpcAndPicksTheGroupOfThePhase() throws Exception {
		opening();
		BattleUnit elder = gs().findSprite((short) 11);
		place(180, 170, 3);
		assertEquals(0, elder.direction);
		press(FIRE);
		assertTrue(gs().dialogOpen);
		assertEquals(2, elder.direction);//转向主角
		assertEquals(2, gs().dialogBox.lines.length);
		press(FIRE);
		assertEquals(1, gs().dialogBox.index);
		press(FIRE);
		assertFalse(gs().dialogOpen);
		assertEquals(0, elder.direction);
		assertEquals(2, GameData.mode);
		assertTrue(Task.indexIn(GameData.mapLayers, 1) >= 0);
		press(FIRE);
		assertTrue(gs().dialogBox.lines[0].startsWith("灵芝找到了吗"));
	}
}
