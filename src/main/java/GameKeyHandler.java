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
        if (Game.instance.gameScene.transitionScreen == null)
            return;
        if (Game.instance.gameScene.transitionScreen.battleState == 1) {
            if (Game.instance.gameScene.transitionScreen.playerUnits == null || Game.instance.gameScene.transitionScreen.playerOrder == null)
                return;
            if (Game.instance.gameScene.transitionScreen.battlePhase == 1) {
                if (Game.instance.gameScene.transitionScreen.panelMode == 0) {
                    BattleUnit activeUnit = Game.instance.gameScene.transitionScreen.playerUnits[Game.instance.gameScene.transitionScreen.playerOrder[Game.instance.gameScene.transitionScreen.actorListIndex]];
                    if (keyCode != KeyCode.select && keyCode != 8) {
                        if (keyCode == 1 || keyCode == 6 || keyCode == 2 || keyCode == 5) {
                            Game.instance.gameScene.transitionScreen.menuFocus = MenuUtil.moveFocus(Hud.commandLayout, Game.instance.gameScene.transitionScreen.idleAnimId, keyCode);
                            Game.instance.gameScene.transitionScreen.idleAnimId = MenuUtil.moveCursor(Hud.commandLayout, Game.instance.gameScene.transitionScreen.idleAnimId, keyCode);
                            Hud.commandFocus = Game.instance.gameScene.transitionScreen.menuFocus;
                            Game.instance.gameScene.transitionScreen.commandMenu.setFocus(Hud.commandFocus);
                            Game.instance.gameScene.transitionScreen.commandMenu.setState(0);
                            return;
                        }
                        if (keyCode == KeyCode.back) {
                            if (Game.instance.gameScene.transitionScreen.actorListIndex > 0) {
                                for (int i = Game.instance.gameScene.transitionScreen.actorListIndex - 1; i >= 0; i--) {
                                    if (Game.instance.gameScene.transitionScreen.playerUnits[Game.instance.gameScene.transitionScreen.playerOrder[i]].stats[3] > 0) {
                                        Game.instance.gameScene.transitionScreen.actorListIndex = (byte) i;
                                        Game.instance.gameScene.transitionScreen.currentActor = Game.instance.gameScene.transitionScreen.playerOrder[Game.instance.gameScene.transitionScreen.actorListIndex];
                                        break;
                                    }
                                }
                                Game.instance.gameScene.transitionScreen.idleAnimId = 0;
                                return;
                            }
                        } else if (keyCode == 49) {
                            if (Config.IsDebugVersion) {
                                if (Game.instance.gameScene.transitionScreen.enemyUnits != null)
                                    for (int i = 0; i < Game.instance.gameScene.transitionScreen.enemyUnits.length; i++) {
                                        Game.instance.gameScene.transitionScreen.enemyUnits[i].roleData.values[0] = 0;
                                        Task.setTask(Game.instance.gameScene.transitionScreen.enemyUnits[i].group);
                                    }
                                Game.instance.gameScene.transitionScreen.nextAction();
                                return;
                            }
                        } else if (keyCode == 48 && Config.IsDebugVersion) {
                            if (Game.instance.gameScene.transitionScreen.playerUnits != null)
                                for (int i = 0; i < Game.instance.gameScene.transitionScreen.playerUnits.length; i++) {
                                    Game.instance.gameScene.transitionScreen.playerUnits[i].stats[3] = 0;
                                }
                            Game.instance.gameScene.transitionScreen.nextAction();
                        }
                    } else {
                        if (Game.instance.gameScene.transitionScreen.idleAnimId == 0) { // Attack
                            if (activeUnit.targets == null || activeUnit.targets.length > 1)
                                activeUnit.targets = new byte[]{10};
                            if (activeUnit.targets[0] < 10) {
                                activeUnit.targets[0] = 10;
                                while (Game.instance.gameScene.transitionScreen.enemyUnits[activeUnit.targets[0] - 10].roleData.values[0] <= 0 && activeUnit.targets[0] - 10 < Game.instance.gameScene.transitionScreen.enemyCount - 1)
                                    activeUnit.targets[0]++;
                            }
                            Game.instance.gameScene.transitionScreen.panelMode = 1;
                            return;
                        } else if (Game.instance.gameScene.transitionScreen.idleAnimId == 5) {
                            Game.instance.gameScene.transitionScreen.skillMenuIndex = 0;
                            Game.instance.gameScene.transitionScreen.buildSkillMenu();
                            Game.instance.gameScene.transitionScreen.panelMode = 2;
                            return;
                        } else if (Game.instance.gameScene.transitionScreen.idleAnimId == 1) {
                            Game.instance.gameScene.transitionScreen.buildItemMenu();
                            Game.instance.gameScene.transitionScreen.panelMode = 4;
                            return;
                        } else if (Game.instance.gameScene.transitionScreen.idleAnimId == 3) {
                            boolean fled = false;
                            String fleedMsg = null;
                            if (Game.instance.gameScene.questManager.cannotFlee) {
                                Game.instance.showMessage("逃跑无效", true);
                                return;
                            }
                            if (Game.instance.gameScene.transitionScreen.forcedBattle) {
                                fled = false;
                                fleedMsg = "逃跑无效";
                            } else {
                                int playerHpSum = 0, enemyDefSum = 0;
                                for (int i = 0; i < Game.instance.gameScene.transitionScreen.playerUnits.length; i++)
                                    playerHpSum += Game.instance.gameScene.transitionScreen.playerUnits[i].getHp();
                                playerHpSum /= Game.instance.gameScene.transitionScreen.playerUnits.length;
                                for (int i = 0; (Game.instance.gameScene.transitionScreen.enemyUnits != null) && (i < Game.instance.gameScene.transitionScreen.enemyUnits.length); i++)
                                    enemyDefSum += Game.instance.gameScene.transitionScreen.enemyUnits[i].roleData.values[6];
                                enemyDefSum /= Game.instance.gameScene.transitionScreen.enemyUnits.length;
                                int chance = playerHpSum >= enemyDefSum ? 66 : 33;
                                if ((Math.abs(Game.random.nextInt()) % 100 > chance) || Game.instance.gameScene.transitionScreen.forcedBattle) {
                                    fleedMsg = "逃跑失败";
                                } else {
                                    fled = true;
                                }
                            }
                            if (!fled) {
                                for (int i = 0; i < Game.instance.gameScene.transitionScreen.playerUnits.length; i++) {
                                    if (activeUnit.group == Game.instance.gameScene.transitionScreen.playerUnits[i].group)
                                        Game.instance.gameScene.transitionScreen.playerUnits[i].actionState = 3;
                                    else
                                        Game.instance.gameScene.transitionScreen.playerUnits[i].actionState = 0;
                                }
                                Game.instance.showMessage(fleedMsg, true);
                                Game.instance.gameScene.transitionScreen.nextAction();
                                return;
                            }
                            Game.instance.gameScene.transitionScreen.endBattleFlee();
                            Game.instance.gameScene.questManager.state = 0;
                            Game.instance.gameScene.refreshScene();
                            if (Game.instance.gameScene.focusSprite == null)
                                return;
                            Game.instance.gameScene.focusSprite.state = BattleUnit.IDLE;
                            Game.instance.gameScene.focusSprite.active = false;
                            Game.instance.gameScene.focusSprite = null;
                        } else if (Game.instance.gameScene.transitionScreen.idleAnimId == 2) {
                            if (Game.instance.gameScene.questManager.noShopFlag) {
                                Game.instance.showMessage("抱歉，此战斗不能进商店", (byte) 0, 0);
                                return;
                            }
                            Game.instance.gameScene.transitionScreen.openSpecialPanel(20);
                            return;
                        } else if (Game.instance.gameScene.transitionScreen.idleAnimId == 4) {
                            Game.instance.gameScene.transitionScreen.messagePending = true;
                            Game.instance.gameScene.transitionScreen.autoMode = true;
                            for (int i = 0; i < Game.instance.gameScene.transitionScreen.playerUnits.length; i++)
                                Game.instance.gameScene.transitionScreen.playerUnits[i].actionState = 0;
                            Game.instance.gameScene.transitionScreen.nextAction();
                            return;
                        }
                    }
                    return;
                }
                if (Game.instance.gameScene.transitionScreen.panelMode == 1) {
                    BattleUnit activeUnit = Game.instance.gameScene.transitionScreen.playerUnits[Game.instance.gameScene.transitionScreen.playerOrder[Game.instance.gameScene.transitionScreen.actorListIndex]];
                    if (keyCode == KeyCode.select || keyCode == 8) {
                        activeUnit.actionState = 0;
                        Game.instance.gameScene.transitionScreen.selectNextUnit();
                    } else if (keyCode == 1) {
                        activeUnit.targets[0]--;
                        if (activeUnit.targets[0] < 10)
                            activeUnit.targets[0] = (byte) (10 + Game.instance.gameScene.transitionScreen.enemyCount - 1);
                        while (Game.instance.gameScene.transitionScreen.enemyUnits[activeUnit.targets[0] - 10].roleData.values[0] <= 0) {
                            activeUnit.targets[0]--;
                            if (activeUnit.targets[0] < 10)
                                activeUnit.targets[0] = (byte) (10 + Game.instance.gameScene.transitionScreen.enemyCount - 1);
                        }
                    } else if (keyCode == 6) {
                        activeUnit.targets[0]++;
                        if (activeUnit.targets[0] - 10 > Game.instance.gameScene.transitionScreen.enemyCount - 1)
                            activeUnit.targets[0] = 10;
                        while (Game.instance.gameScene.transitionScreen.enemyUnits[activeUnit.targets[0] - 10].roleData.values[0] <= 0) {
                            activeUnit.targets[0]++;
                            if (activeUnit.targets[0] - 10 > Game.instance.gameScene.transitionScreen.enemyCount - 1)
                                activeUnit.targets[0] = 10;
                        }
                    } else if (keyCode == KeyCode.back) {
                        Game.instance.gameScene.transitionScreen.panelMode = 0;
                    }
                } else if (Game.instance.gameScene.transitionScreen.panelMode == 2) {
                    BattleUnit activeUnit = Game.instance.gameScene.transitionScreen.playerUnits[Game.instance.gameScene.transitionScreen.playerOrder[Game.instance.gameScene.transitionScreen.actorListIndex]];
                    if (activeUnit.skills != null) {
                        if (keyCode == KeyCode.select || keyCode == 8) {
                            Game.instance.gameScene.transitionScreen.skillMenuIndex = (byte) Game.instance.gameScene.transitionScreen.skillMenu.selectedIndex;
                            if (activeUnit.skills[Game.instance.gameScene.transitionScreen.skillMenuIndex].tier > 0) {
                                Game.instance.showMessage("还需冷却" + activeUnit.skills[Game.instance.gameScene.transitionScreen.skillMenuIndex].tier + "回合", true);
                                return;
                            }
                            Skill selected = activeUnit.skills[Game.instance.gameScene.transitionScreen.skillMenuIndex];
                            int powerCost = Skill.getEffectValue(activeUnit, (short) selected.skillId, selected.level, (byte) 1);
                            boolean enoughPower = activeUnit.stats[5] >= powerCost && activeUnit.stats[5] > 0;
                            if (!enoughPower)
                                Game.instance.showMessage("法力不足", true);
                            if (enoughPower) {
                                activeUnit.selectedSkill = (short) Game.instance.gameScene.transitionScreen.skillMenuIndex;
                                short skillId;
                                if (Skill.getTypeInfo(skillId = (short) activeUnit.skills[activeUnit.selectedSkill].skillId)[0] == 1) {
                                    if (activeUnit.skills[activeUnit.selectedSkill].targetType == 1) {
                                        activeUnit.targets = new byte[]{10};
                                        while (Game.instance.gameScene.transitionScreen.enemyUnits[activeUnit.targets[0] - 10].roleData.values[0] <= 0 && activeUnit.targets[0] - 10 < Game.instance.gameScene.transitionScreen.enemyCount - 1)
                                            activeUnit.targets[0]++;
                                    } else
                                        activeUnit.targets = Game.instance.gameScene.transitionScreen.getAliveEnemySlots();
                                    Game.instance.gameScene.transitionScreen.panelMode = 3;
                                } else if (Skill.getTypeInfo(skillId)[0] == 2) {
                                    if (activeUnit.skills[activeUnit.selectedSkill].targetType == 1) {
                                        activeUnit.targets = new byte[1];
                                        activeUnit.targets[0] = Game.instance.gameScene.transitionScreen.playerOrder[Game.instance.gameScene.transitionScreen.actorListIndex];
                                    } else {
                                        activeUnit.targets = new byte[Game.instance.gameScene.transitionScreen.playerUnits.length];
                                        for (int i = 0; i < Game.instance.gameScene.transitionScreen.playerUnits.length; i++)
                                            activeUnit.targets[i] = (byte) i;
                                    }
                                    Game.instance.gameScene.transitionScreen.panelMode = 3;
                                }
                            }
                        } else if (keyCode == 2 || keyCode == 5 || keyCode == 1 || keyCode == 6) {
                            Game.instance.gameScene.transitionScreen.skillMenu.handleKey(keyCode);
                            Game.instance.gameScene.transitionScreen.skillMenuIndex = (byte) Game.instance.gameScene.transitionScreen.skillMenu.selectedIndex;
                        }
                    }
                    if (keyCode == KeyCode.back) {
                        Game.instance.gameScene.transitionScreen.panelMode = 0;
                        Game.instance.gameScene.transitionScreen.skillMenuIndex = 0;
                    }
                } else if (Game.instance.gameScene.transitionScreen.panelMode == 3) {
                    handleSkillKey(keyCode);
                } else if (Game.instance.gameScene.transitionScreen.panelMode == 4) {
                    handleTargetKey(keyCode);
                } else if (Game.instance.gameScene.transitionScreen.panelMode == 5) {
                    handleItemKey(keyCode);
                } else if (Game.instance.gameScene.transitionScreen.panelMode == 6 && Game.instance.gameScene.itemScreen != null) {
                    Game.instance.gameScene.itemScreen.handleKey(keyCode);
                }
            } else if ((Game.instance.gameScene.transitionScreen.battlePhase == 2) || (Game.instance.gameScene.transitionScreen.battlePhase == 3)) {
                Game.instance.gameScene.transitionScreen.messagePending = false;
                Game.instance.gameScene.transitionScreen.idleAnimId = 0;
            } else if ((Game.instance.gameScene.transitionScreen.battlePhase == 4) || (Game.instance.gameScene.transitionScreen.battlePhase == 5)) {
                if (keyCode == KeyCode.select || keyCode == 8) {
                    if ((Game.instance.gameScene.transitionScreen.resultDialog != null) && (Game.instance.gameScene.transitionScreen.resultDialog.isFinished())) {
                        Game.instance.gameScene.transitionScreen.resultDialog = null;
                        if (Game.instance.gameScene.transitionScreen.battlePhase == 4) {
                            Game.instance.gameScene.questManager.state = 1;
                            Game.instance.gameScene.refreshScene();
                            Game.instance.gameScene.questManager.finishQuest(0);
                            if (Game.instance.gameScene.focusSprite == null)
                                return;
                            Game.instance.gameScene.focusSprite.state = BattleUnit.IDLE;
                            Game.instance.gameScene.focusSprite.active = false;
                            Game.instance.gameScene.focusSprite = null;
                        } else if (Game.instance.gameScene.transitionScreen.battlePhase == 5) {
                            Game.instance.gameScene.questManager.state = -1;
                            if ((Game.instance.gameScene.transitionScreen.forcedBattle) || (Game.instance.gameScene.questManager.cannotFlee)) {
                                Game.instance.gameScene.refreshScene();
                            } else {
                                WorldMap.selectedIndex = Main.liveBackPos;
                                Main.currentChapter = (byte) Main.liveBackScene;
                                Game.instance.gameScene.refreshScene();
                                if (!Config.IsDebugVersionInDeveloping) {
                                    Game.instance.gameScene.startLoading();
                                }
                                if (Game.instance.gameScene.focusSprite != null) {
                                    Game.instance.gameScene.focusSprite.state = 0;
                                    Game.instance.gameScene.focusSprite = null;
                                }
                            }
                            Game.instance.gameScene.questManager.finishQuest(0);
                        }
                    } else if (Game.instance.gameScene.transitionScreen.resultDialog != null) {
                        Game.instance.gameScene.transitionScreen.resultDialog.handleKey(6);
                    }
                } else if (keyCode == 1) {
                    if (Game.instance.gameScene.transitionScreen.resultDialog != null)
                        Game.instance.gameScene.transitionScreen.resultDialog.handleKey(1);
                } else if (keyCode == 6) {
                    if (Game.instance.gameScene.transitionScreen.resultDialog != null)
                        Game.instance.gameScene.transitionScreen.resultDialog.handleKey(6);
                }
            }
        }
    }

    private static void handleSkillKey(int keyCode) {
        BattleUnit activeUnit = Game.instance.gameScene.transitionScreen.playerUnits[Game.instance.gameScene.transitionScreen.playerOrder[Game.instance.gameScene.transitionScreen.actorListIndex]];
        if (activeUnit.skills != null) {
            if (keyCode == KeyCode.select || keyCode == 8) {
                activeUnit.actionState = 1;
                Game.instance.gameScene.transitionScreen.selectNextUnit();
            } else if (keyCode == 1) {
                if (activeUnit.skills[activeUnit.selectedSkill].targetType == 1) {
                    short skillId;
                    if (Skill.getTypeInfo(skillId = (short) activeUnit.skills[Game.instance.gameScene.transitionScreen.skillMenuIndex].skillId)[0] == 1) {
                        activeUnit.targets[0]--;
                        if (activeUnit.targets[0] < 10)
                            activeUnit.targets[0] = (byte) (10 + Game.instance.gameScene.transitionScreen.enemyCount - 1);
                        while (Game.instance.gameScene.transitionScreen.enemyUnits[activeUnit.targets[0] - 10].roleData.values[0] <= 0) {
                            activeUnit.targets[0]--;
                            if (activeUnit.targets[0] < 10)
                                activeUnit.targets[0] = (byte) (10 + Game.instance.gameScene.transitionScreen.enemyCount - 1);
                        }
                    } else if (Skill.getTypeInfo(skillId)[0] == 2) {
                        activeUnit.targets[0]--;
                        if (activeUnit.targets[0] < 0)
                            activeUnit.targets[0] = (byte) (Game.instance.gameScene.transitionScreen.playerUnits.length - 1);
                    }
                }
            } else if (keyCode == 6 && activeUnit.skills[activeUnit.selectedSkill].targetType == 1) {
                short skillId;
                if (Skill.getTypeInfo(skillId = (short) activeUnit.skills[Game.instance.gameScene.transitionScreen.skillMenuIndex].skillId)[0] == 1) {
                    activeUnit.targets[0]++;
                    if (activeUnit.targets[0] - 10 > Game.instance.gameScene.transitionScreen.enemyCount - 1)
                        activeUnit.targets[0] = 10;
                    while (Game.instance.gameScene.transitionScreen.enemyUnits[activeUnit.targets[0] - 10].roleData.values[0] <= 0) {
                        activeUnit.targets[0]++;
                        if (activeUnit.targets[0] - 10 > Game.instance.gameScene.transitionScreen.enemyCount - 1)
                            activeUnit.targets[0] = 10;
                    }
                } else if (Skill.getTypeInfo(skillId)[0] == 2) {
                    activeUnit.targets[0]++;
                    if (activeUnit.targets[0] > Game.instance.gameScene.transitionScreen.playerUnits.length - 1)
                        activeUnit.targets[0] = 0;
                }
            }
        }
        if (keyCode == KeyCode.back) {
            Game.instance.gameScene.transitionScreen.panelMode = 2;
        }
    }

    private static void handleTargetKey(int keyCode) {
        BattleUnit activeUnit = Game.instance.gameScene.transitionScreen.playerUnits[Game.instance.gameScene.transitionScreen.playerOrder[Game.instance.gameScene.transitionScreen.actorListIndex]];
        if (Game.instance.gameScene.transitionScreen.itemList != null) {
            if (keyCode == KeyCode.select || keyCode == 8) {
                if (Game.instance.gameScene.transitionScreen.itemList[Game.instance.gameScene.transitionScreen.itemMenuIndex][1] > 0) {
                    activeUnit.selectedItem = (short) Game.instance.gameScene.transitionScreen.itemMenuIndex;
                    short itemIdx = Main.findItemIndex(Game.instance.gameScene.transitionScreen
                            .itemList[Game.instance.gameScene.transitionScreen.itemMenuIndex][0]);
                    if (itemIdx >= 0) {
                        if (Main.itemUsable[itemIdx] == 1) {
                            if (Main.itemEnabled[itemIdx] == 1) {
                                activeUnit.targets = new byte[1];
                                activeUnit.targets[0] = Game.instance.gameScene.transitionScreen.playerOrder[Game.instance.gameScene.transitionScreen.actorListIndex];
                            } else {
                                activeUnit.targets = new byte[Game.instance.gameScene.transitionScreen.playerUnits.length];
                                for (int i = 0; i < Game.instance.gameScene.transitionScreen.playerUnits.length; i++)
                                    activeUnit.targets[i] = (byte) i;
                            }
                        } else if (Main.itemUsable[itemIdx] == 2) {
                            if (Main.itemEnabled[itemIdx] == 1) {
                                activeUnit.targets = new byte[]{10};
                                while (Game.instance.gameScene.transitionScreen.enemyUnits[activeUnit.targets[0] - 10].roleData.values[0] <= 0 && activeUnit.targets[0] - 10 < Game.instance.gameScene.transitionScreen.enemyCount - 1)
                                    activeUnit.targets[0]++;
                            } else {
                                activeUnit.targets = Game.instance.gameScene.transitionScreen.getAliveEnemySlots();
                            }
                        }
                        Game.instance.gameScene.transitionScreen.panelMode = 5;
                    }
                }
            } else if (keyCode == 2 || keyCode == 5 || keyCode == 1 || keyCode == 6) {
                Game.instance.gameScene.transitionScreen.skillMenu.handleKey(keyCode);
                Game.instance.gameScene.transitionScreen.itemMenuIndex = (byte) Game.instance.gameScene.transitionScreen.skillMenu.selectedIndex;
            }
        }
        if (keyCode == KeyCode.back) {
            Game.instance.gameScene.transitionScreen.panelMode = 0;
        }
    }

    private static void handleItemKey(int keyCode) {
        BattleUnit activeUnit = Game.instance.gameScene.transitionScreen.playerUnits[Game.instance.gameScene.transitionScreen.playerOrder[Game.instance.gameScene.transitionScreen.actorListIndex]];
        if (Game.instance.gameScene.transitionScreen.itemList != null) {
            if (keyCode == KeyCode.select || keyCode == 8) {
                BattleUnit[] targetList = Game.instance.gameScene.transitionScreen.getSkillTargets();
                if (targetList != null) {
                    String resultMsg = Main.checkUseItem(targetList,
                            Game.instance.gameScene.transitionScreen.itemList[Game.instance.gameScene.transitionScreen.playerUnits[Game.instance.gameScene.transitionScreen.currentActor].selectedItem][0]);
                    if (resultMsg != null) {
                        Game.instance.showMessage(resultMsg, (byte) 0, 0);
                        return;
                    }
                    activeUnit.actionState = 2;
                    Game.instance.gameScene.transitionScreen.selectNextUnit();
                }
            } else if (keyCode == 1) {
                short itemIdx = Main.findItemIndex(Game.instance.gameScene.transitionScreen
                        .itemList[Game.instance.gameScene.transitionScreen.itemMenuIndex][0]);
                if (itemIdx >= 0 && Main.itemEnabled[itemIdx] == 1) {
                    if (Main.itemUsable[itemIdx] == 1) {
                        if (activeUnit.targets[0] > 0)
                            activeUnit.targets[0]--;
                        else
                            activeUnit.targets[0] = (byte) (Game.instance.gameScene.transitionScreen.playerUnits.length - 1);
                    } else if (Main.itemUsable[itemIdx] == 2) {
                        activeUnit.targets[0]--;
                        if (activeUnit.targets[0] < 10)
                            activeUnit.targets[0] = (byte) (10 + Game.instance.gameScene.transitionScreen.enemyCount - 1);
                        while (Game.instance.gameScene.transitionScreen.enemyUnits[activeUnit.targets[0] - 10].roleData.values[0] <= 0) {
                            activeUnit.targets[0]--;
                            if (activeUnit.targets[0] < 10)
                                activeUnit.targets[0] = (byte) (10 + Game.instance.gameScene.transitionScreen.enemyCount - 1);
                        }
                    }
                }
            } else if (keyCode == 6) {
                short itemIdx = Main.findItemIndex(Game.instance.gameScene.transitionScreen
                        .itemList[Game.instance.gameScene.transitionScreen.itemMenuIndex][0]);
                if (itemIdx >= 0 && Main.itemEnabled[itemIdx] == 1) {
                    if (Main.itemUsable[itemIdx] == 1) {
                        if (activeUnit.targets[0] < Game.instance.gameScene.transitionScreen.playerUnits.length - 1)
                            activeUnit.targets[0]++;
                        else
                            activeUnit.targets[0] = 0;
                    } else if (Main.itemUsable[itemIdx] == 2) {
                        activeUnit.targets[0]++;
                        if (activeUnit.targets[0] - 10 > Game.instance.gameScene.transitionScreen.enemyCount - 1)
                            activeUnit.targets[0] = 10;
                        while (Game.instance.gameScene.transitionScreen.enemyUnits[activeUnit.targets[0] - 10].roleData.values[0] <= 0) {
                            activeUnit.targets[0]++;
                            if (activeUnit.targets[0] - 10 > Game.instance.gameScene.transitionScreen.enemyCount - 1)
                                activeUnit.targets[0] = 10;
                        }
                    }
                }
            } else if (keyCode == KeyCode.back) {
                Game.instance.gameScene.transitionScreen.panelMode = 4;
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
