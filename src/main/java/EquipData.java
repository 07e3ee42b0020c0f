/*
 * Describes equipment. Static parallel tables are parsed once from /bin/equip.txt and hold each
 * item type's data by row, while each instance is one piece with its own quality, rolled stats and
 * enhancement gains. Constructors call loadData, then indexOfId maps the instance's itemId to the
 * row that every getter, requirement check and description reads. The (id, quality) constructor
 * rolls the quality and the stats, and enhance later adds to the growth fields and raises
 * enhanceLevel. The stat getters fold the four bonus groups into attack, defense and the other
 * values, and buildDescription and describeItem render the same tables as text.
 */
import javax.microedition.lcdui.Image;

public final class EquipData {
	/**
	 * Icon resource paths in file order. This stays null unless loadData ran while
	 * Config.detailLevel was above 1, and getIcon then returns null.
	 */
	private static String[] iconPaths;
	/**
	 * Two bytes per icon, read from the two values that follow the path. getIconSize returns them,
	 * or {0, 0} when none were loaded.
	 */
	public static byte[][] iconSizes;
	/**
	 * Parsed from the equippro section. The constructor uses entry 0 as the roll ceiling for
	 * quality 1 and entry 0 plus entry 1 as the ceiling for quality 2; any roll above both gives
	 * quality 3.
	 */
	public static byte[] qualityWeights;
	/**
	 * Item ids by table row; every other per-item table uses the same row, which indexOfId finds.
	 */
	private static short[] itemIds;
	public static String[] itemNames;
	public static byte[] slotKinds;
	/**
	 * Per row {type, base}: type 1 makes the base count toward getAttack and type 2 toward
	 * getDefense. A row with fewer than two values leaves mainStat at 0.
	 */
	private static short[][] mainStats;
	/**
	 * Per row {code, base}: code 1 splits the base between maxHp and maxMp, and codes 2 to 10
	 * each send it to a single field, as the constructor's chain shows.
	 */
	private static short[][] subStats;
	/**
	 * Base for the one random bonus that quality 2 and 3 pieces get; growthBasesTwo feeds the
	 * second bonus, which only quality 3 gets.
	 */
	private static short[] growthBases;
	private static short[] growthBasesTwo;
	public static byte[][] iconInfo;
	private static String[] descriptions;
	public static short[] buyPrices;
	public static short[] sellPrices;
	/**
	 * Per row, null when the file column is "0". Otherwise it holds rows of {1, level} or {2,
	 * statType, value}, read by checkEquipRequirements and by both describe methods.
	 */
	private static short[][][] requirements;
	/**
	 * Role ids allowed to use the item, taken from an optional thirteenth column. A row is
	 * appended only when that column is present and is not "0".
	 */
	public static short[][] classRestrictions;
	
	public short itemId;
	/**
	 * Creation serial from nextSerial, so two pieces with the same itemId can be told apart.
	 */
	public int serial;
	/**
	 * Shared counter behind nextSerial; it starts at 1 and this class never resets it.
	 */
	private static int idCounter = 1;
	public byte enhanceLevel = 0;
	public byte dirty = 0;
	public static byte limitLevel = 10;
	
	/**
	 * When false, canEquip ignores level and stat requirements and buildDescription leaves them
	 * out. The role check still applies.
	 */
	boolean checkRequirements = true;
	/**
	 * Rolled base of the item's main stat. growthAttack and growthDefense hold enhancement gains
	 * apart from it, and buildDescription shows the two as one sum.
	 */
	public short mainStat;
	public short growthAttack;
	public short growthDefense;
	
	public short growthMaxHp;
	public short growthMaxMp;
	
	public short groupOneBase;
	public short groupTwoBase;
	
	public short groupThreeBase;
	public short groupFourBase;
	
	public short maxHp;
	public short maxMp;
	public short speed;
	
	public short dodge;
	public short crit;
	
	/**
	 * Random bonuses rolled for quality 2 and 3. Each is added to its group total together with
	 * groupOneBase, groupTwoBase, groupThreeBase or groupFourBase.
	 */
	public short bonusOne;
	public short bonusTwo;
	public short bonusThree;
	public short bonusFour;
	
	/**
	 * Second set of random bonuses, rolled only for quality 3.
	 */
	public short bonusExtraOne;
	public short bonusExtraTwo;
	public short bonusExtraThree;
	public short bonusExtraFour;
	
	public byte quality;// 1/2/3
	
	/**
	 * Text color per quality, indexed by quality - 1, so it covers only qualities 1 to 3.
	 */
	public static final int[] QUALITY_COLORS = { 3157550, 1184488, 11670805
	};

	/**
	 * Builds a blank piece with only a serial: no table load, itemId 0 and quality 0. The caller
	 * must fill the fields before using the getters or buildDescription.
	 */
	public EquipData() {
		serial = nextSerial();
	}

	/**
	 * Sets the type without rolling anything, so quality and all stats stay 0.
	 */
	public EquipData(int id) {
		loadData();
		itemId = (short) id;
		serial = nextSerial();
	}

