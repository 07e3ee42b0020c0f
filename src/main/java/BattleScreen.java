/*
 * The battle (GameScene.battleScreen, subMode 2): the party against the enemies of an
 * encounter area, a roaming enemy or a script, turn by turn in order of speed. GameKeyHandler
 * gives it the keys, GameScene.endBattle ends it. Target slots: party 0.., enemies 10 + i.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
	// set by GameScene before start()
	short[] enemyIds;//enemy.txt ids; null = encounter
	BattleUnit[] roles;//party members in the battle
	boolean scripted;//story battle: fleeing fails, a defeat only leaves
	byte startMode;//opening (GameScene sets 0)

	byte battleState;//0 opening, 1 fighting (keys taken), 2 over
	byte battlePhase;//1 commands, 2 actions playing, 3 turn end, 4 won, 5 lost
	byte panelMode;//0 ring, 1 attack target, 2 skill list, 3 skill target, 4 item list, 5 item target, 6 shop
	byte[] playerOrder;//roles indices, fastest first
	byte actorListIndex;
	byte currentActor;//= playerOrder[actorListIndex]
	byte selectedCommand;//command under the ring cursor
	byte commandSlot;//its ring slot
	Hud commandMenu;
	BattleUnit[] enemyUnits;
	byte enemyCount;
	ItemList actionMenu;//skills, or items in item mode
	byte skillMenuIndex;
	byte itemMenuIndex;
	short[][] battleItems;//{id, count} of the items usable in battle
	boolean autoMode;
	boolean autoContinue;//auto battle goes on (a key in phases 2/3 clears it)
	RichText resultDialog;

	private byte[] turnOrder;
	private byte turnIndex;
	private byte timer;
	private byte actingSlot = -1;
	private String actionName;
	private byte[] hurtTimers = new byte[20];
	private Image background;
	private Image damageDigits;
	private Image healDigits;
	private Vector effects = new Vector();

	public final void start() {
		EnemyData.loadEnemies();
		GameData.loadItemData();
		Skill.loadSkillData();
		GameScene gs = Game.instance.world;
		short[] ids = enemyIds;
		if (ids == null) {
			short[] pool = null;
			short[] extra = null;
			if (gs.engagedEnemy != null) {
				pool = gs.engagedEnemy.enemyPool;
				extra = gs.engagedEnemy.extraEnemies;
			} else if (gs.encounterIndex >= 0 && gs.encounterEnemies != null && gs.encounterIndex < gs.encounterEnemies.length) {
				pool = gs.encounterEnemies[gs.encounterIndex];
				extra = gs.encounterExtras[gs.encounterIndex];
			}
			int n = GameData.debugEnemyCount > 0 ? GameData.debugEnemyCount : TextUtil.randomRange(1, 3);
			for (int i = 0; pool != null && i < n; i++) {
				ids = TextUtil.append(ids, pool[TextUtil.randomRange(0, pool.length - 1)]);
			}
			for (int i = 0; extra != null && i < extra.length; i++) {
				ids = TextUtil.append(ids, extra[i]);
			}
		}
		Vector v = new Vector();
		for (int i = 0; ids != null && i < ids.length && v.size() < 5; i++) {
			short row = EnemyData.indexOfId(ids[i]);
			if (row < 0) {
				continue;
			}
			Image img = ImageLoader.load("/battle/m" + ids[i] + ".png");
			BattleUnit e = new BattleUnit(img);
			e.id = ids[i];
			e.group = ids[i];
			e.name = EnemyData.enemyNames[row];
			e.combat = new EnemyData();
			e.combat.rowIndex = (byte) row;
			e.combat.stats = new int[EnemyData.statCount];
			System.arraycopy(EnemyData.enemyStats[row], 0, e.combat.stats, 0, EnemyData.statCount);
			for (int k = 0; EnemyData.skillTable[row] != null && k < EnemyData.skillTable[row].length; k++) {
				Skill sk = new Skill(EnemyData.skillTable[row][k][0]);
				sk.level = (byte) EnemyData.skillTable[row][k][1];
				e.skills = appendSkill(e.skills, sk);
			}
			v.addElement(e);
		}
		if (v.size() > 0) {
			enemyUnits = new BattleUnit[v.size()];
			v.copyInto(enemyUnits);
			enemyCount = (byte) enemyUnits.length;
		}
		playerOrder = new byte[roles.length];
		for (int i = 0; i < roles.length; i++) {
			roles[i].prepare();
			roles[i].targets = null;
			roles[i].actionState = 0;
			roles[i].group = 0;
			// fastest first (速度)
			int k = i;
			while (k > 0 && roles[playerOrder[k - 1]].getSpeedCurrent() < roles[i].getSpeedCurrent()) {
				playerOrder[k] = playerOrder[k - 1];
				k--;
			}
			playerOrder[k] = (byte) i;
		}
		commandMenu = new Hud();
		reloadImages();
		Main.self.playMusic(GameData.battleMusic, -1, Config.volume);
		battleState = 0;
		timer = 10;
	}

	private static Skill[] appendSkill(Skill[] a, Skill s) {
		Skill[] b = new Skill[a == null ? 1 : a.length + 1];
		if (a != null) {
			System.arraycopy(a, 0, b, 0, a.length);
		}
		b[b.length - 1] = s;
		return b;
	}

	// loads the battle pictures (again, after another screen freed them)
	public final void reloadImages() {
		background = TextRenderer.loadImage(background, "/battle/bg.png");
		damageDigits = TextRenderer.loadImage(damageDigits, "/battle/pics/num_r.png");
		healDigits = TextRenderer.loadImage(healDigits, "/battle/pics/num_g.png");
		TextRenderer.loadNumberImages(2);
		TextRenderer.loadNumberImages(3);
	}

	// back from ShopScreen's in-battle offer: pictures again, then the commands
	public final void resumeAfterShop() {
		reloadImages();
		if (battlePhase != 4) {
			beginCommands();
		}
	}

	// the party's HP/MP were refilled (ShopScreen type 0): a lost battle goes on
	public final void resumeLostBattle() {
		if (battlePhase == 5) {
			resultDialog = null;
			battlePhase = 1;
			Main.self.playMusic(GameData.battleMusic, -1, Config.volume);
			beginCommands();
		}
	}

	public final void finish() {
		for (int i = 0; i < roles.length; i++) {
			roles[i].prepare();
			roles[i].targets = null;
			roles[i].actionState = 0;
			for (int k = 0; roles[i].skills != null && k < roles[i].skills.length; k++) {
				roles[i].skills[k].cooldownLeft = 0;
			}
		}
		GameData.syncPartyStats(roles);
		battleState = 2;
		background = null;
		effects.removeAllElements();
		Hud.commandFocus = 0;
	}

	public final void endBattleFlee() {
		battleState = 2;
		autoMode = false;
		Game.instance.showMessage("逃跑成功", true);
	}

	// in-battle shop at battle prices (ShopPanel adds 20% while a battle runs)
	public final void openShop(int shopId) {
		GameScene gs = Game.instance.world;
		gs.tradePanel = new ShopPanel();
		gs.tradePanel.shopId = (byte) shopId;
		gs.tradePanel.mode = 1;
		gs.tradePanel.loadImages();
		panelMode = 6;
	}

	// the shop closed (ShopPanel's BACK)
	public final void closeShop() {
		Game.instance.world.tradePanel = null;
		reloadImages();
		resetRing();
		panelMode = 0;
	}

	private void resetRing() {
		selectedCommand = 0;
		commandSlot = 0;
		Hud.commandFocus = 0;
		commandMenu.setFocus(0);
		commandMenu.setState(0);
	}

	private void beginCommands() {
		if (checkEnd()) {
			return;
		}
		battlePhase = 1;
		panelMode = 0;
		autoMode = false;
		for (actorListIndex = 0; actorListIndex < playerOrder.length - 1 && roles[playerOrder[actorListIndex]].stats[3] <= 0; actorListIndex++) {
		}
		currentActor = playerOrder[actorListIndex];
		resetRing();
	}

	public final void selectNextUnit() {
		panelMode = 0;
		resetRing();
		for (int i = actorListIndex + 1; i < playerOrder.length; i++) {
			if (roles[playerOrder[i]].stats[3] > 0) {
				actorListIndex = (byte) i;
				currentActor = playerOrder[i];
				return;
			}
		}
		startTurn();
	}

	// the commands are given: play the turn, fastest first
	public final void startTurn() {
		panelMode = 0;
		if (checkEnd()) {
			return;
		}
		byte[] slots = null;
		for (int i = 0; i < roles.length; i++) {
			tickCooldowns(roles[i]);
			if (roles[i].stats[3] > 0) {
				if (autoMode) {
					roles[i].actionState = 0;
					roles[i].targets = null;
				}
				slots = TextUtil.append(slots, i);
			}
		}
		for (int i = 0; i < enemyCount; i++) {
			tickCooldowns(enemyUnits[i]);
			if (enemyUnits[i].combat.stats[0] > 0) {
				slots = TextUtil.append(slots, 10 + i);
			}
		}
		for (int i = 1; slots != null && i < slots.length; i++) {
			byte s = slots[i];
			int k = i;
			while (k > 0 && speedOf(unitAt(slots[k - 1])) < speedOf(unitAt(s))) {
				slots[k] = slots[k - 1];
				k--;
			}
			slots[k] = s;
		}
		turnOrder = slots;
		turnIndex = 0;
		timer = 0;
		battlePhase = 2;
	}

	private static void tickCooldowns(BattleUnit u) {
		for (int k = 0; u.skills != null && k < u.skills.length; k++) {
			if (u.skills[k].cooldownLeft > 0) {
				u.skills[k].cooldownLeft--;
			}
		}
	}

	public final void buildSkillMenu() {
		BattleUnit u = roles[currentActor];
		actionMenu = newMenu();
		for (int i = 0; u.skills != null && i < u.skills.length; i++) {
			Skill sk = u.skills[i];
			int cost = Skill.getMpCost(u, (short) sk.skillId, sk.level, (byte) 1);
			boolean usable = Skill.getTypeInfo((short) sk.skillId)[0] != 3 && sk.cooldownLeft <= 0 && u.stats[5] >= cost;
			actionMenu.addItem(sk.name + " " + BattleUnit.ATTR_NAMES[1] + cost, null, 0, 0, 0, sk.skillId, sk.level, usable ? 0x373737 : 0x9A9A9A);
		}
		actionMenu.selected = 0;
	}

	public final void buildItemMenu() {
		battleItems = null;
		actionMenu = newMenu();
		actionMenu.showCount = 1;
		for (int i = 0; GameData.itemBag != null && i < GameData.itemBag.length; i++) {
			short idx = GameData.findItemIndex(GameData.itemBag[i][0]);
			if (idx < 0 || GameData.itemBag[i][1] <= 0 || (GameData.itemUsable[idx] != 1 && GameData.itemUsable[idx] != 2)) {
				continue;
			}
			battleItems = TextUtil.append(battleItems, new short[] { GameData.itemBag[i][0], GameData.itemBag[i][1] });
			actionMenu.addItem(GameData.itemNames[idx], null, 0, 0, 0, GameData.itemBag[i][0], GameData.itemBag[i][1], 0x373737);
		}
		actionMenu.selected = 0;
		itemMenuIndex = 0;
	}

	private static ItemList newMenu() {
		ItemList l = new ItemList();
		l.mode = 1;
		l.setPosition(30, 50);
		l.setSize(Game.instance.screenWidth - 60, 6 * (TextUtil.fontHeight + ItemList.spacing));
		l.setItemWidth(Game.instance.screenWidth - 60);
		l.setRows(6);
		return l;
	}

	public final byte[] getAliveEnemySlots() {
		byte[] slots = null;
		for (int i = 0; i < enemyCount; i++) {
			if (enemyUnits[i].combat.stats[0] > 0) {
				slots = TextUtil.append(slots, 10 + i);
			}
		}
		return slots;
	}

	// the units the current member aims at
	public final BattleUnit[] getCurrentTargets() {
		byte[] t = roles[currentActor].targets;
		if (t == null) {
			return null;
		}
		BattleUnit[] units = new BattleUnit[t.length];
		for (int i = 0; i < t.length; i++) {
			units[i] = unitAt(t[i]);
		}
		return units;
	}

	private BattleUnit unitAt(int slot) {
		return slot >= 10 ? enemyUnits[slot - 10] : roles[slot];
	}

	// enemy stats: 0 HP, 1 level, 2 MP, 3 max MP, 4 attack, 5 speed, 6 defense, 7 dodge, 8 crit, 9 exp, 10 silver
	private static int hpOf(BattleUnit u) {
		return u.combat != null ? u.combat.stats[0] : u.stats[3];
	}

	private static int mpOf(BattleUnit u) {
		return u.combat != null ? u.combat.stats[2] : u.stats[5];
	}

	private static int speedOf(BattleUnit u) {
		return u.combat != null ? u.combat.stats[5] : u.getSpeedCurrent();
	}

	private static int attackOf(BattleUnit u) {
		return u.combat != null ? u.combat.stats[4] : u.getAttackCurrent();
	}

	private static int defenseOf(BattleUnit u) {
		return u.combat != null ? u.combat.stats[6] : u.getDefenseCurrent();
	}

	// chance in % from 身法 (dodge) or 致命 (crit): half the value, at most 30
	static int chanceOf(int value) {
		return value / 2 > 30 ? 30 : value / 2;
	}

	// power against defense: half the defense is taken off, at least a tenth of the power and 1
	// remain, then +-10 %
	static int damage(int power, int defense) {
		int d = power - defense / 2;
		if (d < power / 10) {
			d = power / 10;
		}
		d += d * TextUtil.randomRange(-10, 10) / 100;
		return d < 1 ? 1 : d;
	}

	private static boolean roll(int percent) {
		return Math.abs(Game.random.nextInt()) % 100 < percent;
	}

	private void hurt(int slot, int dmg) {
		BattleUnit u = unitAt(slot);
		int hp = hpOf(u) - dmg;
		if (hp < 0) {
			hp = 0;
		}
		if (u.combat != null) {
			u.combat.stats[0] = hp;
		} else {
			u.stats[3] = hp;
		}
		addNumber("-" + dmg, slot, false);
		hurtTimers[slot] = 6;
		if (hp > 0) {
			return;
		}
		if (u.combat != null) {
			Task.addProgress(u.group);
		} else if (roll(Artifact.totalReviveRate(u.id))) {
			u.stats[3] = u.getMaxHp() / 2;
			addNumber("+" + u.stats[3], slot, true);
		}
	}

	private void heal(int slot, int hp, int mp) {
		BattleUnit u = unitAt(slot);
		if (u.stats[3] <= 0) {
			return;
		}
		int old = u.stats[3];
		u.stats[3] = Math.min(u.stats[3] + hp, u.getMaxHpCurrent());
		u.stats[5] = Math.min(u.stats[5] + mp, u.getMaxMpCurrent());
		if (u.stats[3] > old) {
			addNumber("+" + (u.stats[3] - old), slot, true);
		}
	}

	private void addNumber(String text, int slot, boolean plus) {
		Image img = plus ? healDigits : damageDigits;
		WaveTextEffect fx = new WaveTextEffect(text, slotX(slot), slotY(slot) - 40, 1);
		fx.setGlyphImage(img, img.getWidth() / 12, img.getHeight(), 0);
		fx.setColors(plus ? 0x30F030 : 0xFFFFFF, plus ? 0x004000 : 0xA00000);
		effects.addElement(fx);
	}

	// a single enemy target that still stands, or a living one at random
	private byte[] enemyTargets(byte[] t) {
		byte[] alive = getAliveEnemySlots();
		if (t != null && t.length > 1 && t[0] >= 10) {
			return alive;
		}
		if (t == null || t[0] < 10 || t[0] - 10 >= enemyCount || enemyUnits[t[0] - 10].combat.stats[0] <= 0) {
			return new byte[] { alive[TextUtil.randomRange(0, alive.length - 1)] };
		}
		return t;
	}

	private byte[] aliveParty() {
		byte[] slots = null;
		for (int i = 0; i < roles.length; i++) {
			if (roles[i].stats[3] > 0) {
				slots = TextUtil.append(slots, i);
			}
		}
		return slots;
	}

	private void attack(BattleUnit actor, int target) {
		BattleUnit t = unitAt(target);
		int dodge = t.combat != null ? t.combat.stats[7] : t.getDodgeCurrent();
		if (roll(chanceOf(dodge))) {
			addNumber("0", target, false);
			return;
		}
		int dmg = damage(attackOf(actor), defenseOf(t));
		int crit = actor.combat != null ? actor.combat.stats[8] : actor.getCritCurrent();
		if (roll(chanceOf(crit))) {
			dmg = dmg * 3 / 2;
		}
		hurt(target, dmg);
	}

	private void castSkill(BattleUnit actor) {
		Skill sk = actor.skills[actor.selectedSkill];
		byte mode = (byte) (actor.combat != null ? 2 : 1);
		short id = (short) sk.skillId;
		int cost = Skill.getMpCost(actor, id, sk.level, mode);
		if (mpOf(actor) < cost || sk.cooldownLeft > 0) {
			if (actor.combat == null) {
				Game.instance.showMessage("法力不足", true);
			}
			return;
		}
		if (actor.combat != null) {
			actor.combat.stats[2] -= cost;
		} else {
			actor.stats[5] -= cost;
		}
		sk.cooldownLeft = sk.cooldown;
		actionName = sk.name;
		byte[] type = Skill.getTypeInfo(id);
		byte[] t = actor.targets;
		if (type[0] == 1) {
			if (actor.combat == null) {
				t = enemyTargets(t);
			}
			int power = Skill.getDamage(actor, id, sk.level, mode);
			for (int i = 0; i < t.length; i++) {
				if (hpOf(unitAt(t[i])) > 0) {
					hurt(t[i], damage(power, defenseOf(unitAt(t[i]))));
				}
			}
		} else if (type[0] == 2) {
			int value = Skill.getSupportValue(actor, id, sk.level);
			for (int i = 0; t != null && i < t.length; i++) {
				BattleUnit u = unitAt(t[i]);
				if (u.stats[3] <= 0) {
					continue;
				}
				if (type[1] == 1) {
					heal(t[i], value, 0);
				} else if (type[1] == 2) {
					heal(t[i], 0, value);
				} else if (type[1] == 3) {
					u.attackBonus = (short) value;
					u.attackBonusTurns = Skill.getBuffTurns(id, sk.level);
				} else if (type[1] == 4) {
					u.defenseBonus = (short) value;
					u.defenseBonusTurns = Skill.getBuffTurns(id, sk.level);
				}
			}
		}
	}

	private void useItem(BattleUnit actor) {
		if (battleItems == null || actor.selectedItem >= battleItems.length) {
			return;
		}
		short id = battleItems[actor.selectedItem][0];
		short idx = GameData.findItemIndex(id);
		if (idx < 0 || GameData.countItemInBag(id) <= 0) {
			return;
		}
		actionName = GameData.itemNames[idx];
		if (GameData.itemUsable[idx] == 2) {
			// on enemies the HP effect (1 flat, 10 % of the maximum) takes HP away
			byte[] t = enemyTargets(actor.targets);
			for (int i = 0; i < t.length; i++) {
				int v = GameData.itemEffects[idx][1];
				if (GameData.itemEffects[idx][0] == 10) {
					v = EnemyData.enemyStats[enemyUnits[t[i] - 10].combat.rowIndex][0] * v / 100;
				}
				if (v > 0 && hpOf(unitAt(t[i])) > 0) {
					hurt(t[i], v);
				}
			}
			if (GameData.itemConsumable[idx] == 1) {
				GameData.removeItem(id, 1);
			}
			return;
		}
		BattleUnit[] units = getTargetsOf(actor);
		int[] before = new int[units.length];
		for (int i = 0; i < units.length; i++) {
			before[i] = units[i].stats[3];
		}
		GameData.useItem(units, id);
		for (int i = 0; i < units.length; i++) {
			if (units[i].stats[3] > before[i]) {
				addNumber("+" + (units[i].stats[3] - before[i]), actor.targets[i], true);
			}
		}
	}

	private BattleUnit[] getTargetsOf(BattleUnit actor) {
		BattleUnit[] units = new BattleUnit[actor.targets.length];
		for (int i = 0; i < units.length; i++) {
			units[i] = unitAt(actor.targets[i]);
		}
		return units;
	}

	// an enemy's turn: one of its attack skills now and then, else a plain attack
	private void enemyAct(BattleUnit e) {
		byte[] party = aliveParty();
		if (e.skills != null && roll(50)) {
			int k = TextUtil.randomRange(0, e.skills.length - 1);
			Skill sk = e.skills[k];
			if (Skill.getTypeInfo((short) sk.skillId)[0] == 1 && sk.cooldownLeft <= 0
					&& e.combat.stats[2] >= Skill.getMpCost(e, (short) sk.skillId, sk.level, (byte) 2)) {
				e.selectedSkill = (short) k;
				e.targets = sk.targetType == 1 ? new byte[] { party[TextUtil.randomRange(0, party.length - 1)] } : party;
				castSkill(e);
				return;
			}
		}
		attack(e, party[TextUtil.randomRange(0, party.length - 1)]);
	}

	private void act(int slot, BattleUnit u) {
		actionName = null;
		if (slot >= 10) {
			enemyAct(u);
		} else if (u.actionState == 0) {
			attack(u, enemyTargets(u.targets)[0]);
		} else if (u.actionState == 1) {
			castSkill(u);
		} else if (u.actionState == 2) {
			useItem(u);
		}
	}

	// true once one side is down (the result is then set up)
	private boolean checkEnd() {
		if (battlePhase >= 4) {
			return true;
		}
		if (getAliveEnemySlots() == null) {
			win();
			return true;
		}
		if (aliveParty() == null) {
			lose();
			return true;
		}
		return false;
	}

	private void win() {
		battlePhase = 4;
		panelMode = 0;
		autoMode = false;
		int exp = 0;
		int money = 0;
		StringBuffer sb = new StringBuffer("<2>战斗胜利</>");
		StringBuffer drops = new StringBuffer();
		short bonus = Artifact.totalExpGoldBonus();
		short dropRate = Artifact.totalDropRate();
		for (int i = 0; i < enemyCount; i++) {
			EnemyData e = enemyUnits[i].combat;
			int row = e.rowIndex;
			exp += e.stats[9];
			money += e.stats[10];
			for (int k = 0; EnemyData.itemDropIds[row] != null && k < EnemyData.itemDropIds[row].length; k++) {
				short idx = GameData.findItemIndex(EnemyData.itemDropIds[row][k]);
				if (idx >= 0 && roll(EnemyData.itemDropChances[row][k] * (100 + dropRate) / 100)) {
					GameData.addItem(EnemyData.itemDropIds[row][k], EnemyData.itemDropCounts[row][k]);
					drops.append("|获得").append(GameData.itemNames[idx]).append("×").append(EnemyData.itemDropCounts[row][k]);
				}
			}
			for (int k = 0; EnemyData.materialDropIds[row] != null && k < EnemyData.materialDropIds[row].length; k++) {
				short idx = GameData.findMaterialIndex(EnemyData.materialDropIds[row][k]);
				if (idx >= 0 && roll(EnemyData.materialDropChances[row][k] * (100 + dropRate) / 100)) {
					GameData.addStuff(EnemyData.materialDropIds[row][k], EnemyData.materialDropCounts[row][k]);
					drops.append("|获得").append(GameData.materialNames[idx]).append("×").append(EnemyData.materialDropCounts[row][k]);
				}
			}
			for (int k = 0; EnemyData.equipDropIds[row] != null && k < EnemyData.equipDropIds[row].length; k++) {
				short idx = EquipData.indexOfId(EnemyData.equipDropIds[row][k]);
				if (idx >= 0 && roll(EnemyData.equipDropChances[row][k] * (100 + dropRate) / 100)) {
					int quality = EnemyData.equipDropQualities[row] != null && k < EnemyData.equipDropQualities[row].length ? EnemyData.equipDropQualities[row][k] : -1;
					GameData.addEquip(EnemyData.equipDropIds[row][k], quality);
					drops.append("|获得").append(EquipData.itemNames[idx]);
				}
			}
		}
		exp += exp * bonus / 100;
		money += money * bonus / 100;
		GameData.money += money;
		sb.append("|获得银两<2>").append(money).append("</>");
		for (int i = 0; i < roles.length; i++) {
			BattleUnit u = roles[i];
			if (u.stats[3] <= 0) {
				continue;
			}
			u.stats[1] += exp;
			int oldLevel = u.stats[0];
			for (; u.stats[1] >= u.stats[2]; u.stats[2] = Task.expForLevel(u.stats[0])) {
				u.stats[0]++;
				u.stats[1] -= u.stats[2];
			}
			sb.append("|<2>").append(u.name).append("</>获得经验<2>").append(exp).append("</>");
			sb.append(Task.applyLevelUp(u, (byte) (u.stats[0] - oldLevel), null, 1));
		}
		sb.append(drops.toString());
		GameData.syncPartyStats(roles);
		resultDialog = newResult(sb.toString());
		Main.self.playMusic(GameData.winMusic, 1, Config.volume);
	}

	private void lose() {
		battlePhase = 5;
		panelMode = 0;
		autoMode = false;
		resultDialog = newResult("<2>战斗失败</>");
		Main.self.playMusic(GameData.loseMusic, 1, Config.volume);
		// ShopScreen's offer: the party's HP and MP refilled, the battle goes on (resumeLostBattle)
		Game.instance.world.offerPurchase(ShopScreen.itemTable[0][0], "战斗失败，是否恢复全队的精血与真元，继续战斗？");
	}

	private static RichText newResult(String text) {
		RichText r = new RichText();
		r.setOrigin(Game.instance.screenWidth / 8 + 8, 88);
		r.setSize(Game.instance.screenWidth * 3 / 4 - 16, 124);
		r.appendText(text, "|", 0x373737);
		r.computePages();
		return r;
	}

	// turn end: buffs run out, artifacts give back HP (effect 11) and MP (effect 4)
	private void endTurn() {
		for (int i = 0; i < roles.length; i++) {
			BattleUnit u = roles[i];
			if (u.attackBonusTurns > 0 && --u.attackBonusTurns == 0) {
				u.attackBonus = 0;
			}
			if (u.defenseBonusTurns > 0 && --u.defenseBonusTurns == 0) {
				u.defenseBonus = 0;
			}
			heal(i, u.getMaxHp() * Artifact.totalHpRegen(u.id) / 100, u.getMaxMp() * Artifact.totalMpRegen(u.id) / 100);
		}
	}

	private void update() {
		for (int i = 0; i < hurtTimers.length; i++) {
			if (hurtTimers[i] > 0) {
				hurtTimers[i]--;
			}
		}
		if (battleState == 0) {
			if (--timer <= 0) {
				battleState = 1;
				beginCommands();
			}
			return;
		}
		if (battleState != 1 || (battlePhase != 2 && battlePhase != 3)) {
			return;
		}
		if (timer > 0) {
			timer--;
			return;
		}
		actingSlot = -1;
		actionName = null;
		if (checkEnd()) {
			return;
		}
		if (battlePhase == 3) {
			if (autoMode && autoContinue) {
				startTurn();
			} else {
				beginCommands();
			}
			return;
		}
		while (turnOrder != null && turnIndex < turnOrder.length) {
			byte slot = turnOrder[turnIndex++];
			BattleUnit u = unitAt(slot);
			if (hpOf(u) > 0) {
				act(slot, u);
				actingSlot = slot;
				timer = 14;
				return;
			}
		}
		endTurn();
		battlePhase = 3;
		timer = 6;
	}

	private int slotX(int slot) {
		int w = Game.instance.screenWidth;
		if (slot >= 10) {
			return w / 4 - 28 + ((slot - 10) % 2) * 56 - (battleState == 0 ? timer * 8 : 0);
		}
		int x = w * 3 / 4 - (slot % 2) * 20 + (battleState == 0 ? timer * 8 : 0);
		return actingSlot == slot ? x - 16 : x;
	}

	private int slotY(int slot) {
		if (slot >= 10) {
			return 60 + (slot - 9) * 160 / (enemyCount + 1);
		}
		return 80 + (slot + 1) * 140 / (roles.length + 1);
	}

	public final void paint(Graphics g) {
		update();
		int w = Game.instance.screenWidth;
		int h = Game.instance.screenHeight;
		if (panelMode == 6 && Game.instance.world.tradePanel != null) {
			Game.instance.world.tradePanel.paint(g);
			return;
		}
		g.setClip(0, 0, w, h);
		g.drawImage(background, w / 2, 0, Graphics.HCENTER | Graphics.TOP);
		boolean identify = Artifact.canIdentifyMonsters();
		for (int i = 0; i < enemyCount; i++) {
			BattleUnit e = enemyUnits[i];
			if (e.combat.stats[0] <= 0 || (hurtTimers[10 + i] % 2) == 1) {
				continue;
			}
			int x = slotX(10 + i) + (actingSlot == 10 + i ? 16 : 0);
			int y = slotY(10 + i);
			g.drawImage(e.image, x, y, Graphics.HCENTER | Graphics.BOTTOM);
			String label = identify ? e.name + " Lv" + e.combat.stats[1] + " " + e.combat.stats[0] : e.name;
			TextRenderer.drawOutlinedString(g, label, x, y + 2, 0xF8F4EE, 0x373737, Graphics.HCENTER | Graphics.TOP);
		}
		for (int i = 0; i < roles.length; i++) {
			int x = slotX(i);
			int y = slotY(i);
			if (roles[i].animation != null) {
				roles[i].animation.paintAt(g, x, y);
			} else if (roles[i].image != null) {
				g.drawImage(roles[i].image, x, y, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
		if (actionName != null && actingSlot >= 0) {
			TextRenderer.drawOutlinedString(g, actionName, slotX(actingSlot), slotY(actingSlot) - 64, 0xFFE25C, 0x8E0808, Graphics.HCENTER | Graphics.TOP);
		}
		for (int i = effects.size() - 1; i >= 0; i--) {
			WaveTextEffect fx = (WaveTextEffect) effects.elementAt(i);
			fx.render(g, 0);
			if (!fx.active) {
				effects.removeElementAt(i);
			}
		}
		paintStatus(g, w, h);
		if (battleState == 1 && battlePhase == 1) {
			paintCommands(g, w);
		} else if (battlePhase == 4 || battlePhase == 5) {
			if (resultDialog != null) {
				GameView.paintPopupFrame(g, w / 8, 80, w * 3 / 4, 140);
				resultDialog.drawPage(g, 2);
			}
		} else if (autoMode && autoContinue) {
			TextRenderer.drawOutlinedString(g, "自动战斗中，按任意键取消", w / 2, 8, 0xF8F4EE, 0x373737, Graphics.HCENTER | Graphics.TOP);
		}
	}

	// the members' names and HP/MP bars along the bottom
	private void paintStatus(Graphics g, int w, int h) {
		int cw = w / 3;
		for (int i = 0; i < roles.length; i++) {
			BattleUnit u = roles[i];
			int x = i * cw + 4;
			int y = h - 56;
			int color = battlePhase == 1 && i == currentActor ? 0xFFE25C : u.stats[3] > 0 ? 0xF8F4EE : 0x808080;
			TextRenderer.drawOutlinedString(g, u.name, x, y, color, 0x373737, Graphics.LEFT | Graphics.TOP);
			GameView.paintBar(g, u, cw - 10, x, y + 26, TextRenderer.digitSheet2, TextRenderer.digitSheet2, TextRenderer.digitWidth2, TextRenderer.digitHeight2, 1, true);
			GameView.paintBar(g, u, cw - 10, x, y + 44, TextRenderer.digitSheet3, TextRenderer.digitSheet3, TextRenderer.digitWidth3, TextRenderer.digitHeight3, 2, true);
		}
	}

	private void paintCommands(Graphics g, int w) {
		BattleUnit u = roles[currentActor];
		if (panelMode == 0) {
			if (Hud.RING[commandSlot] != selectedCommand) {
				// GameKeyHandler put the cursor back on attack (Back, or a key while the turn played)
				resetRing();
			}
			commandMenu.paint(g, slotX(currentActor), slotY(currentActor) - 24);
		} else if (panelMode == 2 || panelMode == 4) {
			if (actionMenu != null) {
				GameView.paintPopupFrame(g, 24, 44, w - 48, 6 * (TextUtil.fontHeight + ItemList.spacing) + 12);
				actionMenu.paint(g);
			}
		} else if (u.targets != null) {
			// panels 1, 3, 5: a blinking arrow over each target
			if (Game.instance.frameCounter % 6 < 4) {
				g.setColor(0xFFE25C);
				for (int i = 0; i < u.targets.length; i++) {
					int x = slotX(u.targets[i]);
					int y = slotY(u.targets[i]) - 52;
					g.fillTriangle(x - 6, y, x + 6, y, x, y + 8);
				}
			}
		}
	}
}
