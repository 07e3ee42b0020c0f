import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameData
{
    public static Image labelSheet;
    public static byte labelWidth = 12;
    public static byte labelHeight = 12;

    static short[] sceneIds;
    static String[] sceneNames;
    static int[] sceneMapTypes;
    static String[] sceneMapFiles;
    static String[] sceneBuildingFiles;
    static byte[] sceneUnlocked;
    static byte[] sceneRegions;
    static byte[] sceneMusic;
    public static short[][] sceneConnections;
    static short[] sceneNums;
    public static short[][][] sceneEnterLinks;
    public static short[][][] scenePassLinks;
    public static byte phase = 1;
    public static short[] defaultStart;
    public static byte defaultChapter;
    public static byte defaultAutoEvent;
    private static byte[] teamIds;
    public static byte currentScene;
    public static short currentQuest;
    public static short[] spawnPoint;
    public static byte moveInterval = 3;

    public static BattleUnit[] party;
    public static byte[] partyIds;
    public static short[][] itemBag;
    public static byte loadStep;
    private static byte followDistance = 20;
    public static byte trailSpacing = 0;
    public static int money;
    public static short stepCount;
    public static EquipData[][] equipBag;
    public static short[] switches;
    public static short[] timers;
    private static short[] counters;
    public static short[] openedChests;
    public static short[] hiddenRoles;
    public static int[] unlockedIds;
    private static short[] roleIds;
    public static String[] roleNames;
    public static String[] roleModels;
    public static String[] roleExtras;
    public static String[][] bodyChanges;
    public static Equipment[] savedMembers;
    public static String[][] roleOverrides;
    public static short[][] roleActions;
    public static String[][] emotions;
    public static boolean loaded;
    static String[] musicTracks;
    public static String battleMusic;
    public static String winMusic;
    public static String loseMusic;
    static String currentMusic;
    private static short[] itemIds;
    public static String[] itemNames;
    public static byte[][] itemIcons;
    public static byte[] itemCategories;
    public static short[][] itemEffects;
    public static byte[] itemUsable;
    public static byte[] itemRanges;
    public static byte[] itemEnabled;
    public static byte[] itemConsumable;
    public static short[] itemPrices;
    public static short[] itemSellPrices;
    public static String[] itemDescriptions;
    public static String itemDefaultAni;
    static String[][] sceneData;
    static String[][] battleMaps;
    public static short liveBackScene;
    public static byte liveBackPos;
    public static byte debugEnemyCount;
    public static String[] saveSlotNames;
    public static short[] variables;
    static short equipCapacity = 80;
    static short itemCapacity = 100;
    static short materialCapacity = 100;
    static short defaultLowHpThreshold = equipCapacity;
    static short defaultMaxHpScale = itemCapacity;
    static short defaultMaxMpScale = materialCapacity;
    static Artifact[] artifacts;
    static String[] tips;
    static Task[] tasks;
    private static int[][] thumbnailPixels;
    private static short thumbWidth = 64;
    private static short thumbHeight = 64;
    private static long[] playTimes;
    private static long playTimeMillis;
    private static short[] materialIds;
    static String[] materialNames;
    static byte[][] materialIcons;
    static byte[] materialTypes;
    static byte[] materialGrades;
    private static short[] materialPrices;
    static short[] materialSellPrices;
    static String[] materialDescriptions;
    static short[][] stuffBag;
    static String[] equipTypeNames = new String[] {
            "武器", "衣服", "帽子", "鞋子", "项链", "戒指", "护手", "腰饰"
    };
    static String[][] saveSlotInfo;
    private static short nameScrollOffset;
    private static short scrollTimer = 10;
    public static String movieStoreName = "XD_D_Movie";

    public static void initGame()
    {
        try
        {
            EquipData.loadData();
            Skill.loadSkillData();
            GameData.loadItemData();
            GameData.loadMaterialData();
            Artifact.loadData();
            if(Artifact.names != null)
            {
                GameData.artifacts = new Artifact[Artifact.names.length];
                for(byte i = 0; i < GameData.artifacts.length; i++)
                    GameData.artifacts[i] = new Artifact(Artifact.recordIds[i]);

            }
            if(GameData.teamIds == null)
                GameData.teamIds = (new byte[] {
                    1
                });
            GameData.loadStep = 0;
            String teamText = TextUtil.readText("/bin/team.txt");
            for(byte i = 0; GameData.teamIds != null && i < GameData.teamIds.length; i++)
            {
                GameData.loadPartyMember(GameData.teamIds[i], teamText);
                if(GameData.party != null && GameData.party[i] != null && GameData.party[i].inTeam)
                {
                    GameData.party[i].stats[3] = GameData.party[i].getMaxHp();
                    GameData.party[i].stats[5] = GameData.party[i].getMaxMp();
                    String roleText = TextUtil.getSection(teamText, (new StringBuffer()).append("role").append(GameData.teamIds[i]).append(":").toString(), (new StringBuffer()).append("role").append(GameData.teamIds[i]).append("end").toString());
                    GameData.loadRoleAssets(GameData.party[i], roleText);
                }
            }

            if(GameData.party != null && GameData.party[0] != null)
            {
                GameData.party[0].isLeader = true;
            }
            GameData.phase = 1;
            GameData.itemBag = TextUtil.getShortTable(teamText, "itemBag:", "end", "=");
            short stuffRows[][];
            if((stuffRows = TextUtil.getShortTable(teamText, "stuffBag:", "end", "=")) != null)
            {
                for(int i = 0; i < stuffRows.length; i++)
                    GameData.addStuff(stuffRows[i][0], stuffRows[i][1]);

            }
            short equipRows[][];
            if((equipRows = TextUtil.getShortTable(teamText, "equipBag:", "end", "=")) != null)
                GameData.equipBag = GameData.buildEquipBag(equipRows);
            else
                GameData.equipBag = new EquipData[8][];
            GameData.money = TextUtil.getInt(teamText, "money");
            GameData.stepCount = 0;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static void resumeGame(byte slot)
    {
        EquipData.loadData();
        Skill.loadSkillData();
        GameData.loadItemData();
        GameData.loadMaterialData();
        GameData.loadStep = 0;
        GameData.readSaveSlot(slot);
        String teamText = TextUtil.readText("/bin/team.txt");
        for(int i = 0; GameData.partyIds != null && i < GameData.partyIds.length; i++)
        {
            GameData.loadPartyMember(GameData.partyIds[i], teamText);
            String roleText = TextUtil.getSection(teamText, (new StringBuffer()).append("role").append(GameData.partyIds[i]).append(":").toString(), (new StringBuffer()).append("role").append(GameData.partyIds[i]).append("end").toString());
            GameData.loadRoleAssets(GameData.party[i], roleText);
        }

        GameData.party[0].isLeader = true;
    }

    public static void loadRoleAssets(BattleUnit unit, String roleText)
    {
        if(roleText == null)
            return;
        unit.smallBody = TextUtil.getValue(roleText, "smallBody");
        unit.battleAni = TextUtil.getValue(roleText, "battleAni");
        unit.attackScript = TextUtil.getSection(roleText, "attack:", "attackEnd");
        if(unit.attackScript == null)
            unit.attackScript = TextUtil.getSection(roleText, "attackDefault:", "attackDefaultEnd");
    }

    public static void loadTextTables()
    {
        String rows[][];
        if((rows = TextUtil.parseTable(TextUtil.readText("/bin/role.txt"), "role:", "roleEnd", null, "\t")) != null)
        {
            GameData.roleIds = new short[rows.length];
            GameData.roleNames = new String[rows.length];
            GameData.roleModels = new String[rows.length];
            GameData.roleExtras = new String[rows.length];
            for(int i = 0; i < rows.length; i++)
                if(rows[i] != null)
                {
                    GameData.roleIds[i] = TextUtil.parseShort(rows[i][0]);
                    if(rows[i].length > 1)
                        GameData.roleNames[i] = rows[i][1];
                    if(rows[i].length > 2)
                        GameData.roleModels[i] = rows[i][2];
                    if(rows[i].length > 3)
                        GameData.roleExtras[i] = rows[i][3];
                }

        }
        GameData.emotions = TextUtil.parseTable(TextUtil.readText("/bin/emotion.txt"), "em:", "emEnd", null);
        GameData.tips = TextUtil.getValues(TextUtil.readText("/bin/tips.txt"), "tip:", "end", "=");
    }

    public static void loadSceneConnections()
    {
        if(GameData.sceneConnections == null)
        {
            String text;
            GameData.sceneConnections = TextUtil.getShortTable(text = TextUtil.readText("/bin/sceneChange.txt"), "Connect:", "ConnectEnd", "=");
            if((GameData.sceneNums = TextUtil.getShorts(text, "SceneNum")) != null)
            {
                GameData.sceneEnterLinks = new short[GameData.sceneNums.length][][];
                GameData.scenePassLinks = new short[GameData.sceneNums.length][][];
                for(short i = 0; i < GameData.sceneNums.length; i++)
                {
                    GameData.sceneEnterLinks[i] = TextUtil.getShortTable(text, (new StringBuffer()).append("S").append(GameData.sceneNums[i]).append("A:").toString(), (new StringBuffer()).append("S").append(GameData.sceneNums[i]).append("AEnd").toString(), "=");
                    GameData.scenePassLinks[i] = TextUtil.getShortTable(text, (new StringBuffer()).append("S").append(GameData.sceneNums[i]).append("P:").toString(), (new StringBuffer()).append("S").append(GameData.sceneNums[i]).append("PEnd").toString(), "=");
                }

            }
        }
    }

    public static short findSceneNumIndex(int sceneNum)
    {
        short index = -1;
        for(int j = 0; sceneNum > 0 && GameData.sceneNums != null && j < GameData.sceneNums.length; j++)
            if(GameData.sceneNums[j] == sceneNum)
                index = (short)j;

        return index;
    }

    public static void loadGameSettings()
    {
        if(GameData.sceneNames == null)
        {
            String text;
            GameData.defaultStart = TextUtil.getShorts(text = TextUtil.readText("/bin/gameSet.txt"), "default");
            GameData.defaultChapter = TextUtil.getByte(text, "defaultChapter");
            GameData.defaultAutoEvent = TextUtil.getByte(text, "defaultAutoEvent");
            GameData.teamIds = TextUtil.getBytes(text, "defaultTeamIds");
            GameData.battleMusic = TextUtil.getValue(text, "inbattle");
            GameData.winMusic = TextUtil.getValue(text, "win");
            GameData.loseMusic = TextUtil.getValue(text, "lose");
            GameData.musicTracks = TextUtil.getValues(text, "music:", "end", "\t");
            GameData.battleMaps = TextUtil.parseTable(text, "battleMap:", "end", null, "\t");
            GameData.liveBackScene = TextUtil.getShort(text, "liveBackScene");
            GameData.liveBackPos = TextUtil.getByte(text, "liveBackPos");
            GameData.debugEnemyCount = TextUtil.getByte(text, "debugEnemyCount");
            GameData.bodyChanges = TextUtil.parseTable(text, "changeBody:", "end", null, "\t");
            if((GameData.sceneData = TextUtil.parseTable(TextUtil.readText("/bin/scene.txt"), "data:", "dataEnd", null, "\t")) != null)
            {
                GameData.sceneBuildingFiles = new String[GameData.sceneData.length];
                for(int i = 0; i < GameData.sceneData.length; i++)
                {
                    GameData.sceneIds = TextUtil.append(GameData.sceneIds, TextUtil.parseInt(GameData.sceneData[i][0]));
                    GameData.sceneNames = TextUtil.append(GameData.sceneNames, GameData.sceneData[i][1]);
                    GameData.sceneMapTypes = TextUtil.append(GameData.sceneMapTypes, TextUtil.parseInt(GameData.sceneData[i][2]));
                    GameData.sceneMapFiles = TextUtil.append(GameData.sceneMapFiles, GameData.sceneData[i][3]);
                    if(!GameData.sceneData[i][4].equals("-1") && !GameData.sceneData[i][4].equals("0"))
                        GameData.sceneBuildingFiles[i] = GameData.sceneData[i][4];
                    if(GameData.sceneData[i].length > 5)
                    {
                        GameData.sceneUnlocked = TextUtil.append(GameData.sceneUnlocked, TextUtil.parseByte(GameData.sceneData[i][5]));
                        if(GameData.battleMaps != null)
                            GameData.sceneRegions = TextUtil.append(GameData.sceneRegions, TextUtil.parseByte(GameData.sceneData[i][6]));
                        if(GameData.musicTracks != null)
                            GameData.sceneMusic = TextUtil.append(GameData.sceneMusic, TextUtil.parseByte(GameData.sceneData[i][7]));
                    }
                }

            }
        }
    }

    public static void addItem(int id, int count)
    {
        if(GameData.itemBag == null)
        {
            GameData.itemBag = new short[1][2];
            GameData.itemBag[0][0] = (short)id;
            GameData.itemBag[0][1] = (short)count;
            return;
        }
        boolean found = false;
        for(int k = 0; GameData.itemBag != null && k < GameData.itemBag.length; k++)
            if(GameData.itemBag[k][0] == id)
            {
                GameData.itemBag[k][1] += count;
                found = true;
                break;
            }

        if(!found)
        {
            short grown[][] = new short[GameData.itemBag.length + 1][2];
            System.arraycopy(GameData.itemBag, 0, grown, 0, GameData.itemBag.length);
            grown[grown.length - 1][0] = (short)id;
            grown[grown.length - 1][1] = (short)count;
            GameData.itemBag = grown;
        }
    }

    public static void addStuff(int id, int count)
    {
        if(GameData.stuffBag == null)
        {
            GameData.stuffBag = new short[1][2];
            GameData.stuffBag[0][0] = (short)id;
            GameData.stuffBag[0][1] = (short)count;
            return;
        }
        boolean found = false;
        for(int k = 0; GameData.stuffBag != null && k < GameData.stuffBag.length; k++)
            if(GameData.stuffBag[k][0] == id)
            {
                GameData.stuffBag[k][1] += count;
                found = true;
                break;
            }

        if(!found)
        {
            short grown[][] = new short[GameData.stuffBag.length + 1][2];
            System.arraycopy(GameData.stuffBag, 0, grown, 0, GameData.stuffBag.length);
            grown[grown.length - 1][0] = (short)id;
            grown[grown.length - 1][1] = (short)count;
            GameData.stuffBag = grown;
        }
    }

    public static void learnSkill(BattleUnit unit, int skillId)
    {
        if(findSkillIndex(unit.skills, skillId) < 0)
        {
            Skill skill = new Skill(skillId);
            Skill skills[];
            if((skills = unit.skills) == null)
            {
                skills = new Skill[1];
                skills[skills.length - 1] = skill;
            } else
            {
                Skill grown[] = new Skill[skills.length + 1];
                System.arraycopy(skills, 0, grown, 0, skills.length);
                grown[grown.length - 1] = skill;
                skills = grown;
            }
            unit.skills = skills;
            syncPartyStats(new BattleUnit[] {
                unit
            });
        }
    }

    public static void forgetSkill(BattleUnit unit, int skillId)
    {
        short index;
        if((index = findSkillIndex(unit.skills, skillId)) >= 0)
        {
            Skill skills[] = unit.skills;
            if(skills == null || skills.length == 1)
            {
                skills = null;
            } else
            {
                for(int j = index; j < skills.length - 1; j++)
                    skills[j] = skills[j + 1];

                Skill shrunk[] = new Skill[skills.length - 1];
                System.arraycopy(skills, 0, shrunk, 0, skills.length - 1);
                skills = shrunk;
            }
            unit.skills = skills;
            syncPartyStats(new BattleUnit[] {
                unit
            });
        }
    }

    public static void removeItem(int id, int count)
    {
        if(GameData.itemBag == null)
            return;
        for(short i = 0; count > 0 && i < GameData.itemBag.length; i++)
            if(GameData.itemBag[i][0] == id)
                if(GameData.itemBag[i][1] >= count)
                {
                    GameData.itemBag[i][1] -= count;
                    count = 0;
                } else
                {
                    count -= GameData.itemBag[i][1];
                    GameData.itemBag[i][1] = 0;
                }

        for(int k = GameData.itemBag.length - 1; k >= 0; k--)
            if(GameData.itemBag[k][1] <= 0)
                GameData.itemBag = TextUtil.removeAt(GameData.itemBag, k);

    }

    public static void clearItem(int id)
    {
        for(short i = 0; i < GameData.itemBag.length; i++)
        {
            if(GameData.itemBag[i][0] != id)
                continue;
            GameData.itemBag = TextUtil.removeAt(GameData.itemBag, i);
            break;
        }

    }

    public static void removeStuff(int id, int count)
    {
        if(GameData.stuffBag == null)
            return;
        for(short i = 0; count > 0 && i < GameData.stuffBag.length; i++)
            if(GameData.stuffBag[i][0] == id)
                if(GameData.stuffBag[i][1] >= count)
                {
                    GameData.stuffBag[i][1] -= count;
                    count = 0;
                } else
                {
                    count -= GameData.stuffBag[i][1];
                    GameData.stuffBag[i][1] = 0;
                }

        for(int k = GameData.stuffBag.length - 1; k >= 0; k--)
            if(GameData.stuffBag[k][1] <= 0)
                GameData.stuffBag = TextUtil.removeAt(GameData.stuffBag, k);

    }

    public static void clearStuff(int id)
    {
        for(short i = 0; i < GameData.stuffBag.length; i++)
        {
            if(GameData.stuffBag[i][0] != id)
                continue;
            GameData.stuffBag = TextUtil.removeAt(GameData.stuffBag, i);
            break;
        }

    }

    public static void addEquip(int id, int quality)
    {
        EquipData.loadData();
        short index;
        if((index = EquipData.indexOfId(id)) >= 0)
        {
            if(GameData.equipBag == null)
                GameData.equipBag = new EquipData[8][];
            EquipData equipData = new EquipData(id, quality);
            GameData.equipBag[EquipData.levels[index] - 1] = appendEquip(GameData.equipBag[EquipData.levels[index] - 1], equipData);
        }
    }

    public static boolean isPartyMember(Sprite sprite)
    {
        for(byte i = 0; GameData.party != null && i < GameData.party.length; i++)
            if(sprite == GameData.party[i])
                return true;

        return false;
    }

    private static void restoreHp(BattleUnit unit, int amount)
    {
        amount += amount * Artifact.totalPotionPower(unit.id) / 100;
        unit.stats[3] += amount;
        int max = unit.getMaxHp();
        if(unit.stats[3] > max)
            unit.stats[3] = max;
        if(Game.instance.world != null && Game.instance.world.dialogBox == null)
            Game.instance.showMessage((new StringBuffer()).append(BattleUnit.ATTR_NAMES[0]).append("+").append(amount).toString(), true);
    }

    private static void restoreMp(BattleUnit unit, int amount)
    {
        amount += amount * Artifact.totalPotionPower(unit.id) / 100;
        unit.stats[5] += amount;
        int max = unit.getMaxMp();
        if(unit.stats[5] > max)
            unit.stats[5] = max;
        if(Game.instance.world != null && Game.instance.world.dialogBox == null)
            Game.instance.showMessage((new StringBuffer()).append(BattleUnit.ATTR_NAMES[1]).append("+").append(amount).toString(), true);
    }

    public static void loadItemData()
    {
        if(GameData.itemNames == null)
        {
            String text;
            String rows[][] = TextUtil.parseTable(text = TextUtil.readText("/bin/item.txt"), "item:", "end", null, "\t");
            GameData.itemDefaultAni = TextUtil.getSection(text, "itemDefaultAni:", "itemDefaultAniEnd");
            for(int i = 0; rows != null && i < rows.length; i++)
            {
                GameData.itemIds = TextUtil.append(GameData.itemIds, TextUtil.parseShort(rows[i][0]));
                GameData.itemNames = TextUtil.append(GameData.itemNames, rows[i][1]);
                GameData.itemIcons = TextUtil.append(GameData.itemIcons, TextUtil.splitBytes(rows[i][2], ","));
                GameData.itemCategories = TextUtil.append(GameData.itemCategories, TextUtil.parseByte(rows[i][3]));
                GameData.itemEffects = TextUtil.append(GameData.itemEffects, TextUtil.splitShorts(rows[i][4], ","));
                GameData.itemUsable = TextUtil.append(GameData.itemUsable, TextUtil.parseByte(rows[i][5]));
                GameData.itemRanges = TextUtil.append(GameData.itemRanges, TextUtil.parseByte(rows[i][6]));
                GameData.itemEnabled = TextUtil.append(GameData.itemEnabled, TextUtil.parseByte(rows[i][7]));
                GameData.itemConsumable = TextUtil.append(GameData.itemConsumable, TextUtil.parseByte(rows[i][8]));
                GameData.itemPrices = TextUtil.append(GameData.itemPrices, TextUtil.parseShort(rows[i][9]));
                GameData.itemSellPrices = TextUtil.append(GameData.itemSellPrices, TextUtil.parseShort(rows[i][10]));
                GameData.itemDescriptions = TextUtil.append(GameData.itemDescriptions, rows[i][11]);
            }

        }
    }

    public static void loadMaterialData()
    {
        if(GameData.materialNames == null)
        {
            String rows[][] = TextUtil.parseTable(TextUtil.readText("/bin/mat.txt"), "mat:", "end", null, "\t");
            for(short i = 0; rows != null && i < rows.length; i++)
            {
                GameData.materialIds = TextUtil.append(GameData.materialIds, TextUtil.parseShort(rows[i][0]));
                GameData.materialNames = TextUtil.append(GameData.materialNames, rows[i][1]);
                GameData.materialIcons = TextUtil.append(GameData.materialIcons, TextUtil.splitBytes(rows[i][2], ","));
                GameData.materialTypes = TextUtil.append(GameData.materialTypes, TextUtil.parseByte(rows[i][3]));
                GameData.materialGrades = TextUtil.append(GameData.materialGrades, TextUtil.parseByte(rows[i][4]));
                GameData.materialPrices = TextUtil.append(GameData.materialPrices, TextUtil.parseShort(rows[i][5]));
                GameData.materialSellPrices = TextUtil.append(GameData.materialSellPrices, TextUtil.parseShort(rows[i][6]));
                GameData.materialDescriptions = TextUtil.append(GameData.materialDescriptions, rows[i][7]);
            }

        }
    }

    public static short findItemIndex(int id)
    {
        short index = -1;
        for(int j = 0; id > 0 && GameData.itemIds != null && j < GameData.itemIds.length; j++)
            if(GameData.itemIds[j] == id)
            {
                index = (short)j;
                break;
            }

        return index;
    }

    public static short findMaterialIndex(int id)
    {
        short index = -1;
        if(GameData.materialIds == null)
            GameData.loadMaterialData();
        for(short i = 0; id > 0 && GameData.materialIds != null && i < GameData.materialIds.length; i++)
            if(GameData.materialIds[i] == id)
            {
                index = i;
                break;
            }

        return index;
    }

    public static String checkUseItem(BattleUnit targets[], int itemId)
    {
        GameData.loadItemData();
        short count = GameData.countItemInBag(itemId);
        short index;
        if((index = GameData.findItemIndex(itemId)) >= 0 && count > 0 && GameData.itemEnabled[index] == 1 && GameData.itemUsable[index] == 1)
        {
            short effect;
            if((effect = GameData.itemEffects[index][0]) == 5)
            {
                byte group;
                if(!ShopScreen.featureSevenUnlocked && (group = Skill.getGroup(GameData.itemEffects[index][1])) != targets[0].id)
                {
                    String message = (new StringBuffer()).append("该技能不是“").append(targets[0].name).append("”所能学习的技能系，是否开通“学习其它技能系”的功能（只需开通一次）？").toString();
                    Game.instance.world.showMessage(ShopScreen.itemTable[16][0], message);
                    return "";
                }
                if(targets[0].stats[3] <= 0)
                    return "抱歉，死亡者不可用该技能书";
                if(GameData.findSkillIndex(targets[0].skills, GameData.itemEffects[index][1]) >= 0)
                    return "抱歉，此人物已习得该技能";
            } else
            if(effect == 4)
            {
                if(targets[0].stats[3] > 0)
                    return "抱歉，活人不可用该道具";
            } else
            if(targets[0].stats[3] <= 0)
                return "抱歉，死亡者不可用该道具";
        }
        return null;
    }

    public static void useItem(BattleUnit targets[], int itemId)
    {
        GameData.loadItemData();
        short count = GameData.countItemInBag(itemId);
        short index;
        if((index = GameData.findItemIndex(itemId)) >= 0 && count > 0)
        {
            byte effect = (byte)GameData.itemEffects[index][0];
            for(byte t = 0; t < targets.length; t++)
            {
                int max;
                if (effect != 1 && effect != 10) {
                    if (effect != 2 && effect != 11) {
                        if (effect != 3 && effect != 12) {
                            if (effect == 4) {
                                if (targets[t].stats[3] > 0) {
                                    Game.instance.queueMessage("道具使用无效，活人不可用该道具",
                                            true, false, 110);
                                    continue;
                                }
                                short potionBonus = Artifact.totalPotionPower(targets[t].id);
                                targets[t].stats[3] = targets[t].getMaxHp() * (GameData.itemEffects[index][1] + potionBonus) / 100;
                                max = targets[t].getMaxHp();
                                if (targets[t].stats[3] > max) {
                                    targets[t].stats[3] = max;
                                }
                                Game.instance.showMessage("人物复活", true);
                            } else if (effect == 5) {
                                if (targets[t].stats[3] <= 0) {
                                    continue;
                                }
                                if (GameData.findSkillIndex(targets[t].skills, GameData.itemEffects[index][1]) >= 0) {
                                    continue;
                                }
                                short skillIndex;
                                if ((skillIndex = Skill.findIndex(GameData.itemEffects[index][1])) >= 0) {
                                    GameData.learnSkill(targets[t], GameData.itemEffects[index][1]);
                                    Game.instance.showMessage((new StringBuffer()).append("习得“").append(Skill.skillNames[skillIndex]).append("”").toString(), true);
                                }
                            } else if (effect == 6) {
                                if (targets[t].stats[3] <= 0) {
                                    continue;
                                }
                                short points = GameData.itemEffects[index][1];
                                targets[t].stats[27] += points;
                                Game.instance.showMessage((new StringBuffer()).append("加修为").append(points).toString(), true);
                            } else if (effect == 7) {
                                if (targets[t].stats[3] <= 0) {
                                    continue;
                                }
                                short points = GameData.itemEffects[index][1];
                                targets[t].stats[28] += points;
                                Game.instance.showMessage((new StringBuffer()).append("加技能点").append(points).toString(), true);
                            } else if (effect == 8) {
                                if (targets[t].stats[3] <= 0) {
                                    continue;
                                }
                                int refund = 0;
                                for (byte m = 0; targets[t].meridians != null && m < targets[t].meridians.length; m++) {
                                    if (targets[t].meridians[m] != null) {
                                        refund += targets[t].meridians[m].level * targets[t].meridians[m].upgradeCost;
                                        targets[t].meridians[m].level = 0;
                                    }
                                }

                                targets[t].stats[27] += refund;
                                Game.instance.queueMessage((new StringBuffer()).append("洗髓成功，获得").append(refund).append("点修为").toString(), true, false, 110);
                            } else if (effect == 9) {
                                if (targets[t].stats[3] <= 0) {
                                    continue;
                                }
                                short refund = 0;
                                if (targets[t].skills != null) {
                                    byte skillCount = (byte) targets[t].skills.length;
                                    for (byte s = 0; s < skillCount; s++)
                                        if (targets[t].skills[s] != null) {
                                            refund += targets[t].skills[s].level;
                                            targets[t].skills[s].resetPoints();
                                        }

                                    targets[t].stats[28] += refund;
                                    Game.instance.queueMessage((new StringBuffer()).append("洗髓成功，获得").append(refund).append("个技能点").toString(), true, false, 110);
                                }
                            }
                        } else {
                            if (targets[t].stats[3] <= 0) {
                                Game.instance.queueMessage("道具使用无效，死亡者不可用该道具",
                                        true, false, 110);
                                continue;
                            }
                            int hp = GameData.itemEffects[index][1];
                            int mp = GameData.itemEffects[index][2];
                            if (effect == 12) {
                                hp = targets[t].getMaxHp() * GameData.itemEffects[index][1] / 100;
                                mp = targets[t].getMaxMp() * GameData.itemEffects[index][2] / 100;
                            }
                            GameData.restoreHp(targets[t], hp);
                            GameData.restoreMp(targets[t], mp);
                        }
                    } else {
                        if (targets[t].stats[3] <= 0) {
                            Game.instance.queueMessage("道具使用无效，死亡者不可用该道具",
                                    true, false, 110);
                            continue;
                        }
                        int mp = GameData.itemEffects[index][1];
                        if (effect == 11) {
                            mp = targets[t].getMaxMp() * GameData.itemEffects[index][1] / 100;
                        }
                        GameData.restoreMp(targets[t], mp);
                    }
                } else {
                    if (targets[t].stats[3] <= 0) {
                        Game.instance.queueMessage("道具使用无效，死亡者不可用该道具",
                                true, false, 110);
                        continue;
                    }
                    int hp = GameData.itemEffects[index][1];
                    if (effect == 10) {
                        hp = targets[t].getMaxHp() * GameData.itemEffects[index][1] / 100;
                    }
                    GameData.restoreHp(targets[t], hp);
                }
            }
            GameData.syncPartyStats(targets);
            if(GameData.itemConsumable[index] == 1)
                GameData.removeItem(itemId, 1);
        }
    }

    public static short countItemInBag(int id)
    {
        short count = 0;
        for(short i = 0; GameData.itemBag != null && i < GameData.itemBag.length; i++)
            if(GameData.itemBag[i] != null && GameData.itemBag[i][0] == id)
                count += GameData.itemBag[i][1];

        return count;
    }

    public static int countEquipped(int id)
    {
        int count = 0;
        for(int k = 0; GameData.equipBag != null && k < GameData.equipBag.length; k++)
        {
            for(int l = 0; GameData.equipBag[k] != null && l < GameData.equipBag[k].length; l++)
            {
                if(GameData.equipBag[k][l] == null)
                    continue;
                if(GameData.equipBag[k][l].itemId == id)
                    count++;
            }

        }

        return count;
    }

    public static short countStuff(int id)
    {
        short count = 0;
        for(short i = 0; GameData.stuffBag != null && i < GameData.stuffBag.length; i++)
            if(GameData.stuffBag[i] != null && GameData.stuffBag[i][0] == id)
                count += GameData.stuffBag[i][1];

        return count;
    }

    public static BattleUnit[] getPartyMembersInBattle()
    {
        Vector members = new Vector();
        BattleUnit result[] = null;
        for(byte i = 0; i < 3 && i < GameData.party.length; i++)
            if(GameData.party[i].inTeam)
                members.addElement(GameData.party[i]);

        if(members.size() > 0)
        {
            result = new BattleUnit[members.size()];
            members.copyInto(result);
        }
        return result;
    }

    public static void addUnlockedId(int id)
    {
        if(id > 0 && !TextUtil.contains(GameData.unlockedIds, id))
            GameData.unlockedIds = TextUtil.append(GameData.unlockedIds, id);
    }

    public static void removeUnlockedId(int id)
    {
        if(id > 0 && TextUtil.contains(GameData.unlockedIds, id))
            GameData.unlockedIds = TextUtil.removeValue(GameData.unlockedIds, id);
    }

    public static boolean isUnlocked(int id)
    {
        if(TextUtil.contains(GameData.unlockedIds, id))
            return true;
        else
            return false;
    }

    public static BattleUnit createRole(int i, String s)
    {
        try
        {
            BattleUnit unit = null;
            short word0;
            if((word0 = GameData.findRoleIndex(i)) >= 0)
            {
                String s1;
                if((s1 = GameData.roleModels[word0]).toLowerCase().endsWith(".av"))
                {
                    AnimatedSprite animatedSprite = new AnimatedSprite();
                    if(s1 != null && s1.indexOf("/") < 0)
                    {
                        animatedSprite.load((new StringBuffer()).append("/role/").append(s1).toString(), "/role/pics");
                    } else
                    {
                        String s2 = s1.substring(0, s1.lastIndexOf('/') + 1);
                        animatedSprite.load(s1, (new StringBuffer()).append(s2).append("pics").toString());
                    }
                    unit = new BattleUnit(animatedSprite);
                } else
                {
                    if(s1 != null && s1.indexOf("/") < 0)
                        s1 = (new StringBuffer()).append("/role/").append(s1).toString();
                    unit = new BattleUnit(ImageLoader.load(s1));
                }
                unit.setDirection(0);
                unit.id = (short)i;
                unit.name = GameData.roleNames[word0];
                unit.status = 1;
                unit.kind = 1;
                GameData.loadRole(unit, s);
            }
            return unit;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }

    public static short findRoleIndex(int i)
    {
        short word0 = -1;
        for(short word1 = 0; i > 0 && GameData.roleIds != null && word1 < GameData.roleIds.length; word1++)
            if(GameData.roleIds[word1] == i)
            {
                word0 = word1;
                break;
            }

        return word0;
    }

    public static short findSceneIndex(int i)
    {
        short word0 = -1;
        for(short word1 = 0; i > 0 && GameData.sceneIds != null && word1 < GameData.sceneIds.length; word1++)
            if(GameData.sceneIds[word1] == i)
            {
                word0 = word1;
                break;
            }

        return word0;
    }

    public static void loadRole(BattleUnit playerbaseunit, String s)
    {
        try
        {
            if(s == null)
                s = TextUtil.readText("/bin/team.txt");
            String s1;
            if((s1 = TextUtil.getSection(s, (new StringBuffer()).append("role").append(playerbaseunit.id).append(":").toString(), (new StringBuffer()).append("role").append(playerbaseunit.id).append("end").toString())) != null)
            {
                playerbaseunit.inTeam = true;
                Equipment equipment = null;
                if((equipment = GameData.findSavedMember(playerbaseunit.id)) != null)
                {
                    playerbaseunit.stats = equipment.stats;
                    playerbaseunit.extraStats = equipment.levelUpStats;
                    playerbaseunit.skills = equipment.skills;
                    playerbaseunit.equips = equipment.equips;
                    if(playerbaseunit.id == 1)
                        playerbaseunit.moveMode = 1;
                    else
                        playerbaseunit.moveMode = 2;
                    playerbaseunit.meridians = equipment.meridians;
                } else
                {
                    int ai[] = TextUtil.getIntList(s1, "baseInfo:", "end", "=");
                    playerbaseunit.stats = new int[BattleUnit.statCount];
                    System.arraycopy(ai, 0, playerbaseunit.stats, 0, ai.length);
                    int ai1[] = TextUtil.getIntList(s1, "lvUPAdd:", "end", "=");
                    if(ai1 != null)
                    {
                        playerbaseunit.extraStats = new int[BattleUnit.levelUpStatCount];
                        System.arraycopy(ai1, 0, playerbaseunit.extraStats, 0, ai1.length);
                    }
                    GameData.loadSkills(playerbaseunit, TextUtil.getShorts(s1, "skill"));
                    playerbaseunit.equips = GameData.buildEquipList(TextUtil.getShortList(s1, "equip:", "end", "="), TextUtil.getByteList(s1, "equipRank:", "end", "="));
                    if(playerbaseunit.id == 1)
                        playerbaseunit.moveMode = 1;
                    else
                        playerbaseunit.moveMode = 2;
                    Meridian.loadTables();
                    if(Meridian.nodeIds != null)
                    {
                        playerbaseunit.meridians = new Meridian[Meridian.nodeIds.length];
                        for(int i = 0; i < Meridian.nodeIds.length; i++)
                        {
                            playerbaseunit.meridians[i] = new Meridian(Meridian.nodeIds[i]);
                            playerbaseunit.meridians[i].loadNode();
                        }

                    }
                }
                // grant every skill of this role's group that needs no special unlock
                Skill.loadSkillData();
                for(byte byte0 = 0; Skill.skillNames != null && byte0 < Skill.skillNames.length; byte0++)
                {
                    short word0 = Skill.skillIds[byte0];
                    short word1 = Skill.getSpecialValue(word0);
                    byte byte1 = Skill.getGroup(word0);
                    if(word1 == 0 && byte1 != 0 && (playerbaseunit.id == byte1 || ShopScreen.featureSevenUnlocked))
                        GameData.learnSkill(playerbaseunit, word0);
                }

                if(playerbaseunit.equips == null)
                {
                    playerbaseunit.equips = new EquipData[8];
                } else
                if(playerbaseunit.equips.length < 8)
                {
                    EquipData aequipdata[] = new EquipData[8];
                    System.arraycopy(playerbaseunit.equips, 0, aequipdata, 0, playerbaseunit.equips.length);
                    playerbaseunit.equips = null;
                    playerbaseunit.equips = aequipdata;
                }
                GameData.syncPartyStats(new BattleUnit[] {
                    playerbaseunit
                });
            } else
            {
                playerbaseunit.inTeam = false;
                playerbaseunit.moveMode = 2;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private static void loadPartyMember(int i, String s)
    {
        GameData.addPartyMember(GameData.createRole(i, s), s);
    }

    public static void addPartyMember(BattleUnit playerbaseunit, String s)
    {
        if(playerbaseunit == null)
            return;
        try
        {
            boolean flag = false;
            for(byte byte0 = 0; GameData.party != null && byte0 < GameData.party.length; byte0++)
                if(GameData.party[byte0].id == playerbaseunit.id)
                {
                    flag = true;
                    break;
                }

            if(!flag)
            {
                if(GameData.party == null)
                {
                    GameData.party = new BattleUnit[1];
                    GameData.party[GameData.party.length - 1] = playerbaseunit;
                } else
                {
                    BattleUnit aplayerbaseunit[] = new BattleUnit[GameData.party.length + 1];
                    System.arraycopy(GameData.party, 0, aplayerbaseunit, 0, GameData.party.length);
                    GameData.party = aplayerbaseunit;
                    GameData.party[GameData.party.length - 1] = playerbaseunit;
                }
            }
            if(playerbaseunit.stats == null)
                GameData.loadRole(playerbaseunit, s);
            playerbaseunit.prepare();
            playerbaseunit.frozen = false;
            if(GameData.party[0].trail == null)
                GameData.party[0].initTrail();
            else
                GameData.party[0].resetTrail();
            GameData.updateFollowers();
            if(!TextUtil.contains(GameData.partyIds, playerbaseunit.id))
                GameData.partyIds = TextUtil.append(GameData.partyIds, playerbaseunit.id);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static void removePartyMember(short word0)
    {
        for(byte byte0 = 0; byte0 < GameData.party.length; byte0++)
        {
            if(GameData.party[byte0].id != word0)
                continue;
            GameData.syncPartyStats(new BattleUnit[] {
                GameData.party[byte0]
            });
            BattleUnit playerbaseunit = GameData.party[byte0];
            boolean flag = false;
            for(byte byte1 = 0; GameData.party != null && byte1 < GameData.party.length; byte1++)
                if(flag)
                {
                    if(byte1 < GameData.party.length - 1)
                        GameData.party[byte1] = GameData.party[byte1 + 1];
                    else
                        GameData.party[byte1] = null;
                } else
                if(GameData.party[byte1] == playerbaseunit && byte1 < GameData.party.length - 1)
                {
                    GameData.party[byte1] = GameData.party[byte1 + 1];
                    flag = true;
                }

            BattleUnit aplayerbaseunit[] = new BattleUnit[GameData.party.length - 1];
            System.arraycopy(GameData.party, 0, aplayerbaseunit, 0, GameData.party.length - 1);
            GameData.party = aplayerbaseunit;
            GameData.party[0].resetTrail();
            byte byte2 = 0;
            do
            {
                if(byte2 >= GameData.partyIds.length)
                    break;
                if(GameData.partyIds[byte2] == playerbaseunit.id)
                {
                    GameData.partyIds = TextUtil.removeAt(GameData.partyIds, byte2);
                    break;
                }
                byte2++;
            } while(true);
            break;
        }

    }

    public static void updateFollowers()
    {
        int i = 0;
        short aword0[][] = GameData.party[0].trail;
        // each follower takes a position from the leader's trail, trailSpacing entries apart
        for(byte byte0 = 0; aword0 != null && GameData.party != null && byte0 < GameData.party.length; byte0++)
            if(byte0 != 0)
            {
                GameData.party[byte0].x = aword0[(i + 1) * GameData.trailSpacing][0];
                GameData.party[byte0].y = aword0[(i + 1) * GameData.trailSpacing][1];
                GameData.party[byte0].setDirection(aword0[(i + 1) * GameData.trailSpacing][2]);
                if(Game.instance != null && Game.instance.frameCounter % GameData.moveInterval == 0)
                    GameData.party[byte0].advanceFrame(true);
                i++;
            }

    }

    public static void resetState()
    {
        GameData.switches = null;
        GameData.timers = null;
        GameData.counters = null;
        GameData.unlockedIds = null;
        GameData.openedChests = null;
        GameData.hiddenRoles = null;
        GameData.partyIds = null;
        GameData.party = null;
        GameData.itemBag = null;
        GameData.money = 0;
        GameData.stepCount = 0;
        GameData.playTimeMillis = 0;
        GameData.savedMembers = null;
        GameData.stuffBag = null;
        GameData.tasks = null;
        Task.finished = null;
        GameData.variables = null;
        GameData.equipBag = null;
        GameData.sceneIds = null;
        GameData.sceneNames = null;
        GameData.sceneMapTypes = null;
        GameData.sceneMapFiles = null;
        GameData.sceneBuildingFiles = null;
        GameData.sceneUnlocked = null;
        GameData.sceneRegions = null;
        GameData.sceneMusic = null;
        GameData.spawnPoint = null;
        GameData.currentScene = 0;
        GameData.defaultChapter = 0;
        GameData.defaultAutoEvent = 0;
        GameData.defaultStart = null;
        GameScene.selectedIndex = -1;
        GameData.roleActions = null;
        if(GameScene.paused)
        {
            ShopScreen.swordFlyLevel = 1;
            GameScene.paused = false;
        }
        GameScene.inputEnabled = true;
    }

    public static void calcTrailSpacing(byte byte0)
    {
        byte byte1 = (byte)(GameData.followDistance / byte0);
        byte byte2;
        if((byte2 = (byte)(GameData.followDistance % byte0)) > 0)
            GameData.trailSpacing = (byte)(byte1 + 1);
        else
            GameData.trailSpacing = byte1;
    }

    public static void syncPartyStats(BattleUnit aplayerbaseunit[])
    {
        boolean flag = false;
        for(byte byte0 = 0; aplayerbaseunit != null && byte0 < aplayerbaseunit.length; byte0++)
        {
            byte byte1 = 0;
            flag = false;
            do
            {
                if(GameData.savedMembers == null || byte1 >= GameData.savedMembers.length)
                    break;
                if(GameData.savedMembers[byte1].roleId != aplayerbaseunit[byte0].id)
                {
                    byte1++;
                } else
                {
                    flag = true;
                    if(aplayerbaseunit[byte0].stats[3] > aplayerbaseunit[byte0].getMaxHp())
                        aplayerbaseunit[byte0].stats[3] = aplayerbaseunit[byte0].getMaxHp();
                    if(aplayerbaseunit[byte0].stats[5] > aplayerbaseunit[byte0].getMaxMp())
                        aplayerbaseunit[byte0].stats[5] = aplayerbaseunit[byte0].getMaxMp();
                    GameData.savedMembers[byte1].stats = aplayerbaseunit[byte0].stats;
                    GameData.savedMembers[byte1].levelUpStats = aplayerbaseunit[byte0].extraStats;
                    GameData.savedMembers[byte1].skills = aplayerbaseunit[byte0].skills;
                    GameData.savedMembers[byte1].equips = aplayerbaseunit[byte0].equips;
                    GameData.savedMembers[byte1].meridians = aplayerbaseunit[byte0].meridians;
                    break;
                }
            } while(true);
            if(!flag && aplayerbaseunit[byte0].id > 0)
            {
                if(GameData.savedMembers == null)
                    GameData.savedMembers = new Equipment[1];
                else
                if(GameData.savedMembers != null)
                {
                    Equipment aequipment[] = new Equipment[GameData.savedMembers.length + 1];
                    System.arraycopy(GameData.savedMembers, 0, aequipment, 0, GameData.savedMembers.length);
                    GameData.savedMembers = aequipment;
                }
                GameData.savedMembers[GameData.savedMembers.length - 1] = new Equipment();
                GameData.savedMembers[GameData.savedMembers.length - 1].roleId = aplayerbaseunit[byte0].id;
                if(aplayerbaseunit[byte0].stats[3] > aplayerbaseunit[byte0].getMaxHp())
                    aplayerbaseunit[byte0].stats[3] = aplayerbaseunit[byte0].getMaxHp();
                if(aplayerbaseunit[byte0].stats[5] > aplayerbaseunit[byte0].getMaxMp())
                    aplayerbaseunit[byte0].stats[5] = aplayerbaseunit[byte0].getMaxMp();
                GameData.savedMembers[GameData.savedMembers.length - 1].stats = aplayerbaseunit[byte0].stats;
                GameData.savedMembers[GameData.savedMembers.length - 1].levelUpStats = aplayerbaseunit[byte0].extraStats;
                GameData.savedMembers[GameData.savedMembers.length - 1].skills = aplayerbaseunit[byte0].skills;
                GameData.savedMembers[GameData.savedMembers.length - 1].equips = aplayerbaseunit[byte0].equips;
                GameData.savedMembers[GameData.savedMembers.length - 1].meridians = aplayerbaseunit[byte0].meridians;
                GameData.savedMembers[GameData.savedMembers.length - 1].x = aplayerbaseunit[byte0].x;
                GameData.savedMembers[GameData.savedMembers.length - 1].y = aplayerbaseunit[byte0].y;
                GameData.savedMembers[GameData.savedMembers.length - 1].direction = aplayerbaseunit[byte0].direction;
            }
        }

    }

    public static void applySavedMembers(Equipment aequipment[])
    {
        for(byte byte0 = 0; aequipment != null && byte0 < aequipment.length; byte0++)
        {
            byte byte1 = 0;
            do
            {
                if(GameData.party == null || byte1 >= GameData.party.length)
                    break;
                if(GameData.party[byte1].id != aequipment[byte0].roleId)
                {
                    byte1++;
                } else
                {
                    GameData.party[byte1].stats = aequipment[byte0].stats;
                    GameData.party[byte1].extraStats = aequipment[byte0].levelUpStats;
                    GameData.party[byte1].skills = aequipment[byte0].skills;
                    GameData.party[byte1].equips = aequipment[byte0].equips;
                    GameData.party[byte1].meridians = aequipment[byte0].meridians;
                    break;
                }
            } while(true);
        }

    }

    public static Equipment findSavedMember(int i)
    {
        for(byte byte0 = 0; GameData.savedMembers != null && byte0 < GameData.savedMembers.length; byte0++)
            if(GameData.savedMembers[byte0] != null && GameData.savedMembers[byte0].roleId == i)
                return GameData.savedMembers[byte0];

        return null;
    }

    public static boolean hasEquipped(int i, int j, byte byte0)
    {
        if(byte0 == 2 || byte0 == 0)
        {
            for(int k = 0; GameData.equipBag != null && k < GameData.equipBag.length; k++)
            {
                for(int l = 0; GameData.equipBag[k] != null && l < GameData.equipBag[k].length; l++)
                    if(GameData.equipBag[k][l] != null && GameData.equipBag[k][l].itemId == j)
                        return true;

            }

        }
        if(byte0 != 1 && byte0 != 0)
            return false;
        for(int i1 = 0; GameData.party != null && i1 < GameData.party.length; i1++)
            if(GameData.party[i1] != null && GameData.party[i1].id == i && GameData.party[i1].equips != null)
            {
                EquipData aequipdata[] = GameData.party[i1].equips;
                int k1 = j;
                EquipData aequipdata1[] = aequipdata;
                short word0 = 0;
                while(aequipdata1 != null && word0 < aequipdata1.length)
                {
                    if(aequipdata1[word0] != null && aequipdata1[word0].itemId == k1)
                        return true;
                    word0++;
                }
            }

        return false;
    }

    public static short findSkillIndex(Skill askill[], int i)
    {
        for(short word0 = 0; askill != null && word0 < askill.length; word0++)
            if(askill[word0] != null && askill[word0].skillId == i)
                return word0;

        return -1;
    }

    public static boolean hasHeroFlag(int i, byte byte0)
    {
        boolean flag = false;
        if(GameData.artifacts != null)
        {
            byte byte1 = (byte)GameData.artifacts.length;
            for(byte byte2 = 0; byte2 < byte1; byte2++)
                if(GameData.artifacts[byte2] != null && GameData.artifacts[byte2].typeId == byte0 && GameData.artifacts[byte2].active && GameData.artifacts[byte2].slot == i)
                    flag = true;

        }
        return flag;
    }

    public static EquipData findEquipById(int i)
    {
        for(int j = 0; GameData.equipBag != null && j < GameData.equipBag.length; j++)
        {
            for(int k = 0; GameData.equipBag[j] != null && k < GameData.equipBag[j].length; k++)
                if(GameData.equipBag[j][k] != null && GameData.equipBag[j][k].serial == i)
                    return GameData.equipBag[j][k];

        }

        return null;
    }

    public static short countEquipBag()
    {
        short word0 = 0;
        for(int i = 0; GameData.equipBag != null && i < GameData.equipBag.length; i++)
            if(GameData.equipBag[i] != null)
                word0 += GameData.equipBag[i].length;

        return word0;
    }

    public static short countUsableItems()
    {
        short word0 = 0;
        for(short word1 = 0; GameData.itemBag != null && word1 < GameData.itemBag.length; word1++)
        {
            short word2;
            if((word2 = GameData.findItemIndex(GameData.itemBag[word1][0])) >= 0 && GameData.itemCategories[word2] != 4)
                word0++;
        }

        return word0;
    }

    public static short countStuffKinds()
    {
        short word0 = 0;
        if(GameData.stuffBag != null)
            word0 += GameData.stuffBag.length;
        return word0;
    }

    private static void loadSkills(BattleUnit playerbaseunit, short aword0[])
    {
        if(aword0 != null)
        {
            playerbaseunit.skills = new Skill[aword0.length];
            for(byte byte0 = 0; byte0 < aword0.length; byte0++)
                playerbaseunit.skills[byte0] = new Skill(aword0[byte0]);

        }
    }

    private static EquipData[] buildEquipList(short aword0[], byte abyte0[])
    {
        if(aword0 == null)
            return null;
        if(aword0.length != abyte0.length)
            return null;
        if(aword0 != null)
        {
            EquipData aequipdata[] = new EquipData[aword0.length];
            for(int i = 0; i < aword0.length; i++)
            {
                short word0 = EquipData.indexOfId(aword0[i]);
                if(aword0[i] > 0 && word0 >= 0)
                    aequipdata[i] = new EquipData(aword0[i], abyte0[i]);
            }

            return aequipdata;
        } else
        {
            return null;
        }
    }

    private static EquipData[][] buildEquipBag(short aword0[][])
    {
        if(aword0 == null)
            return null;
        byte byte0;
        EquipData aequipdata[][] = new EquipData[8][];
        byte0 = (byte)aword0.length;
        for(int i = 0; i < byte0; i++)
            if(aword0[i] != null)
            {
                byte byte1 = (byte)aword0[i].length;
                aequipdata[i] = new EquipData[byte1];
                for(int j = 0; j < byte1; j++)
                {
                    short word0;
                    if((word0 = EquipData.indexOfId(aword0[i][j])) >= 0)
                        aequipdata[i][j] = new EquipData(aword0[i][j], 1);
                }

            }

        return aequipdata;
    }

    public static EquipData[] removeEquip(EquipData aequipdata[], int i)
    {
        if(aequipdata == null || aequipdata.length == 1)
            return null;
        for(int j = i; j < aequipdata.length - 1; j++)
            aequipdata[j] = aequipdata[j + 1];

        EquipData aequipdata1[] = new EquipData[aequipdata.length - 1];
        System.arraycopy(aequipdata, 0, aequipdata1, 0, aequipdata.length - 1);
        return aequipdata1;
    }

    public static EquipData[] appendEquip(EquipData aequipdata[], EquipData equipdata)
    {
        EquipData aequipdata1[];
        if(aequipdata == null)
        {
            aequipdata1 = new EquipData[1];
            aequipdata1[0] = equipdata;
        } else
        {
            aequipdata1 = new EquipData[aequipdata.length + 1];
            System.arraycopy(aequipdata, 0, aequipdata1, 0, aequipdata.length);
            aequipdata1[aequipdata1.length - 1] = equipdata;
        }
        return aequipdata1;
    }

    public static void initChitNames(int i)
    {
        if(i > 0)
        {
            GameData.saveSlotNames = new String[i];
            for(int j = 0; j < GameData.saveSlotNames.length; j++)
                GameData.saveSlotNames[j] = (new StringBuffer()).append("XD_D_Chit").append(j + 1).toString();

        }
    }

    public static void loadSaveSlots()
    {
        GameData.saveSlotInfo = new String[GameData.saveSlotNames.length][];
        GameData.playTimes = new long[GameData.saveSlotNames.length];
        GameData.thumbnailPixels = new int[GameData.saveSlotNames.length][];
        for(int i = 0; i < GameData.saveSlotNames.length; i++)
            GameData.saveSlotInfo[i] = readSlotInfo(i);

    }

    public static void drawSaveSlots(Graphics g, int i, int j, int k, int l)
    {
        int i1 = 0;
        int j1 = k;
        short word1 = GameData.thumbHeight;
        short word2 = (short)(TextUtil.lineHeight * 3);
        short word3 = word1 > word2 ? word1 : word2;
        int k1;
        if(word2 > word1)
            k1 = 0;
        else
            k1 = 1;
        // vertical offset that centres the shorter of thumbnail and text block
        byte byte1 = (byte)(Math.abs(word2 - word1) >> 1);
        for(byte byte0 = 0; byte0 < GameData.saveSlotNames.length; byte0++)
        {
            int l1 = g.getClipX();
            int i2 = g.getClipY();
            int j2 = g.getClipWidth();
            int k2 = g.getClipHeight();
            String s = "游戏时间：";
            if(GameData.playTimes != null)
                s = (new StringBuffer()).append(s).append(TextRenderer.formatTime(GameData.playTimes[byte0])).toString();
            int l2 = j + 5;
            int i3 = k1 != 1 ? j1 : j1 + byte1;
            int j3 = l2 + 5;
            if(byte0 + 1 != GameData.saveSlotNames.length)
                TextRenderer.drawLine(g, l2, j1 + word3 + 2, Game.instance.screenWidth - l2 * 2);
            i1 = 0;
            int k3 = l - j;
            if(GameData.thumbnailPixels != null && GameData.thumbnailPixels[byte0] != null)
            {
                i1 = GameData.thumbWidth;
                k3 = (l - j) - i1;
                int l3 = k1 != 1 ? j1 + byte1 : j1;
                g.drawRGB(GameData.thumbnailPixels[byte0], 0, i1, l2, l3, i1, word1, true);
                g.setColor(0xf8f4ee);
                g.drawRect(l2, l3, i1 - 1, word1 - 1);
            }
            g.setClip(j3 + i1, j1, k3, word3);
            g.setColor(0xf8f4ee);
            String s1 = (new StringBuffer()).append("记录").append(byte0 + 1).append(" :").toString();
            short word5;
            if(i == byte0)
                word5 = GameData.nameScrollOffset;
            else
                word5 = 0;
            g.drawString(s1, word5 + i1 + j3, i3, 20);
            if(GameData.saveSlotInfo != null && GameData.saveSlotInfo[byte0] != null)
            {
                g.drawString((new StringBuffer()).append(GameData.saveSlotInfo[byte0][1]).append(" ").append(GameData.saveSlotInfo[byte0][2]).toString(), word5 + i1 + j3 + TextUtil.font.stringWidth(s1), i3, 20);
                g.drawString(GameData.saveSlotInfo[byte0][0], word5 + i1 + j3, i3 + TextUtil.lineHeight, 20);
                g.drawString(s, word5 + i1 + j3, i3 + (TextUtil.lineHeight << 1), 20);
            }
            g.setClip(l1, i2, j2, k2);
            if(i == byte0)
            {
                GameView.paintPanel(g, j, j1 - 3, l, word1 + 6);
                short word6;
                if(GameData.saveSlotInfo != null && GameData.saveSlotInfo[byte0] != null)
                {
                    short word7 = (short)TextUtil.font.stringWidth((new StringBuffer()).append(s1).append(GameData.saveSlotInfo[byte0][1]).append(" ").append(GameData.saveSlotInfo[byte0][2]).toString());
                    short word8 = (short)TextUtil.font.stringWidth(GameData.saveSlotInfo[byte0][0]);
                    short word9 = (short)TextUtil.font.stringWidth(s);
                    if(word7 > word8)
                        word6 = word7;
                    else
                        word6 = word8;
                    if(word9 > word6)
                        word6 = word9;
                    if(word6 <= k3)
                        GameData.nameScrollOffset = 0;
                    if(GameData.nameScrollOffset + word6 > k3)
                    {
                        if(GameData.scrollTimer < 50)
                            GameData.scrollTimer++;
                        else
                        if(--GameData.nameScrollOffset + word6 <= k3)
                            GameData.scrollTimer = 0;
                    } else
                    if(GameData.scrollTimer < 50)
                        GameData.scrollTimer++;
                    else
                    if(GameData.nameScrollOffset < 0)
                    {
                        GameData.nameScrollOffset = 0;
                        GameData.scrollTimer = 0;
                    }
                } else
                {
                    GameData.nameScrollOffset = 0;
                }
            }
            j1 += word3 + 4;
        }

    }

    private static String[] readSlotInfo(int i)
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore(GameData.saveSlotNames[i], false);
            byte abyte0[] = null;
            RecordEnumeration recordenumeration;
            if((recordenumeration = recordstore.enumerateRecords(null, null, false)).hasNextElement())
            {
                int j = recordenumeration.nextRecordId();
                abyte0 = recordstore.getRecord(j);
            }
            if(abyte0 != null)
            {
                DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(abyte0));
                String s = datainputstream.readUTF();
                GameData.playTimes[i] = datainputstream.readLong();
                int k = datainputstream.readInt();
                if(k > 0)
                {
                    GameData.thumbnailPixels[i] = new int[k];
                    for(int l = 0; l < GameData.thumbnailPixels[i].length; l++)
                        GameData.thumbnailPixels[i][l] = datainputstream.readInt();

                }
                String s1 = datainputstream.readUTF();
                String s2 = datainputstream.readUTF();
                String as[];
                return as = new String[] {
                        s, s1, s2
                };
            }
        }
        catch(RecordStoreFullException recordstorefullexception)
        {
            recordstorefullexception.printStackTrace();
            return null;
        }
        catch(RecordStoreNotFoundException recordstorenotfoundexception) { }
        catch(RecordStoreException recordstoreexception)
        {
            recordstoreexception.printStackTrace();
            return null;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
            return null;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
        finally
        {
            try
            {
                if(recordstore != null)
                    recordstore.closeRecordStore();
            }
            catch(RecordStoreNotOpenException recordstorenotopenexception)
            {
                recordstorenotopenexception.printStackTrace();
            }
            catch(RecordStoreException recordstoreexception1)
            {
                recordstoreexception1.printStackTrace();
            }
        }
        return null;
    }

    public static void writeSaveSlot(int i)
    {
        try
        {
            Main.self.pauseTime = System.currentTimeMillis();
            GameData.playTimeMillis = Math.abs(Main.self.pauseTime - Main.self.savedTime) + GameData.playTimeMillis;
            GameData.playTimes[i] = GameData.playTimeMillis;
            Main.self.savedTime = System.currentTimeMillis();
            if(GameData.thumbnailPixels == null)
                GameData.thumbnailPixels = new int[GameData.saveSlotNames.length][];
            GameData.thumbnailPixels[i] = Game.instance.world.captureMapPixels(GameData.thumbWidth, GameData.thumbHeight, Game.instance.world.mapType);
            Calendar calendar = Calendar.getInstance();
            int j = calendar.get(1);
            int k = calendar.get(2) + 1;
            int l = calendar.get(5);
            int i1 = calendar.get(11);
            int j1 = calendar.get(12);
            int k1 = calendar.get(13);
            String s = (new StringBuffer()).append(j).append("-").append(k).append("-").append(l).append(" ").append(i1).append(":").append(j1).append(":").append(k1).toString();
            byte abyte0[] = writeCommonSaveData();
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeUTF(s);
            dataoutputstream.writeLong(GameData.playTimeMillis);
            if(GameData.thumbnailPixels[i] != null)
            {
                dataoutputstream.writeInt(GameData.thumbnailPixels[i].length);
                for(int l1 = 0; l1 < GameData.thumbnailPixels[i].length; l1++)
                    dataoutputstream.writeInt(GameData.thumbnailPixels[i][l1]);

            } else
            {
                dataoutputstream.writeInt(0);
            }
            String s1;
            dataoutputstream.writeUTF(s1 = GameData.party[0].name);
            String s2;
            dataoutputstream.writeUTF(s2 = (new StringBuffer()).append("LV ").append(GameData.party[0].stats[0]).toString());
            dataoutputstream.write(abyte0);
            byte abyte1[] = bytearrayoutputstream.toByteArray();
            GameData.writeRecord(GameData.saveSlotNames[i], abyte1);
            if(GameData.saveSlotInfo == null)
            {
                GameData.saveSlotInfo = new String[GameData.saveSlotNames.length][];
                GameData.saveSlotInfo[i] = (new String[] {
                    s, s1, s2
                });
            } else
            {
                GameData.saveSlotInfo[i] = (new String[] {
                    s, s1, s2
                });
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private static boolean readSaveSlot(int i)
    {
        try
        {
            byte abyte0[];
            if((abyte0 = GameData.readRecord(GameData.saveSlotNames[i])) == null)
                return false;
            byte abyte1[] = abyte0;
            try
            {
                DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(abyte1));
                datainputstream.readUTF();
                GameData.playTimeMillis = datainputstream.readLong();
                int j = datainputstream.readInt();
                if(j > 0)
                {
                    int ai[] = new int[j];
                    for(int i1 = 0; i1 < ai.length; i1++)
                        ai[i1] = datainputstream.readInt();

                }
                datainputstream.readUTF();
                datainputstream.readUTF();
                GameData.phase = datainputstream.readByte();
                GameData.currentScene = datainputstream.readByte();
                datainputstream.readByte(); // currentQuest > 0
                GameData.currentQuest = datainputstream.readByte();
                int k;
                if((k = datainputstream.readShort()) > 0)
                {
                    GameData.switches = new short[k];
                    for(int j1 = 0; j1 < k; j1++)
                        GameData.switches[j1] = datainputstream.readShort();

                }
                int l;
                if((l = datainputstream.readShort()) > 0)
                {
                    GameData.variables = new short[l];
                    for(int k1 = 0; k1 < l; k1++)
                        GameData.variables[k1] = datainputstream.readShort();

                }
                int l1;
                if((l1 = datainputstream.readShort()) > 0)
                {
                    GameData.timers = new short[l1];
                    for(int i2 = 0; i2 < l1; i2++)
                        GameData.timers[i2] = datainputstream.readShort();

                }
                int j2;
                if((j2 = datainputstream.readShort()) > 0)
                {
                    GameData.counters = new short[j2];
                    for(int k2 = 0; k2 < j2; k2++)
                        GameData.counters[k2] = datainputstream.readShort();

                }
                int l2;
                if((l2 = datainputstream.readShort()) > 0)
                {
                    GameData.unlockedIds = new int[l2];
                    for(int i3 = 0; i3 < l2; i3++)
                        GameData.unlockedIds[i3] = datainputstream.readInt();

                }
                int j3;
                if((j3 = datainputstream.readShort()) > 0)
                {
                    GameData.openedChests = new short[j3];
                    for(int k3 = 0; k3 < j3; k3++)
                        GameData.openedChests[k3] = datainputstream.readShort();

                }
                int l3;
                if((l3 = datainputstream.readShort()) > 0)
                {
                    GameData.hiddenRoles = new short[l3];
                    for(int i4 = 0; i4 < l3; i4++)
                        GameData.hiddenRoles[i4] = datainputstream.readShort();

                }
                Task.load(datainputstream);
                byte byte0;
                if((byte0 = datainputstream.readByte()) > 0)
                {
                    GameData.partyIds = new byte[byte0];
                    for(byte byte2 = 0; byte2 < GameData.partyIds.length; byte2++)
                        GameData.partyIds[byte2] = datainputstream.readByte();

                }
                int j4;
                if((j4 = datainputstream.readShort()) > 0)
                {
                    GameData.itemBag = new short[j4][2];
                    for(short word0 = 0; word0 < GameData.itemBag.length; word0++)
                    {
                        GameData.itemBag[word0][0] = datainputstream.readShort();
                        GameData.itemBag[word0][1] = datainputstream.readShort();
                    }

                }
                int k4;
                if((k4 = datainputstream.readShort()) > 0)
                {
                    GameData.stuffBag = new short[k4][2];
                    for(short word1 = 0; word1 < GameData.stuffBag.length; word1++)
                    {
                        GameData.stuffBag[word1][0] = datainputstream.readShort();
                        GameData.stuffBag[word1][1] = datainputstream.readShort();
                    }

                }
                GameData.equipBag = new EquipData[8][];
                for(int l4 = 0; l4 < 8; l4++)
                {
                    int i5;
                    if((i5 = datainputstream.readShort()) > 0)
                    {
                        GameData.equipBag[l4] = new EquipData[i5];
                        for(int j5 = 0; j5 < i5; j5++)
                        {
                            short word2;
                            short word3 = EquipData.indexOfId(word2 = datainputstream.readShort());
                            if(word2 > 0 && word3 >= 0)
                            {
                                GameData.equipBag[l4][j5] = new EquipData(word2);
                                GameData.equipBag[l4][j5].dirty = datainputstream.readByte();
                                GameData.equipBag[l4][j5].enhanceLevel = datainputstream.readByte();
                                GameData.equipBag[l4][j5].quality = datainputstream.readByte();
                                GameData.equipBag[l4][j5].mainStat = datainputstream.readShort();
                                GameData.equipBag[l4][j5].growthAttack = datainputstream.readShort();
                                GameData.equipBag[l4][j5].growthDefense = datainputstream.readShort();
                                GameData.equipBag[l4][j5].growthStrength = datainputstream.readShort();
                                GameData.equipBag[l4][j5].growthAgility = datainputstream.readShort();
                                GameData.equipBag[l4][j5].critBonus = datainputstream.readShort();
                                GameData.equipBag[l4][j5].dodgeBonus = datainputstream.readShort();
                                GameData.equipBag[l4][j5].hitBonus = datainputstream.readShort();
                                GameData.equipBag[l4][j5].speedBonus = datainputstream.readShort();
                                GameData.equipBag[l4][j5].strength = datainputstream.readShort();
                                GameData.equipBag[l4][j5].agility = datainputstream.readShort();
                                GameData.equipBag[l4][j5].magic = datainputstream.readShort();
                                GameData.equipBag[l4][j5].hpBonus = datainputstream.readShort();
                                GameData.equipBag[l4][j5].mpBonus = datainputstream.readShort();
                                GameData.equipBag[l4][j5].bonusOne = datainputstream.readShort();
                                GameData.equipBag[l4][j5].bonusTwo = datainputstream.readShort();
                                GameData.equipBag[l4][j5].bonusThree = datainputstream.readShort();
                                GameData.equipBag[l4][j5].bonusFour = datainputstream.readShort();
                                GameData.equipBag[l4][j5].bonusExtraOne = datainputstream.readShort();
                                GameData.equipBag[l4][j5].bonusExtraTwo = datainputstream.readShort();
                                GameData.equipBag[l4][j5].bonusExtraThree = datainputstream.readShort();
                                GameData.equipBag[l4][j5].bonusExtraFour = datainputstream.readShort();
                                GameData.equipBag[l4][j5].checkRequirements = datainputstream.readBoolean();
                            }
                        }

                    }
                }
                int k5;
                if((k5 = datainputstream.readInt()) < 0)
                    k5 = 99999;
                GameData.money = k5;
                GameScene.inputEnabled = datainputstream.readBoolean();
                if(GameScene.paused = datainputstream.readBoolean())
                    ShopScreen.swordFlyLevel = 1;
                GameData.stepCount = datainputstream.readShort();
                byte byte1;
                if((byte1 = datainputstream.readByte()) > 0)
                {
                    GameData.savedMembers = new Equipment[byte1];
                    for(int l5 = 0; GameData.savedMembers != null && l5 < GameData.savedMembers.length; l5++)
                    {
                        GameData.savedMembers[l5] = new Equipment();
                        GameData.savedMembers[l5].roleId = datainputstream.readByte();
                        byte byte4;
                        if((byte4 = datainputstream.readByte()) > 0)
                        {
                            GameData.savedMembers[l5].stats = new int[byte4];
                            for(int l6 = 0; l6 < byte4; l6++)
                                GameData.savedMembers[l5].stats[l6] = datainputstream.readInt();

                        }
                        byte byte5;
                        if((byte5 = datainputstream.readByte()) > 0)
                        {
                            GameData.savedMembers[l5].levelUpStats = new int[byte5];
                            for(int i7 = 0; i7 < byte5; i7++)
                                GameData.savedMembers[l5].levelUpStats[i7] = datainputstream.readInt();

                        }
                        byte byte6;
                        if((byte6 = datainputstream.readByte()) > 0)
                        {
                            GameData.savedMembers[l5].skills = new Skill[byte6];
                            for(int j7 = 0; j7 < GameData.savedMembers[l5].skills.length; j7++)
                            {
                                GameData.savedMembers[l5].skills[j7] = new Skill();
                                GameData.savedMembers[l5].skills[j7].readFrom(datainputstream);
                            }

                        }
                        int k6;
                        if((k6 = datainputstream.readShort()) > 0)
                        {
                            GameData.savedMembers[l5].equips = new EquipData[k6];
                            for(int j8 = 0; j8 < GameData.savedMembers[l5].equips.length; j8++)
                            {
                                short word4;
                                short word5 = EquipData.indexOfId(word4 = datainputstream.readShort());
                                if(word4 > 0 && word5 >= 0)
                                {
                                    GameData.savedMembers[l5].equips[j8] = new EquipData(word4);
                                    GameData.savedMembers[l5].equips[j8].dirty = datainputstream.readByte();
                                    GameData.savedMembers[l5].equips[j8].enhanceLevel = datainputstream.readByte();
                                    GameData.savedMembers[l5].equips[j8].quality = datainputstream.readByte();
                                    GameData.savedMembers[l5].equips[j8].mainStat = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].growthAttack = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].growthDefense = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].growthStrength = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].growthAgility = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].critBonus = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].dodgeBonus = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].hitBonus = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].speedBonus = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].strength = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].agility = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].magic = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].hpBonus = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].mpBonus = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].bonusOne = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].bonusTwo = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].bonusThree = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].bonusFour = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].bonusExtraOne = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].bonusExtraTwo = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].bonusExtraThree = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].bonusExtraFour = datainputstream.readShort();
                                    GameData.savedMembers[l5].equips[j8].checkRequirements = datainputstream.readBoolean();
                                }
                            }

                        }
                        int l6;
                        if((l6 = datainputstream.readShort()) > 0)
                        {
                            GameData.savedMembers[l5].meridians = new Meridian[l6];
                            for(byte byte7 = 0; byte7 < GameData.savedMembers[l5].meridians.length; byte7++)
                            {
                                short word6 = datainputstream.readShort();
                                GameData.savedMembers[l5].meridians[byte7] = new Meridian(word6);
                                GameData.savedMembers[l5].meridians[byte7].level = datainputstream.readShort();
                                GameData.savedMembers[l5].meridians[byte7].loadNode();
                            }

                        }
                        GameData.savedMembers[l5].x = datainputstream.readShort();
                        GameData.savedMembers[l5].y = datainputstream.readShort();
                        GameData.savedMembers[l5].direction = datainputstream.readByte();
                    }

                }
                GameData.liveBackScene = datainputstream.readShort();
                GameData.liveBackPos = datainputstream.readByte();
                int i6;
                if((i6 = datainputstream.readShort()) > 0)
                {
                    GameData.roleOverrides = new String[i6][];
                    for(short word7 = 0; word7 < i6; word7++)
                    {
                        GameData.roleOverrides[word7] = new String[2];
                        GameData.roleOverrides[word7][0] = datainputstream.readUTF();
                        GameData.roleOverrides[word7][1] = datainputstream.readUTF();
                        short word8;
                        short word9;
                        if((word9 = GameData.findRoleIndex(word8 = TextUtil.parseShort(GameData.roleOverrides[word7][0]))) >= 0)
                            GameData.roleNames[word9] = GameData.roleOverrides[word7][1];
                    }

                }
                Artifact.readAll(datainputstream);
                GameScene.autoMoving = datainputstream.readBoolean();
                GameScene.forcedMove = datainputstream.readBoolean();
                int i7;
                if((i7 = datainputstream.readShort()) > 0)
                {
                    GameData.roleActions = new short[i7][];
                    for(short word10 = 0; word10 < i7; word10++)
                    {
                        GameData.roleActions[word10] = new short[2];
                        GameData.roleActions[word10][0] = datainputstream.readShort();
                        GameData.roleActions[word10][1] = datainputstream.readShort();
                    }

                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            GameData.loaded = true;
            return true;
        }
        catch(Exception exception1)
        {
            exception1.printStackTrace();
        }
        return false;
    }

    private static byte[] writeCommonSaveData()
        throws IOException
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        dataoutputstream.writeByte(GameData.phase);
        dataoutputstream.writeByte(GameData.currentScene);
        dataoutputstream.writeByte(GameData.currentQuest > 0 ? 1 : 0);
        dataoutputstream.writeByte(GameData.currentQuest > 0 ? GameData.currentQuest : 0);
        int i = GameData.switches != null ? GameData.switches.length : 0;
        dataoutputstream.writeShort(i);
        if(i > 0)
            for(int j = 0; j < GameData.switches.length; j++)
                dataoutputstream.writeShort(GameData.switches[j]);

        int k = GameData.variables != null ? GameData.variables.length : 0;
        dataoutputstream.writeShort(k);
        if(k > 0)
            for(int l = 0; l < GameData.variables.length; l++)
                dataoutputstream.writeShort(GameData.variables[l]);

        int i1 = GameData.timers != null ? GameData.timers.length : 0;
        dataoutputstream.writeShort(i1);
        if(i1 > 0)
            for(int j1 = 0; j1 < i1; j1++)
                dataoutputstream.writeShort(GameData.timers[j1]);

        int k1 = GameData.counters != null ? GameData.counters.length : 0;
        dataoutputstream.writeShort(k1);
        if(k1 > 0)
            for(int l1 = 0; l1 < k1; l1++)
                dataoutputstream.writeShort(GameData.counters[l1]);

        int i2 = GameData.unlockedIds != null ? GameData.unlockedIds.length : 0;
        dataoutputstream.writeShort(i2);
        if(i2 > 0)
            for(int j2 = 0; j2 < i2; j2++)
                dataoutputstream.writeInt(GameData.unlockedIds[j2]);

        int k2 = GameData.openedChests != null ? GameData.openedChests.length : 0;
        dataoutputstream.writeShort(k2);
        if(k2 > 0)
            for(int l2 = 0; l2 < k2; l2++)
                dataoutputstream.writeShort(GameData.openedChests[l2]);

        int i3 = GameData.hiddenRoles != null ? GameData.hiddenRoles.length : 0;
        dataoutputstream.writeShort(i3);
        if(i3 > 0)
            for(int j3 = 0; j3 < i3; j3++)
                dataoutputstream.writeShort(GameData.hiddenRoles[j3]);

        Task.save(dataoutputstream);
        dataoutputstream.writeByte(GameData.partyIds.length);
        dataoutputstream.write(GameData.partyIds);
        int k3 = GameData.itemBag != null ? GameData.itemBag.length : 0;
        dataoutputstream.writeShort(k3);
        if(k3 > 0)
            for(short word0 = 0; word0 < GameData.itemBag.length; word0++)
            {
                dataoutputstream.writeShort(GameData.itemBag[word0][0]);
                dataoutputstream.writeShort(GameData.itemBag[word0][1]);
            }

        int l3 = GameData.stuffBag != null ? GameData.stuffBag.length : 0;
        dataoutputstream.writeShort(l3);
        if(l3 > 0)
            for(short word1 = 0; word1 < GameData.stuffBag.length; word1++)
            {
                dataoutputstream.writeShort(GameData.stuffBag[word1][0]);
                dataoutputstream.writeShort(GameData.stuffBag[word1][1]);
            }

        for(int i4 = 0; i4 < 8; i4++)
        {
            int l4 = GameData.equipBag[i4] != null ? GameData.equipBag[i4].length : 0;
            dataoutputstream.writeShort(l4);
            if(l4 > 0)
                for(int i5 = 0; i5 < l4; i5++)
                {
                    short word2 = GameData.equipBag[i4][i5].itemId;
                    dataoutputstream.writeShort(word2);
                    if(word2 > 0)
                    {
                        dataoutputstream.writeByte(GameData.equipBag[i4][i5].dirty);
                        dataoutputstream.writeByte(GameData.equipBag[i4][i5].enhanceLevel);
                        dataoutputstream.writeByte(GameData.equipBag[i4][i5].quality);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].mainStat);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].growthAttack);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].growthDefense);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].growthStrength);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].growthAgility);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].critBonus);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].dodgeBonus);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].hitBonus);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].speedBonus);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].strength);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].agility);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].magic);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].hpBonus);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].mpBonus);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].bonusOne);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].bonusTwo);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].bonusThree);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].bonusFour);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].bonusExtraOne);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].bonusExtraTwo);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].bonusExtraThree);
                        dataoutputstream.writeShort(GameData.equipBag[i4][i5].bonusExtraFour);
                        dataoutputstream.writeBoolean(GameData.equipBag[i4][i5].checkRequirements);
                    }
                }

        }

        if(GameData.money < 0)
            GameData.money = 99999;
        dataoutputstream.writeInt(GameData.money);
        dataoutputstream.writeBoolean(GameScene.inputEnabled);
        dataoutputstream.writeBoolean(GameScene.paused);
        dataoutputstream.writeShort(GameData.stepCount);
        dataoutputstream.writeByte(GameData.savedMembers != null ? GameData.savedMembers.length : 0);
        for(int j4 = 0; GameData.savedMembers != null && j4 < GameData.savedMembers.length; j4++)
        {
            dataoutputstream.writeByte(GameData.savedMembers[j4].roleId);
            dataoutputstream.writeByte(GameData.savedMembers[j4].stats.length);
            for(int j5 = 0; j5 < GameData.savedMembers[j4].stats.length; j5++)
                dataoutputstream.writeInt(GameData.savedMembers[j4].stats[j5]);

            dataoutputstream.writeByte(GameData.savedMembers[j4].levelUpStats.length);
            for(int k5 = 0; k5 < GameData.savedMembers[j4].levelUpStats.length; k5++)
                dataoutputstream.writeInt(GameData.savedMembers[j4].levelUpStats[k5]);

            int j6 = GameData.savedMembers[j4].skills != null ? GameData.savedMembers[j4].skills.length : 0;
            dataoutputstream.writeByte(j6);
            if(j6 > 0)
                for(int k6 = 0; k6 < GameData.savedMembers[j4].skills.length; k6++)
                    GameData.savedMembers[j4].skills[k6].writeTo(dataoutputstream);

            int l6 = GameData.savedMembers[j4].equips != null ? GameData.savedMembers[j4].equips.length : 0;
            dataoutputstream.writeShort(l6);
            if(l6 > 0)
            {
                for(int l7 = 0; l7 < GameData.savedMembers[j4].equips.length; l7++)
                {
                    short word8 = GameData.savedMembers[j4].equips[l7] != null ? GameData.savedMembers[j4].equips[l7].itemId : 0;
                    dataoutputstream.writeShort(word8);
                    if(word8 > 0)
                    {
                        dataoutputstream.writeByte(GameData.savedMembers[j4].equips[l7].dirty);
                        dataoutputstream.writeByte(GameData.savedMembers[j4].equips[l7].enhanceLevel);
                        dataoutputstream.writeByte(GameData.savedMembers[j4].equips[l7].quality);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].mainStat);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].growthAttack);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].growthDefense);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].growthStrength);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].growthAgility);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].critBonus);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].dodgeBonus);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].hitBonus);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].speedBonus);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].strength);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].agility);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].magic);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].hpBonus);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].mpBonus);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].bonusOne);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].bonusTwo);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].bonusThree);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].bonusFour);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].bonusExtraOne);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].bonusExtraTwo);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].bonusExtraThree);
                        dataoutputstream.writeShort(GameData.savedMembers[j4].equips[l7].bonusExtraFour);
                        dataoutputstream.writeBoolean(GameData.savedMembers[j4].equips[l7].checkRequirements);
                    }
                }

            }
            int i8 = GameData.savedMembers[j4].meridians != null ? GameData.savedMembers[j4].meridians.length : 0;
            dataoutputstream.writeShort(i8);
            if(i8 > 0)
            {
                for(byte byte2 = 0; byte2 < GameData.savedMembers[j4].meridians.length; byte2++)
                {
                    dataoutputstream.writeShort(GameData.savedMembers[j4].meridians[byte2].nodeId);
                    dataoutputstream.writeShort(GameData.savedMembers[j4].meridians[byte2].level);
                }

            }
            if(GameData.savedMembers[j4].roleId == GameData.party[0].id)
            {
                GameData.savedMembers[j4].x = GameData.party[0].x;
                GameData.savedMembers[j4].y = GameData.party[0].y;
                GameData.savedMembers[j4].direction = GameData.party[0].direction;
            }
            dataoutputstream.writeShort(GameData.savedMembers[j4].x);
            dataoutputstream.writeShort(GameData.savedMembers[j4].y);
            dataoutputstream.writeByte(GameData.savedMembers[j4].direction);
        }

        dataoutputstream.writeShort(GameData.liveBackScene);
        dataoutputstream.writeByte(GameData.liveBackPos);
        int l4 = GameData.roleOverrides != null ? GameData.roleOverrides.length : 0;
        dataoutputstream.writeShort(l4);
        if(l4 > 0)
        {
            for(int k5 = 0; k5 < l4; k5++)
            {
                dataoutputstream.writeUTF(GameData.roleOverrides[k5][0]);
                dataoutputstream.writeUTF(GameData.roleOverrides[k5][1]);
            }

        }
        Artifact.writeAll(dataoutputstream);
        dataoutputstream.writeBoolean(GameScene.autoMoving);
        dataoutputstream.writeBoolean(GameScene.forcedMove);
        int i7 = GameData.roleActions != null ? GameData.roleActions.length : 0;
        dataoutputstream.writeShort(i7);
        if(i7 > 0)
        {
            for(int i6 = 0; i6 < i7; i6++)
            {
                dataoutputstream.writeShort(GameData.roleActions[i6][0]);
                dataoutputstream.writeShort(GameData.roleActions[i6][1]);
            }

        }
        return bytearrayoutputstream.toByteArray();
    }

    public static void writeRecord(String s, byte abyte0[])
    {
        RecordStore recordstore = null;
        try
        {
            // recreate the store so it only ever holds the latest record
            recordstore = RecordStore.openRecordStore(s, true);
            recordstore.closeRecordStore();
            RecordStore.deleteRecordStore(s);
            recordstore = RecordStore.openRecordStore(s, true);
        }
        catch(RecordStoreFullException recordstorefullexception)
        {
            recordstorefullexception.printStackTrace();
        }
        catch(RecordStoreNotFoundException recordstorenotfoundexception) { }
        catch(RecordStoreException recordstoreexception)
        {
            recordstoreexception.printStackTrace();
        }
        try
        {
            recordstore.addRecord(abyte0, 0, abyte0.length);
            recordstore.closeRecordStore();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            try
            {
                if(recordstore != null)
                    recordstore.closeRecordStore();
            }
            catch(RecordStoreNotOpenException recordstorenotopenexception) { }
            catch(RecordStoreException recordstoreexception1)
            {
                recordstoreexception1.printStackTrace();
            }
        }
    }

    public static byte[] readRecord(String s)
    {
        RecordStore recordstore = null;
        try
        {
            byte abyte0[] = null;
            recordstore = RecordStore.openRecordStore(s, false);
            if(recordstore != null)
            {
                RecordEnumeration recordenumeration;
                if((recordenumeration = recordstore.enumerateRecords(null, null, false)).hasNextElement())
                {
                    int i = recordenumeration.nextRecordId();
                    abyte0 = recordstore.getRecord(i);
                }
            }
            if(abyte0 != null)
                return abyte0;
        }
        catch(RecordStoreFullException recordstorefullexception)
        {
            recordstorefullexception.printStackTrace();
            return null;
        }
        catch(RecordStoreNotFoundException recordstorenotfoundexception) { }
        catch(RecordStoreException recordstoreexception)
        {
            recordstoreexception.printStackTrace();
            return null;
        }
        finally
        {
            try
            {
                if(recordstore != null)
                    recordstore.closeRecordStore();
            }
            catch(RecordStoreNotOpenException recordstorenotopenexception)
            {
                recordstorenotopenexception.printStackTrace();
            }
            catch(RecordStoreException recordstoreexception1)
            {
                recordstoreexception1.printStackTrace();
            }
        }
        return null;
    }

    public static byte findBodyChangeIndex(int i)
    {
        byte byte0 = -1;
        for(byte byte1 = 0; i > 0 && GameData.bodyChanges != null && byte1 < GameData.bodyChanges.length; byte1++)
            if(TextUtil.parseByte(GameData.bodyChanges[byte1][0]) == i)
                byte0 = byte1;

        return byte0;
    }

    public static void setRoleAction(short word0, byte byte0)
    {
        boolean flag = false;
        byte byte1 = 0;
        for(byte byte2 = 0; GameData.roleActions != null && byte2 < GameData.roleActions.length; byte2++)
            if(GameData.roleActions[byte2][0] == word0)
            {
                flag = true;
                byte1 = byte2;
                break;
            }

        if(flag)
            GameData.roleActions[byte1][1] = (short)byte0;
        else
            GameData.roleActions = TextUtil.append(GameData.roleActions, new short[] {
                word0, (short)byte0
            });
    }


}
