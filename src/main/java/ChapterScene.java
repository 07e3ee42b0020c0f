/*
 * Shows a story chapter screen between play sections: loadChapter pulls one chapter block out of a
 * text file and sets up background colour, title image, content image, an animated sprite, wrapped
 * content text, music and an optional flash transition. paint then draws these each frame,
 * scrolling the image and text by the frame counter. handleKey hides the title on the first key
 * and later calls proceed. proceed either hands control back to the world (a map change or a mode
 * switch, then it resumes the event script) or opens another chapter, and it releases the dust
 * effect and image cache on the way out.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChapterScene
{
    private int bgColor;
    private String title;
    private Image titleImage;
    private Image contentImage;
    /**
     * x and y of the content image. It must be present whenever a content image is loaded, because
     * paint indexes it without a check.
     */
    private short[] contentImagePos;
    /**
     * A value of 1 makes paint scroll the content image sideways through scrollOffset; other
     * values draw it still.
     */
    private byte move;
    private AnimatedSprite avPlayer;
    private short[] avPos;
    /**
     * A value of 1 adds the dust effect over the screen; 3 adds the timed white flashes and the
     * Transition.
     */
    private byte otherMoveType;
    /**
     * The text box as x, y, width, height. It is only set when contentShowType is not 2.
     */
    private short[] contentRect;
    /**
     * Y of the first content line. It starts at the bottom edge of contentRect and falls as the
     * text scrolls, so lines enter from below.
     */
    private short contentY;
    private int contentColor;
    /**
     * Base pixels per scroll step. scrollAmount holds the extra 5 added while DOWN or FIRE is
     * held.
     */
    private byte scrollStep;
    private byte scrollAmount;
    private String[] contentLines;
    /**
     * A value of 1 scrolls the wrapped text, 2 shows no text and no prompt, and any other value
     * shows only the skip prompt.
     */
    private byte contentShowType;
    private int textColor;
    private int shadowColor;
    /**
     * The first entry picks the exit: 1 leaves to the world and 2 opens chapter [1]. With three or
     * more entries, [1] and [2] go to changeMap.
     */
    private short[] nextScene;
    private Transition transition;
    /**
     * Starts true, so a title image, if any, is shown before the content.
     */
    private boolean titleShown;
    /**
     * Grows more negative by 2 on every second frame while move is 1. It is only used modulo twice
     * the image width.
     */
    private int scrollOffset;
    /**
     * Start of the current flash cycle. It is 0 at first, so the first paint just resets it to the
     * current time.
     */
    private long lastFlashTime;
    private long now;
    
    /**
     * textColor and shadowColor are used only when content text is drawn outlined.
     */
    public ChapterScene() {
        super();
        this.bgColor = 0;
        this.scrollStep = 1;
        this.textColor = 10279673;
        this.shadowColor = 1720147;
        this.titleShown = true;
    }
    
    /**
     * Returns false, after the optional cache clear, when the file has no block between
     * "chapterN:" and "chapterNEnd" for this chapter. Otherwise it fills the fields below and
     * starts the chapter music.
     */
    public final boolean loadChapter(final String path, final int chapter) {
        // Music, dust and cached images of the previous screen are dropped before the new ones are
        // loaded.
        Main.self.stopMusic();
        GameScene.releaseDust();
        if (Config.autoClearCache) {
            ImageLoader.clearCache();
        }
        final String fileText = TextUtil.readText(path);
        final String chapterText;
        if ((chapterText = TextUtil.getSection(fileText, "chapter" + chapter + ":", "chapter" + chapter + "End")) != null) {
            final String music = TextUtil.getValue(chapterText, "music");
            this.bgColor = TextUtil.parseInt(TextUtil.getValue(chapterText, "bgColor"));
            // A title is only loaded as an image when its name ends in .png or .gf; other titles
            // load no image.
            if ((this.title = TextUtil.getValue(chapterText, "title")) != null && (this.title.endsWith(".png") || this.title.endsWith(".gf"))) {
                this.titleImage = ImageLoader.load(this.title);
            }
            TextUtil.getShort(chapterText, "titleY");
            TextUtil.getValue(chapterText, "subtitle");
            TextUtil.getShort(chapterText, "subtitleY");
            TextUtil.getInt(chapterText, "titleCor");
            TextUtil.getInt(chapterText, "subtitleCor");
            final String contentImg = TextUtil.getValue(chapterText, "contentImg");
            this.contentImagePos = TextUtil.getShorts(chapterText, "contentImgPos");
            this.move = TextUtil.getByte(chapterText, "move");
            this.otherMoveType = TextUtil.getByte(chapterText, "otherMoveType");
            // Content images load only when a name is given and Config.showContentImages is on.
            // Names ending in .map go through TextRenderer.loadMapImage instead of ImageLoader.
            if (contentImg != null && !contentImg.equals("") && Config.showContentImages) {
                if (contentImg.endsWith(".map")) {
                    this.contentImage = TextRenderer.loadMapImage(contentImg);
                }
                else {
                    this.contentImage = ImageLoader.load(contentImg);
                }
            }
            final String av = TextUtil.getValue(chapterText, "av");
            this.avPos = TextUtil.getShorts(chapterText, "avPos");
            if (av != null && !av.equals("") && av.endsWith(".av")) {
                this.avPlayer = new AnimatedSprite();
                String substring = null;
                // The picture folder sits beside the .av file, so "/av/intro.av" gives "/av/pics".
                // A name with no slash passes null.
                if (av.indexOf("/") >= 0) {
                    substring = av.substring(0, av.lastIndexOf('/') + 1);
                    substring += "pics";
                }
                this.avPlayer.load(av, substring, 0);
                // avPos must hold at least two values whenever an .av file is named, or this
                // indexing throws.
                this.avPlayer.setPosition(this.avPos[0], this.avPos[1]);
                this.avPlayer.setFrame(0);
            }
            final String content = TextUtil.getSection(chapterText, "content:", "contentEnd");
            final short[] contentPos = TextUtil.getShorts(chapterText, "contentPos");
            this.nextScene = TextUtil.getShorts(chapterText, "nextScene");
            this.contentShowType = TextUtil.getByte(chapterText, "contentShowType");
            this.contentColor = TextUtil.parseInt(TextUtil.getValue(chapterText, "contentColor"));
            // With contentShowType 2 no text box and no wrapped lines are built, which is why
            // paint and handleKey check them for null.
            if (this.contentShowType != 2) {
                if (contentPos != null) {
                    // More than two values give the full box. Two values give x and y; the width
                    // is mirrored to leave the same margin on the right, and the height reaches
                    // one font line above the bottom. On a 240x320 screen with a 16-pixel font,
                    // {10, 20} gives {10, 20, 220, 284}.
                    if (contentPos.length > 2) {
                        this.contentRect = contentPos;
                    }
                    else {
                        this.contentRect = new short[] { contentPos[0], contentPos[1], (short)(Game.instance.screenWidth - (contentPos[0] << 1)), (short)(Game.instance.screenHeight - TextUtil.fontHeight - contentPos[1]) };
                    }
                }
                else {
                    // Without contentPos the box defaults to a 10-pixel margin on every side, less
                    // one font line at the bottom.
                    this.contentRect = new short[] { 10, 10, (short)(Game.instance.screenWidth - 20), (short)(Game.instance.screenHeight - TextUtil.fontHeight - 10) };
                }
                this.contentY = (short)(this.contentRect[1] + this.contentRect[3]);
                this.contentLines = TextUtil.wrapText(content, "\r\n", this.contentRect[2]);
            }
            if (this.otherMoveType == 3) {
                this.transition = new Transition();
                // The drop count scales with screen width from 50 at 240 pixels. For example, a
                // 176-pixel screen gives 8800 / 240 = 36, truncated.
                final int dropCount = 50 * Game.instance.screenWidth / 240;
                this.transition.init(0, 0, Game.instance.screenWidth, Game.instance.screenHeight, dropCount);
            }
            Main.self.playMusic(music, -1, Config.volume);
            return true;
        }
        if (Config.autoClearCache) {
            ImageLoader.clearCache();
        }
        return false;
    }
    
    /**
     * Draws one frame in fixed layers: background, content image, flash, sprite, then title or
     * content text with its prompt, then dust, then transition. Later layers cover earlier ones.
     */
    public final void paint(final Graphics graphics) {
        graphics.setColor(this.bgColor);
        graphics.setClip(0, 0, Game.instance.getWidth(), Game.instance.getHeight());
        graphics.fillRect(0, 0, Game.instance.getWidth(), Game.instance.getHeight());
        // The offset moves only on even frames, which halves the scroll speed to 1 pixel per frame
        // on average.
        if (Game.instance.frameCounter % 2 == 0 && this.move == 1) {
            this.scrollOffset -= 2;
        }
        if (this.contentImage != null) {
            // Both passes draw the still image at contentImagePos. In move mode each pass also
            // draws a copy one image width apart, and the offset modulo twice the width keeps the
            // copies in range. With width 100 and scrollOffset -30 the copies land at x 70 and
            // 170; at -200 they are back at 100 and 200.
            for (int i = 0; i < 2; ++i) {
                graphics.drawImage(this.contentImage, this.contentImagePos[0], this.contentImagePos[1], Graphics.TOP | Graphics.LEFT);
                if (this.move == 1) {
                    TextRenderer.drawRegion(graphics, this.contentImage, 0, 0, this.contentImage.getWidth(), this.contentImage.getHeight(), 0, this.scrollOffset % (this.contentImage.getWidth() << 1) + this.contentImage.getWidth() + this.contentImage.getWidth() * i, 0, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        if (this.otherMoveType == 3) {
            // short white flashes at fixed points of a 3.5 second cycle
            this.now = System.currentTimeMillis();
            // The white fill is drawn after the content image but before the sprite and text, so
            // only the background and image are covered.
            if (this.now - this.lastFlashTime > 3000L && this.now - this.lastFlashTime < 3100L) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
            }
            else if (this.now - this.lastFlashTime >= 3200L && this.now - this.lastFlashTime < 3300L) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
            }
            else if (this.now - this.lastFlashTime >= 3400L && this.now - this.lastFlashTime < 3500L) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
            }
            else if (this.now - this.lastFlashTime >= 3500L) {
                this.lastFlashTime = this.now;
            }
        }
        if (this.avPlayer != null) {
            this.avPlayer.paint(graphics);
            // The sprite advances on even frames only, at half the paint rate.
            if (Game.instance.frameCounter % 2 == 0) {
                this.avPlayer.advance(false);
            }
        }
        // A title image is shown first, centred, until a key (handleKey); then the content
        if (this.titleImage != null && this.titleShown) {
            graphics.drawImage(this.titleImage, Game.instance.getWidth() / 2, Game.instance.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        // This is the same as: there is no title image, or the title was dismissed.
        if ((this.titleImage != null && !this.titleShown) || this.titleImage == null) {
            if (this.contentShowType != 2) {
                if (this.contentShowType == 1) {
                    if (this.contentLines != null && this.contentRect != null) {
                        // Holding DOWN or FIRE adds 5 to each step, so the text moves 6 pixels
                        // instead of 1 on every second frame.
                        if (TextUtil.contains(Game.instance.pressedKeys, Canvas.DOWN) || TextUtil.contains(Game.instance.pressedKeys, Canvas.FIRE)) {
                            this.scrollAmount = 5;
                        }
                        else {
                            this.scrollAmount = 0;
                        }
                        // The clip is 5 pixels wider than the box on each side, so outlined glyph
                        // edges at the box's x are not cut.
                        graphics.setClip(this.contentRect[0] - 5, this.contentRect[1], this.contentRect[2] + 10, this.contentRect[3]);
                        short lineOffset = 0;
                        graphics.setColor(this.contentColor);
                        for (int j = 0; this.contentLines != null && j < this.contentLines.length; ++j) {
                            // lineOffset + contentY equals the line's draw y. Only lines within
                            // one line pitch (font height + 2) of the box are drawn.
                            if (lineOffset + this.contentY > this.contentRect[1] - (TextUtil.fontHeight + 2) && lineOffset + this.contentY < this.contentRect[1] + this.contentRect[3] + TextUtil.fontHeight + 2) {
                                if (Config.outlineText) {
                                    TextRenderer.drawOutlinedString(graphics, this.contentLines[j], this.contentRect[0], this.contentY + (TextUtil.fontHeight + 2) * j, this.textColor, this.shadowColor, Graphics.TOP | Graphics.LEFT);
                                }
                                else {
                                    graphics.drawString(this.contentLines[j], this.contentRect[0], this.contentY + (TextUtil.fontHeight + 2) * j, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            lineOffset += TextUtil.fontHeight + 2;
                        }
                        // The clip goes back to the full screen so the prompts below are not cut
                        // by the text box.
                        graphics.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
                        if (Game.instance.frameCounter % 2 == 0) {
                            this.contentY -= this.scrollStep + this.scrollAmount;
                        }
                        // This is true once the last line has passed above the box top. With box y
                        // 10, 20 lines and a 16-pixel font, the text is done when contentY drops
                        // below 10 - 20 * 18 = -350. handleKey uses the same test for FIRE.
                        if (this.contentY < this.contentRect[1] - this.contentLines.length * (TextUtil.fontHeight + 2)) {
                            // The continue prompt is centred at the bottom once scrolling is done;
                            // before that, a skip prompt sits at the bottom right.
                            TextRenderer.drawOutlinedString(graphics, "\u6309\u786e\u5b9a\u952e\u7ee7\u7eed", Game.instance.getWidth() / 2, Game.instance.getHeight() - 2, 16731392, 16777215, Graphics.HCENTER | Graphics.BOTTOM);
                        }
                        else {
                            TextRenderer.drawOutlinedString(graphics, "\u8df3\u8fc7", Game.instance.getWidth() - 2, Game.instance.getHeight() - 2, 16731392, 16777215, Graphics.BOTTOM | Graphics.RIGHT);
                        }
                    }
                }
                else {
                    // Show types other than 1 and 2 draw no text, only the skip prompt.
                    TextRenderer.drawOutlinedString(graphics, "\u8df3\u8fc7", Game.instance.getWidth() - 2, Game.instance.getHeight() - 2, 16731392, 16777215, Graphics.BOTTOM | Graphics.RIGHT);
                }
            }
        }
        if (this.otherMoveType == 1) {
            // The dust area overhangs the screen by 5 pixels on each side.
            GameScene.updateDust(graphics, -5, -5, Game.instance.screenWidth + 10, Game.instance.screenHeight + 10, 40, 1, 2);
        }
        if (this.transition != null && this.otherMoveType == 3) {
            this.transition.paint(graphics);
        }
    }
    
    /**
     * Does nothing unless the world still holds a chapter screen. The first key only dismisses a
     * title image, so the same press cannot also skip the content.
     */
    public final void handleKey(final int key) {
        if (Game.instance.world.chapterScreen == null) {
            return;
        }
        if (this.titleImage != null && this.titleShown) {
            this.titleShown = false;
            return;
        }
        if (this.contentShowType == 2) {
            // Only the right soft key leaves this show type.
            if (key != Canvas.FIRE && key == KeyCode.rightSoft) {
                this.proceed();
            }
            return;
        }
        if (this.contentShowType == 1) {
            if (this.contentLines == null || this.contentRect == null) {
                return;
            }
            // FIRE only leaves after the text has fully scrolled, using the same test as the
            // continue prompt in paint. The right soft key skips at any time.
            if (key == Canvas.FIRE) {
                if (this.contentY < this.contentRect[1] - this.contentLines.length * (TextUtil.fontHeight + 2)) {
                    this.proceed();
                }
            }
            else if (key == KeyCode.rightSoft) {
                this.proceed();
            }
            return;
        }
        else {
            if (key == KeyCode.rightSoft) {
                this.proceed();
                return;
            }
            return;
        }
    }
    
    /**
     * nextScene[0] of 1 runs runNextAction and drops the chapter screen, and 2 opens chapter
     * nextScene[1]. Any other first value only does the cleanup below, and no nextScene runs
     * runNextAction. Dust and cached images are released in every case.
     */
    private void proceed() {
        if (this.nextScene != null) {
            if (this.nextScene[0] == 1) {
                this.runNextAction();
                Game.instance.world.chapterScreen = null;
            }
            else if (this.nextScene[0] == 2) {
                Game.instance.world.openChapter((byte)this.nextScene[1]);
            }
        }
        else {
            this.runNextAction();
        }
        GameScene.releaseDust();
        if (Config.autoClearCache) {
            ImageLoader.clearCache();
        }
    }
    
    /**
     * With three or more nextScene values, it flags the world as loading and calls changeMap with
     * nextScene[1] and the byte nextScene[2]. Otherwise it sets world mode 2 and clears the
     * chapter screen. Either way, an existing event script is resumed with 0.
     */
    private void runNextAction() {
        if (this.nextScene != null && this.nextScene.length >= 3) {
            Game.instance.world.loadingMap = true;
            Game.instance.world.changeMap(this.nextScene[1], (byte)this.nextScene[2]);
        }
        else {
            Game.instance.world.mode = 2;
            Game.instance.world.chapterScreen = null;
        }
        if (Game.instance.world.eventScript != null) {
            Game.instance.world.eventScript.resume(0);
        }
    }
}
