/*
 * Handles key presses for the in-game menu screens and animates a short text string; both jobs
 * work on shared static game state. handleKeyInput first checks the world's menu view and
 * quick-buy panel. It then branches on GameView.screenId and subScreenId, and passes the inventory
 * screen to handleInventoryKey and the treasure screen to handleSpiritTreasureKey. Each branch
 * changes GameView, menuView and GameData fields, or opens a dialog or a purchase offer. For the
 * text effect, an instance is built with the four-argument constructor, given its glyph settings
 * by setGlyphImage, and then rendered once per frame until active turns false; drawWaveChar draws
 * one character per call.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 波浪文字效果类
 * 
 * 该类实现了游戏中的波浪文字效果，支持两种效果模式：
 * 1. 逐字弹跳模式（mode=0）：文字从左到右依次弹起后落回
 * 2. 旋转收拢模式（mode=1）：文字绕圆周旋转，半径逐渐缩小直到归位
 * 
 * 主要功能：
 * - 计算和更新每个字符的位置偏移
 * - 处理文字的动画时间
 * - 管理文字效果的活动状态
 * 
 * 此外还包含菜单各界面的按键处理。
 */
public class WaveTextEffect {
	/** 文字效果的中心x坐标 */
	private short centerX;
	
	/** 文字效果的基准y坐标 */
	private short baseY;
	
	/** 旋转动画的半径 */
	private byte radius;
	
	/** 旋转动画的角度（度为单位） */
	private short rotation;
	
	/** 每个字符x坐标偏移数组（用于旋转模式） */
	private short[] offsetsX;
	
	/** 每个字符y坐标偏移数组 */
	private short[] offsetsY;
	
	/** 弹跳方向数组（用于弹跳模式，true为向上弹，false为向下落） */
	private boolean[] rising;
	
	/** 每个字符的角度数组（用于旋转模式） */
	private short[] angles;
	
	/** 效果是否处于激活状态 */
	boolean active;
	
	/** 效果模式：0=逐字弹跳，1=旋转收拢 */
	private byte effectMode;
	
	/** 使用默认字体绘制时传给 TextRenderer.drawOutlinedString 的两个参数 */
	private int textColor;
	private int outlineColor;
	
	/** 逐字弹跳时，已开始动画的字符数（索引） */
	private byte revealCount;
	
	/** 效果完成后剩余的显示计数，减到0时效果结束 */
	private byte fadeTimer;
	
	/** 波浪文字的文字内容 */
	private String text;
	
	/** 图片字体的相关参数 */
	private Image glyphImage;
	/**
	 * glyphWidth and glyphSpacing stay 0 unless setGlyphImage runs. In that case render's
	 * per-character step is 0, and the default-font path in drawWaveChar places each character by
	 * the measured width of the text before it.
	 */
	private short glyphWidth;
	private short glyphHeight;
	private short glyphSpacing;

	/**
	 * Leaves every field at its default: text is null and active is false, so render returns at
	 * once. The static key handlers do not need an instance.
	 */
	public WaveTextEffect() {
	}

