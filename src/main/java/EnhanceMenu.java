/*
 * Runs an equipment enhancement screen: the player picks one piece of equipment and three
 * materials from the inventory, then confirms an enhancement whose cost comes from previewEnhance.
 * load must run before paint or handleKey, because it builds both pick lists and sets state to 1.
 * States 2 and 3 show the equipment popup and the material popup, and cursor values 0 to 4 walk
 * the equipment row, the three material slots and the confirm button. Picked items are taken out
 * of GameData's bags while they sit in the menu, and go back on a swap or when the right soft key closes
 * the menu; each such change rebuilds the lists through refreshLists. While the quick-buy-silver
 * overlay (the scene's tipEffect) is open, paint and handleKey hand everything to it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EnhanceMenu {
	/**
	 * Screen mode: 0 after construction, 1 after load for moving the cursor, 2 while the equipment
	 * popup takes input, 3 while the material popup takes input.
	 */
	private byte state;
	
	/**
	 * One row per piece of hero heroIndex's equipment; the row ids are equipment serials, which
	 * moveSelectedToSlot and paint match against GameData.equipBag.
	 */
	private ItemList socketList;		
	/**
	 * Holds only materials whose quality is above zero and whose owner equals ownerId; the row ids
	 * are item ids, and each row shows its count.
	 */
	private ItemList materialList;	
	
	/**
	 * Holds two frames stacked vertically for the confirm button; paint draws frame 0 when cursor
	 * is 4 and frame 1 otherwise.
	 */
	private Image frameImage;
	
	/**
	 * These layout values are recomputed on every paint from the screen height and
	 * GameView.topOffset; panelBottom is also the y where the description text is drawn.
	 */
	private int panelY;
	private int panelHeight;
	private int lineHeight;
	private int panelBottom;
	
	/**
	 * 材料类别名，按 typeIndex 取用
	 */
	private String[] gemNames = {"","","矿石","","毛皮","宝石"};
	
	
	
	/*===========================================================================*/
	/* 已定义方法																						*/
	/*===========================================================================*/
	public EnhanceMenu() {
		this.state = 0;
		this.typeIndex = 0;
		// With -1 here, only materials whose owner is -1 are listed until ownerId is changed.
		this.ownerId = -1;
		this.heroIndex = 0;	
		this.cursor = 0;
		this.equipItem = null;	
		// Three slots that each hold an item id, with 0 meaning empty; enhancing is refused unless
		// all three are filled.
		this.materialSlots = new short[3];		
		
		this.panelY = 0;
		this.lineHeight = 0;
		this.panelBottom = 0;
		// Starting value only, two text lines plus 10 pixels; paint replaces it with the height
		// left below panelBottom.
		this.panelHeight = TextUtil.fontHeight * 2+5+5;
	}
	

	public final void load() {
		if (Config.gcPause)
			ImageLoader.collectGarbage();
		// The inventory is refreshed first so both lists are built from its current contents.
		GameData.loadMaterialData();
		refreshLists();
		this.frameImage = TextRenderer.loadImage(this.frameImage, "/sys/s_w15.png");
		// From state 1 on, handleKey reacts to keys and paint shows the cursor and the
		// description.
		this.state = 1;
		if (Config.gcPause)
			ImageLoader.collectGarbage();
	}	

	public final void paint(final Graphics g) {
		// While the overlay is open, only the overlay is drawn and the menu underneath is skipped.
		if (Game.instance.world.pauseRequested) {
			if (Game.instance.world.tipEffect != null)
				Game.instance.world.tipEffect.paint(g);
			return;
		} else {
			// Example: a screen height of 320 and a bar of 20 give 320*29/32 - 20 = 270, so
			// panelBottom is 290 and panelHeight is 30.
			this.panelY = Game.instance.screenHeight * 29 / 32
					- GameView.topOffset;
			this.lineHeight = GameView.topOffset;
			// A zero bar height becomes -1, so panelBottom sits one pixel above panelY.
			if (this.lineHeight == 0)
				this.lineHeight = -1;
			this.panelBottom = this.panelY + this.lineHeight;
			this.panelHeight = Game.instance.screenHeight
					- this.panelBottom;
			GameView.paintBackdrop(g, 0, this.panelY, panelHeight,
					this.lineHeight, this.panelBottom);
			if (!Game.instance.messageVisible) {
				GameView.paintTopBar(g);
			}
			final short centerX = (short) (Game.instance.screenWidth >> 1);
			// Example: width 240 with borderMargin 4 gives leftX 24 and boxWidth 192; height 320 gives
			// rowHeight 40, raised to the font height on small screens, and centerY is 40 plus the
			// font height.
			final short leftX = (short) (GameView.borderMargin + Game.instance.screenWidth / 12);
			final short boxWidth = (short) (Game.instance.screenWidth - (leftX << 1));
			short centerY;
			short rowHeight = (short) (Game.instance.screenHeight / 8);
			if (rowHeight < TextUtil.fontHeight) {
				rowHeight = (short) TextUtil.fontHeight;
			}
			centerY = (short) (rowHeight + TextUtil.fontHeight);

			// Icons and names start at twice leftX, which is 48 in the example above.
			final byte inset = (byte) (leftX << 1);
			if (this.equipItem != null) {
				short rowY = centerY;
				// An equipment id that EquipData does not know leaves the equipment row without
				// icon or name.
				final short idx = EquipData.indexOfId(this.equipItem.itemId);
				if (idx >= 0) {
					final byte type;
					Image icon = EquipData.getIcon(type = EquipData.costs[idx][0]);

					byte iconX = 0;
					if (icon != null) {
						iconX = EquipData.getIconSize(type)[0];
						// Anchor 36 is BOTTOM|LEFT, so rowY is the bottom edge of the icon and of
						// the text.
						TextRenderer.drawFrame(g, icon, iconX,
								EquipData.getIconSize(type)[1],
								(short) (EquipData.costs[idx][1] - 1), inset,
								rowY, 36, 0);
					}
					// Quality values are 1-based, so quality 1 picks color index 0.
					g.setColor(EquipData.QUALITY_COLORS[this.equipItem.quality - 1]);
					g.drawString(EquipData.itemNames[idx] + "+"
							+ this.equipItem.enhanceLevel, inset + iconX
							+ 3, rowY, 36);
				}
			} else {
				// Anchor 33 is BOTTOM|HCENTER, which centers the prompt on the screen.
				TextRenderer.drawOutlinedString(g, "选择装备", centerX, centerY, 16769628,
						15626775, 33);
			}
			// The row highlight is hidden while a popup owns the input.
			if (this.cursor == 0 && this.state != 2)
				GameView.paintPanel(g, leftX, centerY - (rowHeight << 1) / 3, boxWidth,
						(rowHeight << 1) / 3);
			TextRenderer.drawLine(g, leftX, centerY, boxWidth);
			short materialTop = (short) (centerY + rowHeight);
			TextRenderer.loadNumberImages(3);
			short rowTop = (short) (materialTop + rowHeight / 4);
			// i runs from 1 to 3 as the number shown and compared with cursor; slotIdx is the
			// matching 0-based array index.
			for (byte i = 1; this.materialSlots != null
					&& i <= this.materialSlots.length; i++) {
				final byte slotIdx = (byte) (i - 1);
				TextRenderer.drawLine(g, leftX, rowTop + slotIdx * rowHeight, boxWidth);
				if (this.materialSlots[slotIdx] > 0) {
					TextRenderer.drawNumber(g, i, leftX + 5, rowTop
							- (TextUtil.fontHeight - TextRenderer.hpSpacing) / 2 + slotIdx
							* rowHeight, TextRenderer.hpImage, TextRenderer.hpWidth, TextRenderer.hpSpacing, 36);
					final short gemIdx = GameData.findMaterialIndex(this.materialSlots[slotIdx]);
					// The name is moved right by the icon's width so it starts after the icon.
					final byte indent = EquipData.iconSizes[GameData.materialElements[gemIdx][0] - 1][0];
					Image gemImage;
					final byte iconType;
					if ((gemImage = EquipData.getIcon(iconType = GameData.materialElements[gemIdx][0])) != null) {
						TextRenderer.drawFrame(g, gemImage, EquipData.getIconSize(iconType)[0], EquipData.getIconSize(iconType)[1],
								(short) (GameData.materialElements[gemIdx][1] - 1), inset, rowTop + slotIdx * rowHeight,
								36, 0);
					}
					final byte grade = GameData.materialGrades[gemIdx];
					
					
					g.setColor(EquipData.QUALITY_COLORS[grade-1]);
					g.drawString(GameData.materialNames[gemIdx], inset + indent + 3, rowTop + slotIdx
								* rowHeight, 36);
					
				} else {
					TextRenderer.drawOutlinedString(g, "选择材料" + i, centerX, rowTop + slotIdx * rowHeight,
							16769628, 15626775, 33);
				}
				if (this.cursor == i && this.state != 3)
					GameView.paintPanel(g, leftX, rowTop + (slotIdx - 1) * rowHeight + rowHeight / 3, boxWidth,
							(rowHeight << 1) / 3);
			}

			// Centers one frame of the button between the last material row and panelBottom.
			// Example: last row 200, panelBottom 270 and image height 40 (frame height 20) give
			// 200 + (70 - 20)/2 = 225, and with anchor 17 (TOP|HCENTER) the frame fills 225 to
			// 245.
			final short frameY = (short) (rowTop + (this.materialSlots.length - 1) * rowHeight
					+ (this.panelBottom - (rowTop + (this.materialSlots.length - 1) * rowHeight) - this.frameImage
							.getHeight() / 2) / 2);
			if (this.frameImage != null) {
				final int frameSel = (this.cursor == 4) ? 0 : 1;
				TextRenderer.drawFrame(g, this.frameImage, this.frameImage.getWidth(),
						this.frameImage.getHeight() >> 1, (byte) frameSel, centerX,
						frameY, 17, 0);
			}
			final short btnWidth = (short) (TextUtil.charWidth * 9);
			final short panelHalfHeight = (short) (Game.instance.screenHeight / 2);
			// Example: charWidth 12 gives a popup 108 wide at x (240 - 108)/2 = 66; on a 320-high
			// screen with panelHeight 30, it is 160 high at y (320 - 30 - 160)/2 = 65.
			final short popupX = (short) ((Game.instance.screenWidth - btnWidth) / 2);
			final short popupY = (short) ((Game.instance.screenHeight - this.panelHeight - panelHalfHeight) / 2);
			if (this.state == 2 || this.state == 3) {
				GameView.paintPopupFrame(g, popupX, popupY, btnWidth,
						panelHalfHeight);
			}
			if (this.state == 2) {
				// The row count is whatever fits in the popup height. Example: height 160, font
				// height 16, spacing 4 and item height 20 give 148/20 = 7 rows.
				final short listRows = (short) ((panelHalfHeight - TextUtil.fontHeight + ItemList.spacing) / this.socketList.itemHeight);
				this.socketList.setRows(listRows);
				this.socketList.setPosition(popupX + TextUtil.charWidth / 2, popupY
						+ TextUtil.fontHeight / 2);
				this.socketList.setColumns(1);
				// With one column, the item width is the popup width less both paddings and the
				// scroll bar; setSize then rebuilds the outer size from that width and the row
				// count.
				this.socketList.setItemWidth((btnWidth - 2 * this.socketList.padding - ItemList.scrollBarWidth)
						/ this.socketList.columns);
				this.socketList.setSize(this.socketList.itemWidth
						* this.socketList.columns + 2 * this.socketList.padding
						+ ItemList.scrollBarWidth,
						this.socketList.itemHeight
								* this.socketList.rows + 2 * this.socketList.padding);
				this.socketList.paint(g);
			} else if (this.state == 3) {
				final short listRows = (short) ((panelHalfHeight - TextUtil.fontHeight + ItemList.spacing) / this.materialList.itemHeight);
				this.materialList.setRows(listRows);
				this.materialList.setPosition(popupX + TextUtil.charWidth / 2, popupY
						+ TextUtil.fontHeight / 2);
				this.materialList.setColumns(1);
				this.materialList.setItemWidth((btnWidth - 2 * this.materialList.padding - ItemList.scrollBarWidth)
						/ this.materialList.columns);
				this.materialList.setSize(this.materialList.itemWidth
						* this.materialList.columns + 2 * this.materialList.padding
						+ ItemList.scrollBarWidth,
						this.materialList.itemHeight
								* this.materialList.rows + 2 * this.materialList.padding);
				this.materialList.paint(g);
			}
			// The description follows the state and cursor: the chosen item's details, or a prompt
			// for the empty row under the cursor.
			final StringBuffer text = new StringBuffer();
			if (this.state == 1) {
				if (this.cursor == 0) {
					if (this.equipItem != null) {
						text.append(this.equipItem.buildDescription(null, 1));
					} else {
						text.append("请按中间键选一件强化的装备");
					}
				} else if (this.cursor > 0 && this.cursor <= 3) {
					if (this.materialSlots != null && this.materialSlots[this.cursor - 1] > 0) {
						final short gemIdx = GameData.findMaterialIndex(this.materialSlots[this.cursor - 1]);
					
							text.append(GameData.materialDescriptions[gemIdx]);	
							
							
					} else {
						text.append("请按中间键选一个强化的材料");
					}
				} else if (this.cursor == 4) {
					text.append("请按中间键强化装备");
				}
			} else if (this.state == 2) {
				if (GameData.equipBag != null && GameData.equipBag[this.heroIndex] != null) {
					final short selectedId = this.socketList.getSelectedId();
					int foundIndex = -1;
					// Equipment rows are matched by serial, because the list stores serials rather
					// than array positions.
					for (int j = 0; j < GameData.equipBag[this.heroIndex].length; j++) {
						if (GameData.equipBag[this.heroIndex][j].serial == selectedId) {
							foundIndex = j;
							break;
						}
					}
					text.append(GameData.equipBag[this.heroIndex][foundIndex]
							.buildDescription(null, 1));
				}
			} else if (this.state == 3 && GameData.stuffBag != null) {
				// The material list ids are item ids, so findMaterialIndex maps them to the rows of the
				// GameData material tables.
				final short gemIdx = GameData
						.findMaterialIndex(this.materialList.getSelectedId());

				text.append(
						GameData.materialDescriptions[gemIdx]);	
			}			
			GameView.paintCenteredText(g, text.toString(), this.panelBottom);
		}
	}
	

	/**
	 * In state 1, keys move the cursor, open a popup or ask to confirm; in states 2 and 3, keys
	 * scroll the popup, take the highlighted entry or cancel back to state 1.
	 */
	public final void handleKey(final int key) {
		// Any exception raised while handling a key is printed and caught here, so it never leaves
		// this method.
		try {
			if (Game.instance.world.pauseRequested) {

				if (Game.instance.world.tipEffect == null) {
					return;
				}
				Game.instance.world.tipEffect.handleKeyInput(key);
			} else {
				TextRenderer.reset();
				if (this.state == 1) {
					// Code 8 behaves exactly like the left soft key in every state.
					if (key == KeyCode.leftSoft || key == 8) {
						if (this.cursor == 0) {
							// An empty list shows a message instead of opening a popup that has
							// nothing to pick.
							if (this.socketList.getItemCount() <= 0) {
								Game.instance.showMessage(
										"包中无" + GameData.equipTypeNames[this.heroIndex],
										true);
							} else {
								this.state = 2;
							}
							return;
						}
						else if (this.cursor > 0 && this.cursor <= 3) {
							if (this.materialList.getItemCount() <= 0) {
								Game.instance.showMessage(
										"包中无"
												+ this.gemNames[this.typeIndex],
										true);
							} else {
								this.state = 3;
							}
							return;
						} else if (this.cursor == 4) {
							// The checks run in order: an equipment piece is chosen, all three
							// slots are filled, and the level is below EquipData.limitLevel;
							// only then is the cost shown for confirmation.
							if (this.equipItem == null) {
								Game.instance.showMessage("请选一件装备",
										true);
							} else if (this.materialSlots[0] == 0
									|| this.materialSlots[1] == 0
									|| this.materialSlots[2] == 0) {
								Game.instance.showMessage("材料不足",
										true);
							} else if (this.equipItem.enhanceLevel >= EquipData.limitLevel) {
								Game.instance.showDialog(
										"抱歉，每件装备只能强化到+10", (byte)0,0);
							} else {
								// previewEnhance gives the cost from the three material ids, and
								// the dialog asks the player to accept it.
								final short cost = this.equipItem.previewEnhance(this.materialSlots);
								
								Game.instance.showDialog("强化该装备需花费银两" + cost + "，是否强化？",
												(byte)1,10);
							}
							return;
						} 
						
						
					} else if (key == KeyCode.rightSoft) {
						// Materials and equipment go back to the inventory before the menu closes,
						// so nothing held by the menu is lost.
						for (int j = 0; j < this.materialSlots.length; j++) {
							if (this.materialSlots[j] > 0) {
								GameData.addStuff(this.materialSlots[j], 1);
								this.materialSlots[j] = 0;
							}
						}
						if (this.equipItem != null) {
							GameData.equipBag[this.heroIndex] = GameData
									.appendEquip(
											GameData.equipBag[this.heroIndex],
											this.equipItem);
							this.equipItem = null;
						}
						Game.instance.world.upgradeScreen = null;
						Game.instance.world.refreshRoles();
						Game.instance.world.resume();
						if (Config.gcPause)
							ImageLoader.collectGarbage();
						Game.instance.world.questManager.resume(0);
					} else if (key == 1) {
						// The cursor wraps over its five positions: up from 0 gives 4, and down
						// from 4 gives 0.
						this.cursor--;
						if (this.cursor < 0) {
							this.cursor = 4;
						}
					} else if (key == 6) {
						this.cursor++;
						if (this.cursor > 4) {
							this.cursor = 0;
						}
					}
				} else if (this.state == 2) {
					if (key == KeyCode.leftSoft || key == 8) {
						// The highlighted piece replaces the current one, and the current one goes
						// back to the hero's list.
						this.moveSelectedToSlot();
						this.state = 1;
					} else if (key == KeyCode.rightSoft) {
						this.state = 1;
					} else if (key == 1) {
						this.socketList.selectPrevious(true);
					} else if (key == 6) {
						this.socketList.selectNext(true);
					}
				} else if (this.state == 3) {
					if (key == KeyCode.leftSoft || key == 8) {
						// An empty slot simply takes one unit of the highlighted material. A
						// filled slot swaps: one unit of the new material is removed and the old
						// one is returned.
						if (this.materialSlots[this.cursor - 1] <= 0) {
							this.materialSlots[this.cursor - 1] = this.materialList
									.getSelectedId();
							GameData.removeStuff(this.materialSlots[this.cursor - 1],
									1);
						} else if (GameData.stuffBag != null) {
							final short oldGem = this.materialSlots[this.cursor - 1];
							this.materialSlots[this.cursor - 1] = this.materialList
									.getSelectedId();
							GameData.removeStuff(this.materialSlots[this.cursor - 1],
									1);
							GameData.addStuff(oldGem, 1);
						}
						// The lists are rebuilt so the material counts show the removal and the
						// return.
						this.refreshLists();
						this.state = 1;
					} else if (key == KeyCode.rightSoft) {
						this.state = 1;
					} else if (key == 1) {
						this.materialList.selectPrevious(true);
					} else if (key == 6) {
						this.materialList.selectNext(true);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds both lists from the current GameData bags, creating them on the first call and clearing
	 * them afterwards; selection goes back to the first row whenever a list has rows.
	 */
	private void refreshLists() {
		if (socketList == null) {
			socketList = new ItemList();
			socketList.mode = Config.defaultItemType;
			// Equipment rows hide their count, while material rows show theirs.
			socketList.showCount = 0;
		} else {
			socketList.clear();
		}
		Image image = null;
		byte iconX = 0;
		byte iconY = 0;
		short iconIndex = 0;
		for (short slot = 0; GameData.equipBag != null && GameData.equipBag[heroIndex] != null && slot < GameData.equipBag[heroIndex].length; slot++) {
			short index;
			if ((index = EquipData.indexOfId(GameData.equipBag[heroIndex][slot].itemId)) >= 0) {
				if (EquipData.costs != null) {
					byte iconType;
					image = EquipData
							.getIcon(iconType = EquipData.costs[index][0]);
					iconX = EquipData.getIconSize(iconType)[0];
					iconY = EquipData.getIconSize(iconType)[1];
					iconIndex = (short) (EquipData.costs[index][1] - 1);
				}
				// Each row shows the name plus enhance level, for example "name+3", colored by
				// quality, and uses the serial as its id.
				socketList.addItem(EquipData.itemNames[index] + "+"
						+ GameData.equipBag[heroIndex][slot].enhanceLevel, image,
						iconX, iconY, iconIndex,
						GameData.equipBag[heroIndex][slot].serial, 1,
						EquipData.QUALITY_COLORS[GameData.equipBag[heroIndex][slot].quality
								- 1]);
			}
		}
		if (socketList.getItemCount() > 0) {
			socketList.selected = 0;
		}
		if (materialList == null) {
			materialList = new ItemList();
			materialList.mode = Config.defaultItemType;
			materialList.showCount = 1;
		} else {
			materialList.clear();
		}
		for (byte k = 0; GameData.stuffBag != null && k < GameData.stuffBag.length; k++) {
			// Column 0 of an item row is the item id and column 1 is its count, which becomes the
			// row's quantity.
			final short gemIdx = GameData.findMaterialIndex(GameData.stuffBag[k][0]);
			if (GameData.materialGrades[gemIdx] > 0
					&& GameData.materialTypes[gemIdx] == this.ownerId) {
				final byte quality = GameData.materialGrades[gemIdx];
				final byte iconType;
				Image icon = EquipData.getIcon(iconType = GameData.materialElements[gemIdx][0]);
				byte iconW = EquipData.getIconSize(iconType)[0];
				byte iconH = EquipData.getIconSize(iconType)[1];
				short iconIdx = (short) (GameData.materialElements[gemIdx][1] - 1);
				materialList
						.addItem(GameData.materialNames[gemIdx], icon, iconW, iconH,
								iconIdx, GameData.stuffBag[k][0], GameData.stuffBag[k][1],
								EquipData.QUALITY_COLORS[quality - 1]);
			}
		}
		if (materialList.getItemCount() > 0) {
			materialList.selected = 0;
		}
	}

	/**
	 * Takes the piece selected in socketList out of the hero's equipment array and makes it
	 * equipItem; the piece held before, if any, goes back to the array.
	 */
	private void moveSelectedToSlot() {
		final short selectedId = this.socketList.getSelectedId();
		if (GameData.equipBag != null && GameData.equipBag[this.heroIndex] != null) {
			int foundIndex = -1;
			for (int j = 0; j < GameData.equipBag[this.heroIndex].length; j++) {
				if (GameData.equipBag[this.heroIndex][j].serial == selectedId) {
					foundIndex = j;
					break;
				}
			}
			short oldId = 0;
			EquipData oldItem = null;
			if (this.equipItem != null) {
				oldId = this.equipItem.itemId;
				oldItem = this.equipItem;
			}
			this.equipItem = new EquipData();
			this.equipItem = GameData.equipBag[this.heroIndex][foundIndex];
			GameData.equipBag[this.heroIndex] = GameData
					.removeEquip(GameData.equipBag[this.heroIndex], foundIndex);
			// oldId above 0 means a piece was already held, and appending it back means a swap
			// never loses equipment.
			if (oldId > 0) {
				GameData.equipBag[this.heroIndex] = GameData
						.appendEquip(GameData.equipBag[this.heroIndex], oldItem);
			}
			// The list is rebuilt so it shows the taken piece as gone and the returned piece as
			// present.
			this.refreshLists();
		}
	}



	/*===========================================================================*/
	/* Fields                                                                    */
	/*===========================================================================*/
	byte typeIndex;
	
	/**
	 * Selects which hero's array in GameData.equipBag is listed, and which equipTypeNames entry
	 * names it in messages.
	 */
	byte heroIndex;
	byte ownerId;
	/**
	 * 0 is the equipment row, 1 to 3 are the material slots and 4 is the confirm button.
	 */
	byte cursor;
	
	/**
	 * The piece currently taken out of GameData.equipBag for enhancing, or null when none is
	 * chosen.
	 */
	EquipData equipItem;
	
	short materialSlots[];
}
