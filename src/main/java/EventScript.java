import javax.microedition.lcdui.Graphics;

/*
 * Runs the scripts of the map: the events of the scene's event script /bin/s<N>e.txt, the quests
 * of /bin/quest.txt and the talk scripts ScrollList reads from /bin/s<N>c.txt. A script is a list
 * of rows, one command per row, TAB-separated: the command name, then its arguments. The rows run
 * one after another; a command that starts something on the map (dialogue, camera, walk, effect,
 * battle, shop) waits until GameScene or the thing itself calls resume: 0 when a dialogue, effect,
 * camera pan, screen or battle is over, 2 when an actor (walk, action, emotion, smoke) is done,
 * 6 when an actor's walk is blocked (ends the wait like 2).
 *
 * Event script: "amount" events, each in a block event<k>: ... event<k>End with
 *   id       flag set in GameData.unlockedIds when the event's script ends; a set flag stops the
 *            event (0 = it may run again)
 *   type     1 auto (once per map load), 2 touch area (on stepping in), 3 examine area (fire key),
 *            4 dig area (tool, dig rows), 5 enemy (touching visible enemy "role")
 *   phase    story phases (GameData.phase) it belongs to, "1-3,7"; 0 = any
 *   preEvent flags that must be set; 0 = none
 *   rect     x,y,w,h of an area;  role  enemy id (enemyarea.txt row+1);  tool  2 axe 3 hoe 4 hand
 *   dig: ... digEnd   one row: item ids TAB chances in % (id 0 = nothing)
 *   script: ... scriptEnd   the command rows
 * Quest file: "amount" quests quest<k>: ... quest<k>End with "entry=scene,followType,x|role,y"
 * (followType 0 point, 1 role) and script: ... scriptEnd. Talk script: role<c>: amount, group<k>:
 * phase, script: ... scriptEnd (see ScrollList); "say 0" there speaks as the NPC talked to.
 *
 * Commands (role = NPC code, or the hero's id):
 *   say role[,emotion] page page...    dialogue (role 0 = the NPC talked to / narration)
 *   text ms text / subtitle ms text   full-screen text
 *   show role / hide role    un-hide from the next map load on (showRole) / vanish (hideRole)
 *   camera 0 x y | 1 role | 2    pan to a point / follow a role / back to the hero; the hero
 *                            can walk again only after "camera 2" (also after appear)
 *   move role x y dir speed / walk role distance speed / act role action times / emotion role n
 *   appear role x y dir effect (1 = appear.av out and in)
 *   quake 1|0 / smoke av times x,y x,y... / boss av x y [role x y dir action]
 *   battle noFlee noShop heal enemyId...    scripted battle (GameScene.startScriptedBattle)
 *   map scene entrance [x y dir] / quest id / chapter n / story n 1|2 (after it: 1 title, 2 map)
 *   trade desc shopId / upgrade slot
 *   accept id / finish id / complete id        Task
 *   flag id / unflag id / phase n
 *   join role / leave role / forget role skill
 * Example event (s3e.txt):
 *   amount=1
 *   event1:
 *   id=301
 *   type=2
 *   phase=1
 *   preEvent=0
 *   rect=120,200,48,32
 *   script:
 *   camera	1	12
 *   say	12,2	站住！	此路不通。
 *   battle	1	0	1	5	5
 *   hide	12
 *   camera	2
 *   flag	302
 *   scriptEnd
 *   event1End
 * Example talk script (s3c.txt):
 *   role12:
 *   amount=1
 *   group1:
 *   phase=0
 *   script:
 *   say	0	少侠请留步。
 *   trade	买道具	1
 *   scriptEnd
 *   group1End
 *   role12End
 */
public final class EventScript implements KeyHandler {
	static Script[] quests;//全局任务
	static boolean questJump;

