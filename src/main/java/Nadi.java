/*
 * Models one meridian node in a cultivation tree, backed by lookup tables parsed once from a
 * tab-separated resource file, and renders its info panel. loadNadisFile fills parallel static
 * arrays indexed by row, and loadData copies the row matching this node's id into its instance
 * fields. The bonus getters turn the effect rows and the current level into attribute totals, and
 * some of them also fold in other bonuses. isUnlockable, isReadyToUpgrade and levelUp read and
 * change the PlayerState's node list, and levelUp saves afterwards. drawInfo lays the panel out
 * row by row against the shared scroll state in GameMenu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A node is created with only an id; all table-backed fields stay at their defaults until loadData
 * runs.
 */
public final class Nadi {
    public short id;
	short level;                    // 等级/修为
    private short tier;             // 所需达成的等级
    short upgradeCost;              // 升级所需修为
    private byte parentId;          // 父节点ID，0表示无父节点
    String name;                    // 脉络名字
	private String description;     // 描述
    /**
     * Each row is {effect key, per-level value}, and keys 1 to 11 select the bonus getter. The
     * array is the table's own row, shared with effectTable rather than copied.
     */
    private short[][] effects;      // 功能属性
    /**
     * A row of type 1 is {1, required node id, minimum level}; isUnlockable and drawInfo ignore
     * rows of any other type.
     */
    private short[][] requirements; // 解锁条件
	static Image arrowImage;        // 箭头图片
    /**
     * ids, names, paramLists, tiers, descriptions and upgradeCosts are parallel, so the same index
     * selects one file row in each of them.
     */
    static short[] ids;             // 节点ID
    private static String[] names;   // 节点名字
    private static byte[][] paramLists; // 节点参数
    private static byte[] tiers;       // 节点层级
    private static String[] descriptions; // 节点描述
    private static short[][][] effectTable; // 节点属性
    private static short[] upgradeCosts; // 升级消耗
    private static short[][][] requirementTable; // 解锁条件

    // 窗口上的文字和图片位置坐标
    private static short[][] layoutTable = {{1,14,82,21,86}, {2,76,39,84,43}, {3,14,13,22,17},
        {4,2,65,10,69}, {5,1,102,9,106}, {6,57,69,65,73}, {7,37,114,45,118},
        {8,82,20,90,24}, {9,100,53,108,57}, {10,0,27,8,31}, {11,29,39,36,43},
        {12,37,2,45,6}, {13,84,94,91,98}};

    // {脉络ID，目录，在目录中位置}
    static byte[][] categoryTable = {{1,1,4},{2,1,8},{3,1,12},{4,1,11},{5,1,1},
        {6,1,9},{7,1,5},{8,1,13},{9,1,2},{10,1,3},{11,1,10},{12,1,7},{13,1,6},
        {1,6,5},{2,6,9},{3,6,10},{4,6,1},{5,6,7},{6,6,13},{7,6,12},{8,6,2},
        {9,6,6},{10,6,11},{11,6,4}, {12,6,3}, {13,6,8},
        {1,2,4},{2,2,11},{3,2,8},{4,2,13},{5,2,7},{6,2,1},{7,2,5},
        {8,2,12},{9,2,2},{10,2,9},{11,2,10},{12,2,3},{13,2,6},
        {1,5,6},{2,5,9},{3,5,12},{4,5,1},{5,5,7},{6,5,13},{7,5,5},{8,5,3},{9,5,10},
        {10,5,11},{11,5,2},{12,5,8},{13,5,4}};

	/**
	 * These wrapped lines are cached across every node: each is filled only while null, and later
	 * calls reuse the stored lines.
	 */
	static String[] descLines; // 描述换行内容
	static String[] reqLines; // 解锁条件换行内容
	static String[] childLines; // 子节点换行内容

    public Nadi( int id ) {
        Bootstrap.init();
        this.id = (short)id;
    }

	/**
	 * The search only runs when id is positive, so a zero or negative id leaves every field
	 * unchanged. The same happens when no row matches.
	 */
	public final void loadData() {
        // 加载脉络数据
        loadNadisFile();

        short foundIndex = -1;
        short id = this.id;
        if (ids == null) {
            loadNadisFile();
        }
        // The index is a byte, so the lookup relies on the table holding at most 127 rows.
        for (byte i = 0; id > 0 && ids != null && i < ids.length; i++) {
            if (ids[i] == id) {
                foundIndex = i;
                break;
            }
        }

        short index = foundIndex;
        if (foundIndex >= 0) {
            this.name = names[index];
            // The parent id is the second comma-separated parameter. With fewer than two
            // parameters, parentId keeps its current value, 0 for a fresh node.
            if (paramLists[index].length >= 2) {
                this.parentId = paramLists[index][1];
            }
            this.tier = (short)tiers[index];
            this.description = descriptions[index];
            this.upgradeCost = upgradeCosts[index];
            this.effects = effectTable[index];
            this.requirements = requirementTable[index];
		}
	}

