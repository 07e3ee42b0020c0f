import javax.microedition.lcdui.Image;

public final class FrameTimer {
	Image image;
	AnimatedSprite animation;
	boolean[] frameDone;
	byte frameIndex;
	String[] frameNames;
	private short[] frameDurations;
	int[] frameCodes;
	long frameStartTime;
	private boolean timerStarted;

	public FrameTimer() {
		if (SmsConfig.logoFiles != null) {
			this.frameNames = SmsConfig.logoFiles;
			this.frameDurations = SmsConfig.logoTimes;
			this.frameCodes = SmsConfig.logoBgColors;
		} else {
			this.frameNames = Config.defaultFrameNames;
			this.frameDurations = Config.defaultFrameDurations;
			this.frameCodes = Config.defaultFrameCodes;
		}
		if (this.frameNames != null) {
			this.frameDone = new boolean[this.frameNames.length];
		}
	}

	public final void tick() {
		if (!timerStarted) {
			frameStartTime = System.currentTimeMillis();
			timerStarted = true;
			return;
		} else {
			if (System.currentTimeMillis() - frameStartTime
					> frameDurations[frameIndex]) {
				if (frameIndex < frameNames.length - 1) {
					++frameIndex;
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
