/*
 * A modal text prompt that lays out wrapped text inside a framed box, paints it, and turns key
 * presses into paging, closing, or one game action chosen by the action code. Callers set position
 * and size first, because show() reads x, y, width and height to lay out the text and may shrink
 * height to fit. Mode 0 pages with FIRE or the left softkey and closes on the last page. Mode 1
 * runs the action on confirm. Mode 2 is never painted, and FIRE does nothing in it. The right
 * softkey closes the prompt in every mode. Action branches read and change shared static state in
 * Game, GameData, GameView and ShopScreen, and most end in reset().
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PromptBox {

	/**
	 * True between show() and reset(); while false, paint and handleKey do nothing.
	 */
	private boolean visible;
	/**
	 * Presentation mode: 0 shows a confirm hint, 1 shows softkeys and runs the action on confirm,
	 * 2 is not painted and does not page down.
	 */
	private byte mode;
	private RichText textBox;
	/**
	 * padding insets the text horizontally on both sides; gap is the top inset, and it is also
	 * counted in the reserved bottom area.
	 */
	private byte padding = 12, gap = 8;
	/**
	 * Box bounds in screen pixels; show() may lower height to fit short text.
	 */
	private short x, y, width, height;
	private boolean unsupportedShown = false;
	/**
	 * Package-visible action code set by other code before confirming; reset() returns it to 0.
	 */
	byte action;
	// actions that stay locked unless GameScene.inputEnabled is set
	private byte[] keyCodes = { 2, 4, 11, 13, 14, 15 };
	/**
	 * Debug-only outlines of the two softkey hit areas, as {x, y, w, h}, rebuilt on each debug
	 * paint.
	 */
	private short[] leftKeyRect;
	private short[] rightKeyRect;

	public PromptBox() {
	}

	public final void setPosition(int x, int y) {
		this.x = (short) x;
		this.y = (short) y;
	}

	public final void setSize(int width, int height) {
		this.width = (short) width;
		this.height = (short) height;
	}

	/**
	 * Builds a fresh RichText for this text, so earlier pages are discarded.
	 */
	public final void show(String text, int mode) {
		this.mode = (byte) mode;
		this.textBox = new RichText();
		// Reserves the bottom strip for the hint line. For example, height 100, gap 8 and
		// lineHeight 16 give 100 - 8 - 16 - 3 = 73 pixels of text.
		int textBoxHeight = height - gap - TextUtil.lineHeight - 3;
		textBox.setOrigin(this.x + padding, this.y + gap);
		// With width 200 and padding 12, the text wraps at 176 pixels.
		textBox.setSize(width - 2 * padding, textBoxHeight);
		if (this.mode == 1) {
			TextUtil.loadFont();
			// Loads the softkey image once and caches it on TextRenderer for later prompts.
			if (TextRenderer.softkeyImage == null) {
				TextRenderer.softkeyImage = ImageLoader.load("/sys/s_d11.png");
			}
			if (TextRenderer.softkeyImage != null) {
				// In mode 1 the reserved strip is sized by the softkey image instead of a text
				// line, if that image loaded.
				textBoxHeight = height - gap - TextRenderer.softkeyImage.getHeight() - 3;
				textBox.setSize(width - 2 * padding, textBoxHeight);
			}
		}
		textBox.appendText(text, "|", 0x373737);
		// shrink the box when the text needs less room than given
		if (textBox.totalHeight() < textBox.height) {
			textBox.height = textBox.totalHeight();
			// Recomputes the box height around the shorter text. With 40 pixels of text, gap 8 and
			// lineHeight 16, the box becomes 40 + 8 + 16 + 3 = 67.
			this.height = (short) (textBox.height + gap
					+ TextUtil.lineHeight + 3);
			if (this.mode == 1 && TextRenderer.softkeyImage != null) {
				this.height = (short) (textBox.height + gap
						+ TextRenderer.softkeyImage.getHeight() + 3);
			}
		}
		// Pagination runs after the final height is set, so page breaks match the box that is
		// drawn.
		textBox.computePages();
		this.visible = true;
	}

	public final void paint(Graphics g) {
		if (!this.visible) {
			return;
		}
		if (textBox == null) {
			return;
		}
		if (mode == 1 || mode == 0) {
			// Draws the frame first so the text and the hints paint over it.
			GameView.paintPopupFrame(g, x, y, width, height);
			textBox.drawPage(g, 2);
			if (mode == 1) {
				// Softkeys are anchored one pixel inside the bottom edge; top equals bottom, so
				// both keys share one baseline.
				int left = x + 2;
				int bottom = y + height - 1;
				int right = x + width - 1;
				int top = bottom;
				TextRenderer.drawSoftkeys(g, (byte) 3, left,
						bottom, right, top);
				if (Config.showDebugBounds) {
					g.setColor(0xFF0000);
					if (mode == 1 && TextRenderer.softkeyImage != null) {
						// Left rect spans half the image width, sitting just above the bottom edge
						// at the left.
						leftKeyRect = new short[] {
								(short) left,
								(short) (bottom - TextRenderer.softkeyImage.getHeight()),
								(short) (TextRenderer.softkeyImage.getWidth() / 2),
								(short) TextRenderer.softkeyImage.getHeight() };
					}
					if (mode == 1 && TextRenderer.softkeyImage != null) {
						// Right rect mirrors the left one, ending at the right edge.
						rightKeyRect = new short[] {
								(short) (right - TextRenderer.softkeyImage.getWidth() / 2),
								(short) (bottom - TextRenderer.softkeyImage
										.getHeight()),
								(short) (TextRenderer.softkeyImage.getWidth() / 2),
								(short) TextRenderer.softkeyImage.getHeight() };
					}
					g.drawRect(leftKeyRect[0], leftKeyRect[1],
							leftKeyRect[2], leftKeyRect[3]);
					g.drawRect(rightKeyRect[0], rightKeyRect[1],
							rightKeyRect[2], rightKeyRect[3]);
				}
			} else if (mode == 0) {
				// Mode 0 shows a centered outlined hint at the bottom edge instead of softkeys.
				TextRenderer.drawOutlinedString(g, "确定键继续", x + width / 2,
						y + height - 3, 0xFFE25C,
						0xEE7217, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
	}

	/**
	 * Pages forward except in mode 2, where it does nothing.
	 */
	private void scrollDown() {
		if (mode != 2) {
			textBox.turnPage(Canvas.DOWN);
		}
	}

	/**
	 * True only when not in mode 2 and the last page is showing, so a confirm can close the
	 * prompt.
	 */
	private boolean canAdvance() {
		if (mode != 2) {
			if (textBox.isLastPage()) {
				return true;
			}
		}
		return false;
	}

	public final void handleKey(int keyCode) {
		if (!this.visible) {
			return;
		}
		// UP always pages back and DOWN pages forward, and neither closes the prompt.
		if (keyCode == Canvas.UP) {
			textBox.turnPage(Canvas.UP);
			return;
		} else if (keyCode == Canvas.DOWN) {
			scrollDown();
			return;
		}
		// Keys other than the left softkey, FIRE and the right softkey are ignored.
		if (keyCode != KeyCode.leftSoft && keyCode != Canvas.FIRE) {
			if (keyCode != KeyCode.rightSoft) {
				return;
			}
			// The right softkey notifies the event script for action 1, then falls through to
			// reset() in every mode.
			if (action == 1) {
				Game.instance.world.eventScript.onKey(0);
			}
		} else if (mode == 2) {
			// In mode 2 the left softkey is ignored. For FIRE, canAdvance() is always false here,
			// so it calls the scroll helper, which does nothing in this mode.
			if (keyCode != Canvas.FIRE) {
				return;
			}
			if (!canAdvance()) {
				scrollDown();
				return;
			}
		} else {
			// Mode 0 confirm pages forward until the last page, then notifies the event script for
			// action 1 and closes.
			if (mode == 0) {
				if (canAdvance()) {
					if (action == 1) {
						Game.instance.world.eventScript.onKey(0);
					}
					reset();
					return;
				} else {
					scrollDown();
					return;
				}
			}
			if (mode != 1) {
				return;
			}
			// When input is disabled, a listed action is dropped. The prompt closes and a notice
			// dialog is shown instead.
			if (!GameScene.inputEnabled && mode == 1
					&& TextUtil.contains(keyCodes, action)) {
				reset();
				unsupportedShown = true;
				Game.instance.showDialog("抱歉，此功能暂未开放。", (byte) 0, 0);
				return;
			}
			if (action == 1) {
				Game.instance.world.eventScript.onKey(0);
			} else if (action == 2) {
				// Creates the 8000-tick countdown only once, then restarts it on every quick-buy
				// request.
				if (Game.instance.world.quickBuy == null) {
					Game.instance.world.quickBuy = new Countdown(8000, 0);
				}
				Game.instance.world.quickBuy.start();
				Game.instance.world.quickBuyOpen = true;
			} else if (action == 3) {
				// Action 3 discards the selected entry of the bag list on the current sub-screen:
				// 8 for equipment, 9 for items, 10 for materials.
				if (GameView.subScreenId == 8) {
					if (Game.instance.world.menuView != null
							&& Game.instance.world.menuView.bagEquipList != null) {
						short equipId = Game.instance.world.menuView.bagEquipList
								.getSelectedId();
						EquipData eq = GameData
								.findEquipById(equipId);
						byte partyIdx = -1;
						if (eq != null) {
							// The equipment's slot kind, minus 1, picks its bag row. A kind of 0,
							// or no equipment data, leaves -1 and skips removal.
							partyIdx = (byte) (eq.getSlotKind() - 1);
						}
						if (partyIdx >= 0) {
							int removeIdx = -1;
							// Linear search for the bag entry whose serial matches the selected
							// id.
							for (int i = 0; GameData.equipBag != null
									&& GameData.equipBag[partyIdx] != null
									&& i < GameData.equipBag[partyIdx].length; i++) {
								if (GameData.equipBag[partyIdx][i].serial == equipId) {
									removeIdx = i;
									break;
								}
							}
							GameData.equipBag[partyIdx] = GameData
									.removeEquip(
											GameData.equipBag[partyIdx],
											removeIdx);
							Game.instance.world.menuView.refreshBagEquipList();
							// Once the list is empty, the view returns to sub-screen 7.
							if (Game.instance.world.menuView.bagEquipList == null
									|| Game.instance.world.menuView.bagEquipList
											.getItemCount() <= 0) {
								GameView.subScreenId = 7;
							}
							Game.instance.world.menuView.detailPanel = null;
						}
					}
				} else if (GameView.subScreenId == 9) {
					GameData.clearItem(Game.instance.world.menuView.itemList.getSelectedId());
					Game.instance.world.menuView.refreshItemList();
					if (Game.instance.world.menuView.itemList == null
							|| Game.instance.world.menuView.itemList.getItemCount() <= 0) {
						GameView.subScreenId = 7;
					}
				} else if (GameView.subScreenId == 10) {
					GameData.clearStuff(Game.instance.world.menuView.materialList.getSelectedId());
					Game.instance.world.menuView.refreshMaterialList();
					if (Game.instance.world.menuView.materialList == null
							|| Game.instance.world.menuView.materialList.getItemCount() <= 0) {
						GameView.subScreenId = 7;
					}
				}
			} else if (action == 4) {
				// Action 4 equips with forceEquip set, using the equip call for sub-screen 12 or
				// 5.
				Game.instance.world.menuView.forceEquip = true;
				if (GameView.subScreenId == 12) {
					Game.instance.world.menuView.equipItemToCharacter();
					Game.instance.world.menuView.finishSubScreen();
				} else if (GameView.subScreenId == 5) {
					Game.instance.world.menuView.equipItem();
				}
				// Consumes one stored bonus, if any, and persists it before asking whether to
				// save.
				if (ShopScreen.bonusStat > 0) {
					--ShopScreen.bonusStat;
					ShopScreen.saveState();
				}
				Game.instance
						.showDialog(
								"该装备已清除能力限制，是否永久保存(默认第1个记录档)？",
								(byte) 1, 5);
				// Returns without reset(), leaving the prompt fields unchanged after the new
				// dialog is shown.
				return;
			} else if (action == 5) {
				// Action 5 writes save slot 0 and shows a confirmation.
				GameData.writeSaveSlot(0);
				Game.instance
						.showDialog(
								"存储完成，已保存到第1个记录，谢谢支持！",
								(byte) 0, 0);
				return;
			} else if (action == 6) {
				// On sub-screen 3, action 6 empties the selected equipment slot of the current
				// character and recomputes that character's stats.
				if (GameView.subScreenId == 3) {
					GameView.characters[GameView.charIndex].equips[Game.instance.world.menuView.selectedSlot] =
							null;
					Game.instance.world.menuView.refreshSlotList();
					GameData
							.syncPartyStats(
									new BattleUnit[] { GameView.characters[GameView.charIndex] });
				} else if (GameView.subScreenId == 5) {
					// On sub-screen 5, action 6 instead deletes the selected item from the bag row
					// indexed by the selected slot.
					short equipId = Game.instance.world.menuView.equipLists[Game.instance.world.menuView.selectedSlot]
							.getSelectedId();
					int removeIdx = -1;
					for (int i = 0; GameData.equipBag != null
							&& GameData.equipBag[Game.instance.world.menuView.selectedSlot] != null
							&& i < GameData.equipBag[Game.instance.world.menuView.selectedSlot].length; i++) {
						if (GameData.equipBag[Game.instance.world.menuView.selectedSlot][i].serial == equipId) {
							removeIdx = i;
							break;
						}
					}
					GameData.equipBag[Game.instance.world.menuView.selectedSlot] = GameData
							.removeEquip(
									GameData.equipBag[Game.instance.world.menuView.selectedSlot],
									removeIdx);
					Game.instance.world.menuView.refreshEquipLists();
					// Keeps the highlight on the equipment list while it has entries. Otherwise it
					// falls back to sub-screen 3 and highlights the slot list.
					if (Game.instance.world.menuView.equipLists[Game.instance.world.menuView.selectedSlot].getItemCount() > 0) {
						Game.instance.world.menuView.equipLists[Game.instance.world.menuView.selectedSlot].highlightSelected =
								true;
					} else {
						GameView.subScreenId = 3;
						Game.instance.world.menuView.equipLists[Game.instance.world.menuView.selectedSlot].highlightSelected =
								false;
						if (Game.instance.world.menuView.slotList != null) {
							Game.instance.world.menuView.slotList.highlightSelected = true;
						}
					}
				}
			} else if (action == 12) {
				// Action 12 reads an item id from the skill under the cursor. The skill is learned
				// only if that item exists and is in the bag.
				short specialVal = Skill
						.getSpecialValue((short) Game.instance.world.menuView.skillCursor);
				if (specialVal > 0) {
					short itemIdx = GameData.findItemIndex(specialVal);
					if (itemIdx >= 0 && GameData.countItemInBag(specialVal) > 0) {
						itemIdx = GameData.findItemIndex(specialVal);
						// Column 1 of the item's effect row holds the skill id to learn.
						short skillIdx = Skill.findIndex(GameData.itemEffects[itemIdx][1]);
						if (skillIdx >= 0) {
							GameData.learnSkill(GameView.characters[GameView.charIndex], GameData.itemEffects[itemIdx][1]);
							Game.instance.showMessage("习得“"
											+ Skill.skillNames[skillIdx]
											+ "”", true);
							GameData
									.syncPartyStats(
											new BattleUnit[] { GameView.characters[GameView.charIndex] });
							// Only items flagged 1 as consumable are used up by learning.
							if (GameData.itemConsumable[itemIdx] == 1) {
								GameData.removeItem(specialVal, 1);
							}
							GameView.subScreenId = 1;
						}
					}
				}
			} else if (action == 7) {
				// Action 7 levels up the current character's skill under the cursor, if the
				// character has it, and returns to sub-screen 1.
				short skillIdx = GameData.findSkillIndex(
						GameView.characters[GameView.charIndex].skills,
						Game.instance.world.menuView.skillCursor);
				if (skillIdx >= 0) {
					GameView.characters[GameView.charIndex].skills[skillIdx]
							.levelUp(GameView.characters[GameView.charIndex]);
					GameView.subScreenId = 1;
					Game.instance.showMessage("升级成功", true);
				}
			} else if (action == 14) {
				short skillIdx = GameData.findSkillIndex(
						GameView.characters[GameView.charIndex].skills,
						Game.instance.world.menuView.skillCursor);
				if (skillIdx >= 0) {
					// Action 14 raises the skill's level cap to 24 when its type info [0] is 3,
					// otherwise to 6, and consumes one item 79.
					if (Skill
							.getTypeInfo(
									(short) Game.instance.world.menuView.skillCursor)[0] != 3) {
						GameView.characters[GameView.charIndex].skills[skillIdx].maxLevel =
								6;
					} else {
						GameView.characters[GameView.charIndex].skills[skillIdx].maxLevel =
								24;
					}
					// Clears the cached level tip text.
					Skill.wrappedLevelTip = null;
					GameData.removeItem(79, 1);
					Game.instance.showMessage("技能上限提升成功", true);
				}
			} else if (action == 15) {
				// Action 15 deducts the price of item 79 and adds one to the bag.
				short itemIdx = GameData.findItemIndex(79);
				GameData.money -= GameData.itemPrices[itemIdx];
				GameData.addItem(79, 1);
				Game.instance.showMessage("获得“" + GameData.itemNames[itemIdx] + "”1个", true);
			} else if (action == 13) {
				// Action 13 snapshots ten stat totals before the upgrade. Their order must match
				// newVals below, because gains are compared index by index.
				GameView.oldStats = new int[] {
						GameView.characters[GameView.charIndex].getGroupOneTotal(),
						GameView.characters[GameView.charIndex].getGroupTwoTotal(),
						GameView.characters[GameView.charIndex].getGroupThreeTotal(),
						GameView.characters[GameView.charIndex].getGroupFourTotal(),
						GameView.characters[GameView.charIndex].getAttackTotal(),
						GameView.characters[GameView.charIndex].getDefenseTotal(),
						GameView.characters[GameView.charIndex].getDodgeTotal(),
						GameView.characters[GameView.charIndex].getCritTotal(),
						GameView.characters[GameView.charIndex].getMaxHp(),
						GameView.characters[GameView.charIndex].getMaxMp() };
				GameView.statGains = new int[10];
				GameView.gainsSettled = new boolean[10];
				// Every gain starts as settled; only stats whose animation starts are marked
				// unsettled.
				for (byte i = 0; GameView.gainsSettled != null
						&& i < GameView.gainsSettled.length; i++) {
					GameView.gainsSettled[i] = true;
				}
				byte nodeIdx = Meridian.findNodeIndex(
						GameView.characters[GameView.charIndex],
						Game.instance.world.menuView.meridianCursor);
				if (nodeIdx >= 0) {
					GameView.characters[GameView.charIndex].meridians[nodeIdx]
							.upgrade(GameView.characters[GameView.charIndex]);
					int[] newVals = new int[] {
							GameView.characters[GameView.charIndex].getGroupOneTotal(),
							GameView.characters[GameView.charIndex].getGroupTwoTotal(),
							GameView.characters[GameView.charIndex].getGroupThreeTotal(),
							GameView.characters[GameView.charIndex].getGroupFourTotal(),
							GameView.characters[GameView.charIndex].getAttackTotal(),
							GameView.characters[GameView.charIndex].getDefenseTotal(),
							GameView.characters[GameView.charIndex].getDodgeTotal(),
							GameView.characters[GameView.charIndex].getCritTotal(),
							GameView.characters[GameView.charIndex].getMaxHp(),
							GameView.characters[GameView.charIndex].getMaxMp() };
					for (byte i = 0; GameView.oldStats != null
							&& i < GameView.oldStats.length; i++) {
						// For example, attack going from 120 to 135 stores a gain of 15 at index 4
						// and starts that stat's level-up animation.
						int diff = newVals[i] - GameView.oldStats[i];
						if (diff > 0) {
							GameView.statGains[i] = diff;
							if (GameView.levelUpAnims != null
									&& GameView.levelUpAnims[i] != null) {
								GameView.levelUpAnims[i].setSubFrame(0);
								GameView.levelUpAnims[i].playing = true;
								GameView.gainsSettled[i] = false;
							}
						}
					}
					// Counters and arrow offsets are reset to zero for the new gain display.
					GameView.gainCounters = new int[10];
					GameView.arrowRise = new short[10];
					GameView.showingGains = true;
					// Drops the cached Meridian text lines after the upgrade.
					Meridian.linkedLines = null;
					Meridian.requirementLines = null;
					Meridian.descLines = null;
				}
			} else if (action == 8) {
				// Action 8 buys in trade modes 1 and 3 and sells in modes 2 and 4. A failed
				// capacity check returns before the trade state and the prompt are reset.
				if (Game.instance.world.tradePanel.mode == 1
						|| Game.instance.world.tradePanel.mode == 3) {
					if (Game.instance.world.tradePanel.mode == 1) {
						// Mode 1 refuses the purchase when the item slots are already full.
						if (GameData.countUsableItems() >= GameData.itemCapacity) {
							Game.instance.showDialog(
									"包裹中道具格子已满，无法购买，请及时清理",
									(byte) 0, 0);
							return;
						}
					} else if (Game.instance.world.tradePanel.mode == 3) {
						// Mode 3 refuses when the bag cannot hold the whole quantity. With
						// capacity 50, 48 held and 5 wanted, the message reports 2 slots left.
						if (GameData.countEquipBag()
								+ Game.instance.world.tradePanel.count > GameData.equipCapacity) {
							StringBuffer sb = new StringBuffer();
							sb.append("包裹中装备格子");
							if (GameData.equipCapacity
									- GameData.countEquipBag() > 0) {
								sb.append("剩")
										.append(GameData.equipCapacity
												- GameData.countEquipBag())
										.append("格");
							} else {
								sb.append("已满");
							}
							sb
									.append("，无法购买")
									.append(Game.instance.world.tradePanel.count)
									.append("件装备，请及时清理");
							Game.instance.showDialog(sb.toString(), (byte) 0, 0);
							return;
						}
					}
					Game.instance.world.tradePanel.buy();
				} else if (Game.instance.world.tradePanel.mode == 2
						|| Game.instance.world.tradePanel.mode == 4) {
					Game.instance.world.tradePanel.sell();
				}
				Game.instance.world.tradePanel.state = 0;
			} else if (action == 9) {
				// Action 9 handles an artifact whose source type, column 0, is 2, paid for with
				// the cost in column 1.
				if (Artifact.names != null
						&& GameData.artifacts != null
						&& GameData.artifacts[Game.instance.world.menuView.treasureList.selectedIndex] != null) {
					short artIdx = Artifact
							.indexOfId(GameData.artifacts[Game.instance.world.menuView.treasureList.selectedIndex].typeId);
					if (artIdx >= 0) {
						short method = Artifact.sources[artIdx][0];
						if (method == 2) {
							short cost = Artifact.sources[artIdx][1];
							// Too little money opens a dialog offering to buy money, and the
							// artifact stays inactive.
							if (cost > GameData.money) {
								Game.instance.showDialog(
										"银两不够，是否便捷购买银两？",
										(byte) 1, 2);
								return;
							}
							// Activates the artifact, reloads its image and saves to slot 0.
							GameData.money -= cost;
							GameData.artifacts[Game.instance.world.menuView.treasureList.selectedIndex].active =
									true;
							Game.instance.world.menuView.loadArtifactImage();
							GameData.writeSaveSlot(0);
							Game.instance
									.showDialog(
											"购买成功，已保存到第1个记录，谢谢支持！",
											(byte) 0, 0);
							return;
						}
					}
				}
			} else if (action == 10) {
				// Action 10 previews the enhancement cost from the material slots before changing
				// anything.
				short cost = Game.instance.world.enhanceMenu.equipItem
						.previewEnhance(Game.instance.world.enhanceMenu.materialSlots);
				if (GameData.money < cost) {
					Game.instance.showDialog(
							"银两不够，是否便捷购买银两？",
							(byte) 1, 2);
					return;
				}
				Game.instance.world.enhanceMenu.equipItem
						.enhance(Game.instance.world.enhanceMenu.materialSlots);
				// Clears every used material slot after enhancing, so the same materials are not
				// counted again.
				for (byte i = 0; i < Game.instance.world.enhanceMenu.materialSlots.length; i++) {
					if (Game.instance.world.enhanceMenu.materialSlots[i] > 0) {
						Game.instance.world.enhanceMenu.materialSlots[i] = 0;
					}
				}
				Game.instance.world.enhanceMenu.cursor = 0;
				// Money is deducted after the enhancement, and the prompt is left without reset().
				GameData.money -= cost;
				return;
			} else if (action == 11) {
				// Action 11 offers the flight skill at the price in ShopScreen.itemTable[17][0].
				// Its description is built from attribute names and row 0 of flyLimits.
				Game.instance.world.offerPurchaseWithCost(
						ShopScreen.itemTable[17][0],
						"“御剑飞行”仙术，使您可以脚踏超炫“飞剑”，遨游天地，不再受地面的限制，并永久增加全队人员（包括后面加入队伍的人）"
								+ BattleUnit.ATTR_NAMES[0]
								+ "最大值"
								+ ShopScreen.flyLimits[0][0]
								+ "，"
								+ BattleUnit.ATTR_NAMES[1]
								+ "最大值"
								+ ShopScreen.flyLimits[0][1]
								+ "，"
								+ BattleUnit.ATTR_NAMES[2]
								+ ShopScreen.flyLimits[0][2]
								+ "，"
								+ BattleUnit.ATTR_NAMES[3]
								+ ShopScreen.flyLimits[0][3]
								+ "，"
								+ BattleUnit.ATTR_NAMES[5]
								+ ShopScreen.flyLimits[0][4]
								+ "（按9键使用），是否学习此仙术？", 0);
			}
			// Skips reset() once the unsupported-feature dialog has been shown.
			if (unsupportedShown) {
				return;
			}
		}
		reset();
	}

	/**
	 * Hides the prompt, drops its text and action, and clears the game's message box fields.
	 */
	private void reset() {
		Game.instance.messageVisible = false;
		visible = false;
		textBox = null;
		action = 0;
		Game.instance.messageBox = null;
	}

}
