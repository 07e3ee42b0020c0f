import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The world on the shipped data: new game and its chapter card, walking, talking, scene events and
 * map changes, chests, quests, the map keys 7 and 9, digging, and continuing a save (the encounters
 * that start a battle are BattleTest's). Each test starts a new game behind the licence check, as
 * the title menu does when it passes.
 */
public class WorldTest extends Host {
	static final int KEY7 = 55, KEY9 = 57;

	@BeforeClass
	public static void up() throws Exception {
		start();
	}

	static final Condition CARD = new Condition() {
		public boolean holds() {
			return gs().mode == 4 && !gs().popup.isShowing();
		}
	};

	/** A new game from the title menu's pass, through the start card. */
	@Before
	public void toFirstMap() throws Exception {
		newGame();
		assertTrue(until(CARD, 15000));
		press(RIGHT_SOFT);
	}

	/** The opening quest (gameSet.txt's defaultAutoEvent) paged through, onto the first map. */
	static void prologue() throws Exception {
		assertTrue(until(new Condition() {
			public boolean holds() {
				if (gs().dialogOpen) {
					press(FIRE);
				}
				return gs().mode == 2 && GameData.currentScene == 3 && gs().sceneLayer.sprites != null;
			}
		}, 15000));
	}

	static void hold(int raw, int n) {
		Game.instance.keyPressed(raw);
		frames(n);
		Game.instance.keyReleased(raw);
		frames(1);
	}

	static int camX() {
		return ((Number) field(gs(), "camX")).intValue();
	}

	@Test
	public void newGameRunsTheOpeningQuestThenLoadsTheFirstMapWithPartyMusicAndTip() throws Exception {
		assertTrue(until(new Condition() {
			public boolean holds() {
				return gs().dialogOpen;
			}
		}, 15000));
		assertEquals(1, GameData.currentScene);//quest.txt: 九州, the camera on its entry point
		assertEquals(30, camX());
		assertEquals(0, gs().dialogBox.speakerId);
		assertNull(gs().sceneLayer.sprites);//the party is not on the quest's map
		prologue();
		assertEquals(3, GameData.currentScene);
		assertTrue(gs().popup.isShowing());//提示
		assertEquals(2, GameData.party.length);
		assertEquals(1, hero().id);
		assertEquals(160, hero().x);
		assertEquals(200, hero().y);
		assertEquals(200, GameData.money);
		assertEquals(3, GameData.countItemInBag(1));
		assertNotNull(hero().equips[0]);
		assertEquals("village.mid", GameData.currentMusic);
		assertEquals("village.mid", Main.musicName);
		assertNotNull(gs().sceneLayer.regions);
		assertTrue(Skill.skillNames.length > 0 && GameData.artifacts.length > 0 && GameData.materialNames.length > 0
				&& EquipData.itemNames.length > 0 && GameData.itemNames.length > 0);
	}

	@Test
	public void openingEventThenEntranceThenEnding() throws Exception {
		prologue();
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
		assertEquals(195, hero().y);//主角走一步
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
		GameData.phase = 3;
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
		assertNotNull(Game.instance.titleMenu);
	}

	@Test
	public void aChapterTitleImageStaysUntilAKeyThenTheContentScrolls() throws Exception {
		opening();
		ChapterScene card = new ChapterScene();
		assertTrue(card.loadChapter("/chaptertitle.txt", 1));
		gs().chapterScreen = card;
		gs().mode = 4;
		frames(4);
		Object top = field(card, "contentY");
		frames(4);
		assertEquals(top, field(card, "contentY"));
		press(FIRE);
		frames(4);
		assertTrue(((Short) field(card, "contentY")).shortValue() < ((Short) top).shortValue());
		gs().chapterScreen = null;
		gs().mode = 2;
	}

	@Test
	public void walkingWithCollisionsFollowersCameraAndNames() throws Exception {
		opening();
		assertEquals(40, camX());
		hold(LEFT, 40);
		assertEquals(25, hero().x);//围墙
		BattleUnit girl = GameData.party[1];
		assertEquals(195, girl.y);
		assertTrue(girl.x > hero().x);
		frames(30);
		assertEquals(0, camX());
		gs().followingTarget = true;//a quest's entry follows a sprite this map lacks: the camera keeps to the hero
		gs().followMode = 1;
		gs().followedObject = null;
		place(256, 140, 1);
		frames(30);
		assertEquals(80, camX());
		gs().followingTarget = false;
		place(256, 140, 1);
		hold(UP, 20);
		assertTrue(hero().y > 100 && hero().y < 120);//房屋
		place(200, 200, 1);
		hold(UP, 10);
		assertTrue(hero().y > 170 && hero().y < 190);//村长挡路
		assertTrue(gs().hasNearbyRole);
		assertEquals(11, gs().nearbyRole.id);
		place(213, 193, 1);
		hold(UP, 4);
		assertEquals(218, hero().x);//slid past the elder's corner; the trail holds where the hero went
		assertEquals(hero().x, hero().trail[0][0]);
		assertEquals(hero().y, hero().trail[0][1]);
		goTo(1, 1);
		assertNotNull(field(gs(), "bigMapPositions"));
		assertEquals("/av/hero_s.av", hero().animation.atlas.path);
		hold(DOWN, 100);
		int y = hero().y;
		hold(DOWN, 10);
		assertEquals(y, hero().y);//地图边缘
		assertTrue(y > 310);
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
		assertEquals(3, gs().dialogBox.lines.length);
		press(FIRE);
		assertEquals(1, gs().dialogBox.index);
		press(FIRE);
		press(FIRE);
		assertFalse(gs().dialogOpen);
		assertEquals(0, elder.direction);
		assertEquals(2, GameData.phase);
		assertTrue(Task.indexIn(GameData.tasks, 1) >= 0);
		press(FIRE);
		assertTrue(gs().dialogBox.lines[0].startsWith("灵芝找到了吗"));
		closeBox();
	}

	static TreasureBox chest(int id) {
		for (int i = 0; i < gs().sceneLayer.sprites.length; i++) {
			if (gs().sceneLayer.sprites[i] instanceof TreasureBox && ((TreasureBox) gs().sceneLayer.sprites[i]).id == id) {
				return (TreasureBox) gs().sceneLayer.sprites[i];
			}
		}
		return null;
	}

	static void closeBox() throws Exception {
		assertTrue(until(new Condition() {
			public boolean holds() {
				if (Game.instance.messageVisible || gs().dialogOpen) {
					press(FIRE);
				}
				return WALK.holds();
			}
		}, 10000));
	}

	static void talkTo(int x, int y, int dir) throws Exception {
		place(x, y, dir);
		press(FIRE);
		assertTrue(gs().dialogOpen);
		closeBox();
	}

	@Test
	public void chestsOpenRefuseWhenFullAndAskForTheLockPick() throws Exception {
		opening();
		TreasureBox box = chest(1);
		int pieces = GameData.countEquipBag();
		place(120, 222, 0);
		assertSame(box, gs().nearbyChest);
		short capacity = GameData.itemCapacity;
		GameData.itemCapacity = (short) GameData.countUsableItems();
		press(FIRE);
		GameData.itemCapacity = capacity;
		assertTrue(Game.instance.messageVisible);//道具格子已满
		assertEquals(0, box.state);
		closeBox();
		press(FIRE);
		assertTrue(Game.instance.messageVisible);
		assertEquals(2, box.state);
		assertEquals(250, GameData.money);
		assertEquals(5, GameData.countItemInBag(1));
		assertEquals(1, GameData.countItemInBag(3));
		assertEquals(3, GameData.countStuff(1));
		assertEquals(pieces + 1, GameData.countEquipBag());
		for (int i = 0; i < GameData.artifacts.length; i++) {
			assertEquals(GameData.artifacts[i].typeId == 1, GameData.artifacts[i].active);//灵宝
		}
		assertTrue(TextUtil.contains(GameData.openedChests, 1));
		closeBox();
		assertEquals(1, box.state);
		assertNull(gs().nearbyChest);
		goTo(4, 1);
		place(260, 62, 0);
		press(FIRE);//上锁的宝箱：开锁的仙术未开通
		assertEquals(6, gs().subMode);
		assertEquals(6, gs().shopScreen.state);
		assertFalse(ShopScreen.specialUnlocked);
		assertEquals(0, chest(2).state);
		assertFalse(TextUtil.contains(GameData.openedChests, 2));
	}

	@Test
	public void questsAcceptedCompletedByTheMapLoopAndByScript() throws Exception {
		opening();
		BattleUnit elder = gs().findSprite((short) 11);
		talkTo(180, 170, 3);
		assertEquals(1, elder.overheadIcon.getFrame());//任务标记
		int money = GameData.money, exp = hero().stats[1];
		place(120, 222, 0);
		press(FIRE);//宝箱里有灵芝
		closeBox();
		assertTrue(TextUtil.contains(Task.finished, 1));
		assertEquals(money + 50 + 100, GameData.money);
		assertEquals(exp + 50, hero().stats[1]);//task 1's reward row "1,50": 50 experience to each member
		assertTrue(Task.indexIn(GameData.tasks, 1) < 0);
		talkTo(180, 170, 3);
		BattleUnit smith = gs().findSprite((short) 13);
		assertEquals(1, smith.overheadIcon.getFrame());
		place(230, 260, 3);
		press(FIRE);
		assertTrue(until(new Condition() {
			public boolean holds() {
				if (Game.instance.messageVisible || gs().dialogOpen) {
					press(FIRE);
				}
				return gs().subMode == 4;//铁匠：升级装备
			}
		}, 10000));
		assertTrue(TextUtil.contains(Task.finished, 2));
		assertEquals(money + 200, GameData.money);
		assertEquals(3, GameData.phase);
		assertNull(smith.overheadIcon);
		press(RIGHT_SOFT);
		assertTrue(until(WALK, 5000));
		talkTo(180, 170, 3);//村长在阶段3只说话
		assertTrue(Task.indexIn(GameData.tasks, 2) < 0);
	}

	@Test
	public void viewMapKeySevenAndSwordFlight() throws Exception {
		opening();
		int x = hero().x;
		press(KEY7);
		assertTrue(Config.viewingMap);
		int cam = camX();
		hold(RIGHT, 6);
		assertTrue(camX() > cam);
		assertEquals(x, hero().x);
		press(KEY7);
		assertFalse(Config.viewingMap);
		assertTrue(until(WALK, 5000));
		ShopScreen.swordFlyLevel = 1;//购买的结果（仅测试代码）；未开通时的短信购买见 ShopTest
		try {
			press(KEY9);
			assertEquals(4, hero().animation.getFrame());//起飞
			assertTrue(until(new Condition() {
				public boolean holds() {
					return !GameScene.flightChanging;
				}
			}, 5000));
			assertTrue(GameScene.flying);
			assertEquals("/av/fly.av", hero().animation.atlas.path);
			press(KEY9);
			assertEquals(5, hero().animation.getFrame());//降落
			assertTrue(until(new Condition() {
				public boolean holds() {
					return !GameScene.flightChanging;
				}
			}, 5000));
			assertFalse(GameScene.flying);
		} finally {
			ShopScreen.swordFlyLevel = 0;
		}
	}

	@Test
	public void diggingWhereTheScriptAllowsIt() throws Exception {
		opening();
		goTo(4, 1);
		place(205, 125, 0);
		assertTrue(gs().eventScript.canDig);
		int items = GameData.countItemInBag(1) + GameData.countItemInBag(2);
		Game.instance.keyPressed(FIRE);
		assertTrue(until(new Condition() {
			public boolean holds() {
				return ((Number) field(gs(), "digProgress")).intValue() >= 90;
			}
		}, 5000));
		Game.instance.keyReleased(FIRE);
		frames(2);
		assertTrue(toast().startsWith("挖到") && GameData.countItemInBag(1) + GameData.countItemInBag(2) == items + 1
				|| toast().equals("没挖到东西"));
	}

	@Test
	public void continueLoadsTheSavedMapSpotPartyBagsFlagsAndChests() throws Exception {
		opening();
		talkTo(180, 170, 3);
		place(120, 222, 0);
		press(FIRE);
		closeBox();
		goTo(4, 1);
		place(100, 200, 2);
		int money = GameData.money;
		GameData.writeSaveSlot(0);
		continueGame(0);
		assertEquals(4, GameData.currentScene);
		assertEquals(100, hero().x);
		assertEquals(200, hero().y);
		assertEquals(2, GameData.party.length);
		assertEquals(money, GameData.money);
		assertEquals(1, GameData.countItemInBag(3));
		assertTrue(GameData.isUnlocked(301));
		assertEquals(2, GameData.phase);
		assertTrue(TextUtil.contains(Task.finished, 1));
		goTo(3, 1);
		assertEquals(1, chest(1).state);//已开的宝箱
	}
}
