/**
 * Build settings: the flags and values the screens read, set for a 240x320 screen in
 * MicroEmulator. A few (musicOn, volume, viewingMap, cameraSpeed, showDebugInfo, needCopyRight)
 * change while the game runs.
 */
public final class Config {

	// Start-up
	public static short[] screenSize = { 240, 320 };
	public static int saveSlotCount = 3;
	public static boolean needCopyRight;
	public static String[] defaultLogoFiles;
	public static short[] defaultLogoTimes;
	public static int[] defaultLogoColors;
	public static boolean soundSetEnabled = true;
	public static boolean useResourcePack = false;
	public static int packKey;

	// Sound
	public static boolean musicOn = true;
	public static int volume = 50;
	public static boolean closeOnRelease = true;

	// Memory
	public static boolean autoClearCache = false;
	public static boolean gcPause = false;
	public static boolean lowMemory = false;
	public static byte detailLevel = 2;

	// Menus and lists
	public static byte defaultItemType = 3;
	public static boolean settingsEnabled = true;
	public static boolean hasExtraMenu = true;
	public static boolean useMovies = true;
	public static boolean saveAllowed = false;
	public static boolean showMaxLevel = true;

	// Map, sprites and text
	public static String deviceModel = "";
	public static int mode = 0;
	public static boolean showReflections = true;
	public static boolean dimReflections = true;
	public static boolean noAutoMove = false;
	public static boolean disableRandomMove = false;
	public static boolean freeFlight = false;
	public static boolean viewingMap = false;
	public static int cameraSpeed = 5;
	public static boolean forceFrameSkip = false;
	public static boolean recolorBuildings = false;
	public static boolean showContentImages = true;
	public static boolean outlineText = false;
	public static int drawMode = 0;

	// Test and debug
	public static boolean testMode = false;
	public static boolean showDebugInfo = false;
	public static boolean showDebugBounds = false;
	public static boolean debugKeys = false;
	public static boolean IsDebugVersionInDeveloping = false;

	private Config() {
	}

	/** The values above are compiled in; there is no settings file to read. */
	public static void load() {
	}
}
