/*
 * Runs an in-game menu. screenId 1 is a bottom dock of eight entries, and the other screenIds show
 * stats, skills, equipment, the bag, artifacts, tasks, a story view, system options and a meridian
 * chart. enterSelected maps the dock cursor to a screenId and calls loadScreen, which loads that
 * screen's images, rebuilds its lists from GameData and picks the first subScreenId. paint then
 * lays out a top band, a panel and a footer and hands off to one painter per screen, while action
 * methods move EquipData between BattleUnit.equips and GameData.equipBag, resync stats and rebuild
 * the lists. Much of the state is static and shared with input code: screenId, subScreenId,
 * charIndex, listCursor, popupItems and the scroll trio viewHeight, contentHeight and
 * scrollOffset. Cached views such as detailPanel, wrappedText and the ScrollLists are built on
 * first paint and kept until something sets them to null.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Menu screens. screenId picks the screen: 1 is the bottom dock, and 2 to 10 are reached from
 * it. subScreenId picks the view within a screen. paint does nothing until loadScreen has loaded that
 * screen's images.
 */
public final class GameMenu {

	/**
	 * Dock selection, 0 to 7. selectNext and selectPrevious wrap it, paint keeps it inside the
	 * visible window, and enterSelected turns it into a screenId.
	 */
	private byte menuCursor;

	/**
	 * Static, so every instance and any outside code share one value. loadScreen and paint both
	 * branch on it, so a change must be followed by loadScreen before paint can show the new
	 * screen.
	 */
	static byte screenId;

	/**
	 * Values used here: screen 3 uses 1 and 2, screen 4 uses 3 to 6, screen 5 uses 7 to 13, screen
	 * 7 uses 14 and 15, screen 9 uses 16 to 21, screen 6 uses 22 and 23, and screen 10 uses 24 and
	 * 25. A number has no meaning outside its own screen.
	 */
	static byte subScreenId;

	/**
	 * Bag tab, 0 to 3, matching categoryNames. In subScreenId 7 it picks which of the four bag
	 * lists paintBagPanel draws and which tab frame is shown as selected.
	 */
	byte tabIndex;

	/**
	 * Set from the screen width when the object is built. paint may replace it with 240, and the
	 * panel painters scale their gaps from it.
	 */
	private int layoutWidth = Game.instance.screenWidth;

	/**
	 * Copied once at construction, so a later change to Game.instance.screenHeight does not reach
	 * this field.
	 */
	private int screenHeight = Game.instance.screenHeight;

	/**
	 * Party shown by the menu. charIndex, selectedCharIndices, treasureCharIndex and
	 * resetSkillCursor all index into it, so it must be set before any screen from 2 upward is
	 * painted.
	 */
	static BattleUnit[] characters;

	/**
	 * Current member on screens 2, 3, 4 and 10. changeCharacter moves it and wraps at both ends.
	 */
	static byte charIndex;

	/**
	 * RichText cache shared by the equipment, bag and artifact panels. Each panel builds it only
	 * while it is null, so whatever changes the shown item must null it. finishSubScreen does this
	 * when it leaves subScreenId 12.
	 */
	RichText detailPanel;

	/**
	 * Blink colour for low HP, 0 or 1. paintBar steps it through flashTimer.
	 */
	private static int flashPhase;

	/**
	 * Height of the clipped text area drawn this frame. paint sets it for skill details, meridian
	 * details and task details.
	 */
	static int viewHeight;

	/**
	 * Height reported by the last draw of the scrolled content. scrollContent and the scroll bars
	 * compare it with viewHeight.
	 */
	static int contentHeight;

	/**
	 * Vertical shift of the scrolled content, never positive. scrollContent keeps it in range.
	 */
	static int scrollOffset;

	static int pendingTicks = 0;

	static int idleTicks = 0;

	/**
	 * Top of the main panel. The starting value 105 is replaced on every paint by a fraction of
	 * the screen height.
	 */
	private int panelY = 105;

	/**
	 * Panel height. A value of 0 means the screen draws neither panel nor footer band.
	 */
	private int panelHeight;

	/**
	 * Footer band below the panel. paint recomputes it as screenHeight - panelEnd, or sets it to 0
	 * when there is no panel.
	 */
	private int footerHeight = (TextUtil.lineHeight << 1) + 5 + 5;

	/**
	 * Equal to panelY after every paint. The panel painters receive it as panelTop.
	 */
	private int panelTop;

	/**
	 * Set to panelTop + panelHeight. This is also the top of the footer, where paintCenteredText
	 * places the hint line.
	 */
	private int panelEnd;

	/**
	 * Index of the first dock entry drawn when fewer than eight entries fit across the screen.
	 */
	private byte listScroll = 0;

	/**
	 * Number of dock entries that fit on screen, capped at 8.
	 */
	private byte visibleRows;

	/**
	 * How far the selected dock label has slid up so far. It is capped at the icon height plus one
	 * 3 px overshoot.
	 */
	private short revealOffset;

	/**
	 * Set once the overshoot has been added, so later frames hold revealOffset steady.
	 */
	private boolean revealDone;

	/**
	 * paint draws nothing while this is false.
	 */
	boolean active;

	/**
	 * True only after loadScreen has finished without an exception. paint returns at once while it
	 * is false.
	 */
	private boolean loaded;

	/**
	 * Screen 9 option list, built from menuItems the first time subScreenId 16 is painted.
	 */
	ScrollList menuList;

	/**
	 * Help topic list. Its selectedIndex also picks the topic drawn in subScreenId 21.
	 */
	ScrollList helpList;

	/**
	 * Artifact list for subScreenId 22. Its selectedIndex indexes GameData.artifacts and is read
	 * by loadArtifactImage.
	 */
	ScrollList treasureList;

	/**
	 * Task list for subScreenId 14. Its selectedIndex indexes taskEntries in subScreenId 15.
	 */
	ScrollList taskList;

	/**
	 * Width of one statLabels cell, which is half the sheet width.
	 */
	private int statLabelWidth;

	/**
	 * Height of one statLabels cell, a quarter of the sheet height. paint uses it to space the
	 * four stat rows.
	 */
	private int statLabelHeight;

	/**
	 * Meridian node id under the cursor. Meridian.getIconStart places the highlight from it, and
	 * Meridian.findNodeIndex turns it into an index into member.meridians.
	 */
	byte meridianCursor = 1;

	/**
	 * Equipment slot index shared by member.equips, equipLists and GameData.equipBag.
	 * refreshEquipLists rebuilds only the list for this slot.
	 */
	byte selectedSlot;

	/**
	 * One-shot flag. equipItem and equipItemToCharacter read it, clear the chosen item's
	 * checkRequirements when it is set, and then reset it to false.
	 */
	boolean forceEquip;

	/**
	 * One row per entry of the current member's equips. An empty slot gets a row with id 0.
	 */
	ItemList slotList;

	/**
	 * Bag lists indexed by slot, created lazily with room for eight slots.
	 */
	ItemList[] equipLists;

	/**
	 * Skill id of the highlighted skill, not an array index. Skill.findIndex and
	 * GameData.findSkillIndex convert it when an index is needed.
	 */
	byte skillCursor = 1;

	/**
	 * Four bag tab labels. paintBagPanel divides the tab sheet height by this array's length and
	 * spaces the tabs by it.
	 */
	String[] categoryNames = { "\u9053\u5177", "\u88c5\u5907", "\u6750\u6599", "\u7279\u6b8a" };

	/**
	 * Every equipment bag entry from all slots, in slot order.
	 */
	ItemList bagEquipList;

	/**
	 * Bag items of every category except 4.
	 */
	ItemList itemList;

	/**
	 * Materials from GameData.stuffBag.
	 */
	ItemList materialList;

	/**
	 * Bag items whose category is 4. loadScreen builds this list inline.
	 */
	ItemList specialList;

	/**
	 * Row cursor shared by the four bag lists and by subScreenId 13, which reads
	 * itemBag[listCursor]. Each refresh clamps it to the last row of the list it builds.
	 */
	static short listCursor;

	/**
	 * Indexes into characters chosen for an item or equipment action. Entry 0 is the member that
	 * canEquipSelected and equipItemToCharacter act on, and finishSubScreen clears the array.
	 */
	byte[] selectedCharIndices;

	/**
	 * Holds entry 0 of selectedCharIndices as it was when finishSubScreen ran.
	 */
	static byte savedCharIndex;

	/**
	 * Index into selectedCharIndices of the member whose header is shown in subScreenIds 12 and
	 * 13.
	 */
	static byte subCursor;

	/**
	 * Size of one attributeLabels row: the full sheet width and a sixth of the sheet height.
	 */
	private int attributeLabelWidth;

	private int attributeLabelHeight;

	/**
	 * Member whose attached artifacts subScreenId 23 shows. loadTreasureImages reads it.
	 */
	static byte treasureCharIndex;

	/**
	 * Artifact ids owned by that member, as returned by Artifact.getIdsByOwner. It is null when
	 * there are none.
	 */
	byte[] treasureIds;

	/**
	 * Selected task tab. refreshTaskList keeps only tasks whose category equals taskCategory + 1.
	 */
	static byte taskCategory;

	/**
	 * Tasks listed on the current tab, in step with taskNames. It is null when the tab has none.
	 */
	Task[] taskEntries;

	private String[] taskNames;

	/**
	 * Screen 8 view. It is created on the first load and re-initialised by every loadScreen for
	 * that screen.
	 */
	StoryView storyView;

	/**
	 * Screen 9 entries: four or five, depending on Config.settingsEnabled.
	 */
	String[] menuItems;

	/**
	 * Save slot under the cursor, passed to GameData.drawSaveSlots.
	 */
	byte slotCursor;

	/**
	 * Help topics, kept in step with helpTexts. loadHelp fills both once.
	 */
	private String[] helpTitles;

	private String[] helpTexts;

	/**
	 * Help text of the open topic, wrapped to the text width. A null value forces a rewrap on the
	 * next paint.
	 */
	String[] wrappedText;

	/**
	 * Y of the screen 9 titles, one tenth of the screen height. It is computed once when the class
	 * is initialised, so Game.instance must exist by then.
	 */
	static short titleY = (short) (0 + Game.instance.screenHeight / 10);

	/**
	 * Eight icons side by side. The field is static and loaded only for screen 1, yet
	 * paintEquipPanel also draws from it on screen 4, so that screen relies on the dock having
	 * been loaded first.
	 */
	private static Image dockIcons;

	private Image dockLabels;

	private Image statLabels;

	/**
	 * Loaded with screen 10 and kept in a static field.
	 */
	static Image arrowImage;

	private Image cultivationIcon;

	private Image meridianMap;

	private Image lockMarker;

	private Image skillPointLabel;

	/**
	 * Icon sheet built from decoded bytes in loadScreen for screen 3. paintSkillTree draws it in
	 * place of a skill's own icon.
	 */
	public Image greyIcons;

	private Image skillSlotFrame;

	private Image columnHeader;

	private Image columnTitles;

	private Image emptySlotIcon;

	/**
	 * Two label frames stacked: frame 0 goes beside the count pair and frame 1 beside the money.
	 */
	static Image bagLabels;

	/**
	 * Coin drawn in the money row. Its height sets the height of that row.
	 */
	static Image goldCoinImage;

	/**
	 * Tab sheet with two columns and one row per category. Even frames are the selected look and
	 * odd frames the normal look.
	 */
	private Image tabImages;

	private Image artifactImage;

	/**
	 * Images of the member's artifacts, in step with treasureIds. An entry stays null when its id
	 * has no table entry.
	 */
	Image[] artifactImages;

	private Image levelLabel;

	private Image ownerLabel;

	private Image taskTabs;

	private Image taskIcon;

	private Image pointerImage;

	private Image titleImage;

	private Image saveLoadTitles;

	private Image helpTitleImage;

	/**
	 * Four corner pieces, one per quadrant, shared by every highlight. The sheet is loaded on
	 * first use.
	 */
	private static Image glowImage;

	private static Image dockImage;

	private Image sideDecor;

	private Image nameImage;

	private Image levelSuffix;

	private Image attributeLabels;

	private Image faceImage;

	/**
	 * Header frame animation for screens 2, 5 and 6.
	 */
	private AnimatedSprite headerAnim;

	/**
	 * Header frame animation for screen 3.
	 */
	private AnimatedSprite skillHeaderAnim;

	/**
	 * Animation drawn on the selected dock icon.
	 */
	private AnimatedSprite dockAnim;

	/**
	 * Ten stopped instances created for screen 10.
	 */
	private static AnimatedSprite[] levelUpAnims;

	/**
	 * Counts paintBar calls while HP is below half. Every eleventh call flips flashPhase.
	 */
	private static int flashTimer;

	/**
	 * Row of popupItems drawn highlighted.
	 */
	public static byte popupSelection;

	/**
	 * Rows of the options box. Any non-null value makes the panels draw the box and changes what
	 * paintAttributes compares. clearPopup closes the box.
	 */
	static String[] popupItems;

	/**
	 * Origin of the visible part of the skill tree, clamped at 0.
	 */
	private short clipX;

	private short clipY;

	/**
	 * Pan point in skill tree coordinates. The visible area is centred on it and the glow is drawn
	 * there.
	 */
	short mapX;

	short mapY;

	/**
	 * Copy of clipX and clipY, used to translate the tree in paintSkillTree.
	 */
	private short viewX;

	private short viewY;

	/**
	 * Starts on the dock; nothing is drawn until loadScreen runs.
	 */
	public GameMenu() {
		// screenId is static, so this also resets it for every other instance and for any code
		// that reads GameMenu.screenId.
		screenId = 1;
		loaded = false;
	}