	boolean running;//脚本执行中
	boolean blocked;//已离开场景，地图逻辑停止
	boolean canDig;
	Script digInfo;
	boolean hasPending;//按8键执行的脚本
	Script pendingScript;
	DialogBox dialog;
	byte exitCode;//战斗结果：1 胜，0 逃，-1 败
	boolean statsDirty;//战斗后回满
	boolean battleOver;
	boolean cannotFlee;
	boolean noShopFlag;
	short[] pendingTarget;//下一场景的位置 x, y, 方向

	private Script[] events;
	private boolean[] armed;
	private short scene;
	private Script current;
	private int line;
	private byte waitStage = -1;//-1 不等待，0 或 2
	private byte waitCount;
	private boolean inBattle;

	public EventScript() {
	}

	public final void load(String path, int phase) {
		String text = TextUtil.readText(path);
		byte amount = TextUtil.getByte(text, "amount");
		for (int k = 1; k <= amount; k++) {
			Script s = readScript(TextUtil.getSection(text, "event" + k + ":", "event" + k + "End"));
			if (s != null && (s.phases == null || TextUtil.contains(s.phases, phase))) {
				Script[] old = events;
				events = new Script[old == null ? 1 : old.length + 1];
				if (old != null) {
					System.arraycopy(old, 0, events, 0, old.length);
				}
				events[events.length - 1] = s;
			}
		}
		if (events != null) {
			armed = new boolean[events.length];
			for (int i = 0; i < armed.length; i++) {
				armed[i] = true;
			}
		}
	}

	public final void setScene(int scene) {
		this.scene = (short) scene;
	}

	private static Script readScript(String block) {
		if (block == null) {
			return null;
		}
		Script s = new Script();
		s.id = TextUtil.getShort(block, "id");
		s.type = TextUtil.getByte(block, "type");
		s.phases = readPhases(block, "phase");
		if (s.phases != null && s.phases.length == 1 && s.phases[0] == 0) {
			s.phases = null;
		}
		s.preEvents = TextUtil.getInts(block, "preEvent");
		if (s.preEvents != null && s.preEvents.length == 1 && s.preEvents[0] == 0) {
			s.preEvents = null;
		}
		s.rect = TextUtil.getShorts(block, "rect");
		s.role = TextUtil.getShort(block, "role");
		s.tool = TextUtil.getInt(block, "tool");
		s.rewards = TextUtil.parseTable(block, "dig:", "digEnd", null, "\t");
		s.entry = TextUtil.getShorts(block, "entry");
		s.commands = TextUtil.parseTable(block, "script:", "scriptEnd", null, "\t");
		return s;
	}

	static void loadQuests() {
		String text = TextUtil.readText("/bin/quest.txt");
		quests = new Script[TextUtil.getByte(text, "amount")];
		for (int k = 0; k < quests.length; k++) {
			quests[k] = readScript(TextUtil.getSection(text, "quest" + (k + 1) + ":", "quest" + (k + 1) + "End"));
		}
	}

	//读取阶段列表，"1-3,7" 为 1,2,3,7
	static short[] readPhases(String text, String key) {
		String[] parts = TextUtil.split(TextUtil.getValue(text, key), ",");
		short[] phases = null;
		for (int i = 0; parts != null && i < parts.length; i++) {
			int dash = parts[i].indexOf('-', 1);
			if (dash > 0) {
				for (int p = TextUtil.parseShort(parts[i].substring(0, dash)); p <= TextUtil.parseShort(parts[i].substring(dash + 1)); p++) {
					phases = TextUtil.append(phases, p);
				}
			} else {
				phases = TextUtil.append(phases, TextUtil.parseShort(parts[i]));
			}
		}
		return phases;
	}

	private static boolean isReady(Script s) {
		if (s.id > 0 && GameData.isUnlocked(s.id)) {
			return false;
		}
		for (int i = 0; s.preEvents != null && i < s.preEvents.length; i++) {
			if (!GameData.isUnlocked(s.preEvents[i])) {
				return false;
			}
		}
		return true;
	}

