import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu screens. screenState picks the screen: 1 is the bottom dock, and 2 to 10 are reached from
 * it. subState picks the view within a screen. paint does nothing until refresh has loaded that
 * screen's images.
 */
public final class GameMenu {

	private byte menuIndex;

	static byte screenState;

	static byte subState;

	byte tabIndex;

	private int screenWidth = Game.instance.screenWidth;

	private int screenHeight = Game.instance.screenHeight;

	static BattleUnit[] party;

	static byte partyIndex;

	RichText detailPanel;

	private static int flashPhase;

	static int viewHeight;

	static int scrollOffset;

	static int scrollY;

	static int pendingTicks = 0;

	static int idleTicks = 0;

	private int panelTop = 105;

	private int panelHeight;

	/**
	 * Two text lines plus 10 px; paint recomputes it from the panel layout each frame.
	 */
	private int footerHeight = (TextUtil.lineHeight << 1) + 5 + 5;

	private int listTop;

	private int listBottom;

	private byte cursorScroll = 0;

	private byte visibleRows;

	private short flashY;

	private boolean flashDone;

	boolean active;

	private boolean ready;

	ScrollList saveListPanel;

	ScrollList loadListPanel;

	ScrollList rewardPanel;

	ScrollList taskListPanel;

	private int iconHalfWidth;

	private int iconCellHeight;

	byte targetIndex = 1;

	byte selectedIndex;

	boolean pendingChange;

	ItemList equipList;

	ItemList[] equipSlotLists;

	byte skillId = 1;

	String[] categoryNames = { "\u9053\u5177", "\u88c5\u5907", "\u6750\u6599", "\u7279\u6b8a" };

	ItemList bagList;

	ItemList consumableList;

	ItemList materialList;

	ItemList equippedList;

	static short listCursor;

	byte[] partyOrder;

	static byte lastPartyIndex;

	static byte equipSlot;

	private int portraitWidth;

	private int portraitCellHeight;

	static byte focusPartyIndex;

	byte[] gemIds;

	static byte taskIndex;

	Task[] taskList;

	private String[] taskDetails;

	StoryView helpScreen;

	String[] menuItems;

	byte textScroll;

	private String[] helpTopics;

	private String[] helpContents;

	String[] wrappedLines;

	/**
	 * Title row one tenth of the way down the screen.
	 */
	static short titleTop = (short) (0 + Game.instance.screenHeight / 10);

	private static Image barFrame;

	private Image frameSprite;

	private Image iconSheet;

	static Image arrowImage;

	private Image portraitFrame;

	private Image detailBackground;

	private Image markerImage;

	private Image attrIcon;

	public Image fallbackIcon;

	private Image slotFrame;

	private Image barBackground;

	private Image buttonSheet;

	private Image emptyIcon;

	static Image titleText;

	static Image stepImage;

	private Image tabSheet;

	private Image rewardIcon;

	Image[] gemImages;

	private Image equipLabel;

	private Image valueLabel;

	private Image tabBack;

	private Image taskIcon;

	private Image scrollTrack;

	private Image headerImage;

	private Image dialogIcon;

	private Image resultImage;

	private static Image highlightImage;

	private static Image bottomFrame;

	private Image cornerImage;

	private Image nameImage;

	private Image nameBanner;

	private Image skillSheet;

	private Image faceImage;

	private AnimatedSprite battleAnim;

	private AnimatedSprite stateAnim;

	private AnimatedSprite dockAnim;

	private static AnimatedSprite[] levelUpAnims;

	private static int flashTimer;

	public static byte detailCursor;

	/**
	 * null means no options popup is open.
	 */
	static String[] detailOptions;

	private short cursorX;

	private short cursorY;

	short panX;

	short panY;

	private short lastX;

	private short lastY;

	/**
	 * Starts on the dock; nothing is drawn until refresh runs.
	 */
	public GameMenu() {
		screenState = 1;
		ready = false;
	}