	/**
	 * 处理按键输入
	 * 
	 * 该方法处理各种按键事件，包括Back键、方向键和确定键
	 * 根据当前游戏状态和界面类型执行相应的操作
	 * 
	 * @param key 按键代码
	 */
	public static void handleKeyInput(int key) {
		// Any runtime exception thrown by the screen handlers below is caught and printed, so a
		// failing key press is dropped instead of reaching the caller. State changed before the
		// throw stays changed.
		try {
			// 如果当前没有提示面板，重置状态并返回
			if (Game.instance.world.menuView == null) {
				Game.instance.world.subMode = 0;
				return;
			}

			// While quickBuyOpen is set, the quick-buy panel takes every key. If quickBuy itself
			// is null, the key is swallowed with no effect.
			if (Game.instance.world.quickBuyOpen) {
				if (Game.instance.world.quickBuy != null) {
					Game.instance.world.quickBuy.handleKeyInput(key);
				}
				return;
			}

			// 如果提示面板未准备就绪，直接返回
			if (!Game.instance.world.menuView.active) {
				return;
			}

			// 根据当前屏幕ID处理不同的按键事件
			if (GameView.screenId == 1) {
				// Screen 1 is the top level: soft-right tears the menu down and returns to the
				// world, left/right move the selection, and soft-left or FIRE call enterSelected.
				if (key == KeyCode.rightSoft) {
					// Back键：退出界面并释放资源
					GameView.bagLabels = null;
					GameView.goldCoinImage = null;
					GameView.arrowImage = null;
					GameView.systemIcons = null;
					GameView.meridianIcon = null;
					GameView.emblemImage = null;
					// 重置各种游戏视图相关的变量
					GameView.subScreenId = 0;
					GameView.characters = null;
					GameView.charIndex = 0;
					GameView.subCursor = 0;
					GameView.listCursor = 0;
					GameView.clearPopup();
					GameView.treasureCharIndex = 0;
					// 释放提示面板
					Game.instance.world.menuView = null;
					// 刷新队伍并恢复游戏
					Game.instance.world.resumeWandering();
					// menuView was set to null just above, so any later key takes the early return
					// at the start of this method until a new menu view exists. The event script
					// is resumed last, after the optional cache clear.
					Game.instance.world.resume();
					// 清理图片缓存
					if (Config.autoClearCache) {
						ImageLoader.clearCache();
					}
					// 将任务状态设置为0
					Game.instance.world.eventScript.resume(0);
				} else if (key == Canvas.LEFT) {
					// 左方向键：选择上一项
					Game.instance.world.menuView.selectPrevious();
				} else if (key == Canvas.RIGHT) {
					// 右方向键：选择下一项
					Game.instance.world.menuView.selectNext();
				} else if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
					// 确定键：切换到下一个屏幕
					Game.instance.world.menuView.enterSelected();
				}
			} else if (GameView.screenId == 2) {
				// Any key on screen 2 first dismisses the gains display by dropping its arrays,
				// then falls through to the key checks below, so the dismissing key also takes
				// effect.
				if (GameView.showingGains) {
					// 如果状态就绪，释放相关资源
					GameView.showingGains = false;
					GameView.gainCounters = null;
					GameView.statGains = null;
					GameView.oldStats = null;
					GameView.arrowRise = null;
					GameView.gainsSettled = null;
				}
				if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
					// 确定键：进入金丹络脉界面
					GameView.screenId = 10;
					// screenId is already 10 when loadScreen is called.
					Game.instance.world.menuView.loadScreen();
				} else if (key == KeyCode.rightSoft) {
					// Back键：返回角色选择
					GameView.resetScreen();
					GameView.charIndex = 0;
				} else if (key == Canvas.KEY_STAR || key == Canvas.KEY_POUND) {
					// *号键或#号键：切换人物
					GameView.changeCharacter(key);
				}
			} else if (GameView.screenId == 10) {
				// ==================== 金丹络脉界面 ====================
				// 重置文本解析器，准备下一次解析
				TextRenderer.reset();
				// TextRenderer.reset has already run for every key on this screen, before the
				// sub-screen branch, even for keys that change nothing.
				if (GameView.subScreenId == 24) {
					// 金丹络脉列表子界面
					if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
						// 确定键：进入详细信息
						Meridian.linkedLines = null;
						// The three Meridian line caches are dropped whenever the detail view is
						// entered or left, so no lines from a previously viewed node are kept.
						Meridian.requirementLines = null;
						Meridian.descLines = null;
						GameView.subScreenId = 25;
					} else if (key == KeyCode.rightSoft) {
						// Back键：返回上一级菜单
						GameView.screenId = 2;
					} else if (key == Canvas.UP || key == Canvas.DOWN || key == Canvas.LEFT || key == Canvas.RIGHT) {
						// 方向键：选择金丹或络脉
						Game.instance.world.menuView.meridianCursor = Meridian.lookupNext(Meridian.keyMoves, Game.instance.world.menuView.meridianCursor, key);
						// Meridian.lookupNext picks the next cursor from the keyMoves table, using
						// the current cursor and the direction key.
						return;
					}
				} else if (GameView.subScreenId == 25) {
					if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
						// 确定键：打通或提升络脉
						byte nodeIndex;
						// findNodeIndex maps the cursor to an index into the current character's
						// meridians array. A negative result means no node is there, and the key
						// does nothing.
						if ((nodeIndex = Meridian.findNodeIndex(GameView.characters[GameView.charIndex], Game.instance.world.menuView.meridianCursor)) < 0) {
							return;
						}
						// confirmType stays 0 on every path that only informs. Paths that ask a
						// yes/no question set promptMode 1 and a non-zero confirm type, and
						// showDialog receives both.
						int confirmType = 0;
						StringBuffer promptText = new StringBuffer();
						// If canUnlock fails, a purchase is offered. Otherwise, upgradeCost > 0
						// separates nodes that are upgraded with cultivation from cost-free ones.
						// For the former, isMaxLevel chooses between an upgrade prompt and the
						// level-cap branch.
						if (GameView.characters[GameView.charIndex].meridians[nodeIndex].canUnlock(GameView.characters[GameView.charIndex])) {
							byte promptMode;
							if (GameView.characters[GameView.charIndex].meridians[nodeIndex].upgradeCost > 0) {
								if (!GameView.characters[GameView.charIndex].meridians[nodeIndex].isMaxLevel()) {
									int cultivation;
									// stats[27] is read as cultivation and compared with
									// upgradeCost. For example, 50 against a cost of 40 gives the
									// upgrade question (mode 1, type 13), while 30 against 40
									// gives an informational message that quotes both numbers.
									if ((cultivation = GameView.characters[GameView.charIndex].stats[27]) >= GameView.characters[GameView.charIndex].meridians[nodeIndex].upgradeCost) {
										promptText.append(new StringBuffer().append("\u5347\u7ea7\u8be5\u91d1\u4e39\u6216\u7edc\u8109\u9700\u4fee\u4e3a").append(GameView.characters[GameView.charIndex].meridians[nodeIndex].upgradeCost).append("\u70b9\uff0c\u662f\u5426\u5347\u7ea7\uff1f").toString());
										promptMode = 1;
										confirmType = 13;
									} else {
										promptText.append(new StringBuffer().append("\u62b1\u6b49\uff0c\u5f53\u524d\u4fee\u4e3a\u4e0d\u591f\uff08\u5f53\u524d\u4fee\u4e3a").append(cultivation).append("\u70b9\uff09\uff0c\u9700").append(GameView.characters[GameView.charIndex].meridians[nodeIndex].upgradeCost).append("\u70b9\u4fee\u4e3a\u624d\u80fd\u5347\u7ea7\uff08\u4fee\u4e3a\u901a\u8fc7\u63d0\u9ad8\u4eba\u7269\u7b49\u7ea7\u6765\u83b7\u5f97\uff09\uff01").toString());
										promptMode = 0;
									}
								} else {
									// At max level, unless ShopScreen.featureSixUnlocked is set, a
									// purchase of itemTable[26][0] is offered and the method
									// returns without a dialog. Once the feature is unlocked, only
									// an informational message is built.
									if (!ShopScreen.featureSixUnlocked) {
										String msg = new StringBuffer().append("\u8be5\u91d1\u4e39\u6216\u7edc\u8109\u8fbe\u5230\u5b83\u7684\u7b49\u7ea7\u4e0a\u9650").append(GameView.characters[GameView.charIndex].meridians[nodeIndex].getMaxLevel()).append("\u7ea7\u4e86\uff0c\u662f\u5426\u5f00\u901a\u201c\u91d1\u4e39\u6216\u7edc\u8109\u7b49\u7ea7\u4e0a\u9650\u7ffb\u500d\u201d\u7684\u529f\u80fd\uff08\u53ea\u9700\u5f00\u901a\u4e00\u6b21\uff09\uff1f").toString();
										Game.instance.world.offerPurchase(ShopScreen.itemTable[26][0], msg);
										return;
									}
									promptText.append(new StringBuffer().append("\u62b1\u6b49\uff0c\u8be5\u91d1\u4e39\u6216\u7edc\u8109\u8fbe\u5230\u5b83\u7684\u7b49\u7ea7\u4e0a\u9650").append(GameView.characters[GameView.charIndex].meridians[nodeIndex].getMaxLevel()).append("\u7ea7\u4e86\uff0c\u65e0\u6cd5\u7ee7\u7eed\u5347\u7ea7\uff01").toString());
									promptMode = 0;
								}
							} else {
								promptText.append("\u63d0\u793a\uff1a\u8be5\u91d1\u4e39\u662f\u81ea\u52a8\u5347\u7ea7\u7684\uff08\u5176\u7b49\u7ea7\u4e3a\u6b64\u91d1\u4e39\u6240\u6709\u7edc\u8109\u7b49\u7ea7\u7684\u548c\uff09\uff0c\u65e0\u9700\u6d88\u8017\u4fee\u4e3a\u6765\u5347\u7ea7\uff01");
								promptMode = 0;
							}
							Game.instance.showDialog(promptText.toString(), promptMode, confirmType);
						} else {
							// When canUnlock is false, a purchase of itemTable[25][0] is offered
							// and the Meridian line caches are dropped.
							Game.instance.world.offerPurchase(ShopScreen.itemTable[25][0], "\u8be5\u91d1\u4e39\u6216\u7edc\u8109\u6709\u6253\u901a\u6761\u4ef6\uff0c\u662f\u5426\u5f00\u901a\u201c\u53d6\u6d88\u6240\u6709\u91d1\u4e39\u6216\u7edc\u8109\u7684\u6253\u901a\u6761\u4ef6\u201d\u7684\u529f\u80fd\uff08\u53ea\u9700\u5f00\u901a\u4e00\u6b21\uff09\uff1f");
							Meridian.linkedLines = null;
							Meridian.requirementLines = null;
							Meridian.descLines = null;
						}
					} else if (key == KeyCode.rightSoft) {
						// Back键：返回金丹络脉列表界面
						GameView.subScreenId = 24;
						// Leaving the detail view zeroes the shared scroll metrics (viewHeight,
						// contentHeight, scrollOffset), so the next scrollable view begins at
						// offset 0.
						GameView.viewHeight = 0;
						GameView.contentHeight = 0;
						GameView.scrollOffset = 0;
						Meridian.linkedLines = null;
						Meridian.requirementLines = null;
						Meridian.descLines = null;
					} else if (key == Canvas.UP || key == Canvas.DOWN) {
						// 上下方向键：滚动内容区域
						GameView.scrollContent(key);
						return;
					}
				}
			} else if (GameView.screenId == 3) {
				// ==================== 技能界面 ====================
				// 重置文本解析器，准备下一次解析
				TextRenderer.reset();
				// Sub-screen 1 is the skill map, where the cursor moves through Skill.keyMoves.
				// Sub-screen 2 is the detail view for the skill under the cursor.
				if (GameView.subScreenId == 1) {
					// 技能区域子界面
					if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
						// 确定键：进入技能详细信息
						Game.instance.world.menuView.detailPanel = null;
						Skill.wrappedLevelTip = null;
						Skill.wrappedUpgrade = null;
						Skill.wrappedRequirement = null;
						Skill.wrappedEffect = null;
						Skill.wrappedDesc = null;
						GameView.subScreenId = 2;
					} else if (key == KeyCode.rightSoft) {
						// Back键：返回角色选择
						GameView.resetScreen();
						GameView.charIndex = 0;
						Game.instance.world.menuView.detailPanel = null;
					} else if (key == Canvas.UP || key == Canvas.DOWN || key == Canvas.LEFT || key == Canvas.RIGHT) {
						// 方向键：选择技能
						Game.instance.world.menuView.skillCursor = Meridian.lookupNext(Skill.keyMoves, Game.instance.world.menuView.skillCursor, key);
						short[] pos;
						// getPositionOf returns the skill's map coordinates or null. Only a
						// non-null result updates mapX and mapY; on null the handler simply ends.
						if ((pos = Skill.getPositionOf(Game.instance.world.menuView.skillCursor)) != null) {
							Game.instance.world.menuView.mapX = pos[0];
							Game.instance.world.menuView.mapY = pos[1];
							return;
						}
					} else if (key == Canvas.KEY_STAR || key == Canvas.KEY_POUND) {
						// *号键或#号键：切换人物
						GameView.changeCharacter(key);
						// After the character changes, the skill cursor is reset so it does not
						// point into the previous character's layout.
						Game.instance.world.menuView.resetSkillCursor();
						return;
					}
				} else if (GameView.subScreenId == 2) {
					if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
						// 确定键：学习或升级技能
						byte promptMode = 0;
						int confirmType = 0;
						StringBuffer promptText = new StringBuffer();
						short skillSlot;
						// findSkillIndex returns the slot of the cursor's skill in the character's
						// skills array. A negative result means the character has not learned it,
						// which leads to the learn branch further down.
						if ((skillSlot = GameData.findSkillIndex(GameView.characters[GameView.charIndex].skills, Game.instance.world.menuView.skillCursor)) >= 0) {
							// 获取技能的学习要求
							short[] requirement = Skill.getUnlockRequirement(Game.instance.world.menuView.skillCursor);
							// Entry 0 of the requirement pair is a skill id, resolved through
							// Skill.findIndex into skillNames. Entry 1 is the required level. The
							// prompt quotes both.
							if (!Skill.canLearn(GameView.characters[GameView.charIndex], Game.instance.world.menuView.skillCursor)) {
								// 如果前置技能未学习或等级不足
								promptText.append(new StringBuffer().append("\u5347\u7ea7\uff0c\u9700\u6280\u80fd\"").append(Skill.skillNames[Skill.findIndex(requirement[0])]).append("\"\u8fbe\uff1a").append(requirement[1]).append("\u7ea7\uff08\u76ee\u524d\u6b64\u6280\u80fd").append(Skill.getRequirementText(GameView.characters[GameView.charIndex], Game.instance.world.menuView.skillCursor)).append("\uff09").toString());
								promptMode = 0;
							} else if (!GameView.characters[GameView.charIndex].skills[skillSlot].isMaxLevel()) {
								// 如果技能可以升级
								promptText.append(new StringBuffer().append("\u5347\u7ea7\u201c").append(GameView.characters[GameView.charIndex].skills[skillSlot].name).append("\u201d\u5c06\u6d88\u80171\u4e2a\u6280\u80fd\u70b9").toString());
								// stats[28] above zero lets the upgrade prompt become a question
								// with confirm type 7. At zero, only a message is shown.
								if (GameView.characters[GameView.charIndex].stats[28] > 0) {
									// 如果有足够的技能点
									promptText.append("\uff0c\u662f\u5426\u5347\u7ea7\uff1f");
									promptMode = 1;
									confirmType = 7;
								} else {
									// 如果技能点不足
									promptText.append("\uff0c\u6280\u80fd\u70b9\u4e0d\u591f\uff0c\u65e0\u6cd5\u5347\u7ea7\uff01");
									promptMode = 0;
								}
							} else {
								// 如果技能已满级
								short skillIndex;
								// Skill.findIndex turns the learned skill's id into a table index.
								// A negative index means the id is not in the table, and the key
								// is ignored.
								if ((skillIndex = Skill.findIndex(GameView.characters[GameView.charIndex].skills[skillSlot].skillId)) < 0) {
									return;
								}
								// If the character's maxLevel already exceeds the table's
								// maxLevels entry, only a message is shown. Otherwise the branch
								// offers to raise the cap with item 79.
								if (GameView.characters[GameView.charIndex].skills[skillSlot].maxLevel > Skill.maxLevels[skillIndex]) {
									// 如果技能等级已达最高
									promptText.append("\u5df2\u8fbe\u5230\u6700\u9ad8\u7b49\u7ea7\uff01");
									promptMode = 0;
								} else {
									// 如果技能可以提升上限
									promptText.append("\u8be5\u6280\u80fd\u5df2\u8fbe\u5230\u7b49\u7ea7\u4e0a\u9650\uff0c");
									// itemIndex is used to name item 79 and to read its price, and
									// both paths below index itemNames with it.
									short itemCount = GameData.countItemInBag((short) 79);
									short itemIndex = GameData.findItemIndex((short) 79);
									if (GameData.countItemInBag((short) 79) > 0) {
										// 如果有足够的道具
										promptText.append("\u63d0\u5347\u8be5\u6280\u80fd\u4e0a\u9650\u5230");
										// When the first entry of getTypeInfo equals 3, the higher
										// cap figure goes into the message; any other value uses
										// the lower one.
										if (Skill.getTypeInfo(Game.instance.world.menuView.skillCursor)[0] != 3) {
											promptText.append("6\u7ea7");
										} else {
											promptText.append("24\u7ea7");
										}
										promptText.append(new StringBuffer().append("\u9700\u8981\u6d88\u8017\u201c").append(GameData.itemNames[itemIndex]).append("\u201d1\u4e2a\uff08\u5f53\u524d\u6709").append(itemCount).append("\u4e2a\uff09\uff0c\u662f\u5426\u63d0\u5347\u8be5\u6280\u80fd\u7b49\u7ea7\u4e0a\u9650\uff1f").toString());
										promptMode = 1;
										confirmType = 14;
									} else {
										// 如果缺少道具
										promptText.append(new StringBuffer().append("\u9700\u8981\u6d88\u8017\u201c").append(GameData.itemNames[itemIndex]).append("\u201d1\u4e2a\uff08\u5f53\u524d\u6709").append(itemCount).append("\u4e2a\uff0c\u201c").append(GameData.itemNames[itemIndex]).append("\u201d").append(GameData.itemPrices[itemIndex]).append("\u4e24\u4e00\u4e2a\uff0c\u6216\u901a\u8fc7\u836f\u6750\u70bc\u5236\u83b7\u53d6\uff09\uff0c").toString());
										// If money is at least the item's price, the prompt asks
										// to buy one item (type 15). Otherwise it offers to buy
										// money (type 2). Both then append the current money.
										if (GameData.money >= GameData.itemPrices[itemIndex]) {
											// 如果有足够的银两
											promptText.append(new StringBuffer().append("\u662f\u5426\u8d2d\u4e70\u4e00\u4e2a\u201c").append(GameData.itemNames[itemIndex]).append("\u201d\uff1f").toString());
											promptMode = 1;
											confirmType = 15;
										} else {
											// 如果银两不足
											promptText.append("\u5f53\u524d\u94f6\u4e24\u4e0d\u591f\uff0c\u662f\u5426\u4fbf\u6377\u8d2d\u4e70\u94f6\u4e24\uff1f");
											promptMode = 1;
											confirmType = 2;
										}
										promptText.append(new StringBuffer().append("\uff08\u5f53\u524d\u6709\u94f6\u4e24").append(GameData.money).append("\uff09").toString());
									}
								}
							}
						} else {
							// 如果技能还未学习
							byte skillGroup;
							// Because of short-circuit evaluation, Skill.getGroup runs only when
							// featureSevenUnlocked is false. A group that differs from the
							// character's id leads to the purchase offer of itemTable[16][0].
							if (!ShopScreen.featureSevenUnlocked && (skillGroup = Skill.getGroup(Game.instance.world.menuView.skillCursor)) != GameView.characters[GameView.charIndex].id) {
								// 如果技能不是当前人物的技能系
								String msg = new StringBuffer().append("\u8be5\u6280\u80fd\u4e0d\u662f\u201c").append(GameView.characters[GameView.charIndex].name).append("\u201d\u6240\u80fd\u5b66\u4e60\u7684\u6280\u80fd\u7cfb\uff0c\u662f\u5426\u5f00\u901a\u201c\u5b66\u4e60\u5176\u5b83\u6280\u80fd\u7cfb\u201d\u7684\u529f\u80fd\uff08\u53ea\u9700\u5f00\u901a\u4e00\u6b21\uff09\uff1f").toString();
								Game.instance.world.offerPurchase(ShopScreen.itemTable[16][0], msg);
								return;
							}
							short requiredItem;
							short requiredItemIndex;
							// getSpecialValue gives a required item id. If the id is zero or
							// negative, or has no item table entry, promptText stays empty and
							// promptMode 0, so showDialog below receives an empty string.
							if ((requiredItem = Skill.getSpecialValue(Game.instance.world.menuView.skillCursor)) > 0 && (requiredItemIndex = GameData.findItemIndex(requiredItem)) >= 0) {
								// 如果技能需要特定道具
								promptText.append("\u5b66\u4e60\u9700\uff1a").append(GameData.itemNames[requiredItemIndex]).append(GameData.countItemInBag(requiredItem) > 0 ? "\uff08\u6709\uff09" : "\uff08\u65e0\uff09");
								if (GameData.countItemInBag(requiredItem) > 0) {
									// 如果有所需道具
									promptText.append("\uff0c\u662f\u5426\u5b66\u4e60\u6b64\u6280\u80fd\uff1f");
									promptMode = 1;
									confirmType = 12;
								} else {
									// 如果缺少所需道具
									promptText.append("\uff0c\u65e0\u6cd5\u5b66\u4e60\u6b64\u6280\u80fd\uff01");
									promptMode = 0;
								}
							}
						}
						// Every path of the detail branch that does not return ends at this single
						// showDialog, using the text, mode and type chosen above.
						Game.instance.showDialog(promptText.toString(), promptMode, confirmType);
					} else if (key == KeyCode.rightSoft) {
						// Back键：返回技能区域子界面
						GameView.subScreenId = 1;
						GameView.viewHeight = 0;
						GameView.contentHeight = 0;
						GameView.scrollOffset = 0;
						Skill.wrappedLevelTip = null;
						Skill.wrappedUpgrade = null;
						Skill.wrappedRequirement = null;
						Skill.wrappedEffect = null;
						Skill.wrappedDesc = null;
						return;
					} else if (key == Canvas.UP || key == Canvas.DOWN) {
						// 上下方向键：滚动内容区域
						GameView.scrollContent(key);
						return;
					}
				}
			} else if (GameView.screenId == 5) {
				// ==================== 背包界面 ====================
				handleInventoryKey(key);
			} else if (GameView.screenId == 4) {
				// ==================== 装备界面 ====================
				// 重置文本解析器，准备下一次解析
				TextRenderer.reset();
				// While popupItems is non-null, the popup owns the keys. Options are matched by
				// comparing the selected label text, so the label arrays built further down must
				// match these comparisons exactly.
				if (GameView.popupItems != null) {
					if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
						if (GameView.subScreenId == 3) {
							// 已装备列表的弹窗操作
							if (GameView.popupItems[GameView.popupSelection].equals("\u4fe1\u606f")) {
								// 查看装备信息
								Game.instance.world.menuView.detailPanel = null;
								GameView.subScreenId = 4;
							} else if (GameView.popupItems[GameView.popupSelection].equals("\u8131\u4e0b")) {
								// 脱下装备
								Game.instance.world.menuView.unequipItem();
							} else if (GameView.popupItems[GameView.popupSelection].equals("\u6362\u88c5")) {
								// 刷新装备列表
								Game.instance.world.menuView.refreshEquipLists();
								// After equipLists is refreshed, the entry for selectedSlot
								// decides the outcome: a non-empty list leads to the bag list
								// (sub-screen 5); an empty one shows a message naming the slot's
								// equipment type.
								if (Game.instance.world.menuView.equipLists[Game.instance.world.menuView.selectedSlot].getItemCount() > 0) {
									// 如果该部位有可用的替代装备
									Game.instance.world.menuView.detailPanel = null;
									GameView.subScreenId = 5;
									Game.instance.world.menuView.equipLists[Game.instance.world.menuView.selectedSlot].highlightSelected = true;
								} else {
									// 如果该部位没有可用的替代装备
									Game.instance.showMessage(new StringBuffer().append("\u5305\u4e2d\u65e0").append(GameData.equipTypeNames[Game.instance.world.menuView.selectedSlot]).toString(), true);
								}
							} else if (GameView.popupItems[GameView.popupSelection].equals("\u4e22\u5f03")) {
								// 确认丢弃装备
								Game.instance.showDialog("\u662f\u5426\u4e22\u5f03\u8be5\u88c5\u5907\uff1f", (byte) 1, 6);
							}
						} else if (GameView.subScreenId == 5) {
							// 包中装备列表的弹窗操作
							if (GameView.popupItems[GameView.popupSelection].equals("\u4fe1\u606f")) {
								// 查看包中装备信息
								Game.instance.world.menuView.detailPanel = null;
								GameView.subScreenId = 6;
							} else if (GameView.popupItems[GameView.popupSelection].equals("\u7a7f\u4e0a")) {
								// 穿戴装备
								if (Game.instance.world.menuView.canEquip()) {
									// 如果可以装备
									Game.instance.world.menuView.equipItem();
									GameView.subScreenId = 3;
									Game.instance.world.menuView.equipLists[Game.instance.world.menuView.selectedSlot].highlightSelected = false;
									if (Game.instance.world.menuView.slotList != null) {
										Game.instance.world.menuView.slotList.highlightSelected = true;
									}
								} else if (ShopScreen.bonusStat > 0) {
									// 如果能力不足但有强行装备的机会
									String msg = new StringBuffer().append("\u80fd\u529b\u4e0d\u591f\uff0c\u60a8\u76ee\u524d\u6709").append(ShopScreen.bonusStat).append("\u6b21\u5f3a\u884c\u88c5\u5907\u7684\u673a\u4f1a\uff0c\u662f\u5426\u4f7f\u75281\u6b21\u673a\u4f1a\u7a7f\u4e0a\u8be5\u88c5\u5907\uff1f").toString();
									Game.instance.showDialog(msg, (byte) 1, 4);
								} else {
									// 如果能力不足且没有强行装备的机会
									String m = "\u62b1\u6b49\uff0c\u80fd\u529b\u4e0d\u591f\uff0c\u60a8\u76ee\u524d\u6ca1\u6709\u5f3a\u884c\u88c5\u5907\u7684\u673a\u4f1a\uff0c\u672c\u6b21\u8d2d\u4e70\u60a8\u5c06\u83b7\u5f973\u6b21\u5f3a\u884c\u88c5\u5907\u7684\u673a\u4f1a\uff0c\u662f\u5426\u8d2d\u4e70\uff1f";
									Game.instance.world.offerPurchase(ShopScreen.itemTable[21][0], m);
								}
							} else if (GameView.popupItems[GameView.popupSelection].equals("\u4e22\u5f03")) {
								// 确认丢弃装备
								Game.instance.showDialog("\u662f\u5426\u4e22\u5f03\u8be5\u88c5\u5907\uff1f", (byte) 1, 6);
							}
						}
						// 清除弹窗
						GameView.clearPopup();
						// The popup is cleared after whichever option ran, including when a dialog
						// was opened, so confirming never leaves it open.
						return;
					} else if (key == KeyCode.rightSoft) {
						// 清除弹窗
						GameView.clearPopup();
						return;
					} else if (key == Canvas.UP || key == Canvas.DOWN) {
						// 上下方向键：选择弹窗中的选项
						GameView.popupSelection = TextRenderer.cycleIndex(GameView.popupSelection, (byte) (GameView.popupItems.length - 1), key);
						return;
					}
				} else if (GameView.subScreenId == 3) {
					// 已装备列表界面
					if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
						// 确定键：显示当前装备部位的可操作菜单
						if (GameView.characters[GameView.charIndex].equips[Game.instance.world.menuView.selectedSlot] == null || GameView.characters[GameView.charIndex].equips[Game.instance.world.menuView.selectedSlot].itemId <= 0) {
							Game.instance.world.menuView.refreshEquipLists();
							if (Game.instance.world.menuView.equipLists[Game.instance.world.menuView.selectedSlot].getItemCount() > 0) {
								// 如果该部位有可用的替代装备
								Game.instance.world.menuView.detailPanel = null;
								GameView.subScreenId = 5;
								Game.instance.world.menuView.equipLists[Game.instance.world.menuView.selectedSlot].highlightSelected = true;
								if (Game.instance.world.menuView.slotList != null) {
									Game.instance.world.menuView.slotList.highlightSelected = false;
								}
							} else {
								// 如果该部位没有可用的替代装备
								Game.instance.showMessage(new StringBuffer().append("\u5305\u4e2d\u65e0").append(GameData.equipTypeNames[Game.instance.world.menuView.selectedSlot]).toString(), true);
							}
						} else {
							GameView.popupItems = new String[] { "\u4fe1\u606f", "\u8131\u4e0b", "\u4e22\u5f03" };
							GameView.popupSelection = 0;
							return;
						}
					} else if (key == KeyCode.rightSoft) {
						GameView.resetScreen();
						GameView.charIndex = 0;
						Game.instance.world.menuView.selectedSlot = 0;
						Game.instance.world.menuView.detailPanel = null;
						GameView.clearPopup();
						return;
					} else if (key == Canvas.UP) {
						// slotList is optional. When it is present, its selection is copied into
						// selectedSlot as a byte; equipLists is refreshed in either case.
						if (Game.instance.world.menuView.slotList != null) {
							Game.instance.world.menuView.slotList.selectPrevious(true);
							Game.instance.world.menuView.selectedSlot = (byte) Game.instance.world.menuView.slotList.selected;
						}
						Game.instance.world.menuView.refreshEquipLists();
						return;
					} else if (key == Canvas.DOWN) {
						if (Game.instance.world.menuView.slotList != null) {
							Game.instance.world.menuView.slotList.selectNext(true);
							Game.instance.world.menuView.selectedSlot = (byte) Game.instance.world.menuView.slotList.selected;
						}
						Game.instance.world.menuView.refreshEquipLists();
						return;
					} else if (key == Canvas.LEFT || key == Canvas.RIGHT) {
						// Left/right move focus to the bag list only when it has items. The two
						// highlightSelected flags mark which list currently has focus.
						if (Game.instance.world.menuView.equipLists[Game.instance.world.menuView.selectedSlot].getItemCount() <= 0) {
							return;
						}
						GameView.subScreenId = 5;
						Game.instance.world.menuView.equipLists[Game.instance.world.menuView.selectedSlot].highlightSelected = true;
						if (Game.instance.world.menuView.slotList != null) {
							Game.instance.world.menuView.slotList.highlightSelected = false;
						}
						return;
					} else if (key == Canvas.KEY_STAR || key == Canvas.KEY_POUND) {
						GameView.changeCharacter(key);
						Game.instance.world.menuView.refreshSlotList();
						Game.instance.world.menuView.refreshEquipLists();
						return;
					}
				} else if (GameView.subScreenId == 4 || GameView.subScreenId == 6) {
					if (key == KeyCode.rightSoft) {
						// Sub-screens 4 and 6 are info views that return to 3 and 5 respectively.
						// Up/down page the detail panel only when one exists.
						if (GameView.subScreenId == 4) {
							GameView.subScreenId = 3;
						} else {
							GameView.subScreenId = 5;
						}
					} else if ((key == Canvas.UP || key == Canvas.DOWN) && Game.instance.world.menuView.detailPanel != null) {
						Game.instance.world.menuView.detailPanel.turnPage(key);
					}
				} else if (GameView.subScreenId == 5) {
					if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
						if (Game.instance.world.menuView.equipLists[Game.instance.world.menuView.selectedSlot].getItemCount() <= 0) {
							return;
						}
						GameView.popupItems = new String[] { "\u4fe1\u606f", "\u7a7f\u4e0a", "\u4e22\u5f03" };
						GameView.popupSelection = 0;
						return;
					} else if (key == KeyCode.rightSoft) {
						GameView.resetScreen();
						GameView.charIndex = 0;
						Game.instance.world.menuView.selectedSlot = 0;
						Game.instance.world.menuView.detailPanel = null;
						GameView.clearPopup();
						return;
					} else if (key == Canvas.UP) {
						// detailPanel is dropped before the selection moves, so it no longer
						// belongs to the previously selected item.
						Game.instance.world.menuView.detailPanel = null;
						Game.instance.world.menuView.equipLists[Game.instance.world.menuView.selectedSlot].selectPrevious(true);
						return;
					} else if (key == Canvas.DOWN) {
						Game.instance.world.menuView.detailPanel = null;
						Game.instance.world.menuView.equipLists[Game.instance.world.menuView.selectedSlot].selectNext(true);
						return;
					} else if (key == Canvas.LEFT || key == Canvas.RIGHT) {
						GameView.subScreenId = 3;
						Game.instance.world.menuView.equipLists[Game.instance.world.menuView.selectedSlot].highlightSelected = false;
						if (Game.instance.world.menuView.slotList != null) {
							Game.instance.world.menuView.slotList.highlightSelected = true;
						}
						return;
					}
				}
			} else if (GameView.screenId == 7) {
				TextRenderer.reset();
				// Sub-screen 14 lists the tasks of the current taskCategory; sub-screen 15 shows
				// the description of one task.
				if (GameView.subScreenId == 14) {
					if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
						// When taskEntries is null, nothing is listed, and confirm, up and down do
						// nothing.
						if (Game.instance.world.menuView.taskEntries == null) {
							return;
						}
						Task.descriptionLines = null;
						GameView.subScreenId = 15;
					} else if (key == KeyCode.rightSoft) {
						GameView.resetScreen();
						Game.instance.world.menuView.taskEntries = null;
						GameView.taskCategory = 0;
					} else if (key == Canvas.UP || key == Canvas.DOWN) {
						if (Game.instance.world.menuView.taskEntries == null) {
							return;
						}
						Game.instance.world.menuView.taskList.selectedIndex = TextRenderer.cycleIndex(Game.instance.world.menuView.taskList.selectedIndex, (byte) (Game.instance.world.menuView.taskEntries.length - 1), key);
						return;
					} else if (key == Canvas.LEFT || key == Canvas.RIGHT) {
						// Changing category sets taskList to null before refreshTaskList, so the
						// refresh starts without the previous category's list.
						GameView.taskCategory = TextRenderer.cycleIndex(GameView.taskCategory, (byte) (Task.categoryCount - 1), key);
						Game.instance.world.menuView.taskList = null;
						Game.instance.world.menuView.refreshTaskList();
						return;
					}
				} else if (GameView.subScreenId == 15) {
					if (key == KeyCode.rightSoft) {
						GameView.subScreenId = 14;
						GameView.viewHeight = 0;
						GameView.contentHeight = 0;
						GameView.scrollOffset = 0;
						Task.descriptionLines = null;
					} else if (key == Canvas.UP || key == Canvas.DOWN) {
						GameView.scrollContent(key);
						return;
					}
				}
			} else if (GameView.screenId == 9) {
				// Options are matched by the label text at the selected index of menuItems. A
				// label matching none of them returns without any change.
				if (GameView.subScreenId == 16) {
					if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
						if (Game.instance.world.menuView.menuItems[Game.instance.world.menuView.menuList.selectedIndex].equals("\u50a8\u5b58\u8bb0\u5f55")) {
							Game.instance.world.menuView.slotCursor = 0;
							GameView.subScreenId = 19;
						} else if (Game.instance.world.menuView.menuItems[Game.instance.world.menuView.menuList.selectedIndex].equals("\u8bfb\u53d6\u8bb0\u5f55")) {
							Game.instance.world.menuView.slotCursor = 0;
							GameView.subScreenId = 20;
						} else if (Game.instance.world.menuView.menuItems[Game.instance.world.menuView.menuList.selectedIndex].equals("\u6e38\u620f\u8bbe\u7f6e")) {
							GameView.subScreenId = 17;
						} else if (Game.instance.world.menuView.menuItems[Game.instance.world.menuView.menuList.selectedIndex].equals("\u6e38\u620f\u5e2e\u52a9")) {
							Game.instance.world.menuView.loadHelp();
							Game.instance.world.menuView.menuList.selectedIndex = 0;
							GameView.subScreenId = 18;
						} else if (Game.instance.world.menuView.menuItems[Game.instance.world.menuView.menuList.selectedIndex].equals("\u79bb\u5f00\u6e38\u620f")) {
							// Leaving the game first resets subMode and drops menuView. It then
							// optionally runs gc with a 200 ms sleep, stops the music, shows the
							// main menu, clears both flight flags and resets GameData.
							Game.instance.world.subMode = 0;
							Game.instance.world.menuView = null;
							if (Config.gcPause) {
								try {
									System.gc();
									Thread.sleep(200L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							Main.self.stopMusic();
							Main.self.showMenu();
							GameScene.flying = false;
							GameScene.swordFlying = false;
							GameData.resetState();
						} else {
							return;
						}
					} else if (key == KeyCode.rightSoft) {
						GameView.resetScreen();
						GameView.subScreenId = 0;
					} else if (key == Canvas.UP || key == Canvas.DOWN) {
						// The chained assignment keeps GameView.popupSelection equal to the menu
						// list's selected index.
						Game.instance.world.menuView.menuList.selectedIndex = GameView.popupSelection = TextRenderer.cycleIndex(Game.instance.world.menuView.menuList.selectedIndex, (byte) (Game.instance.world.menuView.menuList.itemCount - 1), key);
						return;
					} else {
						return;
					}
				} else if (GameView.subScreenId == 19 || GameView.subScreenId == 20) {
					if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
						// slotCursor picks the record. Sub-screen 19 writes it and reports slot+1
						// (slot 0 shows as record 1); sub-screen 20 loads it.
						byte slot = Game.instance.world.menuView.slotCursor;
						if (GameView.subScreenId == 19) {
							GameData.writeSaveSlot(slot);
							String msg = new StringBuffer().append("\u5b58\u50a8\u5b8c\u6210\uff0c\u5df2\u4fdd\u5b58\u5230\u7b2c ").append(slot + 1).append(" \u4e2a\u8bb0\u5f55\uff0c\u8c22\u8c22\u652f\u6301\uff01").toString();
							Game.instance.showDialog(msg, (byte) 0, 0);
							return;
						}
						// Loading needs both the saveSlotInfo array and its entry for this slot.
						// Otherwise a message is shown and nothing is reset.
						if (GameData.saveSlotInfo == null || GameData.saveSlotInfo[slot] == null) {
							Game.instance.showMessage("\u6ca1\u6709\u5b58\u6863\u6570\u636e", true);
							return;
						}
						// Before the load request, party[0]'s sword, visibility and pass-through
						// flags and the scene flight flags are cleared, and GameData is reset. The
						// slot is then handed to Main.self with loadRequested set, and
						// continueGame is called last.
						GameData.party[0].onSword = false;
						GameData.party[0].visible = false;
						GameData.party[0].passThrough = false;
						GameScene.flying = false;
						GameScene.swordFlying = false;
						GameData.resetState();
						Main.self.loadRequested = true;
						Main.self.saveSlot = slot;
						Main.self.continueGame();
					} else if (key == KeyCode.rightSoft) {
						GameView.subScreenId = 16;
					} else if (key == Canvas.UP || key == Canvas.DOWN) {
						Game.instance.world.menuView.slotCursor = TextRenderer.cycleIndex(Game.instance.world.menuView.slotCursor, (byte) (GameData.saveSlotNames.length - 1), key);
						return;
					}
				} else if (GameView.subScreenId == 18) {
					if (key == Canvas.FIRE || key == KeyCode.leftSoft) {
						GameView.subScreenId = 21;
					} else if (key == KeyCode.rightSoft) {
						GameView.subScreenId = 16;
					} else if (key == Canvas.UP || key == Canvas.DOWN) {
						Game.instance.world.menuView.helpList.selectedIndex = TextRenderer.cycleIndex(Game.instance.world.menuView.helpList.selectedIndex, (byte) (Game.instance.world.menuView.helpList.itemCount - 1), key);
						return;
					}
				} else if (GameView.subScreenId == 21) {
					// Help pages stay within 0 to pageCount-1 and stop at the ends instead of
					// wrapping. For example, with pageCount 3, DOWN on page 2 does nothing.
					if (key == Canvas.UP) {
						if (TextRenderer.pageIndex <= 0) {
							return;
						}
						TextRenderer.pageIndex--;
					} else if (key == Canvas.DOWN) {
						if (TextRenderer.pageIndex >= TextRenderer.pageCount - 1) {
							return;
						}
						TextRenderer.pageIndex++;
					} else if (key == KeyCode.rightSoft) {
						GameView.subScreenId = 18;
						Game.instance.world.menuView.wrappedText = null;
					} else {
						return;
					}
				} else if (GameView.subScreenId == 17) {
					// Every key other than soft-right goes to MenuScreen.adjustVolume. Leaving
					// drops the two volume arrays.
					if (key == KeyCode.rightSoft) {
						GameView.subScreenId = 16;
						MenuScreen.volumeHeights = null;
						MenuScreen.volumeTargets = null;
					} else {
						MenuScreen.adjustVolume(key);
					}
				}
			} else if (GameView.screenId == 6) {
				handleSpiritTreasureKey(key);
			} else if (GameView.screenId == 8) {
				// The story screen hands keys to its own view, and only when that view exists.
				if (Game.instance.world.menuView.storyView != null) {
					Game.instance.world.menuView.storyView.handleKey(key);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理灵宝界面的按键输入
	 * 
	 * @param key 按键代码
	 */
	private static void handleSpiritTreasureKey(int key) {
		// 检查必要的数据是否已加载
		if (Artifact.names == null || GameData.artifacts == null) {
			// Unless both the artifact names and the artifact array are loaded, the screen ignores
			// all keys.
			return;
		}

		if (GameView.subScreenId == 22) {
			// 灵宝列表子界面
			if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
				// 确定键：处理选中的灵宝
				if (GameData.artifacts[Game.instance.world.menuView.treasureList.selectedIndex] != null) {
					// The selected list index picks an entry in GameData.artifacts. Its typeId is
					// mapped through Artifact.indexOfId to a row of effectTable and sources, and a
					// negative row ignores the key.
					short treasureId = Artifact.indexOfId(GameData.artifacts[Game.instance.world.menuView.treasureList.selectedIndex].typeId);
					if (treasureId >= 0) {
						if (GameData.artifacts[Game.instance.world.menuView.treasureList.selectedIndex].active) {
							// 已获取的灵宝
							GameView.clearPopup();
							// For an owned treasure with ownerId > 0, setting ownerId to 0
							// detaches it and the party stats are resynced. Otherwise a null
							// effectTable row means it cannot be attached, and any other row opens
							// sub-screen 23 to choose a character.
							if (GameData.artifacts[Game.instance.world.menuView.treasureList.selectedIndex].ownerId > 0) {
								// 已附体：取消附体
								GameData.artifacts[Game.instance.world.menuView.treasureList.selectedIndex].ownerId = 0;
								GameData.syncPartyStats(GameData.party);
							} else if (Artifact.effectTable[treasureId] == null) {
								// 无法附体
								Game.instance.showDialog("\u6b64\u7075\u5b9d\u4e0d\u80fd\u9644\u4f53\uff0c\u4e5f\u4e0d\u80fd\u5347\u7ea7", (byte) 0, 0);
								return;
							} else {
								// 切换到灵宝附体界面
								GameView.treasureCharIndex = 0;
								Game.instance.world.menuView.loadTreasureImages();
								GameView.subScreenId = 23;
							}
						} else {
							// 未获取的灵宝
							short sx;
							// sources[row][0] chooses the handling of an unowned treasure: 1
							// offers a purchase, 2 reads a price from sources[row][1], and 3 and 4
							// only show messages. Any other value does nothing.
							if ((sx = Artifact.sources[treasureId][0]) == 1) {
								Game.instance.world.offerPurchase(ShopScreen.itemTable[10][0], "\u8be5\u7075\u5b9d\u5c1a\u672a\u83b7\u53d6\uff0c\u662f\u5426\u83b7\u53d6\uff1f");
								return;
							}
							if (sx == 2) {
								short price = Artifact.sources[treasureId][1];
								StringBuffer buffer = new StringBuffer();
								buffer.append("\u83b7\u53d6\u6b64\u7075\u5b9d\u9700\u8981\u94f6\u4e24").append(price);
								// For example, a price of 500 with 300 money asks to buy money
								// (type 2), and with 800 money it asks to acquire the treasure
								// (type 9).
								if (price > GameData.money) {
									// 银两不足
									buffer.append("\uff0c\u5f53\u524d\u94f6\u4e24\u4e0d\u591f\uff0c\u662f\u5426\u4fbf\u6377\u8d2d\u4e70\u94f6\u4e24\uff1f\uff08\u5f53\u524d\u62e5\u6709\u94f6\u4e24").append(GameData.money).append("\uff09");
									Game.instance.showDialog(buffer.toString(), (byte) 1, 2);
								} else {
									// 银两充足
									buffer.append("\uff0c\u5f53\u524d\u62e5\u6709\u94f6\u4e24").append(GameData.money).append("\uff0c\u662f\u5426\u83b7\u53d6\uff1f");
									Game.instance.showDialog(buffer.toString(), (byte) 1, 9);
								}
							} else if (sx == 3) {
								Game.instance.showDialog("\u6b64\u7075\u5b9d\u5c06\u5728\u67d0\u795e\u79d8\u5b9d\u7bb1\u4e2d\u83b7\u53d6", (byte) 0, 0);
								return;
							} else if (sx == 4) {
								Game.instance.showDialog("\u6b64\u7075\u5b9d\u5c06\u5728\u540e\u7eed\u5267\u60c5\u4e2d\u83b7\u53d6", (byte) 0, 0);
								return;
							}
						}
					}
				}
			} else if (key == KeyCode.rightSoft) {
				// Back键：关闭弹窗或退出灵宝界面
				if (GameView.popupItems != null) {
					GameView.clearPopup();
					return;
				}
				GameView.resetScreen();
				GameView.subScreenId = 0;
				Game.instance.world.menuView.detailPanel = null;
				GameScene.releaseDust();
				if (Config.autoClearCache) {
					ImageLoader.clearCache();
					return;
				}
			} else if (key == Canvas.UP || key == Canvas.DOWN) {
				// 上下方向键：选择灵宝
				if (GameView.popupItems != null) {
					return;
				}
				Game.instance.world.menuView.detailPanel = null;
				// Up/down are ignored while a popup is open. Otherwise detailPanel is dropped, the
				// index cycles over the whole artifacts array, and the artifact image is reloaded.
				Game.instance.world.menuView.treasureList.selectedIndex = TextRenderer.cycleIndex(Game.instance.world.menuView.treasureList.selectedIndex, (byte) (GameData.artifacts.length - 1), key);
				Game.instance.world.menuView.loadArtifactImage();
			}
		} else if (GameView.subScreenId == 23) {
			// 灵宝附体子界面
			if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
				// 确定键：附体灵宝
				if (GameData.artifacts[Game.instance.world.menuView.treasureList.selectedIndex] != null && GameData.artifacts[Game.instance.world.menuView.treasureList.selectedIndex].active && GameData.artifacts[Game.instance.world.menuView.treasureList.selectedIndex].ownerId > 0) {
					String holderName = "";
					for (byte idx = 0; idx < GameData.party.length; idx++) {
						if (GameData.party[idx].id == GameData.artifacts[Game.instance.world.menuView.treasureList.selectedIndex].ownerId) {
							holderName = GameData.party[idx].name;
							break;
						}
					}
					String msg = new StringBuffer().append("\u8be5\u7075\u5b9d\u5df2\u7ecf\u9644\u5728").append(holderName).append("\u8eab\u4e0a\u4e86\uff01").toString();
					Game.instance.showDialog(msg, (byte) 0, 0);
				} else {
					// The limit is reached when treasureIds has at least formatVersion entries.
					// For example, formatVersion 1 with one entry offers the purchase of
					// itemTable[13][0], while formatVersion 2 with two entries only shows a
					// message.
					if (Game.instance.world.menuView.treasureIds != null && Game.instance.world.menuView.treasureIds.length >= Artifact.formatVersion) {
						// 达到灵宝附体数量上限
						if (Artifact.formatVersion < 2) {
							String m = new StringBuffer().append("\u62b1\u6b49\uff0c\u5f53\u524d\u6bcf\u4e2a\u4eba\u53ea\u80fd\u9644").append(Artifact.formatVersion).append("\u4ef6\u7075\u5b9d\uff0c\u662f\u5426\u5f00\u542f\u9644\u53e6\u4e00\u4ef6\u7075\u5b9d\uff1f").toString();
							Game.instance.world.offerPurchase(ShopScreen.itemTable[13][0], m);
							return;
						}
						String msg = new StringBuffer().append("\u62b1\u6b49\uff0c\u5f53\u524d\u6bcf\u4e2a\u4eba\u53ea\u80fd\u9644").append(Artifact.formatVersion).append("\u4ef6\u7075\u5b9d").toString();
						Game.instance.showDialog(msg, (byte) 0, 0);
						return;
					}
					if (GameData.artifacts[Game.instance.world.menuView.treasureList.selectedIndex] != null && GameData.artifacts[Game.instance.world.menuView.treasureList.selectedIndex].active) {
						// 附体到当前人物
						GameData.artifacts[Game.instance.world.menuView.treasureList.selectedIndex].ownerId = (byte) GameView.characters[GameView.treasureCharIndex].id;
						Game.instance.world.menuView.loadTreasureImages();
					}
				}
			} else if (key == KeyCode.rightSoft) {
				GameView.subScreenId = 22;
				GameView.treasureCharIndex = 0;
				Game.instance.world.menuView.artifactImages = null;
				Game.instance.world.menuView.treasureIds = null;
			} else if (key == Canvas.KEY_STAR || key == Canvas.KEY_POUND) {
				// *号键或#号键：切换人物
				GameView.treasureCharIndex = TextRenderer.cycleIndex(GameView.treasureCharIndex, (byte) (GameView.characters.length - 1), key);
				Game.instance.world.menuView.loadTreasureImages();
				return;
			}
		}
	}

	/**
	 * 处理背包界面的按键输入
	 * 
	 * @param key 按键代码
	 */
	private static void handleInventoryKey(int key) {
		// 重置文本解析器，准备下一次解析
		TextRenderer.reset();

		// While popupItems is set, confirm acts on the label at popupSelection, according to the
		// list that opened the popup: 8 for equipment, 9 for items, 10 for materials.
		if (GameView.popupItems != null) {
			// 弹窗显示状态
			if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
				// 确定键：执行弹窗选项
				if (GameView.subScreenId == 8) {
					// 装备列表的弹窗
					if (GameView.popupItems[GameView.popupSelection].equals("\u88c5\u5907")) {
						// Equipping moves to the character-choice sub-screen 12, with
						// savedCharIndex as the only preselected character.
						Game.instance.world.menuView.selectedCharIndices = new byte[] { GameView.savedCharIndex };
						GameView.subCursor = 0;
						GameView.subScreenId = 12;
					} else if (GameView.popupItems[GameView.popupSelection].equals("\u4e22\u5f03")) {
						Game.instance.showDialog("\u662f\u5426\u4e22\u5f03\u8be5\u88c5\u5907\uff1f", (byte) 1, 3);
					}
				} else if (GameView.subScreenId == 9) {
					// 道具列表的弹窗
					if (GameView.popupItems[GameView.popupSelection].equals("\u4f7f\u7528")) {
						short itemIndex;
						if ((itemIndex = GameData.findItemIndex(Game.instance.world.menuView.itemList.getSelectedId())) >= 0) {
							byte category;
							// For category 1 items, itemEnabled 1 targets only savedCharIndex; any
							// other value builds the list of every character index (three
							// characters give {0,1,2}). Category 2 needs itemEnabled 1. Other
							// categories leave the sub-screen unchanged.
							if ((category = GameData.itemCategories[itemIndex]) == 1) {
								if (GameData.itemEnabled[itemIndex] == 1) {
									Game.instance.world.menuView.selectedCharIndices = new byte[] { GameView.savedCharIndex };
								} else {
									Game.instance.world.menuView.selectedCharIndices = new byte[GameView.characters.length];
									for (int idx = 0; idx < Game.instance.world.menuView.selectedCharIndices.length; idx++) {
										Game.instance.world.menuView.selectedCharIndices[idx] = (byte) idx;
									}
								}
								GameView.subCursor = 0;
								GameView.subScreenId = 13;
							} else if (category == 2 && GameData.itemEnabled[itemIndex] == 1) {
								Game.instance.world.menuView.selectedCharIndices = new byte[] { GameView.savedCharIndex };
								GameView.subCursor = 0;
								GameView.subScreenId = 13;
							}
						}
					} else if (GameView.popupItems[GameView.popupSelection].equals("\u4e22\u5f03")) {
						Game.instance.showDialog("\u662f\u5426\u4e22\u5f03\u8be5\u9053\u5177\uff1f", (byte) 1, 3);
					}
				} else if (GameView.subScreenId == 10) {
					// 材料列表的弹窗
					if (GameView.popupItems[GameView.popupSelection].equals("\u4e22\u5f03")) {
						Game.instance.showDialog("\u662f\u5426\u4e22\u5f03\u8be5\u6750\u6599\uff1f", (byte) 1, 3);
					}
				}
				// The popup is cleared after every confirm, including when a dialog has just been
				// opened.
				GameView.clearPopup();
				return;
			} else if (key == KeyCode.rightSoft) {
				GameView.clearPopup();
				return;
			} else if (key == Canvas.UP || key == Canvas.DOWN) {
				GameView.popupSelection = TextRenderer.cycleIndex(GameView.popupSelection, (byte) (GameView.popupItems.length - 1), key);
				return;
			}
		} else if (GameView.subScreenId == 7) {
			// 背包主界面
			if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
				// tabIndex chooses which of the four lists gets focus, and that list's selection
				// is stored in listCursor. Confirming on an empty list shows a message instead.
				if (Game.instance.world.menuView.tabIndex == 0) {
					if (Game.instance.world.menuView.itemList.getItemCount() > 0) {
						GameView.listCursor = Game.instance.world.menuView.itemList.selected;
						Game.instance.world.menuView.itemList.highlightSelected = true;
						GameView.subScreenId = 9;
					} else {
						Game.instance.showMessage("\u5305\u4e2d\u65e0\u9053\u5177", true);
					}
				} else if (Game.instance.world.menuView.tabIndex == 1) {
					if (Game.instance.world.menuView.bagEquipList.getItemCount() > 0) {
						GameView.listCursor = Game.instance.world.menuView.bagEquipList.selected;
						Game.instance.world.menuView.bagEquipList.highlightSelected = true;
						GameView.subScreenId = 8;
					} else {
						Game.instance.showMessage("\u5305\u4e2d\u65e0\u88c5\u5907", true);
					}
				} else if (Game.instance.world.menuView.tabIndex == 2) {
					if (Game.instance.world.menuView.materialList.getItemCount() > 0) {
						GameView.listCursor = Game.instance.world.menuView.materialList.selected;
						Game.instance.world.menuView.materialList.highlightSelected = true;
						GameView.subScreenId = 10;
					} else {
						Game.instance.showMessage("\u5305\u4e2d\u65e0\u6750\u6599", true);
					}
				} else if (Game.instance.world.menuView.tabIndex == 3) {
					if (Game.instance.world.menuView.specialList.getItemCount() > 0) {
						GameView.listCursor = Game.instance.world.menuView.specialList.selected;
						Game.instance.world.menuView.specialList.highlightSelected = true;
						GameView.subScreenId = 11;
					} else {
						Game.instance.showMessage("\u5305\u4e2d\u65e0\u9053\u5177", true);
					}
				}
			} else if (key == KeyCode.rightSoft) {
				GameView.resetScreen();
				Game.instance.world.menuView.itemList = null;
				Game.instance.world.menuView.bagEquipList = null;
				GameView.listCursor = 0;
				Game.instance.world.menuView.tabIndex = 0;
				GameView.clearPopup();
				return;
			} else if (key == Canvas.LEFT || key == Canvas.RIGHT) {
				// The tab cycles over the categoryNames array, so there are as many tabs as names.
				Game.instance.world.menuView.tabIndex = TextRenderer.cycleIndex(Game.instance.world.menuView.tabIndex, (byte) (Game.instance.world.menuView.categoryNames.length - 1), key);
				return;
			}
		} else if (GameView.subScreenId == 8) {
			// 装备列表
			if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
				// The popup opens only when the equipment list exists, is non-empty, and its
				// selected id is positive.
				if (Game.instance.world.menuView.bagEquipList != null && Game.instance.world.menuView.bagEquipList.getItemCount() > 0 && Game.instance.world.menuView.bagEquipList.getSelectedId() > 0) {
					GameView.popupItems = new String[] { "\u88c5\u5907", "\u4e22\u5f03" };
					GameView.popupSelection = 0;
					return;
				}
			} else if (key == KeyCode.rightSoft) {
				GameView.listCursor = 0;
				GameView.clearPopup();
				Game.instance.world.menuView.bagEquipList.highlightSelected = false;
				GameView.subScreenId = 7;
				Game.instance.world.menuView.detailPanel = null;
				return;
			} else if (key == Canvas.LEFT || key == Canvas.RIGHT || key == Canvas.UP || key == Canvas.DOWN) {
				Game.instance.world.menuView.bagEquipList.handleKey(key);
				GameView.listCursor = Game.instance.world.menuView.bagEquipList.selected;
				Game.instance.world.menuView.detailPanel = null;
				return;
			}
		} else if (GameView.subScreenId == 9) {
			// 道具列表
			if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
				if (Game.instance.world.menuView.itemList != null && Game.instance.world.menuView.itemList.getItemCount() > 0) {
					short itemIndex;
					if ((itemIndex = GameData.findItemIndex(Game.instance.world.menuView.itemList.getSelectedId())) >= 0) {
						byte category;
						// Categories 1, 2 and 5 get two options and category 3 gets one. Any other
						// category leaves popupItems null, so no popup opens, although
						// popupSelection is still reset.
						if ((category = GameData.itemCategories[itemIndex]) == 1 || category == 2 || category == 5) {
							GameView.popupItems = new String[] { "\u4f7f\u7528", "\u4e22\u5f03" };
						} else if (category == 3) {
							GameView.popupItems = new String[] { "\u4e22\u5f03" };
						}
					}
				}
				GameView.popupSelection = 0;
				return;
			} else if (key == KeyCode.rightSoft) {
				GameView.listCursor = 0;
				GameView.clearPopup();
				Game.instance.world.menuView.itemList.highlightSelected = false;
				GameView.subScreenId = 7;
				return;
			} else if (key == Canvas.LEFT || key == Canvas.RIGHT || key == Canvas.UP || key == Canvas.DOWN) {
				Game.instance.world.menuView.itemList.handleKey(key);
				GameView.listCursor = Game.instance.world.menuView.itemList.selected;
				return;
			}
		} else if (GameView.subScreenId == 11) {
			// 第四个分类的列表
			if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
				// Confirm on sub-screen 11 only resets popupSelection; no popup is built here.
				GameView.popupSelection = 0;
				return;
			} else if (key == KeyCode.rightSoft) {
				GameView.listCursor = 0;
				GameView.clearPopup();
				Game.instance.world.menuView.specialList.highlightSelected = false;
				GameView.subScreenId = 7;
				return;
			} else if (key == Canvas.LEFT || key == Canvas.RIGHT || key == Canvas.UP || key == Canvas.DOWN) {
				Game.instance.world.menuView.specialList.handleKey(key);
				GameView.listCursor = Game.instance.world.menuView.specialList.selected;
				return;
			}
		} else if (GameView.subScreenId == 13 || GameView.subScreenId == 12) {
			if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
				if (GameView.subScreenId == 13) {
					// 使用道具
					if (GameData.itemBag == null) {
						return;
					}
					BattleUnit[] selectedChars;
					if ((selectedChars = Game.instance.world.menuView.getSelectedCharacters()) == null) {
						return;
					}
					short itemId = Game.instance.world.menuView.itemList.getSelectedId();
					String useMsg;
					// checkUseItem returns null when the item may be used. A non-null result stops
					// here, and only a non-empty result is shown as a dialog.
					if ((useMsg = GameData.checkUseItem(selectedChars, itemId)) != null) {
						if (!useMsg.equals("")) {
							Game.instance.showDialog(useMsg, (byte) 0, 0);
						}
						return;
					}
					GameData.useItem(selectedChars, itemId);
					// After the item is used, the item list is refreshed before finishSubScreen
					// leaves the character choice.
					Game.instance.world.menuView.refreshItemList();
					Game.instance.world.menuView.finishSubScreen();
				} else if (GameView.subScreenId == 12) {
					// 装备到人物
					boolean[] flags;
					// canEquipSelected returns two flags, and equipping happens only when both are
					// true. flags[0] true with flags[1] false leads to the forced-equip offer:
					// dialog type 4 when bonusStat > 0, otherwise a purchase of itemTable[21][0].
					// flags[0] false shows the refusal message.
					if (!(flags = Game.instance.world.menuView.canEquipSelected())[0] || !flags[1]) {
						if (flags[0] && !flags[1]) {
							if (ShopScreen.bonusStat > 0) {
								String m1 = new StringBuffer().append("\u80fd\u529b\u4e0d\u591f\uff0c\u60a8\u76ee\u524d\u6709").append(ShopScreen.bonusStat).append("\u6b21\u5f3a\u884c\u88c5\u5907\u7684\u673a\u4f1a\uff0c\u662f\u5426\u4f7f\u75281\u6b21\u673a\u4f1a\u7a7f\u4e0a\u8be5\u88c5\u5907\uff1f").toString();
								Game.instance.showDialog(m1, (byte) 1, 4);
							} else {
								String m2 = "\u62b1\u6b49\uff0c\u80fd\u529b\u4e0d\u591f\uff0c\u60a8\u76ee\u524d\u6ca1\u6709\u5f3a\u884c\u88c5\u5907\u7684\u673a\u4f1a\uff0c\u672c\u6b21\u8d2d\u4e70\u60a8\u5c06\u83b7\u5f973\u6b21\u5f3a\u884c\u88c5\u5907\u7684\u673a\u4f1a\uff0c\u662f\u5426\u8d2d\u4e70\uff1f";
								Game.instance.world.offerPurchase(ShopScreen.itemTable[21][0], m2);
							}
						} else {
							String m3 = "\u8be5\u4eba\u7269\u4e0d\u80fd\u7a7f\u6b64\u4ef6\u88c5\u5907\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u4eba\u7269\u3002";
							Game.instance.showDialog(m3, (byte) 0, 0);
						}
					} else {
						Game.instance.world.menuView.equipItemToCharacter();
						Game.instance.world.menuView.finishSubScreen();
					}
				}
			} else if (key == KeyCode.rightSoft) {
				Game.instance.world.menuView.finishSubScreen();
				return;
			} else if ((key == Canvas.KEY_STAR || key == Canvas.KEY_POUND) && Game.instance.world.menuView.selectedCharIndices != null) {
				// With one preselected character, star and pound change which character that is.
				// With several, they move subCursor among them.
				if (Game.instance.world.menuView.selectedCharIndices.length == 1) {
					Game.instance.world.menuView.selectedCharIndices[0] = TextRenderer.cycleIndex(Game.instance.world.menuView.selectedCharIndices[0], (byte) (GameView.characters.length - 1), key);
				} else {
					GameView.subCursor = TextRenderer.cycleIndex(GameView.subCursor, (byte) (Game.instance.world.menuView.selectedCharIndices.length - 1), key);
				}
				return;
			}
		} else if (GameView.subScreenId == 10) {
			// 材料列表
			if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
				// Materials only get a single-option popup, and only when the list exists and is
				// non-empty.
				if (Game.instance.world.menuView.materialList != null && Game.instance.world.menuView.materialList.getItemCount() > 0) {
					GameView.popupItems = new String[] { "\u4e22\u5f03" };
					GameView.popupSelection = 0;
					return;
				}
			} else if (key == KeyCode.rightSoft) {
				GameView.listCursor = 0;
				GameView.clearPopup();
				Game.instance.world.menuView.materialList.highlightSelected = false;
				GameView.subScreenId = 7;
				return;
			} else if (key == Canvas.LEFT || key == Canvas.RIGHT || key == Canvas.UP || key == Canvas.DOWN) {
				// Arrow keys are handed to the material list, and its new selection is copied into
				// listCursor.
				Game.instance.world.menuView.materialList.handleKey(key);
				GameView.listCursor = Game.instance.world.menuView.materialList.selected;
			}
		}
	}

	/**
	 * 波浪文字效果构造函数
	 * 
	 * @param text 文字内容
	 * @param centerX 文字效果的中心x坐标
	 * @param baseY 文字效果的基准y坐标
	 * @param mode 未使用
	 */
	public WaveTextEffect(String text, int centerX, int baseY, int mode) {
		// 初始化字段
		this.active = true;       // 效果默认激活
		// Radius 30 shrinks by 3 on each render in mode 1, so it reaches 0 after ten renders.
		this.radius = 30;       // 旋转半径
		// Counts down only on renders with an even frameCounter, and only after the animation
		// completes.
		this.fadeTimer = 10;     // 完成后的显示计数
		this.text = text;       // 文字内容
		this.centerX = (short) centerX;  // 中心X坐标
		this.baseY = (short) baseY;               // 基准Y坐标
		this.revealCount = 0;       // 重置已开始动画的字符数
		
		// 根据文字长度创建偏移数组
		this.offsetsY = new short[this.text.length()];
		
		// 效果模式固定为旋转收拢模式
		this.effectMode = 1;
		
		// 如果是旋转收拢模式，初始化X偏移和角度数组
		if (this.effectMode == 1) {
			// effectMode was just set to 1, so the X offsets and angles are allocated and the
			// constructor returns here. rising is allocated only when effectMode is 0.
			this.offsetsX = new short[this.text.length()];
			this.angles = new short[this.text.length()];
			return;
		}
		// 如果是逐字弹跳模式，初始化方向数组
		this.rising = new boolean[this.text.length()];
		
		// 设置每个字符的初始弹跳方向（向上弹）
		for (byte i = 0; i < this.rising.length; i++) {
			this.rising[i] = true;
		}
	}

	/**
	 * 设置图片字体参数
	 * 
	 * @param glyphImage 图片字体
	 * @param charWidth 字符宽度
	 * @param charHeight 字符高度
	 * @param charGap 字符间距
	 */
	public void setGlyphImage(Image glyphImage, int charWidth, int charHeight, int charGap) {
		// The mode-1 path of render reads the angles set here, so this must be called before the
		// first render; otherwise every angle stays 0.
		this.glyphImage = glyphImage;
		this.glyphWidth = (short) charWidth;
		this.glyphHeight = (short) charHeight;
		this.glyphSpacing = (short) charGap;
		
		// 如果是旋转收拢模式，预计算每个字符的初始位置和角度
		if (this.effectMode == 1) {
			// 计算每个字符之间的角度间隔
			short angleStep = (short) (360 / this.text.length());
			// angleStep is 360 divided by the text length using integer division, so the text must
			// be non-empty. For example, 4 characters give 90 and 7 give 51.
			short currentAngle = 0;
			
			// Character i gets angle (i+1)*angleStep. With 4 characters the angles are 90, 180,
			// 270 and 360, and getWavePoint's two-element result at the current radius becomes
			// that character's starting X/Y offset.
			for (byte i = 0; i < this.text.length(); i++) {
				// 计算字符在圆周上的初始位置
				short[] point = TextUtil.getWavePoint(radius, currentAngle + angleStep);
				this.offsetsX[i] = point[0];   // X坐标
				this.offsetsY[i] = point[1];   // Y坐标
				this.angles[i] = (short) (currentAngle + angleStep);  // 角度
				
				// 更新角度，确保不超过360度
				currentAngle = (short) (currentAngle + angleStep);
				// currentAngle is wrapped only when it is above 360, so an angle of exactly 360
				// stays as it is.
				if (currentAngle > 360) {
					currentAngle = (short) (currentAngle - 360);
				}
			}
		}
	}
	
	/**
	 * 设置使用默认字体绘制时传给 TextRenderer.drawOutlinedString 的两个参数
	 */
	public void setColors(int textColor, int outlineColor) {
		// These colours are used only on the default-font path of drawWaveChar.
		this.textColor = textColor;
		this.outlineColor = outlineColor;
	}
	
	/**
	 * 渲染波浪文字效果
	 * 
	 * 此方法根据当前的模式渲染文字效果：
	 * 模式0：逐字弹起后落回的效果
	 * 模式1：旋转收拢效果
	 * 
	 * 效果完成后再显示若干帧，之后不再渲染
	 * 
	 * @param g 绘图上下文
	 * @param delta 未使用
	 */
	public void render(Graphics g, int delta) {
		// 如果效果不激活，直接返回
		if(!active){
			// Once active is false, render draws nothing; active never becomes true again after
			// the fade ends.
			return;
		}
		
		// effectComplete stays 0 unless the mode branch marks the animation finished, and only
		// then does fadeTimer start counting down.
		int effectComplete = 0; // 效果是否完成
		short centerX = this.centerX; // 当前中心X坐标
		// 1. 计算文字长度
		short width;
		// Glyph width is n*glyphWidth + (n-1)*glyphSpacing. For example, 3 characters of 8 px with
		// 2 px gaps give 28, so startX = centerX - 14 and each character advances by 10.
		if (glyphImage != null) {
			width = (short)(text.length() * glyphWidth + (text.length() - 1) * glyphSpacing);
		} else {
			// Without a glyph image the measured string width is used. charWidth below is then 0
			// from the unset glyph fields, and drawWaveChar adds the per-character offset itself.
			width = (short)TextUtil.font.stringWidth(text);
		}
		// 2. 计算每个字的位置间隔 
		byte charWidth = (byte)(glyphWidth + glyphSpacing);
		// 3. 计算第一个字的起始位置 = (中心点减去一半长度)
		short startX = (short)(centerX - (short)(width >> 1));
		
		// 根据当前模式执行不同的渲染逻辑
		if (effectMode == 0) {
			// 模式0: 逐字弹起后落回的效果
			
			// 逐字更新每个字符的位置
			for (byte charIndex = 0; charIndex < text.length(); charIndex++) {
				// 更新字符的显示状态和位置
				if (charIndex <= revealCount) {
					// 根据字符的当前方向更新偏移
					if (rising[charIndex]) {
						// 向上弹跳
						offsetsY[charIndex] += 4;
						// A rising character moves up 4 per render (4, 8, then 12, where it clamps
						// and turns), falls back through 8 and 4 to 0, and stays at 0.
						if (offsetsY[charIndex] >= 12) {
							// 到达最高点，开始向下落
							offsetsY[charIndex] = 12;
							rising[charIndex] = false;
						}
					} else {
						// 向下落
						offsetsY[charIndex] -= 4;
						if (offsetsY[charIndex] <= 0) {
							// 到达底部，归位
							offsetsY[charIndex] = 0;
						}
					}
				}
				
				// 渲染字符（始终显示）
				drawWaveChar(g, charIndex, startX + charIndex * charWidth, baseY - offsetsY[charIndex], Graphics.HCENTER | Graphics.BOTTOM);
				
				// 以最后一个字符的状态判断效果是否完成
				if (rising[charIndex] || offsetsY[charIndex] != 0) {
					// effectComplete is overwritten for each character. With 3 characters, the
					// last starts on the third render (revealCount 2), peaks on the fifth and is
					// back at 0 on the eighth, which sets the flag.
					effectComplete = 0;
				} else {
					effectComplete = 1;
				}
			}
			
			// 更新已开始动画的字符数，逐步显示
			revealCount++;
		} else if (effectMode == 1) {
			// 模式1: 旋转收拢效果
			
			// 更新每个字符的位置
			for (byte charIndex = 0; charIndex < text.length(); charIndex++) {
				// 计算字符在圆周上的位置
				short[] point = TextUtil.getWavePoint(radius, this.angles[charIndex] + this.rotation);
				// Each render recomputes the offsets from the current radius and rotation,
				// overwriting the starting offsets from setGlyphImage.
				this.offsetsX[charIndex] = point[0];
				this.offsetsY[charIndex] = point[1];
				
				// 渲染字符
				drawWaveChar(g, charIndex, startX + this.offsetsX[charIndex] + charIndex * charWidth, baseY + this.offsetsY[charIndex], Graphics.HCENTER | Graphics.BOTTOM);
			}
			
			// 检查效果是否完成
			if(radius <= 0){
				// Once radius is 0 or below, completion is set, and the radius and rotation
				// updates in the else branch stop.
				effectComplete = 1;
			} else {
				// 根据字符数量计算旋转角度上限
				short targetRotation = (short)(360 / text.length());
				// targetRotation is 360/n, but at least 90. Because ten renders take radius from
				// 30 to 0 and each adds 9 degrees, rotation is 90 when the radius ends; for
				// example, 2 characters would allow 180 but stop at 90.
				if (targetRotation < 90) {
					targetRotation = 90; // 至少旋转90度
				}
				
				// 每帧缩小半径
				radius -= 3;
				
				// 每帧增加旋转角度，直到达到上限
				if (rotation < targetRotation) {
					rotation += 9; // 每帧9度
				}
			}
		}
		
		// 如果效果完成，递减剩余显示计数
		if (effectComplete != 0) {
			// After completion, each render with fadeTimer > 0 decrements it on even frameCounter
			// values. Starting from 10, it takes ten even frames; the next completed render then
			// clears active and returns.
			if (fadeTimer <= 0) {
				// 计数结束，效果完成
				active = false;
				return;
			} else {
				// 只有在游戏帧为偶数时才递减，使效果不会过快消失
				if (Game.instance.frameCounter % 2 == 0) {
					fadeTimer--;
				}
			}
		}
	}
	
	/**
	 * Draws the character at charIndex at (x, y) with the given anchor, either as a frame of
	 * glyphImage or as outlined default-font text.
	 */
	private void drawWaveChar(Graphics g, int charIndex, int x, int y, int anchor) {
		char ch = text.charAt(charIndex);
		// Subtracting '0' maps digits to 0..9, '-' to -3 and '+' to -5 by their character codes;
		// every other character gives some other value.
		byte charIdx = (byte)(ch - '0'); // 相对字符'0'的偏移
		if (glyphImage != null) {
			// 使用图片字体渲染字符
			if (charIdx >= 0 && charIdx <= 9) {
				// Digits use frames 0 to 9 of the glyph strip; '-' and '+' use frames 10 and 11.
				TextRenderer.drawFrame(g, glyphImage, glyphWidth, glyphHeight, charIdx, x, y, anchor, 0);
			} else if (charIdx == -3) { // '-'
				TextRenderer.drawFrame(g, glyphImage, glyphWidth, glyphHeight, 10, x, y, anchor, 0);
			} else if (charIdx == -5) { // '+'
				TextRenderer.drawFrame(g, glyphImage, glyphWidth, glyphHeight, 11, x, y, anchor, 0);
			} else {
				// Any other character is drawn with its position in the text as the frame index.
				TextRenderer.drawFrame(g, glyphImage, glyphWidth, glyphHeight, charIndex, x, y, anchor, 0);
			}
		} else {
			// 使用默认字体渲染，按该字符左侧文字的宽度偏移
			byte offsetX = (byte)TextUtil.font.stringWidth(this.text.substring(0, charIndex));
			// When Config.deviceModel equals this model string, the offset becomes a fixed
			// multiple of the index: 7 per character for digits and signs, TextUtil.charWidth
			// otherwise.
			if (Config.deviceModel.equals("X800")) {
				if (charIdx >= 0 && charIdx <= 9 || charIdx == -3 || charIdx == -5) {
					offsetX = (byte)(charIndex * 7);
				} else {
					offsetX = (byte)(charIndex * TextUtil.charWidth);
				}
			}
			// Each character is drawn on its own as a one-character string, with the colours set
			// through setColors.
			TextRenderer.drawOutlinedString(g, String.valueOf(ch), x + offsetX, y, this.textColor, this.outlineColor, anchor);
		}
	}
}
