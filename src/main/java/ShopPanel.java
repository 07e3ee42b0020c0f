/*
 * Runs a shop screen in one of four modes: 1 buys items, 2 sells items and materials, 3 buys
 * equipment, 4 sells equipment. loadImages turns either the static shop tables parsed from
 * /bin/shop.txt or the player's bags into the items rows, and refreshList copies those rows into
 * an ItemList widget. handleKey moves between the goods list (state 0) and quantity selection
 * (state 1) and raises confirmation dialogs, while buy and sell apply the chosen count to
 * GameData. mode and shopId must be set before loadImages, and selected is copied from the
 * widget's selection and used to index items.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The two shop tables are static, so they are parsed once and shared by every panel; mode and
 * state are package-visible and are read throughout paint and handleKey.
 */
public final class ShopPanel {

    // 物品商店数据 [商店][0=商店编号, 1=商品编号列表]
    private static short[][][]  itemTable;
    // 装备商店数据 [商店][0=商店编号, 1=商品编号列表]
    private static short[][][]  equipTable;

    // 当前商店编号
    public byte         shopId;

    // 可显示的商品列表 [index][0=商品Id, 1=单价, 2=数量, 3=类型(1物品/2材料)或装备uid]
    private int[][]     items;

    // 购买/出售数量
    public short        count   = 1;

    // 1=买物品, 2=卖物品, 3=买装备, 4=卖装备
    byte                mode;

    // 0=商品列表, 1=选择数量
    byte                state;

    // 当前选择的商品索引
    private short selected = 0;

    // 商品列表控件
    private ItemList list;

    // 数量选择箭头图片
    private Image quantityArrows;
    // 列表翻页箭头图片
    private Image pageArrows;
    // 标题图片
    private Image titleImage;

    /**
     * Sets up the screen before the first paint and must run after mode and shopId are set,
     * because both the goods list and the title choice read them. The image cache is cleared
     * before and after loading when Config.autoClearCache is on.
     */
    public final void loadImages() {
        if (Config.autoClearCache) {
            ImageLoader.clearCache();
        }
        // items must be built before refreshList at the end of this method, because refreshList
        // only mirrors the rows already in items.
        this.buildItemList();
        TextRenderer.loadNumberImages(4);
        this.quantityArrows = TextRenderer.loadImage(this.quantityArrows,
                "/sys/arrow05.png");
        this.pageArrows = TextRenderer.loadImage(this.pageArrows,
                "/sys/arrow02.png");
        // The title loads only while titleImage is null, so a reused panel keeps the title picked
        // by the mode it had first.
        if (this.titleImage == null) {
            // 装备商店与物品商店使用不同的标题
            int tid = 9;
            // Modes 3 and 4 are the equipment modes and get title 8; modes 1 and 2 keep title 9.
            if (this.mode > 2) {
                tid = 8;
            }
            this.titleImage = ImageLoader.load("/sys/s_w" + tid + ".png", 1);
        }
        GameView.bagLabels = TextRenderer.loadImage(GameView.bagLabels,
                "/sys/wenzi12.png");
        GameView.goldCoinImage = TextRenderer.loadImage(GameView.goldCoinImage,
                "/battle/pics/s_d3.png");
        TextRenderer.loadNumberImages(1);
        // Resetting selected to 0 matches refreshList, which sets the widget selection to 0
        // whenever the list has entries.
        selected = 0;
        this.refreshList();
        if (Config.autoClearCache) {
            ImageLoader.clearCache();
        }
    }

