/*
 * Runs a shop screen that lists configured products, confirms one, charges for it in in-game money
 * or by SMS, and grants its effect. loadConfig reads the menu table and side lists, and
 * filterEntries and buildItemList show the rows of the current category. keyPressed moves the
 * state byte from the menu to a confirm page built by buildPurchasePanel, or to a failure page
 * built by showMessage, then charges through applyPurchase or through sendSms, whose result
 * returns in onKey. STATE_CONFIRM2 is a second confirm path built from message; when a purchase
 * there is applied, the world sub-mode changes and the shop drops itself unless that sub-mode is
 * 6. Static fields keep purchase progress and SMS records across instances, and saveState and
 * loadState persist them in one fixed field order. While world.quickBuyOpen is set, both paint and
 * keyPressed hand everything to the quickBuy countdown.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 商店界面：先显示商品列表，确定后进入确认页，购买后显示成功页，不能购买时显示失败提示。 */
public final class ShopScreen implements KeyHandler {
	/**
	 * Values held by state. keyPressed and paint branch on these five; with any other value, keys
	 * do nothing and paint draws only the background and the busy overlay.
	 */
	private static final byte STATE_MENU = 0, STATE_CONFIRM = 1, STATE_SUCCESS = 3, STATE_FAIL = 4, STATE_CONFIRM2 = 6;

	/**
	 * Created on the first buildItemList call and cleared and refilled on each later call, so its
	 * layout settings are reapplied every time.
	 */
	private ItemList itemList;
	/**
	 * Rows of menuEntries whose column 1 equals currentCategory. It is replaced only when at least
	 * one row matches, so a category with no rows leaves the previous rows on screen.
	 */
	private String[][] visibleEntries;
	/**
	 * Every row of the menu section. Column 0 is the row id, column 1 the id of its parent row,
	 * column 2 the display name, column 3 the item type compared with itemTable, and column 4 the
	 * goods id for item, equipment and material rows.
	 */
	private String[][] menuEntries;
	/**
	 * notes, buyOkTexts, buyCounts and buyPrices are all indexed by entryIndex, a position in
	 * menuEntries, not by the position in visibleEntries.
	 */
	private String[] notes;
	private String[] buyOkTexts;
	/**
	 * buyPrices is loaded only if priceMode was already 2 when loadConfig ran; otherwise it stays
	 * null and prices read as 0.
	 */
	private short[] buyCounts, buyPrices;
	public byte state;
	/**
	 * currentCategory starts at 0, so the first list shows the rows whose parent column is 0.
	 * selectedIndex indexes visibleEntries and is copied from itemList.selected after each move.
	 */
	private short currentCategory, selectedIndex;
	/**
	 * Text for confirmPanel, split on '#'. The failure page leads to STATE_CONFIRM2 only while
	 * this is non-null.
	 */
	String message;
	/**
	 * Ids merged into ownedItems, without duplicates, when a type-22 purchase is applied on the
	 * STATE_CONFIRM2 path.
	 */
	short[] pendingItems;
	/**
	 * Item type of the product being bought. It selects the branch in buildPurchasePanel,
	 * applyPurchase, onKey and the SMS record lookup.
	 */
	byte pendingItemType;
	/**
	 * 2 means the price is paid in in-game money from buyPrices or currentPrice; 1 means SMS
	 * billing, and only then is SMS text appended to the panels.
	 */
	byte priceMode;
	short currentPrice;
	/**
	 * Position in menuEntries of the highlighted row. paint recomputes it on every menu frame, so
	 * key handling uses the value found in the last frame drawn.
	 */
	private int entryIndex;

	/**
	 * The first byte of each row equals the row's index, so itemTable[n][0] is simply n, and every
	 * type test below compares pendingItemType or column 3 with type number n.
	 */
	static final byte[][] itemTable = {
			{ 0, 2, 2, 1 },
			{ 1, 3, 3, 0 },
			{ 2, 4, 4, 0 },
			{ 3, 13, 13, 2 },
			{ 4, 14, 10, 5 },
			{ 5, 21, 17, 0 },
			{ 6, 22, 17, 2 },
			{ 7, 23, 17, 5 },
			{ 8, 6, 6, 4 },
			{ 9, 24, 17, 5 },
			{ 10, 38, 3, 0 },
			{ 11, 25, 17, 0 },
			{ 12, 26, 17, 1 },
			{ 13, 39, 17, 0 },
			{ 14, 27, 17, 0 },
			{ 15, 3, 3, 0 },
			{ 16, 25, 17, 5 },
			{ 17, 36, 17, 5 },
			{ 18, 11, 11, 5 },
			{ 19, 15, 15, 2 },
			{ 20, 9, 9, 0 },
			{ 21, 28, 17, 0 },
			{ 22, 1, 1, 3 },
			{ 23, 1, 1, 0 },
			{ 24, 17, 17, 0 },
			{ 25, 10, 17, 5 },
			{ 26, 18, 17, 5 }
	};

	/**
	 * Row 0 supplies the five numbers quoted in the sword-flight description that
	 * buildPurchasePanel builds for type 17.
	 */
	static final short[][] flyLimits = {
			{ 200, 200, 100, 100, 20 },
			{ 400, 400, 150, 150, 30 }
	};
	/**
	 * Tags stored in dropTypes for each lottery draw of type 12.
	 */
	private byte dropNone = 0;
	private byte dropMoney = 1;
	private byte dropEquip = 2;
	/**
	 * Lottery percentage bands. They are checked in the order item (70), money (23), equipment (7)
	 * against a roll from 1 to 100, so items take 1..69, money 70..92 and equipment 93..99, and a
	 * roll of 100 matches no band and grants nothing for that draw.
	 */
	private int equipDropRange = 7;
	private int itemDropRange = 70;
	private int moneyDropRange = 23;
	private byte[] dropTypes;
	private byte[] dropIndexes;
	/**
	 * Reward id lists for the type-12 lottery, loaded from named keys in the config text. A draw
	 * picks one entry uniformly from a list.
	 */
	private short[] moneyRewards, itemRewards, equipRewards;

	private short leftMargin;
	private short topY;
	private short panelWidth;
	private short panelHeight;
	/**
	 * detailPanel backs STATE_CONFIRM, confirmPanel STATE_CONFIRM2, successPanel STATE_SUCCESS and
	 * failPanel STATE_FAIL. Each is rebuilt from scratch when its page is entered.
	 */
	private RichText detailPanel, confirmPanel, successPanel, failPanel;
	private AnimatedSprite flyAnimation;
	/**
	 * animOffset is how far the confirm text moves down under the flight animation. It starts at
	 * 56, and buildPurchasePanel sets 95 when it loads the animation.
	 */
	private short confirmY, animOffset;

	/**
	 * Computes the layout once from screen size and line height. The list panel spans the width
	 * minus the left margin on both sides.
	 */
	public ShopScreen() {
		leftMargin = (short) (GameView.borderMargin + 11);
		topY = (short) (GameView.topOffset + 32 + TextUtil.lineHeight);
		panelWidth = (short) (Game.instance.screenWidth - (this.leftMargin << 1));
		// Height is rounded down to whole text lines and then gets 6 pixels of padding. Example
		// with a 320-pixel screen, topY 48 and line height 16: (320 - 48 - 16 - 4) = 252, 252 / 16
		// = 15 lines, 15 * 16 + 6 = 246.
		panelHeight = (short) ((Game.instance.screenHeight - this.topY - TextUtil.lineHeight - 4) / TextUtil.lineHeight * TextUtil.lineHeight + 6);
		confirmY = (short) (this.topY + 42);
		animOffset = 56;
	}

	/**
	 * Loads the shop definition from the text named by params and builds the first list. priceMode
	 * must be set before this call, because it decides whether buyPrices is read.
	 */
	public final void loadConfig(String params) {
		// When autoClearCache is set, the image cache is cleared both before and after loading, so
		// icon images loaded meanwhile do not stay cached.
		if (Config.autoClearCache) {
			ImageLoader.clearCache();
		}

		String text = TextUtil.readText(params);
		menuEntries = TextUtil.parseTable(text, "menu:", "end", "=");
		notes = TextUtil.getValues(text, "note:", "end", "=");
		buyOkTexts = TextUtil.getValues(text, "buyOK:", "end", "=");
		buyCounts = TextUtil.getShortList(text, "buyCount:", "end", "=");
		// Only money-priced shops carry a price list. In SMS mode, buyPrices stays null and each
		// price check falls back to 0.
		if (priceMode == 2) {
			buyPrices = TextUtil.getShortList(text, "buyPrice:", "end", "=");
		}

		GameData.loadItemData();
		moneyRewards = TextUtil.getShorts(text, "ErnieMoneyList");
		itemRewards = TextUtil.getShorts(text, "ErnieGetItemList");
		equipRewards = TextUtil.getShorts(text, "ErnieGetEquipList");
		// Runs last so that the list is built from the data just loaded.
		this.filterEntries();
		if (Config.autoClearCache) {
			ImageLoader.clearCache();
		}
	}

	/**
	 * Collects the rows of currentCategory in menu order, then rebuilds the list widget. The null
	 * check on menuEntries lets a config without a menu section give an empty result instead of
	 * failing.
	 */
	private void filterEntries() {
		Vector list = new Vector(1, 1);

		for (int i = 0; this.menuEntries != null && i < this.menuEntries.length; i++) {
			if (TextUtil.parseShort(this.menuEntries[i][1]) == currentCategory) {
				list.addElement(this.menuEntries[i]);
			}
		}

		if (list.size() > 0) {
			this.visibleEntries = new String[list.size()][];
			list.copyInto(this.visibleEntries);
		}

		this.buildItemList();
	}

