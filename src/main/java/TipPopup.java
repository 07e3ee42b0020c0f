import javax.microedition.lcdui.Graphics;

/*
 * The tip curtain of a map change: reshow() closes the screen to black and then starts loading the
 * next map (GameScene.startLoading); show() holds the black screen with a tip from GameData.tips
 * over the new map or chapter card, then opens it. It closes by itself; the map waits (no keys, no
 * events) while it shows.
 */
public final class TipPopup {
	static int tipCount = 1;//提示的条数
	private static long moveTime = 500L;//幕布开合的时间
	private static long holdTime = 1500L;//提示显示的时间
	private String[] tipLines;
	private boolean showing;
	private boolean closing;
	private long startTime;

	public TipPopup() {
		if (GameData.tips != null && GameData.tips.length > 0) {
			tipCount = GameData.tips.length;
		}
	}

	public final void select(int tip) {
		tipLines = null;
		if (GameData.tips != null && tip < GameData.tips.length) {
			tipLines = TextUtil.wrapText(GameData.tips[tip], Game.instance.screenWidth - 40);
		}
	}

	//打开幕布（显示提示后）
	public final void show() {
		closing = false;
		startTime = System.currentTimeMillis();
		showing = true;
	}

	//关闭幕布，然后读取新场景
	public final void reshow() {
		closing = true;
		startTime = System.currentTimeMillis();
		showing = true;
	}

	public final boolean isShowing() {
		return showing;
	}

	public final void paint(Graphics g) {
		if (!showing) {
			return;
		}
		long time = System.currentTimeMillis() - startTime;
		int half = Game.instance.screenHeight / 2;
		int cover = half;
		if (closing) {
			if (time < moveTime) {
				cover = (int) (half * time / moveTime);
			}
		} else if (time >= holdTime) {
			cover = time < holdTime + moveTime ? (int) (half - half * (time - holdTime) / moveTime) : 0;
		}
		g.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, Game.instance.screenWidth, cover);
		g.fillRect(0, Game.instance.screenHeight - cover, Game.instance.screenWidth, cover);
		if (!closing && time < holdTime && tipLines != null) {
			g.setColor(16315630);
			int startY = half - tipLines.length * TextUtil.lineHeight / 2;
			for (int i = 0; i < tipLines.length; i++) {
				g.drawString(tipLines[i], Game.instance.screenWidth / 2, startY + i * TextUtil.lineHeight, Graphics.HCENTER | Graphics.TOP);
			}
		}
		if (closing && time >= moveTime) {
			showing = false;
			Game.instance.world.startLoading();
		} else if (!closing && time >= holdTime + moveTime) {
			showing = false;
		}
	}
}
