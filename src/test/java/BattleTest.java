import static org.junit.Assert.*;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * Battles on the shipped data: the encounter area and the roaming enemy of 落霞坡 (scene 4) open the
 * battle, the command ring (attack, skill, item, flee, shop, auto, Back), the turn, victory and
 * defeat, and the rules they rest on. Each test starts a new game behind the licence check, as the
 * title menu does when it passes, and walks to scene 4.
 */
public class BattleTest extends Host {
	@BeforeClass
	public static void up() throws Exception {
		start();
	}

	static BattleScreen bs() {
		return gs().battleScreen;
	}

	static BattleUnit actor() {
		return bs().roles[bs().currentActor];
	}

	/** The ring waits for a member's command. */
	static final Condition COMMANDS = new Condition() {
		public boolean holds() {
			return bs() != null && bs().battleState == 1 && bs().battlePhase == 1 && !Game.instance.keysBlocked;
		}
	};

	static final Condition OVER = new Condition() {
		public boolean holds() {
			return bs() != null && bs().battlePhase >= 4;
		}
	};

	boolean music;

	/** A new game, its opening event, then the field 落霞坡 (scene 4) through its entrance. */
	@Before
	public void toField() throws Exception {
		music = Config.musicOn;
		Config.musicOn = false;
		onTheMap();
		goTo(4, 1);
	}

	@After
	public void restore() {
		Config.musicOn = music;
		GameData.debugEnemyCount = 0;
	}

	/** What BattleUnit.move does when the encounter countdown ends in area 0. */
	static void encounter(int enemies) throws Exception {
		GameData.debugEnemyCount = (byte) enemies;
		gs().encounterIndex = 0;
		gs().startEncounter();
		assertTrue(until(COMMANDS, 10000));
	}

	/** A scripted battle, as an event script's "battle noFlee noShop heal enemyId…" row runs it. */
	static void story(String noFlee, String enemy) throws Exception {
		Script s = new Script();
		s.commands = new String[][] { { "battle", noFlee, "0", "0", enemy }, { "flag", "990" } };
		gs().eventScript.run(s);
		assertTrue(until(COMMANDS, 10000));
	}

	/** Enemies that hit for 1 at most, never cast and never dodge. */
	static void tame(int hp) {
		for (int i = 0; i < bs().enemyCount; i++) {
			int[] st = bs().enemyUnits[i].combat.stats;
			st[0] = hp;
			st[2] = 0;
			st[4] = 0;
			st[7] = 0;
		}
	}

	static void key(int raw) throws Exception {
		assertTrue(until(new Condition() {
			public boolean holds() {
				return !Game.instance.keysBlocked;
			}
		}, 3000));
		press(raw);
	}

	/** Attack with the member who chooses now (the target the ring offers). */
	static void attack() throws Exception {
		key(FIRE);
		key(FIRE);
	}

