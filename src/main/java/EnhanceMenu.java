/*
 * Runs an equipment enhancement screen: the player picks one piece of equipment and three
 * materials from the inventory, then confirms an enhancement whose cost comes from previewEnhance.
 * load must run before paint or handleKey, because it builds both pick lists and sets state to 1.
 * States 2 and 3 show the equipment popup and the material popup, and cursor values 0 to 4 walk
 * the equipment row, the three material slots and the confirm button. Picked items are taken out
 * of GameData's bags while they sit in the menu, and go back on a swap or when the right soft key closes
 * the menu; each such change rebuilds the lists through refreshLists. While the quick-buy-silver
 * overlay (the scene's quickBuy) is open, paint and handleKey hand everything to it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EnhanceMenu {
	/**
	 * Screen mode: 0 after construction, 1 after load for moving the cursor, 2 while the equipment
	 * popup takes input, 3 while the material popup takes input.
	 */
	private byte state;
	
	/**
	 * One row per piece of equipment in bag slot equipSlot; the row ids are equipment serials, which
	 * moveSelectedToSlot and paint match against GameData.equipBag.
	 */
	private ItemList equipList;		
	/**
	 * Holds only materials whose quality is above zero and whose type equals materialType; the row ids
	 * are item ids, and each row shows its count.
	 */
	private ItemList materialList;	
	
	/**
	 * Holds two frames stacked vertically for the confirm button; paint draws frame 0 when cursor
	 * is 4 and frame 1 otherwise.
	 */
	private Image buttonImage;
	
	/**
	 * These layout values are recomputed on every paint from the screen height and
	 * GameView.topOffset; footerTop is also the y where the description text is drawn.
	 */
	private int middleHeight;
	private int footerHeight;
	private int middleTop;
	private int footerTop;
	
	/**
	 * 材料类别名，按 typeIndex 取用
	 */
	private String[] materialTypeNames = {"","","矿石","","毛皮","宝石"};
	
	
	
	/*===========================================================================*/
	/* 已定义方法																						*/
	/*===========================================================================*/
	public EnhanceMenu() {
		this.state = 0;
		this.typeIndex = 0;
		// With -1 here, only materials whose type is -1 are listed until materialType is changed.
		this.materialType = -1;
		this.equipSlot = 0;	
		this.cursor = 0;
		this.equipItem = null;	
		// Three slots that each hold an item id, with 0 meaning empty; enhancing is refused unless
		// all three are filled.
		this.materialSlots = new short[3];		
		
		this.middleHeight = 0;
		this.middleTop = 0;
		this.footerTop = 0;
		// Starting value only, two text lines plus 10 pixels; paint replaces it with the height
		// left below footerTop.
		this.footerHeight = TextUtil.fontHeight * 2+5+5;
	}
	

	public final void load() {
		if (Config.gcPause)
			ImageLoader.collectGarbage();
		// The inventory is refreshed first so both lists are built from its current contents.
		GameData.loadMaterialData();
		refreshLists();
		this.buttonImage = TextRenderer.loadImage(this.buttonImage, "/sys/s_w15.png");
		// From state 1 on, handleKey reacts to keys and paint shows the cursor and the
		// description.
		this.state = 1;
		if (Config.gcPause)
			ImageLoader.collectGarbage();
	}	

	public final void paint(final Graphics g) {
		// While the overlay is open, only the overlay is drawn and the menu underneath is skipped.
		if (Game.instance.world.quickBuyOpen) {
			if (Game.instance.world.quickBuy != null)
				Game.instance.world.quickBuy.paint(g);
			return;
		} else {
			// Example: a screen height of 320 and a bar of 20 give 320*29/32 - 20 = 270, so
			// footerTop is 290 and footerHeight is 30.
			this.middleHeight = Game.instance.screenHeight * 29 / 32
					- GameView.topOffset;
			this.middleTop = GameView.topOffset;
			// A zero bar height becomes -1, so footerTop sits one pixel above middleHeight.
			if (this.middleTop == 0)
				this.middleTop = -1;
			this.footerTop = this.middleHeight + this.middleTop;
			this.footerHeight = Game.instance.screenHeight
					- this.footerTop;
			GameView.paintBackdrop(g, 0, this.middleHeight, footerHeight,
					this.middleTop, this.footerTop);
			if (!Game.instance.messageVisible) {
				GameView.paintSoftkeys(g);
			}
			final short centerX = (short) (Game.instance.screenWidth >> 1);
			// Example: width 240 with borderMargin 4 gives leftX 24 and boxWidth 192; height 320 gives
			// rowHeight 40, raised to the font height on small screens, and equipRowY is 40 plus the
			// font height.
			final short leftX = (short) (GameView.borderMargin + Game.instance.screenWidth / 12);
			final short boxWidth = (short) (Game.instance.screenWidth - (leftX << 1));
			short equipRowY;
			short rowHeight = (short) (Game.instance.screenHeight / 8);
			if (rowHeight < TextUtil.fontHeight) {
				rowHeight = TextUtil.fontHeight;
			}
			equipRowY = (short) (rowHeight + TextUtil.fontHeight);

			// Icons and names start at twice leftX, which is 48 in the example above.
			final byte inset = (byte) (leftX << 1);
			if (this.equipItem != null) {
				short rowY = equipRowY;
				// An equipment id that EquipData does not know leaves the equipment row without
				// icon or name.
				final short idx = EquipData.indexOfId(this.equipItem.itemId);
				if (idx >= 0) {
					final byte type;
					Image icon = EquipData.getIcon(type = EquipData.iconInfo[idx][0]);

					byte iconX = 0;
					if (icon != null) {
						iconX = EquipData.getIconSize(type)[0];
						// The BOTTOM | LEFT anchor makes rowY the bottom edge of the icon and of
						// the text.
						TextRenderer.drawFrame(g, icon, iconX,
								EquipData.getIconSize(type)[1],
								(short) (EquipData.iconInfo[idx][1] - 1), inset,
								rowY, Graphics.BOTTOM | Graphics.LEFT, 0);
					}
					// Quality values are 1-based, so quality 1 picks color index 0.
					g.setColor(EquipData.QUALITY_COLORS[this.equipItem.quality - 1]);
					g.drawString(EquipData.itemNames[idx] + "+"
							+ this.equipItem.enhanceLevel, inset + iconX
							+ 3, rowY, Graphics.BOTTOM | Graphics.LEFT);
				}
			} else {
				// The BOTTOM | HCENTER anchor centers the prompt on the screen.
				TextRenderer.drawOutlinedString(g, "选择装备", centerX, equipRowY, 16769628,
						15626775, Graphics.BOTTOM | Graphics.HCENTER);
			}
			// The row highlight is hidden while a popup owns the input.
			if (this.cursor == 0 && this.state != 2)
				GameView.paintHighlight(g, leftX, equipRowY - (rowHeight << 1) / 3, boxWidth,
						(rowHeight << 1) / 3);
			TextRenderer.drawLine(g, leftX, equipRowY, boxWidth);
			short materialTop = (short) (equipRowY + rowHeight);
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
							- (TextUtil.fontHeight - TextRenderer.digitHeight3) / 2 + slotIdx
							* rowHeight, TextRenderer.digitSheet3, TextRenderer.digitWidth3, TextRenderer.digitHeight3, Graphics.BOTTOM | Graphics.LEFT);
					final short materialIdx = GameData.findMaterialIndex(this.materialSlots[slotIdx]);
					// The name is moved right by the icon's width so it starts after the icon.
					final byte indent = EquipData.iconSizes[GameData.materialIcons[materialIdx][0] - 1][0];
					Image materialIcon;
					final byte iconType;
					if ((materialIcon = EquipData.getIcon(iconType = GameData.materialIcons[materialIdx][0])) != null) {
						TextRenderer.drawFrame(g, materialIcon, EquipData.getIconSize(iconType)[0], EquipData.getIconSize(iconType)[1],
								(short) (GameData.materialIcons[materialIdx][1] - 1), inset, rowTop + slotIdx * rowHeight,
								Graphics.BOTTOM | Graphics.LEFT, 0);
					}
					final byte grade = GameData.materialGrades[materialIdx];
					
					
					g.setColor(EquipData.QUALITY_COLORS[grade-1]);
					g.drawString(GameData.materialNames[materialIdx], inset + indent + 3, rowTop + slotIdx
								* rowHeight, Graphics.BOTTOM | Graphics.LEFT);
					
				} else {
					TextRenderer.drawOutlinedString(g, "选择材料" + i, centerX, rowTop + slotIdx * rowHeight,
							16769628, 15626775, Graphics.BOTTOM | Graphics.HCENTER);
				}
				if (this.cursor == i && this.state != 3)
					GameView.paintHighlight(g, leftX, rowTop + (slotIdx - 1) * rowHeight + rowHeight / 3, boxWidth,
							(rowHeight << 1) / 3);
			}

			// Centers one frame of the button between the last material row and footerTop.
			// Example: last row 200, footerTop 270 and image height 40 (frame height 20) give
			// 200 + (70 - 20)/2 = 225, and with the TOP | HCENTER anchor the frame fills 225 to
			// 245.
			final short frameY = (short) (rowTop + (this.materialSlots.length - 1) * rowHeight
					+ (this.footerTop - (rowTop + (this.materialSlots.length - 1) * rowHeight) - this.buttonImage
							.getHeight() / 2) / 2);
			if (this.buttonImage != null) {
				final int frameSel = (this.cursor == 4) ? 0 : 1;
				TextRenderer.drawFrame(g, this.buttonImage, this.buttonImage.getWidth(),
						this.buttonImage.getHeight() >> 1, (byte) frameSel, centerX,
						frameY, Graphics.TOP | Graphics.HCENTER, 0);
			}
			final short popupWidth = (short) (TextUtil.charWidth * 9);
			final short popupHeight = (short) (Game.instance.screenHeight / 2);
			// Example: charWidth 12 gives a popup 108 wide at x (240 - 108)/2 = 66; on a 320-high
			// screen with footerHeight 30, it is 160 high at y (320 - 30 - 160)/2 = 65.
			final short popupX = (short) ((Game.instance.screenWidth - popupWidth) / 2);
			final short popupY = (short) ((Game.instance.screenHeight - this.footerHeight - popupHeight) / 2);
			if (this.state == 2 || this.state == 3) {
				GameView.paintPopupFrame(g, popupX, popupY, popupWidth,
						popupHeight);
			}
			if (this.state == 2) {
				// The row count is whatever fits in the popup height. Example: height 160, font
				// height 16, spacing 4 and item height 20 give 148/20 = 7 rows.
				final short listRows = (short) ((popupHeight - TextUtil.fontHeight + ItemList.spacing) / this.equipList.itemHeight);
				this.equipList.setRows(listRows);
				this.equipList.setPosition(popupX + TextUtil.charWidth / 2, popupY
						+ TextUtil.fontHeight / 2);
				this.equipList.setColumns(1);
				// With one column, the item width is the popup width less both paddings and the
				// scroll bar; setSize then rebuilds the outer size from that width and the row
				// count.
				this.equipList.setItemWidth((popupWidth - 2 * this.equipList.padding - ItemList.scrollBarWidth)
						/ this.equipList.columns);
				this.equipList.setSize(this.equipList.itemWidth
						* this.equipList.columns + 2 * this.equipList.padding
						+ ItemList.scrollBarWidth,
						this.equipList.itemHeight
								* this.equipList.rows + 2 * this.equipList.padding);
				this.equipList.paint(g);
			} else if (this.state == 3) {
				final short listRows = (short) ((popupHeight - TextUtil.fontHeight + ItemList.spacing) / this.materialList.itemHeight);
				this.materialList.setRows(listRows);
				this.materialList.setPosition(popupX + TextUtil.charWidth / 2, popupY
						+ TextUtil.fontHeight / 2);
				this.materialList.setColumns(1);
				this.materialList.setItemWidth((popupWidth - 2 * this.materialList.padding - ItemList.scrollBarWidth)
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
						final short materialIdx = GameData.findMaterialIndex(this.materialSlots[this.cursor - 1]);
					
							text.append(GameData.materialDescriptions[materialIdx]);	
							
							
					} else {
						text.append("请按中间键选一个强化的材料");
					}
				} else if (this.cursor == 4) {
					text.append("请按中间键强化装备");
				}
			} else if (this.state == 2) {
				if (GameData.equipBag != null && GameData.equipBag[this.equipSlot] != null) {
					final short selectedId = this.equipList.getSelectedId();
					int foundIndex = -1;
					// Equipment rows are matched by serial, because the list stores serials rather
					// than array positions.
					for (int j = 0; j < GameData.equipBag[this.equipSlot].length; j++) {
						if (GameData.equipBag[this.equipSlot][j].serial == selectedId) {
							foundIndex = j;
							break;
						}
					}
					text.append(GameData.equipBag[this.equipSlot][foundIndex]
							.buildDescription(null, 1));
				}
			} else if (this.state == 3 && GameData.stuffBag != null) {
				// The material list ids are item ids, so findMaterialIndex maps them to the rows of the
				// GameData material tables.
				final short materialIdx = GameData
						.findMaterialIndex(this.materialList.getSelectedId());

				text.append(
						GameData.materialDescriptions[materialIdx]);	
			}			
			GameView.paintCenteredText(g, text.toString(), this.footerTop);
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
			if (Game.instance.world.quickBuyOpen) {

				if (Game.instance.world.quickBuy == null) {
					return;
				}
				Game.instance.world.quickBuy.handleKeyInput(key);
			} else {
				TextRenderer.reset();
				if (this.state == 1) {
					// FIRE behaves exactly like the left soft key in every state.
					if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
						if (this.cursor == 0) {
							// An empty list shows a message instead of opening a popup that has
							// nothing to pick.
							if (this.equipList.getItemCount() <= 0) {
								Game.instance.showMessage(
										"包中无" + GameData.equipTypeNames[this.equipSlot],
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
												+ this.materialTypeNames[this.typeIndex],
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
							GameData.equipBag[this.equipSlot] = GameData
									.appendEquip(
											GameData.equipBag[this.equipSlot],
											this.equipItem);
							this.equipItem = null;
						}
						Game.instance.world.enhanceMenu = null;
						Game.instance.world.resumeWandering();
						Game.instance.world.resume();
						if (Config.gcPause)
							ImageLoader.collectGarbage();
						Game.instance.world.eventScript.resume(0);
					} else if (key == Canvas.UP) {
						// The cursor wraps over its five positions: up from 0 gives 4, and down
						// from 4 gives 0.
						this.cursor--;
						if (this.cursor < 0) {
							this.cursor = 4;
						}
					} else if (key == Canvas.DOWN) {
						this.cursor++;
						if (this.cursor > 4) {
							this.cursor = 0;
						}
					}
				} else if (this.state == 2) {
					if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
						// The highlighted piece replaces the current one, and the current one goes
						// back to the slot's list.
						this.moveSelectedToSlot();
						this.state = 1;
					} else if (key == KeyCode.rightSoft) {
						this.state = 1;
					} else if (key == Canvas.UP) {
						this.equipList.selectPrevious(true);
					} else if (key == Canvas.DOWN) {
						this.equipList.selectNext(true);
					}
				} else if (this.state == 3) {
					if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
						// An empty slot simply takes one unit of the highlighted material. A
						// filled slot swaps: one unit of the new material is removed and the old
						// one is returned.
						if (this.materialSlots[this.cursor - 1] <= 0) {
							this.materialSlots[this.cursor - 1] = this.materialList
									.getSelectedId();
							GameData.removeStuff(this.materialSlots[this.cursor - 1],
									1);
						} else if (GameData.stuffBag != null) {
							final short oldMaterial = this.materialSlots[this.cursor - 1];
							this.materialSlots[this.cursor - 1] = this.materialList
									.getSelectedId();
							GameData.removeStuff(this.materialSlots[this.cursor - 1],
									1);
							GameData.addStuff(oldMaterial, 1);
						}
						// The lists are rebuilt so the material counts show the removal and the
						// return.
						this.refreshLists();
						this.state = 1;
					} else if (key == KeyCode.rightSoft) {
						this.state = 1;
					} else if (key == Canvas.UP) {
						this.materialList.selectPrevious(true);
					} else if (key == Canvas.DOWN) {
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
		if (equipList == null) {
			equipList = new ItemList();
			equipList.mode = Config.defaultItemType;
			// Equipment rows hide their count, while material rows show theirs.
			equipList.showCount = 0;
		} else {
			equipList.clear();
		}
		Image image = null;
		byte iconX = 0;
		byte iconY = 0;
		short iconIndex = 0;
		for (short slot = 0; GameData.equipBag != null && GameData.equipBag[equipSlot] != null && slot < GameData.equipBag[equipSlot].length; slot++) {
			short index;
			if ((index = EquipData.indexOfId(GameData.equipBag[equipSlot][slot].itemId)) >= 0) {
				if (EquipData.iconInfo != null) {
					byte iconType;
					image = EquipData
							.getIcon(iconType = EquipData.iconInfo[index][0]);
					iconX = EquipData.getIconSize(iconType)[0];
					iconY = EquipData.getIconSize(iconType)[1];
					iconIndex = (short) (EquipData.iconInfo[index][1] - 1);
				}
				// Each row shows the name plus enhance level, for example "name+3", colored by
				// quality, and uses the serial as its id.
				equipList.addItem(EquipData.itemNames[index] + "+"
						+ GameData.equipBag[equipSlot][slot].enhanceLevel, image,
						iconX, iconY, iconIndex,
						GameData.equipBag[equipSlot][slot].serial, 1,
						EquipData.QUALITY_COLORS[GameData.equipBag[equipSlot][slot].quality
								- 1]);
			}
		}
		if (equipList.getItemCount() > 0) {
			equipList.selected = 0;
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
			final short materialIdx = GameData.findMaterialIndex(GameData.stuffBag[k][0]);
			if (GameData.materialGrades[materialIdx] > 0
					&& GameData.materialTypes[materialIdx] == this.materialType) {
				final byte quality = GameData.materialGrades[materialIdx];
				final byte iconType;
				Image icon = EquipData.getIcon(iconType = GameData.materialIcons[materialIdx][0]);
				byte iconW = EquipData.getIconSize(iconType)[0];
				byte iconH = EquipData.getIconSize(iconType)[1];
				short iconIdx = (short) (GameData.materialIcons[materialIdx][1] - 1);
				materialList
						.addItem(GameData.materialNames[materialIdx], icon, iconW, iconH,
								iconIdx, GameData.stuffBag[k][0], GameData.stuffBag[k][1],
								EquipData.QUALITY_COLORS[quality - 1]);
			}
		}
		if (materialList.getItemCount() > 0) {
			materialList.selected = 0;
		}
	}

	/**
	 * Takes the piece selected in equipList out of the slot's equipment array and makes it
	 * equipItem; the piece held before, if any, goes back to the array.
	 */
	private void moveSelectedToSlot() {
		final short selectedId = this.equipList.getSelectedId();
		if (GameData.equipBag != null && GameData.equipBag[this.equipSlot] != null) {
			int foundIndex = -1;
			for (int j = 0; j < GameData.equipBag[this.equipSlot].length; j++) {
				if (GameData.equipBag[this.equipSlot][j].serial == selectedId) {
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
			this.equipItem = GameData.equipBag[this.equipSlot][foundIndex];
			GameData.equipBag[this.equipSlot] = GameData
					.removeEquip(GameData.equipBag[this.equipSlot], foundIndex);
			// oldId above 0 means a piece was already held, and appending it back means a swap
			// never loses equipment.
			if (oldId > 0) {
				GameData.equipBag[this.equipSlot] = GameData
						.appendEquip(GameData.equipBag[this.equipSlot], oldItem);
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
	 * Selects which slot's array in GameData.equipBag is listed, and which equipTypeNames entry
	 * names it in messages.
	 */
	byte equipSlot;
	byte materialType;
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
