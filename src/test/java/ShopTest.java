import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * Shops and purchases on the shipped data: the service menu, the SMS shop (MicroEmulator's send fails,
 * so every SMS purchase stays unpaid; only test code reports a send as done), the silver shop with its
 * quick-buy overlay, gifts, NPC trade and enhancement. Each test starts a new game behind the licence
 * check, as the title menu does when it passes.
 */
public class ShopTest extends Host {
	static final int KEY9 = 57;

	@BeforeClass
	public static void up() throws Exception {
		start();
	}

	/** A new game from the title menu's pass, played through its opening onto the waiting map. */
	@Before
	public void toMap() throws Exception {
		onTheMap();
	}

	/** The purchase record is device-wide: leave it as a new device has it. */
	@After
	public void clearPurchases() {
		ShopScreen.totalSpent = 0;
		ShopScreen.expBoost = new short[] { 0, 0, 1 };
		ShopScreen.swordFlyLevel = 0;
		ShopScreen.currentSms = null;
		ShopScreen.smsRetrying = false;
		GiftScreen.claimed = null;
		ShopScreen.saveState();
	}

	/** The text a RichText holds, its wrapped pieces joined. */
	static String text(Object panel) throws Exception {
		Vector items = (Vector) field(panel, "items");
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof String) {
				b.append(items.elementAt(i));
			}
		}
		return b.toString();
	}

	/** The text of the prompt box now open. */
	static String prompt() throws Exception {
		assertTrue(Game.instance.messageVisible);
		return text(field(Game.instance.messageBox, "textBox"));
	}

	static void service(int row) {
		press(RIGHT_SOFT);
		assertEquals(5, gs().subMode);
		for (int i = 0; i < row; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	static void lastPage(RichText panel) {
		for (int i = 0; i < 9 && !panel.isLastPage(); i++) {
			press(DOWN);
		}
	}

	static void waitFor(final ShopScreen shop, final int state) throws Exception {
		assertTrue(until(new Condition() {
			public boolean holds() {
				return shop.state == state;
			}
		}, 5000));
	}

	@Test
	public void rightSoftKeyOnTheMapOpensTheServiceMenuAndItsThreeServices() {
		press(RIGHT_SOFT);
		assertEquals(5, gs().subMode);
		assertArrayEquals(new String[] { "超值服务", "随身商店", "礼包奖励" }, gs().menuItems);
		press(FIRE);
		assertEquals(6, gs().subMode);
		assertEquals(1, gs().shopScreen.priceMode);
		press(RIGHT_SOFT);
		assertEquals(5, gs().subMode);
		assertNull(gs().shopScreen);
		press(DOWN);
		press(FIRE);
		assertEquals(2, gs().shopScreen.priceMode);
		press(RIGHT_SOFT);
		press(DOWN);
		press(FIRE);
		assertEquals(7, gs().subMode);
		assertNotNull(gs().giftScreen.titles);
		press(RIGHT_SOFT);
		assertEquals(5, gs().subMode);
		press(RIGHT_SOFT);
		assertEquals(0, gs().subMode);
	}

	@Test
	public void smsShopWalksItsTreeDisclosesTheBillingAndTheFailedSendLeavesItUnpaid() throws Exception {
		service(0);
		ShopScreen shop = gs().shopScreen;
		assertEquals(6, ((String[][]) field(shop, "visibleEntries")).length);
		press(FIRE);//道具
		assertEquals(1, ((String[][]) field(shop, "visibleEntries")).length);
		int owned = GameData.countItemInBag(2);
		press(FIRE);//回气丹
		assertEquals(1, shop.state);
		RichText page = (RichText) field(shop, "detailPanel");
		String disclosure = text(page);
		assertTrue(disclosure.indexOf("需发送2条收费短信，2元/条，合计4元") >= 0);
		assertTrue(disclosure.indexOf("已成功发送0条，还需发送2条") >= 0);
		assertTrue(disclosure.indexOf("本游戏上限30元") >= 0);
		lastPage(page);
		press(FIRE);
		waitFor(shop, 4);
		assertTrue(text(field(shop, "failPanel")).startsWith("发送失败"));
		assertEquals(owned, GameData.countItemInBag(2));
		assertEquals(0, ShopScreen.totalSpent);
		assertEquals("0", ShopScreen.currentSms[1]);
		press(RIGHT_SOFT);
		assertEquals(0, shop.state);
		assertNull(ShopScreen.currentSms);
		press(RIGHT_SOFT);
		assertEquals(6, ((String[][]) field(shop, "visibleEntries")).length);
	}

	@Test
	public void aPurchaseReportedSentByTestCodeAppliesItsEffectAndTheRecordIsSavedAndLoaded() throws Exception {
		service(0);
		ShopScreen shop = gs().shopScreen;
		for (int i = 0; i < 4; i++) {
			press(DOWN);
		}
		press(FIRE);//双倍经验
		assertEquals(1, shop.state);
		shop.onKey(0);//test code alone: the first SMS went out
		assertEquals(1, shop.state);
		assertEquals(1, ShopScreen.expBoost[2]);
		assertTrue(text(field(shop, "detailPanel")).indexOf("已成功发送1条，还需发送1条") >= 0);
		shop.onKey(0);
		assertEquals(3, shop.state);
		assertEquals(2, ShopScreen.expBoost[2]);
		assertEquals(4, ShopScreen.totalSpent);
		ShopScreen.expBoost[2] = 1;
		ShopScreen.totalSpent = 0;
		ShopScreen.loadState();//XD_D_Sms
		assertEquals(2, ShopScreen.expBoost[2]);
		assertEquals(4, ShopScreen.totalSpent);
	}

	@Test
	public void atTheSpendCapEveryPointIsFreeAndSaysSo() throws Exception {
		ShopScreen.totalSpent = 30;//as after 30 yuan of paid SMS (test code)
		service(0);
		ShopScreen shop = gs().shopScreen;
		for (int i = 0; i < 4; i++) {
			press(DOWN);
		}
		press(FIRE);
		RichText page = (RichText) field(shop, "detailPanel");
		assertTrue(text(page).indexOf("您已消费到30元，现在所有的计费点都是免费的") >= 0);
		assertTrue(text(page).indexOf("需发送") < 0);
		lastPage(page);
		press(FIRE);
		assertEquals(3, shop.state);
		assertEquals(2, ShopScreen.expBoost[2]);
		assertEquals(30, ShopScreen.totalSpent);
	}

	@Test
	public void key9OpensTheInGamePurchasePromptWhoseSendFailsAndBackReturnsToTheMap() throws Exception {
		press(KEY9);
		assertEquals(6, gs().subMode);
		ShopScreen shop = gs().shopScreen;
		assertEquals(6, shop.state);
		assertEquals(17, shop.pendingItemType);
		frames(1);
		RichText page = (RichText) field(shop, "confirmPanel");
		assertTrue(text(page).indexOf("御剑飞行") >= 0);
		assertTrue(text(page).indexOf("需发送2条收费短信") >= 0);
		lastPage(page);
		press(FIRE);
		waitFor(shop, 4);
		assertEquals(0, ShopScreen.swordFlyLevel);
		press(RIGHT_SOFT);
		assertEquals(6, shop.state);
		press(RIGHT_SOFT);
		assertEquals(0, gs().subMode);
		assertNull(gs().shopScreen);
		assertEquals(0, ShopScreen.swordFlyLevel);
		assertNull(ShopScreen.currentSms);//the next purchase gets its own billing row
	}

	@Test
	public void silverShopTakesTheMoneyAddsTheGoodsAndSavesSlotOneOnLeaving() throws Exception {
		try {
			RecordStore.deleteRecordStore(GameData.saveSlotNames[0]);
		} catch (Exception e) {
		}
		int bag = GameData.countItemInBag(1);
		service(1);
		ShopScreen shop = gs().shopScreen;
		press(FIRE);//道具
		press(FIRE);//止血草
		assertTrue(text(field(shop, "detailPanel")).indexOf("需花费银两：80") >= 0);
		press(FIRE);
		assertEquals(3, shop.state);
		assertEquals(120, GameData.money);
		assertEquals(bag + 5, GameData.countItemInBag(1));
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		assertEquals(5, gs().subMode);
		assertTrue(prompt().indexOf("已保存到第1个记录") >= 0);
		closePrompt();
		continueGame(0);
		assertEquals(120, GameData.money);
		assertEquals(bag + 5, GameData.countItemInBag(1));
	}

	@Test
	public void silverShopRefusesShortSilverWithTheQuickBuyOverlayAndAFullBag() throws Exception {
		service(1);
		ShopScreen shop = gs().shopScreen;
		press(DOWN);
		press(DOWN);
		press(FIRE);//装备
		press(FIRE);//青锋剑 500
		int pieces = GameData.countEquipBag();
		press(FIRE);
		assertEquals("银两不够，是否便捷购买银两？", prompt());
		press(FIRE);
		assertTrue(gs().quickBuyOpen);
		Countdown overlay = gs().quickBuy;
		frames(1);
		assertTrue(text(field(overlay, "panel")).indexOf("立即获得银两5000") >= 0);
		press(FIRE);//its SMS fails too
		assertTrue(until(new Condition() {
			public boolean holds() {
				return ((Boolean) field(gs().quickBuy, "finished")).booleanValue();
			}
		}, 5000));
		assertEquals(200, GameData.money);
		set(overlay, "startTime", ((Long) field(overlay, "startTime")).longValue() - 8000);//the 8 seconds are over
		frames(1);
		assertFalse(gs().quickBuyOpen);
		assertEquals(1, shop.state);
		assertEquals(pieces, GameData.countEquipBag());
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		press(FIRE);//道具
		press(FIRE);//止血草
		short capacity = GameData.defaultMaxHpScale;//the shop's own copy of the item-bag capacity
		int bag = GameData.countItemInBag(1);
		try {
			GameData.defaultMaxHpScale = (short) GameData.countUsableItems();
			press(FIRE);
			assertTrue(prompt().startsWith("包裹中道具格子已满"));
		} finally {
			GameData.defaultMaxHpScale = capacity;
		}
		assertEquals(bag, GameData.countItemInBag(1));
		assertEquals(200, GameData.money);
	}

	@Test
	public void giftsShowTheTiersAndAReachedTierIsClaimedOnceAndMarked() throws Exception {
		service(2);
		GiftScreen gifts = gs().giftScreen;
		frames(1);
		assertEquals(3, gifts.titles.length);
		press(FIRE);
		frames(1);
		assertTrue(text(gifts.detail).endsWith("请领取！"));
		int money = GameData.money;
		int bag = GameData.countItemInBag(1);
		press(FIRE);
		assertEquals(money + 100, GameData.money);
		assertEquals(bag + 5, GameData.countItemInBag(1));
		assertTrue(prompt().startsWith("领取成功"));
		press(FIRE);
		frames(1);
		assertTrue(text(gifts.detail).endsWith("（已领取）"));
		press(FIRE);
		assertEquals(money + 100, GameData.money);
		GiftScreen.claimed = null;
		ShopScreen.loadState();
		assertArrayEquals(new short[] { 0 }, GiftScreen.claimed);
		press(RIGHT_SOFT);
		assertEquals(0, gifts.page);
		press(DOWN);
		press(FIRE);
		frames(1);
		assertTrue(text(gifts.detail).indexOf("消费达10元") >= 0);
		assertFalse(text(gifts.detail).endsWith("请领取！"));
		int pieces = GameData.countEquipBag();
		press(FIRE);//not reached: nothing
		assertEquals(pieces, GameData.countEquipBag());
		assertEquals(money + 100, GameData.money);
	}

	@Test
	public void theMerchantsTradeBuysItemsRefusesShortSilverAndAFullBagThenTheScriptGoesOn() throws Exception {
		place(60, 260, 3);
		press(FIRE);
		assertTrue(gs().dialogOpen);
		press(FIRE);
		assertEquals(3, gs().subMode);
		ShopPanel trade = gs().tradePanel;
		assertEquals(1, trade.mode);
		assertEquals(1, trade.shopId);
		int bag = GameData.countItemInBag(1);
		press(FIRE);
		assertEquals(1, trade.state);
		press(RIGHT);
		assertEquals(2, trade.count);
		press(FIRE);
		assertEquals("一共40银两，是否购买？", prompt());
		press(FIRE);
		assertEquals(160, GameData.money);
		assertEquals(bag + 2, GameData.countItemInBag(1));
		assertEquals(0, trade.state);
		toastsOver();
		short capacity = GameData.itemCapacity;
		try {
			GameData.itemCapacity = (short) GameData.countUsableItems();
			press(FIRE);
			press(FIRE);
			press(FIRE);
			assertTrue(prompt().startsWith("包裹中道具格子已满"));
			press(FIRE);
		} finally {
			GameData.itemCapacity = capacity;
		}
		assertEquals(bag + 2, GameData.countItemInBag(1));
		press(RIGHT_SOFT);
		press(RIGHT);
		press(RIGHT);//流云剑谱 200
		press(FIRE);
		press(FIRE);
		assertEquals("银两不够，是否便捷购买银两？", prompt());
		press(RIGHT_SOFT);
		assertEquals(160, GameData.money);
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		assertEquals(2, gs().tradePanel.mode);//then the merchant buys
		press(RIGHT_SOFT);
		assertNull(gs().tradePanel);
		assertEquals(0, gs().subMode);
		assertFalse(gs().eventScript.running);
	}

	@Test
	public void npcsSellItemsAndMaterialsAtTheirSellPriceButNotNonSellablesAndBuyAndSellEquipment() throws Exception {
		GameData.addItem(3, 1);//灵芝, sell price 0
		place(60, 260, 3);
		press(FIRE);
		press(FIRE);//货郎: buying, then selling
		press(RIGHT_SOFT);
		ShopPanel trade = gs().tradePanel;
		assertEquals(2, trade.mode);
		int[][] goods = (int[][]) field(trade, "items");
		for (int i = 0; i < goods.length; i++) {
			assertFalse(goods[i][3] == 1 && goods[i][0] == 3);
			if (goods[i][3] == 1) {
				assertEquals(GameData.itemSellPrices[GameData.findItemIndex(goods[i][0])], goods[i][1]);
			} else {
				assertEquals(GameData.materialSellPrices[GameData.findMaterialIndex(goods[i][0])], goods[i][1]);
			}
		}
		assertEquals(1, goods[0][0]);
		int money = GameData.money;
		int bag = GameData.countItemInBag(1);
		press(FIRE);
		press(RIGHT);
		press(FIRE);
		assertEquals("一共" + 2 * goods[0][1] + "银两，是否卖出？", prompt());
		press(FIRE);
		assertEquals(money + 2 * goods[0][1], GameData.money);
		assertEquals(bag - 2, GameData.countItemInBag(1));
		toastsOver();
		press(RIGHT_SOFT);
		place(230, 260, 3);
		press(FIRE);
		press(FIRE);//铁匠: buying equipment, selling it, then enhancement
		trade = gs().tradePanel;
		assertEquals(3, trade.mode);
		int pieces = GameData.countEquipBag();
		press(FIRE);
		press(FIRE);
		assertEquals("一共100银两，是否购买？", prompt());
		press(FIRE);
		assertEquals(money + 2 * goods[0][1] - 100, GameData.money);
		assertEquals(pieces + 1, GameData.countEquipBag());
		toastsOver();
		press(RIGHT_SOFT);
		trade = gs().tradePanel;
		assertEquals(4, trade.mode);
		goods = (int[][]) field(trade, "items");
		EquipData piece = GameData.findEquipById(goods[0][3]);
		int price = EquipData.sellPrices[EquipData.indexOfId(piece.itemId)];
		price = piece.quality == 1 ? price / 2 : piece.quality == 3 ? price + price / 2 : price;
		money = GameData.money;
		press(FIRE);
		assertEquals("一共" + price + "银两，是否卖出？", prompt());
		press(FIRE);
		assertEquals(money + price, GameData.money);
		assertEquals(pieces, GameData.countEquipBag());
		assertNull(GameData.findEquipById(piece.serial));
	}

	@Test
	public void enhancementTakesAPieceAndThreeMaterialsCostsSilverStopsAtTenAndReturnsWhatItHolds() throws Exception {
		GameData.addEquip(101, 1);
		GameData.addStuff(1, 6);
		int ore = GameData.countStuff(1);
		int money = GameData.money;
		gs().openEnhance("升级装备", 1);
		assertEquals(4, gs().subMode);
		EnhanceMenu forge = gs().enhanceMenu;
		int pieces = GameData.countEquipBag();
		press(FIRE);
		press(FIRE);
		EquipData piece = forge.equipItem;
		assertEquals(pieces - 1, GameData.countEquipBag());
		for (int i = 0; i < 3; i++) {
			press(DOWN);
			press(FIRE);
			press(FIRE);
		}
		assertArrayEquals(new short[] { 1, 1, 1 }, forge.materialSlots);
		press(DOWN);
		press(FIRE);
		assertEquals("强化该装备需花费银两9，是否强化？", prompt());
		press(FIRE);
		assertEquals(1, piece.enhanceLevel);
		assertEquals(money - 9, GameData.money);
		assertArrayEquals(new short[] { 0, 0, 0 }, forge.materialSlots);
		assertTrue(prompt().startsWith("装备强化成功！"));
		assertEquals(18, piece.previewEnhance(new short[] { 1, 1, 1 }));//(grades 1+1+1) x 3 x (level + 1)
		closePrompt();
		piece.enhanceLevel = 10;
		for (int i = 0; i < 3; i++) {
			press(DOWN);
			press(FIRE);
			press(FIRE);
		}
		press(DOWN);
		press(FIRE);
		assertEquals("抱歉，每件装备只能强化到+10", prompt());
		closePrompt();
		press(RIGHT_SOFT);
		assertNull(gs().enhanceMenu);
		assertEquals(0, gs().subMode);
		assertEquals(ore - 3, GameData.countStuff(1));
		assertEquals(pieces, GameData.countEquipBag());
		assertNotNull(GameData.findEquipById(piece.serial));
	}
}