	private static boolean touches(short[] a, short[] b) {
		return a != null && b != null && TextUtil.overlaps(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
	}

	public final void startQuest(short id) {
		if (quests == null) {
			loadQuests();
		}
		if (id > 0 && id <= quests.length) {
			run(quests[id - 1]);
		}
	}

	//自动事件与接触区域
	public final void checkTriggers(short[] heroRect) {
		for (int i = 0; !running && events != null && i < events.length; i++) {
			Script s = events[i];
			if (s.type == 1 || s.type == 2) {
				boolean inside = s.type == 1 || touches(heroRect, s.rect);
				if (inside && armed[i] && isReady(s)) {
					armed[i] = false;
					run(s);
				} else if (!inside) {
					armed[i] = true;
				}
			}
		}
	}

	//调查区域与挖宝区域
	public final void checkAreas(short[] heroRect) {
		if (running) {
			return;
		}
		hasPending = false;
		pendingScript = null;
		canDig = false;
		digInfo = null;
		for (int i = 0; events != null && i < events.length; i++) {
			Script s = events[i];
			if ((s.type == 3 || s.type == 4) && touches(heroRect, s.rect) && isReady(s)) {
				if (s.type == 3 && pendingScript == null) {
					pendingScript = s;
					hasPending = true;
				} else if (s.type == 4 && digInfo == null && s.rewards != null) {
					digInfo = s;
					canDig = true;
				}
			}
		}
	}

	//明怪事件：主角碰到明怪时执行（与BattleUnit.updateChase的接触范围相同，先于遇敌）
	public final void checkEnemies(short[] heroRect) {
		for (int i = 0; !running && heroRect != null && events != null && i < events.length; i++) {
			Script s = events[i];
			BattleUnit enemy;
			if (s.type == 5 && (enemy = findEnemy(s.role)) != null) {
				short[] r = enemy.getArea(1);
				if (!touches(heroRect, r) && (r == null || Math.abs(GameData.party[0].x - enemy.x) > r[2] / 2 + 10
						|| Math.abs(GameData.party[0].y - enemy.y) > r[3] / 2 + 10)) {
					armed[i] = true;
				} else if (armed[i] && isReady(s)) {
					armed[i] = false;
					run(s);
				}
			}
		}
	}

	//已完成的明怪事件的明怪从场景中移除
	public final void refreshEnemies() {
		GameScene gs = Game.instance.world;
		for (int i = 0; !running && events != null && i < events.length; i++) {
			BattleUnit enemy;
			if (events[i].type == 5 && events[i].id > 0 && GameData.isUnlocked(events[i].id) && (enemy = findEnemy(events[i].role)) != null) {
				gs.sceneLayer.remove(enemy);
				gs.sceneLayer.compact();
			}
		}
	}

	private static BattleUnit findEnemy(short id) {
		GameScene gs = Game.instance.world;
		for (int i = 0; gs.sceneLayer != null && gs.sceneLayer.sprites != null && i < gs.sceneLayer.sprites.length; i++) {
			if (gs.sceneLayer.sprites[i] != null && gs.sceneLayer.sprites[i].kind == 1 && ((BattleUnit) gs.sceneLayer.sprites[i]).moveMode == 3
					&& ((BattleUnit) gs.sceneLayer.sprites[i]).id == id) {
				return (BattleUnit) gs.sceneLayer.sprites[i];
			}
		}
		return null;
	}

	public final void run(Script script) {
		if (running) {
			return;
		}
		current = script;
		line = 0;
		waitStage = -1;
		running = true;
		hasPending = false;
		pendingScript = null;
		next();
	}

	private void next() {
		while (running && waitStage < 0) {
			if (line >= current.commands.length) {
				end();
				return;
			}
			execute(current.commands[line++]);
		}
	}

	private void end() {
		if (current != null && current.id > 0) {
			GameData.addUnlockedId(current.id);
		}
		stop();
	}

	private void stop() {
		running = false;
		waitStage = -1;
		current = null;
		cannotFlee = false;
		noShopFlag = false;
	}

	private void waitFor(int stage, int count) {
		waitStage = (byte) stage;
		waitCount = (byte) count;
	}

	public final void resume(int stage) {
		if (!running || waitStage < 0) {
			return;
		}
		if ((stage == 6 ? 2 : stage) != waitStage) {
			return;
		}
		if (--waitCount > 0) {
			return;
		}
		waitStage = -1;
		if (inBattle) {
			inBattle = false;
			if (exitCode == -1 && !cannotFlee) {//战败回到复活点，脚本中止
				stop();
				return;
			}
		}
		next();
	}

	//提示框（PromptBox 动作1）关闭
	public final void onKey(int keyCode) {
		resume(0);
	}

	private static int num(String s) {
		return TextUtil.parseInt(s);
	}

	private BattleUnit find(int code) {
		BattleUnit unit = Game.instance.world.findSprite((short) code);
		if (unit == null) {
			unit = GameScene.findPartyMember((short) code);
		}
		return unit;
	}

	private void execute(String[] row) {
		GameScene gs = Game.instance.world;
		String c = row[0].trim();
		BattleUnit unit;
		if (c.equals("say")) {
			short[] who = TextUtil.splitShorts(row[1], ",");
			unit = current.owner;
			short code = unit == null ? 0 : unit.id;
			if (who != null && who[0] != 0) {
				code = who[0];
				unit = find(code);
			}
			if (gs.dialogBox == null) {
				gs.dialogBox = new DialogBox();
			}
			dialog = gs.dialogBox;
			dialog.speaker = unit != null && unit == GameData.party[0] ? null : unit;//主角说话时不转向
			dialog.speakerId = code;
			if (gs.emotionAnim != null) {
				gs.emotionAnim.visible = unit != null && who != null && who.length > 1;
				if (gs.emotionAnim.visible) {
					gs.emotionAnim.setFrame(who[1]);
					gs.emotionAnim.setPosition(unit.x + 6, unit.y - unit.height + 3);
				}
			}
			waitFor(0, 1);
			gs.showDialog(row, 2);
		} else if (c.equals("text")) {
			gs.textDuration = num(row[1]);
			gs.textMessage = row[2];
			gs.textStartTime = System.currentTimeMillis();
			waitFor(0, 1);
			gs.showingText = true;
		} else if (c.equals("subtitle")) {
			gs.subtitleDuration = num(row[1]);
			gs.subtitleText = row[2];
			gs.subtitleStart = System.currentTimeMillis();
			waitFor(0, 1);
			gs.showingSubtitle = true;
		} else if (c.equals("show")) {
			waitFor(0, 1);
			gs.showRole(num(row[1]));
		} else if (c.equals("hide")) {
			waitFor(0, 1);
			gs.hideRole((short) num(row[1]));
		} else if (c.equals("camera")) {
			int mode = num(row[1]);
			if (mode == 0) {
				gs.targetX = (short) num(row[2]);
				gs.targetY = (short) num(row[3]);
			} else if (mode == 1) {
				if ((gs.followedObject = find(num(row[2]))) == null) {
					return;
				}
			}
			gs.followMode = (byte) mode;
			gs.followingTarget = mode != 2;
			waitFor(0, 1);
			gs.idle = false;
		} else if (c.equals("move") || c.equals("walk")) {
			if ((unit = find(num(row[1]))) != null) {
				waitFor(2, 1);
				if (c.equals("move")) {
					unit.moveTo(num(row[2]), num(row[3]), num(row[4]), (byte) num(row[5]));
				} else {
					unit.moveForward(num(row[2]), (byte) num(row[3]));
				}
			}
		} else if (c.equals("act")) {
			if ((unit = find(num(row[1]))) != null && unit.drawMode == 1 && unit.animation != null) {
				unit.animation.setFrame(num(row[2]));
				unit.animation.setSubFrame(0);
				unit.repeatCount = num(row[3]);
				waitFor(2, 1);
				unit.playingOnce = true;
			}
		} else if (c.equals("emotion")) {
			if ((unit = find(num(row[1]))) != null && gs.effectLayer != null) {
				AnimatedSprite bubble = new AnimatedSprite();
				bubble.load("/emotion/em.av", "/emotion/pics", 0);
				bubble.setFrame(num(row[2]));
				waitFor(2, 1);
				gs.effectLayer.add(new ProgressScene(unit, bubble));
			}
		} else if (c.equals("appear")) {
			gs.pendingPlacement = new short[]{(short) num(row[1]), (short) num(row[2]), (short) num(row[3]), (short) num(row[4])};
			gs.appearPlaying = false;
			if (num(row[5]) == 1 && (unit = find(num(row[1]))) != null) {
				gs.appearAnim = new AnimatedSprite();
				gs.appearAnim.load("/sys/appear.av", "/sys/pics", 1);
				gs.appearAnim.setPosition(unit.x, unit.y);
				gs.appearPlaying = true;
				unit.visible = false;
			}
			waitFor(0, 1);
			gs.waitingAppear = true;
			gs.appearReady = true;
		} else if (c.equals("quake")) {
			gs.quakeFlag = num(row[1]) == 1;
		} else if (c.equals("smoke")) {
			int count = row.length - 3;
			AnimatedSprite[] smokes = new AnimatedSprite[count];
			gs.smokeTimers = new byte[count];
			for (int i = 0; i < count; i++) {
				short[] pos = TextUtil.splitShorts(row[3 + i], ",");
				smokes[i] = new AnimatedSprite();
				smokes[i].load("/sys/" + row[1], "/sys/pics", 1);
				smokes[i].setPosition(pos[0], pos[1]);
				gs.smokeTimers[i] = (byte) num(row[2]);
			}
			waitFor(2, count);
			gs.smokeEffects = smokes;
		} else if (c.equals("boss")) {
			AnimatedSprite boss = new AnimatedSprite();
			boss.load("/sys/" + row[1], "/sys/pics", 1);
			boss.setPosition(num(row[2]), num(row[3]));
			if (row.length >= 9) {
				gs.pendingPlacement = new short[]{(short) num(row[4]), (short) num(row[5]), (short) num(row[6]), (short) num(row[7]), (short) num(row[8])};
			}
			waitFor(0, 1);
			gs.bossEffect = boss;
		} else if (c.equals("battle")) {
			cannotFlee = num(row[1]) == 1;
			noShopFlag = num(row[2]) == 1;
			statsDirty = num(row[3]) == 1;
			inBattle = true;
			waitFor(0, 1);
			gs.startScriptedBattle(row, 4);
		} else if (c.equals("map")) {
			if (row.length >= 6) {
				pendingTarget = new short[]{(short) num(row[3]), (short) num(row[4]), (short) num(row[5])};
				GameData.spawnPoint = pendingTarget;
			}
			blocked = true;
			end();
			gs.changeMap((short) num(row[1]), (byte) num(row[2]));
		} else if (c.equals("quest")) {
			GameData.currentQuest = (short) num(row[1]);
			if (quests == null) {
				loadQuests();
			}
			short questScene = quests[GameData.currentQuest - 1].entry[0];
			end();
			if (questScene != scene) {
				blocked = true;
				gs.changeMap(questScene, (byte) 0);
			}
		} else if (c.equals("chapter")) {
			waitFor(0, 1);
			gs.openChapter((byte) num(row[1]));
		} else if (c.equals("story")) {
			gs.storyChapter = (byte) num(row[1]);
			gs.storyPhase = (byte) num(row[2]);
			gs.loadStory();
			gs.mode = 3;
		} else if (c.equals("trade")) {
			waitFor(0, 1);
			gs.openTrade(row[1], num(row[2]), null);
		} else if (c.equals("upgrade")) {
			waitFor(0, 1);
			gs.openEnhance("升级装备", num(row[1]));
		} else if (c.equals("accept")) {
			Task.accept(num(row[1]));
		} else if (c.equals("finish")) {
			Task.finish(num(row[1]));
		} else if (c.equals("complete")) {
			Task.complete(num(row[1]));
			if (Game.instance.messageVisible) {//奖励提示关闭后继续
				waitFor(0, 1);
			}
		} else if (c.equals("flag")) {
			GameData.addUnlockedId(num(row[1]));
		} else if (c.equals("unflag")) {
			GameData.removeUnlockedId(num(row[1]));
		} else if (c.equals("phase")) {
			GameData.phase = (byte) num(row[1]);
		} else if (c.equals("join")) {
			String team = TextUtil.readText("/bin/team.txt");
			if ((unit = GameData.createRole(num(row[1]), team)) != null) {
				GameData.addPartyMember(unit, team);
				GameData.loadRoleAssets(unit, TextUtil.getSection(team, "role" + row[1].trim() + ":", "role" + row[1].trim() + "end"));
				unit.stats[3] = unit.getMaxHp();
				unit.stats[5] = unit.getMaxMp();
				gs.sceneLayer.add(unit);
				GameScene.repositionHero(GameData.party[0].x, GameData.party[0].y, GameData.party[0].direction);
			}
		} else if (c.equals("leave")) {
			if ((unit = GameScene.findPartyMember((short) num(row[1]))) != null) {
				GameData.removePartyMember((short) num(row[1]));
				gs.sceneLayer.remove(unit);
				gs.sceneLayer.compact();
			}
		} else if (c.equals("forget")) {
			if ((unit = GameScene.findPartyMember((short) num(row[1]))) != null) {
				GameData.forgetSkill(unit, num(row[2]));
			}
		}
	}

	//出现/传送结束：放置角色，脚本继续
	static void trigger(short code, short x, short y, short dir) {
		GameScene gs = Game.instance.world;
		gs.waitingAppear = false;
		gs.appearReady = false;
		place(code, x, y, dir);
		gs.eventScript.resume(0);
	}

	//首领特效结束：放置角色并保持其动作（GameScene随后 resume(0)）
	static void triggerWithEffect(short code, short x, short y, short dir, short action) {
		BattleUnit unit = place(code, x, y, dir);
		if (unit != null && unit.animation != null) {
			unit.animation.setFrame(action);
		}
		GameData.setRoleAction(code, (byte) action);
	}

	private static BattleUnit place(short code, short x, short y, short dir) {
		if (GameData.party != null && GameData.party[0] != null && GameData.party[0].id == code) {
			GameScene.repositionHero(x, y, dir);
			return GameData.party[0];
		}
		BattleUnit unit = Game.instance.world.findSprite(code);
		if (unit != null) {
			unit.setPosition(x, y);
			unit.setDirection(dir);
			unit.visible = true;
		}
		return unit;
	}

	//查看地图：标出可触发的区域
	public final void paintOverview(Graphics g) {
		g.setColor(16771979);
		for (int i = 0; events != null && i < events.length; i++) {
			if (events[i].rect != null && events[i].type >= 2 && events[i].type <= 4 && isReady(events[i])) {
				g.drawRect(events[i].rect[0], events[i].rect[1], events[i].rect[2], events[i].rect[3]);
			}
		}
	}

	public final void paintDebug(Graphics g) {
		for (int i = 0; events != null && i < events.length; i++) {
			Script s = events[i];
			BattleUnit enemy;
			g.setColor(isReady(s) ? 16711680 : 8421504);
			if (s.rect != null) {
				g.drawRect(s.rect[0], s.rect[1], s.rect[2], s.rect[3]);
				g.drawString("e" + (i + 1) + ":" + s.type, s.rect[0] + 1, s.rect[1] + 1, Graphics.TOP | Graphics.LEFT);
			} else if (s.type == 5 && (enemy = findEnemy(s.role)) != null) {
				g.drawString("e" + (i + 1), enemy.x, enemy.y, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
	}
}
