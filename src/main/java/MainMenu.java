/*
 * Runs the game's title flow: a loading screen, an optional intro movie, the main menu and the
 * sub-screens it opens (save slots, help text, about text, volume, intro story scroll,
 * press-any-key prompt and a promotion list). One byte field, state, picks which branch both
 * handleKey and render run, so input and drawing always agree on the current screen. start sets
 * state 1 and starts the loader thread; loadResources fills images, the movie and the story lines,
 * then moves to state 2 when a movie exists or straight to state 3. handleKey changes state on
 * input, while render advances the timed steps (movie sub-frames, story scrolling) before drawing.
 * The volume bar arrays and side arrows are static, shared by drawVolumeBar and adjustVolume and
 * cleared when the volume screen closes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The menu keeps no input thread of its own: it holds only screen state, and every change comes
 * from handleKey or from the timed steps at the top of render.
 */
public final class MainMenu
{
    /**
     * Intro sprite. It stays null when Config.useMovies is off, and it is dropped once the movie
     * ends, is skipped or the game starts.
     */
    private AnimatedSprite movie;
    /**
     * Values used: 1 loading, 2 movie, 3 main menu, 4 help, 5 volume, 7 story scroll, 8
     * press-any-key, 9 about, 10 save slots, 12 promotion list.
     */
    private byte state;
    /**
     * Its length sets the size of promoUrls and the wrap range of the selection in state 12.
     */
    private String[] promoTitles = {"\u4e0b\u8f7d{ \u5251\u4fa0\u5947\u7f18-\u9f99\u9738\u5929\u4e0b }",
            "\u4e0b\u8f7d{ \u5723\u6597\u58eb\u661f\u77e2 }"};
    /**
     * Filled from the application properties Tj1Url, Tj2Url and so on when the promotion entry is
     * chosen; an entry is null when its property is absent.
     */
    private String[] promoUrls;
    /**
     * Two-frame image: frame 0 is drawn left of the volume text and frame 1 right of it.
     */
    static Image sideArrows;
    private LoadingScreen loader;
    
    /**
     * Index into menuItems; it wraps at both ends in state 3.
     */
    private byte selectedIndex;
    private String[] menuItems;
    private Image selectorImage;
    private Image background;
    private String helpText;
    private String storyText;
    private String[] storyLines;
    private String aboutText;
    private String[] aboutLines;
    /**
     * Index into GameData.saveSlotNames, kept between visits to the save screen.
     */
    private byte saveSlot;
    private ScrollList promoList;
    /**
     * Baseline of the first story line, since lines are drawn bottom-anchored; it starts at the
     * screen height and falls each frame.
     */
    private short storyY;
    private short storyX;
    private byte scrollSpeed;
    /**
     * Negative total story height; state 7 ends when storyY reaches it.
     */
    private short storyEndY;
    /**
     * Help text panel, built lazily in render and dropped when leaving state 4.
     */
    private RichText textPanel;
    /**
     * Current height of each equalizer bar, one entry per 5 volume points.
     */
    static short[] volumeHeights;
    /**
     * Height each bar is moving toward; a new random value is picked when a bar reaches it.
     */
    static short[] volumeTargets;
    
    public MainMenu() {
        // The optional entries shift positions, so handleKey identifies the chosen item by its
        // label rather than by its index.
        final Vector<String> menuList = new Vector<String>();
        menuList.addElement("\u5165\u7ea2\u5c18");
        menuList.addElement("\u5fc6\u5f80\u6614");
        menuList.addElement("\u95ee\u82cd\u5929");
        // This optional entry leads to the volume screen (state 5) in handleKey.
        if (Config.hasExtraMenu) {
            menuList.addElement("\u4e1d\u7af9\u97f3");
        }
        menuList.addElement("\u900d\u9065\u6e38");
        menuList.addElement("\u9053\u7f18\u5c3d");
        // A null or empty SmsConfig.addMenuText adds no entry; otherwise its label opens a URL and
        // exits when chosen.
        if (SmsConfig.addMenuText != null && !SmsConfig.addMenuText.equals("")) {
            menuList.addElement(SmsConfig.addMenuText);
        }
        this.menuItems = new String[menuList.size()];
        for (int i = 0; i < this.menuItems.length; ++i) {
            this.menuItems[i] = menuList.elementAt(i).toString();
        }
    }
    
