/*
 * Drives and draws a pause menu: a bottom dock of eight icons and the screens it opens, which show
 * character stats, a skill tree, equipment, a bag with four tabs, artifacts, tasks, a story view,
 * system options and meridians. screenId picks the top-level screen and subScreenId the mode
 * inside it. enterSelected maps the dock cursor to a screenId and calls loadScreen, which loads
 * that screen's images, rebuilds its lists from GameData and sets the first subScreenId before it
 * marks the view loaded. Each paint call recomputes the panel layout from the screen height, draws
 * the shared frame with paintBackdrop and then hands off to the painter for that screen. Much of
 * the state is static (screen ids, the party array, scroll values and the stat-gain animation
 * arrays), and the refresh methods must be called again after equipping or unequipping so the
 * lists match the GameData bags.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameView {
	/**
	 * Dock cursor in 0..7. selectNext and selectPrevious wrap it, and enterSelected turns it into
	 * a screenId that does not follow index order: slot 4 opens screen 6, slot 5 opens screen 7,
	 * slot 6 opens screen 8 and slot 7 opens screen 9.
	 */
	private byte menuCursor;
	/**
	 * Top-level screen: 1 is the dock and 2 to 10 are the screens set up by loadScreen. It is
	 * static and paintBackdrop reads it to choose the corner icon, so it must be set before a
	 * frame is drawn.
	 */
	static byte screenId;
	/**
	 * Mode within the current screen. loadScreen sets the first value for each screen: 1 for the
	 * skill tree, 3 for equipment, 7 for the bag, 14 for tasks, 16 for the system menu, 22 for
	 * artifacts and 24 for meridians.
	 */
	static byte subScreenId;
	/**
	 * Selected bag tab, 0 to 3, in parallel with categoryNames. In mode 7 it picks which of the
	 * four item lists is painted and which tab frame is shown as selected.
	 */
	byte tabIndex;
	/**
	 * Width used for proportional layout. It starts at the full screen width; paint sets it to 240
	 * on screens wider than 240 when a framed panel and footer are shown, and centres that column
	 * with an offset.
	 */
	private int layoutWidth = Game.instance.screenWidth;
	private int screenHeight = Game.instance.screenHeight;
	/**
	 * Party members shown by the stat, skill, equipment and bag screens. charIndex,
	 * treasureCharIndex and the entries of selectedCharIndices all index into this array.
	 */
	static BattleUnit[] characters;
	/**
	 * Character being viewed. changeCharacter moves it with the star and pound keys and wraps at
	 * both ends.
	 */
	static byte charIndex;
	RichText detailPanel;
	/**
	 * Blink state for the low-HP bar colour, 0 or 1. It is static, so every bar drawn in a frame
	 * shares one phase, and it flips each time flashTimer wraps.
	 */
	private static int flashPhase;
	/**
	 * When true, screen 2 draws the eight stats and the bars draw max HP and MP through
	 * paintStatGain, counting up from oldStats. paint sets it back to false and frees the arrays
	 * once every gainsSettled entry is true.
	 */
	static boolean showingGains;
	/**
	 * Stat values before a gain. This and the next four arrays are parallel and indexed 0..9: 0 to
	 * 7 are the eight stats on screen 2, 8 is max HP and 9 is max MP.
	 */
	static int[] oldStats;
	/**
	 * Amount each stat rose, and the target that gainCounters counts toward.
	 */
	static int[] statGains;
	/**
	 * Running amount already shown for each stat. It rises by one per frame until it equals
	 * statGains.
	 */
	static int[] gainCounters;
	/**
	 * Pixel height the rising arrow is lifted above each counting number, from 0 up to 15.
	 */
	static short[] arrowRise;
	/**
	 * Set for an index once its count-up and level-up animation are both finished. When all
	 * entries are set, paint ends the gain display.
	 */
	static boolean[] gainsSettled;
	/**
	 * Height of the clipped area for scrollable detail text. It is shared by the skill detail,
	 * task detail and meridian popup, and scrollContent reads it.
	 */
	static int viewHeight;
	/**
	 * Height of the scrollable content from the last draw. The painters compare it with viewHeight
	 * before drawing the next frame, so scrolling starts one frame after the content grows.
	 */
	static int contentHeight;
	/**
	 * Vertical translate for scrolled text. It is 0 or negative, and scrollContent keeps it
	 * between -(contentHeight - viewHeight) and 0.
	 */
	static int scrollOffset;
	/**
	 * Horizontal inset of the framed area on each side. The frame rectangles and corner pieces in
	 * paintBackdrop sit just outside it.
	 */
	static int borderMargin = 5;
	/**
	 * Top of the framed area. panelY is measured from here, so panelTop is panelY plus this value.
	 */
	static int topOffset = 10;
	/**
	 * Height of the header band between topOffset and the middle panel. paint overwrites this
	 * initial value on each frame.
	 */
	private int panelY = 105;
	private int panelHeight;
	/**
	 * Starting footer height of two text lines plus padding. paint replaces it with whatever
	 * height remains below the panel.
	 */
	private int footerHeight = (TextUtil.lineHeight << 1) + 5 + 5;
	private int panelTop;
	private int panelEnd;
	/**
	 * Index of the first dock icon drawn when not all eight fit. paint moves it so menuCursor
	 * stays inside the visible window.
	 */
	private byte listScroll = 0;
	/**
	 * Number of dock icons that fit across the screen, at most 8.
	 */
	private byte visibleRows;
	/**
	 * Distance the selected dock label has slid up above its icon. It grows each frame and returns
	 * to 0 when the cursor moves.
	 */
	private short revealOffset;
	/**
	 * Set once the dock label has reached full height and made its single 3-pixel overshoot, so
	 * the overshoot is not repeated.
	 */
	private boolean revealDone;
	/**
	 * paint returns at once while this is false.
	 */
	boolean active;
	/**
	 * False while loadScreen runs or after it fails, so paint does not draw a screen whose images
	 * are missing.
	 */
	private boolean loaded;
	ScrollList menuList;
	ScrollList helpList;
	ScrollList treasureList;
	ScrollList taskList;
	private int statLabelWidth;
	private int statLabelHeight;
	/**
	 * Meridian node under the cursor. It is passed to Meridian.getIconStart and
	 * Meridian.findNodeIndex.
	 */
	byte meridianCursor = 1;
	/**
	 * Equipment slot index into equips, equipLists and GameData.equipBag.
	 */
	byte selectedSlot;
	/**
	 * When set, the next equip call clears the chosen item's checkRequirements flag and then
	 * resets this flag, so the second requirement check no longer applies to that item.
	 */
	boolean forceEquip;
	/**
	 * One row per equipment slot of the current character, rebuilt by refreshSlotList.
	 */
	ItemList slotList;
	/**
	 * Per-slot lists of bag equipment that fit that slot, eight entries created on demand.
	 * refreshEquipLists rebuilds only the entry for selectedSlot.
	 */
	ItemList[] equipLists;
	byte skillCursor = 1;
	/**
	 * Names of the four bag tabs. The length also sets the tab frame height in the tab sheet and
	 * the spacing used to centre the tabs.
	 */
	String[] categoryNames = new String[]{"道具", "装备", "材料", "特殊"};
	ItemList bagEquipList;
	ItemList itemList;
	ItemList materialList;
	ItemList specialList;
	/**
	 * Remembered row for the bag lists. Each refresh method clamps it to the list size and selects
	 * that row.
	 */
	static short listCursor;
	/**
	 * Indices into characters for the target of an item or an equip from the bag. subCursor picks
	 * which entry the header shows.
	 */
	byte[] selectedCharIndices;
	static byte savedCharIndex;
	static byte subCursor;
	private int attributeLabelWidth;
	private int attributeLabelHeight;
	/**
	 * Character whose artifacts are shown in artifact mode 23.
	 */
	static byte treasureCharIndex;
	byte[] treasureIds;
	static byte taskCategory;
	/**
	 * Tasks listed for the current category, in parallel with taskNames. Both are null when no
	 * task matches.
	 */
	Task[] taskEntries;
	private String[] taskNames;
	StoryView storyView;
	String[] menuItems;
	byte slotCursor;
	private String[] helpTitles;
	private String[] helpTexts;
	String[] wrappedText;
	/**
	 * Y position of titles on the system screens: 10 plus a tenth of the screen height, for
	 * example 42 on a 320-pixel-high screen.
	 */
	static short titleY = (short) (10 + Game.instance.screenHeight / 10);
	private static Image dockIcons;
	private Image dockLabels;
	private Image statLabels;
	static Image arrowImage;
	static Image meridianIcon;
	private Image cultivationIcon;
	private Image meridianMap;
	private Image lockMarker;
	private Image skillPointLabel;
	public Image greyIcons;
	private Image skillSlotFrame;
	private Image columnHeader;
	private Image columnTitles;
	private Image emptySlotIcon;
	static Image bagLabels;
	static Image goldCoinImage;
	private Image tabImages;
	private Image tabMarker;
	private Image artifactImage;
	Image[] artifactImages;
	private Image levelLabel;
	private Image ownerLabel;
	private Image taskTabs;
	private Image taskIcon;
	private Image pointerImage;
	private Image titleImage;
	private Image saveLoadTitles;
	private Image helpTitleImage;
	private static Image glowImage;
	private static Image cornerLeft;
	private static Image cornerRight;
	private static Image dockImage;
	private Image sideDecor;
	private Image nameImage;
	private Image levelSuffix;
	private Image attributeLabels;
	private Image faceImage;
	static Image systemIcons;
	static Image emblemImage;
	private AnimatedSprite headerAnim;
	private AnimatedSprite skillHeaderAnim;
	private AnimatedSprite dockAnim;
	static AnimatedSprite[] levelUpAnims;
	private static int flashTimer;
	/**
	 * Highlighted row of the popup menu.
	 */
	public static byte popupSelection;
	/**
	 * Popup rows. When this is non-null the bag, equipment and artifact screens draw the popup
	 * over their content, and clearPopup resets it.
	 */
	static String[] popupItems;
	private short clipX;
	private short clipY;
	/**
	 * Skill tree point the viewport centres on, in tree coordinates. resetSkillCursor sets it and
	 * the glow marker is drawn there.
	 */
	short mapX;
	short mapY;
	/**
	 * Top-left of the visible part of the skill tree, copied from the clamped viewport corner
	 * before paintSkillTree translates by it.
	 */
	private short viewX;
	private short viewY;

	/**
	 * Starts on the dock and unloaded, so nothing is painted until loadScreen has run.
	 */
	public GameView() {
		screenId = 1;
		loaded = false;
	}

	/**
	 * Prepares the current screenId: it loads the images and animations that screen paints and
	 * builds its lists from GameData, sets the first subScreenId, and only then sets loaded.
	 * Callers must set screenId first; enterSelected does this.
	 */
	public final void loadScreen() {
		try {
			// Cleared first so that a paint arriving during the load, or after an exception in it,
			// skips the screen.
			loaded = false;
			if (Config.autoClearCache) {
				ImageLoader.clearCache();
			}
			// Optional pause so garbage collection can free memory before the larger images are
			// loaded.
			if (Config.gcPause) {
				try {
					System.gc();
					Thread.sleep(200L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			// Loads the five digit sheets that drawNumber uses across the screens (digitSheet1 to
			// digitSheet5).
			TextRenderer.loadNumberImages(1);
			TextRenderer.loadNumberImages(2);
			TextRenderer.loadNumberImages(3);
			TextRenderer.loadNumberImages(4);
			TextRenderer.loadNumberImages(5);

			if (screenId == 1) {
				dockIcons = TextRenderer.loadImage(dockIcons, "/sys/s_d1.png");
				systemIcons = TextRenderer.loadImage(systemIcons, "/sys/s_d6.png");
				dockLabels = TextRenderer.loadImage(dockLabels, "/sys/s_d2.png");
				dockAnim = TextRenderer.loadAnim(dockAnim, "/sys/s_dock.av");
				dockImage = TextRenderer.loadImage(dockImage, "/sys/s_d10.png");
			}
			if (screenId == 2) {
				statLabels = TextRenderer.loadImage(statLabels, "/sys/s_w13.png");
				// The stat label sheet is two columns by four rows. paint uses even frames in the
				// left column and odd frames in the right.
				statLabelWidth = statLabels.getWidth() / 2;
				statLabelHeight = statLabels.getHeight() / 4;
			}
			if (screenId == 10) {
				meridianMap = TextRenderer.loadImage(meridianMap, "/sys/s_b8.png");
				lockMarker = TextRenderer.loadImage(lockMarker, "/sys/s_a7.png");
				arrowImage = TextRenderer.loadImage(arrowImage, "/sys/arrow03.png");
				// One level-up animation for each gain index 0..9, created stopped. paintStatGain
				// plays the entry for its index when the entry's playing flag is set.
				levelUpAnims = new AnimatedSprite[10];
				for (int i = 0; i < levelUpAnims.length; i++) {
					levelUpAnims[i] = TextRenderer.loadAnim(levelUpAnims[i], "/sys/levelup01.av");
					levelUpAnims[i].playing = false;
				}
				meridianIcon = TextRenderer.loadImage(meridianIcon, "/sys/s_d9.png");
				cultivationIcon = TextRenderer.loadImage(cultivationIcon, "/sys/s_w17.png");
			}
			if (screenId == 3) {
				skillPointLabel = TextRenderer.loadImage(skillPointLabel, "/sys/s_w1.png");
				skillSlotFrame = TextRenderer.loadImage(skillSlotFrame, "/sys/s_d8.png");
				// Loads the icon sheet and passes it through ImageCodec before building an Image.
				// paintSkillTree uses this sheet for skills the character cannot learn.
				byte[] data = ImageLoader.readBytes("/icon/10.png", 0);
				byte[] decoded = ImageCodec.decode(data, 60);
				greyIcons = Image.createImage(decoded, 0, decoded.length);
			}
			if (screenId == 4) {
				emptySlotIcon = TextRenderer.loadImage(emptySlotIcon, "/sys/s_d7.png");
				columnTitles = TextRenderer.loadImage(columnTitles, "/sys/s_w3.png");
				columnHeader = TextRenderer.loadImage(columnHeader, "/sys/s_b5.png");
			}
			if (screenId == 5) {
				bagLabels = TextRenderer.loadImage(bagLabels, "/sys/wenzi12.png");
				goldCoinImage = TextRenderer.loadImage(goldCoinImage, "/battle/pics/s_d3.png");
				tabImages = TextRenderer.loadImage(tabImages, "/sys/s_w4.png");
				tabMarker = TextRenderer.loadImage(tabMarker, "/sys/s_d4.png");
				headerAnim = TextRenderer.loadAnim(headerAnim, "/sys/s_st1.av");
			}
			if (screenId == 6) {
				levelLabel = TextRenderer.loadImage(levelLabel, "/sys/wenzi11.png");
				ownerLabel = TextRenderer.loadImage(ownerLabel, "/sys/wenzi10.png");
			}
			if (screenId == 7) {
				taskTabs = TextRenderer.loadImage(taskTabs, "/sys/s_w2.png");
				taskIcon = TextRenderer.loadImage(taskIcon, "/sys/icon01.png");
				pointerImage = TextRenderer.loadImage(pointerImage, "/sys/s_d5.png");
			}
			if (screenId == 9) {
				titleImage = TextRenderer.loadImage(titleImage, "/sys/s_w5.png");
				saveLoadTitles = TextRenderer.loadImage(saveLoadTitles, "/sys/s_w7.png");
				helpTitleImage = TextRenderer.loadImage(helpTitleImage, "/sys/s_w20.png");
			}
			// Resources shared by every screen that draws paintCharacterHeader: the level suffix
			// and the side decorations.
			if (screenId == 2 || screenId == 3 || screenId == 4 || screenId == 5 || screenId == 6) {
				levelSuffix = TextRenderer.loadImage(levelSuffix, "/sys/s_w14.png");
				sideDecor = TextRenderer.loadImage(sideDecor, "/sys/s_a5.png");
			}
			if (screenId == 4 || screenId == 5) {
				// Six attribute labels stacked vertically in one column, so the height of one
				// label is a sixth of the image.
				attributeLabels = TextRenderer.loadImage(attributeLabels, "/sys/s_w10.png");
				attributeLabelWidth = attributeLabels.getWidth();
				attributeLabelHeight = attributeLabels.getHeight() / 6;
			}
			if (screenId == 2 || screenId == 5 || screenId == 6) {
				headerAnim = TextRenderer.loadAnim(headerAnim, "/sys/s_st1.av");
			}
			if (screenId == 3) {
				skillHeaderAnim = TextRenderer.loadAnim(skillHeaderAnim, "/sys/s_st2.av");
			}
			// Screens 1 and 2 need no list setup, so they keep their current subScreenId.
			if (screenId != 1 && screenId != 2) {
				if (screenId == 3) {
					resetSkillCursor();
					subScreenId = 1;
				} else if (screenId == 4) {
					// EquipData is loaded before the slot and bag lists are built from it. The
					// slot cursor then returns to the first slot, in column mode 3.
					EquipData.loadData();
					refreshSlotList();
					refreshEquipLists();
					selectedSlot = 0;
					subScreenId = 3;
				} else if (screenId == 5) {
					// All four bag lists are built now, so switching tabs needs no reload.
					// Highlighting stays off until a list is entered.
					refreshItemList();
					itemList.highlightSelected = false;
					refreshBagEquipList();
					bagEquipList.highlightSelected = false;
					refreshMaterialList();
					materialList.highlightSelected = false;
					GameData.loadItemData();
					// The special tab takes the bag entries in category 4, which refreshItemList
					// skips, so every item appears in exactly one of those two lists.
					if (specialList == null) {
						specialList = new ItemList();
						specialList.mode = Config.defaultItemType;
						specialList.showCount = 1;
					} else {
						specialList.clear();
					}
					for (short i = 0; GameData.itemBag != null && i < GameData.itemBag.length; i++) {
						short index = GameData.findItemIndex(GameData.itemBag[i][0]);
						if (index >= 0 && GameData.itemCategories[index] == 4) {
							Image image = EquipData.getIcon(GameData.itemIcons[index][0]);
							byte iconW = EquipData.getIconSize(GameData.itemIcons[index][0])[0];
							byte iconH = EquipData.getIconSize(GameData.itemIcons[index][0])[1];
							byte iconFrame = (byte) (GameData.itemIcons[index][1] - 1);
							specialList.addItem(GameData.itemNames[index], image, iconW, iconH, iconFrame,
									GameData.itemBag[i][0], GameData.itemBag[i][1], 0x373737);
						}
					}
					// Clamps the remembered cursor as the refresh methods do: with 3 entries and
					// listCursor 5, the cursor becomes 2 and row 2 is selected.
					if (specialList.getItemCount() > 0) {
						specialList.selected = 0;
						if (listCursor >= specialList.getItemCount()) {
							listCursor = (short) (specialList.getItemCount() - 1);
						} else {
							specialList.selected = listCursor;
						}
						specialList.selected = listCursor;
					}
					specialList.highlightSelected = false;
					// Reset only after all four lists have been given the old cursor, so each tab
					// starts from its own clamped position and later selections start at 0.
					listCursor = 0;
					subScreenId = 7;
				} else if (screenId == 7) {
					taskCategory = 0;
					refreshTaskList();
					subScreenId = 14;
				} else if (screenId == 9) {
					// The settings entry is added only when Config.settingsEnabled is set, so the
					// menu has four or five rows and the position of each later row depends on
					// that flag.
					Vector menu = new Vector();
					menu.addElement("储存记录");
					menu.addElement("读取记录");

					if (Config.settingsEnabled) {
						menu.addElement("游戏设置");
					}
					menu.addElement("游戏帮助");
					menu.addElement("离开游戏");
					menuItems = new String[menu.size()];
					for (byte i = 0; i < menuItems.length; i++) {
						menuItems[i] = menu.elementAt(i).toString();
					}
					subScreenId = 16;
				} else if (screenId == 6) {
					loadArtifactImage();
					subScreenId = 22;
				} else if (screenId == 10) {
					subScreenId = 24;
				} else if (screenId == 8) {
					// The story view is created on first entry and set up again on every entry.
					if (storyView == null) {
						storyView = new StoryView();
					}
					if (storyView != null) {
						storyView.init();
					}
				}
			}
			// Reached only if no load step threw. On an exception the catch below prints it,
			// loaded stays false, and paint keeps skipping this screen.
			loaded = true;
			if (Config.autoClearCache) {
				ImageLoader.clearCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws only the framed top band, filling the whole height below topOffset, with no middle
	 * panel or footer.
	 */
	public static void paintBackground(Graphics g) {
		paintBackdrop(g, Game.instance.screenHeight - topOffset, 0, 0, 0, 0);
	}

	/**
	 * Draws the shared frame in up to three bands. topHeight is the header height; middleHeight
	 * and middleTop are the panel; footerHeight and footerTop are the footer. A zero value skips
	 * its band, and the border, corners and top-right icon are drawn only when the header or panel
	 * is present.
	 */
	public static void paintBackdrop(Graphics g, int topHeight, int middleHeight, int footerHeight, int middleTop,
									 int footerTop) {
		// The screen is cleared to black only when a frame will be drawn, so a call with all zeros
		// leaves the screen as it is.
		if (topHeight != 0 || middleHeight != 0) {
			g.setColor(0);
			g.fillRect(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
		}
		if (topHeight != 0) {
			TextRenderer.drawSegment(g, borderMargin, topOffset, Game.instance.screenWidth - (borderMargin << 1),
					topHeight, 0, null, "/sys/s_bg2.png");
		}
		if (middleHeight != 0 && middleTop != 0) {
			TextRenderer.drawSegment(g, borderMargin, middleTop, Game.instance.screenWidth - (borderMargin << 1),
					middleHeight, 0, null, "/sys/s_bg1.png");
			// The edge strip between header and panel is drawn only when the panel does not start
			// at the very top of the frame.
			if (middleTop != topOffset) {
				TextRenderer.drawEdge(g, borderMargin, middleTop, Game.instance.screenWidth - (borderMargin << 1), null,
						"/sys/s_b3.png", Graphics.TOP | Graphics.LEFT);
			}
		}
		if (footerHeight != 0 && footerTop != 0) {
			// The footer background reaches 2 pixels above and below its band so it meets the edge
			// strip drawn 7 pixels above it.
			TextRenderer.drawSegment(g, borderMargin, footerTop - 2, Game.instance.screenWidth - (borderMargin << 1),
					footerHeight + 4, 0, null, "/sys/s_bg4.png");
			if (middleHeight != 0) {
				TextRenderer.drawEdge(g, borderMargin, footerTop - 7, Game.instance.screenWidth - (borderMargin << 1),
						null, "/sys/s_b4.png", Graphics.TOP | Graphics.LEFT);
			}
		}
		if (topHeight != 0 || middleHeight != 0) {
			// Three nested outline rectangles, each one pixel further in, form the border. Their
			// height is the full screen height, so the bottom edge falls off screen.
			int width = Game.instance.screenWidth - (borderMargin << 1);
			g.setColor(15004918);
			g.drawRect(borderMargin - 3, topOffset - 3, width + 5, Game.instance.screenHeight);
			g.setColor(14018024);
			g.drawRect(borderMargin - 2, topOffset - 2, width + 3, Game.instance.screenHeight);
			g.setColor(30336);
			g.drawRect(borderMargin - 1, topOffset - 1, width + 1, Game.instance.screenHeight);
			// Corner pieces and icon sheets are reloaded through loadImage on each call with the
			// current field value, so this static method can run before loadScreen has set them.
			cornerLeft = TextRenderer.loadImage(cornerLeft, "/sys/s_b1.png");
			g.drawImage(cornerLeft, 0, 1, Graphics.TOP | Graphics.LEFT);
			cornerRight = TextRenderer.loadImage(cornerRight, "/sys/s_b2.png");
			dockIcons = TextRenderer.loadImage(dockIcons, "/sys/s_d1.png");
			systemIcons = TextRenderer.loadImage(systemIcons, "/sys/s_d6.png");
			g.drawImage(cornerRight, Game.instance.screenWidth, 1, Graphics.TOP | Graphics.RIGHT);
			// The top-right icon depends on the outer state. With Game.screenState 3 it follows
			// titleMenu.state; with screenState 5 it follows world.subMode and then this view's
			// screen ids.
			if (Game.screenState == 3) {
				if (Game.instance.titleMenu.state == 4 || Game.instance.titleMenu.state == 9) {
					TextRenderer.drawFrame(g, systemIcons, systemIcons.getWidth() / 4, systemIcons.getHeight(), 3,
							Game.instance.screenWidth - 2, 3, Graphics.TOP | Graphics.RIGHT, 0);
				} else if (Game.instance.titleMenu.state == 5) {
					TextRenderer.drawFrame(g, systemIcons, systemIcons.getWidth() / 4, systemIcons.getHeight(), 2,
							Game.instance.screenWidth - 2, 3, Graphics.TOP | Graphics.RIGHT, 0);
				} else if (Game.instance.titleMenu.state == 10) {
					TextRenderer.drawFrame(g, systemIcons, systemIcons.getWidth() / 4, systemIcons.getHeight(), 1,
							Game.instance.screenWidth - 2, 3, Graphics.TOP | Graphics.RIGHT, 0);
				}
			} else if (Game.screenState == 5) {
				if (Game.instance.world.subMode == 1) {
					// For screens 2 to 8 the frame is screenId - 2, which is the same dock slot
					// that opened the screen (screen 6 from slot 4 uses frame 4, for example), so
					// the corner repeats the dock icon.
					if (screenId > 1 && screenId < 9) {
						TextRenderer.drawFrame(g, dockIcons, dockIcons.getWidth() / 8, dockIcons.getHeight(),
								screenId - 2, Game.instance.screenWidth - 2, 3, Graphics.TOP | Graphics.RIGHT, 0);
					} else if (screenId == 10) {
						g.drawImage(meridianIcon, Game.instance.screenWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
					} else if (subScreenId == 16) {
						TextRenderer.drawFrame(g, dockIcons, dockIcons.getWidth() / 8, dockIcons.getHeight(), 7,
								Game.instance.screenWidth - 2, 3, Graphics.TOP | Graphics.RIGHT, 0);
					} else if (subScreenId == 19) {
						TextRenderer.drawFrame(g, systemIcons, systemIcons.getWidth() / 4, systemIcons.getHeight(), 0,
								Game.instance.screenWidth - 2, 3, Graphics.TOP | Graphics.RIGHT, 0);
					} else if (subScreenId == 20) {
						TextRenderer.drawFrame(g, systemIcons, systemIcons.getWidth() / 4, systemIcons.getHeight(), 1,
								Game.instance.screenWidth - 2, 3, Graphics.TOP | Graphics.RIGHT, 0);
					} else if (subScreenId == 17) {
						TextRenderer.drawFrame(g, systemIcons, systemIcons.getWidth() / 4, systemIcons.getHeight(), 2,
								Game.instance.screenWidth - 2, 3, Graphics.TOP | Graphics.RIGHT, 0);
					} else if (subScreenId == 18 || subScreenId == 21) {
						TextRenderer.drawFrame(g, systemIcons, systemIcons.getWidth() / 4, systemIcons.getHeight(), 3,
								Game.instance.screenWidth - 2, 3, Graphics.TOP | Graphics.RIGHT, 0);
					}
				} else if (Game.instance.world.subMode == 3) {
					// In trade mode 3 the corner shows dock frame 2 unless the trade panel's mode
					// is 1 or 2, which shows frame 3.
					if (Game.instance.world.tradePanel.mode != 1
							&& Game.instance.world.tradePanel.mode != 2) {
						TextRenderer.drawFrame(g, dockIcons, dockIcons.getWidth() / 8, dockIcons.getHeight(), 2,
								Game.instance.screenWidth - 2, 3, Graphics.TOP | Graphics.RIGHT, 0);
					} else {
						TextRenderer.drawFrame(g, dockIcons, dockIcons.getWidth() / 8, dockIcons.getHeight(), 3,
								Game.instance.screenWidth - 2, 3, Graphics.TOP | Graphics.RIGHT, 0);
					}
				} else if (Game.instance.world.subMode == 5 || Game.instance.world.subMode == 6
						|| Game.instance.world.subMode == 7) {
					goldCoinImage = TextRenderer.loadImage(goldCoinImage, "/battle/pics/s_d3.png");
					g.drawImage(goldCoinImage, Game.instance.screenWidth - 2, 3, Graphics.TOP | Graphics.RIGHT);
				} else if (Game.instance.world.subMode == 4) {
					emblemImage = TextRenderer.loadImage(emblemImage, "/sys/s_d12.png");
					g.drawImage(emblemImage, Game.instance.screenWidth - 2, 3, Graphics.TOP | Graphics.RIGHT);
				} else if (Game.instance.world.subMode == 2) {
					TextRenderer.drawFrame(g, dockIcons, dockIcons.getWidth() / 8, dockIcons.getHeight(), 3,
							Game.instance.screenWidth - 2, 3, Graphics.TOP | Graphics.RIGHT, 0);
				}
			}
		}
	}

	/**
	 * Returns the key prompt placed in front of footer hints: 0 names the confirm key and 1 names
	 * the star and pound keys. Any other value gives null, which string concatenation would print
	 * as text.
	 */
	private static String hintText(int n) {
		if (n == 0) {
			return "按确认键";
		}
		if (n == 1) {
			return "按\u201c * \u201d或\u201c # \u201d键";
		}
		return null;
	}

	/**
	 * Draws one frame of the menu. A quick-buy overlay takes the whole frame; otherwise it does
	 * nothing until the view is active and loaded. It then sets the panel geometry for the current
	 * screen, draws the backdrop and hands off to the screen's painter, and prints and drops any
	 * exception so a failed frame does not stop the next one.
	 */
	public final void paint(Graphics g) {
		try {
			if (Game.instance.world.quickBuyOpen) {
				if (Game.instance.world.quickBuy != null) {
					Game.instance.world.quickBuy.paint(g);
				}
				return;
			}
			if (!active) {
				return;
			}
			if (!loaded) {
				return;
			}
			// Layout is in 32nds of the screen height. The task list, meridians and bag lists use
			// a short header: on a 320-pixel screen panelY is 50 - 10 = 40, the panel is 240 high,
			// panelTop is 50, panelEnd is 290 and the footer is 30.
			if ((screenId == 7 && subScreenId != 15) || screenId == 10
					|| (screenId == 5 && subScreenId != 12 && subScreenId != 13)) {
				panelY = Game.instance.screenHeight * 5 / 32 - topOffset;
				panelHeight = Game.instance.screenHeight * 24 / 32;
			} else if (screenId == 8) {
				panelY = Game.instance.screenHeight * 13 / 32 - topOffset;
				panelHeight = (Game.instance.screenHeight << 4) / 32;
			} else if (screenId == 2 || screenId == 3 || screenId == 4
					|| (screenId == 5 && (subScreenId == 12 || subScreenId == 13))
					|| (screenId == 6 )) {
				// Screens with a character header get a taller header band: on a 320-pixel screen
				// panelY is 110, the panel is 170, panelTop is 120 and panelEnd is 290.
				panelY = Game.instance.screenHeight * 12 / 32 - topOffset;
				panelHeight = Game.instance.screenHeight * 17 / 32;
			} else if (screenId == 9 || (screenId == 7 && subScreenId == 15)) {
				// The system screens and task detail have no middle panel. panelY reaches the
				// bottom, so the backdrop draws only the top band and the footer height is 0.
				panelY = Game.instance.screenHeight - topOffset;
				panelHeight = 0;
			}
			panelTop = panelY + topOffset;
			panelEnd = panelTop + panelHeight;
			// The footer takes the height left below the panel, or nothing when there is no panel.
			if (panelHeight != 0) {
				footerHeight = Game.instance.screenHeight - panelEnd;
			} else {
				footerHeight = 0;
			}
			if (screenId >= 2) {
				paintBackdrop(g, panelY, panelHeight, footerHeight, panelTop, panelEnd);
			}
			int offset = 0;
			// On screens wider than 240, framed screens other than the task screen lay out in a
			// centred 240-pixel column: a width of 320 gives an offset of 40.
			if (Game.instance.screenWidth > 240 && panelHeight != 0 && footerHeight != 0 && screenId != 7) {
				offset = (Game.instance.screenWidth - 240)
						/ 2;
				layoutWidth = 240;
			}
			int panelX = borderMargin + offset;
			if (screenId == 1) {
				if (dockLabels != null && dockIcons != null && dockImage != null) {
					// Each dock icon cell is one eighth of the icon sheet plus 2 pixels. The
					// number of visible cells is the width minus 20 divided by the cell width,
					// capped at 8: with 30-pixel icons on a 176-wide screen, 156 / 32 gives 4
					// cells starting at x = (176 - 128) / 2 = 24.
					byte imgH = (byte) dockImage.getHeight();
					int dockY = Game.instance.screenHeight - imgH;
					int width = dockIcons.getWidth() / 8 + 2;
					visibleRows = (byte) ((Game.instance.screenWidth - 20) / width);
					if (visibleRows > 8) {
						visibleRows = 8;
					}
					byte startX = (byte) ((Game.instance.screenWidth - (visibleRows * width)) / 2);
					TextRenderer.drawEdge(g, 0, Game.instance.screenHeight, Game.instance.screenWidth, dockImage, null, Graphics.BOTTOM | Graphics.LEFT);
					// Slides the window just enough to keep the cursor visible, for example cursor
					// 5 with 4 visible cells gives listScroll 2.
					if (menuCursor < listScroll) {
						listScroll = menuCursor;
					}
					if (menuCursor > (listScroll + visibleRows - 1)) {
						listScroll = (byte) (menuCursor - visibleRows + 1);
					}
					for (byte i = listScroll; i < 8 && i < listScroll + visibleRows; i++) {
						int frameX = startX + ((i - listScroll) * width);
						// Icons sit 5 pixels above the bottom of the dock image, and the selected
						// icon is raised 5 more.
						int roundY = dockY + imgH - 5;
						int roundOffset = 0;
						if (menuCursor == i) {
							// The label rises 7 pixels per frame until it passes the icon height,
							// then it is clamped. On the first clamp it gets a one-frame overshoot
							// of 3: with a 30-pixel sheet the offsets run 7, 14, 21, 28, 33, then
							// 30 from then on.
							revealOffset += 7;
							roundOffset = 5;
							if (revealOffset > dockIcons.getHeight()) {
								revealOffset = (short) dockIcons.getHeight();
								if (!revealDone) {
									revealOffset += 3;
									revealDone = true;
								}
							}
							TextRenderer.drawFrame(g, dockLabels, dockLabels.getWidth(),
									dockLabels.getHeight() / 8, i, frameX, roundY - roundOffset - revealOffset, Graphics.BOTTOM | Graphics.LEFT, 0);
						}
						TextRenderer.drawFrame(g, dockIcons, dockIcons.getWidth() / 8, dockIcons.getHeight(), i, frameX,
								roundY - roundOffset, Graphics.BOTTOM | Graphics.LEFT, 0);
						if (menuCursor == i) {
							// The cursor animation is placed over the selected icon and advances
							// on every second frame.
							dockAnim.setPosition(frameX + 15, roundY - roundOffset - 5);
							dockAnim.paint(g);
							if (Game.instance.frameCounter % 2 == 0) {
								dockAnim.advance(true);
							}
						}

					}
					// Side arrows sit 16 pixels left of the first cell and mirrored on the right.
					// sideInset pushes both outward, and they are vertically centred two dock
					// heights above the dock.
					int frameX = startX - 10 - 6;
					MenuScreen.sideArrows = TextRenderer.loadImage(MenuScreen.sideArrows, "/sys/s_a4.png");
					TextRenderer.drawFrame(g, MenuScreen.sideArrows, MenuScreen.sideArrows.getWidth() / 2,
							MenuScreen.sideArrows.getHeight(), 0, frameX - Game.instance.sideInset, dockY - (imgH << 1), Graphics.VCENTER | Graphics.LEFT,
							0);
					TextRenderer.drawFrame(g, MenuScreen.sideArrows, MenuScreen.sideArrows.getWidth() / 2,
							MenuScreen.sideArrows.getHeight(), 1, Game.instance.screenWidth - frameX + Game.instance.sideInset,
							dockY - (imgH << 1), Graphics.VCENTER | Graphics.RIGHT, 0);
					paintSoftkeys(g);
				}
			} else if (screenId == 2) {
				// Stat screen: four rows of label pairs share the panel height with five equal
				// gaps, so a 170-pixel panel with 20-pixel labels gives a gap of (170 - 80) / 5 =
				// 18.
				BattleUnit unit = characters[charIndex];
				paintCharacterHeader(g, unit, panelX, topOffset);
				int spacing = ((panelHeight - 4 * statLabelHeight) / 5);
				if (spacing < 0) {
					spacing = 0;
				}
				int top = panelTop + spacing;
				int frameX = panelX + layoutWidth / 24;
				for (int i = 1; i <= 3; i++) {
					// Draws a separator line between each pair of neighbouring rows (three lines
					// for four rows), starting at half the label x and reaching screenWidth -
					// frameX in width.
					TextRenderer.drawLine(g, frameX / 2, top + ((spacing / 2) + statLabelHeight) * i + spacing / 2 * (i - 1),
							Game.instance.screenWidth - frameX);
				}
				TextRenderer.drawFrame(g, statLabels, statLabelWidth, statLabelHeight, 0, frameX, top, Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(g, statLabels, statLabelWidth, statLabelHeight, 2, frameX, top + statLabelHeight + spacing, Graphics.TOP | Graphics.LEFT,
						0);
				TextRenderer.drawFrame(g, statLabels, statLabelWidth, statLabelHeight, 4, frameX,
						top + ((statLabelHeight + spacing) << 1), Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(g, statLabels, statLabelWidth, statLabelHeight, 6, frameX,
						top + ((statLabelHeight + spacing) * 3), Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(g, statLabels, statLabelWidth, statLabelHeight, 1, Game.instance.screenWidth >> 1, top, Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(g, statLabels, statLabelWidth, statLabelHeight, 3, Game.instance.screenWidth >> 1, top
						+ statLabelHeight + spacing, Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(g, statLabels, statLabelWidth, statLabelHeight, 5, Game.instance.screenWidth >> 1, top
						+ ((statLabelHeight + spacing) << 1), Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(g, statLabels, statLabelWidth, statLabelHeight, 7, Game.instance.screenWidth >> 1, top
						+ ((statLabelHeight + spacing) * 3), Graphics.TOP | Graphics.LEFT, 0);
				// Values start one label frame (half the sheet width) plus a gap of 1/24 of the
				// layout width to the right of the labels, in both columns.
				byte valueGap = (byte) (layoutWidth / 24);
				frameX = frameX + statLabels.getWidth() / 2 + valueGap;
				Image digits = TextRenderer.digitSheet1;
				byte digitW = TextRenderer.digitWidth1;
				byte digitH = TextRenderer.digitHeight1;
				// Vertically places the digits two thirds of the way through the spare height, for
				// example a 20-pixel label with 8-pixel digits gives 8.
				byte textY = (byte) (((statLabelHeight - digitH) << 1) / 3);
				int rightValueX = Game.instance.screenWidth / 2 + statLabels.getWidth() / 2 + valueGap;
				// Draws the totals directly, or during a gain display passes gain indices 0 to 3
				// for the left column and 4 to 7 for the right.
				if (!showingGains) {
					TextRenderer.drawNumber(g, unit.getGroupOneTotal(), frameX, top + textY, digits, digitW, digitH, Graphics.TOP | Graphics.LEFT);
					TextRenderer.drawNumber(g, unit.getGroupTwoTotal(), frameX, top + textY + statLabelHeight + spacing, digits,
							digitW, digitH, Graphics.TOP | Graphics.LEFT);
					TextRenderer.drawNumber(g, unit.getGroupThreeTotal(), frameX, top + textY + ((statLabelHeight + spacing) << 1),
							digits, digitW, digitH, Graphics.TOP | Graphics.LEFT);
					TextRenderer.drawNumber(g, unit.getGroupFourTotal(), frameX, top + textY + ((statLabelHeight + spacing) * 3),
							digits, digitW, digitH, Graphics.TOP | Graphics.LEFT);
					TextRenderer.drawNumber(g, unit.getAttackTotal(), rightValueX, top + textY, digits, digitW, digitH, Graphics.TOP | Graphics.LEFT);
					TextRenderer.drawNumber(g, unit.getDefenseTotal(), rightValueX, top + textY + statLabelHeight + spacing, digits,
							digitW, digitH, Graphics.TOP | Graphics.LEFT);
					TextRenderer.drawNumber(g, unit.getDodgeTotal(), rightValueX, top + textY + ((statLabelHeight + spacing) << 1),
							digits, digitW, digitH, Graphics.TOP | Graphics.LEFT);
					TextRenderer.drawNumber(g, unit.getCritTotal(), rightValueX, top + textY + ((statLabelHeight + spacing) * 3),
							digits, digitW, digitH, Graphics.TOP | Graphics.LEFT);
				} else {
					paintStatGain(g, TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1, frameX, top
							+ textY, 0);
					paintStatGain(g, TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1, frameX, top
							+ textY + statLabelHeight + spacing, 1);
					paintStatGain(g, TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1, frameX, top
							+ textY + ((statLabelHeight + spacing) << 1), 2);
					paintStatGain(g, TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1, frameX, top
							+ textY + ((statLabelHeight + spacing) * 3), 3);
					paintStatGain(g, TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1, rightValueX,
							top + textY, 4);
					paintStatGain(g, TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1, rightValueX, top
							+ textY + statLabelHeight + spacing, 5);
					paintStatGain(g, TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1, rightValueX, top
							+ textY + ((statLabelHeight + spacing) << 1), 6);
					paintStatGain(g, TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1, rightValueX, top
							+ textY + ((statLabelHeight + spacing) * 3), 7);
					// Ends the gain display on the first frame in which every index has settled,
					// and drops the arrays so later frames draw the totals directly.
					if (oldStats != null && statGains != null && gainCounters != null && gainsSettled != null) {
						boolean isComplete = true;
						for (byte j = 0; j < gainsSettled.length; j++) {
							if (!gainsSettled[j]) {
								isComplete = false;
								break;
							}
						}
						if (isComplete) {
							showingGains = false;
							gainCounters = null;
							statGains = null;
							oldStats = null;
							arrowRise = null;
							gainsSettled = null;
						}
					}
				}
				StringBuffer sb = new StringBuffer();
				sb.append(hintText(0) + "进入金丹界面，打通升级金丹和络脉，提升能力");
				// The hint to switch characters is added only when the party has more than one
				// member.
				if (characters.length > 1) {
					sb.append("，" + hintText(1) + "切换人物。");
				}
				paintCenteredText(g, sb.toString(), panelEnd);
				paintSoftkeys(g);
			} else if (screenId == 3) {
				if (!Game.instance.hudHidden) {
					paintSoftkeys(g);
				}
				BattleUnit unit = characters[charIndex];
				try {
					paintCharacterHeader(g, unit, panelX, topOffset);
					// The skill area is inset by a 64th of the screen height plus 3 at the top and
					// bottom inside the panel.
					int y = panelTop + Game.instance.screenHeight / 64 + 3;
					int dataWidth = Game.instance.screenWidth - panelX * 2;
					int dataHeight = panelHeight - 2 * ((Game.instance.screenHeight / 64) + 3);
					StringBuffer sb = new StringBuffer();
					if (subScreenId == 1) {
						// Tree mode: the viewport is centred on mapX and mapY and clamped at 0 on
						// the left and top only, so a focus point near the origin shows the tree's
						// top-left corner.
						short left = (short) (mapX - dataWidth / 2);
						short top = (short) (mapY - dataHeight / 2);
						if (left < 0) {
							left = 0;
						}
						if (top < 0) {
							top = 0;
						}
						clipX = left;
						clipY = top;
						viewX = clipX;
						viewY = clipY;
						// The clip is 8 pixels narrower and 4 shorter than the data area so the
						// tree stays inside the frame. It is reset to the full screen before the
						// footer is drawn.
						g.setClip(panelX, y, dataWidth - 8, dataHeight - 4);
						paintSkillTree(g, panelX + 4, y + 8);
						g.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
					} else if (subScreenId == 2) {
						// Detail mode scrolls by translating before drawing when the previous
						// frame's content was taller than the view. The scroll bar takes
						// percentages: a view of 100, content of 250 and offset of -60 give a
						// thumb of 40 and a position of 60 * 100 / 150 = 40.
						viewHeight = dataHeight;
						if (Config.showDebugBounds) {
							g.setColor(16711680);
							g.drawRect(0, y, Game.instance.screenWidth, viewHeight);
						}
						g.setClip(0, y, Game.instance.screenWidth, viewHeight);
						if (contentHeight > viewHeight) {
							g.translate(0, scrollOffset);
						}
						contentHeight = Skill.drawSkill(g, characters[charIndex], skillCursor, panelX + layoutWidth / 24, y,
								dataWidth - layoutWidth / 12);
						if (contentHeight > viewHeight) {
							g.translate(0, -scrollOffset);
							TextRenderer.drawScrollBar(g, Game.instance.screenWidth - panelX - 11, y, viewHeight,
									ItemList.scrollBarColor, ItemList.scrollBarBgColor,
									(viewHeight) * 100 / contentHeight, Math.abs(scrollOffset) * 100
											/ (contentHeight - viewHeight), 3);
						}
						g.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
					}
					short index = GameData.findSkillIndex(characters[charIndex].skills, skillCursor);
					short typeIndex = Skill.findIndex(skillCursor);
					// An unknown skill type ends the frame here, before any footer text is built.
					if (typeIndex < 0) {
						return;
					}
					sb.append(Skill.skillNames[typeIndex]);
					// The target-type suffix is added for every type whose info value is not 3. A
					// learned skill uses the character's own targetType and an unlearned one uses
					// the table value.
					if (Skill.getTypeInfo(skillCursor)[0] != 3) {
						if (index >= 0) {
							sb.append(unit.skills[index].targetType == 1 ? "，单体" : "，全体");
						} else {
							sb.append(Skill.targetTypes[typeIndex] == 1 ? "，单体" : "，全体");
						}
					}
					if (index >= 0) {
						if (Skill.canLearn(unit, skillCursor)) {
							if (!characters[charIndex].skills[index].isMaxLevel()) {
								// stats[28] is the same value shown beside skillPointLabel in the
								// header. The upgrade prompt appears only while it is above zero
								// and the skill is below its top level.
								if (characters[charIndex].stats[28] > 0) {
									sb.append(new StringBuffer().append("，").append(hintText(0)).append("升级！").toString());
								} else {
									sb.append("，技能点不够，无法升级！");
								}
							} else {
								sb.append("，已达到最高等级！");
							}
						}
					} else {
						sb.append("，尚未学习该技能");
						short bookId = Skill.getSpecialValue(Game.instance.world.menuView.skillCursor);
						// For an unlearned skill, the special value is a book item id. The footer
						// says whether that book is in the bag, and says nothing more when the id
						// is not positive or has no item entry.
						if (bookId > 0) {
							short bookIndex = GameData.findItemIndex(bookId);
							if (bookIndex >= 0) {
								if (GameData.countItemInBag(bookId) > 0) {
									sb.append(new StringBuffer().append("，包裹中有此技能书，").append(hintText(0)).append("学习该技能！").toString());
								} else {
									sb.append("，包裹中无此技能书，无法领悟此技能！");
								}
							}

						}
					}
					paintCenteredText(g, sb.toString(), panelEnd);
					return;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else if (screenId == 4) {
				paintEquipPanel(g, characters[charIndex], panelX, topOffset, panelTop, panelEnd, panelHeight);
			} else if (screenId == 5) {
				// Bag screen: modes 7 to 11 are the tabbed list views and modes 12 and 13 choose a
				// character. Any other mode draws nothing beyond the backdrop.
				if (subScreenId != 7 && subScreenId != 8 && subScreenId != 9 && subScreenId != 10 && subScreenId != 11) {
					if (subScreenId != 12 && subScreenId != 13) {
						return;
					}
					paintSoftkeys(g);
					if (subScreenId == 13) {
						paintCharacterHeader(g, characters[selectedCharIndices[subCursor]], panelX, topOffset);
						short typeIndex = GameData.findItemIndex(itemList.getSelectedId());
						if (typeIndex >= 0) {
							// itemEnabled 1 marks the selected item as used on a single target;
							// any other value shows the all-target label.
							if (GameData.itemEnabled[typeIndex] == 1) {
								g.setColor(9308168);
								g.drawString("对单体使用", panelX + 10, panelTop + 20, Graphics.TOP | Graphics.LEFT);
							} else {
								g.setColor(9308168);
								g.drawString("对全体使用", panelX + 10, panelTop + 20, Graphics.TOP | Graphics.LEFT);
							}
						}
					} else if (subScreenId == 12) {
						paintCharacterHeader(g, characters[selectedCharIndices[subCursor]], panelX, topOffset);
					}
					StringBuffer sb = new StringBuffer();
					if (characters.length > 1) {
						sb.append(new StringBuffer().append(hintText(1)).append("切换人物，").toString());
					}
					sb.append(new StringBuffer().append(hintText(0)).append("确认").toString());
					paintCenteredText(g, sb.toString(), panelEnd);
				} else {
					// The tab sheet has two columns and one row per category. Tab i uses frame 2i
					// when selected and 2i + 1 otherwise. Four tabs are centred with 5-pixel gaps:
					// a 240-wide screen with 40-pixel tabs starts at (240 - 160 - 15) / 2 = 32.
					if (tabImages != null) {
						byte tabW = (byte) (tabImages.getWidth() >> 1);
						byte tabH = (byte) (tabImages.getHeight() / categoryNames.length);
						short tabX = (short) ((Game.instance.screenWidth - (tabW * categoryNames.length)
								- (5 * (categoryNames.length - 1))) >> 1);
						short tabY = (short) (topOffset + (panelY - tabH) / 2);
						if (tabIndex == 0) {
							TextRenderer.drawFrame(g, tabImages, tabW, tabH, 0, tabX, tabY, Graphics.TOP | Graphics.LEFT, 0);
							TextRenderer.drawFrame(g, tabImages, tabW, tabH, 3, tabX + (tabW + 5),
									tabY, Graphics.TOP | Graphics.LEFT, 0);
							TextRenderer.drawFrame(g, tabImages, tabW, tabH, 5,
									tabX + ((tabW + 5) << 1), tabY, Graphics.TOP | Graphics.LEFT, 0);
							TextRenderer.drawFrame(g, tabImages, tabW, tabH, 7,
									tabX + (tabW + 5) * 3, tabY, Graphics.TOP | Graphics.LEFT, 0);
							TextRenderer.drawFrame(g, tabMarker, tabMarker.getWidth() / 3, tabMarker.getHeight(), 0, tabX
									- (tabMarker.getWidth() / 3) - 2, tabY - 6, Graphics.TOP | Graphics.LEFT, 0);
						} else if (tabIndex == 1) {
							TextRenderer.drawFrame(g, tabImages, tabW, tabH, 1, tabX
									- (dockIcons.getWidth() / 8) - 2, tabY, Graphics.TOP | Graphics.LEFT, 0);
							TextRenderer.drawFrame(g, tabImages, tabW, tabH, 2, tabX + (tabW + 5),
									tabY, Graphics.TOP | Graphics.LEFT, 0);
							TextRenderer.drawFrame(g, tabImages, tabW, tabH, 5,
									tabX + ((tabW + 5) << 1), tabY, Graphics.TOP | Graphics.LEFT, 0);
							TextRenderer.drawFrame(g, tabImages, tabW, tabH, 7,
									tabX + (tabW + 5) * 3, tabY, Graphics.TOP | Graphics.LEFT, 0);
							TextRenderer.drawFrame(g, dockIcons, dockIcons.getWidth() / 8, dockIcons.getHeight(), 2,
									tabX + tabW + 5 - (dockIcons.getWidth() / 8) - 2, tabY - 6, Graphics.TOP | Graphics.LEFT, 0);
						} else if (tabIndex == 2) {
							TextRenderer.drawFrame(g, tabImages, tabW, tabH, 1, tabX
									- (tabMarker.getWidth() / 3) - 2, tabY, Graphics.TOP | Graphics.LEFT, 0);
							TextRenderer.drawFrame(g, tabImages, tabW, tabH, 3, tabX
									+ (tabW + 5) - (tabMarker.getWidth() / 3) - 2, tabY, Graphics.TOP | Graphics.LEFT, 0);
							TextRenderer.drawFrame(g, tabImages, tabW, tabH, 4,
									tabX + ((tabW + 5) << 1), tabY, Graphics.TOP | Graphics.LEFT, 0);
							TextRenderer.drawFrame(g, tabImages, tabW, tabH, 7,
									tabX + (tabW + 5) * 3, tabY, Graphics.TOP | Graphics.LEFT, 0);
							TextRenderer.drawFrame(g, tabMarker, tabMarker.getWidth() / 3, tabMarker.getHeight(), 1,
									tabX + ((tabW + 5) << 1) - (tabMarker.getWidth() / 3) - 2, tabY - 6, Graphics.TOP | Graphics.LEFT, 0);
						} else if (tabIndex == 3) {
							TextRenderer.drawFrame(g, tabImages, tabW, tabH, 1, tabX
									- (tabMarker.getWidth() / 3) - 2, tabY, Graphics.TOP | Graphics.LEFT, 0);
							TextRenderer.drawFrame(g, tabImages, tabW, tabH, 3, tabX
									+ (tabW + 5) - (tabMarker.getWidth() / 3) - 2, tabY, Graphics.TOP | Graphics.LEFT, 0);
							TextRenderer.drawFrame(g, tabImages, tabW, tabH, 5,
									tabX + ((tabW + 5) << 1) - (tabMarker.getWidth() / 3) - 2, tabY, Graphics.TOP | Graphics.LEFT, 0);
							TextRenderer.drawFrame(g, tabImages, tabW, tabH, 6,
									tabX + (tabW + 5) * 3, tabY, Graphics.TOP | Graphics.LEFT, 0);
							TextRenderer.drawFrame(g, tabMarker, tabMarker.getWidth() / 3, tabMarker.getHeight(), 2,
									tabX + (tabW + 5) * 3 - (tabMarker.getWidth() / 3) - 2, tabY - 6, Graphics.TOP | Graphics.LEFT, 0);
						}
					}
					if (!Game.instance.hudHidden) {
						paintSoftkeys(g);
					}
					// The money row at the bottom of the panel is one and a half coin heights
					// tall.
					short moneyRowHeight = (short) (goldCoinImage.getHeight() * 3 / 2);
					if (bagLabels != null) {
						byte labelW = (byte) bagLabels.getWidth();
						byte labelH = (byte) (bagLabels.getHeight() >> 1);
						short rowX = (short) (panelX + 10);
						short rowY = (short) (panelEnd - moneyRowHeight);
						short numberX = (short) (panelX + 10 + labelW + 2);
						short numberY = (short) (rowY + 10 + moneyRowHeight / 4);
						// The item and equipment list views show count/capacity: the count, frame
						// 11 of digitSheet4 as the separator, then the capacity, and equipment
						// uses its own count and capacity.
						if (subScreenId == 9 || subScreenId == 8) {
							TextRenderer.drawFrame(g, bagLabels, labelW, labelH, 0, panelX + 10, numberY - 3, Graphics.TOP | Graphics.LEFT, 0);
							short count = GameData.countUsableItems();
							short capacity = GameData.itemCapacity;
							if (subScreenId == 8) {
								count = GameData.countEquipBag();
								capacity = GameData.equipCapacity;
							}
							TextRenderer.drawNumber(g, count, numberX, numberY, TextRenderer.digitSheet4,
									TextRenderer.digitWidth4, TextRenderer.digitHeight4, Graphics.TOP | Graphics.LEFT);
							// The separator follows the digits of the count: with 6-pixel digits
							// and a count of 23 it sits at numberX + 14.
							short slashX = (short) (numberX + (TextRenderer.digitCount(count) * TextRenderer.digitWidth4) + 2);
							TextRenderer.drawFrame(g, TextRenderer.digitSheet4, TextRenderer.digitWidth4,
									TextRenderer.digitHeight4, 11, slashX, numberY, Graphics.TOP | Graphics.LEFT, 0);
							TextRenderer.drawNumber(g, capacity, slashX + TextRenderer.digitWidth4 + 2, numberY,
									TextRenderer.digitSheet4, TextRenderer.digitWidth4, TextRenderer.digitHeight4, Graphics.TOP | Graphics.LEFT);
						}
						g.drawImage(goldCoinImage,
								Game.instance.screenWidth / 2 + rowX - goldCoinImage.getWidth() / 2,
								rowY + (moneyRowHeight - goldCoinImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
						TextRenderer.drawFrame(g, bagLabels, labelW, labelH, 1,
								Game.instance.screenWidth / 2 + rowX + goldCoinImage.getWidth() / 2,
								numberY - 3, Graphics.TOP | Graphics.LEFT, 0);
						TextRenderer.drawNumber(
								g, GameData.money,
								Game.instance.screenWidth / 2 + labelW + rowX + goldCoinImage.getWidth()
										/ 2 + TextRenderer.digitWidth4, numberY, TextRenderer.digitSheet4,
								TextRenderer.digitWidth4, TextRenderer.digitHeight4, Graphics.TOP | Graphics.LEFT);
						TextRenderer.drawLine(g, rowX, rowY, Game.instance.screenWidth
								- (rowX << 1));
					}
					// Every tab uses the same list box. The item height value is passed as the
					// cell width, so each cell is six characters wide and paintScrollList fits as
					// many columns as the width allows.
					short listX = (short) panelX;
					short listY = (short) (panelTop + Game.instance.screenHeight / 32);
					short listWidth = (short) (Game.instance.screenWidth - (listX * 2));
					short listHeight = (short) (panelHeight - moneyRowHeight - TextUtil.charWidth);
					short itemHeight = (short) (6 * TextUtil.charWidth);
					if ((subScreenId == 7 && tabIndex == 0) || subScreenId == 9) {
						paintScrollList(g, itemList, listX, listY, listWidth, listHeight, itemHeight);
					} else if ((subScreenId == 7 && tabIndex == 1) || subScreenId == 8) {
						paintScrollList(g, bagEquipList, listX, listY, listWidth, listHeight, itemHeight);
					} else if ((subScreenId == 7 && tabIndex == 2) || subScreenId == 10) {
						paintScrollList(g, materialList, listX, listY, listWidth, listHeight, itemHeight);
					} else if ((subScreenId == 7 && tabIndex == 3) || subScreenId == 11) {
						paintScrollList(g, specialList, listX, listY, listWidth, listHeight, itemHeight);
					}
					StringBuffer sb = new StringBuffer();
					// Mode 7 (choosing a tab) shows only the tab hint. Modes 8 to 11 show a
					// description of the selected entry, and equipment uses a RichText panel.
					if (subScreenId == 7) {
						StringBuffer hint = new StringBuffer();
						hint.append(new StringBuffer().append("左右或4、6键选物品类别，").append(hintText(0)).append("确认")
								.toString());
						paintCenteredText(g, hint.toString(), panelEnd);
					} else if ((subScreenId == 7 && tabIndex == 0) || subScreenId == 9) {
						if (itemList != null && itemList.getItemCount() > 0) {
							short typeIndex = GameData.findItemIndex(itemList.getSelectedId());
							if (typeIndex >= 0) {
								sb.append(GameData.itemDescriptions[typeIndex]);
							}
						}
					} else if ((subScreenId == 7 && tabIndex == 3) || subScreenId == 11) {
						if (specialList != null && specialList.getItemCount() > 0) {
							short typeIndex = GameData.findItemIndex(specialList.getSelectedId());
							if (typeIndex >= 0) {
								sb.append(GameData.itemDescriptions[typeIndex]);
							}
						}
					} else if ((subScreenId == 7 && tabIndex == 1) || (subScreenId == 8)) {
						short selectedId = bagEquipList.getSelectedId();
						EquipData equip = GameData.findEquipById(selectedId);
						if (equip != null) {
							byte richInset = (byte) ((Game.instance.screenWidth * 5) / 48);
							short richWidth = (short) (Game.instance.screenWidth - (richInset * 2));
							byte richHeight = (byte) TextUtil.lineHeight;
							short richY = (short) (panelEnd + (footerHeight - richHeight) / 2);
							// The equipment description is built once and drawn as a single
							// scrolling line centred in the footer. finishSubScreen drops it when
							// leaving mode 12, and a new one is built on the next visit.
							if (detailPanel == null) {
								detailPanel = new RichText();
								detailPanel.setOrigin(richInset, richY);
								detailPanel.setSize(richWidth, richHeight);
								equip.buildDescription(detailPanel, 0);
							}
							detailPanel.drawScrolling(g, 1, 0);
						}

					} else if (((subScreenId == 7 && tabIndex == 2) || subScreenId == 10) && materialList.getItemCount() > 0) {
						if (materialList != null) {
							short selectedId = materialList.getSelectedId();
							short index = GameData.findMaterialIndex(selectedId);
							if (index >= 0) {
								sb.append(GameData.materialDescriptions[index]);
							}
						}
					}
					paintCenteredText(g, sb.toString(), panelEnd);
					// The popup is centred on screen, four characters plus 4 pixels wide and one
					// line per row plus 10 pixels high.
					if (popupItems != null) {
						short popupWidth = (short) ((4 * TextUtil.charWidth) + 4);
						short popupHeight = (short) (popupItems.length * TextUtil.lineHeight + 10);
						paintPopup(g, (short) ((Game.instance.screenWidth - popupWidth) >> 1),
								(short) ((Game.instance.screenHeight - popupHeight) >> 1), popupWidth, popupHeight);
					}
				}
			} else if (screenId == 7) {
				if (subScreenId == 14) {
					paintSoftkeys(g);
					// Task tabs: leftX centres the category tabs, their gaps and two dock-icon
					// widths. The task sheet has four rows, and the category picks which row pair
					// is drawn in the left and right positions.
					int gap = Game.instance.screenWidth / 24;
					if (taskTabs != null) {
						int leftX = (Game.instance.screenWidth - (Task.categoryCount * taskTabs.getWidth())
								- ((Task.categoryCount - 1) * gap)
								- ((dockIcons.getWidth() / 8) << 1)) / 2;
						int itemY = (panelY - taskTabs.getHeight() / 4) / 2 + topOffset;
						TextRenderer.drawFrame(g, dockIcons, dockIcons.getWidth() / 8, dockIcons.getHeight(), screenId - 2,
								leftX, itemY - 5, Graphics.TOP | Graphics.LEFT, 0);
						g.drawImage(
								pointerImage,
								leftX + taskTabs.getWidth() + gap
										+ (dockIcons.getWidth() / 8), itemY - 5, Graphics.TOP | Graphics.LEFT);
						if (taskCategory == 0) {
							TextRenderer.drawRegion(g, taskTabs, 0, 0, taskTabs.getWidth(),
									taskTabs.getHeight() / 4, 0, leftX + (dockIcons.getWidth() / 8 + 2), itemY, Graphics.TOP | Graphics.LEFT);
							TextRenderer.drawRegion(g, taskTabs, 0, taskTabs.getHeight() / 4 * 3, taskTabs.getWidth(),
									taskTabs.getHeight() / 4, 0, leftX + taskTabs.getWidth()
											+ gap + (dockIcons.getWidth() / 8 + 2 << 1),
									itemY, Graphics.TOP | Graphics.LEFT);
						} else if (taskCategory == 1) {
							TextRenderer.drawRegion(g, taskTabs, 0, (taskTabs.getHeight() / 4) << 1,
									taskTabs.getWidth(), taskTabs.getHeight() / 4, 0, leftX + taskTabs.getWidth()
											+ gap + (dockIcons.getWidth() / 8 + 2 << 1),
									itemY, Graphics.TOP | Graphics.LEFT);
							TextRenderer.drawRegion(g, taskTabs, 0, (taskTabs.getHeight() / 4), taskTabs.getWidth(),
									taskTabs.getHeight() / 4, 0, leftX + (dockIcons.getWidth() / 8 + 2), itemY, Graphics.TOP | Graphics.LEFT);
						}
					}
					// With no matching tasks only an empty-list message is drawn, and the frame
					// ends here.
					if (taskEntries == null) {
						g.setColor(3618615);
						g.drawString("当前无任务", Game.instance.screenWidth / 2, Game.instance.screenHeight / 2
								- TextUtil.lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
						return;
					}
					int listX = panelX + (Game.instance.screenWidth / 48);
					int listY = Game.instance.screenHeight / 32 + panelTop;
					int listWidth = Game.instance.screenWidth - (listX * 2);
					int listHeight = panelHeight - 2 * Game.instance.screenHeight / 32;
					// The task list box is created on its first paint from the current taskNames.
					if (taskList == null) {
						taskList = new ScrollList(listX, listY, listWidth, listHeight, Game.instance.screenHeight / 32,
								listWidth, 3618615);
						taskList.addItems(taskNames);
					}
					taskList.paint(g, false, true, Graphics.TOP | Graphics.LEFT);
					paintCenteredText(g, new StringBuffer().append(hintText(0)).append("查看“任务详细信息”").toString(),
							panelEnd);
				} else if (subScreenId == 15) {
					paintSoftkeys(g);
					int frameX = panelX + (Game.instance.screenWidth / 24);
					int frameY = topOffset + (Game.instance.screenHeight / 64);
					// The detail text starts at x 11 or further so it clears the frame border on
					// narrow screens.
					if (frameX < 11) {
						frameX = 11;
					}
					byte frame = 0;
					byte frameHeight = 0;
					if (taskIcon != null) {
						frame = (byte) taskIcon.getWidth();
						frameHeight = (byte) (taskIcon.getHeight() / 2);
						// The task icon sheet has two rows: row 0 for a finished task and row 1
						// otherwise.
						if (taskEntries[taskList.selectedIndex].isDone()) {
							TextRenderer.drawRegion(g, taskIcon, 0, 0, frame, frameHeight, 0, frameX, frameY, Graphics.TOP | Graphics.LEFT);
						} else {
							TextRenderer.drawRegion(g, taskIcon, 0, frameHeight, frame, frameHeight, 0, frameX, frameY,
									Graphics.TOP | Graphics.LEFT);
						}
					}
					g.setColor(16315630);
					g.drawString(taskEntries[taskList.selectedIndex].title, frameX + frame + 2, frameY + 2, Graphics.TOP | Graphics.LEFT);
					int lineY = frameY + frameHeight + Game.instance.screenHeight / 64;
					TextRenderer.drawLine(g, panelX + Game.instance.screenWidth / 12, lineY, Game.instance.screenWidth
							- 2 * (panelX + Game.instance.screenWidth / 12));
					int textY = lineY + Game.instance.screenHeight / 32;
					// The text area is centred by reserving at the bottom the same height used
					// above it.
					viewHeight = Game.instance.screenHeight - (textY << 1);
					g.setClip(panelX, textY, Game.instance.screenWidth - (panelX * 2), viewHeight);
					if (contentHeight > viewHeight) {
						g.translate(0, scrollOffset);
					}
					contentHeight = taskEntries[taskList.selectedIndex].drawDetail(g, frameX, textY,
							Game.instance.screenWidth - frameX * 2);
					if (contentHeight > viewHeight) {
						g.translate(0, -scrollOffset);
						TextRenderer.drawScrollBar(g, Game.instance.screenWidth - frameX, textY, viewHeight,
								ItemList.scrollBarColor, ItemList.scrollBarBgColor,
								(viewHeight) * 100 / contentHeight, Math.abs(scrollOffset) * 100
										/ (contentHeight - viewHeight), 3);
					}
					g.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
				}
			} else if (screenId == 9) {
				paintSystemPanel(g, panelX);
			} else if (screenId == 6) {
				paintArtifactPanel(g, panelX, topOffset, panelTop, panelEnd, panelY, panelHeight);
			} else if (screenId == 10) {
				paintMeridianPanel(g, characters[charIndex], panelX, topOffset, panelTop, panelEnd, panelY, panelHeight,
						footerHeight);
			} else if (screenId == 8) {
				if (storyView != null) {
					storyView.paint(g, panelX, topOffset, panelTop, panelEnd, panelY, footerHeight);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paints the system screen modes: 16 is the main menu list, 19 and 20 are the save and load
	 * slot lists, 18 is the help topic list, 21 is one help topic's text and 17 is the volume
	 * setting.
	 */
	private void paintSystemPanel(Graphics g, int panelX) {
		int y;
		int height;
		int x;
		if (subScreenId == 16) {
			if (titleImage != null) {
				g.drawImage(titleImage, Game.instance.screenWidth >> 1, titleY, Graphics.TOP | Graphics.HCENTER);
			}
			paintSoftkeys(g);
			// The menu box is the screen height minus twice (line height + titleY), centred below
			// the title: 320 high, 16-pixel lines and titleY 42 give a height of 204 at y = 58 +
			// (262 - 204) / 2 = 87.
			height = Game.instance.screenHeight - 2 * (TextUtil.lineHeight + titleY);
			y = TextUtil.lineHeight + titleY + ((Game.instance.screenHeight - (TextUtil.lineHeight + titleY) - height) / 2);

			if (menuList == null) {
				menuList = new ScrollList(panelX + Game.instance.screenWidth / 12, y, Game.instance.screenWidth * 5 / 6 - (panelX << 1),
						(Game.instance.screenHeight - 2 * (TextUtil.lineHeight + titleY)), Game.instance.screenHeight / 32,
						7 * TextUtil.charWidth, 16315630);
				menuList.addItems(menuItems);
			}
			menuList.paint(g, true, true, Graphics.TOP | Graphics.HCENTER);
		} else if (subScreenId == 19 || subScreenId == 20) {
			paintSoftkeys(g);
			if (saveLoadTitles != null) {
				// The save/load title sheet has two rows: row 1 for mode 20 and row 0 for mode 19.
				int frame = subScreenId == 20 ? 1 : 0;
				TextRenderer.drawFrame(g, saveLoadTitles, saveLoadTitles.getWidth(), saveLoadTitles.getHeight() >> 1, (byte) frame,
						Game.instance.screenWidth >> 1, titleY, Graphics.TOP | Graphics.HCENTER, 0);
			}
			byte slotX = (byte) (panelX + (Game.instance.screenWidth / 32));
			y = titleY + ((TextUtil.lineHeight) << 1);
			GameData.drawSaveSlots(g, slotCursor, slotX, y, Game.instance.screenWidth - slotX * 2);
		} else if (subScreenId == 18) {
			paintSoftkeys(g);
			g.drawImage(helpTitleImage, Game.instance.screenWidth >> 1, titleY, Graphics.TOP | Graphics.HCENTER);
			height = Game.instance.screenHeight - 2 * (TextUtil.lineHeight + titleY);
			y = TextUtil.lineHeight + titleY + ((Game.instance.screenHeight - (TextUtil.lineHeight + titleY) - height) / 2);

			if (helpList == null) {
				helpList = new ScrollList(panelX + Game.instance.screenWidth / 12, y, Game.instance.screenWidth * 5 / 6 - (panelX << 1),
						(Game.instance.screenHeight - 2 * (TextUtil.lineHeight + titleY)), Game.instance.screenHeight / 32,
						7 * TextUtil.charWidth, 16315630);
				helpList.addItems(helpTitles);
			}
			helpList.paint(g, true, true, Graphics.TOP | Graphics.HCENTER);
		} else if (subScreenId == 21) {
			paintSoftkeys(g, (byte) 2);
			TextRenderer.drawOutlinedString(g, helpTitles[helpList.selectedIndex], Game.instance.screenWidth >> 1, titleY,
					11867911, 16776944, Graphics.TOP | Graphics.HCENTER);

			x = panelX + (Game.instance.screenWidth / 12);
			y = 2 * TextUtil.lineHeight + titleY;
			int width = Game.instance.screenWidth - (x * 2);
			height = Game.instance.screenHeight - (y << 1);
			// The help text is wrapped once with a leading indent and cached in wrappedText, and
			// the scroll range is set then as well. Another topic appears only after wrappedText
			// is set back to null.
			if (wrappedText == null) {
				wrappedText = TextUtil.wrapText(
						new StringBuffer().append("        ").append(helpTexts[helpList.selectedIndex]).toString(),
						width);
				TextRenderer.setScrollRange(wrappedText.length, height);
			}
			TextRenderer.drawTextLines(g, wrappedText, x, y, width, height, 16315630, Graphics.TOP | Graphics.LEFT);
		} else if (subScreenId == 17) {
			paintSoftkeys(g, (byte) 2);
			g.drawImage(titleImage, Game.instance.screenWidth >> 1, titleY, Graphics.TOP | Graphics.HCENTER);
			MenuScreen.drawVolumeBar(g, Config.volume);
		}
	}

	/**
	 * Draws the meridian map centred in the panel with the cultivation value, stats[27], in the
	 * header. A lock marker is drawn at the end of each node the unit cannot yet open, and the
	 * highlight at the cursor node. The footer describes the node, and mode 25 adds a scrolling
	 * detail popup.
	 */
	private void paintMeridianPanel(Graphics g, BattleUnit unit, int panelX, int top, int panelTop,
								 int panelEnd, int panelY, int panelHeight, int footerHeight) {
		if (unit.meridians == null) {
			return;
		}
		short mapLeft = (short) ((Game.instance.screenWidth - meridianMap.getWidth()) / 2);
		short mapTop = (short) (panelTop + (panelHeight - meridianMap.getHeight()) / 2);
		if (meridianMap != null) {
			g.drawImage(meridianMap, mapLeft, mapTop, Graphics.TOP | Graphics.LEFT);
			paintSoftkeys(g);
		}
		g.drawImage(cultivationIcon, mapLeft + (Game.instance.screenWidth / 18), (panelY - cultivationIcon.getHeight()) / 2
				+ top, Graphics.TOP | Graphics.LEFT);
		TextRenderer.drawNumber(
				g,
				characters[charIndex].stats[27],
				mapLeft + (Game.instance.screenWidth / 18) + cultivationIcon.getWidth() + 3,
				(panelY - cultivationIcon.getHeight()) / 2 + top,
				TextRenderer.digitSheet1,
				TextRenderer.digitWidth1, TextRenderer.digitHeight1, Graphics.TOP | Graphics.LEFT);
		// Every meridian whose canUnlock is false for this unit gets the lock marker at its icon
		// end position.
		if (lockMarker != null) {
			for (byte i = 0; i < unit.meridians.length; i++) {
				short[] end = Meridian.getIconEnd(unit.meridians[i].nodeId);
				if (end != null) {
					if (!unit.meridians[i].canUnlock(unit)) {
						g.drawImage(lockMarker, end[0] + mapLeft, end[1] + mapTop, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
		short[] position = Meridian.getIconStart(meridianCursor);
		// The highlight is the lock marker's size plus four label widths wide, and glow corners
		// are placed around it by paintHighlight.
		short width = (short) (lockMarker.getWidth() + (GameData.labelWidth << 2));
		short height = (short) lockMarker.getHeight();
		if (position != null) {
			paintHighlight(g, position[0] + mapLeft, position[1] + 2 + mapTop, width, height);
		}
		// A cursor that matches none of the unit's nodes ends the frame without footer text.
		byte nodeIndex = Meridian.findNodeIndex(unit, meridianCursor);
		if (nodeIndex < 0) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		if (subScreenId == 24) {
			sb.append(unit.meridians[nodeIndex].title);
			sb.append("，");
			if (unit.meridians[nodeIndex].canUnlock(unit)) {
				sb.append(unit.meridians[nodeIndex].level + "级，");
				if (Config.showMaxLevel && unit.meridians[nodeIndex].isMaxLevel()) {
					sb.append("达到顶级，");
				}
			} else {
				sb.append("尚未打通，");
			}
			sb.append(hintText(0) + "查看相关信息");
		} else if (subScreenId == 25) {
			// The popup is half the inner width plus 5 wide, reaches from panelTop down to the
			// footer in height, and is centred. The text starts at 13/10 of the box's top y.
			int boxWidth = (Game.instance.screenWidth - panelX * 2) / 2 + 5;
			int boxHeight = Game.instance.screenHeight - panelTop - footerHeight;
			int boxX = (Game.instance.screenWidth - boxWidth) / 2;
			int boxY = (Game.instance.screenHeight - boxHeight) / 2;
			paintPopupFrame(g, boxX, boxY, boxWidth, boxHeight);
			int x = boxX + TextUtil.charWidth;
			int y = boxY * 13 / 10;
			int textWidth = Game.instance.screenWidth - (x * 2);
			viewHeight = Game.instance.screenHeight - (y * 2);
			g.setClip(0, y, Game.instance.screenWidth, viewHeight);
			if (contentHeight > viewHeight) {
				g.translate(0, scrollOffset);
			}
			contentHeight = unit.meridians[nodeIndex].drawDetail(g, unit, x, y, textWidth);
			if (contentHeight > viewHeight) {
				g.translate(0, -scrollOffset);
				TextRenderer.drawScrollBar(g, boxX + boxWidth - 12, y, viewHeight - 10, ItemList.scrollBarColor,
						ItemList.scrollBarBgColor, (viewHeight) * 100 / contentHeight, Math.abs(scrollOffset) * 100
								/ (contentHeight - viewHeight), 3);
			}
			g.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
			sb.append(unit.meridians[nodeIndex].title).append("，");
			if (unit.meridians[nodeIndex].canUnlock(unit)) {
				sb.append(unit.meridians[nodeIndex].level + "级");
				// The upgrade prompt is shown only when an upgrade cost is set.
				if (unit.meridians[nodeIndex].upgradeCost > 0) {
					sb.append(new StringBuffer().append("，").append(hintText(0)).append("提升升级。").toString());
				}
			} else {
				sb.append("尚未打通。");
			}
		}

		paintCenteredText(g, sb.toString(), panelEnd);
	}

	/**
	 * Draws the equipment screen. Modes 3 and 5 show the slot column on the left and the bag items
	 * for the selected slot on the right, with mode 3 focused on the slots and mode 5 on the bag.
	 * Mode 4 shows paged details of the equipped item and mode 6 those of the selected bag item.
	 * The attribute comparison comes from the header through paintAttributes.
	 */
	private void paintEquipPanel(Graphics g, BattleUnit targetUnit, int panelX, int top, int listTop,
								 int listBottom, int listHeight) {
		try {
			paintCharacterHeader(g, targetUnit, panelX, top);
			short frameX = (short) panelX;
			short listWidth = (short) ((Game.instance.screenWidth >> 1) - frameX);
			short listY = (short) (listTop + 2);
			short columnHeight = (short) (listHeight - columnHeader.getHeight() - (screenHeight / 20));
			byte detailX = (byte) (layoutWidth / 16 + frameX);
			short titleY = (short) (listTop + Game.instance.screenHeight / 32);
			short titleWidth = (short) (Game.instance.screenWidth - (detailX << 1) - ItemList.scrollBarWidth);
			short titleHeight = (short) (listHeight - Game.instance.screenHeight / 16);
			StringBuffer sb = new StringBuffer();
			if (subScreenId != 3 && subScreenId != 5) {
				if (subScreenId == 4) {
					paintSoftkeys(g);
					// The detail panel is built and paged once per item and kept until detailPanel
					// is set back to null.
					if (targetUnit.equips[selectedSlot] != null && detailPanel == null) {
						detailPanel = new RichText();
						detailPanel.setOrigin(detailX, titleY);
						detailPanel.setSize(titleWidth, titleHeight);
						targetUnit.equips[selectedSlot].buildDescription(detailPanel, 0);
						detailPanel.computePages();
					}
					detailPanel.drawPage(g, 2);
				}
			} else {
				if (!Game.instance.hudHidden) {
					paintSoftkeys(g);
				}
				// The column title sheet is two by two: mode 3 uses frames 0 and 3 and mode 5 uses
				// frames 1 and 2, so the focused column's title looks different.
				byte frameA = subScreenId == 3 ? (byte) 0 : (byte) 1;
				byte frameB = subScreenId == 3 ? (byte) 3 : (byte) 2;
				byte frameWidth = (byte) (columnTitles.getWidth() >> 1);
				byte frameHeight = (byte) (columnTitles.getHeight() >> 1);
				g.drawImage(columnHeader, frameX, listY + 2, Graphics.TOP | Graphics.LEFT);
				// The right column header is the left one rotated 180 degrees and right-aligned at
				// the mirrored x.
				TextRenderer.drawRegion(g, columnHeader, 0, 0, columnHeader.getWidth(), columnHeader.getHeight(),
						Sprite.TRANS_ROT180, Game.instance.screenWidth - frameX, listY + 2, Graphics.TOP | Graphics.RIGHT);
				// Frames screenId - 2 and screenId - 1 of the dock sheet mark the two columns; on
				// screen 4 these are frames 2 and 3.
				TextRenderer.drawFrame(g, dockIcons, dockIcons.getWidth() / 8, dockIcons.getHeight(), screenId - 2,
						frameX, listY, Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(g, dockIcons, dockIcons.getWidth() / 8, dockIcons.getHeight(), screenId - 1,
						Game.instance.screenWidth - frameX, listY, Graphics.TOP | Graphics.RIGHT, 0);
				TextRenderer.drawFrame(g, columnTitles, frameWidth, frameHeight, frameA,
						frameX + (dockIcons.getWidth() / 8) + 3, listY + 8, Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(g, columnTitles, frameWidth, frameHeight, frameB,
						Game.instance.screenWidth - frameX - (dockIcons.getWidth() / 8) - 3, listY + 8, Graphics.TOP | Graphics.RIGHT, 0);
				layoutList(g, slotList, frameX, listY + 25, listWidth, columnHeight);
				// The bag column starts a little left of halfway between the screen centre and the
				// right inset, and has the same width and height as the slot column.
				short bagX = (short) ((Game.instance.screenWidth + frameX) / 2 - 3);
				short bagY = (short) (listY + columnHeader.getHeight());
				layoutList(g, equipLists[selectedSlot], bagX, bagY, listWidth, columnHeight);
				if (subScreenId == 3) {
					if (!Game.instance.hudHidden && popupItems == null) {
						if (characters.length > 1) {
							sb.append(new StringBuffer().append(hintText(1)).append("切换人物").toString());
						}
						sb.append(new StringBuffer().append(hintText(0)).append("操作装备").toString());
					}
				} else {
					// In bag mode the footer shows how many items of this slot type are in the bag
					// and the bag capacity.
					if (GameData.equipBag != null && GameData.equipBag[selectedSlot] != null) {
						sb.append(new StringBuffer().append(GameData.equipTypeNames[selectedSlot]).append("数量：").toString())
								.append(GameData.equipBag[selectedSlot].length);
						sb.append(" ; 装备包裹容量：").append(GameData.equipCapacity);
					}
				}
			}
			if (subScreenId == 6) {
				paintSoftkeys(g);
				if (equipLists[selectedSlot].getItemCount() > 0) {
					short id = equipLists[selectedSlot].getSelectedId();
					// Finds the bag entry whose serial matches the selected row, so the
					// description is built from the entry itself.
					short index = -1;
					for (short i = 0; GameData.equipBag != null && GameData.equipBag[selectedSlot] != null
							&& i < GameData.equipBag[selectedSlot].length; i++) {
						if (GameData.equipBag[selectedSlot][i].serial == id) {
							index = i;
							break;
						}
					}
					if (detailPanel == null) {
						detailPanel = new RichText();
						detailPanel.setOrigin(detailX, titleY);
						detailPanel.setSize(titleWidth, titleHeight);
						GameData.equipBag[selectedSlot][index].buildDescription(detailPanel, 0);
						detailPanel.computePages();
					}
					detailPanel.drawPage(g, 2);
				}
			}
			paintCenteredText(g, sb.toString(), listBottom);
			// Here the popup is centred horizontally and placed in the middle of the list height,
			// measured from the panel top.
			if (popupItems != null) {
				int popupWidth = 4 * TextUtil.charWidth + 4;
				int popupHeight = popupItems.length * TextUtil.lineHeight + 10;
				paintPopup(g, (Game.instance.screenWidth - popupWidth) / 2,
						listTop + (columnHeight - popupHeight) / 2, popupWidth, popupHeight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the artifact screen. Mode 22 shows the selected artifact's image with a name list to
	 * the right, how it is obtained or its level and owner, and a scrolling description. Mode 23
	 * shows the images of the artifacts attached to treasureCharIndex.
	 */
	private void paintArtifactPanel(Graphics g, int panelX, int top, int panelTop, int panelEnd, int panelY,
									int panelHeight) {
		StringBuffer sb = new StringBuffer();
		if (subScreenId == 22) {
			if (GameData.artifacts == null) {
				return;
			}
			if (artifactImage == null)
				return;
			short frameY = (short) (top + ((panelY - artifactImage.getHeight()) / 2));
			short frameX = (short) (layoutWidth / 8 + panelX);
			g.drawImage(artifactImage, frameX, frameY, Graphics.TOP | Graphics.LEFT);
			// The list is five characters plus padding wide. The listX expression reduces to
			// screenWidth - frameX - listWidth - screenWidth/24, which puts the list at the right
			// end of the header band.
			short listWidth = (short) (5 * TextUtil.charWidth + 10 + layoutWidth / 64);
			short listX = (short) (frameX + artifactImage.getWidth() + (Game.instance.screenWidth - (frameX << 1)
					- artifactImage.getWidth() - (listWidth + Game.instance.screenWidth / 24)));
			short listY = (short) (top + Game.instance.screenHeight / 32);
			if (treasureList == null) {
				treasureList = new ScrollList(listX, listY, listWidth, panelY - Game.instance.screenHeight / 16,
						2, 6 * TextUtil.charWidth, 16315630);
				treasureList.addItems(Artifact.names);
			}
			treasureList.paint(g, true, true, Graphics.TOP | Graphics.HCENTER);
			// Dust particles are drawn over the image, inset by 5 pixels, for an active artifact.
			if (GameData.artifacts[treasureList.selectedIndex].active) {
				GameScene.updateDust(g, frameX + 5, frameY + 5, artifactImage.getWidth() - 10,
						artifactImage.getHeight() - 10, 10, 0, 0);
			}
			byte textHeight = (byte) (Game.instance.screenHeight * 3 / 64);
			short infoX = (short) ((Game.instance.screenWidth - (TextUtil.charWidth << 3)) / 2);
			short infoY = (short) (panelTop + textHeight);
			if (levelLabel != null && TextRenderer.digitSheet1 != null && ownerLabel != null) {
				String title = "";
				if (!GameData.artifacts[treasureList.selectedIndex].active) {
					short typeIndex = Artifact
							.indexOfId(GameData.artifacts[treasureList.selectedIndex].typeId);
					if (typeIndex >= 0) {
						// For an inactive artifact the first source value picks one of four
						// labels: 3, 4 and 1 each have their own text and any other value uses the
						// fourth.
						short extra1 = Artifact.sources[typeIndex][0];
						if (extra1 == 3) {
							title = "宝箱获取";
						} else if (extra1 == 4) {
							title = "剧情获取";
						} else {
							if (extra1 == 1) {
								title = "短信购买";
							} else {
								title = "银两购买";
							}
						}
					}
					TextRenderer.drawOutlinedString(g, title, (Game.instance.screenWidth - (title.length() * TextUtil.charWidth)) >> 1,
							infoY, 0, 16777215, Graphics.TOP | Graphics.LEFT);
					sb.append(new StringBuffer().append(hintText(0)).append("获取该灵宝").toString());
				} else {
					g.drawImage(levelLabel, infoX, infoY, Graphics.TOP | Graphics.LEFT);
					// The owner label follows the level digits with a 3-pixel gap, and the owner
					// name follows the label.
					short frameX2 = (short) (infoX + levelLabel.getWidth() + 2);
					byte level = GameData.artifacts[treasureList.selectedIndex].level;
					TextRenderer.drawNumber(g, level, frameX2, infoY, TextRenderer.digitSheet1, TextRenderer.digitWidth1,
							TextRenderer.digitHeight1, Graphics.TOP | Graphics.LEFT);
					short ownerX = (short) (frameX2 + (TextRenderer.digitCount(level) * TextRenderer.digitWidth1) + 3);
					g.drawImage(ownerLabel, ownerX, infoY, Graphics.TOP | Graphics.LEFT);
					short index = GameData.findRoleIndex(GameData.artifacts[treasureList.selectedIndex].ownerId);
					String owner = null;
					if (index >= 0) {
						owner = GameData.roleNames[index];
					}
					String ownerName;
					// The prompt depends on ownership: an owned artifact offers removal and an
					// unowned one offers attaching it to a character.
					if (owner != null) {
						ownerName = owner;
						sb.append(new StringBuffer().append(hintText(0)).append("卸下该灵宝").toString());
					} else {
						ownerName = "无";
						sb.append(new StringBuffer().append(hintText(0)).append("给人物附上该灵宝").toString());
					}
					TextRenderer.drawOutlinedString(g, ownerName, (short) (ownerX + ownerLabel.getWidth() + 2), infoY - 3, 0,
							16777215, Graphics.TOP | Graphics.LEFT);
				}
			}
			short lineX = (short) (Game.instance.screenWidth / 12);
			short lineY = (short) (infoY + ownerLabel.getHeight() + Game.instance.screenHeight / 32);
			TextRenderer.drawLine(g, lineX, lineY, Game.instance.screenWidth - (lineX << 1));
			short detailY = (short) (lineY + Game.instance.screenHeight / 32);
			// The description panel is built once for the selected artifact and must be set back
			// to null before another selection's text will be shown.
			if (detailPanel == null) {
				detailPanel = new RichText();
				detailPanel.setOrigin(panelX, detailY);
				detailPanel.setSize(Game.instance.screenWidth - panelX * 2,
						panelHeight - Game.instance.screenHeight * 3 / 16);
				GameData.artifacts[treasureList.selectedIndex].describe(detailPanel);
			}
			detailPanel.drawScrolling(g, 0, 2);
			if (popupItems != null) {
				short popupWidth = (short) ((4 * TextUtil.charWidth) + 4);
				short popupHeight = (short) (popupItems.length * TextUtil.lineHeight + 10);
				paintPopup(g, (short) ((Game.instance.screenWidth - popupWidth) >> 1),
						(short) ((Game.instance.screenHeight - popupHeight) >> 1), popupWidth, popupHeight);
			}
			paintSoftkeys(g);
		} else if (subScreenId == 23) {
			if (!Game.instance.hudHidden) {
				paintSoftkeys(g);
			}
			paintCharacterHeader(g, characters[treasureCharIndex], panelX, top);
			if (artifactImages != null) {
				for (int i = 0; i < artifactImages.length; i++) {
					if (artifactImages[i] != null) {
						int frameGapX = layoutWidth / 12;
						int frameY = (panelHeight - Game.instance.screenHeight / 32 - artifactImages[i]
								.getHeight()) / 2;
						// Images are laid out in a row centred as if there were two of the first
						// image's width: a 240 screen with 80-pixel images and a 20-pixel gap puts
						// them at x 30 and 130.
						g.drawImage(artifactImages[i],
								i * (frameGapX + artifactImages[i].getWidth())
										+ (Game.instance.screenWidth - ((artifactImages[0].getWidth() << 1) + frameGapX)) / 2,
								panelTop + frameY, Graphics.TOP | Graphics.LEFT);
					}
				}
			} else {
				g.setColor(9308168);
				g.drawString("该人物未附任何灵宝", (Game.instance.screenWidth - (TextUtil.charWidth * 9)) >> 1,
						panelTop + Game.instance.screenHeight / 16, Graphics.TOP | Graphics.LEFT);
			}
			sb.append(new StringBuffer().append(hintText(0)).append("给当前人物附上该灵宝").toString());
			if (characters.length > 1) {
				sb.append(new StringBuffer().append(hintText(1)).append("切换人物").toString());
			}

		}
		paintCenteredText(g, sb.toString(), panelEnd);
	}

	/**
	 * Draws the header for the given unit on screens 2 to 6. It shows the name image and level, an
	 * animated frame with the face, and the HP, MP and third bars (or skill points on screen 3),
	 * plus the attribute block on screen 4 or bag mode 12 and the side decorations. It reads the
	 * panelTop and panelY fields, so paint must have set the layout first.
	 */
	private void paintCharacterHeader(Graphics g, BattleUnit targetUnit, int panelX, int panelY) {
		if (screenId == 2 || screenId == 3 || screenId == 4 || screenId == 5 || screenId == 6) {
			// The name image path is built from the unit id, and the level is drawn right-aligned
			// just before the level suffix at the mirrored x.
			nameImage = ImageLoader.load(new StringBuffer().append("/sys/s_name").append(targetUnit.id).append(".png")
					.toString(), 0);
			int nameX = panelX + (layoutWidth / 4);
			int nameY = panelY + (Game.instance.screenHeight / 26) - 2;
			int level = targetUnit.stats[0];
			int right = Game.instance.screenWidth - nameX;
			if (nameImage != null) {
				g.drawImage(nameImage, nameX, nameY, Graphics.TOP | Graphics.LEFT);
			}
			TextRenderer.drawNumber(g, level, right - levelSuffix.getWidth(), nameY, TextRenderer.digitSheet1,
					TextRenderer.digitWidth1, TextRenderer.digitHeight1, Graphics.TOP | Graphics.RIGHT);
			g.drawImage(levelSuffix, right, nameY, Graphics.TOP | Graphics.RIGHT);
		}
		AnimatedSprite sprite = null;
		// Stats, artifacts and bag target mode 13 use the general header animation, the skill
		// screen its own, and other screens none, which also skips the bars.
		if (screenId == 2 || (screenId == 5 && subScreenId == 13) || screenId == 6) {
			sprite = headerAnim;
		} else if (screenId == 3) {
			sprite = skillHeaderAnim;
		}
		int x;
		int barX = x = panelX + (layoutWidth * 5 / 48);
		short fitWidth = 0;
		short fitHeight = 0;
		if (sprite != null) {
			// The first frame's bounds give the sprite's width and height at indexes 2 and 3, and
			// the bars start after that width.
			short[] bounds = sprite.findRects(0, 0);
			if (bounds != null) {
				fitWidth = bounds[2];
				fitHeight = bounds[3];
			}
			barX += fitWidth;
			// The sprite is centred vertically in the gap between the bottom of the name image and
			// panelTop.
			int spriteY = (panelTop - (panelY + screenHeight / 32 + nameImage.getHeight()) - fitHeight) / 2 + panelY
					+ screenHeight / 32 + nameImage.getHeight();
			int width = Game.instance.screenWidth - (x << 1) - fitWidth + 10;
			// The bars are stacked at offsets 11, 28 and 45 below the sprite top, each starting 10
			// pixels before the end of the sprite.
			paintBar(g, targetUnit, width, barX - 10, spriteY + 11, TextRenderer.digitSheet2, TextRenderer.digitSheet2,
					TextRenderer.digitWidth2, TextRenderer.digitHeight2, 1, true);
			paintBar(g, targetUnit, width, barX - 10, spriteY + 11 + 8 + 9, TextRenderer.digitSheet3, TextRenderer.digitSheet3,
					TextRenderer.digitWidth3, TextRenderer.digitHeight3, 2, true);
			if (screenId == 2 || subScreenId == 13 || screenId == 6) {
				paintBar(g, targetUnit, width, barX - 10, spriteY + 11 + 18 + 16, TextRenderer.digitSheet4,
						TextRenderer.digitSheet4, TextRenderer.digitWidth4, TextRenderer.digitHeight4, 3, true);
			} else if (screenId == 3 && skillPointLabel != null) {
				// On the skill screen the third bar is replaced by the skill point count, placed
				// two 32nds of the screen height above panelTop.
				int slotX = panelX + layoutWidth / 2;
				int slotY = panelTop - ((screenHeight << 1) / 32);
				g.drawImage(skillPointLabel, slotX, slotY, Graphics.TOP | Graphics.LEFT);
				TextRenderer.drawNumber(g, characters[charIndex].stats[28], slotX + skillPointLabel.getWidth() + 2, slotY,
						TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1, Graphics.TOP | Graphics.LEFT);
			}
			if (sprite != null) {
				sprite.setPosition(x, spriteY);
				faceImage = ImageLoader.load(new StringBuffer().append("/face/sys").append(targetUnit.id).append(".jpg")
						.toString(), 0);
				if (faceImage != null) {
					g.drawImage(faceImage, x + 2, spriteY + 2, Graphics.TOP | Graphics.LEFT);
				}
				sprite.paint(g);
				// The header frame animation advances on every third frame.
				if (Game.instance.frameCounter % 3 == 0) {
					sprite.advance(true);
				}
			}
		}

		if (screenId == 4 || (screenId == 5 && subScreenId == 12)) {
			paintAttributes(g, targetUnit, panelX + (layoutWidth * 3 / 24), screenHeight * 5 / 32);
		}
		if (sideDecor != null) {
			// The two halves of the decoration image sit left and right of the frame, vertically
			// centred in the header band and pushed outward by sideInset.
			TextRenderer.drawRegion(g, sideDecor, 0, 0, sideDecor.getWidth() / 2, sideDecor.getHeight(), 0,
					borderMargin + 20 - Game.instance.sideInset, (this.panelY - topOffset) / 2 + topOffset, Graphics.TOP | Graphics.RIGHT);
			TextRenderer.drawRegion(g, sideDecor, sideDecor.getWidth() / 2, 0, sideDecor.getWidth() / 2,
					sideDecor.getHeight(), 0, Game.instance.screenWidth - borderMargin - 20 + Game.instance.sideInset,
					(this.panelY - topOffset) / 2 + topOffset, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws the softkey labels given by keys across the bottom of the screen.
	 */
	public static void paintSoftkeys(Graphics g, byte keys) {
		TextRenderer.drawSoftkeys(g, keys, 0, Game.instance.screenHeight, Game.instance.screenWidth,
				Game.instance.screenHeight);
	}

	/**
	 * Uses softkey code 3, the value most screens pass; the help text and volume screens pass 2
	 * instead.
	 */
	public static void paintSoftkeys(Graphics g) {
		TextRenderer.drawSoftkeys(g, (byte) 3, 0, Game.instance.screenHeight, Game.instance.screenWidth,
				Game.instance.screenHeight);
	}

	/**
	 * Marks a rectangle with glow pieces at all four corners.
	 */
	public static void paintHighlight(Graphics g, int x, int y, int width, int height) {
		paintGlow(g, x, y, width, height, true, true, 4);
	}

	/**
	 * Draws the corner pieces of a 2-by-2 glow sheet around a rectangle enlarged by 4 pixels on
	 * each side. On every seventh frame the corners move out by 1 pixel. corners counts how many
	 * are drawn in this order: top-left, top-right, bottom-left, bottom-right.
	 */
	private static void paintGlow(Graphics g, int x, int y, int width, int height, boolean applyFrameAdjust,
									boolean finalCheck, int corners) {
		glowImage = TextRenderer.loadImage(glowImage, "/sys/s_a6.png");
		int offset = 0;
		if (Game.instance.frameCounter % 7 == 0) {
			offset = 1;
		}
		int glowW = glowImage.getWidth() / 2;
		int glowH = glowImage.getHeight() / 2;
		x -= 4;
		y -= 4;
		width += 8;
		height += 8;
		if (corners == 1 || corners == 2 || corners == 3 || corners == 4) {
			TextRenderer.drawRegion(g, glowImage, 0, 0, glowW, glowH, 0, x - offset, y - offset, Graphics.TOP | Graphics.LEFT);
		}
		if (corners == 2 || corners == 3 || corners == 4) {
			TextRenderer.drawRegion(g, glowImage, glowW, 0, glowW, glowH, 0, x + width + offset, y - offset, Graphics.TOP | Graphics.RIGHT);
		}
		if (corners == 3 || corners == 4) {
			TextRenderer.drawRegion(g, glowImage, 0, glowH, glowW, glowH, 0, x - offset, y + height + offset, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (corners == 4) {
			TextRenderer.drawRegion(g, glowImage, glowW, glowH, glowW, glowH, 0, x + width + offset, y + height
					+ offset, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/**
	 * Fits a one-column list into a box: rows are the height divided by the item height, and the
	 * item height is then stretched to fill the box, so 150 pixels with 40-pixel items gives 3
	 * rows of 50.
	 */
	private static void layoutList(Graphics g, ItemList list, int x, int y, int width, int height) {
		list.setPosition(x, y);
		list.setColumns(1);
		list.setItemWidth(width - ItemList.scrollBarWidth - 4);
		list.setRows(height / list.itemHeight);
		if ((list.rows * list.columns) > list.rows) {
			list.rows /= list.columns;
		}
		list.setItemHeight(height / list.rows);
		list.setSize(width, height);
		list.paint(g);
	}

	/**
	 * Moves the shared scroll offset by one line, at most 16 pixels. UP moves toward 0 and DOWN
	 * moves toward -(contentHeight - viewHeight). With content 300, view 200 and step 16 the
	 * offset goes 0, -16, ... -96, then stops at -100. When nothing overflows it does nothing.
	 */
	public static void scrollContent(int direction) {
		byte labelHeight = 16;
		if (TextUtil.lineHeight < 16) {
			labelHeight = (byte) TextUtil.lineHeight;
		}
		if (direction == Canvas.UP) {
			if (contentHeight > viewHeight) {
				scrollOffset += labelHeight;
				if (scrollOffset > 0) {
					scrollOffset = 0;
				}
			}
		} else if (direction == Canvas.DOWN) {
			if (contentHeight > viewHeight) {
				scrollOffset -= labelHeight;
				if (scrollOffset < -(contentHeight - viewHeight)) {
					scrollOffset = -(contentHeight - viewHeight);
				}
			}
		}
	}

	/**
	 * Star selects the previous party member and pound the next, wrapping at both ends; other keys
	 * are ignored.
	 */
	public static void changeCharacter(int keyCode) {
		if (keyCode == Canvas.KEY_STAR) {
			if (charIndex > 0) {
				charIndex--;
			} else {
				charIndex = (byte) (characters.length - 1);
			}
		} else if (keyCode == Canvas.KEY_POUND) {
			if (charIndex < characters.length - 1) {
				charIndex++;
			} else {
				charIndex = 0;
			}
		}
	}

	/**
	 * Draws a framed bar and fills it in proportion to a unit stat: type 1 is current against max
	 * HP, type 2 current against max MP and type 3 stats[1] against stats[2]. Type 0 draws only
	 * the empty frame. With showLabel the values are drawn above the bar.
	 */
	public static void paintBar(Graphics g, BattleUnit targetUnit, int width, int frameX, int y, Image baseImage,
								Image resourceImage, int resourceWidth, int resourceHeight, int resourceType, boolean showLabel) {
		short fillWidth = 0;
		if (resourceType == 1) {
			// The fill is stat * (width - 4) / max: 30 of 120 HP on an 84-pixel bar fills 30 * 80
			// / 120 = 20 pixels.
			fillWidth = (short) (targetUnit.stats[3] * (width - 4) / targetUnit.getMaxHp());
		} else if (resourceType == 2) {
			fillWidth = (short) (targetUnit.stats[5] * (width - 4) / targetUnit.getMaxMp());
		} else if (resourceType == 3) {
			fillWidth = (short) (targetUnit.stats[1] * (width - 4) / targetUnit.stats[2]);
		}
		// A nonzero stat that rounds down to no width still gets 1 pixel, so a small remainder
		// stays visible.
		if (fillWidth == 0) {
			if (resourceType == 1 && targetUnit.stats[3] > 0) {
				fillWidth = 1;
			} else if (resourceType == 2 && targetUnit.stats[5] > 0) {
				fillWidth = 1;
			} else if (resourceType == 3 && targetUnit.stats[1] > 0) {
				fillWidth = 1;
			}
		}
		g.setColor(689585);
		g.drawRect(frameX, y, width, 8 - 1);
		g.setColor(3155275);
		g.drawRect(frameX + 1, y + 1, width - 2, 6 - 1);
		g.setColor(2114704);
		g.fillRect(frameX + 2, y + 2, width - 3, 5 - 1);
		g.setColor(551822);
		g.drawLine(frameX, y, frameX + width, y);
		if (resourceType == 0) {
			return;
		}
		g.setColor(3092273);
		g.fillRect(frameX + 2, y + 2, width - 3, 5 - 1);
		if (fillWidth > 0 && resourceType == 1) {
			// low health blinks between two colours
			if (targetUnit.stats[3] < targetUnit.getMaxHp() / 2) {
				if (flashPhase == 0) {
					g.setColor(14287365);
				} else {
					g.setColor(16776960);
				}
				// flashTimer counts 0 to 10, so the blink phase flips every 11 frames.
				if (flashTimer < 10) {
					flashTimer++;
				} else {
					flashTimer = 0;
					flashPhase++;
					if (flashPhase >= 2) {
						flashPhase = 0;
					}
				}
			} else {
				g.setColor(13120016);
			}
			g.fillRect(frameX + 2, y + 2, fillWidth + 1, 5 - 1);
		}
		if (fillWidth > 0 && resourceType == 2) {
			g.setColor(360153);
			g.fillRect(frameX + 2, y + 2, fillWidth + 1, 5 - 1);
		}

		if (fillWidth > 0 && resourceType == 3) {
			g.setColor(6735362);
			g.fillRect(frameX + 2, y + 2, fillWidth + 1, 5 - 1);
		}
		if (!showLabel) {
			return;
		}
		// The labels sit 7 pixels above the bar. In world subMode 2 they centre on a point 30
		// pixels in; elsewhere they centre on the bar's middle.
		y -= 7;
		int labelX;
		if (Game.instance.world.subMode == 2) {
			labelX = frameX + 30;
		} else {
			labelX = frameX + width / 2;
		}
		// On screens other than 128 wide the label is current, a separator (frame 11 of a 14-frame
		// digit sheet) and max. On 128-wide screens only the current value is drawn, right-aligned
		// at the bar end.
		if (Game.instance.screenWidth != 128) {
			TextRenderer.drawFrame(g, resourceImage, resourceImage.getWidth() / 14,
					resourceImage.getHeight(), 11, labelX + 2, y, Graphics.TOP | Graphics.RIGHT, 0);
		}
		if (Game.instance.screenWidth != 128) {
			if (resourceType == 1) {
				TextRenderer.drawNumber(g, targetUnit.stats[3], labelX - 2, y, resourceImage, resourceWidth, resourceHeight, Graphics.TOP | Graphics.RIGHT);
				if (!showingGains) {
					TextRenderer.drawNumber(g, targetUnit.getMaxHp(), labelX + 2, y, baseImage, resourceWidth, resourceHeight,
							Graphics.TOP | Graphics.LEFT);
				} else {
					paintStatGain(g, baseImage, resourceWidth, resourceHeight, labelX + 2, y, 8);
				}
			} else if (resourceType == 2) {
				TextRenderer.drawNumber(g, targetUnit.stats[5], labelX - 2, y, resourceImage, resourceWidth, resourceHeight,
						Graphics.TOP | Graphics.RIGHT);
				if (!showingGains) {
					TextRenderer.drawNumber(g, targetUnit.getMaxMp(), labelX + 2, y, baseImage, resourceWidth, resourceHeight,
							Graphics.TOP | Graphics.LEFT);
				} else {
					paintStatGain(g, baseImage, resourceWidth, resourceHeight, labelX + 2, y, 9);
				}
			} else if (resourceType == 3) {
				TextRenderer
						.drawNumber(g, targetUnit.stats[1], labelX - 2, y, resourceImage, resourceWidth, resourceHeight, Graphics.TOP | Graphics.RIGHT);
				TextRenderer.drawNumber(g, targetUnit.stats[2], labelX + 2, y, baseImage, resourceWidth, resourceHeight, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			if (resourceType == 1) {
				TextRenderer
						.drawNumber(g, targetUnit.stats[3], frameX + width, y, resourceImage, resourceWidth, resourceHeight, Graphics.TOP | Graphics.RIGHT);
			} else if (resourceType == 2) {
				TextRenderer
						.drawNumber(g, targetUnit.stats[5], frameX + width, y, resourceImage, resourceWidth, resourceHeight, Graphics.TOP | Graphics.RIGHT);
			} else if (resourceType == 3) {
				TextRenderer.drawNumber(g, targetUnit.stats[1], frameX + width, y, resourceImage, resourceWidth, resourceHeight,
						Graphics.TOP | Graphics.RIGHT);
			}
		}
	}

	/**
	 * Opens the screen for the dock slot under the cursor when on the dock, then loads whatever
	 * screenId is current, so on other screens it reloads the current screen.
	 */
	public final void enterSelected() {
		loaded = false;
		if (screenId == 1) {
			if (menuCursor == 0) {
				screenId = 2;
			} else if (menuCursor == 1) {
				screenId = 3;
			} else if (menuCursor == 2) {
				screenId = 4;
			} else if (menuCursor == 3) {
				screenId = 5;
			} else if (menuCursor == 5) {
				screenId = 7;
			} else if (menuCursor == 7) {
				screenId = 9;
			} else if (menuCursor == 4) {
				screenId = 6;
			} else if (menuCursor == 6) {
				screenId = 8;
			}
		}
		loadScreen();
	}

	/**
	 * Returns to the dock without loading anything; loadScreen must run before the dock is painted
	 * again.
	 */
	public static void resetScreen() {
		screenId = 1;
	}

	/**
	 * Moves the dock cursor right, wrapping from 7 to 0, and restarts the label slide. Other
	 * screens ignore it.
	 */
	public final void selectNext() {
		if (screenId == 1) {
			if (menuCursor < 7) {
				menuCursor++;
			} else {
				menuCursor = 0;
			}
			revealOffset = 0;
			revealDone = false;
		}
	}

	/**
	 * Moves the dock cursor left, wrapping from 0 to 7, and restarts the label slide.
	 */
	public final void selectPrevious() {
		if (screenId == 1) {
			if (menuCursor > 0) {
				menuCursor--;
			} else {
				menuCursor = 7;
			}
			revealOffset = 0;
			revealDone = false;
		}
	}

	/**
	 * Moves the item in the selected slot to the end of that slot's bag, empties the slot,
	 * rebuilds both equipment lists and recomputes the character's stats. A slot that is empty or
	 * has itemId 0 is left unchanged.
	 */
	public final void unequipItem() {
		if (characters[charIndex].equips[selectedSlot] != null
				&& characters[charIndex].equips[selectedSlot].itemId > 0) {
			GameData.equipBag[selectedSlot] = GameData.appendEquip(GameData.equipBag[selectedSlot],
					characters[charIndex].equips[selectedSlot]);
			characters[charIndex].equips[selectedSlot] = null;
			refreshSlotList();
			refreshEquipLists();
			GameData.syncPartyStats(new BattleUnit[]{characters[charIndex]});
		}
	}


	/**
	 * Tests the bag item selected in the right column against the current character. The first
	 * requirement result must hold; the second counts only while the item's checkRequirements flag
	 * is set, which a forced equip clears.
	 */
	public final boolean canEquip() {
		short serial = equipLists[selectedSlot].getSelectedId();
		int index = -1;
		for (int row = 0; GameData.equipBag != null && GameData.equipBag[selectedSlot] != null
				&& row < GameData.equipBag[selectedSlot].length; row++) {
			if (GameData.equipBag[selectedSlot][row].serial == serial) {
				index = row;
				break;
			}
		}
		boolean allowed = true;
		if (!GameData.equipBag[selectedSlot][index].checkEquipRequirements(characters[charIndex])[0]) {
			allowed = false;
		}
		if (GameData.equipBag[selectedSlot][index].checkRequirements
				&& !GameData.equipBag[selectedSlot][index].checkEquipRequirements(characters[charIndex])[1]) {
			allowed = false;
		}
		return allowed;
	}

	/**
	 * Swaps the selected bag item into the current slot. The bag entry is removed before the old
	 * item is added at the end, so the found index still points at the chosen item when it is
	 * removed. It then recomputes stats, rebuilds both lists and returns to slot mode 3.
	 */
	public final void equipItem() {
		short serial = equipLists[selectedSlot].getSelectedId();
		int index = -1;
		for (int row = 0; GameData.equipBag != null && GameData.equipBag[selectedSlot] != null
				&& row < GameData.equipBag[selectedSlot].length; row++) {
			if (GameData.equipBag[selectedSlot][row].serial == serial) {
				index = row;
				break;
			}
		}
		if (forceEquip) {
			GameData.equipBag[selectedSlot][index].checkRequirements = false;
			forceEquip = false;
		}
		short oldId = 0;
		EquipData oldEquip = null;
		if (characters[charIndex].equips[selectedSlot] != null) {
			oldId = characters[charIndex].equips[selectedSlot].itemId;
			oldEquip = characters[charIndex].equips[selectedSlot];
		}
		characters[charIndex].equips[selectedSlot] = new EquipData();
		characters[charIndex].equips[selectedSlot] = GameData.equipBag[selectedSlot][index];
		GameData.equipBag[selectedSlot] = GameData.removeEquip(GameData.equipBag[selectedSlot], index);
		if (oldId > 0) {
			GameData.equipBag[selectedSlot] = GameData.appendEquip(GameData.equipBag[selectedSlot], oldEquip);
		}
		GameData.syncPartyStats(new BattleUnit[]{characters[charIndex]});
		refreshSlotList();
		refreshEquipLists();
		subScreenId = 3;
	}

	/**
	 * Builds one row per equipment slot. A filled slot shows the item name, enhance level, icon
	 * and a quality colour from QUALITY_COLORS[quality - 1], so quality starts at 1. An empty slot
	 * shows the slot type name with the empty-slot icon and id 0. selectedSlot is then clamped to
	 * the rows.
	 */
	public final void refreshSlotList() {
		if (slotList == null) {
			slotList = new ItemList();
			slotList.mode = Config.defaultItemType;
			slotList.showCount = 0;
		} else {
			slotList.clear();
		}
		slotList.highlightSelected = true;
		// Filled slots whose item id has no type entry add no row, so row indexes then no longer
		// match slot indexes.
		for (short index = 0; characters[charIndex].equips != null && index < characters[charIndex].equips.length; index++) {
			if (characters[charIndex].equips[index] != null) {
				short typeIndex = EquipData.indexOfId(characters[charIndex].equips[index].itemId);
				if (typeIndex >= 0) {
					Image image = EquipData.getIcon(EquipData.iconInfo[typeIndex][0]);
					byte iconW = EquipData.getIconSize(EquipData.iconInfo[typeIndex][0])[0];
					byte iconH = EquipData.getIconSize(EquipData.iconInfo[typeIndex][0])[1];
					byte iconFrame = (byte) (EquipData.iconInfo[typeIndex][1] - 1);
					int color = EquipData.QUALITY_COLORS[characters[charIndex].equips[index].quality - 1];
					slotList.addItem(new StringBuffer().append(EquipData.itemNames[typeIndex])
							.append("+").append(characters[charIndex].equips[index].enhanceLevel).toString(),
							image, iconW, iconH, iconFrame, characters[charIndex].equips[index].serial, 1,
							color);
				}
			} else {
				String text = new StringBuffer().append(GameData.equipTypeNames[index]).append("(无)").toString();
				slotList.addItem(text, emptySlotIcon, emptySlotIcon.getWidth(), emptySlotIcon.getHeight(), 0, 0, 1,
						0x373737);
			}
		}
		if (slotList.getItemCount() > 0) {
			slotList.selected = 0;
			if (selectedSlot >= slotList.getItemCount()) {
				selectedSlot = (byte) (slotList.getItemCount() - 1);
			} else {
				slotList.selected = selectedSlot;
			}
			slotList.selected = selectedSlot;
		}
	}

	/**
	 * Rebuilds only the bag list for selectedSlot. Items whose class restriction list does not
	 * contain the character's id, and items with unknown ids, are left out. Items that the
	 * character fails canEquip for are greyed. The previous selection is kept and clamped:
	 * selection 5 in a 3-item list becomes 2.
	 */
	public final void refreshEquipLists() {
		if (equipLists == null) {
			equipLists = new ItemList[8];
		}
		if (equipLists[selectedSlot] == null) {
			equipLists[selectedSlot] = new ItemList();
			equipLists[selectedSlot].mode = Config.defaultItemType;
			equipLists[selectedSlot].showCount = 0;
		} else {
			equipLists[selectedSlot].clear();
		}
		equipLists[selectedSlot].highlightSelected = false;
		for (short index = 0; GameData.equipBag != null && GameData.equipBag[selectedSlot] != null
				&& index < GameData.equipBag[selectedSlot].length; index++) {
			short typeIndex = EquipData.indexOfId(GameData.equipBag[selectedSlot][index].itemId);
			boolean isEquip = true;
			if (typeIndex >= 0 && EquipData.classRestrictions != null && EquipData.classRestrictions[typeIndex] != null) {
				if (!TextUtil.contains(EquipData.classRestrictions[typeIndex], characters[charIndex].id)) {
					isEquip = false;
				} else {
					isEquip = true;
				}
			}
			if (!isEquip || typeIndex < 0) {
				continue;
			}
			Image image = EquipData.getIcon(EquipData.iconInfo[typeIndex][0]);
			byte iconW = EquipData.getIconSize(EquipData.iconInfo[typeIndex][0])[0];
			byte iconH = EquipData.getIconSize(EquipData.iconInfo[typeIndex][0])[1];
			byte iconFrame = (byte) (EquipData.iconInfo[typeIndex][1] - 1);
			int color = EquipData.QUALITY_COLORS[GameData.equipBag[selectedSlot][index].quality - 1];
			if (!GameData.equipBag[selectedSlot][index].canEquip(characters[charIndex])) {
				color = 0x666666;
			}
			equipLists[selectedSlot].addItem(new StringBuffer().append(EquipData.itemNames[typeIndex]).append("+")
					.append(GameData.equipBag[selectedSlot][index].enhanceLevel).toString(), image, iconW, iconH,
					iconFrame, GameData.equipBag[selectedSlot][index].serial, 1, color);
		}
		if (equipLists[selectedSlot].getItemCount() <= 0 || equipLists[selectedSlot].selected < 0) {
			equipLists[selectedSlot].selected = 0;
		} else if (equipLists[selectedSlot].selected >= equipLists[selectedSlot].getItemCount()) {
			equipLists[selectedSlot].selected = (byte) (equipLists[selectedSlot].getItemCount() - 1);
		}
	}

	/**
	 * Reloads item data and lists every bag entry with a known id, except category 4, which goes
	 * to the special tab. Each row carries the item id and its count, and listCursor is clamped
	 * and selected as in the other lists.
	 */
	public final void refreshItemList() {
		GameData.loadItemData();
		if (itemList == null) {
			itemList = new ItemList();
			itemList.mode = Config.defaultItemType;
			itemList.showCount = 1;
		} else {
			itemList.clear();
		}
		for (short i = 0; GameData.itemBag != null && i < GameData.itemBag.length; i++) {
			short index = GameData.findItemIndex(GameData.itemBag[i][0]);
			if (index < 0 || GameData.itemCategories[index] == 4) {
				continue;
			}
			Image image = EquipData.getIcon(GameData.itemIcons[index][0]);
			byte iconW = EquipData.getIconSize(GameData.itemIcons[index][0])[0];
			byte iconH = EquipData.getIconSize(GameData.itemIcons[index][0])[1];
			byte iconFrame = (byte) (GameData.itemIcons[index][1] - 1);
			itemList.addItem(GameData.itemNames[index], image, iconW, iconH, iconFrame, GameData.itemBag[i][0],
					GameData.itemBag[i][1], 0x373737);
		}
		if (itemList.getItemCount() > 0) {
			itemList.selected = 0;
			if (listCursor >= itemList.getItemCount()) {
				listCursor = (short) (itemList.getItemCount() - 1);
			} else {
				itemList.selected = listCursor;
			}
			itemList.selected = listCursor;
		}
	}

	/**
	 * Parses help topics once: each tab-separated row between the "help:" and "end" markers gives
	 * a title and its text, appended in file order to the two parallel arrays.
	 */
	public final void loadHelp() {
		if (helpTitles != null && helpTexts != null) {
			return;
		}
		String[][] items = TextUtil.parseTable(TextUtil.readText("/bin/help.txt"), "help:", "end", null, "\t");
		for (int i = 0; items != null && i < items.length; i++) {
			helpTitles = TextUtil.append(helpTitles, items[i][0]);
			helpTexts = TextUtil.append(helpTexts, items[i][1]);
		}
	}

	/**
	 * Draws the popup rows inside a frame. The selected row is outlined and the others are drawn
	 * plain, all centred on the frame's middle.
	 */
	private static void paintPopup(Graphics g, int x, int y, int width, int height) {
		if (popupItems == null) {
			return;
		}
		paintPopupFrame(g, x, y, width, height);
		int textY = y + 5;
		for (byte i = 0; i < popupItems.length; i++) {
			if (i == popupSelection) {
				TextRenderer.drawOutlinedString(g, popupItems[i], x + width / 2, textY + TextUtil.lineHeight * i, 16769628,
						15626775, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.setColor(0x373737);
				g.drawString(popupItems[i], x + width / 2, textY + TextUtil.lineHeight * i, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	public static void clearPopup() {
		popupSelection = 0;
		popupItems = null;
	}

	/**
	 * Draws the popup background with three outline rectangles: one inside the box, one on its
	 * edge and one just outside it.
	 */
	public static void paintPopupFrame(Graphics g, int x, int y, int width, int height) {
		TextRenderer.drawSegment(g, x, y, width, height, 0, null, "/sys/s_bg1.png");
		g.setColor(16774048);
		g.drawRect(x + 1, y + 1, width - 2, height - 2);
		g.setColor(15004918);
		g.drawRect(x, y, width, height);
		g.setColor(0x4D4E);
		g.drawRect(x - 1, y - 1, width + 2, height + 2);
	}

	/**
	 * Draws hint text wrapped in the footer band below footerTop, inset by an eighth of the width
	 * on both sides and vertically centred. With height 320, footerTop 290 and 16-pixel lines it
	 * starts at y 297. Empty text is skipped.
	 */
	public static void paintCenteredText(Graphics g, String text, int footerTop) {
		if (!"".equals(text)) {
			int frameX = (Game.instance.screenWidth / 8);
			short frameY = TextUtil.lineHeight;
			TextRenderer.drawText(g, text, frameX, ((Game.instance.screenHeight - footerTop) - frameY) / 2 + footerTop,
					Game.instance.screenWidth - (frameX * 2), frameY, 8, 1, 3618615);
		}
	}


	/**
	 * Loads the image of the artifact selected in the list, or of the first one before the list
	 * exists. An inactive artifact's bytes go through ImageCodec before the Image is built, while
	 * an active one is loaded directly. Unknown type ids leave the previous image in place.
	 */
	public final void loadArtifactImage() {
		byte index;
		if (treasureList == null) {
			index = 0;
		} else {
			index = treasureList.selectedIndex;
		}
		short treasureIndex = Artifact.indexOfId(GameData.artifacts[index].typeId);
		if (treasureIndex >= 0) {
			if (!GameData.artifacts[index].active) {
				byte[] imageData = ImageLoader.readBytes(Artifact.imagePaths[treasureIndex], 1);
				byte[] pixels = ImageCodec.decode(imageData, null);
				artifactImage = Image.createImage(pixels, 0, pixels.length);
				return;
			}
			artifactImage = ImageLoader.load(Artifact.imagePaths[treasureIndex], 1);
		}
	}

	/**
	 * Collects the ids of artifacts owned by treasureCharIndex and loads one image per id. Ids
	 * with no type entry leave a null slot, which paintArtifactPanel skips. No owned artifacts
	 * leaves the array null and shows the empty message.
	 */
	public final void loadTreasureImages() {
		treasureIds = null;
		treasureIds = Artifact.getIdsByOwner(characters[treasureCharIndex].id);
		artifactImages = null;
		if (treasureIds != null) {
			artifactImages = new Image[treasureIds.length];
			for (int i = 0; i < treasureIds.length; i++) {
				short index;
				index = Artifact.indexOfId(treasureIds[i]);
				if (index >= 0) {
					artifactImages[i] = ImageLoader.load(Artifact.imagePaths[index], 1);
				}
			}
		}
	}

	/**
	 * Builds the equipment tab as one list of every slot's bag in slot order, named with enhance
	 * level and coloured by quality, then clamps and selects listCursor.
	 */
	public final void refreshBagEquipList() {
		EquipData.loadData();
		if (bagEquipList == null) {
			bagEquipList = new ItemList();
			bagEquipList.mode = Config.defaultItemType;
			bagEquipList.showCount = 0;
		} else {
			bagEquipList.clear();
		}
		for (short k = 0; GameData.equipBag != null && k < GameData.equipBag.length; k++) {
			for (short j = 0; GameData.equipBag[k] != null && j < GameData.equipBag[k].length; j++) {
				short index;
				index = EquipData.indexOfId(GameData.equipBag[k][j].itemId);
				if (index >= 0) {
					Image image = EquipData.getIcon(EquipData.iconInfo[index][0]);
					byte iconW = EquipData.getIconSize(EquipData.iconInfo[index][0])[0];
					byte iconH = EquipData.getIconSize(EquipData.iconInfo[index][0])[1];
					byte iconFrame = (byte) (EquipData.iconInfo[index][1] - 1);
					bagEquipList.addItem(
							new StringBuffer().append(EquipData.itemNames[index]).append("+")
									.append(GameData.equipBag[k][j].enhanceLevel).toString(), image, iconW, iconH,
							iconFrame, GameData.equipBag[k][j].serial, 1,
							EquipData.QUALITY_COLORS[GameData.equipBag[k][j].quality - 1]);
				}
			}
		}
		if (bagEquipList.getItemCount() > 0) {
			bagEquipList.selected = 0;
			if (listCursor >= bagEquipList.getItemCount()) {
				listCursor = (short) (bagEquipList.getItemCount() - 1);
			} else {
				bagEquipList.selected = listCursor;
			}
			bagEquipList.selected = listCursor;
		}
	}

	/**
	 * Fits a grid list into a box: the columns are the usable width divided by cellWidth. With
	 * width 230, padding 4, a 6-pixel scroll bar and 72-pixel cells that is 216 / 72 = 3 columns
	 * of 72. The rows come from the height in the same way, and the box is then shrunk to the
	 * exact grid size.
	 */
	public static void paintScrollList(Graphics g, ItemList list, int x, int y, int width, int height, int cellWidth) {
		list.setPosition(x, y);
		list.setColumns((width - 2 * list.padding - ItemList.scrollBarWidth) / cellWidth);
		list.setItemWidth((width - 2 * list.padding - ItemList.scrollBarWidth) / list.columns);
		list.setRows((height - 2 * list.padding + ItemList.spacing) / list.itemHeight);
		list.setSize(list.itemWidth * list.columns + 2 * list.padding + ItemList.scrollBarWidth,
				list.itemHeight * list.rows + 2 * list.padding);
		list.paint(g);
	}

	/**
	 * Checks the selected bag equipment against the first chosen character. The first entry is the
	 * basic requirement and the second the extra one, which is taken as met when the item's
	 * checkRequirements flag is off. With no selection both entries stay false.
	 */
	public final boolean[] canEquipSelected() {
		boolean[] result = new boolean[2];
		EquipData equip;
		if (bagEquipList != null && (equip = GameData.findEquipById(bagEquipList.getSelectedId())) != null) {
			if (!equip.checkEquipRequirements(characters[selectedCharIndices[0]])[0]) {
				result[0] = false;
			} else {
				result[0] = true;
			}
			result[1] = true;
			if (equip.checkRequirements) {
				if (!equip.checkEquipRequirements(characters[selectedCharIndices[0]])[1]) {
					result[1] = false;
				} else {
					result[1] = true;
				}
			}
		}
		return result;
	}

	/**
	 * Equips the selected bag item on the first chosen character in the slot given by its kind,
	 * which is 1-based. If the slot was filled, the old item takes the new item's place in the bag
	 * at the same index; otherwise the bag entry is removed. Stats and the equipment tab are then
	 * rebuilt.
	 */
	public final void equipItemToCharacter() {
		if (bagEquipList == null) {
			return;
		}
		short serial = bagEquipList.getSelectedId();
		EquipData equip = GameData.findEquipById(serial);
		byte slot = -1;
		if (equip != null) {
			slot = (byte) (equip.getSlotKind() - 1);
		}
		if (slot < 0) {
			return;
		}
		int index = -1;
		for (int row = 0; GameData.equipBag != null && GameData.equipBag[slot] != null
				&& row < GameData.equipBag[slot].length; row++) {
			if (GameData.equipBag[slot][row].serial == serial) {
				index = row;
				break;
			}
		}
		if (forceEquip) {
			GameData.equipBag[slot][index].checkRequirements = false;
			forceEquip = false;
		}
		short oldId = 0;
		EquipData oldEquip = null;
		if (characters[selectedCharIndices[0]].equips[slot] != null) {
			oldId = characters[selectedCharIndices[0]].equips[slot].itemId;
			oldEquip = characters[selectedCharIndices[0]].equips[slot];
		}
		characters[selectedCharIndices[0]].equips[slot] = GameData.equipBag[slot][index];
		if (oldId > 0) {
			GameData.equipBag[slot][index] = oldEquip;
		} else {
			GameData.equipBag[slot] = GameData.removeEquip(GameData.equipBag[slot], index);
		}
		GameData.syncPartyStats(new BattleUnit[]{characters[selectedCharIndices[0]]});
		refreshBagEquipList();
	}

	/**
	 * Leaves character selection. Item target mode 13 returns to the item list if it still has
	 * items, otherwise to the tab view. Equip target mode 12 does the same for equipment and drops
	 * the description panel. The first chosen character is remembered and the selection cleared.
	 */
	public final void finishSubScreen() {
		if (subScreenId == 13) {
			if (itemList != null && itemList.getItemCount() > 0) {
				subScreenId = 9;
			} else {
				subScreenId = 7;
			}
		} else if (subScreenId == 12) {
			if (bagEquipList != null && bagEquipList.getItemCount() > 0) {
				subScreenId = 8;
			} else {
				subScreenId = 7;
			}
			detailPanel = null;
		}
		savedCharIndex = selectedCharIndices[0];
		selectedCharIndices = null;
		subCursor = 0;
	}

	/**
	 * Draws six attribute labels in a 3-by-2 grid, then the unit's totals, then the change the
	 * pending equipment action would cause. Rows are a fifteenth of the screen height, capped at
	 * 21, and the second column is 70 plus a twelfth of the layout width to the right.
	 */
	private void paintAttributes(Graphics g, BattleUnit target, int left, int top) {
		if (attributeLabels == null) {
			return;
		}
		int width = 70 + (layoutWidth / 12);
		int height = Game.instance.screenHeight / 15;
		if (height > 21) {
			height = 21;
		}
		TextRenderer.drawRegion(g, attributeLabels, 0, 0, attributeLabelWidth, attributeLabelHeight, 0, left, top, Graphics.TOP | Graphics.LEFT);
		TextRenderer.drawRegion(g, attributeLabels, 0, attributeLabelHeight, attributeLabelWidth, attributeLabelHeight, 0, left, top + height,
				Graphics.TOP | Graphics.LEFT);
		TextRenderer.drawRegion(g, attributeLabels, 0, attributeLabelHeight << 1, attributeLabelWidth, attributeLabelHeight, 0, left, top
				+ (height << 1), Graphics.TOP | Graphics.LEFT);

		TextRenderer.drawRegion(g, attributeLabels, 0, attributeLabelHeight * 3, attributeLabelWidth, attributeLabelHeight, 0, left + width, top,
				Graphics.TOP | Graphics.LEFT);
		TextRenderer.drawRegion(g, attributeLabels, 0, attributeLabelHeight << 2, attributeLabelWidth, attributeLabelHeight, 0, left + width, top
				+ height, Graphics.TOP | Graphics.LEFT);
		TextRenderer.drawRegion(g, attributeLabels, 0, attributeLabelHeight * 5, attributeLabelWidth, attributeLabelHeight, 0, left + width, top
				+ (height << 1), Graphics.TOP | Graphics.LEFT);
		int x = left + attributeLabelWidth + 12;
		int y = top + 3;
		TextRenderer.drawNumber(g, target.getMaxHp(), x, y, TextRenderer.digitSheet2, TextRenderer.digitWidth2,
				TextRenderer.digitHeight2, Graphics.TOP | Graphics.LEFT);
		TextRenderer.drawNumber(g, target.getMaxMp(), x, y + height, TextRenderer.digitSheet3, TextRenderer.digitWidth3, TextRenderer.digitHeight3,
				Graphics.TOP | Graphics.LEFT);
		TextRenderer.drawNumber(g, target.getAttackTotal(), x, y + (height << 1), TextRenderer.digitSheet2,
				TextRenderer.digitWidth2, TextRenderer.digitHeight2, Graphics.TOP | Graphics.LEFT);
		TextRenderer.drawNumber(g, target.getDefenseTotal(), x + width, y, TextRenderer.digitSheet5, TextRenderer.digitWidth5,
				TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
		TextRenderer.drawNumber(g, target.getDodgeTotal(), x + width, y + height, TextRenderer.digitSheet4, TextRenderer.digitWidth4,
				TextRenderer.digitHeight4, Graphics.TOP | Graphics.LEFT);
		TextRenderer.drawNumber(g, target.getCritTotal(), x + width, y + (height << 1), TextRenderer.digitSheet4,
				TextRenderer.digitWidth4, TextRenderer.digitHeight4, Graphics.TOP | Graphics.LEFT);
		// stats of the current equipment and of the candidate, compared below
		short oldHp = 0;
		short oldMp = 0;
		short oldAttack = 0;
		short oldDefense = 0;
		short oldDodge = 0;
		short oldCrit = 0;
		short newHp = 0;
		short newMp = 0;
		short newAttack = 0;
		short newDefense = 0;
		short newDodge = 0;
		short newCrit = 0;
		// In slot mode with the popup on either of two options, the comparison shows the slot's
		// item being lost, so every new value stays 0.
		if (subScreenId == 3) {
			if (popupItems != null && (popupItems[popupSelection].equals("脱下")
					|| popupItems[popupSelection].equals("丢弃"))) {
				if (target.equips[selectedSlot] != null) {
					oldHp = (short) target.equips[selectedSlot].getMaxHp();
					oldMp = (short) target.equips[selectedSlot].getMaxMp();
					oldAttack = (short) target.equips[selectedSlot].getAttack();
					oldDefense = (short) target.equips[selectedSlot].getDefense();
					oldDodge = target.equips[selectedSlot].getDodge();
					oldCrit = target.equips[selectedSlot].getCrit();
				}
				newHp = 0;
				newMp = 0;
				newAttack = 0;
				newDefense = 0;
				newDodge = 0;
				newCrit = 0;
			}
		} else if (subScreenId == 5) {
			// In bag mode, with no popup or with the popup on the wear option, the selected bag
			// item is compared with the item now in the slot.
			if (popupItems == null || popupItems != null && popupItems[popupSelection].equals("穿上")) {
				short id = equipLists[selectedSlot].getSelectedId();
				short index = -1;
				if (GameData.equipBag != null && GameData.equipBag[selectedSlot] != null) {
					for (short i = 0; i < GameData.equipBag[selectedSlot].length; i++) {
						if (GameData.equipBag[selectedSlot][i].serial == id) {
							index = i;
							break;
						}
					}
					if (index >= 0 && GameData.equipBag[selectedSlot][index] != null) {
						if (target.equips[selectedSlot] != null) {
							oldHp = (short) target.equips[selectedSlot].getMaxHp();
							oldMp = (short) target.equips[selectedSlot].getMaxMp();
							oldAttack = (short) target.equips[selectedSlot].getAttack();
							oldDefense = (short) target.equips[selectedSlot].getDefense();
							oldDodge = target.equips[selectedSlot].getDodge();
							oldCrit = target.equips[selectedSlot].getCrit();
						}
						EquipData equip = GameData.equipBag[selectedSlot][index];
						newHp = (short) equip.getMaxHp();
						newMp = (short) equip.getMaxMp();
						newAttack = (short) equip.getAttack();
						newDefense = (short) equip.getDefense();
						newDodge = equip.getDodge();
						newCrit = equip.getCrit();
					}
				}
			}
		} else {
			EquipData equip;
			// In bag target mode 12 the selected bag equipment is compared with whatever the
			// target has in the slot the item belongs to.
			if (subScreenId == 12 && bagEquipList != null && (equip = GameData.findEquipById(bagEquipList.getSelectedId())) != null) {
				byte slot = (byte) (equip.getSlotKind() - 1);
				if (slot >= 0 && target.equips[slot] != null) {
					oldHp = (short) target.equips[slot].getMaxHp();
					oldMp = (short) target.equips[slot].getMaxMp();
					oldAttack = (short) target.equips[slot].getAttack();
					oldDefense = (short) target.equips[slot].getDefense();
					oldDodge = target.equips[slot].getDodge();
					oldCrit = target.equips[slot].getCrit();
				}
				newHp = (short) equip.getMaxHp();
				newMp = (short) equip.getMaxMp();
				newAttack = (short) equip.getAttack();
				newDefense = (short) equip.getDefense();
				newDodge = equip.getDodge();
				newCrit = equip.getCrit();
			}
		}
		// Each difference is new minus old, so removing an item that gives +20 attack shows -20.
		short hpDiff = (short) (newHp - oldHp);
		short mpDiff = (short) (newMp - oldMp);
		short attackDiff = (short) (newAttack - oldAttack);
		short defenseDiff = (short) (newDefense - oldDefense);
		short dodgeDiff = (short) (newDodge - oldDodge);
		short critDiff = (short) (newCrit - oldCrit);
		// Differences start 34 pixels past the label and are raised one digit height above their
		// value. A positive one gets the plus frame (13) and moves 6 pixels right; a zero
		// difference is not drawn.
		int diffX = left + attributeLabelWidth + 12 + 20 + 2;
		if (TextRenderer.digitSheet5 != null) {
			int diffY = y - TextRenderer.digitHeight5;
			if (hpDiff != 0) {
				if (hpDiff > 0) {
					TextRenderer.drawFrame(g, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, 13, diffX,
							diffY, Graphics.TOP | Graphics.LEFT, 0);
					TextRenderer.drawNumber(g, hpDiff, diffX + 6, diffY, TextRenderer.digitSheet5, TextRenderer.digitWidth5,
							TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
				} else {
					TextRenderer.drawNumber(g, hpDiff, diffX, diffY, TextRenderer.digitSheet5, TextRenderer.digitWidth5,
							TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
				}
			}
			if (mpDiff != 0) {
				if (mpDiff > 0) {
					TextRenderer.drawFrame(g, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, 13, diffX,
							diffY + height, Graphics.TOP | Graphics.LEFT, 0);
					TextRenderer.drawNumber(g, mpDiff, diffX + 6, diffY + height, TextRenderer.digitSheet5, TextRenderer.digitWidth5,
							TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
				} else {
					TextRenderer.drawNumber(g, mpDiff, diffX, diffY + height, TextRenderer.digitSheet5, TextRenderer.digitWidth5,
							TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
				}
			}
			if (attackDiff != 0) {
				if (attackDiff > 0) {
					TextRenderer.drawFrame(g, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, 13, diffX,
							diffY + (height << 1), Graphics.TOP | Graphics.LEFT, 0);
					TextRenderer.drawNumber(g, attackDiff, diffX + 6, diffY + (height << 1), TextRenderer.digitSheet5,
							TextRenderer.digitWidth5, TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
				} else {
					TextRenderer.drawNumber(g, attackDiff, diffX, diffY + (height << 1), TextRenderer.digitSheet5,
							TextRenderer.digitWidth5, TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
				}
			}
			if (defenseDiff != 0) {
				if (defenseDiff > 0) {
					TextRenderer.drawFrame(g, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, 13,
							diffX + width, diffY, Graphics.TOP | Graphics.LEFT, 0);
					TextRenderer.drawNumber(g, defenseDiff, diffX + width + 6, diffY, TextRenderer.digitSheet5, TextRenderer.digitWidth5,
							TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
				} else {
					TextRenderer.drawNumber(g, defenseDiff, diffX + width, diffY, TextRenderer.digitSheet5, TextRenderer.digitWidth5,
							TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
				}
			}
			if (dodgeDiff != 0) {
				if (dodgeDiff > 0) {
					TextRenderer.drawFrame(g, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, 13,
							diffX + width, diffY + height, Graphics.TOP | Graphics.LEFT, 0);
					TextRenderer.drawNumber(g, dodgeDiff, diffX + width + 6, diffY + height, TextRenderer.digitSheet5,
							TextRenderer.digitWidth5, TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
				} else {
					TextRenderer.drawNumber(g, dodgeDiff, diffX + width, diffY + height, TextRenderer.digitSheet5,
							TextRenderer.digitWidth5, TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
				}
			}
			if (critDiff != 0) {
				if (critDiff > 0) {
					TextRenderer.drawFrame(g, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, 13,
							diffX + width, diffY + (height << 1), Graphics.TOP | Graphics.LEFT, 0);
					TextRenderer.drawNumber(g, critDiff, diffX + width + 6, diffY + (height << 1), TextRenderer.digitSheet5,
							TextRenderer.digitWidth5, TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
					return;
				}
				TextRenderer.drawNumber(g, critDiff, diffX + width, diffY + (height << 1), TextRenderer.digitSheet5,
						TextRenderer.digitWidth5, TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Lists every material in the material bag with its count. Grades of 1 or less use the default
	 * text colour and higher grades use QUALITY_COLORS[grade - 1]. listCursor is then clamped and
	 * selected.
	 */
	public final void refreshMaterialList() {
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
			Image image = EquipData.getIcon(GameData.materialIcons[index][0]);
			byte iconW = EquipData.getIconSize(GameData.materialIcons[index][0])[0];
			byte iconH = EquipData.getIconSize(GameData.materialIcons[index][0])[1];
			byte iconFrame = (byte) (GameData.materialIcons[index][1] - 1);
			byte grade = GameData.materialGrades[index];
			if (grade <= 1) {
				materialList.addItem(GameData.materialNames[index], image, iconW, iconH, iconFrame,
						GameData.stuffBag[i][0], GameData.stuffBag[i][1], 0x373737);
			} else {
				materialList.addItem(GameData.materialNames[index], image, iconW, iconH, iconFrame,
						GameData.stuffBag[i][0], GameData.stuffBag[i][1], EquipData.QUALITY_COLORS[grade - 1]);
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
	 * Returns the chosen characters in selection order, or null when none are chosen.
	 */
	public final BattleUnit[] getSelectedCharacters() {
		BattleUnit[] units = null;
		Vector list = new Vector();
		for (int i = 0; selectedCharIndices != null && i < selectedCharIndices.length; i++) {
			list.addElement(characters[selectedCharIndices[i]]);
		}
		if (list.size() > 0) {
			units = new BattleUnit[list.size()];
			list.copyInto(units);
		}
		return units;
	}

	/**
	 * Collects tasks with state 1 or 2 whose category equals taskCategory + 1, with titles kept in
	 * a parallel array. With no match both stay null, and paint then shows the empty message.
	 */
	public final void refreshTaskList() {
		taskEntries = null;
		taskNames = null;
		for (short i = 0; GameData.tasks != null && i < GameData.tasks.length; i++) {
			if ((GameData.tasks[i].state == 1 || GameData.tasks[i].state == 2)
					&& GameData.tasks[i].category == taskCategory + 1) {
				taskEntries = Task.append(taskEntries, GameData.tasks[i]);
				taskNames = TextUtil.append(taskNames, GameData.tasks[i].title);
			}
		}
	}

	/**
	 * Draws one stat during a gain display. The shown value rises by one per frame from the old
	 * value toward old plus gain, with an arrow lifted counter * 15 / gain pixels (gain 30 at
	 * count 10 lifts it 5). A playing level-up animation is drawn over the number. The index is
	 * marked settled once both are finished.
	 */
	private static void paintStatGain(Graphics g, Image image, int digitWidth, int digitHeight, int x, int y,
									  int index) {
		if (image != null && oldStats != null && statGains != null && gainCounters != null && gainsSettled != null) {
			int textWidth = TextRenderer.digitCount(oldStats[index] + statGains[index]) * digitWidth;
			boolean reachedMax = true;
			if (gainCounters[index] < statGains[index]) {
				gainCounters[index]++;
				if (gainCounters[index] > statGains[index]) {
					gainCounters[index] = statGains[index];
				}
				if (arrowImage != null) {
					int arrowX = textWidth + 5;
					// Max HP and MP (indexes 8 and 9) draw the arrow at the number's x instead of
					// 5 pixels after its digits.
					if (index == 8 || index == 9) {
						arrowX = 0;
					}
					arrowRise[index] = (short) (gainCounters[index] * 15 / statGains[index]);
					g.drawImage(arrowImage, x + arrowX, y + digitHeight / 2 - arrowRise[index], Graphics.TOP | Graphics.LEFT);
				}
				reachedMax = false;
			}
			TextRenderer.drawNumber(g, oldStats[index] + gainCounters[index], x, y, image, digitWidth, digitHeight, Graphics.TOP | Graphics.LEFT);
			boolean animDone = true;
			if (levelUpAnims[index] != null && levelUpAnims[index].playing) {
				levelUpAnims[index].setPosition(x + textWidth / 2, y + digitHeight / 2);
				levelUpAnims[index].paint(g);
				// The animation stops on the last sub-frame of its current frame and advances on
				// every fourth frame until then.
				if (levelUpAnims[index].getSubFrame() == levelUpAnims[index]
						.getSubFrameCount(levelUpAnims[index].getFrame()) - 1) {
					levelUpAnims[index].playing = false;
				}
				if (Game.instance.frameCounter % 4 == 0) {
					levelUpAnims[index].advance(false);
				}
				animDone = false;
			}
			if (reachedMax && animDone) {
				gainsSettled[index] = true;
			}
		}
	}

	/**
	 * Puts the skill cursor on the starting skill for character ids 1, 2 and 3 (skills 1, 10 and
	 * 18), keeping the previous value for any other id, and centres the tree on that skill's
	 * position when it has one.
	 */
	public final void resetSkillCursor() {
		if (characters[charIndex].id == 1) {
			skillCursor = 1;
		} else if (characters[charIndex].id == 2) {
			skillCursor = 10;
		} else if (characters[charIndex].id == 3) {
			skillCursor = 18;
		}
		short[] position = Skill.getPositionOf(skillCursor);
		if (position != null) {
			mapX = position[0];
			mapY = position[1];
		}
	}

	/**
	 * Draws the skill tree in tree coordinates shifted by the viewport. It draws a frame at every
	 * node, then an icon and level for each skill the character has (greyed when it cannot be
	 * learned), then the connectors, then the glow at the focus point, and finally undoes the
	 * translate.
	 */
	private void paintSkillTree(Graphics g, int x, int y) {
		if (Skill.nodes != null && skillSlotFrame != null) {
			g.translate(x - viewX, y - viewY);
			for (byte i = 0; i < Skill.nodes.length; i++) {
				g.drawImage(skillSlotFrame, Skill.nodes[i][1], Skill.nodes[i][2], Graphics.TOP | Graphics.LEFT);
			}
			for (byte i = 0; characters[charIndex].skills != null && i < characters[charIndex].skills.length; i++) {
				short typeIndex = Skill.findIndex(characters[charIndex].skills[i].skillId);
				if (typeIndex >= 0) {
					byte icon = Skill.iconInfo[typeIndex][0];
					Image image;
					if (!Skill.canLearn(characters[charIndex], characters[charIndex].skills[i].skillId)) {
						image = this.greyIcons;
					} else {
						image = EquipData.getIcon(icon);
					}
					byte frameW = EquipData.getIconSize(icon)[0];
					byte frameH = EquipData.getIconSize(icon)[1];
					byte frame = (byte) (Skill.iconInfo[typeIndex][1] - 1);
					short[] position = Skill.getPositionOf(characters[charIndex].skills[i].skillId);
					if (position != null) {
						TextRenderer.drawFrame(g, image, frameW, frameH, frame, position[0] + 3, position[1] + 3, Graphics.TOP | Graphics.LEFT, 0);
						TextRenderer.drawNumber(g, characters[charIndex].skills[i].level,
								position[0] + skillSlotFrame.getWidth() - 3, position[1] + 16, TextRenderer.digitSheet1,
								TextRenderer.digitWidth1, TextRenderer.digitHeight1, Graphics.TOP | Graphics.RIGHT);
					}
				}
			}
			// connectors between skill nodes; the side codes pick the edge each end attaches to
			for (short i = 0; i < Skill.links.length; i++) {
				// The side codes move each end to the node's edge: 1 gives (11, 2), 2 gives (11,
				// 20), 3 gives (2, 11) and 4 gives (20, 11) from the node's top-left.
				short[] from = Skill.getPositionOf(Skill.links[i][0]);
				byte fromSide = Skill.links[i][2];
				if (fromSide == 1) {
					from[0] += 11;
					from[1] += 2;
				} else if (fromSide == 2) {
					from[0] += 11;
					from[1] += 20;
				} else if (fromSide == 3) {
					from[0] += 2;
					from[1] += 11;
				} else if (fromSide == 4) {
					from[0] += 20;
					from[1] += 11;
				}
				short[] to = Skill.getPositionOf(Skill.links[i][1]);
				byte toSide = Skill.links[i][3];
				if (toSide == 1) {
					to[0] += 11;
					to[1] += 2;
				} else if (toSide == 2) {
					to[0] += 11;
					to[1] += 20;
				} else if (toSide == 3) {
					to[0] += 2;
					to[1] += 11;
				} else if (toSide == 4) {
					to[0] += 20;
					to[1] += 11;
				}
				// A link into a skill the character has and can learn is drawn in style 2: a
				// 6-pixel bar in the second colours with the second arrow image. Other links use
				// style 1 with a 4-pixel bar.
				int style = 1;
				if (GameData.findSkillIndex(characters[charIndex].skills, Skill.links[i][1]) >= 0
						&& Skill.canLearn(characters[charIndex], Skill.links[i][1])) {
					style = 2;
				}
				short fromX = from[0];
				short fromY = from[1];
				short toX = to[0];
				short toY = to[1];
				int borderColor = style == 1 ? 26250 : 16619264;
				int fillColor = style == 1 ? 3947086 : 16767526;
				byte thickness = (byte) (style == 1 ? 4 : 6);
				Image arrow = ImageLoader.load(new StringBuffer().append("/sys/s_a").append((style == 1 ? 1 : 2))
						.append(".png").toString(), 1);
				byte arrowW = (byte) (arrow.getWidth() >> 1);
				byte arrowH = (byte) arrow.getHeight();
				// The shift binds after the subtraction, so the inset is (arrowW - thickness) / 2,
				// for example (10 - 4) / 2 = 3, which centres the arrow on the bar.
				byte arrowInset = (byte) (arrowW - thickness >> 1);
				// One configured device model draws the bar border without the 1-pixel trim used
				// everywhere else.
				byte edgeTrim = (byte) (Config.deviceModel.equals("N7370") ? 0 : 1);
				// Bottom to top: nodes in the same column get one straight bar. Otherwise the link
				// goes down half the distance, across at midY and down the rest, with corner
				// pieces and the arrow at the target.
				if (fromSide == 2 && toSide == 1) {
					if (fromX == toX) {
						short length = (short) (Math.abs(fromY - toY) - arrowH);
						short barX = (short) (fromX - thickness / 2);
						g.setColor(fillColor);
						g.fillRect(barX, fromY, thickness, length);
						g.setColor(borderColor);
						g.drawRect(barX, fromY, thickness - edgeTrim, length);
						TextRenderer.drawFrame(g, arrow, arrowW, arrowH, 0, barX - arrowInset, toY, Graphics.BOTTOM | Graphics.LEFT, 0);
					} else {
						short startX = fromX;
						short midY = (short) (fromY + Math.abs(fromY - toY) / 2);
						short endX = (short) (toX - thickness / 2);
						boolean leftward = fromX > toX;
						short stemX = (short) (fromX - 2);
						short halfLength = (short) (Math.abs(fromY - toY) / 2);
						g.setColor(fillColor);
						g.fillRect(stemX, fromY, thickness, halfLength);
						g.setColor(borderColor);
						g.drawRect(stemX, fromY, thickness - edgeTrim, halfLength);
						if (leftward) {
							g.setColor(fillColor);
							g.fillRect(endX, midY, startX - endX, thickness);
							g.setColor(borderColor);
							g.drawRect(endX, midY, startX - endX, thickness - edgeTrim);
						} else {
							g.setColor(fillColor);
							g.fillRect(startX, midY, endX - startX, thickness);
							g.setColor(borderColor);
							g.drawRect(startX, midY, endX - startX, thickness - edgeTrim);
						}
						byte cornerShift = (byte) (style == 1 ? 0 : 1);
						int cornerTransform = leftward ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_MIRROR_ROT180;
						TextRenderer.drawFrame(g, arrow, arrowW, arrowH, 1, startX + arrowW / 2 + cornerShift,
								midY - arrowInset, Graphics.TOP | Graphics.RIGHT, cornerTransform);
						g.setColor(fillColor);
						g.fillRect(endX, midY, thickness, halfLength - arrowH);
						g.setColor(borderColor);
						g.drawRect(endX, midY, thickness - edgeTrim, halfLength - arrowH);
						TextRenderer.drawFrame(g, arrow, arrowW, arrowH, 1, endX - arrowInset, midY - arrowInset, Graphics.TOP | Graphics.LEFT,
								leftward ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR);
						TextRenderer.drawFrame(g, arrow, arrowW, arrowH, 0, endX - arrowInset, toY, Graphics.BOTTOM | Graphics.LEFT, 0);
					}
				} else if (fromSide == 3 && toSide == 1) {
					short barX = (short) (toX - thickness / 2);
					short barY = (short) (fromY - thickness / 2);
					short barWidth = (short) Math.abs(fromX - toX);
					short barHeight = (short) (Math.abs(fromY - toY) - arrowH + thickness / 2);
					g.setColor(fillColor);
					g.fillRect(barX, barY, barWidth, thickness);
					g.setColor(borderColor);
					g.drawRect(barX, barY, barWidth, thickness - edgeTrim);
					g.setColor(fillColor);
					g.fillRect(barX, barY, thickness, barHeight);
					g.setColor(borderColor);
					g.drawRect(barX, barY, thickness - edgeTrim, barHeight);
					TextRenderer.drawFrame(g, arrow, arrowW, arrowH, 1, barX, barY, Graphics.TOP | Graphics.LEFT, 0);
					TextRenderer.drawFrame(g, arrow, arrowW, arrowH, 0, barX - arrowInset, toY, Graphics.BOTTOM | Graphics.LEFT, 0);
				} else if (fromSide == 4 && toSide == 1) {
					short barX = (short) (toX - thickness / 2);
					short barY = (short) (fromY - thickness / 2);
					short barWidth = (short) (Math.abs(fromX - toX) - thickness / 2);
					short barHeight = (short) (Math.abs(fromY - toY) - arrowH + thickness / 2);
					g.setColor(fillColor);
					g.fillRect(fromX, fromY - thickness / 2, barWidth, thickness);
					g.setColor(borderColor);
					g.drawRect(fromX, fromY - thickness / 2, barWidth, thickness - edgeTrim);
					g.setColor(fillColor);
					g.fillRect(barX, barY, thickness, barHeight);
					g.setColor(borderColor);
					g.drawRect(barX, barY, thickness - edgeTrim, barHeight);
					TextRenderer.drawFrame(g, arrow, arrowW, arrowH, 1, barX + arrowW - arrowInset, barY - arrowInset, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR);
					TextRenderer.drawFrame(g, arrow, arrowW, arrowH, 0, toX - arrowInset - thickness / 2, toY, Graphics.BOTTOM | Graphics.LEFT, 0);
				} else if (fromSide == 2 && toSide == 3) {
					short barX = (short) (fromX - thickness / 2);
					short barY = (short) (toY - thickness / 2);
					short barWidth = (short) (Math.abs(fromX - toX) - arrowW + thickness / 2);
					short barHeight = (short) Math.abs(fromY - toY);
					g.setColor(fillColor);
					g.fillRect(fromX - thickness / 2, fromY, thickness, barHeight);
					g.setColor(borderColor);
					g.drawRect(fromX - thickness / 2, fromY, thickness - edgeTrim, barHeight);
					g.setColor(fillColor);
					g.fillRect(barX, barY, barWidth, thickness);
					g.setColor(borderColor);
					g.drawRect(barX, barY, barWidth, thickness - edgeTrim);
					TextRenderer.drawFrame(g, arrow, arrowW, arrowH, 1, barX - 2, barY - 2, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_MIRROR_ROT180);
					TextRenderer.drawFrame(g, arrow, arrowW, arrowH, 0, toX, barY - arrowInset, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR_ROT270);
				} else if (fromSide == 2 && toSide == 4) {
					short barX = (short) (fromX - thickness / 2);
					short barY = (short) (toY - thickness / 2);
					short barWidth = (short) (Math.abs(fromX - toX) - arrowW);
					short barHeight = (short) (Math.abs(fromY - toY) - thickness / 2);
					g.setColor(fillColor);
					g.fillRect(fromX - thickness / 2, fromY, thickness, barHeight);
					g.setColor(borderColor);
					g.drawRect(fromX - thickness / 2, fromY, thickness - edgeTrim, barHeight);
					g.setColor(fillColor);
					g.fillRect(barX - barWidth, barY, barWidth, thickness);
					g.setColor(borderColor);
					g.drawRect(barX - barWidth, barY, barWidth, thickness - edgeTrim);
					TextRenderer.drawFrame(g, arrow, arrowW, arrowH, 1, barX - 2, barY - 2, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_ROT180);
					TextRenderer.drawFrame(g, arrow, arrowW, arrowH, 0, toX + 1, barY - arrowInset, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_MIRROR_ROT90);
				}
			}
			// The focus glow draws three corners (top-left, top-right, bottom-left) around a
			// 26-pixel square at the focus point.
			paintGlow(g, mapX, mapY, 26, 26, true, true, 3);
			g.translate(-(x - viewX), -(y - viewY));
		}
	}

}
