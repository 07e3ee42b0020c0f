import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Skill
{

    public Skill()
    {
        level = 0;
        maxLevel = 3;
        EquipData.loadData();
    }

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

    public final boolean isMaxLevel()
    {
        return level >= maxLevel;
    }

    public final void levelUp(BattleUnit bu)
    {
        boolean isSec = bu.stats[28] > 0;
        if(isSec)
            bu.stats[28]--;
        level++;
        GameData.syncPartyStats(new BattleUnit[] {
            bu
        });
        wrappedEffect = wrappedLevelTip = null;
    }

    public static void loadSkillData()
    {
        if(skillNames == null)
        {
            String fullText = TextUtil.readText("/bin/sk.txt");

            String[][] dataLines = TextUtil.parseTable(fullText, "skill:", "end", null, "\t");
            if(dataLines != null)
                extraEffects = new short[dataLines.length][][];
            for(byte i = 0; dataLines != null && i < dataLines.length; i++)
            {
                skillIds = TextUtil.append(skillIds, TextUtil.parseShort(dataLines[i][0]));
                skillNames = TextUtil.append(skillNames, dataLines[i][1]);
                iconInfo = TextUtil.append(iconInfo, TextUtil.splitBytes(dataLines[i][2], ","));
                skillKinds = TextUtil.append(skillKinds, TextUtil.parseByte(dataLines[i][3]));// kind
                ranges = TextUtil.append(ranges, TextUtil.parseByte(dataLines[i][4]));// range
                maxLevels = TextUtil.append(maxLevels, TextUtil.parseByte(dataLines[i][5]));// max level
                effectTypes = TextUtil.append(effectTypes, TextUtil.splitBytes(dataLines[i][6], ","));
                groups = TextUtil.append(groups, TextUtil.parseByte(dataLines[i][7]));
                targetTypes = TextUtil.append(targetTypes, TextUtil.parseByte(dataLines[i][8]));
                flags = TextUtil.append(flags, TextUtil.parseByte(dataLines[i][9]));
                levelFormulas = TextUtil.append(levelFormulas, TextUtil.splitShorts(dataLines[i][10], ","));
                damageFormulas = TextUtil.append(damageFormulas, TextUtil.splitShorts(dataLines[i][11], ","));
                descriptions = TextUtil.append(descriptions, dataLines[i].length >= 13 ? dataLines[i][12] : "");
                if(dataLines[i].length >= 14 && !dataLines[i][13].equals("0"))
                    extraEffects[i] = TextUtil.parseShortTable(dataLines[i][13], "|", ",");
                specialIndex = TextUtil.append(specialIndex, dataLines[i].length >= 15 ? TextUtil.parseByte(dataLines[i][14]) : 0);
                cooldowns = TextUtil.append(cooldowns, dataLines[i].length >= 16 ? TextUtil.parseByte(dataLines[i][15]) : 0);
            }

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

    public final String getDescription(BattleUnit bu)
    {
        StringBuffer desc = new StringBuffer();
        byte type = 0;
        short index = findIndex(skillId);
        desc.append(name + level + "\u7ea7");
        if(isMaxLevel())
            desc.append(",\u5df2\u8fbe\u9876\u7ea7");
        if(targetType == 1)
            desc.append(",\u5355\u4f53");
        else
        if(targetType == 2)
            desc.append(",\u5168\u4f53");
        if(index < 0)
            return desc.toString();
        if((type = getTypeInfo(skillId)[0]) == 1)
        {
            desc.append(", " + BattleUnit.ATTR_NAMES[2] + getSecondaryValue(bu, skillId, level, (byte) 1));
        } else
        if(type == 2)
        {
            byte subType;
            if((subType = getTypeInfo(skillId)[1]) == 1)
                desc.append(",\u52a0 " + BattleUnit.ATTR_NAMES[0] + getRangeValue(bu, skillId, level));
            else
            if(subType == 2)
                desc.append(",\u52a0 " + BattleUnit.ATTR_NAMES[1] + getRangeValue(bu, skillId, level));
            else
            if(subType == 3)
            {
                desc.append(",\u52a0 " + BattleUnit.ATTR_NAMES[2] + getRangeValue(bu, skillId, level));
                byte times;
                if((times = getSkillParam(skillId, level)) > 0)
                    desc.append(",\u6301\u7eed" + times + "\u56de\u5408");
            } else
            if(subType == 4)
            {
                desc.append(",\u52a0 " + BattleUnit.ATTR_NAMES[3] + getRangeValue(bu, skillId, level));
                byte times;
                if((times = getSkillParam(skillId, level)) > 0)
                    desc.append(",\u6301\u7eed" + times + "\u56de\u5408");
            }
        } else
        if(type == 3)
        {
            byte subType;
            if((subType = getTypeInfo(skillId)[1]) == 1)
                desc.append(",\u52a0 " + BattleUnit.ATTR_NAMES[2] + getPowerValue(skillId, level));
            else
            if(subType == 2)
                desc.append(",\u52a0 " + BattleUnit.ATTR_NAMES[3] + getPowerValue(skillId, level));
            else
            if(subType == 3)
                desc.append(",\u52a0" + BattleUnit.ATTR_NAMES[0] + "\u4e0a\u9650 " + getPowerValue(skillId, level));
            else
            if(subType == 4)
                desc.append(",\u52a0" + BattleUnit.ATTR_NAMES[1] + "\u4e0a\u9650 " + getPowerValue(skillId, level));
        }
        if(cooldown > 0)
            desc.append(",\u51b7\u5374" + cooldown + "\u56de\u5408");
        byte specialId;
        short specialPos;
        if((specialId = specialIndex[index]) > 0 && (specialPos = findSpecialIndex(specialId)) >= 0)
            desc.append(",\u7279\u6548\uff1a " + specialNames[specialPos]);
        if(type == 1 || type == 2)
            desc.append(",\u6d88\u8017 " + BattleUnit.ATTR_NAMES[1] + getEffectValue(bu, skillId, level, (byte) 1));
        return desc.toString();
    }

    public static int getEffectValue(BattleUnit bu, short skillId, byte level, byte mode)
    {
        short index = findIndex(skillId);
        int consumeMpPure = 0;
        if(index >= 0)
            if(damageFormulas[index].length >= 4)
            {
                int valueAA = 0;
                if(mode == 1)
                    valueAA = bu.getMaxMp();
                else
                if(mode == 2)
                    valueAA = bu.combat.stats[3];
                consumeMpPure += damageFormulas[index][0];
                consumeMpPure += damageFormulas[index][1] * level;
                consumeMpPure += (damageFormulas[index][2] + damageFormulas[index][3] * level) * valueAA / 100;
                if(mode == 1)
                    consumeMpPure -= (consumeMpPure * Artifact.totalSkillCostReduction(bu.id)) / 100;
            }
        return consumeMpPure;
    }

    public static int getSecondaryValue(BattleUnit bu, short skillId, byte level, byte mode)
    {
        short index = findIndex(skillId);
        int consumeHpPure = 0;
        if(index >= 0)
            if(levelFormulas[index].length >= 4)
            {
                int valueXX = 0;
                if(mode == 1)
                    valueXX = bu.getAttackCurrent();
                else
                if(mode == 2)
                    valueXX = bu.combat.stats[4];
                consumeHpPure += levelFormulas[index][0];
                consumeHpPure += levelFormulas[index][1] * level;
                consumeHpPure += (levelFormulas[index][2] + levelFormulas[index][3] * level) * valueXX / 100;
            }
        return consumeHpPure;
    }

    public static int getRangeValue(BattleUnit bu, short skillId, byte level)
    {
        short index = findIndex(skillId);
        int consumeHpPure = 0;
        if(index >= 0)
            if(levelFormulas[index].length >= 5)
            {
                consumeHpPure += levelFormulas[index][0];
                consumeHpPure += levelFormulas[index][1] * level;
                consumeHpPure += ((levelFormulas[index][2] + levelFormulas[index][3] * level) * bu.getMaxHp()) / 100;
                consumeHpPure += bu.getAttackCurrent() / levelFormulas[index][4];
            }
        return consumeHpPure;
    }

    public static byte getSkillParam(short skillId, byte level)
    {
        short index = findIndex(skillId);
        byte consume = 0;
        if(index >= 0)
            if(levelFormulas[index].length >= 7)
                consume += levelFormulas[index][5] + level / levelFormulas[index][6];
        return consume;
    }

    private static int getPowerValue(short skillId, byte level)
    {
        short index = findIndex(skillId);
        int increase = 0;
        if(index >= 0)
            if(levelFormulas[index].length >= 3)
            {
                increase += levelFormulas[index][0];
                increase += levelFormulas[index][1] * level;
                increase += levelFormulas[index][2] * level * level;
            }
        return increase;
    }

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

    public static short[] getUnlockRequirement(short skillId)
    {
        short c[] = null;
        short index;
        loadSkillData();
        if(extraEffects != null)
            if((index = findIndex(skillId)) >= 0)
                if(extraEffects[index] != null)
                {
                    for(byte i = 0; i < extraEffects[index].length; i++)
                        if(extraEffects[index][i] != null && extraEffects[index][i].length >= 2 && extraEffects[index][i][0] == 3)
                        {
                            c = new short[2];
                            c[0] = extraEffects[index][i][1];
                            c[1] = extraEffects[index][i][2];
                            break;
                        }

                }
        return c;
    }

    public static byte getGroup(short skillId)
    {
        short index;
        if((index = findIndex(skillId)) >= 0)
            return groups[index];
        else
            return 0;
    }

    public static boolean canLearn(BattleUnit bu, short skillId)
    {
        boolean canLearn = true;
        short c[] = getUnlockRequirement(skillId);
        if(c != null)
        {
            short index;
            if((index = GameData.findSkillIndex(bu.skills, c[0])) == -1)
                canLearn = false;
            else
            if(index >= 0 && bu.skills[index].level < c[1])
                canLearn = false;
        }
        return canLearn;
    }

    public static String getRequirementText(BattleUnit bu, short skillId)
    {
        String desc = "";
        short c[] = getUnlockRequirement(skillId);
        short index;
        if((index = GameData.findSkillIndex(bu.skills, c[0])) == -1)
            desc = "\u5c1a\u672a\u5b66\u4e60";
        else
        if(index >= 0)
            desc = "\u4e3a" + bu.skills[index].level + "\u7ea7";
        return desc;
    }

    // Draws the skill detail panel and returns the height it takes up.
    public static short drawSkill(Graphics g, BattleUnit bu, short skillId, int x, int y, int width)
    {
        short c[] = getUnlockRequirement(skillId);
        short index;
        if((index = findIndex(skillId)) < 0)
            return 0;
        byte iconId = iconInfo[index][0];
        byte level = 0;
        short curPart = 0;
        short offset = GameData.findSkillIndex(bu.skills, skillId);
        if(offset >= 0)
            level = bu.skills[offset].level;
        short textHeight = TextUtil.lineHeight;
        byte iconHeight = EquipData.getIconSize(iconId)[1];
        byte iSize = (byte)((textHeight <= iconHeight )? iconHeight:textHeight);
        if(Meridian.isInView(curPart, iSize))
        {
            Image icon;
            if(offset != -1 && canLearn(bu, skillId))
                icon = EquipData.getIcon(iconId);
            else
                icon = Game.instance.world.menuView.portraitImage;
            byte iconWidth = EquipData.getIconSize(iconId)[0];
            TextRenderer.drawFrame(g, icon, iconWidth, iconHeight, (byte)(iconInfo[index][1] - 1), x, y + (TextUtil.lineHeight - iconHeight) / 2, Graphics.TOP | Graphics.LEFT, 0);
            StringBuffer text = new StringBuffer();
            text.append(skillNames[index]);
            if(offset >= 0)
            {
                text.append(level + "\u7ea7");
                if(getTypeInfo(skillId)[0] != 3)
                    text.append(bu.skills[offset].targetType != 1 ? "\u5168\u4f53" : "\u5355\u4f53");
            } else
            {
                if(getTypeInfo(skillId)[0] != 3)
                    text.append(targetTypes[index] != 1 ? "\u5168\u4f53" : "\u5355\u4f53");
            }
            TextRenderer.drawOutlinedString(g, text.toString(), x + iconWidth, y, 0xffe25c, 0xee7217, Graphics.TOP | Graphics.LEFT);
        }
        curPart += iSize;
        if(wrappedDesc == null)
            wrappedDesc = TextUtil.wrapText(descriptions[index], width);
        if(wrappedDesc != null)
        {
            g.setColor(0x373737);
            for(byte i = 0; i < wrappedDesc.length; i++)
            {
                if(Meridian.isInView(curPart, TextUtil.lineHeight))
                    g.drawString(wrappedDesc[i], x, y + curPart, Graphics.TOP | Graphics.LEFT);
                curPart += TextUtil.lineHeight;
            }
        }
        curPart += 3;
        if(Meridian.isInView(curPart, 8))
        {
            TextRenderer.drawLine(g, x + 8, y + curPart, width - 16);
        }
        curPart += 8;
        GameData.labelSheet = TextRenderer.loadImage(GameData.labelSheet, "/sys/s_w11.png");
        TextRenderer.loadNumberImages(2);
        iconHeight = (byte)TextUtil.lineHeight;
        if(GameData.labelSheet != null)
            iconHeight = (byte)(GameData.labelHeight + 2);
        if(Meridian.arrowImage != null && iconHeight < Meridian.arrowImage.getHeight())
            iconHeight = (byte)Meridian.arrowImage.getHeight();
        byte type = getTypeInfo(skillId)[0];
        int sValue = 0;
        int nValue = 0;
        int p0 = 0;
        int p1 = 0;
        short rect[] = null;
        if(type == 1)
        {
            p0 = getSecondaryValue(bu, skillId, level, (byte) 1);
            p1 = getSecondaryValue(bu, skillId, (byte)(level + 1), (byte) 1);
            rect = BattleUnit.ATTR_TEXT_IDS[2];
        } else
        if(type == 2)
        {
            byte stype = getTypeInfo(skillId)[1];
            p0 = getRangeValue(bu, skillId, level);
            p1 = getRangeValue(bu, skillId, (byte)(level + 1));
            if(stype == 1)
                rect = BattleUnit.ATTR_TEXT_IDS[0];
            else if(stype == 2)
                rect = BattleUnit.ATTR_TEXT_IDS[1];
            else
            if(stype == 3)
                rect = BattleUnit.ATTR_TEXT_IDS[2];
            else
            if(stype == 4)
                rect = BattleUnit.ATTR_TEXT_IDS[3];
            else
            if(stype == 5)
                rect = BattleUnit.ATTR_TEXT_IDS[0];
        } else
        if(type == 3)
        {
            byte stype = getTypeInfo(skillId)[1];
            p0 = getPowerValue(skillId, level);
            p1 = getPowerValue(skillId, (byte)(level + 1));
            if(stype == 1)
                rect = BattleUnit.ATTR_TEXT_IDS[2];
            else
            if(stype == 2)
                rect = BattleUnit.ATTR_TEXT_IDS[3];
            else
            if(stype == 3)
                rect = BattleUnit.ATTR_TEXT_IDS[0];
            else
            if(stype == 4)
                rect = BattleUnit.ATTR_TEXT_IDS[1];
            else
            if(stype == 5)
                rect = BattleUnit.ATTR_TEXT_IDS[6];
        }
        if(GameData.labelSheet != null && rect != null && Meridian.isInView(curPart, iconHeight))
        {
            Meridian.drawConnector(g, TextRenderer.digitSheet2, TextRenderer.digitWidth2, TextRenderer.digitHeight2, p0, p1, x, y + curPart, GameData.labelSheet, GameData.labelWidth, GameData.labelHeight, rect, null, 4);
        }
        if(rect != null)
            curPart += iconHeight;
        if(type == 1 || type == 2)
        {
            if(Meridian.isInView(curPart, iconHeight))
            {
                sValue = getEffectValue(bu, skillId, level, (byte) 1);
                nValue = getEffectValue(bu, skillId, (byte)(level + 1), (byte) 1);
                if(GameData.labelSheet != null)
                    Meridian.drawConnector(g, TextRenderer.digitSheet2, TextRenderer.digitWidth2, TextRenderer.digitHeight2, sValue, nValue, x, y + curPart, GameData.labelSheet, GameData.labelWidth, GameData.labelHeight, new short[]                                {
                        17, 18, 27, 28
                    }, null, 4);
            }
            curPart += iconHeight;
        }
        StringBuffer effectText = new StringBuffer();
        byte sType;
        if(type == 2 && ((sType = getTypeInfo(skillId)[1]) == 3 || sType == 4))
        {
            byte times;
            if((times = getSkillParam(skillId, level)) > 0)
                effectText.append("\u6301\u7eed" + times + "\u56de\u5408");
        }
        if(offset < 0)
        {
            if(cooldowns[index] > 0)
                effectText.append("|\u51b7\u5374" + cooldowns[index] + "\u56de\u5408");
        } else
        if(bu.skills[offset].cooldown > 0)
            effectText.append("|\u51b7\u5374" + bu.skills[offset].cooldown + "\u56de\u5408");
        byte t0 = specialIndex[index];
        short specialPos;
        if(t0 > 0 && (specialPos = findSpecialIndex(t0)) >= 0)
            effectText.append("|\u7279\u6548\uff1a" + specialNames[specialPos]);
        if(effectText.length() > 0)
        {
            if(wrappedEffect == null)
                wrappedEffect = TextUtil.wrapText(effectText.toString(), "|", width);
            if(wrappedEffect != null)
            {
                g.setColor(0x373737);
                for(byte i = 0; i < wrappedEffect.length; i++)
                {
                    if(Meridian.isInView(curPart, TextUtil.lineHeight))
                        g.drawString(wrappedEffect[i], x, y + curPart, Graphics.TOP | Graphics.LEFT);
                    curPart += TextUtil.lineHeight;
                }
            }
        }
        if(offset < 0)
        {
            short item;
            if((item = getSpecialValue(skillId)) > 0)
            {
                short itemOffset;
                if((itemOffset = GameData.findItemIndex(item)) >= 0)
                {
                    if(wrappedRequirement == null)
                        wrappedRequirement = TextUtil.wrapText("\u5b66\u4e60\u9700\uff1a" + GameData.itemNames[itemOffset] + (GameData.countItemInBag(item) > 0 ? "\uff08\u6709\uff09" : "\uff08\u65e0\uff09"), width);
                    if(wrappedRequirement != null)
                    {
                        g.setColor(0x373737);
                        for(byte i = 0; i < wrappedRequirement.length; i++)
                        {
                            if(Meridian.isInView(curPart, TextUtil.lineHeight))
                                g.drawString(wrappedRequirement[i], x, y + curPart, Graphics.TOP | Graphics.LEFT);
                            curPart += TextUtil.lineHeight;
                        }

                    }
                }
            }
        }else
        {
            wrappedRequirement = null;
        }
        if(offset >= 0)
        {
            if(canLearn(bu, skillId))
            {
                wrappedUpgrade = null;
            }
            else
            {
                if(wrappedUpgrade == null && c != null)
                    wrappedUpgrade = TextUtil.wrapText("\u5347\u7ea7\uff0c\u9700\u6280\u80fd\u201c" + skillNames[findIndex(c[0])] + "\u201d\u8fbe\uff1a" + c[1] + "\u7ea7\uff08\u76ee\u524d\u6b64\u6280\u80fd" + getRequirementText(bu, skillId) + "\uff09", width);
                if(wrappedUpgrade != null)
                {
                    g.setColor(0x373737);
                    for(byte i = 0; i < wrappedUpgrade.length; i++)
                    {
                        if(Meridian.isInView(curPart, TextUtil.lineHeight))
                            g.drawString(wrappedUpgrade[i], x, y + curPart, Graphics.TOP | Graphics.LEFT);
                        curPart += TextUtil.lineHeight;
                    }
                }
            }
            if(offset >= 0 && canLearn(bu, skillId))
            {
                if(wrappedLevelTip == null)
                {
                    if(!bu.skills[offset].isMaxLevel())
                        wrappedLevelTip = TextUtil.wrapText("\u5347\u5230" + (bu.skills[offset].level + 1) + "\u7ea7\u97001\u4e2a\u6280\u80fd\u70b9\uff08\u5f53\u524d\u6280\u80fd\u70b9" + bu.stats[28] + "\u70b9\uff09", width);
                    else
                    if(bu.skills[offset].maxLevel == 6 || bu.skills[offset].maxLevel == 24)
                        wrappedLevelTip = TextUtil.wrapText("\u8fbe\u5230\u6700\u9ad8\u7b49\u7ea7", width);
                    else
                        wrappedLevelTip = TextUtil.wrapText("\u8fbe\u5230\u7b49\u7ea7\u9650\u5236\uff0c\u4f7f\u7528\u7edd\u6280\u4e39\u53ef\u7a81\u7834\u9650\u5236", width);
                }
                if(wrappedLevelTip != null)
                {
                    g.setColor(0x373737);
                    for(byte i = 0; i < wrappedLevelTip.length; i++)
                    {
                        if(Meridian.isInView(curPart, TextUtil.lineHeight))
                            g.drawString(wrappedLevelTip[i], x, y + curPart, Graphics.TOP | Graphics.LEFT);
                        curPart += TextUtil.lineHeight;
                    }
                }
            }
        }
        return curPart;
    }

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

    public final short getMaxHp()
    {
        short result = 0;
        result += (baseMaxHp + maxHpBonus);
        result += getGroupTwoTotal() * 10;
        if(getTypeInfo(skillId)[0] == 3)
            if(getTypeInfo(skillId)[1] == 3)
                result += getPowerValue(skillId, level);
        return result;

    }

    public final short getMaxMp()
    {
        short result = 0;
        result += (baseMaxMp + maxMpBonus);
        result += getGroupFourTotal() << 3;
        if(getTypeInfo(skillId)[0] == 3)
            if(getTypeInfo(skillId)[1] == 4)
                result += getPowerValue(skillId, level);
        return result;

    }

    public final short getAttack()
    {
        short result = 0;
        result += (baseAttack + attackBonus);
        result += getGroupOneTotal() << 1;
        if(getTypeInfo(skillId)[0] == 3)
            if(getTypeInfo(skillId)[1] == 1)
                result += getPowerValue(skillId, level);
        return result;
    }

    public final short getDefense()
    {
        short result = 0;
        result += (baseDefense + defenseBonus);
        result += getGroupTwoTotal() * 3;
        if(getTypeInfo(skillId)[0] == 3)
            if(getTypeInfo(skillId)[1] == 2)
                result += getPowerValue(skillId, level);
        return result;
    }

    public final short getDodge()
    {
        short result = 0;
        result += (baseDodge + dodgeBonus);
        result += getGroupThreeTotal() / 2;
        return result;
    }

    public final short getCrit()
    {
        short result = 0;
        result += (baseCrit + critBonus);
        result += getGroupFourTotal() / 2;
        if(getTypeInfo(skillId)[0] == 3)
            if(getTypeInfo(skillId)[1] == 5)
                result += getPowerValue(skillId, level);
        return result;
    }

    public final short getSpeed()
    {
        short result = 0;
        result += (baseSpeed + speedBonus);
        result += getGroupThreeTotal();
        return result;
    }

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
    private static short levelFormulas[][];
    static short damageFormulas[][];
    static String descriptions[];
    private static short extraEffects[][][];
    static byte specialIndex[];
    private static byte cooldowns[];
    String name;
    byte skillId;
    byte level;
    byte maxLevel;
    private byte group;
    byte targetType;
    byte cooldown;
    byte tier;
    private short exp;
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
    private static short specialIds[];
    private static String specialNames[];
    private static String specialDescs[];
    static String specialTips[];
    static short specialRanges[][];
    static short specialParams[][];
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
    static byte prerequisites[][] =
    {
        {
            1, 1, 9
        }, {
            2, 1, 6
        }, {
            3, 1, 1
        }, {
            4, 1, 3
        }, {
            5, 1, 4
        }, {
            6, 1, 3
        }, {
            7, 1, 5
        }, {
            8, 1, 5
        }, {
            9, 1, 8
        }, {
            10, 1, 17
        }, {
            11, 1, 10
        }, {
            12, 1, 11
        }, {
            13, 1, 11
        }, {
            14, 1, 12
        }, {
            15, 1, 14
        }, {
            16, 1, 14
        }, {
            17, 1, 15
        }, {
            18, 1, 25
        }, {
            19, 1, 18
        }, {
            20, 1, 19
        }, {
            21, 1, 19
        }, {
            22, 1, 20
        }, {
            23, 1, 21
        }, {
            24, 1, 22
        }, {
            25, 1, 24
        }, {
            1, 6, 3
        }, {
            2, 6, 7
        }, {
            3, 6, 4
        }, {
            4, 6, 5
        }, {
            5, 6, 8
        }, {
            6, 6, 2
        }, {
            7, 6, 9
        }, {
            8, 6, 9
        }, {
            9, 6, 1
        }, {
            10, 6, 11
        }, {
            11, 6, 12
        }, {
            12, 6, 14
        }, {
            13, 6, 16
        }, {
            14, 6, 15
        }, {
            15, 6, 17
        }, {
            16, 6, 10
        }, {
            17, 6, 10
        }, {
            18, 6, 19
        }, {
            19, 6, 20
        }, {
            20, 6, 22
        }, {
            21, 6, 23
        }, {
            22, 6, 24
        }, {
            23, 6, 18
        }, {
            24, 6, 25
        }, {
            25, 6, 18
        }, {
            1, 2, 18
        }, {
            2, 2, 2
        }, {
            3, 2, 6
        }, {
            4, 2, 6
        }, {
            5, 2, 7
        }, {
            6, 2, 18
        }, {
            7, 2, 18
        }, {
            8, 2, 9
        }, {
            9, 2, 18
        }, {
            10, 2, 1
        }, {
            11, 2, 13
        }, {
            12, 2, 13
        }, {
            13, 2, 1
        }, {
            14, 2, 16
        }, {
            15, 2, 16
        }, {
            16, 2, 1
        }, {
            17, 2, 1
        }, {
            18, 2, 10
        }, {
            19, 2, 21
        }, {
            20, 2, 21
        }, {
            21, 2, 10
        }, {
            22, 2, 23
        }, {
            23, 2, 10
        }, {
            24, 2, 23
        }, {
            25, 2, 10
        }, {
            1, 5, 10
        }, {
            2, 5, 4
        }, {
            3, 5, 10
        }, {
            4, 5, 10
        }, {
            5, 5, 10
        }, {
            6, 5, 3
        }, {
            7, 5, 5
        }, {
            8, 5, 10
        }, {
            9, 5, 10
        }, {
            10, 5, 18
        }, {
            11, 5, 18
        }, {
            12, 5, 18
        }, {
            13, 5, 11
        }, {
            14, 5, 18
        }, {
            15, 5, 18
        }, {
            16, 5, 14
        }, {
            17, 5, 18
        }, {
            18, 5, 1
        }, {
            19, 5, 1
        }, {
            20, 5, 1
        }, {
            21, 5, 19
        }, {
            22, 5, 1
        }, {
            23, 5, 22
        }, {
            24, 5, 1
        }, {
            25, 5, 1
        }
    };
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
    static String wrappedDesc[];
    static String wrappedEffect[];
    static String wrappedRequirement[];
    static String wrappedUpgrade[];
    static String wrappedLevelTip[];


}
