import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Task {

    byte type;

    static short initialValue = 2;

    short taskId;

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

    static short[] taskIds;

    private static String[] titles;

    private static String[] descriptions;

    static short[][] taskInfo;

    private static short[][][] acceptRequirements;

    private static short[][][] completeRequirements;

    private static short[][][] rewards;

    static short[] finishedTaskIds;

    static String[] descriptionLines;

    private Task(int i) {
        EquipData.init();
        state = 0;
        taskId = (short)i;
        loadData();
    }

    private void loadData() {
        loadTable();
        short temp;
        if((temp = indexOfTaskId(taskId)) >= 0) {
            title = titles[temp];
            description = descriptions[temp];
            type = (byte)taskInfo[temp][0];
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
                        expReward = TextUtil.copyRange(row[i], 0);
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

    public static void loadTable() {
        if(taskIds == null) {
            String s;
            String[][] temp;
            if((temp = TextUtil.parseBlocks(s = TextUtil.readText("/bin/task.txt"), "task:", "end", null, "\t")) != null) {
                acceptRequirements = new short[temp.length][][];
                completeRequirements = new short[temp.length][][];
                rewards = new short[temp.length][][];
            }
            for(short i = 0; temp != null && i < temp.length; i++) {
                taskIds = TextUtil.append(taskIds, TextUtil.parseId(temp[i][0]));
                titles = TextUtil.append(titles, temp[i][1]);
                descriptions = TextUtil.append(descriptions, temp[i][2]);
                taskInfo = TextUtil.append(taskInfo, TextUtil.parseList(temp[i][3], ","));
                if(!temp[i][4].equals("-1") && !temp[i][4].equals("0")) {
                    acceptRequirements[i] = TextRenderer.parseTable(temp[i][4], "|", ",");
                }
                if(!temp[i][5].equals("-1") && !temp[i][5].equals("0")) {
                    completeRequirements[i] = TextRenderer.parseTable(temp[i][5], "|", ",");
                }
                if(!temp[i][6].equals("-1") && !temp[i][6].equals("0")) {
                    rewards[i] = TextRenderer.parseTable(temp[i][6], "|", ",");
                }
            }
        }
    }

    public static short indexOfTaskId(int i) {
        short val = -1;
        if(taskIds == null) {
            loadTable();
        }
        for(short j = 0; i > 0 && taskIds != null && j < taskIds.length; j++) {
            if(taskIds[j] == i) {
                val = j;
                break;
            }
        }
        return val;
    }

    public final boolean meetsCompleteRequirements() {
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
                    if(GameData.savedMembers[j].id != savedId) {
                        continue;
                    }
                    flag = true;
                    v = (short)GameData.savedMembers[j].values[0];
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

    public static boolean canAccept(int i) {
        loadTable();
        short temp;
        if((temp = indexOfTaskId(i)) >= 0) {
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
                    if(GameScene.findSpriteById(npcId) == null) {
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
                        if(GameData.savedMembers[k].id != progressId) {
                            continue;
                        }
                        flag = true;
                        v = (short)GameData.savedMembers[k].values[0];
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
        if((temp = indexOfTaskId(i)) >= 0) {
            if(indexOfTask(GameData.mapLayers, (short)i) < 0) {
                Task newTask;
                (newTask = new Task(i)).state = 1;
                GameData.mapLayers = append2(GameData.mapLayers, newTask);
                Game.instance.scene.triggerTask(i);
            }
        }
    }

    public static void finish(int i) {
        short v;
        short j;
        if((v = indexOfTaskId(i)) >= 0
            && (j = indexOfTask(GameData.mapLayers, (short)i)) >= 0) {
            GameData.mapLayers[j].state = 2;
            Game.instance.scene.triggerTask(i);
        }
    }

    public static void complete(int i) {
        short dataIndex;
        short listIndex;
        if((dataIndex = indexOfTaskId(i)) >= 0
            && (listIndex = indexOfTask(GameData.mapLayers, (short)i)) >= 0) {
            Task task;
            if((task = GameData.mapLayers[listIndex]).hasRewards()) {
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
                        if((k2 = EquipData.indexOf(task.equipRewards[k][0])) < 0) {
                            continue;
                        }

                        sb.append((new StringBuffer()).append("|").append("获得").append("<2>").append(EquipData.names[k2]).append(task.equipRewards[k][1]).append("件").append("</>").toString());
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
                        if((unit = GameScene.findSpriteById(task.skillRewards[k][0])) != null)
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
                            be.values[1] += task.expReward[0];
                            short oldLevel = (short)be.values[0];
                            for(; be.values[1] >= be.values[2]; be.values[2] = BattleScene.expForLevel(be.values[0])) {
                                be.values[0]++;
                                be.values[1] -= be.values[2];
                            }

                            short roleIndex;
                            String roleName = "";
                            if((roleIndex = GameData.findRoleIndex(be.id)) >= 0) {
                                roleName = GameData.roleNames[roleIndex];
                            }
                            sb.append((new StringBuffer()).append("|").append("<2>").append(roleName).append("</>").append("获得经验").append("<2>").append(task.expReward[0]).append("</>").toString());

                            String _name = roleName;
                            Equipment _unit = be;
                            StringBuffer sb1 = new StringBuffer();
                             byte diff;
                             if((diff = (byte)(_unit.values[0] - oldLevel)) > 0) {
                                 sb1.append((new StringBuffer()).append("|").append("<3>").append(_name).append("</>").append("升到").append("<3>").append(_unit.values[0]).append("级").append("</>").toString());
                                 if(_unit.growth != null)
                                 {
                                     if(_unit.growth.length > 0 && _unit.growth[0] > 0) {
                                         int dv = diff * _unit.growth[0];
                                         _unit.values[13] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.statNames[0]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.growth[1] > 0) {
                                         int dv = diff * _unit.growth[1];
                                         _unit.values[14] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.statNames[1]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.growth[2] > 0) {
                                         int dv = diff * _unit.growth[2];
                                         _unit.values[11] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.statNames[2]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.growth[3] > 0) {
                                         int dv = diff * _unit.growth[3];
                                         _unit.values[12] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.statNames[3]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.growth[4] > 0) {
                                         int dv = diff * _unit.growth[4];
                                         _unit.values[15] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.statNames[4]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.growth[5] > 0) {
                                         int dv = diff * _unit.growth[5];
                                         _unit.values[16] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.statNames[5]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.growth[6] > 0) {
                                         int dv = diff * _unit.growth[6];
                                         _unit.values[30] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.statNames[6]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.growth[7] > 0) {
                                         int dv = diff * _unit.growth[7];
                                         _unit.values[23] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.statNames[7]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.growth[8] > 0) {
                                         int dv = diff * _unit.growth[8];
                                         _unit.values[24] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.statNames[8]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.growth[9] > 0) {
                                         int dv = diff * _unit.growth[9];
                                         _unit.values[25] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.statNames[9]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.growth[10] > 0) {
                                         int dv = diff * _unit.growth[10];
                                         _unit.values[26] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.statNames[10]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.growth[11] > 0) {
                                         int dv = diff * (_unit.growth[11] + ShopScreen.upgradeCounts[1]);
                                         _unit.values[27] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.statNames[11]).append("<3>").append("+").append(dv).append("</>").toString());
                                     }
                                     if(_unit.growth[12] > 0) {
                                         int dv = diff * _unit.growth[12];
                                         _unit.values[28] += dv;
                                         sb1.append((new StringBuffer()).append("|").append(BattleUnit.statNames[12]).append("<3>").append("+").append(dv).append("</>").toString());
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
                                || !unit.inParty) {
                                continue;
                            }
                            unit.stats[1] += task.expReward[0];
                            short oldLevel = (short)unit.stats[0];
                            for(; unit.stats[1] >= unit.stats[2]; unit.stats[2] = BattleScene.expForLevel(unit.stats[0])) {
                                unit.stats[0]++;
                                unit.stats[1] -= unit.stats[2];
                            }
                            sb.append((new StringBuffer()).append("|").append("<2>").append(unit.name).append("</>").append("获得经验").append("<2>").append(task.expReward[0]).append("</>").append("|").toString());
                            sb.append(applyLevelUp(unit, (byte)(unit.stats[0] - oldLevel), null, 1));
                        }

                        GameData.syncPartyStats(GameData.party);
                    }
                }
                Game.instance.showMessage(sb.toString(), (byte)0, 1);
            }

            short taskIndex;
            if((taskIndex = indexOfTask(GameData.mapLayers, (short)i)) >= 0) {
                GameData.mapLayers = removeAt(GameData.mapLayers, taskIndex);
            }

            finishedTaskIds = TextUtil.append(finishedTaskIds, i);

            BattleUnit unit2;
            if(taskInfo != null
                && taskInfo[dataIndex] != null
                && taskInfo[dataIndex].length >= 2) {
                short spriteId;
                if((spriteId = taskInfo[dataIndex][1]) > 0
                    && (unit2 = Game.instance.scene.findSprite(spriteId)) != null) {
                    unit2.cachedSprite = null;
                }
            }
        }
    }

    public static Task[] append2(Task[] t, Task newTask) {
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

    public static short indexOfTask(Task[] datas, int i) {
        for(short j = 0; datas != null && j < datas.length; j++) {
            if(datas[j].taskId == i) {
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
        if((temp = indexOfTaskId(i)) >= 0
            && (j = indexOfTask(GameData.mapLayers, (short)i)) >= 0
            && GameData.mapLayers[j].meetsCompleteRequirements()) {
            return true;
        }
        return false;
    }

    // Writes the active tasks with their progress, then the finished task ids
    public static void save(DataOutputStream datastream) {
        try {
            byte taskCount = (byte)(GameData.mapLayers == null ? 0 : GameData.mapLayers.length);
            datastream.writeByte(taskCount);
            if(taskCount > 0) {
                for(short i = 0; i < taskCount; i++) {
                    if(GameData.mapLayers[i] == null) {
                        continue;
                    }
                    datastream.writeShort(GameData.mapLayers[i].taskId);
                    datastream.writeByte(GameData.mapLayers[i].state);

                    byte progressCount = (byte)(GameData.mapLayers[i].progress == null ? 0 : GameData.mapLayers[i].progress.length);
                    datastream.writeByte(progressCount);
                    if(progressCount > 0) {
                        for(byte j = 0; j < progressCount; j++)
                        {
                            byte entryLength = (byte)(GameData.mapLayers[i].progress[j] == null ? 0 : GameData.mapLayers[i].progress[j].length);
                            datastream.writeByte(entryLength);
                            if(entryLength > 0) {
                                for(byte k = 0; k < entryLength; k++) {
                                    datastream.writeShort(GameData.mapLayers[i].progress[j][k]);
                                }
                            }
                        }
                    }
                }
            }

            int finishedCount = finishedTaskIds == null ? 0 : finishedTaskIds.length;
            datastream.writeShort(finishedCount);
            if(finishedCount > 0) {
                for(short i = 0; i < finishedCount; i++) {
                    datastream.writeShort(finishedTaskIds[i]);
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
                GameData.mapLayers = new Task[taskCount];
                for(short i = 0; i < taskCount; i++) {
                    int j = datastream.readShort();
                    GameData.mapLayers[i] = new Task(j);
                    GameData.mapLayers[i].state = datastream.readByte();
                    byte progressCount;
                    if((progressCount = datastream.readByte()) > 0) {
                        GameData.mapLayers[i].progress = new short[progressCount][];
                        for(byte p = 0; p < progressCount; p++) {
                            byte entryLength = datastream.readByte();
                            GameData.mapLayers[i].progress[p] = new short[entryLength];
                            if(entryLength > 0) {
                                for(byte e = 0; e < entryLength; e++) {
                                    GameData.mapLayers[i].progress[p][e] = datastream.readShort();
                                }
                            }
                        }
                    }
                }
            }

            short finishedCount = datastream.readShort();
            if(finishedCount > 0) {
                finishedTaskIds = new short[finishedCount];
                for(short w = 0; w < finishedCount; w++) {
                    finishedTaskIds[w] = datastream.readShort();
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    public final short drawDetail(Graphics g, int x, int y, int canvasWidth) {
        short cursorY = (short)0;
        if(ScrollPanel.isInView(cursorY, TextUtil.lineHeight)) {
            TextUtil.drawText(g, ("说明：" ), x, y, 0xffe25c, 0xee7217, 20);
        }
        cursorY += TextUtil.lineHeight;

        if(descriptionLines == null) {
            descriptionLines = TextUtil.wrapText(("        "+description), canvasWidth);
        }

        if(descriptionLines != null) {
            g.setColor(0xf8f4ee);
            for(byte b = 0; b < descriptionLines.length; b++) {
                if(ScrollPanel.isInView(cursorY, TextUtil.lineHeight)) {
                    g.drawString(descriptionLines[b], x, y + cursorY, 20);
                }
                cursorY += TextUtil.lineHeight;
            }

        }

        String stateText;
        if(meetsCompleteRequirements()) {
            stateText = "状态：已完成。";
        } else {
            stateText = "状态：未完成。";
        }
        if(ScrollPanel.isInView(cursorY, TextUtil.lineHeight)) {
            TextUtil.drawText(g, stateText, x, y + cursorY, 0xffe25c, 0xee7217, 20);
        }
        cursorY += TextUtil.lineHeight;

        if(hasRewards()) {
            if(ScrollPanel.isInView(cursorY, TextUtil.lineHeight)) {
                TextUtil.drawText(g, ("奖励：" ), x, y + cursorY, 0xffe25c, 0xee7217, 20);
            }
            cursorY += TextUtil.lineHeight;
            g.setColor(0xf8f4ee);

            if(equipRewards != null) {
                for(byte b = 0; b < equipRewards.length; b++) {
                    short equipRewardIndex;
                    if((equipRewardIndex = EquipData.indexOf(equipRewards[b][0])) < 0)
                    {
                        continue;
                    }

                    byte savedOffset;
                    Image image = EquipData.getImage(savedOffset = EquipData.iconInfo[equipRewardIndex][0]);
                    byte iconWidth = EquipData.iconSize(savedOffset)[0];
                    byte iconHeight = EquipData.iconSize(savedOffset)[1];
                    short iconIndex = (short)(EquipData.iconInfo[equipRewardIndex][1] - 1);
                    byte textXOffset = 0;
                    byte rowHeight = (byte)(TextUtil.lineHeight > iconHeight ? TextUtil.lineHeight : iconHeight);
                    if(image != null) {
                        if(ScrollPanel.isInView(cursorY, rowHeight)) {
                            TextUtil.drawIcon(g, image, iconWidth, iconHeight, iconIndex, x, y + cursorY + (TextUtil.lineHeight - iconHeight) / 2, 20, 0);
                        }
                        textXOffset = (byte)(iconWidth + 2);
                    }
                    if(ScrollPanel.isInView(cursorY, rowHeight)) {
                        g.drawString((new StringBuffer()).append(EquipData.names[equipRewardIndex]).append(" x ").append(equipRewards[b][1]).toString(), x + textXOffset, y + cursorY, 20);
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
                    Image image = EquipData.getImage(savedOffset = GameData.itemElements[itemRewardIndex][0]);
                    byte iconWidth = EquipData.iconSize(savedOffset)[0];
                    byte iconHeight = EquipData.iconSize(savedOffset)[1];
                    short iconIndex = (short)(GameData.itemElements[itemRewardIndex][1] - 1);
                    byte textXOffset = 0;
                    byte rowHeight = (byte)(TextUtil.lineHeight > iconHeight ? TextUtil.lineHeight : iconHeight);
                    if(image != null) {
                        if(ScrollPanel.isInView(cursorY, rowHeight)) {
                            TextUtil.drawIcon(g, image, iconWidth, iconHeight, iconIndex, x, y + cursorY + (TextUtil.lineHeight - iconHeight) / 2, 20, 0);
                        }
                        textXOffset = (byte)(iconWidth + 2);
                    }
                    if(ScrollPanel.isInView(cursorY, rowHeight)) {
                        g.drawString((new StringBuffer()).append(GameData.itemNames[itemRewardIndex]).append(" x ").append(itemRewards[b][1]).toString(), x + textXOffset, y + cursorY, 20);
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
                    Image image = EquipData.getImage(savedOffset = GameData.materialElements[materialRewardIndex][0]);
                    byte iconWidth = EquipData.iconSize(savedOffset)[0];
                    byte iconHeight = EquipData.iconSize(savedOffset)[1];
                    short iconIndex = (short)(GameData.materialElements[materialRewardIndex][1] - 1);
                    byte textXOffset = 0;
                    byte rowHeight = (byte)(TextUtil.lineHeight > iconHeight ? TextUtil.lineHeight : iconHeight);
                    if(image != null) {
                        if(ScrollPanel.isInView(cursorY, rowHeight)) {
                            TextUtil.drawIcon(g, image, iconWidth, iconHeight, iconIndex, x, y + cursorY + (TextUtil.lineHeight - iconHeight) / 2, 20, 0);
                        }
                        textXOffset = (byte)(iconWidth + 2);
                    }
                    if(ScrollPanel.isInView(cursorY, rowHeight)) {
                        g.drawString((new StringBuffer()).append(GameData.materialNames[materialRewardIndex]).append(" x ").append(materialRewards[b][1]).toString(), x + textXOffset, y + cursorY, 20);
                    }
                    cursorY += rowHeight;
                }

            }
            if(expReward != null
                && expReward[0] > 0) {
                if(ScrollPanel.isInView(cursorY, TextUtil.lineHeight)) {
                    g.drawString((new StringBuffer()).append("经验：").append(expReward[0]).toString(), x, y + cursorY, 20);
                }
                cursorY += TextUtil.lineHeight;
            }
            if(moneyReward > 0) {
                if(ScrollPanel.isInView(cursorY, TextUtil.lineHeight)) {
                    g.drawString((new StringBuffer()).append("银两：").append(moneyReward).toString(), x, y + cursorY, 20);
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
                        g.drawString((new StringBuffer()).append(GameData.roleNames[roleIndex]).append("学到技能：").append(Skill.skillNames[skillIndex]).toString(), x, y + cursorY, 20);
                        cursorY += TextUtil.lineHeight;
                    }
                }

            }
        }
        return cursorY;
    }

    public static void addProgress(short i) {
        for(short j = 0; GameData.mapLayers != null && j < GameData.mapLayers.length; j++) {
            if(GameData.mapLayers[j].state != 1) {
                continue;
            }

            if(GameData.mapLayers[j].progressRequired == null) {
                continue;
            }

            for(byte b = 0; b < GameData.mapLayers[j].progressRequired.length; b++) {
                short progressId;
                if((progressId = GameData.mapLayers[j].progressRequired[b][0]) != i) {
                    continue;
                }

                short k;
                if((k = findProgress(GameData.mapLayers[j].progress, (byte)0, i)) >= 0) {
                    if(GameData.mapLayers[j].progress[k][1] < GameData.mapLayers[j].progressRequired[b][1]) {
                        GameData.mapLayers[j].progress[k][1]++;
                    }
                } else {
                    ((Task) (GameData.mapLayers[j])).progress = TextUtil.append(((Task) (GameData.mapLayers[j])).progress, new short[] {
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

    // Applies the stat growth for dl gained levels; mode 0 with a text animates it, otherwise a summary is returned
    public static String applyLevelUp(BattleUnit unit, byte dl, RichText text, int mode) {
        StringBuffer sb = new StringBuffer();
        String tag = "<2>";
        if(dl > 0) {
            if(mode == 0
                && text != null) {
                TextRenderer.setMode(1);
                drawFlyIcon(text, new short[] {31, 24}, unit.stats[0] - dl, unit.stats[0], TextRenderer.iconImage, TextRenderer.iconX, TextRenderer.iconY);
            } else {
                sb.append((new StringBuffer()).append("|").append(tag).append(unit.name).append("</>").append("升到").append(tag).append(unit.stats[0]).append("级").append("</>").toString());
            }
            if(unit.growth != null) {
                for(byte b = 0; b < unit.growth.length; b++) {
                    if(unit.growth[b] <= 0) {
                        continue;
                    }

                    int v = dl * unit.growth[b];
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
                        v0 = unit.getAttack();
                        unit.stats[11] += v;
                        v2 = unit.getAttack();
                    } else if(b == 3) {
                        v0 = unit.getDefense();
                        unit.stats[12] += v;
                        v2 = unit.getDefense();
                    } else if(b == 4) {
                        v0 = unit.getMagic();
                        unit.stats[15] += v;
                        v2 = unit.getMagic();
                    } else if(b == 5) {
                        v0 = unit.getMagicDefense();
                        unit.stats[16] += v;
                        v2 = unit.getMagicDefense();
                    } else if(b == 6) {
                        v0 = unit.getSpeed();
                        unit.stats[30] += v;
                        v2 = unit.getSpeed();
                    } else if(b == 7) {
                        v0 = unit.getLuck();
                        unit.stats[23] += v;
                        v2 = unit.getLuck();
                    } else if(b == 8) {
                        v0 = unit.getSpirit();
                        unit.stats[24] += v;
                        v2 = unit.getSpirit();
                    } else if(b == 9) {
                        v0 = unit.getHit();
                        unit.stats[25] += v;
                        v2 = unit.getHit();
                    } else if(b == 10) {
                        v0 = unit.getCrit();
                        unit.stats[26] += v;
                        v2 = unit.getCrit();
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
                        short rect[] = BattleUnit.statIds[b];
                        TextRenderer.setMode(2);
                        drawFlyIcon(text, rect, v0, v2, TextRenderer.textImage, TextRenderer.textX, TextRenderer.textY);
                    } else {
                        sb.append((new StringBuffer()).append("|").append(BattleUnit.statNames[b]).append(tag).append("+").append(v).append("</>").toString());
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
        ScrollPanel.arrowImage = TextRenderer.loadImage(ScrollPanel.arrowImage, "/sys/arrow05.png");

        GameData.backgroundImage = TextRenderer.loadImage(GameData.backgroundImage, "/sys/s_w11.png");
        if(Config.drawMode > 0) {
            text.addImageSet(TextRenderer.sliceImage(GameData.backgroundImage, GameData.frameDelay, GameData.tileSize, digitRect));
        } else {
            text.addAnimation(GameData.backgroundImage, GameData.frameDelay, GameData.tileSize, digitRect);
        }

        text.addGap(20);

        if(Config.drawMode > 0) {
            text.addImageSet(TextRenderer.cropLine(oldValue, flyImage, flyX, flyY));
        } else {
            text.addAnimation(flyImage, flyX, flyY, TextRenderer.frameRects(oldValue));
        }

        text.addGap(10);

        if(ScrollPanel.arrowImage != null) {
            Image img = ScrollPanel.arrowImage;
            int w = ScrollPanel.arrowImage.getWidth() / 2;
            int h = ScrollPanel.arrowImage.getHeight();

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
            text.addImageSet(TextRenderer.cropLine(newValue, flyImage, flyX, flyY));
        } else {
            text.addAnimation(flyImage, flyX, flyY, TextRenderer.frameRects(newValue));
        }

        text.setContent(text.pendingItems, text.pendingSegments, text.pendingTypes);
    }

}
