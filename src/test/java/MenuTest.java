import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The in-game menu on the shipped data: the dock, status, meridians, skills, equipment, bag,
 * artifacts, tasks, pill crafting and the system screen, each opened with the left soft key on the
 * map of a new game started behind the licence check; then the rules they rest on.
 */
public class MenuTest extends Host {
	static final int STAR = 42, POUND = 35;

	@BeforeClass
	public static void up() throws Exception {
		start();
	}

	static GameView menu() {
		return gs().menuView;
	}

	@Before
	public void noPurchases() {
		ShopScreen.bonusStat = 0;
		ShopScreen.featureFiveUnlocked = ShopScreen.featureSixUnlocked = ShopScreen.featureSevenUnlocked = false;
		Artifact.formatVersion = 1;
		GameData.resetState();
	}

	/** The new game's party and bags alone, for the rules. */
	static void party() {
		GameData.loadTextTables();
		GameData.initGame();
	}

	static void openMenu(int entry) {
		press(LEFT_SOFT);
		assertEquals(1, gs().subMode);
		assertEquals(1, GameView.screenId);
		for (int i = 0; i < entry; i++) {
			press(RIGHT);
		}
		press(FIRE);
		frames(2);
	}

	static void yes() {
		assertTrue(Game.instance.messageVisible);
		press(FIRE);
	}

	static void select(ItemList list, int id, int key) {
		for (int i = 0; list.getSelectedId() != id && i < 20; i++) {
			press(key);
		}
		assertEquals(id, list.getSelectedId());
	}

	// ---- the jobs ----

	@Test
	public void dockOpensEachOfItsEightScreensAndBackReturnsToTheMap() throws Exception {
		onTheMap();
		openMenu(0);
		for (int n = 0; n < 8; n++) {
			assertEquals(2 + n, GameView.screenId);
			press(RIGHT_SOFT);
			assertEquals(1, GameView.screenId);
			press(RIGHT);
			press(FIRE);
		}
		assertEquals(2, GameView.screenId);
		press(RIGHT_SOFT);
		press(LEFT);
		press(FIRE);
		assertEquals(9, GameView.screenId);
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		assertEquals(0, gs().subMode);
		assertNull(gs().menuView);
	}

	@Test
	public void statusSwitchesMemberWithStarAndPound() throws Exception {
		onTheMap();
		openMenu(0);
		assertEquals(2, GameView.characters.length);
		assertEquals(0, GameView.charIndex);
		press(POUND);
		assertEquals(1, GameView.charIndex);
		assertEquals(2, GameView.characters[GameView.charIndex].id);
		press(STAR);
		assertEquals(0, GameView.charIndex);
	}

	@Test
	public void meridiansUpgradeWithCultivationOfferLockedOrCappedNodesAndStatusCountsTheGainsUp() throws Exception {
		onTheMap();
		hero().stats[27] = 30;
		int defense = hero().getDefenseTotal(), maxHp = hero().getMaxHp();
		openMenu(0);
		press(FIRE);
		assertEquals(10, GameView.screenId);
		assertEquals(24, GameView.subScreenId);
		press(FIRE);
		assertEquals(25, GameView.subScreenId);
		press(FIRE);
		assertEquals(0, Game.instance.messageBox.action);
		closePrompt();
		assertEquals(0, hero().meridians[Meridian.findNodeIndex(hero(), (byte) 1)].level);
		press(RIGHT_SOFT);
		press(UP);
		assertEquals(4, menu().meridianCursor);
		press(FIRE);
		press(FIRE);
		assertEquals(13, Game.instance.messageBox.action);
		yes();
		Meridian node = hero().meridians[Meridian.findNodeIndex(hero(), (byte) 4)];
		assertEquals(1, node.level);
		assertEquals(1, hero().meridians[Meridian.findNodeIndex(hero(), (byte) 1)].level);
		assertEquals(20, hero().stats[27]);
		assertEquals(defense + 3, hero().getDefenseTotal());
		assertEquals(maxHp + 10, hero().getMaxHp());
		assertTrue(GameView.showingGains);
		assertEquals(3, GameView.statGains[5]);
		assertEquals(10, GameView.statGains[8]);
		node.level = 5;
		press(FIRE);
		assertEquals(6, gs().subMode);
		assertEquals(ShopScreen.itemTable[26][0], gs().shopScreen.pendingItemType);
		press(RIGHT_SOFT);
		assertEquals(1, gs().subMode);
		press(RIGHT_SOFT);
		press(UP);
		press(UP);
		press(UP);
		assertEquals(3, menu().meridianCursor);
		press(FIRE);
		press(FIRE);
		assertEquals(6, gs().subMode);
		assertEquals(ShopScreen.itemTable[25][0], gs().shopScreen.pendingItemType);
		press(RIGHT_SOFT);
		assertEquals(1, gs().subMode);
		assertFalse(ShopScreen.featureFiveUnlocked || ShopScreen.featureSixUnlocked);
		assertFalse(hero().meridians[Meridian.findNodeIndex(hero(), (byte) 3)].canUnlock(hero()));
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		assertEquals(2, GameView.screenId);
		assertTrue(GameView.gainCounters[5] > 0 && GameView.gainCounters[5] <= 3);
		frames(2);
		assertEquals(3, GameView.gainCounters[5]);
		assertTrue(until(new Condition() {
			public boolean holds() {
				return !GameView.showingGains;
			}
		}, 5000));
		assertNull(GameView.gainCounters);
	}

