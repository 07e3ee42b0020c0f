/*
 * Loads a shared artifact catalogue from a tab-separated text table into parallel static arrays,
 * and models one owned artifact with a type id, level, upgrade points, active flag and owner. Each
 * instance turns its catalogue effect rows into bonus fields: applyEffects does this at creation
 * and after loading, and levelUp does it again after each level gained. describe renders the same
 * bonuses as text lines. writeAll and readAll save and restore GameData.artifacts. The static
 * total methods sum one bonus over the active entries of that array. indexOfId turns a record id
 * into the row index shared by every catalogue array, and loads the catalogue first if needed.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Artifact {
	public static byte formatVersion = 1;
	/**
	 * Catalogue columns filled in row order by loadData; one index picks the same artifact's id,
	 * name, image path, tip and sources.
	 */
	public static short[] recordIds;
	public static String[] names;
	public static String[] imagePaths;
	private static String[] tips;
	/**
	 * One entry per catalogue row, each a list of {effect type, base value} pairs; a row stays
	 * null when its effect column is "-1" or "0".
	 */
	public static short[][][] effectTable;
	public static short[][] sources;
	/**
	 * A catalogue record id, not a row index; indexOfId resolves it, and 0 or below never matches
	 * any row.
	 */
	short typeId;
	/**
	 * levelUp refuses to go past this, and describe switches to its top-level line once level
	 * reaches it.
	 */
	static byte maxLevel = 10;
	byte level;
	/**
	 * Spent by levelUp at 10 * (level + 1) per level.
	 */
	short points;
	/**
	 * Only active artifacts count in getIdsByOwner, the total methods and canIdentifyMonsters.
	 */
	boolean active;
	byte ownerId;
	/**
	 * The bonus fields from here on are derived, not saved: applyEffects and levelUp compute them
	 * from effectTable and level, and readAll rebuilds them after reading a save.
	 */
	public short attackPercent;
	public short maxHpBonus;
	public short maxMpBonus;
	private short mpRegen;
	public short defenseBonus;
	public short dodgeBonus;
	private short reviveRate;
	private short expGoldBonus;
	public short speedBonus;
	private short critBonus;
	private short hpRegen;
	private short dropRate;
	private short potionPower;
	private short skillCostReduction;
	private boolean canIdentifyMonsters;

	/**
	 * Leaves typeId at 0, so the bonuses stay zero until a caller sets typeId and runs
	 * applyEffects, as readAll does.
	 */
	public Artifact() {
		loadData();
		level = 0;
		EquipData.loadData();
	}

	/**
	 * Runs applyEffects at level 0, so each bonus starts at its bare base value.
	 */
	public Artifact(int artifactId) {
		loadData();
		level = 0;
		typeId = (short) artifactId;
		EquipData.loadData();
		applyEffects();
	}

	// Each effect row is {effect type, base value}; the value grows with the level.
	private final void applyEffects() {
		// Types outside 1 to 15 are ignored, and fields the row does not name keep their current
		// value; e.g. row {2, 50} at level 3 gives maxHpBonus 50 + 3 * 10 = 80, and row {1, 5}
		// gives attackPercent 5 + (3 << 1) = 11.
		short[][] effects = null;
		short index = -1;
		if (effectTable != null && (index = indexOfId(typeId)) >= 0) {
			effects = effectTable[index];
		}
		// The same variable is reused as the loop counter once the row index has been used.
		index = 0;
		while (effects != null && index < effects.length) {
			byte effectType = (byte) effects[index][0];
			if (effectType == 1) {
				attackPercent = (short) (effects[index][1] + (level << 1));
			} else if (effectType == 2) {
				maxHpBonus = (short) (effects[index][1] + level * 10);
			} else if (effectType == 3) {
				maxMpBonus = (short) (effects[index][1] + level * 10);
			} else if (effectType == 4) {
				mpRegen = (short) (effects[index][1] + level);
			} else if (effectType == 5) {
				defenseBonus = (short) (effects[index][1] + level * 5);
			} else if (effectType == 6) {
				dodgeBonus = (short) (effects[index][1] + level);
			} else if (effectType == 7) {
				reviveRate = (short) (effects[index][1] + (level << 1));
			} else if (effectType == 8) {
				expGoldBonus = (short) (effects[index][1] + (level << 1));
			} else if (effectType == 9) {
				speedBonus = (short) (effects[index][1] + level * 5);
			} else if (effectType == 10) {
				critBonus = (short) (effects[index][1] + level);
			} else if (effectType == 11) {
				hpRegen = (short) (effects[index][1] + level);
			} else if (effectType == 12) {
				dropRate = (short) (effects[index][1] + (level << 1));
			} else if (effectType == 13) {
				potionPower = (short) (effects[index][1] + (level << 1));
			} else if (effectType == 14) {
				skillCostReduction = (short) (effects[index][1] + level);
			} else if (effectType == 15) {
				canIdentifyMonsters = true;
			}
			++index;
		}
	}

	/**
	 * Succeeds only below maxLevel with enough points; otherwise it returns false and changes
	 * nothing. The cost is taken before the level rises, e.g. level 2 with 35 points costs 30,
	 * leaving level 3 and 5 points, and then every bonus is recomputed with the same formulas as
	 * applyEffects. Type 15 has no branch here, so canIdentifyMonsters keeps the value
	 * applyEffects gave it.
	 */
	public final boolean levelUp() {
		short index;
		boolean upgraded = false;
		if (level < Artifact.maxLevel && points >= (index = levelUpCost())) {
			upgraded = true;
			++level;
			points = (short) (points - index);
			short[][] effects = null;
			if (effectTable != null && (index = Artifact.indexOfId(typeId)) >= 0) {
				effects = effectTable[index];
			}
			index = 0;
			while (effects != null && index < effects.length) {
				byte effectType = (byte) effects[index][0];
				if (effectType == 1) {
					attackPercent = (short) (effects[index][1] + (level << 1));
				} else if (effectType == 2) {
					maxHpBonus = (short) (effects[index][1] + level * 10);
				} else if (effectType == 3) {
					maxMpBonus = (short) (effects[index][1] + level * 10);
				} else if (effectType == 4) {
					mpRegen = (short) (effects[index][1] + level);
				} else if (effectType == 5) {
					defenseBonus = (short) (effects[index][1] + level * 5);
				} else if (effectType == 6) {
					dodgeBonus = (short) (effects[index][1] + level);
				} else if (effectType == 7) {
					reviveRate = (short) (effects[index][1] + (level << 1));
				} else if (effectType == 8) {
					expGoldBonus = (short) (effects[index][1] + (level << 1));
				} else if (effectType == 9) {
					speedBonus = (short) (effects[index][1] + level * 5);
				} else if (effectType == 10) {
					critBonus = (short) (effects[index][1] + level);
				} else if (effectType == 11) {
					hpRegen = (short) (effects[index][1] + level);
				} else if (effectType == 12) {
					dropRate = (short) (effects[index][1] + (level << 1));
				} else if (effectType == 13) {
					potionPower = (short) (effects[index][1] + (level << 1));
				} else if (effectType == 14) {
					skillCostReduction = (short) (effects[index][1] + level);
				}
				++index;
			}
		}
		return upgraded;
	}

	/**
	 * 10 at level 0, rising by 10 per level up to 100 at level 9.
	 */
	private final short levelUpCost() {
		return (short) (10 * (level + 1));
	}

	/**
	 * Does work only while names is null, so repeated calls are cheap. It reads the rows between
	 * the "artifacts:" and "end" markers, with tab-separated columns: id, name, image path, tip,
	 * effects (rows split by "|", values by ","), and sources (split by ","). Any exception is
	 * printed and swallowed, which can leave the arrays only partly filled.
	 */
	public static void loadData() {
		try {
			if (names == null) {
				String artifactText = TextUtil.readText("/bin/artifacts.txt");
				String[][] artifactLines = TextUtil.parseTable(artifactText, "artifacts:", "end", null,
						"\t");
				// effectTable is sized to the row count so that effectTable[i] lines up with the
				// appended columns.
				if (artifactLines != null) {
					effectTable = new short[artifactLines.length][][];
				}
				for (int i = 0; artifactLines != null && i < artifactLines.length; ++i) {
					recordIds = TextUtil.append(recordIds, TextUtil.parseShort(artifactLines[i][0]));
					names = TextUtil.append(names, artifactLines[i][1]);
					imagePaths = TextUtil.append(imagePaths, artifactLines[i][2]);
					tips = TextUtil.append(tips, artifactLines[i][3]);
					if (!artifactLines[i][4].equals("-1") && !artifactLines[i][4].equals("0")) {
						effectTable[i] = TextUtil.parseShortTable(artifactLines[i][4], "|", ",");
					}
					sources = TextUtil.append(sources, TextUtil.splitShorts(artifactLines[i][5], ","));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Appends the name, then either a top-level line or the level, points and next cost, then one
	 * line per effect row using the current bonus values, then the tip. The name and tip appear
	 * only when typeId resolves, and effect lines only when that row has effects.
	 */
	public final void describe(RichText richText) {
		short index;
		if ((index = indexOfId(typeId)) >= 0) {
			richText.appendText(names[index], null, 9308168);
		}
		short[][] effects = null;
		if (effectTable != null && index >= 0) {
			effects = Artifact.effectTable[index];
		}
		if (effects != null) {
			if (level >= Artifact.maxLevel) {
				richText.appendText(new StringBuffer().append("已达顶级：").append(level).append("级").toString(),
						null, 3618615);
			} else {
				richText.appendText(new StringBuffer().append("等级：").append(level).toString(), null,
						3618615);
				richText.appendText(new StringBuffer().append("当前灵力点：").append(points).toString(),
						null, 3618615);
				richText.appendText(new StringBuffer().append("升级需灵力点：").append(levelUpCost()).toString(),
						null, 3618615);
			}
			// Lines follow the order of the effect row; unknown types fall through every branch
			// and add nothing.
			for (int i = 0; i < effects.length; ++i) {
				byte effectType = (byte) effects[i][0];
				if (effectType == 1) {
					richText.appendText(new StringBuffer().append("+ ").append(attackPercent)
							.append("% 基础").append(BattleUnit.ATTR_NAMES[2]).toString(), null,
							3618615);
					continue;
				}
				if (effectType == 2) {
					richText.appendText(new StringBuffer().append("+ ").append(BattleUnit.ATTR_NAMES[0])
							.append(maxHpBonus).toString(), null, 3618615);
					continue;
				}
				if (effectType == 3) {
					richText.appendText(new StringBuffer().append("+ ").append(BattleUnit.ATTR_NAMES[1])
							.append(maxMpBonus).toString(), null, 3618615);
					continue;
				}
				if (effectType == 4) {
					richText.appendText(new StringBuffer().append("每回合回复").append(BattleUnit.ATTR_NAMES[1])
							.append(mpRegen).append(" %").toString(), null, 3618615);
					continue;
				}
				if (effectType == 5) {
					richText.appendText(new StringBuffer().append("+ ").append(BattleUnit.ATTR_NAMES[3])
							.append(defenseBonus).toString(), null, 3618615);
					continue;
				}
				if (effectType == 6) {
					richText.appendText(new StringBuffer().append("+ ").append(BattleUnit.ATTR_NAMES[5])
							.append(dodgeBonus).toString(), null, 3618615);
					continue;
				}
				if (effectType == 7) {
					richText.appendText(new StringBuffer().append("+ ").append(reviveRate)
							.append("% 复活率").toString(), null, 3618615);
					continue;
				}
				if (effectType == 8) {
					richText.appendText(new StringBuffer().append("+ 掉钱和经验 ").append(expGoldBonus)
							.append("%").toString(), null, 3618615);
					continue;
				}
				if (effectType == 9) {
					richText.appendText(new StringBuffer().append("+ ").append(speedBonus)
							.append("战斗出手").append(BattleUnit.ATTR_NAMES[4]).toString(), null,
							3618615);
					continue;
				}
				if (effectType == 10) {
					richText.appendText(new StringBuffer().append("+ ").append(critBonus)
							.append(BattleUnit.ATTR_NAMES[6]).toString(), null, 3618615);
					continue;
				}
				if (effectType == 11) {
					richText.appendText(new StringBuffer().append("每回合回复").append(BattleUnit.ATTR_NAMES[0])
							.append(hpRegen).append(" %").toString(), null, 3618615);
					continue;
				}
				if (effectType == 12) {
					richText.appendText(new StringBuffer().append("+ ").append(dropRate)
							.append("% 掉装备、道具、材料的几率").toString(), null, 3618615);
					continue;
				}
				if (effectType == 13) {
					richText.appendText(new StringBuffer().append("使用恢复或复活药效果 + ")
							.append(potionPower).append(" %").toString(), null, 3618615);
					continue;
				}
				if (effectType == 14) {
					richText.appendText(new StringBuffer().append("减少使用技能消耗的").append(BattleUnit.ATTR_NAMES[1])
							.append(skillCostReduction).append(" %").toString(), null, 3618615);
					continue;
				}
				// Type 15 shows a fixed line with no number, since it only sets a flag.
				if (effectType != 15)
					continue;
				richText.appendText(new StringBuffer().append("可识破怪物的等级和")
						.append(BattleUnit.ATTR_NAMES[0]).toString(), null, 3618615);
			}
		}
		if (index >= 0) {
			richText.appendText(Artifact.tips[index], null, 3618615);
		}
	}

	/**
	 * Writes a count byte of the non-null entries, then 7 bytes per non-null artifact: short
	 * typeId, byte level, short points, boolean active and byte ownerId. Null slots are skipped,
	 * so reading back packs the array with no gaps. Bonus fields are not written. Errors are
	 * printed and swallowed.
	 */
	public static void writeAll(DataOutputStream dataOutputStream) {
		try {
			byte count = (byte) (GameData.artifacts != null ? GameData.artifacts.length : 0);
			byte savedCount = 0;
			for (byte i = 0; i < count; ++i) {
				if (GameData.artifacts[i] != null)
					++savedCount;
			}
			dataOutputStream.writeByte(savedCount);
			if (count > 0) {
				for (byte i = 0; i < count; ++i) {
					if (GameData.artifacts[i] == null)
						continue;
					dataOutputStream.writeShort(GameData.artifacts[i].typeId);
					dataOutputStream.writeByte(GameData.artifacts[i].level);
					dataOutputStream.writeShort(GameData.artifacts[i].points);
					dataOutputStream.writeBoolean(GameData.artifacts[i].active);
					dataOutputStream.writeByte(GameData.artifacts[i].ownerId);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the layout writeAll produces. A count of zero or less leaves GameData.artifacts as it
	 * was; otherwise it replaces the array. applyEffects runs after each record so the bonuses
	 * match the restored level. An exception is printed, and the array may be left partly filled.
	 */
	public static void readAll(DataInputStream dataInputStream) {
		try {
			byte count = dataInputStream.readByte();
			if (count > 0) {
				GameData.artifacts = new Artifact[count];
				for (byte i = 0; i < count; ++i) {
					GameData.artifacts[i] = new Artifact();
					GameData.artifacts[i].typeId = dataInputStream.readShort();
					GameData.artifacts[i].level = dataInputStream.readByte();
					GameData.artifacts[i].points = dataInputStream.readShort();
					GameData.artifacts[i].active = dataInputStream.readBoolean();
					GameData.artifacts[i].ownerId = dataInputStream.readByte();
					GameData.artifacts[i].applyEffects();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the type ids of this owner's active artifacts in array order, or null when there are
	 * none.
	 */
	public static byte[] getIdsByOwner(int ownerId) {
		byte[] ids = null;
		byte count = (byte) (GameData.artifacts != null ? GameData.artifacts.length : 0);
		for (byte i = 0; i < count; ++i) {
			if (GameData.artifacts[i] == null || !GameData.artifacts[i].active
					|| GameData.artifacts[i].ownerId != ownerId)
				continue;
			ids = TextUtil.append(ids, GameData.artifacts[i].typeId);
		}
		return ids;
	}

	/**
	 * Sums reviveRate over this owner's active artifacts and returns 0 when there are none; e.g.
	 * two matching artifacts with 7 and 4 give 11. The other owner-based totals below work the
	 * same way.
	 */
	public static short totalReviveRate(int ownerId) {
		short total = 0;
		if (GameData.artifacts != null) {
			byte count = (byte) GameData.artifacts.length;
			for (byte i = 0; i < count; ++i) {
				if (GameData.artifacts[i] == null || !GameData.artifacts[i].active
						|| GameData.artifacts[i].ownerId != ownerId)
					continue;
				total += GameData.artifacts[i].reviveRate;
			}
		}
		return total;
	}

	public static short totalHpRegen(int ownerId) {
		short total = 0;
		if (GameData.artifacts != null) {
			byte count = (byte) GameData.artifacts.length;
			for (byte i = 0; i < count; ++i) {
				if (GameData.artifacts[i] == null || !GameData.artifacts[i].active
						|| GameData.artifacts[i].ownerId != ownerId)
					continue;
				total += GameData.artifacts[i].hpRegen;
			}
		}
		return total;
	}

	public static short totalMpRegen(int ownerId) {
		short total = 0;
		if (GameData.artifacts != null) {
			byte count = (byte) GameData.artifacts.length;
			for (byte i = 0; i < count; ++i) {
				if (GameData.artifacts[i] == null || !GameData.artifacts[i].active
						|| GameData.artifacts[i].ownerId != ownerId)
					continue;
				total += GameData.artifacts[i].mpRegen;
			}
		}
		return total;
	}

	public static short totalSkillCostReduction(int ownerId) {
		short total = 0;
		if (GameData.artifacts != null) {
			byte count = (byte) GameData.artifacts.length;
			for (byte i = 0; i < count; ++i) {
				if (GameData.artifacts[i] == null || !GameData.artifacts[i].active
						|| GameData.artifacts[i].ownerId != ownerId)
					continue;
				total += GameData.artifacts[i].skillCostReduction;
			}
		}
		return total;
	}

	public static short totalCritBonus(int ownerId) {
		short total = 0;
		if (GameData.artifacts != null) {
			byte count = (byte) GameData.artifacts.length;
			for (byte i = 0; i < count; ++i) {
				if (GameData.artifacts[i] == null || !GameData.artifacts[i].active
						|| GameData.artifacts[i].ownerId != ownerId)
					continue;
				total += GameData.artifacts[i].critBonus;
			}
		}
		return total;
	}

	/**
	 * Has no owner filter: every active artifact counts, whoever owns it.
	 */
	public static short totalExpGoldBonus() {
		short total = 0;
		if (GameData.artifacts != null) {
			byte count = (byte) GameData.artifacts.length;
			for (byte i = 0; i < count; ++i) {
				if (GameData.artifacts[i] == null || !GameData.artifacts[i].active)
					continue;
				total += GameData.artifacts[i].expGoldBonus;
			}
		}
		return total;
	}

	/**
	 * Also counts every active artifact, regardless of owner.
	 */
	public static short totalDropRate() {
		short total = 0;
		if (GameData.artifacts != null) {
			byte count = (byte) GameData.artifacts.length;
			for (byte i = 0; i < count; ++i) {
				if (GameData.artifacts[i] == null || !GameData.artifacts[i].active)
					continue;
				total += GameData.artifacts[i].dropRate;
			}
		}
		return total;
	}

	public static short totalPotionPower(int ownerId) {
		short total = 0;
		if (GameData.artifacts != null) {
			byte count = (byte) GameData.artifacts.length;
			for (byte i = 0; i < count; ++i) {
				if (GameData.artifacts[i] == null || !GameData.artifacts[i].active
						|| GameData.artifacts[i].ownerId != ownerId)
					continue;
				total += GameData.artifacts[i].potionPower;
			}
		}
		return total;
	}

	/**
	 * True as soon as any active artifact, of any owner, has the flag.
	 */
	public static boolean canIdentifyMonsters() {
		if (GameData.artifacts != null) {
			byte count = (byte) GameData.artifacts.length;
			for (byte i = 0; i < count; ++i) {
				if (GameData.artifacts[i] == null || !GameData.artifacts[i].active
						|| !GameData.artifacts[i].canIdentifyMonsters)
					continue;
				return true;
			}
		}
		return false;
	}

	/**
	 * Linear search that returns the row index or -1; ids of 0 or below always give -1. For
	 * example, recordIds {3, 7, 9} and id 7 give 1. Loads the catalogue first when recordIds is
	 * still null.
	 */
	public static final short indexOfId(int artifactId) {
		if (recordIds == null) {
			Artifact.loadData();
		}
		short result = -1;
		for (byte i = 0; artifactId > 0 && recordIds != null && i < recordIds.length; ++i) {
			if (recordIds[i] != artifactId)
				continue;
			result = i;
			break;
		}
		return result;
	}
}
