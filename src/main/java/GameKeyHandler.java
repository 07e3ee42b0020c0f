import javax.microedition.lcdui.Image;

public class GameKeyHandler {
    Image image;
    int x, y, frameCount;
    String name;
    int color;
    short speed;
    int level;

    public GameKeyHandler() {
    }

    // Enemy target slots are numbered from 10 upwards, player slots from 0.
    public static void handleKey(int keyCode) {
        if (Game.instance.dialog.transitionScreen == null)
            return;
        if (Game.instance.dialog.transitionScreen.battleState == 1) {
            if (Game.instance.dialog.transitionScreen.roles == null || Game.instance.dialog.transitionScreen.playerOrder == null)
                return;
            if (Game.instance.dialog.transitionScreen.battlePhase == 1) {
                if (Game.instance.dialog.transitionScreen.panelMode == 0) {
                    BattleUnit activeUnit = Game.instance.dialog.transitionScreen.roles[Game.instance.dialog.transitionScreen.playerOrder[Game.instance.dialog.transitionScreen.actorListIndex]];
                    if (keyCode != KeyCode.leftSoft && keyCode != 8) {
                        if (keyCode == 1 || keyCode == 6 || keyCode == 2 || keyCode == 5) {
                            Game.instance.dialog.transitionScreen.menuFocus = Meridian.getSecondaryValue(Hud.commandLayout, Game.instance.dialog.transitionScreen.selected, keyCode);
                            Game.instance.dialog.transitionScreen.selected = Meridian.getPrimaryValue(Hud.commandLayout, Game.instance.dialog.transitionScreen.selected, keyCode);
                            Hud.commandFocus = Game.instance.dialog.transitionScreen.menuFocus;
                            Game.instance.dialog.transitionScreen.commandMenu.setFocus(Hud.commandFocus);
                            Game.instance.dialog.transitionScreen.commandMenu.setState(0);
                            return;
                        }
                        if (keyCode == KeyCode.rightSoft) {
                            if (Game.instance.dialog.transitionScreen.actorListIndex > 0) {
                                for (int i = Game.instance.dialog.transitionScreen.actorListIndex - 1; i >= 0; i--) {
                                    if (Game.instance.dialog.transitionScreen.roles[Game.instance.dialog.transitionScreen.playerOrder[i]].stats[3] > 0) {
                                        Game.instance.dialog.transitionScreen.actorListIndex = (byte) i;
                                        Game.instance.dialog.transitionScreen.currentActor = Game.instance.dialog.transitionScreen.playerOrder[Game.instance.dialog.transitionScreen.actorListIndex];
                                        break;
                                    }
                                }
                                Game.instance.dialog.transitionScreen.selected = 0;
                                return;
                            }
                        } else if (keyCode == 49) {
                            if (Config.debugKeys) {
                                if (Game.instance.dialog.transitionScreen.enemyUnits != null)
                                    for (int i = 0; i < Game.instance.dialog.transitionScreen.enemyUnits.length; i++) {
                                        Game.instance.dialog.transitionScreen.enemyUnits[i].combat.stats[0] = 0;
                                        Task.addProgress(Game.instance.dialog.transitionScreen.enemyUnits[i].group);
                                    }
                                Game.instance.dialog.transitionScreen.nextAction();
                                return;
                            }
                        } else if (keyCode == 48 && Config.debugKeys) {
                            if (Game.instance.dialog.transitionScreen.roles != null)
                                for (int i = 0; i < Game.instance.dialog.transitionScreen.roles.length; i++) {
                                    Game.instance.dialog.transitionScreen.roles[i].stats[3] = 0;
                                }
                            Game.instance.dialog.transitionScreen.nextAction();
                        }
                    } else {
                        if (Game.instance.dialog.transitionScreen.selected == 0) { // Attack
                            if (activeUnit.targets == null || activeUnit.targets.length > 1)
                                activeUnit.targets = new byte[]{10};
                            if (activeUnit.targets[0] < 10 || Game.instance.dialog.transitionScreen.enemyUnits[activeUnit.targets[0] - 10].combat.stats[0] <= 0) {
                                activeUnit.targets[0] = 10;
                                while (Game.instance.dialog.transitionScreen.enemyUnits[activeUnit.targets[0] - 10].combat.stats[0] <= 0 && activeUnit.targets[0] - 10 < Game.instance.dialog.transitionScreen.enemyCount - 1)
                                    activeUnit.targets[0]++;
                            }
                            Game.instance.dialog.transitionScreen.panelMode = 1;
                            return;
                        } else if (Game.instance.dialog.transitionScreen.selected == 5) {
                            Game.instance.dialog.transitionScreen.skillMenuIndex = 0;
                            Game.instance.dialog.transitionScreen.buildSkillMenu();
                            Game.instance.dialog.transitionScreen.panelMode = 2;
                            return;
                        } else if (Game.instance.dialog.transitionScreen.selected == 1) {
                            Game.instance.dialog.transitionScreen.buildItemMenu();
                            Game.instance.dialog.transitionScreen.panelMode = 4;
                            return;
                        } else if (Game.instance.dialog.transitionScreen.selected == 3) {
                            boolean fled = false;
                            String fleedMsg = null;
                            if (Game.instance.dialog.questManager.cannotFlee) {
                                Game.instance.showMessage("逃跑无效", true);
                                return;
                            }
                            if (Game.instance.dialog.transitionScreen.scripted) {
                                fled = false;
                                fleedMsg = "逃跑无效";
                            } else {
                                int playerHpSum = 0, enemyDefSum = 0;
                                for (int i = 0; i < Game.instance.dialog.transitionScreen.roles.length; i++)
                                    playerHpSum += Game.instance.dialog.transitionScreen.roles[i].stats[3];
                                playerHpSum /= Game.instance.dialog.transitionScreen.roles.length;
                                for (int i = 0; (Game.instance.dialog.transitionScreen.enemyUnits != null) && (i < Game.instance.dialog.transitionScreen.enemyUnits.length); i++)
                                    enemyDefSum += Game.instance.dialog.transitionScreen.enemyUnits[i].combat.stats[6];
                                enemyDefSum /= Game.instance.dialog.transitionScreen.enemyUnits.length;
                                int chance = playerHpSum >= enemyDefSum ? 66 : 33;
                                if ((Math.abs(Game.random.nextInt()) % 100 > chance) || Game.instance.dialog.transitionScreen.scripted) {
                                    fleedMsg = "逃跑失败";
                                } else {
                                    fled = true;
                                }
                            }
                            if (!fled) {
                                for (int i = 0; i < Game.instance.dialog.transitionScreen.roles.length; i++) {
                                    if (activeUnit.group == Game.instance.dialog.transitionScreen.roles[i].group)
                                        Game.instance.dialog.transitionScreen.roles[i].actionState = 3;
                                    else
                                        Game.instance.dialog.transitionScreen.roles[i].actionState = 0;
                                }
                                Game.instance.showMessage(fleedMsg, true);
                                Game.instance.dialog.transitionScreen.nextAction();
                                return;
                            }
                            Game.instance.dialog.transitionScreen.endBattleFlee();
                            Game.instance.dialog.questManager.exitCode = 0;
                            Game.instance.dialog.exitScene();
                            if (Game.instance.dialog.focusSprite == null)
                                return;
                            Game.instance.dialog.focusSprite.chaseState = BattleUnit.CHASE_HOLD;
                            Game.instance.dialog.focusSprite.active = false;
                            Game.instance.dialog.focusSprite = null;
                        } else if (Game.instance.dialog.transitionScreen.selected == 2) {
                            if (Game.instance.dialog.questManager.noShopFlag) {
                                Game.instance.showDialog("抱歉，此战斗不能进商店", (byte) 0, 0);
                                return;
                            }
                            Game.instance.dialog.transitionScreen.openSpecialPanel(20);
                            return;
                        } else if (Game.instance.dialog.transitionScreen.selected == 4) {
                            Game.instance.dialog.transitionScreen.messagePending = true;
                            Game.instance.dialog.transitionScreen.autoMode = true;
                            for (int i = 0; i < Game.instance.dialog.transitionScreen.roles.length; i++)
                                Game.instance.dialog.transitionScreen.roles[i].actionState = 0;
                            Game.instance.dialog.transitionScreen.nextAction();
                            return;
                        }
                    }
                    return;
                }
                if (Game.instance.dialog.transitionScreen.panelMode == 1) {
                    BattleUnit activeUnit = Game.instance.dialog.transitionScreen.roles[Game.instance.dialog.transitionScreen.playerOrder[Game.instance.dialog.transitionScreen.actorListIndex]];
                    if (keyCode == KeyCode.leftSoft || keyCode == 8) {
                        activeUnit.actionState = 0;
                        Game.instance.dialog.transitionScreen.selectNextUnit();
                    } else if (keyCode == 1) {
                        activeUnit.targets[0]--;
                        if (activeUnit.targets[0] < 10)
                            activeUnit.targets[0] = (byte) (10 + Game.instance.dialog.transitionScreen.enemyCount - 1);
                        while (Game.instance.dialog.transitionScreen.enemyUnits[activeUnit.targets[0] - 10].combat.stats[0] <= 0) {
                            activeUnit.targets[0]--;
                            if (activeUnit.targets[0] < 10)
                                activeUnit.targets[0] = (byte) (10 + Game.instance.dialog.transitionScreen.enemyCount - 1);
                        }
                    } else if (keyCode == 6) {
                        activeUnit.targets[0]++;
                        if (activeUnit.targets[0] - 10 > Game.instance.dialog.transitionScreen.enemyCount - 1)
                            activeUnit.targets[0] = 10;
                        while (Game.instance.dialog.transitionScreen.enemyUnits[activeUnit.targets[0] - 10].combat.stats[0] <= 0) {
                            activeUnit.targets[0]++;
                            if (activeUnit.targets[0] - 10 > Game.instance.dialog.transitionScreen.enemyCount - 1)
                                activeUnit.targets[0] = 10;
                        }
                    } else if (keyCode == KeyCode.rightSoft) {
                        Game.instance.dialog.transitionScreen.panelMode = 0;
                    }
                } else if (Game.instance.dialog.transitionScreen.panelMode == 2) {
                    BattleUnit activeUnit = Game.instance.dialog.transitionScreen.roles[Game.instance.dialog.transitionScreen.playerOrder[Game.instance.dialog.transitionScreen.actorListIndex]];
                    if (activeUnit.skills != null) {
                        if (keyCode == KeyCode.leftSoft || keyCode == 8) {
                            Game.instance.dialog.transitionScreen.skillMenuIndex = (byte) Game.instance.dialog.transitionScreen.skillMenu.selected;
                            if (activeUnit.skills[Game.instance.dialog.transitionScreen.skillMenuIndex].tier > 0) {
                                Game.instance.showMessage("还需冷却" + activeUnit.skills[Game.instance.dialog.transitionScreen.skillMenuIndex].tier + "回合", true);
                                return;
                            }
                            Skill selected = activeUnit.skills[Game.instance.dialog.transitionScreen.skillMenuIndex];
                            int powerCost = Skill.getEffectValue(activeUnit, (short) selected.skillId, selected.level, (byte) 1);
                            boolean enoughPower = activeUnit.stats[5] >= powerCost && activeUnit.stats[5] > 0;
                            if (!enoughPower)
                                Game.instance.showMessage("法力不足", true);
                            if (enoughPower) {
                                activeUnit.selectedSkill = (short) Game.instance.dialog.transitionScreen.skillMenuIndex;
                                short skillId;
                                if (Skill.getTypeInfo(skillId = (short) activeUnit.skills[activeUnit.selectedSkill].skillId)[0] == 1) {
                                    if (activeUnit.skills[activeUnit.selectedSkill].targetType == 1) {
                                        activeUnit.targets = new byte[]{10};
                                        while (Game.instance.dialog.transitionScreen.enemyUnits[activeUnit.targets[0] - 10].combat.stats[0] <= 0 && activeUnit.targets[0] - 10 < Game.instance.dialog.transitionScreen.enemyCount - 1)
                                            activeUnit.targets[0]++;
                                    } else
                                        activeUnit.targets = Game.instance.dialog.transitionScreen.getAliveEnemySlots();
                                    Game.instance.dialog.transitionScreen.panelMode = 3;
                                } else if (Skill.getTypeInfo(skillId)[0] == 2) {
                                    if (activeUnit.skills[activeUnit.selectedSkill].targetType == 1) {
                                        activeUnit.targets = new byte[1];
                                        activeUnit.targets[0] = Game.instance.dialog.transitionScreen.playerOrder[Game.instance.dialog.transitionScreen.actorListIndex];
                                    } else {
                                        activeUnit.targets = new byte[Game.instance.dialog.transitionScreen.roles.length];
                                        for (int i = 0; i < Game.instance.dialog.transitionScreen.roles.length; i++)
                                            activeUnit.targets[i] = (byte) i;
                                    }
                                    Game.instance.dialog.transitionScreen.panelMode = 3;
                                }
                            }
                        } else if (keyCode == 2 || keyCode == 5 || keyCode == 1 || keyCode == 6) {
                            Game.instance.dialog.transitionScreen.skillMenu.handleKey(keyCode);
                            Game.instance.dialog.transitionScreen.skillMenuIndex = (byte) Game.instance.dialog.transitionScreen.skillMenu.selected;
                        }
                    }
                    if (keyCode == KeyCode.rightSoft) {
                        Game.instance.dialog.transitionScreen.panelMode = 0;
                        Game.instance.dialog.transitionScreen.skillMenuIndex = 0;
                    }
                } else if (Game.instance.dialog.transitionScreen.panelMode == 3) {
                    handleSkillKey(keyCode);
                } else if (Game.instance.dialog.transitionScreen.panelMode == 4) {
                    handleTargetKey(keyCode);
                } else if (Game.instance.dialog.transitionScreen.panelMode == 5) {
                    handleItemKey(keyCode);
                } else if (Game.instance.dialog.transitionScreen.panelMode == 6 && Game.instance.dialog.itemScreen != null) {
                    Game.instance.dialog.itemScreen.handleKey(keyCode);
                }
            } else if ((Game.instance.dialog.transitionScreen.battlePhase == 2) || (Game.instance.dialog.transitionScreen.battlePhase == 3)) {
                Game.instance.dialog.transitionScreen.messagePending = false;
                Game.instance.dialog.transitionScreen.selected = 0;
            } else if ((Game.instance.dialog.transitionScreen.battlePhase == 4) || (Game.instance.dialog.transitionScreen.battlePhase == 5)) {
                if (keyCode == KeyCode.leftSoft || keyCode == 8) {
                    if ((Game.instance.dialog.transitionScreen.resultDialog != null) && (Game.instance.dialog.transitionScreen.resultDialog.isLastPage())) {
                        Game.instance.dialog.transitionScreen.resultDialog = null;
                        if (Game.instance.dialog.transitionScreen.battlePhase == 4) {
                            Game.instance.dialog.questManager.exitCode = 1;
                            Game.instance.dialog.exitScene();
                            Game.instance.dialog.questManager.resume(0);
                            if (Game.instance.dialog.focusSprite == null)
                                return;
                            Game.instance.dialog.focusSprite.chaseState = BattleUnit.CHASE_HOLD;
                            Game.instance.dialog.focusSprite.active = false;
                            Game.instance.dialog.focusSprite = null;
                        } else if (Game.instance.dialog.transitionScreen.battlePhase == 5) {
                            Game.instance.dialog.questManager.exitCode = -1;
                            if ((Game.instance.dialog.transitionScreen.scripted) || (Game.instance.dialog.questManager.cannotFlee)) {
                                Game.instance.dialog.exitScene();
                            } else {
                                GameScene.selectedIndex = GameData.liveBackPos;
                                GameData.currentScene = (byte) GameData.liveBackScene;
                                Game.instance.dialog.exitScene();
                                if (!Config.IsDebugVersionInDeveloping) {
                                    Game.instance.dialog.startLoading();
                                }
                                if (Game.instance.dialog.focusSprite != null) {
                                    Game.instance.dialog.focusSprite.chaseState = 0;
                                    Game.instance.dialog.focusSprite = null;
                                }
                            }
                            Game.instance.dialog.questManager.resume(0);
                        }
                    } else if (Game.instance.dialog.transitionScreen.resultDialog != null) {
                        Game.instance.dialog.transitionScreen.resultDialog.turnPage(6);
                    }
                } else if (keyCode == 1) {
                    if (Game.instance.dialog.transitionScreen.resultDialog != null)
                        Game.instance.dialog.transitionScreen.resultDialog.turnPage(1);
                } else if (keyCode == 6) {
                    if (Game.instance.dialog.transitionScreen.resultDialog != null)
                        Game.instance.dialog.transitionScreen.resultDialog.turnPage(6);
                }
            }
        }
    }