	/**
	 * Loads the images this screenId needs, then sets up its first subScreenId. loaded is cleared
	 * first, and paint draws nothing while it is false. If anything here throws, loaded stays false
	 * and the screen stays blank until the next successful loadScreen.
	 */
	public final void loadScreen() {
		try {
			loaded = false;
			// When Config.autoClearCache is set, the cache is cleared both before and after this
			// screen's loads.
			if (Config.autoClearCache) {
				ImageLoader.clearCache();
			}
			// Optional 200 ms pause after a collection request, switched by Config.gcPause. An
			// interrupt is only logged.
			if (Config.gcPause) {
				try {
					System.gc();
					Thread.sleep(200L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Digit sheets 1 to 5 are loaded on every call, because the header, stat and attribute
			// views draw numbers from all five.
			TextRenderer.loadNumberImages(1);
			TextRenderer.loadNumberImages(2);
			TextRenderer.loadNumberImages(3);
			TextRenderer.loadNumberImages(4);
			TextRenderer.loadNumberImages(5);
			// Fields are only ever assigned here, never cleared, so images loaded for an earlier
			// screen remain in their fields.
			if (screenId == 1) {
				dockIcons = TextRenderer.loadImage(dockIcons, "/sys/s_d1.png");
				dockLabels = TextRenderer.loadImage(dockLabels, "/sys/s_d2.png");
				dockAnim = TextRenderer.loadAnim(dockAnim, "/sys/s_dock.av");
				dockImage = TextRenderer.loadImage(dockImage, "/sys/s_d10.png");
			}
			if (screenId == 2) {
				statLabels = TextRenderer.loadImage(statLabels, "/sys/s_w13.png");
				// statLabels is two frames wide and four tall; an 80 × 120 sheet gives 40 × 30
				// cells.
				statLabelWidth = statLabels.getWidth() / 2;
				statLabelHeight = statLabels.getHeight() / 4;
			}
			if (screenId == 10) {
				meridianMap = TextRenderer.loadImage(meridianMap, "/sys/s_b8.png");
				lockMarker = TextRenderer.loadImage(lockMarker, "/sys/s_a7.png");
				arrowImage = TextRenderer.loadImage(arrowImage, "/sys/arrow03.png");
				// A fresh array of ten is allocated each time screen 10 loads. Setting playing to
				// false keeps each instance still.
				levelUpAnims = new AnimatedSprite[10];
				for (int i = 0; i < levelUpAnims.length; i++) {
					levelUpAnims[i] = TextRenderer.loadAnim(levelUpAnims[i], "/sys/levelup01.av");
					levelUpAnims[i].playing = false;
				}
				cultivationIcon = TextRenderer.loadImage(cultivationIcon, "/sys/s_w17.png");
			}
			if (screenId == 3) {
				skillPointLabel = TextRenderer.loadImage(skillPointLabel, "/sys/s_w1.png");
				skillSlotFrame = TextRenderer.loadImage(skillSlotFrame, "/sys/s_d8.png");
				// The bytes go through ImageCodec.decode before Image.createImage. If either step
				// throws, the catch below leaves loaded false.
				byte[] data = ImageLoader.readBytes("/icon/10.png", 0);
				byte[] decoded = ImageCodec.decode(data, 60);
				// greyIcons is built from decoded resource bytes rather than loaded directly,
				// and is used for tree skills that canLearn rejects.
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
			// Screens 2 to 6 show the member header, which needs levelSuffix and sideDecor.
			if (screenId == 2 || screenId == 3 || screenId == 4 || screenId == 5 || screenId == 6) {
				levelSuffix = TextRenderer.loadImage(levelSuffix, "/sys/s_w14.png");
				sideDecor = TextRenderer.loadImage(sideDecor, "/sys/s_a5.png");
				if (screenId == 4 || screenId == 5) {
					attributeLabels = TextRenderer.loadImage(attributeLabels, "/sys/s_w10.png");
					attributeLabelWidth = attributeLabels.getWidth();
					// attributeLabels stacks six stat labels; a 90 px tall sheet gives 15 px rows.
					attributeLabelHeight = attributeLabels.getHeight() / 6;
				}
				if (screenId == 2 || screenId == 5 || screenId == 6) {
					headerAnim = TextRenderer.loadAnim(headerAnim, "/sys/s_st1.av");
				}
				if (screenId == 3) {
					skillHeaderAnim = TextRenderer.loadAnim(skillHeaderAnim, "/sys/s_st2.av");
				}
			}
			// Screens 1 and 2 need no setup beyond their images; each other screen sets its
			// starting subScreenId here.
			if (screenId != 1 && screenId != 2) {
				if (screenId == 3) {
					resetSkillCursor();
					subScreenId = 1;
				} else if (screenId == 4) {
					// The EquipData tables must be loaded before refreshSlotList and
					// refreshEquipLists look up names and icons in them.
					EquipData.loadData();
					refreshSlotList();
					refreshEquipLists();
					// This reset comes after refreshEquipLists, which builds its list for the slot
					// index held before the reset.
					selectedSlot = 0;
					subScreenId = 3;
				} else if (screenId == 5) {
					// All four lists start without a highlighted row, matching subScreenId 7 set
					// below.
					refreshItemList();
					itemList.highlightSelected = false;
					refreshBagEquipList();
					bagEquipList.highlightSelected = false;
					refreshMaterialList();
					materialList.highlightSelected = false;
					GameData.loadItemData();
					if (specialList == null) {
						specialList = new ItemList();
						specialList.mode = Config.defaultItemType;
						specialList.showCount = 1;
					} else {
						specialList.clear();
					}
					// Only bag entries whose itemCategories value is 4 go into this list.
					// refreshItemList takes every other kind, so the two lists split the bag
					// between them.
					for (short i = 0; GameData.itemBag != null && i < GameData.itemBag.length; i++) {
						short index;
						if ((index = GameData.findItemIndex(GameData.itemBag[i][0])) >= 0 && GameData.itemCategories[index] == 4) {
							byte kind;
							Image icon = EquipData.getIcon(kind = GameData.itemIcons[index][0]);
							byte frameW = EquipData.getIconSize(kind)[0];
							byte frameH = EquipData.getIconSize(kind)[1];
							byte anim = (byte) (GameData.itemIcons[index][1] - 1);
							specialList.addItem(GameData.itemNames[index], icon, frameW, frameH, anim, GameData.itemBag[i][0], GameData.itemBag[i][1], 0x373737);
						}
					}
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
					// listCursor is set to 0 only after all four lists have used and clamped it.
					listCursor = 0;
					subScreenId = 7;
				} else if (screenId == 7) {
					// The task screen opens on the first tab every time.
					taskCategory = 0;
					refreshTaskList();
					subScreenId = 14;
				} else if (screenId == 9) {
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
					subScreenId = 16;
				} else if (screenId == 6) {
					// Loads the image for the current treasureList selection, or for the first
					// artifact when the list is not built yet.
					loadArtifactImage();
					subScreenId = 22;
				} else if (screenId == 10) {
					subScreenId = 24;
				} else if (screenId == 8) {
					// Screen 8 keeps a single StoryView and re-initialises it on each entry.
					if (storyView == null) {
						storyView = new StoryView();
					}
					if (storyView != null) {
						storyView.init();
					}
				}
			}
			// loaded is only set once every load and list build above has finished.
			loaded = true;
			if (Config.autoClearCache) {
				ImageLoader.clearCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the whole screen with the top band image only. The middle and bottom bands are off.
	 */
	public static void paintBackground(Graphics graphics) {
		paintBackdrop(graphics, Game.instance.screenHeight, 0, 0, 0, 0);
	}

	/**
	 * Draws up to three stacked bands: a top band of height topH from y 0, a middle band of height
	 * midH from midTop, and a bottom band of height bottomH from bottomTop. A band is skipped when
	 * its height is 0, and the middle and bottom bands also need a non-zero start y.
	 */
	public static void paintBackdrop(Graphics graphics, int topH, int midH, int bottomH, int midTop, int bottomTop) {
		// The black fill happens only when a top or middle band is drawn.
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
			// The bottom band is drawn 2 px higher and 4 px taller so it overlaps its neighbours.
			// Its edge strip sits 7 px above bottomTop and appears only when a middle band exists.
			TextRenderer.drawSegment(graphics, 0, bottomTop - 2, Game.instance.screenWidth, bottomH + 4, 0, null, "/sys/s_bg4.png");
			if (midH != 0) {
				TextRenderer.drawEdge(graphics, 0, bottomTop - 7, Game.instance.screenWidth, null, "/sys/s_b4.png", Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Returns one of two fixed key prompts: kind 0 goes before confirm actions and kind 1 before
	 * the * and # member switch. Any other kind returns null, which string concatenation would
	 * print as the word null.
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
			// not-yet-loaded menu draws nothing.
			if (Game.instance.world.quickBuyOpen) {
				if (Game.instance.world.quickBuy != null) {
					Game.instance.world.quickBuy.paint(graphics);
				}
				return;
			}
			if (!active) {
				return;
			}
			if (!loaded) {
				return;
			}
			// Three panel layouts, given in 32nds of the screen height. On a 320 px screen the
			// tall layout gives panelY 50 and height 240, screen 8 gives 130 and 160, and the
			// header layout gives 120 and 170. footerHeight then comes to 30 for all three.
			if (screenId == 7 && subScreenId != 15 || screenId == 10 || (screenId == 5 && subScreenId != 12 && subScreenId != 13)) {
				panelY = Game.instance.screenHeight * 5 / 32;
				panelHeight = Game.instance.screenHeight * 24 / 32;
			} else if (screenId == 8) {
				panelY = Game.instance.screenHeight * 13 / 32;
				panelHeight = (Game.instance.screenHeight << 4) / 32;
			} else if (screenId == 2 || screenId == 3 || screenId == 4 || (screenId == 5 && (subScreenId == 12 || subScreenId == 13)) || screenId == 6) {
				panelY = Game.instance.screenHeight * 12 / 32;
				panelHeight = Game.instance.screenHeight * 17 / 32;
			} else if (screenId == 9 || (screenId == 7 && subScreenId == 15)) {
				panelY = Game.instance.screenHeight;
				panelHeight = 0;
			}
			panelTop = panelY;
			panelEnd = panelTop + panelHeight;
			if (panelHeight != 0) {
				footerHeight = Game.instance.screenHeight - panelEnd;
			} else {
				footerHeight = 0;
			}

			// The dock draws over whatever lies behind the menu. Only the detail screens paint a
			// backdrop.
			if (GameMenu.screenId >= 2) {
				paintBackdrop(graphics, panelY, panelHeight, footerHeight, panelTop, panelEnd);
			}

			int sideMargin = 0;
			// Screens wider than 240 px keep the content in a centred 240 px column. On a 320 px
			// screen sideMargin is 40. this.layoutWidth is overwritten with 240, and nothing in
			// this class sets it back.
			if (Game.instance.screenWidth > 240 && panelHeight != 0 && footerHeight != 0 && GameMenu.screenId != 7) {
				sideMargin = (Game.instance.screenWidth - 240) / 2;
				this.layoutWidth = 240;
			}
			// x is the left edge of the content column and is passed as the x origin to the panel
			// painters.
			int x = sideMargin + 0;
			if (GameMenu.screenId == 1) {
				if (dockLabels != null && dockIcons != null && dockImage != null) {
					// dockIcons holds eight entries side by side. Each entry takes its frame width
					// plus 2 px.
					byte h = (byte) dockImage.getHeight();
					// The dock bar sits at the bottom of the screen, and its height comes from
					// dockImage.
					int dockY = Game.instance.screenHeight - h;
					int width = dockIcons.getWidth() / 8 + 2;
					// With a 240 px screen and a 256 px icon sheet each entry is 34 px, so (240 -
					// 20) / 34 = 6 entries fit and startX is (240 - 204) / 2 = 18.
					visibleRows = (byte) ((Game.instance.screenWidth - 20) / width);
					if (visibleRows > 8) {
						visibleRows = 8;
					}
					byte startX = (byte) ((Game.instance.screenWidth - visibleRows * width) / 2);
					TextRenderer.drawEdge(graphics, 0, Game.instance.screenHeight, Game.instance.screenWidth, dockImage, null, Graphics.BOTTOM | Graphics.LEFT);
					// Keeps menuCursor inside the visible window: with six visible entries and
					// menuCursor 7, the window starts at 2.
					if (menuCursor < listScroll) {
						listScroll = menuCursor;
					}
					if (menuCursor > listScroll + visibleRows - 1) {
						listScroll = (byte) (menuCursor - visibleRows + 1);
					}
					for (byte i = listScroll; i < 8 && i < listScroll + visibleRows; i++) {
						int frameX = startX + (i - listScroll) * width;
						int baseY = dockY + h - 5;
						int lift;
						if (menuCursor == i) {
							// the selected entry is raised and its highlight slides up once
							lift = 5;
							// The highlight rises 7 px per frame until it reaches the bar height.
							// It then takes one 3 px overshoot, guarded by revealDone.
							revealOffset += 7;
							if (revealOffset > dockIcons.getHeight()) {
								revealOffset = (short) dockIcons.getHeight();
								if (!revealDone) {
									revealOffset += 3;
									revealDone = true;
								}
							}
							// dockLabels holds eight label rows. The selected entry's label is
							// drawn above its icon at the current slide height.
							TextRenderer.drawFrame(graphics, dockLabels, dockLabels.getWidth(), dockLabels.getHeight() / 8, i, frameX, baseY - 5 - revealOffset, Graphics.BOTTOM | Graphics.LEFT, 0);
						} else {
							lift = 0;
						}
						TextRenderer.drawFrame(graphics, dockIcons, dockIcons.getWidth() / 8, dockIcons.getHeight(), i, frameX, baseY - lift, Graphics.BOTTOM | Graphics.LEFT, 0);
						if (menuCursor == i) {
							// The animation is pinned 15 px into the selected icon and advances on
							// even frames only, which is half the paint rate.
							dockAnim.setPosition(frameX + 15, baseY - lift - 5);
							dockAnim.draw(graphics);
							if (Game.instance.frameCounter % 2 == 0) {
								dockAnim.advance(true);
							}
						}
					}
					// The two side arrows are frames 0 and 1 of one sheet. They are placed as
					// mirror images left and right of the dock, pushed outward by sideInset, and
					// centred two bar heights above the dock top.
					int arrowX = startX - 10 - 6;
					MenuScreen.sideArrows = TextRenderer.loadImage(MenuScreen.sideArrows, "/sys/s_a4.png");
					TextRenderer.drawFrame(graphics, MenuScreen.sideArrows, MenuScreen.sideArrows.getWidth() / 2, MenuScreen.sideArrows.getHeight(), 0, arrowX - Game.instance.sideInset, dockY - h * 2, Graphics.VCENTER | Graphics.LEFT, 0);
					TextRenderer.drawFrame(graphics, MenuScreen.sideArrows, MenuScreen.sideArrows.getWidth() / 2, MenuScreen.sideArrows.getHeight(), 1, Game.instance.screenWidth - arrowX + Game.instance.sideInset, dockY - h * 2, Graphics.VCENTER
							| Graphics.RIGHT, 0);
					paintSoftkeys(graphics);
				}
			} else if (GameMenu.screenId == 2) {
				// characters and charIndex must be valid here. An exception goes to the outer
				// handler and leaves the frame partly drawn.
				BattleUnit member = characters[charIndex];
				paintCharacterHeader(graphics, member, x, 0);
				int itemGap;
				// Four label rows share the panel with five equal gaps. A 170 px panel with 30 px
				// cells gives a gap of (170 - 120) / 5 = 10. A panel too short for the cells gives
				// a gap of 0.
				if ((itemGap = (panelHeight - 4 * statLabelHeight) / 5) < 0) {
					itemGap = 0;
				}
				final int top = panelTop + itemGap;
				final int labelX = x + layoutWidth / 24;
				// Three divider lines fall between the four rows. Each line starts at half of
				// labelX.
				for (int row = 1; row <= 3; row++) {
					TextRenderer.drawLine(graphics, labelX / 2, top + (statLabelHeight + itemGap / 2) * row + itemGap / 2 * (row - 1), Game.instance.screenWidth - labelX);
				}

				// statLabels has two columns and four rows; frame row * 2 + column gives attributes
				// on the left and odd frames on the right.
				TextRenderer.drawFrame(graphics, statLabels, statLabelWidth, statLabelHeight, 0, labelX, top, Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(graphics, statLabels, statLabelWidth, statLabelHeight, 2, labelX, top + (statLabelHeight + itemGap), Graphics.TOP | Graphics.LEFT, 0);
				// In "statLabelHeight + itemGap << 1" the addition binds tighter than the shift, so
				// this is (cell + gap) * 2, the third row. With a 30 px cell and a 10 px gap the
				// row starts 80 px below top.
				TextRenderer.drawFrame(graphics, statLabels, statLabelWidth, statLabelHeight, 4, labelX, top + (statLabelHeight + itemGap << 1), Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(graphics, statLabels, statLabelWidth, statLabelHeight, 6, labelX, top + (statLabelHeight + itemGap) * 3, Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(graphics, statLabels, statLabelWidth, statLabelHeight, 1, Game.instance.screenWidth >> 1, top, Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(graphics, statLabels, statLabelWidth, statLabelHeight, 3, Game.instance.screenWidth >> 1, top + (statLabelHeight + itemGap), Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(graphics, statLabels, statLabelWidth, statLabelHeight, 5, Game.instance.screenWidth >> 1, top + (statLabelHeight + itemGap << 1), Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(graphics, statLabels, statLabelWidth, statLabelHeight, 7, Game.instance.screenWidth >> 1, top + (statLabelHeight + itemGap) * 3, Graphics.TOP | Graphics.LEFT, 0);

				// Left values start one valueGap after a label cell. Right values use the same
				// offset measured from the screen centre.
				byte valueGap = (byte) (layoutWidth / 24);
				int valueX = labelX + statLabels.getWidth() / 2 + valueGap;
				Image digits = TextRenderer.digitSheet1;
				byte digitW = TextRenderer.digitWidth1;
				byte digitH = TextRenderer.digitHeight1;
				// In statLabelHeight - digitH << 1 the subtraction binds first, so digits sit two
				// thirds of the spare height down. A 30 px cell with 9 px digits gives (21 * 2) /
				// 3 = 14.
				byte textY = (byte) ((statLabelHeight - digitH << 1) / 3);
				int rightValueX = Game.instance.screenWidth / 2 + statLabels.getWidth() / 2 + valueGap;

				// The left column shows the four group totals and the right column shows attack,
				// defense, dodge and crit. Each value sits beside the label cell in its row.
				TextRenderer.drawNumber(graphics, member.getGroupOneTotal(), valueX, top + textY, digits, digitW, digitH, Graphics.TOP | Graphics.LEFT);
				TextRenderer.drawNumber(graphics, member.getGroupTwoTotal(), valueX, top + textY + (statLabelHeight + itemGap), digits, digitW, digitH, Graphics.TOP | Graphics.LEFT);
				TextRenderer.drawNumber(graphics, member.getGroupThreeTotal(), valueX, top + textY + (statLabelHeight + itemGap << 1), digits, digitW, digitH, Graphics.TOP | Graphics.LEFT);
				TextRenderer.drawNumber(graphics, member.getGroupFourTotal(), valueX, top + textY + (statLabelHeight + itemGap) * 3, digits, digitW, digitH, Graphics.TOP | Graphics.LEFT);

				TextRenderer.drawNumber(graphics, member.getAttackTotal(), rightValueX, top + textY, digits, digitW, digitH, Graphics.TOP | Graphics.LEFT);
				TextRenderer.drawNumber(graphics, member.getDefenseTotal(), rightValueX, top + textY + (statLabelHeight + itemGap), digits, digitW, digitH, Graphics.TOP | Graphics.LEFT);
				TextRenderer.drawNumber(graphics, member.getDodgeTotal(), rightValueX, top + textY + (statLabelHeight + itemGap << 1), digits, digitW, digitH, Graphics.TOP | Graphics.LEFT);
				TextRenderer.drawNumber(graphics, member.getCritTotal(), rightValueX, top + textY + (statLabelHeight + itemGap) * 3, digits, digitW, digitH, Graphics.TOP | Graphics.LEFT);

				// The hint is the confirm prompt followed by fixed text. The member switch part is
				// added only when there is more than one member.
				StringBuffer buffer = new StringBuffer();
				buffer.append(hintText(0) + "\u8fdb\u5165\u91d1\u4e39\u754c\u9762\uff0c\u6253\u901a\u5347\u7ea7\u91d1\u4e39\u548c\u7edc\u8109\uff0c\u63d0\u5347\u80fd\u529b");
				if (characters.length > 1) {
					buffer.append("\uff0c" + hintText(1) + "\u5207\u6362\u4eba\u7269\u3002");
				}
				paintCenteredText(graphics, buffer.toString(), panelEnd);
				paintSoftkeys(graphics);
			} else if (GameMenu.screenId == 3) {
				// On this screen hudHidden also hides the softkeys.
				if (!Game.instance.hudHidden) {
					paintSoftkeys(graphics);
				}
				BattleUnit member = characters[charIndex];
				try {
					paintCharacterHeader(graphics, member, x, 0);
					// A margin of screenHeight / 64 + 3 is kept at the top and bottom of the
					// panel, which is 8 px each on a 320 px screen.
					int top = panelTop + Game.instance.screenHeight / 64 + 3;
					int w = Game.instance.screenWidth - x * 2;
					int h = panelHeight - 2 * (Game.instance.screenHeight / 64 + 3);
					StringBuffer buffer = new StringBuffer();
					if (subScreenId == 1) {
						// The view origin puts the pan point in the middle of the visible area and
						// is never negative. viewX/viewY capture it for the translate in
						// paintSkillTree.
						short viewLeft = (short) (mapX - w / 2);
						short viewTop = (short) (mapY - h / 2);
						if (viewLeft < 0) {
							viewLeft = 0;
						}
						if (viewTop < 0) {
							viewTop = 0;
						}
						clipX = viewLeft;
						clipY = viewTop;
						viewX = clipX;
						viewY = clipY;
						// The clip is 8 px narrower and 4 px shorter than the area. The tree is
						// drawn 4 px right and 8 px down inside it.
						graphics.setClip(x, top, w - 8, h - 4);
						paintSkillTree(graphics, x + 4, top + 8);
						graphics.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
					} else if (subScreenId == 2) {
						// viewHeight is set before drawSkill so that scrollContent and the scroll
						// bar use this frame's area.
						GameMenu.viewHeight = h;
						if (Config.showDebugBounds) {
							graphics.setColor(0xff0000);
							graphics.drawRect(0, top, Game.instance.screenWidth, GameMenu.viewHeight);
						}
						graphics.setClip(0, top, Game.instance.screenWidth, GameMenu.viewHeight);
						// The translate uses the content height from the previous frame, because
						// drawSkill only reports the new height after it has drawn; the same shift
						// is taken back afterwards.
						int shiftY = GameMenu.contentHeight > GameMenu.viewHeight ? scrollOffset : 0;
						graphics.translate(0, shiftY);
						GameMenu.contentHeight = Skill.drawSkill(graphics, characters[charIndex], skillCursor, x + layoutWidth / 24, top, w - layoutWidth / 12);
						graphics.translate(0, -shiftY);
						if (GameMenu.contentHeight > GameMenu.viewHeight) {
							// Thumb size and position are percentages. With a 200 px view, 400 px
							// of content and scrollOffset -100, the size is 50 and the offset is 100 *
							// 100 / 200 = 50.
							TextRenderer.drawScrollBar(graphics, Game.instance.screenWidth - x - 11, top, GameMenu.viewHeight, ItemList.scrollBarColor, ItemList.scrollBarBgColor, GameMenu.viewHeight * 100
									/ GameMenu.contentHeight, Math.abs(GameMenu.scrollOffset) * 100 / (GameMenu.contentHeight - GameMenu.viewHeight), 3);
						}
						graphics.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
					}
					// position is the skill's index in the member's skills, or negative when the
					// member has not learned it.
					short position = GameData.findSkillIndex(characters[charIndex].skills, skillCursor);
					short typeIndex;
					if ((typeIndex = Skill.findIndex(skillCursor)) < 0) {
						// This return leaves paint without drawing a hint line when skillCursor has no
						// table entry.
						return;
					}
					buffer.append(Skill.skillNames[typeIndex]);
					// The target text is skipped for skills whose type info [0] is 3. For a
					// learned skill it comes from the member's copy of the skill, otherwise from
					// the table.
					if (Skill.getTypeInfo(skillCursor)[0] != 3) {
						if (position >= 0) {
							buffer.append(member.skills[position].targetType == 1 ? "\uff0c\u5355\u4f53" : "\uff0c\u5168\u4f53");
						} else {
							buffer.append(Skill.targetTypes[typeIndex] == 1 ? "\uff0c\u5355\u4f53" : "\uff0c\u5168\u4f53");
						}
					}
					// For a learned skill, the level messages are added only when Skill.canLearn
					// returns false. An unlearned skill gets a note instead, plus, when it names a
					// book item that exists, whether the bag holds that book.
					if (position >= 0) {
						if (!Skill.canLearn(member, skillCursor)) {
							if (!characters[charIndex].skills[position].isMaxLevel()) {
								// stats[28] is the value shown beside skillPointLabel in the header.
								// Upgrading is offered only while it is positive.
								if (characters[charIndex].stats[28] > 0) {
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
						short bookId;
						if ((bookId = Skill.getSpecialValue(skillCursor)) > 0 && GameData.findItemIndex(bookId) >= 0) {
							if (GameData.countItemInBag(bookId) > 0) {
								buffer.append("\uff0c\u5305\u88f9\u4e2d\u6709\u6b64\u6280\u80fd\u4e66\uff0c" + hintText(0) + "\u5b66\u4e60\u8be5\u6280\u80fd\uff01");
							} else {
								buffer.append("\uff0c\u5305\u88f9\u4e2d\u65e0\u6b64\u6280\u80fd\u4e66\uff0c\u65e0\u6cd5\u9886\u609f\u6b64\u6280\u80fd\uff01");
							}
						}
					}
					paintCenteredText(graphics, buffer.toString(), panelEnd);
					// Returning here skips the rest of paint. The inner catch only logs, so a
					// failure leaves the hint line undrawn.
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (GameMenu.screenId == 4) {
				paintEquipPanel(graphics, characters[charIndex], x, 0, panelTop, panelEnd, panelHeight);
			} else if (GameMenu.screenId == 5) {
				// Substates 7 to 11 are the tab views and 12 and 13 choose a member. Any other
				// subScreenId on this screen draws nothing.
				if (subScreenId == 7 || subScreenId == 8 || subScreenId == 9 || subScreenId == 10 || subScreenId == 11) {
					paintBagPanel(graphics, x, 0, panelTop, panelEnd, panelY, panelHeight, footerHeight);
				} else {
					if (subScreenId != 12 && subScreenId != 13) {
						return;
					}
					paintSoftkeys(graphics);
					if (subScreenId == 13) {
						paintCharacterHeader(graphics, characters[selectedCharIndices[subCursor]], x, 0);
						short index;
						// The lookup uses itemBag[listCursor], so listCursor must still index the
						// bag at this point. itemEnabled 1 selects the first of the two
						// labels.
						if ((index = GameData.findItemIndex(GameData.itemBag[listCursor][0])) >= 0) {
							if (GameData.itemEnabled[index] == 1) {
								graphics.setColor(0x8e0808);
								graphics.drawString("\u5bf9\u5355\u4f53\u4f7f\u7528", x + 10, panelTop + 20, Graphics.TOP | Graphics.LEFT);
							} else {
								graphics.setColor(0x8e0808);
								graphics.drawString("\u5bf9\u5168\u4f53\u4f7f\u7528", x + 10, panelTop + 20, Graphics.TOP | Graphics.LEFT);
							}
						}
					} else if (subScreenId == 12) {
						paintCharacterHeader(graphics, characters[selectedCharIndices[subCursor]], x, 0);
					}
					// Both member-choice views end with the confirm hint. The switch hint comes
					// first when there is more than one member.
					StringBuffer buffer = new StringBuffer();
					if (characters.length > 1) {
						buffer.append(hintText(1) + "\u5207\u6362\u4eba\u7269\uff0c");
					}
					buffer.append(hintText(0) + "\u786e\u8ba4");
					paintCenteredText(graphics, buffer.toString(), panelEnd);
				}
			} else if (GameMenu.screenId == 7) {
				paintTaskPanel(graphics, x, 0, panelTop, panelEnd, panelY, panelHeight);
			} else if (GameMenu.screenId == 9) {
				if (subScreenId == 16) {
					if (titleImage != null) {
						graphics.drawImage(titleImage, Game.instance.screenWidth >> 1, titleY, Graphics.TOP | Graphics.HCENTER);
					}
					paintSoftkeys(graphics);
					// The list fills the screen minus one title band at the top and one at the
					// bottom. With 320 px, lineHeight 16 and titleY 32 it is 224 px tall and
					// starts at y 72.
					final int listHeight = Game.instance.screenHeight - 2 * (TextUtil.lineHeight + titleY);
					final int listY = TextUtil.lineHeight + titleY + (Game.instance.screenHeight - (TextUtil.lineHeight + titleY) - listHeight) / 2;
					// Both lists take their items only when first created. A later change to
					// menuItems or helpTitles does not reach a list that already exists.
					if (menuList == null) {
						// The list sits one twelfth of the screen width in from the content edge
						// and is five sixths of the screen wide, less twice x.
						menuList = new ScrollList(x + Game.instance.screenWidth / 12, listY, Game.instance.screenWidth * 5 / 6 - (x << 1), Game.instance.screenHeight - 2
								* (TextUtil.lineHeight + titleY), Game.instance.screenHeight / 32, 7 * TextUtil.charWidth, 0xf8f4ee);
						menuList.addItems(menuItems);
					}
					menuList.paint(graphics, true, true, Graphics.TOP | Graphics.HCENTER);
					return;
				}
				if (subScreenId == 19 || subScreenId == 20) {
					paintSoftkeys(graphics);
					if (saveLoadTitles != null) {
						// saveLoadTitles holds two title rows: row 1 for subScreenId 20 and row 0
						// for subScreenId 19.
						int type = subScreenId == 20 ? 1 : 0;
						TextRenderer.drawFrame(graphics, saveLoadTitles, saveLoadTitles.getWidth(), saveLoadTitles.getHeight() >> 1, (byte) type, Game.instance.screenWidth >> 1, titleY, Graphics.TOP
								| Graphics.HCENTER, 0);
					}
					// Slots are inset one 32nd of the screen width from the content edge on each
					// side and start two lines below the title.
					byte slotX = (byte) (x + Game.instance.screenWidth / 32);
					final int slotY = titleY + (TextUtil.lineHeight << 1);
					GameData.drawSaveSlots(graphics, slotCursor, slotX, slotY, Game.instance.screenWidth - slotX * 2);
					return;
				}
				if (subScreenId == 18) {
					paintSoftkeys(graphics);
					graphics.drawImage(helpTitleImage, Game.instance.screenWidth >> 1, titleY, Graphics.TOP | Graphics.HCENTER);
					final int listHeight = Game.instance.screenHeight - 2 * (TextUtil.lineHeight + titleY);
					final int listY = TextUtil.lineHeight + titleY + (Game.instance.screenHeight - (TextUtil.lineHeight + titleY) - listHeight) / 2;
					if (helpList == null) {
						helpList = new ScrollList(x + Game.instance.screenWidth / 12, listY, Game.instance.screenWidth * 5 / 6 - (x << 1), Game.instance.screenHeight - 2
								* (TextUtil.lineHeight + titleY), Game.instance.screenHeight / 32, 7 * TextUtil.charWidth, 0xf8f4ee);
						helpList.addItems(helpTitles);
					}
					helpList.paint(graphics, true, true, Graphics.TOP | Graphics.HCENTER);
					return;
				}
				if (subScreenId == 21) {
					// The help text and settings views pass 2 to paintSoftkeys instead of the
					// usual 3.
					paintSoftkeys(graphics, (byte) 2);
					// The title and the body both come from helpList.selectedIndex, so helpList
					// must already exist, which it does once subScreenId 18 has been painted.
					TextRenderer.drawOutlinedString(graphics, helpTitles[helpList.selectedIndex], Game.instance.screenWidth >> 1, titleY, 0xb51707, 0xfffef0, Graphics.TOP | Graphics.HCENTER);
					final int textX = x + Game.instance.screenWidth / 12;
					final int textY = 2 * TextUtil.lineHeight + titleY;
					final int width = Game.instance.screenWidth - textX * 2;
					// The text area is symmetric: it starts textY from the top and ends textY from
					// the bottom.
					final int textHeight = Game.instance.screenHeight - (textY << 1);
					// The wrapped help text is cached with an eight-space lead-in. wrappedText
					// must be set to null when the topic changes so the new text is wrapped and
					// the scroll range reset.
					if (wrappedText == null) {
						wrappedText = TextUtil.wrapText("        " + helpTexts[helpList.selectedIndex], width);
						TextRenderer.setScrollRange(wrappedText.length, textHeight);
					}
					TextRenderer.drawTextLines(graphics, wrappedText, textX, textY, width, textHeight, 0xf8f4ee, Graphics.TOP | Graphics.LEFT);
					return;
				}
				if (subScreenId == 17) {
					paintSoftkeys(graphics, (byte) 2);
					graphics.drawImage(titleImage, Game.instance.screenWidth >> 1, titleY, Graphics.TOP | Graphics.HCENTER);
					// Settings shows the volume bar for Config.volume under the title image.
					MenuScreen.drawVolumeBar(graphics, Config.volume);
				}
			} else if (GameMenu.screenId == 6) {
				paintArtifactPanel(graphics, x, 0, panelTop, panelEnd, panelY, panelHeight);
			} else if (GameMenu.screenId == 10) {
				paintMeridianPanel(graphics, characters[charIndex], 0, panelTop, panelEnd, panelY, panelHeight, footerHeight);
			} else if (GameMenu.screenId == 8) {
				if (storyView != null) {
					storyView.paint(graphics, x, 0, panelTop, panelEnd, panelY, footerHeight);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws one member's nadi chart: subScreenId 24 is the overview, 25 adds a 115 px info popup. A
	 * member without nadis shows nothing.
	 */
	private void paintMeridianPanel(Graphics graphics, BattleUnit member, int top, int panelTop, int panelEnd, int panelY, int panelHeight, int footerHeight) {
		if (member.meridians == null) {
			return;
		}
		// The chart image is centred across the screen and within the panel height.
		short mapLeft = (short) ((Game.instance.screenWidth - meridianMap.getWidth()) / 2);
		short mapTop = (short) (panelTop + (panelHeight - meridianMap.getHeight()) / 2);
		if (meridianMap != null) {
			graphics.drawImage(meridianMap, mapLeft, mapTop, Graphics.TOP | Graphics.LEFT);
			paintSoftkeys(graphics);
		}
		// The cultivation icon and stats[27] sit in the band above the panel, vertically centred
		// in panelY.
		graphics.drawImage(cultivationIcon, mapLeft + Game.instance.screenWidth / 18, (panelY - cultivationIcon.getHeight()) / 2 + top, Graphics.TOP | Graphics.LEFT);
		TextRenderer.drawNumber(graphics, characters[charIndex].stats[27], mapLeft + Game.instance.screenWidth / 18 + cultivationIcon.getWidth() + 3, (panelY - cultivationIcon.getHeight()) / 2 + top,
				TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1, Graphics.TOP | Graphics.LEFT);
		if (lockMarker != null) {
			for (byte i = 0; i < member.meridians.length; i++) {
				short[] pos;
				// nadis not yet opened get a marker
				if ((pos = Meridian.getIconEnd(member.meridians[i].nodeId)) != null && !member.meridians[i].canUnlock(member)) {
					graphics.drawImage(lockMarker, pos[0] + mapLeft, pos[1] + mapTop, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		short[] position = Meridian.getIconStart(meridianCursor);
		// The highlight box is one marker wide plus four label widths, one marker tall, and drawn
		// 2 px below the node's start point.
		short width = (short) (lockMarker.getWidth() + (GameData.labelWidth << 2));
		short height = (short) lockMarker.getHeight();
		if (position != null) {
			paintHighlight(graphics, position[0] + mapLeft, position[1] + 2 + mapTop, width, height);
		}
		byte nodeIndex;
		// An unknown meridianCursor leaves the frame box drawn but no hint text.
		if ((nodeIndex = Meridian.findNodeIndex(member, meridianCursor)) < 0) {
			return;
		}
		StringBuffer buffer = new StringBuffer();
		if (subScreenId == 24) {
			buffer.append(member.meridians[nodeIndex].title).append("\uff0c");
			if (member.meridians[nodeIndex].canUnlock(member)) {
				buffer.append(member.meridians[nodeIndex].level).append("\u7ea7\uff0c");
				if (Config.showMaxLevel && member.meridians[nodeIndex].isMaxLevel()) {
					buffer.append("\u8fbe\u5230\u9876\u7ea7\uff0c");
				}
			} else {
				buffer.append("\u5c1a\u672a\u6253\u901a\uff0c");
			}
			buffer.append(hintText(0) + "\u67e5\u770b\u76f8\u5173\u4fe1\u606f");
		} else if (subScreenId == 25) {
			// The popup is 115 px wide and as tall as the panel. On a 320 px screen with panelTop
			// 50 and a 30 px footer it is 240 px tall at y 40. Text starts at 40 * 13 / 10 = 52,
			// and the view is 320 - 104 = 216 px tall.
			final int boxHeight = Game.instance.screenHeight - panelTop - footerHeight;
			final int boxX = (Game.instance.screenWidth - 115) / 2;
			final int boxY = (Game.instance.screenHeight - boxHeight) / 2;
			GameMenu.paintPopupFrame(graphics, boxX, boxY, 115, boxHeight);
			final int textX = boxX + TextUtil.charWidth;
			final int textY = boxY * 13 / 10;
			final int textWidth = Game.instance.screenWidth - textX * 2;
			viewHeight = Game.instance.screenHeight - textY * 2;
			graphics.setClip(0, textY, Game.instance.screenWidth, viewHeight);
			// The shift applied here uses the previous frame's contentHeight. drawDetail then
			// returns the height for this frame.
			if (contentHeight > viewHeight) {
				graphics.translate(0, scrollOffset);
			}
			if ((contentHeight = member.meridians[nodeIndex].drawDetail(graphics, member, textX, textY, textWidth)) > viewHeight) {
				graphics.translate(0, -scrollOffset);
				TextRenderer.drawScrollBar(graphics, boxX + 115 - 12, textY, viewHeight - 10, ItemList.scrollBarColor, ItemList.scrollBarBgColor, viewHeight * 100 / contentHeight, Math.abs(scrollOffset) * 100
						/ (contentHeight - viewHeight), 3);
			}
			graphics.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
			// The hint names the node. An opened node also shows its level and, when upgradeCost
			// is positive, the confirm prompt.
			buffer.append(member.meridians[nodeIndex].title).append("\uff0c");
			if (member.meridians[nodeIndex].canUnlock(member)) {
				buffer.append(member.meridians[nodeIndex].level).append("\u7ea7");
				if (member.meridians[nodeIndex].upgradeCost > 0) {
					buffer.append("\uff0c" + hintText(0) + "\u63d0\u5347\u5347\u7ea7\u3002");
				}
			} else {
				buffer.append("\u5c1a\u672a\u6253\u901a\u3002");
			}
		}
		paintCenteredText(graphics, buffer.toString(), panelEnd);
	}

	private void paintEquipPanel(Graphics graphics, BattleUnit member, int x, int y, int panelTop, int panelEnd, int panelHeight) {
		try {
			paintCharacterHeader(graphics, member, x, y);
			final short frameX = (short) x;
			// Each column takes half the screen width, less the content margin.
			short listWidth = (short) ((Game.instance.screenWidth >> 1) - frameX);
			short listY = (short) (panelTop + 2);
			// The column height leaves room for the header strip and one twentieth of the screen
			// height.
			short columnHeight = (short) (panelHeight - columnHeader.getHeight() - screenHeight / 20);
			byte detailX = (byte) (layoutWidth / 16 + frameX);
			short detailY = (short) (panelTop + Game.instance.screenHeight / 32);
			// The detail page is inset by layoutWidth / 16 plus the margin on each side and leaves
			// room for a scroll bar.
			final short detailWidth = (short) (Game.instance.screenWidth - (detailX << 1) - ItemList.scrollBarWidth);
			short detailHeight = (short) (panelHeight - Game.instance.screenHeight / 16);
			StringBuffer buffer = new StringBuffer();
			if (subScreenId != 3 && subScreenId != 5) {
				if (subScreenId == 4) {
					paintSoftkeys(graphics);
					// subScreenId 4 shows the equipped item's description, built once into
					// detailPanel.
					if (member.equips[selectedSlot] != null && detailPanel == null) {
						detailPanel = new RichText();
						detailPanel.setOrigin(detailX, detailY);
						detailPanel.setSize(detailWidth, detailHeight);
						member.equips[selectedSlot].buildDescription(detailPanel, 0);
						detailPanel.computePages();
					}
					detailPanel.drawPage(graphics, 2);
				}
			} else {
				if (!Game.instance.hudHidden) {
					paintSoftkeys(graphics);
				}
				// The button frames mark the active column: subScreenId 3 uses frames 0 and 3,
				// subScreenId 5 uses frames 1 and 2.
				byte frameA = (byte) (subScreenId == 3 ? 0 : 1);
				byte frameB = (byte) (subScreenId == 3 ? 3 : 2);
				byte frameWidth = (byte) (columnTitles.getWidth() >> 1);
				byte frameHeight = (byte) (columnTitles.getHeight() >> 1);
				// The header strip is drawn once normally on the left, and once rotated 180
				// degrees and right-aligned on the right.
				graphics.drawImage(columnHeader, frameX, listY + 2, Graphics.TOP | Graphics.LEFT);
				TextRenderer.drawRegion(graphics, columnHeader, 0, 0, columnHeader.getWidth(), columnHeader.getHeight(), Sprite.TRANS_ROT180, Game.instance.screenWidth - frameX, listY + 2, Graphics.TOP | Graphics.RIGHT);
				// The side tabs use dockIcons frames screenId - 2 and screenId - 1, which are
				// 2 and 3 on screen 4.
				TextRenderer.drawFrame(graphics, dockIcons, dockIcons.getWidth() / 8, dockIcons.getHeight(), screenId - 2, frameX, listY, Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(graphics, dockIcons, dockIcons.getWidth() / 8, dockIcons.getHeight(), screenId - 1, Game.instance.screenWidth - frameX, listY, Graphics.TOP | Graphics.RIGHT, 0);
				TextRenderer.drawFrame(graphics, columnTitles, frameWidth, frameHeight, frameA, frameX + dockIcons.getWidth() / 8 + 3, listY + 8, Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawFrame(graphics, columnTitles, frameWidth, frameHeight, frameB, Game.instance.screenWidth - frameX - dockIcons.getWidth() / 8 - 3, listY + 8, Graphics.TOP | Graphics.RIGHT, 0);
				// The left column lists the member's slots, starting 25 px below the strip. The
				// right column lists the bag items for selectedSlot.
				layoutList(graphics, slotList, frameX, listY + 25, listWidth, columnHeight);
				// The right column starts 3 px left of the midpoint between frameX and the screen
				// width. On a 240 px screen with no margin that is x 117.
				final short bagX = (short) ((Game.instance.screenWidth + frameX) / 2 - 3);
				final short bagY = (short) (listY + columnHeader.getHeight());
				layoutList(graphics, equipLists[selectedSlot], bagX, bagY, listWidth, columnHeight);
				if (subScreenId == 3) {
					if (!Game.instance.hudHidden && popupItems == null) {
						if (characters.length > 1) {
							buffer.append(hintText(1) + "\u5207\u6362\u4eba\u7269");
						}
						buffer.append(hintText(0) + "\u64cd\u4f5c\u88c5\u5907");
					}
				} else {
					// In subScreenId 5 the hint shows how many items sit in the slot's bag and the
					// bag capacity.
					if (GameData.equipBag != null && GameData.equipBag[selectedSlot] != null) {
						buffer.append(GameData.equipTypeNames[selectedSlot] + "\u6570\u91cf\uff1a").append(GameData.equipBag[selectedSlot].length);
						buffer.append(" ; \u88c5\u5907\u5305\u88f9\u5bb9\u91cf\uff1a").append(GameData.equipCapacity);
					}
				}
			}
			// subScreenId 6 describes the highlighted bag item. Its serial is matched back to an
			// equipBag entry, and that entry must exist for the description to build.
			if (subScreenId == 6) {
				paintSoftkeys(graphics);
				if (equipLists[selectedSlot].getItemCount() > 0) {
					short serial = equipLists[selectedSlot].getSelectedId();
					short index = -1;
					for (short k = 0; GameData.equipBag != null && GameData.equipBag[selectedSlot] != null && k < GameData.equipBag[selectedSlot].length; k++) {
						if (GameData.equipBag[selectedSlot][k].serial == serial) {
							index = k;
							break;
						}
					}
					if (detailPanel == null) {
						detailPanel = new RichText();
						detailPanel.setOrigin(detailX, detailY);
						detailPanel.setSize(detailWidth, detailHeight);
						GameData.equipBag[selectedSlot][index].buildDescription(detailPanel, 0);
						detailPanel.computePages();
					}
					detailPanel.drawPage(graphics, 2);
				}
			}
			// An empty buffer draws nothing, so subScreenIds 4 and 6 leave the footer blank.
			paintCenteredText(graphics, buffer.toString(), panelEnd);
			if (popupItems != null) {
				// The options box is four characters plus 4 px wide and one line per option plus
				// 10 px tall.
				final int boxWidth = 4 * TextUtil.charWidth + 4;
				final int boxHeight = popupItems.length * TextUtil.lineHeight + 10;
				// The options box is centred within the list height columnHeight, not the whole panel.
				paintPopup(graphics, (Game.instance.screenWidth - boxWidth) / 2, panelTop + (columnHeight - boxHeight) / 2, boxWidth, boxHeight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void paintBagPanel(Graphics graphics, int x, int y, int panelTop, int panelEnd, int panelY, int panelHeight, int footerHeight) {
		if (tabImages != null) {
			// tabW is half the sheet width, and tabH is the sheet height divided among the four
			// categories.
			byte tabW = (byte) (tabImages.getWidth() >> 1);
			byte tabH = (byte) (tabImages.getHeight() / categoryNames.length);
			// The shift has the lowest precedence, so the whole expression is halved. With a 240
			// px screen and 40 px tabs, (240 - 160 - 15) >> 1 = 32.
			short tabStartX = (short) (Game.instance.screenWidth - tabW * categoryNames.length - 5 * (categoryNames.length - 1) >> 1);
			// Tabs are vertically centred in the band above the panel.
			short tabStartY = (short) (y + (panelY - tabH) / 2);
			for (byte i = 0; i <= 3; i++) {
				if (this.tabIndex == i) {
					TextRenderer.drawFrame(graphics, tabImages, tabW, tabH, i << 1, tabStartX + (tabW + 5) * i, tabStartY, Graphics.TOP | Graphics.LEFT, 0);
				} else {
					TextRenderer.drawFrame(graphics, tabImages, tabW, tabH, (i << 1) + 1, tabStartX + (tabW + 5) * i, tabStartY, Graphics.TOP | Graphics.LEFT, 0);
				}
			}
		}
		if (!Game.instance.hudHidden) {
			paintSoftkeys(graphics);
		}
		// The money row is one and a half coin heights tall and sits at the bottom of the panel.
		final short moneyRowHeight = (short) (goldCoinImage.getHeight() * 3 / 2);
		if (bagLabels != null) {
			byte labelW = (byte) bagLabels.getWidth();
			byte labelH = (byte) (bagLabels.getHeight() >> 1);
			short rowX = (short) (x + 10);
			short rowY = (short) (panelEnd - moneyRowHeight);
			// Numbers start 2 px after the label frame and sit a quarter of the row height plus 10
			// px below the row top.
			short numberX = (short) (x + 10 + labelW + 2);
			short numberY = (short) (rowY + 10 + moneyRowHeight / 4);
			// Substates 9 and 8 also show a pair of numbers joined by frame 11 of the small digit
			// sheet. The 8 pair is countEquipBag() and equipCapacity.
			if (subScreenId == 9 || subScreenId == 8) {
				TextRenderer.drawFrame(graphics, bagLabels, labelW, labelH, 0, x + 10, numberY - 3, Graphics.TOP | Graphics.LEFT, 0);
				short count = GameData.countUsableItems();
				short capacity = GameData.itemCapacity;
				if (subScreenId == 8) {
					count = GameData.countEquipBag();
					capacity = GameData.equipCapacity;
				}
				TextRenderer.drawNumber(graphics, count, numberX, numberY, TextRenderer.digitSheet4, TextRenderer.digitWidth4, TextRenderer.digitHeight4, Graphics.TOP | Graphics.LEFT);
				// The slash frame follows the count by its digit count times the digit width, plus
				// 2 px. A 3-digit count with 6 px digits puts it 20 px after numberX.
				short slashX = (short) (numberX + TextRenderer.digitCount(count) * TextRenderer.digitWidth4 + 2);
				TextRenderer.drawFrame(graphics, TextRenderer.digitSheet4, TextRenderer.digitWidth4, TextRenderer.digitHeight4, 11, slashX, numberY, Graphics.TOP | Graphics.LEFT, 0);
				TextRenderer.drawNumber(graphics, capacity, slashX + TextRenderer.digitWidth4 + 2, numberY, TextRenderer.digitSheet4, TextRenderer.digitWidth4, TextRenderer.digitHeight4, Graphics.TOP | Graphics.LEFT);
			}
			// The coin, label and money are placed right of the screen centre, offset by rowX.
			graphics.drawImage(goldCoinImage, Game.instance.screenWidth / 2 + rowX - goldCoinImage.getWidth() / 2, rowY + (moneyRowHeight - goldCoinImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawFrame(graphics, bagLabels, labelW, labelH, 1, Game.instance.screenWidth / 2 + rowX + goldCoinImage.getWidth() / 2, numberY - 3, Graphics.TOP | Graphics.LEFT, 0);
			TextRenderer.drawNumber(graphics, GameData.money, Game.instance.screenWidth / 2 + labelW + rowX + goldCoinImage.getWidth() / 2 + TextRenderer.digitWidth4, numberY, TextRenderer.digitSheet4,
					TextRenderer.digitWidth4, TextRenderer.digitHeight4, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawLine(graphics, rowX, rowY, Game.instance.screenWidth - (rowX << 1));
		}
		short listX = (short) x;
		short listY = (short) (panelTop + Game.instance.screenHeight / 32);
		final short listWidth = (short) (Game.instance.screenWidth - listX * 2);
		// The list fills the panel above the money row, less one character width.
		final short listHeight = (short) (panelHeight - moneyRowHeight - TextUtil.charWidth);
		// Cells are at least six characters wide, and paintScrollList fits as many columns as that
		// allows.
		final short cellWidth = (short) (6 * TextUtil.charWidth);
		// While browsing (subScreenId 7) the tab picks the list. In the focused states the substate
		// picks it: 9 consumables, 8 equipment bag, 10 materials, 11 the kind-4 items.
		if (subScreenId == 7 && tabIndex == 0 || subScreenId == 9) {
			paintScrollList(graphics, itemList, listX, listY, listWidth, listHeight, cellWidth);
		} else if (subScreenId == 7 && tabIndex == 1 || subScreenId == 8) {
			paintScrollList(graphics, bagEquipList, listX, listY, listWidth, listHeight, cellWidth);
		} else if (subScreenId == 7 && tabIndex == 2 || subScreenId == 10) {
			paintScrollList(graphics, materialList, listX, listY, listWidth, listHeight, cellWidth);
		} else if (subScreenId == 7 && tabIndex == 3 || subScreenId == 11) {
			paintScrollList(graphics, specialList, listX, listY, listWidth, listHeight, cellWidth);
		}
		StringBuffer buffer = new StringBuffer();
		// In subScreenId 7 only the navigation hint is shown, so the item text below appears only in
		// the focused substates.
		if (subScreenId == 7) {
			StringBuffer buffer2 = new StringBuffer();
			buffer2.append("\u5de6\u53f3\u62164\u30016\u952e\u9009\u7269\u54c1\u7c7b\u522b\uff0c" + hintText(0) + "\u786e\u8ba4");
			paintCenteredText(graphics, buffer2.toString(), panelEnd);
		} else if (subScreenId == 7 && tabIndex == 0 || subScreenId == 9) {
			short index;
			if (itemList != null && itemList.getItemCount() > 0 && (index = GameData.findItemIndex(itemList.getSelectedId())) >= 0) {
				buffer.append(GameData.itemDescriptions[index]);
			}
		} else if (subScreenId == 7 && tabIndex == 3 || subScreenId == 11) {
			short index;
			if (specialList != null && specialList.getItemCount() > 0 && (index = GameData.findItemIndex(specialList.getSelectedId())) >= 0) {
				buffer.append(GameData.itemDescriptions[index]);
			}
		} else if (subScreenId == 7 && tabIndex == 1 || subScreenId == 8) {
			EquipData item;
			if ((item = GameData.findEquipById(bagEquipList.getSelectedId())) != null) {
				// The equipment description is one text line across the middle of the footer,
				// inset 5/48 of the screen width on each side.
				byte richInset = (byte) (Game.instance.screenWidth * 5 / 48);
				short richWidth = (short) (Game.instance.screenWidth - richInset * 2);
				byte richHeight = (byte) TextUtil.lineHeight;
				short richY = (short) (panelEnd + (footerHeight - richHeight) / 2);
				if (detailPanel == null) {
					detailPanel = new RichText();
					detailPanel.setOrigin(richInset, richY);
					detailPanel.setSize(richWidth, richHeight);
					item.buildDescription(detailPanel, 0);
				}
				// A bag item'popupHeight text is drawn as a single line inside the footer.
				detailPanel.drawScrolling(graphics, 1, 0);
			}
		} else {
			short index;
			if ((subScreenId == 7 && tabIndex == 2 || subScreenId == 10) && materialList.getItemCount() > 0 && materialList != null && (index = GameData.findMaterialIndex(materialList.getSelectedId())) >= 0) {
				buffer.append(GameData.materialDescriptions[index]);
			}
		}
		paintCenteredText(graphics, buffer.toString(), panelEnd);
		if (popupItems != null) {
			final short richWidth = (short) (4 * TextUtil.charWidth + 4);
			final short popupHeight = (short) (popupItems.length * TextUtil.lineHeight + 10);
			// The bag's options box is centred on the whole screen, not on the list as on the
			// equipment screen.
			paintPopup(graphics, (short) (Game.instance.screenWidth - richWidth >> 1), (short) (Game.instance.screenHeight - popupHeight >> 1), richWidth, popupHeight);
		}
	}

	private void paintTaskPanel(Graphics graphics, int x, int y, int panelTop, int panelEnd, int panelY, int panelHeight) {
		if (subScreenId == 14) {
			paintSoftkeys(graphics);
			int tabGap = Game.instance.screenWidth / 24;
			if (taskTabs != null) {
				// The tab row is centred: Task.categoryCount tabs, each as wide as the sheet, with
				// tabGap between them.
				int tabX = (Game.instance.screenWidth - Task.categoryCount * taskTabs.getWidth() - (Task.categoryCount - 1) * tabGap) / 2;
				// Each tab is a quarter of the sheet height and is vertically centred in the band
				// above the panel.
				int tabY = (panelY - taskTabs.getHeight() / 4) / 2 + y;
				for (byte i = 0; i < Task.categoryCount; i++) {
					if (GameMenu.taskCategory == i) {
						// "taskTabs.getHeight() / 4 * i << 1" is ((h / 4) * i) * 2, so tab i uses
						// sheet row 2i when selected and row 2i + 1 otherwise. The sheet has only
						// four rows, so this layout holds for at most two categories.
						TextRenderer.drawRegion(graphics, taskTabs, 0, taskTabs.getHeight() / 4 * i << 1, taskTabs.getWidth(), taskTabs.getHeight() / 4, 0, tabX + i * (taskTabs.getWidth() + tabGap), tabY,
								Graphics.TOP | Graphics.LEFT);
					} else {
						TextRenderer.drawRegion(graphics, taskTabs, 0, taskTabs.getHeight() / 4 * ((i << 1) + 1), taskTabs.getWidth(), taskTabs.getHeight() / 4, 0, tabX + i * (taskTabs.getWidth() + tabGap),
								tabY, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			// When the tab has no tasks, a centred message replaces both the list and the hint.
			if (taskEntries == null) {
				graphics.setColor(0x373737);
				graphics.drawString("\u5f53\u524d\u65e0\u4efb\u52a1", Game.instance.screenWidth / 2, Game.instance.screenHeight / 2 - TextUtil.lineHeight / 2, Graphics.TOP
						| Graphics.HCENTER);
				return;
			}
			int listX = x + Game.instance.screenWidth / 48;
			int listY = Game.instance.screenHeight / 32 + panelTop;
			int listWidth = Game.instance.screenWidth - listX * 2;
			// The list leaves a 32nd of the screen height above and below, and a 48th of the width
			// on each side.
			int listHeight = panelHeight - 2 * Game.instance.screenHeight / 32;
			// The list is built once from taskNames. Later calls to refreshTaskList do not reach
			// an existing taskList.
			if (taskList == null) {
				taskList = new ScrollList(listX, listY, listWidth, listHeight, Game.instance.screenHeight / 32, listWidth, 0x373737);
				taskList.addItems(taskNames);
			}
			taskList.paint(graphics, false, true, Graphics.TOP | Graphics.LEFT);
			paintCenteredText(graphics, hintText(0) + "\u67e5\u770b\u201c\u4efb\u52a1\u8be6\u7ec6\u4fe1\u606f\u201d", panelEnd);
		} else if (subScreenId == 15) {
			paintSoftkeys(graphics);
			int iconX = x + Game.instance.screenWidth / 24;
			int iconY = y + Game.instance.screenHeight / 64;
			// The icon is kept at least 11 px from the left edge.
			if (iconX < 11) {
				iconX = 11;
			}
			byte iconW = 0;
			byte iconH = 0;
			if (taskIcon != null) {
				iconW = (byte) taskIcon.getWidth();
				// taskIcon has two rows: the top row for a task whose isDone() is true, and the
				// bottom row otherwise.
				iconH = (byte) (taskIcon.getHeight() / 2);
				if (taskEntries[taskList.selectedIndex].isDone()) {
					TextRenderer.drawRegion(graphics, taskIcon, 0, 0, iconW, iconH, 0, iconX, iconY, Graphics.TOP | Graphics.LEFT);
				} else {
					TextRenderer.drawRegion(graphics, taskIcon, 0, iconH, iconW, iconH, 0, iconX, iconY, Graphics.TOP | Graphics.LEFT);
				}
			}
			graphics.setColor(0xf8f4ee);
			graphics.drawString(taskEntries[taskList.selectedIndex].title, iconX + iconW + 2, iconY + 2, Graphics.TOP | Graphics.LEFT);
			// A divider goes one 64th of the screen height below the icon, and the scrolling
			// detail area starts a 32nd below that.
			int lineY = iconY + iconH + Game.instance.screenHeight / 64;
			TextRenderer.drawLine(graphics, x + Game.instance.screenWidth / 12, lineY, Game.instance.screenWidth - 2 * (x + Game.instance.screenWidth / 12));
			int detailY = lineY + Game.instance.screenHeight / 32;
			// The detail view is symmetric and ends detailY above the screen bottom.
			viewHeight = Game.instance.screenHeight - (detailY << 1);
			graphics.setClip(x, detailY, Game.instance.screenWidth - x * 2, viewHeight);
			if (contentHeight > viewHeight) {
				graphics.translate(0, scrollOffset);
			}
			if ((contentHeight = taskEntries[taskList.selectedIndex].drawDetail(graphics, iconX, detailY, Game.instance.screenWidth - iconX * 2)) > viewHeight) {
				graphics.translate(0, -scrollOffset);
				TextRenderer.drawScrollBar(graphics, Game.instance.screenWidth - iconX, detailY, viewHeight, ItemList.scrollBarColor, ItemList.scrollBarBgColor, viewHeight * 100 / contentHeight, Math.abs(scrollOffset) * 100
						/ (contentHeight - viewHeight), 3);
			}
			graphics.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
		}
	}

	private void paintArtifactPanel(Graphics graphics, int x, int y, int panelTop, int panelEnd, int panelY, int panelHeight) {
		StringBuffer buffer = new StringBuffer();
		if (subScreenId == 22) {
			if (GameData.artifacts != null && artifactImage != null) {
				short imageY = (short) (y + (panelY - artifactImage.getHeight()) / 2);
				// The artifact image sits one eighth of layoutWidth in from the content edge and
				// is centred in the band above the panel.
				short imageX = (short) (this.layoutWidth / 8 + x);
				graphics.drawImage(artifactImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
				// The list column is five characters plus 10 px plus one 64th of layoutWidth wide.
				short listWidth = (short) (5 * TextUtil.charWidth + 10 + this.layoutWidth / 64);
				// This reduces to layoutWidth - imageX - listWidth - layoutWidth / 24, so the list column
				// ends one 24th of the screen from the right. With imageX 30, listWidth 73 and 240 px it
				// starts at 127.
				short listX = (short) (imageX + artifactImage.getWidth() + (Game.instance.screenWidth - (imageX << 1) - artifactImage.getWidth() - (listWidth + Game.instance.screenWidth / 24)));
				short listY = (short) (y + Game.instance.screenHeight / 32);
				if (treasureList == null) {
					// The list is built once from Artifact.names, and its selectedIndex indexes
					// GameData.artifacts, so the two arrays must stay in the same order.
					treasureList = new ScrollList(listX, listY, listWidth, panelY - Game.instance.screenHeight / 16, 2, 6 * TextUtil.charWidth, 0xf8f4ee);
					treasureList.addItems(Artifact.names);
				}
				treasureList.paint(graphics, true, true, Graphics.TOP | Graphics.HCENTER);
				// Active artifacts get the dust effect inside a 5 px inset of the image.
				if (GameData.artifacts[treasureList.selectedIndex].active) {
					GameScene.updateDust(graphics, imageX + 5, imageY + 5, artifactImage.getWidth() - 10, artifactImage.getHeight() - 10, 10, 0, 0);
				}
				byte textHeight = (byte) (Game.instance.screenHeight * 3 / 64);
				// Labels start at the left edge of an eight-character block centred on the screen,
				// 3/64 of the screen height below panelTop.
				short labelX = (short) ((Game.instance.screenWidth - (TextUtil.charWidth << 3)) / 2);
				short labelY = (short) (panelTop + textHeight);
				if (levelLabel != null && TextRenderer.digitSheet1 != null && ownerLabel != null) {
					String source = "";
					// An inactive artifact shows only how it is obtained, plus the confirm hint.
					// An active one shows its level and owner.
					if (!GameData.artifacts[treasureList.selectedIndex].active) {
						short typeIndex;
						if ((typeIndex = Artifact.indexOfId(GameData.artifacts[treasureList.selectedIndex].typeId)) >= 0) {
							short kind;
							// Artifact.sources[typeIndex][0] picks one of four source labels; 3, 4 and 1
							// have their own, and any other value takes the last one.
							if ((kind = Artifact.sources[typeIndex][0]) == 3) {
								source = "\u5b9d\u7bb1\u83b7\u53d6";
							} else if (kind == 4) {
								source = "\u5267\u60c5\u83b7\u53d6";
							} else if (kind == 1) {
								source = "\u77ed\u4fe1\u8d2d\u4e70";
							} else {
								source = "\u94f6\u4e24\u8d2d\u4e70";
							}
						}
						// The source text is centred by its length in characters: (screenWidth -
						// length * charWidth) >> 1.
						TextRenderer.drawOutlinedString(graphics, source, Game.instance.screenWidth - source.length() * TextUtil.charWidth >> 1, labelY, 0, 0xffffff, Graphics.TOP | Graphics.LEFT);
						buffer.append(hintText(0) + "\u83b7\u53d6\u8be5\u7075\u5b9d");
					} else {
						graphics.drawImage(levelLabel, labelX, labelY, Graphics.TOP | Graphics.LEFT);
						short levelX = (short) (labelX + levelLabel.getWidth() + 2);
						byte count = GameData.artifacts[treasureList.selectedIndex].level;
						TextRenderer.drawNumber(graphics, count, levelX, labelY, TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1, Graphics.TOP | Graphics.LEFT);
						short ownerX = (short) (levelX + TextRenderer.digitCount(count) * TextRenderer.digitWidth1 + 3);
						graphics.drawImage(ownerLabel, ownerX, labelY, Graphics.TOP | Graphics.LEFT);
						// An owner id with no role entry shows the fixed no-owner text and gets a
						// different confirm hint.
						short ownerIndex = GameData.findRoleIndex(GameData.artifacts[treasureList.selectedIndex].ownerId);
						String ownerName = null;
						if (ownerIndex >= 0) {
							ownerName = GameData.roleNames[ownerIndex];
						}
						String ownerText;
						if (ownerName != null) {
							ownerText = ownerName;
							buffer.append(hintText(0) + "\u5378\u4e0b\u8be5\u7075\u5b9d");
						} else {
							ownerText = "\u65e0";
							buffer.append(hintText(0) + "\u7ed9\u4eba\u7269\u9644\u4e0a\u8be5\u7075\u5b9d");
						}
						TextRenderer.drawOutlinedString(graphics, ownerText, (short) (ownerX + ownerLabel.getWidth() + 2), labelY - 3, 0, 0xffffff, Graphics.TOP | Graphics.LEFT);
					}
				}
				short lineX = (short) (Game.instance.screenWidth / 12);
				// The divider goes a 32nd of the screen height below the label row, and the
				// description starts a further 32nd down.
				short lineY = (short) (labelY + ownerLabel.getHeight() + Game.instance.screenHeight / 32);
				TextRenderer.drawLine(graphics, lineX, lineY, Game.instance.screenWidth - (lineX << 1));
				short detailY = (short) (lineY + Game.instance.screenHeight / 32);
				// detailPanel is built once and reused. It has to be set to null when the
				// selection changes, or the old item'popupHeight text stays.
				if (detailPanel == null) {
					detailPanel = new RichText();
					detailPanel.setOrigin(x, detailY);
					detailPanel.setSize(Game.instance.screenWidth - x * 2, panelHeight - Game.instance.screenHeight * 3 / 16);
					GameData.artifacts[treasureList.selectedIndex].describe(detailPanel);
				}
				detailPanel.drawScrolling(graphics, 0, 2);
				if (popupItems != null) {
					final short popupWidth = (short) (4 * TextUtil.charWidth + 4);
					final short popupHeight = (short) (popupItems.length * TextUtil.lineHeight + 10);
					paintPopup(graphics, (short) (Game.instance.screenWidth - popupWidth >> 1), (short) (Game.instance.screenHeight - popupHeight >> 1), popupWidth, popupHeight);
				}
				paintSoftkeys(graphics);
			}
		} else if (subScreenId == 23) {
			if (!Game.instance.hudHidden) {
				paintSoftkeys(graphics);
			}
			// subScreenId 23 shows one member's attached artifacts. treasureCharIndex picks the
			// member, and loadTreasureImages must already have filled artifactImages.
			paintCharacterHeader(graphics, characters[treasureCharIndex], x, y);
			if (artifactImages != null) {
				for (int i = 0; i < artifactImages.length; i++) {
					if (artifactImages[i] != null) {
						int gap = this.layoutWidth / 12;
						// Each image is centred vertically in the panel height less a 32nd of the
						// screen height.
						int imageTop = (panelHeight - Game.instance.screenHeight / 32 - artifactImages[i].getHeight()) / 2;
						// The row is centred as if it held two images as wide as artifactImages[0]. The
						// i-th image then starts one image popupWidth plus gap further right.
						graphics.drawImage(artifactImages[i], i * (gap + artifactImages[i].getWidth()) + (Game.instance.screenWidth - ((artifactImages[0].getWidth() << 1) + gap)) / 2, panelTop + imageTop,
								Graphics.TOP | Graphics.LEFT);
					}
				}
			} else {
				graphics.setColor(0x8e0808);
				graphics.drawString("\u8be5\u4eba\u7269\u672a\u9644\u4efb\u4f55\u7075\u5b9d", Game.instance.screenWidth - TextUtil.charWidth * 9 >> 1, panelTop + Game.instance.screenHeight / 16,
						Graphics.TOP | Graphics.LEFT);
			}
			buffer.append(hintText(0) + "\u7ed9\u5f53\u524d\u4eba\u7269\u9644\u4e0a\u8be5\u7075\u5b9d");
			if (characters.length > 1) {
				buffer.append(hintText(1) + "\u5207\u6362\u4eba\u7269");
			}
		}
		paintCenteredText(graphics, buffer.toString(), panelEnd);
	}

	private void paintCharacterHeader(Graphics graphics, BattleUnit member, int x, int y) {
		if (screenId == 2 || screenId == 3 || screenId == 4 || screenId == 5 || screenId == 6) {
			// The name and face images are fetched by member id through ImageLoader on every call.
			nameImage = ImageLoader.load("/sys/s_name" + member.id + ".png", 0);
			final int nameX = x + layoutWidth / 4;
			final int nameY = y + Game.instance.screenHeight / 26 - 2;
			final int level = member.stats[0];
			final int right = Game.instance.screenWidth - nameX;
			if (nameImage != null) {
				graphics.drawImage(nameImage, nameX, nameY, Graphics.TOP | Graphics.LEFT);
			}
			// The level is right-aligned against the left edge of levelSuffix, which itself ends
			// at screenWidth - nameX.
			TextRenderer.drawNumber(graphics, level, right - levelSuffix.getWidth(), nameY, TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1, Graphics.TOP | Graphics.RIGHT);
			graphics.drawImage(levelSuffix, right, nameY, Graphics.TOP | Graphics.RIGHT);
		}
		AnimatedSprite anim = null;
		// The header animation depends on the screen. Screen 4 and subScreenId 12 of screen 5 get
		// none, so they draw no bars.
		if (screenId == 2 || (screenId == 5 && subScreenId == 13) || screenId == 6) {
			anim = headerAnim;
		} else if (screenId == 3) {
			anim = skillHeaderAnim;
		}
		final int spriteX = x + Game.instance.screenWidth / 22;
		short width = 0;
		if (anim != null) {
			short[] bounds;
			// The width of the animation's first rect pushes the bars to the right of the
			// portrait.
			if ((bounds = anim.findRects(0, 0)) != null) {
				width = bounds[2];
			}
			final int barX = spriteX + width;
			final int spriteY = y + Game.instance.screenHeight / 52 + sideDecor.getHeight();
			final int barWidth = Game.instance.screenWidth - (spriteX << 1) - width + 10;
			// Bars are stacked from spriteY + 11, each 17 px below the one before: type 1, then
			// type 2, then type 3 where it is shown.
			paintBar(graphics, member, barWidth, barX - 10, spriteY + 11, TextRenderer.digitSheet2, TextRenderer.digitSheet2, TextRenderer.digitWidth2, TextRenderer.digitHeight2, 1, true);
			paintBar(graphics, member, barWidth, barX - 10, spriteY + 11 + 8 + 9, TextRenderer.digitSheet3, TextRenderer.digitSheet3, TextRenderer.digitWidth3, TextRenderer.digitHeight3, 2, true);
			// The third bar, type 3, is drawn on screens 2 and 6 and in subScreenId 13. Screen 3
			// shows skillPointLabel with stats[28] instead.
			if (screenId != 2 && subScreenId != 13 && screenId != 6) {
				if (screenId == 3 && skillPointLabel != null) {
					int pointX = x + layoutWidth / 2;
					int pointY = panelTop - (screenHeight << 1) / 32;
					graphics.drawImage(skillPointLabel, pointX, pointY, Graphics.TOP | Graphics.LEFT);
					TextRenderer.drawNumber(graphics, characters[charIndex].stats[28], pointX + skillPointLabel.getWidth() + 2, pointY, TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1, Graphics.TOP
							| Graphics.LEFT);
				}
			} else {
				paintBar(graphics, member, barWidth, barX - 10, spriteY + 11 + 18 + 16, TextRenderer.digitSheet4, TextRenderer.digitSheet4, TextRenderer.digitWidth4, TextRenderer.digitHeight4, 3, true);
			}
			if (anim != null) {
				anim.setPosition(spriteX, spriteY);
				// The face image is drawn 2 px inside the sprite position and the animation is
				// drawn over it. The animation advances every third frame.
				faceImage = ImageLoader.load("/face/sys" + member.id + ".jpg", 0);
				if (faceImage != null) {
					graphics.drawImage(faceImage, spriteX + 2, spriteY + 2, Graphics.TOP | Graphics.LEFT);
				}
				anim.draw(graphics);
				if (Game.instance.frameCounter % 3 == 0) {
					anim.advance(true);
				}
			}
		}
		if (screenId == 4 || (screenId == 5 && subScreenId == 12)) {
			// The stat comparison appears on screen 4 and in subScreenId 12 of screen 5, centred for
			// a 130 px block.
			paintAttributes(graphics, member, (Game.instance.screenWidth - 130 - layoutWidth / 12) / 2, screenHeight * 5 / 32);
		}
		if (sideDecor != null) {
			// The two halves of sideDecor sit at the screen's left and right edges, 20 px in and
			// pushed outward by sideInset.
			TextRenderer.drawRegion(graphics, sideDecor, 0, 0, sideDecor.getWidth() / 2, sideDecor.getHeight(), 0, 20 - Game.instance.sideInset, 0 + Game.instance.screenHeight / 52,
					Graphics.TOP | Graphics.RIGHT);
			TextRenderer.drawRegion(graphics, sideDecor, sideDecor.getWidth() / 2, 0, sideDecor.getWidth() / 2, sideDecor.getHeight(), 0, Game.instance.screenWidth - 20
					+ Game.instance.sideInset, 0 + Game.instance.screenHeight / 52, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * keys is passed through to TextRenderer.drawSoftkeys, which draws the strip along the screen
	 * bottom.
	 */
	public static void paintSoftkeys(Graphics g, byte keys) {
		TextRenderer.drawSoftkeys(g, keys, 0, Game.instance.screenHeight, Game.instance.screenWidth, Game.instance.screenHeight);
	}

	/**
	 * Draws the same strip with keys value 3, which most screens use.
	 */
	public static void paintSoftkeys(Graphics graphics) {
		TextRenderer.drawSoftkeys(graphics, (byte) 3, 0, Game.instance.screenHeight, Game.instance.screenWidth, Game.instance.screenHeight);
	}

	/**
	 * Draws all four glow corners around the box.
	 */
	public static void paintHighlight(Graphics graphics, int x, int y, int width, int height) {
		paintGlow(graphics, x, y, width, height, true, true, 4);
	}

	/**
	 * Each corner piece is half the glowImage size and is placed outside a box grown by 4 px per
	 * side. On every seventh frame the pieces move 1 px further out, which gives a small pulse.
	 */
	private static void paintGlow(Graphics graphics, int x, int y, int width, int height, boolean applyFrameAdjust, boolean finalCheck, int corners) {
		glowImage = TextRenderer.loadImage(glowImage, "/sys/s_a6.png");
		int offset = 0;
		if (Game.instance.frameCounter % 7 == 0) {
			offset = 1;
		}
		int cornerW = glowImage.getWidth() / 2;
		int cornerH = glowImage.getHeight() / 2;
		x -= 4;
		y -= 4;
		width += 8;
		height += 8;
		// corners selects how many corners are drawn, in the order top-left, top-right,
		// bottom-left, bottom-right. glowImage holds one finalCheck per quadrant.
		if (corners == 1 || corners == 2 || corners == 3 || corners == 4) {
			TextRenderer.drawRegion(graphics, glowImage, 0, 0, cornerW, cornerH, 0, x - offset, y - offset, Graphics.TOP | Graphics.LEFT);
		}
		if (corners == 2 || corners == 3 || corners == 4) {
			TextRenderer.drawRegion(graphics, glowImage, cornerW, 0, cornerW, cornerH, 0, x + width + offset, y - offset, Graphics.TOP | Graphics.RIGHT);
		}
		if (corners == 3 || corners == 4) {
			TextRenderer.drawRegion(graphics, glowImage, 0, cornerH, cornerW, cornerH, 0, x - offset, y + height + offset, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (corners == 4) {
			TextRenderer.drawRegion(graphics, glowImage, cornerW, cornerH, cornerW, cornerH, 0, x + width + offset, y + height + offset, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/**
	 * Lays out an ItemList as one column filling w × h, then paints it. Rows are h / itemHeight,
	 * and the item height is then stretched to h / rows so the rows fill the height exactly: h 120
	 * with 25 px items gives 4 rows of 30 px. h must be at least itemHeight, or rows is 0 and the
	 * division throws.
	 */
	private static void layoutList(Graphics graphics, ItemList list, int x, int y, int w, int h) {
		list.setPosition(x, y);
		list.setColumns(1);
		list.setItemWidth(w - ItemList.scrollBarWidth - 4);
		list.setRows(h / list.itemHeight);
		if (list.rows * list.columns > list.rows) {
			list.rows /= list.columns;
		}
		list.setItemHeight(h / list.rows);
		list.setSize(w, h);
		list.paint(graphics);
	}

	/**
	 * scrollOffset stays in [-(contentHeight - viewHeight), 0], and it only moves when the content is
	 * taller than the view. With 400 px of content and a 200 px view it runs from -200 to 0 in
	 * steps of min(16, lineHeight).
	 */
	public static void scrollContent(int key) {
		// The step is 16 px, or one text line when lines are shorter than that.
		byte step = 16;
		if (TextUtil.lineHeight < 16) {
			step = (byte) TextUtil.lineHeight;
		}
		if (key == Canvas.UP) {
			if (contentHeight > viewHeight && (scrollOffset += step) > 0) {
				scrollOffset = 0;
			}
		} else if (key == Canvas.DOWN && contentHeight > viewHeight && (scrollOffset -= step) < -(contentHeight - viewHeight)) {
			scrollOffset = -(contentHeight - viewHeight);
		}
	}

	/**
	 * * steps to the previous member and # to the next, wrapping at both ends of characters.
	 */
	public static void changeCharacter(int moveDir) {
		// Keys other than * and # leave charIndex unchanged.
		if (moveDir == Canvas.KEY_STAR) {
			if (charIndex > 0) {
				charIndex--;
			} else {
				charIndex = (byte) (characters.length - 1);
			}
		} else if (moveDir == Canvas.KEY_POUND) {
			if (charIndex < characters.length - 1) {
				charIndex++;
			} else {
				charIndex = 0;
			}
		}
	}

	/**
	 * Draws a 7 px tall bar, w wide, at (x, y) for one stat pair: type 1 uses stats[3] and
	 * getMaxHp, type 2 uses stats[5] and getMaxMp, and type 3 uses stats[1] over stats[2]. Type 0
	 * draws only the empty frame. When showValues is true the values are printed 7 px above the
	 * bar.
	 */
	public static void paintBar(Graphics graphics, BattleUnit member, int w, int x, int y, Image maxSheet, Image valueSheet, int glyphW, int glyphH, int type, boolean showValues) {
		short fillWidth = 0;
		if (type == 1) {
			// The fill is value * (w - 4) / max, so 50 of 200 HP on an 84 px bar gives 50 * 80 /
			// 200 = 20 px. A max of 0 makes the division throw.
			fillWidth = (short) (member.stats[3] * (w - 4) / member.getMaxHp());
		} else if (type == 2) {
			fillWidth = (short) (member.stats[5] * (w - 4) / member.getMaxMp());
		} else if (type == 3) {
			fillWidth = (short) (member.stats[1] * (w - 4) / member.stats[2]);
		}
		// a non-empty value always shows at least one pixel
		if (fillWidth == 0) {
			if (type == 1 && member.stats[3] > 0) {
				fillWidth = 1;
			} else if (type == 2 && member.stats[5] > 0) {
				fillWidth = 1;
			} else if (type == 3 && member.stats[1] > 0) {
				fillWidth = 1;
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
		// The inner area is cleared to a dark track before the coloured fill, which is fillWidth +
		// 1 px wide.
		graphics.setColor(0x2f2f31);
		graphics.fillRect(x + 2, y + 2, w - 3, 4);
		if (fillWidth > 0 && type == 1) {
			// low HP blinks between two colours
			if (member.stats[3] < member.getMaxHp() / 2) {
				if (flashPhase == 0) {
					graphics.setColor(0xda0205);
				} else {
					graphics.setColor(0xffff00);
				}
				// flashTimer and flashPhase are static, so every low-HP bar drawn in a frame
				// advances the same blink.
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
			graphics.fillRect(x + 2, y + 2, fillWidth + 1, 4);
		}
		if (fillWidth > 0 && type == 2) {
			graphics.setColor(0x057ed9);
			graphics.fillRect(x + 2, y + 2, fillWidth + 1, 4);
		}
		if (fillWidth > 0 && type == 3) {
			graphics.setColor(0x66c602);
			graphics.fillRect(x + 2, y + 2, fillWidth + 1, 4);
		}
		if (!showValues) {
			return;
		}
		int labelY = y - 7;
		int labelX;
		// world.subMode 2 pins the value pair 30 px from the bar start instead of centring it.
		if (Game.instance.world.subMode == 2) {
			labelX = x + 30;
		} else {
			labelX = x + w / 2;
		}
		// On a 128 px wide screen only the current value is printed, right-aligned at the bar end.
		// On other widths the current and max values are printed on either side of separator frame
		// 11 of a 14-frame sheet.
		if (Game.instance.screenWidth != 128) {
			TextRenderer.drawFrame(graphics, valueSheet, valueSheet.getWidth() / 14, valueSheet.getHeight(), 11, labelX + 2, labelY, Graphics.TOP | Graphics.RIGHT, 0);
		}
		if (Game.instance.screenWidth != 128) {
			if (type == 1) {
				TextRenderer.drawNumber(graphics, member.stats[3], labelX - 2, labelY, valueSheet, glyphW, glyphH, Graphics.TOP | Graphics.RIGHT);
				TextRenderer.drawNumber(graphics, member.getMaxHp(), labelX + 2, labelY, maxSheet, glyphW, glyphH, Graphics.TOP | Graphics.LEFT);
			} else if (type == 2) {
				TextRenderer.drawNumber(graphics, member.stats[5], labelX - 2, labelY, valueSheet, glyphW, glyphH, Graphics.TOP | Graphics.RIGHT);
				TextRenderer.drawNumber(graphics, member.getMaxMp(), labelX + 2, labelY, maxSheet, glyphW, glyphH, Graphics.TOP | Graphics.LEFT);
			} else if (type == 3) {
				TextRenderer.drawNumber(graphics, member.stats[1], labelX - 2, labelY, valueSheet, glyphW, glyphH, Graphics.TOP | Graphics.RIGHT);
				TextRenderer.drawNumber(graphics, member.stats[2], labelX + 2, labelY, maxSheet, glyphW, glyphH, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			if (type == 1) {
				TextRenderer.drawNumber(graphics, member.stats[3], x + w, labelY, valueSheet, glyphW, glyphH, Graphics.TOP | Graphics.RIGHT);
			} else if (type == 2) {
				TextRenderer.drawNumber(graphics, member.stats[5], x + w, labelY, valueSheet, glyphW, glyphH, Graphics.TOP | Graphics.RIGHT);
			} else if (type == 3) {
				TextRenderer.drawNumber(graphics, member.stats[1], x + w, labelY, valueSheet, glyphW, glyphH, Graphics.TOP | Graphics.RIGHT);
			}
		}
	}

	public final void enterSelected() {
		// loaded is cleared before screenId changes, so paint cannot draw the new screen with
		// the old screen's images.
		loaded = false;
		// Dock entries map to screens out of order: 4 opens screen 6, 5 opens 7, 6 opens 8 and 7
		// opens 9. loadScreen still runs when screenId is not 1 and reloads the current screen.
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
	 * Resets only screenId. subScreenId, loaded and the caches keep their values until loadScreen
	 * runs.
	 */
	public static void resetScreen() {
		screenId = 1;
	}

	/**
	 * Moves the dock cursor right, wrapping from 7 to 0. Has no effect on other screens.
	 */
	public final void selectNext() {
		if (screenId == 1) {
			if (menuCursor < 7) {
				menuCursor++;
			} else {
				menuCursor = 0;
			}
		}
	}

	/**
	 * Moves the dock cursor left, wrapping from 0 to 7. Has no effect on other screens.
	 */
	public final void selectPrevious() {
		if (screenId == 1) {
			if (menuCursor > 0) {
				menuCursor--;
			} else {
				menuCursor = 7;
			}
		}
	}

	/**
	 * Moves the item in selectedSlot from the current member to the end of that slot's bag,
	 * rebuilds both lists and resyncs the member's stats. An empty slot or an item with itemId 0
	 * or less is left alone.
	 */
	public final void unequipItem() {
		if (characters[charIndex].equips[selectedSlot] != null && characters[charIndex].equips[selectedSlot].itemId > 0) {
			GameData.equipBag[selectedSlot] = GameData.appendEquip(GameData.equipBag[selectedSlot], characters[charIndex].equips[selectedSlot]);
			characters[charIndex].equips[selectedSlot] = null;
			refreshSlotList();
			refreshEquipLists();
			GameData.syncPartyStats(new BattleUnit[] { characters[charIndex] });
		}
	}

	/**
	 * Requirement [0] must always pass; requirement [1] matters only while the item has
	 * checkRequirements set.
	 */
	public final boolean canEquip() {
		// The selected row's serial is matched to its equipBag entry. If no entry matches, index
		// stays -1 and the array access below throws.
		short uid = equipLists[selectedSlot].getSelectedId();
		int index = -1;
		for (int k = 0; GameData.equipBag != null && GameData.equipBag[selectedSlot] != null && k < GameData.equipBag[selectedSlot].length; k++) {
			if (GameData.equipBag[selectedSlot][k].serial == uid) {
				index = k;
				break;
			}
		}
		boolean usable = true;
		if (!GameData.equipBag[selectedSlot][index].checkEquipRequirements(characters[charIndex])[0]) {
			usable = false;
		}
		if (GameData.equipBag[selectedSlot][index].checkRequirements && !GameData.equipBag[selectedSlot][index].checkEquipRequirements(characters[charIndex])[1]) {
			usable = false;
		}
		return usable;
	}

	public final void equipItem() {
		short uid = equipLists[selectedSlot].getSelectedId();
		int index = -1;
		// The list row is matched to its bag entry by uid. The selected row must exist in
		// equipBag[selectedSlot], or index stays -1.
		for (int k = 0; GameData.equipBag != null && GameData.equipBag[selectedSlot] != null && k < GameData.equipBag[selectedSlot].length; k++) {
			if (GameData.equipBag[selectedSlot][k].serial == uid) {
				index = k;
				break;
			}
		}
		// A pending change clears the chosen item's checkRequirements flag before the item moves to
		// the member.
		if (forceEquip) {
			GameData.equipBag[selectedSlot][index].checkRequirements = false;
			forceEquip = false;
		}
		short oldId = 0;
		EquipData oldItem = null;
		if (characters[charIndex].equips[selectedSlot] != null) {
			oldId = characters[charIndex].equips[selectedSlot].itemId;
			oldItem = characters[charIndex].equips[selectedSlot];
		}
		characters[charIndex].equips[selectedSlot] = new EquipData();
		characters[charIndex].equips[selectedSlot] = GameData.equipBag[selectedSlot][index];
		GameData.equipBag[selectedSlot] = GameData.removeEquip(GameData.equipBag[selectedSlot], index);
		// An old item with itemId 0 or less is not put back into the bag.
		if (oldId > 0) {
			GameData.equipBag[selectedSlot] = GameData.appendEquip(GameData.equipBag[selectedSlot], oldItem);
		}
		GameData.syncPartyStats(new BattleUnit[] { characters[charIndex] });
		refreshSlotList();
		refreshEquipLists();
		// The view returns to the slot column.
		subScreenId = 3;
	}

	/**
	 * Rebuilds slotList in equips order. An equipped item shows its name and enhance level in its
	 * quality colour, and an empty slot shows the slot type name with emptySlotIcon and id 0. An
	 * item whose itemId has no EquipData entry adds no row. quality must be at least 1, because it
	 * indexes QUALITY_COLORS at quality - 1.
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
		for (short i = 0; characters[charIndex].equips != null && i < characters[charIndex].equips.length; i++) {
			if (characters[charIndex].equips[i] != null) {
				short typeIndex;
				if ((typeIndex = EquipData.indexOfId(characters[charIndex].equips[i].itemId)) >= 0) {
					byte kind;
					Image icon = EquipData.getIcon(kind = EquipData.iconInfo[typeIndex][0]);
					byte frameW = EquipData.getIconSize(kind)[0];
					byte frameH = EquipData.getIconSize(kind)[1];
					byte anim = (byte) (EquipData.iconInfo[typeIndex][1] - 1);
					int color = EquipData.QUALITY_COLORS[characters[charIndex].equips[i].quality - 1];
					slotList.addItem(EquipData.itemNames[typeIndex] + "+" + characters[charIndex].equips[i].enhanceLevel, icon, frameW, frameH, anim, characters[charIndex].equips[i].serial, 1, color);
				}
			} else {
				String name = GameData.equipTypeNames[i] + "(\u65e0)";
				slotList.addItem(name, emptySlotIcon, emptySlotIcon.getWidth(), emptySlotIcon.getHeight(), 0, 0, 1, 0x373737);
			}
		}
		// The selection is clamped: a selectedSlot past the last row is pulled back to the last
		// row, and the list then selects selectedSlot.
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
	 * Rebuilds only the list for selectedSlot, from equipBag[selectedSlot]. Items whose class
	 * restriction excludes the member's id are left out, and items that fail canEquip are shown in
	 * grey.
	 */
	public final void refreshEquipLists() {
		if (equipLists == null) {
			// One list per slot index; only the list for selectedSlot is rebuilt here.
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
		for (short i = 0; GameData.equipBag != null && GameData.equipBag[selectedSlot] != null && i < GameData.equipBag[selectedSlot].length; i++) {
			short typeIndex = EquipData.indexOfId(GameData.equipBag[selectedSlot][i].itemId);
			boolean adaptable = true;
			if (EquipData.classRestrictions != null && EquipData.classRestrictions[typeIndex] != null && !TextUtil.contains(EquipData.classRestrictions[typeIndex], characters[charIndex].id)) {
				adaptable = false;
			}
			if (adaptable && typeIndex >= 0) {
				byte kind;
				Image icon = EquipData.getIcon(kind = EquipData.iconInfo[typeIndex][0]);
				byte frameW = EquipData.getIconSize(kind)[0];
				byte frameH = EquipData.getIconSize(kind)[1];
				byte anim = (byte) (EquipData.iconInfo[typeIndex][1] - 1);
				int color = EquipData.QUALITY_COLORS[GameData.equipBag[selectedSlot][i].quality - 1];
				if (!GameData.equipBag[selectedSlot][i].canEquip(characters[charIndex])) {
					color = 0x666666;
				}
				equipLists[selectedSlot].addItem(EquipData.itemNames[typeIndex] + "+" + GameData.equipBag[selectedSlot][i].enhanceLevel, icon, frameW, frameH, anim, GameData.equipBag[selectedSlot][i].serial, 1,
						color);
			}
		}
		// A selection past the last row moves to the last row. An empty list or a negative
		// selection resets it to 0.
		if (equipLists[selectedSlot].getItemCount() > 0 && equipLists[selectedSlot].selected >= 0) {
			if (equipLists[selectedSlot].selected >= equipLists[selectedSlot].getItemCount()) {
				equipLists[selectedSlot].selected = (byte) (equipLists[selectedSlot].getItemCount() - 1);
			}
		} else {
			equipLists[selectedSlot].selected = 0;
		}
	}

	/**
	 * Rebuilds itemList from every bag entry of a known item that is not category 4, showing the
	 * count in itemBag[i][1]. It then clamps listCursor and selects that row.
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
			short index;
			if ((index = GameData.findItemIndex(GameData.itemBag[i][0])) >= 0 && GameData.itemCategories[index] != 4) {
				byte kind;
				Image icon = EquipData.getIcon(kind = GameData.itemIcons[index][0]);
				byte frameW = EquipData.getIconSize(kind)[0];
				byte frameH = EquipData.getIconSize(kind)[1];
				byte anim = (byte) (GameData.itemIcons[index][1] - 1);
				itemList.addItem(GameData.itemNames[index], icon, frameW, frameH, anim, GameData.itemBag[i][0], GameData.itemBag[i][1], 0x373737);
			}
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
	 * Reads the help table between its start and end markers, with tab-separated columns, only
	 * once. Later calls return at once while both arrays exist.
	 */
	public final void loadHelp() {
		if (helpTitles == null || helpTexts == null) {
			// Topics and contents are read once and appended in pairs, so helpTitles[i] always
			// goes with helpTexts[i].
			String listText = TextUtil.readText("/bin/help.txt");
			String[][] rows = TextUtil.parseTable(listText, "help:", "end", null, "\t");
			for (int i = 0; rows != null && i < rows.length; i++) {
				helpTitles = TextUtil.append(helpTitles, rows[i][0]);
				helpTexts = TextUtil.append(helpTexts, rows[i][1]);
			}
		}
	}

	/**
	 * Draws the options box with one row per popupItems entry, each centred and lineHeight apart,
	 * starting 5 px below the top. The popupSelection row is outlined in highlight colours.
	 */
	private static void paintPopup(Graphics graphics, int x, int y, int width, int height) {
		if (popupItems != null) {
			paintPopupFrame(graphics, x, y, width, height);
			final int textY = y + 5;
			for (byte i = 0; i < popupItems.length; i++) {
				if (i == popupSelection) {
					TextRenderer.drawOutlinedString(graphics, popupItems[i], x + width / 2, textY + TextUtil.lineHeight * i, 0xffe25c, 0xee7217, Graphics.TOP | Graphics.HCENTER);
				} else {
					graphics.setColor(0x373737);
					graphics.drawString(popupItems[i], x + width / 2, textY + TextUtil.lineHeight * i, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
	}

	/**
	 * Closes the options box, so the next panel paint skips it.
	 */
	public static void clearPopup() {
		popupSelection = 0;
		popupItems = null;
	}

	/**
	 * Fills the box with the panel texture and draws three nested outlines: 1 px inside, on the
	 * edge, and 1 px outside.
	 */
	public static void paintPopupFrame(Graphics graphics, int x, int y, int width, int height) {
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
	 * panelEnd 290 and 16 px lines it starts at y 297.
	 */
	public static void paintCenteredText(Graphics graphics, String s, int footerTop) {
		if (!"".equals(s)) {
			int marginX = Game.instance.screenWidth / 8;
			short lineHeight = TextUtil.lineHeight;
			// The text is confined to the middle three quarters of the screen width.
			TextRenderer.drawText(graphics, s, marginX, (Game.instance.screenHeight - footerTop - lineHeight) / 2 + footerTop, Game.instance.screenWidth - marginX * 2, lineHeight, 8, 1,
					0x373737);
		}
	}

	/**
	 * Uses the first gem until treasureList exists. Uncollected gems are read through
	 * ImageCodec.decode and collected ones load directly.
	 */
	public final void loadArtifactImage() {
		byte index;
		if (treasureList == null) {
			index = 0;
		} else {
			index = treasureList.selectedIndex;
		}
		short treasureIndex;
		// An id with no table entry leaves artifactImage as it was.
		if ((treasureIndex = Artifact.indexOfId(GameData.artifacts[index].typeId)) >= 0) {
			if (!GameData.artifacts[index].active) {
				byte[] data = ImageLoader.readBytes(Artifact.imagePaths[treasureIndex], 1);
				byte[] decoded = ImageCodec.decode(data, null);
				artifactImage = Image.createImage(decoded, 0, decoded.length);
				return;
			}
			artifactImage = ImageLoader.load(Artifact.imagePaths[treasureIndex], 1);
		}
	}

	/**
	 * Rebuilds treasureIds and artifactImages for characters[treasureCharIndex]. Both are null
	 * when the member owns no artifact, and paintArtifactPanel then shows a message.
	 */
	public final void loadTreasureImages() {
		treasureIds = null;
		treasureIds = Artifact.getIdsByOwner(characters[treasureCharIndex].id);
		artifactImages = null;
		if (treasureIds != null) {
			artifactImages = new Image[treasureIds.length];
			for (int i = 0; i < treasureIds.length; i++) {
				short index;
				if ((index = Artifact.indexOfId(treasureIds[i])) >= 0) {
					artifactImages[i] = ImageLoader.load(Artifact.imagePaths[index], 1);
				}
			}
		}
	}

	/**
	 * Lists every equipment bag entry of every slot in one list, ordered by slot and then by bag
	 * position, with the enhance level after the name and the entry's quality colour. Unknown item
	 * ids are skipped.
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
		for (short i = 0; GameData.equipBag != null && i < GameData.equipBag.length; i++) {
			for (short j = 0; GameData.equipBag[i] != null && j < GameData.equipBag[i].length; j++) {
				short index;
				if ((index = EquipData.indexOfId(GameData.equipBag[i][j].itemId)) >= 0) {
					byte kind;
					Image icon = EquipData.getIcon(kind = EquipData.iconInfo[index][0]);
					byte frameW = EquipData.getIconSize(kind)[0];
					byte frameH = EquipData.getIconSize(kind)[1];
					byte anim = (byte) (EquipData.iconInfo[index][1] - 1);
					bagEquipList.addItem(EquipData.itemNames[index] + "+" + GameData.equipBag[i][j].enhanceLevel, icon, frameW, frameH, anim, GameData.equipBag[i][j].serial, 1, EquipData.QUALITY_COLORS[GameData.equipBag[i][j].quality
							- 1]);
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
	 * Fits a grid into w × h. Columns are the usable width divided by maxWidth, the items share
	 * that width, rows are (h - 2 * padding + spacing) / itemHeight, and the list is resized to
	 * whole cells. A usable width of 228 with maxWidth 72 gives 3 columns of 76 px. A maxWidth
	 * wider than the usable width gives 0 columns, and the item width division then throws.
	 */
	public static void paintScrollList(Graphics graphics, ItemList list, int x, int y, int w, int h, int maxWidth) {
		list.setPosition(x, y);
		list.setColumns((w - 2 * list.padding - ItemList.scrollBarWidth) / maxWidth);
		list.setItemWidth((w - 2 * list.padding - ItemList.scrollBarWidth) / list.columns);
		list.setRows((h - 2 * list.padding + ItemList.spacing) / list.itemHeight);
		list.setSize(list.itemWidth * list.columns + 2 * list.padding + ItemList.scrollBarWidth, list.itemHeight * list.rows + 2 * list.padding);
		list.paint(graphics);
	}

	/**
	 * flags[1] is true only when the item has checkRequirements set and passes check [1]. Both checks
	 * use the first chosen member, selectedCharIndices[0].
	 */
	public final boolean[] canEquipSelected() {
		boolean[] flags = new boolean[2];
		EquipData item;
		// Both flags stay false when nothing is selected or the id matches no equipment.
		if (bagEquipList != null && (item = GameData.findEquipById(bagEquipList.getSelectedId())) != null) {
			if (!item.checkEquipRequirements(characters[selectedCharIndices[0]])[0]) {
				flags[0] = false;
			} else {
				flags[0] = true;
			}
			if (item.checkRequirements) {
				if (!item.checkEquipRequirements(characters[selectedCharIndices[0]])[1]) {
					flags[1] = false;
				} else {
					flags[1] = true;
				}
			}
		}
		return flags;
	}

	/**
	 * Equips the bag item selected in bagEquipList on characters[selectedCharIndices[0]], in the
	 * slot given by the item's getSlotKind.
	 */
	public final void equipItemToCharacter() {
		if (bagEquipList != null) {
			short id = bagEquipList.getSelectedId();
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
				if (forceEquip) {
					GameData.equipBag[slot][index].checkRequirements = false;
					forceEquip = false;
				}
				short oldId = 0;
				EquipData oldItem = null;
				if (characters[selectedCharIndices[0]].equips[slot] != null) {
					oldId = characters[selectedCharIndices[0]].equips[slot].itemId;
					oldItem = characters[selectedCharIndices[0]].equips[slot];
				}
				characters[selectedCharIndices[0]].equips[slot] = GameData.equipBag[slot][index];
				// When there is an old item the two swap places, with the old item taking the new
				// one's position in the bag. Without an old item the bag entry is removed.
				if (oldId > 0) {
					GameData.equipBag[slot][index] = oldItem;
				} else {
					GameData.equipBag[slot] = GameData.removeEquip(GameData.equipBag[slot], index);
				}
				GameData.syncPartyStats(new BattleUnit[] { characters[selectedCharIndices[0]] });
				// Only bagEquipList is rebuilt here. slotList and equipLists are left as they are.
				refreshBagEquipList();
			}
		}
	}

	/**
	 * Returns to the item list if it still has entries, otherwise to the tab bar. selectedCharIndices must
	 * be set, because its first entry is saved before it is cleared.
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

	private void paintAttributes(Graphics graphics, BattleUnit member, int x, int y) {
		if (attributeLabels != null) {
			// Six stats in a 3 × 2 grid, one attributeLabels row each. The row gap is screenHeight /
			// 15, capped at 21, which is exactly 21 at 315 px.
			int colGap = layoutWidth / 12 + 70;
			int rowGap;
			if ((rowGap = Game.instance.screenHeight / 15) > 21) {
				rowGap = 21;
			}
			TextRenderer.drawRegion(graphics, attributeLabels, 0, 0, attributeLabelWidth, attributeLabelHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawRegion(graphics, attributeLabels, 0, attributeLabelHeight, attributeLabelWidth, attributeLabelHeight, 0, x, y + rowGap, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawRegion(graphics, attributeLabels, 0, attributeLabelHeight << 1, attributeLabelWidth, attributeLabelHeight, 0, x, y + (rowGap << 1), Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawRegion(graphics, attributeLabels, 0, attributeLabelHeight * 3, attributeLabelWidth, attributeLabelHeight, 0, x + colGap, y, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawRegion(graphics, attributeLabels, 0, attributeLabelHeight << 2, attributeLabelWidth, attributeLabelHeight, 0, x + colGap, y + rowGap, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawRegion(graphics, attributeLabels, 0, attributeLabelHeight * 5, attributeLabelWidth, attributeLabelHeight, 0, x + colGap, y + (rowGap << 1), Graphics.TOP | Graphics.LEFT);
			// Values start 12 px after the label column. HP and attack use sheet 2, MP uses sheet
			// 3, defense uses sheet 5, and dodge and crit use sheet 4.
			int valueX = x + attributeLabelWidth + 12;
			int valueY = y + 3;
			TextRenderer.drawNumber(graphics, member.getMaxHp(), valueX, valueY, TextRenderer.digitSheet2, TextRenderer.digitWidth2, TextRenderer.digitHeight2, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawNumber(graphics, member.getMaxMp(), valueX, valueY + rowGap, TextRenderer.digitSheet3, TextRenderer.digitWidth3, TextRenderer.digitHeight3, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawNumber(graphics, member.getAttackTotal(), valueX, valueY + (rowGap << 1), TextRenderer.digitSheet2, TextRenderer.digitWidth2, TextRenderer.digitHeight2, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawNumber(graphics, member.getDefenseTotal(), valueX + colGap, valueY, TextRenderer.digitSheet5, TextRenderer.digitWidth5, TextRenderer.digitHeight5, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawNumber(graphics, member.getDodgeTotal(), valueX + colGap, valueY + rowGap, TextRenderer.digitSheet4, TextRenderer.digitWidth4, TextRenderer.digitHeight4, Graphics.TOP | Graphics.LEFT);
			TextRenderer.drawNumber(graphics, member.getCritTotal(), valueX + colGap, valueY + (rowGap << 1), TextRenderer.digitSheet4, TextRenderer.digitWidth4, TextRenderer.digitHeight4, Graphics.TOP | Graphics.LEFT);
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
			// subScreenId 3 compares against nothing only while one of the two listed options is
			// highlighted; the equipped item's bonuses then show as losses.
			if (subScreenId == 3) {
				if (popupItems != null && (popupItems[popupSelection].equals("\u8131\u4e0b") || popupItems[popupSelection].equals("\u4e22\u5f03"))) {
					if (member.equips[selectedSlot] != null) {
						curHp = (short) member.equips[selectedSlot].getMaxHp();
						curMp = (short) member.equips[selectedSlot].getMaxMp();
						curLuck = (short) member.equips[selectedSlot].getAttack();
						curResist = (short) member.equips[selectedSlot].getDefense();
						curCritical = member.equips[selectedSlot].getDodge();
						curEvasion = member.equips[selectedSlot].getCrit();
					}
					newHp = 0;
					newMp = 0;
					newLuck = 0;
					newResist = 0;
					newCritical = 0;
					newEvasion = 0;
				}
			} else if (subScreenId == 5) {
				// subScreenId 5 compares the highlighted bag item with what the member wears in that
				// slot, with or without the options box open.
				if (popupItems == null || popupItems != null && popupItems[popupSelection].equals("\u7a7f\u4e0a")) {
					short uid = equipLists[selectedSlot].getSelectedId();
					short found = -1;
					if (GameData.equipBag != null && GameData.equipBag[selectedSlot] != null) {
						for (short k = 0; k < GameData.equipBag[selectedSlot].length; k++) {
							if (GameData.equipBag[selectedSlot][k].serial == uid) {
								found = k;
								break;
							}
						}
						if (found >= 0 && GameData.equipBag[selectedSlot][found] != null) {
							if (member.equips[selectedSlot] != null) {
								curHp = (short) member.equips[selectedSlot].getMaxHp();
								curMp = (short) member.equips[selectedSlot].getMaxMp();
								curLuck = (short) member.equips[selectedSlot].getAttack();
								curResist = (short) member.equips[selectedSlot].getDefense();
								curCritical = member.equips[selectedSlot].getDodge();
								curEvasion = member.equips[selectedSlot].getCrit();
							}
							EquipData item = GameData.equipBag[selectedSlot][found];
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
				if (subScreenId == 12 && bagEquipList != null && (item = GameData.findEquipById(bagEquipList.getSelectedId())) != null) {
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
			// Each change is new minus current. A bag item with 30 attack replacing one with 25
			// gives 5, drawn as the plus frame followed by 5. A drop is drawn without the plus
			// frame.
			short diffHp = (short) (newHp - curHp);
			short diffMp = (short) (newMp - curMp);
			short diffLuck = (short) (newLuck - curLuck);
			short diffResist = (short) (newResist - curResist);
			short diffCritical = (short) (newCritical - curCritical);
			short diffEvasion = (short) (newEvasion - curEvasion);
			// Changes start 22 px to the right of the values and one digit height above them.
			int diffX = x + attributeLabelWidth + 12 + 20 + 2;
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

	/**
	 * Lists every stuffBag entry with its count. Unlike the item lists no entry is skipped, so
	 * every material id needs a table entry.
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
	 * Returns the members chosen by selectedCharIndices, in that order, or null when the array is
	 * null or empty.
	 */
	public final BattleUnit[] getSelectedCharacters() {
		BattleUnit[] members = null;
		Vector vector = new Vector();
		for (int i = 0; selectedCharIndices != null && i < selectedCharIndices.length; i++) {
			vector.addElement(characters[selectedCharIndices[i]]);
		}
		if (vector.size() > 0) {
			members = new BattleUnit[vector.size()];
			vector.copyInto(members);
		}
		return members;
	}

	public final void refreshTaskList() {
		taskEntries = null;
		taskNames = null;
		for (short i = 0; GameData.tasks != null && i < GameData.tasks.length; i++) {
			// Only tasks with status 1 or 2 in the current tab are listed. Tab taskCategory 0 shows
			// category 1. Both arrays grow in step, so an index in one matches the other, and both
			// stay null when nothing matches.
			if ((GameData.tasks[i].state == 1 || GameData.tasks[i].state == 2) && GameData.tasks[i].category == taskCategory + 1) {
				taskEntries = Task.append(taskEntries, GameData.tasks[i]);
				taskNames = TextUtil.append(taskNames, GameData.tasks[i].title);
			}
		}
	}

	/**
	 * Members with id 1, 2 and 3 start on skills 1, 10 and 18; any other id keeps the previous
	 * skillCursor. The pan point moves to that skill's slot.
	 */
	public final void resetSkillCursor() {
		if (characters[charIndex].id == 1) {
			skillCursor = 1;
		} else if (characters[charIndex].id == 2) {
			skillCursor = 10;
		} else if (characters[charIndex].id == 3) {
			skillCursor = 18;
		}
		short[] pos;
		if ((pos = Skill.getPositionOf(skillCursor)) != null) {
			mapX = pos[0];
			mapY = pos[1];
		}
	}

	/**
	 * Draws the skill tree in tree coordinates, shifted so that viewX, viewY lands at (x, y). It
	 * draws the slot frames from Skill.nodes, then each learned skill's icon and level, then the
	 * links between slots, and last the glow at the pan point.
	 */
	private void paintSkillTree(Graphics graphics, int x, int y) {
		if (Skill.nodes != null && skillSlotFrame != null) {
			graphics.translate(x - viewX, y - viewY);
			for (byte i = 0; i < Skill.nodes.length; i++) {
				// nodes[i][1] and nodes[i][2] give the slot's top-left corner in tree coordinates.
				graphics.drawImage(skillSlotFrame, Skill.nodes[i][1], Skill.nodes[i][2], Graphics.TOP | Graphics.LEFT);
			}
			for (byte i = 0; characters[charIndex].skills != null && i < characters[charIndex].skills.length; i++) {
				short typeIndex;
				if ((typeIndex = Skill.findIndex(characters[charIndex].skills[i].skillId)) >= 0) {
					byte kind = Skill.iconInfo[typeIndex][0];
					Image icon;
					// Skills for which canLearn is false are drawn with greyIcons instead of
					// their own icon.
					if (!Skill.canLearn(characters[charIndex], characters[charIndex].skills[i].skillId)) {
						icon = this.greyIcons;
					} else {
						icon = EquipData.getIcon(kind);
					}
					byte frameW = EquipData.getIconSize(kind)[0];
					byte frameH = EquipData.getIconSize(kind)[1];
					byte frame = (byte) (Skill.iconInfo[typeIndex][1] - 1);
					short[] position;
					if ((position = Skill.getPositionOf(characters[charIndex].skills[i].skillId)) != null) {
						// Icons are inset 3 px in the slot. The level is right-aligned 3 px from
						// the slot's right edge, 16 px down.
						TextRenderer.drawFrame(graphics, icon, frameW, frameH, frame, position[0] + 3, position[1] + 3, Graphics.TOP | Graphics.LEFT, 0);
						TextRenderer.drawNumber(graphics, characters[charIndex].skills[i].level, position[0] + skillSlotFrame.getWidth() - 3, position[1] + 16, TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1,
								Graphics.TOP | Graphics.RIGHT);
					}
				}
			}
			for (short i = 0; i < Skill.links.length; i++) {
				// link end points sit on a slot side: 1 top, 2 bottom, 3 left, 4 right
				short[] from = Skill.getPositionOf(Skill.links[i][0]);
				byte fromSide;
				// Side offsets of 11 with 2 or 20 put the end point at the middle of that side of
				// the slot.
				if ((fromSide = Skill.links[i][2]) == 1) {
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
				byte toSide;
				if ((toSide = Skill.links[i][3]) == 1) {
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
				int style = 1;
				// A link is drawn in style 2, orange and yellow at 6 px, when its target skill is
				// learned and canLearn accepts it. Otherwise it uses style 1, dark at 4 px.
				if (GameData.findSkillIndex(characters[charIndex].skills, Skill.links[i][1]) >= 0 && Skill.canLearn(characters[charIndex], Skill.links[i][1])) {
					style = 2;
				}
				short fromX = from[0];
				short fromY = from[1];
				short toX = to[0];
				short toY = to[1];
				int borderColor = style == 1 ? 0x00668a : 0xfd9700;
				int fillColor = style == 1 ? 0x3c3a4e : 0xffda26;
				byte thick = (byte) (style == 1 ? 4 : 6);
				// The arrow image is picked by link style and holds two frames: 0 is the arrowhead
				// and 1 is the elbow piece.
				Image arrow = ImageLoader.load("/sys/s_a" + (style == 1 ? 1 : 2) + ".png", 1);
				byte arrowW = (byte) (arrow.getWidth() >> 1);
				byte arrowH = (byte) arrow.getHeight();
				// arrowOffset centres the arrow frame on the line: (arrowW - thick) / 2.
				byte arrowOffset = (byte) (arrowW - thick >> 1);
				// One configured device model draws its outlines without the 1 px inset.
				byte inset = (byte) (Config.deviceModel.equals("N7370") ? 0 : 1);
				// Each pair of sides has its own route. Bottom to top is either straight or bent,
				// left or right side to top runs across and then down, and bottom to left or right
				// side runs down and then across. Any other pair draws no line.
				if (fromSide == 2 && toSide == 1) {
					if (fromX == toX) {
						// The straight line stops arrowH short of the target, so the arrowhead
						// drawn at toY covers the rest.
						short length = (short) (Math.abs(fromY - toY) - arrowH);
						short lineX = (short) (fromX - thick / 2);
						graphics.setColor(fillColor);
						graphics.fillRect(lineX, fromY, thick, length);
						graphics.setColor(borderColor);
						graphics.drawRect(lineX, fromY, thick - inset, length);
						TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 0, lineX - arrowOffset, toY, Graphics.BOTTOM | Graphics.LEFT, 0);
					} else {
						short cornerX = fromX;
						// Offset links bend at the vertical midpoint: down half the gap, across to
						// toX, then down to the target.
						short midY = (short) (fromY + Math.abs(fromY - toY) / 2);
						short endX = (short) (toX - thick / 2);
						boolean leftward = fromX > toX;
						short startX = (short) (fromX - 2);
						short half = (short) (Math.abs(fromY - toY) / 2);
						graphics.setColor(fillColor);
						graphics.fillRect(startX, fromY, thick, half);
						graphics.setColor(borderColor);
						graphics.drawRect(startX, fromY, thick - inset, half);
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
						byte shift = (byte) (style == 1 ? 0 : 1);
						int transform = leftward ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_MIRROR_ROT180;
						TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 1, cornerX + arrowW / 2 + shift, midY - arrowOffset, Graphics.TOP | Graphics.RIGHT, transform);
						graphics.setColor(fillColor);
						graphics.fillRect(endX, midY, thick, half - arrowH);
						graphics.setColor(borderColor);
						graphics.drawRect(endX, midY, thick - inset, half - arrowH);
						TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 1, endX - arrowOffset, midY - arrowOffset, Graphics.TOP | Graphics.LEFT, leftward ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR);
						TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 0, endX - arrowOffset, toY, Graphics.BOTTOM | Graphics.LEFT, 0);
					}
				} else if (fromSide == 3 && toSide == 1) {
					// Left side to top: a horizontal run at the source height from the target
					// column out to the source, then a drop down to the target.
					short lineX = (short) (toX - thick / 2);
					short lineY = (short) (fromY - thick / 2);
					short width = (short) Math.abs(fromX - toX);
					short height = (short) (Math.abs(fromY - toY) - arrowH + thick / 2);
					graphics.setColor(fillColor);
					graphics.fillRect(lineX, lineY, width, thick);
					graphics.setColor(borderColor);
					graphics.drawRect(lineX, lineY, width, thick - inset);
					graphics.setColor(fillColor);
					graphics.fillRect(lineX, lineY, thick, height);
					graphics.setColor(borderColor);
					graphics.drawRect(lineX, lineY, thick - inset, height);
					TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 1, lineX, lineY, Graphics.TOP | Graphics.LEFT, 0);
					TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 0, lineX - arrowOffset, toY, Graphics.BOTTOM | Graphics.LEFT, 0);
				} else if (fromSide == 4 && toSide == 1) {
					short lineX = (short) (toX - thick / 2);
					short lineY = (short) (fromY - thick / 2);
					short width = (short) (Math.abs(fromX - toX) - thick / 2);
					short height = (short) (Math.abs(fromY - toY) - arrowH + thick / 2);
					graphics.setColor(fillColor);
					graphics.fillRect(fromX, fromY - thick / 2, width, thick);
					graphics.setColor(borderColor);
					graphics.drawRect(fromX, fromY - thick / 2, width, thick - inset);
					graphics.setColor(fillColor);
					graphics.fillRect(lineX, lineY, thick, height);
					graphics.setColor(borderColor);
					graphics.drawRect(lineX, lineY, thick - inset, height);
					TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 1, lineX + arrowW - arrowOffset, lineY - arrowOffset, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR);
					TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 0, toX - arrowOffset - thick / 2, toY, Graphics.BOTTOM | Graphics.LEFT, 0);
				} else if (fromSide == 2 && toSide == 3) {
					short lineX = (short) (fromX - thick / 2);
					short lineY = (short) (toY - thick / 2);
					short width = (short) (Math.abs(fromX - toX) - arrowW + thick / 2);
					short height = (short) Math.abs(fromY - toY);
					graphics.setColor(fillColor);
					graphics.fillRect(fromX - thick / 2, fromY, thick, height);
					graphics.setColor(borderColor);
					graphics.drawRect(fromX - thick / 2, fromY, thick - inset, height);
					graphics.setColor(fillColor);
					graphics.fillRect(lineX, lineY, width, thick);
					graphics.setColor(borderColor);
					graphics.drawRect(lineX, lineY, width, thick - inset);
					TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 1, lineX - 2, lineY - 2, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_MIRROR_ROT180);
					TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 0, toX, lineY - arrowOffset, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR_ROT270);
				} else if (fromSide == 2 && toSide == 4) {
					short lineX = (short) (fromX - thick / 2);
					short lineY = (short) (toY - thick / 2);
					short width = (short) (Math.abs(fromX - toX) - arrowW);
					short height = (short) (Math.abs(fromY - toY) - thick / 2);
					graphics.setColor(fillColor);
					graphics.fillRect(fromX - thick / 2, fromY, thick, height);
					graphics.setColor(borderColor);
					graphics.drawRect(fromX - thick / 2, fromY, thick - inset, height);
					graphics.setColor(fillColor);
					graphics.fillRect(lineX - width, lineY, width, thick);
					graphics.setColor(borderColor);
					graphics.drawRect(lineX - width, lineY, width, thick - inset);
					TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 1, lineX - 2, lineY - 2, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_ROT180);
					TextRenderer.drawFrame(graphics, arrow, arrowW, arrowH, 0, toX + 1, lineY - arrowOffset, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_MIRROR_ROT90);
				}
			}
			// The glow uses three corners, leaving the bottom-right open, around a 26 px box at
			// the pan point.
			paintGlow(graphics, mapX, mapY, 26, 26, true, true, 3);
			// Undoes the translate so later drawing is in screen coordinates again.
			graphics.translate(-(x - viewX), -(y - viewY));
		}
	}
}