    /**
     * State 1 only draws the loader once loader.ready is set; loadResources relies on loader being
     * non-null, so it must run after this.
     */
    public final void start() {
        this.loader = new LoadingScreen();
        this.state = 1;
        this.loader.startThread();
    }
    
    private void loadTexts() {
        // Both texts come from the same file, so they are read together and only once; later
        // visits reuse them.
        if (this.helpText == null || this.aboutText == null) {
            final String data = TextUtil.readText("/bin/about.txt");
            this.helpText = TextUtil.getSection(data, "help:", "helpEnd");
            // A configured SmsConfig.aboutUsText replaces the aboutUs section of the file.
            if (SmsConfig.aboutUsText != null) {
                this.aboutText = SmsConfig.aboutUsText;
            }
            else {
                this.aboutText = TextUtil.getSection(data, "aboutUs:", "aboutUsEnd");
            }
        }
    }
    
    // Holding DOWN or FIRE speeds up the scrolling intro story
    private void updateScroll() {
        // Only the story scroll reacts to held keys; scrollSpeed multiplies the 3 px step applied
        // in render.
        if (this.state == 7) {
            if (TextUtil.contains(Game.instance.pressedKeys, Canvas.DOWN) || TextUtil.contains(Game.instance.pressedKeys, Canvas.FIRE)) {
                this.scrollSpeed = 10;
            }
            else {
                this.scrollSpeed = 2;
            }
        }
    }
    
