import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ScrollList {

	Vector items;
	byte scrollTop;
	byte visibleRows;
	byte itemCount;
	byte selectedIndex;
	int borderX;
	int borderY;
	int borderWidth;
	int borderHeight;
	int itemHeight;
	int itemSpacing;
	int itemWidth;
	int border;
	int textColor;

	public ScrollList() {
	}

	// Handles a key press while the map screen is active.
	public static void handleKey(int key) {
		if (Game.instance.scene.mode == 2) {
			if (Game.instance.scene.dialogOpen && Game.instance.scene.dialog != null) {
				Game.instance.scene.dialog.keyPressed(key);
				return;
			}
			if (Game.instance.scene.screen == 0) {
				if (Game.instance.scene.scriptRunner != null && Game.instance.scene.scriptRunner.running
						|| Game.instance.scene.messageBox != null && Game.instance.scene.messageBox.isShowing()
						|| Game.instance.busy) {
					return;
				}
				if (key == 8) {
					if (Game.instance.scene.scriptRunner.hasPending) {
						Game.instance.scene.scriptRunner.run(Game.instance.scene.scriptRunner.pendingScript);
						return;
					}
					if (Game.instance.scene.nearChest) {
						Chest chest = Game.instance.scene.chest;
						boolean unlocked = false;
						if (chest.lockType == 0) {
							unlocked = true;
						} else if (chest.lockType == 1) {
							if (!Skills.hasLockpick) {
								Game.instance.scene.offerSkill(Skills.skillInfo[24][0],
										"\u795e\u79d8\u9ad8\u7ea7\u5b9d\u7bb1\uff0c\u53ef\u80fd\u6697\u542b\u9ad8\u7ea7\u7269\u54c1\u548c\u88c5\u5907\uff0c\u9700\u5b66\u4f1a\u7edd\u6280\u201c\u4ed9\u98ce\u89e3\u9501\u624b\u201d\u65b9\u53ef\u5f00\u542f\uff0c\u662f\u5426\u73b0\u5728\u5f00\u542f\u8be5\u6280\u80fd\uff1f");
								return;
							}
							unlocked = true;
						}
						if (!unlocked) {
							Game.instance.showMessage("\u9501\u4f4f\u4e86", (byte) 0, 0);
							return;
						}
						if (chest.items != null && PlayerData.itemCount() >= PlayerData.maxItems) {
							Game.instance.showMessage("\u5305\u88f9\u4e2d\u9053\u5177\u683c\u5b50\u5df2\u6ee1\uff0c\u65e0\u6cd5\u5f00\u542f\u5b9d\u7bb1\uff0c\u8bf7\u53ca\u65f6\u6e05\u7406",
									(byte) 0, 0);
							return;
						}
						if (chest.materials != null && PlayerData.materialCount() >= PlayerData.maxMaterials) {
							Game.instance.showMessage("\u5305\u88f9\u4e2d\u6750\u6599\u683c\u5b50\u5df2\u6ee1\uff0c\u65e0\u6cd5\u5f00\u542f\u5b9d\u7bb1\uff0c\u8bf7\u53ca\u65f6\u6e05\u7406",
									(byte) 0, 0);
							return;
						}
						if (chest.equipment != null) {
							int total = 0;
							for (int j = 0; chest.equipment != null && j < chest.equipment.length; j++) {
								total += chest.equipment[j][1];
							}
							if (PlayerData.equipmentCount() + total > PlayerData.maxEquipment) {
								StringBuffer buffer = new StringBuffer();
								buffer.append("\u5305\u88f9\u4e2d\u88c5\u5907\u5bb9\u91cf");
								if (PlayerData.maxEquipment - PlayerData.equipmentCount() > 0) {
									buffer.append("\u5269").append(PlayerData.maxEquipment - PlayerData.equipmentCount());
								} else {
									buffer.append("\u5df2\u6ee1");
								}
								buffer.append("\uff0c\u65e0\u6cd5\u5f00\u542f\u5b9d\u7bb1\uff0c\u8bf7\u53ca\u65f6\u6e05\u7406");
								Game.instance.showMessage(buffer.toString(), (byte) 0, 0);
								return;
							}
						}
						if (Chest.openAnimated[Chest.indexOf(chest.id)] != 0) {
							chest.sprite.setFrame(0);
							chest.state = 2;
						} else {
							chest.state = 1;
						}
						if (!TextUtil.arrayContains(PlayerData.openedChests, chest.id)) {
							PlayerData.openedChests = TextUtil.arrayAppend(PlayerData.openedChests, chest.id);
						}
						Vector lines = new Vector();
						if (chest.money > 0) {
							lines.addElement(new StringBuffer().append("\u83b7\u5f97<2>\u94f6\u4e24").append(chest.money)
									.append("</>").toString());
							PlayerData.money += chest.money;
							chest.money = 0;
						}
						if (chest.items != null) {
							PlayerData.prepareItems();
							for (int j = 0; j < chest.items.length; j++) {
								short index = PlayerData.findItem(chest.items[j][0]);
								if (index >= 0) {
									lines.addElement(new StringBuffer().append("\u83b7\u5f97<2>").append(PlayerData.itemNames[index])
											.append(chest.items[j][1]).append("\u4e2a</>").toString());
									PlayerData.addItem(chest.items[j][0], chest.items[j][1]);
								}
							}
							chest.items = null;
						}
						if (chest.materials != null) {
							PlayerData.prepareMaterials();
							for (int j = 0; j < chest.materials.length; j++) {
								short index = PlayerData.findMaterial(chest.materials[j][0]);
								if (index >= 0) {
									lines.addElement(new StringBuffer().append("\u83b7\u5f97<2>").append(PlayerData.materialNames[index])
											.append(chest.materials[j][1]).append("\u4e2a</>").toString());
									PlayerData.addMaterial(chest.materials[j][0], chest.materials[j][1]);
								}
							}
							chest.materials = null;
						}
						if (chest.equipment != null) {
							Equipment.load();
							for (int j = 0; j < chest.equipment.length; j++) {
								short index = Equipment.indexOf(chest.equipment[j][0]);
								if (index >= 0) {
									lines.addElement(new StringBuffer().append("\u83b7\u5f97<2>").append(Equipment.names[index])
											.append(chest.equipment[j][1]).append("\u4ef6</>").toString());
									for (int k = 0; k < chest.equipment[j][1]; k++) {
										if (chest.equipment[j].length >= 3) {
											PlayerData.addEquipment(chest.equipment[j][0], chest.equipment[j][2]);
										} else {
											PlayerData.addEquipment(chest.equipment[j][0], -1);
										}
									}
								}
							}
							chest.equipment = null;
						}
						if (chest.treasures != null && Treasure.names != null && PlayerData.treasures != null) {
							for (int j = 0; j < chest.treasures.length; j++) {
								byte treasureId = chest.treasures[j];
								short index = Treasure.indexOf(treasureId);
								if (index >= 0) {
									byte count = (byte) PlayerData.treasures.length;
									for (int k = 0; k < count; k++) {
										if (PlayerData.treasures[k] != null && PlayerData.treasures[k].id == treasureId) {
											PlayerData.treasures[k].owned = true;
											lines.addElement(new StringBuffer().append("\u83b7\u5f97<2>\u7075\u5b9d ")
													.append(Treasure.names[index]).append("</>").toString());
										}
									}
								}
							}
							chest.treasures = null;
						}
						if (lines.size() <= 0) {
							lines.addElement("\u7a7a\u7bb1\u5b50");
						}
						lines.addElement(new StringBuffer().append("\u5f53\u524d\u8fd8\u6709<2>")
								.append(Chest.allChests.length - PlayerData.openedChests.length)
								.append("</>\u4e2a\u5b9d\u7bb1\u672a\u5f00\u542f\uff08\u5305\u62ec\u9690\u85cf\u5b9d\u7bb1\uff09\uff0c\u8bf7\u6ce8\u610f\u641c\u7d22\uff01")
								.toString());
						StringBuffer buffer = new StringBuffer();
						for (int j = 0; j < lines.size(); j++) {
							buffer.append(lines.elementAt(j));
							if (j != lines.size() - 1) {
								buffer.append("|");
							}
						}
						Game.instance.showMessage(buffer.toString(), (byte) 0, 0);
					} else if (Game.instance.scene.nearRole) {
						Role role = Game.instance.scene.role;
						boolean inParty = false;
						for (int j = 0; PlayerData.party != null && j < PlayerData.party.length; j++) {
							if (role == PlayerData.party[j]) {
								inParty = true;
							}
						}
						if (inParty) {
							return;
						}
						if (role.id > 0) {
							if (Config.releaseImages) {
								ImageLoader.clearCache();
							}
							String text = TextUtil.readTextFile(new StringBuffer().append("/bin/s").append(PlayerData.sceneId)
									.append("c.txt").toString());
							if (text == null) {
								return;
							}
							String roleBlock = TextUtil.between(text,
									new StringBuffer().append("role").append(role.id).append(":").toString(),
									new StringBuffer().append("role").append(role.id).append("End").toString());
							byte groupCount = TextUtil.readByte(roleBlock, "amount");
							// a group without phases (or only phase 0) is the fallback script
							String[][] defaultScript = null;
							for (byte k = 0; k < groupCount; k++) {
								String group = TextUtil.between(roleBlock,
										new StringBuffer().append("group").append(k + 1).append(":").toString(),
										new StringBuffer().append("group").append(k + 1).append("End").toString());
								byte[] phases = TextUtil.readBytes(group, "phase");
								if (phases == null || phases != null && phases.length == 1 && phases[0] == 0) {
									defaultScript = TextUtil.readBlock(group, "script:", "scriptEnd", null);
									break;
								}
							}
							boolean found = false;
							String[][] commands = null;
							for (byte k = 0; k < groupCount; k++) {
								String group = TextUtil.between(roleBlock,
										new StringBuffer().append("group").append(k + 1).append(":").toString(),
										new StringBuffer().append("group").append(k + 1).append("End").toString());
								if (TextUtil.byteArrayContains(TextUtil.readBytes(group, "phase"), PlayerData.storyPhase)) {
									commands = TextUtil.readBlock(group, "script:", "scriptEnd", null);
									found = true;
									break;
								}
							}
							if (!found && defaultScript != null) {
								commands = defaultScript;
								found = true;
							}
							if (found && commands != null) {
								Script script = new Script();
								script.commands = commands;
								script.owner = role;
								Game.instance.scene.scriptRunner.run(script);
							}
							return;
						}
						return;
					}
				} else if (key == KeyCodes.softLeft) {
					if (!Game.instance.busy && !Game.instance.scene.dialogOpen && !Game.instance.scene.messageBox.isShowing()
							&& (Game.instance.scene.scriptRunner == null || !Game.instance.scene.scriptRunner.running)) {
						if (Game.instance.scene.popupView == null) {
							Game.instance.scene.shopMenu = false;
							Game.instance.scene.hidePanels();
							if (Config.releaseImages) {
								ImageLoader.clearCache();
							}
							if (Config.gcBeforeMenu) {
								try {
									System.gc();
									Thread.sleep(200L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							Game.instance.scene.gameView = new GameView();
							Game.instance.scene.screen = 1;
							GameView.members = PlayerData.getMembers();
							if (GameView.selectedMember > GameView.members.length - 1) {
								GameView.selectedMember = 0;
							}
							Game.instance.scene.gameView.init();
							Game.instance.scene.gameView.visible = true;
						}
						return;
					}
				} else if (key == KeyCodes.softRight) {
					if (!Game.instance.busy && !Game.instance.scene.dialogOpen && !Game.instance.scene.messageBox.isShowing()
							&& (Game.instance.scene.scriptRunner == null || !Game.instance.scene.scriptRunner.running)
							&& MapState.shopEnabled) {
						Game.instance.scene.shopMenu = true;
						Game.instance.scene.hidePanels();
						if (Config.releaseImages) {
							ImageLoader.clearCache();
						}
						Game.instance.scene.menuItems = new String[]{"\u8d85\u503c\u670d\u52a1", "\u968f\u8eab\u5546\u5e97",
								"\u793c\u5305\u5956\u52b1"};
						Game.instance.scene.screen = 5;
						return;
					}
				} else if (key == 57 && !MapState.transitioning) {
					if (Skills.flyLevel <= 0 && !Config.freeFlight) {
						Game.instance.scene.offerSkillWithCost(Skills.skillInfo[17][0],
								new StringBuffer()
								.append("\u201c\u5fa1\u5251\u98de\u884c\u201d\u4ed9\u672f\uff0c\u4f7f\u60a8\u53ef\u4ee5\u811a\u8e0f\u8d85\u70ab\u201c\u98de\u5251\u201d\uff0c\u9068\u6e38\u5929\u5730\uff0c\u4e0d\u518d\u53d7\u5730\u9762\u7684\u9650\u5236\uff0c\u5e76\u6c38\u4e45\u589e\u52a0\u5168\u961f\u4eba\u5458\uff08\u5305\u62ec\u540e\u9762\u52a0\u5165\u961f\u4f0d\u7684\u4eba\uff09")
								.append(Role.attributeNames[0]).append("\u6700\u5927\u503c").append(Skills.skillBonuses[0][0]).append("\uff0c")
								.append(Role.attributeNames[1]).append("\u6700\u5927\u503c").append(Skills.skillBonuses[0][1]).append("\uff0c")
								.append(Role.attributeNames[2]).append(Skills.skillBonuses[0][2]).append("\uff0c").append(Role.attributeNames[3])
								.append(Skills.skillBonuses[0][3]).append("\uff0c").append(Role.attributeNames[5]).append(Skills.skillBonuses[0][4])
								.append("\uff08\u63099\u952e\u4f7f\u7528\uff09\uff0c\u662f\u5426\u5b66\u4e60\u6b64\u4ed9\u672f\uff1f")
								.toString(), 0);
						return;
					}
					if (MapState.flying) {
						if (!MapState.canLand()) {
							Game.instance.showMessage("\u62b1\u6b49\uff0c\u6b64\u5904\u4e0d\u53ef\u964d\u843d\uff0c\u8bf7\u6362\u4e00\u4e2a\u4f4d\u7f6e\uff01",
									(byte) 0, 0);
							return;
						}
						PlayerData.party[0].sprite.setAction(5);
						PlayerData.party[0].sprite.setFrame(0);
						MapState.transitioning = true;
						return;
					}
					if (!MapState.canFly()) {
						StringBuffer buffer = new StringBuffer();
						buffer.append("\u62b1\u6b49\uff0c\u8be5\u573a\u666f\u4e0d\u53ef\u4f7f\u7528<1>");
						if (Skills.flyLevel == 1) {
							buffer.append("\u201c\u5fa1\u5251\u98de\u884c\u201d");
						}
						buffer.append("</>");
						Game.instance.showMessage(buffer.toString(), (byte) 0, 0);
						return;
					}
					PlayerData.party[0].moveTo(PlayerData.party[0].x, PlayerData.party[0].y, PlayerData.party[0].direction);
					if (MapState.flying || MapState.takeoffReady) {
						PlayerData.party[0].sprite.setAction(4);
						PlayerData.party[0].sprite.setFrame(0);
						MapState.transitioning = true;
						return;
					}
				} else if (key == 55) {
					Config.hotkeyPressed = true;
					Game.instance.scene.hotkeyHint = false;
				}
			}
		}
	}

	public ScrollList( int borderX, int borderY, int borderWidth, int borderHeight, int itemSpacing, int itemWidth, int textColor) {
		scrollTop = 0;
		selectedIndex = 0;
		border = 5;
		items = new Vector();
		this.borderX = borderX;
		this.borderY = borderY;
		this.borderWidth = borderWidth;
		this.borderHeight = borderHeight;
		this.itemSpacing = itemSpacing;
		this.itemHeight = itemSpacing + TextUtil.fontHeight;
		this.itemWidth = itemWidth;
		this.textColor = textColor;
	}

	public void addItems(String[] items) {
		for (byte i = 0; i < items.length; i++) {
			this.items.addElement(items[i]);
		}
	}

	public void paint(Graphics g, boolean alignCenter, boolean highlightSelection, int anchor) {
		if (!this.items.isEmpty()) {
			itemCount = (byte) items.size();
			visibleRows = (byte) ((borderHeight - 2 * border) / itemHeight);
			if (alignCenter && visibleRows > itemCount) {
				visibleRows = itemCount;
				short dif = (short) ((borderHeight - visibleRows * itemHeight - 2* border) / 2);
				if (dif > 0) {
					border += dif;
				}
			}
			// check if we need to scroll
			if (selectedIndex < scrollTop)
				scrollTop = selectedIndex;
			if (selectedIndex > scrollTop + visibleRows - 1)
				scrollTop = (byte) (selectedIndex - visibleRows + 1);
			final int originX;
			final int textWidth;
			if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
				originX = borderX + 10;
				textWidth = itemWidth - 10;
			} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
				originX = borderX + (borderWidth)/2;
				textWidth = itemWidth;
			} else {
				originX = borderX;
				textWidth = itemWidth;
			}
			for (int i = scrollTop; i < itemCount && i < (scrollTop + visibleRows); i++) {
				String item = (String) items.elementAt(i);
				if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
					if (selectedIndex == i) {
						GameView.paintPanel(g, borderX, borderY + border + ((i - scrollTop) * itemHeight), 
								borderWidth - 10 - 4, TextUtil.fontHeight);
						if (TextUtil.font.stringWidth(item) > textWidth) {
							g.setClip(originX, borderY + border + ((i - scrollTop) * itemHeight), textWidth, TextUtil.fontHeight);
							TextRenderer.drawText(g, item, originX, borderY + border + ((i - scrollTop) * itemHeight), textWidth, TextUtil.fontHeight, 2, 1, 0xFFE25C, 0xEE7217);
						} else {
							TextUtil.drawText(g, item, originX, borderY + border + ((i - scrollTop) * itemHeight), 0xFFE25C, 0xEE7217, anchor);
						}
						if (TextUtil.font.stringWidth(item) > textWidth) {
							g.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
						}
					} else {
						g.setColor(textColor);
						if (TextUtil.font.stringWidth(item) > textWidth) {
							g.setClip(originX, borderY + border + ((i - scrollTop) * itemHeight), textWidth, TextUtil.fontHeight);
						}						
						g.drawString(item, originX, borderY + border + ((i - scrollTop) * itemHeight), anchor);
						if (TextUtil.font.stringWidth(item) > textWidth) {
							g.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
						}
					}
					if (itemCount > visibleRows) {
						TextRenderer.drawScrollBar(g, borderX + borderWidth, borderY + border, visibleRows * itemHeight, ItemList.scrollTrackColor,
								ItemList.scrollThumbColor, visibleRows * 100 / itemCount, scrollTop * 100 / (itemCount - visibleRows), 3);
					}
				} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
					if (selectedIndex == i) {
						GameView.paintPanel(g, borderX + borderWidth/2 - itemWidth/2, borderY + border + ((i - scrollTop) * itemHeight), itemWidth, TextUtil.fontHeight);
						TextUtil.drawText(g, item, originX, borderY + border + ((i - scrollTop) * itemHeight), 0xFFE25C, 0xEE7217, anchor);
					} else {
						g.setColor(textColor);
						g.drawString(item, originX, borderY + border + ((i - scrollTop) * itemHeight), anchor);
					}
					if (itemCount > visibleRows) {
						TextRenderer.drawScrollBar(g, borderX + borderWidth + 4, borderY + border, visibleRows * itemHeight - itemSpacing, ItemList.scrollTrackColor,
								ItemList.scrollThumbColor, visibleRows * 100 / itemCount, scrollTop * 100 / (itemCount - visibleRows), 3);
					}
				}
			}
		}
	}
}
