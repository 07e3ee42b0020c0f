/*
 * Steps through a series of logo screens, each held for its own time in milliseconds, then opens
 * the sound setup or the menu. Paths, times and background colours come from SmsConfig when it has
 * logo files, else from Config defaults.
 */
import javax.microedition.lcdui.Image;

public final class FrameTimer {
	Image image;
	AnimatedSprite animation;
	boolean[] loaded;
	byte index;
	String[] paths;
	private short[] frameDurations;
	int[] colors;
	long startTime;
	private boolean timerStarted;

	public FrameTimer() {
		if (SmsConfig.logoFiles != null) {
			this.paths = SmsConfig.logoFiles;
			this.frameDurations = SmsConfig.logoTimes;
			this.colors = SmsConfig.logoBgColors;
		} else {
			this.paths = Config.defaultLogoFiles;
			this.frameDurations = Config.defaultLogoTimes;
			this.colors = Config.defaultLogoColors;
		}
		if (this.paths != null) {
			this.loaded = new boolean[this.paths.length];
		}
	}

	/**
	 * Meant to be called every frame. A call with the timer stopped starts it and returns. A later
	 * call after the frame's time has passed moves to the next logo and stops the timer, so the
	 * next call starts the clock again. Past the last logo, each such call asks for the following
	 * screen.
	 */
	public final void next() {
		if (!timerStarted) {
			startTime = System.currentTimeMillis();
			timerStarted = true;
			return;
		} else {
			if (System.currentTimeMillis() - startTime
					> frameDurations[index]) {
				if (index < paths.length - 1) {
					++index;
					timerStarted = false;
				} else if (Config.soundSetEnabled) {
					Main.self.showSoundSet();
				} else {
					Main.self.showMenu();
				}
				return;
			}
		}
	}
}