    /**
     * Dispatches one key press by the current state; keys not listed for a state are ignored.
     */
    protected final void handleKey(final int key) {
        if (this.state == 2) {
            if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
                // The intro movie can only be skipped once a save store exists or when allowed by settings
                final String[] records = RecordStore.listRecordStores();
                boolean hasSave = false;
                for (int i = 0; records != null && i < records.length; ++i) {
                    if (records[i].equals(GameData.movieStoreName)) {
                        hasSave = true;
                        break;
                    }
                }
                if (hasSave || Config.saveAllowed) {
                    if (this.movie != null) {
                        // Moves the sprite to the last sub-frame and to frame 1 before the
                        // reference is dropped and the menu shown.
                        this.movie.setSubFrame(this.movie.getSubFrameCount(this.movie.getFrame()) - 1);
                    }
                    if (this.movie != null) {
                        this.movie.setFrame(1);
                    }
                    this.state = 3;
                    this.movie = null;
                }
            }
        }
        else if (this.state == 3) {
            if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
                // Choices are matched by label text, so renaming a label in the constructor
                // requires the same change here.
                if (this.menuItems[this.selectedIndex].equals("\u5165\u7ea2\u5c18")) {
                    // gameStarted and savedTime are set before the permission check, so they stay
                    // set even when the check sends the game to screen state 6.
                    Main.self.gameStarted = true;
                    Main.self.savedTime = System.currentTimeMillis();
                    if (!PermissionCheck.isAllowed()) {
                        Game.screenState = 6;
                        return;
                    }
                    // With story lines, the scroll starts with the first line just below the
                    // screen; e.g. 10 lines in a 16 px font give storyEndY -160.
                    if (this.storyLines != null) {
                        this.scrollSpeed = 1;
                        this.storyX = 10;
                        this.storyY = Game.instance.screenHeight;
                        this.storyEndY = (short)(-(this.storyLines.length * TextUtil.font.getHeight()));
                        this.state = 7;
                    }
                    else {
                        // Without a story the menu images are released and a new game starts at
                        // once; gameStarted was just set, so the check passes.
                        this.movie = null;
                        this.selectorImage = null;
                        this.background = null;
                        if (Main.self.gameStarted) {
                            Main.self.newGame();
                        }
                    }
                }
                else if (this.menuItems[this.selectedIndex].equals("\u5fc6\u5f80\u6614")) {
                    if (PermissionCheck.isAllowed()) {
                        this.state = 10;
                        // Slot info is loaded on entry so state 10 can draw the slots and test for
                        // empty ones.
                        GameData.loadSaveSlots();
                    }
                    else {
                        Game.screenState = 6;
                    }
                }
                else if (this.menuItems[this.selectedIndex].equals("\u95ee\u82cd\u5929")) {
                    this.loadTexts();
                    this.state = 4;
                }
                else if (this.menuItems[this.selectedIndex].equals("\u4e1d\u7af9\u97f3")) {
                    this.state = 5;
                }
                else if (this.menuItems[this.selectedIndex].equals("\u900d\u9065\u6e38")) {
                    this.loadTexts();
                    this.state = 9;
                }
                else if (this.menuItems[this.selectedIndex].equals("\u7cbe\u54c1\u6e38\u620f\u63a8\u8350")) {
                    if (this.promoTitles != null) {
                        this.promoUrls = new String[this.promoTitles.length];
                        for (int i = 0; i < this.promoTitles.length; ++i) {
                            // Property names are numbered from 1, e.g. index 0 reads Tj1Url.
                            this.promoUrls[i] = Main.self.getAppProperty(new StringBuffer().append("Tj").append(i + 1).append("Url").toString());
                        }
                        this.state = 12;
                    }
                }
                else if (this.menuItems[this.selectedIndex].equals(SmsConfig.addMenuText)) {
                    // One specific label reads its URL from the QQGameUrl application property;
                    // any other added label uses SmsConfig.addMenuLinkText.
                    if (SmsConfig.addMenuText.equals("QQ\u6e38\u620f\u4e2d\u5fc3")) {
                        final String url = Main.self.getAppProperty("QQGameUrl");
                        openUrlAndExit(url);
                    }
                    else {
                        openUrlAndExit(SmsConfig.addMenuLinkText);
                    }
                }
                else if (this.menuItems[this.selectedIndex].equals("\u9053\u7f18\u5c3d")) {
                    try {
                        // destroyApp(true) is unconditional, so the exception is only printed.
                        Main.self.destroyApp(true);
                    }
                    catch (MIDletStateChangeException e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (key == Canvas.LEFT || key == Canvas.UP) {
                // UP and LEFT move up and RIGHT and DOWN move down, each wrapping around the ends
                // of the list.
                if (this.selectedIndex <= 0) {
                    // E.g. with 6 items, UP at index 0 selects index 5.
                    this.selectedIndex = (byte)(this.menuItems.length - 1);
                }
                else {
                    --this.selectedIndex;
                }
            }
            else if (key == Canvas.RIGHT || key == Canvas.DOWN) {
                if (this.selectedIndex >= this.menuItems.length - 1) {
                    this.selectedIndex = 0;
                }
                else {
                    ++this.selectedIndex;
                }
            }
        }
        else if (this.state == 10) {
            if (key == KeyCode.rightSoft) {
                this.state = 3;
            }
            else if (key == Canvas.UP) {
                if (this.saveSlot > 0) {
                    --this.saveSlot;
                }
                else {
                    // Slot selection wraps over GameData.saveSlotNames. Choosing an empty slot shows
                    // a message and leaves the screen unchanged.
                    this.saveSlot = (byte)(GameData.saveSlotNames.length - 1);
                }
            }
            else if (key == Canvas.DOWN) {
                if (this.saveSlot < GameData.saveSlotNames.length - 1) {
                    ++this.saveSlot;
                }
                else {
                    this.saveSlot = 0;
                }
            }
            else if (key == Canvas.FIRE || key == KeyCode.leftSoft) {
                // An empty slot has null info; a message is shown and the state stays 10.
                if (GameData.saveSlotInfo[this.saveSlot] == null) {
                    Game.instance.showMessage("\u6ca1\u6709\u5b58\u6863\u6570\u636e", true);
                }
                else {
                    // The menu images are released before continueGame, which receives the chosen
                    // slot through Main.self.saveSlot and the loadRequested flag.
                    Main.self.savedTime = System.currentTimeMillis();
                    this.movie = null;
                    this.selectorImage = null;
                    this.background = null;
                    Main.self.loadRequested = true;
                    Main.self.saveSlot = this.saveSlot;
                    Main.self.continueGame();
                }
            }
        }
        else if (this.state == 4) {
            if (key == KeyCode.rightSoft) {
                this.state = 3;
                // Clearing the panel makes render build a fresh one on the next visit.
                this.textPanel = null;
            }
            else if (key == Canvas.UP) {
                if (this.textPanel != null) {
                    this.textPanel.turnPage(Canvas.UP);
                }
            }
            else if (key == Canvas.DOWN) {
                if (this.textPanel != null) {
                    this.textPanel.turnPage(Canvas.DOWN);
                }
            }
        }
        else if (this.state == 9) {
            if (key == KeyCode.rightSoft) {
                this.state = 3;
                // Clearing the lines makes render wrap the text again and reset the scroll range
                // on the next visit.
                this.aboutLines = null;
            }
            else if (key == Canvas.UP) {
                // Keeps TextRenderer.pageIndex within 0..pageCount-1, the range set by
                // TextRenderer.setScrollRange in render.
                if (TextRenderer.pageIndex > 0) {
                    --TextRenderer.pageIndex;
                }
            }
            else if (key == Canvas.DOWN && TextRenderer.pageIndex < TextRenderer.pageCount - 1) {
                ++TextRenderer.pageIndex;
            }
        }
        else if (this.state == 5) {
            if (key == KeyCode.rightSoft) {
                this.state = 3;
                // Dropping the arrays makes the bars regrow from zero on the next visit.
                MainMenu.volumeHeights = null;
                MainMenu.volumeTargets = null;
            }
            else {
                // adjustVolume reacts only to LEFT and RIGHT, so other keys have no effect here.
                adjustVolume(key);
            }
        }
        else if (this.state == 8) {
            // Any key ends the prompt shown after the story scroll and starts a new game.
            this.movie = null;
            this.selectorImage = null;
            this.background = null;
            if (Main.self.gameStarted) {
                Main.self.newGame();
            }
        }
        else if (this.state == 12) {
            if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
                // The range check guards against an index outside promoUrls before the URL is
                // opened.
                if (this.promoUrls != null && this.promoList.selectedIndex < this.promoUrls.length && this.promoList.selectedIndex >= 0) {
                    openUrlAndExit(this.promoUrls[this.promoList.selectedIndex]);
                }
            }
            else if (key == KeyCode.rightSoft) {
                this.state = 3;
            }
            else if (key == Canvas.UP) {
                // Selection wraps over promoTitles, e.g. UP at 0 selects the last title.
                if (this.promoTitles != null) {
                    if (this.promoList.selectedIndex > 0) {
                        --this.promoList.selectedIndex;
                    }
                    else {
                        this.promoList.selectedIndex = (byte)(this.promoTitles.length - 1);
                    }
                }
            }
            else if (key == Canvas.DOWN && this.promoTitles != null) {
                if (this.promoList.selectedIndex < this.promoTitles.length - 1) {
                    ++this.promoList.selectedIndex;
                }
                else {
                    this.promoList.selectedIndex = 0;
                }
            }
        }
    }
    