	static void ring(int raw, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			key(raw);
		}
	}

	static int slot(String method, int slot) throws Exception {
		java.lang.reflect.Method m = BattleScreen.class.getDeclaredMethod(method, int.class);
		m.setAccessible(true);
		return ((Integer) m.invoke(bs(), slot)).intValue();
	}

	/** Lights of the fill of a member's HP bar, as BattleScreen paints it along the bottom. */
	static int hpBar(int member) {
		int[] rgb = new int[80];
		screen.getRGB(rgb, 0, 80, member * 80 + 6, 320 - 56 + 26 + 3, 70, 1);
		int n = 0;
		for (int i = 0; i < 70; i++) {
			if ((rgb[i] & 0xFFFFFF) != 0x2F2F31) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void walkingInTheEncounterAreaOpensABattleWithItsTransition() throws Exception {
		place(250, 290, 3);
		boolean yudi = false;
		int key = RIGHT;
		Game.instance.keyPressed(key);
		for (int i = 0; i < 2000 && bs() == null; i++) {
			if (i % 6 == 5) {
				Game.instance.keyReleased(key);
				key = key == RIGHT ? LEFT : RIGHT;
				Game.instance.keyPressed(key);
			}
			frames(1);
			yudi |= field(gs(), "overlayAnim") != null;
		}
		Game.instance.keyReleased(key);
		assertTrue(yudi);//遇敌动画
		assertEquals(2, gs().subMode);
		assertNull(gs().engagedEnemy);
		assertEquals(0, gs().encounterIndex);
		assertNull(bs().enemyIds);
		assertFalse(bs().scripted);
		assertTrue(bs().enemyCount >= 1 && bs().enemyCount <= 3);
		for (int i = 0; i < bs().enemyCount; i++) {
			assertTrue(bs().enemyUnits[i].id == 1 || bs().enemyUnits[i].id == 2);//敌人池 1,2
		}
		assertEquals(0, bs().battleState);
		assertTrue(until(COMMANDS, 5000));
		assertEquals(0, bs().panelMode);
		assertSame(GameData.party[0], bs().roles[0]);
		assertEquals(2, bs().roles.length);
	}

	@Test
	public void beatingTheRoamingEnemyPaysLevelsAndCountsForTheQuest() throws Exception {
		goTo(3, 1);
		WorldTest.talkTo(180, 150, 3);//村长: 寻找灵芝 and 除妖 (two 青狼)
		goTo(4, 1);
		GameData.debugEnemyCount = 2;
		Task quest = GameData.tasks[Task.indexIn(GameData.tasks, 3)];
		assertFalse(quest.isDone());
		BattleUnit enemy = null;
		for (int i = 0; i < gs().sceneLayer.sprites.length; i++) {
			if (gs().sceneLayer.sprites[i] != null && gs().sceneLayer.sprites[i].kind == 1
					&& ((BattleUnit) gs().sceneLayer.sprites[i]).moveMode == 3) {
				enemy = (BattleUnit) gs().sceneLayer.sprites[i];
			}
		}
		place(enemy.x, enemy.y + 14, 1);
		assertTrue(until(COMMANDS, 10000));
		assertSame(enemy, gs().engagedEnemy);
		assertEquals(2, bs().enemyCount);
		assertEquals(1, bs().enemyUnits[1].id);
		tame(1);
		BattleUnit a = bs().roles[0];
		BattleUnit b = bs().roles[1];
		int bonus = Artifact.totalExpGoldBonus();
		int exp = 100 + 100 * bonus / 100;
		int money = GameData.money + 30 + 30 * bonus / 100;
		int level = a.stats[0];
		a.stats[1] = a.stats[2] - exp;//at the threshold
		b.stats[1] = b.stats[2] - exp - 1;//one short
		attack();
		attack();
		assertTrue(until(OVER, 10000));
		assertEquals(4, bs().battlePhase);
		assertEquals(money, GameData.money);
		assertEquals(level + 1, a.stats[0]);
		assertEquals(0, a.stats[1]);
		assertEquals(Task.expForLevel(level + 1), a.stats[2]);
		assertEquals(a.getMaxHp(), a.stats[3]);
		assertEquals(level, b.stats[0]);
		assertEquals(b.stats[2] - 1, b.stats[1]);
		assertTrue(quest.isDone());
		assertNotNull(bs().resultDialog);
		assertTrue(until(new Condition() {
			public boolean holds() {
				if (bs() != null && !Game.instance.keysBlocked) {
					press(FIRE);//result pages
				}
				return bs() == null && Game.instance.messageVisible;
			}
		}, 10000));
		assertTrue(TextUtil.contains(Task.finished, 3));//有任务完成！
		assertEquals(money + 50, GameData.money);
		assertEquals(1, gs().eventScript.exitCode);
		assertNull(gs().engagedEnemy);
		for (int i = 0; i < gs().sceneLayer.sprites.length; i++) {
			assertNotSame(enemy, gs().sceneLayer.sprites[i]);
		}
		assertEquals(4, GameData.currentScene);
	}

	@Test
	public void victoryPaysTheDropsAtTheirChance() throws Exception {
		story("0", "3");//妖王: items 1×2, 2×1, material 3, equipment 102 (quality 1), all at 100 %
		tame(1);
		int item1 = GameData.countItemInBag(1);
		int item2 = GameData.countItemInBag(2);
		int pieces = GameData.equipBag[0] == null ? 0 : GameData.equipBag[0].length;
		attack();
		attack();
		assertTrue(until(OVER, 10000));
		assertEquals(4, bs().battlePhase);
		assertEquals(item1 + 2, GameData.countItemInBag(1));
		assertEquals(item2 + 1, GameData.countItemInBag(2));
		boolean found = false;
		for (int i = 0; i < GameData.stuffBag.length; i++) {
			found |= GameData.stuffBag[i][0] == 3 && GameData.stuffBag[i][1] == 1;
		}
		assertTrue(found);
		assertEquals(pieces + 1, GameData.equipBag[0].length);
		EquipData piece = GameData.equipBag[0][pieces];
		assertEquals(102, piece.itemId);
		assertEquals(1, piece.quality);
	}

	@Test
	public void attackAimsAtALivingEnemyAndBackGoesToThePreviousMember() throws Exception {
		encounter(3);
		for (int i = 10; i < 12; i++) {//48x48 pictures over their names stand apart
			for (int k = i + 1; k < 13; k++) {
				assertTrue(Math.abs(slot("slotX", i) - slot("slotX", k)) >= 48
						|| Math.abs(slot("slotY", i) - slot("slotY", k)) >= 50 + TextUtil.fontHeight);
			}
		}
		bs().enemyUnits[1].combat.stats[0] = 0;
		BattleUnit first = actor();
		key(FIRE);//攻
		assertEquals(1, bs().panelMode);
		assertEquals(10, first.targets[0]);
		key(DOWN);
		assertEquals(12, first.targets[0]);//the fallen 11 is skipped
		key(DOWN);
		assertEquals(10, first.targets[0]);
		key(RIGHT_SOFT);
		assertEquals(0, bs().panelMode);
		attack();
		assertEquals(1, bs().actorListIndex);
		assertNotSame(first, actor());
		key(RIGHT_SOFT);//Back
		assertEquals(0, bs().actorListIndex);
		assertSame(first, actor());
		assertEquals(0, bs().selectedCommand);
	}

	@Test
	public void skillsCheckCooldownAndMpThenHitAllEnemies() throws Exception {
		encounter(2);
		tame(999);
		BattleUnit u = actor();
		int k = 0;
		while (Skill.getTypeInfo((short) u.skills[k].skillId)[0] != 1 || u.skills[k].targetType != 2) {
			k++;
		}
		Skill sk = u.skills[k];
		int cost = Skill.getMpCost(u, (short) sk.skillId, sk.level, (byte) 1);
		ring(RIGHT, 1);//技
		key(FIRE);
		assertEquals(2, bs().panelMode);
		assertEquals(u.skills.length, bs().actionMenu.getItemCount());
		ring(DOWN, k);
		assertEquals(k, bs().skillMenuIndex);
		int mp = u.stats[5];
		u.stats[5] = cost - 1;
		key(FIRE);
		assertEquals("法力不足", toast());
		assertEquals(2, bs().panelMode);
		u.stats[5] = mp;
		sk.cooldownLeft = 2;
		key(FIRE);
		assertEquals("还需冷却2回合", toast());
		assertEquals(2, bs().panelMode);
		sk.cooldownLeft = 0;
		key(FIRE);
		assertEquals(3, bs().panelMode);
		assertArrayEquals(new byte[] { 10, 11 }, u.targets);//all enemies
		key(FIRE);
		assertNotSame(u, actor());
		attack();
		assertTrue(until(COMMANDS, 10000));
		assertEquals(mp - cost, u.stats[5]);
		assertEquals(sk.cooldown, sk.cooldownLeft);
		for (int i = 0; i < 2; i++) {
			assertTrue(bs().enemyUnits[i].combat.stats[0] < 999);
		}
		if (sk.cooldown > 0) {//cooling down: refused next turn
			while (actor() != u) {
				attack();
			}
			ring(RIGHT, 1);
			key(FIRE);
			ring(DOWN, k);
			key(FIRE);
			assertEquals(2, bs().panelMode);
		}
	}

	@Test
	public void aHealingSkillRestoresItsValueUpToTheMaximum() throws Exception {
		encounter(1);
		tame(999);
		BattleUnit hero = GameData.party[0];
		int k = 0;
		while (!(Skill.getTypeInfo((short) hero.skills[k].skillId)[0] == 2 && Skill.getTypeInfo((short) hero.skills[k].skillId)[1] == 1)) {
			k++;
		}
		Skill sk = hero.skills[k];
		int value = Skill.getSupportValue(hero, (short) sk.skillId, sk.level);
		for (int turn = 0; turn < 2; turn++) {
			int hp = turn == 0 ? 10 : hero.getMaxHp() - 5;
			hero.stats[3] = hp;
			while (actor() != hero) {
				attack();
			}
			hero.dodgeBonus = 0;
			sk.cooldownLeft = 0;
			ring(RIGHT, 1);
			key(FIRE);
			ring(DOWN, k);
			key(FIRE);
			assertEquals(3, bs().panelMode);
			assertEquals(bs().currentActor, hero.targets[0]);//self first
			key(FIRE);
			if (actor() != hero) {
				attack();
			}
			assertTrue(until(COMMANDS, 10000));
			int expected = Math.min(hp + value, hero.getMaxHpCurrent());
			assertTrue(hero.stats[3] <= expected && hero.stats[3] >= expected - 1);//the enemy hits for 1 or 0
		}
	}

	@Test
	public void itemsServeTheMemberAndHurtAnEnemy() throws Exception {
		encounter(1);
		tame(999);
		BattleUnit u = actor();
		u.stats[3] = 20;
		int herbs = GameData.countItemInBag(1);
		int pearls = GameData.countItemInBag(38);
		ring(RIGHT, 2);//物
		key(FIRE);
		assertEquals(4, bs().panelMode);
		assertEquals(1, bs().battleItems[0][0]);//止血草
		key(FIRE);
		assertEquals(5, bs().panelMode);
		assertArrayEquals(new byte[] { bs().currentActor }, u.targets);
		key(FIRE);
		assertNotSame(u, actor());
		BattleUnit v = actor();
		ring(RIGHT, 2);
		key(FIRE);
		int k = 0;
		while (bs().battleItems[k][0] != 38) {
			k++;
		}
		ring(DOWN, k);
		key(FIRE);
		assertEquals(5, bs().panelMode);
		assertArrayEquals(new byte[] { 10 }, v.targets);//霹雳珠: an enemy
		key(FIRE);
		assertTrue(until(COMMANDS, 10000));
		assertEquals(herbs - 1, GameData.countItemInBag(1));
		assertEquals(pearls - 1, GameData.countItemInBag(38));
		assertTrue(u.stats[3] >= 20 + 50 - 1);
		assertEquals(999 - 60, bs().enemyUnits[0].combat.stats[0]);
	}

	@Test
	public void fleeingIsRefusedInStoryBattles() throws Exception {
		story("1", "1");//the script forbids it
		ring(LEFT, 2);//逃
		key(FIRE);
		assertEquals("逃跑无效", toast());
		assertEquals(1, bs().battlePhase);
		assertTrue(until(new Condition() {
			public boolean holds() {
				return !Game.instance.keysBlocked;
			}
		}, 3000));
		gs().eventScript.cannotFlee = false;//a story battle that allows it still fails
		key(FIRE);
		assertEquals("逃跑无效", toast());
		assertEquals(2, bs().battlePhase);
	}

	/** The odds: 66 % when the party's mean HP reaches the enemies' mean defence, else 33 %. */
	@Test
	public void fleeingSucceedsByTheOddsOfHpAgainstDefence() throws Exception {
		long seed = 0;
		while (Math.abs(new Random(seed).nextInt()) % 100 <= 33 || Math.abs(new Random(seed).nextInt()) % 100 > 66) {
			seed++;
		}
		encounter(2);
		tame(999);
		for (int i = 0; i < 2; i++) {
			bs().enemyUnits[i].combat.stats[6] = 5000;
		}
		ring(LEFT, 2);
		assertTrue(until(new Condition() {
			public boolean holds() {
				return !Game.instance.keysBlocked;
			}
		}, 3000));
		Game.random.setSeed(seed);
		press(FIRE);
		assertEquals("逃跑失败", toast());
		assertTrue(until(COMMANDS, 10000));
		for (int i = 0; i < 2; i++) {
			bs().enemyUnits[i].combat.stats[6] = 0;
		}
		ring(LEFT, 2);
		assertTrue(until(new Condition() {
			public boolean holds() {
				return !Game.instance.keysBlocked;
			}
		}, 3000));
		Game.random.setSeed(seed);
		press(FIRE);
		assertEquals("逃跑成功", toast());
		assertNull(bs());
		assertEquals(0, gs().subMode);
		assertEquals(0, gs().eventScript.exitCode);
		assertEquals(4, GameData.currentScene);
	}

	@Test
	public void theShopSellsAtBattlePrices() throws Exception {
		encounter(1);
		int money = GameData.money;
		int herbs = GameData.countItemInBag(1);
		ring(LEFT, 1);//商
		key(FIRE);
		assertEquals(6, bs().panelMode);
		assertEquals(1, gs().tradePanel.mode);
		key(FIRE);
		key(FIRE);
		assertTrue(Game.instance.messageVisible);
		key(FIRE);//是
		assertEquals(money - 24, GameData.money);//20 + 20 %
		assertEquals(herbs + 1, GameData.countItemInBag(1));
		assertTrue(until(new Condition() {
			public boolean holds() {
				if (Game.instance.messageVisible) {
					press(FIRE);
				}
				return !Game.instance.messageVisible;
			}
		}, 3000));
		key(RIGHT_SOFT);
		key(RIGHT_SOFT);
		assertEquals(0, bs().panelMode);
		assertNull(gs().tradePanel);
		assertEquals(1, bs().battlePhase);
	}

	@Test
	public void autoBattlePlaysTurnsUntilAKey() throws Exception {
		encounter(1);
		tame(9999);
		ring(RIGHT, 3);//自
		key(FIRE);
		assertTrue(bs().autoMode);
		int turns = 0;
		int phase = 2;
		for (int i = 0; i < 300 && turns < 2; i++) {
			frames(1);
			if (phase == 3 && bs().battlePhase == 2) {
				turns++;
			}
			phase = bs().battlePhase;
			assertTrue(phase == 2 || phase == 3);
		}
		assertEquals(2, turns);
		press(FIRE);//any key
		assertFalse(bs().autoContinue);
		assertTrue(until(COMMANDS, 10000));
		assertFalse(bs().autoMode);
	}

	@Test
	public void aTurnPlaysWithFloatingNumbersAndEnemiesActAndBarsMove() throws Exception {
		encounter(2);
		tame(999);
		for (int i = 0; i < 2; i++) {
			bs().enemyUnits[i].combat.stats[4] = 30;
			bs().roles[i].dodgeBonus = -1000;//no dodging
		}
		frames(1);
		int bars = hpBar(0) + hpBar(1);
		int hp = bs().roles[0].stats[3] + bs().roles[1].stats[3];
		attack();
		attack();
		assertEquals(2, bs().battlePhase);
		int numbers = 0;
		java.util.Vector effects = (java.util.Vector) field(bs(), "effects");
		while (!COMMANDS.holds()) {
			frames(1);
			numbers = Math.max(numbers, effects.size());
		}
		assertTrue(numbers > 0);
		assertTrue(bs().enemyUnits[0].combat.stats[0] < 999);
		assertTrue(bs().roles[0].stats[3] + bs().roles[1].stats[3] < hp);//both enemies hit
		frames(1);
		assertTrue(hpBar(0) + hpBar(1) < bars);
	}

	/** A field battle lost: ShopScreen's offer to refill the party opens over it. */
	static ShopScreen defeat() throws Exception {
		encounter(2);
		tame(999);
		for (int i = 0; i < 2; i++) {
			bs().enemyUnits[i].combat.stats[4] = 9999;
			bs().roles[i].dodgeBonus = -1000;
		}
		ring(RIGHT, 3);//自
		key(FIRE);
		assertTrue(until(OVER, 10000));
		assertEquals(5, bs().battlePhase);
		assertEquals(6, gs().subMode);
		ShopScreen shop = gs().shopScreen;
		assertEquals(ShopScreen.itemTable[0][0], shop.pendingItemType);
		assertEquals(6, shop.state);
		frames(1);
		return shop;
	}

	@Test
	public void defeatOffersTheRefillWhoseSendFailsThenReturnsToTheRevivalPointWithSomeHp() throws Exception {
		ShopScreen shop = defeat();
		ShopTest.lastPage((RichText) field(shop, "confirmPanel"));
		press(FIRE);
		ShopTest.waitFor(shop, 4);//发送失败
		press(RIGHT_SOFT);
		assertEquals(6, shop.state);
		press(RIGHT_SOFT);//declined
		assertEquals(2, gs().subMode);
		assertNull(gs().shopScreen);
		assertEquals(0, bs().roles[0].stats[3]);
		EventScript battleScript = gs().eventScript;//the revival's loading puts a new one in its place
		key(FIRE);
		assertEquals(-1, battleScript.exitCode);
		assertTrue(until(new Condition() {
			public boolean holds() {
				return GameData.currentScene == GameData.liveBackScene && gs().mode == 2 && WALK.holds();
			}
		}, 15000));
		assertEquals(3, GameData.currentScene);
		assertEquals(160, GameData.party[0].x);
		assertEquals(200, GameData.party[0].y);
		assertEquals(20, GameData.party[0].stats[3]);
		assertEquals(20, GameData.party[1].stats[3]);
	}

	@Test
	public void aRefillReportedPaidByTestCodeGoesOnWithTheBattle() throws Exception {
		ShopScreen shop = defeat();
		try {
			shop.onKey(0);//test code alone: both SMS went out
			shop.onKey(0);
		} finally {
			new ShopTest().clearPurchases();
		}
		assertEquals(2, gs().subMode);
		assertEquals(bs().roles[1].getMaxHp(), bs().roles[1].stats[3]);
		assertNull(bs().resultDialog);
		assertTrue(until(COMMANDS, 5000));
	}

	@Test
	public void defeatInAStoryBattleJustLeaves() throws Exception {
		int x = GameData.party[0].x;
		int y = GameData.party[0].y;
		story("0", "3");
		tame(999);
		for (int i = 0; i < 2; i++) {
			bs().enemyUnits[0].combat.stats[4] = 9999;
			bs().roles[i].dodgeBonus = -1000;
		}
		ring(RIGHT, 3);
		key(FIRE);
		assertTrue(until(OVER, 10000));
		assertEquals(5, bs().battlePhase);
		press(RIGHT_SOFT);//the refill declined
		key(FIRE);
		assertNull(bs());
		assertEquals(0, gs().subMode);
		assertEquals(-1, gs().eventScript.exitCode);
		frames(5);
		assertEquals(4, GameData.currentScene);
		assertEquals(x, GameData.party[0].x);
		assertEquals(y, GameData.party[0].y);
		assertEquals(20, GameData.party[0].stats[3]);
		assertFalse(GameData.isUnlocked(990));//the script ends with the lost battle
	}

	/** Damage = power - defence/2, at least power/10 and 1, then ±10 %; dodge and crit chances. */
	@Test
	public void damageAndChanceRules() {
		for (int i = 0; i < 50; i++) {
			int d = BattleScreen.damage(100, 40);
			assertTrue(d >= 72 && d <= 88);
			d = BattleScreen.damage(100, 400);
			assertTrue(d >= 9 && d <= 11);
			assertEquals(1, BattleScreen.damage(0, 50));
			assertEquals(3, BattleScreen.damage(3, 0));
		}
		assertEquals(30, BattleScreen.chanceOf(100));
		assertEquals(10, BattleScreen.chanceOf(20));
	}

	/** The command ring's points: negatives round like positives, mirrored sines read their tenths back. */
	@Test
	public void ringPointsRoundAndMirrorLikeTheFirstQuadrant() {
		assertEquals(-1, FixedMath.toInt(-4096));
		assertArrayEquals(new short[] { -10, 0 }, TextUtil.getWavePoint(10, 180));
		assertEquals(FixedMath.sin(5677), FixedMath.sin(7176));//79.5 and 100.5 degrees
	}
}
