/*
 * Stand-in for the maker's copy check, which can't be had here. The title menu asks it before New
 * game and Load; it always refuses, whatever the settings or app properties, so the menu shows the
 * "支持正版!" screen (Game.screenState 6).
 */
public final class PermissionCheck {

	public static boolean isAllowed() {
		return false;
	}
}