	@Test
	public void skillsLevelUpWithAPointLearnFromABookRaiseTheCapAndOfferOtherSchools() throws Exception {
		onTheMap();
		openMenu(1);
		assertEquals(3, GameView.screenId);
		assertEquals(1, menu().skillCursor);
		press(FIRE);
		assertEquals(2, GameView.subScreenId);
		frames(2);
		int height = GameView.contentHeight;
		GameView.scrollOffset = -height;//scrolled past the stat comparison row
		frames(1);
		assertEquals(height, GameView.contentHeight);
		GameView.scrollOffset = 0;
		press(FIRE);
		assertEquals(0, Game.instance.messageBox.action);
		closePrompt();
		hero().stats[28] = 1;
		press(FIRE);
		assertEquals(7, Game.instance.messageBox.action);
		yes();
		Skill first = hero().skills[GameData.findSkillIndex(hero().skills, 1)];
		assertEquals(1, first.level);
		assertEquals(0, hero().stats[28]);
		toastsOver();
		assertEquals(1, GameView.subScreenId);
		assertEquals(-1, GameData.findSkillIndex(hero().skills, 3));
		press(DOWN);
		assertEquals(3, menu().skillCursor);
		press(FIRE);
		press(FIRE);
		assertEquals(12, Game.instance.messageBox.action);
		yes();
		assertTrue(GameData.findSkillIndex(hero().skills, 3) >= 0);
		assertEquals(0, GameData.countItemInBag(31));
		toastsOver();
		press(UP);
		first.level = first.maxLevel;
		press(FIRE);
		press(FIRE);
		assertEquals(14, Game.instance.messageBox.action);
		yes();
		assertEquals(6, first.maxLevel);
		assertEquals(0, GameData.countItemInBag(79));
		toastsOver();
		press(RIGHT_SOFT);
		press(UP);
		assertEquals(9, menu().skillCursor);
		Skill ninth = hero().skills[GameData.findSkillIndex(hero().skills, 9)];
		ninth.level = ninth.maxLevel;
		press(FIRE);
		press(FIRE);
		assertEquals(2, Game.instance.messageBox.action);
		press(RIGHT_SOFT);
		GameData.money = 500;
		press(FIRE);
		assertEquals(15, Game.instance.messageBox.action);
		yes();
		assertEquals(1, GameData.countItemInBag(79));
		assertEquals(200, GameData.money);
		toastsOver();
		press(RIGHT_SOFT);
		press(DOWN);
		press(RIGHT);
		assertEquals(10, menu().skillCursor);
		press(FIRE);
		press(FIRE);
		assertEquals(6, gs().subMode);
		assertEquals(ShopScreen.itemTable[16][0], gs().shopScreen.pendingItemType);
		press(RIGHT_SOFT);
		assertEquals(-1, GameData.findSkillIndex(hero().skills, 10));
	}