    private static void handleSkillKey(int keyCode) {
        BattleUnit activeUnit = Game.instance.dialog.transitionScreen.roles[Game.instance.dialog.transitionScreen.playerOrder[Game.instance.dialog.transitionScreen.actorListIndex]];
        if (activeUnit.skills != null) {
            if (keyCode == KeyCode.leftSoft || keyCode == 8) {
                activeUnit.actionState = 1;
                Game.instance.dialog.transitionScreen.selectNextUnit();
            } else if (keyCode == 1) {
                if (activeUnit.skills[activeUnit.selectedSkill].targetType == 1) {
                    short skillId;
                    if (Skill.getTypeInfo(skillId = (short) activeUnit.skills[Game.instance.dialog.transitionScreen.skillMenuIndex].skillId)[0] == 1) {
                        activeUnit.targets[0]--;
                        if (activeUnit.targets[0] < 10)
                            activeUnit.targets[0] = (byte) (10 + Game.instance.dialog.transitionScreen.enemyCount - 1);
                        while (Game.instance.dialog.transitionScreen.enemyUnits[activeUnit.targets[0] - 10].combat.stats[0] <= 0) {
                            activeUnit.targets[0]--;
                            if (activeUnit.targets[0] < 10)
                                activeUnit.targets[0] = (byte) (10 + Game.instance.dialog.transitionScreen.enemyCount - 1);
                        }
                    } else if (Skill.getTypeInfo(skillId)[0] == 2) {
                        activeUnit.targets[0]--;
                        if (activeUnit.targets[0] < 0)
                            activeUnit.targets[0] = (byte) (Game.instance.dialog.transitionScreen.roles.length - 1);
                    }
                }
            } else if (keyCode == 6 && activeUnit.skills[activeUnit.selectedSkill].targetType == 1) {
                short skillId;
                if (Skill.getTypeInfo(skillId = (short) activeUnit.skills[Game.instance.dialog.transitionScreen.skillMenuIndex].skillId)[0] == 1) {
                    activeUnit.targets[0]++;
                    if (activeUnit.targets[0] - 10 > Game.instance.dialog.transitionScreen.enemyCount - 1)
                        activeUnit.targets[0] = 10;
                    while (Game.instance.dialog.transitionScreen.enemyUnits[activeUnit.targets[0] - 10].combat.stats[0] <= 0) {
                        activeUnit.targets[0]++;
                        if (activeUnit.targets[0] - 10 > Game.instance.dialog.transitionScreen.enemyCount - 1)
                            activeUnit.targets[0] = 10;
                    }
                } else if (Skill.getTypeInfo(skillId)[0] == 2) {
                    activeUnit.targets[0]++;
                    if (activeUnit.targets[0] > Game.instance.dialog.transitionScreen.roles.length - 1)
                        activeUnit.targets[0] = 0;
                }
            }
        }
        if (keyCode == KeyCode.rightSoft) {
            Game.instance.dialog.transitionScreen.panelMode = 2;
        }
    }