	/**
	 * Loads the images this screenState needs, then sets up its first subState. ready is cleared
	 * first, and paint draws nothing while it is false. If anything here throws, ready stays false
	 * and the screen stays blank until the next successful refresh.
	 */
	public final void refresh() {
		try {
			ready = false;
			if (Config.autoClearCache) {
				ImageLoader.clearCache();
			}
			if (Config.gcPause) {
				try {
					// Gives the collector a moment after the groups are freed and before the new
					// images load. An interrupt is only logged.
					System.gc();
					Thread.sleep(200L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			TextRenderer.loadNumberImages(1);
			TextRenderer.loadNumberImages(2);
			TextRenderer.loadNumberImages(3);
			TextRenderer.loadNumberImages(4);
			TextRenderer.loadNumberImages(5);
			if (screenState == 1) {
				barFrame = TextRenderer.loadImage(barFrame, "/sys/s_d1.png");
				frameSprite = TextRenderer.loadImage(frameSprite, "/sys/s_d2.png");
				dockAnim = TextRenderer.loadAnim(dockAnim, "/sys/s_dock.av");
				bottomFrame = TextRenderer.loadImage(bottomFrame, "/sys/s_d10.png");
			}
			if (screenState == 2) {
				iconSheet = TextRenderer.loadImage(iconSheet, "/sys/s_w13.png");
				// iconSheet is two frames wide and four tall; an 80 × 120 sheet gives 40 × 30
				// cells.
				iconHalfWidth = iconSheet.getWidth() / 2;
				iconCellHeight = iconSheet.getHeight() / 4;
			}
			if (screenState == 10) {
				detailBackground = TextRenderer.loadImage(detailBackground, "/sys/s_b8.png");
				markerImage = TextRenderer.loadImage(markerImage, "/sys/s_a7.png");
				arrowImage = TextRenderer.loadImage(arrowImage, "/sys/arrow03.png");
				// Ten separate non-looping copies, so several level-up effects can each play once
				// without sharing a frame counter.
				levelUpAnims = new AnimatedSprite[10];
				for (int i = 0; i < levelUpAnims.length; i++) {
					levelUpAnims[i] = TextRenderer.loadAnim(levelUpAnims[i], "/sys/levelup01.av");
					levelUpAnims[i].playing = false;
				}
				portraitFrame = TextRenderer.loadImage(portraitFrame, "/sys/s_w17.png");
			}
			if (screenState == 3) {
				attrIcon = TextRenderer.loadImage(attrIcon, "/sys/s_w1.png");
				slotFrame = TextRenderer.loadImage(slotFrame, "/sys/s_d8.png");
				byte[] data = ImageLoader.readBytes("/icon/10.png", 0);
				byte[] decoded = ImageCodec.decode(data, 60);
				// fallbackIcon is built from decoded resource bytes rather than loaded directly,
				// and is used for tree skills that canLearn rejects.
				fallbackIcon = Image.createImage(decoded, 0, decoded.length);
			}
			if (screenState == 4) {
				emptyIcon = TextRenderer.loadImage(emptyIcon, "/sys/s_d7.png");
				buttonSheet = TextRenderer.loadImage(buttonSheet, "/sys/s_w3.png");
				barBackground = TextRenderer.loadImage(barBackground, "/sys/s_b5.png");
			}
			if (screenState == 5) {
				titleText = TextRenderer.loadImage(titleText, "/sys/wenzi12.png");
				stepImage = TextRenderer.loadImage(stepImage, "/battle/pics/s_d3.png");
				tabSheet = TextRenderer.loadImage(tabSheet, "/sys/s_w4.png");
				battleAnim = TextRenderer.loadAnim(battleAnim, "/sys/s_st1.av");
			}
			if (screenState == 6) {
				equipLabel = TextRenderer.loadImage(equipLabel, "/sys/wenzi11.png");
				valueLabel = TextRenderer.loadImage(valueLabel, "/sys/wenzi10.png");
			}
			if (screenState == 7) {
				tabBack = TextRenderer.loadImage(tabBack, "/sys/s_w2.png");
				taskIcon = TextRenderer.loadImage(taskIcon, "/sys/icon01.png");
				scrollTrack = TextRenderer.loadImage(scrollTrack, "/sys/s_d5.png");
			}
			if (screenState == 9) {
				headerImage = TextRenderer.loadImage(headerImage, "/sys/s_w5.png");
				dialogIcon = TextRenderer.loadImage(dialogIcon, "/sys/s_w7.png");
				resultImage = TextRenderer.loadImage(resultImage, "/sys/s_w20.png");
			}
			// Screens 2 to 6 show the member header, which needs nameBanner and cornerImage.
			if (screenState == 2 || screenState == 3 || screenState == 4 || screenState == 5 || screenState == 6) {
				nameBanner = TextRenderer.loadImage(nameBanner, "/sys/s_w14.png");
				cornerImage = TextRenderer.loadImage(cornerImage, "/sys/s_a5.png");
				if (screenState == 4 || screenState == 5) {
					skillSheet = TextRenderer.loadImage(skillSheet, "/sys/s_w10.png");
					portraitWidth = skillSheet.getWidth();
					// skillSheet stacks six stat labels; a 90 px tall sheet gives 15 px rows.
					portraitCellHeight = skillSheet.getHeight() / 6;
				}
				if (screenState == 2 || screenState == 5 || screenState == 6) {
					battleAnim = TextRenderer.loadAnim(battleAnim, "/sys/s_st1.av");
				}
				if (screenState == 3) {
					stateAnim = TextRenderer.loadAnim(stateAnim, "/sys/s_st2.av");
				}
			}
			// Screens 1 and 2 need no setup beyond their images; each other screen sets its
			// starting subState here.
			if (screenState != 1 && screenState != 2) {
				if (screenState == 3) {
					centerPartyCursor();
					subState = 1;
				} else if (screenState == 4) {
					EquipData.loadData();
					rebuildEquipList();
					rebuildSlotList();
					selectedIndex = 0;
					subState = 3;
				} else if (screenState == 5) {
					rebuildConsumableList();
					consumableList.highlightSelected = false;
					rebuildBagList();
					bagList.highlightSelected = false;
					rebuildMaterialList();
					materialList.highlightSelected = false;
					GameData.loadItemData();
					if (equippedList == null) {
						equippedList = new ItemList();
						equippedList.mode = Config.defaultItemType;
						equippedList.showCount = 1;
					} else {
						equippedList.clear();
					}
					// Only bag entries whose itemCategories value is 4 go into this list.
					// rebuildConsumableList takes every other kind, so the two lists split the bag
					// between them.
					for (short i = 0; GameData.itemBag != null && i < GameData.itemBag.length; i++) {
						short index;
						if ((index = GameData.findItemIndex(GameData.itemBag[i][0])) >= 0 && GameData.itemCategories[index] == 4) {
							byte kind;
							Image icon = EquipData.getIcon(kind = GameData.itemIcons[index][0]);
							byte frameW = EquipData.getIconSize(kind)[0];
							byte frameH = EquipData.getIconSize(kind)[1];
							byte anim = (byte) (GameData.itemIcons[index][1] - 1);
							equippedList.addItem(GameData.itemNames[index], icon, frameW, frameH, anim, GameData.itemBag[i][0], GameData.itemBag[i][1], 0x373737);
						}
					}
					// The clamp keeps the cursor inside the list. The last assignment makes the
					// cursor equal to listCursor either way: with three entries and listCursor 5,
					// both end as 2.
					if (equippedList.getItemCount() > 0) {
						equippedList.selected = 0;
						if (listCursor >= equippedList.getItemCount()) {
							listCursor = (short) (equippedList.getItemCount() - 1);
						} else {
							equippedList.selected = listCursor;
						}
						equippedList.selected = listCursor;
					}
					equippedList.highlightSelected = false;
					// listCursor was applied to each list as it was rebuilt, then cleared. Each
					// rebuild may clamp it first: with listCursor 5 and three consumables it
					// becomes 2, and the bag list then starts from 2.
					listCursor = 0;
					subState = 7;
				} else if (screenState == 7) {
					taskIndex = 0;
					rebuildTaskList();
					subState = 14;
				} else if (screenState == 9) {
					// The optional entry sits in the middle. When Config.settingsEnabled is false,
					// every later entry moves up one index, so code that acts on the selected
					// index has to allow for both layouts.
					Vector vector = new Vector();
					vector.addElement("\u50a8\u5b58\u8bb0\u5f55");
					vector.addElement("\u8bfb\u53d6\u8bb0\u5f55");
					if (Config.settingsEnabled) {
						vector.addElement("\u6e38\u620f\u8bbe\u7f6e");
					}
					vector.addElement("\u6e38\u620f\u5e2e\u52a9");
					vector.addElement("\u79bb\u5f00\u6e38\u620f");
					menuItems = new String[vector.size()];
					for (byte i = 0; i < menuItems.length; i++) {
						menuItems[i] = vector.elementAt(i).toString();
					}
					subState = 16;
				} else if (screenState == 6) {
					loadRewardIcon();
					subState = 22;
				} else if (screenState == 10) {
					subState = 24;
				} else if (screenState == 8) {
					// The help panel is created once and kept between visits.
					if (helpScreen == null) {
						helpScreen = new StoryView();
					}
					if (helpScreen != null) {
						helpScreen.init();
					}
				}
			}
			// ready is only set once every load and list build above has finished.
			ready = true;
			if (Config.autoClearCache) {
				ImageLoader.clearCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void paintFrame(Graphics graphics) {
		paintBackdrop(graphics, Game.instance.screenHeight, 0, 0, 0, 0);
	}

	/**
	 * The black fill runs only when a top or middle section is requested. A section is drawn only
	 * when both its height and its top are non-zero, so a middle section at y 0 is never drawn.
	 */
	public static void paintBackdrop(Graphics graphics, int topH, int midH, int bottomH, int midTop, int bottomTop) {
		if (topH != 0 || midH != 0) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
		}
		if (topH != 0) {
			TextRenderer.drawSegment(graphics, 0, 0, Game.instance.screenWidth, topH, 0, null, "/sys/s_bg2.png");
		}
		if (midH != 0 && midTop != 0) {
			TextRenderer.drawSegment(graphics, 0, midTop, Game.instance.screenWidth, midH, 0, null, "/sys/s_bg1.png");
			if (midTop != 0) {
				TextRenderer.drawEdge(graphics, 0, midTop, Game.instance.screenWidth, null, "/sys/s_b3.png", Graphics.TOP | Graphics.LEFT);
			}
		}
		if (bottomH != 0 && bottomTop != 0) {
			// The bottom section reaches 2 px above and below its area, which overlaps the edge
			// strip drawn over it.
			TextRenderer.drawSegment(graphics, 0, bottomTop - 2, Game.instance.screenWidth, bottomH + 4, 0, null, "/sys/s_bg4.png");
			if (midH != 0) {
				TextRenderer.drawEdge(graphics, 0, bottomTop - 7, Game.instance.screenWidth, null, "/sys/s_b4.png", Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Only kinds 0 and 1 have a prompt; any other kind returns null.
	 */
	private static String hintText(int kind) {
		if (kind == 0) {
			return "\u6309\u786e\u8ba4\u952e";
		}
		if (kind == 1) {
			return "\u6309\u201c * \u201d\u6216\u201c # \u201d\u952e";
		}
		return null;
	}

	public final void paint(Graphics graphics) {
		try {
			// An open overlay replaces the whole menu for the frame; after that, an inactive or
			// not-yet-ready menu draws nothing.
			if (Game.instance.world.quickBuyOpen) {
				if (Game.instance.world.quickBuy != null) {
					Game.instance.world.quickBuy.paint(graphics);
				}
				return;
			}
			if (!active) {
				return;
			}
			if (!ready) {
				return;
			}
			// Panel rows are in 32nds of the screen height. At 320 px this gives top 50, height
			// 240 and footer 30 here; 130/160/30 for screen 8; 120/170/30 for the member screens.
			// Screen 1 matches no branch and keeps the previous values.
			if (screenState == 7 && subState != 15 || screenState == 10 || (screenState == 5 && subState != 12 && subState != 13)) {
				panelTop = Game.instance.screenHeight * 5 / 32;
				panelHeight = Game.instance.screenHeight * 24 / 32;
			} else if (screenState == 8) {
				panelTop = Game.instance.screenHeight * 13 / 32;
				panelHeight = (Game.instance.screenHeight << 4) / 32;
			} else if (screenState == 2 || screenState == 3 || screenState == 4 || (screenState == 5 && (subState == 12 || subState == 13)) || screenState == 6) {
				panelTop = Game.instance.screenHeight * 12 / 32;
				panelHeight = Game.instance.screenHeight * 17 / 32;
			} else if (screenState == 9 || (screenState == 7 && subState == 15)) {
				// A panel that starts at the screen bottom with zero height makes footerHeight 0,
				// so paintBackdrop draws no panel sections.
				panelTop = Game.instance.screenHeight;
				panelHeight = 0;
			}
			listTop = panelTop;
			listBottom = listTop + panelHeight;
			if (panelHeight != 0) {
				footerHeight = Game.instance.screenHeight - listBottom;
			} else {
				footerHeight = 0;
			}

			// Screen 1 draws over whatever is already on screen, with no backdrop.
			if (GameMenu.screenState >= 2) {
				paintBackdrop(graphics, panelTop, panelHeight, footerHeight, listTop, listBottom);
			}

			int sideMargin = 0;
			// Screens wider than 240 px keep the content in a centred 240 px column. On a 320 px
			// screen sideMargin is 40. this.screenWidth is overwritten with 240, and nothing in
			// this class sets it back.
			if (Game.instance.screenWidth > 240 && panelHeight != 0 && footerHeight != 0 && GameMenu.screenState != 7) {
				sideMargin = (Game.instance.screenWidth - 240) / 2;
				this.screenWidth = 240;
			}
			int x = sideMargin + 0;
			if (GameMenu.screenState == 1) {
				if (frameSprite != null && barFrame != null && bottomFrame != null) {
					// barFrame holds eight entries side by side. Each entry takes its frame width
					// plus 2 px.
					byte h = (byte) bottomFrame.getHeight();
					int y3 = Game.instance.screenHeight - h;
					int width = barFrame.getWidth() / 8 + 2;
					// The dock shows as many entries as fit in the width minus 20 px, at most
					// eight. A 240 px screen with 34 px entries fits 6, starting at x 18.
					visibleRows = (byte) ((Game.instance.screenWidth - 20) / width);
					if (visibleRows > 8) {
						visibleRows = 8;
					}
					byte x1 = (byte) ((Game.instance.screenWidth - visibleRows * width) / 2);
					TextRenderer.drawEdge(graphics, 0, Game.instance.screenHeight, Game.instance.screenWidth, bottomFrame, null, Graphics.BOTTOM | Graphics.LEFT);
					// Keeps menuIndex inside the visible window: with six visible entries and
					// menuIndex 7, the window starts at 2.
					if (menuIndex < cursorScroll) {
						cursorScroll = menuIndex;
					}
					if (menuIndex > cursorScroll + visibleRows - 1) {
						cursorScroll = (byte) (menuIndex - visibleRows + 1);
					}
					for (byte o = cursorScroll; o < 8 && o < cursorScroll + visibleRows; o++) {
						int x2 = x1 + (o - cursorScroll) * width;
						int y2 = y3 + h - 5;
						int lift;
						if (menuIndex == o) {
							// the selected entry is raised and its highlight slides up once
							lift = 5;
							// The highlight rises 7 px per frame until it reaches the bar height.
							// It then takes one 3 px overshoot, guarded by flashDone.
							flashY += 7;
							if (flashY > barFrame.getHeight()) {
								flashY = (short) barFrame.getHeight();
								if (!flashDone) {
									flashY += 3;
									flashDone = true;
								}
							}
							TextRenderer.drawFrame(graphics, frameSprite, frameSprite.getWidth(), frameSprite.getHeight() / 8, o, x2, y2 - 5 - flashY, Graphics.BOTTOM | Graphics.LEFT, 0);
						} else {
							lift = 0;
						}
						TextRenderer.drawFrame(graphics, barFrame, barFrame.getWidth() / 8, barFrame.getHeight(), o, x2, y2 - lift, Graphics.BOTTOM | Graphics.LEFT, 0);
						if (menuIndex == o) {
							dockAnim.setPosition(x2 + 15, y2 - lift - 5);
							dockAnim.draw(graphics);
							if (Game.instance.frameCounter % 2 == 0) {
								dockAnim.advance(true);
							}
						}
					}
					// The two arrow frames sit 16 px outside the first and last entries, one on
					// each side.
					int arrowX = x1 - 10 - 6;
					MenuScreen.speakerIcon = TextRenderer.loadImage(MenuScreen.speakerIcon, "/sys/s_a4.png");
					TextRenderer.drawFrame(graphics, MenuScreen.speakerIcon, MenuScreen.speakerIcon.getWidth() / 2, MenuScreen.speakerIcon.getHeight(), 0, arrowX - Game.instance.sideInset, y3 - h * 2, Graphics.VCENTER | Graphics.LEFT, 0);
					TextRenderer.drawFrame(graphics, MenuScreen.speakerIcon, MenuScreen.speakerIcon.getWidth() / 2, MenuScreen.speakerIcon.getHeight(), 1, Game.instance.screenWidth - arrowX + Game.instance.sideInset, y3 - h * 2, Graphics.VCENTER
							| Graphics.RIGHT, 0);
					paintBottomBar(graphics);
				}
			} else if (GameMenu.screenState == 2) {
				BattleUnit member = party[partyIndex];
				paintMemberHeader(graphics, member, x, 0);
				int itemGap;
				// Four icon rows share the panel with five equal gaps. A 170 px panel with 30 px
				// cells gives (170 - 120) / 5 = 10, and a panel too small for the cells gives 0.
				if ((itemGap = (panelHeight - 4 * iconCellHeight) / 5) < 0) {
					itemGap = 0;
				}
				final int s2 = listTop + itemGap;
				final int s1 = x + screenWidth / 24;
				// Three separator lines, one between each pair of icon rows.
				for (int row = 1; row <= 3; row++) {
					TextRenderer.drawLine(graphics, s1 / 2, s2 + (iconCellHeight + itemGap / 2) * row + itemGap / 2 * (row - 1), Game.instance.screenWidth - s1);
				}

				// iconSheet has two columns and four rows; frame row * 2 + column gives attributes
				// on the left and odd frames on the right.
				TextRenderer.drawFrame(graphics, iconSheet, iconHalfWidth, iconCellHeight, 0, s1, s2, Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(graphics, iconSheet, iconHalfWidth, iconCellHeight, 2, s1, s2 + (iconCellHeight + itemGap), Graphics.TOP | Graphics.LEFT, 0);
				// In "iconCellHeight + itemGap << 1" the addition binds tighter than the shift, so
				// this is (cell + gap) * 2, the third row. With a 30 px cell and a 10 px gap the
				// row starts 80 px below s2.
				TextRenderer.drawFrame(graphics, iconSheet, iconHalfWidth, iconCellHeight, 4, s1, s2 + (iconCellHeight + itemGap << 1), Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(graphics, iconSheet, iconHalfWidth, iconCellHeight, 6, s1, s2 + (iconCellHeight + itemGap) * 3, Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(graphics, iconSheet, iconHalfWidth, iconCellHeight, 1, Game.instance.screenWidth >> 1, s2, Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(graphics, iconSheet, iconHalfWidth, iconCellHeight, 3, Game.instance.screenWidth >> 1, s2 + (iconCellHeight + itemGap), Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(graphics, iconSheet, iconHalfWidth, iconCellHeight, 5, Game.instance.screenWidth >> 1, s2 + (iconCellHeight + itemGap << 1), Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(graphics, iconSheet, iconHalfWidth, iconCellHeight, 7, Game.instance.screenWidth >> 1, s2 + (iconCellHeight + itemGap) * 3, Graphics.TOP | Graphics.LEFT, 0);

				byte s7 = (byte) (screenWidth / 24);
				int valueX = s1 + iconSheet.getWidth() / 2 + s7;
				Image s5 = TextRenderer.digitSheet1;
				byte s6 = TextRenderer.digitWidth1;
				byte s3 = TextRenderer.digitHeight1;
				// Numbers sit two-thirds of the way down the cell after the glyph gap. A 30 px
				// cell with a 6 px gap gives (24 << 1) / 3 = 16.
				byte s8 = (byte) ((iconCellHeight - s3 << 1) / 3);
				int s4 = Game.instance.screenWidth / 2 + iconSheet.getWidth() / 2 + s7;

				TextRenderer.drawNumber(graphics, member.getGroupOneTotal(), valueX, s2 + s8, s5, s6, s3, Graphics.TOP | Graphics.LEFT);
				TextRenderer.drawNumber(graphics, member.getGroupTwoTotal(), valueX, s2 + s8 + (iconCellHeight + itemGap), s5, s6, s3, Graphics.TOP | Graphics.LEFT);
				TextRenderer.drawNumber(graphics, member.getGroupThreeTotal(), valueX, s2 + s8 + (iconCellHeight + itemGap << 1), s5, s6, s3, Graphics.TOP | Graphics.LEFT);
				TextRenderer.drawNumber(graphics, member.getGroupFourTotal(), valueX, s2 + s8 + (iconCellHeight + itemGap) * 3, s5, s6, s3, Graphics.TOP | Graphics.LEFT);

				TextRenderer.drawNumber(graphics, member.getAttackTotal(), s4, s2 + s8, s5, s6, s3, Graphics.TOP | Graphics.LEFT);
				TextRenderer.drawNumber(graphics, member.getDefenseTotal(), s4, s2 + s8 + (iconCellHeight + itemGap), s5, s6, s3, Graphics.TOP | Graphics.LEFT);
				TextRenderer.drawNumber(graphics, member.getLuckTotal(), s4, s2 + s8 + (iconCellHeight + itemGap << 1), s5, s6, s3, Graphics.TOP | Graphics.LEFT);
				TextRenderer.drawNumber(graphics, member.getVitalityTotal(), s4, s2 + s8 + (iconCellHeight + itemGap) * 3, s5, s6, s3, Graphics.TOP | Graphics.LEFT);

				StringBuffer buffer = new StringBuffer();
				buffer.append(hintText(0) + "\u8fdb\u5165\u91d1\u4e39\u754c\u9762\uff0c\u6253\u901a\u5347\u7ea7\u91d1\u4e39\u548c\u7edc\u8109\uff0c\u63d0\u5347\u80fd\u529b");
				if (party.length > 1) {
					buffer.append("\uff0c" + hintText(1) + "\u5207\u6362\u4eba\u7269\u3002");
				}
				paintCenteredText(graphics, buffer.toString(), listBottom);
				paintBottomBar(graphics);
			} else if (GameMenu.screenState == 3) {
				if (!Game.instance.hudHidden) {
					paintBottomBar(graphics);
				}
				BattleUnit member = party[partyIndex];
				try {
					paintMemberHeader(graphics, member, x, 0);
					int top = listTop + Game.instance.screenHeight / 64 + 3;
					int w = Game.instance.screenWidth - x * 2;
					int h = panelHeight - 2 * (Game.instance.screenHeight / 64 + 3);
					StringBuffer buffer = new StringBuffer();
					if (subState == 1) {
						// The view origin puts the pan point in the middle of the visible area and
						// is never negative. lastX/lastY capture it for the translate in
						// paintRelationLinks.
						short sx = (short) (panX - w / 2);
						short sy = (short) (panY - h / 2);
						if (sx < 0) {
							sx = 0;
						}
						if (sy < 0) {
							sy = 0;
						}
						cursorX = sx;
						cursorY = sy;
						lastX = cursorX;
						lastY = cursorY;
						graphics.setClip(x, top, w - 8, h - 4);
						paintRelationLinks(graphics, x + 4, top + 8);
						graphics.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
					} else if (subState == 2) {
						GameMenu.viewHeight = h;
						if (Config.showDebugBounds) {
							graphics.setColor(0xff0000);
							graphics.drawRect(0, top, Game.instance.screenWidth, GameMenu.viewHeight);
						}
						graphics.setClip(0, top, Game.instance.screenWidth, GameMenu.viewHeight);
						// The translate uses the content height from the previous frame, because
						// drawSkill only reports the new height after it has drawn; the same shift
						// is taken back afterwards.
						int shiftY = GameMenu.scrollOffset > GameMenu.viewHeight ? scrollY : 0;
						graphics.translate(0, shiftY);
						GameMenu.scrollOffset = Skill.drawSkill(graphics, party[partyIndex], (short) skillId, x + screenWidth / 24, top, w - screenWidth / 12);
						graphics.translate(0, -shiftY);
						if (GameMenu.scrollOffset > GameMenu.viewHeight) {
							// Thumb size and position are percentages. With a 200 px view, 400 px
							// of content and scrollY -100, the size is 50 and the offset is 100 *
							// 100 / 200 = 50.
							TextRenderer.drawScrollBar(graphics, Game.instance.screenWidth - x - 11, top, GameMenu.viewHeight, ItemList.scrollBarColor, ItemList.scrollBarBgColor, GameMenu.viewHeight * 100
									/ GameMenu.scrollOffset, Math.abs(GameMenu.scrollY) * 100 / (GameMenu.scrollOffset - GameMenu.viewHeight), 3);
						}
						graphics.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
					}
					short position = GameData.findSkillIndex(party[partyIndex].skills, skillId);
					short iconInfo;
					if ((iconInfo = Skill.findIndex((short) skillId)) < 0) {
						// This return leaves paint without drawing a hint line when skillId has no
						// table entry.
						return;
					}
					buffer.append(Skill.skillNames[iconInfo]);
					if (Skill.getTypeInfo((short) skillId)[0] != 3) {
						if (position >= 0) {
							buffer.append(member.skills[position].targetType == 1 ? "\uff0c\u5355\u4f53" : "\uff0c\u5168\u4f53");
						} else {
							buffer.append(Skill.targetTypes[iconInfo] == 1 ? "\uff0c\u5355\u4f53" : "\uff0c\u5168\u4f53");
						}
					}
					if (position >= 0) {
						if (!Skill.canLearn(member, (short) skillId)) {
							if (!party[partyIndex].skills[position].isMaxLevel()) {
								// stats[28] is the value shown beside attrIcon in the header.
								// Upgrading is offered only while it is positive.
								if (party[partyIndex].stats[28] > 0) {
									buffer.append("\uff0c" + hintText(0) + "\u5347\u7ea7\uff01");
								} else {
									buffer.append("\uff0c\u6280\u80fd\u70b9\u4e0d\u591f\uff0c\u65e0\u6cd5\u5347\u7ea7\uff01");
								}
							} else {
								buffer.append("\uff0c\u5df2\u8fbe\u5230\u6700\u9ad8\u7b49\u7ea7\uff01");
							}
						}
					} else {
						buffer.append("\uff0c\u5c1a\u672a\u5b66\u4e60\u8be5\u6280\u80fd");
						short skillbook_id;
						if ((skillbook_id = Skill.getSpecialValue((short) skillId)) > 0 && GameData.findItemIndex(skillbook_id) >= 0) {
							if (GameData.countItemInBag(skillbook_id) > 0) {
								buffer.append("\uff0c\u5305\u88f9\u4e2d\u6709\u6b64\u6280\u80fd\u4e66\uff0c" + hintText(0) + "\u5b66\u4e60\u8be5\u6280\u80fd\uff01");
							} else {
								buffer.append("\uff0c\u5305\u88f9\u4e2d\u65e0\u6b64\u6280\u80fd\u4e66\uff0c\u65e0\u6cd5\u9886\u609f\u6b64\u6280\u80fd\uff01");
							}
						}
					}
					paintCenteredText(graphics, buffer.toString(), listBottom);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (GameMenu.screenState == 4) {
				paintMemberDetail(graphics, party[partyIndex], x, 0, listTop, listBottom, panelHeight);
			} else if (GameMenu.screenState == 5) {
				// Substates 7 to 11 are the tab views and 12 and 13 choose a member. Any other
				// subState on this screen draws nothing.
				if (subState == 7 || subState == 8 || subState == 9 || subState == 10 || subState == 11) {
					paintTabBar(graphics, x, 0, listTop, listBottom, panelTop, panelHeight, footerHeight);
				} else {
					if (subState != 12 && subState != 13) {
						return;
					}
					paintBottomBar(graphics);
					if (subState == 13) {
						paintMemberHeader(graphics, party[partyOrder[equipSlot]], x, 0);
						short index;
						// The lookup uses itemBag[listCursor], so listCursor must still index the
						// bag at this point. itemEnabled 1 selects the first of the two
						// labels.
						if ((index = GameData.findItemIndex(GameData.itemBag[listCursor][0])) >= 0) {
							if (GameData.itemEnabled[index] == 1) {
								graphics.setColor(0x8e0808);
								graphics.drawString("\u5bf9\u5355\u4f53\u4f7f\u7528", x + 10, listTop + 20, Graphics.TOP | Graphics.LEFT);
							} else {
								graphics.setColor(0x8e0808);
								graphics.drawString("\u5bf9\u5168\u4f53\u4f7f\u7528", x + 10, listTop + 20, Graphics.TOP | Graphics.LEFT);
							}
						}
					} else if (subState == 12) {
						paintMemberHeader(graphics, party[partyOrder[equipSlot]], x, 0);
					}
					StringBuffer buffer = new StringBuffer();
					if (party.length > 1) {
						buffer.append(hintText(1) + "\u5207\u6362\u4eba\u7269\uff0c");
					}
					buffer.append(hintText(0) + "\u786e\u8ba4");
					paintCenteredText(graphics, buffer.toString(), listBottom);
				}
			} else if (GameMenu.screenState == 7) {
				paintTaskDetail(graphics, x, 0, listTop, listBottom, panelTop, panelHeight);
			} else if (GameMenu.screenState == 9) {
				if (subState == 16) {
					if (headerImage != null) {
						graphics.drawImage(headerImage, Game.instance.screenWidth >> 1, titleTop, Graphics.TOP | Graphics.HCENTER);
					}
					paintBottomBar(graphics);
					// The list fills the screen minus one title band at the top and one at the
					// bottom. With 320 px, lineHeight 16 and titleTop 32 it is 224 px tall and
					// starts at y 72.
					final int height2 = Game.instance.screenHeight - 2 * (TextUtil.lineHeight + titleTop);
					final int y7 = TextUtil.lineHeight + titleTop + (Game.instance.screenHeight - (TextUtil.lineHeight + titleTop) - height2) / 2;
					// Both lists take their items only when first created. A later change to
					// menuItems or helpTopics does not reach a list that already exists.
					if (saveListPanel == null) {
						saveListPanel = new ScrollList(x + Game.instance.screenWidth / 12, y7, Game.instance.screenWidth * 5 / 6 - (x << 1), Game.instance.screenHeight - 2
								* (TextUtil.lineHeight + titleTop), Game.instance.screenHeight / 32, 7 * TextUtil.charWidth, 0xf8f4ee);
						saveListPanel.addItems(menuItems);
					}
					saveListPanel.paint(graphics, true, true, Graphics.TOP | Graphics.HCENTER);
					return;
				}
				if (subState == 19 || subState == 20) {
					paintBottomBar(graphics);
					if (dialogIcon != null) {
						int type = subState == 20 ? 1 : 0;
						TextRenderer.drawFrame(graphics, dialogIcon, dialogIcon.getWidth(), dialogIcon.getHeight() >> 1, (byte) type, Game.instance.screenWidth >> 1, titleTop, Graphics.TOP
								| Graphics.HCENTER, 0);
					}
					byte s2 = (byte) (x + Game.instance.screenWidth / 32);
					final int y1 = titleTop + (TextUtil.lineHeight << 1);
					GameData.drawSaveSlots(graphics, textScroll, s2, y1, Game.instance.screenWidth - s2 * 2);
					return;
				}
				if (subState == 18) {
					paintBottomBar(graphics);
					graphics.drawImage(resultImage, Game.instance.screenWidth >> 1, titleTop, Graphics.TOP | Graphics.HCENTER);
					final int height2 = Game.instance.screenHeight - 2 * (TextUtil.lineHeight + titleTop);
					final int y7 = TextUtil.lineHeight + titleTop + (Game.instance.screenHeight - (TextUtil.lineHeight + titleTop) - height2) / 2;
					if (loadListPanel == null) {
						loadListPanel = new ScrollList(x + Game.instance.screenWidth / 12, y7, Game.instance.screenWidth * 5 / 6 - (x << 1), Game.instance.screenHeight - 2
								* (TextUtil.lineHeight + titleTop), Game.instance.screenHeight / 32, 7 * TextUtil.charWidth, 0xf8f4ee);
						loadListPanel.addItems(helpTopics);
					}
					loadListPanel.paint(graphics, true, true, Graphics.TOP | Graphics.HCENTER);
					return;
				}
				if (subState == 21) {
					paintLineBorder(graphics, (byte) 2);
					TextRenderer.drawOutlinedString(graphics, helpTopics[loadListPanel.selectedIndex], Game.instance.screenWidth >> 1, titleTop, 0xb51707, 0xfffef0, Graphics.TOP | Graphics.HCENTER);
					final int s8 = x + Game.instance.screenWidth / 12;
					final int s4 = 2 * TextUtil.lineHeight + titleTop;
					final int width = Game.instance.screenWidth - s8 * 2;
					final int height4 = Game.instance.screenHeight - (s4 << 1);
					// The wrapped help text is cached with an eight-space lead-in. wrappedLines
					// must be set to null when the topic changes so the new text is wrapped and
					// the scroll range reset.
					if (wrappedLines == null) {
						wrappedLines = TextUtil.wrapText("        " + helpContents[loadListPanel.selectedIndex], width);
						TextRenderer.setScrollRange(wrappedLines.length, height4);
					}
					TextRenderer.drawTextLines(graphics, wrappedLines, s8, s4, width, height4, 0xf8f4ee, Graphics.TOP | Graphics.LEFT);
					return;
				}
				if (subState == 17) {
					paintLineBorder(graphics, (byte) 2);
					graphics.drawImage(headerImage, Game.instance.screenWidth >> 1, titleTop, Graphics.TOP | Graphics.HCENTER);
					MenuScreen.drawVolumeBar(graphics, Config.volume);
				}
			} else if (GameMenu.screenState == 6) {
				paintSkillRow(graphics, x, 0, listTop, listBottom, panelTop, panelHeight);
			} else if (GameMenu.screenState == 10) {
				paintMemberPanel(graphics, party[partyIndex], 0, listTop, listBottom, panelTop, panelHeight, footerHeight);
			} else if (GameMenu.screenState == 8) {
				if (helpScreen != null) {
					helpScreen.paint(graphics, x, 0, listTop, listBottom, panelTop, footerHeight);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws one member's nadi chart: subState 24 is the overview, 25 adds a 115 px info popup. A
	 * member without nadis shows nothing.
	 */
	private void paintMemberPanel(Graphics graphics, BattleUnit member, int x, int listTop, int listBottom, int panelTop, int panelHeight, int footerHeight) {
		if (member.meridians == null) {
			return;
		}
		short i1 = (short) ((Game.instance.screenWidth - detailBackground.getWidth()) / 2);
		short j1 = (short) (listTop + (panelHeight - detailBackground.getHeight()) / 2);
		if (detailBackground != null) {
			graphics.drawImage(detailBackground, i1, j1, Graphics.TOP | Graphics.LEFT);
			paintBottomBar(graphics);
		}
		graphics.drawImage(portraitFrame, i1 + Game.instance.screenWidth / 18, (panelTop - portraitFrame.getHeight()) / 2 + x, Graphics.TOP | Graphics.LEFT);
		TextRenderer.drawNumber(graphics, party[partyIndex].stats[27], i1 + Game.instance.screenWidth / 18 + portraitFrame.getWidth() + 3, (panelTop - portraitFrame.getHeight()) / 2 + x,
				TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1, Graphics.TOP | Graphics.LEFT);
		if (markerImage != null) {
			for (byte i = 0; i < member.meridians.length; i++) {
				short[] pos;
				// nadis not yet opened get a marker
				if ((pos = Meridian.getIconEnd(member.meridians[i].nodeId)) != null && !member.meridians[i].canUnlock(member)) {
					graphics.drawImage(markerImage, pos[0] + i1, pos[1] + j1, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		short[] j4 = Meridian.getIconStart(targetIndex);
		short s1 = (short) (markerImage.getWidth() + (GameData.labelWidth << 2));
		short s3 = (short) markerImage.getHeight();
		if (j4 != null) {
			paintFrameBox(graphics, j4[0] + i1, j4[1] + 2 + j1, s1, s3);
		}
		byte s2;
		// An unknown targetIndex leaves the frame box drawn but no hint text.
		if ((s2 = Meridian.findNodeIndex(member, targetIndex)) < 0) {
			return;
		}
		StringBuffer buffer = new StringBuffer();
		if (subState == 24) {
			buffer.append(member.meridians[s2].title).append("\uff0c");
			if (member.meridians[s2].canUnlock(member)) {
				buffer.append(member.meridians[s2].level).append("\u7ea7\uff0c");
				if (Config.showMaxLevel && member.meridians[s2].isMaxLevel()) {
					buffer.append("\u8fbe\u5230\u9876\u7ea7\uff0c");
				}
			} else {
				buffer.append("\u5c1a\u672a\u6253\u901a\uff0c");
			}
			buffer.append(hintText(0) + "\u67e5\u770b\u76f8\u5173\u4fe1\u606f");
		} else if (subState == 25) {
			final int s4 = Game.instance.screenHeight - listTop - footerHeight;
			final int x7 = (Game.instance.screenWidth - 115) / 2;
			final int y7 = (Game.instance.screenHeight - s4) / 2;
			GameMenu.paintPanelFrame(graphics, x7, y7, 115, s4);
			final int x8 = x7 + TextUtil.charWidth;
			// The popup text starts at 13/10 of the popup top, so a popup at y 100 puts the text
			// at 130.
			final int y8 = y7 * 13 / 10;
			final int width = Game.instance.screenWidth - x8 * 2;
			viewHeight = Game.instance.screenHeight - y8 * 2;
			graphics.setClip(0, y8, Game.instance.screenWidth, viewHeight);
			if (scrollOffset > viewHeight) {
				graphics.translate(0, scrollY);
			}
			if ((scrollOffset = member.meridians[s2].drawDetail(graphics, member, x8, y8, width)) > viewHeight) {
				graphics.translate(0, -scrollY);
				TextRenderer.drawScrollBar(graphics, x7 + 115 - 12, y8, viewHeight - 10, ItemList.scrollBarColor, ItemList.scrollBarBgColor, viewHeight * 100 / scrollOffset, Math.abs(scrollY) * 100
						/ (scrollOffset - viewHeight), 3);
			}
			graphics.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
			buffer.append(member.meridians[s2].title).append("\uff0c");
			if (member.meridians[s2].canUnlock(member)) {
				buffer.append(member.meridians[s2].level).append("\u7ea7");
				if (member.meridians[s2].upgradeCost > 0) {
					buffer.append("\uff0c" + hintText(0) + "\u63d0\u5347\u5347\u7ea7\u3002");
				}
			} else {
				buffer.append("\u5c1a\u672a\u6253\u901a\u3002");
			}
		}
		paintCenteredText(graphics, buffer.toString(), listBottom);
	}

	private void paintMemberDetail(Graphics graphics, BattleUnit member, int x, int y, int listTop, int listBottom, int panelHeight) {
		try {
			paintMemberHeader(graphics, member, x, y);
			final short s2 = (short) x;
			short s8 = (short) ((Game.instance.screenWidth >> 1) - s2);
			short s3 = (short) (listTop + 2);
			short s7 = (short) (panelHeight - barBackground.getHeight() - screenHeight / 20);
			byte x1 = (byte) (screenWidth / 16 + s2);
			short y0 = (short) (listTop + Game.instance.screenHeight / 32);
			final short width = (short) (Game.instance.screenWidth - (x1 << 1) - ItemList.scrollBarWidth);
			short s5 = (short) (panelHeight - Game.instance.screenHeight / 16);
			StringBuffer buffer = new StringBuffer();
			if (subState != 3 && subState != 5) {
				if (subState == 4) {
					paintBottomBar(graphics);
					// The same caching applies here: the panel shows whichever item was selected
					// when it was first built.
					if (member.equips[selectedIndex] != null && detailPanel == null) {
						detailPanel = new RichText();
						detailPanel.setOrigin(x1, y0);
						detailPanel.setSize(width, s5);
						member.equips[selectedIndex].buildDescription(detailPanel, 0);
						detailPanel.computePages();
					}
					detailPanel.drawPage(graphics, 2);
				}
			} else {
				if (!Game.instance.hudHidden) {
					paintBottomBar(graphics);
				}
				// The button frames mark the active column: subState 3 uses frames 0 and 3,
				// subState 5 uses frames 1 and 2.
				byte k11 = (byte) (subState == 3 ? 0 : 1);
				byte i11 = (byte) (subState == 3 ? 3 : 2);
				byte k12 = (byte) (buttonSheet.getWidth() >> 1);
				byte i13 = (byte) (buttonSheet.getHeight() >> 1);
				graphics.drawImage(barBackground, s2, s3 + 2, Graphics.TOP | Graphics.LEFT);
				TextRenderer.drawRegion(graphics, barBackground, 0, 0, barBackground.getWidth(), barBackground.getHeight(), 3, Game.instance.screenWidth - s2, s3 + 2, Graphics.TOP | Graphics.RIGHT);
				// The side tabs use barFrame frames screenState - 2 and screenState - 1, which are
				// 2 and 3 on screen 4.
				TextRenderer.drawFrame(graphics, barFrame, barFrame.getWidth() / 8, barFrame.getHeight(), screenState - 2, s2, s3, Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(graphics, barFrame, barFrame.getWidth() / 8, barFrame.getHeight(), screenState - 1, Game.instance.screenWidth - s2, s3, Graphics.TOP | Graphics.RIGHT, 0);
				TextRenderer.drawFrame(graphics, buttonSheet, k12, i13, k11, s2 + barFrame.getWidth() / 8 + 3, s3 + 8, Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(graphics, buttonSheet, k12, i13, i11, Game.instance.screenWidth - s2 - barFrame.getWidth() / 8 - 3, s3 + 8, Graphics.TOP | Graphics.RIGHT, 0);
				paintListBox(graphics, equipList, s2, s3 + 25, s8, s7);
				final short s4 = (short) ((Game.instance.screenWidth + s2) / 2 - 3);
				final short s6 = (short) (s3 + barBackground.getHeight());
				paintListBox(graphics, equipSlotLists[selectedIndex], s4, s6, s8, s7);
				if (subState == 3) {
					if (!Game.instance.hudHidden && detailOptions == null) {
						if (party.length > 1) {
							buffer.append(hintText(1) + "\u5207\u6362\u4eba\u7269");
						}
						buffer.append(hintText(0) + "\u64cd\u4f5c\u88c5\u5907");
					}
				} else {
					// In subState 5 the hint shows how many items sit in the slot's bag and the
					// bag capacity.
					if (GameData.equipBag != null && GameData.equipBag[selectedIndex] != null) {
						buffer.append(GameData.equipTypeNames[selectedIndex] + "\u6570\u91cf\uff1a").append(GameData.equipBag[selectedIndex].length);
						buffer.append(" ; \u88c5\u5907\u5305\u88f9\u5bb9\u91cf\uff1a").append(GameData.equipCapacity);
					}
				}
			}
			if (subState == 6) {
				paintBottomBar(graphics);
				if (equipSlotLists[selectedIndex].getItemCount() > 0) {
					short uid = equipSlotLists[selectedIndex].getSelectedId();
					short index5 = -1;
					for (short k = 0; GameData.equipBag != null && GameData.equipBag[selectedIndex] != null && k < GameData.equipBag[selectedIndex].length; k++) {
						if (GameData.equipBag[selectedIndex][k].serial == uid) {
							index5 = k;
							break;
						}
					}
					if (detailPanel == null) {
						detailPanel = new RichText();
						detailPanel.setOrigin(x1, y0);
						detailPanel.setSize(width, s5);
						GameData.equipBag[selectedIndex][index5].buildDescription(detailPanel, 0);
						detailPanel.computePages();
					}
					detailPanel.drawPage(graphics, 2);
				}
			}
			paintCenteredText(graphics, buffer.toString(), listBottom);
			if (detailOptions != null) {
				final int boxWidth = 4 * TextUtil.charWidth + 4;
				final int boxHeight = detailOptions.length * TextUtil.lineHeight + 10;
				// The options box is centred within the list height s7, not the whole panel.
				paintDetailBox(graphics, (Game.instance.screenWidth - boxWidth) / 2, listTop + (s7 - boxHeight) / 2, boxWidth, boxHeight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void paintTabBar(Graphics graphics, int x, int y, int listTop, int listBottom, int panelTop, int panelHeight, int footerHeight) {
		if (tabSheet != null) {
			byte width = (byte) (tabSheet.getWidth() >> 1);
			byte height = (byte) (tabSheet.getHeight() / categoryNames.length);
			// The shift has the lowest precedence, so the whole gap is halved. Four 50 px tabs
			// with 5 px spacing on a 240 px screen start at (240 - 200 - 15) / 2 = 12.
			short tabStartX = (short) (Game.instance.screenWidth - width * categoryNames.length - 5 * (categoryNames.length - 1) >> 1);
			short tabStartY = (short) (y + (panelTop - height) / 2);
			for (byte i = 0; i <= 3; i++) {
				if (this.tabIndex == i) {
					TextRenderer.drawFrame(graphics, tabSheet, width, height, i << 1, tabStartX + (width + 5) * i, tabStartY, Graphics.TOP | Graphics.LEFT, 0);
				} else {
					TextRenderer.drawFrame(graphics, tabSheet, width, height, (i << 1) + 1, tabStartX + (width + 5) * i, tabStartY, Graphics.TOP | Graphics.LEFT, 0);
				}
			}
		}
		if (!Game.instance.hudHidden) {
			paintBottomBar(graphics);
		}
		final short s7 = (short) (stepImage.getHeight() * 3 / 2);
		if (titleText != null) {
			byte byte0 = (byte) titleText.getWidth();
			byte byte2 = (byte) (titleText.getHeight() >> 1);
			short tx = (short) (x + 10);
			short ty = (short) (listBottom - s7);
			short tx2 = (short) (x + 10 + byte0 + 2);
			short ty2 = (short) (ty + 10 + s7 / 4);
			// Substates 9 and 8 also show a pair of numbers joined by frame 11 of the small digit
			// sheet. The 8 pair is countEquipBag() and equipCapacity.
			if (subState == 9 || subState == 8) {
				TextRenderer.drawFrame(graphics, titleText, byte0, byte2, 0, x + 10, ty2 - 3, Graphics.TOP | Graphics.LEFT, 0);
				short labelA = GameData.countUsableItems();
				short valueA = GameData.itemCapacity;
				if (subState == 8) {
					labelA = GameData.countEquipBag();
					valueA = GameData.equipCapacity;
				}
				TextRenderer.drawNumber(graphics, labelA, tx2, ty2, TextRenderer.digitSheet4, TextRenderer.digitWidth4, TextRenderer.digitHeight4, Graphics.TOP | Graphics.LEFT);
				short s6 = (short) (tx2 + TextRenderer.digitCount(labelA) * TextRenderer.digitWidth4 + 2);
				TextRenderer.drawFrame(graphics, TextRenderer.digitSheet4, TextRenderer.digitWidth4, TextRenderer.digitHeight4, 11, s6, ty2, Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawNumber(graphics, valueA, s6 + TextRenderer.digitWidth4 + 2, ty2, TextRenderer.digitSheet4, TextRenderer.digitWidth4, TextRenderer.digitHeight4, Graphics.TOP | Graphics.LEFT);
			}
			graphics.drawImage(stepImage, Game.instance.screenWidth / 2 + tx - stepImage.getWidth() / 2, ty + (s7 - stepImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawFrame(graphics, titleText, byte0, byte2, 1, Game.instance.screenWidth / 2 + tx + stepImage.getWidth() / 2, ty2 - 3, Graphics.TOP | Graphics.LEFT, 0);
			TextRenderer.drawNumber(graphics, GameData.money, Game.instance.screenWidth / 2 + byte0 + tx + stepImage.getWidth() / 2 + TextRenderer.digitWidth4, ty2, TextRenderer.digitSheet4,
					TextRenderer.digitWidth4, TextRenderer.digitHeight4, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawLine(graphics, tx, ty, Game.instance.screenWidth - (tx << 1));
		}
		short s2 = (short) x;
		short s3 = (short) (listTop + Game.instance.screenHeight / 32);
		final short width = (short) (Game.instance.screenWidth - s2 * 2);
		final short s5 = (short) (panelHeight - s7 - TextUtil.charWidth);
		final short maxWidth = (short) (6 * TextUtil.charWidth);
		// While browsing (subState 7) the tab picks the list. In the focused states the substate
		// picks it: 9 consumables, 8 equipment bag, 10 materials, 11 the kind-4 items.
		if (subState == 7 && tabIndex == 0 || subState == 9) {
			paintScrollList(graphics, consumableList, s2, s3, width, s5, maxWidth);
		} else if (subState == 7 && tabIndex == 1 || subState == 8) {
			paintScrollList(graphics, bagList, s2, s3, width, s5, maxWidth);
		} else if (subState == 7 && tabIndex == 2 || subState == 10) {
			paintScrollList(graphics, materialList, s2, s3, width, s5, maxWidth);
		} else if (subState == 7 && tabIndex == 3 || subState == 11) {
			paintScrollList(graphics, equippedList, s2, s3, width, s5, maxWidth);
		}
		StringBuffer buffer = new StringBuffer();
		// In subState 7 only the navigation hint is shown, so the item text below appears only in
		// the focused substates.
		if (subState == 7) {
			StringBuffer buffer2 = new StringBuffer();
			buffer2.append("\u5de6\u53f3\u62164\u30016\u952e\u9009\u7269\u54c1\u7c7b\u522b\uff0c" + hintText(0) + "\u786e\u8ba4");
			paintCenteredText(graphics, buffer2.toString(), listBottom);
		} else if (subState == 7 && tabIndex == 0 || subState == 9) {
			short index;
			if (consumableList != null && consumableList.getItemCount() > 0 && (index = GameData.findItemIndex(consumableList.getSelectedId())) >= 0) {
				buffer.append(GameData.itemDescriptions[index]);
			}
		} else if (subState == 7 && tabIndex == 3 || subState == 11) {
			short index;
			if (equippedList != null && equippedList.getItemCount() > 0 && (index = GameData.findItemIndex(equippedList.getSelectedId())) >= 0) {
				buffer.append(GameData.itemDescriptions[index]);
			}
		} else if (subState == 7 && tabIndex == 1 || subState == 8) {
			EquipData item;
			if ((item = GameData.findEquipById(bagList.getSelectedId())) != null) {
				byte x1 = (byte) (Game.instance.screenWidth * 5 / 48);
				short width2 = (short) (Game.instance.screenWidth - x1 * 2);
				byte height = (byte) TextUtil.lineHeight;
				short y2 = (short) (listBottom + (footerHeight - height) / 2);
				if (detailPanel == null) {
					detailPanel = new RichText();
					detailPanel.setOrigin(x1, y2);
					detailPanel.setSize(width2, height);
					item.buildDescription(detailPanel, 0);
				}
				// A bag item's text is drawn as a single line inside the footer.
				detailPanel.drawScrolling(graphics, 1, 0);
			}
		} else {
			short index;
			if ((subState == 7 && tabIndex == 2 || subState == 10) && materialList.getItemCount() > 0 && materialList != null && (index = GameData.findMaterialIndex(materialList.getSelectedId())) >= 0) {
				buffer.append(GameData.materialDescriptions[index]);
			}
		}
		paintCenteredText(graphics, buffer.toString(), listBottom);
		if (detailOptions != null) {
			final short width2 = (short) (4 * TextUtil.charWidth + 4);
			final short s = (short) (detailOptions.length * TextUtil.lineHeight + 10);
			paintDetailBox(graphics, (short) (Game.instance.screenWidth - width2 >> 1), (short) (Game.instance.screenHeight - s >> 1), width2, s);
		}
	}

	private void paintTaskDetail(Graphics graphics, int x, int y, int listTop, int listBottom, int panelTop, int panelHeight) {
		if (subState == 14) {
			paintBottomBar(graphics);
			int tabGap = Game.instance.screenWidth / 24;
			if (tabBack != null) {
				int tabX = (Game.instance.screenWidth - Task.initialValue * tabBack.getWidth() - (Task.initialValue - 1) * tabGap) / 2;
				int tabY = (panelTop - tabBack.getHeight() / 4) / 2 + y;
				for (byte i = 0; i < Task.initialValue; i++) {
					if (GameMenu.taskIndex == i) {
						// "tabBack.getHeight() / 4 * i << 1" is ((h / 4) * i) * 2, so tab i uses
						// sheet row 2i when selected and row 2i + 1 otherwise. The sheet has only
						// four rows, so this layout holds for at most two categories.
						TextRenderer.drawRegion(graphics, tabBack, 0, tabBack.getHeight() / 4 * i << 1, tabBack.getWidth(), tabBack.getHeight() / 4, 0, tabX + i * (tabBack.getWidth() + tabGap), tabY,
								Graphics.TOP | Graphics.LEFT);
					} else {
						TextRenderer.drawRegion(graphics, tabBack, 0, tabBack.getHeight() / 4 * ((i << 1) + 1), tabBack.getWidth(), tabBack.getHeight() / 4, 0, tabX + i * (tabBack.getWidth() + tabGap),
								tabY, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			// With no matching tasks, the message is drawn and the method returns before the list
			// and hint.
			if (taskList == null) {
				graphics.setColor(0x373737);
				graphics.drawString("\u5f53\u524d\u65e0\u4efb\u52a1", Game.instance.screenWidth / 2, Game.instance.screenHeight / 2 - TextUtil.lineHeight / 2, Graphics.TOP
						| Graphics.HCENTER);
				return;
			}
			int x1 = x + Game.instance.screenWidth / 48;
			int s4 = Game.instance.screenHeight / 32 + listTop;
			int width = Game.instance.screenWidth - x1 * 2;
			int height = panelHeight - 2 * Game.instance.screenHeight / 32;
			// The list is built once from taskDetails. Later calls to rebuildTaskList do not reach
			// an existing taskListPanel.
			if (taskListPanel == null) {
				taskListPanel = new ScrollList(x1, s4, width, height, Game.instance.screenHeight / 32, width, 0x373737);
				taskListPanel.addItems(taskDetails);
			}
			taskListPanel.paint(graphics, false, true, Graphics.TOP | Graphics.LEFT);
			paintCenteredText(graphics, hintText(0) + "\u67e5\u770b\u201c\u4efb\u52a1\u8be6\u7ec6\u4fe1\u606f\u201d", listBottom);
		} else if (subState == 15) {
			paintBottomBar(graphics);
			int x1 = x + Game.instance.screenWidth / 24;
			int y1 = y + Game.instance.screenHeight / 64;
			// The title column never starts closer than 11 px to the left edge.
			if (x1 < 11) {
				x1 = 11;
			}
			byte iconW = 0;
			byte iconH = 0;
			if (taskIcon != null) {
				iconW = (byte) taskIcon.getWidth();
				iconH = (byte) (taskIcon.getHeight() / 2);
				// taskIcon has two halves: the top half for done tasks, the bottom half for the
				// others.
				if (taskList[taskListPanel.selectedIndex].isDone()) {
					TextRenderer.drawRegion(graphics, taskIcon, 0, 0, iconW, iconH, 0, x1, y1, Graphics.TOP | Graphics.LEFT);
				} else {
					TextRenderer.drawRegion(graphics, taskIcon, 0, iconH, iconW, iconH, 0, x1, y1, Graphics.TOP | Graphics.LEFT);
				}
			}
			graphics.setColor(0xf8f4ee);
			graphics.drawString(taskList[taskListPanel.selectedIndex].title, x1 + iconW + 2, y1 + 2, Graphics.TOP | Graphics.LEFT);
			int lineY = y1 + iconH + Game.instance.screenHeight / 64;
			TextRenderer.drawLine(graphics, x + Game.instance.screenWidth / 12, lineY, Game.instance.screenWidth - 2 * (x + Game.instance.screenWidth / 12));
			int detailY = lineY + Game.instance.screenHeight / 32;
			// The detail area is symmetric, ending as far above the bottom as it starts below the
			// top.
			viewHeight = Game.instance.screenHeight - (detailY << 1);
			graphics.setClip(x, detailY, Game.instance.screenWidth - x * 2, viewHeight);
			if (scrollOffset > viewHeight) {
				graphics.translate(0, scrollY);
			}
			if ((scrollOffset = taskList[taskListPanel.selectedIndex].drawDetail(graphics, x1, detailY, Game.instance.screenWidth - x1 * 2)) > viewHeight) {
				graphics.translate(0, -scrollY);
				TextRenderer.drawScrollBar(graphics, Game.instance.screenWidth - x1, detailY, viewHeight, ItemList.scrollBarColor, ItemList.scrollBarBgColor, viewHeight * 100 / scrollOffset, Math.abs(scrollY) * 100
						/ (scrollOffset - viewHeight), 3);
			}
			graphics.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
		}
	}

	private void paintSkillRow(Graphics graphics, int x, int y, int listTop, int listBottom, int panelTop, int panelHeight) {
		StringBuffer buffer = new StringBuffer();
		if (subState == 22) {
			if (GameData.artifacts != null && rewardIcon != null) {
				short s2 = (short) (y + (panelTop - rewardIcon.getHeight()) / 2);
				short s5 = (short) (this.screenWidth / 8 + x);
				graphics.drawImage(rewardIcon, s5, s2, Graphics.TOP | Graphics.LEFT);
				short s6 = (short) (5 * TextUtil.charWidth + 10 + this.screenWidth / 64);
				// This reduces to screenWidth - s5 - s6 - screenWidth / 24, so the list column
				// ends one 24th of the screen from the right. With s5 30, s6 73 and 240 px it
				// starts at 127.
				short s7 = (short) (s5 + rewardIcon.getWidth() + (Game.instance.screenWidth - (s5 << 1) - rewardIcon.getWidth() - (s6 + Game.instance.screenWidth / 24)));
				short s8 = (short) (y + Game.instance.screenHeight / 32);
				if (rewardPanel == null) {
					rewardPanel = new ScrollList(s7, s8, s6, panelTop - Game.instance.screenHeight / 16, 2, 6 * TextUtil.charWidth, 0xf8f4ee);
					rewardPanel.addItems(Artifact.names);
				}
				rewardPanel.paint(graphics, true, true, Graphics.TOP | Graphics.HCENTER);
				if (GameData.artifacts[rewardPanel.selectedIndex].active) {
					GameScene.updateDust(graphics, s5 + 5, s2 + 5, rewardIcon.getWidth() - 10, rewardIcon.getHeight() - 10, 10, 0, 0);
				}
				byte s9 = (byte) (Game.instance.screenHeight * 3 / 64);
				short labelX = (short) ((Game.instance.screenWidth - (TextUtil.charWidth << 3)) / 2);
				short labelY = (short) (listTop + s9);
				if (equipLabel != null && TextRenderer.digitSheet1 != null && valueLabel != null) {
					String source = "";
					if (!GameData.artifacts[rewardPanel.selectedIndex].active) {
						short gemIndex;
						if ((gemIndex = Artifact.indexOfId(GameData.artifacts[rewardPanel.selectedIndex].typeId)) >= 0) {
							short kind;
							// Artifact.sources[gemIndex][0] picks one of four source labels; 3, 4 and 1
							// have their own, and any other value takes the last one.
							if ((kind = Artifact.sources[gemIndex][0]) == 3) {
								source = "\u5b9d\u7bb1\u83b7\u53d6";
							} else if (kind == 4) {
								source = "\u5267\u60c5\u83b7\u53d6";
							} else if (kind == 1) {
								source = "\u77ed\u4fe1\u8d2d\u4e70";
							} else {
								source = "\u94f6\u4e24\u8d2d\u4e70";
							}
						}
						TextRenderer.drawOutlinedString(graphics, source, Game.instance.screenWidth - source.length() * TextUtil.charWidth >> 1, labelY, 0, 0xffffff, Graphics.TOP | Graphics.LEFT);
						buffer.append(hintText(0) + "\u83b7\u53d6\u8be5\u7075\u5b9d");
					} else {
						graphics.drawImage(equipLabel, labelX, labelY, Graphics.TOP | Graphics.LEFT);
						short x1 = (short) (labelX + equipLabel.getWidth() + 2);
						byte count = GameData.artifacts[rewardPanel.selectedIndex].level;
						TextRenderer.drawNumber(graphics, count, x1, labelY, TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1, Graphics.TOP | Graphics.LEFT);
						short x2 = (short) (x1 + TextRenderer.digitCount(count) * TextRenderer.digitWidth1 + 3);
						graphics.drawImage(valueLabel, x2, labelY, Graphics.TOP | Graphics.LEFT);
						short ownerIndex = GameData.findRoleIndex(GameData.artifacts[rewardPanel.selectedIndex].ownerId);
						String ownerName = null;
						// A negative owner index means no member holds the gem, which selects the
						// second label and hint.
						if (ownerIndex >= 0) {
							ownerName = GameData.roleNames[ownerIndex];
						}
						String s4;
						if (ownerName != null) {
							s4 = ownerName;
							buffer.append(hintText(0) + "\u5378\u4e0b\u8be5\u7075\u5b9d");
						} else {
							s4 = "\u65e0";
							buffer.append(hintText(0) + "\u7ed9\u4eba\u7269\u9644\u4e0a\u8be5\u7075\u5b9d");
						}
						TextRenderer.drawOutlinedString(graphics, s4, (short) (x2 + valueLabel.getWidth() + 2), labelY - 3, 0, 0xffffff, Graphics.TOP | Graphics.LEFT);
					}
				}
				short lineX = (short) (Game.instance.screenWidth / 12);
				short lineY = (short) (labelY + valueLabel.getHeight() + Game.instance.screenHeight / 32);
				TextRenderer.drawLine(graphics, lineX, lineY, Game.instance.screenWidth - (lineX << 1));
				short y7 = (short) (lineY + Game.instance.screenHeight / 32);
				// detailPanel is built once and reused. It has to be set to null when the
				// selection changes, or the old item's text stays.
				if (detailPanel == null) {
					detailPanel = new RichText();
					detailPanel.setOrigin(x, y7);
					detailPanel.setSize(Game.instance.screenWidth - x * 2, panelHeight - Game.instance.screenHeight * 3 / 16);
					GameData.artifacts[rewardPanel.selectedIndex].describe(detailPanel);
				}
				detailPanel.drawScrolling(graphics, 0, 2);
				if (detailOptions != null) {
					final short width = (short) (4 * TextUtil.charWidth + 4);
					final short s = (short) (detailOptions.length * TextUtil.lineHeight + 10);
					paintDetailBox(graphics, (short) (Game.instance.screenWidth - width >> 1), (short) (Game.instance.screenHeight - s >> 1), width, s);
				}
				paintBottomBar(graphics);
			}
		} else if (subState == 23) {
			if (!Game.instance.hudHidden) {
				paintBottomBar(graphics);
			}
			paintMemberHeader(graphics, party[focusPartyIndex], x, y);
			if (gemImages != null) {
				for (int i = 0; i < gemImages.length; i++) {
					if (gemImages[i] != null) {
						int margin = this.screenWidth / 12;
						int gemY = (panelHeight - Game.instance.screenHeight / 32 - gemImages[i].getHeight()) / 2;
						// The row is centred as if it held two images as wide as gemImages[0]. The
						// i-th image then starts one image width plus margin further right.
						graphics.drawImage(gemImages[i], i * (margin + gemImages[i].getWidth()) + (Game.instance.screenWidth - ((gemImages[0].getWidth() << 1) + margin)) / 2, listTop + gemY,
								Graphics.TOP | Graphics.LEFT);
					}
				}
			} else {
				graphics.setColor(0x8e0808);
				graphics.drawString("\u8be5\u4eba\u7269\u672a\u9644\u4efb\u4f55\u7075\u5b9d", Game.instance.screenWidth - TextUtil.charWidth * 9 >> 1, listTop + Game.instance.screenHeight / 16,
						Graphics.TOP | Graphics.LEFT);
			}
			buffer.append(hintText(0) + "\u7ed9\u5f53\u524d\u4eba\u7269\u9644\u4e0a\u8be5\u7075\u5b9d");
			if (party.length > 1) {
				buffer.append(hintText(1) + "\u5207\u6362\u4eba\u7269");
			}
		}
		paintCenteredText(graphics, buffer.toString(), listBottom);
	}

	private void paintMemberHeader(Graphics graphics, BattleUnit member, int x, int y) {
		if (screenState == 2 || screenState == 3 || screenState == 4 || screenState == 5 || screenState == 6) {
			// The name image and face are loaded by member id on every paint.
			nameImage = ImageLoader.load("/sys/s_name" + member.id + ".png", 0);
			final int x4 = x + screenWidth / 4;
			final int y4 = y + Game.instance.screenHeight / 26 - 2;
			final int level = member.stats[0];
			final int right = Game.instance.screenWidth - x4;
			if (nameImage != null) {
				graphics.drawImage(nameImage, x4, y4, Graphics.TOP | Graphics.LEFT);
			}
			TextRenderer.drawNumber(graphics, level, right - nameBanner.getWidth(), y4, TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1, Graphics.TOP | Graphics.RIGHT);
			graphics.drawImage(nameBanner, right, y4, Graphics.TOP | Graphics.RIGHT);
		}
		AnimatedSprite anim = null;
		if (screenState == 2 || (screenState == 5 && subState == 13) || screenState == 6) {
			anim = battleAnim;
		} else if (screenState == 3) {
			anim = stateAnim;
		}
		final int x2 = x + Game.instance.screenWidth / 22;
		short width = 0;
		if (anim != null) {
			short[] bounds;
			if ((bounds = anim.findRects(0, 0)) != null) {
				width = bounds[2];
			}
			final int x4 = x2 + width;
			final int y4 = y + Game.instance.screenHeight / 52 + cornerImage.getHeight();
			final int width3 = Game.instance.screenWidth - (x2 << 1) - width + 10;
			paintStatBar(graphics, member, width3, x4 - 10, y4 + 11, TextRenderer.digitSheet2, TextRenderer.digitSheet2, TextRenderer.digitWidth2, TextRenderer.digitHeight2, 1, true);
			paintStatBar(graphics, member, width3, x4 - 10, y4 + 11 + 8 + 9, TextRenderer.digitSheet3, TextRenderer.digitSheet3, TextRenderer.digitWidth3, TextRenderer.digitHeight3, 2, true);
			// The third bar, type 3, is drawn on screens 2 and 6 and in subState 13. Screen 3
			// shows attrIcon with stats[28] instead.
			if (screenState != 2 && subState != 13 && screenState != 6) {
				if (screenState == 3 && attrIcon != null) {
					int x5 = x + screenWidth / 2;
					int h = listTop - (screenHeight << 1) / 32;
					graphics.drawImage(attrIcon, x5, h, Graphics.TOP | Graphics.LEFT);
					TextRenderer.drawNumber(graphics, party[partyIndex].stats[28], x5 + attrIcon.getWidth() + 2, h, TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1, Graphics.TOP
							| Graphics.LEFT);
				}
			} else {
				paintStatBar(graphics, member, width3, x4 - 10, y4 + 11 + 18 + 16, TextRenderer.digitSheet4, TextRenderer.digitSheet4, TextRenderer.digitWidth4, TextRenderer.digitHeight4, 3, true);
			}
			if (anim != null) {
				anim.setPosition(x2, y4);
				faceImage = ImageLoader.load("/face/sys" + member.id + ".jpg", 0);
				if (faceImage != null) {
					graphics.drawImage(faceImage, x2 + 2, y4 + 2, Graphics.TOP | Graphics.LEFT);
				}
				anim.draw(graphics);
				if (Game.instance.frameCounter % 3 == 0) {
					anim.advance(true);
				}
			}
		}
		if (screenState == 4 || (screenState == 5 && subState == 12)) {
			// The stat comparison appears on screen 4 and in subState 12 of screen 5, centred for
			// a 130 px block.
			paintStatCompare(graphics, member, (Game.instance.screenWidth - 130 - screenWidth / 12) / 2, screenHeight * 5 / 32);
		}
		if (cornerImage != null) {
			TextRenderer.drawRegion(graphics, cornerImage, 0, 0, cornerImage.getWidth() / 2, cornerImage.getHeight(), 0, 20 - Game.instance.sideInset, 0 + Game.instance.screenHeight / 52,
					Graphics.TOP | Graphics.RIGHT);
			TextRenderer.drawRegion(graphics, cornerImage, cornerImage.getWidth() / 2, 0, cornerImage.getWidth() / 2, cornerImage.getHeight(), 0, Game.instance.screenWidth - 20
					+ Game.instance.sideInset, 0 + Game.instance.screenHeight / 52, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static void paintLineBorder(Graphics g, byte frame) {
		TextRenderer.drawSoftkeys(g, frame, 0, Game.instance.screenHeight, Game.instance.screenWidth, Game.instance.screenHeight);
	}

	public static void paintBottomBar(Graphics graphics) {
		TextRenderer.drawSoftkeys(graphics, (byte) 3, 0, Game.instance.screenHeight, Game.instance.screenWidth, Game.instance.screenHeight);
	}

	public static void paintFrameBox(Graphics graphics, int x, int y, int width, int height) {
		paintSelectBox(graphics, x, y, width, height, true, true, 4);
	}

	private static void paintSelectBox(Graphics graphics, int x, int y, int width, int height, boolean fill, boolean corner, int corners) {
		highlightImage = TextRenderer.loadImage(highlightImage, "/sys/s_a6.png");
		int offset = 0;
		// Every seventh frame the corners move one pixel outward, which gives a pulse.
		if (Game.instance.frameCounter % 7 == 0) {
			offset = 1;
		}
		int b2 = highlightImage.getWidth() / 2;
		int b3 = highlightImage.getHeight() / 2;
		// The box grows by 4 px on every side, so the corners sit outside the framed area.
		x -= 4;
		y -= 4;
		width += 8;
		height += 8;
		// corners selects how many corners are drawn, in the order top-left, top-right,
		// bottom-left, bottom-right. highlightImage holds one corner per quadrant.
		if (corners == 1 || corners == 2 || corners == 3 || corners == 4) {
			TextRenderer.drawRegion(graphics, highlightImage, 0, 0, b2, b3, 0, x - offset, y - offset, Graphics.TOP | Graphics.LEFT);
		}
		if (corners == 2 || corners == 3 || corners == 4) {
			TextRenderer.drawRegion(graphics, highlightImage, b2, 0, b2, b3, 0, x + width + offset, y - offset, Graphics.TOP | Graphics.RIGHT);
		}
		if (corners == 3 || corners == 4) {
			TextRenderer.drawRegion(graphics, highlightImage, 0, b3, b2, b3, 0, x - offset, y + height + offset, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (corners == 4) {
			TextRenderer.drawRegion(graphics, highlightImage, b2, b3, b2, b3, 0, x + width + offset, y + height + offset, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	private static void paintListBox(Graphics graphics, ItemList list, int x, int y, int w, int h) {
		list.setPosition(x, y);
		list.setColumns(1);
		list.setItemWidth(w - ItemList.scrollBarWidth - 4);
		// Rows are as many whole cells as fit in h; each row then gets an equal share of h.
		list.setRows(h / list.itemHeight);
		if (list.rows * list.columns > list.rows) {
			list.rows /= list.columns;
		}
		list.setItemHeight(h / list.rows);
		list.setSize(w, h);
		list.paint(graphics);
	}

	/**
	 * scrollY stays in [-(scrollOffset - viewHeight), 0], and it only moves when the content is
	 * taller than the view. With 400 px of content and a 200 px view it runs from -200 to 0 in
	 * steps of min(16, lineHeight).
	 */
	public static void scrollView(int key) {
		byte step = 16;
		if (TextUtil.lineHeight < 16) {
			step = (byte) TextUtil.lineHeight;
		}
		if (key == 1) {
			// Key 1 moves the content back toward the top; key 6, below, moves it down.
			if (scrollOffset > viewHeight && (scrollY += step) > 0) {
				scrollY = 0;
			}
		} else if (key == 6 && scrollOffset > viewHeight && (scrollY -= step) < -(scrollOffset - viewHeight)) {
			scrollY = -(scrollOffset - viewHeight);
		}
	}

	/**
	 * * steps to the previous member and # to the next, wrapping at both ends of party.
	 */
	public static void moveCursor(int moveDir) {
		if (moveDir == Canvas.KEY_STAR) {
			if (partyIndex > 0) {
				partyIndex--;
			} else {
				partyIndex = (byte) (party.length - 1);
			}
		} else if (moveDir == Canvas.KEY_POUND) {
			if (partyIndex < party.length - 1) {
				partyIndex++;
			} else {
				partyIndex = 0;
			}
		}
	}

	public static void paintStatBar(Graphics graphics, BattleUnit member, int w, int x, int y, Image maxSheet, Image valueSheet, int glyphW, int glyphH, int type, boolean showValues) {
		short f1 = 0;
		if (type == 1) {
			// Fill length is value * (w - 4) / max. An HP of 50 out of 200 on a 104 px bar fills
			// 25 px.
			f1 = (short) (member.stats[3] * (w - 4) / member.getMaxHp());
		} else if (type == 2) {
			f1 = (short) (member.stats[5] * (w - 4) / member.getMaxMp());
		} else if (type == 3) {
			f1 = (short) (member.stats[1] * (w - 4) / member.stats[2]);
		}
		// a non-empty value always shows at least one pixel
		if (f1 == 0) {
			if (type == 1 && member.stats[3] > 0) {
				f1 = 1;
			} else if (type == 2 && member.stats[5] > 0) {
				f1 = 1;
			} else if (type == 3 && member.stats[1] > 0) {
				f1 = 1;
			}
		}
		graphics.setColor(0x0a85b1);
		graphics.drawRect(x, y, w, 7);
		graphics.setColor(0x30254b);
		graphics.drawRect(x + 1, y + 1, w - 2, 5);
		graphics.setColor(0x204490);
		graphics.fillRect(x + 2, y + 2, w - 3, 4);
		graphics.setColor(0x086b8e);
		graphics.drawLine(x, y, x + w, y);
		if (type == 0) {
			return;
		}
		graphics.setColor(0x2f2f31);
		graphics.fillRect(x + 2, y + 2, w - 3, 4);
		if (f1 > 0 && type == 1) {
			// low HP blinks between two colours
			if (member.stats[3] < member.getMaxHp() / 2) {
				if (flashPhase == 0) {
					graphics.setColor(0xda0205);
				} else {
					graphics.setColor(0xffff00);
				}
				// The phase flips after 11 advances. flashTimer is static and only advances when a
				// low-HP bar is drawn, so the blink rate depends on how many such bars are painted
				// per frame.
				if (flashTimer < 10) {
					flashTimer++;
				} else {
					flashTimer = 0;
					if (++flashPhase >= 2) {
						flashPhase = 0;
					}
				}
			} else {
				graphics.setColor(0xc83210);
			}
			graphics.fillRect(x + 2, y + 2, f1 + 1, 4);
		}
		if (f1 > 0 && type == 2) {
			graphics.setColor(0x057ed9);
			graphics.fillRect(x + 2, y + 2, f1 + 1, 4);
		}
		if (f1 > 0 && type == 3) {
			graphics.setColor(0x66c602);
			graphics.fillRect(x + 2, y + 2, f1 + 1, 4);
		}
		if (!showValues) {
			return;
		}
		int yp = y - 7;
		int xc;
		// world.subMode 2 pins the value pair 30 px from the bar start instead of centring it.
		if (Game.instance.world.subMode == 2) {
			xc = x + 30;
		} else {
			xc = x + w / 2;
		}
		// On 128 px wide screens only the current value is drawn, right-aligned at the bar end.
		// Elsewhere it is current and max around frame 11 of the 14-frame value sheet.
		if (Game.instance.screenWidth != 128) {
			TextRenderer.drawFrame(graphics, valueSheet, valueSheet.getWidth() / 14, valueSheet.getHeight(), 11, xc + 2, yp, Graphics.TOP | Graphics.RIGHT, 0);
		}
		if (Game.instance.screenWidth != 128) {
			if (type == 1) {
				TextRenderer.drawNumber(graphics, member.stats[3], xc - 2, yp, valueSheet, glyphW, glyphH, Graphics.TOP | Graphics.RIGHT);
				TextRenderer.drawNumber(graphics, member.getMaxHp(), xc + 2, yp, maxSheet, glyphW, glyphH, Graphics.TOP | Graphics.LEFT);
			} else if (type == 2) {
				TextRenderer.drawNumber(graphics, member.stats[5], xc - 2, yp, valueSheet, glyphW, glyphH, Graphics.TOP | Graphics.RIGHT);
				TextRenderer.drawNumber(graphics, member.getMaxMp(), xc + 2, yp, maxSheet, glyphW, glyphH, Graphics.TOP | Graphics.LEFT);
			} else if (type == 3) {
				TextRenderer.drawNumber(graphics, member.stats[1], xc - 2, yp, valueSheet, glyphW, glyphH, Graphics.TOP | Graphics.RIGHT);
				TextRenderer.drawNumber(graphics, member.stats[2], xc + 2, yp, maxSheet, glyphW, glyphH, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			if (type == 1) {
				TextRenderer.drawNumber(graphics, member.stats[3], x + w, yp, valueSheet, glyphW, glyphH, Graphics.TOP | Graphics.RIGHT);
			} else if (type == 2) {
				TextRenderer.drawNumber(graphics, member.stats[5], x + w, yp, valueSheet, glyphW, glyphH, Graphics.TOP | Graphics.RIGHT);
			} else if (type == 3) {
				TextRenderer.drawNumber(graphics, member.stats[1], x + w, yp, valueSheet, glyphW, glyphH, Graphics.TOP | Graphics.RIGHT);
			}
		}
	}

	public final void nextScreen() {
		// ready is cleared before screenState changes, so paint cannot draw the new screen with
		// the old screen's images.
		ready = false;
		// Dock entries map to screens out of order: 4 opens screen 6, 5 opens 7, 6 opens 8 and 7
		// opens 9. refresh still runs when screenState is not 1 and reloads the current screen.
		if (screenState == 1) {
			if (menuIndex == 0) {
				screenState = 2;
			} else if (menuIndex == 1) {
				screenState = 3;
			} else if (menuIndex == 2) {
				screenState = 4;
			} else if (menuIndex == 3) {
				screenState = 5;
			} else if (menuIndex == 5) {
				screenState = 7;
			} else if (menuIndex == 7) {
				screenState = 9;
			} else if (menuIndex == 4) {
				screenState = 6;
			} else if (menuIndex == 6) {
				screenState = 8;
			}
		}
		refresh();
	}

	public static void resetScreen() {
		screenState = 1;
	}

	/**
	 * Only the dock responds; its eight entries wrap between 0 and 7.
	 */
	public final void cursorDown() {
		if (screenState == 1) {
			if (menuIndex < 7) {
				menuIndex++;
			} else {
				menuIndex = 0;
			}
		}
	}

	public final void cursorUp() {
		if (screenState == 1) {
			if (menuIndex > 0) {
				menuIndex--;
			} else {
				menuIndex = 7;
			}
		}
	}

	public final void unequipSlot() {
		// A slot is returned to the bag only when its item has an itemId above 0. Only this member
		// is saved.
		if (party[partyIndex].equips[selectedIndex] != null && party[partyIndex].equips[selectedIndex].itemId > 0) {
			GameData.equipBag[selectedIndex] = GameData.appendEquip(GameData.equipBag[selectedIndex], party[partyIndex].equips[selectedIndex]);
			party[partyIndex].equips[selectedIndex] = null;
			rebuildEquipList();
			rebuildSlotList();
			GameData.syncPartyStats(new BattleUnit[] { party[partyIndex] });
		}
	}

	/**
	 * Requirement [0] must always pass; requirement [1] matters only while the item has
	 * checkRequirements set.
	 */
	public final boolean canEquipSelected() {
		short uid = equipSlotLists[selectedIndex].getSelectedId();
		int index = -1;
		for (int k = 0; GameData.equipBag != null && GameData.equipBag[selectedIndex] != null && k < GameData.equipBag[selectedIndex].length; k++) {
			if (GameData.equipBag[selectedIndex][k].serial == uid) {
				index = k;
				break;
			}
		}
		boolean usable = true;
		if (!GameData.equipBag[selectedIndex][index].checkEquipRequirements(party[partyIndex])[0]) {
			usable = false;
		}
		if (GameData.equipBag[selectedIndex][index].checkRequirements && !GameData.equipBag[selectedIndex][index].checkEquipRequirements(party[partyIndex])[1]) {
			usable = false;
		}
		return usable;
	}

	public final void equipSelected() {
		short uid = equipSlotLists[selectedIndex].getSelectedId();
		int index = -1;
		// The list row is matched to its bag entry by uid. The selected row must exist in
		// equipBag[selectedIndex], or index stays -1.
		for (int k = 0; GameData.equipBag != null && GameData.equipBag[selectedIndex] != null && k < GameData.equipBag[selectedIndex].length; k++) {
			if (GameData.equipBag[selectedIndex][k].serial == uid) {
				index = k;
				break;
			}
		}
		// A pending change clears the chosen item's checkRequirements flag before the item moves to
		// the member.
		if (pendingChange) {
			GameData.equipBag[selectedIndex][index].checkRequirements = false;
			pendingChange = false;
		}
		short oldId = 0;
		EquipData oldItem = null;
		if (party[partyIndex].equips[selectedIndex] != null) {
			oldId = party[partyIndex].equips[selectedIndex].itemId;
			oldItem = party[partyIndex].equips[selectedIndex];
		}
		party[partyIndex].equips[selectedIndex] = new EquipData();
		party[partyIndex].equips[selectedIndex] = GameData.equipBag[selectedIndex][index];
		// The chosen item is removed before the old one is appended, so index still points at the
		// chosen item while it is removed.
		GameData.equipBag[selectedIndex] = GameData.removeEquip(GameData.equipBag[selectedIndex], index);
		// An old item with itemId 0 or less is dropped rather than returned to the bag.
		if (oldId > 0) {
			GameData.equipBag[selectedIndex] = GameData.appendEquip(GameData.equipBag[selectedIndex], oldItem);
		}
		GameData.syncPartyStats(new BattleUnit[] { party[partyIndex] });
		rebuildEquipList();
		rebuildSlotList();
		// Returns the equipment screen to browsing the equipped column.
		subState = 3;
	}

	public final void rebuildEquipList() {
		if (equipList == null) {
			equipList = new ItemList();
			equipList.mode = Config.defaultItemType;
			equipList.showCount = 0;
		} else {
			equipList.clear();
		}
		equipList.highlightSelected = true;
		// Each equipment slot gives one row: an item row, or a slot-name row with id 0 when the
		// slot is empty. A slot whose itemId is not in the item table adds no row, and then row
		// numbers no longer match slot numbers.
		for (short i = 0; party[partyIndex].equips != null && i < party[partyIndex].equips.length; i++) {
			if (party[partyIndex].equips[i] != null) {
				short j;
				if ((j = EquipData.indexOfId(party[partyIndex].equips[i].itemId)) >= 0) {
					byte kind;
					Image icon = EquipData.getIcon(kind = EquipData.iconInfo[j][0]);
					byte frameW = EquipData.getIconSize(kind)[0];
					byte frameH = EquipData.getIconSize(kind)[1];
					byte anim = (byte) (EquipData.iconInfo[j][1] - 1);
					// Colours are indexed by level - 1, so levels start at 1.
					int color = EquipData.QUALITY_COLORS[party[partyIndex].equips[i].quality - 1];
					equipList.addItem(EquipData.itemNames[j] + "+" + party[partyIndex].equips[i].enhanceLevel, icon, frameW, frameH, anim, party[partyIndex].equips[i].serial, 1, color);
				}
			} else {
				String name = GameData.equipTypeNames[i] + "(\u65e0)";
				equipList.addItem(name, emptyIcon, emptyIcon.getWidth(), emptyIcon.getHeight(), 0, 0, 1, 0x373737);
			}
		}
		if (equipList.getItemCount() > 0) {
			equipList.selected = 0;
			if (selectedIndex >= equipList.getItemCount()) {
				selectedIndex = (byte) (equipList.getItemCount() - 1);
			} else {
				equipList.selected = selectedIndex;
			}
			equipList.selected = selectedIndex;
		}
	}

	public final void rebuildSlotList() {
		if (equipSlotLists == null) {
			// One list per slot index; only the list for selectedIndex is rebuilt here.
			equipSlotLists = new ItemList[8];
		}
		if (equipSlotLists[selectedIndex] == null) {
			equipSlotLists[selectedIndex] = new ItemList();
			equipSlotLists[selectedIndex].mode = Config.defaultItemType;
			equipSlotLists[selectedIndex].showCount = 0;
		} else {
			equipSlotLists[selectedIndex].clear();
		}
		equipSlotLists[selectedIndex].highlightSelected = false;
		for (short i = 0; GameData.equipBag != null && GameData.equipBag[selectedIndex] != null && i < GameData.equipBag[selectedIndex].length; i++) {
			short x = EquipData.indexOfId(GameData.equipBag[selectedIndex][i].itemId);
			boolean adaptable = true;
			if (EquipData.classRestrictions != null && EquipData.classRestrictions[x] != null && !TextUtil.contains(EquipData.classRestrictions[x], party[partyIndex].id)) {
				adaptable = false;
			}
			// Items the member's class cannot use are left out. Items that fail canEquip stay in,
			// greyed with 0x666666.
			if (adaptable && x >= 0) {
				byte kind;
				Image icon = EquipData.getIcon(kind = EquipData.iconInfo[x][0]);
				byte frameW = EquipData.getIconSize(kind)[0];
				byte frameH = EquipData.getIconSize(kind)[1];
				byte anim = (byte) (EquipData.iconInfo[x][1] - 1);
				int color = EquipData.QUALITY_COLORS[GameData.equipBag[selectedIndex][i].quality - 1];
				if (!GameData.equipBag[selectedIndex][i].canEquip(party[partyIndex])) {
					color = 0x666666;
				}
				equipSlotLists[selectedIndex].addItem(EquipData.itemNames[x] + "+" + GameData.equipBag[selectedIndex][i].enhanceLevel, icon, frameW, frameH, anim, GameData.equipBag[selectedIndex][i].serial, 1,
						color);
			}
		}
		// An in-range cursor is kept, one past the end moves to the last row, and an empty list or
		// negative cursor resets to 0.
		if (equipSlotLists[selectedIndex].getItemCount() > 0 && equipSlotLists[selectedIndex].selected >= 0) {
			if (equipSlotLists[selectedIndex].selected >= equipSlotLists[selectedIndex].getItemCount()) {
				equipSlotLists[selectedIndex].selected = (byte) (equipSlotLists[selectedIndex].getItemCount() - 1);
			}
		} else {
			equipSlotLists[selectedIndex].selected = 0;
		}
	}

	public final void rebuildConsumableList() {
		GameData.loadItemData();
		if (consumableList == null) {
			consumableList = new ItemList();
			consumableList.mode = Config.defaultItemType;
			consumableList.showCount = 1;
		} else {
			consumableList.clear();
		}
		for (short i = 0; GameData.itemBag != null && i < GameData.itemBag.length; i++) {
			short x;
			if ((x = GameData.findItemIndex(GameData.itemBag[i][0])) >= 0 && GameData.itemCategories[x] != 4) {
				byte kind;
				Image icon = EquipData.getIcon(kind = GameData.itemIcons[x][0]);
				byte frameW = EquipData.getIconSize(kind)[0];
				byte frameH = EquipData.getIconSize(kind)[1];
				byte anim = (byte) (GameData.itemIcons[x][1] - 1);
				consumableList.addItem(GameData.itemNames[x], icon, frameW, frameH, anim, GameData.itemBag[i][0], GameData.itemBag[i][1], 0x373737);
			}
		}
		if (consumableList.getItemCount() > 0) {
			consumableList.selected = 0;
			if (listCursor >= consumableList.getItemCount()) {
				listCursor = (short) (consumableList.getItemCount() - 1);
			} else {
				consumableList.selected = listCursor;
			}
			consumableList.selected = listCursor;
		}
	}

	public final void loadHelpText() {
		if (helpTopics == null || helpContents == null) {
			// Topics and contents are read once and appended in pairs, so helpTopics[i] always
			// goes with helpContents[i].
			String listText = TextUtil.readText("/bin/help.txt");
			String[][] helpList = TextUtil.parseTable(listText, "help:", "end", null, "\t");
			for (int i = 0; helpList != null && i < helpList.length; i++) {
				helpTopics = TextUtil.append(helpTopics, helpList[i][0]);
				helpContents = TextUtil.append(helpContents, helpList[i][1]);
			}
		}
	}

	private static void paintDetailBox(Graphics graphics, int x, int y, int width, int height) {
		if (detailOptions != null) {
			paintPanelFrame(graphics, x, y, width, height);
			final int textY = y + 5;
			for (byte i = 0; i < detailOptions.length; i++) {
				if (i == detailCursor) {
					TextRenderer.drawOutlinedString(graphics, detailOptions[i], x + width / 2, textY + TextUtil.lineHeight * i, 0xffe25c, 0xee7217, Graphics.TOP | Graphics.HCENTER);
				} else {
					graphics.setColor(0x373737);
					graphics.drawString(detailOptions[i], x + width / 2, textY + TextUtil.lineHeight * i, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
	}

	public static void resetDetail() {
		detailCursor = 0;
		detailOptions = null;
	}

	public static void paintPanelFrame(Graphics graphics, int x, int y, int width, int height) {
		TextRenderer.drawSegment(graphics, x, y, width, height, 0, null, "/sys/s_bg1.png");
		graphics.setColor(0xfff3a0);
		graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
		graphics.setColor(0xe4f4f6);
		graphics.drawRect(x, y, width, height);
		graphics.setColor(0x004d4e);
		graphics.drawRect(x - 1, y - 1, width + 2, height + 2);
	}

	/**
	 * An empty string draws nothing. The line is centred in the footer: with a 320 px screen,
	 * listBottom 290 and 16 px lines it starts at y 297.
	 */
	public static void paintCenteredText(Graphics graphics, String s, int listBottom) {
		if (!"".equals(s)) {
			int marginX = Game.instance.screenWidth / 8;
			short lineHeight = TextUtil.lineHeight;
			TextRenderer.drawText(graphics, s, marginX, (Game.instance.screenHeight - listBottom - lineHeight) / 2 + listBottom, Game.instance.screenWidth - marginX * 2, lineHeight, 8, 1,
					0x373737);
		}
	}

	/**
	 * Uses the first gem until rewardPanel exists. Uncollected gems are read through
	 * ImageCodec.decode and collected ones load directly.
	 */
	public final void loadRewardIcon() {
		byte index;
		if (rewardPanel == null) {
			index = 0;
		} else {
			index = rewardPanel.selectedIndex;
		}
		short x;
		if ((x = Artifact.indexOfId(GameData.artifacts[index].typeId)) >= 0) {
			if (!GameData.artifacts[index].active) {
				byte[] data = ImageLoader.readBytes(Artifact.imagePaths[x], 1);
				byte[] decoded = ImageCodec.decode(data, null);
				rewardIcon = Image.createImage(decoded, 0, decoded.length);
				return;
			}
			rewardIcon = ImageLoader.load(Artifact.imagePaths[x], 1);
		}
	}

	/**
	 * A gem id with no table entry leaves a null image, which paint skips.
	 */
	public final void loadGemIcons() {
		gemIds = null;
		gemIds = Artifact.getIdsByOwner(party[focusPartyIndex].id);
		gemImages = null;
		if (gemIds != null) {
			gemImages = new Image[gemIds.length];
			for (int i = 0; i < gemIds.length; i++) {
				short x;
				if ((x = Artifact.indexOfId(gemIds[i])) >= 0) {
					gemImages[i] = ImageLoader.load(Artifact.imagePaths[x], 1);
				}
			}
		}
	}

	/**
	 * Every slot's bag is flattened into one list, slot by slot, in bag order.
	 */
	public final void rebuildBagList() {
		EquipData.loadData();
		if (bagList == null) {
			bagList = new ItemList();
			bagList.mode = Config.defaultItemType;
			bagList.showCount = 0;
		} else {
			bagList.clear();
		}
		for (short i = 0; GameData.equipBag != null && i < GameData.equipBag.length; i++) {
			for (short j = 0; GameData.equipBag[i] != null && j < GameData.equipBag[i].length; j++) {
				short x;
				if ((x = EquipData.indexOfId(GameData.equipBag[i][j].itemId)) >= 0) {
					byte kind;
					Image icon = EquipData.getIcon(kind = EquipData.iconInfo[x][0]);
					byte frameW = EquipData.getIconSize(kind)[0];
					byte frameH = EquipData.getIconSize(kind)[1];
					byte anim = (byte) (EquipData.iconInfo[x][1] - 1);
					bagList.addItem(EquipData.itemNames[x] + "+" + GameData.equipBag[i][j].enhanceLevel, icon, frameW, frameH, anim, GameData.equipBag[i][j].serial, 1, EquipData.QUALITY_COLORS[GameData.equipBag[i][j].quality
							- 1]);
				}
			}
		}
		if (bagList.getItemCount() > 0) {
			bagList.selected = 0;
			if (listCursor >= bagList.getItemCount()) {
				listCursor = (short) (bagList.getItemCount() - 1);
			} else {
				bagList.selected = listCursor;
			}
			bagList.selected = listCursor;
		}
	}

	public static void paintScrollList(Graphics graphics, ItemList list, int x, int y, int w, int h, int maxWidth) {
		list.setPosition(x, y);
		// Columns are whole multiples of maxWidth. 240 px with 4 px padding, an 8 px gap and 72 px
		// items gives three columns 74 px wide.
		list.setColumns((w - 2 * list.padding - ItemList.scrollBarWidth) / maxWidth);
		list.setItemWidth((w - 2 * list.padding - ItemList.scrollBarWidth) / list.columns);
		list.setRows((h - 2 * list.padding + ItemList.spacing) / list.itemHeight);
		list.setSize(list.itemWidth * list.columns + 2 * list.padding + ItemList.scrollBarWidth, list.itemHeight * list.rows + 2 * list.padding);
		list.paint(graphics);
	}

	/**
	 * flags[1] is true only when the item has checkRequirements set and passes check [1]. Both checks
	 * use the first chosen member, partyOrder[0].
	 */
	public final boolean[] getUsableFlags() {
		boolean[] flags = new boolean[2];
		EquipData item;
		if (bagList != null && (item = GameData.findEquipById(bagList.getSelectedId())) != null) {
			if (!item.checkEquipRequirements(party[partyOrder[0]])[0]) {
				flags[0] = false;
			} else {
				flags[0] = true;
			}
			if (item.checkRequirements) {
				if (!item.checkEquipRequirements(party[partyOrder[0]])[1]) {
					flags[1] = false;
				} else {
					flags[1] = true;
				}
			}
		}
		return flags;
	}

	public final void moveItemToParty() {
		if (bagList != null) {
			short id = bagList.getSelectedId();
			EquipData item = GameData.findEquipById(id);
			byte slot = -1;
			if (item != null) {
				// getSlotKind() counts from 1, so 1 maps to equipBag[0] and equips[0]. A result
				// of 0 or less leaves slot negative and nothing changes.
				slot = (byte) (item.getSlotKind() - 1);
			}
			if (slot >= 0) {
				int index = -1;
				for (int i = 0; GameData.equipBag != null && GameData.equipBag[slot] != null && i < GameData.equipBag[slot].length; i++) {
					if (GameData.equipBag[slot][i].serial == id) {
						index = i;
						break;
					}
				}
				if (pendingChange) {
					GameData.equipBag[slot][index].checkRequirements = false;
					pendingChange = false;
				}
				short oldId = 0;
				EquipData oldItem = null;
				if (party[partyOrder[0]].equips[slot] != null) {
					oldId = party[partyOrder[0]].equips[slot].itemId;
					oldItem = party[partyOrder[0]].equips[slot];
				}
				party[partyOrder[0]].equips[slot] = GameData.equipBag[slot][index];
				// This swaps in place: the old item takes the new item's bag position. Only an
				// empty slot shrinks the bag.
				if (oldId > 0) {
					GameData.equipBag[slot][index] = oldItem;
				} else {
					GameData.equipBag[slot] = GameData.removeEquip(GameData.equipBag[slot], index);
				}
				GameData.syncPartyStats(new BattleUnit[] { party[partyOrder[0]] });
				rebuildBagList();
			}
		}
	}

	/**
	 * Returns to the item list if it still has entries, otherwise to the tab bar. partyOrder must
	 * be set, because its first entry is saved before it is cleared.
	 */
	public final void finishSelection() {
		if (subState == 13) {
			if (consumableList != null && consumableList.getItemCount() > 0) {
				subState = 9;
			} else {
				subState = 7;
			}
		} else if (subState == 12) {
			if (bagList != null && bagList.getItemCount() > 0) {
				subState = 8;
			} else {
				subState = 7;
			}
			detailPanel = null;
		}
		lastPartyIndex = partyOrder[0];
		partyOrder = null;
		equipSlot = 0;
	}

	private void paintStatCompare(Graphics graphics, BattleUnit member, int x, int y) {
		if (skillSheet != null) {
			// Six stats in a 3 × 2 grid, one skillSheet row each. The row gap is screenHeight /
			// 15, capped at 21, which is exactly 21 at 315 px.
			int colGap = screenWidth / 12 + 70;
			int rowGap;
			if ((rowGap = Game.instance.screenHeight / 15) > 21) {
				rowGap = 21;
			}
			TextRenderer.drawRegion(graphics, skillSheet, 0, 0, portraitWidth, portraitCellHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawRegion(graphics, skillSheet, 0, portraitCellHeight, portraitWidth, portraitCellHeight, 0, x, y + rowGap, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawRegion(graphics, skillSheet, 0, portraitCellHeight << 1, portraitWidth, portraitCellHeight, 0, x, y + (rowGap << 1), Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawRegion(graphics, skillSheet, 0, portraitCellHeight * 3, portraitWidth, portraitCellHeight, 0, x + colGap, y, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawRegion(graphics, skillSheet, 0, portraitCellHeight << 2, portraitWidth, portraitCellHeight, 0, x + colGap, y + rowGap, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawRegion(graphics, skillSheet, 0, portraitCellHeight * 5, portraitWidth, portraitCellHeight, 0, x + colGap, y + (rowGap << 1), Graphics.TOP | Graphics.LEFT);
			int valueX = x + portraitWidth + 12;
			int valueY = y + 3;
			TextRenderer.drawNumber(graphics, member.getMaxHp(), valueX, valueY, TextRenderer.digitSheet2, TextRenderer.digitWidth2, TextRenderer.digitHeight2, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawNumber(graphics, member.getMaxMp(), valueX, valueY + rowGap, TextRenderer.digitSheet3, TextRenderer.digitWidth3, TextRenderer.digitHeight3, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawNumber(graphics, member.getAttackTotal(), valueX, valueY + (rowGap << 1), TextRenderer.digitSheet2, TextRenderer.digitWidth2, TextRenderer.digitHeight2, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawNumber(graphics, member.getDefenseTotal(), valueX + colGap, valueY, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawNumber(graphics, member.getLuckTotal(), valueX + colGap, valueY + rowGap, TextRenderer.digitSheet4, TextRenderer.digitWidth4, TextRenderer.digitHeight4, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawNumber(graphics, member.getVitalityTotal(), valueX + colGap, valueY + (rowGap << 1), TextRenderer.digitSheet4, TextRenderer.digitWidth4, TextRenderer.digitHeight4, Graphics.TOP | Graphics.LEFT);
			short curHp = 0;
			short curMp = 0;
			short curLuck = 0;
			short curResist = 0;
			short curCritical = 0;
			short curEvasion = 0;
			short newHp = 0;
			short newMp = 0;
			short newLuck = 0;
			short newResist = 0;
			short newCritical = 0;
			short newEvasion = 0;
			// subState 3 compares against nothing only while one of the two listed options is
			// highlighted; the equipped item's bonuses then show as losses.
			if (subState == 3) {
				if (detailOptions != null && (detailOptions[detailCursor].equals("\u8131\u4e0b") || detailOptions[detailCursor].equals("\u4e22\u5f03"))) {
					if (member.equips[selectedIndex] != null) {
						curHp = (short) member.equips[selectedIndex].getMaxHp();
						curMp = (short) member.equips[selectedIndex].getMaxMp();
						curLuck = (short) member.equips[selectedIndex].getAttack();
						curResist = (short) member.equips[selectedIndex].getDefense();
						curCritical = member.equips[selectedIndex].getDodge();
						curEvasion = member.equips[selectedIndex].getCrit();
					}
					newHp = 0;
					newMp = 0;
					newLuck = 0;
					newResist = 0;
					newCritical = 0;
					newEvasion = 0;
				}
			} else if (subState == 5) {
				// subState 5 compares the highlighted bag item with what the member wears in that
				// slot, with or without the options box open.
				if (detailOptions == null || detailOptions != null && detailOptions[detailCursor].equals("\u7a7f\u4e0a")) {
					short uid = equipSlotLists[selectedIndex].getSelectedId();
					short found = -1;
					if (GameData.equipBag != null && GameData.equipBag[selectedIndex] != null) {
						for (short k = 0; k < GameData.equipBag[selectedIndex].length; k++) {
							if (GameData.equipBag[selectedIndex][k].serial == uid) {
								found = k;
								break;
							}
						}
						if (found >= 0 && GameData.equipBag[selectedIndex][found] != null) {
							if (member.equips[selectedIndex] != null) {
								curHp = (short) member.equips[selectedIndex].getMaxHp();
								curMp = (short) member.equips[selectedIndex].getMaxMp();
								curLuck = (short) member.equips[selectedIndex].getAttack();
								curResist = (short) member.equips[selectedIndex].getDefense();
								curCritical = member.equips[selectedIndex].getDodge();
								curEvasion = member.equips[selectedIndex].getCrit();
							}
							EquipData item = GameData.equipBag[selectedIndex][found];
							newHp = (short) item.getMaxHp();
							newMp = (short) item.getMaxMp();
							newLuck = (short) item.getAttack();
							newResist = (short) item.getDefense();
							newCritical = item.getDodge();
							newEvasion = item.getCrit();
						}
					}
				}
			} else {
				EquipData item;
				if (subState == 12 && bagList != null && (item = GameData.findEquipById(bagList.getSelectedId())) != null) {
					byte slot;
					if ((slot = (byte) (item.getSlotKind() - 1)) >= 0 && member.equips[slot] != null) {
						curHp = (short) member.equips[slot].getMaxHp();
						curMp = (short) member.equips[slot].getMaxMp();
						curLuck = (short) member.equips[slot].getAttack();
						curResist = (short) member.equips[slot].getDefense();
						curCritical = member.equips[slot].getDodge();
						curEvasion = member.equips[slot].getCrit();
					}
					newHp = (short) item.getMaxHp();
					newMp = (short) item.getMaxMp();
					newLuck = (short) item.getAttack();
					newResist = (short) item.getDefense();
					newCritical = item.getDodge();
					newEvasion = item.getCrit();
				}
			}
			// A zero difference draws nothing for that stat.
			short diffHp = (short) (newHp - curHp);
			short diffMp = (short) (newMp - curMp);
			short diffLuck = (short) (newLuck - curLuck);
			short diffResist = (short) (newResist - curResist);
			short diffCritical = (short) (newCritical - curCritical);
			short diffEvasion = (short) (newEvasion - curEvasion);
			// The difference column starts 22 px right of the value column.
			int diffX = x + portraitWidth + 12 + 20 + 2;
			if (TextRenderer.digitSheet5 != null) {
				int diffY = valueY - TextRenderer.digitHeight5;
				// positive changes get a plus sign (frame 13) in front
				if (diffHp != 0) {
					if (diffHp > 0) {
						TextRenderer.drawFrame(graphics, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, 13, diffX, diffY, Graphics.TOP | Graphics.LEFT, 0);
						TextRenderer.drawNumber(graphics, diffHp, diffX + 6, diffY, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
					} else {
						TextRenderer.drawNumber(graphics, diffHp, diffX, diffY, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
					}
				}
				if (diffMp != 0) {
					if (diffMp > 0) {
						TextRenderer.drawFrame(graphics, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, 13, diffX, diffY + rowGap, Graphics.TOP | Graphics.LEFT, 0);
						TextRenderer.drawNumber(graphics, diffMp, diffX + 6, diffY + rowGap, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
					} else {
						TextRenderer.drawNumber(graphics, diffMp, diffX, diffY + rowGap, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
					}
				}
				if (diffLuck != 0) {
					if (diffLuck > 0) {
						TextRenderer.drawFrame(graphics, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, 13, diffX, diffY + (rowGap << 1), Graphics.TOP | Graphics.LEFT, 0);
						TextRenderer.drawNumber(graphics, diffLuck, diffX + 6, diffY + (rowGap << 1), TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
					} else {
						TextRenderer.drawNumber(graphics, diffLuck, diffX, diffY + (rowGap << 1), TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
					}
				}
				if (diffResist != 0) {
					if (diffResist > 0) {
						TextRenderer.drawFrame(graphics, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, 13, diffX + colGap, diffY, Graphics.TOP | Graphics.LEFT, 0);
						TextRenderer.drawNumber(graphics, diffResist, diffX + colGap + 6, diffY, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
					} else {
						TextRenderer.drawNumber(graphics, diffResist, diffX + colGap, diffY, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
					}
				}
				if (diffCritical != 0) {
					if (diffCritical > 0) {
						TextRenderer.drawFrame(graphics, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, 13, diffX + colGap, diffY + rowGap, Graphics.TOP | Graphics.LEFT, 0);
						TextRenderer.drawNumber(graphics, diffCritical, diffX + colGap + 6, diffY + rowGap, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
					} else {
						TextRenderer.drawNumber(graphics, diffCritical, diffX + colGap, diffY + rowGap, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
					}
				}
				if (diffEvasion != 0) {
					if (diffEvasion > 0) {
						TextRenderer.drawFrame(graphics, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, 13, diffX + colGap, diffY + (rowGap << 1), Graphics.TOP | Graphics.LEFT, 0);
						TextRenderer.drawNumber(graphics, diffEvasion, diffX + colGap + 6, diffY + (rowGap << 1), TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
					} else {
						TextRenderer.drawNumber(graphics, diffEvasion, diffX + colGap, diffY + (rowGap << 1), TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
	}

	public final void rebuildMaterialList() {
		GameData.loadItemData();
		if (materialList == null) {
			materialList = new ItemList();
			materialList.mode = Config.defaultItemType;
			materialList.showCount = 1;
		} else {
			materialList.clear();
		}
		for (short i = 0; GameData.stuffBag != null && i < GameData.stuffBag.length; i++) {
			short index = GameData.findMaterialIndex(GameData.stuffBag[i][0]);
			byte kind;
			Image icon = EquipData.getIcon(kind = GameData.materialIcons[index][0]);
			byte frameW = EquipData.getIconSize(kind)[0];
			byte frameH = EquipData.getIconSize(kind)[1];
			byte anim = (byte) (GameData.materialIcons[index][1] - 1);
			byte grade;
			// Grades 1 and below use the plain text colour; higher grades use QUALITY_COLORS[grade -
			// 1].
			if ((grade = GameData.materialGrades[index]) <= 1) {
				materialList.addItem(GameData.materialNames[index], icon, frameW, frameH, anim, GameData.stuffBag[i][0], GameData.stuffBag[i][1], 0x373737);
			} else {
				materialList.addItem(GameData.materialNames[index], icon, frameW, frameH, anim, GameData.stuffBag[i][0], GameData.stuffBag[i][1], EquipData.QUALITY_COLORS[grade - 1]);
			}
		}
		if (materialList.getItemCount() > 0) {
			materialList.selected = 0;
			if (listCursor >= materialList.getItemCount()) {
				listCursor = (short) (materialList.getItemCount() - 1);
			} else {
				materialList.selected = listCursor;
			}
			materialList.selected = listCursor;
		}
	}

	/**
	 * Returns null rather than an empty array when no members are chosen.
	 */
	public final BattleUnit[] selectedMembers() {
		BattleUnit[] members = null;
		Vector vector = new Vector();
		for (int i = 0; partyOrder != null && i < partyOrder.length; i++) {
			vector.addElement(party[partyOrder[i]]);
		}
		if (vector.size() > 0) {
			members = new BattleUnit[vector.size()];
			vector.copyInto(members);
		}
		return members;
	}

	public final void rebuildTaskList() {
		taskList = null;
		taskDetails = null;
		for (short i = 0; GameData.tasks != null && i < GameData.tasks.length; i++) {
			// Only tasks with status 1 or 2 in the current tab are listed. Tab taskIndex 0 shows
			// category 1. Both arrays grow in step, so an index in one matches the other, and both
			// stay null when nothing matches.
			if ((GameData.tasks[i].state == 1 || GameData.tasks[i].state == 2) && GameData.tasks[i].category == taskIndex + 1) {
				taskList = Task.append(taskList, GameData.tasks[i]);
				taskDetails = TextUtil.append(taskDetails, GameData.tasks[i].title);
			}
		}
	}

	/**
	 * Members with id 1, 2 and 3 start on skills 1, 10 and 18; any other id keeps the previous
	 * skillId. The pan point moves to that skill's slot.
	 */
	public final void centerPartyCursor() {
		if (party[partyIndex].id == 1) {
			skillId = 1;
		} else if (party[partyIndex].id == 2) {
			skillId = 10;
		} else if (party[partyIndex].id == 3) {
			skillId = 18;
		}
		short[] pos;
		if ((pos = Skill.getPositionOf(skillId)) != null) {
			panX = pos[0];
			panY = pos[1];
		}
	}

	private void paintRelationLinks(Graphics graphics, int rowX, int rowY) {
		if (Skill.nodes != null && slotFrame != null) {
			// All tree coordinates are drawn relative to the view origin captured in paint. This
			// translate must be undone by the matching one at the end, or everything painted later
			// is shifted.
			graphics.translate(rowX - lastX, rowY - lastY);
			for (byte i = 0; i < Skill.nodes.length; i++) {
				graphics.drawImage(slotFrame, Skill.nodes[i][1], Skill.nodes[i][2], Graphics.TOP | Graphics.LEFT);
			}
			for (byte i = 0; party[partyIndex].skills != null && i < party[partyIndex].skills.length; i++) {
				short iconInfo;
				if ((iconInfo = Skill.findIndex((short) party[partyIndex].skills[i].skillId)) >= 0) {
					byte kind = Skill.iconInfo[iconInfo][0];
					Image icon;
					// Skills for which canLearn is false are drawn with fallbackIcon instead of
					// their own icon.
					if (!Skill.canLearn(party[partyIndex], (short) party[partyIndex].skills[i].skillId)) {
						icon = this.fallbackIcon;
					} else {
						icon = EquipData.getIcon(kind);
					}
					byte width1 = EquipData.getIconSize(kind)[0];
					byte height1 = EquipData.getIconSize(kind)[1];
					byte index = (byte) (Skill.iconInfo[iconInfo][1] - 1);
					short[] j;
					if ((j = Skill.getPositionOf(party[partyIndex].skills[i].skillId)) != null) {
						TextRenderer.drawFrame(graphics, icon, width1, height1, index, j[0] + 3, j[1] + 3, Graphics.TOP | Graphics.LEFT, 0);
						TextRenderer.drawNumber(graphics, party[partyIndex].skills[i].level, j[0] + slotFrame.getWidth() - 3, j[1] + 16, TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1,
								Graphics.TOP | Graphics.RIGHT);
					}
				}
			}
			for (short i = 0; i < Skill.links.length; i++) {
				// link end points sit on a slot side: 1 top, 2 bottom, 3 left, 4 right
				short[] j = Skill.getPositionOf(Skill.links[i][0]);
				byte fromSide;
				if ((fromSide = Skill.links[i][2]) == 1) {
					j[0] += 11;
					j[1] += 2;
				} else if (fromSide == 2) {
					j[0] += 11;
					j[1] += 20;
				} else if (fromSide == 3) {
					j[0] += 2;
					j[1] += 11;
				} else if (fromSide == 4) {
					j[0] += 20;
					j[1] += 11;
				}
				short[] j2 = Skill.getPositionOf(Skill.links[i][1]);
				byte toSide;
				if ((toSide = Skill.links[i][3]) == 1) {
					j2[0] += 11;
					j2[1] += 2;
				} else if (toSide == 2) {
					j2[0] += 11;
					j2[1] += 20;
				} else if (toSide == 3) {
					j2[0] += 2;
					j2[1] += 11;
				} else if (toSide == 4) {
					j2[0] += 20;
					j2[1] += 11;
				}
				int level = 1;
				// A link is drawn thicker and in the bright colours only when the member has the
				// child skill and canLearn accepts it.
				if (GameData.findSkillIndex(party[partyIndex].skills, Skill.links[i][1]) >= 0 && Skill.canLearn(party[partyIndex], (short) Skill.links[i][1])) {
					level = 2;
				}
				short x1 = j[0];
				short y1 = j[1];
				short x2 = j2[0];
				short y2 = j2[1];
				int borderColor = level == 1 ? 0x00668a : 0xfd9700;
				int fillColor = level == 1 ? 0x3c3a4e : 0xffda26;
				byte thick = (byte) (level == 1 ? 4 : 6);
				// The arrow image is picked by link level and holds two frames: 0 is the arrowhead
				// and 1 is the elbow piece.
				Image arrow = ImageLoader.load("/sys/s_a" + (byte) (level == 1 ? 1 : 2) + ".png", 1);
				byte arrowW = (byte) (arrow.getWidth() >> 1);
				byte arrowH = (byte) arrow.getHeight();
				byte arrowOffset = (byte) (arrowW - thick >> 1);
				// inset narrows the border rectangles by one pixel on every device model but one.
				byte inset = (byte) (Config.deviceModel.equals("N7370") ? 0 : 1);
				// Only the side pairs 2→1, 3→1, 4→1, 2→3 and 2→4 are drawn; any other pairing
				// draws no link.
				if (fromSide == 2 && toSide == 1) {
					if (x1 == x2) {
						// The straight line stops arrowH short of the target, so the arrowhead
						// drawn at y2 covers the rest.
						short length = (short) (Math.abs(y1 - y2) - arrowH);
						short lineX = (short) (x1 - thick / 2);
						graphics.setColor(fillColor);
						graphics.fillRect(lineX, y1, thick, length);
						graphics.setColor(borderColor);
						graphics.drawRect(lineX, y1, thick - inset, length);
						TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 0, lineX - arrowOffset, y2, Graphics.BOTTOM | Graphics.LEFT, 0);
					} else {
						short cornerX = x1;
						// Offset links bend at the vertical midpoint: down half the gap, across to
						// x2, then down to the target.
						short midY = (short) (y1 + Math.abs(y1 - y2) / 2);
						short endX = (short) (x2 - thick / 2);
						boolean leftward = x1 > x2;
						short startX = (short) (x1 - 2);
						short half = (short) (Math.abs(y1 - y2) / 2);
						graphics.setColor(fillColor);
						graphics.fillRect(startX, y1, thick, half);
						graphics.setColor(borderColor);
						graphics.drawRect(startX, y1, thick - inset, half);
						if (leftward) {
							graphics.setColor(fillColor);
							graphics.fillRect(endX, midY, cornerX - endX, thick);
							graphics.setColor(borderColor);
							graphics.drawRect(endX, midY, cornerX - endX, thick - inset);
						} else {
							graphics.setColor(fillColor);
							graphics.fillRect(cornerX, midY, endX - cornerX, thick);
							graphics.setColor(borderColor);
							graphics.drawRect(cornerX, midY, endX - cornerX, thick - inset);
						}
						byte shift = (byte) (level == 1 ? 0 : 1);
						int transform = leftward ? 7 : 1;
						TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 1, cornerX + arrowW / 2 + shift, midY - arrowOffset, Graphics.TOP | Graphics.RIGHT, transform);
						graphics.setColor(fillColor);
						graphics.fillRect(endX, midY, thick, half - arrowH);
						graphics.setColor(borderColor);
						graphics.drawRect(endX, midY, thick - inset, half - arrowH);
						TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 1, endX - arrowOffset, midY - arrowOffset, Graphics.TOP | Graphics.LEFT, leftward ? 0 : 2);
						TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 0, endX - arrowOffset, y2, Graphics.BOTTOM | Graphics.LEFT, 0);
					}
				} else if (fromSide == 3 && toSide == 1) {
					short lineX = (short) (x2 - thick / 2);
					short lineY = (short) (y1 - thick / 2);
					short width = (short) Math.abs(x1 - x2);
					short height = (short) (Math.abs(y1 - y2) - arrowH + thick / 2);
					graphics.setColor(fillColor);
					graphics.fillRect(lineX, lineY, width, thick);
					graphics.setColor(borderColor);
					graphics.drawRect(lineX, lineY, width, thick - inset);
					graphics.setColor(fillColor);
					graphics.fillRect(lineX, lineY, thick, height);
					graphics.setColor(borderColor);
					graphics.drawRect(lineX, lineY, thick - inset, height);
					TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 1, lineX, lineY, Graphics.TOP | Graphics.LEFT, 0);
					TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 0, lineX - arrowOffset, y2, Graphics.BOTTOM | Graphics.LEFT, 0);
				} else if (fromSide == 4 && toSide == 1) {
					short lineX = (short) (x2 - thick / 2);
					short lineY = (short) (y1 - thick / 2);
					short width = (short) (Math.abs(x1 - x2) - thick / 2);
					short height = (short) (Math.abs(y1 - y2) - arrowH + thick / 2);
					graphics.setColor(fillColor);
					graphics.fillRect(x1, y1 - thick / 2, width, thick);
					graphics.setColor(borderColor);
					graphics.drawRect(x1, y1 - thick / 2, width, thick - inset);
					graphics.setColor(fillColor);
					graphics.fillRect(lineX, lineY, thick, height);
					graphics.setColor(borderColor);
					graphics.drawRect(lineX, lineY, thick - inset, height);
					TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 1, lineX + arrowW - arrowOffset, lineY - arrowOffset, Graphics.TOP | Graphics.RIGHT, 2);
					TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 0, x2 - arrowOffset - thick / 2, y2, Graphics.BOTTOM | Graphics.LEFT, 0);
				} else if (fromSide == 2 && toSide == 3) {
					short lineX = (short) (x1 - thick / 2);
					short lineY = (short) (y2 - thick / 2);
					short width = (short) (Math.abs(x1 - x2) - arrowW + thick / 2);
					short height = (short) Math.abs(y1 - y2);
					graphics.setColor(fillColor);
					graphics.fillRect(x1 - thick / 2, y1, thick, height);
					graphics.setColor(borderColor);
					graphics.drawRect(x1 - thick / 2, y1, thick - inset, height);
					graphics.setColor(fillColor);
					graphics.fillRect(lineX, lineY, width, thick);
					graphics.setColor(borderColor);
					graphics.drawRect(lineX, lineY, width, thick - inset);
					TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 1, lineX - 2, lineY - 2, Graphics.TOP | Graphics.LEFT, 1);
					TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 0, x2, lineY - arrowOffset, Graphics.TOP | Graphics.RIGHT, 4);
				} else if (fromSide == 2 && toSide == 4) {
					short lineX = (short) (x1 - thick / 2);
					short lineY = (short) (y2 - thick / 2);
					short width = (short) (Math.abs(x1 - x2) - arrowW);
					short height = (short) (Math.abs(y1 - y2) - thick / 2);
					graphics.setColor(fillColor);
					graphics.fillRect(x1 - thick / 2, y1, thick, height);
					graphics.setColor(borderColor);
					graphics.drawRect(x1 - thick / 2, y1, thick - inset, height);
					graphics.setColor(fillColor);
					graphics.fillRect(lineX - width, lineY, width, thick);
					graphics.setColor(borderColor);
					graphics.drawRect(lineX - width, lineY, width, thick - inset);
					TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 1, lineX - 2, lineY - 2, Graphics.TOP | Graphics.LEFT, 3);
					TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 0, x2 + 1, lineY - arrowOffset, Graphics.TOP | Graphics.LEFT, 7);
				}
			}
			// The selection box is the 26 px slot at the pan point, with three of its four corners
			// drawn.
			paintSelectBox(graphics, panX, panY, 26, 26, true, true, 3);
			// Undoes the translate at the top of this method.
			graphics.translate(-(rowX - lastX), -(rowY - lastY));
		}
	}
}
