/*===========================================================================*/
/* 敌人数据类                                                                */
/*===========================================================================*/
public final class EnemyData {
	/**
	 * One int array per enemy row, holding statCount values read from columns 3 to 13.
	 */
	static int[][] enemyStats;
	public short[] imageOffsets;
	public short[] hpValues;
	public byte[] frameIndex;
	public short[] imageIds;
	public short[] atkValues;
	public short[] defValues;
	public short[] speedValues;
	public byte[] flags;
	public short[][] extraTable;
	int[] stats;
	static String[] enemyNames;
	static String[] enemyDescs;
	static short[][] dropCounts;
	static byte[][] dropChances;
	static short[][] extraIds;
	static short[][] extraRates;
	static byte[][] extraChances;
	static short[][] rareIds;

	/**
	 * Parses /bin/enemy.txt into parallel per-row arrays indexed by row position. It runs only
	 * while enemyNames is null, so later calls do nothing.
	 */
	public static void loadEnemies() {
		if (EnemyData.enemyNames == null) {
			String text = TextUtil.readText("/bin/enemy.txt");
			if (attackAttr == null)
				attackAttr = TextUtil.getSection(text, "attack:",
						"attackEnd");
			
			// Rows are the tab-separated lines between the enemy: and end markers.
			String[][] enemyRows = TextUtil.parseTable(text,
					"enemy:",
					"end", null, "\t");
			
			strongThresholds = TextUtil.getShorts(text, "strong");
			
			addRules = TextUtil.getShortTable(text,
					"add:", "end", "\t");
			
			outRules = TextUtil.getShortTable(text,
					"out:", "end", "\t");
			if (enemyRows != null) {
				int size;
				// Every per-row array is sized to the row count, and an entry stays null when its
				// source column holds -1 or 0.
				EnemyData.enemyStats = new int[size = enemyRows.length][];
				EnemyData.dropIds = new byte[size][];
				EnemyData.dropRates = new short[size][];
				EnemyData.dropCounts = new short[size][];
				EnemyData.dropChances = new byte[size][];
				EnemyData.extraIds = new short[size][];
				EnemyData.extraRates = new short[size][];
				EnemyData.extraChances = new byte[size][];
				EnemyData.rareIds = new short[size][];
				EnemyData.rareRates = new short[size][];
				EnemyData.skillTable = new short[size][][];
				for (short row = 0; row < enemyRows.length; row++) {
					// Level ids, names and descriptions grow by one per row, so their index
					// matches row, which indexOfLevel depends on.
					levelIds = TextUtil.append(
							levelIds, TextUtil.parseShort(enemyRows[row][0]));
																		
					enemyNames = TextUtil.append(enemyNames,
							enemyRows[row][1]);
					enemyDescs = TextUtil.append(enemyDescs,
							enemyRows[row][2]);
					
					// Stats fill columns 3 to 3 + statCount - 1, while the drop columns start at
					// the fixed index 14, so statCount must stay 11.
					EnemyData.enemyStats[row] = new int[statCount];
					for (int j = 0; j < statCount; j++) {
						EnemyData.enemyStats[row][j] = TextUtil.parseInt(enemyRows[row][j + 3]);
					}
					if (!enemyRows[row][14].equals("-1")
							&& !enemyRows[row][14].equals("0")) {							
						EnemyData.dropIds[row] = TextUtil.splitBytes(enemyRows[row][14],
										",");
					}
					if (!enemyRows[row][15].equals(
							"-1")
							&& !enemyRows[row][15].equals("0")) {
						
						// Columns 16 and 17 are read only when column 15 holds data; all three are
						// comma lists.
						dropRates[row] = TextUtil.splitShorts(
								enemyRows[row][15], ",");
						
						dropCounts[row] = TextUtil.splitShorts(
								enemyRows[row][16], ",");
						EnemyData.dropChances[row] = TextUtil.splitBytes(
										enemyRows[row][17], ",");
					}
					
					if (!enemyRows[row][18].equals(
							"-1")
							&& !enemyRows[row][18].equals("0")) {
						
						extraIds[row] = TextUtil.splitShorts(
								enemyRows[row][18], ",");
						
						extraRates[row] = TextUtil.splitShorts(
								enemyRows[row][19], ",");
						EnemyData.extraChances[row] = TextUtil.splitBytes(
										enemyRows[row][20], ",");
					}
					
					if (!enemyRows[row][21].equals(
							"-1")
							&& !enemyRows[row][21].equals("0")) {
						
						rareIds[row] = TextUtil.splitShorts(
								enemyRows[row][21], ",");
						
						rareRates[row] = TextUtil.splitShorts(
								enemyRows[row][22], ",");
					}
					// Column 23 is optional: shorter rows leave skillTable null. Its text is split
					// on | into groups and then on commas.
					if (enemyRows[row].length >= 24) {
						
						if (!enemyRows[row][23].equals(
								"-1")
								&& !enemyRows[row][23].equals("0")) {
							EnemyData.skillTable[row] = TextUtil.parseShortTable(
											enemyRows[row][23], "|", ",");
							
						}
					}
				}
			}
		}
	}

	/**
	 * Linear search for the row whose level id equals level. It returns -1 when level is 0 or
	 * less, before loading, or when no row matches; for example, levelIds {5, 9} and level 9 give
	 * 1.
	 */
	public static short indexOfLevel(int level) {
		short index = -1;
		for (short k = 0; level > 0 && levelIds != null && k < levelIds.length; k++) {
			if (levelIds[k] == level) {
				index = k;
				break;
			}
		}
		return index;
	}

	static short[][][] skillTable;
	static byte statCount = 11;
	static byte[][] dropIds;
	static short[][] dropRates;
	static short[][] rareRates;
	static String attackAttr;
	static short[] strongThresholds;
	static short[][] addRules;
	static short[][] outRules;
	private static short[] levelIds;
	byte rowIndex;
}