    /** 加载脉络文件 */
    public static void loadNadisFile() {
        if (ids == null) {
            String text = TextUtil.readText("/bin/nadis.txt");
            String[][] rows;
            // Rows are the tab-split lines between the "nadis:" and "end" markers. Columns are:
            // id, name, parameters, tier, description, effects, cost, and an optional eighth
            // column for requirements.
            if ((rows = TextUtil.parseTable(text, "nadis:", "end", null, "\t")) != null) {
                effectTable = new short[rows.length][][];
                requirementTable = new short[rows.length][][];
            }

            for (byte i = 0; rows != null && i < rows.length; i++) {
                ids = TextUtil.append(ids, TextUtil.parseShort(rows[i][0])); // id
                names = TextUtil.append(names, rows[i][1]); // 名字
                byte[] paramList = TextUtil.splitBytes(rows[i][2], ",");
                paramLists = TextUtil.append(paramLists, paramList); // 参数
                tiers = TextUtil.append(tiers, TextUtil.parseByte(rows[i][3])); // 所需层级
                descriptions = TextUtil.append(descriptions, rows[i][4]); // 描述
                // An effects cell of "-1" or "0" leaves effectTable[i] null, so the bonus getters
                // return 0 for that node. Otherwise entries are split on "|" and values on ",",
                // e.g. "1,5|3,20" becomes {{1,5},{3,20}}.
                if (!rows[i][5].equals("-1") && !rows[i][5].equals("0")) { // 是否有属性
                    effectTable[i] = TextUtil.parseShortTable(rows[i][5], "|", ",");
                }
                upgradeCosts = TextUtil.append(upgradeCosts, TextUtil.parseShort(rows[i][6])); // 升级消耗
                // Requirements are optional: a row with only seven columns, or with "0", leaves
                // requirementTable[i] null, and isUnlockable then allows unlocking.
                if (rows[i].length >= 8 && !rows[i][7].equals("0")) {
                    requirementTable[i] = TextUtil.parseShortTable(rows[i][7], "|", ",");
                }
			}
		}
	}

    /**
     * Returns {icon x, icon y} from the first layout row whose id matches, or null when no row
     * matches.
     */
    public static short[] getIconPos(int id) {
        short[] result = null;
        if (layoutTable != null) {
            for (byte i = 0; i < layoutTable.length; i++) {
                if (layoutTable[i][0] == id) {
                    return new short[]{
                        layoutTable[i][3],
                        layoutTable[i][4]
                    };
                }
            }
        }
        return result;
    }

    /**
     * Returns {text x, text y} for the matching layout row, or null.
     */
    public static short[] getTextPos(int id) {
        short[] result = null;
        if (layoutTable != null) {
            for (byte i = 0; i < layoutTable.length; i++) {
                if (layoutTable[i][0] == id) {
                    return new short[]{
                        layoutTable[i][1],
                        layoutTable[i][2]
                    };
                }
            }
        }
        return result;
    }

    /**
     * Matches the first two columns and returns the third. It returns 0 when the table is null or
     * has no match, so a stored 0 cannot be told apart from a missing row.
     */
    public static byte lookupValue(byte[][] table, int first, int second) {
        for (byte i = 0; table != null && i < table.length; i++) {
            if (table[i][0] == first && table[i][1] == second) {
                return table[i][2];
            }
        }
        return 0;
    }

    /**
     * Same match as lookupValue, but returns the fourth column of the matching row.
     */
    public static byte lookupOther(byte[][] table, int first, int second) {
        for (byte i = 0; table != null && i < table.length; i++) {
            if (table[i][0] == first && table[i][1] == second) {
                return table[i][3];
            }
        }
        return 0;
    }

    /**
     * Sums level × value over every effect row with key 1, so duplicate key rows add up. For
     * example, level 3 with {1,5} gives 15.
     */
    public final short getPowerBonus() {
        short total = 0;
        for (byte i = 0; this.effects != null && i < this.effects.length; i++) {
            byte key;
            if ((key = (byte)this.effects[i][0]) == 1) {
                total += (short)(this.level * this.effects[i][1]);
            }
        }
        return total;
    }