	@Test
	public void equipmentInfoForcedEquipUnequipAndDiscard() throws Exception {
		onTheMap();
		openMenu(2);
		assertEquals(4, GameView.screenId);
		assertEquals(3, GameView.subScreenId);
		assertEquals(101, hero().equips[0].itemId);
		press(FIRE);
		press(FIRE);
		assertEquals(4, GameView.subScreenId);
		frames(2);
		assertNotNull(menu().detailPanel);
		press(RIGHT_SOFT);
		press(RIGHT);
		assertEquals(5, GameView.subScreenId);
		assertEquals(1, menu().equipLists[0].getItemCount());
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertEquals(6, gs().subMode);
		assertEquals(ShopScreen.itemTable[21][0], gs().shopScreen.pendingItemType);
		press(RIGHT_SOFT);
		ShopScreen.bonusStat = 1;
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertEquals(4, Game.instance.messageBox.action);
		yes();
		press(RIGHT_SOFT);
		assertEquals(102, hero().equips[0].itemId);
		assertEquals(0, ShopScreen.bonusStat);
		assertEquals(101, GameData.equipBag[0][0].itemId);
		assertEquals(3, GameView.subScreenId);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertNull(hero().equips[0]);
		assertEquals(2, GameData.equipBag[0].length);
		press(RIGHT);
		press(FIRE);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertEquals(6, Game.instance.messageBox.action);
		yes();
		assertEquals(1, GameData.equipBag[0].length);
	}

	@Test
	public void bagUsesItemsOnOneOrAllEquipsToAChosenMemberAndDiscards() throws Exception {
		onTheMap();
		hero().stats[3] = 30;
		GameData.party[1].stats[3] = 10;
		openMenu(3);
		assertEquals(5, GameView.screenId);
		assertEquals(7, GameView.subScreenId);
		press(FIRE);
		assertEquals(9, GameView.subScreenId);
		assertEquals(1, menu().itemList.getSelectedId());
		press(FIRE);
		press(FIRE);
		assertEquals(13, GameView.subScreenId);
		press(FIRE);
		assertEquals(80, hero().stats[3]);
		assertEquals(10, GameData.party[1].stats[3]);
		assertEquals(2, GameData.countItemInBag(1));
		toastsOver();
		select(menu().itemList, 37, RIGHT);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		assertEquals(120, hero().stats[3]);
		assertEquals(50, GameData.party[1].stats[3]);
		assertEquals(1, GameData.countItemInBag(37));
		toastsOver();
		select(menu().itemList, 2, LEFT);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertEquals(3, Game.instance.messageBox.action);
		yes();
		assertEquals(0, GameData.countItemInBag(2));
		press(RIGHT_SOFT);
		press(RIGHT);
		assertEquals(1, menu().tabIndex);
		press(FIRE);
		assertEquals(8, GameView.subScreenId);
		for (int i = 0; GameData.findEquipById(menu().bagEquipList.getSelectedId()).itemId != 202 && i < 5; i++) {
			press(RIGHT);
		}
		press(FIRE);
		press(FIRE);
		assertEquals(12, GameView.subScreenId);
		press(FIRE);
		assertEquals(0, Game.instance.messageBox.action);
		press(FIRE);
		press(POUND);
		press(FIRE);
		assertEquals(202, GameData.party[1].equips[1].itemId);
		press(RIGHT_SOFT);
		press(RIGHT);
		press(FIRE);
		assertEquals(10, GameView.subScreenId);
		press(FIRE);
		press(FIRE);
		yes();
		assertEquals(0, GameData.countStuff(1));
	}

	@Test
	public void artifactsBuyWithSilverAttachUpToTheLimitDetachAndSmsOneOffersThePurchase() throws Exception {
		onTheMap();
		GameData.money = 600;
		openMenu(4);
		assertEquals(6, GameView.screenId);
		assertEquals(22, GameView.subScreenId);
		press(FIRE);
		assertEquals(0, Game.instance.messageBox.action);
		press(FIRE);
		press(DOWN);
		assertFalse(GameData.artifacts[1].active);
		press(FIRE);
		assertEquals(9, Game.instance.messageBox.action);
		yes();
		assertTrue(GameData.artifacts[1].active);
		assertEquals(100, GameData.money);
		press(FIRE);
		frames(2);
		press(FIRE);
		assertEquals(23, GameView.subScreenId);
		press(FIRE);
		assertEquals(1, GameData.artifacts[1].ownerId);
		int defense = hero().getDefenseTotal();
		press(RIGHT_SOFT);
		press(UP);
		GameData.artifacts[0].active = true;
		press(FIRE);
		assertEquals(23, GameView.subScreenId);
		press(FIRE);
		assertEquals(6, gs().subMode);
		assertEquals(ShopScreen.itemTable[13][0], gs().shopScreen.pendingItemType);
		press(RIGHT_SOFT);
		assertEquals(0, GameData.artifacts[0].ownerId);
		press(RIGHT_SOFT);
		press(DOWN);
		press(FIRE);
		assertEquals(0, GameData.artifacts[1].ownerId);
		GameData.syncPartyStats(GameData.party);
		assertEquals(defense - 10, hero().getDefenseTotal());
		press(DOWN);
		press(FIRE);
		assertEquals(6, gs().subMode);
		assertEquals(ShopScreen.itemTable[10][0], gs().shopScreen.pendingItemType);
		press(RIGHT_SOFT);
		assertFalse(GameData.artifacts[2].active);
	}

