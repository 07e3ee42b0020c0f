/*
 * Runs the game's title menu as a state machine held in the byte field state, which handleKey and
 * paint both read and write. startLoading must run first (state 1), because loadAssets writes
 * progress into the LoadingScreen it creates; loadAssets loads sprites, story text and music, then
 * ends in state 2 (intro movie) or 3 (main menu). handleKey turns key codes into state changes and
 * actions, and paint advances timed animation for the current state before drawing it. The
 * sub-screens are 4 help, 9 about, 5 volume, 10 save slots, 7 scrolling story, 8 start prompt and
 * 12 promo list; most return to state 3 on the right soft key.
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

public final class MenuScreen {
    /**
     * Intro movie sprite, set by loadAssets only when movies are enabled and cleared once the
     * movie ends, is skipped or the game starts.
     */
    private AnimatedSprite movieAnim;
    /**
     * Screen state: 1 loading, 2 movie, 3 menu, 4 help, 5 volume, 7 story scroll, 8 start prompt,
     * 9 about, 10 save slots, 12 promo list.
     */
    byte state;
    /**
     * Promo list entries; entry i is paired with the application property TjNUrl where N is i + 1.
     */
    private String[] downloadTitles = {"下载{ 剑侠奇缘-龙霸天下 }", "下载{ 圣斗士星矢 }"};
    /**
     * Filled in parallel with downloadTitles from application properties when the promo item is
     * chosen.
     */
    private String[] promoUrls;
    /**
     * Holds two arrow frames side by side, so each frame is half the image width (frame 0 left
     * arrow, frame 1 right arrow).
     */
    static Image sideArrows;
    private LoadingScreen loadingScreen;
    /**
     * Index into menuItems; wraps at both ends in handleKey.
     */
    private byte menuIndex;
    private String[] menuItems;
    private AnimatedSprite menuAnim;
    private AnimatedSprite optionAnim;
    /**
     * Bounds from optionAnim, refreshed on sub-screens; element 3 sets the vertical offset of
     * every sub-screen panel and stays zero until the sprite has been painted there.
     */
    private short[] optionBounds = new short[4];
    /**
     * Sub-frame target for optionAnim, always menuIndex * 3, paired with cursorDir for the slide
     * direction.
     */
    private short optionFrame;
    private byte cursorDir;
    private String helpText;
    private String storyText;
    private String[] storyLines;
    private String aboutText;
    private String[] wrappedAboutLines;
    /**
     * Index into GameData.saveSlotNames, wrapped in state 10.
     */
    private byte saveSlot;
    private SpriteGroup clouds;
    private ScrollList promoList;
    private short storyY;
    private short storyX;
    /**
     * Multiplier for the story scroll: each frame moves the text up 3 * scrollSpeed pixels.
     */
    private byte scrollSpeed;
    private short storyEndY;
    private RichText textPanel;
    /**
     * Per-column bar heights and targets for the volume animation; static so drawVolumeBar keeps
     * them between frames and handleKey can clear them.
     */
    static short[] volumeHeights;
    static short[] volumeTargets;

    public MenuScreen() {
        // Menu actions are chosen later by comparing label text, not by index, so the optional
        // items can be left out without shifting behaviour.
        Vector vector = new Vector();
        vector.addElement("入红尘");
        vector.addElement("忆往昔");
        vector.addElement("问苍天");
        if (Config.hasExtraMenu) {
            vector.addElement("丝竹音");
        }
        vector.addElement("逍遥游");
        vector.addElement("道缘尽");
        // The SMS-configured item is appended last; paint relies on that, drawing the last entry
        // as text instead of the option sprite.
        if (SmsConfig.addMenuText != null && !SmsConfig.addMenuText.equals("")) {
            vector.addElement(SmsConfig.addMenuText);
        }
        menuItems = new String[vector.size()];
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i] = vector.elementAt(i).toString();
        }
        clouds = new SpriteGroup();
        // The cloud group is started once here and painted over the main menu each frame.
        clouds.start((byte) 1);
    }

    public final void startLoading() {
        // loadAssets dereferences this field, so this call must come before it.
        loadingScreen = new LoadingScreen();
        state = 1;
        loadingScreen.startThread();
    }

    /**
     * Reads about.txt only while either text is missing; a configured SMS text replaces the file's
     * about section.
     */
    private void loadAboutText() {
        if (helpText == null || aboutText == null) {
            String content = TextUtil.readText("/bin/about.txt");
            helpText = TextUtil.getSection(content, "help:", "helpEnd");
            if (SmsConfig.aboutUsText != null) {
                aboutText = SmsConfig.aboutUsText;
            } else {
                aboutText = TextUtil.getSection(content, "aboutUs:", "aboutUsEnd");
            }
        }
    }

    /**
     * Only the story scroll (state 7) responds to held keys: holding DOWN or FIRE speeds it from 2
     * to 10, i.e. from 6 to 30 pixels per frame.
     */
    private void updateSpeed() {
        if (state == 7) {
            if (TextUtil.contains(Game.instance.pressedKeys, Canvas.DOWN) || TextUtil.contains(Game.instance.pressedKeys, Canvas.FIRE)) {
                scrollSpeed = 10;
            } else {
                scrollSpeed = 2;
            }
        }
    }

    protected final void handleKey(int keyCode) {
        if (state == 2) {
            // The intro movie can be skipped only once its record store exists (created when the
            // movie finished before) or when saving is allowed.
            if (keyCode == KeyCode.leftSoft || keyCode == Canvas.FIRE) {
                boolean storeExists = false;
                String[] recordStores = RecordStore.listRecordStores();
                // listRecordStores returns null when the MIDlet has no record stores, hence the
                // null test in the loop condition.
                for (int i = 0; recordStores != null && i < recordStores.length; i++) {
                    if (recordStores[i].equals(GameData.movieStoreName)) {
                        storeExists = true;
                        break;
                    }
                }
                if (storeExists || Config.saveAllowed) {
                    if (movieAnim != null) {
                        // Puts the movie on its last sub-frame and frame 1 before dropping the
                        // reference and showing the menu.
                        movieAnim.setSubFrame(movieAnim.getSubFrameCount(movieAnim.getFrame()) - 1);
                    }
                    if (movieAnim != null) {
                        movieAnim.setFrame(1);
                    }
                    state = 3;
                    movieAnim = null;
                }
            }
        } else if (state == 3) {
            if (keyCode == KeyCode.leftSoft || keyCode == Canvas.FIRE) {
                // First label starts a game. Without permission the global screen state goes to 6;
                // otherwise, with story text, the story scroll is set up below the screen and ends
                // once its top passes minus the text height, e.g. 20 lines of 16-pixel font give
                // an end of -320.
                if (menuItems[menuIndex].equals("入红尘")) {
                    Main.self.gameStarted = true;
                    Main.self.savedTime = System.currentTimeMillis();
                    if (!PermissionCheck.isAllowed()) {
                        Game.screenState = 6;
                    } else if (storyLines != null) {
                        scrollSpeed = 1;
                        storyX = 10;
                        storyY = Game.instance.screenHeight;
                        storyEndY = (short) (-(storyLines.length * TextUtil.font.getHeight()));
                        state = 7;
                    } else {
                        movieAnim = null;
                        menuAnim = null;
                        // gameStarted was set just above, so newGame runs on this path.
                        if (Main.self.gameStarted) {
                            Main.self.newGame();
                        }
                    }
                } else if (menuItems[menuIndex].equals("忆往昔")) {
                    // Second label opens the save list after loading slot data, subject to the
                    // same permission check.
                    if (PermissionCheck.isAllowed()) {
                        state = 10;
                        GameData.loadSaveSlots();
                    } else {
                        Game.screenState = 6;
                    }
                } else if (menuItems[menuIndex].equals("问苍天")) {
                    loadAboutText();
                    state = 4;
                } else if (menuItems[menuIndex].equals("丝竹音")) {
                    state = 5;
                } else if (menuItems[menuIndex].equals("逍遥游")) {
                    loadAboutText();
                    state = 9;
                } else if (menuItems[menuIndex].equals("精品游戏推荐")) {
                    if (downloadTitles != null) {
                        promoUrls = new String[downloadTitles.length];
                        for (int i = 0; i < downloadTitles.length; i++) {
                            promoUrls[i] = Main.self.getAppProperty(new StringBuffer().append("Tj").append(i + 1).append("Url").toString());
                        }
                        state = 12;
                    }
                } else if (menuItems[menuIndex].equals(SmsConfig.addMenuText)) {
                    if (SmsConfig.addMenuText.equals("QQ游戏中心")) {
                        String qqUrl = Main.self.getAppProperty("QQGameUrl");
                        launchUrl(qqUrl);
                    } else {
                        launchUrl(SmsConfig.addMenuLinkText);
                    }
                } else if (menuItems[menuIndex].equals("道缘尽")) {
                    try {
                        Main.self.destroyApp(true);
                    } catch (MIDletStateChangeException e) {
                        e.printStackTrace();
                    }
                }
            } else if (keyCode == Canvas.LEFT || keyCode == Canvas.UP) {
                if (menuIndex > 0) {
                    menuIndex--;
                } else {
                    menuIndex = (byte) (menuItems.length - 1);
                }
                cursorDir = -1;
                optionFrame = (short) (menuIndex * 3);
            } else if (keyCode == Canvas.RIGHT || keyCode == Canvas.DOWN) {
                if (menuIndex < menuItems.length - 1) {
                    menuIndex++;
                } else {
                    menuIndex = 0;
                }
                cursorDir = 1;
                optionFrame = (short) (menuIndex * 3);
            }
        } else if (state == 10) {
            // Save list: UP and DOWN wrap over all slots; FIRE on an empty slot only shows a
            // message, otherwise the chosen slot is handed to Main and the game continues.
            if (keyCode == KeyCode.rightSoft) {
                state = 3;
            } else if (keyCode == Canvas.UP) {
                if (saveSlot > 0) {
                    saveSlot--;
                } else {
                    saveSlot = (byte) (GameData.saveSlotNames.length - 1);
                }
            } else if (keyCode == Canvas.DOWN) {
                if (saveSlot < GameData.saveSlotNames.length - 1) {
                    saveSlot++;
                } else {
                    saveSlot = 0;
                }
            } else if (keyCode == Canvas.FIRE || keyCode == KeyCode.leftSoft) {
                if (GameData.saveSlotInfo[saveSlot] == null) {
                    Game.instance.showMessage("没有存档数据", true);
                } else {
                    Main.self.savedTime = System.currentTimeMillis();
                    movieAnim = null;
                    menuAnim = null;
                    Main.self.loadRequested = true;
                    Main.self.saveSlot = saveSlot;
                    Main.self.continueGame();
                }
            }
        } else if (state == 4) {
            // Help pages are turned by the RichText panel; leaving clears it so it is rebuilt on
            // the next visit.
            if (keyCode == KeyCode.rightSoft) {
                state = 3;
                textPanel = null;
            } else if (keyCode == Canvas.UP) {
                if (textPanel != null) {
                    textPanel.turnPage(Canvas.UP);
                }
            } else if (keyCode == Canvas.DOWN && textPanel != null) {
                textPanel.turnPage(Canvas.DOWN);
            }
        } else if (state == 9) {
            if (keyCode == KeyCode.rightSoft) {
                state = 3;
                wrappedAboutLines = null;
            } else if (keyCode == Canvas.UP) {
                // About pages are clamped, not wrapped, between 0 and pageCount - 1.
                if (TextRenderer.pageIndex > 0) {
                    TextRenderer.pageIndex--;
                }
            } else if (keyCode == Canvas.DOWN && TextRenderer.pageIndex < TextRenderer.pageCount - 1) {
                TextRenderer.pageIndex++;
            }
        } else if (state == 5) {
            // Leaving the volume screen clears the bar arrays so they regrow from zero on the next
            // visit; any other key goes to adjustVolume, which acts only on LEFT and RIGHT.
            if (keyCode == KeyCode.rightSoft) {
                state = 3;
                volumeHeights = null;
                volumeTargets = null;
            } else {
                adjustVolume(keyCode);
            }
        } else if (state == 8) {
            // Any key on the start prompt begins a new game.
            movieAnim = null;
            menuAnim = null;
            if (Main.self.gameStarted) {
                Main.self.newGame();
            }
        } else if (state == 12) {
            if (keyCode == KeyCode.leftSoft || keyCode == Canvas.FIRE) {
                // The selection is range-checked against promoUrls before a URL is launched.
                if (promoUrls != null && promoList.selectedIndex < promoUrls.length && promoList.selectedIndex >= 0) {
                    launchUrl(promoUrls[promoList.selectedIndex]);
                }
            } else if (keyCode == KeyCode.rightSoft) {
                state = 3;
            } else if (keyCode == Canvas.UP) {
                // UP and DOWN wrap the promo selection over all titles.
                if (downloadTitles != null) {
                    if (promoList.selectedIndex > 0) {
                        promoList.selectedIndex--;
                    } else {
                        promoList.selectedIndex = (byte) (downloadTitles.length - 1);
                    }
                }
            } else if (keyCode == Canvas.DOWN && downloadTitles != null) {
                if (promoList.selectedIndex < downloadTitles.length - 1) {
                    promoList.selectedIndex++;
                } else {
                    promoList.selectedIndex = 0;
                }
            }
        }
    }

    public final void paint(Graphics g) {
        // Applies held-key speed before the scroll step below uses it.
        updateSpeed();
        if (state == 2) {
            if (movieAnim != null) {
                // Advances the movie one sub-frame every third frame; at the last sub-frame it
                // shows the final frame and switches to the menu.
                if (movieAnim.getSubFrame() < movieAnim.getSubFrameCount(movieAnim.getFrame()) - 1) {
                    if (Game.instance.frameCounter % 3 == 0) {
                        movieAnim.advance(true);
                    }
                } else {
                    movieAnim.setFrame(movieAnim.getFrameCount() - 1);
                    movieAnim.setSubFrame(0);
                    try {
                        // Creates the movie record store as a marker that the movie has played,
                        // which the skip check in handleKey looks for.
                        RecordStore store = RecordStore.openRecordStore(GameData.movieStoreName, true);
                        store.closeRecordStore();
                    } catch (RecordStoreFullException e) {
                        e.printStackTrace();
                    } catch (RecordStoreNotFoundException e2) {
                    } catch (RecordStoreException e3) {
                        e3.printStackTrace();
                    }
                    state = 3;
                    movieAnim = null;
                }
            }
        } else if (state == 3) {
            // Menu state - no animation update needed
        } else if (state == 7) {
            // storyY and storyEndY are shorts; once the text top reaches the end value, the start
            // prompt replaces the story.
            storyY -= 3 * scrollSpeed;
            if (storyY <= storyEndY) {
                movieAnim = null;
                state = 8;
            }
        }

        // Clears to black before every state draws.
        g.setColor(0);
        g.fillRect(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);

        // Every sub-screen shares the background and the option sprite placed at the top; the
        // bounds read here set the panel offsets below.
        if (state == 5 || state == 10 || state == 4 || state == 9) {
            GameView.paintBackground(g);
            if (optionAnim != null) {
                optionBounds = optionAnim.getBounds();
                optionAnim.setPosition(Game.instance.screenWidth >> 1, GameView.topOffset + optionBounds[3]);
                optionAnim.paint(g);
                optionAnim.moveSubFrame(optionFrame, cursorDir);
            }
        }

        if (state == 1) {
            // The loading screen is drawn only once it reports ready.
            if (loadingScreen != null && loadingScreen.ready) {
                loadingScreen.drawScreen(g);
            }
        } else if (state == 2) {
            if (movieAnim != null) {
                movieAnim.paint(g);
            }
        } else if (state == 3) {
            if (menuAnim != null) {
                menuAnim.paint(g);
                if (Game.instance.frameCounter % 2 == 0) {
                    menuAnim.advance(true);
                }
            }
            // Menu caption sits 48 pixels above the bottom edge.
            short bottomY = (short) (Game.instance.screenHeight - 48);
            // The SMS item has no sprite frame, so it is drawn as outlined text.
            if (menuIndex == menuItems.length - 1 && SmsConfig.addMenuText != null && !SmsConfig.addMenuText.equals("")) {
                TextRenderer.drawOutlinedString(g, menuItems[menuIndex], Game.instance.getWidth() / 2, bottomY + TextUtil.lineHeight, 16776960, 0, Graphics.BOTTOM | Graphics.HCENTER);
            } else if (optionAnim != null) {
                optionAnim.setPosition(Game.instance.screenWidth >> 1, bottomY);
                optionAnim.paint(g);
                optionAnim.moveSubFrame(optionFrame, cursorDir);
            }
            // Restores a full-screen clip so the clouds are not cut by clipping left from earlier
            // drawing.
            g.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
            clouds.paint(g);
        } else if (state == 10) {
            // Slot list is inset 15 pixels past the border on both sides and starts two
            // option-sprite heights below the top offset.
            int slotX = GameView.borderMargin + 15;
            int slotY = GameView.topOffset + (optionBounds[3] << 1);
            GameData.drawSaveSlots(g, saveSlot, slotX, slotY, Game.instance.screenWidth - (slotX << 1));
            GameView.paintSoftkeys(g);
        } else if (state == 4) {
            int panelX = GameView.borderMargin + 15;
            int panelY = GameView.topOffset + (optionBounds[3] << 1);
            int panelWidth = Game.instance.screenWidth - (panelX << 1);
            int panelHeight = Game.instance.screenHeight - panelY - (TextUtil.lineHeight << 1);
            // The help panel is built and paginated once, then only the page is drawn each frame.
            if (textPanel == null) {
                textPanel = new RichText();
                textPanel.setOrigin(panelX, panelY);
                textPanel.setSize(panelWidth, panelHeight);
                if (state == 4) {
                    textPanel.appendText(helpText, "|", 16315630);
                } else {
                    textPanel.appendText(aboutText, "|", 16315630);
                }
                textPanel.computePages();
            }
            textPanel.drawPage(g, 0);
            GameView.paintSoftkeys(g, (byte) 2);
        } else if (state == 9) {
            // About text uses the middle two thirds of the width, with equal space above and below
            // the panel.
            int panelX = Game.instance.screenWidth / 6;
            int panelY = GameView.topOffset + (optionBounds[3] << 1);
            int panelWidth = Game.instance.screenWidth - (panelX << 1);
            int panelHeight = Game.instance.screenHeight - panelY - panelY;
            // Wrapping is done once; the line count and visible height are handed to TextRenderer
            // before the first draw.
            if (wrappedAboutLines == null) {
                wrappedAboutLines = TextUtil.wrapText(aboutText, "\r\n", panelWidth - 10);
                TextRenderer.setScrollRange(wrappedAboutLines.length, panelHeight - 10);
            }
            TextRenderer.drawTextLines(g, wrappedAboutLines, panelX + 5, panelY + 5, panelWidth - 10, panelHeight - 10, 16315630, Graphics.TOP | Graphics.LEFT);
            GameView.paintSoftkeys(g, (byte) 2);
        } else if (state == 5) {
            drawVolumeBar(g, Config.volume);
            GameView.paintSoftkeys(g, (byte) 2);
        } else if (state == 7) {
            updateSpeed();
            g.setColor(16777215);
            // Lines are lineHeight apart with bottom-left anchors, starting at storyY.
            for (int i = 0; storyLines != null && i < storyLines.length; i++) {
                g.drawString(storyLines[i], storyX, storyY + TextUtil.lineHeight * i, Graphics.BOTTOM | Graphics.LEFT);
            }
        } else if (state == 8) {
            TextRenderer.drawOutlinedString(g, "按任意键开始", Game.instance.screenWidth / 2, Game.instance.screenHeight - TextUtil.lineHeight, 16771409, 2171169, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (state == 12) {
            GameView.paintBackground(g);
            GameView.paintSoftkeys(g);
            if (downloadTitles != null) {
                int listWidth = Game.instance.screenWidth - 20;
                // The promo list is created on first paint with one visible row per 32 pixels of
                // screen height.
                if (promoList == null) {
                    promoList = new ScrollList(10, 10, listWidth, 80, Game.instance.screenHeight / 32, listWidth - 10, 16315630);
                    promoList.addItems(downloadTitles);
                }
                promoList.paint(g, true, true, Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawText(g, "温馨提示：免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！", 23, 90, Game.instance.screenWidth - 46, Game.instance.screenHeight - 90 - 5, 8, 1, 3618615);
            }
        }
    }

    public final void loadAssets() {
        // Optional garbage collection before and after loading to free memory around the large
        // loads.
        if (Config.gcPause) {
            ImageLoader.collectGarbage();
        }
        GameData.currentMusic = null;
        ShopScreen.loadState();
        // With movies the menu and option sprites and the intro movie are loaded; without them
        // only the arrow image is, so optionAnim stays null and its drawing is skipped.
        if (Config.useMovies) {
            // targetProgress moves through 10, 30, 50 and 100 as each step finishes, for the
            // loading screen to show.
            loadingScreen.targetProgress = 10;
            if (menuAnim == null) {
                menuAnim = new AnimatedSprite();
                menuAnim.load("/movie/menuani.av", "/movie/pics", 0);
                menuAnim.setPosition(Game.instance.screenWidth / 2, Game.instance.screenHeight / 2);
                optionAnim = new AnimatedSprite();
                optionAnim.load("/movie/xuanxiang.av", "/movie/pics", 0);
            }
            if (movieAnim == null) {
                movieAnim = new AnimatedSprite();
                movieAnim.load("/movie/movie.av", "/movie/pics", 0);
                movieAnim.setPosition(Game.instance.screenWidth / 2, Game.instance.screenHeight / 2);
            }
        } else {
            loadingScreen.targetProgress = 10;
            sideArrows = ImageLoader.load("/sys/s_a4.png", 0);
        }
        loadingScreen.targetProgress = 30;
        // story.txt supplies both the start music key and the story section; the raw section is
        // dropped once wrapped to 40 pixels less than the screen width.
        String storyContent = TextUtil.readText("/bin/story.txt");
        GameData.currentMusic = TextUtil.getValue(storyContent, "startMusic");
        storyText = TextUtil.getSection(storyContent, "startStory:", "startStoryEnd");
        storyLines = TextUtil.wrapText(storyText, "\r\n", Game.instance.screenWidth - 40);
        storyText = null;
        loadingScreen.targetProgress = 50;
        // Music loops (-1) at the current volume only when a start music name is set.
        if (GameData.currentMusic != null && !GameData.currentMusic.equals("")) {
            Main.self.playMusic(GameData.currentMusic, -1, Config.volume);
        }
        loadingScreen.targetProgress = 100;
        if (Config.gcPause) {
            ImageLoader.collectGarbage();
        }
        // A loaded movie means the intro plays first; otherwise the menu opens at once.
        if (movieAnim != null) {
            state = 2;
        } else {
            state = 3;
        }
        // The loading screen is dropped, so calling this again needs a fresh startLoading.
        loadingScreen = null;
    }

    /**
     * Draws a 20-by-15 grid of 5x2 cells on a 7x4 pitch (140 by 60 pixels), centred 10 pixels
     * above the middle, then animates one bar per 5 volume points. With music off the stored
     * volume is forced to 0.
     */
    public static void drawVolumeBar(Graphics g, int volume) {
        if (!Config.musicOn) {
            Config.volume = 0;
            volume = 0;
        }
        g.setColor(13940911);
        int barX = (Game.instance.screenWidth - 140) / 2;
        int barY = (Game.instance.screenHeight - 60) / 2 - 10;
        for (int row = 0; row < 15; row++) {
            for (int col = 0; col < 20; col++) {
                g.fillRect(barX + col * 7, barY + row * 4, 5, 2);
            }
        }
        // level is the bar count, e.g. volume 35 gives 7 bars and 100 gives all 20.
        int level = volume / 5;
        // Arrays are resized to level: grown with new bars at height 0 and random targets 0 to 59,
        // cut by copying the first level entries, or cleared when level is 0.
        if (volumeHeights == null || volumeTargets == null) {
            for (int j = 0; j < level; j++) {
                volumeHeights = TextUtil.append(volumeHeights, 0);
                volumeTargets = TextUtil.append(volumeTargets, Math.abs(Game.random.nextInt()) % 60);
            }
        } else if (level < volumeHeights.length && level < volumeTargets.length) {
            if (level == 0) {
                volumeHeights = null;
                volumeTargets = null;
            } else {
                short[] tmp = new short[level];
                System.arraycopy(volumeHeights, 0, tmp, 0, level);
                volumeHeights = tmp;
                tmp = new short[level];
                System.arraycopy(volumeTargets, 0, tmp, 0, level);
                volumeTargets = tmp;
            }
        } else {
            // Adds only the missing bars, e.g. 5 existing and level 7 adds 2.
            int extra = level;
            if (volumeTargets != null) {
                extra -= volumeTargets.length;
            }
            for (int j = 0; j < extra; j++) {
                volumeHeights = TextUtil.append(volumeHeights, 0);
                volumeTargets = TextUtil.append(volumeTargets, Math.abs(Game.random.nextInt()) % 60);
            }
        }
        for (int i = 0; volumeHeights != null && volumeTargets != null && i < volumeHeights.length && i < volumeTargets.length; i++) {
            // A bar rises 4 pixels or falls 1 per frame; on reaching its target it snaps to it and
            // draws a new random target.
            if (volumeHeights[i] < volumeTargets[i]) {
                volumeHeights[i]++;
                volumeHeights[i]++;
                volumeHeights[i]++;
                volumeHeights[i]++;
                if (volumeHeights[i] >= volumeTargets[i]) {
                    volumeHeights[i] = volumeTargets[i];
                    volumeTargets[i] = (short) (Math.abs(Game.random.nextInt()) % 60);
                }
            } else {
                volumeHeights[i]--;
                if (volumeHeights[i] <= volumeTargets[i]) {
                    volumeHeights[i] = volumeTargets[i];
                    volumeTargets[i] = (short) (Math.abs(Game.random.nextInt()) % 60);
                }
            }
            // Bars grow upward from 2 pixels above the grid bottom.
            int y = barY + 60 - 2 - volumeHeights[i];
            g.setColor(4680655);
            g.fillRect(barX + i * 7, y, 5, volumeHeights[i]);
        }
        g.setColor(0);
        String volumeText = new StringBuffer().append("音量：").append(volume).toString();
        // Volume text sits 10 pixels below the grid, with arrows 10 pixels plus the side inset
        // outside its width.
        int textY = barY + 60 + 10;
        g.drawString(volumeText, Game.instance.screenWidth / 2, textY, Graphics.TOP | Graphics.HCENTER);
        int textWidth = TextUtil.font.stringWidth(volumeText);
        if (sideArrows != null) {
            TextRenderer.drawFrame(g, sideArrows, sideArrows.getWidth() / 2, sideArrows.getHeight(), 0, Game.instance.screenWidth / 2 - textWidth / 2 - 10 - Game.instance.sideInset, textY, Graphics.TOP | Graphics.RIGHT, 0);
            TextRenderer.drawFrame(g, sideArrows, sideArrows.getWidth() / 2, sideArrows.getHeight(), 1, Game.instance.screenWidth / 2 + textWidth / 2 + 10 + Game.instance.sideInset, textY, Graphics.TOP | Graphics.LEFT, 0);
        } else {
            // The arrow image is loaded on first use if loadAssets did not load it.
            sideArrows = ImageLoader.load("/sys/s_a4.png", 1);
        }
    }

    /**
     * Steps volume by 5 within 0 to 100. Dropping to 0 turns music off and stops it, e.g. 5 then
     * LEFT gives 0; raising from off restarts the current music instead of only setting the
     * volume.
     */
    public static void adjustVolume(int direction) {
        if (direction == Canvas.LEFT) {
            Config.volume -= 5;
            if (Config.volume < 0) {
                Config.volume = 0;
            }
            if (Config.volume == 0) {
                Config.musicOn = false;
                Main.self.stopMusic();
                return;
            }
            if (Main.musicMaster != null) {
                Main.musicMaster.setVolume(Config.volume);
            }
        } else if (direction == Canvas.RIGHT) {
            Config.volume += 5;
            if (Config.volume > 100) {
                Config.volume = 100;
            }
            if (Config.volume > 0) {
                if (!Config.musicOn) {
                    Config.musicOn = true;
                    Main.self.playMusic(GameData.currentMusic, -1, Config.volume);
                } else if (Main.musicMaster != null) {
                    Main.musicMaster.setVolume(Config.volume);
                }
            }
        }
    }

    /**
     * Stops the game thread and drops the world, asks the platform to open the URL, then exits the
     * MIDlet whether or not the request succeeded; a null URL just exits.
     */
    private static void launchUrl(String url) {
        Main.self.stopThread();
        Main.self.gameCanvas.world = null;
        try {
            if (url != null) {
                Main.self.platformRequest(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Main.self.destroyApp(true);
        } catch (MIDletStateChangeException e2) {
            e2.printStackTrace();
        }
    }
}