    public final short getDefenseBonus() {
        short total = 0;
        for (byte i = 0; this.effects != null && i < this.effects.length; i++) {
            byte key;
            if ((key = (byte)this.effects[i][0]) == 2) {
                total += (short)(this.level * this.effects[i][1]);
            }
        }
        return total;
    }

    public final short getHpBonus() {
        short total = 0;
        for (byte i = 0; this.effects != null && i < this.effects.length; i++) {
            byte key;
            if ((key = (byte)this.effects[i][0]) == 3) {
                total += (short)(this.level * this.effects[i][1]);
            }
        }
        return total;
    }

    public final short getMpBonus() {
        short total = 0;
        for (byte i = 0; this.effects != null && i < this.effects.length; i++) {
            byte key;
            if ((key = (byte)this.effects[i][0]) == 4) {
                total += (short)(this.level * this.effects[i][1]);
            }
        }
        return total;
    }

    /**
     * Crit is ten times the defense bonus plus the key 5 rows. For example, level 3 with
     * {{2,4},{5,1}} gives defense 12 and crit 120 + 3 = 123.
     */
    public final short getCritBonus() {
        short total = 0;
        total += (short)(this.getDefenseBonus() * 10);
        for (byte i = 0; this.effects != null && i < this.effects.length; i++) {
            byte key;
            if ((key = (byte)this.effects[i][0]) == 5) {
                total += (short)(this.level * this.effects[i][1]);
            }
        }
        return total;
    }

    public final short getDodgeBonus() {
        short total = 0;
        // Dodge starts at the MP bonus shifted left by 3, i.e. times 8. MP 10 adds 80 before the
        // key 6 rows.
        total += (short)(this.getMpBonus() << 3);
        for (byte i = 0; this.effects != null && i < this.effects.length; i++) {
            byte key;
            if ((key = (byte)this.effects[i][0]) == 6) {
                total += (short)(this.level * this.effects[i][1]);
            }
        }
        return total;
    }

    public final short getSpeedBonus() {
        short total = 0;
        // Speed starts at twice the power bonus. Power 15 contributes 30.
        total += (short)(this.getPowerBonus() << 1);
        for (byte i = 0; this.effects != null && i < this.effects.length; i++) {
            byte key;
            if ((key = (byte)this.effects[i][0]) == 7) {
                total += (short)(this.level * this.effects[i][1]);
            }
        }
        return total;
    }

    public final short getAtkSpeedBonus() {
        short total = 0;
        // Attack speed starts at three times the defense bonus.
        total += (short)(this.getDefenseBonus() * 3);
        for (byte i = 0; this.effects != null && i < this.effects.length; i++) {
            byte key;
            if ((key = (byte)this.effects[i][0]) == 8) {
                total += (short)(this.level * this.effects[i][1]);
            }
        }
        return total;
    }

    public final short getDamageBonus() {
        short total = 0;
        // Integer division truncates: an HP bonus of 7 contributes 3.
        total += (short)(this.getHpBonus() / 2);
        for (byte i = 0; this.effects != null && i < this.effects.length; i++) {
            byte key;
            if ((key = (byte)this.effects[i][0]) == 9) {
                total += (short)(this.level * this.effects[i][1]);
            }
        }
        return total;
    }

    public final short getHealBonus() {
        short total = 0;
        // Half the MP bonus, truncated, as with damage.
        total += (short)(this.getMpBonus() / 2);
        for (byte i = 0; this.effects != null && i < this.effects.length; i++) {
            byte key;
            if ((key = (byte)this.effects[i][0]) == 10) {
                total += (short)(this.level * this.effects[i][1]);
            }
        }
        return total;
    }

    public final short getRegenBonus() {
        short total = 0;
        // Regen includes the full HP bonus before the key 11 rows.
        total += this.getHpBonus();
        for (byte i = 0; this.effects != null && i < this.effects.length; i++) {
            byte key;
            if ((key = (byte)this.effects[i][0]) == 11) {
                total += (short)(this.level * this.effects[i][1]);
            }
        }
        return total;
    }

