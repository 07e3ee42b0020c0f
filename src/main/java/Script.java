/*
 * One script: its command rows (command name, then arguments, as the TAB-separated rows of a
 * script:...scriptEnd block) and, for the events and quests EventScript reads, the conditions
 * that start it. A talk script (ScrollList) only fills commands and owner.
 */
public final class Script {
	String[][] commands;
	BattleUnit owner;//对话的NPC（say 0 的说话人）
	short id;//事件完成标记（写入GameData.unlockedIds），0 可重复
	byte type;//1 自动，2 接触区域，3 调查区域（按8键），4 挖宝区域，5 明怪
	short[] phases;//剧情阶段，null 为任意
	int[] preEvents;//前置事件标记，null 为无
	short[] rect;//区域 x, y, w, h
	short role;//明怪的id
	int tool;//挖宝工具：2 斧头，3 锄头，4 手
	String[][] rewards;//挖宝：{物品id列表, 几率列表}
	short[] entry;//任务入口：场景，跟随方式（0 坐标，1 精灵），x 或精灵id，y

	public Script() {
	}
}
