/*
 * Shows a loading screen while a separate thread does the loading work. The constructor loads the
 * spinner animation and the image for the ends of the progress bar. startThread runs run(), which
 * loads the title menu assets or enters the world map. Meanwhile drawScreen, called each frame,
 * draws a random tip, the animation and a progress bar that moves towards targetProgress, which is
 * set from outside. When run finishes, it resets the progress and the tip so the next load starts
 * fresh.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class LoadingScreen implements Runnable {
	private Thread thread;
	byte targetProgress;
	private byte progress;
	private String[] tipLines;
	boolean ready;
	private Image barEndImage;
	private AnimatedSprite loadingAnim;

	public LoadingScreen() {
		if (Config.autoClearCache) {
			ImageLoader.clearCache();
		}
		// ready stays false while the constructor loads its images and turns true once both loads
		// have returned.
		ready = false;
		if (loadingAnim == null) {
			loadingAnim = new AnimatedSprite();
			loadingAnim.load("/sys/loading.av", "/sys/pics", 0);
		}
		barEndImage = ImageLoader.load("/sys/s_fm11.png", 0);
		ready = true;
		if (Config.autoClearCache) {
			ImageLoader.clearCache();
		}
	}

	public final void startThread() {
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * The title menu takes priority over the world; if both are null, only the reset happens. The
	 * reset comes after the work so the next loading screen starts at 0 with a new tip.
	 */
	public final void run() {
		if (Game.instance.titleMenu != null) {
			Game.instance.titleMenu.loadAssets();
		} else if (Game.instance.world != null) {
			Game.instance.world.enterMap();
		}
		targetProgress = 0;
		progress = 0;
		tipLines = null;
		if (Config.autoClearCache) {
			ImageLoader.clearCache();
		}
	}

	public final void drawScreen(Graphics graphics) {
		// A tip is chosen once per load, because tipLines stays set until run resets it; lines are
		// wrapped to the screen width minus 20.
		if (GameData.tips != null && tipLines == null) {
			int tipIndex = Math.abs(Game.random.nextInt()) % GameData.tips.length;
			tipLines = TextUtil.wrapText(GameData.tips[tipIndex], Game.instance.screenWidth - 20);
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
		// The shown progress creeps forward but never lags behind the target.
		if (progress >= targetProgress) {
			// Adds 3 on every other frame, capped at 100; e.g. target 40 and shown 40 become 43
			// two frames later.
			if (Game.instance.frameCounter % 2 == 0) {
				progress += 3;
				if (progress > 100) {
					progress = 100;
				}
			}
		} else {
			progress = targetProgress;
		}
		// Tip lines start at 1/32 of the screen height and are spaced fontHeight + 2 apart.
		int tipY = Game.instance.screenHeight / 32;
		// The loading thread drops tipLines when it ends, so this frame draws its own copy.
		String[] tipLines = this.tipLines;
		if (tipLines != null) {
			graphics.setColor(16315630);
			for (int i = 0; i < tipLines.length; i++) {
				graphics.drawString(tipLines[i], Game.instance.screenWidth / 2, tipY
						+ i * (TextUtil.fontHeight + 2), Graphics.HCENTER | Graphics.TOP);
			}
		}
		int animY = Game.instance.screenHeight / 2;
		if (loadingAnim != null) {
			loadingAnim.setPosition(Game.instance.screenWidth / 2, animY);
			loadingAnim.paint(graphics);
			// The animation advances on every other frame, at half the frame rate.
			if (Game.instance.frameCounter % 2 == 0) {
				loadingAnim.advance(true);
			}
		}
		// The bar grows out from the screen centre to at most two-thirds of the width, at
		// three-quarters height; e.g. width 240 gives barTotalWidth 160, and progress 50 puts the
		// ends at 80 and 160.
		short barTotalWidth = (short) ((Game.instance.screenWidth << 1) / 3);
		short barY = (short) (Game.instance.screenHeight * 3 / 4);
		short barLeftX = (short) (Game.instance.screenWidth / 2 - barTotalWidth * progress / 100 / 2);
		short barRightX = (short) (Game.instance.screenWidth / 2 + barTotalWidth * progress / 100 / 2);
		// The image's left half ends at the left x and its right half starts at the right x; seven
		// one-pixel lines from barY to barY + 6 fill the gap, with the percentage centred on the
		// bar.
		if (barEndImage != null) {
			int halfWidth = barEndImage.getWidth() >> 1;
			int barEndHeight = barEndImage.getHeight();
			TextRenderer.drawRegion(graphics, barEndImage, 0, 0, halfWidth, barEndHeight, 0, barLeftX, barY, Graphics.RIGHT | Graphics.TOP);
			TextRenderer.drawRegion(graphics, barEndImage, halfWidth, 0, halfWidth, barEndHeight, 0, barRightX, barY, Graphics.LEFT | Graphics.TOP);
			graphics.setColor(275268);
			graphics.drawLine(barLeftX, barY, barRightX, barY);
			graphics.drawLine(barLeftX, barY + 6, barRightX, barY + 6);
			graphics.setColor(689585);
			graphics.drawLine(barLeftX, barY + 1, barRightX, barY + 1);
			graphics.drawLine(barLeftX, barY + 5, barRightX, barY + 5);
			graphics.setColor(16448250);
			graphics.drawLine(barLeftX, barY + 2, barRightX, barY + 2);
			graphics.drawLine(barLeftX, barY + 3, barRightX, barY + 3);
			graphics.drawLine(barLeftX, barY + 4, barRightX, barY + 4);
			TextRenderer.drawOutlinedString(graphics, new StringBuffer().append(progress).append("%").toString(),
					Game.instance.screenWidth / 2, barY + TextUtil.fontHeight / 2, 12578043, 275268, Graphics.HCENTER | Graphics.TOP);
		} else {
			// Without the image, it shows text at the bottom-right and a full-width track line
			// with a filled part that starts at the left edge and grows with progress.
			graphics.setColor(16777215);
			graphics
					.drawString("读取中...", Game.instance.screenWidth, Game.instance.screenHeight - 4, Graphics.RIGHT | Graphics.BOTTOM);
			graphics.setColor(16776960);
			graphics.drawLine((Game.instance.screenWidth - barTotalWidth) / 2, Game.instance.screenHeight
					- TextUtil.fontHeight - 4 - 4, (Game.instance.screenWidth + barTotalWidth) / 2,
					Game.instance.screenHeight - TextUtil.fontHeight - 4 - 4);
			graphics.setColor(9308168);
			graphics.drawLine((Game.instance.screenWidth - barTotalWidth) / 2, Game.instance.screenHeight
					- TextUtil.fontHeight - 4 - 4, (Game.instance.screenWidth - barTotalWidth) / 2
					+ barTotalWidth * progress / 100, Game.instance.screenHeight - TextUtil.fontHeight - 4
					- 4);
		}
	}
}
