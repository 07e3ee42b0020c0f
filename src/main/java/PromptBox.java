import javax.microedition.lcdui.Graphics;

public final class PromptBox {

	private boolean visible;
	private byte mode;
	private ScrollText textBox;
	private byte padding = 12, gap = 8;
	private short x, y, width, height;
	private boolean unsupportedShown = false;
	byte action;
	// actions that stay locked unless AppState.fullVersion is set
	private byte[] keyCodes = { 2, 4, 11, 13, 14, 15 };
	private short[] closeButtonRect;
	private short[] confirmButtonRect;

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

	public final void show(String text, int mode) {
		this.mode = (byte) mode;
		this.textBox = new ScrollText();
		int textBoxHeight = height - gap - TextUtil.lineHeight - 3;
		textBox.setPosition(this.x + padding, this.y + gap);
		textBox.setSize(width - 2 * padding, textBoxHeight);
		if (this.mode == 1) {
			TextUtil.loadFont();
			if (TextRenderer.softkeyImage == null) {
				TextRenderer.softkeyImage = ImageLoader.load("/sys/s_d11.png");
			}
			if (TextRenderer.softkeyImage != null) {
				textBoxHeight = height - gap - TextRenderer.softkeyImage.getHeight() - 3;
				textBox.setSize(width - 2 * padding, textBoxHeight);
			}
		}
		textBox.setText(text, "|", 0x373737);
		// shrink the box when the text needs less room than given
		if (textBox.getContentHeight() < textBox.visibleHeight) {
			textBox.visibleHeight = textBox.getContentHeight();
			this.height = (short) (textBox.visibleHeight + gap
					+ TextUtil.lineHeight + 3);
			if (this.mode == 1 && TextRenderer.softkeyImage != null) {
				this.height = (short) (textBox.visibleHeight + gap
						+ TextRenderer.softkeyImage.getHeight() + 3);
			}
		}
		textBox.refresh();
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
			GameView.paintPopupFrame(g, x, y, width, height);
			textBox.paint(g, 2);
			if (mode == 1) {
				int left = x + 2;
				int bottom = y + height - 1;
				int right = x + width - 1;
				int top = bottom;
				TextRenderer.drawSoftkeys(g, (byte) 3, left,
						bottom, right, top);
				if (Config.debug) {
					g.setColor(0xFF0000);
					if (mode == 1 && TextRenderer.softkeyImage != null) {
						closeButtonRect = new short[] {
								(short) left,
								(short) (bottom - TextRenderer.softkeyImage.getHeight()),
								(short) (TextRenderer.softkeyImage.getWidth() / 2),
								(short) TextRenderer.softkeyImage.getHeight() };
					}
					if (mode == 1 && TextRenderer.softkeyImage != null) {
						confirmButtonRect = new short[] {
								(short) (right - TextRenderer.softkeyImage.getWidth() / 2),
								(short) (bottom - TextRenderer.softkeyImage
										.getHeight()),
								(short) (TextRenderer.softkeyImage.getWidth() / 2),
								(short) TextRenderer.softkeyImage.getHeight() };
					}
					g.drawRect(closeButtonRect[0], closeButtonRect[1],
							closeButtonRect[2], closeButtonRect[3]);
					g.drawRect(confirmButtonRect[0], confirmButtonRect[1],
							confirmButtonRect[2], confirmButtonRect[3]);
				}
			} else if (mode == 0) {
				TextUtil.drawBorderedString(g, "确定键继续", x + width / 2,
						y + height - 3, 0xFFE25C,
						0xEE7217, 0x21);
			}
		}
	}

	private void scrollDown() {
		if (mode != 2) {
			textBox.handleKey(6);
		}
	}

	private boolean canAdvance() {
		if (mode != 2) {
			if (textBox.isAtEnd()) {
				return true;
			}
		}
		return false;
	}

	public final void handleKey(int keyCode) {
		if (!this.visible) {
			return;
		}
		if (keyCode == 1) {
			textBox.handleKey(1);
			return;
		} else if (keyCode == 6) {
			scrollDown();
			return;
		}
		if (keyCode != Keys.confirmKey && keyCode != 8) {
			if (keyCode != Keys.cancelKey) {
				return;
			}
			if (action == 1) {
				Game.instance.screen.keyHandler.onKey(0);
			}
		} else if (mode == 2) {
			if (keyCode != 8) {
				return;
			}
			if (!canAdvance()) {
				scrollDown();
				return;
			}
		} else {
			if (mode == 0) {
				if (canAdvance()) {
					if (action == 1) {
						Game.instance.screen.keyHandler.onKey(0);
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
			if (!AppState.fullVersion && mode == 1
					&& TextUtil.contains(keyCodes, action)) {
				reset();
				unsupportedShown = true;
				Game.instance.showPrompt("抱歉，此功能暂未开放。", (byte) 0, 0);
				return;
			}
			if (action == 1) {
				Game.instance.screen.keyHandler.onKey(0);
			} else if (action == 2) {
				if (Game.instance.screen.countdown == null) {
					Game.instance.screen.countdown = new Countdown(8000, 0);
				}
				Game.instance.screen.countdown.start();
				Game.instance.screen.countdownActive = true;
			} else if (action == 3) {
				if (GameView.state == 8) {
					if (Game.instance.screen.menu != null
							&& Game.instance.screen.menu.equipList != null) {
						short equipId = Game.instance.screen.menu.equipList
								.getSelectedId();
						Equipment eq = GameData
								.findEquip(equipId);
						byte partyIdx = -1;
						if (eq != null) {
							partyIdx = (byte) (eq.getSlotType() - 1);
						}
						if (partyIdx >= 0) {
							int removeIdx = -1;
							for (int i = 0; GameData.equipBags != null
									&& GameData.equipBags[partyIdx] != null
									&& i < GameData.equipBags[partyIdx].length; i++) {
								if (GameData.equipBags[partyIdx][i].id == equipId) {
									removeIdx = i;
									break;
								}
							}
							GameData.equipBags[partyIdx] = GameData
									.removeEquip(
											GameData.equipBags[partyIdx],
											removeIdx);
							Game.instance.screen.menu.refreshEquipList();
							if (Game.instance.screen.menu.equipList == null
									|| Game.instance.screen.menu.equipList
											.getCount() <= 0) {
								GameView.state = 7;
							}
							Game.instance.screen.menu.equipDetail = null;
						}
					}
				} else if (GameView.state == 9) {
					GameData.clearItem(Game.instance.screen.menu.itemList.getSelectedId());
					Game.instance.screen.menu.refreshItemList();
					if (Game.instance.screen.menu.itemList == null
							|| Game.instance.screen.menu.itemList.getCount() <= 0) {
						GameView.state = 7;
					}
				} else if (GameView.state == 10) {
					GameData.clearStuff(Game.instance.screen.menu.stuffList.getSelectedId());
					Game.instance.screen.menu.refreshStuffList();
					if (Game.instance.screen.menu.stuffList == null
							|| Game.instance.screen.menu.stuffList.getCount() <= 0) {
						GameView.state = 7;
					}
				}
			} else if (action == 4) {
				Game.instance.screen.menu.restrictionCleared = true;
				if (GameView.state == 12) {
					Game.instance.screen.menu.refreshPage();
					Game.instance.screen.menu.refreshDetail();
				} else if (GameView.state == 5) {
					Game.instance.screen.menu.refreshSlotPage();
				}
				if (ShopScreen.unlockCount > 0) {
					--ShopScreen.unlockCount;
					ShopScreen.saveUnlockCount();
				}
				Game.instance
						.showPrompt(
								"该装备已清除能力限制，是否永久保存(默认第1个记录档)？",
								(byte) 1, 5);
				return;
			} else if (action == 5) {
				GameData.writeSaveSlot(0);
				Game.instance
						.showPrompt(
								"存储完成，已保存到第1个记录，谢谢支持！",
								(byte) 0, 0);
			} else if (action == 6) {
				if (GameView.state == 3) {
					GameView.party[GameView.currentMember].equipment[Game.instance.screen.menu.selectedSlot] =
							null;
					Game.instance.screen.menu.refreshSlots();
					GameData
							.syncPartyStats(
									new Hero[] { GameView.party[GameView.currentMember] });
				} else if (GameView.state == 5) {
					short equipId = Game.instance.screen.menu.slotLists[Game.instance.screen.menu.selectedSlot]
							.getSelectedId();
					int removeIdx = -1;
					for (int i = 0; GameData.equipBags != null
							&& GameData.equipBags[Game.instance.screen.menu.selectedSlot] != null
							&& i < GameData.equipBags[Game.instance.screen.menu.selectedSlot].length; i++) {
						if (GameData.equipBags[Game.instance.screen.menu.selectedSlot][i].id == equipId) {
							removeIdx = i;
							break;
						}
					}
					GameData.equipBags[Game.instance.screen.menu.selectedSlot] = GameData
							.removeEquip(
									GameData.equipBags[Game.instance.screen.menu.selectedSlot],
									removeIdx);
					Game.instance.screen.menu.refreshSlotList();
					if (Game.instance.screen.menu.slotLists[Game.instance.screen.menu.selectedSlot].getCount() > 0) {
						Game.instance.screen.menu.slotLists[Game.instance.screen.menu.selectedSlot].focused =
								true;
					} else {
						GameView.state = 3;
						Game.instance.screen.menu.slotLists[Game.instance.screen.menu.selectedSlot].focused =
								false;
						if (Game.instance.screen.menu.slotBar != null) {
							Game.instance.screen.menu.slotBar.focused = true;
						}
					}
				}
			} else if (action == 12) {
				short specialVal = Skill
						.getSpecialValue((short) Game.instance.screen.menu.selectedSkillId);
				if (specialVal > 0) {
					short itemIdx = GameData.findItemIndex(specialVal);
					if (itemIdx >= 0 && GameData.countItemInBag(specialVal) > 0) {
						itemIdx = GameData.findItemIndex(specialVal);
						short skillIdx = Skill.findIndex(GameData.itemEffects[itemIdx][1]);
						if (skillIdx >= 0) {
							GameData.learnSkill(GameView.party[GameView.currentMember], GameData.itemEffects[itemIdx][1]);
							Game.instance.showToast("习得“"
											+ Skill.skillNames[skillIdx]
											+ "”", true);
							GameData
									.syncPartyStats(
											new Hero[] { GameView.party[GameView.currentMember] });
							if (GameData.itemConsumable[itemIdx] == 1) {
								GameData.removeItem(specialVal, 1);
							}
							GameView.state = 1;
						}
					}
				}
			} else if (action == 7) {
				short skillIdx = GameData.findSkillIndex(
						GameView.party[GameView.currentMember].skills,
						Game.instance.screen.menu.selectedSkillId);
				if (skillIdx >= 0) {
					GameView.party[GameView.currentMember].skills[skillIdx]
							.levelUp(GameView.party[GameView.currentMember]);
					GameView.state = 1;
					Game.instance.showToast("升级成功", true);
				}
			} else if (action == 14) {
				short skillIdx = GameData.findSkillIndex(
						GameView.party[GameView.currentMember].skills,
						Game.instance.screen.menu.selectedSkillId);
				if (skillIdx >= 0) {
					if (Skill
							.getTypeInfo(
									(short) Game.instance.screen.menu.selectedSkillId)[0] != 3) {
						GameView.party[GameView.currentMember].skills[skillIdx].maxLevel =
								6;
					} else {
						GameView.party[GameView.currentMember].skills[skillIdx].maxLevel =
								24;
					}
					Skill.wrappedLevelTip = null;
					GameData.removeItem(79, 1);
					Game.instance.showToast("技能上限提升成功", true);
				}
			} else if (action == 15) {
				short itemIdx = GameData.findItemIndex(79);
				GameData.money -= GameData.itemPrices[itemIdx];
				GameData.addItem(79, 1);
				Game.instance.showToast("获得“" + GameData.itemNames[itemIdx] + "”1个", true);
			} else if (action == 13) {
				GameView.oldStats = new int[] {
						GameView.party[GameView.currentMember].getMaxHp(),
						GameView.party[GameView.currentMember].getMaxMp(),
						GameView.party[GameView.currentMember].getAttack(),
						GameView.party[GameView.currentMember].getDefense(),
						GameView.party[GameView.currentMember].getSpeed(),
						GameView.party[GameView.currentMember].getLuck(),
						GameView.party[GameView.currentMember].getHitRate(),
						GameView.party[GameView.currentMember].getDodgeRate(),
						GameView.party[GameView.currentMember].getCritRate(),
						GameView.party[GameView.currentMember].getMagic() };
				GameView.statGains = new int[10];
				GameView.statSettled = new boolean[10];
				for (byte i = 0; GameView.statSettled != null
						&& i < GameView.statSettled.length; i++) {
					GameView.statSettled[i] = true;
				}
				byte nodeIdx = ArtifactData.findNodeIndex(
						GameView.party[GameView.currentMember],
						Game.instance.screen.menu.selectedNodeId);
				if (nodeIdx >= 0) {
					GameView.party[GameView.currentMember].nodes[nodeIdx]
							.activate(GameView.party[GameView.currentMember]);
					int[] newVals = new int[] {
							GameView.party[GameView.currentMember].getMaxHp(),
							GameView.party[GameView.currentMember].getMaxMp(),
							GameView.party[GameView.currentMember].getAttack(),
							GameView.party[GameView.currentMember].getDefense(),
							GameView.party[GameView.currentMember].getSpeed(),
							GameView.party[GameView.currentMember].getLuck(),
							GameView.party[GameView.currentMember].getHitRate(),
							GameView.party[GameView.currentMember].getDodgeRate(),
							GameView.party[GameView.currentMember].getCritRate(),
							GameView.party[GameView.currentMember].getMagic() };
					for (byte i = 0; GameView.oldStats != null
							&& i < GameView.oldStats.length; i++) {
						int diff = newVals[i] - GameView.oldStats[i];
						if (diff > 0) {
							GameView.statGains[i] = diff;
							if (GameView.statEffects != null
									&& GameView.statEffects[i] != null) {
								GameView.statEffects[i].setFrame(0);
								GameView.statEffects[i].playing = true;
								GameView.statSettled[i] = false;
							}
						}
					}
					GameView.statCounters = new int[10];
					GameView.statOffsets = new short[10];
					GameView.showingGains = true;
					GameView.animTimer = 0;
					GameView.phase = 2;
					GameView.animStep = 0;
					GameView.animFrame = 0;
					ArtifactData.nodeNameCache = null;
					ArtifactData.nodeInfoCache = null;
					ArtifactData.nodeIconCache = null;
				}
			} else if (action == 8) {
				if (Game.instance.screen.shop.mode == 1
						|| Game.instance.screen.shop.mode == 3) {
					if (Game.instance.screen.shop.mode == 1) {
						if (GameData.countUsableItems() >= GameData.itemSlots) {
							Game.instance.showPrompt(
									"包裹中道具格子已满，无法购买，请及时清理",
									(byte) 0, 0);
							return;
						}
					} else if (Game.instance.screen.shop.mode == 3) {
						if (GameData.countEquipBag()
								+ Game.instance.screen.shop.quantity > GameData.equipSlots) {
							StringBuffer sb = new StringBuffer();
							sb.append("包裹中装备格子");
							if (GameData.equipSlots
									- GameData.countEquipBag() > 0) {
								sb.append("剩")
										.append(GameData.equipSlots
												- GameData.countEquipBag())
										.append("格");
							} else {
								sb.append("已满");
							}
							sb
									.append("，无法购买")
									.append(Game.instance.screen.shop.quantity)
									.append("件装备，请及时清理");
							Game.instance.showPrompt(sb.toString(), (byte) 0, 0);
							return;
						}
					}
					Game.instance.screen.shop.buy();
				} else if (Game.instance.screen.shop.mode == 2
						|| Game.instance.screen.shop.mode == 4) {
					Game.instance.screen.shop.sell();
				}
				Game.instance.screen.shop.step = 0;
			} else if (action == 9) {
				if (Artifact.names != null
						&& GameData.heroes != null
						&& GameData.heroes[Game.instance.screen.menu.heroCursor.index] != null) {
					short artIdx = Artifact
							.indexOfId(GameData.heroes[Game.instance.screen.menu.heroCursor.index].artifactId);
					if (artIdx >= 0) {
						short method = Artifact.extras[artIdx][0];
						if (method == 2) {
							short cost = Artifact.extras[artIdx][1];
							if (cost > GameData.money) {
								Game.instance.showPrompt(
										"银两不够，是否便捷购买银两？",
										(byte) 1, 2);
								return;
							}
							GameData.money -= cost;
							GameData.heroes[Game.instance.screen.menu.heroCursor.index].purchased =
									true;
							Game.instance.screen.menu.refreshHeroes();
							GameData.writeSaveSlot(0);
							Game.instance
									.showPrompt(
											"购买成功，已保存到第1个记录，谢谢支持！",
											(byte) 0, 0);
						}
					}
				}
			} else if (action == 10) {
				short cost = Game.instance.screen.forge.recipe
						.getCost(Game.instance.screen.forge.materials);
				if (GameData.money < cost) {
					Game.instance.showPrompt(
							"银两不够，是否便捷购买银两？",
							(byte) 1, 2);
					return;
				}
				Game.instance.screen.forge.recipe
						.apply(Game.instance.screen.forge.materials);
				for (byte i = 0; i < Game.instance.screen.forge.materials.length; i++) {
					if (Game.instance.screen.forge.materials[i] > 0) {
						Game.instance.screen.forge.materials[i] = 0;
					}
				}
				Game.instance.screen.forge.cursor = 0;
				GameData.money -= cost;
				return;
			} else if (action == 11) {
				Game.instance.screen.showLearnPrompt(
						ShopScreen.icons[17][0],
						"“御剑飞行”仙术，使您可以脚踏超炫“飞剑”，遨游天地，不再受地面的限制，并永久增加全队人员（包括后面加入队伍的人）"
								+ Hero.statNames[0]
								+ "最大值"
								+ ShopScreen.flightBonuses[0][0]
								+ "，"
								+ Hero.statNames[1]
								+ "最大值"
								+ ShopScreen.flightBonuses[0][1]
								+ "，"
								+ Hero.statNames[2]
								+ ShopScreen.flightBonuses[0][2]
								+ "，"
								+ Hero.statNames[3]
								+ ShopScreen.flightBonuses[0][3]
								+ "，"
								+ Hero.statNames[5]
								+ ShopScreen.flightBonuses[0][4]
								+ "（按9键使用），是否学习此仙术？", 0);
			}
			if (unsupportedShown) {
				return;
			}
		}
		reset();
	}

	private void reset() {
		Game.instance.promptOpen = false;
		visible = false;
		textBox = null;
		action = 0;
		Game.instance.prompt = null;
	}

}
