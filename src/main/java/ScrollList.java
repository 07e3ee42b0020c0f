/*
 * Holds a vertical, scrollable list of strings drawn inside a bordered box, and also carries the
 * map screen's key handler. The constructor fixes the geometry and addItems appends entries. paint
 * recomputes how many rows fit and moves scrollTop so selectedIndex stays visible. It then draws
 * each visible row, highlights the selected one and adds a scroll bar when there are more entries
 * than rows. handleKey is static and independent of any list: it reads and changes the shared
 * Game.instance.world and GameData state to open chests, start role scripts, open menus and toggle
 * flight.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ScrollList {

	/**
	 * Entries are Strings; paint casts each element back to String.
	 */
	Vector items;
	/**
	 * Index of the first visible row, adjusted by paint before drawing; counts and indices are
	 * bytes, so the list works only up to 127 entries.
	 */
	byte scrollTop;
	/**
	 * Recomputed on every paint from borderHeight, border and itemHeight.
	 */
	byte visibleRows;
	byte itemCount;
	byte selectedIndex;
	int borderX;
	int borderY;
	int borderWidth;
	int borderHeight;
	/**
	 * Row pitch: the font height plus itemSpacing, set in the constructor.
	 */
	int itemHeight;
	int itemSpacing;
	int itemWidth;
	/**
	 * Inner top margin, 5 at construction; a centered paint adds the spare height to it.
	 */
	int border;
	int textColor;

	public ScrollList() {
	}

	// Handles a key press while the map screen is active.
	public static void handleKey(int key) {
		// Only mode 2 is handled. An open dialog box receives every key first, and in subMode 0 a
		// running event script, a visible popup or a message swallows the key.
		if (Game.instance.world.mode == 2) {
			if (Game.instance.world.dialogOpen && Game.instance.world.dialogBox != null) {
				Game.instance.world.dialogBox.keyPressed(key);
				return;
			}
			if (Game.instance.world.subMode == 0) {
				if (Game.instance.world.eventScript != null && Game.instance.world.eventScript.running
						|| Game.instance.world.popup != null && Game.instance.world.popup.isShowing()
						|| Game.instance.messageShowing) {
					return;
				}
				if (key == Canvas.FIRE) {
					// A pending script takes precedence over any chest or role interaction, and a
					// nearby chest takes precedence over a nearby role.
					if (Game.instance.world.eventScript.hasPending) {
						Game.instance.world.eventScript.run(Game.instance.world.eventScript.pendingScript);
						return;
					}
					if (Game.instance.world.hasNearbyChest) {
						TreasureBox chest = Game.instance.world.nearbyChest;
						boolean unlocked = false;
						// Lock type 0 is open; type 1 opens only once the special unlock is owned,
						// otherwise a purchase offer is shown; any other type stays locked.
						if (chest.lockType == 0) {
							unlocked = true;
						} else if (chest.lockType == 1) {
							if (!ShopScreen.specialUnlocked) {
								Game.instance.world.offerPurchase(ShopScreen.itemTable[24][0],
										"\u795e\u79d8\u9ad8\u7ea7\u5b9d\u7bb1\uff0c\u53ef\u80fd\u6697\u542b\u9ad8\u7ea7\u7269\u54c1\u548c\u88c5\u5907\uff0c\u9700\u5b66\u4f1a\u7edd\u6280\u201c\u4ed9\u98ce\u89e3\u9501\u624b\u201d\u65b9\u53ef\u5f00\u542f\uff0c\u662f\u5426\u73b0\u5728\u5f00\u542f\u8be5\u6280\u80fd\uff1f");
								return;
							}
							unlocked = true;
						}
						if (!unlocked) {
							Game.instance.showDialog("\u9501\u4f4f\u4e86", (byte) 0, 0);
							return;
						}
						// All capacity checks run before anything is granted, so a chest that
						// would not fit stays unopened. Items and materials only need their
						// current count below capacity; equips are checked against the pieces to
						// be added.
						if (chest.items != null && GameData.countUsableItems() >= GameData.itemCapacity) {
							Game.instance.showDialog("\u5305\u88f9\u4e2d\u9053\u5177\u683c\u5b50\u5df2\u6ee1\uff0c\u65e0\u6cd5\u5f00\u542f\u5b9d\u7bb1\uff0c\u8bf7\u53ca\u65f6\u6e05\u7406",
									(byte) 0, 0);
							return;
						}
						if (chest.materials != null && GameData.countStuffKinds() >= GameData.materialCapacity) {
							Game.instance.showDialog("\u5305\u88f9\u4e2d\u6750\u6599\u683c\u5b50\u5df2\u6ee1\uff0c\u65e0\u6cd5\u5f00\u542f\u5b9d\u7bb1\uff0c\u8bf7\u53ca\u65f6\u6e05\u7406",
									(byte) 0, 0);
							return;
						}
						if (chest.equips != null) {
							// Sums the piece counts in column 1; for example, rows {a,2} and {b,3}
							// need 5 free equip slots.
							int total = 0;
							for (int j = 0; chest.equips != null && j < chest.equips.length; j++) {
								total += chest.equips[j][1];
							}
							if (GameData.countEquipBag() + total > GameData.equipCapacity) {
								StringBuffer buffer = new StringBuffer();
								buffer.append("\u5305\u88f9\u4e2d\u88c5\u5907\u5bb9\u91cf");
								// Shows the number of free slots when it is positive, otherwise a
								// full marker.
								if (GameData.equipCapacity - GameData.countEquipBag() > 0) {
									buffer.append("\u5269").append(GameData.equipCapacity - GameData.countEquipBag());
								} else {
									buffer.append("\u5df2\u6ee1");
								}
								buffer.append("\uff0c\u65e0\u6cd5\u5f00\u542f\u5b9d\u7bb1\uff0c\u8bf7\u53ca\u65f6\u6e05\u7406");
								Game.instance.showDialog(buffer.toString(), (byte) 0, 0);
								return;
							}
						}
						// Animated chests restart their animation at sub-frame 0 in state 2; the
						// others go straight to state 1.
						if (TreasureBox.boxAnimated[TreasureBox.indexOfCode(chest.id)] != 0) {
							chest.boxAnimation.setSubFrame(0);
							chest.state = 2;
						} else {
							chest.state = 1;
						}
						// The id is recorded only once, so reopening a chest does not distort the
						// unopened count shown below.
						if (!TextUtil.contains(GameData.openedChests, chest.id)) {
							GameData.openedChests = TextUtil.append(GameData.openedChests, chest.id);
						}
						Vector lines = new Vector();
						// Each reward type is granted, logged as one line, then cleared on the
						// chest, so opening it again yields nothing more.
						if (chest.money > 0) {
							lines.addElement(new StringBuffer().append("\u83b7\u5f97<2>\u94f6\u4e24").append(chest.money)
									.append("</>").toString());
							GameData.money += chest.money;
							chest.money = 0;
						}
						if (chest.items != null) {
							GameData.loadItemData();
							for (int j = 0; j < chest.items.length; j++) {
								// Ids missing from the item table are skipped, neither shown nor
								// granted.
								short index = GameData.findItemIndex(chest.items[j][0]);
								if (index >= 0) {
									lines.addElement(new StringBuffer().append("\u83b7\u5f97<2>").append(GameData.itemNames[index])
											.append(chest.items[j][1]).append("\u4e2a</>").toString());
									GameData.addItem(chest.items[j][0], chest.items[j][1]);
								}
							}
							chest.items = null;
						}
						if (chest.materials != null) {
							GameData.loadMaterialData();
							for (int j = 0; j < chest.materials.length; j++) {
								short index = GameData.findMaterialIndex(chest.materials[j][0]);
								if (index >= 0) {
									lines.addElement(new StringBuffer().append("\u83b7\u5f97<2>").append(GameData.materialNames[index])
											.append(chest.materials[j][1]).append("\u4e2a</>").toString());
									GameData.addStuff(chest.materials[j][0], chest.materials[j][1]);
								}
							}
							chest.materials = null;
						}
						if (chest.equips != null) {
							EquipData.loadData();
							for (int j = 0; j < chest.equips.length; j++) {
								short index = EquipData.indexOfId(chest.equips[j][0]);
								if (index >= 0) {
									lines.addElement(new StringBuffer().append("\u83b7\u5f97<2>").append(EquipData.itemNames[index])
											.append(chest.equips[j][1]).append("\u4ef6</>").toString());
									// Each piece is added separately; an optional third column is
									// passed to addEquip for every piece, otherwise -1 is passed.
									for (int k = 0; k < chest.equips[j][1]; k++) {
										if (chest.equips[j].length >= 3) {
											GameData.addEquip(chest.equips[j][0], chest.equips[j][2]);
										} else {
											GameData.addEquip(chest.equips[j][0], -1);
										}
									}
								}
							}
							chest.equips = null;
						}
						// Artifacts are activated, not added: each owned artifact slot whose
						// typeId matches is marked active and reported, so an entry with no
						// matching slot gives nothing.
						if (chest.artifacts != null && Artifact.names != null && GameData.artifacts != null) {
							for (int j = 0; j < chest.artifacts.length; j++) {
								byte treasureId = chest.artifacts[j];
								short index = Artifact.indexOfId(treasureId);
								if (index >= 0) {
									byte count = (byte) GameData.artifacts.length;
									for (int k = 0; k < count; k++) {
										if (GameData.artifacts[k] != null && GameData.artifacts[k].typeId == treasureId) {
											GameData.artifacts[k].active = true;
											lines.addElement(new StringBuffer().append("\u83b7\u5f97<2>\u7075\u5b9d ")
													.append(Artifact.names[index]).append("</>").toString());
										}
									}
								}
							}
							chest.artifacts = null;
						}
						// A chest that yielded nothing still gets one line, so the dialog is never
						// empty.
						if (lines.size() <= 0) {
							lines.addElement("\u7a7a\u7bb1\u5b50");
						}
						// Remaining count is the total number of box codes minus the opened ids;
						// for example, 40 codes with 12 opened reports 28.
						lines.addElement(new StringBuffer().append("\u5f53\u524d\u8fd8\u6709<2>")
								.append(TreasureBox.boxCodes.length - GameData.openedChests.length)
								.append("</>\u4e2a\u5b9d\u7bb1\u672a\u5f00\u542f\uff08\u5305\u62ec\u9690\u85cf\u5b9d\u7bb1\uff09\uff0c\u8bf7\u6ce8\u610f\u641c\u7d22\uff01")
								.toString());
						// Lines are joined with '|' between them and none after the last.
						StringBuffer buffer = new StringBuffer();
						for (int j = 0; j < lines.size(); j++) {
							buffer.append(lines.elementAt(j));
							if (j != lines.size() - 1) {
								buffer.append("|");
							}
						}
						Game.instance.showDialog(buffer.toString(), (byte) 0, 0);
					} else if (Game.instance.world.hasNearbyRole) {
						BattleUnit role = Game.instance.world.nearbyRole;
						boolean inParty = false;
						// Party members never start a script; the key is consumed with no effect.
						for (int j = 0; GameData.party != null && j < GameData.party.length; j++) {
							if (role == GameData.party[j]) {
								inParty = true;
							}
						}
						if (inParty) {
							return;
						}
						// Only roles with an id above 0 have scripts. For scene 3 the file read is
						// /bin/s3c.txt, holding a roleN: to roleNEnd block for each role.
						if (role.id > 0) {
							if (Config.autoClearCache) {
								ImageLoader.clearCache();
							}
							String text = TextUtil.readText(new StringBuffer().append("/bin/s").append(GameData.currentScene)
									.append("c.txt").toString());
							if (text == null) {
								return;
							}
							String roleBlock = TextUtil.getSection(text,
									new StringBuffer().append("role").append(role.id).append(":").toString(),
									new StringBuffer().append("role").append(role.id).append("End").toString());
							byte groupCount = TextUtil.getByte(roleBlock, "amount");
							// a group without phases (or only phase 0) is the fallback script
							String[][] defaultScript = null;
							// First pass: the first group with no phase list, or a list holding
							// only 0, becomes the fallback script.
							for (byte k = 0; k < groupCount; k++) {
								String group = TextUtil.getSection(roleBlock,
										new StringBuffer().append("group").append(k + 1).append(":").toString(),
										new StringBuffer().append("group").append(k + 1).append("End").toString());
								byte[] phases = TextUtil.getBytes(group, "phase");
								if (phases == null || phases != null && phases.length == 1 && phases[0] == 0) {
									defaultScript = TextUtil.parseTable(group, "script:", "scriptEnd", null);
									break;
								}
							}
							boolean found = false;
							String[][] commands = null;
							// Second pass: the first group whose phase list contains the current
							// GameData.phase wins; when the phase is 0, a group listing only 0
							// also matches here.
							for (byte k = 0; k < groupCount; k++) {
								String group = TextUtil.getSection(roleBlock,
										new StringBuffer().append("group").append(k + 1).append(":").toString(),
										new StringBuffer().append("group").append(k + 1).append("End").toString());
								if (TextUtil.contains(TextUtil.getBytes(group, "phase"), GameData.phase)) {
									commands = TextUtil.parseTable(group, "script:", "scriptEnd", null);
									found = true;
									break;
								}
							}
							// The fallback is used only when no group matched the phase; if
							// neither exists, nothing runs.
							if (!found && defaultScript != null) {
								commands = defaultScript;
								found = true;
							}
							if (found && commands != null) {
								// The new script is owned by the role and runs on the world's
								// shared event script.
								Script script = new Script();
								script.commands = commands;
								script.owner = role;
								Game.instance.world.eventScript.run(script);
							}
							return;
						}
						return;
					}
				} else if (key == KeyCode.leftSoft) {
					// Left soft opens the main menu only when nothing modal is showing and no menu
					// view exists yet.
					if (!Game.instance.messageShowing && !Game.instance.world.dialogOpen && !Game.instance.world.popup.isShowing()
							&& (Game.instance.world.eventScript == null || !Game.instance.world.eventScript.running)) {
						if (Game.instance.world.menuView == null) {
							// Left soft sets needsMapRefresh to false; right soft sets it to true.
							Game.instance.world.needsMapRefresh = false;
							Game.instance.world.unloadIfLowMemory();
							if (Config.autoClearCache) {
								ImageLoader.clearCache();
							}
							// Optional collection followed by a 200 ms pause before the menu is
							// built.
							if (Config.gcPause) {
								try {
									System.gc();
									Thread.sleep(200L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							Game.instance.world.menuView = new GameView();
							Game.instance.world.subMode = 1;
							GameView.characters = GameData.getPartyMembersInBattle();
							// Resets the selected character when the list of party members in
							// battle is shorter than the current index; for example, charIndex 3
							// with 2 members becomes 0.
							if (GameView.charIndex > GameView.characters.length - 1) {
								GameView.charIndex = 0;
							}
							Game.instance.world.menuView.loadScreen();
							Game.instance.world.menuView.active = true;
						}
						return;
					}
				} else if (key == KeyCode.rightSoft) {
					if (!Game.instance.messageShowing && !Game.instance.world.dialogOpen && !Game.instance.world.popup.isShowing()
							&& (Game.instance.world.eventScript == null || !Game.instance.world.eventScript.running)
							&& GameScene.inputEnabled) {
						Game.instance.world.needsMapRefresh = true;
						Game.instance.world.unloadIfLowMemory();
						if (Config.autoClearCache) {
							ImageLoader.clearCache();
						}
						// Three menu entries, shown while subMode is 5.
						Game.instance.world.menuItems = new String[]{"\u8d85\u503c\u670d\u52a1", "\u968f\u8eab\u5546\u5e97",
								"\u793c\u5305\u5956\u52b1"};
						Game.instance.world.subMode = 5;
						return;
					}
				} else if (key == Canvas.KEY_NUM9 && !GameScene.flightChanging) {
					// Without the learned skill, and unless freeFlight is set, the key offers the
					// purchase instead.
					if (ShopScreen.swordFlyLevel <= 0 && !Config.freeFlight) {
						Game.instance.world.offerPurchaseWithCost(ShopScreen.itemTable[17][0],
								new StringBuffer()
								.append("\u201c\u5fa1\u5251\u98de\u884c\u201d\u4ed9\u672f\uff0c\u4f7f\u60a8\u53ef\u4ee5\u811a\u8e0f\u8d85\u70ab\u201c\u98de\u5251\u201d\uff0c\u9068\u6e38\u5929\u5730\uff0c\u4e0d\u518d\u53d7\u5730\u9762\u7684\u9650\u5236\uff0c\u5e76\u6c38\u4e45\u589e\u52a0\u5168\u961f\u4eba\u5458\uff08\u5305\u62ec\u540e\u9762\u52a0\u5165\u961f\u4f0d\u7684\u4eba\uff09")
								.append(BattleUnit.ATTR_NAMES[0]).append("\u6700\u5927\u503c").append(ShopScreen.flyLimits[0][0]).append("\uff0c")
								.append(BattleUnit.ATTR_NAMES[1]).append("\u6700\u5927\u503c").append(ShopScreen.flyLimits[0][1]).append("\uff0c")
								.append(BattleUnit.ATTR_NAMES[2]).append(ShopScreen.flyLimits[0][2]).append("\uff0c").append(BattleUnit.ATTR_NAMES[3])
								.append(ShopScreen.flyLimits[0][3]).append("\uff0c").append(BattleUnit.ATTR_NAMES[5]).append(ShopScreen.flyLimits[0][4])
								.append("\uff08\u63099\u952e\u4f7f\u7528\uff09\uff0c\u662f\u5426\u5b66\u4e60\u6b64\u4ed9\u672f\uff1f")
								.toString(), 0);
						return;
					}
					// Landing is refused where canLand is false; otherwise frame 5 is set and
					// flightChanging blocks further presses while it stays true.
					if (GameScene.flying) {
						if (!GameScene.canLand()) {
							Game.instance.showDialog("\u62b1\u6b49\uff0c\u6b64\u5904\u4e0d\u53ef\u964d\u843d\uff0c\u8bf7\u6362\u4e00\u4e2a\u4f4d\u7f6e\uff01",
									(byte) 0, 0);
							return;
						}
						GameData.party[0].animation.setFrame(5);
						GameData.party[0].animation.setSubFrame(0);
						GameScene.flightChanging = true;
						return;
					}
					// Take-off is refused in scenes where canFlyHere is false; the skill name is
					// added to the message only at skill level 1.
					if (!GameScene.canFlyHere()) {
						StringBuffer buffer = new StringBuffer();
						buffer.append("\u62b1\u6b49\uff0c\u8be5\u573a\u666f\u4e0d\u53ef\u4f7f\u7528<1>");
						if (ShopScreen.swordFlyLevel == 1) {
							buffer.append("\u201c\u5fa1\u5251\u98de\u884c\u201d");
						}
						buffer.append("</>");
						Game.instance.showDialog(buffer.toString(), (byte) 0, 0);
						return;
					}
					GameData.party[0].takeOff(GameData.party[0].x, GameData.party[0].y, GameData.party[0].direction);
					// Frame 4 and flightChanging are set only if takeOff actually left the party
					// flying.
					if (GameScene.flying || GameScene.swordFlying) {
						GameData.party[0].animation.setFrame(4);
						GameData.party[0].animation.setSubFrame(0);
						GameScene.flightChanging = true;
						return;
					}
				} else if (key == Canvas.KEY_NUM7) {
					// Key 7 switches to map viewing and clears the idle flag.
					Config.viewingMap = true;
					Game.instance.world.idle = false;
				}
			}
		}
	}

	/**
	 * scrollTop and selectedIndex start at 0 and border at 5; itemHeight combines the spacing with
	 * the shared font height.
	 */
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

	/**
	 * Appends in order and keeps existing entries.
	 */
	public void addItems(String[] items) {
		for (byte i = 0; i < items.length; i++) {
			this.items.addElement(items[i]);
		}
	}

	/**
	 * anchor selects the layout: LEFT indents text 10 px and clips long entries, HCENTER centers
	 * text on the box middle, and any other anchor draws no rows.
	 */
	public void paint(Graphics g, boolean alignCenter, boolean highlightSelection, int anchor) {
		if (!this.items.isEmpty()) {
			itemCount = (byte) items.size();
			// Example: borderHeight 100, border 5 and itemHeight 20 give (100 - 10) / 20 = 4 rows.
			visibleRows = (byte) ((borderHeight - 2 * border) / itemHeight);
			// When centering with fewer entries than rows, the rows shrink to the entry count and
			// half the spare height is added to border; 2 entries in the box above give (100 - 40
			// - 10) / 2 = 25.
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
			// Keeps the selection in view: with 4 rows, scrollTop 0 and selectedIndex 5, scrollTop
			// becomes 2, so entries 2 to 5 are shown.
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
			// Row y is borderY + border + (i - scrollTop) * itemHeight, so the first visible entry
			// sits at the top margin.
			for (int i = scrollTop; i < itemCount && i < (scrollTop + visibleRows); i++) {
				String item = (String) items.elementAt(i);
				if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
					if (selectedIndex == i) {
						GameView.paintHighlight(g, borderX, borderY + border + ((i - scrollTop) * itemHeight), 
								borderWidth - 10 - 4, TextUtil.fontHeight);
						// Entries wider than textWidth are clipped to their row and drawn with
						// drawText; the clip is then reset to the full screen.
						if (TextUtil.font.stringWidth(item) > textWidth) {
							g.setClip(originX, borderY + border + ((i - scrollTop) * itemHeight), textWidth, TextUtil.fontHeight);
							TextRenderer.drawText(g, item, originX, borderY + border + ((i - scrollTop) * itemHeight), textWidth, TextUtil.fontHeight, 2, 1, 0xFFE25C, 0xEE7217);
						} else {
							TextRenderer.drawOutlinedString(g, item, originX, borderY + border + ((i - scrollTop) * itemHeight), 0xFFE25C, 0xEE7217, anchor);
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
					// The bar appears only when there are more entries than rows, which keeps the
					// divisor itemCount - visibleRows above zero; thumb size and position are
					// given as percentages.
					if (itemCount > visibleRows) {
						TextRenderer.drawScrollBar(g, borderX + borderWidth, borderY + border, visibleRows * itemHeight, ItemList.scrollBarColor,
								ItemList.scrollBarBgColor, visibleRows * 100 / itemCount, scrollTop * 100 / (itemCount - visibleRows), 3);
					}
				} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
					if (selectedIndex == i) {
						// The highlight spans itemWidth, centered on the box.
						GameView.paintHighlight(g, borderX + borderWidth/2 - itemWidth/2, borderY + border + ((i - scrollTop) * itemHeight), itemWidth, TextUtil.fontHeight);
						TextRenderer.drawOutlinedString(g, item, originX, borderY + border + ((i - scrollTop) * itemHeight), 0xFFE25C, 0xEE7217, anchor);
					} else {
						g.setColor(textColor);
						g.drawString(item, originX, borderY + border + ((i - scrollTop) * itemHeight), anchor);
					}
					if (itemCount > visibleRows) {
						// In the centered layout the bar sits 4 px right of the box, and its
						// height leaves out the trailing spacing.
						TextRenderer.drawScrollBar(g, borderX + borderWidth + 4, borderY + border, visibleRows * itemHeight - itemSpacing, ItemList.scrollBarColor,
								ItemList.scrollBarBgColor, visibleRows * 100 / itemCount, scrollTop * 100 / (itemCount - visibleRows), 3);
					}
				}
			}
		}
	}
}
