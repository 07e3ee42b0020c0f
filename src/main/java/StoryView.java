/*
 * Runs a pill-crafting screen. Static tables are parsed once from /bin/pill.txt and describe each
 * pill's product item, ingredients, experience requirement and experience gain, all indexed by the
 * same pill position. init fills a pill list and builds the ingredient list for the selected pill.
 * paint lays out both lists, the experience line, the count row and the confirm bar, and it also
 * sets textColor, which handleKey later reads to decide whether a pill may be chosen. handleKey
 * moves through modes 0 to 3, and confirming in mode 3 consumes materials, adds the product and
 * raises crafting experience; init must run first because both use the lists and images it
 * creates.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryView {
    /**
     * Parallel per-pill tables sharing one index. Whether this one is null tells callers if
     * loading has run, and its length bounds the pill list built in init.
     */
    private static short[] pillCodes;
    private static short[] pillItems;
    /**
     * For each pill, rows of {material id, amount needed per pill}.
     */
    private static short[][][] pillIngredients;
    private static byte[] pillLevels;
    /**
     * Each row holds {minimum crafting experience, experience cap}. Index 0 gates crafting, and no
     * experience is gained once GameData.pillExp reaches index 1.
     */
    private static short[][] pillRequirements;
    /**
     * Experience added per pill crafted; it is multiplied by count.
     */
    private static byte[] pillExpGains;
    // 0 = pill list, 1 = count selection, 2 = ingredient list, 3 = confirm bar
    private byte mode;
    // also records whether the selected pill meets the experience requirement
    private int textColor;
    /**
     * Position in the static tables, not in pillList. It is reset to 0 on cancel from mode 0 and
     * after crafting, and otherwise kept across init calls.
     */
    private short selectedPill = 0;
    /**
     * Pill list selection saved while the list is deselected in modes 1 to 3, and restored on
     * cancel.
     */
    private short savedIndex = -1;
    /**
     * Number of pills to craft. It never drops below 1 and is raised only while canCraft holds for
     * the new amount.
     */
    private byte count = 1;
    private Image pillImage;
    private Image barImage;
    private ItemList pillList;
    private ItemList ingredientList;
    /**
     * Panel geometry, recomputed on every paint.
     */
    private short panelX = 0;
    private short panelY = 0;
    private short panelWidth = 0;
    private short panelHeight = 0;
    private short padding = 0;

    /**
     * Draws the screen and gathers the help text in buffer. For example, with screenWidth 240,
     * screenHeight 320, x 0 and y 0, this gives panelX 25, panelY 20, panelWidth 190, padding 5
     * and panelHeight maxHeight - 40. The experience check below sets textColor, so the
     * eligibility handleKey reads in mode 0 is the one from the last paint.
     */
    public final void paint(Graphics graphics, int x, int y, int bottom, int textY, int maxHeight, int bottomMargin) {
        panelX = (short)(x + Game.instance.screenWidth * 5 / 48);
        panelY = (short)(y + Game.instance.screenHeight / 16);
        panelWidth = (short)(Game.instance.screenWidth - 2 * panelX);
        panelHeight = (short)(maxHeight - 2 * Game.instance.screenHeight / 16);
        padding = (short)(Game.instance.screenHeight / 64);
        StringBuffer buffer = new StringBuffer();
        GameView.paintScrollList(graphics, pillList, panelX, panelY, panelWidth, panelHeight, 10 * TextUtil.lineHeight);
        // A pill is eligible when experience reaches its minimum. A shortage of materials for the
        // current count is reported before any mode-specific text.
        if (GameData.pillExp >= pillRequirements[selectedPill][0]) {
            textColor = 295425;
            if (!canCraft(selectedPill, count)) {
                buffer.append("材料不足，无法炼制此丹药，按方向键选择其它丹药，按右软件返回");
            } else if (mode == 0) {
                short itemIndex = GameData.findItemIndex(pillList.getSelectedId());
                buffer.append(GameData.itemNames[itemIndex] + "：" + GameData.itemDescriptions[itemIndex]);
            }
        } else {
            textColor = 12982296;
            buffer.append("炼丹经验不足，无法炼制此丹药");
        }
        graphics.setColor(textColor);
        // The experience line is centred vertically in the gap between the panel's bottom edge and
        // bottom.
        TextRenderer.drawOutlinedString(graphics,
            "炼丹经验/所需经验：" + GameData.pillExp + "/" + pillRequirements[selectedPill][0],
            panelX + 5,
            panelY + panelHeight + (bottom - panelY - panelHeight - TextUtil.fontHeight) / 2,
            textColor, 16315630, Graphics.TOP | Graphics.LEFT);
        int levelX = panelX + pillImage.getWidth() + 5;
        // The count row sits twice padding below bottom.
        int rowY = bottom + (padding << 1);
        graphics.drawImage(pillImage, panelX, rowY, Graphics.TOP | Graphics.LEFT);
        if (mode != 0) {
            // The count is drawn to the right of the pill icon in every mode except 0.
            TextRenderer.drawNumber(graphics, count, levelX + Meridian.arrowImage.getWidth() / 2 + 2, rowY + 2, TextRenderer.digitSheet4, TextRenderer.digitWidth4, TextRenderer.digitHeight4, Graphics.TOP | Graphics.LEFT);
            if (mode == 1) {
                // In mode 1, two halves of the arrow image flank the number, offset by blinkPhase
                // in opposite directions. The right arrow's x grows with the digit count, so it
                // clears longer numbers.
                TextRenderer.drawFrame(graphics, Meridian.arrowImage, Meridian.arrowImage.getWidth() / 2, Meridian.arrowImage.getHeight(), 0, levelX - Game.instance.blinkPhase, rowY, Graphics.TOP | Graphics.LEFT, 0);
                TextRenderer.drawFrame(graphics, Meridian.arrowImage, Meridian.arrowImage.getWidth() / 2, Meridian.arrowImage.getHeight(), 1, levelX + Meridian.arrowImage.getWidth() + TextRenderer.digitCount(count) * TextRenderer.digitWidth4 + 4 + Game.instance.blinkPhase, rowY, Graphics.TOP | Graphics.RIGHT, 0);
                buffer.append("按方向键选择数量，按确认键炼制丹药，按右软键返回丹药列表");
            } else if (mode == 2) {
                short materialIndex = GameData.findMaterialIndex(ingredientList.getSelectedId());
                buffer.append(GameData.materialNames[materialIndex] + "：" + GameData.materialDescriptions[materialIndex]);
            } else if (mode == 3) {
                buffer.append("按左右键选择炼制的数量，按左软键确认，按右软键返回");
            }
        }
        short listHeight = panelHeight;
        // The ingredient list starts below the count row and reuses panelHeight.
        short listY = (short)(rowY + padding + pillImage.getHeight());
        GameView.paintScrollList(graphics, ingredientList, panelX, listY, panelWidth, listHeight, 10 * TextUtil.lineHeight);
        // Half the bar image's height is drawn, with the fifth argument 0 in mode 3 and 1
        // otherwise, so the bar differs once confirmation is reached.
        if (mode == 3) {
            TextRenderer.drawFrame(graphics, barImage, barImage.getWidth(), barImage.getHeight() / 2, 0,
                (Game.instance.screenWidth - barImage.getWidth()) / 2,
                Game.instance.screenHeight - bottomMargin - barImage.getHeight() / 2 - (padding << 1),
                Graphics.TOP | Graphics.LEFT, 0);
        } else {
            TextRenderer.drawFrame(graphics, barImage, barImage.getWidth(), barImage.getHeight() / 2, 1,
                (Game.instance.screenWidth - barImage.getWidth()) / 2,
                Game.instance.screenHeight - bottomMargin - barImage.getHeight() / 2 - (padding << 1),
                Graphics.TOP | Graphics.LEFT, 0);
        }
        GameView.paintCenteredText(graphics, buffer.toString(), textY);
        GameView.paintSoftkeys(graphics);
    }

    /**
     * Key 6 cycles forward: mode 1, then mode 2 on the first ingredient, on through the
     * ingredients, then mode 3, and back to mode 1. Key 1 runs the same cycle in reverse. Keys 2
     * and 5 change count only in mode 1, and confirm enters mode 1 from mode 0, mode 3 from modes
     * 1 or 2, and crafts in mode 3.
     */
    public final void handleKey(int key) {
        if (key == KeyCode.rightSoft) {
            // In mode 0, cancel leaves the screen by setting GameView.screenId to 1. In other
            // modes it restores the pill selection, clears the ingredient highlight and resets
            // count.
            if (mode == 0) {
                selectedPill = 0;
                GameView.screenId = 1;
            } else {
                pillList.selected = savedIndex;
                ingredientList.selected = -1;
                count = 1;
                buildIngredientList(selectedPill);
                mode = 0;
                return;
            }
        } else if (key == Canvas.UP) {
            if (mode == 0) {
                if (pillList.selected > 0) {
                    pillList.selected--;
                } else {
                    // Wrap around to the last entry.
                    pillList.selected = (byte)(pillList.getItemCount() - 1);
                }
                // Map the list entry back to a table position by its item id, then rebuild the
                // ingredients for it.
                selectedPill = findPillIndex(pillList.getSelectedId());
                buildIngredientList(selectedPill);
            } else if (mode == 1) {
                mode = 3;
            } else if (mode == 3) {
                ingredientList.selected = (short)(ingredientList.getItemCount() - 1);
                mode = 2;
            } else if (mode == 2) {
                if (ingredientList.selected > 0) {
                    ingredientList.selected--;
                } else {
                    ingredientList.selected = -1;
                    mode = 1;
                }
            }
        } else if (key == Canvas.DOWN) {
            if (mode == 0) {
                if (pillList.selected < pillList.getItemCount() - 1) {
                    pillList.selected++;
                } else {
                    pillList.selected = 0;
                }
                selectedPill = findPillIndex(pillList.getSelectedId());
                buildIngredientList(selectedPill);
            } else if (mode == 1) {
                ingredientList.selected = 0;
                mode = 2;
            } else if (mode == 2) {
                if (ingredientList.selected < ingredientList.getItemCount() - 1) {
                    ingredientList.selected++;
                } else {
                    ingredientList.selected = -1;
                    mode = 3;
                }
            } else if (mode == 3) {
                mode = 1;
            }
        } else if (key == KeyCode.leftSoft || key == Canvas.FIRE) {
            if (mode == 0) {
                // textColor comes from the last paint. The eligible value leads to the material
                // check; the other value leads to the experience dialog.
                if (textColor == 295425) {
                    if (!canCraft(selectedPill, count)) {
                        Game.instance.showDialog("材料不足，无法炼制此丹药！", (byte)0, 0);
                        return;
                    }
                    // Save the pill selection and clear it, so only the count row appears active.
                    savedIndex = pillList.selected;
                    pillList.selected = -1;
                    mode = 1;
                } else if (textColor == 12982296) {
                    Game.instance.showDialog("炼丹经验不足，无法炼制此丹药！", (byte)0, 0);
                }
            } else if (mode == 1 || mode == 2) {
                if (ingredientList.selected != -1) {
                    ingredientList.selected = -1;
                }
                mode = 3;
            } else if (mode == 3) {
                // For each ingredient, its amount times count is removed; a row {m, 3} with count
                // 2 removes 6 of m.
                short idx = selectedPill;
                short[][] ingredients = pillIngredients[idx];
                for (short i = 0; ingredients != null && i < ingredients.length; i++) {
                    GameData.removeStuff(ingredients[i][0], ingredients[i][1] * count);
                }
                GameData.addItem(pillItems[idx], count);
                String message;
                // Experience grows only while it is below the cap in pillRequirements[idx][1]. A
                // gain of 5 with count 2 adds 10.
                if (GameData.pillExp < pillRequirements[idx][1]) {
                    GameData.pillExp += pillExpGains[idx] * count;
                    message = "恭喜您,炼丹成功,炼丹经验+" + pillExpGains[idx] * count + ",获得“"
                        + GameData.itemNames[GameData.findItemIndex(pillItems[idx])] + "”x "
                        + this.count + ",请在道具背包中查看";
                } else {
                    message = "恭喜您,炼丹成功,人物经验达此丹药炼丹经验限制,获得“"
                        + GameData.itemNames[GameData.findItemIndex(pillItems[idx])] + "”x"
                        + this.count + ",请在道具背包中查看";
                }
                Game.instance.showDialog(message, (byte)0, 0);
                // After crafting, the screen returns to the first pill. pillList index 0 matches
                // table position 0 because init adds pills in table order.
                this.selectedPill = 0;
                pillList.selected = 0;
                ingredientList.selected = -1;
                this.count = 1;
                buildIngredientList(this.selectedPill);
                mode = 0;
            }
        } else if (key == Canvas.LEFT) {
            // Changing count rebuilds the ingredient list, so its colours reflect the new total.
            if (mode == 1 && count > 1) {
                count--;
                buildIngredientList(selectedPill);
            }
        } else if (key == Canvas.RIGHT && mode == 1 && canCraft(selectedPill, (byte)(count + 1))) {
            count++;
            buildIngredientList(selectedPill);
        }
    }

    /**
     * Parses records between the "pill:" and "end" markers, with tab-separated columns: code,
     * product item id, ingredient grid (rows split by "|", fields by ","), level, requirement pair
     * and experience gain. Every table except pillIngredients grows by appending one record at a
     * time. Any exception is printed and swallowed, leaving the tables holding whatever was parsed
     * before it.
     */
    private static void loadPillData() {
        try {
            if (pillCodes == null) {
                String content;
                String[][] records;
                if ((records = TextUtil.parseTable(
                    content = TextUtil.readText("/bin/pill.txt"),
                    "pill:", "end", null, "\t")) != null) {
                    pillIngredients = new short[records.length][][];
                }
                for (int i = 0; records != null && i < records.length; i++) {
                    pillCodes = TextUtil.append(pillCodes, TextUtil.parseShort(records[i][0]));
                    pillItems = TextUtil.append(pillItems, TextUtil.parseShort(records[i][1]));
                    pillIngredients[i] = TextUtil.parseShortTable(records[i][2], "|", ",");
                    pillLevels = TextUtil.append(pillLevels, TextUtil.parseByte(records[i][3]));
                    pillRequirements = TextUtil.append(pillRequirements, TextUtil.splitShorts(records[i][4], ","));
                    pillExpGains = TextUtil.append(pillExpGains, TextUtil.parseByte(records[i][5]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the images and ensures the tables are loaded, then refills pillList with each
     * product's name and icon. The icon comes from the item's element entry, whose second value is
     * a 1-based frame.
     */
    public final void init() {
        pillImage = TextRenderer.loadImage(pillImage, "/sys/s_w22.png");
        barImage = TextRenderer.loadImage(barImage, "/sys/s_w18.png");
        Meridian.arrowImage = TextRenderer.loadImage(Meridian.arrowImage, "/sys/arrow05.png");
        if (pillCodes == null) {
            loadPillData();
        }
        if (pillList == null) {
            pillList = new ItemList();
            pillList.mode = Config.defaultItemType;
            pillList.showCount = 0;
        } else {
            pillList.clear();
        }
        for (short i = 0; pillCodes != null && i < pillCodes.length; i++) {
            short itemIndex = GameData.findItemIndex(pillItems[i]);
            byte element;
            Image image = EquipData.getIcon(element = GameData.itemIcons[itemIndex][0]);
            byte iconWidth = EquipData.getIconSize(element)[0];
            byte iconHeight = EquipData.getIconSize(element)[1];
            byte frame = (byte)(GameData.itemIcons[itemIndex][1] - 1);
            pillList.addItem(GameData.itemNames[itemIndex], image, iconWidth, iconHeight, frame, pillItems[i], 1, 16315630);
        }
        // Selects the first pill when any exist. The ingredient list is built for selectedPill,
        // which survives earlier visits.
        if (pillList.getItemCount() > 0) {
            pillList.selected = 0;
        }
        buildIngredientList(selectedPill);
        mode = 0;
    }

    /**
     * Rebuilds the ingredient list for a table position. Each entry reads "name   owned/needed",
     * needed being per-pill times count, and its colour compares owned against needed: with 5
     * owned, 3 per pill and count 2, the label reads 5/6 and the second colour is used.
     */
    private void buildIngredientList(int pillIndex) {
        if (pillCodes == null) {
            loadPillData();
        }
        if (ingredientList == null) {
            ingredientList = new ItemList();
            ingredientList.mode = Config.defaultItemType;
            ingredientList.showCount = 0;
        } else {
            ingredientList.clear();
        }
        short[][] ingredients = null;
        if (pillIngredients != null) {
            ingredients = pillIngredients[pillIndex];
        }
        for (short i = 0; ingredients != null && i < ingredients.length; i++) {
            short materialIndex = GameData.findMaterialIndex(ingredients[i][0]);
            byte element;
            Image image = EquipData.getIcon(element = GameData.materialIcons[materialIndex][0]);
            byte iconWidth = EquipData.getIconSize(element)[0];
            byte iconHeight = EquipData.getIconSize(element)[1];
            byte frame = (byte)(GameData.materialIcons[materialIndex][1] - 1);
            short materialId = ingredients[i][0];
            int needed = ingredients[i][1] * count;
            if (GameData.countStuff(materialId) >= needed) {
                ingredientList.addItem(
                    GameData.materialNames[materialIndex] + "   " + GameData.countStuff(ingredients[i][0]) + "/" + needed,
                    image, iconWidth, iconHeight, frame, ingredients[i][0], 1, 295425);
            } else {
                ingredientList.addItem(
                    GameData.materialNames[materialIndex] + "   " + GameData.countStuff(ingredients[i][0]) + "/" + needed,
                    image, iconWidth, iconHeight, frame, ingredients[i][0], 1, 12982296);
            }
        }
    }

    /**
     * Returns true when, for every ingredient, the owned amount is at least the per-pill amount
     * times count. A pill with no ingredient rows always passes.
     */
    private static boolean canCraft(int pillIndex, byte count) {
        short[][] ingredients = pillIngredients[pillIndex];
        for (short i = 0; ingredients != null && i < ingredients.length; i++) {
            if (GameData.countStuff(ingredients[i][0]) < ingredients[i][1] * count) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans linearly and returns the last table position whose product matches itemId. It returns
     * -1 when nothing matches or itemId is not positive.
     */
    private static short findPillIndex(int itemId) {
        if (pillItems == null) {
            loadPillData();
        }
        short index = -1;
        for (int i = 0; itemId > 0 && pillItems != null && i < pillItems.length; i++) {
            if (pillItems[i] == itemId) {
                index = (short)i;
            }
        }
        return index;
    }
}
