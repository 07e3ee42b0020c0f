import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemList {
    byte mode;
    public byte showCount;
    private GameKeyHandler[] items;
    private short posX;
    short posY;
    private short width;
    short height;
    short selected = -1;
    byte columns = 1;
    byte rows = 1;
    short itemWidth;
    short itemHeight = (short)(TextUtil.fontHeight + spacing);
    static byte spacing = 5;
    static int scrollBarColor = 689585;
    static int scrollBarBgColor = 2505576;
    private boolean showScrollBar = true;
    private short firstRow;
    boolean highlightSelected = true;
    int padding = 5;
    static short scrollBarWidth = 10;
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

    public final short getSelectedId() {
        if (this.selected >= 0 && this.items != null && this.selected < this.items.length) {
            return this.items[this.selected].speed;
        }
        return 0;
    }

    public final int getItemCount() {
        if (this.items != null) {
            return this.items.length;
        }
        return 0;
    }

    public final void addItem(final String s, final Image image, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        final GameKeyHandler[] old = this.items;
        if (old == null) {
            this.items = new GameKeyHandler[1];
        }
        else {
            this.items = new GameKeyHandler[old.length + 1];
            System.arraycopy(old, 0, this.items, 0, old.length);
        }
        this.items[this.items.length - 1] = new GameKeyHandler(s, image, n, n2, n3, n4, n5, n6);
    }

    public final void clear() {
        this.items = null;
        this.columns = 1;
        this.rows = 1;
        this.firstRow = 0;
    }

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

    public final void handleKey(final int n) {
        if (n == 2) {
            if (this.items != null) {
                if (this.selected > 0) {
                    --this.selected;
                }
                else {
                    this.selected = (short)(this.items.length - 1);
                }
            }
        }
        else if (n == 5) {
            if (this.items != null) {
                if (this.selected < this.items.length - 1) {
                    ++this.selected;
                }
                else {
                    this.selected = 0;
                }
            }
        }
        else if (n == 1) {
            this.selectPrevious(true);
        }
        else if (n == 6) {
            this.selectNext(true);
        }
    }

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
            if (this.selected / this.columns > this.firstRow + this.rows - 1) {
                this.firstRow = (short)(this.selected / this.columns - this.rows + 1);
            }
            for (int i = this.firstRow * this.columns; this.items != null && i < this.items.length && i < this.firstRow * this.columns + this.rows * this.columns; ++i) {
                final int n = this.posX + this.padding + this.itemWidth * (i % this.columns);
                final int n2 = this.posY + this.padding + (i - this.firstRow * this.columns) / this.columns * this.itemHeight;
                if (this.selected == i) {
                    if (this.highlightSelected) {
                        final GameKeyHandler item = this.items[i];
                        final int y = n2;
                        final int x = n;
                        final GameKeyHandler item2 = item;
                        final Graphics graphics2 = graphics;
                        final ItemList list = this;
                        GameView.paintPanel(graphics2, x, y, list.itemWidth - ItemList.scrollBarWidth, TextUtil.fontHeight);
                        if (list.mode == 1) {
                            String s;
                            if (list.showCount == 1) {
                                s = item2.name + " x " + item2.level;
                            }
                            else {
                                s = item2.name;
                            }
                            final int n3 = x + 4;
                            final int n4 = list.itemWidth - 8 - ItemList.scrollBarWidth;
                            if (TextUtil.font.stringWidth(s) > n4) {
                                TextRenderer.drawText(graphics2, s, n3, y, n4, TextUtil.fontHeight, 8, 2, item2.color);
                            }
                            else {
                                graphics2.setColor(item2.color);
                                graphics2.drawString(s, n3, y, 20);
                            }
                        }
                        else if (list.mode == 3) {
                            if (list.countOnRight) {
                                if (list.showCount == 1) {
                                    final int n5 = x + 4;
                                    TextRenderer.drawFrame(graphics2, item2.image, item2.x, item2.y, item2.frameCount, n5, y + (TextUtil.fontHeight - item2.y) / 2, 20, 0);
                                    final String name = item2.name;
                                    int n6 = list.itemWidth - 8 - item2.x - 2 - ItemList.scrollBarWidth;
                                    if (TextRenderer.digitSheet4 != null) {
                                        n6 -= 4 + TextRenderer.digitWidth4 * TextRenderer.digitCount(item2.level);
                                    }
                                    else {
                                        n6 -= 4 + TextUtil.font.stringWidth("" + item2.level);
                                    }
                                    if (TextUtil.font.stringWidth(name) > n6) {
                                        TextRenderer.drawText(graphics2, name, item2.x + 2 + n5, y, n6, TextUtil.fontHeight, 8, 2, item2.color);
                                    }
                                    else {
                                        graphics2.setColor(item2.color);
                                        graphics2.drawString(name, item2.x + 2 + n5, y, 20);
                                    }
                                    if (TextRenderer.digitSheet4 == null) {
                                        graphics2.setColor(item2.color);
                                        graphics2.drawString("" + item2.level, x + list.itemWidth - 8 - ItemList.scrollBarWidth, y, 24);
                                    }
                                    else {
                                        TextRenderer.drawNumber(graphics2, item2.level, x + list.itemWidth - 8 - ItemList.scrollBarWidth, y + (TextUtil.fontHeight - TextRenderer.digitHeight4) / 2, TextRenderer.digitSheet4, TextRenderer.digitWidth4, TextRenderer.digitHeight4, 24);
                                    }
                                }
                            }
                            else {
                                final int n7 = x + 4;
                                TextRenderer.drawFrame(graphics2, item2.image, item2.x, item2.y, item2.frameCount, n7, y + (TextUtil.fontHeight - item2.y) / 2, 20, 0);
                                String s2;
                                if (list.showCount == 1) {
                                    s2 = item2.name + " x " + item2.level;
                                }
                                else {
                                    s2 = item2.name;
                                }
                                final int n8 = list.itemWidth - 8 - item2.x - 2 - ItemList.scrollBarWidth;
                                if (TextUtil.font.stringWidth(s2) > n8) {
                                    TextRenderer.drawText(graphics2, s2, item2.x + 2 + n7, y, n8, TextUtil.fontHeight, 8, 2, item2.color);
                                }
                                else {
                                    graphics2.setColor(item2.color);
                                    graphics2.drawString(s2, item2.x + 2 + n7, y, 20);
                                }
                            }
                        }
                    }
                    else {
                        this.paintItem(graphics, this.items[i], n, n2);
                    }
                }
                else if (this.selected != i) {
                    this.paintItem(graphics, this.items[i], n, n2);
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
            int length = this.items.length / this.columns;
            if (this.items.length % this.columns != 0) {
                ++length;
            }
            if (length > this.rows) {
                TextRenderer.drawScrollBar(graphics, this.posX + this.width - ItemList.scrollBarWidth - 4, this.posY + 5, this.rows * this.itemHeight - ItemList.spacing, ItemList.scrollBarColor, ItemList.scrollBarBgColor, this.rows * 100 / length, this.firstRow * 100 / (length - this.rows), 3);
            }
        }
    }

    private void paintItem(final Graphics graphics, final GameKeyHandler item, final int n, final int n2) {
        graphics.setColor(item.color);
        if (this.mode == 1) {
            if (this.showCount == 1) {
                graphics.drawString(item.name + " x " + item.level, n, n2, 20);
            }
            else {
                graphics.drawString(item.name, n, n2, 20);
            }
        }
        else if (this.mode == 3) {
            if (this.countOnRight) {
                if (this.showCount == 1) {
                    TextRenderer.drawFrame(graphics, item.image, item.x, item.y, item.frameCount, n, n2 + (TextUtil.fontHeight - item.y) / 2, 20, 0);
                    graphics.setColor(item.color);
                    graphics.drawString(item.name, item.x + 2 + n, n2, 20);
                    if (TextRenderer.digitSheet4 == null) {
                        graphics.setColor(item.color);
                        graphics.drawString("" + item.level, n + this.itemWidth - ItemList.scrollBarWidth, n2, 24);
                    }
                    else {
                        TextRenderer.drawNumber(graphics, item.level, n + this.itemWidth - ItemList.scrollBarWidth, n2 + (TextUtil.fontHeight - TextRenderer.digitHeight4) / 2, TextRenderer.digitSheet4, TextRenderer.digitWidth4, TextRenderer.digitHeight4, 24);
                    }
                }
            }
            else {
                TextRenderer.drawFrame(graphics, item.image, item.x, item.y, item.frameCount, n, n2 + (TextUtil.fontHeight - item.y) / 2, 20, 0);
                graphics.setClip(item.x + 2 + n, n2, this.itemWidth - item.x, TextUtil.fontHeight);
                if (this.showCount == 1) {
                    graphics.setColor(item.color);
                    graphics.drawString(item.name + " x " + item.level, item.x + 2 + n, n2, 20);
                }
                else {
                    graphics.setColor(item.color);
                    graphics.drawString(item.name, item.x + 2 + n, n2, 20);
                }
                graphics.setClip(this.posX, this.posY, this.width - ItemList.scrollBarWidth, this.height + 5);
            }
        }
    }
}