	@Test
	public void tasksListTwoCategoriesAndShowTheDetail() throws Exception {
		onTheMap();
		Task.accept(1);
		Task.accept(2);
		Task.finish(2);
		openMenu(5);
		assertEquals(7, GameView.screenId);
		assertEquals(14, GameView.subScreenId);
		assertEquals(2, menu().taskEntries.length);
		press(DOWN);
		assertEquals(1, menu().taskList.selectedIndex);
		press(FIRE);
		assertEquals(15, GameView.subScreenId);
		frames(2);
		press(RIGHT_SOFT);
		press(RIGHT);
		assertEquals(1, GameView.taskCategory);
		assertNull(menu().taskEntries);
		press(LEFT);
		assertEquals(2, menu().taskEntries.length);
	}

	@Test
	public void pillCraftingChecksExperienceAndMaterialsThenCrafts() throws Exception {
		onTheMap();
		openMenu(6);
		assertEquals(8, GameView.screenId);
		StoryView pills = menu().storyView;
		press(DOWN);
		frames(1);
		press(FIRE);
		assertTrue(Game.instance.messageVisible);
		assertEquals(0, ((Byte) field(pills, "mode")).byteValue());
		press(FIRE);
		press(UP);
		frames(1);
		press(FIRE);
		assertEquals(1, ((Byte) field(pills, "mode")).byteValue());
		press(RIGHT);
		press(RIGHT);
		assertEquals(2, ((Byte) field(pills, "count")).byteValue());
		press(FIRE);
		press(FIRE);
		assertEquals(5, GameData.countItemInBag(1));
		assertEquals(0, GameData.countStuff(1));
		assertEquals(10, GameData.pillExp);
		press(FIRE);
		press(DOWN);
		frames(1);
		press(FIRE);
		assertTrue(Game.instance.messageVisible);
		assertEquals(0, ((Byte) field(pills, "mode")).byteValue());
		press(FIRE);
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		assertEquals(1, GameView.screenId);
	}

	@Test
	public void systemSavesLoadsTheSlotBackSetsVolumeShowsHelpAndLeaves() throws Exception {
		onTheMap();
		openMenu(7);
		assertEquals(16, GameView.subScreenId);
		press(FIRE);
		assertEquals(19, GameView.subScreenId);
		press(FIRE);
		assertTrue(Game.instance.messageVisible);
		press(FIRE);
		assertNotNull(GameData.saveSlotInfo[0]);
		int money = GameData.money, hp = hero().stats[3], scene = GameData.currentScene;
		int kinds = GameData.itemBag.length, herbs = GameData.countItemInBag(1), ore = GameData.countStuff(1);
		int members = GameData.party.length, swords = GameData.equipBag[0].length, level = hero().stats[0];
		GameData.money = 1;
		hero().stats[3] = 1;
		GameData.removeItem(1, 3);
		GameData.removeStuff(1, 2);
		GameData.equipBag[0] = null;
		hero().stats[0] = 9;
		press(RIGHT_SOFT);
		press(DOWN);
		press(FIRE);
		assertEquals(20, GameView.subScreenId);
		press(FIRE);
		assertTrue(until(WALK, 15000));
		assertEquals(money, GameData.money);
		assertEquals(hp, hero().stats[3]);
		assertEquals(scene, GameData.currentScene);
		assertEquals(kinds, GameData.itemBag.length);
		assertEquals(herbs, GameData.countItemInBag(1));
		assertEquals(ore, GameData.countStuff(1));
		assertEquals(swords, GameData.equipBag[0].length);
		assertEquals(members, GameData.party.length);
		assertEquals(level, hero().stats[0]);
		openMenu(7);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertEquals(17, GameView.subScreenId);
		Config.musicOn = true;
		Config.volume = 50;
		press(LEFT);
		assertEquals(45, Config.volume);
		press(RIGHT_SOFT);
		press(DOWN);
		press(FIRE);
		assertEquals(18, GameView.subScreenId);
		frames(1);
		press(FIRE);
		assertEquals(21, GameView.subScreenId);
		frames(1);
		assertTrue(TextRenderer.pageCount > 1);
		press(DOWN);
		assertEquals(1, TextRenderer.pageIndex);
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		press(UP);
		press(FIRE);
		assertNull(gs());
		assertEquals(3, Game.screenState);
		assertNotNull(Game.instance.titleMenu);
	}

