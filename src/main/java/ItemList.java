/*
 * Lays out a scrollable grid of entries and tracks one selected index; each entry is a
 * GameKeyHandler holding a name, icon frame, id, count and colour. Callers set position, size,
 * columns, rows and item size, add entries with addItem, then route arrow keys to handleKey and
 * call paint each frame. Selection moves by one cell on LEFT/RIGHT and by one row on UP/DOWN,
 * wrapping at the ends. paint shifts firstRow so the selected row stays among the visible rows,
 * draws the selected cell with a highlight and fitted text, and adds a scroll bar when there are
 * more rows than fit.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemList {
    /**
     * A value of 1 draws text only and 3 draws the icon frame, then text. Other values draw no
     * entry content.
     */
    byte mode;
    /**
     * A value of 1 appends " x count" to names. In the countOnRight layout, entries are only drawn
     * when this is 1.
     */
    public byte showCount;
    private GameKeyHandler[] items;
    private short posX;
    short posY;
    private short width;
    short height;
    /**
     * -1 means no selection; paint then draws from firstRow without moving it.
     */
    short selected = -1;
    byte columns = 1;
    byte rows = 1;
    short itemWidth;
    /**
     * The default row pitch is one font line plus spacing. spacing is static, so it is already set
     * when this runs.
     */
    short itemHeight = (short)(TextUtil.fontHeight + spacing);
    static byte spacing = 5;
    static int scrollBarColor = 689585;
    static int scrollBarBgColor = 2505576;
    private boolean showScrollBar = true;
    /**
     * Index of the top visible row; paint moves it to keep the selection in view.
     */
    private short firstRow;
    boolean highlightSelected = true;
    /**
     * Inset of the first cell from posX and posY.
     */
    int padding = 5;
    /**
     * Width reserved at the right of the list, and of each cell, for the scroll bar; cell text is
     * narrowed by it too.
     */
    static short scrollBarWidth = 10;
    /**
     * In mode 3, puts the count right-aligned at the cell end instead of after the name.
     */
    boolean countOnRight;

    public final void setPosition(final int x, final int y) {
        this.posX = (short)x;
        this.posY = (short)y;
    }

    public final void setSize(final int width, final int height) {
        this.width = (short)width;
        this.height = (short)height;
    }

    public final void setColumns(final int n) {
        if (n > 0) {
            this.columns = (byte)n;
        }
        else {
            this.columns = 1;
        }
    }

    public final void setRows(final int n) {
        if (n > 0) {
            this.rows = (byte)n;
        }
        else {
            this.rows = 1;
        }
    }

    public final void setItemWidth(final int i) {
        this.itemWidth = (short)i;
    }

    public final void setItemHeight(final int n) {
        this.itemHeight = (short)n;
    }

    /**
     * Returns 0 when no valid entry is selected, which cannot be told apart from an entry whose id
     * is 0.
     */
    public final short getSelectedId() {
        if (this.selected >= 0 && this.items != null && this.selected < this.items.length) {
            return this.items[this.selected].id;
        }
        return 0;
    }

    public final int getItemCount() {
        if (this.items != null) {
            return this.items.length;
        }
        return 0;
    }

    /**
     * Each call grows the array by one and copies the old entries, so n additions copy about n*n/2
     * references. Entries keep insertion order, and that order is their selection index.
     */
    public final void addItem(final String name, final Image icon, final int iconWidth, final int iconHeight, final int frame, final int id, final int count, final int color) {
        final GameKeyHandler[] old = this.items;
        if (old == null) {
            this.items = new GameKeyHandler[1];
        }
        else {
            this.items = new GameKeyHandler[old.length + 1];
            System.arraycopy(old, 0, this.items, 0, old.length);
        }
        this.items[this.items.length - 1] = new GameKeyHandler(name, icon, iconWidth, iconHeight, frame, id, count, color);
    }

    /**
     * Resets layout and scroll but leaves selected as is; getSelectedId bounds-checks it.
     */
    public final void clear() {
        this.items = null;
        this.columns = 1;
        this.rows = 1;
        this.firstRow = 0;
    }

    /**
     * Moves up one row when not in the first row, otherwise back one cell, and wraps from 0 or -1
     * to the last entry. With 3 columns, 4 goes to 1, 2 goes to 1, and 0 goes to the last entry.
     */
    public final void selectPrevious(final boolean b) {
        if (this.items != null) {
            if (this.selected >= this.columns) {
                this.selected -= (short)this.columns;
            }
            else if (this.selected > 0) {
                --this.selected;
            }
            else {
                this.selected = (short)(this.items.length - 1);
            }
        }
    }

    /**
     * Moves down one row while a full row step stays below the count, otherwise forward one cell,
     * and wraps from the last entry to 0. With 7 entries in 3 columns, 3 goes to 6, 4 goes to 5
     * and 6 goes to 0; from -1 it lands on 2.
     */
    public final void selectNext(final boolean b) {
        if (this.items != null) {
            if (this.selected < this.items.length - this.columns) {
                this.selected += (short)this.columns;
            }
            else if (this.selected + 1 <= this.items.length - 1) {
                ++this.selected;
            }
            else {
                this.selected = 0;
            }
        }
    }

    /**
     * LEFT and RIGHT step one cell with wrap-around across rows; UP and DOWN use the row moves
     * above.
     */
    public final void handleKey(final int key) {
        if (key == Canvas.LEFT) {
            if (this.items != null) {
                if (this.selected > 0) {
                    --this.selected;
                }
                else {
                    this.selected = (short)(this.items.length - 1);
                }
            }
        }
        else if (key == Canvas.RIGHT) {
            if (this.items != null) {
                if (this.selected < this.items.length - 1) {
                    ++this.selected;
                }
                else {
                    this.selected = 0;
                }
            }
        }
        else if (key == Canvas.UP) {
            this.selectPrevious(true);
        }
        else if (key == Canvas.DOWN) {
            this.selectNext(true);
        }
    }

    /**
     * The caller's clip is saved and put back after the cells, so the list clip (width less the
     * scroll bar, height plus 5) does not affect later drawing.
     */
    public final void paint(final Graphics graphics) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.setClip(this.posX, this.posY, this.width - ItemList.scrollBarWidth, this.height + 5);
        if (this.selected >= 0) {
            // keep the selected row inside the visible rows
            if (this.selected / this.columns < this.firstRow) {
                this.firstRow = (short)(this.selected / this.columns);
            }
            // With 2 columns, 3 visible rows and firstRow 0, selecting 7 (row 3) sets firstRow to
            // 3 - 3 + 1 = 1.
            if (this.selected / this.columns > this.firstRow + this.rows - 1) {
                this.firstRow = (short)(this.selected / this.columns - this.rows + 1);
            }
            // Visits only the visible window: indexes from firstRow*columns up to rows*columns
            // cells further, stopping early at the last entry.
            for (int i = this.firstRow * this.columns; this.items != null && i < this.items.length && i < this.firstRow * this.columns + this.rows * this.columns; ++i) {
                final int x = this.posX + this.padding + this.itemWidth * (i % this.columns);
                // y counts rows from firstRow, so the top visible row sits at posY + padding.
                final int y = this.posY + this.padding + (i - this.firstRow * this.columns) / this.columns * this.itemHeight;
                if (this.selected == i) {
                    if (this.highlightSelected) {
                        final GameKeyHandler item = this.items[i];
                        // The highlight spans the cell less the scroll bar width and is one font
                        // line high.
                        GameView.paintHighlight(graphics, x, y, this.itemWidth - ItemList.scrollBarWidth, TextUtil.fontHeight);
                        if (this.mode == 1) {
                            String s;
                            if (this.showCount == 1) {
                                s = item.name + " x " + item.count;
                            }
                            else {
                                s = item.name;
                            }
                            // Selected text is inset 4 pixels on each side. Text wider than the
                            // room goes through TextRenderer.drawText inside that box instead of a
                            // plain drawString.
                            final int textX = x + 4;
                            final int textWidth = this.itemWidth - 8 - ItemList.scrollBarWidth;
                            if (TextUtil.font.stringWidth(s) > textWidth) {
                                TextRenderer.drawText(graphics, s, textX, y, textWidth, TextUtil.fontHeight, 8, 2, item.color);
                            }
                            else {
                                graphics.setColor(item.color);
                                graphics.drawString(s, textX, y, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        else if (this.mode == 3) {
                            if (this.countOnRight) {
                                if (this.showCount == 1) {
                                    final int iconX = x + 4;
                                    TextRenderer.drawFrame(graphics, item.icon, item.iconWidth, item.iconHeight, item.iconFrame, iconX, y + (TextUtil.fontHeight - item.iconHeight) / 2, Graphics.TOP | Graphics.LEFT, 0);
                                    final String name = item.name;
                                    // Room for the name is the cell width less both insets, the
                                    // icon, a 2-pixel gap and the scroll bar, then less the
                                    // count's width plus 4. With itemWidth 120, a 16-pixel icon
                                    // and a 10-pixel bar that is 84; a count drawn as 2 digits 6
                                    // pixels wide brings it to 68.
                                    int nameWidth = this.itemWidth - 8 - item.iconWidth - 2 - ItemList.scrollBarWidth;
                                    if (TextRenderer.digitSheet4 != null) {
                                        nameWidth -= 4 + TextRenderer.digitWidth4 * TextRenderer.digitCount(item.count);
                                    }
                                    else {
                                        nameWidth -= 4 + TextUtil.font.stringWidth("" + item.count);
                                    }
                                    if (TextUtil.font.stringWidth(name) > nameWidth) {
                                        TextRenderer.drawText(graphics, name, item.iconWidth + 2 + iconX, y, nameWidth, TextUtil.fontHeight, 8, 2, item.color);
                                    }
                                    else {
                                        graphics.setColor(item.color);
                                        graphics.drawString(name, item.iconWidth + 2 + iconX, y, Graphics.TOP | Graphics.LEFT);
                                    }
                                    if (TextRenderer.digitSheet4 == null) {
                                        graphics.setColor(item.color);
                                        // The right edge sits 8 pixels plus the scroll bar inside
                                        // the cell, so the name box above ends exactly where this
                                        // count begins.
                                        graphics.drawString("" + item.count, x + this.itemWidth - 8 - ItemList.scrollBarWidth, y, Graphics.TOP | Graphics.RIGHT);
                                    }
                                    else {
                                        TextRenderer.drawNumber(graphics, item.count, x + this.itemWidth - 8 - ItemList.scrollBarWidth, y + (TextUtil.fontHeight - TextRenderer.digitHeight4) / 2, TextRenderer.digitSheet4, TextRenderer.digitWidth4, TextRenderer.digitHeight4, Graphics.TOP | Graphics.RIGHT);
                                    }
                                }
                            }
                            else {
                                final int iconX = x + 4;
                                TextRenderer.drawFrame(graphics, item.icon, item.iconWidth, item.iconHeight, item.iconFrame, iconX, y + (TextUtil.fontHeight - item.iconHeight) / 2, Graphics.TOP | Graphics.LEFT, 0);
                                String s;
                                if (this.showCount == 1) {
                                    s = item.name + " x " + item.count;
                                }
                                else {
                                    s = item.name;
                                }
                                final int textWidth = this.itemWidth - 8 - item.iconWidth - 2 - ItemList.scrollBarWidth;
                                if (TextUtil.font.stringWidth(s) > textWidth) {
                                    TextRenderer.drawText(graphics, s, item.iconWidth + 2 + iconX, y, textWidth, TextUtil.fontHeight, 8, 2, item.color);
                                }
                                else {
                                    graphics.setColor(item.color);
                                    graphics.drawString(s, item.iconWidth + 2 + iconX, y, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                        }
                    }
                    else {
                        // With highlighting off, the selected entry looks like any other.
                        this.paintItem(graphics, this.items[i], x, y);
                    }
                }
                else if (this.selected != i) {
                    this.paintItem(graphics, this.items[i], x, y);
                }
            }
        }
        else {
            for (int j = this.firstRow * this.columns; this.items != null && j < this.items.length && j < this.firstRow * this.columns + this.rows * this.columns; ++j) {
                this.paintItem(graphics, this.items[j], this.posX + this.padding + this.itemWidth * (j % this.columns), this.posY + this.padding + (j - this.firstRow * this.columns) / this.columns * this.itemHeight);
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        if (this.showScrollBar && this.items != null) {
            // Total rows, rounded up: 7 entries in 3 columns make 3 rows.
            int length = this.items.length / this.columns;
            if (this.items.length % this.columns != 0) {
                ++length;
            }
            // The bar is drawn only when rows overflow, which also keeps length - rows above zero
            // for the divide. Thumb size and position are percentages: 10 rows with 4 visible and
            // firstRow 3 give 40 and 50.
            if (length > this.rows) {
                TextRenderer.drawScrollBar(graphics, this.posX + this.width - ItemList.scrollBarWidth - 4, this.posY + 5, this.rows * this.itemHeight - ItemList.spacing, ItemList.scrollBarColor, ItemList.scrollBarBgColor, this.rows * 100 / length, this.firstRow * 100 / (length - this.rows), 3);
            }
        }
    }

    /**
     * Draws an unselected cell at x without the 4-pixel inset used for the selected cell. Long
     * text is not shortened and is cut only by the clip.
     */
    private void paintItem(final Graphics graphics, final GameKeyHandler item, final int x, final int y) {
        graphics.setColor(item.color);
        if (this.mode == 1) {
            if (this.showCount == 1) {
                graphics.drawString(item.name + " x " + item.count, x, y, Graphics.TOP | Graphics.LEFT);
            }
            else {
                graphics.drawString(item.name, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        else if (this.mode == 3) {
            if (this.countOnRight) {
                if (this.showCount == 1) {
                    TextRenderer.drawFrame(graphics, item.icon, item.iconWidth, item.iconHeight, item.iconFrame, x, y + (TextUtil.fontHeight - item.iconHeight) / 2, Graphics.TOP | Graphics.LEFT, 0);
                    graphics.setColor(item.color);
                    graphics.drawString(item.name, item.iconWidth + 2 + x, y, Graphics.TOP | Graphics.LEFT);
                    if (TextRenderer.digitSheet4 == null) {
                        graphics.setColor(item.color);
                        // The count is right-aligned at the cell edge less the scroll bar only, 8
                        // pixels further right than on the selected cell.
                        graphics.drawString("" + item.count, x + this.itemWidth - ItemList.scrollBarWidth, y, Graphics.TOP | Graphics.RIGHT);
                    }
                    else {
                        TextRenderer.drawNumber(graphics, item.count, x + this.itemWidth - ItemList.scrollBarWidth, y + (TextUtil.fontHeight - TextRenderer.digitHeight4) / 2, TextRenderer.digitSheet4, TextRenderer.digitWidth4, TextRenderer.digitHeight4, Graphics.TOP | Graphics.RIGHT);
                    }
                }
            }
            else {
                TextRenderer.drawFrame(graphics, item.icon, item.iconWidth, item.iconHeight, item.iconFrame, x, y + (TextUtil.fontHeight - item.iconHeight) / 2, Graphics.TOP | Graphics.LEFT, 0);
                // Text is clipped to the cell less the icon. Afterwards the list clip from paint
                // is set again, not the clip that was active before.
                graphics.setClip(item.iconWidth + 2 + x, y, this.itemWidth - item.iconWidth, TextUtil.fontHeight);
                if (this.showCount == 1) {
                    graphics.setColor(item.color);
                    graphics.drawString(item.name + " x " + item.count, item.iconWidth + 2 + x, y, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    graphics.setColor(item.color);
                    graphics.drawString(item.name, item.iconWidth + 2 + x, y, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(this.posX, this.posY, this.width - ItemList.scrollBarWidth, this.height + 5);
            }
        }
    }
}
