import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameKeyHandler {
    Image icon;
    int iconWidth, iconHeight, iconFrame;
    String name;
    int color;
    short id;
    int count;

    public GameKeyHandler() {
    }

    // Enemy target slots are numbered from 10 upwards, player slots from 0.
    public static void handleKey(int keyCode) {
        if (Game.instance.world.battleScreen == null)
            return;
        if (Game.instance.world.battleScreen.battleState == 1) {
            if (Game.instance.world.battleScreen.roles == null || Game.instance.world.battleScreen.playerOrder == null)
                return;
            if (Game.instance.world.battleScreen.battlePhase == 1) {
                if (Game.instance.world.battleScreen.panelMode == 0) {
                    BattleUnit activeUnit = Game.instance.world.battleScreen.roles[Game.instance.world.battleScreen.playerOrder[Game.instance.world.battleScreen.actorListIndex]];
                    if (keyCode != KeyCode.leftSoft && keyCode != 8) {
                        if (keyCode == Canvas.UP || keyCode == Canvas.DOWN || keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT) {
                            Game.instance.world.battleScreen.commandSlot = Meridian.lookupNextSlot(Hud.commandLayout, Game.instance.world.battleScreen.selectedCommand, keyCode);
                            Game.instance.world.battleScreen.selectedCommand = Meridian.lookupNext(Hud.commandLayout, Game.instance.world.battleScreen.selectedCommand, keyCode);
                            Hud.commandFocus = Game.instance.world.battleScreen.commandSlot;
                            Game.instance.world.battleScreen.commandMenu.setFocus(Hud.commandFocus);
                            Game.instance.world.battleScreen.commandMenu.setState(0);
                            return;
                        }
                        if (keyCode == KeyCode.rightSoft) {
                            if (Game.instance.world.battleScreen.actorListIndex > 0) {
                                for (int i = Game.instance.world.battleScreen.actorListIndex - 1; i >= 0; i--) {
                                    if (Game.instance.world.battleScreen.roles[Game.instance.world.battleScreen.playerOrder[i]].stats[3] > 0) {
                                        Game.instance.world.battleScreen.actorListIndex = (byte) i;
                                        Game.instance.world.battleScreen.currentActor = Game.instance.world.battleScreen.playerOrder[Game.instance.world.battleScreen.actorListIndex];
                                        break;
                                    }
                                }
                                Game.instance.world.battleScreen.selectedCommand = 0;
                                return;
                            }
                        } else if (keyCode == Canvas.KEY_NUM1) {
                            if (Config.debugKeys) {
                                if (Game.instance.world.battleScreen.enemyUnits != null)
                                    for (int i = 0; i < Game.instance.world.battleScreen.enemyUnits.length; i++) {
                                        Game.instance.world.battleScreen.enemyUnits[i].combat.stats[0] = 0;
                                        Task.addProgress(Game.instance.world.battleScreen.enemyUnits[i].group);
                                    }
                                Game.instance.world.battleScreen.startTurn();
                                return;
                            }
                        } else if (keyCode == Canvas.KEY_NUM0 && Config.debugKeys) {
                            if (Game.instance.world.battleScreen.roles != null)
                                for (int i = 0; i < Game.instance.world.battleScreen.roles.length; i++) {
                                    Game.instance.world.battleScreen.roles[i].stats[3] = 0;
                                }
                            Game.instance.world.battleScreen.startTurn();
                        }
                    } else {
                        if (Game.instance.world.battleScreen.selectedCommand == 0) { // Attack
                            if (activeUnit.targets == null || activeUnit.targets.length > 1)
                                activeUnit.targets = new byte[]{10};
                            if (activeUnit.targets[0] < 10 || Game.instance.world.battleScreen.enemyUnits[activeUnit.targets[0] - 10].combat.stats[0] <= 0) {
                                activeUnit.targets[0] = 10;
                                while (Game.instance.world.battleScreen.enemyUnits[activeUnit.targets[0] - 10].combat.stats[0] <= 0 && activeUnit.targets[0] - 10 < Game.instance.world.battleScreen.enemyCount - 1)
                                    activeUnit.targets[0]++;
                            }
                            Game.instance.world.battleScreen.panelMode = 1;
                            return;
                        } else if (Game.instance.world.battleScreen.selectedCommand == 5) {
                            Game.instance.world.battleScreen.skillMenuIndex = 0;
                            Game.instance.world.battleScreen.buildSkillMenu();
                            Game.instance.world.battleScreen.panelMode = 2;
                            return;
                        } else if (Game.instance.world.battleScreen.selectedCommand == 1) {
                            Game.instance.world.battleScreen.buildItemMenu();
                            Game.instance.world.battleScreen.panelMode = 4;
                            return;
                        } else if (Game.instance.world.battleScreen.selectedCommand == 3) {
                            boolean fled = false;
                            String fleeMessage = null;
                            if (Game.instance.world.eventScript.cannotFlee) {
                                Game.instance.showMessage("逃跑无效", true);
                                return;
                            }
                            if (Game.instance.world.battleScreen.scripted) {
                                fled = false;
                                fleeMessage = "逃跑无效";
                            } else {
                                int playerHpSum = 0, enemyDefSum = 0;
                                for (int i = 0; i < Game.instance.world.battleScreen.roles.length; i++)
                                    playerHpSum += Game.instance.world.battleScreen.roles[i].stats[3];
                                playerHpSum /= Game.instance.world.battleScreen.roles.length;
                                for (int i = 0; (Game.instance.world.battleScreen.enemyUnits != null) && (i < Game.instance.world.battleScreen.enemyUnits.length); i++)
                                    enemyDefSum += Game.instance.world.battleScreen.enemyUnits[i].combat.stats[6];
                                enemyDefSum /= Game.instance.world.battleScreen.enemyUnits.length;
                                int chance = playerHpSum >= enemyDefSum ? 66 : 33;
                                if ((Math.abs(Game.random.nextInt()) % 100 > chance) || Game.instance.world.battleScreen.scripted) {
                                    fleeMessage = "逃跑失败";
                                } else {
                                    fled = true;
                                }
                            }
                            if (!fled) {
                                for (int i = 0; i < Game.instance.world.battleScreen.roles.length; i++) {
                                    if (activeUnit.group == Game.instance.world.battleScreen.roles[i].group)
                                        Game.instance.world.battleScreen.roles[i].actionState = 3;
                                    else
                                        Game.instance.world.battleScreen.roles[i].actionState = 0;
                                }
                                Game.instance.showMessage(fleeMessage, true);
                                Game.instance.world.battleScreen.startTurn();
                                return;
                            }
                            Game.instance.world.battleScreen.endBattleFlee();
                            Game.instance.world.eventScript.exitCode = 0;
                            Game.instance.world.endBattle();
                            if (Game.instance.world.engagedEnemy == null)
                                return;
                            Game.instance.world.engagedEnemy.chaseState = BattleUnit.CHASE_HOLD;
                            Game.instance.world.engagedEnemy.active = false;
                            Game.instance.world.engagedEnemy = null;
                        } else if (Game.instance.world.battleScreen.selectedCommand == 2) {
                            if (Game.instance.world.eventScript.noShopFlag) {
                                Game.instance.showDialog("抱歉，此战斗不能进商店", (byte) 0, 0);
                                return;
                            }
                            Game.instance.world.battleScreen.openShop(20);
                            return;
                        } else if (Game.instance.world.battleScreen.selectedCommand == 4) {
                            Game.instance.world.battleScreen.autoContinue = true;
                            Game.instance.world.battleScreen.autoMode = true;
                            for (int i = 0; i < Game.instance.world.battleScreen.roles.length; i++)
                                Game.instance.world.battleScreen.roles[i].actionState = 0;
                            Game.instance.world.battleScreen.startTurn();
                            return;
                        }
                    }
                    return;
                }
                if (Game.instance.world.battleScreen.panelMode == 1) {
                    BattleUnit activeUnit = Game.instance.world.battleScreen.roles[Game.instance.world.battleScreen.playerOrder[Game.instance.world.battleScreen.actorListIndex]];
                    if (keyCode == KeyCode.leftSoft || keyCode == Canvas.FIRE) {
                        activeUnit.actionState = 0;
                        Game.instance.world.battleScreen.selectNextUnit();
                    } else if (keyCode == Canvas.UP) {
                        activeUnit.targets[0]--;
                        if (activeUnit.targets[0] < 10)
                            activeUnit.targets[0] = (byte) (10 + Game.instance.world.battleScreen.enemyCount - 1);
                        while (Game.instance.world.battleScreen.enemyUnits[activeUnit.targets[0] - 10].combat.stats[0] <= 0) {
                            activeUnit.targets[0]--;
                            if (activeUnit.targets[0] < 10)
                                activeUnit.targets[0] = (byte) (10 + Game.instance.world.battleScreen.enemyCount - 1);
                        }
                    } else if (keyCode == Canvas.DOWN) {
                        activeUnit.targets[0]++;
                        if (activeUnit.targets[0] - 10 > Game.instance.world.battleScreen.enemyCount - 1)
                            activeUnit.targets[0] = 10;
                        while (Game.instance.world.battleScreen.enemyUnits[activeUnit.targets[0] - 10].combat.stats[0] <= 0) {
                            activeUnit.targets[0]++;
                            if (activeUnit.targets[0] - 10 > Game.instance.world.battleScreen.enemyCount - 1)
                                activeUnit.targets[0] = 10;
                        }
                    } else if (keyCode == KeyCode.rightSoft) {
                        Game.instance.world.battleScreen.panelMode = 0;
                    }
                } else if (Game.instance.world.battleScreen.panelMode == 2) {
                    BattleUnit activeUnit = Game.instance.world.battleScreen.roles[Game.instance.world.battleScreen.playerOrder[Game.instance.world.battleScreen.actorListIndex]];
                    if (activeUnit.skills != null) {
                        if (keyCode == KeyCode.leftSoft || keyCode == Canvas.FIRE) {
                            Game.instance.world.battleScreen.skillMenuIndex = (byte) Game.instance.world.battleScreen.actionMenu.selected;
                            if (activeUnit.skills[Game.instance.world.battleScreen.skillMenuIndex].cooldownLeft > 0) {
                                Game.instance.showMessage("还需冷却" + activeUnit.skills[Game.instance.world.battleScreen.skillMenuIndex].cooldownLeft + "回合", true);
                                return;
                            }
                            Skill selected = activeUnit.skills[Game.instance.world.battleScreen.skillMenuIndex];
                            int powerCost = Skill.getMpCost(activeUnit, (short) selected.skillId, selected.level, (byte) 1);
                            boolean enoughPower = activeUnit.stats[5] >= powerCost && activeUnit.stats[5] > 0;
                            if (!enoughPower)
                                Game.instance.showMessage("法力不足", true);
                            if (enoughPower) {
                                activeUnit.selectedSkill = (short) Game.instance.world.battleScreen.skillMenuIndex;
                                short skillId;
                                if (Skill.getTypeInfo(skillId = (short) activeUnit.skills[activeUnit.selectedSkill].skillId)[0] == 1) {
                                    if (activeUnit.skills[activeUnit.selectedSkill].targetType == 1) {
                                        activeUnit.targets = new byte[]{10};
                                        while (Game.instance.world.battleScreen.enemyUnits[activeUnit.targets[0] - 10].combat.stats[0] <= 0 && activeUnit.targets[0] - 10 < Game.instance.world.battleScreen.enemyCount - 1)
                                            activeUnit.targets[0]++;
                                    } else
                                        activeUnit.targets = Game.instance.world.battleScreen.getAliveEnemySlots();
                                    Game.instance.world.battleScreen.panelMode = 3;
                                } else if (Skill.getTypeInfo(skillId)[0] == 2) {
                                    if (activeUnit.skills[activeUnit.selectedSkill].targetType == 1) {
                                        activeUnit.targets = new byte[1];
                                        activeUnit.targets[0] = Game.instance.world.battleScreen.playerOrder[Game.instance.world.battleScreen.actorListIndex];
                                    } else {
                                        activeUnit.targets = new byte[Game.instance.world.battleScreen.roles.length];
                                        for (int i = 0; i < Game.instance.world.battleScreen.roles.length; i++)
                                            activeUnit.targets[i] = (byte) i;
                                    }
                                    Game.instance.world.battleScreen.panelMode = 3;
                                }
                            }
                        } else if (keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT || keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
                            Game.instance.world.battleScreen.actionMenu.handleKey(keyCode);
                            Game.instance.world.battleScreen.skillMenuIndex = (byte) Game.instance.world.battleScreen.actionMenu.selected;
                        }
                    }
                    if (keyCode == KeyCode.rightSoft) {
                        Game.instance.world.battleScreen.panelMode = 0;
                        Game.instance.world.battleScreen.skillMenuIndex = 0;
                    }
                } else if (Game.instance.world.battleScreen.panelMode == 3) {
                    handleSkillTargetKey(keyCode);
                } else if (Game.instance.world.battleScreen.panelMode == 4) {
                    handleItemListKey(keyCode);
                } else if (Game.instance.world.battleScreen.panelMode == 5) {
                    handleItemTargetKey(keyCode);
                } else if (Game.instance.world.battleScreen.panelMode == 6 && Game.instance.world.tradePanel != null) {
                    Game.instance.world.tradePanel.handleKey(keyCode);
                }
            } else if ((Game.instance.world.battleScreen.battlePhase == 2) || (Game.instance.world.battleScreen.battlePhase == 3)) {
                Game.instance.world.battleScreen.autoContinue = false;
                Game.instance.world.battleScreen.selectedCommand = 0;
            } else if ((Game.instance.world.battleScreen.battlePhase == 4) || (Game.instance.world.battleScreen.battlePhase == 5)) {
                if (keyCode == KeyCode.leftSoft || keyCode == Canvas.FIRE) {
                    if ((Game.instance.world.battleScreen.resultDialog != null) && (Game.instance.world.battleScreen.resultDialog.isLastPage())) {
                        Game.instance.world.battleScreen.resultDialog = null;
                        if (Game.instance.world.battleScreen.battlePhase == 4) {
                            Game.instance.world.eventScript.exitCode = 1;
                            Game.instance.world.endBattle();
                            Game.instance.world.eventScript.resume(0);
                            if (Game.instance.world.engagedEnemy == null)
                                return;
                            Game.instance.world.engagedEnemy.chaseState = BattleUnit.CHASE_HOLD;
                            Game.instance.world.engagedEnemy.active = false;
                            Game.instance.world.engagedEnemy = null;
                        } else if (Game.instance.world.battleScreen.battlePhase == 5) {
                            Game.instance.world.eventScript.exitCode = -1;
                            if ((Game.instance.world.battleScreen.scripted) || (Game.instance.world.eventScript.cannotFlee)) {
                                Game.instance.world.endBattle();
                            } else {
                                GameScene.entranceIndex = GameData.liveBackPos;
                                GameData.currentScene = (byte) GameData.liveBackScene;
                                Game.instance.world.endBattle();
                                if (!Config.IsDebugVersionInDeveloping) {
                                    Game.instance.world.startLoading();
                                }
                                if (Game.instance.world.engagedEnemy != null) {
                                    Game.instance.world.engagedEnemy.chaseState = 0;
                                    Game.instance.world.engagedEnemy = null;
                                }
                            }
                            Game.instance.world.eventScript.resume(0);
                        }
                    } else if (Game.instance.world.battleScreen.resultDialog != null) {
                        Game.instance.world.battleScreen.resultDialog.turnPage(Canvas.DOWN);
                    }
                } else if (keyCode == Canvas.UP) {
                    if (Game.instance.world.battleScreen.resultDialog != null)
                        Game.instance.world.battleScreen.resultDialog.turnPage(Canvas.UP);
                } else if (keyCode == Canvas.DOWN) {
                    if (Game.instance.world.battleScreen.resultDialog != null)
                        Game.instance.world.battleScreen.resultDialog.turnPage(Canvas.DOWN);
                }
            }
        }
    }

    private static void handleSkillTargetKey(int keyCode) {
        BattleUnit activeUnit = Game.instance.world.battleScreen.roles[Game.instance.world.battleScreen.playerOrder[Game.instance.world.battleScreen.actorListIndex]];
        if (activeUnit.skills != null) {
            if (keyCode == KeyCode.leftSoft || keyCode == Canvas.FIRE) {
                activeUnit.actionState = 1;
                Game.instance.world.battleScreen.selectNextUnit();
            } else if (keyCode == Canvas.UP) {
                if (activeUnit.skills[activeUnit.selectedSkill].targetType == 1) {
                    short skillId;
                    if (Skill.getTypeInfo(skillId = (short) activeUnit.skills[Game.instance.world.battleScreen.skillMenuIndex].skillId)[0] == 1) {
                        activeUnit.targets[0]--;
                        if (activeUnit.targets[0] < 10)
                            activeUnit.targets[0] = (byte) (10 + Game.instance.world.battleScreen.enemyCount - 1);
                        while (Game.instance.world.battleScreen.enemyUnits[activeUnit.targets[0] - 10].combat.stats[0] <= 0) {
                            activeUnit.targets[0]--;
                            if (activeUnit.targets[0] < 10)
                                activeUnit.targets[0] = (byte) (10 + Game.instance.world.battleScreen.enemyCount - 1);
                        }
                    } else if (Skill.getTypeInfo(skillId)[0] == 2) {
                        activeUnit.targets[0]--;
                        if (activeUnit.targets[0] < 0)
                            activeUnit.targets[0] = (byte) (Game.instance.world.battleScreen.roles.length - 1);
                    }
                }
            } else if (keyCode == Canvas.DOWN && activeUnit.skills[activeUnit.selectedSkill].targetType == 1) {
                short skillId;
                if (Skill.getTypeInfo(skillId = (short) activeUnit.skills[Game.instance.world.battleScreen.skillMenuIndex].skillId)[0] == 1) {
                    activeUnit.targets[0]++;
                    if (activeUnit.targets[0] - 10 > Game.instance.world.battleScreen.enemyCount - 1)
                        activeUnit.targets[0] = 10;
                    while (Game.instance.world.battleScreen.enemyUnits[activeUnit.targets[0] - 10].combat.stats[0] <= 0) {
                        activeUnit.targets[0]++;
                        if (activeUnit.targets[0] - 10 > Game.instance.world.battleScreen.enemyCount - 1)
                            activeUnit.targets[0] = 10;
                    }
                } else if (Skill.getTypeInfo(skillId)[0] == 2) {
                    activeUnit.targets[0]++;
                    if (activeUnit.targets[0] > Game.instance.world.battleScreen.roles.length - 1)
                        activeUnit.targets[0] = 0;
                }
            }
        }
        if (keyCode == KeyCode.rightSoft) {
            Game.instance.world.battleScreen.panelMode = 2;
        }
    }

    private static void handleItemListKey(int keyCode) {
        BattleUnit activeUnit = Game.instance.world.battleScreen.roles[Game.instance.world.battleScreen.playerOrder[Game.instance.world.battleScreen.actorListIndex]];
        if (Game.instance.world.battleScreen.battleItems != null) {
            if (keyCode == KeyCode.leftSoft || keyCode == Canvas.FIRE) {
                if (Game.instance.world.battleScreen.battleItems[Game.instance.world.battleScreen.itemMenuIndex][1] > 0) {
                    activeUnit.selectedItem = (short) Game.instance.world.battleScreen.itemMenuIndex;
                    short itemIdx = GameData.findItemIndex(Game.instance.world.battleScreen
                            .battleItems[Game.instance.world.battleScreen.itemMenuIndex][0]);
                    if (itemIdx >= 0) {
                        if (GameData.itemUsable[itemIdx] == 1) {
                            if (GameData.itemEnabled[itemIdx] == 1) {
                                activeUnit.targets = new byte[1];
                                activeUnit.targets[0] = Game.instance.world.battleScreen.playerOrder[Game.instance.world.battleScreen.actorListIndex];
                            } else {
                                activeUnit.targets = new byte[Game.instance.world.battleScreen.roles.length];
                                for (int i = 0; i < Game.instance.world.battleScreen.roles.length; i++)
                                    activeUnit.targets[i] = (byte) i;
                            }
                        } else if (GameData.itemUsable[itemIdx] == 2) {
                            if (GameData.itemEnabled[itemIdx] == 1) {
                                activeUnit.targets = new byte[]{10};
                                while (Game.instance.world.battleScreen.enemyUnits[activeUnit.targets[0] - 10].combat.stats[0] <= 0 && activeUnit.targets[0] - 10 < Game.instance.world.battleScreen.enemyCount - 1)
                                    activeUnit.targets[0]++;
                            } else {
                                activeUnit.targets = Game.instance.world.battleScreen.getAliveEnemySlots();
                            }
                        }
                        Game.instance.world.battleScreen.panelMode = 5;
                    }
                }
            } else if (keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT || keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
                Game.instance.world.battleScreen.actionMenu.handleKey(keyCode);
                Game.instance.world.battleScreen.itemMenuIndex = (byte) Game.instance.world.battleScreen.actionMenu.selected;
            }
        }
        if (keyCode == KeyCode.rightSoft) {
            Game.instance.world.battleScreen.panelMode = 0;
        }
    }

    private static void handleItemTargetKey(int keyCode) {
        BattleUnit activeUnit = Game.instance.world.battleScreen.roles[Game.instance.world.battleScreen.playerOrder[Game.instance.world.battleScreen.actorListIndex]];
        if (Game.instance.world.battleScreen.battleItems != null) {
            if (keyCode == KeyCode.leftSoft || keyCode == Canvas.FIRE) {
                BattleUnit[] targetList = Game.instance.world.battleScreen.getCurrentTargets();
                if (targetList != null) {
                    String resultMsg = GameData.checkUseItem(targetList,
                            Game.instance.world.battleScreen.battleItems[Game.instance.world.battleScreen.roles[Game.instance.world.battleScreen.currentActor].selectedItem][0]);
                    if (resultMsg != null) {
                        Game.instance.showDialog(resultMsg, (byte) 0, 0);
                        return;
                    }
                    activeUnit.actionState = 2;
                    Game.instance.world.battleScreen.selectNextUnit();
                }
            } else if (keyCode == Canvas.UP) {
                short itemIdx = GameData.findItemIndex(Game.instance.world.battleScreen
                        .battleItems[Game.instance.world.battleScreen.itemMenuIndex][0]);
                if (itemIdx >= 0 && GameData.itemEnabled[itemIdx] == 1) {
                    if (GameData.itemUsable[itemIdx] == 1) {
                        if (activeUnit.targets[0] > 0)
                            activeUnit.targets[0]--;
                        else
                            activeUnit.targets[0] = (byte) (Game.instance.world.battleScreen.roles.length - 1);
                    } else if (GameData.itemUsable[itemIdx] == 2) {
                        activeUnit.targets[0]--;
                        if (activeUnit.targets[0] < 10)
                            activeUnit.targets[0] = (byte) (10 + Game.instance.world.battleScreen.enemyCount - 1);
                        while (Game.instance.world.battleScreen.enemyUnits[activeUnit.targets[0] - 10].combat.stats[0] <= 0) {
                            activeUnit.targets[0]--;
                            if (activeUnit.targets[0] < 10)
                                activeUnit.targets[0] = (byte) (10 + Game.instance.world.battleScreen.enemyCount - 1);
                        }
                    }
                }
            } else if (keyCode == Canvas.DOWN) {
                short itemIdx = GameData.findItemIndex(Game.instance.world.battleScreen
                        .battleItems[Game.instance.world.battleScreen.itemMenuIndex][0]);
                if (itemIdx >= 0 && GameData.itemEnabled[itemIdx] == 1) {
                    if (GameData.itemUsable[itemIdx] == 1) {
                        if (activeUnit.targets[0] < Game.instance.world.battleScreen.roles.length - 1)
                            activeUnit.targets[0]++;
                        else
                            activeUnit.targets[0] = 0;
                    } else if (GameData.itemUsable[itemIdx] == 2) {
                        activeUnit.targets[0]++;
                        if (activeUnit.targets[0] - 10 > Game.instance.world.battleScreen.enemyCount - 1)
                            activeUnit.targets[0] = 10;
                        while (Game.instance.world.battleScreen.enemyUnits[activeUnit.targets[0] - 10].combat.stats[0] <= 0) {
                            activeUnit.targets[0]++;
                            if (activeUnit.targets[0] - 10 > Game.instance.world.battleScreen.enemyCount - 1)
                                activeUnit.targets[0] = 10;
                        }
                    }
                }
            } else if (keyCode == KeyCode.rightSoft) {
                Game.instance.world.battleScreen.panelMode = 4;
            }
        }
    }

    public GameKeyHandler(String name, Image icon, int iconWidth, int iconHeight, int iconFrame, int id, int count, int color) {
        this.color = 0x373737;
        this.name = name;
        this.id = (short) id;
        this.count = count;
        this.icon = icon;
        this.iconFrame = iconFrame;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.color = color;
    }
}