	/**
	 * Rebuilds itemList from visibleEntries. The first pass finds the first row whose type is 1
	 * (items), 2 (equipment) or 15 (materials); that one type then decides icon lookup and count
	 * display for every row in the list.
	 */
	private void buildItemList() {
		byte target = 0;
		int i;
		if (this.visibleEntries != null) {
			for (i = 0; i < this.visibleEntries.length; i++) {
				// Rows with fewer than four columns have no type column and are skipped in this
				// search.
				if (this.visibleEntries[i].length >= 4) {
					if (TextUtil.parseByte(this.visibleEntries[i][3]) == itemTable[1][0]) {
						target = itemTable[1][0];
						break;
					}

					if (TextUtil.parseByte(this.visibleEntries[i][3]) == itemTable[2][0]) {
						target = itemTable[2][0];
						break;
					}

					if (TextUtil.parseByte(this.visibleEntries[i][3]) == itemTable[15][0]) {
						target = itemTable[15][0];
						break;
					}
				}
			}
		}

		if (this.itemList == null) {
			this.itemList = new ItemList();
		} else {
			this.itemList.clear();
		}

		// A list that holds goods shows quantities, and it uses icon mode 3 when the configured
		// default item type is 3. Any other list uses mode 1 with no counts.
		if ((target == itemTable[1][0]) || (target == itemTable[2][0]) || (target == itemTable[15][0])) {
			GameData.loadItemData();
			if (Config.defaultItemType == 3) {
				this.itemList.mode = 3;
			} else {
				this.itemList.mode = 1;
			}
			this.itemList.showCount = 1;
		} else {
			this.itemList.mode = 1;
			this.itemList.showCount = 0;
		}

		Image icon = null;
		byte iconW = 0;
		byte iconH = 0;
		short iconIndex = 0;
		if (this.visibleEntries != null) {
			for (i = 0; i < this.visibleEntries.length; i++) {
				// Icons are looked up only in mode 3. Column 4 is turned into a table index
				// through the lookup that matches the target type, and an icon index of 0 in the
				// table becomes -1 here.
				if (this.itemList.mode > 1) {
					short index;
					if (target == itemTable[1][0]) {
						index = GameData.findItemIndex(TextUtil.parseShort(this.visibleEntries[i][4]));
						if (index >= 0) {
							icon = EquipData.getIcon(GameData.itemIcons[index][0]);
							iconW = EquipData.getIconSize(GameData.itemIcons[index][0])[0];
							iconH = EquipData.getIconSize(GameData.itemIcons[index][0])[1];
							iconIndex = (short) (GameData.itemIcons[index][1] - 1);
						}
					} else if (target == itemTable[2][0]) {
						index = EquipData.indexOfId(TextUtil.parseShort(this.visibleEntries[i][4]));
						if (index >= 0) {
							icon = EquipData.getIcon(EquipData.iconInfo[index][0]);
							iconW = EquipData.getIconSize(EquipData.iconInfo[index][0])[0];
							iconH = EquipData.getIconSize(EquipData.iconInfo[index][0])[1];
							iconIndex = (short) (EquipData.iconInfo[index][1] - 1);
						}
					} else if (target == itemTable[15][0]) {
						index = GameData.findMaterialIndex(TextUtil.parseShort(this.visibleEntries[i][4]));
						icon = EquipData.getIcon(GameData.materialIcons[index][0]);
						iconW = EquipData.getIconSize(GameData.materialIcons[index][0])[0];
						iconH = EquipData.getIconSize(GameData.materialIcons[index][0])[1];
						iconIndex = (short) (GameData.materialIcons[index][1] - 1);
					}
				}

				// For goods lists, the quantity shown is buyCounts at the row's position in the
				// full menu, found by matching column 0. If no row matches, offset stays 0 and
				// buyCounts[0] is used; if the position lies past the end of buyCounts, the
				// quantity stays 1.
				short quantity = 1;
				if ((target == itemTable[1][0]) || (target == itemTable[2][0]) || (target == itemTable[15][0])) {
					short offset = 0;
					for (short j = 0; this.menuEntries != null && j < this.menuEntries.length; j++) {
						if (TextUtil.parseShort(this.menuEntries[j][0]) == TextUtil.parseShort(this.visibleEntries[i][0])) {
							offset = j;
							break;
						}
					}

					if (offset < this.buyCounts.length) {
						quantity = this.buyCounts[offset];
					}
				}

				// Rows for services that are already owned or maxed are drawn in the highlight
				// colour instead of the default. The limits tested here are the same ones at which
				// buildPurchasePanel refuses the purchase, such as a multiplier of 5, two upgrades
				// or a gift level of 3.
				int color = 0xF8F4EE;
				if (this.visibleEntries[i].length >= 4) {
					byte type = TextUtil.parseByte(this.visibleEntries[i][3]);
					boolean obtained = false;
					if (type == itemTable[3][0]) {
						if (expBoost[2] >= 5) {
							obtained = true;
						}
					} else if (type == itemTable[4][0]) {
						if (dropBoost[2] >= 5) {
							obtained = true;
						}
					} else if (type == itemTable[5][0]) {
						if (featureOneUnlocked) {
							obtained = true;
						}
					} else if (type == itemTable[6][0]) {
						if (featureTwoUnlocked) {
							obtained = true;
						}
					} else if (type == itemTable[7][0]) {
						if (upgradeCounts[0] >= 2) {
							obtained = true;
						}
					} else if (type == itemTable[9][0]) {
						if (heavenGiftLevel >= 3) {
							obtained = true;
						}
					} else if (type == itemTable[14][0]) {
						if (featureFourUnlocked) {
							obtained = true;
						}
					} else if (type == itemTable[17][0]) {
						if (swordFlyLevel > 0) {
							obtained = true;
						}
					} else if (type == itemTable[18][0]) {
						if (featureThreeUnlocked) {
							obtained = true;
						}
					} else if (type == itemTable[20][0]) {
						if (autoEnabled) {
							obtained = true;
						}
					}

					if (obtained) {
						color = 0xFF9F17;
					}
				}

				this.itemList.addItem(this.visibleEntries[i][2], icon, iconW, iconH, iconIndex, (short) i, quantity, color);
			}
		}

		this.itemList.setColumns(1);
		// Item width is the panel's inner width after padding and the scroll bar. The row count is
		// the number of item heights that fit in the inner height, with one extra spacing added so
		// that the last row needs no gap below it.
		this.itemList.setItemWidth((this.panelWidth - 2 * this.itemList.padding - ItemList.scrollBarWidth) / this.itemList.columns);
		this.itemList.setRows((this.panelHeight - 2 * this.itemList.padding + ItemList.spacing) / this.itemList.itemHeight);
		this.itemList.setPosition(this.leftMargin, this.topY);
		this.itemList.setSize(this.panelWidth, this.panelHeight);
		// Keeps the earlier selection across rebuilds. If the new list is shorter, the selection
		// is clamped to its last row: with 5 rows and selectedIndex 7, both become 4.
		if (this.itemList.getItemCount() > 0) {
			this.itemList.selected = 0;
			if (this.selectedIndex >= this.itemList.getItemCount()) {
				this.selectedIndex = (short) (this.itemList.getItemCount() - 1);
			} else {
				this.itemList.selected = this.selectedIndex;
			}

			this.itemList.selected = this.selectedIndex;
		}

	}

