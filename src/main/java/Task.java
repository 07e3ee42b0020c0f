/*
 * Loads task definitions once from a tab-separated table in /bin/task.txt into static parallel
 * arrays. Each Task instance unpacks its own row into typed requirement and reward lists. Static
 * methods handle a task's lifecycle in GameData.tasks: accept adds it in state 1, addProgress
 * counts events, finish forces state 2, and complete grants rewards, removes it and records its id
 * in finished. isDone and isAvailable check the requirements against GameData, save and
 * load(DataInputStream) store task state in a byte stream, and drawDetail draws one task's detail
 * panel.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An instance is one entry of the player's task list (GameData.tasks), while the static arrays
 * hold the definition table shared by every instance and filled by load().
 */
public final class Task {

    /**
     * Taken from the first value of the task's params row when the instance is built.
     */
    byte category;

    static short categoryCount = 2;

    /**
     * Matches an entry of ids; indexOf only searches for ids above zero, so a zero or negative id
     * is never found in the table.
     */
    short id;

    // 0 = not taken, 1 = in progress, 2 = finished
    byte state;

    /**
     * Copied from titles at construction, and left null when the id has no table row.
     */
    String title;

    /**
     * Wrapped into descriptionLines the first time drawDetail needs it.
     */
    private String description;

    /**
     * Accept entries of type 1, as rows of {item id, count} for items in the bag.
     */
    private short[][] acceptItems;

    /**
     * Accept entries of type 2, as rows of {equipment id, equipped count}.
     */
    private short[][] acceptEquips;

    /**
     * Accept entries of type 3: ids that isAvailable looks up with GameScene.findPartyMember.
     */
    private short[] acceptNpcs;

    /**
     * Accept entries of type 4: ids of tasks that must pass isCompletable first.
     */
    private short[] acceptTasks;

    /**
     * Accept entries of type 5, as rows of {role id, minimum level}.
     */
    private short[][] acceptRoleLevels;

    /**
     * Accept entries of type 6: ids that must be present in GameData.unlockedIds.
     */
    private short[] acceptFlags;

    /**
     * Completion entries of type 1, as rows of {progress id, target count}. isDone compares
     * progress against them, and addProgress uses the target as a cap.
     */
    private short[][] progressRequired;

    /**
     * Completion entries of type 2, as rows of {item id, count}, checked with
     * GameData.countItemInBag.
     */
    short[][] itemRequired;

    /**
     * Completion entries of type 3, as rows of {equipment id, count}, checked with
     * GameData.countEquipped.
     */
    private short[][] equipRequired;

    /**
     * Completion entries of type 4, as rows of {role id, minimum level}. The level is read from
     * stats[0] of the matching saved member.
     */
    private short[][] roleLevelRequired;

    /**
     * Completion entry of type 5. A value of zero or less means no money condition. isDone only
     * compares it with GameData.money.
     */
    private int moneyRequired;

    /**
     * Completion entries of type 6: ids that must all be in GameData.unlockedIds.
     */
    private short[] requiredFlags;

    /**
     * Completion entries of type 7, as rows of {material id, count}, checked with
     * GameData.countStuff.
     */
    private short[][] materialRequired;

    // Rows of {progressId, count}
    private short[][] progress;

    // [0] is the amount, further entries are the member ids that receive it
    private short[] expReward;

    /**
     * Reward entry of type 2. complete adds it to GameData.money when it is above zero.
     */
    private int moneyReward;

    /**
     * Reward entries of type 3, as rows of {item id, count}.
     */
    private short[][] itemRewards;

    /**
     * Reward entries of type 4, as rows of {equipment id, count}. complete calls addEquip once for
     * each unit of the count.
     */
    private short[][] equipRewards;

    /**
     * Reward entries of type 5, as rows of {party member id, skill id}.
     */
    private short[][] skillRewards;

    /**
     * Reward entries of type 6, as rows of {material id, count}.
     */
    private short[][] materialRewards;

    /**
     * Task ids in table order. It stays null until load() parses the table, and load(), indexOf
     * and isAvailable all use null as the "not loaded yet" test.
     */
    static short[] ids;

    /**
     * Parallel to ids: a position here matches the same position in ids.
     */
    private static String[] titles;

    /**
     * Parallel to ids, holding the raw description column.
     */
    private static String[] descriptions;

    /**
     * The comma-separated column 3 of each row. Position 0 is the category, and position 1, when
     * present and above zero, is the sprite id whose overhead icon complete clears.
     */
    static short[][] params;

    /**
     * Indexed by table row, then by entry, then [type code, values...]. A row stays null when its
     * column is "-1" or "0".
     */
    private static short[][][] acceptRequirements;

    /**
     * Same layout as acceptRequirements, for column 5 (completion conditions).
     */
    private static short[][][] completeRequirements;

    /**
     * Same layout as acceptRequirements, for column 6 (rewards).
     */
    private static short[][][] rewards;

    /**
     * Ids of completed tasks in the order they were completed. complete appends to it, save writes
     * it and load(DataInputStream) replaces it.
     */
    static short[] finished;

    /**
     * Cached wrapped description shared by all instances. drawDetail wraps only when this is null,
     * so it keeps the last wrapped text until something sets it back to null.
     */
    static String[] descriptionLines;

    /**
     * Builds a task in state 0 for the given id and fills its requirement and reward lists from
     * the definition table. Callers set state afterwards: accept sets it to 1 and
     * load(DataInputStream) sets the saved value.
     */
    private Task(int id) {
        EquipData.loadData();
        state = 0;
        this.id = (short)id;
        // Must follow the id assignment, because loadData looks the row up by id.
        loadData();
    }