    /**
     * Called once per frame: the timed steps for the movie and story run first, then the screen is
     * cleared to black and the current state is drawn.
     */
    public final void render(final Graphics g) {
        this.updateScroll();
        if (this.state == 2) {
            if (this.movie != null) {
                // The sprite advances only when frameCounter is a multiple of 3, so the movie runs
                // at a third of the render rate until its current frame's last sub-frame.
                if (this.movie.getSubFrame() < this.movie.getSubFrameCount(this.movie.getFrame()) - 1) {
                    if (Game.instance.frameCounter % 3 == 0) {
                        this.movie.advance(true);
                    }
                }
                else {
                    this.movie.setFrame(this.movie.getFrameCount() - 1);
                    this.movie.setSubFrame(0);
                    // Creating the record store marks the intro as seen, so it can be skipped next time
                    try {
                        // The store is opened with create set and closed at once; any failure is
                        // only printed, and the menu is shown either way.
                        RecordStore.openRecordStore(GameData.movieStoreName, true).closeRecordStore();
                    }
                    catch (RecordStoreFullException e) {
                        e.printStackTrace();
                    }
                    catch (RecordStoreNotFoundException ex) {}
                    catch (RecordStoreException e2) {
                        e2.printStackTrace();
                    }
                    this.state = 3;
                    this.movie = null;
                }
            }
        }
        else if (this.state == 7) {
            // Moves 3 px per speed unit each frame: 6 px normally, 30 px while DOWN or FIRE is held.
            // Reaching the limit switches to the wait-for-key state.
            this.storyY -= 3 * this.scrollSpeed;
            // Ending at storyEndY means the whole text has scrolled above the top before the
            // prompt appears.
            if (this.storyY <= this.storyEndY) {
                this.movie = null;
                this.state = 8;
            }
        }
        g.setColor(0);
        g.fillRect(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
        // These sub-screens share the background and a title drawn from the menu label that opened
        // them.
        if (this.state == 5 || this.state == 10 || this.state == 4 || this.state == 9) {
            GameView.paintBackground(g);
            TextRenderer.drawOutlinedString(g, this.menuItems[this.selectedIndex], Game.instance.getWidth() / 2, TextUtil.lineHeight / 2, 16776960, 0, Graphics.TOP | Graphics.HCENTER);
        }
        if (this.state == 1) {
            if (this.loader != null && this.loader.ready) {
                this.loader.drawScreen(g);
            }
        }
        else if (this.state == 2) {
            if (this.movie != null) {
                this.movie.paint(g);
            }
        }
        else if (this.state == 3) {
            g.drawImage(this.background, Game.instance.screenWidth >> 1, Game.instance.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
            // The menu label and selector halves sit on a row 30 px above the screen bottom.
            final short tipY = (short)(Game.instance.screenHeight - 30);
            final int labelWidth = TextUtil.font.stringWidth(this.menuItems[this.selectedIndex]);
            // The selector image holds two halves: frame 0 is drawn left of the label and frame 1
            // right of it. Each sits two thirds of the label width plus sideInset from centre,
            // e.g. 32 px for a 48 px label.
            TextRenderer.drawFrame(g, this.selectorImage, this.selectorImage.getWidth() / 2, this.selectorImage.getHeight(), 0, Game.instance.screenWidth / 2 - (labelWidth << 1) / 3 - Game.instance.sideInset, tipY + TextUtil.lineHeight / 2, Graphics.VCENTER | Graphics.RIGHT, 0);
            TextRenderer.drawFrame(g, this.selectorImage, this.selectorImage.getWidth() / 2, this.selectorImage.getHeight(), 1, Game.instance.screenWidth / 2 + (labelWidth << 1) / 3 + Game.instance.sideInset, tipY + TextUtil.lineHeight / 2, Graphics.VCENTER | Graphics.LEFT, 0);
            TextRenderer.drawOutlinedString(g, this.menuItems[this.selectedIndex], Game.instance.getWidth() / 2, tipY + TextUtil.lineHeight, 16776960, 0, Graphics.BOTTOM | Graphics.HCENTER);
            g.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
        }
        else if (this.state == 10) {
            // Slots start two line heights down, inset 15 px on each side.
            int startY = 0 + (TextUtil.lineHeight << 1);
            GameData.drawSaveSlots(g, this.saveSlot, 15, startY, Game.instance.screenWidth - 30);
            GameView.paintSoftkeys(g);
        }
        else if (this.state == 4) {
            int startY = 0 + (TextUtil.lineHeight << 1);
            final int clipWidth = Game.instance.screenWidth - 30;
            // The panel leaves two line heights at the top for the title and two at the bottom for
            // the softkeys; e.g. a 320 px screen with 20 px lines gives startY 40 and height 240.
            final int clipHeight = Game.instance.screenHeight - startY - (TextUtil.lineHeight << 1);
            // Built once per visit and dropped on RIGHT soft; paging is then driven by turnPage in
            // handleKey.
            if (this.textPanel == null) {
                this.textPanel = new RichText();
                this.textPanel.setOrigin(15, startY);
                this.textPanel.setSize(clipWidth, clipHeight);
                if (this.state == 4) {
                    this.textPanel.appendText(this.helpText, "|", 16315630);
                }
                else {
                    this.textPanel.appendText(this.aboutText, "|", 16315630);
                }
                this.textPanel.computePages();
            }
            this.textPanel.drawPage(g, 0);
            GameView.paintSoftkeys(g, (byte)2);
        }
        else if (this.state == 9) {
            // The text box is inset by a sixth of the width on each side; e.g. a 240 px screen
            // gives startX 40 and width 160.
            int startX = Game.instance.screenWidth / 6;
            int startY = 0 + (TextUtil.lineHeight << 1);
            int contentWidth = Game.instance.screenWidth - startX * 2;
            // Height leaves startY free at both top and bottom.
            int contentHeight = Game.instance.screenHeight - startY * 2;
            // Wrapped once per visit, since aboutLines is cleared on exit. setScrollRange is sized by
            // line count and the visible height.
            if (this.aboutLines == null) {
                this.aboutLines = TextUtil.wrapText(this.aboutText, "\r\n", contentWidth - 10);
                TextRenderer.setScrollRange(this.aboutLines.length, contentHeight - 10);
            }
            TextRenderer.drawTextLines(g, this.aboutLines, startX + 5, startY + 5, contentWidth - 10, contentHeight - 10, 16315630, Graphics.TOP | Graphics.LEFT);
            GameView.paintSoftkeys(g, (byte)2);
        }
        else if (this.state == 5) {
            drawVolumeBar(g, Config.volume);
            GameView.paintSoftkeys(g, (byte)2);
        }
        else if (this.state == 7) {
            this.updateScroll();
            g.setColor(16777215);
            if (this.storyLines != null) {
                for (int i = 0; i < this.storyLines.length; ++i) {
                    // Each line sits one line height below the one before it, measured from
                    // storyY.
                    g.drawString(this.storyLines[i], this.storyX, this.storyY + TextUtil.lineHeight * i, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
        }
        else if (this.state == 8) {
            // Shown after the story ends; handleKey starts the game on any key in this state.
            TextRenderer.drawOutlinedString(g, "\u6309\u4efb\u610f\u952e\u5f00\u59cb", Game.instance.screenWidth / 2, Game.instance.screenHeight - TextUtil.lineHeight, 16771409, 2171169, Graphics.BOTTOM | Graphics.HCENTER);
        }
        else if (this.state == 12) {
            GameView.paintBackground(g);
            GameView.paintSoftkeys(g);
            if (this.promoTitles != null) {
                final int w = Game.instance.screenWidth - 20;
                // The list is created on the first draw of state 12 and then kept; handleKey reads
                // its selectedIndex.
                if (this.promoList == null) {
                    this.promoList = new ScrollList(10, 10, w, 80, Game.instance.screenHeight / 32, w - 10, 16315630);
                    this.promoList.addItems(this.promoTitles);
                }
                this.promoList.paint(g, true, true, Graphics.TOP | Graphics.LEFT);
                // A fixed notice drawn in the box below the list.
                TextRenderer.drawText(g, "\u6e29\u99a8\u63d0\u793a\uff1a\u514d\u8d39\u4e0b\u8f7d\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u6e38\u620f\u8fc7\u7a0b\u4e2d\u4f1a\u6536\u53d6\u90e8\u5206\u529f\u80fd\u8d39\uff0c\u5177\u4f53\u8d44\u8d39\u6e38\u620f\u4e2d\u4f1a\u63d0\u793a\u786e\u8ba4\uff01", 23, 90, Game.instance.screenWidth - 46, Game.instance.screenHeight - 90 - 5, 8, 1, 3618615);
            }
        }
    }
    
    /**
     * Raises loader.targetProgress through 10, 30, 50 and 100 as each stage finishes, so it needs
     * loader from start; it sets loader to null at the end.
     */
    public final void loadResources() {
        if (Config.gcPause) {
            ImageLoader.collectGarbage();
        }
        // Cleared so that only the startMusic value read below decides the menu music.
        GameData.currentMusic = null;
        ShopScreen.loadState();
        // Both branches load the selector and background only when missing; the movie is built
        // only when movies are enabled.
        if (Config.useMovies) {
            this.loader.targetProgress = 10;
            if (this.selectorImage == null) {
                this.selectorImage = ImageLoader.load("/sys/s_a11.png", 0);
            }
            if (this.background == null) {
                this.background = ImageLoader.load("/movie/menuBack.png", 0);
            }
            if (this.movie == null) {
                this.movie = new AnimatedSprite();
                // Loads the animation data and its pictures and centres the sprite on screen.
                this.movie.load("/movie/movie.av", "/movie/pics", 0);
                this.movie.setPosition(Game.instance.screenWidth / 2, Game.instance.screenHeight / 2);
            }
        }
        else {
            this.loader.targetProgress = 10;
            if (this.selectorImage == null) {
                this.selectorImage = ImageLoader.load("/sys/s_a11.png", 0);
            }
            if (this.background == null) {
                this.background = ImageLoader.load("/movie/menuBack.png", 0);
            }
            // Without the intro the side arrows are loaded here. Otherwise drawVolumeBar loads them
            // on first use.
            MainMenu.sideArrows = ImageLoader.load("/sys/s_a4.png", 0);
        }
        this.loader.targetProgress = 30;
        // The story file supplies both the menu music name and the story text; the text is wrapped
        // to the screen width minus 40 and then dropped, keeping only the lines.
        final String data = TextUtil.readText("/bin/story.txt");
        GameData.currentMusic = TextUtil.getValue(data, "startMusic");
        this.storyText = TextUtil.getSection(data, "startStory:", "startStoryEnd");
        this.storyLines = TextUtil.wrapText(this.storyText, "\r\n", Game.instance.screenWidth - 40);
        this.storyText = null;
        this.loader.targetProgress = 50;
        // Music starts only for a non-empty name, at the current Config.volume.
        if (GameData.currentMusic != null && !GameData.currentMusic.equals("")) {
            Main.self.playMusic(GameData.currentMusic, -1, Config.volume);
        }
        this.loader.targetProgress = 100;
        if (Config.gcPause) {
            ImageLoader.collectGarbage();
        }
        // A loaded movie plays first; otherwise the menu opens directly.
        if (this.movie != null) {
            this.state = 2;
        }
        else {
            this.state = 3;
        }
        this.loader = null;
    }
    
    // Draws the volume screen: a grid background with animated equalizer bars, one bar per 5 volume points
    public static void drawVolumeBar(final Graphics g, int volume) {
        // With music off the volume is forced to 0, which also writes back to Config.volume.
        if (!Config.musicOn) {
            Config.volume = 0;
            volume = 0;
        }
        g.setColor(13940911);
        // Grid of 20 columns baseY 15 rows at 7 px and 4 px pitch, 140 baseY 60 px, centred and raised
        // 10 px.
        final int x = (Game.instance.screenWidth - 140) / 2;
        // Centred vertically, then raised 10 px to leave room for the volume text below.
        int y = (Game.instance.screenHeight - 60) / 2 - 10;
        for (int i = 0; i < 15; ++i) {
            for (int j = 0; j < 20; ++j) {
                g.fillRect(x + j * 7, y + i * 4, 5, 2);
            }
        }
        // One bar per 5 points; e.g. volume 65 gives 13 bars, and 100 gives 20, matching the 20
        // grid columns.
        final int toDraw = volume / 5;
        // On first use both arrays are built with zero heights and random targets below 60.
        if (MainMenu.volumeHeights == null || MainMenu.volumeTargets == null) {
            for (int i = toDraw; i > 0; --i) {
                MainMenu.volumeHeights = TextUtil.append(MainMenu.volumeHeights, 0);
                MainMenu.volumeTargets = TextUtil.append(MainMenu.volumeTargets, Math.abs(Game.random.nextInt()) % 60);
            }
        }
        else if (toDraw >= MainMenu.volumeHeights.length || toDraw >= MainMenu.volumeTargets.length) {
            for (int addCnt = toDraw - ((MainMenu.volumeTargets != null) ? MainMenu.volumeTargets.length : 0); addCnt > 0; --addCnt) {
                MainMenu.volumeHeights = TextUtil.append(MainMenu.volumeHeights, 0);
                MainMenu.volumeTargets = TextUtil.append(MainMenu.volumeTargets, Math.abs(Game.random.nextInt()) % 60);
            }
        }
        else if (toDraw == 0) {
            // At zero volume the arrays are dropped, so no bars are drawn.
            MainMenu.volumeHeights = null;
            MainMenu.volumeTargets = null;
        }
        else {
            // When the volume fell, both arrays are cut to the new count, keeping the existing
            // bars' heights.
            final short[] temp = new short[toDraw];
            System.arraycopy(MainMenu.volumeHeights, 0, temp, 0, toDraw);
            MainMenu.volumeHeights = temp;
            final short[] temp2 = new short[toDraw];
            System.arraycopy(MainMenu.volumeTargets, 0, temp2, 0, toDraw);
            MainMenu.volumeTargets = temp2;
        }
        for (int i = 0; MainMenu.volumeHeights != null && MainMenu.volumeTargets != null && i < MainMenu.volumeHeights.length && i < MainMenu.volumeTargets.length; ++i) {
            // Bars rise 4 px but fall only 1 px per frame; on reaching the target a bar snaps to
            // it and picks a new random target.
            if (MainMenu.volumeHeights[i] < MainMenu.volumeTargets[i]) {
                MainMenu.volumeHeights[i] += 4;
                if (MainMenu.volumeHeights[i] >= MainMenu.volumeTargets[i]) {
                    MainMenu.volumeHeights[i] = MainMenu.volumeTargets[i];
                    MainMenu.volumeTargets[i] = (short)(Math.abs(Game.random.nextInt()) % 60);
                }
            }
            else {
                MainMenu.volumeHeights[i]--;
                if (MainMenu.volumeHeights[i] <= MainMenu.volumeTargets[i]) {
                    MainMenu.volumeHeights[i] = MainMenu.volumeTargets[i];
                    MainMenu.volumeTargets[i] = (short)(Math.abs(Game.random.nextInt()) % 60);
                }
            }
            // Bars grow upward from 2 px above the grid's bottom edge.
            final int baseY = y + 60 - 2;
            final int barTop = baseY - MainMenu.volumeHeights[i];
            g.setColor(4680655);
            g.fillRect(x + i * 7, barTop, 5, MainMenu.volumeHeights[i]);
        }
        g.setColor(0);
        final String volumeText = new StringBuffer().append("\u97f3\u91cf\uff1a").append(volume).toString();
        // The volume text sits 10 px below the grid.
        final int textY = y + 60 + 10;
        g.drawString(volumeText, Game.instance.screenWidth / 2, textY, Graphics.TOP | Graphics.HCENTER);
        final int textW = TextUtil.font.stringWidth(volumeText);
        if (MainMenu.sideArrows != null) {
            // Each arrow is placed 10 px plus sideInset beyond its edge of the centred text.
            TextRenderer.drawFrame(g, MainMenu.sideArrows, MainMenu.sideArrows.getWidth() / 2, MainMenu.sideArrows.getHeight(), 0, Game.instance.screenWidth / 2 - textW / 2 - 10 - Game.instance.sideInset, textY, Graphics.TOP | Graphics.RIGHT, 0);
            TextRenderer.drawFrame(g, MainMenu.sideArrows, MainMenu.sideArrows.getWidth() / 2, MainMenu.sideArrows.getHeight(), 1, Game.instance.screenWidth / 2 + textW / 2 + 10 + Game.instance.sideInset, textY, Graphics.TOP | Graphics.LEFT, 0);
        }
        else {
            // The arrows are loaded on the first draw without them and appear from the next frame.
            MainMenu.sideArrows = ImageLoader.load("/sys/s_a4.png", 1);
        }
    }
    
    /**
     * LEFT lowers and RIGHT raises the volume in steps of 5 within 0..100. Reaching 0 turns music
     * off and stops it; raising from off restarts the track at the new volume.
     */
    public static void adjustVolume(final int key) {
        if (key == Canvas.LEFT) {
            Config.volume -= 5;
            if (Config.volume < 0) {
                Config.volume = 0;
            }
            // At 0 music is turned off and stopped; above 0 only the live player's volume changes,
            // if a player exists.
            if (Config.volume == 0) {
                Config.musicOn = false;
                Main.self.stopMusic();
            }
            else if (Main.musicMaster != null) {
                Main.musicMaster.setVolume(Config.volume);
            }
        }
        else if (key == Canvas.RIGHT) {
            Config.volume += 5;
            if (Config.volume > 100) {
                Config.volume = 100;
            }
            if (Config.volume > 0) {
                // Raising from off restarts GameData.currentMusic at the new volume instead of
                // just changing the player volume.
                if (!Config.musicOn) {
                    Config.musicOn = true;
                    Main.self.playMusic(GameData.currentMusic, -1, Config.volume);
                }
                else if (Main.musicMaster != null) {
                    Main.musicMaster.setVolume(Config.volume);
                }
            }
        }
    }
    
    /**
     * Stops the game thread and drops the world before handing the URL to the platform, then
     * exits; a null URL skips the request but still exits.
     */
    private static void openUrlAndExit(final String url) {
        Main.self.stopThread();
        Main.self.gameCanvas.world = null;
        try {
            if (url != null) {
                // Any failure of the platform request is only printed, so the exit below still
                // runs.
                Main.self.platformRequest(url);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Main.self.destroyApp(true);
        }
        catch (MIDletStateChangeException e2) {
            e2.printStackTrace();
        }
    }
}