	/** 监测脉络可否解锁 */
	public final boolean isUnlockable(PlayerState player) {
        // The global unlockAll switch overrides every requirement.
        if (GameConfig.unlockAll) {
            return true;
        } else if (this.requirements != null) {
            for (byte i = 0; i < this.requirements.length; i++) {
				if (this.requirements[i][0] == 1 && this.requirements[i].length >= 3) {
                    Nadi node;
                    // A required node missing from player.nadis does not block unlocking. Only a
                    // present node below the level does: with {1,5,3} and node 5 at level 2, this
                    // returns false.
                    if ((node = findNodeById(player, this.requirements[i][1])) != null &&
                            node.level < this.requirements[i][2]) {
						return false;
					}
				}
			}
		}
		return true;
	}

    /**
     * Returns the first node with a matching id, or null when the list is null or has no match.
     */
    private static Nadi findNodeById(PlayerState player, int id) {
        for (byte i = 0; player.nadis != null && i < player.nadis.length; i++) {
            if (player.nadis[i].id == id) {
                return player.nadis[i];
            }
		}

		return null;
	}

	/** 监测脉络可否升级 */
	public final boolean isReadyToUpgrade() {
        // A tier of 0 or less means the node is never reported ready, whatever its level.
        if (this.tier > 0) {
            if (this.level >= getRequiredLevel()) {
                return true;
            }
        }
        return false;
	}

	/** 动态调整升级等级需求 */
    public final short getRequiredLevel() {
        // Hard mode doubles the threshold, so tier 4 requires level 8.
        return GameConfig.hardMode ? (short)(this.tier << 1) : this.tier;
    }

	/** 升级 */
    public final void levelUp(PlayerState player) {
		// The level is raised first, and the cost comes out of attributes[27] only when that value
		// covers upgradeCost.
		this.level++;
        if (player.attributes[27] >= this.upgradeCost) {
            player.attributes[27] -= this.upgradeCost;
		}
        byte index;
        // The parent node, found by index in the player's list, gains a level along with this one.
        if (this.parentId > 0 && (index = indexOfNode(player, this.parentId)) >= 0) {
			player.nadis[index].level++;
		}

		// The player is saved after every level-up, wrapped in a one-element array.
		SaveData.save(new PlayerState[]{player});
	}

    /** 查询相应脉络的索引值（从0开始） */
    public static byte indexOfNode(PlayerState player, byte id) {
        byte result = -1;
        for (byte i = 0; player.nadis != null && i < player.nadis.length; i++) {
            if (player.nadis[i].id == id) {
				result = i;
				break;
			}
		}
		return result;
	}

	/** 查询子节点 */
    private Nadi[] findDependents(PlayerState player) {
        Nadi[] result = null;
        Nadi node;
        for (byte i = 0; player.nadis != null && i < player.nadis.length; i++) {
            if (player.nadis[i].parentId == this.id) {
                node = player.nadis[i];
                Nadi[] arr;
                if (result == null) {
                    (arr = new Nadi[1])[0] = node;
                    result = arr;
                } else {
                    arr = new Nadi[result.length + 1];
                    System.arraycopy(result, 0, arr, 0, result.length);
                    arr[arr.length - 1] = node;
                    result = arr;
                }
            }
		}
		return result;
	}

