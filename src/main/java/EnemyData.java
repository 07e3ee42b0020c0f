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
	static short[][] itemDropCounts;
	static byte[][] itemDropChances;
	static short[][] materialDropIds;
	static short[][] materialDropCounts;
	static byte[][] materialDropChances;
	static short[][] equipDropIds;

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
				EnemyData.equipDropQualities = new byte[size][];
				EnemyData.itemDropIds = new short[size][];
				EnemyData.itemDropCounts = new short[size][];
				EnemyData.itemDropChances = new byte[size][];
				EnemyData.materialDropIds = new short[size][];
				EnemyData.materialDropCounts = new short[size][];
				EnemyData.materialDropChances = new byte[size][];
				EnemyData.equipDropIds = new short[size][];
				EnemyData.equipDropChances = new short[size][];
				EnemyData.skillTable = new short[size][][];
				for (short row = 0; row < enemyRows.length; row++) {
					// Ids, names and descriptions grow by one per row, so their index
					// matches row, which indexOfId depends on.
					ids = TextUtil.append(
							ids, TextUtil.parseShort(enemyRows[row][0]));
																		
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
						EnemyData.equipDropQualities[row] = TextUtil.splitBytes(enemyRows[row][14],
										",");
					}
					if (!enemyRows[row][15].equals(
							"-1")
							&& !enemyRows[row][15].equals("0")) {
						
						// Columns 16 and 17 are read only when column 15 holds data; all three are
						// comma lists.
						itemDropIds[row] = TextUtil.splitShorts(
								enemyRows[row][15], ",");
						
						itemDropCounts[row] = TextUtil.splitShorts(
								enemyRows[row][16], ",");
						EnemyData.itemDropChances[row] = TextUtil.splitBytes(
										enemyRows[row][17], ",");
					}
					
					if (!enemyRows[row][18].equals(
							"-1")
							&& !enemyRows[row][18].equals("0")) {
						
						materialDropIds[row] = TextUtil.splitShorts(
								enemyRows[row][18], ",");
						
						materialDropCounts[row] = TextUtil.splitShorts(
								enemyRows[row][19], ",");
						EnemyData.materialDropChances[row] = TextUtil.splitBytes(
										enemyRows[row][20], ",");
					}
					
					if (!enemyRows[row][21].equals(
							"-1")
							&& !enemyRows[row][21].equals("0")) {
						
						equipDropIds[row] = TextUtil.splitShorts(
								enemyRows[row][21], ",");
						
						equipDropChances[row] = TextUtil.splitShorts(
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
	 * Linear search for the row whose enemy id equals id. It returns -1 when id is 0 or
	 * less, before loading, or when no row matches; for example, ids {5, 9} and id 9 give
	 * 1.
	 */
	public static short indexOfId(int id) {
		short index = -1;
		for (short k = 0; id > 0 && ids != null && k < ids.length; k++) {
			if (ids[k] == id) {
				index = k;
				break;
			}
		}
		return index;
	}

	static short[][][] skillTable;
	static byte statCount = 11;
	static byte[][] equipDropQualities;
	static short[][] itemDropIds;
	static short[][] equipDropChances;
	static String attackAttr;
	static short[] strongThresholds;
	static short[][] addRules;
	static short[][] outRules;
	private static short[] ids;
	byte rowIndex;
}
