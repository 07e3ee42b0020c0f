import javax.microedition.lcdui.Canvas;

/** 礼包奖励：按累计消费金额（ShopScreen.totalSpent）分档的礼包，消费达到某档后可领取一次该档奖励，已领取的档位记录在 claimed 中，随购买记录一起保存。 */
public final class GiftScreen {
	// 已领取礼包的档位（消费金额），保存在购买记录 XD_D_Sms 中
	static short[] claimed;
	// 0=礼包列表, 1=礼包详情
	byte page;
	// 礼包列表，由 GameScene 按 titles 创建
	ScrollList list;
	String[] titles;
	// 每档的奖励："类型,编号,数量|…"，类型同商店：1 道具, 2 装备, 15 材料, 8 银两（"8,数量"）
	String[] rewards;
	// 每档需达到的消费金额（元）
	short[] costs;
	// 礼包详情，由 GameScene 创建
	RichText detail;

	public final void open() {
		String[][] rows = TextUtil.parseTable(TextUtil.readText("/bin/gift.txt"), "gift:", "end", null, "\t");
		for (int i = 0; rows != null && i < rows.length; i++) {
			costs = TextUtil.append(costs, TextUtil.parseShort(rows[i][0]));
			titles = TextUtil.append(titles, rows[i][1]);
			rewards = TextUtil.append(rewards, rows[i][2]);
		}

		GameData.loadItemData();
		GameData.loadMaterialData();
		EquipData.loadData();
		page = 0;
		detail = null;
	}

	/** 把奖励串转成显示用的文字，每项一行。 */
	static String[] parseRewards(String rewards) {
		short[][] entries = TextUtil.parseShortTable(rewards, "|", ",");
		String[] lines = null;
		for (int i = 0; entries != null && i < entries.length; i++) {
			short[] e = entries[i];
			short index;
			String line = null;
			if (e[0] == ShopScreen.itemTable[8][0]) {
				line = "银两：" + e[1];
			} else if (e[0] == ShopScreen.itemTable[1][0]) {
				if ((index = GameData.findItemIndex(e[1])) >= 0) {
					line = "道具：" + GameData.itemNames[index] + "×" + e[2];
				}
			} else if (e[0] == ShopScreen.itemTable[2][0]) {
				if ((index = EquipData.indexOfId(e[1])) >= 0) {
					line = "装备：" + EquipData.itemNames[index] + "×" + e[2];
				}
			} else if (e[0] == ShopScreen.itemTable[15][0]) {
				if ((index = GameData.findMaterialIndex(e[1])) >= 0) {
					line = "材料：" + GameData.materialNames[index] + "×" + e[2];
				}
			}

			if (line != null) {
				lines = TextUtil.append(lines, line);
			}
		}

		return lines;
	}

	public final void keyPressed(int key) {
		TextRenderer.reset();
		if (this.page == 0) {
			if (key == KeyCode.rightSoft) {
				Game.instance.world.giftScreen = null;
				Game.instance.world.subMode = 5;
			} else if (this.list == null || this.titles == null) {
				return;
			} else if ((key == Canvas.FIRE) || (key == KeyCode.leftSoft)) {
				this.page = 1;
				this.detail = null;
			} else if (key == Canvas.UP) {
				this.list.selectedIndex = (byte) (this.list.selectedIndex > 0 ? this.list.selectedIndex - 1 : this.titles.length - 1);
			} else if (key == Canvas.DOWN) {
				this.list.selectedIndex = (byte) (this.list.selectedIndex < this.titles.length - 1 ? this.list.selectedIndex + 1 : 0);
			}
		} else if (this.page == 1) {
			if (key == KeyCode.rightSoft) {
				this.page = 0;
				this.detail = null;
			} else if ((key == Canvas.FIRE) || (key == KeyCode.leftSoft)) {
				this.claim(this.list.selectedIndex);
			} else if (((key == Canvas.UP) || (key == Canvas.DOWN)) && (this.detail != null)) {
				this.detail.turnPage(key);
			}
		}
	}

	/** 领取第 index 档礼包：需已达到该档消费金额且尚未领取；奖励放入包裹后保存到第1个记录。 */
	private void claim(int index) {
		short cost = this.costs[index];
		if (ShopScreen.totalSpent < cost || TextUtil.contains(claimed, cost)) {
			return;
		}

		short[][] entries = TextUtil.parseShortTable(this.rewards[index], "|", ",");
		int equips = 0;
		for (int i = 0; entries != null && i < entries.length; i++) {
			if (entries[i][0] == ShopScreen.itemTable[2][0]) {
				equips += entries[i][2];
			}
		}

		if (GameData.countEquipBag() + equips > GameData.equipCapacity || GameData.countUsableItems() >= GameData.itemCapacity || GameData.countStuffKinds() >= GameData.materialCapacity) {
			Game.instance.showDialog("包裹已满，请清理后再来领取", (byte) 0, 0);
			return;
		}

		for (int i = 0; entries != null && i < entries.length; i++) {
			short[] e = entries[i];
			if (e[0] == ShopScreen.itemTable[8][0]) {
				GameData.money += e[1];
			} else if (e[0] == ShopScreen.itemTable[1][0]) {
				GameData.addItem(e[1], e[2]);
			} else if (e[0] == ShopScreen.itemTable[2][0]) {
				for (int j = 0; j < e[2]; j++) {
					GameData.addEquip(e[1], -1);
				}
			} else if (e[0] == ShopScreen.itemTable[15][0]) {
				GameData.addStuff(e[1], e[2]);
			}
		}

		claimed = TextUtil.append(claimed, cost);
		ShopScreen.saveState();
		GameData.writeSaveSlot(0);
		Game.instance.showDialog("领取成功，已保存到第1个记录，谢谢支持！", (byte) 0, 0);
		this.detail = null;
	}
}