	/**
	 * Creates a piece of type id. A qualityOverride of 0 or less rolls the quality, and any other
	 * value is used as given; stats are then rolled for that quality. Nothing is rolled when id is
	 * not in the table.
	 */
	public EquipData(int id, int qualityOverride) {
		loadData();
		itemId = (short) id;
		serial = nextSerial();
		if (qualityOverride <= 0) {
			// Example: weights 60 and 30 give quality 1 for rolls up to 60, quality 2 up to 90 and
			// quality 3 above that. Each level of ShopScreen.heavenGiftLevel adds 20, so at level
			// 1 a roll of 75 becomes 95 and gives quality 3.
			int roll = TextUtil.randomRange(1, 100);
			if (ShopScreen.heavenGiftLevel > 0) {
				roll += ShopScreen.heavenGiftLevel * 20;
			}

			if (roll <= qualityWeights[0]) {
				quality = 1;
			} else if (roll <= qualityWeights[0] + qualityWeights[1]) {
				quality = 2;
			} else {
				quality = 3;
			}
		} else {
			quality = (byte) qualityOverride;
		}

		// Stays 100 when the main stat row is short or quality is outside 1 to 3, and the sub stat
		// then uses the plain base.
		int qualityModifier = 100;
		int index;
		if ((index = indexOfId(itemId)) >= 0) {
			// Each quality draws a percent band: 100-115, 125-140 or 150-165. With base 40 and a
			// draw of 130, the main stat is 40 * 130 / 100 = 52.
			if (mainStats[index].length >= 2) {
				if (quality == 1) {
					qualityModifier = (short) TextUtil.randomRange(100, 115);
					mainStat = (short) (mainStats[index][1]
							* qualityModifier / 100);
				} else if (quality == 2) {
					qualityModifier = (short) TextUtil.randomRange(125, 140);
					mainStat = (short) (mainStats[index][1]
							* qualityModifier / 100);
				} else if (quality == 3) {
					qualityModifier = (short) TextUtil.randomRange(150, 165);
					mainStat = (short) (mainStats[index][1]
							* qualityModifier / 100);
				}
			}

			// The sub stat reuses the percent drawn for the main stat, so a high draw lifts both.
			if (subStats[index][0] == 1) {
				// the total is split randomly between maxHp and maxMp
				int totalSubStat = (short) (subStats[index][1]
						* qualityModifier / 100);
				// Whatever the draw, maxHp plus maxMp equals the total. With a total of 20
				// and a draw of 7, maxHp is 7 and maxMp 13.
				int subAttack = (short) TextUtil.randomRange(0, totalSubStat);
				int subDefense = (short) (totalSubStat - subAttack);
				maxHp = (short) subAttack;
				maxMp = (short) subDefense;
			} else if (subStats[index][0] == 3) {
				maxHp = (short) (subStats[index][1]
						* qualityModifier / 100);
			} else if (subStats[index][0] == 2) {
				maxMp = (short) (subStats[index][1]
						* qualityModifier / 100);
			} else if (subStats[index][0] == 4) {
				speed = (short) (subStats[index][1]
						* qualityModifier / 100);
			} else if (subStats[index][0] == 5) {
				dodge = (short) (subStats[index][1]
						* qualityModifier / 100);
			} else if (subStats[index][0] == 6) {
				groupOneBase = (short) (subStats[index][1]
						* qualityModifier / 100);
			} else if (subStats[index][0] == 7) {
				groupTwoBase = (short) (subStats[index][1]
						* qualityModifier / 100);
			} else if (subStats[index][0] == 8) {
				groupThreeBase = (short) (subStats[index][1]
						* qualityModifier / 100);
			} else if (subStats[index][0] == 9) {
				groupFourBase = (short) (subStats[index][1]
						* qualityModifier / 100);
			} else if (subStats[index][0] == 10) {
				crit = (short) (subStats[index][1]
						* qualityModifier / 100);
			}

			// Quality 2 gets one bonus in a random group of four. Quality 3 gets one bonus from
			// growthBases and another from growthBasesTwo, each in its own random group. Each
			// bonus is the base plus 1 to 50 percent of it, so base 10 at 30 percent gives 10 + 3
			// = 13.
			int randomStat;
			if (quality == 2) {
				if ((randomStat = (byte) TextUtil.randomRange(1, 4)) == 1) {
					randomStat = (short) (growthBases[index] + scaleByPercent(
							growthBases[index], TextUtil.randomRange(1, 50),
							100));
					bonusOne = (short) randomStat;
				} else if (randomStat == 2) {
					randomStat = (short) (growthBases[index] + scaleByPercent(
							growthBases[index], TextUtil.randomRange(1, 50),
							100));
					bonusTwo = (short) randomStat;
				} else if (randomStat == 3) {
					randomStat = (short) (growthBases[index] + scaleByPercent(
							growthBases[index], TextUtil.randomRange(1, 50),
							100));
					bonusThree = (short) randomStat;
				} else if (randomStat == 4) {
					randomStat = (short) (growthBases[index] + scaleByPercent(
							growthBases[index], TextUtil.randomRange(1, 50),
							100));
					bonusFour = (short) randomStat;
				}
			} else if (quality == 3) {
				if ((randomStat = (byte) TextUtil.randomRange(1, 4)) == 1) {
					randomStat = (short) (growthBases[index] + scaleByPercent(
							growthBases[index], TextUtil.randomRange(1, 50),
							100));
					// Adding to a fresh object's zero fields gives the same result as the
					// assignment in the quality 2 branch.
					bonusOne += (short) randomStat;
				} else if (randomStat == 2) {
					randomStat = (short) (growthBases[index] + scaleByPercent(
							growthBases[index], TextUtil.randomRange(1, 50),
							100));
					bonusTwo += (short) randomStat;
				} else if (randomStat == 3) {
					randomStat = (short) (growthBases[index] + scaleByPercent(
							growthBases[index], TextUtil.randomRange(1, 50),
							100));
					bonusThree += (short) randomStat;
				} else if (randomStat == 4) {
					randomStat = (short) (growthBases[index] + scaleByPercent(
							growthBases[index], TextUtil.randomRange(1, 50),
							100));
					bonusFour += (short) randomStat;
				}

				if ((randomStat = (byte) TextUtil.randomRange(1, 4)) == 1) {
					randomStat = (short) (growthBasesTwo[index]
							+ scaleByPercent(growthBasesTwo[index],
									TextUtil.randomRange(1, 50),
									100));
					bonusExtraOne += (short) randomStat;
				} else if (randomStat == 2) {
					randomStat = (short) (growthBasesTwo[index]
							+ scaleByPercent(growthBasesTwo[index],
									TextUtil.randomRange(1, 50),
									100));
					bonusExtraTwo += (short) randomStat;
				} else if (randomStat == 3) {
					randomStat = (short) (growthBasesTwo[index]
							+ scaleByPercent(growthBasesTwo[index],
									TextUtil.randomRange(1, 50),
									100));
					bonusExtraThree += (short) randomStat;
				} else if (randomStat == 4) {
					randomStat = (short) (growthBasesTwo[index]
							+ scaleByPercent(growthBasesTwo[index],
									TextUtil.randomRange(1, 50),
									100));
					bonusExtraFour += (short) randomStat;
				}
			}

			// Resets the enhancement state so a newly rolled piece always starts at +0.
			enhanceLevel = 0;
			dirty = 0;
		}
	}