    private static void handleTargetKey(int keyCode) {
        BattleUnit activeUnit = Game.instance.dialog.transitionScreen.roles[Game.instance.dialog.transitionScreen.playerOrder[Game.instance.dialog.transitionScreen.actorListIndex]];
        if (Game.instance.dialog.transitionScreen.itemList != null) {
            if (keyCode == KeyCode.leftSoft || keyCode == 8) {
                if (Game.instance.dialog.transitionScreen.itemList[Game.instance.dialog.transitionScreen.itemMenuIndex][1] > 0) {
                    activeUnit.selectedItem = (short) Game.instance.dialog.transitionScreen.itemMenuIndex;
                    short itemIdx = GameData.findItemIndex(Game.instance.dialog.transitionScreen
                            .itemList[Game.instance.dialog.transitionScreen.itemMenuIndex][0]);
                    if (itemIdx >= 0) {
                        if (GameData.itemUsable[itemIdx] == 1) {
                            if (GameData.itemEnabled[itemIdx] == 1) {
                                activeUnit.targets = new byte[1];
                                activeUnit.targets[0] = Game.instance.dialog.transitionScreen.playerOrder[Game.instance.dialog.transitionScreen.actorListIndex];
                            } else {
                                activeUnit.targets = new byte[Game.instance.dialog.transitionScreen.roles.length];
                                for (int i = 0; i < Game.instance.dialog.transitionScreen.roles.length; i++)
                                    activeUnit.targets[i] = (byte) i;
                            }
                        } else if (GameData.itemUsable[itemIdx] == 2) {
                            if (GameData.itemEnabled[itemIdx] == 1) {
                                activeUnit.targets = new byte[]{10};
                                while (Game.instance.dialog.transitionScreen.enemyUnits[activeUnit.targets[0] - 10].combat.stats[0] <= 0 && activeUnit.targets[0] - 10 < Game.instance.dialog.transitionScreen.enemyCount - 1)
                                    activeUnit.targets[0]++;
                            } else {
                                activeUnit.targets = Game.instance.dialog.transitionScreen.getAliveEnemySlots();
                            }
                        }
                        Game.instance.dialog.transitionScreen.panelMode = 5;
                    }
                }
            } else if (keyCode == 2 || keyCode == 5 || keyCode == 1 || keyCode == 6) {
                Game.instance.dialog.transitionScreen.skillMenu.handleKey(keyCode);
                Game.instance.dialog.transitionScreen.itemMenuIndex = (byte) Game.instance.dialog.transitionScreen.skillMenu.selected;
            }
        }
        if (keyCode == KeyCode.rightSoft) {
            Game.instance.dialog.transitionScreen.panelMode = 0;
        }
    }

