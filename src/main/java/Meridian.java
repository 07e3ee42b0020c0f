/*
 * Models one node of a tree of upgradeable nodes owned by a BattleUnit, plus the screen that
 * describes it. Node data is parsed once into static parallel arrays from a tab-separated text
 * resource, and loadNode copies the row whose first column equals nodeId into instance fields.
 * Bonus getters multiply each effect's per-level value by level, and several of them fold in
 * another bonus type first. canUnlock and upgrade work against the other nodes in actor.meridians.
 * drawDetail lays out a scrollable panel, caches wrapped text in static fields and returns the
 * panel height.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Meridian
{
	/**
	 * EquipData is loaded before anything else; the node fields stay empty until loadNode is
	 * called.
	 */
	public Meridian(int nodeId)
	{
		EquipData.loadData();

		this.nodeId = (short) nodeId;
	}

	public short	nodeId;
	String			title;

	/**
	 * Taken from the second entry of the links column; upgrade treats 0 or less as having no
	 * parent.
	 */
	private byte	parentId;

	private String	description;

	/**
	 * Each effect value is multiplied by this, so level 0 gives zero for every bonus.
	 */
	short			level;

	/**
	 * A value of 0 or less makes isMaxLevel always false.
	 */
	private short	maxLevel;

	/**
	 * 升级费用
	 */
	short			upgradeCost;

	/**
	 * Rows of [bonus type, value per level]; left null when the table column is "-1" or "0".
	 */
	private short[][]	effects;

	/**
	 * Rows of [kind, node id, minimum level]; only kind 1 rows with at least three entries are
	 * checked.
	 */
	private short[][]	requirements;

	/**
	 * Searches nodeIds linearly and copies the matching row from each parallel table. If nodeId is
	 * 0 or less, or no row matches, every field keeps its previous value.
	 */
	public final void loadNode()
	{
		loadTables();
		// 寻找与nodeId对应的索引值
		short index = -1;
		if (nodeIds == null)
			loadTables();
		for (byte i = 0; nodeId > 0 && nodeIds != null && i < nodeIds.length; i++)
		{
			if (nodeIds[i] == nodeId)
			{
				index = i;
				break;
			}
		}

		// 若有索引值则开始加载
		if (index >= 0)
		{
			title = titles[index];
			// A links cell such as "3,5" sets parentId to 5; a single-entry cell leaves parentId
			// unchanged.
			if (links[index].length >= 2)
				parentId = (byte)links[index][1];
			maxLevel = maxLevels[index];
			description = descriptions[index];
			upgradeCost = costs[index];
			effects = effectTable[index];
			requirements = requirementTable[index];
		}
	}

	/**
	 * Parallel arrays share one index per table row; a non-null nodeIds marks the tables as
	 * already parsed.
	 */
	static short[]			nodeIds;
	private static String[]	titles;
	private static byte[][]	links;
	private static byte[]	maxLevels;
	private static String[]	descriptions;

	private static short[][][]	effectTable;

	private static short[]		costs;

	private static short[][][]	requirementTable;

	/**
	 * Column layout: 0 id, 1 title, 2 comma-separated links, 3 max level, 4 description, 5 effects
	 * as "|" rows of "," values, 6 cost, 7 optional requirements. If parsing yields no rows,
	 * nodeIds stays null and the next call parses again.
	 */
	public static void loadTables()
	{
		if (nodeIds == null)
		{
			final String nadis = TextUtil.readText("/bin/nadis.txt");
			final String[][] nadisTable = TextUtil.parseTable(nadis, "nadis:", "end", null, "\t");
			if (nadisTable != null)
			{
				// These two are sized up front because their rows may stay null; the other arrays
				// grow by appending.
				effectTable = new short[nadisTable.length][][];
				requirementTable = new short[nadisTable.length][][];
			}
			for (byte i = 0; nadisTable != null && i < nadisTable.length; i++)
			{
				nodeIds = TextUtil.append(nodeIds, TextUtil.parseShort(nadisTable[i][0]));
				titles = TextUtil.append(titles, nadisTable[i][1]);
				links = TextUtil.append(links, TextUtil.splitBytes(nadisTable[i][2], ","));
				maxLevels = TextUtil.append(maxLevels, TextUtil.parseByte(nadisTable[i][3]));
				descriptions = TextUtil.append(descriptions, nadisTable[i][4]);

				if (!nadisTable[i][5].equals("-1")
						&& !nadisTable[i][5].equals("0"))
					effectTable[i] = TextUtil.parseShortTable(nadisTable[i][5], "|", ",");

				costs = TextUtil.append(costs, TextUtil.parseShort(nadisTable[i][6]));

				// Column 7 is the last one read, so skipping here only leaves the requirement row
				// null.
				if (nadisTable[i].length < 8 || nadisTable[i][7].equals("0"))
					continue;

				requirementTable[i] = TextUtil.parseShortTable(nadisTable[i][7], "|", ",");
			}
		}
	}

	/**
	 * 获取图标的终点坐标
	 */
	public static short[] getIconEnd(int id)
	{
		short[] end = null;
		if (iconCoords != null)
		{
			for (byte i = 0; i < iconCoords.length; i++)
			{
				if (iconCoords[i][0] == id)
					return new short[] { iconCoords[i][3], iconCoords[i][4] };
			}
		}
		return end;
	}

	/**
	 * Returns columns 1 and 2 of the matching row, e.g. id 2 gives {76, 39}; returns null when
	 * nothing matches.
	 */
	public static short[] getIconStart(int id)
	{
		short[] end = null;
		if (iconCoords != null)
		{
			for (byte i = 0; i < iconCoords.length; i++)
			{
				if (iconCoords[i][0] == id)
					return new short[] { iconCoords[i][1], iconCoords[i][2] };
			}
		}
		return end;
	}

	/**
	 * Returns a copy of the row minus its leading id, e.g. id 3 gives {47, 43}; returns null if
	 * the id is absent.
	 */
	private static short[] getFrame(int id)
	{
		short[] frame = null;
		if (frameTable != null)
		{
			for (byte i = 0; i < frameTable.length; i++)
			{
				if (frameTable[i][0] == id)
				{
					frame = new short[frameTable[i].length - 1];
					System.arraycopy(frameTable[i], 1, frame, 0, frame.length);
					return frame;
				}
			}
		}
		return frame;
	}

	/**
	 * Rows of [id, startX, startY, endX, endY].
	 */
	private static short[][]	iconCoords	= { { 1, 14, 82, 21, 86 }, { 2, 76, 39, 84, 43 }, { 3, 14, 13, 22, 17 }, { 4, 2, 65, 10, 69 }, { 5, 1, 102, 9, 106 }, { 6, 57, 69, 65, 73 }, { 7, 37, 114, 45, 118 }, { 8, 82, 20, 90, 24 }, { 9, 100, 53, 108, 57 }, { 10, 0, 27, 8, 31 }, { 11, 29, 39, 36, 43 }, { 12, 37, 2, 45, 6 }, { 13, 84, 94, 91, 98 } };
	/**
	 * Rows of [id, frame...]; the frames index cells of GameData.labelSheet for drawFrames.
	 */
	private static short[][]	frameTable	= { { 1, 43, 44 }, { 2, 45, 46 }, { 3, 47, 43 }, { 4, 48, 49 }, { 5, 50, 51 }, { 6, 52, 53 }, { 7, 54, 55 }, { 8, 56, 57 }, { 9, 58, 59 }, { 10, 60, 61 }, { 11, 62, 63 }, { 12, 64, 54 }, { 13, 65, 66 } };

	/**
	 * [键1, 键2, 值] 查找表
	 */
	static byte[][]				keyMoves	= { { 1, Canvas.UP, 4 }, { 2, Canvas.UP, 8 }, { 3, Canvas.UP, 12 }, { 4, Canvas.UP, 11 }, { 5, Canvas.UP, 1 }, { 6, Canvas.UP, 9 }, { 7, Canvas.UP, 5 }, { 8, Canvas.UP, 13 }, { 9, Canvas.UP, 2 }, { 10, Canvas.UP, 3 }, { 11, Canvas.UP, 10 }, { 12, Canvas.UP, 7 }, { 13, Canvas.UP, 6 }, { 1, Canvas.DOWN, 5 }, { 2, Canvas.DOWN, 9 }, { 3, Canvas.DOWN, 10 }, { 4, Canvas.DOWN, 1 }, { 5, Canvas.DOWN, 7 }, { 6, Canvas.DOWN, 13 }, { 7, Canvas.DOWN, 12 }, { 8, Canvas.DOWN, 2 }, { 9, Canvas.DOWN, 6 }, { 10, Canvas.DOWN, 11 }, { 11, Canvas.DOWN, 4 }, { 12, Canvas.DOWN, 3 }, { 13, Canvas.DOWN, 8 }, { 1, Canvas.LEFT, 4 }, { 2, Canvas.LEFT, 11 }, { 3, Canvas.LEFT, 8 }, { 4, Canvas.LEFT, 13 }, { 5, Canvas.LEFT, 7 }, { 6, Canvas.LEFT, 1 }, { 7, Canvas.LEFT, 5 }, { 8, Canvas.LEFT, 12 }, { 9, Canvas.LEFT, 2 }, { 10, Canvas.LEFT, 9 }, { 11, Canvas.LEFT, 10 }, { 12, Canvas.LEFT, 3 }, { 13, Canvas.LEFT, 6 }, { 1, Canvas.RIGHT, 6 }, { 2, Canvas.RIGHT, 9 }, { 3, Canvas.RIGHT, 12 }, { 4, Canvas.RIGHT, 1 }, { 5, Canvas.RIGHT, 7 }, { 6, Canvas.RIGHT, 13 }, { 7, Canvas.RIGHT, 5 }, { 8, Canvas.RIGHT, 3 }, { 9, Canvas.RIGHT, 10 }, { 10, Canvas.RIGHT, 11 }, { 11, Canvas.RIGHT, 2 }, { 12, Canvas.RIGHT, 8 }, { 13, Canvas.RIGHT, 4 } };

	/**
	 * Returns the third column of the first row matching from and key, e.g. keyMoves with 1 and
	 * Canvas.UP gives 4; returns 0 when no row matches.
	 */
	public static byte lookupNext(byte[][] table, int from, int key)
	{
		for (byte i = 0; table != null && i < table.length; i++)
		{
			if (table[i][0] == from && table[i][1] == key)
				return table[i][2];
		}
		return 0;
	}

	/**
	 * Reads a fourth column, so rows of any table passed here need at least four entries.
	 */
	public static byte lookupNextSlot(byte[][] table, int from, int key)
	{
		for (byte i = 0; table != null && i < table.length; i++)
		{
			if (table[i][0] == from && table[i][1] == key)
				return table[i][3];
		}
		return 0;
	}

	/**
	 * Sums level times value over type-1 effect rows, e.g. level 3 with rows {1,5} and {1,2} gives
	 * 21; short arithmetic narrows silently on overflow.
	 */
	public final short getBonusType1()
	{
		short type1 = 0;
		for (byte i = 0; effects != null && i < effects.length; i++)
		{
			final byte prop = (byte) effects[i][0];
			if (prop == 1)
				type1 += level * effects[i][1];
		}
		return type1;
	}

	public final short getBonusType2()
	{
		short type2 = 0;
		for (byte i = 0; effects != null && i < effects.length; i++)
		{
			final byte prop = (byte) effects[i][0];
			if (prop == 2)
				type2 += level * effects[i][1];
		}
		return type2;
	}

	public final short getBonusType3()
	{
		short type3 = 0;
		for (byte i = 0; effects != null && i < effects.length; i++)
		{
			final byte prop = (byte) effects[i][0];
			if (prop == 3)
				type3 += level * effects[i][1];
		}
		return type3;
	}

	public final short getBonusType4()
	{
		short type4 = 0;
		for (byte i = 0; effects != null && i < effects.length; i++)
		{
			final byte prop = (byte) effects[i][0];
			if (prop == 4)
				type4 += level * effects[i][1];
		}
		return type4;
	}

	/**
	 * Starts from ten times the type-2 bonus, e.g. a type-2 bonus of 4 contributes 40, then adds
	 * its own type-5 rows.
	 */
	public final short getBonusType5()
	{
		short type5 = 0;
		type5 += getBonusType2() * 10;
		for (byte i = 0; effects != null && i < effects.length; i++)
		{
			final byte prop = (byte) effects[i][0];
			if (prop == 5)
				type5 += level * effects[i][1];
		}
		return type5;
	}

	public final short getBonusType6()
	{
		short type6 = 0;
		// Shifting left by 3 multiplies the type-4 bonus by 8.
		type6 += (getBonusType4() << 3);
		for (byte i = 0; effects != null && i < effects.length; i++)
		{
			final byte prop = (byte) effects[i][0];
			if (prop == 6)
				type6 += level * effects[i][1];
		}
		return type6;
	}

	public final short getBonusType7()
	{
		short type7 = 0;
		// Doubles the type-1 bonus before adding type-7 rows.
		type7 += (getBonusType1() << 1);
		for (byte i = 0; effects != null && i < effects.length; i++)
		{
			final byte prop = (byte) effects[i][0];
			if (prop == 7)
				type7 += level * effects[i][1];
		}
		return type7;
	}

	public final short getBonusType8()
	{
		short type8 = 0;
		// Triple the type-2 bonus is the base.
		type8 += getBonusType2() * 3;
		for (byte i = 0; effects != null && i < effects.length; i++)
		{
			final byte prop = (byte) effects[i][0];
			if (prop == 8)
				type8 += level * effects[i][1];
		}
		return type8;
	}

	public final short getBonusType9()
	{
		short type9 = 0;
		// Integer division truncates, so a type-3 bonus of 7 contributes 3.
		type9 += getBonusType3() / 2;
		for (byte i = 0; effects != null && i < effects.length; i++)
		{
			final byte prop = (byte) effects[i][0];
			if (prop == 9)
				type9 += level * effects[i][1];
		}
		return type9;
	}

	public final short getBonusType10()
	{
		short type10 = 0;
		// Half of the type-4 bonus, truncated.
		type10 += getBonusType4() / 2;
		for (byte i = 0; effects != null && i < effects.length; i++)
		{
			final byte prop = (byte) effects[i][0];
			if (prop == 10)
				type10 += level * effects[i][1];
		}
		return type10;
	}

	public final short getBonusType11()
	{
		short type11 = 0;
		// The full type-3 bonus is the base for type 11.
		type11 += getBonusType3();
		for (byte i = 0; effects != null && i < effects.length; i++)
		{
			final byte prop = (byte) effects[i][0];
			if (prop == 11)
				type11 += level * effects[i][1];
		}
		return type11;
	}

	/**
	 * Returns true at once when ShopScreen.featureFiveUnlocked is set. Otherwise a requirement
	 * blocks only when its node exists in actor.meridians and is below the minimum level; a node
	 * that cannot be found does not block.
	 */
	public final boolean canUnlock(BattleUnit actor)
	{
		if (ShopScreen.featureFiveUnlocked)
			return true;

		if (requirements != null)
		{
			for (byte i = 0; i < requirements.length; i++)
			{
				if (requirements[i][0] == 1 && requirements[i].length >= 3)
				{
					final Meridian node = findNode(actor, requirements[i][1]);
					if (node != null && node.level < requirements[i][2])
						return false;
				}
			}
		}
		return true;
	}

	/**
	 * 寻找id等于nodeId的节点
	 */
	private static Meridian findNode(BattleUnit actor, int nodeId)
	{
		// Returns the first node in actor.meridians with a matching id, or null.
		for (byte i = 0; actor.meridians != null && i < actor.meridians.length; i++)
		{
			if (actor.meridians[i].nodeId == nodeId)
				return actor.meridians[i];
		}
		return null;
	}

	public final boolean isMaxLevel()
	{
		// Compares against getMaxLevel, so the cap doubles once featureSixUnlocked is set.
		if (maxLevel > 0  && level >= getMaxLevel())
			return true;
		return false;
	}

	public final short getMaxLevel()
	{
		// A max level of 5 becomes 10 when featureSixUnlocked is set.
		if (ShopScreen.featureSixUnlocked)
			return (short) (2 * maxLevel);
		return maxLevel;
	}

	public final void upgrade(BattleUnit actor)
	{
		// The level rises whether or not stats[27] covers the cost; the cost is subtracted only
		// when stats[27] is at least upgradeCost.
		level++;
		if (actor.stats[27] >= upgradeCost)
			actor.stats[27] -= upgradeCost;

		// 父点
		if (parentId > 0)
		{
			// The parent node found in actor.meridians also gains a level, and syncPartyStats then
			// recomputes the actor's stats from the new levels.
			final byte index = findNodeIndex(actor, parentId);
			if (index >= 0)
				actor.meridians[index].level++;
		}
		GameData.syncPartyStats(new BattleUnit[] { actor });
	}

	public static byte findNodeIndex(BattleUnit actor, byte nodeId)
	{
		// Returns the position of the first matching node, or -1.
		byte index = -1;
		for (byte i = 0; actor.meridians != null && i < actor.meridians.length; i++)
		{
			if (actor.meridians[i].nodeId == nodeId)
				return i;
		}
		return index;
	}

	/**
	 * 获取父点是当前id的能力点数组，子点
	 */
	private Meridian[] findChildren(BattleUnit actor)
	{
		// Collects nodes whose parentId equals this nodeId, growing the array by one per match in
		// meridians order; returns null when there are none.
		Meridian[] childAttr = null;
		for (byte i = 0; actor.meridians != null && i < actor.meridians.length; i++)
		{
			if (actor.meridians[i].parentId == this.nodeId)
			{
				final Meridian child = actor.meridians[i];
				if (childAttr == null)
				{
					childAttr = new Meridian[] { child };
				} else
				{
					final Meridian[] grown = new Meridian[childAttr.length + 1];
					System.arraycopy(childAttr, 0, grown, 0, childAttr.length);
					grown[grown.length - 1] = child;
					childAttr = grown;
				}
			}
		}
		return childAttr;
	}

	/**
	 * y grows with every row even when the row is off screen, so the returned height does not
	 * depend on scroll position. Sections: a title row with the level when unlockable, a
	 * description, one row per effect, a cost prompt or a requirement list, and child nodes when
	 * upgradeCost is 0 or less.
	 */
	public final short drawDetail(Graphics graphics, BattleUnit actor, int parentX, int parentY, int width)
	{
		GameData.labelSheet = TextRenderer.loadImage(GameData.labelSheet, "/sys/s_w11.png");
		TextRenderer.loadNumberImages(1);
		TextRenderer.loadNumberImages(2);
		short y = 0;

		// 标题
		if (canUnlock(actor))
		{
			if (GameData.labelSheet != null)
			{
				if (isInView((short) 0, GameData.labelHeight + 2))
					drawIconRow(graphics, GameData.labelSheet, GameData.labelWidth, GameData.labelHeight, getFrame(nodeId), TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1, level, parentX, parentY, width, true);
				y += GameData.labelHeight + 2;
			}
		} else
		{
			if (GameData.labelSheet != null)
			{
				if (isInView((short) 0, GameData.labelHeight + 2))
					drawIconRow(graphics, GameData.labelSheet, GameData.labelWidth, GameData.labelHeight, getFrame(nodeId), null, 0, 0, 0, parentX, parentY, width, false);
				y += GameData.labelHeight + 2;
			}

			if (isInView(y, TextUtil.lineHeight))
			{
				graphics.setColor(0x373737);
				graphics.drawString("尚未打通", parentX, parentY + y, Graphics.LEFT | Graphics.TOP);
			}
			y += TextUtil.lineHeight;
		}

		// 描述
		if (descLines == null)
			descLines = TextUtil.wrapText(description, width);
		if (descLines != null)
		{
			graphics.setColor(0x373737);
			for (byte i = 0; i < descLines.length; i++)
			{
				if (isInView(y, TextUtil.lineHeight))
					graphics.drawString(descLines[i], parentX, parentY + y, Graphics.LEFT | Graphics.TOP);
				y += TextUtil.lineHeight;
			}
		}

		// 能力
		arrowImage = TextRenderer.loadImage(arrowImage, "/sys/arrow05.png");
		// Each row shows the current bonus and current plus one level's value; derived types add
		// only their direct value to that preview, not the extra from the type they build on.
		if (effects != null)
		{
			for (byte i = 0; i < effects.length; i++)
			{
				short[] icon = null;
				short current = 0, max = 0;
				boolean hasEffect = false;

				final byte prop = (byte) effects[i][0];
				if (prop == 1)
				{
					current = getBonusType1();
					max = (short) (current + effects[i][1]);
					icon = BattleUnit.ATTR_TEXT_IDS[7];
					hasEffect = true;
				} else if (prop == 2)
				{
					current = getBonusType2();
					max = (short) (current + effects[i][1]);
					icon = BattleUnit.ATTR_TEXT_IDS[8];
					hasEffect = true;
				} else if (prop == 3)
				{
					current = getBonusType3();
					max = (short) (current + effects[i][1]);
					icon = BattleUnit.ATTR_TEXT_IDS[9];
					hasEffect = true;
				} else if (prop == 4)
				{
					current = getBonusType4();
					max = (short) (current + effects[i][1]);
					icon = BattleUnit.ATTR_TEXT_IDS[10];
					hasEffect = true;
				} else if (prop == 5)
				{
					current = getBonusType5();
					max = (short) (current + effects[i][1]);
					icon = BattleUnit.ATTR_TEXT_IDS[0];
					hasEffect = true;
				} else if (prop == 6)
				{
					current = getBonusType6();
					max = (short) (current + effects[i][1]);
					icon = BattleUnit.ATTR_TEXT_IDS[1];
					hasEffect = true;
				} else if (prop == 7)
				{
					current = getBonusType7();
					max = (short) (current + effects[i][1]);
					icon = BattleUnit.ATTR_TEXT_IDS[2];
					hasEffect = true;
				} else if (prop == 8)
				{
					current = getBonusType8();
					max = (short) (current + effects[i][1]);
					icon = BattleUnit.ATTR_TEXT_IDS[3];
					hasEffect = true;
				} else if (prop == 9)
				{
					current = getBonusType9();
					max = (short) (current + effects[i][1]);
					icon = BattleUnit.ATTR_TEXT_IDS[5];
					hasEffect = true;
				} else if (prop == 10)
				{
					current = getBonusType10();
					max = (short) (current + effects[i][1]);
					icon = BattleUnit.ATTR_TEXT_IDS[6];
					hasEffect = true;
				} else if (prop == 11)
				{
					current = getBonusType11();
					max = (short) (current + effects[i][1]);
					icon = BattleUnit.ATTR_TEXT_IDS[4];
					hasEffect = true;
				}

				if (hasEffect)
				{
					if (isInView(y, GameData.labelHeight + 2))
						drawValueChange(graphics, TextRenderer.digitSheet2, TextRenderer.digitWidth2, TextRenderer.digitHeight2, current, max, parentX, parentY + y, GameData.labelSheet, GameData.labelWidth, GameData.labelHeight, icon, null, 2);
					y += GameData.labelHeight + 2;
				}
			}
		}

		// 需求或升级费用
		if (canUnlock(actor))
		{
			// 升级费用
			if (upgradeCost > 0 && (!isMaxLevel() || !ShopScreen.featureSixUnlocked && isMaxLevel()))
			{
				// Reached when upgradeCost is positive and the node is below its cap, or is at its
				// cap while featureSixUnlocked is off.
				graphics.setColor(0x373737);
				if (isInView(y, TextUtil.lineHeight))
					graphics.drawString("需修为：" + upgradeCost, parentX + width / 2, parentY + y, Graphics.HCENTER | Graphics.TOP);
				y += TextUtil.lineHeight;
				if (isInView(y, TextUtil.lineHeight))
					graphics.drawString("升级吗？", parentX + width / 2, parentY + y, Graphics.HCENTER | Graphics.TOP);
				y += TextUtil.lineHeight;
			}
		} else if (requirements != null)
		{
			// Requirements are joined with "|" so wrapText breaks the list once per requirement;
			// like descLines, the wrapped result is cached statically while null.
			final StringBuffer buffer = new StringBuffer();
			buffer.append("打通此金丹或脉络需：");
			for (byte i = 0; i < requirements.length; i++)
			{
				if (requirements[i][0] == 1 && requirements[i].length >= 3)
				{
					final Meridian node = findNode(actor, requirements[i][1]);
					if (node != null)
					{
						buffer.append("|" + node.title + "达到" + requirements[i][2] + "级（当前" + node.level + "级）");
					}
				}
			}
			if (requirementLines == null)
			{
				requirementLines = TextUtil.wrapText(buffer.toString(), "|", width);
			}
			if (requirementLines != null)
			{
				graphics.setColor(0x373737);
				for (byte i = 0; i < requirementLines.length; i++)
				{
					if (isInView(y, TextUtil.lineHeight))
						graphics.drawString(requirementLines[i], parentX, parentY + y, Graphics.LEFT | Graphics.TOP);
					y += TextUtil.lineHeight;
				}
			}
		}

		// 绘制子脉络
		if (upgradeCost <= 0)
		{
			// Children are listed only for nodes that cost nothing to upgrade.
			final Meridian[] children = findChildren(actor);
			if (children != null)
			{
				if (linkedLines == null)
					linkedLines = TextUtil.wrapText("此金丹包括以下络脉：", "|", width);
				if (linkedLines != null)
				{
					graphics.setColor(0x373737);
					for (byte i = 0; i < linkedLines.length; i++)
					{
						if (isInView(y, TextUtil.lineHeight))
							graphics.drawString(linkedLines[i], parentX, parentY + y, Graphics.LEFT | Graphics.TOP);
						y += TextUtil.lineHeight;
					}
				}
				for (byte i = 0; i < children.length; i++)
				{
					if (children[i].canUnlock(actor))
					{
						if (GameData.labelSheet != null)
						{
							if (isInView(y, TextUtil.lineHeight))
								drawIconRow(graphics, GameData.labelSheet, GameData.labelWidth, GameData.labelHeight, getFrame(children[i].nodeId), TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1, children[i].level, parentX, parentY + y, width, true);
							y += GameData.labelHeight + 2;
						}
					} else
					{
						if (isInView(y, TextUtil.lineHeight))
							TextRenderer.drawOutlinedString(graphics, children[i].title + "(未打通)", parentX + width / 2, parentY + y, 0xffe25c, 0xee7217, Graphics.HCENTER | Graphics.TOP);
						y += TextUtil.lineHeight;
					}
				}
			}
		}

		return y;
	}

	/**
	 * Centers the row within w. Example: frame width 16 with two frames, number 12 at digit width
	 * 8: elemW = 32 + 5 + 16 + 5 + 16 = 74, so with w 120 the row starts at parentX + 23. Frame 24
	 * is drawn after the number.
	 */
	private static void drawIconRow(Graphics graphics, Image sourceImage, int width, int height, short[] row, Image numberImage, int numberWidth, int numberHeight, int number, int parentX, int parentY, int w, boolean showNumber)
	{
		if (sourceImage != null && row != null)
		{
			int elemW = width * row.length;
			if (showNumber && sourceImage != null && numberImage != null)
				elemW += 5 + TextRenderer.digitCount(number) * numberWidth + 5 + width;

			int x = parentX + (w - elemW) / 2;
			TextRenderer.drawFrames(graphics, sourceImage, width, height, row, x, parentY, 0, Graphics.TOP | Graphics.LEFT);
			if (showNumber && sourceImage != null && numberImage != null)
			{
				x += width * row.length + 5;
				TextRenderer.drawNumber(graphics, number, x, parentY + (height - numberHeight) / 2, numberImage, numberWidth, numberHeight, Graphics.TOP | Graphics.LEFT);

				x += TextRenderer.digitCount(number) * numberWidth + 5;
				TextRenderer.drawFrames(graphics, sourceImage, width, height, new short[] { 24 }, x, parentY, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Static caches of wrapped text, filled when null and shared across every node.
	 */
	static String[]	linkedLines;
	static String[]	requirementLines;

	static String[]	descLines;

	static Image			arrowImage;

	/**
	 * Y坐标是否在可见范围内
	 */
	public static boolean isInView(short y, int height)
	{
		// True when the row's bottom edge (y + scrollOffset + height) is between 0 and viewHeight.
		// Example: scrollOffset -40, y 30, height 12 gives 2, so the row draws even though its top
		// is above the view.
		return y + GameView.scrollOffset + height >= 0
				&& GameView.viewHeight - (y + GameView.scrollOffset + height) >= 0;
	}

	/**
	 * 
	 * @param graphics
	 * @param digits
	 *            数字图
	 * @param digitWidth
	 *            数字宽度
	 * @param digitHeight
	 *            数字高度
	 * @param currentValue
	 *            当前值
	 * @param nextValue
	 *            升级后的值
	 * @param parentX
	 *            x
	 * @param parentY
	 *            y
	 * @param icon
	 *            属性图标图片
	 * @param iconWidth
	 *            图标宽度
	 * @param iconHeight
	 *            图标高度
	 * @param iconFrames
	 *            属性图标帧
	 * @param text
	 *            属性文字
	 * @param iconCount
	 *            图标个数
	 */
	public static void drawValueChange(Graphics graphics, Image digits, int digitWidth, int digitHeight, int currentValue, int nextValue, int parentX, int parentY, Image icon, int iconWidth, int iconHeight, short[] iconFrames, String text, int iconCount)
	{
		// The current value is right-aligned to end at x, the right half of arrow05 is drawn at x
		// + 3, and the next value starts after it. Example: parentX 10, iconWidth 16, iconCount 2
		// give x = 72; with an arrow image 20 wide, the next value starts at 88. digits must be
		// non-null because its height centers the numbers.
		final int titleTopPadding = 0;
		arrowImage = TextRenderer.loadImage(arrowImage, "/sys/arrow05.png");
		final int horizontalMargin = 3, arrowToAttrIconGap = 30;

		int x, y, arrowX, arrowY;
		if (icon != null)
		{
			// 绘制图标
			TextRenderer.drawFrames(graphics, icon, iconWidth, iconHeight, iconFrames, parentX, parentY, 0, Graphics.TOP | Graphics.LEFT);
			// 箭头坐标
			y = parentY + titleTopPadding + (iconHeight - digits.getHeight()) / 2;
			arrowY = parentY + titleTopPadding + (iconHeight - arrowImage.getHeight()) / 2;
			// 数值x坐标
			x = parentX + arrowToAttrIconGap + iconWidth * iconCount;
		} else
		{
			// 绘制文字
			TextRenderer.drawOutlinedString(graphics, text, parentX, parentY, 0xffe25c, 0xee7217, Graphics.TOP | Graphics.LEFT);
			// 箭头坐标
			y = parentY + titleTopPadding + (TextUtil.lineHeight - digits.getHeight()) / 2;
			arrowY = parentY + titleTopPadding + (TextUtil.lineHeight - arrowImage.getHeight()) / 2;
			// 数值x坐标
			x = parentX + arrowToAttrIconGap + TextUtil.charWidth * iconCount;
		}
		arrowX = x + horizontalMargin;
		// Moves x past the arrow, which is half the image width, with a 3-pixel margin on each
		// side.
		x += horizontalMargin + arrowImage.getWidth() / 2 + horizontalMargin;

		// 当前值
		TextRenderer.drawNumber(graphics, currentValue, arrowX - horizontalMargin, y, digits, digitWidth, digitHeight, Graphics.RIGHT | Graphics.TOP);
		// 箭头
		TextRenderer.drawRegion(graphics, arrowImage, arrowImage.getWidth() / 2, 0, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
		// 升级后的值
		TextRenderer.drawNumber(graphics, nextValue, x, y, digits, digitWidth, digitHeight, Graphics.TOP | Graphics.LEFT);
	}
}
