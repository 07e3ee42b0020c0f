/*
 * Loads a tab-separated skill table and a table of specials from one text resource into static
 * parallel arrays, and uses each instance to hold one learned skill's level, target type, cooldown
 * and a set of base and bonus stat values. findIndex turns a skill id into a row index and fills
 * the tables on first use. The formula helpers read that row's coefficient lists to compute
 * damage, support, passive values, buff turns and MP cost for a given level. getDescription and
 * drawSkill combine these results into a one-line summary or a scrolled detail panel, caching
 * wrapped text in static fields that levelUp and the draw code clear. The instance stat getters
 * add base, bonus, group-derived and passive parts, and writeTo and readFrom save and restore the
 * instance fields in one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Skill
{

    /**
     * Leaves skillId at 0, so findIndex returns -1 for this instance and every table-based lookup
     * on it yields zero or default values; maxLevel is set to 3 directly rather than taken from a
     * table row.
     */
    public Skill()
    {
        level = 0;
        maxLevel = 3;
        EquipData.loadData();
    }

    /**
     * Narrows the id to a byte, then copies name, cap, group, target type and cooldown from the
     * matching table row. When no row matches, those fields keep their defaults (null name, zero
     * cap) and level stays 0.
     */
    public Skill(int id)
    {
        skillId = (byte) id;
        level = 0;
        EquipData.loadData();
        loadSkillData();
        short index;
        if((index = findIndex(skillId)) >= 0)
        {
            name = skillNames[index];
            maxLevel = maxLevels[index];
            group = groups[index];
            targetType = targetTypes[index];
            cooldown = cooldowns[index];
        }
    }

    /**
     * Uses >= rather than ==, so a level pushed above the cap (for example by a loaded save) still
     * counts as maxed.
     */
    public final boolean isMaxLevel()
    {
        return level >= maxLevel;
    }

    /**
     * stats[28] is decremented only while it is positive, yet the level rises either way.
     * syncPartyStats then recomputes the unit, and the two cached texts that contain
     * level-dependent values are dropped so drawSkill wraps them again.
     */
    public final void levelUp(BattleUnit bu)
    {
        boolean hasPoint = bu.stats[28] > 0;
        if(hasPoint)
            bu.stats[28]--;
        level++;
        GameData.syncPartyStats(new BattleUnit[] {
            bu
        });
        wrappedEffect = wrappedLevelTip = null;
    }

    /**
     * Parses two sections of the same resource: rows between the skill: and end markers become
     * entries in the parallel skill arrays, and rows between special: and end fill the special
     * arrays. All skill arrays share the row index, so index i in skillNames, valueFormulas,
     * cooldowns and the rest describes the same skill. The whole load is skipped once skillNames
     * is non-null. If the file yields no skill rows, skillNames stays null and the file is read
     * and parsed again on every call.
     */
    public static void loadSkillData()
    {
        if(skillNames == null)
        {
            String fullText = TextUtil.readText("/bin/sk.txt");

            String[][] dataLines = TextUtil.parseTable(fullText, "skill:", "end", null, "\t");
            // extraEffects is sized up front because it is filled by slot, not appended. Rows
            // without that column keep a null slot, which getSpecialValue and getUnlockRequirement
            // test for.
            if(dataLines != null)
                extraEffects = new short[dataLines.length][][];
            // Columns 0 to 11 are required in every row. Columns 12 to 15 are optional and fall
            // back to an empty description, no extra effects, no special and no cooldown.
            for(byte i = 0; dataLines != null && i < dataLines.length; i++)
            {
                skillIds = TextUtil.append(skillIds, TextUtil.parseShort(dataLines[i][0]));
                skillNames = TextUtil.append(skillNames, dataLines[i][1]);
                // Icon info is a comma list; drawSkill reads element 0 as the icon sheet and
                // element 1 as a 1-based frame number.
                iconInfo = TextUtil.append(iconInfo, TextUtil.splitBytes(dataLines[i][2], ","));
                skillKinds = TextUtil.append(skillKinds, TextUtil.parseByte(dataLines[i][3]));// kind
                ranges = TextUtil.append(ranges, TextUtil.parseByte(dataLines[i][4]));// range
                maxLevels = TextUtil.append(maxLevels, TextUtil.parseByte(dataLines[i][5]));// max level
                // Effect types are a comma list. The first byte is the kind (getTypeInfo handles
                // 1, 2 and 3) and the second byte is the subtype read for kinds 2 and 3.
                effectTypes = TextUtil.append(effectTypes, TextUtil.splitBytes(dataLines[i][6], ","));
                groups = TextUtil.append(groups, TextUtil.parseByte(dataLines[i][7]));
                targetTypes = TextUtil.append(targetTypes, TextUtil.parseByte(dataLines[i][8]));
                flags = TextUtil.append(flags, TextUtil.parseByte(dataLines[i][9]));
                // valueFormulas holds the coefficient list for getDamage, getSupportValue,
                // getBuffTurns and getPassiveValue, each of which reads a different number of
                // leading entries; costFormulas feeds getMpCost.
                valueFormulas = TextUtil.append(valueFormulas, TextUtil.splitShorts(dataLines[i][10], ","));
                costFormulas = TextUtil.append(costFormulas, TextUtil.splitShorts(dataLines[i][11], ","));
                descriptions = TextUtil.append(descriptions, dataLines[i].length >= 13 ? dataLines[i][12] : "");
                // A value of "0" in column 13 means no extra effects. Otherwise entries are
                // separated by | and their fields by commas, and the first field acts as a tag
                // (tags 1 and 3 are read elsewhere in this class).
                if(dataLines[i].length >= 14 && !dataLines[i][13].equals("0"))
                    extraEffects[i] = TextUtil.parseShortTable(dataLines[i][13], "|", ",");
                skillSpecialIds = TextUtil.append(skillSpecialIds, dataLines[i].length >= 15 ? TextUtil.parseByte(dataLines[i][14]) : 0);
                cooldowns = TextUtil.append(cooldowns, dataLines[i].length >= 16 ? TextUtil.parseByte(dataLines[i][15]) : 0);
            }

            // The special section is parsed from the text already read, so the resource is loaded
            // only once. Its rows are matched later by findSpecialIndex using the special id from
            // column 14 of a skill row.
            dataLines = TextUtil.parseTable(fullText, "special:", "end", null, "\t");
            for(byte i = 0; dataLines != null && i < dataLines.length; i++)
            {
                specialIds = TextUtil.append(specialIds, TextUtil.parseShort(dataLines[i][0]));
                specialNames = TextUtil.append(specialNames, dataLines[i][1]);
                specialDescs = TextUtil.append(specialDescs, dataLines[i][2]);
                specialTips = TextUtil.append(specialTips, dataLines[i][3]);
                specialRanges = TextUtil.append(specialRanges, TextUtil.splitShorts(dataLines[i][4], ","));
                specialParams = TextUtil.append(specialParams, TextUtil.splitShorts(dataLines[i][5], ","));
            }
        }
    }

    /**
     * Linear search that returns the row of the first matching id. It returns -1 when the id is
     * zero or negative, the tables are empty, or no row matches. Because it calls loadSkillData
     * first, it is the usual entry point that fills the tables on demand.
     */
    public static short findIndex(short skillId)
    {
        loadSkillData();
        short index = -1;
        for(byte i = 0; skillId > 0 && skillIds != null && i < skillIds.length; i++)
            if(skillIds[i] == skillId)
            {
                index = i;
                break;
            }

        return index;
    }

    /**
     * Loads only when specialIds is null. If the skill section is already loaded but no special
     * rows exist, specialIds stays null, loadSkillData returns at once, and every lookup yields
     * -1.
     */
    public static short findSpecialIndex(int specialId)
    {
        if(specialIds == null)
            loadSkillData();
        short index = -1;
        for(byte i = 0; specialId > 0 && specialIds != null && i < specialIds.length; i++)
            if(specialIds[i] == specialId)
            {
                index = i;
                break;
            }

        return index;
    }

    /**
     * Builds a comma-joined summary from this instance's name, level, target type and cooldown
     * plus table-derived values. When the id has no row, only the name, level, max-level marker
     * and target type are appended. Kind 1 adds damage against current attack. Kind 2 subtypes 1
     * to 4 add the support value, and subtypes 3 and 4 also add buff turns. Kind 3 subtypes 1 to 4
     * add the passive value. MP cost is appended only for kinds 1 and 2.
     */
    public final String getDescription(BattleUnit bu)
    {
        StringBuffer desc = new StringBuffer();
        byte type = 0;
        short index = findIndex(skillId);
        desc.append(name + level + "\u7ea7");
        if(isMaxLevel())
            desc.append(",\u5df2\u8fbe\u9876\u7ea7");
        // Target types 1 and 2 each append their own label; any other value adds nothing.
        if(targetType == 1)
            desc.append(",\u5355\u4f53");
        else
        if(targetType == 2)
            desc.append(",\u5168\u4f53");
        if(index < 0)
            return desc.toString();
        // The kind is kept in type so the MP cost check at the end can reuse it. It stays 0 for
        // unhandled kinds, which then add no value text.
        if((type = getTypeInfo(skillId)[0]) == 1)
        {
            desc.append(", " + BattleUnit.ATTR_NAMES[2] + getDamage(bu, skillId, level, (byte) 1));
        } else
        if(type == 2)
        {
            byte subType;
            if((subType = getTypeInfo(skillId)[1]) == 1)
                desc.append(",\u52a0 " + BattleUnit.ATTR_NAMES[0] + getSupportValue(bu, skillId, level));
            else
            if(subType == 2)
                desc.append(",\u52a0 " + BattleUnit.ATTR_NAMES[1] + getSupportValue(bu, skillId, level));
            else
            if(subType == 3)
            {
                desc.append(",\u52a0 " + BattleUnit.ATTR_NAMES[2] + getSupportValue(bu, skillId, level));
                byte times;
                if((times = getBuffTurns(skillId, level)) > 0)
                    desc.append(",\u6301\u7eed" + times + "\u56de\u5408");
            } else
            if(subType == 4)
            {
                desc.append(",\u52a0 " + BattleUnit.ATTR_NAMES[3] + getSupportValue(bu, skillId, level));
                byte times;
                if((times = getBuffTurns(skillId, level)) > 0)
                    desc.append(",\u6301\u7eed" + times + "\u56de\u5408");
            }
        } else
        if(type == 3)
        {
            byte subType;
            if((subType = getTypeInfo(skillId)[1]) == 1)
                desc.append(",\u52a0 " + BattleUnit.ATTR_NAMES[2] + getPassiveValue(skillId, level));
            else
            if(subType == 2)
                desc.append(",\u52a0 " + BattleUnit.ATTR_NAMES[3] + getPassiveValue(skillId, level));
            else
            if(subType == 3)
                desc.append(",\u52a0" + BattleUnit.ATTR_NAMES[0] + "\u4e0a\u9650 " + getPassiveValue(skillId, level));
            else
            if(subType == 4)
                desc.append(",\u52a0" + BattleUnit.ATTR_NAMES[1] + "\u4e0a\u9650 " + getPassiveValue(skillId, level));
        }
        // This reads the instance cooldown, which resetPoints restores from the table.
        if(cooldown > 0)
            desc.append(",\u51b7\u5374" + cooldown + "\u56de\u5408");
        byte specialId;
        short specialPos;
        // A special name is added only when the row names a positive special id that also exists
        // in the special table.
        if((specialId = skillSpecialIds[index]) > 0 && (specialPos = findSpecialIndex(specialId)) >= 0)
            desc.append(",\u7279\u6548\uff1a " + specialNames[specialPos]);
        if(type == 1 || type == 2)
            desc.append(",\u6d88\u8017 " + BattleUnit.ATTR_NAMES[1] + getMpCost(bu, skillId, level, (byte) 1));
        return desc.toString();
    }

    /**
     * Cost is a flat part, plus a per-level part, plus a percentage of a base value: c0 + c1*level
     * + (c2 + c3*level)*base/100. Mode 1 uses the unit's max MP and then subtracts the percentage
     * returned by Artifact.totalSkillCostReduction. Mode 2 uses combat.stats[3] without reduction,
     * and any other mode uses base 0. With {5, 2, 10, 1}, level 3 and base 200: 5 + 6 + 13*200/100
     * = 37, and a 10 percent reduction removes 37*10/100 = 3, giving 34. Rows with fewer than four
     * coefficients, or unknown ids, cost 0.
     */
    public static int getMpCost(BattleUnit bu, short skillId, byte level, byte mode)
    {
        short index = findIndex(skillId);
        int cost = 0;
        if(index >= 0)
            if(costFormulas[index].length >= 4)
            {
                int base = 0;
                if(mode == 1)
                    base = bu.getMaxMp();
                else
                if(mode == 2)
                    base = bu.combat.stats[3];
                cost += costFormulas[index][0];
                cost += costFormulas[index][1] * level;
                cost += (costFormulas[index][2] + costFormulas[index][3] * level) * base / 100;
                if(mode == 1)
                    cost -= (cost * Artifact.totalSkillCostReduction(bu.id)) / 100;
            }
        return cost;
    }

    /**
     * Same shape as getMpCost but on valueFormulas: v0 + v1*level + (v2 + v3*level)*base/100. Mode
     * 1 takes the unit's current attack and mode 2 takes combat.stats[4]. With {10, 5, 50, 10},
     * level 2 and base 120: 10 + 10 + 70*120/100 = 104. Integer division truncates the percentage
     * term.
     */
    public static int getDamage(BattleUnit bu, short skillId, byte level, byte mode)
    {
        short index = findIndex(skillId);
        int damage = 0;
        if(index >= 0)
            if(valueFormulas[index].length >= 4)
            {
                int base = 0;
                if(mode == 1)
                    base = bu.getAttackCurrent();
                else
                if(mode == 2)
                    base = bu.combat.stats[4];
                damage += valueFormulas[index][0];
                damage += valueFormulas[index][1] * level;
                damage += (valueFormulas[index][2] + valueFormulas[index][3] * level) * base / 100;
            }
        return damage;
    }

    /**
     * Adds a flat part, a per-level part, a percentage of the unit's max HP, and current attack
     * divided by the fifth coefficient. With {0, 4, 5, 1, 10}, level 2, max HP 300 and attack 55:
     * 0 + 8 + 7*300/100 + 55/10 = 8 + 21 + 5 = 34. The fifth coefficient is a divisor, so the data
     * must keep it non-zero.
     */
    public static int getSupportValue(BattleUnit bu, short skillId, byte level)
    {
        short index = findIndex(skillId);
        int value = 0;
        if(index >= 0)
            if(valueFormulas[index].length >= 5)
            {
                value += valueFormulas[index][0];
                value += valueFormulas[index][1] * level;
                value += ((valueFormulas[index][2] + valueFormulas[index][3] * level) * bu.getMaxHp()) / 100;
                value += bu.getAttackCurrent() / valueFormulas[index][4];
            }
        return value;
    }

    /**
     * Turns are the sixth coefficient plus one per full step of the seventh. With 2 and 3 at level
     * 7 the result is 2 + 7/3 = 4. The compound assignment narrows the sum to a byte, and rows
     * shorter than seven entries give 0.
     */
    public static byte getBuffTurns(short skillId, byte level)
    {
        short index = findIndex(skillId);
        byte turns = 0;
        if(index >= 0)
            if(valueFormulas[index].length >= 7)
                turns += valueFormulas[index][5] + level / valueFormulas[index][6];
        return turns;
    }

    /**
     * A quadratic in level that does not depend on any unit: v0 + v1*level + v2*level*level. With
     * {3, 2, 1} at level 4 the result is 3 + 8 + 16 = 27.
     */
    private static int getPassiveValue(short skillId, byte level)
    {
        short index = findIndex(skillId);
        int value = 0;
        if(index >= 0)
            if(valueFormulas[index].length >= 3)
            {
                value += valueFormulas[index][0];
                value += valueFormulas[index][1] * level;
                value += valueFormulas[index][2] * level * level;
            }
        return value;
    }

    /**
     * Returns {kind, subtype}: {1, 0} for kind 1, the stored effect-type array itself for kinds 2
     * and 3, and a fresh {0, 0} otherwise. The kind 2 and 3 result shares the table's array, so
     * callers must treat it as read-only.
     */
    public static byte[] getTypeInfo(short skillId)
    {
        byte types[] =
        {
            0, 0
        };
        short index;
        if((index = findIndex(skillId)) >= 0)
            if(effectTypes[index][0] == 1)
                types = (new byte[] {
                    effectTypes[index][0], 0
                });
            else
            if(effectTypes[index][0] == 2 || effectTypes[index][0] == 3)
                types = effectTypes[index];
        return types;
    }

    /**
     * Finds the row of the static nodes table whose first column equals the id and returns its
     * other two columns as a new two-element array. Returns null when no row has that id.
     */
    public static short[] getPositionOf(int id)
    {
        short result[] = null;
        if(nodes != null)
        {
            for(byte i = 0; i < nodes.length; i++)
                if(nodes[i][0] == id)
                {
                    result = (new short[] {
                        nodes[i][1], nodes[i][2]
                    });
                    break;
                }
        }
        return result;
    }

    /**
     * Scans the skill's extra-effect entries for the first one tagged 1 and returns its second
     * field, which drawSkill treats as an item id. Returns 0 when the skill is unknown, has no
     * extra effects, or has no tag-1 entry.
     */
    public static short getSpecialValue(short skillId)
    {
        short value = 0;
        loadSkillData();
        short index;
        if(extraEffects != null)
            if((index = findIndex(skillId)) >= 0)
                if(extraEffects[index] != null)
                {
                    for(byte i = 0; i < extraEffects[index].length; i++)
                        if(extraEffects[index][i] != null && extraEffects[index][i].length >= 2 && extraEffects[index][i][0] == 1)
                        {
                            value = extraEffects[index][i][1];
                            break;
                        }

                }
        return value;
    }

    /**
     * Finds the first extra-effect entry tagged 3 and returns its next two fields as {required
     * skill id, required level}. null means the skill has no such requirement.
     */
    public static short[] getUnlockRequirement(short skillId)
    {
        short requirement[] = null;
        short index;
        loadSkillData();
        if(extraEffects != null)
            if((index = findIndex(skillId)) >= 0)
                if(extraEffects[index] != null)
                {
                    for(byte i = 0; i < extraEffects[index].length; i++)
                        if(extraEffects[index][i] != null && extraEffects[index][i].length >= 2 && extraEffects[index][i][0] == 3)
                        {
                            requirement = new short[2];
                            requirement[0] = extraEffects[index][i][1];
                            requirement[1] = extraEffects[index][i][2];
                            break;
                        }

                }
        return requirement;
    }

    /**
     * Returns the table group for an id, or 0 when the id has no row.
     */
    public static byte getGroup(short skillId)
    {
        short index;
        if((index = findIndex(skillId)) >= 0)
            return groups[index];
        else
            return 0;
    }

    /**
     * True when the skill has no tag-3 requirement. Otherwise the unit must already hold the
     * required skill at a level no lower than the required one. With requirement {4, 3}, a unit
     * holding skill 4 at level 2 gets false, and so does a unit without skill 4.
     */
    public static boolean canLearn(BattleUnit bu, short skillId)
    {
        boolean canLearn = true;
        short requirement[] = getUnlockRequirement(skillId);
        if(requirement != null)
        {
            short index;
            if((index = GameData.findSkillIndex(bu.skills, requirement[0])) == -1)
                canLearn = false;
            else
            if(index >= 0 && bu.skills[index].level < requirement[1])
                canLearn = false;
        }
        return canLearn;
    }

    /**
     * Describes the unit's standing on the required skill: one fixed text when the skill is not
     * held, otherwise a text containing its current level. It reads requirement[0]
     * unconditionally, so it needs a skill whose getUnlockRequirement is non-null. drawSkill
     * ensures this by calling it only when canLearn is false.
     */
    public static String getRequirementText(BattleUnit bu, short skillId)
    {
        String desc = "";
        short requirement[] = getUnlockRequirement(skillId);
        short index;
        if((index = GameData.findSkillIndex(bu.skills, requirement[0])) == -1)
            desc = "\u5c1a\u672a\u5b66\u4e60";
        else
        if(index >= 0)
            desc = "\u4e3a" + bu.skills[index].level + "\u7ea7";
        return desc;
    }

    // Draws the skill detail panel and returns the height it takes up.
    public static short drawSkill(Graphics g, BattleUnit bu, short skillId, int x, int y, int width)
    {
        // The requirement is fetched before the index check because the upgrade section near the
        // end uses it to name the required skill. Heights below are offsets from y, and each
        // section adds its height whether or not it was drawn. Meridian.isInView only decides
        // whether to paint, so the returned total is the same at any scroll position.
        short requirement[] = getUnlockRequirement(skillId);
        short index;
        if((index = findIndex(skillId)) < 0)
            return 0;
        // level stays 0 when the unit has not learned the skill, so the value previews compare
        // level 0 with level 1.
        byte iconSheet = iconInfo[index][0];
        byte level = 0;
        short height = 0;
        short learned = GameData.findSkillIndex(bu.skills, skillId);
        if(learned >= 0)
            level = bu.skills[learned].level;
        short textHeight = TextUtil.lineHeight;
        byte iconHeight = EquipData.getIconSize(iconSheet)[1];
        // The first row is as tall as the larger of the icon and a text line.
        byte rowHeight = (byte)((textHeight <= iconHeight )? iconHeight:textHeight);
        if(Meridian.isInView(height, rowHeight))
        {
            Image icon;
            // The coloured icon appears only for a learned skill whose requirement is met;
            // otherwise the menu view's grey icon image is drawn.
            if(learned != -1 && canLearn(bu, skillId))
                icon = EquipData.getIcon(iconSheet);
            else
                icon = Game.instance.world.menuView.greyIcons;
            byte iconWidth = EquipData.getIconSize(iconSheet)[0];
            // Frame numbers in iconInfo are 1-based, hence the minus one. The vertical offset
            // centres the icon on a text line.
            TextRenderer.drawFrame(g, icon, iconWidth, iconHeight, (byte)(iconInfo[index][1] - 1), x, y + (TextUtil.lineHeight - iconHeight) / 2, Graphics.TOP | Graphics.LEFT, 0);
            StringBuffer text = new StringBuffer();
            text.append(skillNames[index]);
            if(learned >= 0)
            {
                text.append(level + "\u7ea7");
                // Kind 3 gets no target label. A learned skill uses its own targetType and an
                // unlearned one uses the table value; anything other than 1 gets the second label.
                if(getTypeInfo(skillId)[0] != 3)
                    text.append(bu.skills[learned].targetType != 1 ? "\u5168\u4f53" : "\u5355\u4f53");
            } else
            {
                if(getTypeInfo(skillId)[0] != 3)
                    text.append(targetTypes[index] != 1 ? "\u5168\u4f53" : "\u5355\u4f53");
            }
            TextRenderer.drawOutlinedString(g, text.toString(), x + iconWidth, y, 0xffe25c, 0xee7217, Graphics.TOP | Graphics.LEFT);
        }
        height += rowHeight;
        // The wrapped description is cached in a static field shared by every skill, and nothing
        // in this class clears it. It must be set to null before a different skill is shown, or
        // the old lines are reused.
        if(wrappedDesc == null)
            wrappedDesc = TextUtil.wrapText(descriptions[index], width);
        if(wrappedDesc != null)
        {
            g.setColor(0x373737);
            for(byte i = 0; i < wrappedDesc.length; i++)
            {
                if(Meridian.isInView(height, TextUtil.lineHeight))
                    g.drawString(wrappedDesc[i], x, y + height, Graphics.TOP | Graphics.LEFT);
                height += TextUtil.lineHeight;
            }
        }
        // A 3-pixel gap, then an 8-pixel band holding a separator inset 8 pixels on each side.
        height += 3;
        if(Meridian.isInView(height, 8))
        {
            TextRenderer.drawLine(g, x + 8, y + height, width - 16);
        }
        height += 8;
        GameData.labelSheet = TextRenderer.loadImage(GameData.labelSheet, "/sys/s_w11.png");
        TextRenderer.loadNumberImages(2);
        // Value rows use the label height plus 2 when the label sheet is available, otherwise one
        // text line. The height is raised to the arrow image's height if that is taller.
        iconHeight = (byte)TextUtil.lineHeight;
        if(GameData.labelSheet != null)
            iconHeight = (byte)(GameData.labelHeight + 2);
        if(Meridian.arrowImage != null && iconHeight < Meridian.arrowImage.getHeight())
            iconHeight = (byte)Meridian.arrowImage.getHeight();
        // Each kind picks a value pair and a label set: damage for kind 1, support for kind 2,
        // passive for kind 3, always comparing the current level with the next. Subtype 5 of kind
        // 2 reuses label set 0. An unhandled kind or subtype leaves labelIds null, and the value
        // row is skipped entirely.
        byte type = getTypeInfo(skillId)[0];
        int cost = 0;
        int nextCost = 0;
        int value = 0;
        int nextValue = 0;
        short labelIds[] = null;
        if(type == 1)
        {
            value = getDamage(bu, skillId, level, (byte) 1);
            nextValue = getDamage(bu, skillId, (byte)(level + 1), (byte) 1);
            labelIds = BattleUnit.ATTR_TEXT_IDS[2];
        } else
        if(type == 2)
        {
            byte subType = getTypeInfo(skillId)[1];
            value = getSupportValue(bu, skillId, level);
            nextValue = getSupportValue(bu, skillId, (byte)(level + 1));
            if(subType == 1)
                labelIds = BattleUnit.ATTR_TEXT_IDS[0];
            else if(subType == 2)
                labelIds = BattleUnit.ATTR_TEXT_IDS[1];
            else
            if(subType == 3)
                labelIds = BattleUnit.ATTR_TEXT_IDS[2];
            else
            if(subType == 4)
                labelIds = BattleUnit.ATTR_TEXT_IDS[3];
            else
            if(subType == 5)
                labelIds = BattleUnit.ATTR_TEXT_IDS[0];
        } else
        if(type == 3)
        {
            byte subType = getTypeInfo(skillId)[1];
            value = getPassiveValue(skillId, level);
            nextValue = getPassiveValue(skillId, (byte)(level + 1));
            if(subType == 1)
                labelIds = BattleUnit.ATTR_TEXT_IDS[2];
            else
            if(subType == 2)
                labelIds = BattleUnit.ATTR_TEXT_IDS[3];
            else
            if(subType == 3)
                labelIds = BattleUnit.ATTR_TEXT_IDS[0];
            else
            if(subType == 4)
                labelIds = BattleUnit.ATTR_TEXT_IDS[1];
            else
            if(subType == 5)
                labelIds = BattleUnit.ATTR_TEXT_IDS[6];
        }
        if(GameData.labelSheet != null && labelIds != null && Meridian.isInView(height, iconHeight))
        {
            Meridian.drawValueChange(g, TextRenderer.digitSheet2, TextRenderer.digitWidth2, TextRenderer.digitHeight2, value, nextValue, x, y + height, GameData.labelSheet, GameData.labelWidth, GameData.labelHeight, labelIds, null, 4);
        }
        // The row's height is reserved whenever there is a label set, even if the sheet failed to
        // load and nothing was drawn.
        if(labelIds != null)
            height += iconHeight;
        // Only kinds 1 and 2 show an MP cost row. The costs are computed only when the row is
        // visible, but the height is always added.
        if(type == 1 || type == 2)
        {
            if(Meridian.isInView(height, iconHeight))
            {
                cost = getMpCost(bu, skillId, level, (byte) 1);
                nextCost = getMpCost(bu, skillId, (byte)(level + 1), (byte) 1);
                if(GameData.labelSheet != null)
                    Meridian.drawValueChange(g, TextRenderer.digitSheet2, TextRenderer.digitWidth2, TextRenderer.digitHeight2, cost, nextCost, x, y + height, GameData.labelSheet, GameData.labelWidth, GameData.labelHeight, new short[]                                {
                        17, 18, 27, 28
                    }, null, 4);
            }
            height += iconHeight;
        }
        // Buff turns, cooldown and special name are joined with | so wrapText can break lines at
        // those points.
        StringBuffer effectText = new StringBuffer();
        byte subType;
        if(type == 2 && ((subType = getTypeInfo(skillId)[1]) == 3 || subType == 4))
        {
            byte times;
            if((times = getBuffTurns(skillId, level)) > 0)
                effectText.append("\u6301\u7eed" + times + "\u56de\u5408");
        }
        // An unlearned skill shows the table cooldown, a learned one its own cooldown field.
        if(learned < 0)
        {
            if(cooldowns[index] > 0)
                effectText.append("|\u51b7\u5374" + cooldowns[index] + "\u56de\u5408");
        } else
        if(bu.skills[learned].cooldown > 0)
            effectText.append("|\u51b7\u5374" + bu.skills[learned].cooldown + "\u56de\u5408");
        // A special name is appended only for a positive id that exists in the special table,
        // matching getDescription.
        byte specialId = skillSpecialIds[index];
        short specialPos;
        if(specialId > 0 && (specialPos = findSpecialIndex(specialId)) >= 0)
            effectText.append("|\u7279\u6548\uff1a" + specialNames[specialPos]);
        if(effectText.length() > 0)
        {
            // Cached like the description. levelUp clears it because the buff turns depend on
            // level.
            if(wrappedEffect == null)
                wrappedEffect = TextUtil.wrapText(effectText.toString(), "|", width);
            if(wrappedEffect != null)
            {
                g.setColor(0x373737);
                for(byte i = 0; i < wrappedEffect.length; i++)
                {
                    if(Meridian.isInView(height, TextUtil.lineHeight))
                        g.drawString(wrappedEffect[i], x, y + height, Graphics.TOP | Graphics.LEFT);
                    height += TextUtil.lineHeight;
                }
            }
        }
        // An unlearned skill may list an item needed to learn it: the tag-1 extra-effect value is
        // looked up as an item id, and the text marks whether the bag holds at least one. Once the
        // skill is learned this cached text is dropped.
        if(learned < 0)
        {
            short itemId;
            if((itemId = getSpecialValue(skillId)) > 0)
            {
                short itemIndex;
                if((itemIndex = GameData.findItemIndex(itemId)) >= 0)
                {
                    if(wrappedRequirement == null)
                        wrappedRequirement = TextUtil.wrapText("\u5b66\u4e60\u9700\uff1a" + GameData.itemNames[itemIndex] + (GameData.countItemInBag(itemId) > 0 ? "\uff08\u6709\uff09" : "\uff08\u65e0\uff09"), width);
                    if(wrappedRequirement != null)
                    {
                        g.setColor(0x373737);
                        for(byte i = 0; i < wrappedRequirement.length; i++)
                        {
                            if(Meridian.isInView(height, TextUtil.lineHeight))
                                g.drawString(wrappedRequirement[i], x, y + height, Graphics.TOP | Graphics.LEFT);
                            height += TextUtil.lineHeight;
                        }

                    }
                }
            }
        }else
        {
            wrappedRequirement = null;
        }
        // For a learned skill one of two texts is drawn. When canLearn is false it is the unmet
        // requirement: the required skill's name, the required level and the unit's current
        // standing. When canLearn is true it is the level tip, and the requirement cache is
        // cleared.
        if(learned >= 0)
        {
            if(canLearn(bu, skillId))
            {
                wrappedUpgrade = null;
            }
            else
            {
                if(wrappedUpgrade == null && requirement != null)
                    wrappedUpgrade = TextUtil.wrapText("\u5347\u7ea7\uff0c\u9700\u6280\u80fd\u201c" + skillNames[findIndex(requirement[0])] + "\u201d\u8fbe\uff1a" + requirement[1] + "\u7ea7\uff08\u76ee\u524d\u6b64\u6280\u80fd" + getRequirementText(bu, skillId) + "\uff09", width);
                if(wrappedUpgrade != null)
                {
                    g.setColor(0x373737);
                    for(byte i = 0; i < wrappedUpgrade.length; i++)
                    {
                        if(Meridian.isInView(height, TextUtil.lineHeight))
                            g.drawString(wrappedUpgrade[i], x, y + height, Graphics.TOP | Graphics.LEFT);
                        height += TextUtil.lineHeight;
                    }
                }
            }
            // The level tip has three forms. Below the cap it names the next level and the unit's
            // current stats[28] count. At the cap, caps of 6 and 24 get one text and every other
            // cap gets another.
            if(learned >= 0 && canLearn(bu, skillId))
            {
                if(wrappedLevelTip == null)
                {
                    if(!bu.skills[learned].isMaxLevel())
                        wrappedLevelTip = TextUtil.wrapText("\u5347\u5230" + (bu.skills[learned].level + 1) + "\u7ea7\u97001\u4e2a\u6280\u80fd\u70b9\uff08\u5f53\u524d\u6280\u80fd\u70b9" + bu.stats[28] + "\u70b9\uff09", width);
                    else
                    if(bu.skills[learned].maxLevel == 6 || bu.skills[learned].maxLevel == 24)
                        wrappedLevelTip = TextUtil.wrapText("\u8fbe\u5230\u6700\u9ad8\u7b49\u7ea7", width);
                    else
                        wrappedLevelTip = TextUtil.wrapText("\u8fbe\u5230\u7b49\u7ea7\u9650\u5236\uff0c\u4f7f\u7528\u7edd\u6280\u4e39\u53ef\u7a81\u7834\u9650\u5236", width);
                }
                if(wrappedLevelTip != null)
                {
                    g.setColor(0x373737);
                    for(byte i = 0; i < wrappedLevelTip.length; i++)
                    {
                        if(Meridian.isInView(height, TextUtil.lineHeight))
                            g.drawString(wrappedLevelTip[i], x, y + height, Graphics.TOP | Graphics.LEFT);
                        height += TextUtil.lineHeight;
                    }
                }
            }
        }
        return height;
    }

    /**
     * Each group total is the stored base plus its bonus, narrowed to a short; the stat getters
     * below scale these totals.
     */
    public final short getGroupOneTotal()
    {
        return (short)(baseGroupOne + groupOneBonus);
    }

    public final short getGroupTwoTotal()
    {
        return (short)(baseGroupTwo + groupTwoBonus);
    }

    public final short getGroupThreeTotal()
    {
        return (short)(baseGroupThree + groupThreeBonus);
    }

    public final short getGroupFourTotal()
    {
        return (short)(baseGroupFour + groupFourBonus);
    }

    /**
     * Max HP is base + bonus + 10 per point of group two, plus the passive value when this is a
     * kind 3, subtype 3 skill. With base 100, bonus 20 and a group two total of 5, the result is
     * 170 before any passive.
     */
    public final short getMaxHp()
    {
        short result = 0;
        result += (baseMaxHp + maxHpBonus);
        result += getGroupTwoTotal() * 10;
        if(getTypeInfo(skillId)[0] == 3)
            if(getTypeInfo(skillId)[1] == 3)
                result += getPassiveValue(skillId, level);
        return result;

    }

    /**
     * The shift multiplies group four by 8, so a total of 4 adds 32 MP. Kind 3 subtype 4 adds the
     * passive value.
     */
    public final short getMaxMp()
    {
        short result = 0;
        result += (baseMaxMp + maxMpBonus);
        result += getGroupFourTotal() << 3;
        if(getTypeInfo(skillId)[0] == 3)
            if(getTypeInfo(skillId)[1] == 4)
                result += getPassiveValue(skillId, level);
        return result;

    }

    /**
     * The shift makes group one count double toward attack; kind 3 subtype 1 adds the passive
     * value.
     */
    public final short getAttack()
    {
        short result = 0;
        result += (baseAttack + attackBonus);
        result += getGroupOneTotal() << 1;
        if(getTypeInfo(skillId)[0] == 3)
            if(getTypeInfo(skillId)[1] == 1)
                result += getPassiveValue(skillId, level);
        return result;
    }

    /**
     * Defense takes 3 per point of group two, the same group that gives 10 HP per point; kind 3
     * subtype 2 adds the passive value.
     */
    public final short getDefense()
    {
        short result = 0;
        result += (baseDefense + defenseBonus);
        result += getGroupTwoTotal() * 3;
        if(getTypeInfo(skillId)[0] == 3)
            if(getTypeInfo(skillId)[1] == 2)
                result += getPassiveValue(skillId, level);
        return result;
    }

    /**
     * Half of group three, truncated: a total of 7 adds 3. No passive subtype applies to dodge.
     */
    public final short getDodge()
    {
        short result = 0;
        result += (baseDodge + dodgeBonus);
        result += getGroupThreeTotal() / 2;
        return result;
    }

    /**
     * Half of group four, truncated, plus the passive value for kind 3 subtype 5.
     */
    public final short getCrit()
    {
        short result = 0;
        result += (baseCrit + critBonus);
        result += getGroupFourTotal() / 2;
        if(getTypeInfo(skillId)[0] == 3)
            if(getTypeInfo(skillId)[1] == 5)
                result += getPassiveValue(skillId, level);
        return result;
    }

    /**
     * Group three counts fully toward speed, twice its dodge contribution, and no passive applies.
     */
    public final short getSpeed()
    {
        short result = 0;
        result += (baseSpeed + speedBonus);
        result += getGroupThreeTotal();
        return result;
    }

    /**
     * Writes 6 bytes then 24 shorts, 54 bytes in all, and readFrom must read them in exactly this
     * order. cooldownLeft and name are not written. Any I/O exception is printed and swallowed, so
     * a failed save can leave a partial record in the stream.
     */
    public final void writeTo(DataOutputStream out)
    {
        try
        {
            out.writeByte(skillId);
            out.writeByte(level);
            out.writeByte(maxLevel);
            out.writeByte(group);
            out.writeByte(targetType);
            out.writeByte(cooldown);
            out.writeShort(exp);
            out.writeShort(baseGroupOne);
            out.writeShort(baseGroupTwo);
            out.writeShort(baseGroupThree);
            out.writeShort(baseGroupFour);
            out.writeShort(baseMaxHp);
            out.writeShort(baseMaxMp);
            out.writeShort(baseAttack);
            out.writeShort(baseDefense);
            out.writeShort(baseDodge);
            out.writeShort(baseCrit);
            out.writeShort(baseSpeed);
            out.writeShort(bonusPoints);
            out.writeShort(groupOneBonus);
            out.writeShort(groupTwoBonus);
            out.writeShort(groupThreeBonus);
            out.writeShort(groupFourBonus);
            out.writeShort(maxHpBonus);
            out.writeShort(maxMpBonus);
            out.writeShort(attackBonus);
            out.writeShort(defenseBonus);
            out.writeShort(dodgeBonus);
            out.writeShort(critBonus);
            out.writeShort(speedBonus);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors writeTo field for field. name is not stored, so it is refreshed from the table right
     * after the id is read. An exception stops reading midway and leaves the later fields at their
     * previous values.
     */
    public final void readFrom(DataInputStream in)
    {
        try
        {
            skillId = in.readByte();
            loadSkillData();
            short index;
            if((index = findIndex(skillId)) >= 0)
                name = skillNames[index];
            level = in.readByte();
            maxLevel = in.readByte();
            group = in.readByte();
            targetType = in.readByte();
            cooldown = in.readByte();
            exp = in.readShort();
            baseGroupOne = in.readShort();
            baseGroupTwo = in.readShort();
            baseGroupThree = in.readShort();
            baseGroupFour = in.readShort();
            baseMaxHp = in.readShort();
            baseMaxMp = in.readShort();
            baseAttack = in.readShort();
            baseDefense = in.readShort();
            baseDodge = in.readShort();
            baseCrit = in.readShort();
            baseSpeed = in.readShort();
            bonusPoints = in.readShort();
            groupOneBonus = in.readShort();
            groupTwoBonus = in.readShort();
            groupThreeBonus = in.readShort();
            groupFourBonus = in.readShort();
            maxHpBonus = in.readShort();
            maxMpBonus = in.readShort();
            attackBonus = in.readShort();
            defenseBonus = in.readShort();
            dodgeBonus = in.readShort();
            critBonus = in.readShort();
            speedBonus = in.readShort();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the skill to level 0, restores targetType and cooldown from the table, then zeroes
     * every bonus field. Base values, maxLevel, group and exp are kept.
     */
    public final void resetPoints()
    {
        try
        {
            level = 0;
            short index = findIndex(skillId);
            targetType = targetTypes[index];
            cooldown = cooldowns[index];
            bonusPoints = 0;
            groupOneBonus = 0;
            groupTwoBonus = 0;
            groupThreeBonus = 0;
            groupFourBonus = 0;
            maxHpBonus = 0;
            maxMpBonus = 0;
            attackBonus = 0;
            defenseBonus = 0;
            dodgeBonus = 0;
            critBonus = 0;
            speedBonus = 0;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Static skill tables filled by loadSkillData; every array is indexed by the row number
     * findIndex returns.
     */
    static short skillIds[];
    static String skillNames[];
    static byte iconInfo[][];
    static byte skillKinds[];
    static byte ranges[];
    static byte maxLevels[];
    private static byte effectTypes[][];
    private static byte groups[];
    static byte targetTypes[];
    static byte flags[];
    private static short valueFormulas[][];
    static short costFormulas[][];
    static String descriptions[];
    private static short extraEffects[][][];
    static byte skillSpecialIds[];
    private static byte cooldowns[];
    /**
     * Per-instance state of one skill held by a unit; drawSkill and getDescription read level,
     * maxLevel, targetType and cooldown directly.
     */
    String name;
    byte skillId;
    byte level;
    byte maxLevel;
    private byte group;
    byte targetType;
    byte cooldown;
    byte cooldownLeft;
    private short exp;
    /**
     * Base and bonus values for each group and stat. The group totals feed the stat getters, and
     * resetPoints clears only the bonus half.
     */
    private short baseGroupOne;
    private short baseGroupTwo;
    private short baseGroupThree;
    private short baseGroupFour;
    private short baseMaxHp;
    private short baseMaxMp;
    private short baseAttack;
    private short baseDefense;
    private short baseDodge;
    private short baseCrit;
    private short baseSpeed;
    private short bonusPoints;
    private short groupOneBonus;
    private short groupTwoBonus;
    private short groupThreeBonus;
    private short groupFourBonus;
    private short maxHpBonus;
    private short maxMpBonus;
    private short attackBonus;
    private short defenseBonus;
    private short dodgeBonus;
    private short critBonus;
    private short speedBonus;
    /**
     * Special tables filled from the special: section and indexed by findSpecialIndex.
     */
    private static short specialIds[];
    private static String specialNames[];
    private static String specialDescs[];
    static String specialTips[];
    static short specialRanges[][];
    static short specialParams[][];
    /**
     * Each row is an id followed by two values that getPositionOf returns as a pair; ids run from
     * 1 to 25.
     */
    static short nodes[][] =
    {
        {
            1, 40, 0
        }, {
            2, 0, 134
        }, {
            3, 40, 50
        }, {
            4, 40, 113
        }, {
            5, 40, 169
        }, {
            6, 0, 82
        }, {
            7, 0, 201
        }, {
            8, 40, 232
        }, {
            9, 0, 291
        }, {
            10, 125, 0
        }, {
            11, 125, 50
        }, {
            12, 125, 124
        }, {
            13, 85, 83
        }, {
            14, 125, 171
        }, {
            15, 125, 232
        }, {
            16, 85, 213
        }, {
            17, 125, 291
        }, {
            18, 210, 0
        }, {
            19, 210, 50
        }, {
            20, 210, 113
        }, {
            21, 170, 82
        }, {
            22, 210, 169
        }, {
            23, 170, 196
        }, {
            24, 210, 232
        }, {
            25, 210, 291
        }
    };
    /**
     * Each row holds an id from 1 to 25, a Canvas direction constant (UP, DOWN, LEFT or RIGHT) and
     * another id from the same range. Every id appears once per direction, 100 rows in all.
     */
    static byte keyMoves[][] =
    {
        {
            1, Canvas.UP, 9
        }, {
            2, Canvas.UP, 6
        }, {
            3, Canvas.UP, 1
        }, {
            4, Canvas.UP, 3
        }, {
            5, Canvas.UP, 4
        }, {
            6, Canvas.UP, 3
        }, {
            7, Canvas.UP, 5
        }, {
            8, Canvas.UP, 5
        }, {
            9, Canvas.UP, 8
        }, {
            10, Canvas.UP, 17
        }, {
            11, Canvas.UP, 10
        }, {
            12, Canvas.UP, 11
        }, {
            13, Canvas.UP, 11
        }, {
            14, Canvas.UP, 12
        }, {
            15, Canvas.UP, 14
        }, {
            16, Canvas.UP, 14
        }, {
            17, Canvas.UP, 15
        }, {
            18, Canvas.UP, 25
        }, {
            19, Canvas.UP, 18
        }, {
            20, Canvas.UP, 19
        }, {
            21, Canvas.UP, 19
        }, {
            22, Canvas.UP, 20
        }, {
            23, Canvas.UP, 21
        }, {
            24, Canvas.UP, 22
        }, {
            25, Canvas.UP, 24
        }, {
            1, Canvas.DOWN, 3
        }, {
            2, Canvas.DOWN, 7
        }, {
            3, Canvas.DOWN, 4
        }, {
            4, Canvas.DOWN, 5
        }, {
            5, Canvas.DOWN, 8
        }, {
            6, Canvas.DOWN, 2
        }, {
            7, Canvas.DOWN, 9
        }, {
            8, Canvas.DOWN, 9
        }, {
            9, Canvas.DOWN, 1
        }, {
            10, Canvas.DOWN, 11
        }, {
            11, Canvas.DOWN, 12
        }, {
            12, Canvas.DOWN, 14
        }, {
            13, Canvas.DOWN, 16
        }, {
            14, Canvas.DOWN, 15
        }, {
            15, Canvas.DOWN, 17
        }, {
            16, Canvas.DOWN, 10
        }, {
            17, Canvas.DOWN, 10
        }, {
            18, Canvas.DOWN, 19
        }, {
            19, Canvas.DOWN, 20
        }, {
            20, Canvas.DOWN, 22
        }, {
            21, Canvas.DOWN, 23
        }, {
            22, Canvas.DOWN, 24
        }, {
            23, Canvas.DOWN, 18
        }, {
            24, Canvas.DOWN, 25
        }, {
            25, Canvas.DOWN, 18
        }, {
            1, Canvas.LEFT, 18
        }, {
            2, Canvas.LEFT, 2
        }, {
            3, Canvas.LEFT, 6
        }, {
            4, Canvas.LEFT, 6
        }, {
            5, Canvas.LEFT, 7
        }, {
            6, Canvas.LEFT, 18
        }, {
            7, Canvas.LEFT, 18
        }, {
            8, Canvas.LEFT, 9
        }, {
            9, Canvas.LEFT, 18
        }, {
            10, Canvas.LEFT, 1
        }, {
            11, Canvas.LEFT, 13
        }, {
            12, Canvas.LEFT, 13
        }, {
            13, Canvas.LEFT, 1
        }, {
            14, Canvas.LEFT, 16
        }, {
            15, Canvas.LEFT, 16
        }, {
            16, Canvas.LEFT, 1
        }, {
            17, Canvas.LEFT, 1
        }, {
            18, Canvas.LEFT, 10
        }, {
            19, Canvas.LEFT, 21
        }, {
            20, Canvas.LEFT, 21
        }, {
            21, Canvas.LEFT, 10
        }, {
            22, Canvas.LEFT, 23
        }, {
            23, Canvas.LEFT, 10
        }, {
            24, Canvas.LEFT, 23
        }, {
            25, Canvas.LEFT, 10
        }, {
            1, Canvas.RIGHT, 10
        }, {
            2, Canvas.RIGHT, 4
        }, {
            3, Canvas.RIGHT, 10
        }, {
            4, Canvas.RIGHT, 10
        }, {
            5, Canvas.RIGHT, 10
        }, {
            6, Canvas.RIGHT, 3
        }, {
            7, Canvas.RIGHT, 5
        }, {
            8, Canvas.RIGHT, 10
        }, {
            9, Canvas.RIGHT, 10
        }, {
            10, Canvas.RIGHT, 18
        }, {
            11, Canvas.RIGHT, 18
        }, {
            12, Canvas.RIGHT, 18
        }, {
            13, Canvas.RIGHT, 11
        }, {
            14, Canvas.RIGHT, 18
        }, {
            15, Canvas.RIGHT, 18
        }, {
            16, Canvas.RIGHT, 14
        }, {
            17, Canvas.RIGHT, 18
        }, {
            18, Canvas.RIGHT, 1
        }, {
            19, Canvas.RIGHT, 1
        }, {
            20, Canvas.RIGHT, 1
        }, {
            21, Canvas.RIGHT, 19
        }, {
            22, Canvas.RIGHT, 1
        }, {
            23, Canvas.RIGHT, 22
        }, {
            24, Canvas.RIGHT, 1
        }, {
            25, Canvas.RIGHT, 1
        }
    };
    /**
     * 22 rows of four bytes whose first two entries are ids from the same 1 to 25 range as nodes.
     */
    static byte links[][] =
    {
        {
            1, 3, 2, 1
        }, {
            3, 4, 2, 1
        }, {
            3, 6, 3, 1
        }, {
            4, 5, 2, 1
        }, {
            5, 7, 3, 1
        }, {
            5, 8, 2, 1
        }, {
            8, 9, 3, 1
        }, {
            10, 11, 2, 1
        }, {
            11, 12, 2, 1
        }, {
            11, 13, 3, 1
        }, {
            12, 14, 2, 1
        }, {
            14, 15, 2, 1
        }, {
            14, 16, 3, 1
        }, {
            15, 17, 2, 1
        }, {
            18, 19, 2, 1
        }, {
            19, 20, 2, 1
        }, {
            19, 21, 3, 1
        }, {
            21, 23, 2, 1
        }, {
            20, 22, 2, 1
        }, {
            22, 24, 2, 1
        }, {
            24, 25, 2, 1
        }, {
            6, 2, 2, 1
        }
    };
    /**
     * Wrapped-text caches used by drawSkill. Each is built on first need and reused until set to
     * null, so each holds text for one skill at a time.
     */
    static String wrappedDesc[];
    static String wrappedEffect[];
    static String wrappedRequirement[];
    static String wrappedUpgrade[];
    static String wrappedLevelTip[];


}
