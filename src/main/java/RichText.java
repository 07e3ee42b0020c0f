/*
 * Lays out mixed content into rows no wider than a set width, then paints it either as an
 * auto-scrolling block or as pages. Content is kept in three parallel structures indexed together:
 * items holds the drawable object, segments holds an int[] that starts with row, width and height,
 * and segmentTypes holds the kind. appendText parses colour and image markup and wraps it
 * character by character. setContent adds ready-made pieces on one fresh row; the add methods
 * gather those pieces in the pending fields. Call setSize before appending, then either call
 * drawScrolling once per frame or use computePages, drawPage and turnPage.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RichText
{
    /**
     * Drawable object for each segment: a String, Image, AnimatedSprite, Image[] or null for a
     * gap. Element k pairs with segments[k] and segmentTypes[k].
     */
    private Vector items;
    /**
     * One int[] per segment in the form [row, width, height, ...]. Text adds its colour and, when
     * outlined, an outline colour; type 2 adds the frame number; type 7 adds frame width, frame
     * height and 1-based frame numbers. The array grows one entry at a time through
     * TextUtil.append.
     */
    private int[][] segments;
    /**
     * Kind of each segment: 0 text, 1 image, 2 image frame, 3 outlined text, 4 animation, 5 gap, 6
     * image row, 7 frame strip.
     */
    private byte[] segmentTypes;
    /**
     * Row that new segments are placed on. Rows count from 0, so once any item exists there are
     * lineIndex + 1 rows.
     */
    private short lineIndex;
    /**
     * Top-left corner of the box that drawScrolling and drawPage draw into.
     */
    short originX;
    short originY;
    /**
     * Box width; appendText wraps rows to it and drawRow aligns against it.
     */
    private short width;
    /**
     * Box height; drawScrolling scrolls while the content is taller than this, and computePages
     * breaks pages on it.
     */
    short height;
    /**
     * Colours chosen by the one-digit tags <n> and <n-m>, where n counts from 1.
     */
    private int[] palette;
    /**
     * Horizontal scroll offset in pixels, always 0 or negative; drawScrolling moves it in its
     * horizontal mode.
     */
    private short scrollX;
    /**
     * Vertical scroll offset in pixels, always 0 or negative; drawScrolling moves it one pixel per
     * call in mode 0.
     */
    private short scrollY;
    /**
     * Counts calls spent waiting at either end of a scroll before moving on; both scroll modes
     * share it.
     */
    private short pauseCounter;
    /**
     * Number of calls to wait at each end; drawScrolling sets it to 15 on every call.
     */
    private short pauseLimit;
    /**
     * Number of pages found by the last computePages call that found rows.
     */
    private byte pageCount;
    /**
     * Page shown by drawPage; turnPage keeps it between 0 and pageCount - 1.
     */
    private byte pageIndex;
    /**
     * Staging list built by addImageSet, addAnimation and addGap, kept in step with
     * pendingSegments and pendingTypes. setContent nulls all three, and the next add call starts
     * new ones.
     */
    Vector pendingItems;
    int[][] pendingSegments;
    byte[] pendingTypes;
    /**
     * First row of each page, in rising order; null until computePages finds rows.
     */
    private short[] pageStarts;
    
    /**
     * Starts with an empty items list and no segments, on row 0, with pendingItems ready for the
     * add methods.
     */
    public RichText() {
        this.palette = new int[] { 16315630, 9308168, 3618615 };
        this.pendingItems = new Vector();
        this.items = new Vector();
        this.segments = null;
        this.segmentTypes = null;
        this.lineIndex = 0;
    }
    
    /**
     * Both coordinates are narrowed to short.
     */
    public final void setOrigin(final int originX, final int originY) {
        this.originX = (short)originX;
        this.originY = (short)originY;
    }
    
    /**
     * appendText reads width when each call starts. Rows laid out before a size change keep their
     * breaks.
     */
    public final void setSize(final int width, final int height) {
        this.width = (short)width;
        this.height = (short)height;
    }
    
    // align: 1 = right, 2 = centre, anything else = left
    public final void drawRow(final Graphics graphics, final int row, final int x, final int y, final int align) {
        // Paints the segments of one row left to right from x. Each segment moves the pen right by
        // its stored width and is centred vertically within the row's tallest height. Alignment
        // shifts the start point: with width 100 and a row 60 wide, right alignment starts at x +
        // 40 and centring starts at x + 20.
        short drawX = (short)x;
        final short rowWidth = this.lineWidth(row);
        if (align == 1) {
            drawX += this.width - rowWidth;
        }
        else if (align == 2) {
            drawX += (this.width - rowWidth) / 2;
        }
        // Every call scans all segments and keeps those on this row, so segments are drawn in the
        // order they were added.
        for (int index = 0; this.segments != null && index < this.segments.length; ++index) {
            final int segmentRow = this.segments[index][0];
            if (row == segmentRow) {
                final short rowHeight = this.lineHeight(segmentRow);
                final short segmentWidth = (short)this.segments[index][1];
                // Plain text is centred on the font height, with segments[index][3] as its colour.
                if (this.segmentTypes[index] == 0) {
                    graphics.setColor(this.segments[index][3]);
                    graphics.drawString((String)this.items.elementAt(index), drawX, y + (rowHeight - TextUtil.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
                }
                else if (this.segmentTypes[index] == 3) {
                    final int textColor = this.segments[index][3];
                    final int outlineColor = this.segments[index][4];
                    TextRenderer.drawOutlinedString(graphics, (String)this.items.elementAt(index), drawX, y + (rowHeight - TextUtil.fontHeight) / 2, textColor, outlineColor, Graphics.TOP | Graphics.LEFT);
                }
                else if (this.segmentTypes[index] == 1) {
                    // A null image draws nothing, but the pen still moves by the segment width.
                    final Image image;
                    if ((image = (Image)this.items.elementAt(index)) != null) {
                        graphics.drawImage(image, drawX, y + (rowHeight - image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
                else if (this.segmentTypes[index] == 2) {
                    // Entries 1 and 2 give the frame size, and entry 3 gives the frame number
                    // passed to TextRenderer.drawFrame.
                    final Image image = (Image)this.items.elementAt(index);
                    final byte frameWidth = (byte)this.segments[index][1];
                    final byte frameHeight = (byte)this.segments[index][2];
                    TextRenderer.drawFrame(graphics, image, frameWidth, frameHeight, (byte)this.segments[index][3], drawX, y + (rowHeight - frameHeight) / 2, Graphics.TOP | Graphics.LEFT, 0);
                }
                else if (this.segmentTypes[index] == 4) {
                    // The sprite is moved to the pen position before each paint. It advances only
                    // on even values of Game.instance.frameCounter, so it steps every other frame.
                    final AnimatedSprite animatedSprite;
                    (animatedSprite = (AnimatedSprite)this.items.elementAt(index)).setPosition(drawX, y + (rowHeight - this.segments[index][2]) / 2);
                    animatedSprite.paint(graphics);
                    if (Game.instance.frameCounter % 2 == 0) {
                        animatedSprite.advance(true);
                    }
                }
                else if (this.segmentTypes[index] == 6) {
                    // The images are drawn side by side; null entries are skipped and take no
                    // room.
                    final Image[] images = (Image[])this.items.elementAt(index);
                    short offset = 0;
                    for (byte k = 0; images != null && k < images.length; ++k) {
                        if (images[k] != null) {
                            graphics.drawImage(images[k], drawX + offset, y + (rowHeight - images[k].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                            offset += images[k].getWidth();
                        }
                    }
                }
                else if (this.segmentTypes[index] == 7) {
                    // The frame size comes from entries 3 and 4, and each listed frame is drawn
                    // one frame width further right.
                    final Image image = (Image)this.items.elementAt(index);
                    final byte frameWidth = (byte)this.segments[index][3];
                    final byte frameHeight = (byte)this.segments[index][4];
                    short offset = 0;
                    // frame numbers are stored 1-based from index 5 on
                    for (byte k = 5; this.segments[index].length > 5 && k < this.segments[index].length; ++k) {
                        TextRenderer.drawFrame(graphics, image, frameWidth, frameHeight, (byte)this.segments[index][k] - 1, drawX + offset, y + (rowHeight - frameHeight) / 2, Graphics.TOP | Graphics.LEFT, 0);
                        offset += frameWidth;
                    }
                }
                // Every type moves the pen by its width, including a gap (type 5) that draws
                // nothing.
                drawX += segmentWidth;
            }
        }
    }
    
    // mode 0 scrolls vertically, anything else horizontally
    public final void drawScrolling(final Graphics graphics, final int mode, final int align) {
        // Meant to be called once per frame: each call draws, then moves the content by at most
        // one pixel. Content taller (or wider) than the box waits 15 calls, then scrolls until its
        // far edge meets the box edge, waits 15 more, then jumps back to 0 and starts over.
        // Example: total height 100 in a box 60 high waits 15 calls, takes 40 calls to reach
        // scrollY -40, waits 15 calls, then resets.
        this.pauseLimit = 15;
        // The caller's clip is saved here and restored at the end, because drawing is clipped to
        // the box.
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // Debug option that outlines the box in red.
        if (Config.showDebugBounds) {
            graphics.setColor(16711680);
            graphics.drawRect(this.originX, this.originY, this.width, this.height);
        }
        graphics.setClip(this.originX, this.originY, this.width, this.height);
        if (mode == 0) {
            final short count = this.lineCount();
            short offset = 0;
            for (int i = 0; i < count; ++i) {
                final short rowHeight = this.lineHeight(i);
                // Only rows that overlap the box are drawn, with one row height of slack on each
                // side. offset is the row's top within the unscrolled content.
                if (offset + this.scrollY > -rowHeight && offset + this.scrollY < this.height + rowHeight) {
                    this.drawRow(graphics, i, this.originX, this.originY + this.scrollY + offset, align);
                }
                offset += rowHeight;
            }
            // While the bottom edge is still below the box: pause, then scroll up one pixel per
            // call. When the bottom lines up, the counter restarts so the next branch pauses
            // there.
            if (this.scrollY + this.totalHeight() > this.height) {
                if (this.pauseCounter < this.pauseLimit) {
                    ++this.pauseCounter;
                }
                else if (--this.scrollY + this.totalHeight() <= this.height) {
                    this.pauseCounter = 0;
                }
            }
            else if (this.pauseCounter < this.pauseLimit) {
                ++this.pauseCounter;
            }
            else if (this.scrollY < 0) {
                this.scrollY = 0;
                this.pauseCounter = 0;
            }
        }
        else {
            // Rows are placed side by side in one line, always left aligned. offset ends up as the
            // total width of all rows and drives the same pause, scroll and reset cycle on
            // scrollX.
            final short count = this.lineCount();
            short offset = 0;
            for (int j = 0; j < count; ++j) {
                this.drawRow(graphics, j, this.originX + offset + this.scrollX, this.originY, 0);
                offset += this.lineWidth(j);
            }
            if (this.scrollX + offset > this.width) {
                if (this.pauseCounter < this.pauseLimit) {
                    ++this.pauseCounter;
                }
                else if (--this.scrollX + offset <= this.width) {
                    this.pauseCounter = 0;
                }
            }
            else if (this.pauseCounter < this.pauseLimit) {
                ++this.pauseCounter;
            }
            else if (this.scrollX < 0) {
                this.scrollX = 0;
                this.pauseCounter = 0;
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    /**
     * Sum of the widths of all segments on the row; 0 when the row has no segments.
     */
    public final short lineWidth(final int row) {
        short total = 0;
        for (short k = 0; this.segments != null && k < this.segments.length; ++k) {
            if (row == this.segments[k][0]) {
                total += this.segments[k][1];
            }
        }
        return total;
    }
    
    /**
     * Height of the tallest segment on the row, or 0 if there is none. Gaps from setContent are 0
     * high, so they never raise it.
     */
    public final short lineHeight(final int row) {
        short max = 0;
        for (short k = 0; this.segments != null && k < this.segments.length; ++k) {
            final int segmentRow = this.segments[k][0];
            final short segmentHeight = (short)this.segments[k][2];
            if (segmentRow == row && max < segmentHeight) {
                max = segmentHeight;
            }
        }
        return max;
    }
    
    /**
     * Sum of the row heights for rows 0 to lineCount() - 1, worked out by scanning all segments
     * for every row.
     */
    public final short totalHeight() {
        short total = 0;
        for (short row = 0; row < this.lineCount(); ++row) {
            total += this.lineHeight(row);
        }
        return total;
    }
    
    /**
     * Derived from lineIndex rather than counted, so a row that holds no segment still counts and
     * measures 0 high. Returns 0 while items is empty.
     */
    public final short lineCount() {
        if (this.items != null && this.items.size() > 0) {
            return (short)(this.lineIndex + 1);
        }
        return 0;
    }
    
    /*
     * Lays out marked-up text. Tags: <0xRRGGBB> colour, <0xRRGGBB-0xRRGGBB> outlined colour,
     * <n> palette colour, <n-m> outlined palette colour, <img>path</> image,
     * <img1>path-w-h-frame</> image frame, <av>path</> animation.
     */
    public final void appendText(final String text, final String separator, final int color) {
        // Within a part, characters are measured one at a time, and a row breaks as soon as the
        // next character would exceed width. Images and animations move to a new row when their
        // width would overflow. The segments built are collected in local lists and appended to
        // the fields only at the end.
        if (text == null) {
            return;
        }
        // Width at call time; setSize must come first, since with width 0 no character fits.
        final short maxWidth = this.width;
        final String[] lines;
        // The text is split into lines on CR LF. If TextUtil.split returns null, the call ends
        // with nothing added.
        if ((lines = TextUtil.split(text, "\r\n")) == null) {
            return;
        }
        String[] parts = null;
        // A separator other than empty or CR LF cuts each line into further parts, and each part
        // starts its own row. If no pieces result, parts stays null and nothing is added.
        if (separator != null && !separator.equals("") && !separator.equals("\r\n")) {
            final Vector pieces = new Vector();
            for (int i = 0; i < lines.length; ++i) {
                final String[] split = TextUtil.split(lines[i], separator);
                for (int j = 0; split != null && j < split.length; ++j) {
                    pieces.addElement(split[j]);
                }
            }
            if (pieces.size() > 0) {
                parts = new String[pieces.size()];
                pieces.copyInto(parts);
            }
        }
        else {
            parts = lines;
        }
        // newTypes, newItems and newSegments grow in step, one entry per segment, and are merged
        // into the fields after every part has been read.
        byte[] newTypes = null;
        final Vector newItems = new Vector();
        final Vector newSegments = new Vector();
        // 0 = text, 1 = image, 2 = image frame, 3 = outlined text, 4 = animation
        int mode = 0;
        int textColor = color;
        // -1 until an outlined tag sets a real outline colour.
        int outlineColor = -1;
        for (int i = 0; parts != null && i < parts.length; ++i) {
            // A part starts a new row once any segment exists, from this call or an earlier one;
            // until then it stays on the current row.
            if (this.segmentTypes != null || newItems.size() > 0) {
                ++this.lineIndex;
            }
            // segWidth and segHeight hold the size of the last segment built, and rowWidth is how
            // much of the current row is already used.
            short segWidth = 0;
            short segHeight = 0;
            short rowWidth = 0;
            final StringBuffer sb = new StringBuffer("");
            final String line = parts[i];
            for (short pos = 0; pos < line.length(); ++pos) {
                // A '<' opens a tag. The tests below read several characters past it, so a '<'
                // must begin a complete tag. A '<' that matches no tag is dropped, and the
                // characters after it are read as text.
                if (line.charAt(pos) == '<') {
                    // "</>" ends the current tag and emits what sb has gathered, according to
                    // mode.
                    if (line.charAt(pos + 1) == '/' && line.charAt(pos + 2) == '>') {
                        // sb holds path-width-height-frame split on '-', so the path itself must
                        // not contain '-'. For example, "p-16-16-2" gives frame 2, 16 by 16, of
                        // image p. A failed load adds nothing.
                        if (mode == 2) {
                            final String[] args = TextUtil.split(sb.toString(), "-");
                            final Image image;
                            if ((image = ImageLoader.load(args[0], 0)) != null) {
                                newTypes = TextUtil.append(newTypes, 2);
                                newItems.addElement(image);
                                final byte frameWidth = TextUtil.parseByte(args[1]);
                                final byte frameHeight = TextUtil.parseByte(args[2]);
                                final byte frame = TextUtil.parseByte(args[3]);
                                segWidth = frameWidth;
                                segHeight = frameHeight;
                                // On overflow the item moves to a new row, where it is the first
                                // thing, so rowWidth becomes its own width.
                                if ((rowWidth += segWidth) > maxWidth) {
                                    ++this.lineIndex;
                                    rowWidth = segWidth;
                                }
                                newSegments.addElement(new int[] { this.lineIndex, segWidth, segHeight, frame });
                            }
                        }
                        else if (mode == 1) {
                            final Image image;
                            if ((image = ImageLoader.load(sb.toString(), 0)) != null) {
                                newTypes = TextUtil.append(newTypes, 1);
                                newItems.addElement(image);
                                segWidth = (short)image.getWidth();
                                segHeight = (short)image.getHeight();
                                if ((rowWidth += segWidth) > maxWidth) {
                                    ++this.lineIndex;
                                    rowWidth = segWidth;
                                }
                                newSegments.addElement(new int[] { this.lineIndex, segWidth, segHeight });
                            }
                        }
                        else if (mode == 4) {
                            final String path = sb.toString();
                            final AnimatedSprite animatedSprite = new AnimatedSprite();
                            final String directory = path.substring(0, path.lastIndexOf('/') + 1);
                            animatedSprite.atlas = ImageLoader.load(path, directory + "pics", null, null, null, null, -1, false, false, 0);
                            newTypes = TextUtil.append(newTypes, 4);
                            newItems.addElement(animatedSprite);
                            final short[] bounds;
                            if ((bounds = animatedSprite.getBounds()) != null) {
                                segWidth = bounds[2];
                                segHeight = bounds[3];
                            }
                            if ((rowWidth += segWidth) > maxWidth) {
                                ++this.lineIndex;
                                rowWidth = segWidth;
                            }
                            newSegments.addElement(new int[] { this.lineIndex, segWidth, segHeight });
                        }
                        else {
                            if (mode == 3) {
                                newTypes = TextUtil.append(newTypes, 3);
                            }
                            else {
                                newTypes = TextUtil.append(newTypes, 0);
                            }
                            newItems.addElement(sb.toString());
                            segWidth = (short)TextUtil.font.stringWidth(sb.toString());
                            segHeight = TextUtil.fontHeight;
                            newSegments.addElement(new int[] { this.lineIndex, segWidth, segHeight, textColor, outlineColor });
                            textColor = color;
                            if (mode == 3) {
                                outlineColor = -1;
                            }
                        }
                        // Skips "/>"; the loop's own increment then moves past '>'.
                        pos += 2;
                        mode = 0;
                        sb.delete(0, sb.length());
                        // When the tag closes at the very end of the part, the row advances and
                        // rowWidth starts again from 0.
                        if (pos >= line.length() - 1) {
                            ++this.lineIndex;
                            rowWidth = 0;
                        }
                    }
                    else if (line.charAt(pos + 1) == '0' && (line.charAt(pos + 2) == 'x' || line.charAt(pos + 2) == 'X') && line.charAt(pos + 9) == '-') {
                        // Text gathered before a colour or image tag is closed off as a plain
                        // segment in the current colour, with no outline entry.
                        if (sb.length() > 0) {
                            newTypes = TextUtil.append(newTypes, 0);
                            newItems.addElement(sb.toString());
                            segWidth = (short)TextUtil.font.stringWidth(sb.toString());
                            segHeight = TextUtil.fontHeight;
                            newSegments.addElement(new int[] { this.lineIndex, segWidth, segHeight, textColor });
                            sb.delete(0, sb.length());
                        }
                        textColor = TextUtil.parseInt(line.substring(pos + 1, pos + 9));
                        outlineColor = TextUtil.parseInt(line.substring(pos + 10, pos + 18));
                        mode = 3;
                        pos += 18;
                    }
                    else if (line.charAt(pos + 1) == '0' && (line.charAt(pos + 2) == 'x' || line.charAt(pos + 2) == 'X')) {
                        if (sb.length() > 0) {
                            newTypes = TextUtil.append(newTypes, 0);
                            newItems.addElement(sb.toString());
                            segWidth = (short)TextUtil.font.stringWidth(sb.toString());
                            segHeight = TextUtil.fontHeight;
                            newSegments.addElement(new int[] { this.lineIndex, segWidth, segHeight, textColor });
                            sb.delete(0, sb.length());
                        }
                        textColor = TextUtil.parseInt(line.substring(pos + 1, pos + 9));
                        pos += 9;
                        mode = 0;
                    }
                    else if (line.charAt(pos + 1) != '/' && line.charAt(pos + 2) == '>') {
                        if (sb.length() > 0) {
                            newTypes = TextUtil.append(newTypes, 0);
                            newItems.addElement(sb.toString());
                            segWidth = (short)TextUtil.font.stringWidth(sb.toString());
                            segHeight = TextUtil.fontHeight;
                            newSegments.addElement(new int[] { this.lineIndex, segWidth, segHeight, textColor });
                            sb.delete(0, sb.length());
                        }
                        textColor = this.palette[TextUtil.parseInt(line.substring(pos + 1, pos + 2)) - 1];
                        mode = 0;
                        pos += 2;
                    }
                    else if (line.charAt(pos + 2) == '-' && line.charAt(pos + 4) == '>') {
                        if (sb.length() > 0) {
                            newTypes = TextUtil.append(newTypes, 0);
                            newItems.addElement(sb.toString());
                            segWidth = (short)TextUtil.font.stringWidth(sb.toString());
                            segHeight = TextUtil.fontHeight;
                            newSegments.addElement(new int[] { this.lineIndex, segWidth, segHeight, textColor });
                            sb.delete(0, sb.length());
                        }
                        textColor = this.palette[TextUtil.parseInt(line.substring(pos + 1, pos + 2)) - 1];
                        outlineColor = this.palette[TextUtil.parseInt(line.substring(pos + 3, pos + 4)) - 1];
                        mode = 3;
                        pos += 4;
                    }
                    else if (line.substring(pos + 1, pos + 4).equals("img") && line.charAt(pos + 4) == '>') {
                        if (sb.length() > 0) {
                            newTypes = TextUtil.append(newTypes, 0);
                            newItems.addElement(sb.toString());
                            segWidth = (short)TextUtil.font.stringWidth(sb.toString());
                            segHeight = TextUtil.fontHeight;
                            newSegments.addElement(new int[] { this.lineIndex, segWidth, segHeight, textColor });
                            sb.delete(0, sb.length());
                        }
                        pos += 4;
                        mode = 1;
                    }
                    else if (line.substring(pos + 1, pos + 5).equals("img1") && line.charAt(pos + 5) == '>') {
                        if (sb.length() > 0) {
                            newTypes = TextUtil.append(newTypes, 0);
                            newItems.addElement(sb.toString());
                            segWidth = (short)TextUtil.font.stringWidth(sb.toString());
                            segHeight = TextUtil.fontHeight;
                            newSegments.addElement(new int[] { this.lineIndex, segWidth, segHeight, textColor });
                            sb.delete(0, sb.length());
                        }
                        pos += 5;
                        mode = 2;
                    }
                    else if (line.substring(pos + 1, pos + 3).equals("av") && line.charAt(pos + 3) == '>') {
                        if (sb.length() > 0) {
                            newTypes = TextUtil.append(newTypes, 0);
                            newItems.addElement(sb.toString());
                            segWidth = (short)TextUtil.font.stringWidth(sb.toString());
                            segHeight = TextUtil.fontHeight;
                            newSegments.addElement(new int[] { this.lineIndex, segWidth, segHeight, textColor });
                            sb.delete(0, sb.length());
                        }
                        pos += 3;
                        mode = 4;
                    }
                }
                else {
                    // Only text characters count toward rowWidth; a path gathered inside an image
                    // or animation tag takes no room.
                    final byte charWidth = (byte)TextUtil.font.charWidth(line.charAt(pos));
                    if (mode == 0 || mode == 3) {
                        rowWidth += charWidth;
                    }
                    sb.append(line.charAt(pos));
                    // With width 50 and characters 8 pixels wide, six characters fit; the seventh
                    // brings rowWidth to 56 and is moved to the next row. Breaks fall between any
                    // two characters, not at spaces.
                    if (rowWidth > maxWidth) {
                        // row is full: emit what fits and retry this character on the next row
                        sb.deleteCharAt(sb.length() - 1);
                        if (mode == 3) {
                            newTypes = TextUtil.append(newTypes, 3);
                        }
                        else {
                            newTypes = TextUtil.append(newTypes, 0);
                        }
                        newItems.addElement(sb.toString());
                        segWidth = (short)TextUtil.font.stringWidth(sb.toString());
                        segHeight = TextUtil.fontHeight;
                        newSegments.addElement(new int[] { this.lineIndex, segWidth, segHeight, textColor, outlineColor });
                        ++this.lineIndex;
                        rowWidth = 0;
                        sb.delete(0, sb.length());
                        --pos;
                    }
                }
            }
            // Text still in sb at the end of a part becomes that part's last segment, in the
            // current colours.
            if (rowWidth > 0 && sb.length() > 0) {
                if (mode == 3) {
                    newTypes = TextUtil.append(newTypes, 3);
                }
                else {
                    newTypes = TextUtil.append(newTypes, 0);
                }
                newItems.addElement(sb.toString());
                final short textWidth = (short)TextUtil.font.stringWidth(sb.toString());
                final short textHeight = TextUtil.fontHeight;
                newSegments.addElement(new int[] { this.lineIndex, textWidth, textHeight, textColor, outlineColor });
            }
        }
        // Items, segments and types are appended in the same order, so their indexes stay aligned.
        if (newItems.size() > 0) {
            if (this.items == null) {
                this.items = new Vector();
            }
            for (int k = 0; k < newItems.size(); ++k) {
                this.items.addElement(newItems.elementAt(k));
            }
        }
        if (newSegments.size() > 0) {
            for (int k = 0; k < newSegments.size(); ++k) {
                this.segments = TextUtil.append(this.segments, (int[])newSegments.elementAt(k));
            }
        }
        for (int k = 0; newTypes != null && k < newTypes.length; ++k) {
            this.segmentTypes = TextUtil.append(this.segmentTypes, newTypes[k]);
        }
    }
    
    /**
     * Each string gets its own appendText call, so each one starts a new row once content exists.
     * A null array adds nothing.
     */
    public final void appendLines(final String[] lines, final String separator, final int color) {
        for (int i = 0; lines != null && i < lines.length; ++i) {
            this.appendText(lines[i], separator, color);
        }
    }
    
    /**
     * Appends prepared pieces on one new row without wrapping, using the parallel layout the add
     * methods build: content[k] goes with types[k] and params[k]. Null images, empty strings and
     * animations without bounds are skipped, so the row may end up empty. Null or empty content,
     * or null types, returns at once with nothing changed.
     */
    public final void setContent(final Vector content, final int[][] params, final byte[] types) {
        if (content == null || content.size() <= 0 || types == null) {
            return;
        }
        if (this.items == null) {
            this.items = new Vector();
        }
        else {
            // When items already exists, the pieces go on the next row.
            ++this.lineIndex;
        }
        for (short index = 0; index < content.size(); ++index) {
            // Image: the size is taken from the image itself, and params is not read.
            if (types[index] == 1) {
                final Image image;
                if ((image = (Image)content.elementAt(index)) != null) {
                    this.items.addElement(image);
                    this.segments = TextUtil.append(this.segments, new int[] { this.lineIndex, image.getWidth(), image.getHeight() });
                    this.segmentTypes = TextUtil.append(this.segmentTypes, 1);
                }
            }
            else if (types[index] == 2) {
                final Image image;
                if ((image = (Image)content.elementAt(index)) != null) {
                    this.items.addElement(image);
                    this.segments = TextUtil.append(this.segments, new int[] { this.lineIndex, params[index][0], params[index][1], params[index][2] });
                    this.segmentTypes = TextUtil.append(this.segmentTypes, 2);
                }
            }
            else if (types[index] == 0) {
                final String text;
                if (!"".equals(text = (String)content.elementAt(index))) {
                    this.items.addElement(text);
                    this.segments = TextUtil.append(this.segments, new int[] { this.lineIndex, TextUtil.font.stringWidth(text), TextUtil.fontHeight, params[index][0] });
                    this.segmentTypes = TextUtil.append(this.segmentTypes, 0);
                }
            }
            else if (types[index] == 3) {
                final String text;
                if (!"".equals(text = (String)content.elementAt(index))) {
                    this.items.addElement(text);
                    this.segments = TextUtil.append(this.segments, new int[] { this.lineIndex, TextUtil.font.stringWidth(text), TextUtil.fontHeight, params[index][0], params[index][1] });
                    this.segmentTypes = TextUtil.append(this.segmentTypes, 3);
                }
            }
            else if (types[index] == 6) {
                final Image[] images;
                if ((images = (Image[])content.elementAt(index)) != null) {
                    short totalWidth = 0;
                    short maxHeight = 0;
                    for (int k = 0; k < images.length; ++k) {
                        totalWidth += images[k].getWidth();
                        if (maxHeight < images[k].getHeight()) {
                            maxHeight = (short)images[k].getHeight();
                        }
                    }
                    this.items.addElement(images);
                    this.segments = TextUtil.append(this.segments, new int[] { this.lineIndex, totalWidth, maxHeight });
                    this.segmentTypes = TextUtil.append(this.segmentTypes, 6);
                }
            }
            else if (types[index] == 7) {
                final Image image;
                if ((image = (Image)content.elementAt(index)) != null) {
                    this.items.addElement(image);
                    final short totalWidth = (short)(params[index][0] * (params[index].length - 2));
                    final int[] segment;
                    (segment = new int[3 + params[index].length])[0] = this.lineIndex;
                    segment[1] = totalWidth;
                    segment[2] = params[index][1];
                    System.arraycopy(params[index], 0, segment, 3, params[index].length);
                    this.segments = TextUtil.append(this.segments, segment);
                    this.segmentTypes = TextUtil.append(this.segmentTypes, 7);
                }
            }
            else if (types[index] == 5) {
                this.items.addElement(null);
                this.segments = TextUtil.append(this.segments, new int[] { this.lineIndex, params[index][0], 0 });
                this.segmentTypes = TextUtil.append(this.segmentTypes, 5);
            }
            else {
                AnimatedSprite animatedSprite;
                if (types[index] == 4 && (animatedSprite = (AnimatedSprite)content.elementAt(index)) != null) {
                    final short[] bounds;
                    if (animatedSprite != null) {
                        bounds = animatedSprite.getBounds();
                    } else {
                        bounds = null;
                    }
                    if (bounds != null) {
                        this.items.addElement(animatedSprite);
                        this.segments = TextUtil.append(this.segments, new int[] { this.lineIndex, bounds[2], bounds[3] });
                        this.segmentTypes = TextUtil.append(this.segmentTypes, 4);
                    }
                }
            }
        }
        // The pending lists are dropped whether or not they were passed in; the add methods start
        // new ones.
        this.pendingItems = null;
        this.pendingSegments = null;
        this.pendingTypes = null;
    }
    
    /**
     * Stages a row of images as type 6 with a null params entry. The first add after setContent
     * starts fresh pending lists.
     */
    public final void addImageSet(final Image[] images) {
        if (images == null) {
            return;
        }
        if (this.pendingItems == null) {
            this.pendingItems = new Vector();
            this.pendingSegments = null;
            this.pendingTypes = null;
        }
        this.pendingItems.addElement(images);
        this.pendingSegments = TextUtil.append(this.pendingSegments, null);
        this.pendingTypes = TextUtil.append(this.pendingTypes, 6);
    }
    
    /**
     * Stages a frame strip as type 7 with params [frameWidth, frameHeight, frames...]. Each frame
     * is later drawn as its value minus one.
     */
    public final void addAnimation(final Image image, final int frameWidth, final int frameHeight, final short[] frames) {
        if (image == null || frames == null) {
            return;
        }
        if (this.pendingItems == null) {
            this.pendingItems = new Vector();
            this.pendingSegments = null;
            this.pendingTypes = null;
        }
        this.pendingItems.addElement(image);
        final int[] pendingSegment;
        (pendingSegment = new int[2 + frames.length])[0] = frameWidth;
        pendingSegment[1] = frameHeight;
        for (short k = 0; k < frames.length; ++k) {
            pendingSegment[k + 2] = frames[k];
        }
        this.pendingSegments = TextUtil.append(this.pendingSegments, pendingSegment);
        this.pendingTypes = TextUtil.append(this.pendingTypes, 7);
    }
    
    /**
     * Stages an empty space of the given width as type 5.
     */
    public final void addGap(final int gapWidth) {
        if (this.pendingItems == null) {
            this.pendingItems = new Vector();
            this.pendingSegments = null;
            this.pendingTypes = null;
        }
        this.pendingItems.addElement(null);
        this.pendingSegments = TextUtil.append(this.pendingSegments, new int[] { gapWidth });
        this.pendingTypes = TextUtil.append(this.pendingTypes, 5);
    }
    
    /**
     * Splits the rows into pages greedily: a row that would push a page past height starts the
     * next page. Example: height 50 and four rows 20 high give starts {0, 2} and two pages. With
     * no rows, pageStarts stays null.
     */
    public final void computePages() {
        this.pageStarts = null;
        this.pageIndex = 0;
        if (this.lineCount() > 0) {
            this.pageStarts = TextUtil.append(this.pageStarts, 0);
            short pageHeight = 0;
            for (short row = 0; row < this.lineCount(); ++row) {
                // The row that overflows opens the new page, so that page's running height starts
                // from that row's height.
                if ((pageHeight += this.lineHeight(row)) > this.height) {
                    this.pageStarts = TextUtil.append(this.pageStarts, row);
                    pageHeight = this.lineHeight(row);
                }
            }
            this.pageCount = (byte)this.pageStarts.length;
        }
    }
    
    /**
     * Draws the rows of the current page stacked from the top of the box. The pages come from the
     * last computePages call, so rows added since then are not paged until it runs again.
     */
    public final void drawPage(final Graphics graphics, final int align) {
        if (this.pageStarts != null) {
            if (Config.showDebugBounds) {
                graphics.setColor(16711680);
                graphics.drawRect(this.originX, this.originY, this.width, this.height);
            }
            short offset = 0;
            // A page ends where the next one starts; the last page ends at lineCount().
            final short end = (short)((this.pageIndex + 1 < this.pageStarts.length) ? this.pageStarts[this.pageIndex + 1] : this.lineCount());
            for (int i = this.pageStarts[this.pageIndex]; i < end; ++i) {
                this.drawRow(graphics, i, this.originX, this.originY + offset, align);
                offset += this.lineHeight(i);
            }
        }
        // With 3 pages on page 1, the two computed values are 100 / 3 = 33 and 1 * 100 / 2 = 50.
        // The guard keeps pageCount - 1 above 0.
        if (this.pageCount > 1) {
            TextRenderer.drawScrollBar(graphics, this.originX + this.width, this.originY, this.height, ItemList.scrollBarColor, ItemList.scrollBarBgColor, 100 / this.pageCount, this.pageIndex * 100 / (this.pageCount - 1), 3);
        }
    }
    
    /**
     * Canvas.UP moves back a page and Canvas.DOWN moves forward, clamped to the first and last
     * page. Other values, and text of one page or fewer, do nothing.
     */
    public final void turnPage(final int direction) {
        if (this.pageCount <= 1) {
            return;
        }
        if (direction == Canvas.UP) {
            if (this.pageIndex > 0) {
                --this.pageIndex;
            }
        }
        else if (direction == Canvas.DOWN && this.pageIndex < this.pageCount - 1) {
            ++this.pageIndex;
        }
    }
    
    /**
     * Also true when pages were never computed, since a pageCount of 0 gives 0 >= -1.
     */
    public final boolean isLastPage() {
        return this.pageIndex >= this.pageCount - 1;
    }
}