	/** 绘制信息 */
    public final short drawInfo(Graphics g, PlayerState player, int x, int y, int width) {
        short i = 0;
        if (isUnlockable(player)) {
            if (isVisible(i, TextUtil.lineHeight)) {
                // Anchor 17 is TOP|HCENTER, centring the title across width. Unlocked nodes show
                // name plus level on one row. Locked nodes use two rows, name and then a grey
                // locked notice.
                TextRenderer.drawOutlinedString(g, this.name + this.level + "级", x + width / 2, y + i, 0xffe25c, 0xee7217, 17);
            }
			i = (short)(i + TextUtil.lineHeight);
		} else {
            if (isVisible(i, TextUtil.lineHeight)) {
                TextRenderer.drawOutlinedString(g, this.name, x + width / 2, y + i, 0xffe25c, 0xee7217, 17);
            }
			i = (short)(i + TextUtil.lineHeight);
            if (isVisible(i, TextUtil.lineHeight)) {
                g.setColor(0x373737);
                g.drawString("尚未打通", x, y + i, 20);
            }
			i = (short)(i + TextUtil.lineHeight);
		}

		// Wrapping happens only on the first call, so the stored lines then stand in for any
		// node's description until descLines is set to null.
		if (descLines == null) {
            descLines = TextUtil.wrapText(this.description, width);
		}
		if (descLines != null) {
            g.setColor(0x373737);
            for (byte i1 = 0; i1 < descLines.length; i1++) {
                if (isVisible(i, TextUtil.lineHeight)) {
                    g.drawString(descLines[i1], x, y + i, 20);
                }
				i = (short)(i + TextUtil.lineHeight);
			}
		}

        arrowImage = TextRenderer.loadImage(arrowImage, "/sys/arrow05.png");
		String name = null;
        if (this.effects != null) {
            for (byte k = 0; k < this.effects.length; k++) {
                // Despite its name, this flag is set to 1 only when the key is 1 to 11, and it
                // gates drawing the row. Unknown keys take no space.
                int unused_m = 0;
                short current = 0;
                short next = 0;
                byte key;
                if ((key = (byte)this.effects[k][0]) == 1) {
                    current = this.getPowerBonus();
                    // The preview adds one level's per-row value to the current total. Level 3
                    // with {1,5} shows 15 then 20. For derived getters it adds only that row's
                    // value, not the derived share.
                    next = (short)(current + this.effects[k][1]);
                    name = PlayerState.attributeNames[7];
                    unused_m = 1;
                } else if (key == 2) {
                    current = this.getDefenseBonus();
                    next = (short)(current + this.effects[k][1]);
                    name = PlayerState.attributeNames[8];
                    unused_m = 1;
                } else if (key == 3) {
                    current = this.getHpBonus();
                    next = (short)(current + this.effects[k][1]);
                    name = PlayerState.attributeNames[9];
                    unused_m = 1;
                } else if (key == 4) {
                    current = this.getMpBonus();
                    next = (short)(current + this.effects[k][1]);
                    name = PlayerState.attributeNames[10];
                    unused_m = 1;
                } else if (key == 5) {
                    current = this.getCritBonus();
                    next = (short)(current + this.effects[k][1]);
                    name = PlayerState.attributeNames[0];
                    unused_m = 1;
                } else if (key == 6) {
                    current = this.getDodgeBonus();
                    next = (short)(current + this.effects[k][1]);
                    name = PlayerState.attributeNames[1];
                    unused_m = 1;
                } else if (key == 7) {
                    current = this.getSpeedBonus();
                    next = (short)(current + this.effects[k][1]);
                    name = PlayerState.attributeNames[2];
                    unused_m = 1;
                } else if (key == 8) {
                    current = this.getAtkSpeedBonus();
                    next = (short)(current + this.effects[k][1]);
                    name = PlayerState.attributeNames[3];
                    unused_m = 1;
                } else if (key == 9) {
                    current = this.getDamageBonus();
                    next = (short)(current + this.effects[k][1]);
                    name = PlayerState.attributeNames[5];
                    unused_m = 1;
                } else if (key == 10) {
                    current = this.getHealBonus();
                    next = (short)(current + this.effects[k][1]);
                    name = PlayerState.attributeNames[6];
                    unused_m = 1;
                } else if (key == 11) {
                    current = this.getRegenBonus();
                    next = (short)(current + this.effects[k][1]);
                    name = PlayerState.attributeNames[4];
                    unused_m = 1;
                }

				// displayN widens the gap between the label and the numbers by that many character
				// widths in drawSlot.
				short displayN = 2;
                if (unused_m != 0) {
                    if (isVisible(i, TextUtil.lineHeight)) {
                        drawSlot(
                            g, TextRenderer.digitSheet2, TextRenderer.digitWidth2, TextRenderer.digitHeight2,
                            current, next,
                            x, y + i,
                            null, 0, 0, null, name, displayN
                        );
                    }
					i = (short)(i + TextUtil.lineHeight);
				}
			}
		}

        if (isUnlockable(player)) {
            // The condition reduces to: not ready, or not hard mode. So the cost prompt is hidden
            // only when hard mode is on and the node is ready, or when upgradeCost is 0 or less.
            if (this.upgradeCost > 0 && (!isReadyToUpgrade() || !GameConfig.hardMode && isReadyToUpgrade())) {
                g.setColor(0x373737);
                if (isVisible(i, TextUtil.lineHeight)) {
                    g.drawString("需修为：" + this.upgradeCost, x + width / 2, y + i, 17);
                }
                i = (short)(i + TextUtil.lineHeight);
                if (isVisible(i, TextUtil.lineHeight)) {
                    g.drawString("升级吗？", x + width / 2, y + i, 17);
                }
                i = (short)(i + TextUtil.lineHeight);
			}
        } else if (this.requirements != null) {
			// Each unmet-or-met requirement becomes a "|"-prefixed clause showing the target and
			// current level. The "|" marks forced line breaks for wrapText.
			StringBuffer sb = new StringBuffer();
            sb.append("打通此金丹或脉络需：");
            Nadi node1;
            for (byte i1 = 0; i1 < this.requirements.length; i1++) {
                if (this.requirements[i1][0] == 1 && this.requirements[i1].length >= 3 &&
                        (node1 = findNodeById(player, this.requirements[i1][1])) != null) {
                    sb.append("|" + node1.name + "达到" + this.requirements[i1][2] + "级（当前" + node1.level + "级）");
				}
			}

            // As with descLines, requirement text is wrapped once and reused. Later calls draw the
            // cached lines even when levels have changed.
            if (reqLines == null) {
                reqLines = TextUtil.wrapText(sb.toString(), "|", width);
			}
			if (reqLines != null) {
                g.setColor(0x373737);
                for (byte j = 0; j < reqLines.length; j++) {
                    if (isVisible(i, TextUtil.lineHeight)) {
                        g.drawString(reqLines[j], x, y + i, 20);
                    }
					i = (short)(i + TextUtil.lineHeight);
				}
			}
		}

        Nadi[] children;
        // Only nodes with no upgrade cost list their dependents, under a heading followed by one
        // centred row per child.
        if (this.upgradeCost <= 0) {
            if ((children = this.findDependents(player)) != null) {
                if (childLines == null) {
                    childLines = TextUtil.wrapText("此金丹包括以下络脉：", "|", width);
				}
				if (childLines != null) {
                    g.setColor(0x373737);
                    for (byte i2 = 0; i2 < childLines.length; i2++) {
                        if (isVisible(i, TextUtil.lineHeight)) {
                            g.drawString(childLines[i2], x, y + i, 20);
                        }
						i = (short)(i + TextUtil.lineHeight);
					}
				}

                for (byte k = 0; k < children.length; k++) {
                    // Each child uses its own unlock check, so its row shows either its level or a
                    // not-opened suffix.
                    if (children[k].isUnlockable(player)) {
                        if (isVisible(i, TextUtil.lineHeight)) {
                            TextRenderer.drawOutlinedString(g, children[k].name + children[k].level + "级", x + width / 2, y + i, 0xffe25c, 0xee7217, 17);
                        }
						i = (short)(i + TextUtil.lineHeight);
					} else {
                        if (isVisible(i, TextUtil.lineHeight)) {
                            TextRenderer.drawOutlinedString(g, children[k].name + "(未打通)", x + width / 2, y + i, 0xffe25c, 0xee7217, 17);
                        }
						i = (short)(i + TextUtil.lineHeight);
					}
				}
			}
		}
		return i;
	}

