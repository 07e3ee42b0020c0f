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

    /**
     * Scene table from scene.txt, one entry per data row in file order; sceneIds[i],
     * sceneNames[i], sceneMapTypes[i] and sceneMapFiles[i] all describe row i, and findSceneIndex
     * maps an id to i.
     */
    static short[] sceneIds;
    static String[] sceneNames;
    static int[] sceneMapTypes;
    static String[] sceneMapFiles;
    static String[] sceneBuildingFiles;
    /**
     * sceneUnlocked, sceneRegions and sceneMusic are filled only for rows with more than five
     * columns, and regions and music only when battleMaps or musicTracks were loaded, so these
     * arrays can be shorter than sceneIds or stay null.
     */
    static byte[] sceneUnlocked;
    static byte[] sceneRegions;
    static byte[] sceneMusic;
    /**
     * Rows of the Connect: section of sceneChange.txt, loaded once by loadSceneConnections and
     * never cleared by resetState.
     */
    public static short[][] sceneConnections;
    /**
     * Scene numbers from the SceneNum entry; sceneEnterLinks and scenePassLinks are parallel to
     * it, so the index from findSceneNumIndex selects the matching tables in both.
     */
    static short[] sceneNums;
    public static short[][][] sceneEnterLinks;
    public static short[][][] scenePassLinks;
    /**
     * Written as the first byte of every save body and restored first on load; initGame sets it
     * back to 1.
     */
    public static byte phase = 1;
    public static short[] defaultStart;
    public static byte defaultChapter;
    public static byte defaultAutoEvent;
    /**
     * Starting team role ids from defaultTeamIds in gameSet.txt; initGame falls back to role 1
     * when loadGameSettings has not set them.
     */
    private static byte[] teamIds;
    public static byte currentScene;
    public static short currentQuest;
    public static short[] spawnPoint;
    /**
     * Followers advance their animation only on frames whose frameCounter is a multiple of this
     * value, so with 3 they animate on every third frame.
     */
    public static byte moveInterval = 3;

    /**
     * Live party units in join order; slot 0 is the leader, whose trail the other members follow
     * in updateFollowers.
     */
    public static BattleUnit[] party;
    /**
     * Role ids of the party in join order; saved in the body and used by resumeGame to rebuild
     * party one member at a time.
     */
    public static byte[] partyIds;
    /**
     * Rows of {item id, count}, null when the bag is empty; addItem merges counts into the first
     * row with the same id and removeItem drops rows whose count falls to zero or below.
     */
    public static short[][] itemBag;
    public static byte loadStep;
    /**
     * Distance a follower keeps behind the member ahead, divided by the movement speed in
     * calcTrailSpacing to get a trail step.
     */
    private static byte followDistance = 20;
    /**
     * Number of leader trail entries between consecutive followers, set by calcTrailSpacing and
     * read by updateFollowers.
     */
    public static byte trailSpacing = 0;
    public static int money;
    public static short pillExp;
    /**
     * Always eight rows when built here, one per equipment slot kind; an item whose slotKinds
     * value is k lives in row k - 1.
     */
    public static EquipData[][] equipBag;
    /**
     * switches, timers, counters, openedChests, hiddenRoles and variables are flat short arrays
     * saved with a short count prefix; null is written as count 0 and a zero count leaves the
     * field untouched on load.
     */
    public static short[] switches;
    public static short[] timers;
    private static short[] counters;
    public static short[] openedChests;
    public static short[] hiddenRoles;
    /**
     * Ids added by addUnlockedId; only positive ids are stored, each at most once.
     */
    public static int[] unlockedIds;
    /**
     * Role table from role.txt, parallel by index with roleNames, roleModels and roleExtras;
     * findRoleIndex maps a role id to that index.
     */
    private static short[] roleIds;
    public static String[] roleNames;
    public static String[] roleModels;
    public static String[] roleExtras;
    /**
     * Rows of the changeBody: section of gameSet.txt; column 0 holds the numeric id matched by
     * findBodyChangeIndex.
     */
    public static String[][] bodyChanges;
    /**
     * One snapshot per role that has joined, keyed by roleId; it refers to the same stats, skills,
     * equips and meridian arrays as the live unit, so a change through either is seen by both.
     */
    public static Equipment[] savedMembers;
    /**
     * Pairs of {role id as text, display name}; written with every save and copied into roleNames
     * when a save is read.
     */
    public static String[][] roleOverrides;
    /**
     * Pairs of {code, action} kept by setRoleAction with at most one pair per code.
     */
    public static short[][] roleActions;
    public static String[][] emotions;
    /**
     * Set by readSaveSlot once a save record has been found and parsed.
     */
    public static boolean loaded;
    static String[] musicTracks;
    public static String battleMusic;
    public static String winMusic;
    public static String loseMusic;
    static String currentMusic;
    /**
     * Item table from item.txt, parallel by index with itemNames through itemDescriptions;
     * findItemIndex maps an item id to that index.
     */
    private static short[] itemIds;
    public static String[] itemNames;
    public static byte[][] itemIcons;
    public static byte[] itemCategories;
    /**
     * Per item, a list whose first value is the effect code switched on in useItem and
     * checkUseItem, followed by that effect's parameters.
     */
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
    /**
     * Read from gameSet.txt by loadGameSettings and then carried through every save and load.
     */
    public static short liveBackScene;
    public static byte liveBackPos;
    public static byte debugEnemyCount;
    public static String[] saveSlotNames;
    public static short[] variables;
    static short equipCapacity = 80;
    static short itemCapacity = 100;
    static short materialCapacity = 100;
    /**
     * These three take the capacity fields' values once at class initialisation (80, 100 and 100);
     * later changes to the capacity fields do not reach them.
     */
    static short defaultLowHpThreshold = equipCapacity;
    static short defaultMaxHpScale = itemCapacity;
    static short defaultMaxMpScale = materialCapacity;
    static Artifact[] artifacts;
    static String[] tips;
    static Task[] tasks;
    /**
     * Per save slot, the thumbnail as ARGB pixels of thumbWidth by thumbHeight (64 by 64 by
     * default), or null when the slot has no picture.
     */
    private static int[][] thumbnailPixels;
    private static short thumbWidth = 64;
    private static short thumbHeight = 64;
    /**
     * Per slot play time in milliseconds read from each header and shown by drawSaveSlots.
     */
    private static long[] playTimes;
    /**
     * Play time of the running game; writeSaveSlot adds the time since the last save before
     * writing it, and readSaveSlot restores it.
     */
    private static long playTimeMillis;
    /**
     * Material table from mat.txt, parallel by index with the other material arrays;
     * findMaterialIndex maps an id to the index.
     */
    private static short[] materialIds;
    static String[] materialNames;
    static byte[][] materialIcons;
    static byte[] materialTypes;
    static byte[] materialGrades;
    private static short[] materialPrices;
    static short[] materialSellPrices;
    static String[] materialDescriptions;
    /**
     * Rows of {material id, count}, managed with the same merge and prune rules as itemBag.
     */
    static short[][] stuffBag;
    /**
     * Eight labels, as many as the rows of equipBag.
     */
    static String[] equipTypeNames = new String[] {
            "武器", "衣服", "帽子", "鞋子", "项链", "戒指", "护手", "腰饰"
    };
    /**
     * Per slot {date, leader name, level text} from the record header, or null for an empty slot.
     */
    static String[][] saveSlotInfo;
    /**
     * Horizontal offset, zero or negative, applied to the selected slot's text in drawSaveSlots;
     * scrollTimer counts the calls spent waiting before and after each scroll.
     */
    private static short nameScrollOffset;
    private static short scrollTimer = 10;
    public static String movieStoreName = "XD_D_Movie";

    /**
     * Starts a new game: the equipment, skill, item and material tables load first because role
     * loading and bag building look ids up in them, then artifacts, the starting party and the
     * bags are built from team.txt. Any exception is printed and leaves the state as far as it
     * got.
     */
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
                // One Artifact per entry of the Artifact name table, each built from the parallel
                // recordIds array.
                GameData.artifacts = new Artifact[Artifact.names.length];
                for(byte i = 0; i < GameData.artifacts.length; i++)
                    GameData.artifacts[i] = new Artifact(Artifact.recordIds[i]);

            }
            // Role 1 alone is the fallback team when loadGameSettings did not supply
            // defaultTeamIds.
            if(GameData.teamIds == null)
                GameData.teamIds = (new byte[] {
                    1
                });
            GameData.loadStep = 0;
            String teamText = TextUtil.readText("/bin/team.txt");
            for(byte i = 0; GameData.teamIds != null && i < GameData.teamIds.length; i++)
            {
                GameData.loadPartyMember(GameData.teamIds[i], teamText);
                // Members in the team start with current HP in stats[3] and MP in stats[5] set to
                // their maximum values.
                if(GameData.party != null && GameData.party[i] != null && GameData.party[i].inTeam)
                {
                    GameData.party[i].stats[3] = GameData.party[i].getMaxHp();
                    GameData.party[i].stats[5] = GameData.party[i].getMaxMp();
                    // A role's section runs from "role<id>:" to "role<id>end"; role 2, for
                    // example, reads between "role2:" and "role2end".
                    String roleText = TextUtil.getSection(teamText, (new StringBuffer()).append("role").append(GameData.teamIds[i]).append(":").toString(), (new StringBuffer()).append("role").append(GameData.teamIds[i]).append("end").toString());
                    GameData.loadRoleAssets(GameData.party[i], roleText);
                }
            }

            if(GameData.party != null && GameData.party[0] != null)
            {
                // Only the first party member is flagged as leader.
                GameData.party[0].isLeader = true;
            }
            GameData.phase = 1;
            // The item rows are taken as parsed, so duplicate ids in team.txt stay separate rows;
            // countItemInBag still sums them.
            GameData.itemBag = TextUtil.getShortTable(teamText, "itemBag:", "end", "=");
            short stuffRows[][];
            // Stuff rows go through addStuff, so duplicate material ids in the text merge into one
            // row.
            if((stuffRows = TextUtil.getShortTable(teamText, "stuffBag:", "end", "=")) != null)
            {
                for(int i = 0; i < stuffRows.length; i++)
                    GameData.addStuff(stuffRows[i][0], stuffRows[i][1]);

            }
            short equipRows[][];
            // Rows of the equipBag: section become bag rows by position; without that section the
            // bag starts as eight empty rows.
            if((equipRows = TextUtil.getShortTable(teamText, "equipBag:", "end", "=")) != null)
                GameData.equipBag = GameData.buildEquipBag(equipRows);
            else
                GameData.equipBag = new EquipData[8][];
            GameData.money = TextUtil.getInt(teamText, "money");
            GameData.pillExp = 0;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Continues a saved game: it loads the same tables as initGame, then reads the save slot
     * before rebuilding the party, so partyIds and savedMembers are already in place and loadRole
     * restores each member from its snapshot instead of from the base values in team.txt.
     */
    public static void resumeGame(byte slot)
    {
        EquipData.loadData();
        Skill.loadSkillData();
        GameData.loadItemData();
        GameData.loadMaterialData();
        GameData.loadStep = 0;
        GameData.readSaveSlot(slot);
        String teamText = TextUtil.readText("/bin/team.txt");
        // Walks partyIds as restored from the save, keeping the saved join order.
        for(int i = 0; GameData.partyIds != null && i < GameData.partyIds.length; i++)
        {
            GameData.loadPartyMember(GameData.partyIds[i], teamText);
            String roleText = TextUtil.getSection(teamText, (new StringBuffer()).append("role").append(GameData.partyIds[i]).append(":").toString(), (new StringBuffer()).append("role").append(GameData.partyIds[i]).append("end").toString());
            GameData.loadRoleAssets(GameData.party[i], roleText);
        }

        // Needs the save to have held at least one party id, since party[0] is used directly.
        GameData.party[0].isLeader = true;
    }

    /**
     * Copies the small body and battle animation names and the attack script from a role section;
     * the attack: block is used when present, otherwise attackDefault:. A null section leaves the
     * unit unchanged.
     */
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

    /**
     * Parses role.txt into the role arrays and also loads the emotion and tip tables. Role rows
     * hold id, name, model and extra columns; shorter rows leave the missing entries null. A null
     * row keeps roleIds[i] at 0, which findRoleIndex never matches because it only searches for
     * positive ids.
     */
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

    /**
     * Loads sceneChange.txt once; later calls do nothing while sceneConnections is set. For each
     * scene number n it reads an enter table between "S<n>A:" and "S<n>AEnd" and a pass table
     * between "S<n>P:" and "S<n>PEnd", for example "S3A:" to "S3AEnd" for scene 3.
     */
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

    /**
     * Returns the position of sceneNum in sceneNums, or -1 for a number of zero or less, unloaded
     * tables, or no match. The loop does not stop at a match, so when a number is listed twice the
     * last position is returned.
     */
    public static short findSceneNumIndex(int sceneNum)
    {
        short index = -1;
        for(int j = 0; sceneNum > 0 && GameData.sceneNums != null && j < GameData.sceneNums.length; j++)
            if(GameData.sceneNums[j] == sceneNum)
                index = (short)j;

        return index;
    }

    /**
     * Loads gameSet.txt and scene.txt once, guarded by sceneNames, which resetState clears so that
     * the next game reloads them. Scene rows are appended one by one, so every scene array keeps
     * the row order of scene.txt.
     */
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
                // Sized up front so entry i always lines up with sceneData row i, even where the
                // building file is left null.
                GameData.sceneBuildingFiles = new String[GameData.sceneData.length];
                for(int i = 0; i < GameData.sceneData.length; i++)
                {
                    GameData.sceneIds = TextUtil.append(GameData.sceneIds, TextUtil.parseInt(GameData.sceneData[i][0]));
                    GameData.sceneNames = TextUtil.append(GameData.sceneNames, GameData.sceneData[i][1]);
                    GameData.sceneMapTypes = TextUtil.append(GameData.sceneMapTypes, TextUtil.parseInt(GameData.sceneData[i][2]));
                    GameData.sceneMapFiles = TextUtil.append(GameData.sceneMapFiles, GameData.sceneData[i][3]);
                    // A building value of "-1" or "0" means none and leaves the entry null.
                    if(!GameData.sceneData[i][4].equals("-1") && !GameData.sceneData[i][4].equals("0"))
                        GameData.sceneBuildingFiles[i] = GameData.sceneData[i][4];
                    // Columns 5 to 7 are optional; column 6 is read only when battleMaps exists
                    // and column 7 only when musicTracks exists.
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

    /**
     * Adds count to the first row with this id, or appends a new {id, count} row. Example: bag
     * {{3,2}} with addItem(3,5) becomes {{3,7}}, while addItem(4,1) gives {{3,2},{4,1}}. A
     * negative count lowers the row without removing it; removeItem is the path that drops empty
     * rows.
     */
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
            // The grown array takes the existing row arrays by reference and adds one new row at
            // the end.
            short grown[][] = new short[GameData.itemBag.length + 1][2];
            System.arraycopy(GameData.itemBag, 0, grown, 0, GameData.itemBag.length);
            grown[grown.length - 1][0] = (short)id;
            grown[grown.length - 1][1] = (short)count;
            GameData.itemBag = grown;
        }
    }

    /**
     * Applies the same merge-or-append rule as addItem to stuffBag.
     */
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

    /**
     * Does nothing when the unit already knows skillId; otherwise it appends a new Skill at the
     * end of the unit's list.
     */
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
            // unit.skills now refers to a new array, so the role's snapshot is refreshed to point
            // at it.
            syncPartyStats(new BattleUnit[] {
                unit
            });
        }
    }

    /**
     * Removes the first skill with skillId by shifting later entries left and copying into an
     * array one shorter; removing the only skill leaves unit.skills null. The snapshot is then
     * refreshed because the array was replaced.
     */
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

    /**
     * Takes count from rows with this id in order, emptying earlier rows before touching later
     * ones, then drops every row at zero or below. Example: rows {5,2} and {5,3} with
     * removeItem(5,4) leave the first at 0 and the second at 1, so only {5,1} remains. Asking for
     * more than the bag holds empties all matching rows.
     */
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

        // Scans backward so removing row k does not move rows that have not been checked yet.
        for(int k = GameData.itemBag.length - 1; k >= 0; k--)
            if(GameData.itemBag[k][1] <= 0)
                GameData.itemBag = TextUtil.removeAt(GameData.itemBag, k);

    }

    /**
     * Removes the first row with this id whatever its count; itemBag must not be null.
     */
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

    /**
     * Applies the consume-then-prune rule of removeItem to stuffBag.
     */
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

    /**
     * Removes the first stuff row with this id whatever its count; stuffBag must not be null.
     */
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

    /**
     * Creates an item of this id and quality and appends it to the bag row for its slot kind; ids
     * missing from the equipment table are ignored. Slot kinds start at 1, so an item of kind 3
     * goes to row 2.
     */
    public static void addEquip(int id, int quality)
    {
        EquipData.loadData();
        short index;
        if((index = EquipData.indexOfId(id)) >= 0)
        {
            // The bag is created with eight empty rows on the first item added.
            if(GameData.equipBag == null)
                GameData.equipBag = new EquipData[8][];
            EquipData equipData = new EquipData(id, quality);
            GameData.equipBag[EquipData.slotKinds[index] - 1] = appendEquip(GameData.equipBag[EquipData.slotKinds[index] - 1], equipData);
        }
    }

    /**
     * Compares references, so only the exact unit objects held in party count.
     */
    public static boolean isPartyMember(Sprite sprite)
    {
        for(byte i = 0; GameData.party != null && i < GameData.party.length; i++)
            if(sprite == GameData.party[i])
                return true;

        return false;
    }

    /**
     * Raises current HP in stats[3] by amount plus the Artifact potion bonus percentage, capped at
     * the maximum. Example: amount 100 with bonus 20 gives 100 + 100*20/100 = 120; integer
     * division truncates, so amount 15 with bonus 10 adds only 1 extra. The message shows the
     * boosted amount even when the cap cut it.
     */
    private static void restoreHp(BattleUnit unit, int amount)
    {
        amount += amount * Artifact.totalPotionPower(unit.id) / 100;
        unit.stats[3] += amount;
        int max = unit.getMaxHp();
        if(unit.stats[3] > max)
            unit.stats[3] = max;
        // The message appears only when a world exists and no dialog box is open.
        if(Game.instance.world != null && Game.instance.world.dialogBox == null)
            Game.instance.showMessage((new StringBuffer()).append(BattleUnit.ATTR_NAMES[0]).append("+").append(amount).toString(), true);
    }

    /**
     * Works like restoreHp on current MP in stats[5], with the same potion bonus and cap.
     */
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

    /**
     * Parses item.txt once, guarded by itemNames. Columns: 0 id, 1 name, 2 comma-separated icon
     * bytes, 3 category, 4 comma-separated effect values, 5 usable, 6 range, 7 enabled, 8
     * consumable, 9 price, 10 sell price, 11 description. Each column is appended so every array
     * keeps the file's row order.
     */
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

    /**
     * Parses mat.txt once, guarded by materialNames. Columns: 0 id, 1 name, 2 comma-separated icon
     * bytes, 3 type, 4 grade, 5 price, 6 sell price, 7 description.
     */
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

    /**
     * Returns the index into the item arrays, or -1 for ids of zero or less, no match, or before
     * loadItemData has run; the first match wins.
     */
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

    /**
     * Works like findItemIndex on the material table, but loads that table itself when it is
     * missing.
     */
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

    /**
     * Returns a refusal message for the first target, an empty string after offering the purchase
     * of the cross-group feature, or null. The checks run only when the item is known, owned,
     * enabled and usable, so null also comes back when any of those fail. Effect 5 needs a
     * matching skill group unless the feature is unlocked, a living target and a skill not yet
     * known; effect 4 needs a dead target; every other effect needs a living one.
     */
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
                // The skill's group is compared with the target's role id, so a group 2 skill is
                // open only to role 2 unless featureSevenUnlocked is set.
                if(!ShopScreen.featureSevenUnlocked && (group = Skill.getGroup(GameData.itemEffects[index][1])) != targets[0].id)
                {
                    String message = (new StringBuffer()).append("该技能不是“").append(targets[0].name).append("”所能学习的技能系，是否开通“学习其它技能系”的功能（只需开通一次）？").toString();
                    // Offers the entry at row 16 of the shop table; the caller receives an empty
                    // string rather than a message.
                    Game.instance.world.offerPurchase(ShopScreen.itemTable[16][0], message);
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

    /**
     * Applies the item's effect to every target, skipping ineligible ones, then refreshes their
     * snapshots and removes one item when it is consumable. Only one item is taken per call
     * however many targets received it, including calls where every target was skipped.
     */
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
                // Effects 1 and 10 restore HP, 2 and 11 restore MP, 3 and 12 restore both; the
                // higher code of each pair reads its values as percentages of the maximum.
                if (effect != 1 && effect != 10) {
                    if (effect != 2 && effect != 11) {
                        if (effect != 3 && effect != 12) {
                            // Revives a dead target with (value + potion bonus) percent of maximum
                            // HP, e.g. max 400, value 50 and bonus 10 give 400*60/100 = 240;
                            // living targets are skipped with a message.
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
                            // Dead targets are skipped with a message for the flat and percentage
                            // restore effects.
                            if (targets[t].stats[3] <= 0) {
                                Game.instance.queueMessage("道具使用无效，死亡者不可用该道具",
                                        true, false, 110);
                                continue;
                            }
                            int hp = GameData.itemEffects[index][1];
                            int mp = GameData.itemEffects[index][2];
                            // Effect 12 scales both values by the maxima; with max HP 500 and
                            // value 30, hp = 500*30/100 = 150 before restoreHp adds the potion
                            // bonus.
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
                        // For effect 11 the value is a percentage, e.g. max MP 200 and value 25
                        // give 50.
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
                    // For effect 10 the value is a percentage of maximum HP.
                    if (effect == 10) {
                        hp = targets[t].getMaxHp() * GameData.itemEffects[index][1] / 100;
                    }
                    GameData.restoreHp(targets[t], hp);
                }
            }
            // Keeps each snapshot pointing at the unit's current arrays, since learnSkill and the
            // refunds may have changed them.
            GameData.syncPartyStats(targets);
            if(GameData.itemConsumable[index] == 1)
                GameData.removeItem(itemId, 1);
        }
    }

    /**
     * Sums counts over every row with this id, so duplicate rows add up; returns 0 for an empty
     * bag.
     */
    public static short countItemInBag(int id)
    {
        short count = 0;
        for(short i = 0; GameData.itemBag != null && i < GameData.itemBag.length; i++)
            if(GameData.itemBag[i] != null && GameData.itemBag[i][0] == id)
                count += GameData.itemBag[i][1];

        return count;
    }

    /**
     * Counts equipBag entries whose itemId matches, across all eight rows, skipping null entries.
     */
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

    /**
     * Sums counts over every stuffBag row with this id.
     */
    public static short countStuff(int id)
    {
        short count = 0;
        for(short i = 0; GameData.stuffBag != null && i < GameData.stuffBag.length; i++)
            if(GameData.stuffBag[i] != null && GameData.stuffBag[i][0] == id)
                count += GameData.stuffBag[i][1];

        return count;
    }

    /**
     * Collects in-team units among the first three party slots, in order; returns null rather than
     * an empty array when none qualify.
     */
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

    /**
     * Adds a positive id once; repeated or non-positive ids change nothing.
     */
    public static void addUnlockedId(int id)
    {
        if(id > 0 && !TextUtil.contains(GameData.unlockedIds, id))
            GameData.unlockedIds = TextUtil.append(GameData.unlockedIds, id);
    }

    /**
     * Removes a positive id that is present; other ids change nothing.
     */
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

    /**
     * Builds a unit for a role id from its model, then sets id, name, facing 0, status 1 and kind
     * 1 and fills it through loadRole. Models ending in .av in any letter case load an animated
     * sprite: a bare name such as "x.av" loads "/role/x.av" with pictures in "/role/pics", while a
     * path such as "/npc/x.av" uses its own directory, "/npc/pics". Returns null for unknown ids
     * or on any exception.
     */
    public static BattleUnit createRole(int id, String teamText)
    {
        try
        {
            BattleUnit unit = null;
            short index;
            if((index = GameData.findRoleIndex(id)) >= 0)
            {
                String model;
                if((model = GameData.roleModels[index]).toLowerCase().endsWith(".av"))
                {
                    AnimatedSprite animatedSprite = new AnimatedSprite();
                    if(model != null && model.indexOf("/") < 0)
                    {
                        animatedSprite.load((new StringBuffer()).append("/role/").append(model).toString(), "/role/pics");
                    } else
                    {
                        String dir = model.substring(0, model.lastIndexOf('/') + 1);
                        animatedSprite.load(model, (new StringBuffer()).append(dir).append("pics").toString());
                    }
                    unit = new BattleUnit(animatedSprite);
                } else
                {
                    // Other models load as one image; a bare name gets the /role/ prefix first.
                    if(model != null && model.indexOf("/") < 0)
                        model = (new StringBuffer()).append("/role/").append(model).toString();
                    unit = new BattleUnit(ImageLoader.load(model));
                }
                unit.setDirection(0);
                unit.id = (short)id;
                unit.name = GameData.roleNames[index];
                unit.status = 1;
                unit.kind = 1;
                GameData.loadRole(unit, teamText);
            }
            return unit;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the index of the first role with this id, or -1 for ids of zero or less, no match,
     * or before loadTextTables has run.
     */
    public static short findRoleIndex(int id)
    {
        short index = -1;
        for(short i = 0; id > 0 && GameData.roleIds != null && i < GameData.roleIds.length; i++)
            if(GameData.roleIds[i] == id)
            {
                index = i;
                break;
            }

        return index;
    }

    /**
     * Returns the index of the first scene with this id, or -1 for ids of zero or less, no match,
     * or before loadGameSettings has run.
     */
    public static short findSceneIndex(int id)
    {
        short index = -1;
        for(short i = 0; id > 0 && GameData.sceneIds != null && i < GameData.sceneIds.length; i++)
            if(GameData.sceneIds[i] == id)
            {
                index = i;
                break;
            }

        return index;
    }

    /**
     * Fills a unit from its role section in team.txt, reading the file here when teamText is null.
     * A role without a section is marked out of the team with moveMode 2. With a section, a saved
     * snapshot wins over the base values; then group skills are granted, equips are padded to
     * eight slots and the snapshot is refreshed. Exceptions are printed.
     */
    public static void loadRole(BattleUnit unit, String teamText)
    {
        try
        {
            if(teamText == null)
                teamText = TextUtil.readText("/bin/team.txt");
            String roleText;
            if((roleText = TextUtil.getSection(teamText, (new StringBuffer()).append("role").append(unit.id).append(":").toString(), (new StringBuffer()).append("role").append(unit.id).append("end").toString())) != null)
            {
                unit.inTeam = true;
                Equipment saved = null;
                if((saved = GameData.findSavedMember(unit.id)) != null)
                {
                    // The snapshot's arrays are taken by reference, so the unit and savedMembers
                    // share them from here on.
                    unit.stats = saved.stats;
                    unit.extraStats = saved.levelUpStats;
                    unit.skills = saved.skills;
                    unit.equips = saved.equips;
                    // Role 1 gets moveMode 1 and every other role gets 2, both here and in the
                    // branch without a snapshot.
                    if(unit.id == 1)
                        unit.moveMode = 1;
                    else
                        unit.moveMode = 2;
                    unit.meridians = saved.meridians;
                } else
                {
                    // baseInfo values fill the start of a statCount-long array, so stats beyond
                    // the listed ones stay 0; the list must not be longer than statCount.
                    int baseInfo[] = TextUtil.getIntList(roleText, "baseInfo:", "end", "=");
                    unit.stats = new int[BattleUnit.statCount];
                    System.arraycopy(baseInfo, 0, unit.stats, 0, baseInfo.length);
                    int growth[] = TextUtil.getIntList(roleText, "lvUPAdd:", "end", "=");
                    // Growth values are optional; without lvUPAdd: the unit keeps its current
                    // extraStats.
                    if(growth != null)
                    {
                        unit.extraStats = new int[BattleUnit.levelUpStatCount];
                        System.arraycopy(growth, 0, unit.extraStats, 0, growth.length);
                    }
                    GameData.loadSkills(unit, TextUtil.getShorts(roleText, "skill"));
                    // Ids in equip: pair with the qualities in equipRank: by position.
                    unit.equips = GameData.buildEquipList(TextUtil.getShortList(roleText, "equip:", "end", "="), TextUtil.getByteList(roleText, "equipRank:", "end", "="));
                    if(unit.id == 1)
                        unit.moveMode = 1;
                    else
                        unit.moveMode = 2;
                    // Each unit gets its own fresh Meridian objects, one per node id, with node
                    // data loaded from the table.
                    Meridian.loadTables();
                    if(Meridian.nodeIds != null)
                    {
                        unit.meridians = new Meridian[Meridian.nodeIds.length];
                        for(int i = 0; i < Meridian.nodeIds.length; i++)
                        {
                            unit.meridians[i] = new Meridian(Meridian.nodeIds[i]);
                            unit.meridians[i].loadNode();
                        }

                    }
                }
                // grant every skill of this role's group that needs no special unlock
                Skill.loadSkillData();
                for(byte i = 0; Skill.skillNames != null && i < Skill.skillNames.length; i++)
                {
                    short skillId = Skill.skillIds[i];
                    short special = Skill.getSpecialValue(skillId);
                    byte group = Skill.getGroup(skillId);
                    // Applies to skills whose special value is 0 and whose group is non-zero;
                    // learnSkill skips any the unit already knows, so reloading a role never
                    // duplicates skills.
                    if(special == 0 && group != 0 && (unit.id == group || ShopScreen.featureSevenUnlocked))
                        GameData.learnSkill(unit, skillId);
                }

                // Padding to eight slots gives every equipment kind a position; a shorter list
                // keeps its items at the front.
                if(unit.equips == null)
                {
                    unit.equips = new EquipData[8];
                } else
                if(unit.equips.length < 8)
                {
                    EquipData padded[] = new EquipData[8];
                    System.arraycopy(unit.equips, 0, padded, 0, unit.equips.length);
                    unit.equips = null;
                    unit.equips = padded;
                }
                // Creates or refreshes the role's snapshot now that stats, skills and equips are
                // settled.
                GameData.syncPartyStats(new BattleUnit[] {
                    unit
                });
            } else
            {
                unit.inTeam = false;
                unit.moveMode = 2;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * createRole returns null for unknown ids or failures, and addPartyMember ignores a null unit.
     */
    private static void loadPartyMember(int id, String teamText)
    {
        GameData.addPartyMember(GameData.createRole(id, teamText), teamText);
    }

    /**
     * Appends a unit unless one with the same id is already in party, loads its role data when it
     * has no stats, prepares it, restarts the leader's trail, places the followers and records the
     * id in partyIds once. Null units are ignored and exceptions are printed.
     */
    public static void addPartyMember(BattleUnit unit, String teamText)
    {
        if(unit == null)
            return;
        try
        {
            boolean found = false;
            for(byte i = 0; GameData.party != null && i < GameData.party.length; i++)
                if(GameData.party[i].id == unit.id)
                {
                    found = true;
                    break;
                }

            if(!found)
            {
                if(GameData.party == null)
                {
                    GameData.party = new BattleUnit[1];
                    GameData.party[GameData.party.length - 1] = unit;
                } else
                {
                    BattleUnit grown[] = new BattleUnit[GameData.party.length + 1];
                    System.arraycopy(GameData.party, 0, grown, 0, GameData.party.length);
                    GameData.party = grown;
                    GameData.party[GameData.party.length - 1] = unit;
                }
            }
            // Units from createRole already have stats through loadRole; other callers may pass a
            // unit that still needs them.
            if(unit.stats == null)
                GameData.loadRole(unit, teamText);
            unit.prepare();
            unit.frozen = false;
            // The leader's trail is created on first use and reset later, so followers start again
            // behind the leader.
            if(GameData.party[0].trail == null)
                GameData.party[0].initTrail();
            else
                GameData.party[0].resetTrail();
            GameData.updateFollowers();
            if(!TextUtil.contains(GameData.partyIds, unit.id))
                GameData.partyIds = TextUtil.append(GameData.partyIds, unit.id);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Saves the member's state to its snapshot, removes it from party keeping the order of the
     * rest, restarts the leader's trail and removes its id from partyIds. Example: removing B from
     * [A,B,C] moves C into slot 1 and shrinks to [A,C]; removing the last member C just drops it.
     * Unknown ids change nothing.
     */
    public static void removePartyMember(short id)
    {
        for(byte i = 0; i < GameData.party.length; i++)
        {
            if(GameData.party[i].id != id)
                continue;
            GameData.syncPartyStats(new BattleUnit[] {
                GameData.party[i]
            });
            BattleUnit unit = GameData.party[i];
            boolean shifted = false;
            // Once the removed unit is passed, each later slot takes its successor and the final
            // slot is set to null, which the shrink below drops.
            for(byte j = 0; GameData.party != null && j < GameData.party.length; j++)
                if(shifted)
                {
                    if(j < GameData.party.length - 1)
                        GameData.party[j] = GameData.party[j + 1];
                    else
                        GameData.party[j] = null;
                } else
                if(GameData.party[j] == unit && j < GameData.party.length - 1)
                {
                    GameData.party[j] = GameData.party[j + 1];
                    shifted = true;
                }

            BattleUnit shrunk[] = new BattleUnit[GameData.party.length - 1];
            System.arraycopy(GameData.party, 0, shrunk, 0, GameData.party.length - 1);
            GameData.party = shrunk;
            // Restarting the leader's trail lines the remaining followers up again.
            GameData.party[0].resetTrail();
            byte k = 0;
            // Removes only the first occurrence of the id in partyIds.
            do
            {
                if(k >= GameData.partyIds.length)
                    break;
                if(GameData.partyIds[k] == unit.id)
                {
                    GameData.partyIds = TextUtil.removeAt(GameData.partyIds, k);
                    break;
                }
                k++;
            } while(true);
            break;
        }

    }

    /**
     * Places follower f (counting from 0 and leaving out the leader) at leader trail entry (f + 1)
     * × trailSpacing and copies that entry's direction; with spacing 7 the first follower uses
     * entry 7 and the second entry 14. The trail must be long enough for the party size.
     */
    public static void updateFollowers()
    {
        int follower = 0;
        short trail[][] = GameData.party[0].trail;
        // each follower takes a position from the leader's trail, trailSpacing entries apart
        for(byte i = 0; trail != null && GameData.party != null && i < GameData.party.length; i++)
            if(i != 0)
            {
                GameData.party[i].x = trail[(follower + 1) * GameData.trailSpacing][0];
                GameData.party[i].y = trail[(follower + 1) * GameData.trailSpacing][1];
                GameData.party[i].setDirection(trail[(follower + 1) * GameData.trailSpacing][2]);
                if(Game.instance != null && Game.instance.frameCounter % GameData.moveInterval == 0)
                    GameData.party[i].advanceFrame(true);
                follower++;
            }

    }

    /**
     * Clears all progress before a new or loaded game. Scene tables are cleared too, so
     * loadGameSettings, guarded by sceneNames, reloads them. A paused scene also resets the
     * sword-fly level to 1 before the pause flag is cleared, and input is turned back on.
     */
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
        GameData.pillExp = 0;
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
        GameScene.entranceIndex = -1;
        GameData.roleActions = null;
        if(GameScene.paused)
        {
            ShopScreen.swordFlyLevel = 1;
            GameScene.paused = false;
        }
        GameScene.inputEnabled = true;
    }

    /**
     * Rounds followDistance / speed up to whole trail entries: distance 20 and speed 3 give 6 with
     * remainder 2, so 7; speed 4 gives exactly 5. speed must be non-zero.
     */
    public static void calcTrailSpacing(byte speed)
    {
        byte steps = (byte)(GameData.followDistance / speed);
        byte remainder;
        if((remainder = (byte)(GameData.followDistance % speed)) > 0)
            GameData.trailSpacing = (byte)(steps + 1);
        else
            GameData.trailSpacing = steps;
    }

    /**
     * For each unit, updates the snapshot with the same roleId or appends a new one when the id is
     * positive; current HP and MP are first capped at their maxima. Snapshots receive references
     * to the unit's arrays. Only newly created snapshots take position and direction here;
     * writeCommonSaveData updates the leader's before saving.
     */
    public static void syncPartyStats(BattleUnit units[])
    {
        boolean found = false;
        for(byte i = 0; units != null && i < units.length; i++)
        {
            byte j = 0;
            found = false;
            do
            {
                if(GameData.savedMembers == null || j >= GameData.savedMembers.length)
                    break;
                if(GameData.savedMembers[j].roleId != units[i].id)
                {
                    j++;
                } else
                {
                    found = true;
                    if(units[i].stats[3] > units[i].getMaxHp())
                        units[i].stats[3] = units[i].getMaxHp();
                    if(units[i].stats[5] > units[i].getMaxMp())
                        units[i].stats[5] = units[i].getMaxMp();
                    GameData.savedMembers[j].stats = units[i].stats;
                    GameData.savedMembers[j].levelUpStats = units[i].extraStats;
                    GameData.savedMembers[j].skills = units[i].skills;
                    GameData.savedMembers[j].equips = units[i].equips;
                    GameData.savedMembers[j].meridians = units[i].meridians;
                    break;
                }
            } while(true);
            // Units with an id of zero or less never get a snapshot.
            if(!found && units[i].id > 0)
            {
                if(GameData.savedMembers == null)
                    GameData.savedMembers = new Equipment[1];
                else
                if(GameData.savedMembers != null)
                {
                    Equipment grown[] = new Equipment[GameData.savedMembers.length + 1];
                    System.arraycopy(GameData.savedMembers, 0, grown, 0, GameData.savedMembers.length);
                    GameData.savedMembers = grown;
                }
                GameData.savedMembers[GameData.savedMembers.length - 1] = new Equipment();
                GameData.savedMembers[GameData.savedMembers.length - 1].roleId = units[i].id;
                if(units[i].stats[3] > units[i].getMaxHp())
                    units[i].stats[3] = units[i].getMaxHp();
                if(units[i].stats[5] > units[i].getMaxMp())
                    units[i].stats[5] = units[i].getMaxMp();
                GameData.savedMembers[GameData.savedMembers.length - 1].stats = units[i].stats;
                GameData.savedMembers[GameData.savedMembers.length - 1].levelUpStats = units[i].extraStats;
                GameData.savedMembers[GameData.savedMembers.length - 1].skills = units[i].skills;
                GameData.savedMembers[GameData.savedMembers.length - 1].equips = units[i].equips;
                GameData.savedMembers[GameData.savedMembers.length - 1].meridians = units[i].meridians;
                GameData.savedMembers[GameData.savedMembers.length - 1].x = units[i].x;
                GameData.savedMembers[GameData.savedMembers.length - 1].y = units[i].y;
                GameData.savedMembers[GameData.savedMembers.length - 1].direction = units[i].direction;
            }
        }

    }

    /**
     * The reverse of syncPartyStats: each snapshot's arrays are assigned to the party unit with
     * the same role id; snapshots without a matching member are skipped.
     */
    public static void applySavedMembers(Equipment saved[])
    {
        for(byte i = 0; saved != null && i < saved.length; i++)
        {
            byte j = 0;
            do
            {
                if(GameData.party == null || j >= GameData.party.length)
                    break;
                if(GameData.party[j].id != saved[i].roleId)
                {
                    j++;
                } else
                {
                    GameData.party[j].stats = saved[i].stats;
                    GameData.party[j].extraStats = saved[i].levelUpStats;
                    GameData.party[j].skills = saved[i].skills;
                    GameData.party[j].equips = saved[i].equips;
                    GameData.party[j].meridians = saved[i].meridians;
                    break;
                }
            } while(true);
        }

    }

    /**
     * Returns the first snapshot with this role id, or null.
     */
    public static Equipment findSavedMember(int roleId)
    {
        for(byte i = 0; GameData.savedMembers != null && i < GameData.savedMembers.length; i++)
            if(GameData.savedMembers[i] != null && GameData.savedMembers[i].roleId == roleId)
                return GameData.savedMembers[i];

        return null;
    }

    /**
     * Reports whether the item is held: where 0 searches the bag and the worn items of roleId, 2
     * only the bag, 1 only the worn items; any other value returns false. The bag search ignores
     * roleId.
     */
    public static boolean hasEquipped(int roleId, int equipId, byte where)
    {
        if(where == 2 || where == 0)
        {
            for(int k = 0; GameData.equipBag != null && k < GameData.equipBag.length; k++)
            {
                for(int l = 0; GameData.equipBag[k] != null && l < GameData.equipBag[k].length; l++)
                    if(GameData.equipBag[k][l] != null && GameData.equipBag[k][l].itemId == equipId)
                        return true;

            }

        }
        if(where != 1 && where != 0)
            return false;
        for(int m = 0; GameData.party != null && m < GameData.party.length; m++)
            if(GameData.party[m] != null && GameData.party[m].id == roleId && GameData.party[m].equips != null)
            {
                EquipData equips[] = GameData.party[m].equips;
                short n = 0;
                while(equips != null && n < equips.length)
                {
                    if(equips[n] != null && equips[n].itemId == equipId)
                        return true;
                    n++;
                }
            }

        return false;
    }

    /**
     * Returns the position of the first skill with skillId, or -1 for a null array or no match.
     */
    public static short findSkillIndex(Skill skills[], int skillId)
    {
        for(short i = 0; skills != null && i < skills.length; i++)
            if(skills[i] != null && skills[i].skillId == skillId)
                return i;

        return -1;
    }

    /**
     * Returns true when any artifact matches the type, is active and belongs to ownerId; false
     * when the artifact list is null.
     */
    public static boolean hasActiveArtifact(int ownerId, byte typeId)
    {
        boolean found = false;
        if(GameData.artifacts != null)
        {
            byte count = (byte)GameData.artifacts.length;
            for(byte i = 0; i < count; i++)
                if(GameData.artifacts[i] != null && GameData.artifacts[i].typeId == typeId && GameData.artifacts[i].active && GameData.artifacts[i].ownerId == ownerId)
                    found = true;

        }
        return found;
    }

    /**
     * Matches on each item's serial rather than its itemId and returns the first found, or null.
     */
    public static EquipData findEquipById(int serial)
    {
        for(int i = 0; GameData.equipBag != null && i < GameData.equipBag.length; i++)
        {
            for(int j = 0; GameData.equipBag[i] != null && j < GameData.equipBag[i].length; j++)
                if(GameData.equipBag[i][j] != null && GameData.equipBag[i][j].serial == serial)
                    return GameData.equipBag[i][j];

        }

        return null;
    }

    /**
     * Sums the row lengths, so null slots inside a row count too.
     */
    public static short countEquipBag()
    {
        short count = 0;
        for(int i = 0; GameData.equipBag != null && i < GameData.equipBag.length; i++)
            if(GameData.equipBag[i] != null)
                count += GameData.equipBag[i].length;

        return count;
    }

    /**
     * Counts bag rows, not total quantity, whose item is in the table and whose category is not 4.
     */
    public static short countUsableItems()
    {
        short count = 0;
        for(short i = 0; GameData.itemBag != null && i < GameData.itemBag.length; i++)
        {
            short index;
            if((index = GameData.findItemIndex(GameData.itemBag[i][0])) >= 0 && GameData.itemCategories[index] != 4)
                count++;
        }

        return count;
    }

    /**
     * Number of material rows, not total quantity; 0 for an empty bag.
     */
    public static short countStuffKinds()
    {
        short count = 0;
        if(GameData.stuffBag != null)
            count += GameData.stuffBag.length;
        return count;
    }

    /**
     * Replaces unit.skills with new Skill objects in list order; a null list leaves the unit's
     * skills as they were.
     */
    private static void loadSkills(BattleUnit unit, short skillIds[])
    {
        if(skillIds != null)
        {
            unit.skills = new Skill[skillIds.length];
            for(byte i = 0; i < skillIds.length; i++)
                unit.skills[i] = new Skill(skillIds[i]);

        }
    }

    /**
     * Pairs ids with qualities by position and returns null for a null id list or lists of
     * different length. Ids of zero or less, or ids missing from the table, leave a null slot so
     * later items keep their positions.
     */
    private static EquipData[] buildEquipList(short ids[], byte qualities[])
    {
        if(ids == null)
            return null;
        if(ids.length != qualities.length)
            return null;
        if(ids != null)
        {
            EquipData equips[] = new EquipData[ids.length];
            for(int i = 0; i < ids.length; i++)
            {
                short index = EquipData.indexOfId(ids[i]);
                if(ids[i] > 0 && index >= 0)
                    equips[i] = new EquipData(ids[i], qualities[i]);
            }

            return equips;
        } else
        {
            return null;
        }
    }

    /**
     * Row i of the text becomes bag row i, that is slot kind i + 1, with each known id created at
     * quality 1; unknown ids leave nulls. The bag always has eight rows, and rows the text lacks
     * stay null.
     */
    private static EquipData[][] buildEquipBag(short rows[][])
    {
        if(rows == null)
            return null;
        byte rowCount;
        EquipData bag[][] = new EquipData[8][];
        rowCount = (byte)rows.length;
        for(int i = 0; i < rowCount; i++)
            if(rows[i] != null)
            {
                byte count = (byte)rows[i].length;
                bag[i] = new EquipData[count];
                for(int j = 0; j < count; j++)
                {
                    short index;
                    if((index = EquipData.indexOfId(rows[i][j])) >= 0)
                        bag[i][j] = new EquipData(rows[i][j], 1);
                }

            }

        return bag;
    }

    /**
     * Shifts entries after index one step left and returns a copy one shorter, so the passed array
     * is altered by the shift. Returns null for a null or single-entry array whatever the index.
     */
    public static EquipData[] removeEquip(EquipData equips[], int index)
    {
        if(equips == null || equips.length == 1)
            return null;
        for(int j = index; j < equips.length - 1; j++)
            equips[j] = equips[j + 1];

        EquipData shrunk[] = new EquipData[equips.length - 1];
        System.arraycopy(equips, 0, shrunk, 0, equips.length - 1);
        return shrunk;
    }

    /**
     * Returns a new array one longer with equip at the end; the passed array is not changed.
     */
    public static EquipData[] appendEquip(EquipData equips[], EquipData equip)
    {
        EquipData grown[];
        if(equips == null)
        {
            grown = new EquipData[1];
            grown[0] = equip;
        } else
        {
            grown = new EquipData[equips.length + 1];
            System.arraycopy(equips, 0, grown, 0, equips.length);
            grown[grown.length - 1] = equip;
        }
        return grown;
    }

    /**
     * Names the slot stores "XD_D_Chit1" through "XD_D_Chit<count>"; a count of zero or less
     * leaves saveSlotNames as it was. Must run before loadSaveSlots, drawSaveSlots and the save
     * methods.
     */
    public static void initSaveSlotNames(int count)
    {
        if(count > 0)
        {
            GameData.saveSlotNames = new String[count];
            for(int i = 0; i < GameData.saveSlotNames.length; i++)
                GameData.saveSlotNames[i] = (new StringBuffer()).append("XD_D_Chit").append(i + 1).toString();

        }
    }

    /**
     * Allocates the per-slot arrays afresh, then reads each slot's header; readSlotInfo fills
     * playTimes and thumbnailPixels while it reads.
     */
    public static void loadSaveSlots()
    {
        GameData.saveSlotInfo = new String[GameData.saveSlotNames.length][];
        GameData.playTimes = new long[GameData.saveSlotNames.length];
        GameData.thumbnailPixels = new int[GameData.saveSlotNames.length][];
        for(int i = 0; i < GameData.saveSlotNames.length; i++)
            GameData.saveSlotInfo[i] = readSlotInfo(i);

    }

    /**
     * Draws one row per slot with a divider, an optional thumbnail and three text lines clipped to
     * a box, and for the selected row a highlight and a horizontal scroll of text too wide for the
     * box. Row height is the larger of the thumbnail height and three text lines; with line height
     * 16 the text needs 48, so rows use the thumbnail's 64.
     */
    public static void drawSaveSlots(Graphics g, int selected, int left, int top, int right)
    {
        int thumbW = 0;
        int rowY = top;
        short thumbH = GameData.thumbHeight;
        short textH = (short)(TextUtil.lineHeight * 3);
        short rowH = thumbH > textH ? thumbH : textH;
        int thumbTaller;
        // When the thumbnail is at least as tall as the text, the text moves down by the offset
        // below; otherwise the thumbnail does. With text 48 and thumbnail 64 the offset is 8 and
        // text starts at rowY + 8.
        if(textH > thumbH)
            thumbTaller = 0;
        else
            thumbTaller = 1;
        // vertical offset that centres the shorter of thumbnail and text block
        byte centerOffset = (byte)(Math.abs(textH - thumbH) >> 1);
        for(byte slot = 0; slot < GameData.saveSlotNames.length; slot++)
        {
            // The current clip is kept so it can be restored after the text box clip below.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            String timeText = "游戏时间：";
            // Before loadSaveSlots has run, play times are null and only the fixed prefix is
            // shown.
            if(GameData.playTimes != null)
                timeText = (new StringBuffer()).append(timeText).append(TextRenderer.formatTime(GameData.playTimes[slot])).toString();
            int x = left + 5;
            int textY = thumbTaller != 1 ? rowY : rowY + centerOffset;
            int textX = x + 5;
            // Every row except the last gets a divider 2 pixels below it, inside the 4-pixel gap
            // between rows.
            if(slot + 1 != GameData.saveSlotNames.length)
                TextRenderer.drawLine(g, x, rowY + rowH + 2, Game.instance.screenWidth - x * 2);
            thumbW = 0;
            int textW = right - left;
            // Without a thumbnail the text box takes the full width between left and right.
            if(GameData.thumbnailPixels != null && GameData.thumbnailPixels[slot] != null)
            {
                thumbW = GameData.thumbWidth;
                textW = (right - left) - thumbW;
                int thumbY = thumbTaller != 1 ? rowY + centerOffset : rowY;
                g.drawRGB(GameData.thumbnailPixels[slot], 0, thumbW, x, thumbY, thumbW, thumbH, true);
                g.setColor(0xf8f4ee);
                g.drawRect(x, thumbY, thumbW - 1, thumbH - 1);
            }
            // Clipping to the text box hides text shifted left by the scroll offset.
            g.setClip(textX + thumbW, rowY, textW, rowH);
            g.setColor(0xf8f4ee);
            String label = (new StringBuffer()).append("记录").append(slot + 1).append(" :").toString();
            short scroll;
            // Only the selected row scrolls; the others draw at offset 0.
            if(selected == slot)
                scroll = GameData.nameScrollOffset;
            else
                scroll = 0;
            g.drawString(label, scroll + thumbW + textX, textY, Graphics.TOP | Graphics.LEFT);
            if(GameData.saveSlotInfo != null && GameData.saveSlotInfo[slot] != null)
            {
                // The first line holds the slot label followed by name and level, the second the
                // date, the third the play time.
                g.drawString((new StringBuffer()).append(GameData.saveSlotInfo[slot][1]).append(" ").append(GameData.saveSlotInfo[slot][2]).toString(), scroll + thumbW + textX + TextUtil.font.stringWidth(label), textY, Graphics.TOP | Graphics.LEFT);
                g.drawString(GameData.saveSlotInfo[slot][0], scroll + thumbW + textX, textY + TextUtil.lineHeight, Graphics.TOP | Graphics.LEFT);
                g.drawString(timeText, scroll + thumbW + textX, textY + (TextUtil.lineHeight << 1), Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(clipX, clipY, clipW, clipH);
            if(selected == slot)
            {
                // The highlight spans 3 pixels above the row and the thumbnail height plus 6.
                GameView.paintHighlight(g, left, rowY - 3, right, thumbH + 6);
                short widest;
                if(GameData.saveSlotInfo != null && GameData.saveSlotInfo[slot] != null)
                {
                    // The scroll uses the widest of the three lines, so all lines move together.
                    short labelW = (short)TextUtil.font.stringWidth((new StringBuffer()).append(label).append(GameData.saveSlotInfo[slot][1]).append(" ").append(GameData.saveSlotInfo[slot][2]).toString());
                    short dateW = (short)TextUtil.font.stringWidth(GameData.saveSlotInfo[slot][0]);
                    short timeW = (short)TextUtil.font.stringWidth(timeText);
                    if(labelW > dateW)
                        widest = labelW;
                    else
                        widest = dateW;
                    if(timeW > widest)
                        widest = timeW;
                    // When the widest line fits, the offset is 0. When it overhangs, the timer
                    // counts to 50 calls, then the offset moves left one pixel per call until the
                    // end fits and the timer restarts; after another 50 calls the offset snaps
                    // back to 0. With widest 150 and box 120 the text scrolls to -30, waits, then
                    // returns.
                    if(widest <= textW)
                        GameData.nameScrollOffset = 0;
                    if(GameData.nameScrollOffset + widest > textW)
                    {
                        if(GameData.scrollTimer < 50)
                            GameData.scrollTimer++;
                        else
                        if(--GameData.nameScrollOffset + widest <= textW)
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
            // Rows are rowH tall with a 4-pixel gap.
            rowY += rowH + 4;
        }

    }

    /**
     * Reads only the header of a slot's first record: date, play time into playTimes, thumbnail
     * pixels into thumbnailPixels, then leader name and level text, returned as {date, name,
     * level}. A missing store, an empty store or any error gives null, and an opened store is
     * closed in the finally block.
     */
    private static String[] readSlotInfo(int slot)
    {
        RecordStore store = null;
        try
        {
            // With create set to false, a missing store throws RecordStoreNotFoundException, which
            // is caught silently below so an empty slot simply yields null.
            store = RecordStore.openRecordStore(GameData.saveSlotNames[slot], false);
            byte data[] = null;
            RecordEnumeration records;
            if((records = store.enumerateRecords(null, null, false)).hasNextElement())
            {
                int id = records.nextRecordId();
                data = store.getRecord(id);
            }
            if(data != null)
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                String date = in.readUTF();
                // playTimes and thumbnailPixels must already be allocated by loadSaveSlots.
                GameData.playTimes[slot] = in.readLong();
                int pixelCount = in.readInt();
                if(pixelCount > 0)
                {
                    GameData.thumbnailPixels[slot] = new int[pixelCount];
                    for(int p = 0; p < GameData.thumbnailPixels[slot].length; p++)
                        GameData.thumbnailPixels[slot][p] = in.readInt();

                }
                String name = in.readUTF();
                String level = in.readUTF();
                return new String[] {
                        date, name, level
                };
            }
        }
        catch(RecordStoreFullException e)
        {
            e.printStackTrace();
            return null;
        }
        catch(RecordStoreNotFoundException e) { }
        catch(RecordStoreException e)
        {
            e.printStackTrace();
            return null;
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            try
            {
                if(store != null)
                    store.closeRecordStore();
            }
            catch(RecordStoreNotOpenException e)
            {
                e.printStackTrace();
            }
            catch(RecordStoreException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Adds the time since the last save to the play time, captures a thumbnail of the map, then
     * stores a header (date, play time, thumbnail, leader name and level) followed by the body
     * from writeCommonSaveData as the slot's only record. saveSlotInfo is updated so the slot list
     * shows the new save without reading it back. Errors are printed.
     */
    public static void writeSaveSlot(int slot)
    {
        try
        {
            Main.self.pauseTime = System.currentTimeMillis();
            // pauseTime - savedTime is the time since the last save or resume; savedTime is then
            // set to now so the next save counts only new time. Example: 60000 ms stored and 30000
            // ms since the last save give 90000.
            GameData.playTimeMillis = Math.abs(Main.self.pauseTime - Main.self.savedTime) + GameData.playTimeMillis;
            GameData.playTimes[slot] = GameData.playTimeMillis;
            Main.self.savedTime = System.currentTimeMillis();
            // Allocated here when loadSaveSlots has not run.
            if(GameData.thumbnailPixels == null)
                GameData.thumbnailPixels = new int[GameData.saveSlotNames.length][];
            GameData.thumbnailPixels[slot] = Game.instance.world.captureMapPixels(GameData.thumbWidth, GameData.thumbHeight, Game.instance.world.mapColor);
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            // Parts are not zero-padded, so 9:05:03 is written as 9:5:3.
            String date = (new StringBuffer()).append(year).append("-").append(month).append("-").append(day).append(" ").append(hour).append(":").append(minute).append(":").append(second).toString();
            byte body[] = writeCommonSaveData();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(date);
            out.writeLong(GameData.playTimeMillis);
            // A pixel count of 0 marks a slot without thumbnail, and readers then skip the pixel
            // loop.
            if(GameData.thumbnailPixels[slot] != null)
            {
                out.writeInt(GameData.thumbnailPixels[slot].length);
                for(int p = 0; p < GameData.thumbnailPixels[slot].length; p++)
                    out.writeInt(GameData.thumbnailPixels[slot][p]);

            } else
            {
                out.writeInt(0);
            }
            String name;
            out.writeUTF(name = GameData.party[0].name);
            String level;
            out.writeUTF(level = (new StringBuffer()).append("LV ").append(GameData.party[0].stats[0]).toString());
            // The body follows the header directly, so readers must consume every header field
            // first.
            out.write(body);
            byte record[] = bytes.toByteArray();
            GameData.writeRecord(GameData.saveSlotNames[slot], record);
            if(GameData.saveSlotInfo == null)
            {
                GameData.saveSlotInfo = new String[GameData.saveSlotNames.length][];
                GameData.saveSlotInfo[slot] = (new String[] {
                    date, name, level
                });
            } else
            {
                GameData.saveSlotInfo[slot] = (new String[] {
                    date, name, level
                });
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads a slot's record, skips the header and restores fields in exactly the order
     * writeCommonSaveData wrote them; fields with a zero count keep their earlier value. Returns
     * false only when there is no record or the outer block fails; a parse error is printed,
     * loaded is still set and true is returned.
     */
    private static boolean readSaveSlot(int slot)
    {
        try
        {
            byte record[];
            if((record = GameData.readRecord(GameData.saveSlotNames[slot])) == null)
                return false;
            try
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                // The date is dropped; the play time becomes the running total for the next save.
                in.readUTF();
                GameData.playTimeMillis = in.readLong();
                int pixelCount = in.readInt();
                if(pixelCount > 0)
                {
                    // Thumbnail pixels are read only to move the stream past them.
                    int pixels[] = new int[pixelCount];
                    for(int p = 0; p < pixels.length; p++)
                        pixels[p] = in.readInt();

                }
                // Leader name and level text are skipped; the party is rebuilt later from partyIds
                // and savedMembers.
                in.readUTF();
                in.readUTF();
                GameData.phase = in.readByte();
                GameData.currentScene = in.readByte();
                // The first byte is read and dropped; the second becomes currentQuest.
                in.readByte(); // currentQuest > 0
                GameData.currentQuest = in.readByte();
                int switchCount;
                if((switchCount = in.readShort()) > 0)
                {
                    GameData.switches = new short[switchCount];
                    for(int p = 0; p < switchCount; p++)
                        GameData.switches[p] = in.readShort();

                }
                int variableCount;
                if((variableCount = in.readShort()) > 0)
                {
                    GameData.variables = new short[variableCount];
                    for(int p = 0; p < variableCount; p++)
                        GameData.variables[p] = in.readShort();

                }
                int timerCount;
                if((timerCount = in.readShort()) > 0)
                {
                    GameData.timers = new short[timerCount];
                    for(int p = 0; p < timerCount; p++)
                        GameData.timers[p] = in.readShort();

                }
                int counterCount;
                if((counterCount = in.readShort()) > 0)
                {
                    GameData.counters = new short[counterCount];
                    for(int p = 0; p < counterCount; p++)
                        GameData.counters[p] = in.readShort();

                }
                int unlockedCount;
                if((unlockedCount = in.readShort()) > 0)
                {
                    GameData.unlockedIds = new int[unlockedCount];
                    for(int p = 0; p < unlockedCount; p++)
                        GameData.unlockedIds[p] = in.readInt();

                }
                int chestCount;
                if((chestCount = in.readShort()) > 0)
                {
                    GameData.openedChests = new short[chestCount];
                    for(int p = 0; p < chestCount; p++)
                        GameData.openedChests[p] = in.readShort();

                }
                int hiddenCount;
                if((hiddenCount = in.readShort()) > 0)
                {
                    GameData.hiddenRoles = new short[hiddenCount];
                    for(int p = 0; p < hiddenCount; p++)
                        GameData.hiddenRoles[p] = in.readShort();

                }
                // Task reads its own block and must consume exactly what Task.save wrote.
                Task.load(in);
                byte partyCount;
                // The party count is a single byte, followed by one byte per role id.
                if((partyCount = in.readByte()) > 0)
                {
                    GameData.partyIds = new byte[partyCount];
                    for(byte p = 0; p < GameData.partyIds.length; p++)
                        GameData.partyIds[p] = in.readByte();

                }
                int itemCount;
                if((itemCount = in.readShort()) > 0)
                {
                    GameData.itemBag = new short[itemCount][2];
                    for(short p = 0; p < GameData.itemBag.length; p++)
                    {
                        GameData.itemBag[p][0] = in.readShort();
                        GameData.itemBag[p][1] = in.readShort();
                    }

                }
                int stuffCount;
                if((stuffCount = in.readShort()) > 0)
                {
                    GameData.stuffBag = new short[stuffCount][2];
                    for(short p = 0; p < GameData.stuffBag.length; p++)
                    {
                        GameData.stuffBag[p][0] = in.readShort();
                        GameData.stuffBag[p][1] = in.readShort();
                    }

                }
                // The bag is rebuilt with eight rows, each starting with a short count of entries.
                GameData.equipBag = new EquipData[8][];
                for(int kind = 0; kind < 8; kind++)
                {
                    int count;
                    if((count = in.readShort()) > 0)
                    {
                        GameData.equipBag[kind] = new EquipData[count];
                        for(int p = 0; p < count; p++)
                        {
                            short id;
                            short index = EquipData.indexOfId(id = in.readShort());
                            // An entry with an id of zero or less, or one missing from the table,
                            // stays null and reads no further fields.
                            if(id > 0 && index >= 0)
                            {
                                GameData.equipBag[kind][p] = new EquipData(id);
                                GameData.equipBag[kind][p].dirty = in.readByte();
                                GameData.equipBag[kind][p].enhanceLevel = in.readByte();
                                GameData.equipBag[kind][p].quality = in.readByte();
                                GameData.equipBag[kind][p].mainStat = in.readShort();
                                GameData.equipBag[kind][p].growthAttack = in.readShort();
                                GameData.equipBag[kind][p].growthDefense = in.readShort();
                                GameData.equipBag[kind][p].growthMaxHp = in.readShort();
                                GameData.equipBag[kind][p].growthMaxMp = in.readShort();
                                GameData.equipBag[kind][p].groupOneBase = in.readShort();
                                GameData.equipBag[kind][p].groupTwoBase = in.readShort();
                                GameData.equipBag[kind][p].groupThreeBase = in.readShort();
                                GameData.equipBag[kind][p].groupFourBase = in.readShort();
                                GameData.equipBag[kind][p].maxHp = in.readShort();
                                GameData.equipBag[kind][p].maxMp = in.readShort();
                                GameData.equipBag[kind][p].speed = in.readShort();
                                GameData.equipBag[kind][p].dodge = in.readShort();
                                GameData.equipBag[kind][p].crit = in.readShort();
                                GameData.equipBag[kind][p].bonusOne = in.readShort();
                                GameData.equipBag[kind][p].bonusTwo = in.readShort();
                                GameData.equipBag[kind][p].bonusThree = in.readShort();
                                GameData.equipBag[kind][p].bonusFour = in.readShort();
                                GameData.equipBag[kind][p].bonusExtraOne = in.readShort();
                                GameData.equipBag[kind][p].bonusExtraTwo = in.readShort();
                                GameData.equipBag[kind][p].bonusExtraThree = in.readShort();
                                GameData.equipBag[kind][p].bonusExtraFour = in.readShort();
                                GameData.equipBag[kind][p].checkRequirements = in.readBoolean();
                            }
                        }

                    }
                }
                int money;
                // A negative stored amount is read as 99999.
                if((money = in.readInt()) < 0)
                    money = 99999;
                GameData.money = money;
                GameScene.inputEnabled = in.readBoolean();
                // Restoring a paused state also sets the sword-fly level to 1.
                if(GameScene.paused = in.readBoolean())
                    ShopScreen.swordFlyLevel = 1;
                GameData.pillExp = in.readShort();
                byte memberCount;
                if((memberCount = in.readByte()) > 0)
                {
                    GameData.savedMembers = new Equipment[memberCount];
                    for(int m = 0; GameData.savedMembers != null && m < GameData.savedMembers.length; m++)
                    {
                        GameData.savedMembers[m] = new Equipment();
                        // Role ids are stored as single bytes, as are the stat and growth counts
                        // that follow.
                        GameData.savedMembers[m].roleId = in.readByte();
                        byte statCount;
                        if((statCount = in.readByte()) > 0)
                        {
                            GameData.savedMembers[m].stats = new int[statCount];
                            for(int p = 0; p < statCount; p++)
                                GameData.savedMembers[m].stats[p] = in.readInt();

                        }
                        byte growthCount;
                        if((growthCount = in.readByte()) > 0)
                        {
                            GameData.savedMembers[m].levelUpStats = new int[growthCount];
                            for(int p = 0; p < growthCount; p++)
                                GameData.savedMembers[m].levelUpStats[p] = in.readInt();

                        }
                        byte skillCount;
                        if((skillCount = in.readByte()) > 0)
                        {
                            GameData.savedMembers[m].skills = new Skill[skillCount];
                            for(int p = 0; p < GameData.savedMembers[m].skills.length; p++)
                            {
                                // Each Skill reads its own fields through readFrom, which must
                                // mirror writeTo.
                                GameData.savedMembers[m].skills[p] = new Skill();
                                GameData.savedMembers[m].skills[p].readFrom(in);
                            }

                        }
                        int equipCount;
                        if((equipCount = in.readShort()) > 0)
                        {
                            GameData.savedMembers[m].equips = new EquipData[equipCount];
                            for(int p = 0; p < GameData.savedMembers[m].equips.length; p++)
                            {
                                short id;
                                short index = EquipData.indexOfId(id = in.readShort());
                                if(id > 0 && index >= 0)
                                {
                                    GameData.savedMembers[m].equips[p] = new EquipData(id);
                                    GameData.savedMembers[m].equips[p].dirty = in.readByte();
                                    GameData.savedMembers[m].equips[p].enhanceLevel = in.readByte();
                                    GameData.savedMembers[m].equips[p].quality = in.readByte();
                                    GameData.savedMembers[m].equips[p].mainStat = in.readShort();
                                    GameData.savedMembers[m].equips[p].growthAttack = in.readShort();
                                    GameData.savedMembers[m].equips[p].growthDefense = in.readShort();
                                    GameData.savedMembers[m].equips[p].growthMaxHp = in.readShort();
                                    GameData.savedMembers[m].equips[p].growthMaxMp = in.readShort();
                                    GameData.savedMembers[m].equips[p].groupOneBase = in.readShort();
                                    GameData.savedMembers[m].equips[p].groupTwoBase = in.readShort();
                                    GameData.savedMembers[m].equips[p].groupThreeBase = in.readShort();
                                    GameData.savedMembers[m].equips[p].groupFourBase = in.readShort();
                                    GameData.savedMembers[m].equips[p].maxHp = in.readShort();
                                    GameData.savedMembers[m].equips[p].maxMp = in.readShort();
                                    GameData.savedMembers[m].equips[p].speed = in.readShort();
                                    GameData.savedMembers[m].equips[p].dodge = in.readShort();
                                    GameData.savedMembers[m].equips[p].crit = in.readShort();
                                    GameData.savedMembers[m].equips[p].bonusOne = in.readShort();
                                    GameData.savedMembers[m].equips[p].bonusTwo = in.readShort();
                                    GameData.savedMembers[m].equips[p].bonusThree = in.readShort();
                                    GameData.savedMembers[m].equips[p].bonusFour = in.readShort();
                                    GameData.savedMembers[m].equips[p].bonusExtraOne = in.readShort();
                                    GameData.savedMembers[m].equips[p].bonusExtraTwo = in.readShort();
                                    GameData.savedMembers[m].equips[p].bonusExtraThree = in.readShort();
                                    GameData.savedMembers[m].equips[p].bonusExtraFour = in.readShort();
                                    GameData.savedMembers[m].equips[p].checkRequirements = in.readBoolean();
                                }
                            }

                        }
                        int meridianCount;
                        if((meridianCount = in.readShort()) > 0)
                        {
                            GameData.savedMembers[m].meridians = new Meridian[meridianCount];
                            for(byte p = 0; p < GameData.savedMembers[m].meridians.length; p++)
                            {
                                short nodeId = in.readShort();
                                // The level comes from the save, and loadNode then fills the
                                // node's other data from the table.
                                GameData.savedMembers[m].meridians[p] = new Meridian(nodeId);
                                GameData.savedMembers[m].meridians[p].level = in.readShort();
                                GameData.savedMembers[m].meridians[p].loadNode();
                            }

                        }
                        GameData.savedMembers[m].x = in.readShort();
                        GameData.savedMembers[m].y = in.readShort();
                        GameData.savedMembers[m].direction = in.readByte();
                    }

                }
                GameData.liveBackScene = in.readShort();
                GameData.liveBackPos = in.readByte();
                int renameCount;
                if((renameCount = in.readShort()) > 0)
                {
                    GameData.roleOverrides = new String[renameCount][];
                    for(short p = 0; p < renameCount; p++)
                    {
                        GameData.roleOverrides[p] = new String[2];
                        GameData.roleOverrides[p][0] = in.readUTF();
                        GameData.roleOverrides[p][1] = in.readUTF();
                        short roleId;
                        short index;
                        // Each override replaces the role's display name, so loadTextTables must
                        // already have filled roleNames.
                        if((index = GameData.findRoleIndex(roleId = TextUtil.parseShort(GameData.roleOverrides[p][0]))) >= 0)
                            GameData.roleNames[index] = GameData.roleOverrides[p][1];
                    }

                }
                // Artifact state, the two flight flags and the role actions follow in the order
                // writeCommonSaveData wrote them.
                Artifact.readAll(in);
                GameScene.flying = in.readBoolean();
                GameScene.swordFlying = in.readBoolean();
                int actionCount;
                if((actionCount = in.readShort()) > 0)
                {
                    GameData.roleActions = new short[actionCount][];
                    for(short p = 0; p < actionCount; p++)
                    {
                        GameData.roleActions[p] = new short[2];
                        GameData.roleActions[p][0] = in.readShort();
                        GameData.roleActions[p][1] = in.readShort();
                    }

                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // Reached even after a parse error in the inner block.
            GameData.loaded = true;
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Serialises the progress into the body of a save record. Each array is written as a count
     * followed by its values, and null is written as count 0; the order of writes here defines the
     * format readSaveSlot reads.
     */
    private static byte[] writeCommonSaveData()
        throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(GameData.phase);
        out.writeByte(GameData.currentScene);
        // A flag byte then the quest value, with 0 written for both when currentQuest is not
        // positive.
        out.writeByte(GameData.currentQuest > 0 ? 1 : 0);
        out.writeByte(GameData.currentQuest > 0 ? GameData.currentQuest : 0);
        int switchCount = GameData.switches != null ? GameData.switches.length : 0;
        out.writeShort(switchCount);
        if(switchCount > 0)
            for(int p = 0; p < GameData.switches.length; p++)
                out.writeShort(GameData.switches[p]);

        int variableCount = GameData.variables != null ? GameData.variables.length : 0;
        out.writeShort(variableCount);
        if(variableCount > 0)
            for(int p = 0; p < GameData.variables.length; p++)
                out.writeShort(GameData.variables[p]);

        int timerCount = GameData.timers != null ? GameData.timers.length : 0;
        out.writeShort(timerCount);
        if(timerCount > 0)
            for(int p = 0; p < timerCount; p++)
                out.writeShort(GameData.timers[p]);

        int counterCount = GameData.counters != null ? GameData.counters.length : 0;
        out.writeShort(counterCount);
        if(counterCount > 0)
            for(int p = 0; p < counterCount; p++)
                out.writeShort(GameData.counters[p]);

        // Unlocked ids are the only flag list written as ints rather than shorts.
        int unlockedCount = GameData.unlockedIds != null ? GameData.unlockedIds.length : 0;
        out.writeShort(unlockedCount);
        if(unlockedCount > 0)
            for(int p = 0; p < unlockedCount; p++)
                out.writeInt(GameData.unlockedIds[p]);

        int chestCount = GameData.openedChests != null ? GameData.openedChests.length : 0;
        out.writeShort(chestCount);
        if(chestCount > 0)
            for(int p = 0; p < chestCount; p++)
                out.writeShort(GameData.openedChests[p]);

        int hiddenCount = GameData.hiddenRoles != null ? GameData.hiddenRoles.length : 0;
        out.writeShort(hiddenCount);
        if(hiddenCount > 0)
            for(int p = 0; p < hiddenCount; p++)
                out.writeShort(GameData.hiddenRoles[p]);

        // Task writes its own block here, read back by Task.load.
        Task.save(out);
        // One byte of length, then the party ids as raw bytes.
        out.writeByte(GameData.partyIds.length);
        out.write(GameData.partyIds);
        int itemCount = GameData.itemBag != null ? GameData.itemBag.length : 0;
        out.writeShort(itemCount);
        if(itemCount > 0)
            for(short p = 0; p < GameData.itemBag.length; p++)
            {
                out.writeShort(GameData.itemBag[p][0]);
                out.writeShort(GameData.itemBag[p][1]);
            }

        int stuffCount = GameData.stuffBag != null ? GameData.stuffBag.length : 0;
        out.writeShort(stuffCount);
        if(stuffCount > 0)
            for(short p = 0; p < GameData.stuffBag.length; p++)
            {
                out.writeShort(GameData.stuffBag[p][0]);
                out.writeShort(GameData.stuffBag[p][1]);
            }

        // All eight equipment rows are written, each a short count then its entries; the detail
        // fields follow only for ids greater than 0.
        for(int kind = 0; kind < 8; kind++)
        {
            int count = GameData.equipBag[kind] != null ? GameData.equipBag[kind].length : 0;
            out.writeShort(count);
            if(count > 0)
                for(int p = 0; p < count; p++)
                {
                    short id = GameData.equipBag[kind][p].itemId;
                    out.writeShort(id);
                    if(id > 0)
                    {
                        out.writeByte(GameData.equipBag[kind][p].dirty);
                        out.writeByte(GameData.equipBag[kind][p].enhanceLevel);
                        out.writeByte(GameData.equipBag[kind][p].quality);
                        out.writeShort(GameData.equipBag[kind][p].mainStat);
                        out.writeShort(GameData.equipBag[kind][p].growthAttack);
                        out.writeShort(GameData.equipBag[kind][p].growthDefense);
                        out.writeShort(GameData.equipBag[kind][p].growthMaxHp);
                        out.writeShort(GameData.equipBag[kind][p].growthMaxMp);
                        out.writeShort(GameData.equipBag[kind][p].groupOneBase);
                        out.writeShort(GameData.equipBag[kind][p].groupTwoBase);
                        out.writeShort(GameData.equipBag[kind][p].groupThreeBase);
                        out.writeShort(GameData.equipBag[kind][p].groupFourBase);
                        out.writeShort(GameData.equipBag[kind][p].maxHp);
                        out.writeShort(GameData.equipBag[kind][p].maxMp);
                        out.writeShort(GameData.equipBag[kind][p].speed);
                        out.writeShort(GameData.equipBag[kind][p].dodge);
                        out.writeShort(GameData.equipBag[kind][p].crit);
                        out.writeShort(GameData.equipBag[kind][p].bonusOne);
                        out.writeShort(GameData.equipBag[kind][p].bonusTwo);
                        out.writeShort(GameData.equipBag[kind][p].bonusThree);
                        out.writeShort(GameData.equipBag[kind][p].bonusFour);
                        out.writeShort(GameData.equipBag[kind][p].bonusExtraOne);
                        out.writeShort(GameData.equipBag[kind][p].bonusExtraTwo);
                        out.writeShort(GameData.equipBag[kind][p].bonusExtraThree);
                        out.writeShort(GameData.equipBag[kind][p].bonusExtraFour);
                        out.writeBoolean(GameData.equipBag[kind][p].checkRequirements);
                    }
                }

        }

        // Negative money is set to 99999 in memory before writing, so the running game sees the
        // change too.
        if(GameData.money < 0)
            GameData.money = 99999;
        out.writeInt(GameData.money);
        out.writeBoolean(GameScene.inputEnabled);
        out.writeBoolean(GameScene.paused);
        out.writeShort(GameData.pillExp);
        // The snapshot count is written as a single byte.
        out.writeByte(GameData.savedMembers != null ? GameData.savedMembers.length : 0);
        for(int m = 0; GameData.savedMembers != null && m < GameData.savedMembers.length; m++)
        {
            out.writeByte(GameData.savedMembers[m].roleId);
            // Stat and growth lengths are bytes and each value an int; a snapshot needs both
            // arrays non-null here.
            out.writeByte(GameData.savedMembers[m].stats.length);
            for(int p = 0; p < GameData.savedMembers[m].stats.length; p++)
                out.writeInt(GameData.savedMembers[m].stats[p]);

            out.writeByte(GameData.savedMembers[m].levelUpStats.length);
            for(int p = 0; p < GameData.savedMembers[m].levelUpStats.length; p++)
                out.writeInt(GameData.savedMembers[m].levelUpStats[p]);

            int skillCount = GameData.savedMembers[m].skills != null ? GameData.savedMembers[m].skills.length : 0;
            out.writeByte(skillCount);
            if(skillCount > 0)
                for(int p = 0; p < GameData.savedMembers[m].skills.length; p++)
                    GameData.savedMembers[m].skills[p].writeTo(out);

            int equipCount = GameData.savedMembers[m].equips != null ? GameData.savedMembers[m].equips.length : 0;
            out.writeShort(equipCount);
            if(equipCount > 0)
            {
                for(int p = 0; p < GameData.savedMembers[m].equips.length; p++)
                {
                    // Empty worn slots are written as id 0 with no fields, keeping slot positions
                    // intact on load.
                    short id = GameData.savedMembers[m].equips[p] != null ? GameData.savedMembers[m].equips[p].itemId : 0;
                    out.writeShort(id);
                    if(id > 0)
                    {
                        out.writeByte(GameData.savedMembers[m].equips[p].dirty);
                        out.writeByte(GameData.savedMembers[m].equips[p].enhanceLevel);
                        out.writeByte(GameData.savedMembers[m].equips[p].quality);
                        out.writeShort(GameData.savedMembers[m].equips[p].mainStat);
                        out.writeShort(GameData.savedMembers[m].equips[p].growthAttack);
                        out.writeShort(GameData.savedMembers[m].equips[p].growthDefense);
                        out.writeShort(GameData.savedMembers[m].equips[p].growthMaxHp);
                        out.writeShort(GameData.savedMembers[m].equips[p].growthMaxMp);
                        out.writeShort(GameData.savedMembers[m].equips[p].groupOneBase);
                        out.writeShort(GameData.savedMembers[m].equips[p].groupTwoBase);
                        out.writeShort(GameData.savedMembers[m].equips[p].groupThreeBase);
                        out.writeShort(GameData.savedMembers[m].equips[p].groupFourBase);
                        out.writeShort(GameData.savedMembers[m].equips[p].maxHp);
                        out.writeShort(GameData.savedMembers[m].equips[p].maxMp);
                        out.writeShort(GameData.savedMembers[m].equips[p].speed);
                        out.writeShort(GameData.savedMembers[m].equips[p].dodge);
                        out.writeShort(GameData.savedMembers[m].equips[p].crit);
                        out.writeShort(GameData.savedMembers[m].equips[p].bonusOne);
                        out.writeShort(GameData.savedMembers[m].equips[p].bonusTwo);
                        out.writeShort(GameData.savedMembers[m].equips[p].bonusThree);
                        out.writeShort(GameData.savedMembers[m].equips[p].bonusFour);
                        out.writeShort(GameData.savedMembers[m].equips[p].bonusExtraOne);
                        out.writeShort(GameData.savedMembers[m].equips[p].bonusExtraTwo);
                        out.writeShort(GameData.savedMembers[m].equips[p].bonusExtraThree);
                        out.writeShort(GameData.savedMembers[m].equips[p].bonusExtraFour);
                        out.writeBoolean(GameData.savedMembers[m].equips[p].checkRequirements);
                    }
                }

            }
            // Each meridian stores only its node id and level; the rest is rebuilt from the node
            // table on load.
            int meridianCount = GameData.savedMembers[m].meridians != null ? GameData.savedMembers[m].meridians.length : 0;
            out.writeShort(meridianCount);
            if(meridianCount > 0)
            {
                for(byte p = 0; p < GameData.savedMembers[m].meridians.length; p++)
                {
                    out.writeShort(GameData.savedMembers[m].meridians[p].nodeId);
                    out.writeShort(GameData.savedMembers[m].meridians[p].level);
                }

            }
            // The leader's snapshot takes its live position and facing before writing; other
            // snapshots keep the values they already hold.
            if(GameData.savedMembers[m].roleId == GameData.party[0].id)
            {
                GameData.savedMembers[m].x = GameData.party[0].x;
                GameData.savedMembers[m].y = GameData.party[0].y;
                GameData.savedMembers[m].direction = GameData.party[0].direction;
            }
            out.writeShort(GameData.savedMembers[m].x);
            out.writeShort(GameData.savedMembers[m].y);
            out.writeByte(GameData.savedMembers[m].direction);
        }

        out.writeShort(GameData.liveBackScene);
        out.writeByte(GameData.liveBackPos);
        int renameCount = GameData.roleOverrides != null ? GameData.roleOverrides.length : 0;
        out.writeShort(renameCount);
        if(renameCount > 0)
        {
            for(int p = 0; p < renameCount; p++)
            {
                out.writeUTF(GameData.roleOverrides[p][0]);
                out.writeUTF(GameData.roleOverrides[p][1]);
            }

        }
        // Artifact writes its own block here, mirrored by Artifact.readAll.
        Artifact.writeAll(out);
        out.writeBoolean(GameScene.flying);
        out.writeBoolean(GameScene.swordFlying);
        int actionCount = GameData.roleActions != null ? GameData.roleActions.length : 0;
        out.writeShort(actionCount);
        if(actionCount > 0)
        {
            for(int p = 0; p < actionCount; p++)
            {
                out.writeShort(GameData.roleActions[p][0]);
                out.writeShort(GameData.roleActions[p][1]);
            }

        }
        return bytes.toByteArray();
    }

    /**
     * Replaces the named store's contents with a single record holding data, creating the store
     * when missing. Errors are printed, and an opened store is closed in the finally block.
     */
    public static void writeRecord(String storeName, byte data[])
    {
        RecordStore store = null;
        try
        {
            // recreate the store so it only ever holds the latest record
            store = RecordStore.openRecordStore(storeName, true);
            store.closeRecordStore();
            RecordStore.deleteRecordStore(storeName);
            store = RecordStore.openRecordStore(storeName, true);
        }
        catch(RecordStoreFullException e)
        {
            e.printStackTrace();
        }
        catch(RecordStoreNotFoundException e) { }
        catch(RecordStoreException e)
        {
            e.printStackTrace();
        }
        try
        {
            // Adds the record and closes the store; the second close in the finally block then
            // raises RecordStoreNotOpenException, which is ignored.
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(store != null)
                    store.closeRecordStore();
            }
            catch(RecordStoreNotOpenException e) { }
            catch(RecordStoreException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the bytes of the first enumerated record of the named store, or null when the store
     * is missing, empty or fails to open; an opened store is closed in the finally block.
     */
    public static byte[] readRecord(String storeName)
    {
        RecordStore store = null;
        try
        {
            byte data[] = null;
            store = RecordStore.openRecordStore(storeName, false);
            if(store != null)
            {
                RecordEnumeration records;
                if((records = store.enumerateRecords(null, null, false)).hasNextElement())
                {
                    int id = records.nextRecordId();
                    data = store.getRecord(id);
                }
            }
            if(data != null)
                return data;
        }
        catch(RecordStoreFullException e)
        {
            e.printStackTrace();
            return null;
        }
        catch(RecordStoreNotFoundException e) { }
        catch(RecordStoreException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            try
            {
                if(store != null)
                    store.closeRecordStore();
            }
            catch(RecordStoreNotOpenException e)
            {
                e.printStackTrace();
            }
            catch(RecordStoreException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the index of the last changeBody row whose first column equals id, or -1 for ids of
     * zero or less or no match.
     */
    public static byte findBodyChangeIndex(int id)
    {
        byte index = -1;
        for(byte i = 0; id > 0 && GameData.bodyChanges != null && i < GameData.bodyChanges.length; i++)
            if(TextUtil.parseByte(GameData.bodyChanges[i][0]) == id)
                index = i;

        return index;
    }

    /**
     * Updates the action stored for code, or appends a new {code, action} pair, so each code
     * appears once.
     */
    public static void setRoleAction(short code, byte action)
    {
        boolean found = false;
        byte index = 0;
        for(byte i = 0; GameData.roleActions != null && i < GameData.roleActions.length; i++)
            if(GameData.roleActions[i][0] == code)
            {
                found = true;
                index = i;
                break;
            }

        if(found)
            GameData.roleActions[index][1] = (short)action;
        else
            GameData.roleActions = TextUtil.append(GameData.roleActions, new short[] {
                code, (short)action
            });
    }


}