    /**
     * Finds this task's table row and sorts every entry of its three requirement and reward rows
     * into typed lists by the leading type code. Type codes with no branch are ignored. For
     * example, an accept entry {1, 105, 3} adds {105, 3} to acceptItems. An id with no row leaves
     * every list null and every number zero.
     */
    private void loadData() {
        // Makes sure the static tables exist; after the first successful parse it does nothing.
        load();
        short index;
        if((index = indexOf(id)) >= 0) {
            title = titles[index];
            description = descriptions[index];
            // The category is narrowed to a byte, so values above 127 wrap.
            category = (byte)params[index][0];
            // Each row starts with a type code followed by its values
            if(acceptRequirements != null
                && index < acceptRequirements.length
                && acceptRequirements[index] != null) {
                short[][] row = acceptRequirements[index];
                for(short i = 0; row != null && i < row.length; i++) {
                    byte type;
                    if((type = (byte)row[i][0]) == 1) {
                        // TextUtil.append returns a grown array, so repeated entries of the same
                        // type are all kept, in table order.
                        acceptItems = TextUtil.append(acceptItems, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                    else if(type == 2) {
                        acceptEquips = TextUtil.append(acceptEquips, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                    else if(type == 3) {
                        // Single-id entries keep only the value after the type code.
                        acceptNpcs = TextUtil.append(acceptNpcs, row[i][1]);
                    }
                    else if(type == 4) {
                        acceptTasks = TextUtil.append(acceptTasks, row[i][1]);
                    }
                    else if(type == 5) {
                        acceptRoleLevels = TextUtil.append(acceptRoleLevels, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                    else if(type == 6) {
                        acceptFlags = TextUtil.append(acceptFlags, row[i][1]);
                    }
                }

            }

            // Completion conditions use their own type codes from 1 to 7, which differ from the
            // accept codes above.
            if(completeRequirements != null
                && index < completeRequirements.length
                && completeRequirements[index] != null) {
                short[][] row = completeRequirements[index];
                for(short i = 0; row != null && i < row.length; i++) {
                    byte type;
                    if((type = (byte)row[i][0]) == 1) {
                        progressRequired = TextUtil.append(progressRequired, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                    else if(type == 2) {
                        itemRequired = TextUtil.append(itemRequired, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                    else if(type == 3) {
                        equipRequired = TextUtil.append(equipRequired, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                    else if(type == 4) {
                        roleLevelRequired = TextUtil.append(roleLevelRequired, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                    else if(type == 5) {
                        // A plain assignment rather than an append, so the last type-5 entry wins
                        // if the row has several.
                        moneyRequired = row[i][1];
                    }
                    else if(type == 6) {
                        requiredFlags = TextUtil.append(requiredFlags, row[i][1]);
                    }
                    else if(type == 7) {
                        materialRequired = TextUtil.append(materialRequired, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                }
            }

            // Reward rows use a third set of type codes from 1 to 6.
            if(rewards != null
                && index < rewards.length
                && rewards[index] != null) {
                short[][] row = rewards[index];
                for(short i = 0; row != null && i < row.length; i++) {
                    byte type;
                    if((type = (byte)row[i][0]) == 1) {
                        // Strips the type code, so {1, 200, 3, 5} becomes {200, 3, 5}: an amount
                        // of 200 for members 3 and 5. A row of just {1, 200} gives {200}, which
                        // complete treats as "whole party".
                        expReward = TextUtil.removeAt(row[i], 0);
                    }
                    else if(type == 2) {
                        // As with moneyRequired, the last type-2 entry overrides earlier ones.
                        moneyReward = row[i][1];
                    }
                    else if(type == 3) {
                        itemRewards = TextUtil.append(itemRewards, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                    else if(type == 4) {
                        equipRewards = TextUtil.append(equipRewards, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                    else if(type == 5) {
                        skillRewards = TextUtil.append(skillRewards, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                    else if(type == 6) {
                        materialRewards = TextUtil.append(materialRewards, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                }
            }
        }
    }

    /**
     * Parses the task table once. Columns are: 0 id, 1 title, 2 description, 3 params, 4 accept
     * conditions, 5 completion conditions and 6 rewards. If the table can't be parsed, ids stays
     * null and the next call tries again.
     */
    public static void load() {
        if(ids == null) {
            String text;
            String[][] rows;
            // The table lies between the "task:" and "end" markers, with tab-separated columns.
            if((rows = TextUtil.parseTable(text = TextUtil.readText("/bin/task.txt"), "task:", "end", null, "\t")) != null) {
                // The three nested tables are sized up front so that row i of each lines up with
                // entry i of ids.
                acceptRequirements = new short[rows.length][][];
                completeRequirements = new short[rows.length][][];
                rewards = new short[rows.length][][];
            }
            for(short i = 0; rows != null && i < rows.length; i++) {
                // ids, titles, descriptions and params are grown one row at a time, which keeps
                // them parallel with each other.
                ids = TextUtil.append(ids, TextUtil.parseShort(rows[i][0]));
                titles = TextUtil.append(titles, rows[i][1]);
                descriptions = TextUtil.append(descriptions, rows[i][2]);
                params = TextUtil.append(params, TextUtil.splitShorts(rows[i][3], ","));
                // "-1" and "0" both mean "no entries", leaving the row null so loadData skips it.
                if(!rows[i][4].equals("-1") && !rows[i][4].equals("0")) {
                    // The column is split with | between entries and , between values; each entry
                    // starts with its type code.
                    acceptRequirements[i] = TextUtil.parseShortTable(rows[i][4], "|", ",");
                }
                if(!rows[i][5].equals("-1") && !rows[i][5].equals("0")) {
                    completeRequirements[i] = TextUtil.parseShortTable(rows[i][5], "|", ",");
                }
                if(!rows[i][6].equals("-1") && !rows[i][6].equals("0")) {
                    rewards[i] = TextUtil.parseShortTable(rows[i][6], "|", ",");
                }
            }
        }
    }

    /**
     * Returns the table position of id by linear search, or -1. It loads the table first if
     * needed.
     */
    public static short indexOf(int id) {
        short index = -1;
        if(ids == null) {
            load();
        }
        // An id of zero or less is rejected here, before any comparison.
        for(short i = 0; id > 0 && ids != null && i < ids.length; i++) {
            if(ids[i] == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns true when the task is in state 2, or when every completion condition currently
     * holds. It checks progress, items, equipment, role levels, money, flags and then materials,
     * and returns false at the first one that fails.
     */
    public final boolean isDone() {
        if(state == 2) {
            return true;
        }

        // A task with no completion conditions at all is never done through this check; it can
        // only become done when finish sets state 2.
        if(progressRequired == null
            && itemRequired == null
            && equipRequired == null
            && roleLevelRequired == null
            && moneyRequired <= 0
            && requiredFlags == null
            && materialRequired == null) {
            return false;
        }

        if(progressRequired != null) {
            for(byte i = 0; i < progressRequired.length; i++) {
                short progressId = progressRequired[i][0];
                short index;
                // A required progress id with no row yet counts as not met.
                if((index = findProgress(progress, (byte)0, progressId)) < 0) {
                    return false;
                }
                // Met once the stored count reaches the target; for example, a target of 3 needs a
                // count of at least 3.
                if(progress[index][1] < progressRequired[i][1]) {
                    return false;
                }
            }
        }

        if(itemRequired != null) {
            for(byte i = 0; i < itemRequired.length; i++) {
                if(GameData.countItemInBag(itemRequired[i][0]) < itemRequired[i][1]) {
                    return false;
                }
            }
        }

        if(equipRequired != null) {
            for(byte i = 0; i < equipRequired.length; i++) {
                if(GameData.countEquipped(equipRequired[i][0]) < equipRequired[i][1]) {
                    return false;
                }
            }
        }

        if(roleLevelRequired != null) {
            for(byte i = 0; i < roleLevelRequired.length; i++) {
                short roleId = roleLevelRequired[i][0];
                boolean found = false;
                short level = 0;
                // Finds the first saved member with the required role; stats[0] of that member is
                // taken as the level.
                for(byte j = 0; GameData.savedMembers != null && j < GameData.savedMembers.length; j++) {
                    if(GameData.savedMembers[j].roleId != roleId) {
                        continue;
                    }
                    found = true;
                    level = (short)GameData.savedMembers[j].stats[0];
                    break;
                }

                // If no saved member has the role, the condition fails regardless of the level
                // asked for.
                if(!found) {
                    return false;
                }
                if(level < roleLevelRequired[i][1]) {
                    return false;
                }
            }
        }

        // Money is only compared here, and nothing is deducted.
        if(moneyRequired > 0
            && GameData.money < moneyRequired) {
            return false;
        }

        if(requiredFlags != null) {
            for(byte i = 0; i < requiredFlags.length; i++) {
                // Each required id must be present in GameData.unlockedIds.
                if(!TextUtil.contains(GameData.unlockedIds, requiredFlags[i])) {
                    return false;
                }
            }

        }

        if(materialRequired != null) {
            for(byte i = 0; i < materialRequired.length; i++) {
                if(GameData.countStuff(materialRequired[i][0]) < materialRequired[i][1]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True if any reward would be granted. Experience counts only when its amount is above zero,
     * and money only when it is above zero. A non-null item, equipment, skill or material list
     * counts even if every id in it later turns out to be unknown.
     */
    public final boolean hasRewards() {
        if((expReward != null
            && expReward[0] > 0)
            || moneyReward > 0
            || itemRewards != null
            || equipRewards != null
            || skillRewards != null
            || materialRewards != null) {
            return true;
        }
        return false;
    }

    /**
     * Decides whether the task with this id can be accepted now. It parses the accept row into
     * local lists itself, so no Task instance is needed. It returns false for an unknown id, and
     * true when the row has no accept conditions.
     */
    public static boolean isAvailable(int id) {
        // indexOf would also load the table on demand.
        load();
        short index;
        if((index = indexOf(id)) >= 0) {
            short[][] itemRequired = null;
            short[][] equipRequired = null;
            short[] npcRequired = null;
            short[] taskRequired = null;
            short[][] roleLevelRequired = null;
            short[] requiredFlags = null;
            if(acceptRequirements != null
                && index < acceptRequirements.length
                && acceptRequirements[index] != null) {
                short[][] row = acceptRequirements[index];
                for(short j = 0; row != null && j < row.length; j++) {
                    byte type;
                    if((type = (byte)row[j][0]) == 1) {
                        // The same type codes as the accept branch of loadData, collected into
                        // locals.
                        itemRequired = TextUtil.append(itemRequired, new short[] {
                            row[j][1],
                            row[j][2]
                        });
                    }
                    else if(type == 2) {
                        equipRequired = TextUtil.append(equipRequired, new short[] {
                            row[j][1],
                            row[j][2]
                        });
                    }
                    else if(type == 3) {
                        npcRequired = TextUtil.append(npcRequired, row[j][1]);
                    }
                    else if(type == 4) {
                        taskRequired = TextUtil.append(taskRequired, row[j][1]);
                    }
                    else if(type == 5) {
                        roleLevelRequired = TextUtil.append(roleLevelRequired, new short[] {
                            row[j][1],
                            row[j][2]
                        });
                    }
                    else if(type == 6) {
                        requiredFlags = TextUtil.append(requiredFlags, row[j][1]);
                    }
                }
            }
            if(itemRequired != null) {
                for(byte j = 0; j < itemRequired.length; j++) {
                    if(GameData.countItemInBag(itemRequired[j][0]) < itemRequired[j][1]) {
                        return false;
                    }
                }
            }

            if(equipRequired != null) {
                for(byte j = 0; j < equipRequired.length; j++) {
                    if(GameData.countEquipped(equipRequired[j][0]) < equipRequired[j][1]) {
                        return false;
                    }
                }
            }

            if(npcRequired != null) {
                for(byte j = 0; j < npcRequired.length; j++) {
                    short npcId = npcRequired[j];
                    // Every listed id must currently resolve to a party member.
                    if(GameScene.findPartyMember(npcId) == null) {
                        return false;
                    }
                }
            }

            if(taskRequired != null) {
                for(byte j = 0; j < taskRequired.length; j++) {
                    short requiredTaskId = taskRequired[j];
                    // A prerequisite passes only while it is still in GameData.tasks and isDone.
                    // Once complete has removed it from the list, isCompletable returns false for
                    // it.
                    if(!isCompletable(requiredTaskId)) {
                        return false;
                    }
                }
            }

            if(roleLevelRequired != null) {
                for(byte j = 0; j < roleLevelRequired.length; j++) {
                    short roleId = roleLevelRequired[j][0];
                    boolean found = false;
                    short level = 0;
                    // Same role-level lookup as in isDone: the first saved member with the role
                    // supplies the level.
                    for(byte k = 0; GameData.savedMembers != null && k < GameData.savedMembers.length; k++) {
                        if(GameData.savedMembers[k].roleId != roleId) {
                            continue;
                        }
                        found = true;
                        level = (short)GameData.savedMembers[k].stats[0];
                        break;
                    }

                    if(!found) {
                        return false;
                    }
                    if(level < roleLevelRequired[j][1]) {
                        return false;
                    }
                }
            }
            if(requiredFlags != null) {
                for(byte j = 0; j < requiredFlags.length; j++) {
                    if(!TextUtil.contains(GameData.unlockedIds, requiredFlags[j])) {
                        return false;
                    }
                }
            }
            // Reached only when every collected condition passed, or when there were none.
            return true;
        }
        return false;
    }

    /**
     * Adds the task to the active list in state 1 and refreshes the world's task mark. Unknown ids
     * and ids already in the list are ignored, so accepting twice has no effect.
     */
    public static void accept(int id) {
        if(indexOf(id) >= 0) {
            if(indexIn(GameData.tasks, (short)id) < 0) {
                Task newTask;
                (newTask = new Task(id)).state = 1;
                GameData.tasks = append(GameData.tasks, newTask);
                // Runs after the append, once the task is in GameData.tasks.
                Game.instance.world.updateTaskMark(id);
            }
        }
    }

    /**
     * Sets state 2 on the listed task, which makes isDone return true, and refreshes the world
     * mark. It grants nothing and does not remove the task. It does nothing if the id is unknown
     * or not in the active list.
     */
    public static void finish(int id) {
        short listIndex;
        if(indexOf(id) >= 0
            && (listIndex = indexIn(GameData.tasks, (short)id)) >= 0) {
            GameData.tasks[listIndex].state = 2;
            Game.instance.world.updateTaskMark(id);
        }
    }

    /**
     * Grants the rewards, shows them in one dialog, removes the task from the active list, appends
     * its id to finished and clears the giver's overhead icon. The task only needs to be in
     * GameData.tasks; isDone is not checked here. Rewards are applied in this order: money, items,
     * equipment, materials, skills, experience.
     */
    public static void complete(int id) {
        short dataIndex;
        short listIndex;
        if((dataIndex = indexOf(id)) >= 0
            && (listIndex = indexIn(GameData.tasks, (short)id)) >= 0) {
            Task task;
            // When there are no rewards, no dialog is shown, but the removal and bookkeeping below
            // still happen.
            if((task = GameData.tasks[listIndex]).hasRewards()) {
                StringBuffer sb;
                (sb = new StringBuffer()).append("任务完成，奖励如下："+"|");
                byte i;
                short index;
                if(task.moneyReward > 0) {
                    // Money is added before its line is written, using the raw reward value.
                    GameData.money += task.moneyReward;
                    sb.append((new StringBuffer()).append("银两").append("<2>").append("+").append(task.moneyReward).append("</>").append("|").toString());
                }

                if(task.itemRewards != null) {
                    for(i = 0; i < task.itemRewards.length; i++) {
                        // An item id missing from GameData gets neither a text line nor the item.
                        if((index = GameData.findItemIndex(task.itemRewards[i][0])) < 0) {
                            continue;
                        }

                        sb.append((new StringBuffer()).append("|").append("获得").append("<2>").append(GameData.itemNames[index]).append(task.itemRewards[i][1]).append("个").append("</>").toString());
                        GameData.addItem(task.itemRewards[i][0], task.itemRewards[i][1]);
                    }

                }

                if(task.equipRewards != null) {
                    for(i = 0; i < task.equipRewards.length; i++)
                    {
                        // Equipment ids that EquipData can't find are skipped in the same way.
                        if((index = EquipData.indexOfId(task.equipRewards[i][0])) < 0) {
                            continue;
                        }

                        sb.append((new StringBuffer()).append("|").append("获得").append("<2>").append(EquipData.itemNames[index]).append(task.equipRewards[i][1]).append("件").append("</>").toString());
                        // Adds one piece per unit of the count, so a count of 3 means three
                        // addEquip calls. A third value in the row, when present, is passed along;
                        // otherwise -1 is passed.
                        for(byte n = 0; n < task.equipRewards[i][1]; n++)
                            if(task.equipRewards[i].length >= 3) {
                                GameData.addEquip(task.equipRewards[i][0], task.equipRewards[i][2]);
                            } else {
                                GameData.addEquip(task.equipRewards[i][0], -1);
                            }
                    }

                }

                if(task.materialRewards != null) {
                    for(i = 0; i < task.materialRewards.length; i++) {
                        // Material ids that can't be found are skipped, and the rest are added
                        // with addStuff after their line is written.
                        if((index = GameData.findMaterialIndex(task.materialRewards[i][0])) < 0) {
                            continue;
                        }

                        sb.append((new StringBuffer()).append("|").append("获得").append("<2>").append(GameData.materialNames[index]).append(task.materialRewards[i][1]).append("个").append("</>").toString());
                        GameData.addStuff(task.materialRewards[i][0], task.materialRewards[i][1]);
                    }

                }

                if(task.skillRewards != null) {
                    for(i = 0; i < task.skillRewards.length; i++)
                    {
                        BattleUnit unit;
                        // Skill rewards only go to members currently found in the party. The skill
                        // is learned even when Skill.findIndex fails; only its text line is left
                        // out.
                        if((unit = GameScene.findPartyMember(task.skillRewards[i][0])) != null)
                        {
                            byte skillId;
                            GameData.learnSkill(unit, skillId = (byte)task.skillRewards[i][1]);
                            short skillIndex;
                            if((skillIndex = Skill.findIndex(skillId)) >= 0) {
                                sb.append((new StringBuffer()).append("|").append("<2>").append(unit.name).append("</>").append("学到武功").append("<2>").append(Skill.skillNames[skillIndex]).append("</>").toString());
                            }
                        }
                    }

                }

                // Experience has two modes. With member ids after the amount, it goes to those
                // saved member records. With only the amount, it goes to the active party units.
                if(task.expReward != null
                    && task.expReward[0] > 0) {
                    if(task.expReward.length > 1) {
                        // Experience goes to the listed saved members only
                        for(i = 1; i < task.expReward.length; i++) {
                            Equipment saved;
                            // Listed ids with no saved record are skipped.
                            if((saved = GameData.findSavedMember(task.expReward[i])) == null) {
                                continue;
                            }
                            // stats[1] holds the current experience and stats[2] the experience
                            // needed for the next level.
                            saved.stats[1] += task.expReward[0];
                            short oldLevel = (short)saved.stats[0];
                            // Levels up while experience covers the threshold, subtracting the old
                            // threshold each time. Example: level 1 with 80 of 100, plus 150,
                            // gives 230, so the member reaches level 2 with 130 left and a new
                            // threshold of expForLevel(2) = 300. Since 130 is below 300, the loop
                            // stops.
                            for(; saved.stats[1] >= saved.stats[2]; saved.stats[2] = expForLevel(saved.stats[0])) {
                                saved.stats[0]++;
                                saved.stats[1] -= saved.stats[2];
                            }

                            short roleIndex;
                            String roleName = "";
                            // If the role isn't found, the name stays the empty string and the
                            // lines are still written.
                            if((roleIndex = GameData.findRoleIndex(saved.roleId)) >= 0) {
                                roleName = GameData.roleNames[roleIndex];
                            }
                            sb.append((new StringBuffer()).append("|").append("<2>").append(roleName).append("</>").append("获得经验").append("<2>").append(task.expReward[0]).append("</>").toString());

                            StringBuffer levelText = new StringBuffer();
                             byte diff;
                             // diff is the number of levels gained. Every stat growth below is
                             // multiplied by it.
                             if((diff = (byte)(saved.stats[0] - oldLevel)) > 0) {
                                 levelText.append((new StringBuffer()).append("|").append("<3>").append(roleName).append("</>").append("升到").append("<3>").append(saved.stats[0]).append("级").append("</>").toString());
                                 // levelUpStats holds per-level growth. Indices 0 to 12 map to
                                 // stats slots 13, 14, 11, 12, 15, 16, 30, 23, 24, 25, 26, 27 and
                                 // 28, the same mapping applyLevelUp uses. Only index 0 is
                                 // length-checked, so a non-null array must hold at least 13
                                 // values.
                                 if(saved.levelUpStats != null)
                                 {
                                     if(saved.levelUpStats.length > 0 && saved.levelUpStats[0] > 0) {
                                         int gain = diff * saved.levelUpStats[0];
                                         saved.stats[13] += gain;
                                         levelText.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[0]).append("<3>").append("+").append(gain).append("</>").toString());
                                     }
                                     if(saved.levelUpStats[1] > 0) {
                                         int gain = diff * saved.levelUpStats[1];
                                         saved.stats[14] += gain;
                                         levelText.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[1]).append("<3>").append("+").append(gain).append("</>").toString());
                                     }
                                     if(saved.levelUpStats[2] > 0) {
                                         int gain = diff * saved.levelUpStats[2];
                                         saved.stats[11] += gain;
                                         levelText.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[2]).append("<3>").append("+").append(gain).append("</>").toString());
                                     }
                                     if(saved.levelUpStats[3] > 0) {
                                         int gain = diff * saved.levelUpStats[3];
                                         saved.stats[12] += gain;
                                         levelText.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[3]).append("<3>").append("+").append(gain).append("</>").toString());
                                     }
                                     if(saved.levelUpStats[4] > 0) {
                                         int gain = diff * saved.levelUpStats[4];
                                         saved.stats[15] += gain;
                                         levelText.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[4]).append("<3>").append("+").append(gain).append("</>").toString());
                                     }
                                     if(saved.levelUpStats[5] > 0) {
                                         int gain = diff * saved.levelUpStats[5];
                                         saved.stats[16] += gain;
                                         levelText.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[5]).append("<3>").append("+").append(gain).append("</>").toString());
                                     }
                                     if(saved.levelUpStats[6] > 0) {
                                         int gain = diff * saved.levelUpStats[6];
                                         saved.stats[30] += gain;
                                         levelText.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[6]).append("<3>").append("+").append(gain).append("</>").toString());
                                     }
                                     if(saved.levelUpStats[7] > 0) {
                                         int gain = diff * saved.levelUpStats[7];
                                         saved.stats[23] += gain;
                                         levelText.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[7]).append("<3>").append("+").append(gain).append("</>").toString());
                                     }
                                     if(saved.levelUpStats[8] > 0) {
                                         int gain = diff * saved.levelUpStats[8];
                                         saved.stats[24] += gain;
                                         levelText.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[8]).append("<3>").append("+").append(gain).append("</>").toString());
                                     }
                                     if(saved.levelUpStats[9] > 0) {
                                         int gain = diff * saved.levelUpStats[9];
                                         saved.stats[25] += gain;
                                         levelText.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[9]).append("<3>").append("+").append(gain).append("</>").toString());
                                     }
                                     if(saved.levelUpStats[10] > 0) {
                                         int gain = diff * saved.levelUpStats[10];
                                         saved.stats[26] += gain;
                                         levelText.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[10]).append("<3>").append("+").append(gain).append("</>").toString());
                                     }
                                     if(saved.levelUpStats[11] > 0) {
                                         // Growth 11 also adds ShopScreen.upgradeCounts[1] per
                                         // level. For example, 2 levels with a base of 3 and 1
                                         // upgrade add 2 × 4 = 8.
                                         int gain = diff * (saved.levelUpStats[11] + ShopScreen.upgradeCounts[1]);
                                         saved.stats[27] += gain;
                                         levelText.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[11]).append("<3>").append("+").append(gain).append("</>").toString());
                                     }
                                     if(saved.levelUpStats[12] > 0) {
                                         int gain = diff * saved.levelUpStats[12];
                                         saved.stats[28] += gain;
                                         levelText.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[12]).append("<3>").append("+").append(gain).append("</>").toString());
                                     }
                                 }
                             }
                             // The level-up lines come right after that member's experience line.
                             sb.append(levelText.toString());
                            // Pushes the updated saved record back through GameData.
                            GameData.applySavedMembers(new Equipment[] {
                                saved
                            });
                        }
                    } else {
                        // Experience goes to every member currently in the party
                        for(i = 0; GameData.party != null && i < GameData.party.length; i++) {
                            BattleUnit unit;
                            // Skips empty slots and units whose inTeam flag is off.
                            if((unit = GameData.party[i]) == null
                                || !unit.inTeam) {
                                continue;
                            }
                            unit.stats[1] += task.expReward[0];
                            short oldLevel = (short)unit.stats[0];
                            // The same level-up loop as for saved members, applied to the live
                            // unit.
                            for(; unit.stats[1] >= unit.stats[2]; unit.stats[2] = expForLevel(unit.stats[0])) {
                                unit.stats[0]++;
                                unit.stats[1] -= unit.stats[2];
                            }
                            sb.append((new StringBuffer()).append("|").append("<2>").append(unit.name).append("</>").append("获得经验").append("<2>").append(task.expReward[0]).append("</>").append("|").toString());
                            // Mode 1 with no rich text makes applyLevelUp return a text summary.
                            // It also applies the growth and refills HP and MP.
                            sb.append(applyLevelUp(unit, (byte)(unit.stats[0] - oldLevel), null, 1));
                        }

                        // Called once after every party unit has been updated.
                        GameData.syncPartyStats(GameData.party);
                    }
                }
                // One dialog holds the header and every reward line built above.
                Game.instance.showDialog(sb.toString(), (byte)0, 1);
            }

            short taskIndex;
            // Looks the id up again to find the position to remove.
            if((taskIndex = indexIn(GameData.tasks, (short)id)) >= 0) {
                GameData.tasks = removeAt(GameData.tasks, taskIndex);
            }

            // Recorded even when the task had no rewards.
            finished = TextUtil.append(finished, id);

            BattleUnit giver;
            // Clears the overhead icon of the sprite named in params[1], but only when that value
            // is above zero and the world finds the sprite.
            if(params != null
                && params[dataIndex] != null
                && params[dataIndex].length >= 2) {
                short spriteId;
                if((spriteId = params[dataIndex][1]) > 0
                    && (giver = Game.instance.world.findSprite(spriteId)) != null) {
                    giver.overheadIcon = null;
                }
            }
        }
    }

    /**
     * Returns a new array one longer with newTask last; a null input gives a one-element array.
     * The input array is left as it was.
     */
    public static Task[] append(Task[] tasks, Task newTask) {
        if(tasks == null) {
            Task[] grown;
            (grown = new Task[1])[0] = newTask;
            return grown;
        }
        Task[] grown = new Task[tasks.length + 1];
        System.arraycopy(tasks, 0, grown, 0, tasks.length);
        grown[grown.length - 1] = newTask;
        return grown;
    }

    /**
     * Linear search of tasks by id, returning -1 when the array is null or the id is absent. Every
     * entry is read, so the array must not contain nulls.
     */
    public static short indexIn(Task[] tasks, int id) {
        for(short i = 0; tasks != null && i < tasks.length; i++) {
            if(tasks[i].id == id) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the array without position index. The list is represented as null rather than an
     * empty array, so removing from a one-element array gives null. The later entries are first
     * shifted down inside the given array, and then its first length-1 entries are copied into the
     * new array.
     */
    private static Task[] removeAt(Task[] tasks, short index) {
        if(tasks == null
            || tasks.length == 1) {
            return null;
        } else {
            for(short i = index; i < tasks.length - 1; i++) {
                tasks[i] = tasks[i + 1];
            }

            Task[] shrunk;
            System.arraycopy(tasks, 0, shrunk = new Task[tasks.length - 1], 0, tasks.length - 1);
            return shrunk;
        }
    }

    /**
     * True only when the id is in the table, the task is in the active list, and isDone holds for
     * it.
     */
    public static boolean isCompletable(int id) {
        short listIndex;
        if(indexOf(id) >= 0
            && (listIndex = indexIn(GameData.tasks, (short)id)) >= 0
            && GameData.tasks[listIndex].isDone()) {
            return true;
        }
        return false;
    }

    // Writes the active tasks with their progress, then the finished task ids
    public static void save(DataOutputStream out) {
        // The written layout is: a byte task count; for each task a short id, a byte state and a
        // byte progress-row count, then each row as a byte length followed by that many shorts;
        // finally a short count of finished ids and the ids as shorts. Any exception is printed
        // and the stream is left part-written.
        try {
            // Stored as a byte, so a list of more than 127 tasks wraps to a negative count, which
            // load(DataInputStream) reads as no tasks.
            byte taskCount = (byte)(GameData.tasks == null ? 0 : GameData.tasks.length);
            out.writeByte(taskCount);
            if(taskCount > 0) {
                for(short i = 0; i < taskCount; i++) {
                    if(GameData.tasks[i] == null) {
                        continue;
                    }
                    out.writeShort(GameData.tasks[i].id);
                    out.writeByte(GameData.tasks[i].state);

                    byte progressCount = (byte)(GameData.tasks[i].progress == null ? 0 : GameData.tasks[i].progress.length);
                    out.writeByte(progressCount);
                    if(progressCount > 0) {
                        for(byte j = 0; j < progressCount; j++)
                        {
                            byte entryLength = (byte)(GameData.tasks[i].progress[j] == null ? 0 : GameData.tasks[i].progress[j].length);
                            out.writeByte(entryLength);
                            if(entryLength > 0) {
                                for(byte k = 0; k < entryLength; k++) {
                                    out.writeShort(GameData.tasks[i].progress[j][k]);
                                }
                            }
                        }
                    }
                }
            }

            // The finished count is a short, so up to 32767 ids fit.
            int finishedCount = finished == null ? 0 : finished.length;
            out.writeShort(finishedCount);
            if(finishedCount > 0) {
                for(short i = 0; i < finishedCount; i++) {
                    out.writeShort(finished[i]);
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads the layout written by save. Each task is rebuilt through the constructor, so
     * requirements and rewards come from the current table; only state and progress come from the
     * stream. When the stored task count is zero or less, GameData.tasks is left unchanged.
     * Exceptions are printed and whatever was read so far is kept.
     */
    public static void load(DataInputStream in) {
        try {
            byte taskCount;
            if((taskCount = in.readByte()) > 0) {
                GameData.tasks = new Task[taskCount];
                for(short i = 0; i < taskCount; i++) {
                    int id = in.readShort();
                    // The constructor sets state 0 and reloads the definition; the next line
                    // replaces the state with the saved value.
                    GameData.tasks[i] = new Task(id);
                    GameData.tasks[i].state = in.readByte();
                    byte progressCount;
                    if((progressCount = in.readByte()) > 0) {
                        GameData.tasks[i].progress = new short[progressCount][];
                        for(byte p = 0; p < progressCount; p++) {
                            byte entryLength = in.readByte();
                            // A stored length of zero gives an empty row, which findProgress
                            // skips.
                            GameData.tasks[i].progress[p] = new short[entryLength];
                            if(entryLength > 0) {
                                for(byte e = 0; e < entryLength; e++) {
                                    GameData.tasks[i].progress[p][e] = in.readShort();
                                }
                            }
                        }
                    }
                }
            }

            short finishedCount = in.readShort();
            // Earlier finished ids are discarded before reading, even when the stored count is
            // zero.
            finished = null;
            if(finishedCount > 0) {
                finished = new short[finishedCount];
                for(short i = 0; i < finishedCount; i++) {
                    finished[i] = in.readShort();
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Draws this task's detail panel in order: a heading, the wrapped description, a status line
     * based on isDone, then a reward heading and one row per reward. It returns the total content
     * height. Each row is drawn only if Meridian.isInView accepts its offset, but cursorY always
     * advances, so the height includes hidden rows.
     */
    public final short drawDetail(Graphics g, int x, int y, int canvasWidth) {
        short cursorY = 0;
        if(Meridian.isInView(cursorY, TextUtil.lineHeight)) {
            TextRenderer.drawOutlinedString(g, "说明：", x, y, 0xffe25c, 0xee7217, Graphics.TOP | Graphics.LEFT);
        }
        cursorY += TextUtil.lineHeight;

        if(descriptionLines == null) {
            // Eight leading spaces indent the first line. The result is cached in the static
            // descriptionLines.
            descriptionLines = TextUtil.wrapText("        "+description, canvasWidth);
        }

        if(descriptionLines != null) {
            g.setColor(0xf8f4ee);
            for(byte i = 0; i < descriptionLines.length; i++) {
                if(Meridian.isInView(cursorY, TextUtil.lineHeight)) {
                    g.drawString(descriptionLines[i], x, y + cursorY, Graphics.TOP | Graphics.LEFT);
                }
                cursorY += TextUtil.lineHeight;
            }

        }

        String stateText;
        // isDone is evaluated on every draw, so the status line follows live bag, party and money
        // state.
        if(isDone()) {
            stateText = "状态：已完成。";
        } else {
            stateText = "状态：未完成。";
        }
        if(Meridian.isInView(cursorY, TextUtil.lineHeight)) {
            TextRenderer.drawOutlinedString(g, stateText, x, y + cursorY, 0xffe25c, 0xee7217, Graphics.TOP | Graphics.LEFT);
        }
        cursorY += TextUtil.lineHeight;

        if(hasRewards()) {
            if(Meridian.isInView(cursorY, TextUtil.lineHeight)) {
                TextRenderer.drawOutlinedString(g, "奖励：", x, y + cursorY, 0xffe25c, 0xee7217, Graphics.TOP | Graphics.LEFT);
            }
            cursorY += TextUtil.lineHeight;
            g.setColor(0xf8f4ee);

            if(equipRewards != null) {
                for(byte i = 0; i < equipRewards.length; i++) {
                    short equipRewardIndex;
                    if((equipRewardIndex = EquipData.indexOfId(equipRewards[i][0])) < 0)
                    {
                        continue;
                    }

                    byte iconSheet;
                    // iconInfo gives the icon sheet and a 1-based frame number, so 1 is subtracted
                    // to get the frame index.
                    Image image = EquipData.getIcon(iconSheet = EquipData.iconInfo[equipRewardIndex][0]);
                    byte iconWidth = EquipData.getIconSize(iconSheet)[0];
                    byte iconHeight = EquipData.getIconSize(iconSheet)[1];
                    short iconIndex = (short)(EquipData.iconInfo[equipRewardIndex][1] - 1);
                    byte textXOffset = 0;
                    // Each row is as tall as the taller of a text line and the icon.
                    byte rowHeight = (byte)(TextUtil.lineHeight > iconHeight ? TextUtil.lineHeight : iconHeight);
                    if(image != null) {
                        if(Meridian.isInView(cursorY, rowHeight)) {
                            // Centres the icon on the text line. With a line height of 16 and an
                            // icon height of 12 the offset is 2; a taller icon gives a negative
                            // offset.
                            TextRenderer.drawFrame(g, image, iconWidth, iconHeight, iconIndex, x, y + cursorY + (TextUtil.lineHeight - iconHeight) / 2, Graphics.TOP | Graphics.LEFT, 0);
                        }
                        // The text moves right by the icon width plus 2 only when the icon image
                        // is loaded.
                        textXOffset = (byte)(iconWidth + 2);
                    }
                    if(Meridian.isInView(cursorY, rowHeight)) {
                        g.drawString((new StringBuffer()).append(EquipData.itemNames[equipRewardIndex]).append(" x ").append(equipRewards[i][1]).toString(), x + textXOffset, y + cursorY, Graphics.TOP | Graphics.LEFT);
                    }
                    cursorY += rowHeight;
                }

            }
            // Items are drawn the same way as equipment, but with GameData.itemIcons and
            // itemNames.
            if(itemRewards != null) {
                short itemRewardIndex;
                for(byte i = 0; i < itemRewards.length; i++) {
                    if((itemRewardIndex = GameData.findItemIndex(itemRewards[i][0])) < 0) {
                        continue;
                    }
                    byte iconSheet;
                    Image image = EquipData.getIcon(iconSheet = GameData.itemIcons[itemRewardIndex][0]);
                    byte iconWidth = EquipData.getIconSize(iconSheet)[0];
                    byte iconHeight = EquipData.getIconSize(iconSheet)[1];
                    short iconIndex = (short)(GameData.itemIcons[itemRewardIndex][1] - 1);
                    byte textXOffset = 0;
                    byte rowHeight = (byte)(TextUtil.lineHeight > iconHeight ? TextUtil.lineHeight : iconHeight);
                    if(image != null) {
                        if(Meridian.isInView(cursorY, rowHeight)) {
                            TextRenderer.drawFrame(g, image, iconWidth, iconHeight, iconIndex, x, y + cursorY + (TextUtil.lineHeight - iconHeight) / 2, Graphics.TOP | Graphics.LEFT, 0);
                        }
                        textXOffset = (byte)(iconWidth + 2);
                    }
                    if(Meridian.isInView(cursorY, rowHeight)) {
                        g.drawString((new StringBuffer()).append(GameData.itemNames[itemRewardIndex]).append(" x ").append(itemRewards[i][1]).toString(), x + textXOffset, y + cursorY, Graphics.TOP | Graphics.LEFT);
                    }
                    cursorY += rowHeight;
                }

            }

            // Materials use GameData.materialIcons and materialNames with the same row layout.
            if(materialRewards != null) {
                for(byte i = 0; i < materialRewards.length; i++) {
                    short materialRewardIndex;
                    if((materialRewardIndex = GameData.findMaterialIndex(materialRewards[i][0])) < 0)
                    {
                        continue;
                    }
                    byte iconSheet;
                    Image image = EquipData.getIcon(iconSheet = GameData.materialIcons[materialRewardIndex][0]);
                    byte iconWidth = EquipData.getIconSize(iconSheet)[0];
                    byte iconHeight = EquipData.getIconSize(iconSheet)[1];
                    short iconIndex = (short)(GameData.materialIcons[materialRewardIndex][1] - 1);
                    byte textXOffset = 0;
                    byte rowHeight = (byte)(TextUtil.lineHeight > iconHeight ? TextUtil.lineHeight : iconHeight);
                    if(image != null) {
                        if(Meridian.isInView(cursorY, rowHeight)) {
                            TextRenderer.drawFrame(g, image, iconWidth, iconHeight, iconIndex, x, y + cursorY + (TextUtil.lineHeight - iconHeight) / 2, Graphics.TOP | Graphics.LEFT, 0);
                        }
                        textXOffset = (byte)(iconWidth + 2);
                    }
                    if(Meridian.isInView(cursorY, rowHeight)) {
                        g.drawString((new StringBuffer()).append(GameData.materialNames[materialRewardIndex]).append(" x ").append(materialRewards[i][1]).toString(), x + textXOffset, y + cursorY, Graphics.TOP | Graphics.LEFT);
                    }
                    cursorY += rowHeight;
                }

            }
            // Experience is shown only as the amount, whichever members receive it.
            if(expReward != null
                && expReward[0] > 0) {
                if(Meridian.isInView(cursorY, TextUtil.lineHeight)) {
                    g.drawString((new StringBuffer()).append("经验：").append(expReward[0]).toString(), x, y + cursorY, Graphics.TOP | Graphics.LEFT);
                }
                cursorY += TextUtil.lineHeight;
            }
            if(moneyReward > 0) {
                if(Meridian.isInView(cursorY, TextUtil.lineHeight)) {
                    g.drawString((new StringBuffer()).append("银两：").append(moneyReward).toString(), x, y + cursorY, Graphics.TOP | Graphics.LEFT);
                }
                cursorY += TextUtil.lineHeight;
            }
            // A skill row is drawn only when both the role and the skill are found. The skill id
            // is narrowed to a byte, as complete does.
            if(skillRewards != null) {
                short skillIndex;
                for(byte i = 0; i < skillRewards.length; i++) {
                    short roleIndex;
                    short roleId;
                    if((roleIndex = GameData.findRoleIndex(roleId = skillRewards[i][0])) >= 0
                        && (skillIndex = Skill.findIndex((short)(byte)skillRewards[i][1])) >= 0) {
                        g.drawString((new StringBuffer()).append(GameData.roleNames[roleIndex]).append("学到技能：").append(Skill.skillNames[skillIndex]).toString(), x, y + cursorY, Graphics.TOP | Graphics.LEFT);
                        cursorY += TextUtil.lineHeight;
                    }
                }

            }
        }
        // The caller gets the content height, including every row skipped by the view check.
        return cursorY;
    }

    /**
     * Counts one occurrence of progressId for each task in state 1 that requires it. The first hit
     * creates a {progressId, 1} row, and later hits add 1 up to the target. For example, with a
     * target of 3, four hits leave a count of 3. Only the first matching requirement of each task
     * is counted.
     */
    public static void addProgress(short progressId) {
        for(short j = 0; GameData.tasks != null && j < GameData.tasks.length; j++) {
            // Tasks not yet accepted and tasks already finished are skipped.
            if(GameData.tasks[j].state != 1) {
                continue;
            }

            if(GameData.tasks[j].progressRequired == null) {
                continue;
            }

            for(byte b = 0; b < GameData.tasks[j].progressRequired.length; b++) {
                if(GameData.tasks[j].progressRequired[b][0] != progressId) {
                    continue;
                }

                short index;
                if((index = findProgress(GameData.tasks[j].progress, (byte)0, progressId)) >= 0) {
                    // Capped at the target, so extra events beyond it change nothing.
                    if(GameData.tasks[j].progress[index][1] < GameData.tasks[j].progressRequired[b][1]) {
                        GameData.tasks[j].progress[index][1]++;
                    }
                } else {
                    // The first occurrence creates the row, which is why a missing row in isDone
                    // means zero.
                    GameData.tasks[j].progress = TextUtil.append(GameData.tasks[j].progress, new short[] {
                        progressId, 1
                    });
                }
                // Stops at the first requirement with this id, so duplicate requirements don't
                // receive extra counts.
                break;
            }

        }

    }

    // Returns the index of the row whose first value equals id, or -1
    private static short findProgress(short[][] rows, byte column, short id) {
        // A task with no progress yet has null rows, so every lookup returns -1.
        if(rows == null) {
            return -1;
        }
        for(short j = 0; j < rows.length; j++) {
            // Null and empty rows are skipped, and only position 0 of each row is compared.
            if(rows[j] != null
                && 0 < rows[j].length
                && rows[j][0] == id) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Experience needed to rise from the given level to the next one (stats[2] after a level-up):
     * 50 * level * (level + 1), so level 1 needs 100 and level 10 needs 5500.
     */
    public static int expForLevel(int level) {
        // Computed in int arithmetic; level 20 gives 50 × 20 × 21 = 21000.
        return 50 * level * (level + 1);
    }

    // Applies the stat growth for the levels gained; mode 0 with a text animates it, otherwise a summary is returned
    public static String applyLevelUp(BattleUnit unit, byte levels, RichText text, int mode) {
        StringBuffer sb = new StringBuffer();
        String tag = "<2>";
        // With zero or negative levels nothing changes, not even the HP and MP refill, and an
        // empty string is returned.
        if(levels > 0) {
            if(mode == 0
                && text != null) {
                TextRenderer.loadNumberImages(1);
                // The level line animates from the old level (the current level minus levels) to
                // the current one, using label frames {31, 24} and the first digit set.
                addStatChange(text, new short[] {31, 24}, unit.stats[0] - levels, unit.stats[0], TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1);
            } else {
                sb.append((new StringBuffer()).append("|").append(tag).append(unit.name).append("</>").append("升到").append(tag).append(unit.stats[0]).append("级").append("</>").toString());
            }
            // extraStats holds per-level growth with the same index-to-slot mapping as
            // levelUpStats in complete; entries of zero or less are skipped.
            if(unit.extraStats != null) {
                for(byte stat = 0; stat < unit.extraStats.length; stat++) {
                    if(unit.extraStats[stat] <= 0) {
                        continue;
                    }

                    // For example, 2 levels with a growth of 5 gives a gain of 10.
                    int gain = levels * unit.extraStats[stat];
                    int before = 0;
                    int after = 0;

                    if(stat == 0) {
                        // before and after come from the getters, so an animated change shows
                        // totals rather than the raw slot values.
                        before = unit.getMaxHp();
                        unit.stats[13] += gain;
                        after = unit.getMaxHp();
                    } else if(stat == 1) {
                        before = unit.getMaxMp();
                        unit.stats[14] += gain;
                        after = unit.getMaxMp();
                    } else if(stat == 2) {
                        before = unit.getAttackTotal();
                        unit.stats[11] += gain;
                        after = unit.getAttackTotal();
                    } else if(stat == 3) {
                        before = unit.getDefenseTotal();
                        unit.stats[12] += gain;
                        after = unit.getDefenseTotal();
                    } else if(stat == 4) {
                        before = unit.getSpeedTotal();
                        unit.stats[15] += gain;
                        after = unit.getSpeedTotal();
                    } else if(stat == 5) {
                        before = unit.getDodgeTotal();
                        unit.stats[16] += gain;
                        after = unit.getDodgeTotal();
                    } else if(stat == 6) {
                        before = unit.getCritTotal();
                        unit.stats[30] += gain;
                        after = unit.getCritTotal();
                    } else if(stat == 7) {
                        before = unit.getGroupOneTotal();
                        unit.stats[23] += gain;
                        after = unit.getGroupOneTotal();
                    } else if(stat == 8) {
                        before = unit.getGroupTwoTotal();
                        unit.stats[24] += gain;
                        after = unit.getGroupTwoTotal();
                    } else if(stat == 9) {
                        before = unit.getGroupThreeTotal();
                        unit.stats[25] += gain;
                        after = unit.getGroupThreeTotal();
                    } else if(stat == 10) {
                        before = unit.getGroupFourTotal();
                        unit.stats[26] += gain;
                        after = unit.getGroupFourTotal();
                    } else if(stat == 11) {
                        before = unit.stats[27];
                        // Stat 11 also gets ShopScreen.upgradeCounts[1] per level; 2 levels at a
                        // base of 3 with 1 upgrade add 8.
                        gain += ShopScreen.upgradeCounts[1] * levels;
                        unit.stats[27] += gain;
                        after = unit.stats[27];
                    } else if(stat == 12) {
                        before = unit.stats[28];
                        unit.stats[28] += gain;
                        after = unit.stats[28];
                    }
                    if(mode == 0
                        && text != null) {
                        // Label frames for this stat, shown with the second digit set.
                        short labelIds[] = BattleUnit.ATTR_TEXT_IDS[stat];
                        TextRenderer.loadNumberImages(2);
                        addStatChange(text, labelIds, before, after, TextRenderer.digitSheet2, TextRenderer.digitWidth2, TextRenderer.digitHeight2);
                    } else {
                        sb.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[stat]).append(tag).append("+").append(gain).append("</>").toString());
                    }
                }

            }
            // Runs after all growth is applied, setting current HP and MP (slots 3 and 5) to the
            // new maximums.
            unit.stats[3] = unit.getMaxHp();
            unit.stats[5] = unit.getMaxMp();
        }
        return sb.toString();
    }

    // Adds "label old -> new" to the rich text
    private static void addStatChange(RichText text, short labelIds[], int oldValue, int newValue, Image digits, int digitWidth, int digitHeight) {
        // Nothing is added unless the rich text, the label frames and the digit image are all
        // given.
        if(text == null
            || labelIds == null
            || digits == null) {
            return;
        }
        // The arrow and label sheets are kept in shared static fields, and each call passes the
        // current reference to loadImage.
        Meridian.arrowImage = TextRenderer.loadImage(Meridian.arrowImage, "/sys/arrow05.png");

        GameData.labelSheet = TextRenderer.loadImage(GameData.labelSheet, "/sys/s_w11.png");
        // When Config.drawMode is above zero, pre-sliced images are added; otherwise frames from
        // the sheet are added as an animation. The same choice is made for both numbers below.
        if(Config.drawMode > 0) {
            text.addImageSet(TextRenderer.sliceImage(GameData.labelSheet, GameData.labelWidth, GameData.labelHeight, labelIds));
        } else {
            text.addAnimation(GameData.labelSheet, GameData.labelWidth, GameData.labelHeight, labelIds);
        }

        // Gaps of 20, 10 and 10 separate the label, the old value, the arrow and the new value.
        text.addGap(20);

        if(Config.drawMode > 0) {
            text.addImageSet(TextRenderer.digitImages(oldValue, digits, digitWidth, digitHeight));
        } else {
            text.addAnimation(digits, digitWidth, digitHeight, TextRenderer.digitFrames(oldValue));
        }

        text.addGap(10);

        if(Meridian.arrowImage != null) {
            Image arrow = Meridian.arrowImage;
            // The arrow's width is taken as half the image width.
            int w = Meridian.arrowImage.getWidth() / 2;
            int h = Meridian.arrowImage.getHeight();

            if(arrow != null) {
                // The pending segment and type lists are reset only when a new item vector is
                // created, which keeps the three lists the same length.
                if(text.pendingItems == null) {
                    text.pendingItems = new Vector();
                    text.pendingSegments = null;
                    text.pendingTypes = null;
                }
                text.pendingItems.addElement(arrow);
                text.pendingSegments = TextUtil.append(text.pendingSegments, new int[] {
                    w, h, 1
                });
                text.pendingTypes = TextUtil.append(text.pendingTypes, 2);
            }
        }

        text.addGap(10);

        if(Config.drawMode > 0) {
            text.addImageSet(TextRenderer.digitImages(newValue, digits, digitWidth, digitHeight));
        } else {
            text.addAnimation(digits, digitWidth, digitHeight, TextRenderer.digitFrames(newValue));
        }

        // Applies everything added to the pending lists to the text's content.
        text.setContent(text.pendingItems, text.pendingSegments, text.pendingTypes);
    }

}