    /**
     * 根据商店编号查找商店数据索引, 找不到返回 -1
     */
    private short indexOf(int id) {
        // Only the two buy modes have shop tables, so modes 2 and 4 always get -1. An id of zero
        // or less returns -1 without scanning. The first shop whose id row starts with id wins if
        // ids repeat.
        if (this.mode == 1) {
            for (int idx = 0; id > 0 && itemTable != null && idx < itemTable.length; ++idx) {
                if (itemTable[idx][0][0] == id) {
                    return (short) idx;
                }
            }
            return -1;

        }
        if (this.mode == 3) {
            for (int idx = 0; id > 0 && equipTable != null
                    && idx < equipTable.length; ++idx) {
                if (equipTable[idx][0][0] == id) {
                    return (short) idx;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * 根据模式生成商品列表
     */
    private void buildItemList() {
        // 买物品: 商店出售的物品
        if (this.mode == 1) {
            // Item data and the shop tables must be loaded before indexOf can look up the shop.
            GameData.loadItemData();
            loadShopData();
            short shopIndex;
            // An unknown shop returns early and leaves items as it was, either null or the rows
            // from an earlier build.
            if ((shopIndex = indexOf(shopId)) < 0) {
                return;
            }
            short[] goods = itemTable[shopIndex][1];
            if (goods != null) {
                // One row is allocated per listed good. A good whose id is not in the item data is
                // skipped and its row stays zero-filled.
                items = new int[goods.length][4];
                for (short i = 0; i < goods.length; ++i) {
                    short index;
                    if ((index = GameData.findItemIndex(goods[i])) < 0) {
                        continue;
                    }
                    items[i][0] = goods[i];
                    items[i][1] = GameData.itemPrices[index];
                    
                    // Prices rise by 20% while a battle screen exists, using integer math: a price
                    // of 57 becomes 57 + 1140 / 100 = 57 + 11 = 68.
                    if (Game.instance.world.battleScreen != null) {
                        // 价格上浮 20%
                        items[i][1] += items[i][1] * 20 / 100;
                    }
                    // Column 2 is the quantity on offer and is fixed at 1 for bought goods; the
                    // real quantity comes from count.
                    items[i][2] = 1;
                }
            }

            return;
        }
        // 买装备: 商店出售的装备
        if (this.mode == 3) {
            // Equipment rows are built like item rows, but they get no battle markup.
            EquipData.loadData();
            loadShopData();
            short shopIndex;
            if ((shopIndex = indexOf(shopId)) < 0) {
                return;
            }
            short[] goods = equipTable[shopIndex][1];
            if (goods != null) {
                items = new int[goods.length][4];
                for (short i = 0; i < goods.length; ++i) {
                    short equipIndex;
                    if ((equipIndex = EquipData.indexOfId(goods[i])) < 0) {
                        continue;
                    }
                    items[i][0] = goods[i];
                    // The buy price comes from EquipData.buyPrices, while the selling modes use
                    // separate sell-price tables.
                    items[i][1] = EquipData.buyPrices[equipIndex];
                    items[i][2] = 1;
                }

            }
            return;
        }
        // 卖物品: 包裹中的物品和材料
        if (this.mode == 2) {
            // items is cleared first, so an empty bag leaves it null instead of showing stale
            // rows.
            GameData.loadItemData();
            items = null;
            Vector vector = new Vector();
            if (GameData.itemBag != null) {
                for (short i = 0; i < GameData.itemBag.length; ++i) {
                    short itemId;
                    short money;
                    short itemIndex;
                    // Only items whose sell price is above zero are listed. Column 2 holds the
                    // stack size from the bag, and column 3 = 1 marks an entry from the item bag.
                    if ((itemIndex = GameData.findItemIndex(itemId = GameData.itemBag[i][0])) >= 0
                            && (money = GameData.itemSellPrices[itemIndex]) > 0) {
                        // The unlocked feature adds half the price with integer division, so 15
                        // becomes 15 + 7 = 22. The compound assignment narrows back to short.
                        if (ShopScreen.featureFourUnlocked) {
                            money += money / 2;
                        }
                        short count = GameData.itemBag[i][1];
                        vector.addElement(new int[]{itemId, money, count, 1});
                    }
                }
            }

            // Every material in the stuff bag is listed, with no price check. Column 3 = 2 marks
            // it so that refreshList, paint and sell look in the material tables.
            for (short j = 0; GameData.stuffBag != null && j < GameData.stuffBag.length; ++j) {
                short itemId;
                short money = GameData.materialSellPrices[GameData
                        .findMaterialIndex(itemId = GameData.stuffBag[j][0])];
                
                if (ShopScreen.featureFourUnlocked) {
                    money += money / 2;
                }

                vector.addElement(new int[]{
                    itemId, money, GameData.stuffBag[j][1], 2});
            }

            // Vector.copyInto places the collected row arrays directly into the new outer array,
            // so the order matches the bag order: items first, then materials.
            if (vector.size() > 0) {
                items = new int[vector.size()][4];
                vector.copyInto(items);
            }
            return;
        }
        // 卖装备: 包裹中的装备
        if (this.mode == 4) {
            EquipData.loadData();
            this.items = null;
            Vector vector = new Vector();
            // Every slot of equipBag is walked, and each piece in it becomes its own row.
            for (int slot = 0; GameData.equipBag != null && slot < GameData.equipBag.length; ++slot) {
                for (int i = 0; GameData.equipBag[slot] != null
                        && i < GameData.equipBag[slot].length; ++i) {
                    short equipIndex;
                    if ((equipIndex = EquipData
                            .indexOfId(GameData.equipBag[slot][i].itemId)) >= 0) {
                        short money = EquipData.sellPrices[equipIndex];
                        byte quality;
                        // 按品质调整售价
                        if ((quality = GameData.equipBag[slot][i].quality) == 1) {
                            money /= 2;
                        } else if (quality == 3) {
                            money += money / 2;
                        }
                        if (ShopScreen.featureFourUnlocked) {
                            money += money / 2;
                        }

                        // Column 2 is always 1 because each piece is sold singly. Column 3 holds
                        // the piece's serial, so sell and paint can find that exact piece again.
                        vector.addElement(new int[]{GameData.equipBag[slot][i].itemId,
                            money, 1, GameData.equipBag[slot][i].serial});

                    }
                }
            }
            
            if (vector.size() > 0) {
                items = new int[vector.size()][4];
                vector.copyInto(items);
            }
        }
    }

    /**
     * 读取 /bin/shop.txt 中的商店数据
     */
    private static void loadShopData() {
        // The early return happens only when both tables exist; if either section is missing from
        // the file, the file is read and parsed again on each call.
        if (itemTable != null && equipTable != null) {
            return;
        }
        
        String text;
        String[][] rows;
        // Parses the block between "item:" and "end" as tab-separated rows. Column 0 is a comma
        // list whose first value is the shop id that indexOf matches, and column 1 is the comma
        // list of goods ids.
        if ((rows = TextUtil.parseTable(
                text = TextUtil.readText("/bin/shop.txt"), "item:", "end", null, "\t")) != null) {
            itemTable = new short[rows.length][2][];

            for (int i = 0; i < rows.length; ++i) {
                itemTable[i] = new short[2][];
                
                itemTable[i][0] = TextUtil.splitShorts(rows[i][0], ",");
                itemTable[i][1] = TextUtil.splitShorts(rows[i][1], ",");
            }
        }
        
        // The same text is parsed a second time for the "equip:" block. This relies on text having
        // been read in the condition above.
        if ((rows = TextUtil.parseTable(text, "equip:",
                "end", null, "\t")) != null) {
            equipTable = new short[rows.length][2][];
            
            for (int i = 0; i < rows.length; ++i) {
                equipTable[i] = new short[2][];
                equipTable[i][0] = TextUtil.splitShorts(rows[i][0], ",");
                equipTable[i][1] = TextUtil.splitShorts(rows[i][1], ",");
            }

        }
    }

    /**
     * 刷新商品列表控件
     */
    private void refreshList() {
        // The widget is created once and reused: later calls clear it, so its display mode from
        // Config is set only on creation.
        try {
            if (this.list == null) {
                this.list = new ItemList();
                
                this.list.mode = Config.defaultItemType;
            } else {
                this.list.clear();
            }
            // 只有卖物品时显示数量
            if (this.mode == 1 || this.mode == 3 || this.mode == 4) {
                this.list.showCount = 0;
            } else if (this.mode == 2) {
                this.list.showCount = 1;
            }
            
            
            Image icon = null;
            byte iconW = 0;
            byte iconH = 0;
            byte iconFrame = 0;
            for (short i = 0; this.items != null && i < this.items.length; ++i) {
                short materialIndex = 0;
                // Rows whose item id is not found add nothing to the widget, so the widget can
                // hold fewer entries than items has rows.
                if (this.mode == 1) {
                    short index;
                    if ((index = GameData.findItemIndex(this.items[i][0])) >= 0) {
                        byte iconType;
                        icon = EquipData.getIcon(
                                iconType = GameData.itemIcons[index][0]);
                        iconW = EquipData.getIconSize(iconType)[0];
                        iconH = EquipData.getIconSize(iconType)[1];
                        // Icon frame numbers in the tables are 1-based and are turned into the
                        // 0-based frame used for drawing.
                        iconFrame = (byte) (GameData.itemIcons[index][1] - 1);
                        
                        this.list.addItem(GameData.itemNames[index], icon, iconW, iconH, iconFrame, this.items[i][0],
                                this.items[i][2],
                                0x373737);

                    }
                } else if (this.mode == 2) {//出售
                    short index = -1;

                    // Column 3 chooses the lookup: 1 searches the item tables and 2 searches the
                    // material tables.
                    if (this.items[i][3] == 1) {
                        index = GameData.findItemIndex(this.items[i][0]);
                    } else if (this.items[i][3] == 2) {
                        materialIndex = GameData.findMaterialIndex(this.items[i][0]);
                    }

                    if (this.items[i][3] == 1) { //GameData.itemBag
                        if (index >= 0) {
                            byte iconType = GameData.itemIcons[index][0];
                            icon = EquipData.getIcon(iconType);
                            iconW = EquipData.getIconSize(iconType)[0];
                            iconH = EquipData.getIconSize(iconType)[1];
                            iconFrame = (byte) (GameData.itemIcons[index][1] - 1);
                        }

                    } else if (this.items[i][3] == 2) { //GameData.stuffBag
                        byte iconType = GameData.materialIcons[materialIndex][0];
                        icon = EquipData.getIcon(iconType);
                        iconW = EquipData.getIconSize(iconType)[0];
                        iconH = EquipData.getIconSize(iconType)[1];
                        iconFrame = (byte) (GameData.materialIcons[materialIndex][1] - 1);

                    }

                    if (this.items[i][3] == 1) {
                        if (index >= 0) {
                            this.list.addItem(GameData.itemNames[index], icon, iconW, iconH, iconFrame, this.items[i][0],
                                    this.items[i][2],
                                    0x373737);

                        }
                    } else if (this.items[i][3] == 2) {
                        // Materials of grade 1 or less use the default grey 0x373737. Higher
                        // grades pick QUALITY_COLORS[grade - 1], so grade 3 uses entry 2.
                        if (GameData.materialGrades[materialIndex] <= 1) {
                            this.list.addItem(GameData.materialNames[materialIndex], icon, iconW, iconH, iconFrame, this.items[i][0],
                                    this.items[i][2],
                                    0x373737);
                        } else {
                            // 按材料等级着色
                            this.list.addItem(GameData.materialNames[materialIndex], icon, iconW, iconH, iconFrame, this.items[i][0],
                                    this.items[i][2],
                                    EquipData.QUALITY_COLORS[GameData.materialGrades[materialIndex] - 1]);
                        }
                    }

                } else {
                    short index;
                    // The remaining modes list equipment: both read the icon and name through the
                    // equipment index, and only mode 4 changes the colour.
                    if ((this.mode == 3 || this.mode == 4) &&
                            (index = EquipData.indexOfId(this.items[i][0])) >= 0) {
                        byte iconType = EquipData.iconInfo[index][0];

                        icon = EquipData.getIcon(iconType);
                        iconW = EquipData.getIconSize(iconType)[0];
                        iconH = EquipData.getIconSize(iconType)[1];
                        iconFrame = (byte) (EquipData.iconInfo[index][1] - 1);

                        int color = 0x373737;

                        // 卖装备时按装备品质着色
                        if (this.mode == 4) {
                            // When selling, the colour comes from the bag piece found by the
                            // serial in column 3, not from the equipment type.
                            EquipData equip = GameData.findEquipById(this.items[i][3]);

                            color = EquipData.QUALITY_COLORS[equip.quality - 1];
                        }
                        this.list.addItem(EquipData.itemNames[index], icon, iconW, iconH,
                                iconFrame, this.items[i][0],
                                this.items[i][2],
                                color);
                    }
                }
            }
            // The first entry is selected whenever the list is not empty.
            if (this.list.getItemCount() > 0) {
                this.list.selected = 0;
            }
        } catch (Exception ex) {
            // Any exception is printed and swallowed, which can leave the widget only partly
            // filled.
            ex.printStackTrace();
        }
    }

    /**
     * 绘制商店界面
     */
    public final void paint(Graphics g) {
        // While the quick-buy screen is open, the shop itself is not drawn and the sub-screen at
        // the end of this method paints instead.
        if (!Game.instance.world.quickBuyOpen) {
            try {
                // 背景
                short footerHeight = (short) ((TextUtil.lineHeight << 1) - 6);
                // ry is first the height of the middle area: screen height minus the footer, the
                // 30-pixel header and topOffset. For example, 320 - 26 - 30 - 0 = 264.
                short ry = (short) (Game.instance.screenHeight
                        - footerHeight - 30 - GameView.topOffset);
                short middleTop = (short) (30 + GameView.topOffset);
                short footerTop = (short) (Game.instance.screenHeight - footerHeight);
                GameView.paintBackdrop(g, 30, ry, footerHeight, middleTop, footerTop);

                if (this.titleImage != null) {
                    g.drawImage(this.titleImage, Game.instance.screenWidth >> 1, 10 + GameView.topOffset, Graphics.TOP | Graphics.HCENTER);
                }
                byte listX = (byte) (5 + GameView.borderMargin);
                byte listY = (byte) (35 + GameView.topOffset);

                this.list.setPosition(listX, listY);

                // 按可用区域计算列表的行列数和尺寸
                short cellSize = (short) (6 * TextUtil.charWidth);
                // The list gets the same margin on both sides, so its width is the screen width
                // minus twice listX.
                short listWidth = (short) (Game.instance.screenWidth - listX * 2);
                short listHeight = (short) (ry - 5 - 45);
                // Columns are the usable width divided by a cell of six characters. For example, a
                // width of 230 with padding 4 and a scroll bar of 6 leaves 216; with charWidth 12
                // that is 216 / 72 = 3 columns, and the item width is then 216 / 3 = 72.
                this.list.setColumns(
                        (listWidth - (2 * this.list.padding + ItemList.scrollBarWidth))
                        / cellSize);
                this.list.setItemWidth(
                        (listWidth - (2 * this.list.padding + ItemList.scrollBarWidth))
                        / this.list.columns);
                // Rows come from the height left after 50 pixels are taken from ry, divided by the
                // widget's item height.
                this.list.setRows(
                        (listHeight - 2 * this.list.padding + ItemList.spacing) / this.list.itemHeight);

                // The size is rebuilt from whole cells plus padding and scroll bar, so the widget
                // fits its rows and columns exactly instead of the raw area.
                this.list.setSize(
                        this.list.itemWidth * this.list.columns + 2 * this.list.padding + ItemList.scrollBarWidth,
                        this.list.itemHeight * this.list.rows + 2 * this.list.padding);

                this.list.paint(g);

                // ry is reused as the y of the separator line above the money display.
                ry = (short) (Game.instance.screenHeight - footerHeight - 45);
                TextRenderer.drawLine(g, listX, ry, Game.instance.screenWidth - listX * 2);

                // 当前银两
                if (GameView.bagLabels != null) {
                    // The coin is drawn left of centre; frame 1 of the two-row label sheet and the
                    // money figure follow to the right of centre.
                    g.drawImage(GameView.goldCoinImage, Game.instance.screenWidth / 2 - GameView.bagLabels.getWidth() + 2, ry - 3, Graphics.TOP | Graphics.LEFT);
                    TextRenderer.drawFrame(g, GameView.bagLabels,
                            GameView.bagLabels.getWidth(), GameView.bagLabels.getHeight() >> 1,
                            1, Game.instance.screenWidth / 2 + 5, ry + 8, Graphics.TOP | Graphics.LEFT, 0);

                    TextRenderer.drawNumber(g, GameData.money, Game.instance.screenWidth /
                            2 + GameView.bagLabels.getWidth() + 7, ry + 12, TextRenderer.digitSheet1,
                            TextRenderer.digitWidth1, TextRenderer.digitHeight1, Graphics.TOP | Graphics.LEFT);
                }

                // The page-arrow sheet stacks two frames: frame 0 is drawn above the list and
                // frame 1 below it.
                if (this.pageArrows != null) {
                    // 列表上下的翻页箭头
                    byte width;
                    short x = (short) (Game.instance.screenWidth / 2);
                    byte inset = (byte) Game.instance.sideInset;

                    byte arrowH;
                    TextRenderer.drawFrame(g, this.pageArrows, width = (byte) this.pageArrows.getWidth(),
                            arrowH = (byte) (this.pageArrows.getHeight() >> 1),
                            0, x, 30 + arrowH / 2 + GameView.topOffset - inset, Graphics.BOTTOM | Graphics.HCENTER, 0);
                    TextRenderer.drawFrame(g, this.pageArrows, width, arrowH,
                            1, x, ry - width / 2 - GameView.topOffset + inset, Graphics.TOP | Graphics.HCENTER, 0);
                }

                // 绘制选中项
                byte x = (byte) (10 + GameView.borderMargin);
                // ry becomes the bottom edge of the row that shows the selected entry, quantity
                // and total price.
                ry = (short) (Game.instance.screenHeight - footerHeight - 5);
                // selected is checked against items.length before any row is read, so an
                // out-of-range selection draws nothing here.
                if (this.items != null && this.selected < this.items.length) {
                    Image itemImg = null;

                    short index = 0;
                    byte iconW = 0;
                    byte iconH = 0;
                    short iconFrame = 0;
                    String name = "";
                    if (this.mode == 1 || this.mode == 2) {//购买或出售

                        // A material row (column 3 = 2) is only drawn in the selling mode; in the
                        // other case of this branch, column 3 is read as a plain item.
                        if (this.items[this.selected][3] == 2) { //stuffItem
                            if (this.mode == 2 && this.items[this.selected][3] == 2) {
                                index = GameData.findMaterialIndex(this.items[this.selected][0]);
                                byte iconType = GameData.materialIcons[index][0];
                                itemImg = EquipData.getIcon(iconType);

                                iconW = EquipData.getIconSize(iconType)[0];
                                iconH = EquipData.getIconSize(iconType)[1];
                                iconFrame = (short) (GameData.materialIcons[index][1] - 1);
                                name = GameData.materialNames[index];
                            }


                        } else {//basicItem
                            index = GameData.findItemIndex(this.items[this.selected][0]);
                            if (index >= 0) {
                                byte iconType = GameData.itemIcons[index][0];
                                itemImg = EquipData.getIcon(iconType);

                                iconW = EquipData.getIconSize(iconType)[0];
                                iconH = EquipData.getIconSize(iconType)[1];
                                iconFrame = (short) (GameData.itemIcons[index][1] - 1);
                                name = GameData.itemNames[index];
                            }
                        }
                    }
                    
                    else {
                        if (this.mode == 3 || this.mode == 4) {
                            index = EquipData.indexOfId(this.items[this.selected][0]);
                            if (index >= 0) {
                                byte iconType = EquipData.iconInfo[index][0];
                                itemImg = EquipData.getIcon(iconType);
                                iconW = EquipData.getIconSize(iconType)[0];
                                iconH = EquipData.getIconSize(iconType)[1];
                                iconFrame = (short) (EquipData.iconInfo[index][1] - 1);
                                name = EquipData.itemNames[index];
                            }
                        }
                    }
                    // The name is drawn only when an icon was found, placed 3 pixels after the
                    // icon's width.
                    if (itemImg != null) {
                        TextRenderer.drawFrame(g, itemImg, iconW, iconH, iconFrame, x, ry - (TextUtil.lineHeight - iconH) / 2, Graphics.BOTTOM | Graphics.LEFT, 0);

                        g.setColor(0x373737);

                        g.drawString(name, x + iconW + 3, ry, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }

                // 数量选择
                if (this.mode != 4) {
                    if (TextRenderer.digitSheet1 != null) {
                        // numberWidth is digits times digit width, and it sets how far right the
                        // second arrow sits so that it clears the number.
                        byte numberWidth = (byte) (TextRenderer.digitCount(this.count)
                                * TextRenderer.digitWidth1);
                        byte width = (byte) (this.quantityArrows.getWidth() >> 1);
                        byte height = (byte) this.quantityArrows.getHeight();

                        short centerX = (short) (Game.instance.screenWidth >> 1);
                        byte inset = (byte) Game.instance.sideInset;
                        if (this.state == 1) {
                            TextRenderer.drawFrame(g, this.quantityArrows, width, height, 0, centerX - inset, ry, Graphics.BOTTOM | Graphics.LEFT, 0);
                            TextRenderer.drawNumber(g, this.count, centerX + width + 2, ry, TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1,
                                    Graphics.BOTTOM | Graphics.LEFT);
                            TextRenderer.drawFrame(g, this.quantityArrows, width, height, 1,
                                    centerX + inset + (width << 1) + numberWidth + 4, ry, Graphics.BOTTOM | Graphics.RIGHT, 0);

                        }
                    }

                }
                // 总价
                if (this.items != null && this.selected < this.items.length) {
                    // The total uses count only in state 1; in the list state it shows the unit
                    // price.
                    short quantity = this.state == 1 ? this.count : 1;

                    TextRenderer.drawNumber(g, this.items[this.selected][1] * quantity,
                            Game.instance.screenWidth - x, ry, TextRenderer.digitSheet1,
                            TextRenderer.digitWidth1, TextRenderer.digitHeight1, Graphics.BOTTOM | Graphics.RIGHT);
                }

                // 商品说明
                StringBuffer desc = new StringBuffer();
                if (this.items != null && this.selected < this.items.length
                        && (this.state == 0 || this.state == 1)) {
                    if (this.mode == 1) {

                        short index;
                        if ((index = GameData.findItemIndex(this.items[this.selected][0])) >= 0) {
                            // A price of zero or less marks the item as not for sale; the
                            // description is appended either way.
                            if (this.items[this.selected][1] > 0) {
                                desc.append(GameData.itemDescriptions[index]);

                            } else {
                                desc.append(GameData.itemDescriptions[index]);
                                desc.append("(非卖品)");

                            }

                            // Buy mode also reports how many of this item the bag already holds.
                            short total = GameData.countItemInBag(this.items[this.selected][0]);
                            desc.append(new StringBuffer().append("（当前包裹中有 ").append(total).append(" 个）").toString());

                        }

                    } else if (this.mode == 2) {

                        if (this.items[this.selected][3] == 1) { //GameData.itemBag
                            short index;
                            if ((index = GameData.findItemIndex(this.items[this.selected][0])) >= 0) {
                                if (this.items[this.selected][1] > 0) {
                                    desc.append(
                                            GameData.itemDescriptions[index]);
                                } else {
                                    desc.append(GameData.itemDescriptions[index]);
                                    desc.append("(非卖品)");

                                }
                            }
                        } else if (this.items[this.selected][3] == 2) {//material
                            short index2 = GameData.findMaterialIndex(this.items[this.selected][0]);
                            desc.append(
                                    GameData.materialDescriptions[index2]);
                        }
                    } else if (this.mode == 3) {

                        short index;
                        if ((index = EquipData
                                .indexOfId(this.items[this.selected][0])) >= 0) {
                            desc.append(EquipData.describeItem(index));

                            // For equipment bought from the shop, the held count comes from
                            // GameData.countEquipped.
                            short total = (short) GameData
                                    .countEquipped(this.items[this.selected][0]);
                            desc.append(new StringBuffer().append("（当前包裹中有 ").append(total).append(" 个）").toString());

                        }

                    } else if (this.mode == 4) {
                        // When selling equipment, the description comes from the exact bag piece
                        // found by its serial.
                        EquipData equip = GameData.findEquipById(this.items[this.selected][3]);
                        desc.append(equip.buildDescription(null, 1));
                    }
                }

                // The description is painted in the footer even when it is empty.
                GameView.paintCenteredText(g, desc.toString(), footerTop);

                // Softkey labels are drawn unless the HUD is hidden.
                if (!Game.instance.hudHidden) {
                    GameView.paintSoftkeys(g);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return;
        }
        // 子界面
        if (Game.instance.world.quickBuy != null) {
            Game.instance.world.quickBuy.paint(g);
            return;
        }

    }

    /**
     * 处理按键
     */
    public final void handleKey(int keyCode) {
        // Every key goes either to the quick-buy screen or to the shop's two-state handler; any
        // exception is printed and swallowed.
        try {
            if (Game.instance.world.quickBuyOpen) {
                // 交给子界面处理
                if (Game.instance.world.quickBuy == null) {
                    return;
                }

                Game.instance.world.quickBuy.handleKeyInput(keyCode);
            } else {

                // TextRenderer.reset runs on every key handled by the shop itself.
                TextRenderer.reset();
                if (this.state != 0) {
                    if (this.state == 1) {
                        // 选择数量
                        if (this.mode != 4) {
                            // The confirm keys first check, in the buy modes, that count times
                            // unit price fits the money held.
                            if (keyCode == KeyCode.leftSoft || keyCode == Canvas.FIRE) {

                                if (this.mode == 1 || this.mode == 3) {
                                    // For example, a count of 3 at 120 each needs 360; with less
                                    // money the shortage dialog opens and the confirmation is
                                    // skipped.
                                    if (this.count * this.items[this.selected][1] > GameData.money) {
                                        String message = "银两不够";
                                        int dialogMode = 0;
                                        int action = 0;
                                        // Outside battle, the shortage dialog offers a quick money
                                        // purchase (dialog mode 1, action 2); in battle it is a
                                        // plain notice.
                                        if (Game.instance.world.battleScreen == null) {
                                            message = new StringBuffer().append(message)
                                                    .append("，是否便捷购买银两？").toString();
                                            dialogMode = 1;
                                            action = 2;
                                        }
                                        
                                        Game.instance.showDialog(message, (byte) dialogMode, action);
                                        return;
                                    }
                                    
                                }
                                StringBuffer sb = new StringBuffer();
                                sb.append("一共").append(this.items[this.selected][1] * this.count)
                                        .append("银两");

                                if (this.mode == 1 || this.mode == 3) {

                                    sb.append("，是否购买？");

                                } else if (this.mode == 2) {
                                    sb.append("，是否卖出？");
                                }
                                
                                // Only a dialog with mode 1 and action 8 is raised; this method
                                // changes no money or bags itself.
                                Game.instance.showDialog(sb.toString(), (byte) 1, 8);
                               
                            } else if (keyCode == Canvas.LEFT) {
                                // The count never drops below 1.
                                if (this.count > 1) {
                                    --this.count;
                                }

                            } else if (keyCode == Canvas.RIGHT) {
                                if (this.mode == 1 || this.mode == 3) {
                                    // The count rises only if one more unit is still affordable;
                                    // otherwise the same shortage dialog appears and the count
                                    // stays.
                                    if ((this.count + 1) * this.items[this.selected][1] <= GameData.money) {
                                        ++this.count;
                                        
                                    } else {
                                        String message = "银两不够";
                                        int dialogMode = 0;
                                        int action = 0;
                                        if (Game.instance.world.battleScreen == null) {
                                            message = new StringBuffer().append(message)
                                                    .append("，是否便捷购买银两？").toString();
                                            dialogMode = 1;
                                            action = 2;
                                        }
                                        Game.instance.showDialog(message, (byte) dialogMode, action);
                                    }
                                } else if (this.mode == 2 && this.count < this.items[this.selected][2]) {
                                    // 卖出数量不超过持有数量
                                    ++this.count;
                                }
                            }
                        }

                        // The right softkey leaves quantity selection and resets count to 1; this
                        // check also runs in mode 4.
                        if (keyCode == KeyCode.rightSoft) {
                            this.state = 0;
                            this.count = 1;
                            return;
                        }
                    }
                    // Every other key during quantity selection is ignored.
                    return;
                }
                if (keyCode == KeyCode.leftSoft || keyCode == Canvas.FIRE) {
                    // With no goods rows, confirming does nothing.
                    if (this.items == null) {
                        return;
                    }

                    // Equipment sale skips quantity selection and goes straight to the
                    // confirmation, using the current count, which is 1 after each reset.
                    if (this.mode == 4) {
                        // 装备直接确认卖出
                        StringBuffer sb = new StringBuffer();
                        sb.append("一共").append(this.items[this.selected][1] * this.count)
                                .append("银两，是否卖出？");

                        Game.instance.showDialog(sb.toString(), (byte) 1, 8);
                       
                    } else {
                        // The other modes move to quantity selection, where the confirm key raises
                        // the dialog.
                        this.state = 1;
                    }
                } else if (keyCode == KeyCode.rightSoft) {
                    // With subMode 2 the shop closes through the battle screen, and the key is
                    // ignored if none exists.
                    if (Game.instance.world.subMode == 2) {
                        if (Game.instance.world.battleScreen == null) {
                            return;
                        }
                        Game.instance.world.battleScreen.closeShop();
                        Game.instance.world.battleScreen.selectedCommand = 0;

                    } else {
                        // Otherwise the trade panel is dropped and the world and the event script
                        // resume, with the image cache cleared first when enabled.
                        Game.instance.world.tradePanel = null;
                        Game.instance.world.resumeWandering();
                        Game.instance.world.resume();

                        if (Config.autoClearCache) {
                            ImageLoader.clearCache();
                        }
                        Game.instance.world.eventScript.resume(0);
                            
                    }
                } else if (keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT || keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
                    // Arrow keys move the widget selection, and selected is copied back so paint
                    // and the dialogs index the same row.
                    this.list.handleKey(keyCode);
                    this.selected = this.list.selected;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 购买当前选中的商品
     */
    public final void buy() {
        // Only modes 1 and 3 buy; money is checked again here, so nothing changes when the total
        // is no longer affordable.
        if (this.items != null) {
            if (this.mode == 1) {
                int total = this.items[this.selected][1] * this.count;
                if (GameData.money >= total) {
                    int itemId = this.items[this.selected][0];
                    // Items are added as one stack of count units.
                    GameData.addItem(itemId, this.count);
                    GameData.money -= total;
                    this.count = 1;
                    Game.instance.showMessage("购买成功", true);
                }
       
            } else if (this.mode == 3) {
                int total = this.items[this.selected][1] * this.count;
                if (GameData.money >= total) {
                    int itemId = this.items[this.selected][0];
                    // Equipment is added one piece per unit, each with -1 as the second argument.
                    for (int i = 0; i < this.count; ++i) {
                        GameData.addEquip(itemId, -1);
                    }

                    GameData.money -= total;
                    // count resets only after a purchase succeeds; items is not rebuilt because
                    // the shop's goods do not change.
                    this.count = 1;
                    Game.instance.showMessage("购买成功", true);
                }
            }

        }
    }

    /**
     * 卖出当前选中的商品
     */
    public final void sell() {
        if (this.items != null) {
            // In mode 2, column 3 chooses whether units are removed from the item bag or the
            // material bag before the money is added.
            if (this.mode == 2) {
                int total = this.items[this.selected][1] * this.count;
                if (this.items[this.selected][3] == 1) {
                    int itemId = this.items[this.selected][0];
                    GameData.removeItem(itemId, this.count);
                } else if (this.items[this.selected][3] == 2) {
                    int itemId = this.items[this.selected][0];
                    GameData.removeStuff(itemId, this.count);
                    
                }
                GameData.money += total;

                this.count = 1;
                // The rows are rebuilt from the changed bag so that sold-out entries disappear and
                // stack sizes update.
                this.buildItemList();
                
                Game.instance.showMessage("物品已卖出", true);
            } else if (this.mode == 4) {
                int total = this.items[this.selected][1] * this.count;
                int itemId = this.items[this.selected][0];
                int found = -1;
                short equipIndex;
                
                // The piece is searched for only inside the bag slot for its kind: slotKinds is
                // 1-based, so kind 2 means equipBag[1]. The match is on the serial stored in
                // column 3.
                if ((equipIndex = EquipData.indexOfId(itemId)) >= 0) {
                    // 在对应部位的装备包裹中按 uid 查找
                    for (int i = 0; GameData.equipBag != null && GameData.equipBag[EquipData.slotKinds[equipIndex] - 1] != null
                            && i < GameData.equipBag[EquipData.slotKinds[equipIndex] - 1].length; ++i) {
                        if (GameData.equipBag[EquipData.slotKinds[equipIndex] - 1][i].serial == this.items[this.selected][3]) {
                            found = i;
                            break;
                        }
                    }
                    GameData.equipBag[EquipData.slotKinds[equipIndex] - 1] = GameData.removeEquip(GameData.equipBag[EquipData.slotKinds[equipIndex] - 1],
                            found);
                    // Money is added and the message shown only when the equipment id was found in
                    // EquipData.
                    GameData.money += total;

                    Game.instance.showMessage("装备已卖出", true);
                }
                this.count = 1;
                this.buildItemList();
            }
        }

        // The widget is refreshed on every call, even in the buy modes or when items is null.
        this.refreshList();
        // 保持选中项不超出列表范围
        if (this.list.getItemCount() > 0) {
            this.list.selected = 0;
            if (this.selected >= this.list.getItemCount()) {
                this.selected = (short) (this.list.getItemCount() - 1);
            } else {
                this.list.selected = this.selected;
            }
            this.list.selected = this.selected;
        }
    }
}