	/**
	 * Returns true when some menu row has this id as its parent, which marks the row as a submenu
	 * rather than a product.
	 */
	private boolean containsItem(int itemId) {
		for (short i = 0; this.menuEntries != null && i < this.menuEntries.length; i++) {
			if (TextUtil.parseShort(this.menuEntries[i][1]) == itemId) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Key handler for every state. Key codes 1 and 6 move up and down, 8 or the left soft key
	 * confirms, and the right soft key backs out.
	 */
	protected final void keyPressed(int key) {
		// While the quick-buy countdown is open, it receives all input and the shop ignores the
		// key.
		if (Game.instance.world.quickBuyOpen) {
			if (Game.instance.world.quickBuy != null) {
				Game.instance.world.quickBuy.handleKeyInput(key);
			}
			return;
		}

		// busy is set while an SMS send is waiting for its result, so keys are dropped until onKey
		// clears it.
		if (!busy) {
			TextRenderer.reset();
			if (this.state == STATE_MENU) {
				if ((key != 8) && (key != KeyCode.leftSoft)) {
					if (key == KeyCode.rightSoft) {
						// Going back reads the current category from the selected row's parent
						// column. If it is positive, the row with that id is found and its own
						// parent becomes the category, which moves up one level. At the top level,
						// the shop closes.
						short target = TextUtil.parseShort(this.visibleEntries[this.selectedIndex][1]);
						if (target > 0) {
							for (int i = 0; this.menuEntries != null && i < this.menuEntries.length; i++) {
								if (TextUtil.parseShort(this.menuEntries[i][0]) == target) {
									currentCategory = TextUtil.parseShort(this.menuEntries[i][1]);
									filterEntries();
									break;
								}
							}
						} else {
							// Before leaving, a purchase that granted goods or rewards is written
							// to save slot 0 and confirmed in a dialog, and the flag is cleared so
							// this happens only once per purchase.
							if (rewardPending) {
								GameData.writeSaveSlot(0);
								rewardPending = false;
								Game.instance.showDialog("\u60a8\u8d2d\u4e70\u7684\u88c5\u5907\u6216\u9053\u5177\u7b49\u5df2\u4fdd\u5b58\u5230\u7b2c1\u4e2a\u8bb0\u5f55\uff0c\u8c22\u8c22\u652f\u6301\uff01", (byte) 0, 0);
							}

							Game.instance.world.shopScreen = null;
							Game.instance.world.subMode = 5;
							if (Config.autoClearCache) {
								ImageLoader.clearCache();
							}
						}
					} else if (key == 1) {
						this.itemList.selectPrevious(true);
						this.selectedIndex = this.itemList.selected;
					} else if (key == 6) {
						this.itemList.selectNext(true);
						this.selectedIndex = this.itemList.selected;
					}
				} else {
					// Confirming a row with children opens it as a category and resets the
					// selection to 0. Confirming a product builds its purchase panel, which may
					// instead lead to the failure page or the quick-buy countdown.
					short selectedItem = TextUtil.parseShort(this.visibleEntries[this.selectedIndex][0]);
					if (!this.containsItem(selectedItem)) {
						this.pendingItemType = TextUtil.parseByte(this.visibleEntries[this.selectedIndex][3]);
						this.buildPurchasePanel(this.pendingItemType);
					} else {
						this.currentCategory = selectedItem;
						this.selectedIndex = 0;
						this.filterEntries();
					}
				}
			} else if (this.state == STATE_CONFIRM) {
				// Cancelling also drops the cached SMS record and retry flag, so the next purchase
				// looks its record up again.
				if (key == KeyCode.rightSoft) {
					state = STATE_MENU;
					currentSms = null;
					smsRetrying = false;
				} else if ((key == 8) || (key == KeyCode.leftSoft)) {
					// Confirm works only on the last page of the detail text, so the user has to
					// page through all of it before buying.
					if ((this.detailPanel != null) && this.detailPanel.isLastPage()) {
						// For goods, the matching bag count is checked against its limit field.
						// When the bag is full, a dialog is shown and nothing is charged.
						if (this.pendingItemType == itemTable[2][0]) {
							if (GameData.countEquipBag() >= GameData.defaultLowHpThreshold) {
								Game.instance.showDialog("\u5305\u88f9\u4e2d\u88c5\u5907\u683c\u5b50\u5df2\u6ee1\uff0c\u65e0\u6cd5\u8d2d\u4e70\uff0c\u8bf7\u53ca\u65f6\u6e05\u7406", (byte) 0, 0);
								return;
							}
						} else if (this.pendingItemType == itemTable[1][0]) {
							if (GameData.countUsableItems() >= GameData.defaultMaxHpScale) {
								Game.instance.showDialog("\u5305\u88f9\u4e2d\u9053\u5177\u683c\u5b50\u5df2\u6ee1\uff0c\u65e0\u6cd5\u8d2d\u4e70\uff0c\u8bf7\u53ca\u65f6\u6e05\u7406", (byte) 0, 0);
								return;
							}
						} else if (this.pendingItemType == itemTable[15][0]) {
							if (GameData.countStuffKinds() >= GameData.defaultMaxMpScale) {
								Game.instance.showDialog("\u5305\u88f9\u4e2d\u6750\u6599\u683c\u5b50\u5df2\u6ee1\uff0c\u65e0\u6cd5\u8d2d\u4e70\uff0c\u8bf7\u53ca\u65f6\u6e05\u7406", (byte) 0, 0);
								return;
							}
						}

						// Money mode charges buyPrices at entryIndex, or 0 without a price list.
						// With too little money, a two-choice dialog is shown; otherwise the
						// purchase is granted at once and the shop state is saved.
						if (this.priceMode == 2) {
							int price = 0;
							if (this.buyPrices != null) {
								price = this.buyPrices[this.entryIndex];
							}

							if (GameData.money < price) {
								Game.instance.showDialog("\u94f6\u4e24\u4e0d\u591f\uff0c\u662f\u5426\u4fbf\u6377\u8d2d\u4e70\u94f6\u4e24\uff1f", (byte) 1, 2);
							} else {
								this.applyPurchase();
								saveState();
							}
						} else {
							// SMS mode grants nothing here. sendSms either grants directly under
							// the spending cap or starts a send whose result arrives in onKey.
							this.sendSms();
						}
					}
				} else if (((key == 1) || (key == 6)) && (this.detailPanel != null)) {
					this.detailPanel.turnPage(key);
				}
			} else if (this.state == STATE_SUCCESS) {
				// The list is rebuilt on return so that newly owned services get the highlight
				// colour.
				if (key == KeyCode.rightSoft) {
					this.buildItemList();
					this.state = STATE_MENU;
				} else if (this.successPanel != null) {
					this.successPanel.turnPage(key);
				}
			} else if (this.state == STATE_FAIL) {
				if (key == KeyCode.rightSoft) {
					// Goes on to the second confirm page only when a message was prepared and the
					// pending type is one of itemTypeIds. Otherwise it returns to the menu and
					// drops the SMS record.
					if (this.message != null && TextUtil.contains(this.itemTypeIds, this.pendingItemType)) {
						this.state = STATE_CONFIRM2;
					} else {
						this.state = STATE_MENU;
						currentSms = null;
						smsRetrying = false;
					}
				} else if (((key == 1) || (key == 6)) && (this.failPanel != null)) {
					this.failPanel.turnPage(key);
				}
			} else if (this.state == STATE_CONFIRM2) {
				if ((key == 8) || (key == KeyCode.leftSoft)) {
					// Same charging rules as STATE_CONFIRM, except that the money price is
					// currentPrice rather than a buyPrices entry and no bag check is made.
					if ((this.confirmPanel != null) && this.confirmPanel.isLastPage()) {
						if (this.priceMode == 2) {
							if (GameData.money < this.currentPrice) {
								Game.instance.showDialog("\u94f6\u4e24\u4e0d\u591f\uff0c\u662f\u5426\u4fbf\u6377\u8d2d\u4e70\u94f6\u4e24\uff1f", (byte) 1, 2);
							} else {
								this.applyPurchase();
								saveState();
							}
						} else {
							this.sendSms();
						}
					}
				} else if (key == KeyCode.rightSoft) {
					// Cancelling hands control back by type. Types 21, 20, 10, 13, 25, 26 and 16
					// return to sub-mode 1. Types 22, 24 and 17 return to sub-mode 0, and 22 also
					// resumes the event script. Types 0 and 18 return to sub-mode 2 and call the
					// battle screen. Any other type leaves the sub-mode unchanged.
					if ((this.pendingItemType != itemTable[21][0]) && (this.pendingItemType != itemTable[20][0]) && (this.pendingItemType != itemTable[10][0]) && (this.pendingItemType != itemTable[13][0])
					  && (this.pendingItemType != itemTable[25][0]) && (this.pendingItemType != itemTable[26][0]) && (this.pendingItemType != itemTable[16][0])) {
						if ((this.pendingItemType == itemTable[22][0]) || (this.pendingItemType == itemTable[24][0])) {
							Game.instance.world.subMode = 0;
							if (this.pendingItemType == itemTable[22][0]) {
								Game.instance.world.eventScript.resume(0);
							}
						} else if (this.pendingItemType == itemTable[17][0]) {
							Game.instance.world.subMode = 0;
						} else if (this.pendingItemType == itemTable[0][0]) {
							Game.instance.world.subMode = 2;
							Game.instance.world.battleScreen.reloadImages();
						} else if (this.pendingItemType == itemTable[18][0]) {
							Game.instance.world.subMode = 2;
							Game.instance.world.battleScreen.resumeAfterShop();
						}
					} else {
						Game.instance.world.subMode = 1;
					}

					// The shop removes itself from the world, and message and confirmPanel are
					// cleared so that a later entry builds a fresh panel.
					if ((Game.instance.world != null) && (Game.instance.world.shopScreen != null)) {
						Game.instance.world.shopScreen = null;
					}

					this.message = null;
					this.confirmPanel = null;
					currentSms = null;
					smsRetrying = false;
				} else if (((key == 1) || (key == 6)) && (this.confirmPanel != null)) {
					this.confirmPanel.turnPage(key);
				}
			}

		}

	}

	/**
	 * Draws the page for the current state. In the menu state it also sets entryIndex, which later
	 * key handling depends on.
	 */
	public final void paint(Graphics g) {
		if (Game.instance.world.quickBuyOpen) {
			if (Game.instance.world.quickBuy != null) {
				Game.instance.world.quickBuy.paint(g);
			}
			return;
		}

		GameView.paintBackground(g);

		if (this.state == STATE_MENU) {
			if (!Game.instance.hudHidden) {
				GameView.paintSoftkeys(g);
			}

			// The title image holds four frames stacked vertically. Frame 2 is used for money
			// shops and frame 1 for SMS shops.
			if (this.priceMode == 2) {
				TextRenderer.drawFrame(g, GameScene.menuTitleImage, GameScene.menuTitleImage.getWidth(), GameScene.menuTitleImage.getHeight() / 4, 2, Game.instance.screenWidth >> 1, GameView.titleY, Graphics.TOP | Graphics.HCENTER, 0);
			} else {
				TextRenderer.drawFrame(g, GameScene.menuTitleImage, GameScene.menuTitleImage.getWidth(), GameScene.menuTitleImage.getHeight() / 4, 1, Game.instance.screenWidth >> 1, GameView.titleY, Graphics.TOP | Graphics.HCENTER, 0);
			}

			this.itemList.paint(g);

			// Finds the menu position of the selected row by matching column 0. If nothing
			// matches, entryIndex keeps its old value.
			for (int i = 0; this.menuEntries != null && i < this.menuEntries.length; i++) {
				if (TextUtil.parseShort(this.menuEntries[i][0]) == TextUtil.parseShort(this.visibleEntries[this.selectedIndex][0])) {
					this.entryIndex = i;
					break;
				}
			}

			// The price prefix is shown only for products, not for submenu rows, and only when a
			// price exists for this position.
			String priceInfo = "";
			if ((this.priceMode == 2) && (this.buyPrices != null) && (entryIndex < this.buyPrices.length)) {
				if (!this.containsItem(TextUtil.parseShort(this.visibleEntries[this.selectedIndex][0]))) {
					priceInfo = new StringBuffer().append("\u4ef7\u683c").append(this.buyPrices[this.entryIndex]).append(",").toString();
				}
			}

			TextRenderer.drawText(g, new StringBuffer().append(priceInfo).append("\u62e5\u6709\u94f6\u4e24\uff1a").append(GameData.money).toString(), GameView.borderMargin + 20, Game.instance.screenHeight - TextUtil.lineHeight - 4, Game.instance.screenWidth - 46, TextUtil.lineHeight, 8, 3, 0xFFDA26);
		} else if (this.state == STATE_CONFIRM) {
			if (!Game.instance.hudHidden) {
				if ((this.detailPanel != null) && !this.detailPanel.isLastPage()) {
					GameView.paintSoftkeys(g, (byte) 2);
				} else {
					GameView.paintSoftkeys(g);
				}
			}

			g.setColor(0xFFDA26);
			g.drawString("\u786e\u8ba4\u4fe1\u606f", Game.instance.screenWidth / 2, GameView.titleY, Graphics.TOP | Graphics.HCENTER);
			int detailY = this.topY;
			// For the flight service, the sprite's sub-frames advance every third game frame. When
			// a frame's last sub-frame is reached, the frame moves on in the loop 4, 0, 1, 2, 3,
			// 5, 4, and the detail text is moved below the animation.
			if ((this.pendingItemType == itemTable[17][0]) && (this.flyAnimation != null)) {
				flyAnimation.paint(g);

				if (flyAnimation.getSubFrame() < (flyAnimation.getCurrentSubFrameCount() - 1)) {
					if ((Game.instance.frameCounter % 3) == 0) {
						flyAnimation.advance(false);
					}
				} else {
					if (flyAnimation.getFrame() == 4) {
						flyAnimation.setFrame(0);
					} else if (flyAnimation.getFrame() == 3) {
						flyAnimation.setFrame(5);
					} else if (flyAnimation.getFrame() == 5) {
						flyAnimation.setFrame(4);
					} else {
						flyAnimation.setFrame(flyAnimation.getFrame() + 1);
					}

					flyAnimation.setSubFrame(0);
				}

				detailY += this.animOffset;
				if (Config.showDebugBounds) {
					flyAnimation.paintBoxes(g);
				}
			}

			// detailPanel must already exist here, since buildPurchasePanel runs before
			// STATE_CONFIRM is set.
			this.detailPanel.setOrigin(this.leftMargin, detailY);
			this.detailPanel.drawPage(g, 0);
			if (this.priceMode == 2) {
				TextRenderer.drawText(g, new StringBuffer().append("\u62e5\u6709\u94f6\u4e24\uff1a").append(GameData.money).toString(), 25, Game.instance.screenHeight - TextUtil.lineHeight - 4, Game.instance.screenWidth - 46, TextUtil.lineHeight, 8, 3, 0xFFDA26);
			}
		} else if (this.state == STATE_SUCCESS) {
			GameView.paintSoftkeys(g, (byte) 2);
			g.setColor(0xFFDA26);
			g.drawString("\u8d2d\u4e70\u6210\u529f", Game.instance.screenWidth / 2, GameView.titleY, Graphics.TOP | Graphics.HCENTER);
			this.successPanel.drawPage(g, 0);
		} else if (this.state == STATE_FAIL) {
			GameView.paintSoftkeys(g, (byte) 2);
			g.setColor(0xFFDA26);
			g.drawString("\u5931\u8d25\u63d0\u793a", Game.instance.screenWidth / 2, GameView.titleY, Graphics.TOP | Graphics.HCENTER);
			this.failPanel.drawPage(g, 0);
		} else if (this.state == STATE_CONFIRM2) {
			if (!Game.instance.hudHidden) {
				if ((this.confirmPanel != null) && !this.confirmPanel.isLastPage()) {
					GameView.paintSoftkeys(g, (byte) 2);
				} else {
					GameView.paintSoftkeys(g);
				}
			}

			g.setColor(0xFFDA26);
			g.drawString("\u786e\u8ba4\u63d0\u793a", Game.instance.screenWidth / 2, GameView.titleY, Graphics.TOP | Graphics.HCENTER);
			// The confirm panel is built the first time this page is painted, so that frame shows
			// the title without any panel text.
			if (this.confirmPanel == null) {
				this.buildConfirmPanel();
			} else {
				this.confirmPanel.drawPage(g, 0);
			}

			if (this.priceMode == 2) {
				TextRenderer.drawText(g, new StringBuffer().append("\u62e5\u6709\u94f6\u4e24\uff1a").append(GameData.money).toString(), 25, Game.instance.screenHeight - TextUtil.lineHeight - 4, Game.instance.screenWidth - 46, TextUtil.lineHeight, 8, 3, 0xFFDA26);
			}
		}

		// While an SMS send is pending in SMS mode, a full-screen waiting overlay hides the page.
		if (busy && (priceMode != 2)) {
			GameView.paintBackground(g);
			g.setColor(0xFFDA26);
			g.drawString("\u7b49\u5f85", Game.instance.screenWidth / 2, 6, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0);
			g.drawString("\u8bf7\u7a0d\u5019\u2026", Game.instance.screenWidth / 2, Game.instance.screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/**
	 * Builds the failure page, splitting the text on newlines, and switches to STATE_FAIL. Callers
	 * return right after, so no later step overwrites the state.
	 */
	private void showMessage(String text) {
		this.failPanel = new RichText();
		this.failPanel.setOrigin(this.leftMargin, this.topY);
		this.failPanel.setSize(this.panelWidth, this.panelHeight);
		this.failPanel.appendText(text, "\n", 0);
		this.failPanel.computePages();
		this.state = STATE_FAIL;
	}

	/**
	 * Grants the pending purchase. On the STATE_CONFIRM2 path it applies a world effect and
	 * usually leaves the shop. On any other state it builds the success page, grants goods or
	 * stats, and switches to STATE_SUCCESS.
	 */
	private void applyPurchase() {
		if (this.state == STATE_CONFIRM2) {
			boolean showDone = true;
			this.message = null;
			this.confirmPanel = null;
			// A money purchase on this path deducts currentPrice and then switches priceMode to 1.
			if (priceMode == 2) {
				GameData.money -= this.currentPrice;
				this.priceMode = 1;
			}

			int i;
			// Type 22 adds each pending id that is not owned yet, so buying the same ids twice
			// leaves one copy of each.
			if (this.pendingItemType == itemTable[22][0]) {
				for (i = 0; this.pendingItems != null && i < this.pendingItems.length; i++) {
					if (!TextUtil.contains(ownedItems, this.pendingItems[i])) {
						ownedItems = TextUtil.append(ownedItems, this.pendingItems[i]);
					}
				}

				Game.instance.world.subMode = 0;
				Game.instance.world.eventScript.resume(0);
			} else if (this.pendingItemType == itemTable[24][0]) {
				specialUnlocked = true;
				Game.instance.world.subMode = 0;
			} else if (this.pendingItemType == itemTable[17][0]) {
				// showDone is cleared once a type has shown its own message, so the generic
				// success message at the end is skipped.
				swordFlyLevel = 1;
				if (showDone) {
					Game.instance.queueMessage("\u8d2d\u4e70\u6210\u529f\uff0c\u5df2\u7ecf\u5b66\u4f1a\u201c\u5fa1\u5251\u98de\u884c\u201d\uff0c\u63099\u952e\u5f00\u542f/\u5173\u95ed", true, false, 110);
					showDone = false;
				}

				Game.instance.world.subMode = 0;
			} else if (this.pendingItemType == itemTable[21][0]) {
				bonusStat += 3;
				Game.instance.world.subMode = 1;
			} else if (this.pendingItemType == itemTable[20][0]) {
				autoEnabled = true;
				Game.instance.world.subMode = 1;
			} else if (this.pendingItemType == itemTable[10][0]) {
				// Type 10 activates the artifact highlighted in the menu's treasure list, if
				// artifact records exist and that slot is filled, then saves slot 0 and shows its
				// own dialog.
				if (Artifact.recordIds != null) {
					if (GameData.artifacts != null && GameData.artifacts[Game.instance.world.menuView.treasureList.selectedIndex] != null) {
						GameData.artifacts[Game.instance.world.menuView.treasureList.selectedIndex].active = true;
						Game.instance.world.menuView.loadArtifactImage();
					}
				}

				GameData.writeSaveSlot(0);
				Game.instance.showDialog("\u8d2d\u4e70\u6210\u529f\uff0c\u5df2\u4fdd\u5b58\u5230\u7b2c1\u4e2a\u8bb0\u5f55\uff0c\u8c22\u8c22\u652f\u6301\uff01", (byte) 0, 0);
				Game.instance.world.subMode = 1;
				showDone = false;
			} else if (this.pendingItemType == itemTable[13][0]) {
				Artifact.formatVersion++;
				Game.instance.world.subMode = 1;
			} else if (this.pendingItemType == itemTable[0][0]) {
				// Type 0 sets HP (stats[3]) and MP (stats[5]) to their maximum values for each
				// role whose party slot is in the team, then resumes the lost battle. Without a
				// battle screen, nothing changes.
				if (Game.instance.world.battleScreen != null) {
					for (i = 0; i < Game.instance.world.battleScreen.roles.length; i++) {
						if (GameData.party[i].inTeam) {
							Game.instance.world.battleScreen.roles[i].stats[3] = Game.instance.world.battleScreen.roles[i].getMaxHp();
							Game.instance.world.battleScreen.roles[i].stats[5] = Game.instance.world.battleScreen.roles[i].getMaxMp();
						}
					}

					Game.instance.world.battleScreen.resumeLostBattle();
					Game.instance.world.subMode = 2;
				}
			} else if (this.pendingItemType == itemTable[18][0]) {
				featureThreeUnlocked = true;
				Game.instance.world.subMode = 2;
				Game.instance.world.battleScreen.resumeAfterShop();
			} else if (this.pendingItemType == itemTable[25][0]) {
				featureFiveUnlocked = true;
				Game.instance.world.subMode = 1;
			} else if (this.pendingItemType == itemTable[26][0]) {
				featureSixUnlocked = true;
				Game.instance.world.subMode = 1;
			} else if (this.pendingItemType == itemTable[16][0]) {
				// Type 16 teaches every in-team member each skill whose special value is 0 and
				// whose group is not 0, then syncs party stats and saves slot 0.
				featureSevenUnlocked = true;
				Skill.loadSkillData();

				short skillId;
				short specialValue;
				byte group;
				for (i = 0; Skill.skillIds != null && i < Skill.skillIds.length; i++) {
					skillId = Skill.skillIds[i];
					specialValue = Skill.getSpecialValue(skillId);
					group = Skill.getGroup(skillId);
					if ((specialValue == 0) && (group != 0)) {
						for (int j = 0; GameData.party != null && j < GameData.party.length; j++) {
							if (GameData.party[j].inTeam) {
								GameData.learnSkill(GameData.party[j], skillId);
							}
						}
					}
				}

				GameData.syncPartyStats(GameData.party);
				GameData.writeSaveSlot(0);
				Game.instance.showDialog("\u8d2d\u4e70\u6210\u529f\uff0c\u5df2\u4fdd\u5b58\u5230\u7b2c1\u4e2a\u8bb0\u5f55\uff0c\u8c22\u8c22\u652f\u6301\uff01", (byte) 0, 0);
				Game.instance.world.subMode = 1;
				showDone = false;
			}

			// Sub-mode 6 keeps the shop open; every other sub-mode drops it.
			if (Game.instance.world.subMode != 6) {
				Game.instance.world.shopScreen = null;
			}

			if (showDone) {
				Game.instance.showMessage("\u8d2d\u4e70\u6210\u529f", true);
			}

		} else {
			// Success page text. A non-empty buyOK text for this position is used first. Otherwise
			// a generic line is built from the row name, except for types 1, 2, 15 and 8, which
			// add their own line below.
			int i;
			this.successPanel = new RichText();
			this.successPanel.setOrigin(this.leftMargin, this.topY);
			this.successPanel.setSize(this.panelWidth, this.panelHeight);
			if ((this.buyOkTexts != null) && (this.entryIndex < this.buyOkTexts.length) && !"".equals(this.buyOkTexts[this.entryIndex])) {
				this.successPanel.appendText(this.buyOkTexts[this.entryIndex], null, 0xF8F4EE);
			} else if ((this.pendingItemType != itemTable[1][0]) && (this.pendingItemType != itemTable[2][0]) && (this.pendingItemType != itemTable[15][0]) && (this.pendingItemType != itemTable[8][0])) {
				this.successPanel.appendText(new StringBuffer().append("\u5df2\u83b7\u5f97\u201c").append(this.menuEntries[this.entryIndex][2]).append("\u201d\u670d\u52a1\uff0c\u8bf7\u53ca\u65f6\u4fdd\u5b58").toString(), null, 0xF8F4EE);
			}

			StringBuffer buffer = new StringBuffer();
			// Type 3: index 1 counts purchases and index 2 is the multiplier, which starts at 1
			// and is capped at 5. Four purchases take it from 1 to 5, after which
			// buildPurchasePanel refuses further sales.
			if (this.pendingItemType == itemTable[3][0]) {
				expBoost[1]++;
				if (expBoost[2] < 5) {
					expBoost[2]++;
				}

				buffer.append(new StringBuffer().append("\u606d\u559c\uff01\u60a8\u73b0\u5728\u6709\u201c\u6c38\u4e45\u201d\u7684").append(expBoost[2]).append("\u500d\u7ecf\u9a8c\u7684\u673a\u4f1a").toString());
			} else if (this.pendingItemType == itemTable[4][0]) {
				dropBoost[1]++;
				if (dropBoost[2] < 5) {
					dropBoost[2]++;
				}

				buffer.append(new StringBuffer().append("\u606d\u559c\uff01\u60a8\u73b0\u5728\u6709\u201c\u6c38\u4e45\u201d\u7684\u94f6\u4e24\u3001\u7269\u54c1\u6982\u7387").append(dropBoost[2]).append("\u500d\u7684\u673a\u4f1a").toString());
			} else if (this.pendingItemType == itemTable[5][0]) {
				featureOneUnlocked = true;
				buffer.append(featureOneUnlocked ? "\uff08\u73b0\u5df2\u5f00\u901a\u6b64\u529f\u80fd\uff09" : "");
			} else if (this.pendingItemType == itemTable[6][0]) {
				featureTwoUnlocked = true;
				buffer.append(featureTwoUnlocked ? "\uff08\u73b0\u5df2\u5f00\u901a\u6b64\u529f\u80fd\uff09" : "");
			} else if (this.pendingItemType == itemTable[7][0]) {
				// Type 7: index 0 counts purchases (at most 2, enforced in buildPurchasePanel) and
				// index 1 adds 50 extra points per level. The bonus is also given for levels
				// already gained: a member at level 10 (stats[0]) gets 500 added to stats[27].
				upgradeCounts[0]++;
				upgradeCounts[1] += 50;

				for (i = 0; GameData.party != null && i < GameData.party.length; i++) {
					GameData.party[i].stats[27] += GameData.party[i].stats[0] * 50;
				}

				buffer.append(new StringBuffer().append("\uff08\u5f53\u524d\u5347\u7ea7\u53ef\u83b7\u5f97").append(upgradeCounts[1]).append("\u70b9\u989d\u5916\u4fee\u4e3a\u70b9\uff09").toString());
			} else if (this.pendingItemType == itemTable[9][0]) {
				// Each gift level is worth 20 percent, so the cap of 3 enforced in
				// buildPurchasePanel gives at most 60.
				heavenGiftLevel++;
				buffer.append(new StringBuffer().append("\uff08\u5df2\u5c06\u51fa\u73b0\u201c\u5929\u8d50\u201d\u88c5\u5907\u6982\u7387\u63d0\u5347\u5230").append(heavenGiftLevel * 20).append("%\uff09").toString());
			} else if (this.pendingItemType == itemTable[12][0]) {
				StringBuffer rewardBuffer = new StringBuffer("");
				byte count = (byte) buyCounts[this.entryIndex];
				dropTypes = new byte[count];
				dropIndexes = new byte[count];
				rewardBuffer.append("\u606d\u559c\u60a8\u83b7\u5f97");

				int randValue;
				short tempIndex;
				for (short k = 0; k < count; k++) {
					randValue = 100 - Math.abs(Game.random.nextInt() % 100);
					if (randValue < itemDropRange) {
						dropTypes[k] = dropMoney;
						// The pick is length - |r % length|, which lies in 1..length, and 1 is
						// subtracted when indexing. With 4 entries, |r % 4| of 0..3 gives 4..1, so
						// indexes 3..0 are chosen.
						dropIndexes[k] = (byte) (this.itemRewards.length - Math.abs(Game.random.nextInt() % this.itemRewards.length));
						tempIndex = GameData.findItemIndex(this.itemRewards[dropIndexes[k] - 1]);
						if (tempIndex >= 0) {
							rewardBuffer.append(new StringBuffer().append("\u9053\u5177\uff1a").append(GameData.itemNames[tempIndex]).append("1\u4e2a,").toString());
							GameData.addItem(this.itemRewards[dropIndexes[k] - 1], 1);
						}
					} else if (randValue < itemDropRange + moneyDropRange) {
						dropTypes[k] = dropNone;
						dropIndexes[k] = (byte) (this.moneyRewards.length - Math.abs(Game.random.nextInt() % this.moneyRewards.length));
						rewardBuffer.append(new StringBuffer().append("\u94f6\u4e24\uff1a").append(this.moneyRewards[dropIndexes[k] - 1]).append(",").toString());
						GameData.money += this.moneyRewards[dropIndexes[k] - 1];
					} else if (randValue < itemDropRange + moneyDropRange + equipDropRange) {
						dropTypes[k] = dropEquip;
						dropIndexes[k] = (byte) (this.equipRewards.length - Math.abs(Game.random.nextInt() % this.equipRewards.length));
						tempIndex = EquipData.indexOfId(this.equipRewards[dropIndexes[k] - 1]);
						if (tempIndex >= 0) {
							rewardBuffer.append(new StringBuffer().append("\u88c5\u5907\uff1a").append(EquipData.itemNames[tempIndex]).append("1\u4ef6,").toString());
							GameData.addEquip(this.equipRewards[dropIndexes[k] - 1], -1);
						}
					}
				}

				buffer.append(rewardBuffer.toString());
				// Marks that granted goods should be saved to slot 0 when the shop is left from
				// the top level.
				rewardPending = true;
			} else if (this.pendingItemType == itemTable[14][0]) {
				featureFourUnlocked = true;
				buffer.append(featureFourUnlocked ? "\uff08\u73b0\u5df2\u5f00\u901a\u6b64\u529f\u80fd\uff09" : "");
			} else if (this.pendingItemType == itemTable[1][0]) {
				// Type 1 adds buyCounts[entryIndex] copies of the item whose id is in column 4 of
				// the selected row.
				this.successPanel.appendText(new StringBuffer().append("\u5df2\u83b7\u5f97\u9053\u5177\u201c").append(this.menuEntries[this.entryIndex][2]).append("\u201d").append(buyCounts[this.entryIndex]).append("\u4e2a\uff0c\u8bf7\u53ca\u65f6\u4fdd\u5b58").toString(), null, 0xF8F4EE);
				short itemId = TextUtil.parseShort(this.visibleEntries[this.selectedIndex][4]);
				GameData.addItem(itemId, buyCounts[this.entryIndex]);
				rewardPending = true;
			} else if (this.pendingItemType == itemTable[2][0]) {
				this.successPanel.appendText(new StringBuffer().append("\u5df2\u83b7\u5f97\u88c5\u5907\u201c").append(this.menuEntries[this.entryIndex][2]).append("\u201d").append(buyCounts[this.entryIndex]).append("\u4e2a\uff0c\u8bf7\u53ca\u65f6\u4fdd\u5b58").toString(), null, 0xF8F4EE);
				short itemId = TextUtil.parseShort(this.visibleEntries[this.selectedIndex][4]);
				// Type 2 adds one piece of equipment. When qualityWeights[2] is below 100, a roll
				// of 0..99 gives quality 2 for 0..69 and quality 3 for 70..99; otherwise the
				// quality is always 3.
				if (EquipData.qualityWeights[2] < 100) {
					int randValue = Math.abs(Game.random.nextInt() % 100);
					if (randValue < 70) {
						GameData.addEquip(itemId, 2);
					} else if (randValue < 100) {
						GameData.addEquip(itemId, 3);
					}
				} else {
					GameData.addEquip(itemId, 3);
				}

				rewardPending = true;
			} else if (this.pendingItemType == itemTable[15][0]) {
				this.successPanel.appendText(new StringBuffer().append("\u5df2\u83b7\u5f97\u6750\u6599\u201c").append(this.menuEntries[this.entryIndex][2]).append("\u201d").append(buyCounts[this.entryIndex]).append("\u4e2a\uff0c\u8bf7\u53ca\u65f6\u4fdd\u5b58").toString(), null, 0xF8F4EE);
				short itemId = TextUtil.parseShort(this.visibleEntries[this.selectedIndex][4]);
				GameData.addStuff(itemId, buyCounts[this.entryIndex]);
				rewardPending = true;
			} else if (this.pendingItemType == itemTable[17][0]) {
				swordFlyLevel = 1;
				buffer.append("\u5df2\u7ecf\u5b66\u4f1a\u201c\u5fa1\u5251\u98de\u884c\u201d\uff0c\u63099\u952e\u5f00\u542f/\u5173\u95ed");
			} else if (this.pendingItemType == itemTable[18][0]) {
				featureThreeUnlocked = true;
			} else if (this.pendingItemType == itemTable[19][0]) {
				// Type 19 raises each in-team member by buyCounts[entryIndex] levels and resets
				// stats[2] to the value expForLevel gives for the new level. The level-up changes
				// are then written into the success page under the member's name.
				for (i = 0; GameData.party != null && i < GameData.party.length; i++) {
					if (GameData.party[i].inTeam) {
						GameData.party[i].stats[0] += buyCounts[this.entryIndex];
						GameData.party[i].stats[2] = Task.expForLevel(GameData.party[i].stats[0]);
						this.successPanel.appendText(GameData.party[i].name, null, 0xFF9F17);
						Task.applyLevelUp(GameData.party[i], (byte) buyCounts[this.entryIndex], this.successPanel, 0);
					}
				}

				GameData.syncPartyStats(GameData.party);
				rewardPending = true;
			} else if (this.pendingItemType == itemTable[20][0]) {
				autoEnabled = true;
			} else if (this.pendingItemType == itemTable[8][0]) {
				// Type 8 adds buyCounts[entryIndex] money.
				GameData.money += buyCounts[this.entryIndex];
				this.successPanel.appendText(new StringBuffer().append("\u5df2\u83b7\u5f97\u94f6\u4e24 ").append(buyCounts[this.entryIndex]).append("\uff0c\u8bf7\u53ca\u65f6\u4fdd\u5b58").toString(), null, 0xF8F4EE);
			}

			// The collected extra text is added last, split on '|', in the highlight colour.
			this.successPanel.appendText(buffer.toString(), "|", 0xFFDA26);
			this.successPanel.computePages();
			this.state = STATE_SUCCESS;
			// A money price is deducted after the goods are granted, using the same entryIndex.
			if ((this.priceMode == 2) && (this.buyPrices != null)) {
				GameData.money -= this.buyPrices[this.entryIndex];
			}

		}
	}

	/**
	 * Static purchase progress shared by every shop instance and persisted by saveState.
	 * totalSpent adds up the price of every paid SMS that succeeds.
	 */
	static int totalSpent;
	static short[] expBoost;
	static short[] dropBoost;
	static boolean featureOneUnlocked;
	static int defaultLimit = 25;
	static boolean featureTwoUnlocked;
	/**
	 * Index 0 counts upgrade purchases and index 1 holds the extra points per level.
	 */
	static byte[] upgradeCounts;
	static short bonusPoints;
	static short heavenGiftLevel;
	static boolean featureFourUnlocked;
	public static short[] ownedItems;
	static boolean featureThreeUnlocked;
	static byte musicMode = 1;
	static short bonusStat;
	private static boolean autoEnabled;
	static boolean specialUnlocked;
	/**
	 * Greater than 0 once the flight service is bought; applyPurchase sets it to 1.
	 */
	static byte swordFlyLevel;
	static boolean featureFiveUnlocked;
	static boolean featureSixUnlocked;
	static boolean featureSevenUnlocked;
	/**
	 * Set when goods were granted and not yet saved. Leaving the shop from the top level saves
	 * slot 0 and clears it.
	 */
	static boolean rewardPending;

	/**
	 * Writes all persistent purchase state to the record named by recordFile. The field order and
	 * sizes must match loadState exactly: adding, removing or reordering a field in one method
	 * without the other shifts every later value. On an exception, nothing is written and the
	 * stack trace is printed.
	 */
	public static void saveState() {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);

		try {
			out.writeByte(SmsConfig.smsCommandUseType);
			out.writeByte(SmsConfig.price);
			out.writeInt(totalSpent);

			byte i;
			for (i = 0; i < expBoost.length; i++) {
				out.writeShort(expBoost[i]);
			}

			for (i = 0; i < dropBoost.length; i++) {
				out.writeShort(dropBoost[i]);
			}

			out.writeBoolean(featureOneUnlocked);
			out.writeBoolean(featureTwoUnlocked);
			out.write(upgradeCounts);
			out.writeShort(bonusPoints);
			out.writeShort(heavenGiftLevel);
			out.writeBoolean(featureFourUnlocked);
			// Variable-length arrays are written as a count followed by their items, and a null
			// array is written as count 0.
			int size = ownedItems != null ? ownedItems.length : 0;
			out.writeShort(size);
			if (size > 0) {
				for (i = 0; i < size; i++) {
					out.writeShort(ownedItems[i]);
				}
			}

			out.writeByte(swordFlyLevel);
			out.writeBoolean(featureThreeUnlocked);
			out.writeByte(musicMode);
			size = GiftScreen.claimed != null ? GiftScreen.claimed.length : 0;
			out.writeShort(size);
			if (size > 0) {
				for (i = 0; i < size; i++) {
					out.writeShort(GiftScreen.claimed[i]);
				}
			}

			out.writeShort(bonusStat);
			out.writeBoolean(autoEnabled);
			out.writeBoolean(specialUnlocked);
			out.writeByte(Artifact.formatVersion);
			// The number of SMS records is written as one byte, and each record writes all its
			// strings. loadState reads exactly 10 strings per record, which matches the 10-field
			// records built by findSmsRecord.
			size = smsRecords != null ? smsRecords.length : 0;
			out.writeByte(size);
			if (size > 0) {
				for (i = 0; i < size; i++) {
					for (byte j = 0; j < smsRecords[i].length; j++) {
						out.writeUTF(smsRecords[i][j]);
					}
				}
			}

			out.writeBoolean(featureFiveUnlocked);
			out.writeBoolean(featureSixUnlocked);
			out.writeBoolean(featureSevenUnlocked);
			byte[] data = byteOut.toByteArray();
			GameData.writeRecord(recordFile, data);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Restores the state written by saveState, reading in the same order. Without a stored record,
	 * the static defaults stay. On an exception part-way through, the fields read so far keep
	 * their new values.
	 */
	public static void loadState() {
		byte[] data = GameData.readRecord(recordFile);
		if (data != null) {
			ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(byteIn);

			try {
				SmsConfig.smsCommandUseType = in.readByte();
				SmsConfig.price = in.readByte();
				totalSpent = in.readInt();

				byte i;
				// expBoost and dropBoost are read with their in-memory length of 3, so the array
				// sizes set in the static block must match what was saved.
				for (i = 0; i < expBoost.length; i++) {
					expBoost[i] = in.readShort();
				}

				for (i = 0; i < dropBoost.length; i++) {
					dropBoost[i] = in.readShort();
				}

				featureOneUnlocked = in.readBoolean();
				featureTwoUnlocked = in.readBoolean();
				in.read(upgradeCounts);
				bonusPoints = in.readShort();
				heavenGiftLevel = in.readShort();
				featureFourUnlocked = in.readBoolean();
				short size;
				// ownedItems, GiftScreen.claimed and smsRecords are replaced only when the stored
				// count is positive; a count of 0 keeps whatever is already in memory.
				if ((size = in.readShort()) > 0) {
					ownedItems = new short[size];

					for (i = 0; i < size; i++) {
						ownedItems[i] = in.readShort();
					}
				}

				swordFlyLevel = in.readByte();
				featureThreeUnlocked = in.readBoolean();
				musicMode = in.readByte();
				if ((size = in.readShort()) > 0) {
					GiftScreen.claimed = new short[size];

					for (i = 0; i < size; i++) {
						GiftScreen.claimed[i] = in.readShort();
					}
				}

				bonusStat = in.readShort();
				autoEnabled = in.readBoolean();
				specialUnlocked = in.readBoolean();
				Artifact.formatVersion = in.readByte();
				byte recordSize;
				if ((recordSize = in.readByte()) > 0) {
					smsRecords = new String[recordSize][10];

					for (i = 0; i < recordSize; i++) {
						for (byte j = 0; j < 10; j++) {
							smsRecords[i][j] = in.readUTF();
						}
					}
				}

				featureFiveUnlocked = in.readBoolean();
				featureSixUnlocked = in.readBoolean();
				featureSevenUnlocked = in.readBoolean();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Starts payment for the pending purchase in SMS mode. The SMS result arrives later in onKey,
	 * and busy blocks key input until then.
	 */
	private void sendSms() {
		// 已达到消费上限时直接发放，不再发送短信
		if (SmsConfig.maxPayTotal > 0 && (totalSpent >= SmsConfig.maxPayTotal || SmsConfig.maxPayTotal <= 0)) {
			// Once a positive spending cap has been reached, the purchase is granted and saved
			// without sending anything.
			this.applyPurchase();
			saveState();
			return;
		}

		if (currentSms == null) {
			// With no SMS record resolved, onKey(0) is called directly. It then only rebuilds the
			// panel if a free-message flag is still set, and it clears busy.
			this.onKey(0);
			return;
		}

		this.busy = true;
		String address = currentSms[5];
		String content = currentSms[6];
		byte price = TextUtil.parseByte(currentSms[7]);
		// While the free first message is pending, the number and command from fields 3 and 4 are
		// used instead of the paid ones in fields 5 and 6.
		if (smsRetrying) {
			address = currentSms[3];
			content = currentSms[4];
		}

		// The amount passed is the record's per-message price multiplied by 100. This shop is
		// passed as the callback that receives the result.
		SmsSender.send(content, address, price * 100, this);
	}

	/**
	 * True while a record's free first message has yet to be sent. findSmsRecord sets it, and a
	 * successful send, a cancel or pruneSmsRecords clears it.
	 */
	static boolean smsRetrying;
	// 已缓存的计费记录，每条 10 个字符串：[0] 商品类型，[1] 已发送条数，[8] 需发送条数
	private static String[][] smsRecords;

	/**
	 * Record used for the current purchase. It is resolved lazily by appendSmsInfo and cleared on
	 * cancel or completion.
	 */
	static String[] currentSms;
	private static SmsInfo smsInfo;
	/**
	 * Pending types for which the failure page may lead on to the second confirm page.
	 */
	private byte[] itemTypeIds = { 0, 10, 13, 16, 17, 18, 20, 21, 22, 24, 25, 26 };
	private boolean busy;

	/**
	 * Handles an SMS result: 0 success, 1 and 2 failures that show a failure page. A successful
	 * free message only clears the retry flag and rebuilds the panel. A successful paid message
	 * adds its price to totalSpent and counts it in the record, and once the sent count reaches
	 * the needed count the records are pruned and the purchase is applied. State is saved after
	 * each paid success.
	 */
	public final void onKey(int result) {
		boolean completed = false;
		if (result == 0) {
			if (smsRetrying) {
				smsRetrying = false;
				if (this.state == STATE_CONFIRM2) {
					this.buildConfirmPanel();
				} else {
					this.buildPurchasePanel(this.pendingItemType);
				}
			} else if (currentSms != null) {
				byte limit = TextUtil.parseByte(currentSms[8]);
				byte price = TextUtil.parseByte(currentSms[7]);
				totalSpent += price;
				recordSmsSent(this.pendingItemType);
				byte sent = TextUtil.parseByte(currentSms[1]);
				// Example with 2 needed messages at price 2: the first success raises totalSpent
				// by 2 and sets the sent count to 1, so the panel is rebuilt with the new
				// progress; the second sets it to 2 and completes the purchase.
				if (sent >= limit) {
					completed = true;
				} else if (this.state == STATE_CONFIRM2) {
					this.buildConfirmPanel();
				} else {
					this.buildPurchasePanel(this.pendingItemType);
				}

				if (completed) {
					pruneSmsRecords();
					this.applyPurchase();
				}

				saveState();
			}
		} else if (result == 1) {
			this.showMessage("发送失败,请检查:\n1.手机欠费停机");
		} else if (result == 2) {
			this.showMessage("发送失败,请检查:\n1.短信发送权限是否被禁用");
		}

		// busy is cleared for every result, so keys work again after a failure too.
		this.busy = false;
	}

	/**
	 * Returns the saved record for this item type, or builds a new 10-field record from
	 * SmsFactory. Field 0 is the type and field 1 the sent count; field 2 is "1" when a free first
	 * message exists, with its number and command in fields 3 and 4; fields 5 and 6 are the paid
	 * number and command, field 7 the price, field 8 the needed count and field 9 the description.
	 */
	private static String[] findSmsRecord(byte type) {
		String[] result = null;
		String typeKey = String.valueOf(type);

		int k;
		for (k = 0; smsRecords != null && k < smsRecords.length; k++) {
			if ((smsRecords[k] != null) && smsRecords[k][0].equals(typeKey)) {
				result = smsRecords[k];
				break;
			}
		}

		if (result == null) {
			smsInfo = SmsFactory.create("567", "038", "00", "000", "2");
			if (smsInfo != null) {
				result = new String[10];
				result[0] = typeKey;
				result[1] = "0";
				if (smsInfo.getFreeCommand() != null) {
					result[2] = "1";
					result[3] = smsInfo.getFreeNumber();
					result[4] = smsInfo.getFreeCommand();
				} else {
					result[2] = "2";
					result[3] = "";
					result[4] = "";
				}

				result[5] = smsInfo.getNumber();
				result[6] = smsInfo.getCommand();
				result[7] = String.valueOf(smsInfo.getPrice());
				result[8] = String.valueOf(smsInfo.getCount());
				result[9] = smsInfo.getDescription();
			}
		}

		// Every record with a free first message turns on the retry flag, a reused saved record as
		// well as a new one.
		if (result[2].equals("1")) {
			smsRetrying = true;
		}

		return result;
	}

	/**
	 * Counts one paid send for the item type. An existing record has its sent count raised by 1;
	 * otherwise currentSms is stored as a new record with a sent count of 1.
	 */
	public static void recordSmsSent(byte itemType) {
		String key = String.valueOf(itemType);
		boolean found = false;
		int index = 0;

		int k;
		for (k = 0; smsRecords != null && k < smsRecords.length; k++) {
			if ((smsRecords[k] != null) && smsRecords[k][0].equals(key)) {
				found = true;
				index = k;
				break;
			}
		}

		if (found) {
			k = TextUtil.parseByte(smsRecords[index][1]) + 1;
			smsRecords[index][1] = "" + k;
		} else if (currentSms != null) {
			currentSms[1] = "1";
			smsRecords = TextUtil.append(smsRecords, currentSms);
		}
	}

	/**
	 * Keeps only the records whose sent count is still below the needed count; the array becomes
	 * null when none remain. It also clears the current record and the retry flag.
	 */
	public static void pruneSmsRecords() {
		if (smsRecords != null) {
			String[][] pruned = null;

			for (byte i = 0; i < smsRecords.length; i++) {
				if ((smsRecords[i] != null) && (TextUtil.parseByte(smsRecords[i][1]) < TextUtil.parseByte(smsRecords[i][8]))) {
					pruned = TextUtil.append(pruned, smsRecords[i]);
				}
			}

			smsRecords = pruned;
		}

		currentSms = null;
		smsRetrying = false;
	}

	/**
	 * Builds the second confirm page from message, split on '#', with SMS text in SMS mode. It
	 * does not change state.
	 */
	private void buildConfirmPanel() {
		confirmPanel = new RichText();
		confirmPanel.setOrigin(leftMargin, topY);
		confirmPanel.setSize(panelWidth, panelHeight);
		confirmPanel.appendText(message, "#", 0);

		if (priceMode == 1) {
			appendSmsInfo(confirmPanel, pendingItemType);
		}

		confirmPanel.computePages();
	}

	/**
	 * Builds the confirm page for a product and switches to STATE_CONFIRM. Per-type checks may
	 * instead show the failure page, or open the quick-buy countdown, and return before the state
	 * changes.
	 */
	private void buildPurchasePanel(byte itemType) {
		detailPanel = new RichText();
		detailPanel.setOrigin(leftMargin, topY);
		detailPanel.setSize(panelWidth, panelHeight);

		// A non-empty note for this menu position replaces the description. Otherwise the goods id
		// in column 4 is looked up in the item, equipment or material tables.
		if ((notes != null) && (entryIndex < notes.length) && !"".equals(notes[entryIndex])) {
			detailPanel.appendText(notes[entryIndex], null, 0xF8F4EE);
		} else {
			short itemId = TextUtil.parseShort(visibleEntries[selectedIndex][4]);
			if (itemType == itemTable[1][0]) {
				itemId = GameData.findItemIndex(itemId);
				if (itemId >= 0) {
					detailPanel.appendText(GameData.itemDescriptions[itemId], null, 0xF8F4EE);
				}
			} else if (itemType == itemTable[2][0]) {
				itemId = EquipData.indexOfId(itemId);
				if (itemId >= 0) {
					detailPanel.appendText(EquipData.describeItem(itemId), null, 0xF8F4EE);
				}
			} else if (itemType == itemTable[15][0]) {
				itemId = GameData.findMaterialIndex(itemId);
				detailPanel.appendText(GameData.materialDescriptions[itemId], null, 0xF8F4EE);
			}
		}

		StringBuffer message = new StringBuffer();
		int level;
		// Types 3 and 4 show the current multiplier once it is above 1 and the value after this
		// purchase, and they refuse once it has reached 5.
		if (itemType == itemTable[3][0]) {
			if (expBoost[2] > 1) {
				message.append(new StringBuffer().append("\u5f53\u524d\u62e5\u6709\u201c\u6c38\u4e45\u201d\u7684").append(expBoost[2]).append("\u500d\u7ecf\u9a8c\u7684\u673a\u4f1a").toString());
			}

			if (expBoost[2] >= 5) {
				showMessage(new StringBuffer().append("\u60a8\u5f53\u524d\u6709\u201c\u6c38\u4e45\u201d\u7684\u3001\u6700\u9ad8\u7684").append(expBoost[2]).append("\u500d\u7ecf\u9a8c\u7684\u673a\u4f1a\uff0c\u4e0d\u7528\u518d\u4e70\u4e86\uff01").toString());
				return;
			}

			message.append(new StringBuffer().append("#\u672c\u6b21\u8d2d\u4e70\u5c06\u62e5\u6709\u201c\u6c38\u4e45\u201d\u7684").append(expBoost[2] + 1).append("\u500d\u7ecf\u9a8c\u7684\u673a\u4f1a").toString());
		} else if (itemType == itemTable[4][0]) {
			if (dropBoost[2] > 1) {
				message.append(new StringBuffer().append("\u5f53\u524d\u62e5\u6709\u201c\u6c38\u4e45\u201d\u7684").append(dropBoost[2]).append("\u500d\u6389\u5b9d\u7387\u7684\u673a\u4f1a").toString());
			}

			if (dropBoost[2] >= 5) {
				showMessage(new StringBuffer().append("\u60a8\u5f53\u524d\u6709\u201c\u6c38\u4e45\u201d\u7684\u3001\u6700\u9ad8\u7684").append(dropBoost[2]).append("\u500d\u6389\u5b9d\u7387\u7684\u673a\u4f1a\uff0c\u4e0d\u7528\u518d\u4e70\u4e86\uff01").toString());
				return;
			}

			message.append(new StringBuffer().append("#\u672c\u6b21\u8d2d\u4e70\u5c06\u62e5\u6709\u201c\u6c38\u4e45\u201d\u7684").append(dropBoost[2] + 1).append("\u500d\u6389\u5b9d\u7387\u7684\u673a\u4f1a").toString());
		} else if (itemType == itemTable[5][0]) {
			if (featureOneUnlocked) {
				showMessage("\u60a8\u5df2\u5f00\u901a\u6b64\u529f\u80fd\uff0c\u4e0d\u7528\u518d\u4e70\u4e86\uff01");
				return;
			}
		} else if (itemType == itemTable[6][0]) {
			if (featureTwoUnlocked) {
				showMessage("\u60a8\u5df2\u5f00\u901a\u6b64\u529f\u80fd\uff0c\u4e0d\u7528\u518d\u4e70\u4e86\uff01");
				return;
			}
		} else if (itemType == itemTable[7][0]) {
			if (upgradeCounts[0] >= 2) {
				showMessage("\u62b1\u6b49\uff0c\u6b64\u9879\u670d\u52a1\uff08\u63d0\u5347\u5347\u7ea7\u5c5e\u6027\uff09\u6700\u591a\u8d2d\u4e702\u6b21");
				return;
			}

			message.append(upgradeCounts[0] > 0 ? new StringBuffer().append("\uff08\u5f53\u524d\u5347\u7ea7\u53ef\u83b7\u5f97").append(upgradeCounts[1]).append("\u70b9\u989d\u5916\u4fee\u4e3a\u70b9\uff09").toString() : "");
		} else if (itemType == itemTable[8][0]) {
			// Type 8 opens an 8000 countdown instead of a confirm page. The countdown object is
			// reused if it already exists, and it takes over keys and painting while quickBuyOpen
			// is set.
			if (Game.instance.world.quickBuy == null) {
				Game.instance.world.quickBuy = new Countdown(8000, 0);
			}

			Game.instance.world.quickBuy.start();
			Game.instance.world.quickBuyOpen = true;
			return;
		} else if (itemType == itemTable[9][0]) {
			if (heavenGiftLevel >= 3) {
				showMessage(new StringBuffer().append("\u60a8\u5f53\u524d\u51fa\u73b0\u201c\u5929\u8d50\u201d\u88c5\u5907\u6982\u7387\u5df2\u5230").append(heavenGiftLevel * 20).append("%\uff0c\u4e0d\u80fd\u518d\u4e70\u4e86\uff01").toString());
				return;
			}

			message.append(new StringBuffer().append("\uff08\u672c\u6b21\u8d2d\u4e70\u53ef\u5c06\u51fa\u73b0\u201c\u5929\u8d50\u201d\u88c5\u5907\u6982\u7387\u589e\u52a0\u5230").append(heavenGiftLevel * 20 + 20).append("%\uff09").toString());
		} else if (itemType == itemTable[14][0]) {
			if (featureFourUnlocked) {
				showMessage("\u60a8\u5df2\u5f00\u901a\u6b64\u529f\u80fd\uff0c\u4e0d\u7528\u518d\u4e70\u4e86\uff01");
				return;
			}
		} else if (itemType == itemTable[17][0]) {
			if (swordFlyLevel > 0) {
				showMessage("\u60a8\u5df2\u6709\u795e\u529f\u201c\u5fa1\u5251\u98de\u884c\u201d\uff0c\u4e0d\u7528\u518d\u4e70\u4e86\uff01");
				return;
			}

			// The flight animation starts at frame 4, centred horizontally at topY + 80, and the
			// text is moved down by 95 to make room for it.
			flyAnimation = new AnimatedSprite();
			flyAnimation.load("/av/nan_fly.av", "/av/pics", 0);
			flyAnimation.setFrame(4);
			animOffset = 95;
			this.confirmY = (short) (topY + 80);
			flyAnimation.setPosition(Game.instance.screenWidth >> 1, this.confirmY);
			detailPanel.appendText(new StringBuffer().append("\u9a7e\u9a6d\u98de\u5251\u81ea\u7531\u7ff1\u7fd4\uff08\u7a7f\u8d8a\u78b0\u649e\uff0c\u540c\u65f6\u4e0d\u9047\u654c\uff09\uff0c\u5e76\u6c38\u4e45\u589e\u52a0\u5168\u961f\u4eba\u5458\uff08\u5305\u62ec\u540e\u9762\u52a0\u5165\u961f\u4f0d\u7684\u4eba\uff09").append(BattleUnit.ATTR_NAMES[0]).append("\u6700\u5927\u503c").append(flyLimits[0][0]).append("\uff0c").append(BattleUnit.ATTR_NAMES[1]).append("\u6700\u5927\u503c").append(flyLimits[0][1]).append("\uff0c").append(BattleUnit.ATTR_NAMES[2]).append(flyLimits[0][2]).append("\uff0c").append(BattleUnit.ATTR_NAMES[3]).append(flyLimits[0][3]).append("\uff0c").append(BattleUnit.ATTR_NAMES[5]).append(flyLimits[0][4]).toString(), null, 0xFFDA26);
		} else if (itemType == itemTable[18][0]) {
			if (featureThreeUnlocked) {
				showMessage("\u60a8\u5df2\u5f00\u901a\u6b64\u529f\u80fd\uff0c\u4e0d\u7528\u518d\u4e70\u4e86\uff01");
				return;
			}
		} else if (itemType == itemTable[20][0]) {
			if (autoEnabled) {
				showMessage("\u60a8\u5df2\u5f00\u901a\u6b64\u529f\u80fd\uff0c\u4e0d\u7528\u518d\u4e70\u4e86\uff01");
				return;
			}
		} else if (itemType == itemTable[12][0]) {
			// Type 12 needs one free equipment slot per draw. Example with a limit of 40, 38 used
			// and 5 draws: 43 is over 40, so the page reports 2 free slots and asks for 5 to be
			// cleared.
			if ((GameData.countEquipBag() + buyCounts[entryIndex]) > GameData.defaultLowHpThreshold) {
				StringBuffer bagMsg;
				(bagMsg = new StringBuffer()).append("\u5305\u88f9\u4e2d\u88c5\u5907\u683c\u5b50");
				if ((GameData.defaultLowHpThreshold - GameData.countEquipBag()) > 0) {
					bagMsg.append("\u5269").append(GameData.defaultLowHpThreshold - GameData.countEquipBag()).append("\u683c");
				} else {
					bagMsg.append("\u5df2\u6ee1");
				}

				bagMsg.append("\uff0c\u8bf7\u6e05\u7406\u51fa").append(buyCounts[entryIndex]).append("\u683c\u5b50\u518d\u6765\u5427");
				showMessage(bagMsg.toString());
				return;
			}
		}

		// '#' separates the prompt from any earlier status text when the panel splits it.
		message.append("#\u662f\u5426\u8d2d\u4e70\uff1f");
		if (message.length() > 0) {
			detailPanel.appendText(message.toString(), "#", 0xFFDA26);
		}

		if (priceMode == 1) {
			appendSmsInfo(detailPanel, itemType);
		} else {
			level = 0;
			if (buyPrices != null) {
				level = buyPrices[entryIndex];
			}

			detailPanel.appendText(new StringBuffer().append("\uff08\u9700\u82b1\u8d39\u94f6\u4e24\uff1a").append(level).append("\uff09").toString(), null, 0);
		}

		// level is reused here as the panel height, which is reduced by the animation offset while
		// the flight animation is shown.
		level = panelHeight;
		if ((itemType == itemTable[17][0]) && (flyAnimation != null)) {
			level -= animOffset;
		}

		detailPanel.setSize(panelWidth, level);
		detailPanel.computePages();
		state = STATE_CONFIRM;
	}

	/** 追加短信点介绍、消费进度文字。 */
	public static void appendSmsInfo(RichText panel, byte type) {
		if ((totalSpent >= SmsConfig.maxPayTotal) && (SmsConfig.maxPayTotal > 0)) {
			panel.appendText(new StringBuffer().append("\u6ce8\uff1a\u60a8\u5df2\u6d88\u8d39\u5230").append(SmsConfig.maxPayTotal).append("\u5143\uff0c\u73b0\u5728\u6240\u6709\u7684\u8ba1\u8d39\u70b9\u90fd\u662f\u514d\u8d39\u7684\uff0c\u8c22\u8c22\u652f\u6301\uff01").toString(), null, 16711680);
		} else {
			if (currentSms == null) {
				currentSms = findSmsRecord(type);
			}

			if (currentSms != null) {
				StringBuffer msg = new StringBuffer();
				byte sentCount = TextUtil.parseByte(currentSms[1]);
				byte smsCount = TextUtil.parseByte(currentSms[8]);
				byte unitPrice = TextUtil.parseByte(currentSms[7]);
				msg.append("\u9700\u53d1\u9001");
				if (currentSms[2].equals("1")) {
					msg.append("1\u6761\u514d\u8d39\u77ed\u4fe1\u548c");
				}

				msg.append(new StringBuffer().append("").append(smsCount).append("\u6761\u6536\u8d39\u77ed\u4fe1\uff0c").append(unitPrice).append("\u5143/\u6761\uff0c\u5408\u8ba1").append(smsCount * unitPrice).append("\u5143(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u5ba2\u670d\u7535\u8bdd\uff1a12345678900").toString());
				panel.appendText(msg.toString(), null, 255);
				panel.appendText(currentSms[9], null, 0);
				msg.delete(0, msg.length());
				// With a free first message, the progress counts it too. Example with 2 paid
				// messages and none sent: before the free one it shows 0 sent and 3 left; after it
				// shows 1 sent and 2 left.
				if (currentSms[2].equals("1")) {
					if (smsRetrying) {
						msg.append(new StringBuffer().append("\u5df2\u6210\u529f\u53d1\u9001").append(sentCount).append("\u6761\uff0c\u8fd8\u9700\u53d1\u9001").append((smsCount - sentCount) + 1).append("\u6761").toString());
					} else {
						msg.append(new StringBuffer().append("\u5df2\u6210\u529f\u53d1\u9001").append(sentCount + 1).append("\u6761\uff0c\u8fd8\u9700\u53d1\u9001").append(smsCount - sentCount).append("\u6761").toString());
					}

					msg.append("\uff0c\u7b2c1\u6761\u514d\u8d39\u77ed\u4fe1\u662f\u7528\u6765\u63a5\u6536\u6e38\u620f\u4fe1\u606f");
				} else {
					msg.append(new StringBuffer().append("\u5df2\u6210\u529f\u53d1\u9001").append(sentCount).append("\u6761\uff0c\u8fd8\u9700\u53d1\u9001").append(smsCount - sentCount).append("\u6761").toString());
				}

				panel.appendText(msg.toString(), null, 255);
			}

			// Whenever a positive cap exists, the amount spent so far and the cap are added in
			// red.
			if (SmsConfig.maxPayTotal > 0) {
				panel.appendText(new StringBuffer().append("\u6ce8\uff1a\u60a8\u5df2\u6d88\u8d39").append(totalSpent).append("\u5143\uff0c\u672c\u6e38\u620f\u4e0a\u9650").append(SmsConfig.maxPayTotal).append("\u5143\uff0c\u8d85\u8fc7").append(SmsConfig.maxPayTotal).append("\u5143\u6240\u6709\u529f\u80fd\u514d\u8d39\uff0c\u8c22\u8c22\u652f\u6301\uff01").toString(), null, 16711680);
			}

		}
	}

	/**
	 * Record name used by saveState and loadState.
	 */
	private static String recordFile = "XD_D_Sms";

	static {
		// Both multipliers start at 1 with no purchases, and upgradeCounts has one counter and one
		// bonus, both 0. These lengths must match what saveState writes and loadState reads.
		expBoost = new short[] { 0, 0, 1 };
		dropBoost = new short[] { 0, 0, 1 };
		upgradeCounts = new byte[] { 0, 0 };
	}
}
