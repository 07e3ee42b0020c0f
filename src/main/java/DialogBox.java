import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*
 * The dialogue box of the map: the pages (lines) one speaker says, shown one by one at the bottom
 * of the screen under the speaker's name. OK or 8 turns the page; after the last page the speaker
 * goes back to what it was doing, the box closes and the waiting event script goes on.
 */
public final class DialogBox {
	String[] lines;//每页的文本
	int index;//当前页
	boolean active;
	short speakerId;//说话人的id，0 为旁白
	BattleUnit speaker;
	private RichText text;
	private short x;
	private short y;
	private short width;
	private short height;

	public DialogBox() {
	}

	public final void open() {
		width = (short) (Game.instance.screenWidth - 8);
		height = (short) (Game.instance.screenHeight / 4);
		x = 4;
		y = (short) (Game.instance.screenHeight - height - 4);
		layout();
	}

	private void layout() {
		text = null;
		if (lines != null && index < lines.length) {
			text = new RichText();
			text.setOrigin(x + 6, y + TextUtil.lineHeight + 6);
			text.setSize(width - 12, height - TextUtil.lineHeight - 10);
			text.appendText(lines[index], "|", 3618615);
			text.computePages();
		}
	}

	public final void close() {
		active = false;
		text = null;
		lines = null;
	}

	public final void paint(Graphics g) {
		if (!active) {
			return;
		}
		GameView.paintPopupFrame(g, x, y, width, height);
		short roleIndex = GameData.findRoleIndex(speakerId);
		if (roleIndex >= 0) {
			TextRenderer.drawOutlinedString(g, GameData.roleNames[roleIndex] + "：", x + 6, y + 4, 16771979, 14375436, Graphics.TOP | Graphics.LEFT);
		}
		if (text != null) {
			text.drawPage(g, 0);
		}
	}

	public final void keyPressed(int key) {
		if (!active) {
			return;
		}
		if (key == Canvas.FIRE || key == KeyCode.leftSoft) {
			if (text != null && !text.isLastPage()) {
				text.turnPage(Canvas.DOWN);
			} else if (lines != null && index < lines.length - 1) {
				index++;
				layout();
			} else {
				if (speaker != null) {//说话人恢复原先的朝向与走动
					speaker.paused = false;
					if (speaker.savedDirection >= 0) {
						speaker.setDirection(speaker.savedDirection);
						speaker.savedDirection = -1;
					}
					speaker.startWander();
				}
				Game.instance.world.closeDialog();
				Game.instance.world.eventScript.resume(0);
			}
		} else if ((key == Canvas.UP || key == Canvas.DOWN) && text != null) {
			text.turnPage(key);
		}
	}
}
