import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Task {

    byte category;

    static short initialValue = 2;

    short id;

    // 0 = not taken, 1 = in progress, 2 = finished
    byte state;

    String title;

    private String description;

    private short[][] acceptEffect1;

    private short[][] acceptEffect2;

    private short[] acceptEffect3;

    private short[] acceptEffect4;

    private short[][] acceptEffect5;

    private short[] acceptEffect6;

    private short[][] progressRequired;

    short[][] statRequired;

    private short[][] goldRequired;

    private short[][] skillRequired;

    private int levelRequired;

    private short[] prerequisiteTasks;

    private short[][] reputationRequired;

    // Rows of {progressId, count}
    private short[][] progress;

    // [0] is the amount, further entries are the member ids that receive it
    private short[] expReward;

    private int moneyReward;

    private short[][] itemRewards;

    private short[][] equipRewards;

    private short[][] skillRewards;

    private short[][] materialRewards;

    static short[] ids;

    private static String[] titles;

    private static String[] descriptions;

    static short[][] params;

    private static short[][][] acceptRequirements;

    private static short[][][] completeRequirements;

    private static short[][][] rewards;

    static short[] finished;

    static String[] descriptionLines;

    private Task(int i) {
        EquipData.loadData();
        state = 0;
        id = (short)i;
        loadData();
    }

    private void loadData() {
        load();
        short temp;
        if((temp = indexOf(id)) >= 0) {
            title = titles[temp];
            description = descriptions[temp];
            category = (byte)params[temp][0];
            // Each row starts with a type code followed by its values
            if(acceptRequirements != null
                && temp < acceptRequirements.length
                && acceptRequirements[temp] != null) {
                short[][] row = acceptRequirements[temp];
                for(short i = 0; row != null && i < row.length; i++) {
                    byte b;
                    if((b = (byte)row[i][0]) == 1) {
                        acceptEffect1 = TextUtil.append(acceptEffect1, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                    else if(b == 2) {
                        acceptEffect2 = TextUtil.append(acceptEffect2, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                    else if(b == 3) {
                        acceptEffect3 = TextUtil.append(acceptEffect3, row[i][1]);
                    }
                    else if(b == 4) {
                        acceptEffect4 = TextUtil.append(acceptEffect4, row[i][1]);
                    }
                    else if(b == 5) {
                        acceptEffect5 = TextUtil.append(acceptEffect5, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                    else if(b == 6) {
                        acceptEffect6 = TextUtil.append(acceptEffect6, row[i][1]);
                    }
                }

            }

            if(completeRequirements != null
                && temp < completeRequirements.length
                && completeRequirements[temp] != null) {
                short[][] row = completeRequirements[temp];
                for(short i = 0; row != null && i < row.length; i++) {
                    byte b;
                    if((b = (byte)row[i][0]) == 1) {
                        progressRequired = TextUtil.append(progressRequired, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                    else if(b == 2) {
                        statRequired = TextUtil.append(statRequired, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                    else if(b == 3) {
                        goldRequired = TextUtil.append(goldRequired, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                    else if(b == 4) {
                        skillRequired = TextUtil.append(skillRequired, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                    else if(b == 5) {
                        levelRequired = row[i][1];
                    }
                    else if(b == 6) {
                        prerequisiteTasks = TextUtil.append(prerequisiteTasks, row[i][1]);
                    }
                    else if(b == 7) {
                        reputationRequired = TextUtil.append(reputationRequired, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                }
            }

            if(rewards != null
                && temp < rewards.length
                && rewards[temp] != null) {
                short[][] row = rewards[temp];
                for(short i = 0; row != null && i < row.length; i++) {
                    byte b;
                    if((b = (byte)row[i][0]) == 1) {
                        expReward = TextUtil.removeAt(row[i], 0);
                    }
                    else if(b == 2) {
                        moneyReward = row[i][1];
                    }
                    else if(b == 3) {
                        itemRewards = TextUtil.append(itemRewards, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                    else if(b == 4) {
                        equipRewards = TextUtil.append(equipRewards, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                    else if(b == 5) {
                        skillRewards = TextUtil.append(skillRewards, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                    else if(b == 6) {
                        materialRewards = TextUtil.append(materialRewards, new short[] {
                            row[i][1],
                            row[i][2]
                        });
                    }
                }
            }
        }
    }

    public static void load() {
        if(ids == null) {
            String s;
            String[][] temp;
            if((temp = TextUtil.parseTable(s = TextUtil.readText("/bin/task.txt"), "task:", "end", null, "\t")) != null) {
                acceptRequirements = new short[temp.length][][];
                completeRequirements = new short[temp.length][][];
                rewards = new short[temp.length][][];
            }
            for(short i = 0; temp != null && i < temp.length; i++) {
                ids = TextUtil.append(ids, TextUtil.parseShort(temp[i][0]));
                titles = TextUtil.append(titles, temp[i][1]);
                descriptions = TextUtil.append(descriptions, temp[i][2]);
                params = TextUtil.append(params, TextUtil.splitShorts(temp[i][3], ","));
                if(!temp[i][4].equals("-1") && !temp[i][4].equals("0")) {
                    acceptRequirements[i] = TextUtil.parseShortTable(temp[i][4], "|", ",");
                }
                if(!temp[i][5].equals("-1") && !temp[i][5].equals("0")) {
                    completeRequirements[i] = TextUtil.parseShortTable(temp[i][5], "|", ",");
                }
                if(!temp[i][6].equals("-1") && !temp[i][6].equals("0")) {
                    rewards[i] = TextUtil.parseShortTable(temp[i][6], "|", ",");
                }
            }
        }
    }

    public static short indexOf(int i) {
        short val = -1;
        if(ids == null) {
            load();
        }
        for(short j = 0; i > 0 && ids != null && j < ids.length; j++) {
            if(ids[j] == i) {
                val = j;
                break;
            }
        }
        return val;
    }

    public final boolean isDone() {
        if(state == 2) {
            return true;
        }

        if(progressRequired == null
            && statRequired == null
            && goldRequired == null
            && skillRequired == null
            && levelRequired <= 0
            && prerequisiteTasks == null
            && reputationRequired == null) {
            return false;
        }

        if(progressRequired != null) {
            for(byte i = 0; i < progressRequired.length; i++) {
                short progressId = progressRequired[i][0];
                short temp;
                if((temp = findProgress(progress, (byte)0, progressId)) < 0) {
                    return false;
                }
                if(progress[temp][1] < progressRequired[i][1]) {
                    return false;
                }
            }
        }

        if(statRequired != null) {
            for(byte i = 0; i < statRequired.length; i++) {
                short j;
                if((j = GameData.countItemInBag(statRequired[i][0])) < statRequired[i][1]) {
                    return false;
                }
            }
        }

        if(goldRequired != null) {
            for(byte i = 0; i < goldRequired.length; i++) {
                int j;
                if((j = GameData.countEquipped(goldRequired[i][0])) < goldRequired[i][1]) {
                    return false;
                }
            }
        }

        if(skillRequired != null) {
            for(byte i = 0; i < skillRequired.length; i++) {
                short savedId = skillRequired[i][0];
                boolean flag = false;
                short v = 0;
                for(byte j = 0; GameData.savedMembers != null && j < GameData.savedMembers.length; j++) {
                    if(GameData.savedMembers[j].roleId != savedId) {
                        continue;
                    }
                    flag = true;
                    v = (short)GameData.savedMembers[j].stats[0];
                    break;
                }

                if(!flag) {
                    return false;
                }
                if(v < skillRequired[i][1]) {
                    return false;
                }
            }
        }

        if(levelRequired > 0
            && GameData.money < levelRequired) {
            return false;
        }

        if(prerequisiteTasks != null) {
            for(byte i = 0; i < prerequisiteTasks.length; i++) {
                if(!TextUtil.contains(GameData.unlockedIds, prerequisiteTasks[i])) {
                    return false;
                }
            }

        }

        if(reputationRequired != null) {
            for(byte i = 0; i < reputationRequired.length; i++) {
                short k;
                if((k = GameData.countStuff(reputationRequired[i][0])) < reputationRequired[i][1]) {
                    return false;
                }
            }
        }
        return true;
    }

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

    public static boolean isAvailable(int i) {
        load();
        short temp;
        if((temp = indexOf(i)) >= 0) {
            short[][] itemRequired = null;
            short[][] equipRequired = null;
            short[] npcRequired = null;
            short[] taskRequired = null;
            short[][] statRequired = null;
            short[] prerequisiteTasks = null;
            if(acceptRequirements != null
                && temp < acceptRequirements.length
                && acceptRequirements[temp] != null) {
                short[][] row = acceptRequirements[temp];
                for(short j = 0; row != null && j < row.length; j++) {
                    byte b;
                    if((b = (byte)row[j][0]) == 1) {
                        itemRequired = TextUtil.append(itemRequired, new short[] {
                            row[j][1],
                            row[j][2]
                        });
                    }
                    else if(b == 2) {
                        equipRequired = TextUtil.append(equipRequired, new short[] {
                            row[j][1],
                            row[j][2]
                        });
                    }
                    else if(b == 3) {
                        npcRequired = TextUtil.append(npcRequired, row[j][1]);
                    }
                    else if(b == 4) {
                        taskRequired = TextUtil.append(taskRequired, row[j][1]);
                    }
                    else if(b == 5) {
                        statRequired = TextUtil.append(statRequired, new short[] {
                            row[j][1],
                            row[j][2]
                        });
                    }
                    else if(b == 6) {
                        prerequisiteTasks = TextUtil.append(prerequisiteTasks, row[j][1]);
                    }
                }
            }
            if(itemRequired != null) {
                for(byte j = 0; j < itemRequired.length; j++) {
                    short k;
                    if((k = GameData.countItemInBag(itemRequired[j][0])) < itemRequired[j][1]) {
                        return false;
                    }
                }
            }

            if(equipRequired != null) {
                for(byte j = 0; j < equipRequired.length; j++) {
                    int k;
                    if((k = GameData.countEquipped(equipRequired[j][0])) < equipRequired[j][1]) {
                        return false;
                    }
                }
            }

            if(npcRequired != null) {
                for(byte j = 0; j < npcRequired.length; j++) {
                    short npcId = npcRequired[j];
                    if(GameScene.findPartyMember(npcId) == null) {
                        return false;
                    }
                }
            }

            if(taskRequired != null) {
                for(byte j = 0; j < taskRequired.length; j++) {
                    short requiredTaskId = taskRequired[j];
                    if(!isCompletable(requiredTaskId)) {
                        return false;
                    }
                }
            }

            if(statRequired != null) {
                for(byte j = 0; j < statRequired.length; j++) {
                    short progressId = statRequired[j][0];
                    boolean flag = false;
                    short v = 0;
                    for(byte k = 0; GameData.savedMembers != null && k < GameData.savedMembers.length; k++) {
                        if(GameData.savedMembers[k].roleId != progressId) {
                            continue;
                        }
                        flag = true;
                        v = (short)GameData.savedMembers[k].stats[0];
                        break;
                    }

                    if(!flag) {
                        return false;
                    }
                    if(v < statRequired[j][1]) {
                        return false;
                    }
                }
            }
            if(prerequisiteTasks != null) {
                for(byte j = 0; j < prerequisiteTasks.length; j++) {
                    if(!TextUtil.contains(GameData.unlockedIds, prerequisiteTasks[j])) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public static void accept(int i) {
        short temp;
        if((temp = indexOf(i)) >= 0) {
            if(indexIn(GameData.tasks, (short)i) < 0) {
                Task newTask;
                (newTask = new Task(i)).state = 1;
                GameData.tasks = append(GameData.tasks, newTask);
                Game.instance.world.updateTaskMark(i);
            }
        }
    }

    public static void finish(int i) {
        short v;
        short j;
        if((v = indexOf(i)) >= 0
            && (j = indexIn(GameData.tasks, (short)i)) >= 0) {
            GameData.tasks[j].state = 2;
            Game.instance.world.updateTaskMark(i);
        }
    }

    public static void complete(int i) {
        short dataIndex;
        short listIndex;
        if((dataIndex = indexOf(i)) >= 0
            && (listIndex = indexIn(GameData.tasks, (short)i)) >= 0) {
            Task task;
            if((task = GameData.tasks[listIndex]).hasRewards()) {
                StringBuffer sb;
                (sb = new StringBuffer()).append("任务完成，奖励如下："+"|");
                byte k;
                short k2;
                if(task.moneyReward > 0) {
                    GameData.money += task.moneyReward;
                    sb.append((new StringBuffer()).append("银两").append("<2>").append("+").append(task.moneyReward).append("</>").append("|").toString());
                }

                if(task.itemRewards != null) {
                    for(k = 0; k < task.itemRewards.length; k++) {
                        if((k2 = GameData.findItemIndex(task.itemRewards[k][0])) < 0) {
                            continue;
                        }

                        sb.append((new StringBuffer()).append("|").append("获得").append("<2>").append(GameData.itemNames[k2]).append(task.itemRewards[k][1]).append("个").append("</>").toString());
                        GameData.addItem(task.itemRewards[k][0], task.itemRewards[k][1]);
                    }

                }

                if(task.equipRewards != null) {
                    for(k = 0; k < task.equipRewards.length; k++)
                    {
                        if((k2 = EquipData.indexOfId(task.equipRewards[k][0])) < 0) {
                            continue;
                        }

                        sb.append((new StringBuffer()).append("|").append("获得").append("<2>").append(EquipData.itemNames[k2]).append(task.equipRewards[k][1]).append("件").append("</>").toString());
                        for(byte k1 = 0; k1 < task.equipRewards[k][1]; k1++)
                            if(task.equipRewards[k].length >= 3) {
                                GameData.addEquip(task.equipRewards[k][0], task.equipRewards[k][2]);
                            } else {
                                GameData.addEquip(task.equipRewards[k][0], -1);
                            }
                    }

                }

                if(task.materialRewards != null) {
                    for(k = 0; k < task.materialRewards.length; k++) {
                        if((k2 = GameData.findMaterialIndex(task.materialRewards[k][0])) < 0) {
                            continue;
                        }

                        sb.append((new StringBuffer()).append("|").append("获得").append("<2>").append(GameData.materialNames[k2]).append(task.materialRewards[k][1]).append("个").append("</>").toString());
                        GameData.addStuff(task.materialRewards[k][0], task.materialRewards[k][1]);
                    }

                }

                if(task.skillRewards != null) {
                    for(k = 0; k < task.skillRewards.length; k++)
                    {
                        BattleUnit unit;
                        if((unit = GameScene.findPartyMember(task.skillRewards[k][0])) != null)
                        {
                            byte skillId;
                            GameData.learnSkill(unit, skillId = (byte)task.skillRewards[k][1]);
                            short skillIndex;
                            if((skillIndex = Skill.findIndex(skillId)) >= 0) {
                                sb.append((new StringBuffer()).append("|").append("<2>").append(unit.name).append("</>").append("学到武功").append("<2>").append(Skill.skillNames[skillIndex]).append("</>").toString());
                            }
                        }
                    }

                }

                if(task.expReward != null
                    && task.expReward[0] > 0) {
                    if(task.expReward.length > 1) {
                        // Experience goes to the listed saved members only
                        for(k = 1; k < task.expReward.length; k++) {
                            Equipment be;
                            if((be = GameData.findSavedMember(task.expReward[k])) == null) {
                                continue;
                            }
                            be.stats[1] += task.expReward[0];
                            short oldLevel = (short)be.stats[0];
                            for(; be.stats[1] >= be.stats[2]; be.stats[2] = expForLevel(be.stats[0])) {
                                be.stats[0]++;
                                be.stats[1] -= be.stats[2];
                            }

                            short roleIndex;
                            String roleName = "";
                            if((roleIndex = GameData.findRoleIndex(be.roleId)) >= 0) {
                                roleName = GameData.roleNames[roleIndex];
                            }
                            sb.append((new StringBuffer()).append("|").append("<2>").append(roleName).append("</>").append("获得经验").append("<2>").append(task.expReward[0]).append("</>").toString());

                            String _name = roleName;
                            Equipment _unit = be;
                            StringBuffer sb1 = new StringBuffer();
                             byte diff;
                             if((diff = (byte)(_unit.stats[0] - oldLevel)) > 0) {
                                 sb1.append((new StringBuffer()).append("|").append("<3>").append(_name).append("</>").append("升到").append("<3>").append(_unit.stats[0]).append("级").append("</>").toString());
                                 if(_unit.levelUpStats != null)
                                 {
                                     if(_unit.levelUpStats.length > 0 && _unit.levelUpStats[0] > 0) {
                                         int dv = diff * _unit.levelUpStats[0];
                                         _unit.stats[13] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[0]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.levelUpStats[1] > 0) {
                                         int dv = diff * _unit.levelUpStats[1];
                                         _unit.stats[14] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[1]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.levelUpStats[2] > 0) {
                                         int dv = diff * _unit.levelUpStats[2];
                                         _unit.stats[11] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[2]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.levelUpStats[3] > 0) {
                                         int dv = diff * _unit.levelUpStats[3];
                                         _unit.stats[12] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[3]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.levelUpStats[4] > 0) {
                                         int dv = diff * _unit.levelUpStats[4];
                                         _unit.stats[15] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[4]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.levelUpStats[5] > 0) {
                                         int dv = diff * _unit.levelUpStats[5];
                                         _unit.stats[16] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[5]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.levelUpStats[6] > 0) {
                                         int dv = diff * _unit.levelUpStats[6];
                                         _unit.stats[30] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[6]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.levelUpStats[7] > 0) {
                                         int dv = diff * _unit.levelUpStats[7];
                                         _unit.stats[23] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[7]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.levelUpStats[8] > 0) {
                                         int dv = diff * _unit.levelUpStats[8];
                                         _unit.stats[24] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[8]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.levelUpStats[9] > 0) {
                                         int dv = diff * _unit.levelUpStats[9];
                                         _unit.stats[25] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[9]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.levelUpStats[10] > 0) {
                                         int dv = diff * _unit.levelUpStats[10];
                                         _unit.stats[26] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[10]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.levelUpStats[11] > 0) {
                                         int dv = diff * (_unit.levelUpStats[11] + ShopScreen.upgradeCounts[1]);
                                         _unit.stats[27] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[11]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.levelUpStats[12] > 0) {
                                         int dv = diff * _unit.levelUpStats[12];
                                         _unit.stats[28] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[12]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                 }
                             }
                             sb.append(sb1.toString());
                            GameData.applySavedMembers(new Equipment[] {
                                be
                            });
                        }
                    } else {
                        // Experience goes to every member currently in the party
                        for(k = 0; GameData.party != null && k < GameData.party.length; k++) {
                            BattleUnit unit;
                            if((unit = GameData.party[k]) == null
                                || !unit.inTeam) {
                                continue;
                            }
                            unit.stats[1] += task.expReward[0];
                            short oldLevel = (short)unit.stats[0];
                            for(; unit.stats[1] >= unit.stats[2]; unit.stats[2] = expForLevel(unit.stats[0])) {
                                unit.stats[0]++;
                                unit.stats[1] -= unit.stats[2];
                            }
                            sb.append((new StringBuffer()).append("|").append("<2>").append(unit.name).append("</>").append("获得经验").append("<2>").append(task.expReward[0]).append("</>").append("|").toString());
                            sb.append(applyLevelUp(unit, (byte)(unit.stats[0] - oldLevel), null, 1));
                        }

                        GameData.syncPartyStats(GameData.party);
                    }
                }
                Game.instance.showDialog(sb.toString(), (byte)0, 1);
            }

            short taskIndex;
            if((taskIndex = indexIn(GameData.tasks, (short)i)) >= 0) {
                GameData.tasks = removeAt(GameData.tasks, taskIndex);
            }

            finished = TextUtil.append(finished, i);

            BattleUnit unit2;
            if(params != null
                && params[dataIndex] != null
                && params[dataIndex].length >= 2) {
                short spriteId;
                if((spriteId = params[dataIndex][1]) > 0
                    && (unit2 = Game.instance.world.findSprite(spriteId)) != null) {
                    unit2.overheadIcon = null;
                }
            }
        }
    }

    public static Task[] append(Task[] t, Task newTask) {
        if(t == null) {
            Task[] tmp;
            (tmp = new Task[1])[0] = newTask;
            return tmp;
        }
        Task[] tmp1 = new Task[t.length + 1];
        System.arraycopy(t, 0, tmp1, 0, t.length);
        tmp1[tmp1.length - 1] = newTask;
        return tmp1;
    }

    public static short indexIn(Task[] datas, int i) {
        for(short j = 0; datas != null && j < datas.length; j++) {
            if(datas[j].id == i) {
                return j;
            }
        }

        return -1;
    }

    private static Task[] removeAt(Task[] datas, short i) {
        if(datas == null
            || datas.length == 1) {
            return null;
        } else {
            for(short j = i; j < datas.length - 1; j++) {
                datas[j] = datas[j + 1];
            }

            Task[] tmp;
            System.arraycopy(datas, 0, tmp = new Task[datas.length - 1], 0, datas.length - 1);
            Task[] tmp1 = tmp;
            return tmp;
        }
    }

    public static boolean isCompletable(int i) {
        short temp;
        short j;
        if((temp = indexOf(i)) >= 0
            && (j = indexIn(GameData.tasks, (short)i)) >= 0
            && GameData.tasks[j].isDone()) {
            return true;
        }
        return false;
    }

    // Writes the active tasks with their progress, then the finished task ids
    public static void save(DataOutputStream datastream) {
        try {
            byte taskCount = (byte)(GameData.tasks == null ? 0 : GameData.tasks.length);
            datastream.writeByte(taskCount);
            if(taskCount > 0) {
                for(short i = 0; i < taskCount; i++) {
                    if(GameData.tasks[i] == null) {
                        continue;
                    }
                    datastream.writeShort(GameData.tasks[i].id);
                    datastream.writeByte(GameData.tasks[i].state);

                    byte progressCount = (byte)(GameData.tasks[i].progress == null ? 0 : GameData.tasks[i].progress.length);
                    datastream.writeByte(progressCount);
                    if(progressCount > 0) {
                        for(byte j = 0; j < progressCount; j++)
                        {
                            byte entryLength = (byte)(GameData.tasks[i].progress[j] == null ? 0 : GameData.tasks[i].progress[j].length);
                            datastream.writeByte(entryLength);
                            if(entryLength > 0) {
                                for(byte k = 0; k < entryLength; k++) {
                                    datastream.writeShort(GameData.tasks[i].progress[j][k]);
                                }
                            }
                        }
                    }
                }
            }

            int finishedCount = finished == null ? 0 : finished.length;
            datastream.writeShort(finishedCount);
            if(finishedCount > 0) {
                for(short i = 0; i < finishedCount; i++) {
                    datastream.writeShort(finished[i]);
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void load(DataInputStream datastream) {
        try {
            byte taskCount;
            if((taskCount = datastream.readByte()) > 0) {
                GameData.tasks = new Task[taskCount];
                for(short i = 0; i < taskCount; i++) {
                    int j = datastream.readShort();
                    GameData.tasks[i] = new Task(j);
                    GameData.tasks[i].state = datastream.readByte();
                    byte progressCount;
                    if((progressCount = datastream.readByte()) > 0) {
                        GameData.tasks[i].progress = new short[progressCount][];
                        for(byte p = 0; p < progressCount; p++) {
                            byte entryLength = datastream.readByte();
                            GameData.tasks[i].progress[p] = new short[entryLength];
                            if(entryLength > 0) {
                                for(byte e = 0; e < entryLength; e++) {
                                    GameData.tasks[i].progress[p][e] = datastream.readShort();
                                }
                            }
                        }
                    }
                }
            }

            short finishedCount = datastream.readShort();
            finished = null;
            if(finishedCount > 0) {
                finished = new short[finishedCount];
                for(short w = 0; w < finishedCount; w++) {
                    finished[w] = datastream.readShort();
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    public final short drawDetail(Graphics g, int x, int y, int canvasWidth) {
        short cursorY = (short)0;
        if(Meridian.isInView(cursorY, TextUtil.lineHeight)) {
            TextRenderer.drawOutlinedString(g, ("说明：" ), x, y, 0xffe25c, 0xee7217, Graphics.TOP | Graphics.LEFT);
        }
        cursorY += TextUtil.lineHeight;

        if(descriptionLines == null) {
            descriptionLines = TextUtil.wrapText(("        "+description), canvasWidth);
        }

        if(descriptionLines != null) {
            g.setColor(0xf8f4ee);
            for(byte b = 0; b < descriptionLines.length; b++) {
                if(Meridian.isInView(cursorY, TextUtil.lineHeight)) {
                    g.drawString(descriptionLines[b], x, y + cursorY, Graphics.TOP | Graphics.LEFT);
                }
                cursorY += TextUtil.lineHeight;
            }

        }

        String stateText;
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
                TextRenderer.drawOutlinedString(g, ("奖励：" ), x, y + cursorY, 0xffe25c, 0xee7217, Graphics.TOP | Graphics.LEFT);
            }
            cursorY += TextUtil.lineHeight;
            g.setColor(0xf8f4ee);

            if(equipRewards != null) {
                for(byte b = 0; b < equipRewards.length; b++) {
                    short equipRewardIndex;
                    if((equipRewardIndex = EquipData.indexOfId(equipRewards[b][0])) < 0)
                    {
                        continue;
                    }

                    byte savedOffset;
                    Image image = EquipData.getIcon(savedOffset = EquipData.iconInfo[equipRewardIndex][0]);
                    byte iconWidth = EquipData.getIconSize(savedOffset)[0];
                    byte iconHeight = EquipData.getIconSize(savedOffset)[1];
                    short iconIndex = (short)(EquipData.iconInfo[equipRewardIndex][1] - 1);
                    byte textXOffset = 0;
                    byte rowHeight = (byte)(TextUtil.lineHeight > iconHeight ? TextUtil.lineHeight : iconHeight);
                    if(image != null) {
                        if(Meridian.isInView(cursorY, rowHeight)) {
                            TextRenderer.drawFrame(g, image, iconWidth, iconHeight, iconIndex, x, y + cursorY + (TextUtil.lineHeight - iconHeight) / 2, Graphics.TOP | Graphics.LEFT, 0);
                        }
                        textXOffset = (byte)(iconWidth + 2);
                    }
                    if(Meridian.isInView(cursorY, rowHeight)) {
                        g.drawString((new StringBuffer()).append(EquipData.itemNames[equipRewardIndex]).append(" x ").append(equipRewards[b][1]).toString(), x + textXOffset, y + cursorY, Graphics.TOP | Graphics.LEFT);
                    }
                    cursorY += rowHeight;
                }

            }
            if(itemRewards != null) {
                short itemRewardIndex;
                for(byte b = 0; b < itemRewards.length; b++) {
                    if((itemRewardIndex = GameData.findItemIndex(itemRewards[b][0])) < 0) {
                        continue;
                    }
                    byte savedOffset;
                    Image image = EquipData.getIcon(savedOffset = GameData.itemIcons[itemRewardIndex][0]);
                    byte iconWidth = EquipData.getIconSize(savedOffset)[0];
                    byte iconHeight = EquipData.getIconSize(savedOffset)[1];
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
                        g.drawString((new StringBuffer()).append(GameData.itemNames[itemRewardIndex]).append(" x ").append(itemRewards[b][1]).toString(), x + textXOffset, y + cursorY, Graphics.TOP | Graphics.LEFT);
                    }
                    cursorY += rowHeight;
                }

            }

            if(materialRewards != null) {
                for(byte b = 0; b < materialRewards.length; b++) {
                    short materialRewardIndex;
                    if((materialRewardIndex = GameData.findMaterialIndex(materialRewards[b][0])) < 0)
                    {
                        continue;
                    }
                    byte savedOffset;
                    Image image = EquipData.getIcon(savedOffset = GameData.materialIcons[materialRewardIndex][0]);
                    byte iconWidth = EquipData.getIconSize(savedOffset)[0];
                    byte iconHeight = EquipData.getIconSize(savedOffset)[1];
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
                        g.drawString((new StringBuffer()).append(GameData.materialNames[materialRewardIndex]).append(" x ").append(materialRewards[b][1]).toString(), x + textXOffset, y + cursorY, Graphics.TOP | Graphics.LEFT);
                    }
                    cursorY += rowHeight;
                }

            }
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
            if(skillRewards != null) {
                short skillIndex;
                for(byte b = 0; b < skillRewards.length; b++) {
                    short roleIndex;
                    short roleId;
                    if((roleIndex = GameData.findRoleIndex(roleId = skillRewards[b][0])) >= 0
                        && (skillIndex = Skill.findIndex((short)(byte)skillRewards[b][1])) >= 0) {
                        g.drawString((new StringBuffer()).append(GameData.roleNames[roleIndex]).append("学到技能：").append(Skill.skillNames[skillIndex]).toString(), x, y + cursorY, Graphics.TOP | Graphics.LEFT);
                        cursorY += TextUtil.lineHeight;
                    }
                }

            }
        }
        return cursorY;
    }

    public static void addProgress(short i) {
        for(short j = 0; GameData.tasks != null && j < GameData.tasks.length; j++) {
            if(GameData.tasks[j].state != 1) {
                continue;
            }

            if(GameData.tasks[j].progressRequired == null) {
                continue;
            }

            for(byte b = 0; b < GameData.tasks[j].progressRequired.length; b++) {
                short progressId;
                if((progressId = GameData.tasks[j].progressRequired[b][0]) != i) {
                    continue;
                }

                short k;
                if((k = findProgress(GameData.tasks[j].progress, (byte)0, i)) >= 0) {
                    if(GameData.tasks[j].progress[k][1] < GameData.tasks[j].progressRequired[b][1]) {
                        GameData.tasks[j].progress[k][1]++;
                    }
                } else {
                    ((Task) (GameData.tasks[j])).progress = TextUtil.append(((Task) (GameData.tasks[j])).progress, new short[] {
                        i, 1
                    });
                }
                break;
            }

        }

    }

    // Returns the index of the row whose first value equals i, or -1
    private static short findProgress(short[][] datas, byte b, short i) {
        if(datas == null) {
            return -1;
        }
        for(short j = 0; j < datas.length; j++) {
            if(datas[j] != null
                && 0 < datas[j].length
                && datas[j][0] == i) {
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
        return 50 * level * (level + 1);
    }

    // Applies the stat growth for dl gained levels; mode 0 with a text animates it, otherwise a summary is returned
    public static String applyLevelUp(BattleUnit unit, byte dl, RichText text, int mode) {
        StringBuffer sb = new StringBuffer();
        String tag = "<2>";
        if(dl > 0) {
            if(mode == 0
                && text != null) {
                TextRenderer.loadNumberImages(1);
                drawFlyIcon(text, new short[] {31, 24}, unit.stats[0] - dl, unit.stats[0], TextRenderer.digitSheet1, TextRenderer.digitWidth1, TextRenderer.digitHeight1);
            } else {
                sb.append((new StringBuffer()).append("|").append(tag).append(unit.name).append("</>").append("升到").append(tag).append(unit.stats[0]).append("级").append("</>").toString());
            }
            if(unit.extraStats != null) {
                for(byte b = 0; b < unit.extraStats.length; b++) {
                    if(unit.extraStats[b] <= 0) {
                        continue;
                    }

                    int v = dl * unit.extraStats[b];
                    int v0 = 0;
                    int v2 = 0;

                    if(b == 0) {
                        v0 = unit.getMaxHp();
                        unit.stats[13] += v;
                        v2 = unit.getMaxHp();
                    } else if(b == 1) {
                        v0 = unit.getMaxMp();
                        unit.stats[14] += v;
                        v2 = unit.getMaxMp();
                    } else if(b == 2) {
                        v0 = unit.getAttackTotal();
                        unit.stats[11] += v;
                        v2 = unit.getAttackTotal();
                    } else if(b == 3) {
                        v0 = unit.getDefenseTotal();
                        unit.stats[12] += v;
                        v2 = unit.getDefenseTotal();
                    } else if(b == 4) {
                        v0 = unit.getIntellectTotal();
                        unit.stats[15] += v;
                        v2 = unit.getIntellectTotal();
                    } else if(b == 5) {
                        v0 = unit.getLuckTotal();
                        unit.stats[16] += v;
                        v2 = unit.getLuckTotal();
                    } else if(b == 6) {
                        v0 = unit.getVitalityTotal();
                        unit.stats[30] += v;
                        v2 = unit.getVitalityTotal();
                    } else if(b == 7) {
                        v0 = unit.getGroupOneTotal();
                        unit.stats[23] += v;
                        v2 = unit.getGroupOneTotal();
                    } else if(b == 8) {
                        v0 = unit.getGroupTwoTotal();
                        unit.stats[24] += v;
                        v2 = unit.getGroupTwoTotal();
                    } else if(b == 9) {
                        v0 = unit.getGroupThreeTotal();
                        unit.stats[25] += v;
                        v2 = unit.getGroupThreeTotal();
                    } else if(b == 10) {
                        v0 = unit.getGroupFourTotal();
                        unit.stats[26] += v;
                        v2 = unit.getGroupFourTotal();
                    } else if(b == 11) {
                        v0 = unit.stats[27];
                        v += ShopScreen.upgradeCounts[1] * dl;
                        unit.stats[27] += v;
                        v2 = unit.stats[27];
                    } else if(b == 12) {
                        v0 = unit.stats[28];
                        unit.stats[28] += v;
                        v2 = unit.stats[28];
                    }
                    if(mode == 0
                        && text != null) {
                        short rect[] = BattleUnit.ATTR_TEXT_IDS[b];
                        TextRenderer.loadNumberImages(2);
                        drawFlyIcon(text, rect, v0, v2, TextRenderer.digitSheet2, TextRenderer.digitWidth2, TextRenderer.digitHeight2);
                    } else {
                        sb.append((new StringBuffer()).append("|").append(BattleUnit.ATTR_NAMES[b]).append(tag).append("+").append(v).append("</>").toString());
                    }
                }

            }
            unit.stats[3] = unit.getMaxHp();
            unit.stats[5] = unit.getMaxMp();
        }
        return sb.toString();
    }

    // Adds "label old -> new" to the rich text
    private static void drawFlyIcon(RichText text, short digitRect[], int oldValue, int newValue, Image flyImage, int flyX, int flyY) {
        if(text == null
            || digitRect == null
            || flyImage == null) {
            return;
        }
        Meridian.arrowImage = TextRenderer.loadImage(Meridian.arrowImage, "/sys/arrow05.png");

        GameData.labelSheet = TextRenderer.loadImage(GameData.labelSheet, "/sys/s_w11.png");
        if(Config.drawMode > 0) {
            text.addImageSet(TextRenderer.sliceImage(GameData.labelSheet, GameData.labelWidth, GameData.labelHeight, digitRect));
        } else {
            text.addAnimation(GameData.labelSheet, GameData.labelWidth, GameData.labelHeight, digitRect);
        }

        text.addGap(20);

        if(Config.drawMode > 0) {
            text.addImageSet(TextRenderer.digitImages(oldValue, flyImage, flyX, flyY));
        } else {
            text.addAnimation(flyImage, flyX, flyY, TextRenderer.digitFrames(oldValue));
        }

        text.addGap(10);

        if(Meridian.arrowImage != null) {
            Image img = Meridian.arrowImage;
            int w = Meridian.arrowImage.getWidth() / 2;
            int h = Meridian.arrowImage.getHeight();

            int k = 1;

            int j = h;
            int i = w;
            Image img0 = img;

            RichText te = text;

            if(img0 != null) {
                if(te.pendingItems == null) {
                    te.pendingItems = new Vector<Image>();
                    te.pendingSegments = null;
                    te.pendingTypes = null;
                }
                te.pendingItems.addElement(img0);
                te.pendingSegments = TextUtil.append(te.pendingSegments, new int[] {
                    i, j, k
                });
                te.pendingTypes = TextUtil.append(te.pendingTypes, 2);
            }
        }

        text.addGap(10);

        if(Config.drawMode > 0) {
            text.addImageSet(TextRenderer.digitImages(newValue, flyImage, flyX, flyY));
        } else {
            text.addAnimation(flyImage, flyX, flyY, TextRenderer.digitFrames(newValue));
        }

        text.setContent(text.pendingItems, text.pendingSegments, text.pendingTypes);
    }

}