	/**
	 * Returns the counter value before the increment. The short cast wraps values past 32767 to
	 * negatives.
	 */
	public static short nextSerial() {
		return (short) idCounter++;
	}

	// reads /bin/equip.txt once into the static tables
	public static void loadData() {
		// The itemNames check makes later calls return at once. If the item section is missing,
		// itemNames stays null and the next call parses the file again. Any exception is printed
		// and swallowed, which leaves whatever tables were filled so far.
		try {
			if (itemNames == null) {
				String rawData;
				String[][] items = TextUtil.parseTable(rawData = TextUtil.readText("/bin/equip.txt"),
						"equip:", "end", null, "\t");
				String[][] iconData;
				// Each icon entry needs a path and two size values, and icons are kept only above
				// detail level 1.
				if ((iconData = TextUtil.parseTable(rawData,
						"iconPath:", "end", "=")) != null) {
					for (int i = 0; i < iconData.length; i++) {
						if (Config.detailLevel > 1) {
							iconPaths = TextUtil.append(
									iconPaths, iconData[i][0]);
							byte[] iconSize = {
									TextUtil.parseByte(iconData[i][1]),
									TextUtil.parseByte(iconData[i][2])
							};
							iconSizes = TextUtil.append(iconSizes,
									iconSize);
						}
					}
				}
				qualityWeights = TextUtil.getByteList(rawData,
						"equippro:", "end", "=");
				if (items != null) {
					// Sized by row count so requirements[i] lines up with the other tables, even
					// for rows with no requirement.
					requirements = new short[items.length][][];
					classRestrictions = new short[items.length][];
					// Column order: id, name, slot kind, main stat pair, sub stat pair, two growth
					// bases, icon, description, buy price, sell price, requirements, and an
					// optional role list.
					for (short i = 0; i < items.length; i++) {
						itemIds = TextUtil
								.append(itemIds, TextUtil.parseShort(items[i][0]));
						itemNames = TextUtil.append(itemNames, items[i][1]);
						slotKinds = TextUtil.append(slotKinds,
								TextUtil.parseByte(items[i][2]));
						mainStats = TextUtil.append(mainStats,
								TextUtil.splitShorts(items[i][3], ","));
						subStats = TextUtil.append(subStats, TextUtil.splitShorts(items[i][4], ","));
						growthBases = TextUtil.append(growthBases, TextUtil.parseShort(items[i][5]));
						growthBasesTwo = TextUtil.append(growthBasesTwo,
								TextUtil.parseShort(items[i][6]));
						iconInfo = TextUtil.append(iconInfo, TextUtil.splitBytes(items[i][7], ","));
						descriptions = TextUtil
								.append(descriptions, items[i][8]);
						buyPrices = TextUtil.append(buyPrices,
								TextUtil.parseShort(items[i][9]));
						sellPrices = TextUtil.append(sellPrices,
								TextUtil.parseShort(items[i][10]));
						// The literal "0" marks no requirement. Otherwise groups split on | and
						// values on commas, so "1,20|2,1,50" becomes {{1,20},{2,1,50}}.
						if (!items[i][11].equals("0")) {
							requirements[i] = TextUtil.parseShortTable(items[i][11], "|", ",");
						}

						if (items[i].length >= 13
								&& !items[i][12].equals("0")) {
							classRestrictions[i] = TextUtil.splitShorts(items[i][12], ",");
						}
					}
				}
			}
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Linear search from row 0 that returns the first row whose id matches. It returns -1 when
	 * itemId is 0 or less, when the tables failed to load, or when no row matches. The tables are
	 * loaded on first use.
	 */
	public static short indexOfId(int itemId) {
		if (itemIds == null) {
			loadData();
		}

		short index = -1;
		for (short i = 0; itemId > 0 && itemIds != null
				&& i < itemIds.length; i++) {
			if (itemIds[i] == itemId) {
				index = i;
				break;
			}
		}

		return index;
	}

	// [0]: the current character may use the item, [1]: level and stat requirements are met
	public final boolean[] checkEquipRequirements(BattleUnit player) {
		// Both start true: a failed requirement clears results[1], and results[0] is cleared when
		// the item has a role row that lacks the player's roleId.
		int index = indexOfId(itemId);
		boolean[] results = new boolean[2];
		results[0] = results[1] = true;
		if (index >= 0
				&& (classRestrictions != null && classRestrictions[index] != null)) {
			if (!TextUtil.contains(
							classRestrictions[index],
							player.id)) {
				results[0] = false;
			} else {
				results[0] = true;
			}
		}

		if (index >= 0
				&& (requirements != null && requirements[index] != null)) {
			int reqType;
			short[][] reqs = requirements[index];
			// Every requirement row is checked, and one failure is enough. {1, n} compares
			// player.stats[0] with n, and {2, t, n} compares the four group totals (御法, 仙骨, 云体,
			// 会心) for t = 1 to 4. Other types are ignored.
			for (int i = 0; i < reqs.length; i++) {
				if ((reqType = (byte) reqs[i][0]) == 1) {
					if (player.stats[0] < reqs[i][1]) {
						results[1] = false;
					}
				} else if (reqType == 2) {
					int statType = (byte) reqs[i][1];
					int statValue = reqs[i][2];
					if (statType == 1) {
						if (player.getGroupOneTotal() < statValue) {
							results[1] = false;
						}
					} else if (statType == 2) {
						if (player.getGroupTwoTotal() < statValue) {
							results[1] = false;
						}
					} else if (statType == 3) {
						if (player.getGroupThreeTotal() < statValue) {
							results[1] = false;
						}
					} else if (statType == 4
							&& player.getGroupFourTotal() < statValue) {
						results[1] = false;
					}
				}
			}
		}

		return results;
	}

	/**
	 * Each group total adds the fixed bonus to both random bonuses of the same slot, and the stat
	 * getters scale it. For example, crit 5 plus bonusOne 12 gives 17, which getAttack doubles to
	 * 34.
	 */
	public final int getGroupOneTotal() {
		return groupOneBase + bonusOne + bonusExtraOne;
	}

	public final int getGroupTwoTotal() {
		return groupTwoBase + bonusTwo + bonusExtraTwo;
	}

	public final int getGroupThreeTotal() {
		return groupThreeBase + bonusThree + bonusExtraThree;
	}

	public final int getGroupFourTotal() {
		return groupFourBase + bonusFour + bonusExtraFour;
	}

	/**
	 * Requires itemId to be in the table, since an index of -1 throws here. The main stat and
	 * enhancement attack count only for type 1 items: base 52, growth 18 and group one 17 give 52
	 * + 18 + 34 = 104.
	 */
	public final int getAttack() {
		int index = indexOfId(itemId);
		if (mainStats[index][0] == 1) {
			return mainStat + growthAttack + (getGroupOneTotal() << 1);
		} else {
			return getGroupOneTotal() << 1;
		}
	}

	/**
	 * Same pattern as getAttack, for type 2 items, with the group two total tripled.
	 */
	public final int getDefense() {
		int index = indexOfId(itemId);
		if (mainStats[index][0] == 2) {
			return mainStat + growthDefense + getGroupTwoTotal() * 3;
		} else {
			return getGroupTwoTotal() * 3;
		}
	}

	/**
	 * Each of these getters adds the rolled value, its enhancement part where one exists, and a
	 * scaled group total. In order the scales are x10, x8, /2, /2 and x1.
	 */
	public final int getMaxHp() {
		return maxHp + growthMaxHp + getGroupTwoTotal() * 10;
	}

	public final int getMaxMp() {
		return maxMp + growthMaxMp + (getGroupFourTotal() << 3);
	}

	/**
	 * Integer division drops halves, so a group three total of 7 adds 3.
	 */
	public final short getDodge() {
		return (short) (dodge + getGroupThreeTotal() / 2);
	}

	public final short getCrit() {
		return (short) (crit + getGroupFourTotal() / 2);
	}

	public final short getSpeed() {
		return (short) (speed + getGroupThreeTotal());
	}

	/**
	 * Adds enhancement gains from the given materials and shows the result in a dialog.
	 * materialIds must hold at least one id, since the first material's type picks the effect. The
	 * grades of all materials are summed into a byte.
	 */
	public final void enhance(short[] materialIds) {
		StringBuffer result = new StringBuffer();
		byte materialSum = 0;
		result.append("装备强化成功！|");
		for (byte i = 0; i < materialIds.length; i++) {
			materialSum += GameData.materialGrades[GameData
					.findMaterialIndex(materialIds[i])];
		}

		// Example with grades 2 and 3 at +1: type 2 adds (5 + 1) * 3 = 18 attack, type 4 adds 5 +
		// 1 * 3 = 8 defense, and type 5 adds 18 maxHp and 12 maxMp. Any other type adds
		// nothing but still raises the level.
		switch (GameData.materialTypes[GameData
				.findMaterialIndex(materialIds[0])]) {
		case 2:
			int attackBonus = (materialSum + enhanceLevel) * 3;
			growthAttack += attackBonus;
			result.append(BattleUnit.ATTR_NAMES[2]).append(" +")
					.append(attackBonus).append("|");
			break;
		case 4:
			int defenseBonus = materialSum + enhanceLevel * 3;
			growthDefense += defenseBonus;
			result.append(BattleUnit.ATTR_NAMES[3]).append(" +")
					.append(defenseBonus).append("|");
			break;
		case 5:
			int statBonus = materialSum + enhanceLevel;
			growthMaxHp += statBonus * 3;
			growthMaxMp += statBonus << 1;
			result.append(BattleUnit.ATTR_NAMES[0]).append(" +")
					.append(statBonus * 3).append("|");
			result.append(BattleUnit.ATTR_NAMES[1]).append(" +")
					.append(statBonus << 1).append("|");
		}

		// The level rises after the gains are computed, so the gains use the level from before
		// this enhancement.
		enhanceLevel = (byte) (enhanceLevel + 1);
		result.append("装备强化到+ ").append(enhanceLevel);
		Game.instance.showDialog(result.toString(),
				(byte) 0, 0);
	}

	/**
	 * Computes a number for the chosen materials without changing the piece. Types 2, 4 and 5 give
	 * a value and any other type gives 0. With a grade total of 5 at +1, type 2 gives 5 * 3 * 2 =
	 * 30, and types 4 and 5 give 10 * 2 = 20.
	 */
	public final short previewEnhance(short[] materialIds) {
		short increase = 0;
		byte totalGrade = 0;
		for (byte i = 0; i < materialIds.length; i++) {
			totalGrade += GameData.materialGrades[GameData
					.findMaterialIndex(materialIds[i])];
		}

		int type;
		if ((type = GameData.materialTypes[GameData
				.findMaterialIndex(materialIds[0])]) == 2) {
			increase = (short) (totalGrade * 3 * (enhanceLevel + 1));
		} else if (type == 4) {
			increase = (short) ((totalGrade << 1) * (enhanceLevel + 1));
		} else if (type == 5) {
			increase = (short) ((totalGrade << 1) * (enhanceLevel + 1));
		}

		return increase;
	}

	/**
	 * Takes a table row, not an item id, and reads only the static tables, so it describes the
	 * item type rather than a rolled piece.
	 */
	public static String describeItem(int itemIndex) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(itemNames[itemIndex]);
		// Ranges run from 100 to 165 percent, the lowest and highest draws the constructor uses,
		// so a base of 40 shows as 40-66.
		int statMax = 165;
		int statMin = 100;
		String prefix = null;
		if (mainStats[itemIndex][0] == 1) {
			prefix = BattleUnit.ATTR_NAMES[2];
		} else if (mainStats[itemIndex][0] == 2) {
			prefix = BattleUnit.ATTR_NAMES[3];
		}

		if (prefix != null) {
			buffer.append(
					" " + prefix
							+ (mainStats[itemIndex][1] * statMin / 100)
							+ "-"
							+ (mainStats[itemIndex][1] * statMax / 100))
					.toString();
			prefix = null;
		}

		// Codes 1 and 3 both show the max HP label, so a split sub stat appears as its full
		// total under max HP.
		if (subStats[itemIndex][0] == 1) {
			prefix = BattleUnit.ATTR_NAMES[0];
		} else if (subStats[itemIndex][0] == 2) {
			prefix = BattleUnit.ATTR_NAMES[1];
		} else if (subStats[itemIndex][0] == 3) {
			prefix = BattleUnit.ATTR_NAMES[0];
		} else if (subStats[itemIndex][0] == 4) {
			prefix = BattleUnit.ATTR_NAMES[4];
		} else if (subStats[itemIndex][0] == 5) {
			prefix = BattleUnit.ATTR_NAMES[7];
		} else if (subStats[itemIndex][0] == 6) {
			prefix = BattleUnit.ATTR_NAMES[8];
		} else if (subStats[itemIndex][0] == 7) {
			prefix = BattleUnit.ATTR_NAMES[9];
		} else if (subStats[itemIndex][0] == 8) {
			prefix = BattleUnit.ATTR_NAMES[10];
		} else if (subStats[itemIndex][0] == 9) {
			prefix = BattleUnit.ATTR_NAMES[5];
		} else if (subStats[itemIndex][0] == 10) {
			prefix = BattleUnit.ATTR_NAMES[6];
		}

		if (prefix != null) {
			buffer.append(
					" " + prefix
							+ (subStats[itemIndex][1] * statMin / 100)
							+ "-"
							+ (subStats[itemIndex][1] * statMax / 100))
					.toString();
			
		}

		// Type 2 requirements are labelled with attribute names 7 to 10 for sub types 1 to 4.
		if (itemIndex >= 0 && requirements != null
				&& requirements[itemIndex] != null) {
			String requirementText = " 装备需求：";
			buffer.append(requirementText);
			short[][] reqs = requirements[itemIndex];
			for (int i = 0; i < reqs.length; i++) {
				int reqType;
				if ((reqType = (byte) reqs[i][0]) == 1) {
					requirementText = "人物等级" + reqs[i][1];
				} else if (reqType == 2) {
					int subType = (byte) reqs[i][1];
					int threshold = reqs[i][2];
					if (subType == 1) {
						requirementText = " "
								+ BattleUnit.ATTR_NAMES[7] + threshold;
					} else if (subType == 2) {
						requirementText = " "
								+ BattleUnit.ATTR_NAMES[8] + threshold;
					} else if (subType == 3) {
						requirementText = " "
								+ BattleUnit.ATTR_NAMES[9] + threshold;
					} else if (subType == 4) {
						requirementText = " "
								+ BattleUnit.ATTR_NAMES[10] + threshold;
					}
				}

				buffer.append(requirementText);
			}
		}

		// Role names are appended with no separator between them.
		if (classRestrictions != null && classRestrictions[itemIndex] != null) {
			short[] restrictionIds = classRestrictions[itemIndex];
			String prompt = " 可装备角色：";
			buffer.append(" " + prompt);
			for (int i = 0; i < restrictionIds.length; i++) {
				short classIndex = GameData.findRoleIndex(restrictionIds[i]);
				String className = GameData.roleNames[classIndex];
				buffer.append(className);
			}
		}

		return buffer.toString();
	}

	// mode 0 with a RichText writes the lines there, otherwise they go into the returned text
	public final String buildDescription(RichText richText, int mode) {
		// In RichText mode each part goes out as its own colored segment, and the returned text
		// holds only the title. Otherwise the parts are joined with a full-width comma, while the
		// quality 3 extras and the requirements are added with a leading space.
		StringBuffer buffer = new StringBuffer();
		int index = indexOfId(itemId);
		// The tag is chosen by quality, and quality 0 adds none. An unknown itemId gives index -1,
		// and the name lookup then throws.
		if (quality == 1)
			buffer.append("[普通]");
		else if (quality == 2)
			buffer.append("[精致]");
		else if (quality == 3)
			buffer.append("[天赐]");
		buffer.append(itemNames[index]);
		buffer.append(new StringBuffer().append("+").append(enhanceLevel)
				.toString());
		if (mode == 0 && richText != null) {
			// This mode requires quality 1 to 3, since the color index is quality - 1.
			richText.appendText(buffer.toString(), null, QUALITY_COLORS[(quality - 1)]);
		}

		int type = mainStats[index][0];
		String line;
		// Main stat lines show the rolled value and the enhancement gain as one number.
		if (type == 1) {
			line = new StringBuffer().append(BattleUnit.ATTR_NAMES[2])
					.append("+").append(mainStat + growthAttack).toString();
			if (mode == 0 && richText != null)
				richText.appendText(
						new StringBuffer().append(" ").append(line)
								.toString(), null, 3618615);
			else
				buffer.append(new StringBuffer().append("，").append(line)
						.toString());
		} else if (type == 2) {
			line = new StringBuffer().append(BattleUnit.ATTR_NAMES[3])
					.append("+").append(mainStat + growthDefense).toString();
			if (mode == 0 && richText != null)
				richText.appendText(
						new StringBuffer().append(" ").append(line)
								.toString(), null, 3618615);
			else
				buffer.append(new StringBuffer().append("，").append(line)
						.toString());
		}
		// Fixed bonuses are listed only when positive; a zero or negative value adds nothing.
		if (groupOneBase > 0) {
			line = new StringBuffer().append(BattleUnit.ATTR_NAMES[7])
					.append("+").append(groupOneBase).toString();
			if (mode == 0 && richText != null)
				richText.appendText(
						new StringBuffer().append(" ").append(line)
								.toString(), null, 3618615);
			else
				buffer.append(new StringBuffer().append("，").append(line)
						.toString());
		}
		if (groupTwoBase > 0) {
			line = new StringBuffer().append(BattleUnit.ATTR_NAMES[8])
					.append("+").append(groupTwoBase).toString();
			if (mode == 0 && richText != null)
				richText.appendText(
						new StringBuffer().append(" ").append(line)
								.toString(), null, 3618615);
			else
				buffer.append(new StringBuffer().append("，").append(line)
						.toString());
		}

		if (groupThreeBase > 0) {
			line = new StringBuffer().append(BattleUnit.ATTR_NAMES[9])
					.append("+").append(groupThreeBase).toString();
			if (mode == 0 && richText != null)
				richText.appendText(
						new StringBuffer().append(" ").append(line)
								.toString(), null, 3618615);
			else
				buffer.append(new StringBuffer().append("，").append(line)
						.toString());
		}
		if (groupFourBase > 0) {
			line = new StringBuffer().append(BattleUnit.ATTR_NAMES[10])
					.append("+").append(groupFourBase).toString();
			if (mode == 0 && richText != null)
				richText.appendText(
						new StringBuffer().append(" ").append(line)
								.toString(), null, 3618615);
			else
				buffer.append(new StringBuffer().append("，").append(line)
						.toString());
		}

		if (maxHp + growthMaxHp > 0) {
			line = new StringBuffer().append(BattleUnit.ATTR_NAMES[0])
					.append("+").append(maxHp + growthMaxHp).toString();
			if (mode == 0 && richText != null)
				richText.appendText(
						new StringBuffer().append(" ").append(line)
								.toString(), null, 3618615);
			else
				buffer.append(new StringBuffer().append("，").append(line)
						.toString());
		}
		if (maxMp + growthMaxMp > 0) {
			line = new StringBuffer().append(BattleUnit.ATTR_NAMES[1])
					.append("+").append(maxMp + growthMaxMp).toString();
			if (mode == 0 && richText != null)
				richText.appendText(
						new StringBuffer().append(" ").append(line)
								.toString(), null, 3618615);
			else
				buffer.append(new StringBuffer().append("，").append(line)
						.toString());
		}

		if (speed > 0) {
			line = new StringBuffer().append(BattleUnit.ATTR_NAMES[4])
					.append("+").append(speed).toString();
			if (mode == 0 && richText != null)
				richText.appendText(
						new StringBuffer().append(" ").append(line)
								.toString(), null, 3618615);
			else
				buffer.append(new StringBuffer().append("，").append(line)
						.toString());
		}
		if (dodge > 0) {
			line = new StringBuffer().append(BattleUnit.ATTR_NAMES[5])
					.append("+").append(dodge).toString();
			if (mode == 0 && richText != null)
				richText.appendText(
						new StringBuffer().append(" ").append(line)
								.toString(), null, 3618615);
			else
				buffer.append(new StringBuffer().append("，").append(line)
						.toString());
		}
		if (crit > 0) {
			line = new StringBuffer().append(BattleUnit.ATTR_NAMES[6])
					.append("+").append(crit).toString();
			if (mode == 0 && richText != null)
				richText.appendText(
						new StringBuffer().append(" ").append(line)
								.toString(), null, 3618615);
			else
				buffer.append(new StringBuffer().append("，").append(line)
						.toString());
		}

		// Random bonuses are listed only for quality 2 and 3. They appear under the same labels as
		// the fixed ones but as separate entries, not merged with them.
		if (quality == 2 || quality == 3) {
			if (bonusOne > 0) {
				line = new StringBuffer().append(BattleUnit.ATTR_NAMES[7])
						.append("+").append(bonusOne).toString();
				if (mode == 0 && richText != null)
					richText.appendText(
							new StringBuffer().append(" ").append(line)
									.toString(), null, 3618615);
				else
					buffer.append(new StringBuffer().append("，").append(line)
							.toString());
			}
			if (bonusTwo > 0) {
				line = new StringBuffer().append(BattleUnit.ATTR_NAMES[8])
						.append("+").append(bonusTwo).toString();
				if (mode == 0 && richText != null)
					richText.appendText(
							new StringBuffer().append(" ").append(line)
									.toString(), null, 3618615);
				else
					buffer.append(new StringBuffer().append("，").append(line)
							.toString());
			}

			if (bonusThree > 0) {
				line = new StringBuffer().append(BattleUnit.ATTR_NAMES[9])
						.append("+").append(bonusThree).toString();
				if (mode == 0 && richText != null)
					richText.appendText(
							new StringBuffer().append(" ").append(line)
									.toString(), null, 3618615);
				else
					buffer.append(new StringBuffer().append("，").append(line)
							.toString());
			}
			if (bonusFour > 0) {
				line = new StringBuffer()
						.append(BattleUnit.ATTR_NAMES[10]).append("+")
						.append(bonusFour).toString();
				if (mode == 0 && richText != null)
					richText.appendText(
							new StringBuffer().append(" ").append(line)
									.toString(), null, 3618615);
				else
					buffer.append(new StringBuffer().append("，").append(line)
							.toString());
			}
		}

		if (quality == 3) {
			if (bonusExtraOne > 0) {
				line = new StringBuffer().append(" ")
						.append(BattleUnit.ATTR_NAMES[7]).append("+")
						.append(bonusExtraOne).toString();
				if (mode == 0 && richText != null)
					richText.appendText(line, null, 3618615);
				else
					buffer.append(line);
			}

			if (bonusExtraTwo > 0) {
				line = new StringBuffer().append(" ")
						.append(BattleUnit.ATTR_NAMES[8]).append("+")
						.append(bonusExtraTwo).toString();
				if (mode == 0 && richText != null)
					richText.appendText(line, null, 3618615);
				else
					buffer.append(line);
			}

			if (bonusExtraThree > 0) {
				line = new StringBuffer().append(" ")
						.append(BattleUnit.ATTR_NAMES[9]).append("+")
						.append(bonusExtraThree).toString();
				if (mode == 0 && richText != null)
					richText.appendText(line, null, 3618615);
				else {
					buffer.append(line);
				}
			}
			if (bonusExtraFour > 0) {
				line = new StringBuffer().append(" ")
						.append(BattleUnit.ATTR_NAMES[10]).append("+")
						.append(bonusExtraFour).toString();
				if (mode == 0 && richText != null)
					richText.appendText(line, null, 3618615);
				else
					buffer.append(line);
			}
		}
		// The requirement listing uses the same flag as canEquip, so requirements that are not
		// checked are also not shown.
		if (checkRequirements && index >= 0 && requirements != null
				&& requirements[index] != null) {
			line = " 装备需求：";
			if (mode == 0 && richText != null)
				richText.appendText(line, null, 3618615);
			else
				buffer.append(line);
			short[][] reqs = requirements[index];
			for (int i = 0; i < reqs.length; i++) {
				int reqType;
				if ((reqType = (byte) reqs[i][0]) == 1) {
					line = new StringBuffer().append("人物等级")
							.append(reqs[i][1]).toString();
				} else if (reqType == 2) {
					int subType = (byte) reqs[i][1];
					int threshold = reqs[i][2];
					if (subType == 1) {
						line = new StringBuffer().append(" ")
								.append(BattleUnit.ATTR_NAMES[7])
								.append(threshold).toString();
					} else if (subType == 2) {
						line = new StringBuffer().append(" ")
								.append(BattleUnit.ATTR_NAMES[8])
								.append(threshold).toString();
					} else if (subType == 3) {
						line = new StringBuffer().append(" ")
								.append(BattleUnit.ATTR_NAMES[9])
								.append(threshold).toString();
					} else if (subType == 4) {
						line = new StringBuffer().append(" ")
								.append(BattleUnit.ATTR_NAMES[10])
								.append(threshold).toString();
					}
				}

				if (mode == 0 && richText != null)
					richText.appendText(line, null, 3618615);
				else {
					buffer.append(line);
				}
			}

		}

		if (classRestrictions != null && classRestrictions[index] != null) {
			short[] restrictionIds = classRestrictions[index];
			String prompt = " 可装备角色：";
			if (mode == 0 && richText != null)
				richText.appendText(prompt, null, 3618615);
			else {
				buffer.append(
						new StringBuffer().append(" ").append(prompt)
								.toString());
			}
			// In text mode role names are separated by a space; in RichText mode each is sent as
			// its own segment.
			for (int i = 0; i < restrictionIds.length; i++) {
				short classIndex = GameData.findRoleIndex(restrictionIds[i]);
				String className = GameData.roleNames[classIndex];
				if (mode == 0 && richText != null) {
					richText.appendText(className, null, 3618615);
				} else {
					if (i != 0) {
						buffer.append(" ");
					}
					buffer.append(className);
				}
			}
		}

		return buffer.toString();
	}

	// percent of base; the divisor argument is not used
	private static int scaleByPercent(int base, int percent, int divisor) {
		// Integer division truncates, so base 15 at 30 percent gives 450 / 100 = 4.
		return base * percent / 100;
	}

	/**
	 * Returns the slot kind column (1 to 8) for the item's row, or 0 when the id is not in the table.
	 */
	public final byte getSlotKind() {
		byte kind = 0;
		int index;
		if ((index = indexOfId(itemId)) >= 0) {
			kind = slotKinds[index];
		}
		return kind;
	}

	/**
	 * The role check always applies, while level and stat requirements apply only when
	 * checkRequirements is true. checkEquipRequirements is run separately for each of the two
	 * tests.
	 */
	public final boolean canEquip(BattleUnit player) {
		boolean equipable = true;
		if (!checkEquipRequirements(player)[0]) {
			equipable = false;
		}
		if (checkRequirements
				&& !checkEquipRequirements(player)[1]) {
			equipable = false;
		}
		return equipable;
	}

	/**
	 * The argument is a 1-based position in the icon list: the sheet number that the first entry of
	 * every icon column (iconInfo, GameData.itemIcons, Skill.iconInfo...) holds.
	 */
	public static Image getIcon(int sheet) {
		Image icon = null;
		if (iconPaths != null) {
			icon = ImageLoader.load(iconPaths[sheet - 1],
					1);
		}

		return icon;
	}

	/**
	 * Returns {0, 0} when icons were not loaded, and uses the same 1-based position rule as
	 * getIcon.
	 */
	public static byte[] getIconSize(int sheet) {
		byte[] size = { 0, 0 };
		if (iconSizes != null) {
			size[0] = iconSizes[sheet - 1][0];
			size[1] = iconSizes[sheet - 1][1];
		}

		return size;
	}
}
