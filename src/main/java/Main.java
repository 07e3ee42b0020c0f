/*
 * Acts as the MIDlet entry point: the constructor loads resources and config, reads app
 * properties, applies screen-size overrides, picks the first screen through showLogo, then starts
 * the canvas and shows it. Screens switch by writing Game.screenState. Screen changes first set it
 * to 0, then set it to the new screen's value once that screen's object exists. Static fields
 * (self, disp, musicMaster, paused) let other classes reach this single instance, its display and
 * the one shared music player. pauseApp and startApp work as a pair through the static paused
 * flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Main extends MIDlet {
    // 静态变量仅存在一份
    public static Display disp;
    Game gameCanvas;
    /* 是否开始游戏 */
    boolean gameStarted;
    /* 是否读取记录, and which record */
    boolean loadRequested;
    byte saveSlot;
    // 自己
    public static Main self;
    boolean soundOn;
    byte volume;
    /**
     * One player shared by the whole program; null whenever stopMusic has run, which makes
     * playMusic() and pauseMusic() do nothing.
     */
    public static MidiPlayer musicMaster;
    static String musicName;
    static int musicLoops = -1;
    /**
     * Static, so startApp can tell a resume after pauseApp from the first start.
     */
    static boolean paused = false;
    long savedTime;
    long pauseTime;

    public Main() {
        self = this;
        disp = Display.getDisplay(this);
        gameCanvas = new Game();
        // Resources and Config must be loaded before GameData and SmsConfig read Config values
        // below.
        ResourceLoader.load("/00");
        Config.load();
        GameData.initSaveSlotNames(Config.saveSlotCount);
        TextUtil.fontSize = 1;
        SmsConfig.loadSmsConfig();

        String cid = getAppProperty("cid");
        String sid = getAppProperty("sid");
        if (cid != null) {
            cid.length();
        }
        if (sid == null) {
            SmsConfig.loadSubChannels();
        }

        String need;
        if ((need = self.getAppProperty("needCopyRight")) != null) {
            if (need.equals("1")) {
                Config.needCopyRight = true;
            } else {
                Config.needCopyRight = false;
            }
        }
        // Positive entries override the canvas size, and zero or negative entries keep its own
        // value. The array is then set to null, so the override is applied only once.
        if (Config.screenSize != null) {
            if (Config.screenSize[0] > 0) {
                gameCanvas.screenWidth = Config.screenSize[0];

            }
            if (Config.screenSize[1] > 0) {
                gameCanvas.screenHeight = Config.screenSize[1];
            }
            Config.screenSize = null;
        }

        showLogo();
        gameCanvas.start();
    }

    public final void showSoundSet() {
        Game.screenState = 1;
    }

    public final void showLogo() {
        // Logo files or default logos come first; without them, soundSetEnabled goes to the
        // sound-settings screen, otherwise straight to the menu.
        if (SmsConfig.logoFiles != null || Config.defaultLogoFiles != null) {
            gameCanvas.logos = new FrameTimer();
            Game.screenState = 2;
        } else if (Config.soundSetEnabled) {
            Main.self.showSoundSet();
        } else {
            self.showMenu();
        }
    }

    public final void showMenu() {
        // Screen state stays 0 while the old world and logos are dropped and the new menu is
        // built; it becomes 3 only after loading has started.
        Game.screenState = 0;
        gameCanvas.world = null;
        gameCanvas.logos = null;
        if (Config.autoClearCache) {
            ImageLoader.clearCache();
        }
        if (Config.gcPause) {
            try {
                System.gc();
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        gameCanvas.titleMenu = new MenuScreen();
        gameCanvas.titleMenu.startLoading();
        Game.screenState = 3;
    }

    public final void newGame() {
        gameCanvas.titleMenu = null;
        Game.screenState = 0;
        stopMusic();
        if (Config.autoClearCache) {
            ImageLoader.clearCache();
        }
        // Unlike continueGame, this reloads the save slots and marks the game as started; both
        // paths reuse an existing GameScene rather than building a new one.
        GameData.loadSaveSlots();
        if (Game.instance.world == null) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Game.instance.world = new GameScene();
            GameData.loadTextTables();
        }
        gameStarted = true;
        // world is non-null here, because the branch above creates it when missing.
        gameCanvas.world.startLoading();
        Game.screenState = 5;

    }

    public final void continueGame() {
        Game.screenState = 0;
        stopMusic();
        gameCanvas.titleMenu = null;
        if (Config.autoClearCache) {
            ImageLoader.clearCache();
        }
        if (Game.instance.world == null) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Game.instance.world = new GameScene();
            GameData.loadTextTables();
        }
        gameCanvas.world.startLoading();
        Game.screenState = 5;
    }

    protected final void startApp() {
        if (gameCanvas != null) {
            // MicroEmulator follows a second setCurrent of the shown canvas with a late
            // hideNotify, which would pause the game: the canvas is shown once.
            if (disp.getCurrent() != gameCanvas) {
                disp.setCurrent(gameCanvas);
            }
            if (paused) {
                paused = false;
                Game.screenState = 7;

            }
            Game.instance.pressedKeys = null;
            gameCanvas.paused = false;
        }
    }

    protected final void pauseApp() {
        if (gameCanvas != null) {
            if (!paused) {
                paused = true;
                // If the app is paused again before the resume state 7 has been left, the earlier
                // saved state is kept instead of being overwritten with 7.
                if (Game.screenState != 7) {
                    Game.savedState = Game.screenState;
                }
                stopMusic();
            }
            gameCanvas.paused = true;
        }
    }

    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (gameCanvas != null) {
            gameCanvas.stop();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        notifyDestroyed();
    }


    public final void playMusic(String name, int loops, int volume) {
        // A null or empty name, or disabled music, leaves the current player and musicName
        // untouched.
        if (Config.musicOn && name != null && !name.equals("")) {
            musicName = name;
            String path = new StringBuffer().append("/music/").append(name).toString();
            if (musicMaster == null) {
                musicMaster = new MidiPlayer();
            } else {
                musicMaster.stop();
                musicMaster.release();
            }
            musicMaster.load(path);
            musicMaster.setLoopCount(loops);

            musicMaster.setVolume(volume);
            musicMaster.start();
            musicLoops = loops;
            // The volume is cast to a byte here, so values outside -128..127 wrap.
            Config.volume = (byte) volume;
        }
    }

    public final void stopMusic() {
        if (musicMaster != null) {
            musicMaster.stop();
            musicMaster.release();
            musicMaster = null;
        }
    }

    public final void playMusic() {
        if (musicMaster != null) {
            musicMaster.start();
        }
    }

    public final void pauseMusic() {
        if (musicMaster != null) {
            musicMaster.stop();
        }
    }

    public final void stopThread() {
        if (gameCanvas != null) {
            gameCanvas.stop();
            try {
                // Waits two seconds after stopping, compared with 200 ms in destroyApp.
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