	// ---- the rules ----

	@Test
	public void equipRequirementsCheckLevelAndRoleLists() {
		party();
		EquipData sword = new EquipData(102, 1), robe = new EquipData(202, 1), cloth = new EquipData(201, 1);
		assertTrue(sword.checkEquipRequirements(hero())[0]);
		assertFalse(sword.checkEquipRequirements(hero())[1]);
		hero().stats[0] = 2;
		assertTrue(sword.checkEquipRequirements(hero())[1]);
		assertFalse(robe.checkEquipRequirements(hero())[0]);
		assertTrue(robe.checkEquipRequirements(GameData.party[1])[0]);
		assertTrue(cloth.checkEquipRequirements(hero())[0]);
		assertTrue(cloth.checkEquipRequirements(hero())[1]);
	}

	@Test
	public void itemEffectsApplyAndUsedItemsAreConsumed() {
		party();
		BattleUnit[] one = { hero() };
		hero().stats[3] = hero().getMaxHp() - 10;
		GameData.useItem(one, 1);
		assertEquals(hero().getMaxHp(), hero().stats[3]);
		assertEquals(2, GameData.countItemInBag(1));
		hero().stats[5] = 0;
		GameData.useItem(one, 2);
		assertEquals(30, hero().stats[5]);
		assertEquals(0, GameData.countItemInBag(2));
		hero().stats[3] = 0;
		assertNotNull(GameData.checkUseItem(one, 1));
		GameData.addItem(33, 1);
		assertNull(GameData.checkUseItem(one, 33));
		GameData.useItem(one, 33);
		assertEquals(hero().getMaxHp() / 2, hero().stats[3]);
		GameData.useItem(one, 32);
		assertEquals(30, hero().stats[27]);
		GameData.addItem(34, 1);
		GameData.useItem(one, 34);
		assertEquals(1, hero().stats[28]);
		Skill first = hero().skills[GameData.findSkillIndex(hero().skills, 1)];
		first.levelUp(hero());
		GameData.addItem(36, 1);
		GameData.useItem(one, 36);
		assertEquals(0, first.level);
		assertEquals(1, hero().stats[28]);
		Meridian node = hero().meridians[Meridian.findNodeIndex(hero(), (byte) 4)];
		node.upgrade(hero());
		assertEquals(20, hero().stats[27]);
		GameData.addItem(35, 1);
		GameData.useItem(one, 35);
		assertEquals(0, node.level);
		assertEquals(30, hero().stats[27]);
		assertEquals(0, GameData.countItemInBag(35));
		assertEquals(1, GameData.countItemInBag(79));
		GameData.useItem(one, 31);
		assertTrue(GameData.findSkillIndex(hero().skills, 3) >= 0);
		assertEquals(0, GameData.countItemInBag(31));
	}

	@Test
	public void meridianCostCapAndRequirements() {
		party();
		Meridian node = hero().meridians[Meridian.findNodeIndex(hero(), (byte) 2)];
		Meridian locked = hero().meridians[Meridian.findNodeIndex(hero(), (byte) 3)];
		assertEquals(10, node.upgradeCost);
		assertFalse(locked.canUnlock(hero()));
		hero().stats[27] = 50;
		for (int i = 0; i < 5; i++) {
			assertFalse(node.isMaxLevel());
			node.upgrade(hero());
		}
		assertTrue(node.isMaxLevel());
		assertEquals(0, hero().stats[27]);
		assertEquals(5, hero().meridians[Meridian.findNodeIndex(hero(), (byte) 1)].level);
		assertTrue(locked.canUnlock(hero()));
		ShopScreen.featureSixUnlocked = true;
		assertFalse(node.isMaxLevel());
		assertEquals(10, node.getMaxLevel());
		ShopScreen.featureSixUnlocked = false;
	}
}