    /** 该行是否在屏幕可见区域内 */
    public static boolean isVisible(short y, int h) {
        return y + GameMenu.scrollOffset + h >= 0 && GameMenu.viewHeight - (y + GameMenu.scrollOffset + h) >= 0;
    }

    /** 绘制属性 */
    public static void drawSlot(Graphics g, Image img, int imgNum1, int imgNum2, int n1, int n2, int x, int y, Image img2, int imgNum21, int imgNum22, short[] imgLayout, String name, int displayN) {
        arrowImage = TextRenderer.loadImage(arrowImage, "/sys/arrow05.png");

        TextRenderer.drawOutlinedString(g, name, x, y, 0xffe25c, 0xee7217, 20);
        // Vertically centres the digit sheet and the arrow within one text line.
        int n_goodsH = y + (TextUtil.lineHeight - img.getHeight()) / 2;
        int n_vectorH = y + (TextUtil.lineHeight - arrowImage.getHeight()) / 2;
        // With charWidth 12 and displayN 2, the first number's anchor sits at x + 54, and the
        // arrow starts 3 pixels later.
        int n_subW = x + 30 + TextUtil.charWidth * displayN;
        int n_addW = n_subW + 3;
        int n_vectorW = n_addW + arrowImage.getWidth() / 2 + 3;
        // The old value is drawn with anchor 24 and the new value with 20, so in MIDP anchor terms
        // the old value ends at n_subW while the new one starts at n_vectorW.
        TextRenderer.drawNumber(g, n1, n_subW, n_goodsH, img, imgNum1, imgNum2, 24);
        // The source rectangle starts at half the image width and spans half of it, so only the
        // right half of the arrow image is drawn.
        TextRenderer.drawRegion(g, arrowImage, arrowImage.getWidth() / 2, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, n_addW, n_vectorH, 20);
        TextRenderer.drawNumber(g, n2, n_vectorW, n_goodsH, img, imgNum1, imgNum2, 20);
	}

}