    private static void handleItemKey(int keyCode) {
        BattleUnit activeUnit = Game.instance.dialog.transitionScreen.roles[Game.instance.dialog.transitionScreen.playerOrder[Game.instance.dialog.transitionScreen.actorListIndex]];
        if (Game.instance.dialog.transitionScreen.itemList != null) {
            if (keyCode == KeyCode.leftSoft || keyCode == 8) {
                BattleUnit[] targetList = Game.instance.dialog.transitionScreen.getSkillTargets();
                if (targetList != null) {
                    String resultMsg = GameData.checkUseItem(targetList,
                            Game.instance.dialog.transitionScreen.itemList[Game.instance.dialog.transitionScreen.roles[Game.instance.dialog.transitionScreen.currentActor].selectedItem][0]);
                    if (resultMsg != null) {
                        Game.instance.showDialog(resultMsg, (byte) 0, 0);
                        return;
                    }
                    activeUnit.actionState = 2;
                    Game.instance.dialog.transitionScreen.selectNextUnit();
                }
            } else if (keyCode == 1) {
                short itemIdx = GameData.findItemIndex(Game.instance.dialog.transitionScreen
                        .itemList[Game.instance.dialog.transitionScreen.itemMenuIndex][0]);
                if (itemIdx >= 0 && GameData.itemEnabled[itemIdx] == 1) {
                    if (GameData.itemUsable[itemIdx] == 1) {
                        if (activeUnit.targets[0] > 0)
                            activeUnit.targets[0]--;
                        else
                            activeUnit.targets[0] = (byte) (Game.instance.dialog.transitionScreen.roles.length - 1);
                    } else if (GameData.itemUsable[itemIdx] == 2) {
                        activeUnit.targets[0]--;
                        if (activeUnit.targets[0] < 10)
                            activeUnit.targets[0] = (byte) (10 + Game.instance.dialog.transitionScreen.enemyCount - 1);
                        while (Game.instance.dialog.transitionScreen.enemyUnits[activeUnit.targets[0] - 10].combat.stats[0] <= 0) {
                            activeUnit.targets[0]--;
                            if (activeUnit.targets[0] < 10)
                                activeUnit.targets[0] = (byte) (10 + Game.instance.dialog.transitionScreen.enemyCount - 1);
                        }
                    }
                }
            } else if (keyCode == 6) {
                short itemIdx = GameData.findItemIndex(Game.instance.dialog.transitionScreen
                        .itemList[Game.instance.dialog.transitionScreen.itemMenuIndex][0]);
                if (itemIdx >= 0 && GameData.itemEnabled[itemIdx] == 1) {
                    if (GameData.itemUsable[itemIdx] == 1) {
                        if (activeUnit.targets[0] < Game.instance.dialog.transitionScreen.roles.length - 1)
                            activeUnit.targets[0]++;
                        else
                            activeUnit.targets[0] = 0;
                    } else if (GameData.itemUsable[itemIdx] == 2) {
                        activeUnit.targets[0]++;
                        if (activeUnit.targets[0] - 10 > Game.instance.dialog.transitionScreen.enemyCount - 1)
                            activeUnit.targets[0] = 10;
                        while (Game.instance.dialog.transitionScreen.enemyUnits[activeUnit.targets[0] - 10].combat.stats[0] <= 0) {
                            activeUnit.targets[0]++;
                            if (activeUnit.targets[0] - 10 > Game.instance.dialog.transitionScreen.enemyCount - 1)
                                activeUnit.targets[0] = 10;
                        }
                    }
                }
            } else if (keyCode == KeyCode.rightSoft) {
                Game.instance.dialog.transitionScreen.panelMode = 4;
            }
        }
    }

    public GameKeyHandler(String name, Image image, int x, int y, int frameCount, int speed, int level, int color) {
        this.color = 0x373737;
        this.name = name;
        this.speed = (short) speed;
        this.level = level;
        this.image = image;
        this.frameCount = frameCount;
        this.x = x;
        this.y = y;
        this.color = color;
    }
}
