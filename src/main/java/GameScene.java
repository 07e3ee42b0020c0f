/*
 * Runs the field side of the game: it loads a scene, builds its map, roles, enemies and chests
 * from data files, updates and draws each frame, and routes keys. mode picks the loader, map,
 * story or chapter screen; in map mode, subMode picks the normal map or a full-screen panel such
 * as battle, menu, shop, gift, trade or upgrade. startLoading creates the loader, and enterMap
 * then reads the scene and calls loadMap, which reports progress through that loader. paint runs
 * the frame's logic before paintScene draws it, so the camera, triggers, digging and the battle
 * fade all advance once per painted frame. Much of the state is shared through GameData's static
 * fields and a few static fields here.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene{
	
	byte mode;//1 加载画面，2 地图画面，3 背景故事画面，4 章节画面
	byte subMode;//地图画面中：0 普通状态，1 面板，2 过渡画面，3 买卖，4 升级，5 菜单，6 商店，7 礼包
	
	public int mapColor;//地图底色
	public String regionName;
	public String[] regionSubNames;
	/**
	 * One pair of shorts per sub-region, taken from the second and third comma fields of each
	 * "|"-separated entry in loadMapInfo. It is null when the scene has no region or the entry is
	 * "-1" or "0".
	 */
	public short[][] regionSubValues;
	String[] menuItems;//菜单项
	boolean dialogOpen;//对话框是否弹出的标志量
	GameView menuView;
	BattleScreen battleScreen;
	private boolean fading;//过渡效果的标志量
	private byte fadeTimer;//过渡效果持续时间
	private AnimatedSprite overlayAnim;//过渡效果动画
	/**
	 * Enemy ids for the next battle. Null means a random encounter: the battle is then not marked
	 * scripted, and outside low-memory mode the overlay animation plays instead of the white
	 * flash.
	 */
	private short[] pendingEnemyIds;
	BattleUnit engagedEnemy;
	/**
	 * encounterAreas, encounterEnemies and encounterExtras are parallel rows, appended together
	 * from enemyarea.txt rows of area type 0. loadMap clears them to null only when no low-memory
	 * reload is pending.
	 */
	public short[][] encounterAreas;
	public short[][] encounterEnemies;
	public short[][] encounterExtras;
	public byte encounterIndex;
	/**
	 * Set by startBattle, and cleared when the fade hands over to the battle screen and by
	 * changeMap. While it is set, keyPressed ignores every key and paint reads no movement input.
	 */
	boolean busy;
	DialogBox dialogBox;//对话框
	ChapterScene chapterScreen;//章节画面
	boolean loadingMap;
	AnimatedSprite emotionAnim;//表情动画
	BattleUnit nearbyRole;//主角附近的NPC
	boolean hasNearbyRole;
	short mapWidth;
	short mapHeight;
	private short camX;
	private short camY;
	private short offsetX;
	private short offsetY;
	SpriteLayer sceneLayer;//场景精灵层
	TileMap mapLayer;//底图显示层
	private LoadingScreen loader;
	boolean quakeFlag;//抖屏标志量
	private byte quakeOffset;//抖屏偏移
	private boolean reloadPending;
	/**
	 * One-based index into the scene's entrance list, used by placeParty. loadMap resets it to -1,
	 * so a later load without a new value falls back to the existing spawnPoint.
	 */
	static byte entranceIndex;
	boolean hasNearbyChest;
	TreasureBox nearbyChest;
	private boolean flashToggle;//过渡效果中的闪烁
	boolean showingText;//显示文本时的标志量
	long textDuration = 1500L;//文本显示持续时间
	long textStartTime;//文本显示开始时间
	String textMessage;//显示的文本
	boolean showingSubtitle;//显示字幕标志量
	long subtitleDuration = 1500L;//字幕显示持续时间
	long subtitleStart;//字幕显示开始时间
	String subtitleText;//字幕显示的文本
	byte storyChapter;//需要显示的背景故事章节
	byte storyPhase;//1 返回标题画面，2 进入地图画面
	private Image storyImage;//背景故事图像
	private String storyText;//背景故事文本
	private String[] storyLines;//背景故事行文本
	private byte scrollSpeed = 1;//背景故事的滚动速度
	private int storyMarginX;//背景故事的X轴位置
	private int storyY;//背景故事的Y轴位置
	private boolean storyDone;//背景故事是否全部显示完毕
	private short[][] bigMapNameIds;
	private Image bigMapImage;
	private short[][] bigMapPositions;
	private boolean bigMapLoaded;
	boolean followingTarget;//镜头跟随目标的标志量
	byte followMode;//0 跟随坐标，1 跟随精灵
	Sprite followedObject;
	short targetX;//目标X坐标
	short targetY;//目标Y坐标
	boolean idle = true;
	SpriteGroup2 effectLayer;
	EventScript eventScript;
	TipPopup popup;
	ShopScreen shopScreen;//商店
	GiftScreen giftScreen;//礼包
	ShopPanel tradePanel;//买卖
	EnhanceMenu enhanceMenu;//升级
	Countdown quickBuy;
	boolean quickBuyOpen;
	AnimatedSprite[] smokeEffects;
	byte[] smokeTimers;
	AnimatedSprite bossEffect;
	private SliceRenderer vanishEffect;
	/**
	 * Holds the arguments for EventScript.trigger (four values), or for triggerWithEffect after
	 * the boss effect (five values). Elements 1 and 2 also serve as the camera target while the
	 * appear sequence runs.
	 */
	short[] pendingPlacement;
	boolean waitingAppear;
	boolean appearReady;
	boolean appearPlaying;
	private boolean teleporting;
	AnimatedSprite appearAnim;
	private AnimatedSprite appearEffect;
	static boolean flying;
	static boolean swordFlying;
	private AnimatedSprite[] digTools;//挖宝工具动画
	/**
	 * Filled once in enterMap with the values 1, 2, ... 14, so holding FIRE adds a larger step
	 * each time digIndex advances.
	 */
	private byte[] digSteps;//挖宝进度增量
	private byte digIndex;
	private byte[] backdropSceneIds = {2, 14, 35, 36, 53};//使用1-1_bg.jpg背景的场景id
	private short[] cloudSceneIds = {2, 9, 10, 11, 14, 15, 16, 17, 24, 31, 32, 33, 34, 35, 36, 49, 53, 54, 67};//出现云朵效果的场景id
	private Image backgroundImage;//场景背景图片
	static Image menuTitleImage;
	private ScrollList menuList;//菜单列表
	static boolean inputEnabled;
	static boolean paused;
	/**
	 * Entrance table of the current scene, with rows of x, y and direction. The debug overlay
	 * draws a cross and a one-based number at each entrance.
	 */
	static short[][] entrancePoints;
	private boolean digging;//是否在挖宝
	private byte digProgress;//挖宝进度
	private byte digCount;//挖宝计数
	/**
	 * Sprite code to follow when followMode is 1. It is resolved to followedObject through
	 * findSprite at the end of loadMap.
	 */
	private short followCode;
	/**
	 * Camera instruction that loadMap consumes once. Element 0 picks the mode: 0 is followed by x
	 * and y, and 1 is followed by a sprite code. enterMap builds it from the defaultStart entries
	 * after the second.
	 */
	short[] pendingFollow;
	private short debugSceneIndex;
	public byte speedMultiplier = 1;
	private AnimatedSprite[] cloudEffects;
	/**
	 * cloudSpread bounds the random offset of the later clouds from the first one. cloudRange
	 * bounds how far right of the map the first cloud starts, and how far left the group drifts
	 * before it is respawned.
	 */
	private short cloudSpread;
	private short cloudRange;
	/**
	 * These drive the blinking map-viewing label: the timer counts eleven frames per phase, and
	 * the phase alternates between 0 and 1.
	 */
	private int helpBlinkPhase;
	private int helpBlinkTimer;
	private AnimatedSprite smsEffect;
	/**
	 * Particle state for updateDust, shared statically by all instances. The arrays are sized on
	 * the first call and keep that size until releaseDust clears them.
	 */
	private static Image[] dustImages;
	private static byte dustMaxSpeed = 2;
	private static byte dustMinSpeed = 1;
	private static byte[] dustDirX;
	private static byte[] dustSpeed;
	private static short[] dustX;
	private static short[] dustY;
	static boolean flightChanging = false;
	/**
	 * Set whenever a full-screen panel or a battle takes over. When memory is not low, resume then
	 * reloads the map tile images once.
	 */
	boolean needsMapRefresh;
	
	/**
	 * Input is enabled and the pause flag cleared through static fields, so creating another
	 * instance resets them for every reader.
	 */
	public GameScene(){
		inputEnabled = true;
		paused = false;
	}
	//加载页面
	public final void startLoading(){
		// mode 1 makes paintScene draw only the loader, and only once the loader reports ready.
		loader = new LoadingScreen();
		mode = 1;
		loader.startThread();
	}
	
	/**
	 * Prepares the scene chosen by GameData and leaves the object in map mode, or in chapter mode
	 * when a new game starts with a default chapter. The loader's targetProgress is raised in
	 * steps (8 and 20 here, then 40 to 100 inside loadMap). Because loader is dropped at the end,
	 * every call needs a prior startLoading.
	 */
	public final void enterMap(){
		if(Config.autoClearCache) ImageLoader.clearCache();
		Game.instance.pressedKeys = null;
		if(popup == null){
			popup = new TipPopup();
		}
		GameData.loadGameSettings();
		// A new game with a default chapter goes straight to the chapter screen. defaultChapter is
		// zeroed so the next load takes the map path.
		if(Main.self.gameStarted && GameData.defaultChapter > 0){
			loader.targetProgress = 20;
			openChapter(GameData.defaultChapter);
			loader.targetProgress = 60;
			GameData.defaultChapter = 0;
			loader.targetProgress = 100;
		}else{
			try{
				//原先的音乐与当前场景的音乐不同时，停止原有的音乐
				if(Main.musicMaster != null && Main.musicMaster.resourcePath != null && GameData.currentMusic != null && !Main.musicMaster.resourcePath.endsWith(GameData.currentMusic)){
					Main.self.stopMusic();
				}
				loader.targetProgress = 8;
				// New game: initialise the data, pick the start scene unless a map load is already
				// under way, then either jump to an automatic quest's entry scene or queue a
				// camera instruction from defaultStart. gameStarted is cleared so later calls take
				// the resume or plain reload path.
				if(Main.self.gameStarted){
					GameData.initGame();
					if(!loadingMap){
						GameData.currentScene = (byte)GameData.defaultStart[0];
					}
					// Quest numbers are one-based, and entry[0] holds the quest's scene. questJump
					// makes placeParty skip positioning once.
					if(GameData.defaultAutoEvent > 0){
						GameData.currentQuest = GameData.defaultAutoEvent;
						if(EventScript.quests == null){
							EventScript.loadQuests();
						}
						GameData.currentScene = (byte)EventScript.quests[GameData.currentQuest - 1].entry[0];
						EventScript.questJump = true;
						GameData.defaultAutoEvent = 0;
					}else if(GameData.defaultStart != null && GameData.defaultStart.length >= 3){
						for(byte b = 2;b < GameData.defaultStart.length;b++){
							pendingFollow = TextUtil.append(pendingFollow, GameData.defaultStart[b]);
						}
					}
					Main.self.gameStarted = false;
				}else if(Main.self.loadRequested){
					GameData.resumeGame(Main.self.saveSlot);
					Main.self.loadRequested = false;
				}

				// Sets the scene colour, region names and currentMusic, which loadMap later
				// compares with the track already playing.
				loadMapInfo();
				// The dig tool animations are built once and kept across map loads. paintScene
				// reaches them through Game.instance.world, indexed by the dig tool number minus
				// 2.
				if (digTools == null) {
					digTools = new AnimatedSprite[]{new AnimatedSprite(), new AnimatedSprite(), new AnimatedSprite()};
					digTools[0].atlas = ImageLoader.load("/av/futou.av", "/av/pics/", null, null, null, null, -1, false, false, 0);
					digTools[1].atlas = ImageLoader.load("/av/chutou.av", "/av/pics/", null, null, null, null, -1, false, false, 0);
					digTools[2].atlas = ImageLoader.load("/av/shou.av", "/av/pics/", null, null, null, null, -1, false, false, 0);
				}

				if (digSteps == null) {
					// The loop appends k while i collects the running sum 0, 1, 3, 6 and so on. It
					// stops when i reaches 105 after k = 14, so digSteps holds the 14 values 1 to
					// 14.
					for (byte i = 0, k = 1; i < 100; i += k++) {
						digSteps = TextUtil.append(digSteps, k);
					}
					digCount = 0;
				}
				loader.targetProgress = 20;
				loadMap();
				loadingMap = false;
			}catch (Exception e){
				e.printStackTrace();
			}
			mode = 2;//地图画面状态
			subMode = 0;//地图画面的普通状态
		}
		// Once the loader is dropped, the next loading cycle needs startLoading again.
		loader = null;
		if(Config.autoClearCache) ImageLoader.clearCache();
	}
	
	/**
	 * Rebuilds everything for GameData.currentScene: it releases the old scene, loads tiles, the
	 * event script, buildings, roles, enemies and chests, then places the camera and starts the
	 * music. loader must be set, because progress is reported through it. When reloadPending is
	 * set after a low-memory unload, the event script, the encounter tables and the party position
	 * are kept.
	 */
	private void loadMap(){
		try{
			unloadMap();
			followingTarget = false;
			followedObject = null;
			if(GameData.emotions != null && emotionAnim == null){
				emotionAnim = new AnimatedSprite();
				emotionAnim.load("/emotion/em.av", "/emotion/pics", 0);
				emotionAnim.active = false;
			}
			camX = 0;
			camY = 0;
			short sceneIndex = GameData.findSceneIndex(GameData.currentScene);
			// An unknown scene returns right after unloadMap, with sceneLayer and mapLayer still
			// null.
			if(sceneIndex < 0) return;//没有该地图配置数据
			// Only scenes listed in backdropSceneIds get the full-screen backdrop image, which
			// paintScene draws behind the map.
			if(TextUtil.contains(backdropSceneIds, GameData.currentScene)){
				backgroundImage = TextRenderer.loadImage(backgroundImage, "/sys/1-1_bg.jpg");
			}
			String mapPath = "/map/" + GameData.sceneMapFiles[sceneIndex];//地图文件
			if (this.mapLayer == null) {
				this.mapLayer = new TileMap();
			} else {
				this.mapLayer.release();
				if (Config.gcPause) {
					try {
						System.gc();
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			mapLayer.loadMap(mapPath);//读取地图数据
			mapLayer.loadTiles("/map/pics");//读取地图图片数据
			loader.targetProgress = 40;
			mapWidth = mapLayer.getWidth();
			mapHeight = mapLayer.getHeight();
			offsetX = 0;
			// A map narrower than the screen is centred. With a 240-pixel screen and a 200-pixel
			// map, (240 - 200) >> 1 gives offsetX 20, because the subtraction binds tighter than
			// the shift.
			if(mapWidth < Game.instance.screenWidth){//地图比屏幕窄时居中
				offsetX = (short)(Game.instance.screenWidth - mapWidth >> 1);
			}
			offsetY = 0;
			if(mapHeight < Game.instance.screenHeight){//地图比屏幕矮时居中
				offsetY = (short)(Game.instance.screenHeight - mapHeight >> 1);
			}
			// A low-memory reload keeps the running event script, so its progress survives.
			// Otherwise the scene's script is loaded for the current phase, and the encounter
			// tables are cleared before createRoles fills them again.
			if(!reloadPending){
				eventScript = new EventScript();
				eventScript.load("/bin/s" + GameData.currentScene + "e.txt", GameData.phase);
				eventScript.setScene(GameData.currentScene);
				encounterAreas = null;
				encounterEnemies = null;
				encounterExtras = null;
				encounterIndex = -1;
			}
			loader.targetProgress = 60;
			sceneLayer = new SpriteLayer();
			if(GameData.sceneBuildingFiles[sceneIndex] != null){//建筑文件的初始化
				sceneLayer.setEvents(GameData.unlockedIds);
				sceneLayer.setPhase(GameData.phase);
				// Recolouring passes one building sprite name with a colour list. Scenes 16, 31
				// and 58 also pass a second list, and every other scene passes null for it.
				if(Config.recolorBuildings){
					String[] sprites = new String[]{"fangzi01.gf"};
					int[][] rgbs = new int[][]{{16375410, 16238938, 16032817, 14456368, 12746010, 9327379, 4598801}};
					int[][] effects = null;
					if(GameData.currentScene == 16 || GameData.currentScene == 31){
						effects = new int[][]{{10415871, 7596031, 4771566, 3914975, 2596291, 421007, 79171}};
					}else if(GameData.currentScene == 58){
						effects = new int[][]{{16772978, 16771093, 15652353, 14928641, 13546497, 10323201, 5654273}};
					}
					sceneLayer.loadRecolored("/building/" + GameData.sceneBuildingFiles[sceneIndex] + ".dat", "/sprite/", "/sprite/pics", null, null, sprites, rgbs, effects, -1, 0);
				}else{
					sceneLayer.load("/building/" + GameData.sceneBuildingFiles[sceneIndex] + ".dat", "/sprite/", "/sprite/pics", null, null, null, null, -1, 0);
				}
			}
			
			loader.targetProgress = 70;
			// Roles, including the party, are added first, and sceneLayer.party is set before the
			// chests are added.
			BattleUnit[] battleUnits = createRoles();
			for(short index = 0;battleUnits != null && index < battleUnits.length;index++){
				sceneLayer.add(battleUnits[index]);
			}
			sceneLayer.party = GameData.party;
			TreasureBox[] obstacles = createChests();
			for(short index = 0;obstacles != null && index < obstacles.length;index++){
				sceneLayer.add(obstacles[index]);
			}
			loader.targetProgress = 90;
			// Starts wandering for NPCs that are not party members and for field enemies.
			resumeWandering();
			// Camera focus priority: a queued pendingFollow wins, then the current quest's entry
			// (entry[1] gives the mode, entry[2] and entry[3] the target). pendingFollow is
			// consumed here; the quest id is cleared later, when paint starts the quest.
			if(pendingFollow != null){
				byte followType = (byte)pendingFollow[0];
				if(followType == 0){
					targetX = pendingFollow[1];
					targetY = pendingFollow[2];
					followMode = 0;
				}else if(followType == 1){
					followCode = pendingFollow[1];
					followMode = 1;
				}
				followingTarget = true;
				pendingFollow = null;
			}else if(GameData.currentQuest > 0){
				if(EventScript.quests == null){
					EventScript.loadQuests();
				}
				short followType = EventScript.quests[GameData.currentQuest - 1].entry[1];
				if(followType == 0){
					targetX = EventScript.quests[GameData.currentQuest - 1].entry[2];
					targetY = EventScript.quests[GameData.currentQuest - 1].entry[3];
					followMode = 0;
				}else if(followType == 1){
					followCode = EventScript.quests[GameData.currentQuest - 1].entry[2];
					followMode = 1;
				}
				followingTarget = true;
			}
			// The camera starts centred on the focus. With a 240x320 screen and the focus at (500,
			// 100), camX is 380 and camY is -60; the clamp below turns camY into 0.
			if(followingTarget){
				if(followMode == 0){
					camX = (short)(targetX - (Game.instance.screenWidth / 2));
					camY = (short)(targetY - (Game.instance.screenHeight / 2));
				}else if(followMode == 1){
					followedObject = findSprite(followCode);
					if(followedObject != null){
						camX = (short)(followedObject.x - (Game.instance.screenWidth / 2));
						camY = (short)(followedObject.y - (Game.instance.screenHeight / 2));
					}
				}
			}else if(GameData.party[0] != null){//以主角为中心
				camX = (short)(GameData.party[0].x - (Game.instance.screenWidth / 2));
				camY = (short)(GameData.party[0].y - (Game.instance.screenHeight / 2));
			}
			// Clamp the camera into the map. When the map is smaller than the screen the upper
			// bound is negative, and the inner check pins the camera back to 0.
			if(camX < 0){
				camX = 0;
			}else if(camX > mapWidth - Game.instance.screenWidth){
				camX = (short)(mapWidth - Game.instance.screenWidth);
				if(camX < 0){
					camX = 0;
				}
			}
			if(camY < 0){
				camY = 0;
			}else if(camY > mapHeight - Game.instance.screenHeight){
				camY = (short)(mapHeight - Game.instance.screenHeight);
				if(camY < 0){
					camY = 0;
				}
			}
			if(GameData.emotions != null){
				effectLayer = new SpriteGroup2();
			}
			// placeParty has already used entranceIndex, so it is reset here.
			entranceIndex = -1;
			Task.load();
			spawnClouds();

			// updateTaskMarks refreshes marks for the tasks listed in Task; the loop then also
			// refreshes every task the player holds.
			updateTaskMarks();
			for(short index = 0;GameData.tasks != null && index < GameData.tasks.length;index++){
				updateTaskMark(GameData.tasks[index].id);
			}
			//上个场景与当前场景音乐不一致时播放当前场景的音乐
			if(Main.musicMaster != null && Main.musicMaster.resourcePath != null && GameData.currentMusic != null && !Main.musicMaster.resourcePath.endsWith(GameData.currentMusic) || Main.musicMaster == null){
				Main.self.playMusic(GameData.currentMusic, -1, Config.volume);
			}
			// A random tip is chosen and shown once the map is ready.
			showTip((byte)0);
			if(Config.gcPause){
				try{
					System.gc();
					Thread.sleep(200);
				}catch (InterruptedException e){
					e.printStackTrace();
				}
			}
			// The reload is finished, so the next loadMap resets the script and positions again.
			reloadPending = false;
			loader.targetProgress = 100;

			if(Config.autoClearCache) ImageLoader.clearCache();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the sprite list for the scene: first the party from placeParty, then the scene's
	 * roles from its roles file, then the visible field enemies from enemyarea.txt. It returns
	 * null when the vector is empty.
	 */
	private BattleUnit[] createRoles(){
		Vector v = placeParty(new Vector());
		String roles = TextUtil.readText(new StringBuffer().append("/bin/s").append(GameData.currentScene).append("r.txt").toString());
		short[] codes = TextUtil.getShorts(roles, "roles");
		for(byte b = 0;codes != null && b < codes.length;b++){
			// Each role has amount groups. The first group whose phase list contains the current
			// phase, and whose preEvent ids are all unlocked, supplies the position, walk data,
			// autoPlay and range.
			String role = TextUtil.getSection(roles, new StringBuffer().append("role").append(codes[b]).append(":").toString(), new StringBuffer().append("role").append(codes[b]).append("End").toString());
			if(role != null){
				short code = codes[b];
				boolean matched = false;
				short[] pos = null;
				byte[] walks = {(byte)-1};
				byte autoPlay = 0;
				short[] range = null;
				byte amount = TextUtil.getByte(role, "amount");
				byte k;
				for(k = 0;k < amount;k++){
					String group = TextUtil.getSection(role, new StringBuffer().append("group").append(k + 1).append(":").toString(), new StringBuffer().append("group").append(k + 1).append("End").toString());
					if(group != null){
						short[] phases = EventScript.readPhases(group, "phase");
						int[] preEvents = TextUtil.getInts(group, "preEvent");
						// A list holding only 0 means no restriction and is treated as null. The
						// same convention applies to preEvents, to enemy phases and events, and to
						// chest phases and events.
						if(phases != null && phases.length == 1 && phases[0] == 0){
							phases = null;
						}
						boolean matches = true;
						if(phases != null && (!TextUtil.contains(phases, GameData.phase))){
							matches = false;
						}
						if(preEvents != null && preEvents.length == 1 && preEvents[0] == 0){
							preEvents = null;
						}
						if(matches && preEvents != null){
							for(int l = 0;l < preEvents.length;l++){
								if(!TextUtil.contains(GameData.unlockedIds, preEvents[l])){
									matches = false;
									break;
								}
							}
						}
						if(matches){
							matched = true;
							pos = TextUtil.getShorts(group, "pos");
							byte[] walk = TextUtil.getBytes(group, "walk");
							if(walk != null){
								walks = walk;
							}
							autoPlay = TextUtil.getByte(role, "autoPlay");
							range = TextUtil.getShorts(role, "range");
							break;
						}
					}
				}
				short index;
				String model;
				// A role is not placed when no group matched, when it is already in the party, or
				// when hideRole has hidden it.
				if(matched && !TextUtil.contains(GameData.partyIds, code) && !(TextUtil.contains(GameData.hiddenRoles, code))){
					if((index = GameData.findRoleIndex(code)) >= 0 && (model = GameData.roleModels[index]) != null){
						BattleUnit sprite;
						// Models ending in .av are animated. A bare name is loaded from /role/
						// with pictures in /role/pics, while a path keeps its own folder and uses
						// the pics folder beside it; for example, "a/b/x.av" takes its pictures
						// from "a/b/pics".
						if(model.toLowerCase().endsWith(".av")){
							AnimatedSprite anim = new AnimatedSprite();
							if(model != null && model.indexOf("/") < 0){
								anim.load(new StringBuffer().append("/role/").append(model).toString(), "/role/pics", 1);
							}else{
								String animPath = model.substring(0,model.lastIndexOf('/') + 1);
								anim.load(model, new StringBuffer().append(animPath).append("pics").toString(), 1);
							}
							sprite = new BattleUnit(anim);
						}else{
							if(model != null && model.indexOf("/") < 0){
								model = new StringBuffer().append("/role/").append(model).toString();
							}
							sprite = new BattleUnit(ImageLoader.load(model));
						}
						sprite.id = code;
						sprite.kind = 1;
						sprite.moveMode = 2;
						sprite.name = GameData.roleNames[index];
						// pos holds x, then y, then the facing direction.
						sprite.setPosition(pos[0], pos[1]);
						sprite.setDirection(pos[2]);
						// walk[0] == 1 lets the role wander inside range; the default walks of
						// {-1} keeps it in place.
						if(walks[0] == 1){
							sprite.wanders = true;
							sprite.moveArea = range;
						}else{
							sprite.wanders = false;
						}
						sprite.autoPlay = (autoPlay == 1);
						// A saved action for this role, if there is one, sets its starting
						// animation frame; the first match wins.
						for (int i = 0; GameData.roleActions != null && i < GameData.roleActions.length; i++) {
							if (GameData.roleActions[i] != null && GameData.roleActions[i][0] == code) {
								sprite.animation.setFrame(GameData.roleActions[i][1]);
								break;
							}
						}
						sprite.speed = 2;
						//可以设置速度，否则默认2
						if (walks.length > 1) {
							sprite.speed = walks[1];
						}
						sprite.passThrough = false;
						v.addElement(sprite);
					}
				}
			}
		}
		
		String enemyAreas = TextUtil.readText("/bin/enemyarea.txt");
		String[][] enemyAreaData = TextUtil.parseTable(enemyAreas, new StringBuffer().append("scene").append(GameData.currentScene).append(":").toString(), new StringBuffer().append("scene").append(GameData.currentScene).append("End").toString(), null, "\t");
		// Columns of each row: area type, enemy type, enemy pool, extra enemies, rectangle, wander
		// flag, phases and events. Type 0 rows become invisible encounter regions; other rows
		// spawn a visible enemy only when the enemy type is 1.
		for(byte b = 0;(enemyAreaData != null) && b < enemyAreaData.length;b++){
			byte areaType = TextUtil.parseByte(enemyAreaData[b][0]);
			byte enemyType = TextUtil.parseByte(enemyAreaData[b][1]);
			short[] spawns = TextUtil.splitShorts(enemyAreaData[b][2], ",");
			short[] extras = TextUtil.splitShorts(enemyAreaData[b][3], ",");
			if(extras != null && extras.length == 1 && extras[0] == 0){
				extras = null;
			}
			short[] rects = TextUtil.splitShorts(enemyAreaData[b][4], ",");
			if(areaType == 0){
				encounterEnemies = TextUtil.append(encounterEnemies, spawns);
				encounterExtras = TextUtil.append(encounterExtras, extras);
				encounterAreas = TextUtil.append(encounterAreas, rects);
			}else{
				String enemyPath = null;
				if(enemyType == 1){
					enemyPath = "/sys/mingguai.av";
				}
				if(enemyPath != null){
					byte wanders = TextUtil.parseByte(enemyAreaData[b][5]);
					short[] phases = TextUtil.splitShorts(enemyAreaData[b][6], ",");
					if(phases != null && phases.length == 1 && phases[0] == 0){
						phases = null;
					}
					boolean satisfied = true;
					if(phases != null && (!TextUtil.contains(phases, GameData.phase))){
						satisfied = false;
					}
					int[] events = TextUtil.splitInts(enemyAreaData[b][7], ",");
					if(events != null && events.length == 1 && events[0] == 0){
						events = null;
					}
					if(satisfied && events != null){
						for(int l = 0;l < events.length;l++){
							if(!TextUtil.contains(GameData.unlockedIds, events[l])){
								satisfied = false;
								break;
							}
						}
					}
					if(satisfied){
						// The enemy id is the one-based row number, and the enemy starts at the
						// rectangle's centre: rect {100, 50, 40, 20} gives (120, 60). It faces a
						// random direction from 0 to 3.
						short enemyId = (short)(b + 1);
						short[] pos = new short[]{(short)(rects[0] + (rects[2] / 2)), (short)(rects[1] + (rects[3] / 2))};
						AnimatedSprite enemyAnim = new AnimatedSprite();
						enemyAnim.load(enemyPath, "/sys/pics", 1);
						BattleUnit sprite = new BattleUnit(enemyAnim);
						sprite.id = enemyId;
						sprite.kind = 1;
						// moveMode 3 marks field enemies: unloadMap and resumeWandering handle
						// them, paint runs their chase, and findSprite never returns them.
						sprite.moveMode = 3;
						sprite.setPosition(pos[0], pos[1]);
						sprite.setDirection((byte)(Math.abs(Game.random.nextInt()) % 4));
						sprite.speed = 1;
						sprite.passThrough = false;
						sprite.moveArea = rects;
						sprite.wanders = (wanders == 1);
						sprite.enemyPool = spawns;
						sprite.extraEnemies = extras;
						v.addElement(sprite);
					}
				}
			}
		}
		BattleUnit[] sprites = null;
		if(v.size() > 0){
			sprites = new BattleUnit[v.size()];
			v.copyInto(sprites);
		}
		return sprites;
	}
	
	/**
	 * Positions the lead party member, reloads the party bodies, then appends the whole party to
	 * array. Position priority: a just-loaded save, then the one-based entrance index, then
	 * spawnPoint, then an entrance of the default start scene (the first one, or the one in
	 * defaultStart[1] when it is given). A quest jump returns array untouched, and a low-memory
	 * reload keeps the current position.
	 */
	private Vector placeParty(Vector array){
		if(EventScript.questJump){
			EventScript.questJump = false;
			return array;
		}
		if(!reloadPending){
			Equipment saved = GameData.findSavedMember(GameData.party[0].id);
			// The saved position is applied only once; clearing loaded makes later map changes use
			// entrances.
			if(saved != null && GameData.loaded){
				GameData.party[0].setPosition(saved.x, saved.y);
				GameData.party[0].setDirection(saved.direction);
				GameData.loaded = false;
			}else{
				// entranceIndex is one-based, so 1 selects entrancePoints[0].
				if(entranceIndex > 0){
					GameData.loadSceneConnections();
					short idx;
					if(GameData.sceneNums != null && (idx = GameData.findSceneNumIndex(GameData.currentScene)) >= 0){
						entrancePoints = GameData.sceneEnterLinks[idx];
						GameData.spawnPoint = entrancePoints[entranceIndex - 1];
					}
				}
				if(GameData.spawnPoint != null){
					GameData.party[0].setPosition(GameData.spawnPoint[0], GameData.spawnPoint[1]);
					GameData.party[0].setDirection(GameData.spawnPoint[2]);
				}else{
					short idx;
					if((idx = GameData.findSceneNumIndex(GameData.defaultStart[0])) >= 0){
						short[] place = GameData.sceneEnterLinks[idx][0];
						if(GameData.defaultStart != null && GameData.defaultStart.length >= 2){
							place = GameData.sceneEnterLinks[idx][GameData.defaultStart[1] - 1];
						}
						GameData.party[0].setPosition(place[0], place[1]);
						GameData.party[0].setDirection(place[2]);
					}
				}
			}
		}

		// A flying party takes off again at the same spot; otherwise repositionHero reloads the
		// walking bodies for the scene.
		if(flying || swordFlying){
			if(swordFlying){
				GameData.party[0].onSword = true;
			}
			GameData.party[0].takeOff(GameData.party[0].x, GameData.party[0].y, GameData.party[0].direction);
		}else{
			repositionHero(GameData.party[0].x, GameData.party[0].y, GameData.party[0].direction);
		}
		for(byte b = 0;b < GameData.party.length;b++){
			array.addElement(GameData.party[b]);
		}
		// The flight-change state is cleared once the party has been placed.
		flightChanging = false;
		return array;
	}
	
	/**
	 * Builds the chests for the current scene from TreasureBox's parallel tables, indexed by b.
	 * Each chest is gated by phase and pre-event lists, as roles are. Chests listed in
	 * openedChests get state 1 and no rewards; the rest get state 0 with their rewards. Hidden
	 * chests are invisible 16x16 boxes. Returns null when none match.
	 */
	private static TreasureBox[] createChests(){
		TreasureBox[] items = null;
		TreasureBox.loadTreasureBoxes();
		if(TreasureBox.boxScenes == null){
			return null;
		}
		Vector array = new Vector();
		for(short b = 0;b < TreasureBox.boxScenes.length;b++){
			if(TreasureBox.boxScenes[b] == GameData.currentScene){
				byte[] phases = null;
				if(TreasureBox.boxPhases != null){
					phases = TreasureBox.boxPhases[b];
				}
				if(phases != null && phases.length == 1 && phases[0] == 0){
					phases = null;
				}
				boolean flag = true;
				if(phases != null && (!TextUtil.contains(phases, GameData.phase))){
					flag = false;
				}
				int[] events = null;
				if(TreasureBox.boxPreEvents != null){
					events = TreasureBox.boxPreEvents[b];
				}
				if(events != null && events.length == 1 && events[0] == 0){
					events = null;
				}
				if(flag && events != null){
					for(int l = 0;l < events.length;l++){
						if(!TextUtil.contains(GameData.unlockedIds, events[l])){
							flag = false;
							break;
						}
					}
				}
				if(flag){
					short code = TreasureBox.boxCodes[b];
					byte type = TreasureBox.boxTypes[b];
					short[] pos = TreasureBox.boxPositions[b];
					boolean shown = (TreasureBox.boxShown[b] == 1);
					short money = TreasureBox.boxMoney[b];
					short[][] itemRewards = TreasureBox.boxItems[b];
					short[][] materialRewards = TreasureBox.boxMaterials[b];
					short[][] equipRewards = TreasureBox.boxEquips[b];
					byte[] artifactRewards = null;
					if(TreasureBox.boxArtifacts != null){
						artifactRewards = TreasureBox.boxArtifacts[b];
					}
					TreasureBox item;
					// Visible chests use an animation chosen by type, with separate files for
					// types 0 and 1.
					if(shown){
						String objPath = null;
						if(type == 0){
							objPath = "/sys/box01.av";
						}else if(type == 1){
							objPath = "/sys/box02.av";
						}
						if(objPath.endsWith("av")){
							AnimatedSprite objAnim = new AnimatedSprite();
							objAnim.load(objPath, "/sys/pics", 0);
							item = new TreasureBox(objAnim);
						}else{
							item = new TreasureBox(ImageLoader.load(objPath, 0));
						}
					}else{
						item = new TreasureBox(16, 16);
					}
					item.lockType = type;
					item.visible = shown;
					item.id = code;
					if(TextUtil.contains(GameData.openedChests, code)){
						item.state = 1;
					}else{
						item.state = 0;
						item.money = money;
						item.items = itemRewards;
						item.equips = equipRewards;
						item.artifacts = artifactRewards;
						item.materials = materialRewards;
					}
					item.setPosition(pos[0], pos[1]);
					// kind 12 is what findNearbyChest looks for.
					item.kind = 12;
					array.addElement(item);
				}
			}
		}
		if(array.size() > 0){
			items = new TreasureBox[array.size()];
			array.copyInto(items);
		}
		return items;
	}
	
	/**
	 * Resets and reloads the scene colour, region names and current music for the current scene.
	 * An unknown scene leaves all of them cleared.
	 */
	private void loadMapInfo(){
		try{
			mapColor = 0;
			regionName = null;
			regionSubNames = null;
			regionSubValues = null;
			GameData.currentMusic = null;
			short sceneIndex = GameData.findSceneIndex(GameData.currentScene);
			if(sceneIndex < 0) return;

			mapColor = GameData.sceneMapTypes[sceneIndex];
			// sceneRegions is one-based, and 0 means no region. battleMaps[grp][1] is a comma list
			// whose first item is the region name; [2] holds "|"-separated name,value,value
			// entries, or "-1" or "0" for none. For example, "A,3,4|B,5,6" gives the names A and B
			// with the values {3,4} and {5,6}.
			if(GameData.battleMaps != null && GameData.sceneRegions != null && GameData.sceneRegions[sceneIndex] > 0){
				int grp = GameData.sceneRegions[sceneIndex] - 1;
				regionName = TextUtil.split(GameData.battleMaps[grp][1], ",")[0];
				String[] subStrings;
				if(!GameData.battleMaps[grp][2].equals("-1") && !GameData.battleMaps[grp][2].equals("0") && (subStrings = TextUtil.split(GameData.battleMaps[grp][2], "|")) != null){
					regionSubNames = new String[subStrings.length];
					regionSubValues = new short[subStrings.length][];
					for(int i = 0;i < subStrings.length;i++){
						String[] ids = TextUtil.split(subStrings[i], ",");
						regionSubNames[i] = ids[0];
						regionSubValues[i] = new short[]{TextUtil.parseShort(ids[1]), TextUtil.parseShort(ids[2])};
					}
				}
			}
			if(GameData.musicTracks != null && GameData.sceneMusic != null){
				// sceneMusic is a one-based index into musicTracks.
				GameData.currentMusic = GameData.musicTracks[GameData.sceneMusic[sceneIndex] - 1];
			}
			return;
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops wandering for NPCs and field enemies, halts the hero's scripted move, and drops every
	 * scene object. loadMap calls it first, so the old scene is gone before the new one is built.
	 */
	private void unloadMap(){
		for(int i = 0;sceneLayer != null && sceneLayer.sprites != null && i < sceneLayer.sprites.length;i++){
			if(sceneLayer.sprites[i] != null && sceneLayer.sprites[i].kind == 1){
				if(((BattleUnit)sceneLayer.sprites[i]).moveMode == 2){
					((BattleUnit)sceneLayer.sprites[i]).stopWander();
				}else if(((BattleUnit)sceneLayer.sprites[i]).moveMode == 3){
					((BattleUnit)sceneLayer.sprites[i]).stopWander();
				}
			}
		}
		if(GameData.party != null && GameData.party[0] != null){
			GameData.party[0].scriptedMoving = false;
		}
		cloudEffects = null;
		sceneLayer = null;
		battleScreen = null;
		dialogBox = null;
		menuView = null;
		if(mapLayer != null){
			mapLayer.release();
			mapLayer = null;
		}
		backgroundImage = null;
		if(Config.autoClearCache) ImageLoader.clearCache();
		if (Config.gcPause) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns from a panel or a battle to the normal map. With low memory the whole scene is
	 * reloaded through startLoading, because unloadIfLowMemory dropped it; otherwise only the
	 * tiles (when flagged), the music and subMode are restored. The final 400 ms sleep blocks the
	 * calling thread.
	 */
	public final void resume(){
		if(Config.autoClearCache) ImageLoader.clearCache();
		if (Config.gcPause) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(Config.lowMemory){
			startLoading();
		}else{
			// Tile images are reloaded once after a full-screen panel, except on two listed device
			// models.
			if (needsMapRefresh && !Config.deviceModel.equals("N7610") && !Config.deviceModel.equals("X800")) {
				mapLayer.loadTiles("/map/pics/");//重新读取地图图片数据
				needsMapRefresh = false;
			}

			//原先的音乐与当前场景的音乐不同时，播放当前的音乐
			if(Main.musicMaster != null && Main.musicMaster.resourcePath != null && GameData.currentMusic != null && !Main.musicMaster.resourcePath.endsWith(GameData.currentMusic) || Main.musicMaster == null){
				Main.self.playMusic(GameData.currentMusic, -1, Config.volume);
			}
			subMode = 0;
		}
		try{
			Thread.sleep(400);
		}
		catch (InterruptedException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs one frame. In map mode it moves the camera, runs triggers, NPCs, enemies, input and
	 * digging, drives the battle fade and the screen shake, then draws through paintScene. Game
	 * logic therefore advances only when paint is called. Every exception is printed and
	 * swallowed.
	 */
	public final void paint(Graphics g){
		try{
			if(mode == 2){
				if(subMode == 0){
					// In map-viewing mode the camera is steered by keys further down instead of
					// following a target.
					if(!Config.viewingMap){
						short tempX = 0;
						short tempY = 0;
						// The camera moves at the hero's speed each frame.
						Config.cameraSpeed = GameData.party[0].speed;
						// The target is the followed point or sprite, or the hero when nothing is
						// followed or the followed sprite is missing. The screen is centred on the
						// target and clamped to the map.
						if(followingTarget && (followMode != 1 || followedObject != null)){
							if(followMode == 0){
								tempX = (short)(targetX - (Game.instance.screenWidth / 2));
								tempY = (short)(targetY - (Game.instance.screenHeight / 2));
							}else if(followMode == 1){
								tempX = (short)(followedObject.x - (Game.instance.screenWidth / 2));
								tempY = (short)(followedObject.y - (Game.instance.screenHeight / 2));
							}
						}else{
							tempX = (short)(GameData.party[0].x - (Game.instance.screenWidth / 2));
							tempY = (short)(GameData.party[0].y - (Game.instance.screenHeight / 2));
						}
						if(tempX < 0){
							tempX = 0;
						}else if(tempX > mapWidth - Game.instance.screenWidth){
							tempX = (short)(mapWidth - Game.instance.screenWidth);
							if(tempX < 0){
								tempX = 0;
							}
						}
						if(tempY < 0){
							tempY = 0;
						}else if(tempY > mapHeight - Game.instance.screenHeight){
							tempY = (short)(mapHeight - Game.instance.screenHeight);
							if(tempY < 0){
								tempY = 0;
							}
						}
						// The camera closes in by cameraSpeed per frame and snaps onto the target:
						// going from camX 0 toward 7 at speed 5, it moves to 5 and then to 7. An
						// axis counts as settled when it neither needs to move nor can.
						boolean settledX = false;
						boolean settledY = false;
						if((camX < tempX) && (camX < mapWidth - Game.instance.screenWidth)){//向右移动
							camX = (short)(camX + Config.cameraSpeed);
							if(camX > tempX){
								camX = tempX;
							}
						}else if((camX > tempX) && (camX > 0)){//向左移动
							camX = (short)(camX - Config.cameraSpeed);
							if(camX < tempX){
								camX = tempX;
							}
						}else{
							settledX = true;
						}
						if((camY < tempY) && (camY < mapHeight - Game.instance.screenHeight)){//向下移动
							camY = (short)(camY + Config.cameraSpeed);
							if(camY > tempY){
								camY = tempY;
							}
						}else if((camY > tempY) && (camY > 0)){//向上移动
							camY = (short)(camY - Config.cameraSpeed);
							if(camY < tempY){
								camY = tempY;
							}
						}else{
							settledY = true;
						}
						// On the first frame both axes settle after a scripted pan (idle false),
						// the event flow continues. During an appear sequence the teleport effect
						// or the placement trigger runs; otherwise the event script resumes.
						if((settledX) && (settledY)){
							if(!idle){
								idle = true;
								if(waitingAppear){
									if(appearReady){
										if(appearEffect != null){
											teleporting = true;
										}else if(pendingPlacement != null){
											EventScript.trigger(pendingPlacement[0], pendingPlacement[1], pendingPlacement[2], pendingPlacement[3]);
											pendingPlacement = null;
										}
									}
								}else{
									eventScript.resume(0);
								}
							}
						}
					}
					// When the map is smaller than the screen, only the map's own size is shown.
					short displayWidth = Game.instance.screenWidth <= mapWidth ? Game.instance.screenWidth : mapWidth;
					short displayHeight = Game.instance.screenHeight <= mapHeight ? Game.instance.screenHeight : mapHeight;
					if(mapLayer != null){
						mapLayer.setView(camX, camY, displayWidth, displayHeight);
					}
					if(sceneLayer != null){
						sceneLayer.setView(camX, camY, displayWidth, displayHeight);
					}
					if(effectLayer != null){
						effectLayer.setOffset(camX, camY, Game.instance.screenWidth, Game.instance.screenHeight);
					}
					// Interaction checks and triggers run only while no tip popup is showing, the
					// event script is not blocked, and no battle fade is running.
					if((popup == null) || (!popup.isShowing())){
						if((eventScript != null) && (!eventScript.blocked) && (!fading)){	
							if(eventScript == null || !eventScript.running){
								if(subMode == 0 && GameData.party[0] != null){
									// Party members are excluded from nearbyRole, so only other
									// NPCs can be talked to.
									nearbyRole = null;
									nearbyRole = findNearbyRole(GameData.party[0]);
									boolean inParty = false;
									for(byte b = 0;GameData.party != null && b < GameData.party.length;b++){
										if(nearbyRole == GameData.party[b]){
											inParty = true;
										}
									}
									if(inParty){
										nearbyRole = null;
									}
									if(nearbyRole != null){
										hasNearbyRole = true;
									}else{
										hasNearbyRole = false;
									}
								}
							}
							if(eventScript == null || !eventScript.running){
								if(subMode == 0 && GameData.party[0] != null){
									nearbyChest = findNearbyChest(GameData.party[0]);
									if(nearbyChest != null){
										hasNearbyChest = true;
									}else{
										hasNearbyChest = false;
									}
								}
							}
							// A quest queued by enterMap or loadMap starts here, once, on the
							// first active frame.
							if(GameData.currentQuest > 0){
								eventScript.startQuest(GameData.currentQuest);
								GameData.currentQuest = 0;
							}
							// The trigger, area and enemy checks all use the hero's area 1 box.
							eventScript.checkTriggers(GameData.party[0].getArea(1));
							eventScript.checkAreas(GameData.party[0].getArea(1));
							eventScript.checkEnemies(GameData.party[0].getArea(1));
							GameData.party[0].getArea(1);
							// Every task in state 1 whose condition is met is completed in one
							// pass, and a single message reports them.
							if(GameData.tasks != null){
								boolean taskDone = false;
								for(short i = 0;GameData.tasks != null && i < GameData.tasks.length;i++){
									if(GameData.tasks[i].state == 1 && GameData.tasks[i].isDone()){
										Task.complete(GameData.tasks[i].id);
										taskDone = true;
									}
								}
								if(taskDone){
									Game.instance.showDialog("有任务完成！", (byte)0, 1);
								}
							}
							updateTaskMarks();
						}
						int i;
						if(sceneLayer != null){
							// Decorations animate every frame and loop.
							for(i = 0;sceneLayer.decorations != null && i < sceneLayer.decorations.length;i++){
								if(sceneLayer.decorations[i] != null){
									sceneLayer.decorations[i].advance(true);
								}
							}
							// Auto-played units with drawMode 1 step every moveInterval frames. If
							// loopInfo[0] == 1 they loop forever; otherwise the sequence plays to
							// its last sub-frame and restarts while loopInfo[1] > 1, counting
							// down, so loopInfo[1] = 3 gives three plays.
							for(i = 0;sceneLayer.sprites != null && i < sceneLayer.sprites.length;i++){
								if(sceneLayer.sprites[i] != null && sceneLayer.sprites[i].kind == 1){
									if(((BattleUnit)sceneLayer.sprites[i]).drawMode == 1){
										if(((BattleUnit)sceneLayer.sprites[i]).autoPlay){
											if(Game.instance.frameCounter % GameData.moveInterval == 0){
												if(((BattleUnit)sceneLayer.sprites[i]).loopInfo[0] == 1){
													((BattleUnit)sceneLayer.sprites[i]).advanceFrame(true);
												}else if(((BattleUnit)sceneLayer.sprites[i]).animation.getSubFrame() < ((BattleUnit)sceneLayer.sprites[i]).animation.getSubFrameCount(((BattleUnit)sceneLayer.sprites[i]).animation.getFrame()) - 1){
													((BattleUnit)sceneLayer.sprites[i]).animation.advance(false);
												}else if(((BattleUnit)sceneLayer.sprites[i]).loopInfo[1] > 1){
													((BattleUnit)sceneLayer.sprites[i]).loopInfo[1]--;
													((BattleUnit)sceneLayer.sprites[i]).animation.setSubFrame(0);
												}
											}
										}
									}
								}
							}
						}
						// Scripted moves run for both the main and the extra sprite lists;
						// play-once animations run only for the main list.
						for(i = 0;sceneLayer != null && sceneLayer.sprites != null && i < sceneLayer.sprites.length;i++){
							if((sceneLayer.sprites[i] != null) && (sceneLayer.sprites[i].kind == 1) && ((BattleUnit)sceneLayer.sprites[i]).scriptedMoving){
								((BattleUnit)sceneLayer.sprites[i]).updateScriptedMove();
							}
						}
						for(i = 0;sceneLayer != null && sceneLayer.extraSprites != null && i < sceneLayer.extraSprites.length;i++){
							if((sceneLayer.extraSprites[i] != null) && (sceneLayer.extraSprites[i].kind == 1) && ((BattleUnit)sceneLayer.extraSprites[i]).scriptedMoving){
								((BattleUnit)sceneLayer.extraSprites[i]).updateScriptedMove();
							}
						}
						for(i = 0;sceneLayer != null && sceneLayer.sprites != null && i < sceneLayer.sprites.length;i++){
							if((sceneLayer.sprites[i] != null) && (sceneLayer.sprites[i].kind == 1)){
								if(((BattleUnit)sceneLayer.sprites[i]).playingOnce){
									((BattleUnit)sceneLayer.sprites[i]).updatePlayOnce();
								}
							}
						}
						// NPCs (moveMode 2) outside the party wander. Field enemies (moveMode 3)
						// chase only while no event runs, and an enemy in CHASE_HOLD is removed by
						// nulling its slot.
						for(i = 0;sceneLayer != null && sceneLayer.sprites != null && i < sceneLayer.sprites.length;i++){
							if((sceneLayer.sprites[i] != null) && (sceneLayer.sprites[i].kind == 1)){
								if(((BattleUnit)sceneLayer.sprites[i]).moveMode == 2){
									if(!GameData.isPartyMember(sceneLayer.sprites[i])){
										((BattleUnit)sceneLayer.sprites[i]).updateWander();
									}
								}else if(((BattleUnit)sceneLayer.sprites[i]).moveMode == 3){
									if((eventScript != null) && (!eventScript.running)){
										if(((BattleUnit)sceneLayer.sprites[i]).chaseState == BattleUnit.CHASE_HOLD){
											sceneLayer.sprites[i] = null;
										}else{
											((BattleUnit)sceneLayer.sprites[i]).updateChase();
										}
									}
								}
							}
						}
						// Enemy data is refreshed every fourth frame.
						if((eventScript != null) && (Game.instance.frameCounter % 4 == 0)){
							eventScript.refreshEnemies();
						}
						// Player input is read only when nothing else owns the screen: no fade,
						// event, battle set-up, dialog, message or popup.
						if(!fading && ((eventScript == null) || (!eventScript.running)) && (!busy) && (!dialogOpen) && (!Game.instance.messageVisible) && ((popup == null) || (!popup.isShowing()))){
							// Map viewing pans the camera with the arrow keys on maps at least as
							// large as the screen, and snaps it back to the edge once it reaches
							// or passes that edge.
							if(Config.viewingMap){
								if(mapLayer.getWidth() >= Game.instance.screenWidth){
									if(camX > 0){
										if(TextUtil.contains(Game.instance.pressedKeys, Canvas.LEFT)){
											camX -= Config.cameraSpeed;
										}
									}else{
										camX = 0;
									}
								}
								if(mapLayer.getWidth() >= Game.instance.screenWidth){
									if(camX < mapLayer.getWidth() - Game.instance.screenWidth){
										if(TextUtil.contains(Game.instance.pressedKeys, Canvas.RIGHT)){
											camX += Config.cameraSpeed;
										}
									}else{
										camX = (short)(mapLayer.getWidth() - Game.instance.screenWidth);
									}
								}
								if(mapLayer.getHeight() >= Game.instance.screenHeight){
									if(camY > 0){
										if(TextUtil.contains(Game.instance.pressedKeys, Canvas.UP)){
											camY -= Config.cameraSpeed;
										}
									}else{
										camY = 0;
									}
								}
								if(mapLayer.getHeight() >= Game.instance.screenHeight){
									if(camY < mapLayer.getHeight() - Game.instance.screenHeight){
										if(TextUtil.contains(Game.instance.pressedKeys, Canvas.DOWN)){
											camY += Config.cameraSpeed;
										}
									}else{
										camY = (short)(mapLayer.getHeight() - Game.instance.screenHeight);
									}
								}
								animateHero();
							}else if((mode == 2) && (!followingTarget) && (idle) && (subMode == 0)){
								// Digging runs while FIRE is held. Each frame adds
								// digSteps[digIndex] to digProgress, capped at 100, and digIndex
								// advances every third frame. While progress sits at 100, digCount
								// rises each frame, and on the sixth such frame progress drops
								// back to 0. Releasing FIRE ends digging and pays out a reward if
								// progress reached 90.
								if((digging) || (flightChanging)){//挖宝
									if(!Game.instance.keysBlocked){
										if(TextUtil.contains(Game.instance.pressedKeys, Canvas.FIRE)){
											if(digIndex < digSteps.length){
												digProgress += digSteps[digIndex];
											}
											if(digProgress > 100){
												digProgress = 100;
											}
											if(digProgress == 100){
												if(digCount == 5){
													digProgress = 0;
													digCount = 0;
												}else{
													digCount += 1;
												}
											}
											if((digIndex < digSteps.length) && (digProgress != 100)){
												if(Game.instance.frameCounter % 3 == 0){
													digIndex += 1;
												}
											}else{
												digIndex = 0;
											}
										}else{
											digging = false;
											if(digProgress >= 90){
												// Reward roll: rnd runs from 0 to 100, and item a
												// owns the range that starts at the sum of the
												// earlier chances and ends just below that sum plus
												// its own chance. With chances {30, 50}, rnd 0–29
												// gives the first id, 30–79 the second, and 80–100
												// nothing.
												short[] itemIds = TextUtil.splitShorts(eventScript.digInfo.rewards[0][0], ",");//可挖到物品的id
												byte[] chances = TextUtil.splitBytes(eventScript.digInfo.rewards[0][1], ",");//每个id的几率
												byte total = 101;
												int rnd = Math.abs(Game.random.nextInt()) % total;
												short itemId = 0;
												byte from = 0;
												for(int a = 0; a < itemIds.length ; a++){
													if(a > 0){
														from += chances[a - 1];
													}
													byte to = (byte)(from + chances[a]);
													if(rnd >= from && rnd < to){
														itemId = itemIds[a];
														break;
													}
												}
												// itemId 0 means no item matched.
												if(itemId > 0){
													Game.instance.showMessage("挖到" + GameData.itemNames[GameData.findItemIndex(itemId)], true);
													GameData.addItem(itemId, 1);
												}else{
													Game.instance.showMessage("没挖到东西", true);
												}
											}
											digProgress = 0;
										}
									}
									animateHero();
								}else{
									// Only one direction is taken per frame, checked in the order
									// left, right, up, down; the matching direction codes are 2,
									// 3, 1 and 0.
									if((TextUtil.contains(Game.instance.pressedKeys, Canvas.LEFT)) && (!flightChanging)){//左
										GameData.party[0].setDirection(2);
										GameData.party[0].move();
									}else if((TextUtil.contains(Game.instance.pressedKeys, Canvas.RIGHT)) && (!flightChanging)){//右
										GameData.party[0].setDirection(3);
										GameData.party[0].move();
									}else if((TextUtil.contains(Game.instance.pressedKeys, Canvas.UP)) && (!flightChanging)){//上
										GameData.party[0].setDirection(1);
										GameData.party[0].move();
									}else if((TextUtil.contains(Game.instance.pressedKeys, Canvas.DOWN)) && (!flightChanging)){//下
										GameData.party[0].setDirection(0);
										GameData.party[0].move();
									}else{
										// FIRE with no arrow key starts digging only where the
										// event script allows it; progress and counters restart
										// from zero.
										if(TextUtil.contains(Game.instance.pressedKeys, Canvas.FIRE) && eventScript.canDig && !digging){//开始挖宝
											digProgress = 0;
											digIndex = 0;
											digCount = 0;
											digging = true;
										}
										animateHero();
									}
								}
							}
						}
					}
				}
				// The battle fade advances every second frame. Random encounters outside
				// low-memory mode play the overlay animation until its last sub-frame. Scripted
				// battles, or any battle in low memory, flash white for fadeTimer steps: five from
				// startBattle, which is about ten frames.
				if(Game.instance.frameCounter % 2 == 0){
					if(fading){
						boolean finished = false;
						Game.instance.pressedKeys = null;
						if(!Config.lowMemory && (pendingEnemyIds == null)){
							if(overlayAnim == null){
								overlayAnim = new AnimatedSprite();
								overlayAnim.load("/sys/yudi.av", "/sys/pics", 1);
								overlayAnim.setPosition(GameData.party[0].x, GameData.party[0].y);
							}else{
								overlayAnim.advance(true);
								if(overlayAnim.getSubFrame() == overlayAnim.getCurrentSubFrameCount() - 1){//动画播放完成
									finished = true;
								}
							}
						}else{
							flashToggle = !flashToggle;
							fadeTimer = (byte)(fadeTimer - 1);
							if(fadeTimer <= 0){
								finished = true;
							}
						}
						// When the fade ends, the map may be unloaded for low memory, caches and
						// music are dropped, and a new battle screen starts with the pending
						// enemies and the party; a non-null enemy list marks it scripted. busy is
						// cleared once the battle owns the screen.
						if(finished){
							fading = false;
							flashToggle = false;
							overlayAnim = null;
							battleScreen = null;
							needsMapRefresh = true;
							unloadIfLowMemory();
							if(Config.autoClearCache) ImageLoader.clearCache();
							Main.self.stopMusic();
							if(Config.gcPause){
								try{
									System.gc();
									Thread.sleep(200);
								}
								catch (InterruptedException e){
									e.printStackTrace();
								}
							}
							battleScreen = new BattleScreen();
							battleScreen.enemyIds = pendingEnemyIds;
							battleScreen.roles = GameData.getPartyMembersInBattle();
							if(pendingEnemyIds != null){
								battleScreen.scripted = true;
							}
							battleScreen.startMode = 0;
							subMode = 2;
							battleScreen.start();
							busy = false;
						}
					}
				}

				// During a quake, every fourth frame shifts the layers by 4 pixels.
				if(quakeFlag){//抖屏
					if(Game.instance.frameCounter % 4 == 0){
						quakeOffset = 4;
					}else{
						quakeOffset = 0;
					}
				}else{
					quakeOffset = 0;
				}
			}
			paintScene(g);
			if(effectLayer != null){
				effectLayer.removeDead();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws the current mode: the loader in mode 1, the map and its overlays in mode 2, the story
	 * in mode 3 and the chapter screen in mode 4. In mode 2 the translation moves several times
	 * between screen, map-offset and world coordinates, and each shift is undone before the next
	 * group of overlays.
	 */
	private void paintScene(Graphics g){
		try{
			// The menu title image is held only while the menu, shop or gift screen is shown.
			if((subMode != 5) && (subMode != 6) && (subMode != 7)){
				if(menuTitleImage != null){
					menuTitleImage = null;
				}
			}else if(menuTitleImage == null){
				menuTitleImage = ImageLoader.load("/sys/s_w19.png");
			}
			if(mode == 1){
				if((loader == null) || (!loader.ready)){
					return;
				}
				loader.drawScreen(g);
				return;
			}
			if(mode == 2){
				if(Config.forceFrameSkip){
					Game.instance.frameSkip = 2;
				}
				// With frame skipping, mode 2 draws only on frames divisible by frameSkip;
				// forceFrameSkip makes that every second frame.
				if(Game.instance.frameCounter % Game.instance.frameSkip != 0){
					return;
				}
				g.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
				g.setColor(0);
				g.fillRect(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
				// The screen is cleared to black and the map area filled with the scene colour, so
				// a centred small map gets a black border.
				g.setColor(mapColor);
				g.fillRect(offsetX, offsetY, mapWidth, mapHeight);
				// Full-screen panels (battle, menu, shop, gift, trade, upgrade) replace the map.
				// subMode 1 draws the map behind the menu only when menuView exists, its screen id
				// is 1 and memory is not low; otherwise only the background fill is drawn.
				if((subMode != 0) && ((subMode != 1) || (menuView == null) || (GameView.screenId != 1) || (Config.lowMemory))){
					if(subMode == 2){
						if(battleScreen != null){
							battleScreen.paint(g);
						}
					}else if(subMode == 5){
						GameView.paintBackground(g);
						TextRenderer.drawFrame(g, menuTitleImage, menuTitleImage.getWidth(), menuTitleImage.getHeight() / 4, 0, Game.instance.screenWidth >> 1, GameView.titleY, Graphics.HCENTER | Graphics.TOP, 0);
						// List geometry, traced with a 320-pixel screen, lineHeight 16 and titleY
						// 10: listHeight is 320 - 52 = 268, and listY is 26 + (320 - 26 - 268) / 2
						// = 39.
						int listHeight = Game.instance.screenHeight - (2 * (TextUtil.lineHeight + GameView.titleY));
						int listY = TextUtil.lineHeight + GameView.titleY + ((Game.instance.screenHeight - (TextUtil.lineHeight + GameView.titleY) - listHeight) / 2);
						if(menuList == null){
							menuList = new ScrollList(GameView.borderMargin + (Game.instance.screenWidth / 12), listY, Game.instance.screenWidth * 5 / 6 - (GameView.borderMargin << 1), listHeight, (Game.instance.screenHeight / 16), 7 * TextUtil.charWidth, 16315630);
							menuList.addItems(menuItems);
						}
						menuList.paint(g, true, true, Graphics.HCENTER | Graphics.TOP);
						if(!Game.instance.messageVisible){
							GameView.paintSoftkeys(g);
						}
					}else if(subMode == 6){
						if(shopScreen != null){
							shopScreen.paint(g);
						}
					}else if(subMode == 7){
						if(giftScreen != null){
							GiftScreen gifts = giftScreen;
							GameView.paintBackground(g);
							GameView.paintSoftkeys(g);
							int x = 10 + GameView.borderMargin;
							int width = Game.instance.screenWidth - x * 2 - 2 * GameView.borderMargin;
							int height = Game.instance.screenHeight - (2 * (TextUtil.lineHeight + GameView.titleY));
							int h = TextUtil.lineHeight + GameView.titleY + (Game.instance.screenHeight - (TextUtil.lineHeight + GameView.titleY) - height - TextUtil.lineHeight - 4) / 2;
							// Gift page 0 lists the gift titles and the total spending. Page 1
							// shows the selected gift's reward text, which is built once while
							// gifts.detail is null.
							if(gifts.page == 0){
								TextRenderer.drawFrame(g, menuTitleImage, menuTitleImage.getWidth(), menuTitleImage.getHeight() / 4, 3, Game.instance.screenWidth >> 1, GameView.titleY, Graphics.HCENTER | Graphics.TOP, 0);
								if(gifts.list == null){
									gifts.list = new ScrollList(GameView.borderMargin + (Game.instance.screenWidth / 12), h, Game.instance.screenWidth * 5 / 6 - (GameView.borderMargin << 1), height, (Game.instance.screenHeight / 32), 10 * TextUtil.charWidth, 16315630);
									gifts.list.addItems(gifts.titles);
								}
								gifts.list.paint(g, true, true, Graphics.HCENTER | Graphics.TOP);
								TextRenderer.drawText(g, "当前消费" + ShopScreen.totalSpent + "元", GameView.borderMargin + 20, Game.instance.screenHeight - TextUtil.lineHeight - 4, Game.instance.screenWidth - 46, TextUtil.lineHeight, 8, 3, 16767526);
							}else if(gifts.page == 1){
								g.setColor(16315630);
								g.drawString(gifts.titles[gifts.list.selectedIndex], Game.instance.screenWidth >> 1, GameView.titleY, Graphics.HCENTER | Graphics.TOP);

								if(gifts.detail == null){
									gifts.detail = new RichText();
									gifts.detail.setOrigin(x, h);
									gifts.detail.setSize(width, height);
									String[] prize = GiftScreen.parseRewards(gifts.rewards[gifts.list.selectedIndex]);
									if(prize != null){
										gifts.detail.appendText("为了感谢您对本游戏的支持，特对您推行大赠送，消费达" + gifts.costs[gifts.list.selectedIndex] + "元，奖励：", null, 16767526);
										gifts.detail.appendLines(prize, null, 16767526);
									}
									String tip = "";
									short cost = gifts.costs[gifts.list.selectedIndex];
									// The tip asks the player to claim when spending has reached
									// the cost and the cost is not in claimed, marks the gift as
									// claimed when it is, and stays empty below the cost.
									if(ShopScreen.totalSpent >= cost){
										if(!TextUtil.contains(GiftScreen.claimed, cost)){
											tip = "请领取！";
										}else{
											tip = "（已领取）";
										}
									}
									gifts.detail.appendText(tip, null, 0);
									gifts.detail.computePages();
								}
								gifts.detail.drawPage(g, 2);
							}
						}
					}else if(subMode == 3){
						if(tradePanel != null){
							tradePanel.paint(g);
						}
					}else if(subMode == 4){
						if(enhanceMenu != null){
							enhanceMenu.paint(g);
						}
					}
				}else{
					// Map drawing order: backdrop, ground tiles, back sprites, top tiles, middle
					// sprites, world-space effects, front sprites, then screen-space labels.
					// quakeOffset is passed to the layers to make the shake.
					if(backgroundImage != null){
						TextRenderer.drawSegment(g, 0, 0, Game.instance.screenWidth, Game.instance.screenHeight, 0, backgroundImage, null);
					}
					g.setClip(offsetX, offsetY, mapWidth, mapHeight);
					g.translate(offsetX, offsetY);
					if(mapLayer != null){
						mapLayer.paintGround(g, 0, quakeOffset);
					}
					if(sceneLayer != null){
						sceneLayer.paintBack(g, 0, quakeOffset);
					}
					if(mapLayer != null){
						mapLayer.paintTop(g, 0, quakeOffset);
					}
					if(sceneLayer != null){
						sceneLayer.paintMiddle(g, 0, quakeOffset);
					}
					// From here up to the matching translate, drawing is in world coordinates.
					g.translate(-camX, -camY);
					// The emotion animation is hidden while an effect in effectLayer belongs to
					// the current speaker.
					if((emotionAnim != null) && (dialogBox != null)){
						short playerId = dialogBox.speakerId;
						boolean skip = false;
						if(effectLayer != null){
							for(int i = 0;effectLayer.sprites != null && i < effectLayer.sprites.length;i++){
								if(((ProgressScene)effectLayer.sprites[i]).owner.id == playerId){
									skip = true;
									break;
								}
							}
						}
						if(!skip){
							emotionAnim.paint(g);
							if(Game.instance.frameCounter % 2 == 0){
								emotionAnim.advance(true);
							}
						}
					}
					if((eventScript != null) && (!eventScript.running)){
						if(eventScript.canDig){//挖宝工具
							short displayX = GameData.party[0].x;
							short displayY = GameData.party[0].y;
							short displayHeight = GameData.party[0].height;
							// The tool drawn above the hero is digTools[tool - 2]; any other tool
							// number draws nothing.
							if((eventScript.digInfo != null) && (eventScript.digInfo.tool - 2 >= 0) && (eventScript.digInfo.tool - 2 < Game.instance.world.digTools.length)){
								Game.instance.world.digTools[(eventScript.digInfo.tool - 2)].paintAt(g, displayX, displayY - displayHeight - 1);
								if(Game.instance.frameCounter % 4 == 0){
									Game.instance.world.digTools[(eventScript.digInfo.tool - 2)].advance(true);
								}
							}
							// The progress bar is 70 pixels wide and filled to 70 * digProgress /
							// 100, so progress 45 fills 31 pixels. The last 9 pixels blink on even
							// frames.
							if(digging){//进度条
								g.setColor(16777215);
								g.fillRect(displayX - 35, displayY - displayHeight - 4 + 5, 70, 4);
								if(Game.instance.frameCounter % 2 == 0){
									g.setColor(16759049);
									g.fillRect(displayX + 35 - 9, displayY - displayHeight - 4 + 5, 9, 4);
								}
								g.setColor(16711680);
								g.fillRect(displayX - 35, displayY - displayHeight - 4 + 5, 70 * digProgress / 100, 4);
								g.setColor(0);
								g.drawRect(displayX - 35, displayY - displayHeight - 4 + 5, 70, 4);
							}
						}
					}
					// effectLayer takes its own offset from camX and camY, so it is drawn without
					// the camera translation.
					g.translate(camX, camY);
					
					if(effectLayer != null){
						effectLayer.paintAll(g, 0, 0);
					}
					g.translate(-camX, -camY);

					boolean smoking = false;

					// Each smoke effect replays smokeTimers[b] times in total. When one finishes,
					// its slot is nulled and the event script resumes with 2; when no effect
					// remains, both arrays are dropped.
					for(byte b = 0;smokeEffects != null && b < smokeEffects.length;b++){
						if(smokeEffects[b] != null){
							smokeEffects[b].paint(g);
							if(Game.instance.frameCounter % 2 == 0){
								if(smokeEffects[b].getSubFrame() < smokeEffects[b].getCurrentSubFrameCount() - 1){
									smokeEffects[b].advance(false);
								}else if(smokeTimers[b] <= 1){
									smokeEffects[b].active = false;
									smokeEffects[b] = null;
									eventScript.resume(2);
								}else{
									smokeTimers[b] = (byte)(smokeTimers[b] - 1);
									smokeEffects[b].setSubFrame(0);
								}
							}
							smoking = true;
						}
					}
					if((smokeEffects != null) && (!smoking)){
						smokeTimers = null;
						smokeEffects = null;
					}
					// The boss effect plays once, then fires a five-value pendingPlacement through
					// triggerWithEffect and resumes the script.
					if(bossEffect != null){
						bossEffect.paint(g);
						if(Game.instance.frameCounter % 2 == 0){
							if(bossEffect.getSubFrame() < bossEffect.getCurrentSubFrameCount() - 1){
								bossEffect.advance(false);
							}else{
								bossEffect = null;
								if((pendingPlacement != null) && (pendingPlacement.length == 5)){
									EventScript.triggerWithEffect(pendingPlacement[0], pendingPlacement[1], pendingPlacement[2], pendingPlacement[3], pendingPlacement[4]);
									pendingPlacement = null;
								}
								eventScript.resume(0);
							}
						}
					}
					// The vanish effect created by hideRole resumes the script once it turns
					// invisible.
					if(vanishEffect != null){
						vanishEffect.paint(g);
						vanishEffect.advance();
						if(!vanishEffect.visible){
							vanishEffect = null;
							eventScript.resume(0);
							if(Config.autoClearCache) ImageLoader.clearCache();
						}
					}
					// Appear sequence: appearAnim plays first, then the camera pans to
					// pendingPlacement's point and appearEffect is created. When the pan settles,
					// paint sets teleporting, appearEffect plays, and the placement is triggered.
					if(waitingAppear && appearReady){
						if(appearPlaying && appearAnim != null){
							appearAnim.paint(g);
							if(Game.instance.frameCounter % 2 == 0){
								if(appearAnim.getSubFrame() < appearAnim.getCurrentSubFrameCount() - 1){
									appearAnim.advance(false);
								}else{
									appearPlaying = false;
									appearAnim = null;
									if(pendingPlacement != null){
										targetX = pendingPlacement[1];
										targetY = pendingPlacement[2];
										followMode = 0;
										idle = false;
										followingTarget = true;
										appearEffect = new AnimatedSprite();
										appearEffect.load("/sys/appear.av", "/sys/pics", 1);
										appearEffect.setPosition(pendingPlacement[1], pendingPlacement[2]);
									}
								}
							}
						}else if(teleporting && (appearEffect != null)){
							appearEffect.paint(g);
							if(Game.instance.frameCounter % 2 == 0){
								if(appearEffect.getSubFrame() < appearEffect.getCurrentSubFrameCount() - 1){
									appearEffect.advance(false);
								}else{
									teleporting = false;
									appearEffect = null;
									if(pendingPlacement != null){
										EventScript.trigger(pendingPlacement[0], pendingPlacement[1], pendingPlacement[2], pendingPlacement[3]);
										pendingPlacement = null;
									}
								}
							}
						}else{
							// When neither animation is playing, this branch only points the
							// camera at pendingPlacement, so pendingPlacement must be set here.
							targetX = pendingPlacement[1];
							targetY = pendingPlacement[2];
							followMode = 0;
							idle = false;
							followingTarget = true;
						}
					}
					// Scene 1 overlays place names read once from worldname.txt; each name is
					// drawn at its position from 12x12 frames of mapname.png.
					if(GameData.currentScene == 1 && !popup.isShowing()){//大地图上的地名
						if((bigMapPositions == null) && (!bigMapLoaded)){
							String nameData = TextUtil.readText("/bin/worldname.txt");
							bigMapImage = ImageLoader.load("/sys/mapname.png");
							bigMapNameIds = TextUtil.getShortTable(nameData, "nameInBigMap:", "end", "=");
							bigMapPositions = TextUtil.getShortTable(nameData, "posInBigMap:", "end", "=");
							bigMapLoaded = true;
						}
						if(bigMapPositions != null){
							for(byte b = 0;b < bigMapPositions.length;b++){
								if(bigMapImage != null){
									TextRenderer.drawFrames(g, bigMapImage, 12, 12, bigMapNameIds[b], bigMapPositions[b][0], bigMapPositions[b][1], 0, Graphics.BOTTOM | Graphics.LEFT);
								}
							}
						}
					}
					// Clouds drift one pixel left per frame. Once every cloud has passed
					// -cloudRange/2, a new set is spawned; an empty set counts as gone and
					// respawns at once.
					boolean cloudsGone = true;
					if(cloudEffects != null){
						for(byte b = 0;b < cloudEffects.length;b++){
							cloudEffects[b].paint(g);
							if(Game.instance.frameCounter % 2 == 0){
								cloudEffects[b].advance(true);
							}
							cloudEffects[b].x -= 1;
							if(cloudEffects[b].x > - cloudRange / 2){
								cloudsGone = false;
							}
						}
					}
					if((cloudsGone) && (cloudEffects != null)){
						cloudEffects = null;
						spawnClouds();
					}
					g.translate(camX, camY);
					if(sceneLayer != null){
						sceneLayer.paintFront(g, 0, 0);
					}
					// The map offset is removed and the clip reset, so everything that follows is
					// in screen coordinates.
					g.translate(-offsetX, -offsetY);
					g.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
					if(Config.viewingMap){
						if(eventScript != null){
							g.translate(offsetX, offsetY);
							g.translate(-camX, -camY);
							eventScript.paintOverview(g);
							g.translate(camX, camY);
							g.translate(-offsetX, -offsetY);
						}
						// The label colour alternates between the set colour and 0, switching
						// every eleven frames.
						int color = 0;
						if(helpBlinkPhase == 0){
							color = 16356926;
						}
						if(helpBlinkTimer < 10){
							helpBlinkTimer += 1;
						}else{
							helpBlinkTimer = 0;
							helpBlinkPhase += 1;
							if(helpBlinkPhase >= 2){
								helpBlinkPhase = 0;
							}
						}
						TextRenderer.drawOutlinedString(g, "查看地图中", Game.instance.screenWidth / 2, 10, 11867911, color, Graphics.HCENTER | Graphics.TOP);
					}
					try{
						// Debug overlay: collision data, entrance crosses numbered from 1,
						// encounter rectangles, and the scene and phase numbers.
						if(Config.showDebugBounds){
							g.translate(-camX, -camY);
							g.translate(offsetX, offsetY);
							if(mapLayer != null){
								mapLayer.paintDebug(g);
							}
							if(sceneLayer != null){
								sceneLayer.paintDebug(g);
							}
							if(eventScript != null){
								eventScript.paintDebug(g);
							}
							if(entrancePoints != null){
								g.setColor(65280);
								for(int l = 0;l < entrancePoints.length;l++){
									if(entrancePoints[l] != null){
										g.drawLine(entrancePoints[l][0] - 10, entrancePoints[l][1], entrancePoints[l][0] + 10, entrancePoints[l][1]);
										g.drawLine(entrancePoints[l][0], entrancePoints[l][1] - 10, entrancePoints[l][0], entrancePoints[l][1] + 10);
										g.drawString(String.valueOf(l + 1), entrancePoints[l][0] + 1, entrancePoints[l][1] - 1, Graphics.BOTTOM | Graphics.LEFT);
									}
								}
							}
							if(encounterAreas != null){
								g.setColor(255);
								for(int l = 0;l < encounterAreas.length;l++){
									if(encounterAreas[l] != null){
										short[] rect = encounterAreas[l];
										g.drawRect(rect[0], rect[1], rect[2], rect[3]);
									}
								}
							}
							g.translate(-offsetX, -offsetY);
							g.translate(camX, camY);
							String info = new StringBuffer().append("(").append(0).append(",").append(0).append(",").append(0).append(",").append(0).append(")").toString();
							g.setColor(16777215);
							g.translate(-camX, -camY);
							g.translate(offsetX, offsetY);
							g.drawRect(0, 0, 0, 0);
							g.setColor(0);
							g.drawString(info, 1, 1, Graphics.TOP | Graphics.LEFT);
							g.setColor(16777215);
							g.drawString(info, 0, 0, Graphics.TOP | Graphics.LEFT);
							g.translate(-offsetX, -offsetY);
							g.translate(camX, camY);
							g.setColor(255);
							g.drawString(new StringBuffer().append("场景").append(GameData.currentScene).toString(), Game.instance.screenWidth / 2, Game.instance.screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
							g.setColor(16711680);
							g.drawString(new StringBuffer().append("阶段：").append(GameData.phase).toString(), 5, Game.instance.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					short idx;
					// The scene name goes top-left and the nearby NPC's name top-right; empty
					// names are skipped.
					if((idx = GameData.findSceneIndex(GameData.currentScene)) >= 0){
						String title = GameData.sceneNames[idx];
						if(!"".equals(title)){//地图名称，左上角
							TextRenderer.drawOutlinedString(g, title, 10, 10, 16771979, 14375436, Graphics.TOP | Graphics.LEFT);
						}
					}
					short roleIdx;
					if((hasNearbyRole) && (nearbyRole != null) && (roleIdx = GameData.findRoleIndex(nearbyRole.id)) >= 0){//NPC名称，右上角
						String name = GameData.roleNames[roleIdx];
						if(!"".equals(name)){
							TextRenderer.drawOutlinedString(g, name, Game.instance.screenWidth - 10, 10, 2383491, 15070975, Graphics.TOP | Graphics.RIGHT);
						}
					}
					// Soft-key labels and the corner animation appear only when nothing else owns
					// the screen and the panel is closed. The animation is loaded on first use,
					// and only while inputEnabled is set.
					if((!Game.instance.messageVisible) && (!dialogOpen) && ((popup == null) || (!popup.isShowing())) && ((eventScript == null) || (!eventScript.running)) && (subMode != 1)){
						GameView.paintSoftkeys(g, (byte)1);
						if(inputEnabled){
							smsEffect = TextRenderer.loadAnim(smsEffect, "/sys/smsav.av");
							smsEffect.setPosition(Game.instance.screenWidth - 1, Game.instance.screenHeight - 1);
							smsEffect.paint(g);
							if(Game.instance.frameCounter % 2 == 0){
								smsEffect.advance(true);
							}
						}
					}
				}
				if((subMode == 1) && (menuView != null)){
					menuView.paint(g);
				}
				if(dialogOpen && (dialogBox != null) && (dialogBox.active)){
					dialogBox.paint(g);
				}

				if((popup != null) && (popup.isShowing())){
					popup.paint(g);
				}

				// Timed text covers the whole screen in black with the wrapped lines centred
				// vertically. After textDuration ms it resumes the script and sets textDuration to
				// 0, so the next use must set a new duration.
				if(showingText){
					g.setColor(0);
					g.fillRect(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
					g.setColor(16777215);
					String[] textLines = null;
					if((textLines = TextUtil.wrapText(textMessage, Game.instance.screenWidth - 40)) != null){
						// startY centres the block: three 16-pixel lines on a 320-pixel screen
						// start at 160 - 24 = 136.
						int startY = Game.instance.screenHeight / 2 - (textLines.length * TextUtil.lineHeight / 2);
						for(byte b = 0;b < textLines.length;b++){
							g.drawString(textLines[b], Game.instance.screenWidth / 2, startY + (b * TextUtil.lineHeight), Graphics.HCENTER | Graphics.TOP);
						}
					}
					if(System.currentTimeMillis() - textStartTime >= textDuration){
						showingText = false;
						eventScript.resume(0);
						textStartTime = 0L;
						textDuration = 0L;
						textMessage = null;
					}
				}
				//画过渡效果
				if(fading){
					// The overlay animation lives in world space, so the map offset and the camera
					// are applied around it. Without it, the screen flashes white on alternate
					// steps.
					if(overlayAnim != null){
						g.translate(offsetX, offsetY);
						g.translate(-camX, -camY);
						overlayAnim.paint(g);
						g.translate(camX, camY);
						g.translate(-offsetX, -offsetY);
					}else if(flashToggle){
						g.setColor(16777215);
						g.fillRect(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
					}
				}
				//画字幕
				if(showingSubtitle && subtitleText != null){
					// Subtitles work like the timed text, covering the screen and centring the
					// wrapped lines.
					g.setColor(0);
					g.fillRect(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
					g.setColor(16777215);
					String[] lines;
					if((lines = TextUtil.wrapText(subtitleText, Game.instance.screenWidth - 40)) != null){
						int startY = Game.instance.screenHeight / 2 - (lines.length * TextUtil.lineHeight / 2);
						for(byte b = 0;b < lines.length;b++){
							g.drawString(lines[b], Game.instance.screenWidth / 2, startY + (b * TextUtil.lineHeight), Graphics.HCENTER | Graphics.TOP);
						}
					}
					// As with the timed text, the duration is zeroed after use.
					if(System.currentTimeMillis() - subtitleStart >= subtitleDuration){
						showingSubtitle = false;
						subtitleStart = 0L;
						subtitleDuration = 0L;
						subtitleText = null;
						eventScript.resume(0);
					}
				}
				g.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
			}else if(mode == 3)
			{
				g.setColor(0);
				g.fillRect(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
				paintStory(g);
			}
			else if(mode == 4)
			{
				// Chapter mode draws the chapter screen with any tip popup above it.
				if(chapterScreen != null){
					chapterScreen.paint(g);
				}
				if(popup != null){
					popup.paint(g);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Routes one key by mode and subMode. Keys are dropped while busy, while a tip popup shows,
	 * and while digging, because digging reads FIRE from the pressed-key set each frame instead.
	 * In map viewing, 7 leaves the view, the arrows are left to paint, and any other key shows a
	 * hint.
	 */
	protected final void keyPressed(int key){
		if(busy){
			return;
		}
		if((popup != null) && (popup.isShowing())){
			return;
		}
		if(digging)
		{
			return;
		}
		if(Config.viewingMap)
		{
			if(key == Canvas.KEY_NUM7)
			{
				Config.viewingMap = false;
				return;
			}
			if((key == Canvas.LEFT) || (key == Canvas.RIGHT) || (key == Canvas.UP) || (key == Canvas.DOWN)){
				return;
			}
			Game.instance.showDialog("按<1>7键</>取消查看地图状态", (byte)0, 0);
			return;
		}
		if(mode == 2){//地图画面状态
			// Debug keys: 1 reloads the current scene, 0 cycles through sceneIds and enters the
			// next scene at entrance 1, and 3 is swallowed.
			if(Config.debugKeys){
				if(key == Canvas.KEY_NUM1){
					if(subMode == 0){
						entranceIndex = -1;
						dialogOpen = false;
						ImageLoader.clearCache();
						startLoading();
						return;
					}
				}else if(key == Canvas.KEY_NUM3){
					if(subMode == 0){
						return;
					}
				}else if((key == Canvas.KEY_NUM0) && (subMode == 0)){//切换到下一个场景
					entranceIndex = -1;
					if(debugSceneIndex < GameData.sceneIds.length - 1){
						debugSceneIndex++;
					}else{
						debugSceneIndex = 0;
					}
					GameData.currentScene = (byte)GameData.sceneIds[debugSceneIndex];
					changeMap(GameData.currentScene, (byte)1);
					dialogOpen = false;
					return;
				}
			}
			if(subMode == 1){
				WaveTextEffect.handleKeyInput(key);
				return;
			}
			if(subMode == 2){
				GameKeyHandler.handleKey(key);
				return;
			}
			// Menu: FIRE or the left soft key opens the chosen entry by its label, after freeing
			// the map in low memory. Up and down wrap around, so up from 0 goes to the last item,
			// and the right soft key returns to the map.
			if(subMode == 5){
				if((key == Canvas.FIRE) || (key == KeyCode.leftSoft)){
					needsMapRefresh = true;
					unloadIfLowMemory();
					if(Config.autoClearCache){
						ImageLoader.clearCache();
					}
					if (menuItems[menuList.selectedIndex].equals("超值服务")){
						shopScreen = new ShopScreen();
						shopScreen.priceMode = 1;
						shopScreen.loadConfig("/bin/smsmenu.txt");
						subMode = 6;
						return;
					}
					if(menuItems[menuList.selectedIndex].equals("随身商店")){
						shopScreen = new ShopScreen();
						shopScreen.priceMode = 2;
						shopScreen.loadConfig("/bin/buybymoney.txt");
						subMode = 6;
						return;
					}
					if(menuItems[menuList.selectedIndex].equals("礼包奖励"))
					{
						giftScreen = new GiftScreen();
						giftScreen.open();
						subMode = 7;
						return;
					}
				}else if(key == Canvas.UP){
					menuList.selectedIndex = (byte)(menuList.selectedIndex - 1);
					if(menuList.selectedIndex < 0){
						menuList.selectedIndex = (byte)(menuItems.length - 1);
					}
					return;
				}else if(key == Canvas.DOWN){
					menuList.selectedIndex = (byte)(menuList.selectedIndex + 1);
					if(menuList.selectedIndex > menuItems.length - 1){
						menuList.selectedIndex = 0;
					}
					return;
				}else if(key == KeyCode.rightSoft){
					resumeWandering();
					resume();
					return;
				}
			}else if(subMode == 6){
				if(shopScreen != null){
					shopScreen.keyPressed(key);
				}
				return;
			}else if(subMode == 7){
				if(giftScreen != null){
					giftScreen.keyPressed(key);
				}
				return;
			}else if(subMode == 3){
				if(tradePanel != null){
					tradePanel.handleKey(key);
				}
				return;
			}else if(subMode == 4){
				if(enhanceMenu != null){
					enhanceMenu.handleKey(key);
				}
				return;
			}else{
				// In the normal map state, other keys go to ScrollList's static handler.
				ScrollList.handleKey(key);
			}
		}else if(mode == 3){//背景故事状态
			// Before the story finishes, a key only doubles the scroll speed. Afterwards,
			// storyPhase 1 returns to the title and storyPhase 2 enters the map.
			if(!storyDone){
				scrollSpeed = 2;//加快滚动
				return;
			}
			if(storyPhase == 1){//返回标题画面
				Game.screenState = 0;
				storyImage = null;
				mode = 0;
				GameData.resetState();
				Main.self.showMenu();
				return;
			}
			if(storyPhase == 2){
				Game.screenState = 5;
				mode = 2;//地图画面
				subMode = 0;
				storyImage = null;
				return;
			}
		}else{
			if(mode != 4){
				return;
			}
			if(chapterScreen != null){
				chapterScreen.handleKey(key);
			}
		}
	}
	
	/**
	 * Returns the first unopened chest whose area, grown by the hero's speed on each side,
	 * overlaps the hero's front rectangle. For example, area {10, 20, 16, 16} with speed 2 becomes
	 * {8, 18, 20, 20}. Any exception yields null.
	 */
	private TreasureBox findNearbyChest(BattleUnit sprite){
		try{
			short[] hitbox = sprite.getFrontRect();
			for(int i = 0;hitbox != null && sceneLayer.sprites != null && i < sceneLayer.sprites.length;i++){
				short[] otherBox;
				if((sceneLayer.sprites[i] != null) && (sprite != sceneLayer.sprites[i]) && (sceneLayer.sprites[i].kind == 12) && (otherBox = sceneLayer.sprites[i].getArea(1)) != null){
					otherBox[0] = (short)(otherBox[0] - sprite.speed);
					otherBox[1] = (short)(otherBox[1] - sprite.speed);
					otherBox[2] = (short)(otherBox[2] + 2 * sprite.speed);
					otherBox[3] = (short)(otherBox[3] + 2 * sprite.speed);
					if(TextUtil.overlaps(hitbox[0], hitbox[1], hitbox[2], hitbox[3], otherBox[0], otherBox[1], otherBox[2], otherBox[3]) && ((TreasureBox)sceneLayer.sprites[i]).state == 0){
						return (TreasureBox)sceneLayer.sprites[i];
					}
				}
			}
			return null;
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Runs the same overlap test for NPCs (kind 1, moveMode 2); the first overlap in sprite order
	 * wins. Any exception yields null.
	 */
	private BattleUnit findNearbyRole(BattleUnit sprite){
		try{
			short[] box = sprite.getFrontRect();
			for(short i = 0;box != null && sceneLayer.sprites != null && i < sceneLayer.sprites.length;i++){
				short[] otherBox;
				if((sceneLayer.sprites[i] != null) && (sprite != sceneLayer.sprites[i]) && (sceneLayer.sprites[i].kind == 1) && (((BattleUnit)sceneLayer.sprites[i]).moveMode == 2) && (otherBox = sceneLayer.sprites[i].getArea(1)) != null){
					otherBox[0] = (short)(otherBox[0] - sprite.speed);
					otherBox[1] = (short)(otherBox[1] - sprite.speed);
					otherBox[2] = (short)(otherBox[2] + 2 * sprite.speed);
					otherBox[3] = (short)(otherBox[3] + 2 * sprite.speed);
					if(TextUtil.overlaps(box[0], box[1], box[2], box[3], otherBox[0], otherBox[1], otherBox[2], otherBox[3])){
						return (BattleUnit)sceneLayer.sprites[i];
					}
				}
			}
			return null;
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	//弹出对话窗口
	public final void showDialog(String[] script,int pos){
		// Shows the script lines from pos to the end; a pos at or past the end leaves lines null.
		// The speaker is turned toward the hero before the box opens.
		if(dialogBox == null){
			dialogBox = new DialogBox();
		}
		Vector lines = new Vector();
		String[] lineData = null;
		for(int i = pos;i < script.length;i++){
			lines.addElement(script[i]);
		}
		if(lines.size() > 0){
			lineData = new String[lines.size()];
			lines.copyInto(lineData);
		}
		dialogBox.lines = lineData;
		dialogBox.index = 0;
		faceSpeakerToHero();
		dialogBox.open();
		dialogBox.active = true;
		dialogOpen = true;
	}
	
	/**
	 * Drops the dialog box and the nearby-role state, so paint searches again on the next free
	 * frame.
	 */
	public final void closeDialog(){
		if(dialogBox != null){
			dialogBox.close();
			dialogBox = null;
		}
		nearbyRole = null;
		hasNearbyRole = false;
		dialogOpen = false;
		if(Config.gcPause){
			try{
				System.gc();
				Thread.sleep(200);
			}
			catch (InterruptedException e){
				e.printStackTrace();
			}
		}
	}
	
	//让对话的NPC面向主角
	public final void faceSpeakerToHero(){
		// The speaker stops wandering and is paused. For moveMode up to 2, its original direction
		// is saved once (a savedDirection below 0 means not yet saved), and it turns along the
		// larger axis of the gap to the hero: 1 if the hero is above, 0 below, 2 left, 3 right.
		// With the hero 10 to the right and 4 below, it turns to 3.
		if((eventScript.dialog != null) && (eventScript.dialog.speaker != null)){
			eventScript.dialog.speaker.stopWander();
			eventScript.dialog.speaker.paused = true;
			if(eventScript.dialog.speaker.moveMode <= 2){
				if(eventScript.dialog.speaker.savedDirection < 0){
					eventScript.dialog.speaker.savedDirection = eventScript.dialog.speaker.direction;
				}
				int dY = GameData.party[0].y - eventScript.dialog.speaker.y;
				int dX = GameData.party[0].x - eventScript.dialog.speaker.x;
				if(Math.abs(dY) > Math.abs(dX)){
					if(dY < 0){
						eventScript.dialog.speaker.setDirection(1);
					}else{
						eventScript.dialog.speaker.setDirection(0);
					}
				}else if(dX < 0){
					eventScript.dialog.speaker.setDirection(2);
				}else{
					eventScript.dialog.speaker.setDirection(3);
				}
			}
		}
	}
	
	/**
	 * Enemy ids are parsed from data[startAt] onward. A startAt equal to data.length gives an
	 * empty list, which is still non-null and so still counts as scripted.
	 */
	public final void startScriptedBattle(String[] data,int startAt){
		short[] enemyIds = new short[data.length - startAt];
		for(int i = 0;i < enemyIds.length;i++){
			enemyIds[i] = TextUtil.parseShort(data[(i + startAt)]);
		}
		startBattle(enemyIds);
	}
	
	public final void startEncounter(){
		startBattle(null);
	}
	
	/**
	 * Only arms the fade; paint creates the battle screen when the fade ends. Until then, busy
	 * blocks keys and movement input.
	 */
	private void startBattle(short[] enemyIds){
		busy = true;
		pendingEnemyIds = enemyIds;
		fadeTimer = 5;
		fading = true;
	}
	
	/**
	 * Restores the map after a battle. Exit code -1 clears the flight state. A dirty-stats or
	 * battle-over flag refills the HP and MP of team members to their maximums (stats[3] and
	 * stats[5]) and clears the flags. Any team member left at 0 HP or below gets 20. Then the
	 * battle screen is finished, and resume reloads or restores the map.
	 */
	public final void endBattle(){
		Game.instance.pressedKeys = null;
		if(eventScript.exitCode == -1){
			GameData.party[0].onSword = false;
			GameData.party[0].passThrough = false;
			GameData.party[0].waiting = false;
			flying = false;
			swordFlying = false;
		}
		if((eventScript.statsDirty) || (eventScript.battleOver)){
			for(byte b = 0;b < GameData.party.length;b++){
				if(GameData.party[b].inTeam){
					GameData.party[b].stats[3] = GameData.party[b].getMaxHp();
					GameData.party[b].stats[5] = GameData.party[b].getMaxMp();
				}
			}
			if(eventScript.statsDirty){
				eventScript.statsDirty = false;
			}
			if(eventScript.battleOver){
				eventScript.battleOver = false;
			}
		}
		for(byte b = 0;b < GameData.party.length;b++){
			if(GameData.party[b].inTeam){
				if(GameData.party[b].stats[3] <= 0){
					GameData.party[b].stats[3] = 20;
				}
			}
		}
		Main.self.stopMusic();
		battleScreen.finish();
		battleScreen = null;
		resume();
	}
	
	/**
	 * Records the code once in hiddenRoles so createRoles skips it on later loads. If the sprite
	 * is on the map, the vanish effect cuts it out and resumes the script when it ends; otherwise
	 * the script resumes at once.
	 */
	public final void hideRole(short code){
		if(!TextUtil.contains(GameData.hiddenRoles, code)){
			GameData.hiddenRoles = TextUtil.append(GameData.hiddenRoles, code);
		}
		BattleUnit sprite = null;
		if((sprite = findSprite(code)) != null){
			vanishEffect = new SliceRenderer(sprite);
			sceneLayer.remove(sprite);
			sceneLayer.compact();
			sceneLayer.sortSprites();
			if(Config.autoClearCache) ImageLoader.clearCache();
		}else{
			eventScript.resume(0);
		}
	}
	
	/**
	 * Only removes the code from hiddenRoles; the sprite itself appears when createRoles next
	 * builds the scene.
	 */
	public final void showRole(int code){
		GameData.hiddenRoles = TextUtil.removeValue(GameData.hiddenRoles, code);
		eventScript.resume(0);
	}
	
	/**
	 * Restarts wandering for NPCs whose ids are not party ids and for every field enemy, undoing
	 * what unloadMap stopped.
	 */
	public final void resumeWandering(){
		for(int i = 0;sceneLayer != null && sceneLayer.sprites != null && i < sceneLayer.sprites.length;i++){
			if(sceneLayer.sprites[i] != null && sceneLayer.sprites[i].kind == 1){
				if(((BattleUnit)sceneLayer.sprites[i]).moveMode == 2){
					if(!TextUtil.contains(GameData.partyIds, ((BattleUnit)sceneLayer.sprites[i]).id)){
						((BattleUnit)sceneLayer.sprites[i]).startWander();
					}
				}else if(((BattleUnit)sceneLayer.sprites[i]).moveMode == 3){
					((BattleUnit)sceneLayer.sprites[i]).startWander();
				}
			}
		}
	}
	
	/**
	 * Frees the map in low memory and opens the upgrade panel. For "升级装备", the one-based slot
	 * picks the material type: slot 1 gives 2, slots 2–4 give 4 and slots 5–8 give 5; any other
	 * slot leaves the defaults.
	 */
	public final void openEnhance(String desc,int slot){
		needsMapRefresh = true;
		unloadIfLowMemory();
		if (Config.gcPause) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		enhanceMenu = new EnhanceMenu();
		if(desc.equals("升级装备")){
			enhanceMenu.equipSlot = (byte)(slot - 1);
			if(enhanceMenu.equipSlot == 0){
				enhanceMenu.typeIndex = 2;
				enhanceMenu.materialType = 2;
			}else if((enhanceMenu.equipSlot > 0) && (enhanceMenu.equipSlot <= 3)){
				enhanceMenu.typeIndex = 4;
				enhanceMenu.materialType = 4;
			}else if((enhanceMenu.equipSlot >= 4) && (enhanceMenu.equipSlot <= 7)){
				enhanceMenu.typeIndex = 5;
				enhanceMenu.materialType = 5;
			}
		}
		enhanceMenu.load();
		subMode = 4;
	}

	//买卖道具或装备
	public final void openTrade(String desc, int shopId, String hint){
		// desc picks the trade mode: buying items 1, selling items 2, buying equipment 3, selling
		// equipment 4. Any other text leaves the default.
		needsMapRefresh = true;
		unloadIfLowMemory();
		if (Config.gcPause) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		tradePanel = new ShopPanel();
		tradePanel.shopId = (byte)shopId;
		if(desc.equals("买道具")){
			tradePanel.mode = 1;
		}else if(desc.equals("卖道具")){
			tradePanel.mode = 2;
		}else if(desc.equals("买装备")){
			tradePanel.mode = 3;
		}else if(desc.equals("卖装备")){
			tradePanel.mode = 4;
		}
		if(hint != null){
			hint.equals("");
		}
		tradePanel.loadImages();
		subMode = 3;
	}
	
	/**
	 * Reads storyChapter's section from story.txt and an optional top image, then wraps the text
	 * to the screen width minus two 15-pixel margins. Scrolling starts 5 pixels below the screen
	 * at speed 1.
	 */
	public final void loadStory(){
		String text = TextUtil.readText("/bin/story.txt");
		storyText = TextUtil.getSection(text, new StringBuffer().append("end").append(storyChapter).append("Story:").toString(), new StringBuffer().append("end").append(storyChapter).append("StoryEnd").toString());
		String back = TextUtil.getValue(text, new StringBuffer().append("end").append(storyChapter).append("Back").toString());
		if((back != null) && (!back.equals(""))){
			storyImage = ImageLoader.load(back);
		}
		storyMarginX = 15;
		storyLines = TextUtil.wrapText(storyText, "\r\n", Game.instance.screenWidth - (storyMarginX << 1));
		storyText = null;
		storyY = Game.instance.screenHeight + 5;
		storyDone = false;
		scrollSpeed = 1;
	}
	
	/**
	 * Lines are clipped below the image and scroll up by scrollSpeed every second frame until the
	 * block's bottom rises above top - 10; then storyLines is dropped and the return hint appears.
	 * For example, 10 lines of 16 pixels on a 320 screen with no image start at 325 and stop at
	 * -170, which takes 495 steps, or 990 frames.
	 */
	private void paintStory(Graphics g){
		int top = 0;
		int clipHeight = Game.instance.screenHeight;
		if(storyImage != null){
			g.drawImage(storyImage, Game.instance.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
			top = storyImage.getHeight();
			clipHeight = Game.instance.screenHeight - storyImage.getHeight();
		}
		g.setClip(0, top + 10, Game.instance.screenWidth, clipHeight);
		for(int i = 0;storyLines != null && i < storyLines.length;i++){
			g.setColor(16777215);
			g.drawString(storyLines[i], storyMarginX, storyY + (TextUtil.lineHeight * i), Graphics.BOTTOM | Graphics.LEFT);
		}
		g.setClip(0, 0, Game.instance.screenWidth, Game.instance.screenHeight);
		if(!storyDone){
			if(Game.instance.frameCounter % 2 == 0){
				if(storyY + TextUtil.lineHeight * storyLines.length > top - 10){
					storyY -= scrollSpeed;
				}else{
					storyDone = true;
					storyLines = null;
				}
			}
		}else {
			TextRenderer.drawOutlinedString(g, "按任意键返回", Game.instance.screenWidth / 2, Game.instance.screenHeight - TextUtil.lineHeight, 16771409, 2171169, Graphics.HCENTER | Graphics.BOTTOM);
		}
	
	}
	/**
	 * Switches to mode 4 only when the chapter loads; otherwise chapterScreen is cleared and the
	 * mode stays as it was.
	 */
	public final void openChapter(byte chapter){
		chapterScreen = new ChapterScene();
		if(chapterScreen.loadChapter("/bin/chapter.txt", chapter)){
			showTip((byte)0);
			mode = 4;
		}else{
			chapterScreen = null;
		}
	}
	
	/**
	 * Creates a random number of clouds for the listed scenes: abs(random) % count gives 0 to 2,
	 * or 0 to 4 on scene 1, which has its own images. The first cloud starts up to cloudRange to
	 * the right of the map at a random height, and the rest scatter within plus or minus
	 * cloudSpread of it.
	 */
	private void spawnClouds(){
		if(TextUtil.contains(cloudSceneIds, GameData.currentScene)){
			int count = 3;
			cloudSpread = 100;
			cloudRange = 160;
			if(GameData.currentScene == 1){
				count = 5;
				cloudSpread = 60;
				cloudRange = 80;
			}
			int num = Math.abs(Game.random.nextInt()) % count;
			cloudEffects = new AnimatedSprite[num];
			for(byte b = 0;b < num;b++){
				cloudEffects[b] = new AnimatedSprite();
				if(GameData.currentScene == 1){
					int kind = Math.abs(Game.random.nextInt()) % 2;
					if(kind == 0){
						cloudEffects[b].load("/sys/bm17.av", "/sys/pics", 1);
					}else{
						cloudEffects[b].load("/sys/bm18.av", "/sys/pics", 1);
					}
				}else{
					cloudEffects[b].load("/sys/yun01.av", "/sys/pics", 1);
				}
				int posX;
				int posY;
				if(b == 0){
					posX = mapWidth + Math.abs(Game.random.nextInt()) % cloudRange;
					posY = Math.abs(Game.random.nextInt()) % mapHeight;
				}else{
					posX = cloudEffects[0].x + Game.random.nextInt() % cloudSpread;
					posY = cloudEffects[0].y + Game.random.nextInt() % cloudSpread;
				}
				cloudEffects[b].setPosition(posX, posY);
			}
		}
	}
	
	//随机显示一条提示
	private void showTip(byte mode){
		// Mode 0 shows a random tip and mode 1 shows one again through reshow; without a popup
		// nothing happens.
		if(popup != null){
			int tip = Math.abs(Game.random.nextInt()) % TipPopup.tipCount;
			if(mode == 0){
				popup.select(tip);
				popup.show();
			}else if(mode == 1){
				popup.select(tip);
				popup.reshow();
			}
		}
	}
	
	/**
	 * Searches the main sprite list, then the extra list, for a unit with moveMode 1 or 2 and the
	 * given code; within a list the last match wins. Field enemies are never returned.
	 */
	public final BattleUnit findSprite(short code){
		BattleUnit found = null;
		for(short b = 0;sceneLayer != null && sceneLayer.sprites != null && b < sceneLayer.sprites.length;b++){
			if(sceneLayer.sprites[b] == null) continue;
			if((sceneLayer.sprites[b].kind == 1) && (((BattleUnit)sceneLayer.sprites[b]).moveMode == 1 || ((BattleUnit)sceneLayer.sprites[b]).moveMode == 2)){
				if(((BattleUnit)sceneLayer.sprites[b]).id == code){
					found = (BattleUnit)sceneLayer.sprites[b];
				}
			}
		}
		if(found == null){
			for(short b = 0;sceneLayer != null && sceneLayer.extraSprites != null && b < sceneLayer.extraSprites.length;b++){
				if(sceneLayer.extraSprites[b] == null) continue;
				if (sceneLayer.extraSprites[b].kind == 1) {
					if ((((BattleUnit) sceneLayer.extraSprites[b]).moveMode == 1 || ((BattleUnit) sceneLayer.extraSprites[b]).moveMode == 2)) {
						if (((BattleUnit) sceneLayer.extraSprites[b]).id == code) {
							found = (BattleUnit) sceneLayer.extraSprites[b];
						}
					}
				}
			}
		}
		return found;
	}
	
	/**
	 * Returns the first party member whose moveMode is 1, or null.
	 */
	public static BattleUnit findLeadSprite(){
		for(byte b = 0;GameData.party != null && b < GameData.party.length;b++){
			if(GameData.party[b].moveMode == 1){
				return GameData.party[b];
			}
		}
		return null;
	}
	
	public static BattleUnit findPartyMember(short code){
		for(byte b = 0;GameData.party != null && b < GameData.party.length;b++){
			if(GameData.party[b].id == code){
				return GameData.party[b];
			}
		}
		return null;
	}
	
	/**
	 * Renders the map layers into an off-screen image of the given size, first filled with
	 * transparentColor. The image is centred on the hero, or, when the hero is on a sword, its top
	 * row sits at the hero's top edge. The result is returned as ARGB pixels in row order, each
	 * read with its own getRGB call at offset row * width + col.
	 */
	public final int[] captureMapPixels(int width,int height,int transparentColor){
		int[] pixels = new int[width * height];
		Image image = Image.createImage(width, height);
		Graphics imageGraphics = image.getGraphics();
		imageGraphics.setColor(transparentColor);
		imageGraphics.fillRect(0, 0, width, height);
		short x;
		short y;
		if(!GameData.party[0].onSword){
			x = (short)(GameData.party[0].x - camX - (width / 2));
			y = (short)(GameData.party[0].y - camY - (height / 2));
		}else{
			x = (short)(GameData.party[0].x - camX - (width / 2));
			y = (short)(GameData.party[0].y - GameData.party[0].height - camY);
		}
		imageGraphics.translate(-x, -y);
		if(mapLayer != null){
			mapLayer.paintGround(imageGraphics, 0, 0);
		}
		if(sceneLayer != null){
			sceneLayer.paintBack(imageGraphics, 0, 0);
		}
		if(mapLayer != null){
			mapLayer.paintTop(imageGraphics, 0, 0);
		}
		if(sceneLayer != null){
			sceneLayer.paintFront(imageGraphics, 0, 0);
		}
		imageGraphics.translate(x, y);
		for(int row = 0;row < height;row++){
			for(int col = 0;col < width;col++){
				image.getRGB(pixels, row * width + col, width, col, row, 1, 1);
			}
		}
		return pixels;
	}
	
	/**
	 * Animates particles inside the box x, y, width, height. The first call only sizes the arrays
	 * to count and picks images, positions and speeds, drawing nothing; later calls draw, move and
	 * recycle the particles. direction 0 rises and 1 falls. driftMode 0 means no drift, 1 either
	 * way, 2 leftward and 3 rightward, with drift applied every second frame.
	 */
	public static void updateDust(Graphics graphics,int x,int y,int width,int height,int count,int direction,int driftMode){
		if(dustImages == null){
			dustImages = new Image[count];
			dustDirX = new byte[count];
			dustSpeed = new byte[count];
			dustX = new short[count];
			dustY = new short[count];
			for(short a = 0;a < GameScene.dustImages.length;a++){
				byte imageId = (byte)(1 + Math.abs(Game.random.nextInt() % 2));
				GameScene.dustImages[a] = ImageLoader.load(new StringBuffer().append("/sys/guangqiu").append(imageId).append(".png").toString(), 0);
				// The starting x lies in (x, x + width], because 0 to width - 1 is subtracted from
				// the right edge.
				GameScene.dustX[a] = (short)(x + width - Math.abs(Game.random.nextInt() % width));
				GameScene.dustY[a] = (short)(y + height - Math.abs(Game.random.nextInt() % height));
				if(driftMode == 0){
					GameScene.dustDirX[a] = 0;
				}else if(driftMode == 1){
					GameScene.dustDirX[a] = (byte)TextUtil.randomRange(-dustMaxSpeed, dustMaxSpeed);
				}else if(driftMode == 2){
					GameScene.dustDirX[a] = (byte)TextUtil.randomRange(-dustMaxSpeed, -1);
				}else if(driftMode == 3){
					GameScene.dustDirX[a] = (byte)TextUtil.randomRange(1, dustMaxSpeed);
				}
				GameScene.dustSpeed[a] = (byte)TextUtil.randomRange(dustMinSpeed, dustMaxSpeed);
			}
			return;
		}
		for(short a = 0;a < GameScene.dustImages.length;a++){
			graphics.drawImage(GameScene.dustImages[a], GameScene.dustX[a], GameScene.dustY[a], Graphics.TOP | Graphics.LEFT);
			if(direction == 0){
				GameScene.dustY[a] = (short)(GameScene.dustY[a] - GameScene.dustSpeed[a]);
			}else if(direction == 1){
				GameScene.dustY[a] = (short)(GameScene.dustY[a] + GameScene.dustSpeed[a]);
			}
			if(Game.instance.frameCounter % 2 == 0){
				GameScene.dustX[a] = (short)(GameScene.dustX[a] + GameScene.dustDirX[a]);
			}
			// A particle that leaves the box respawns at the edge it moves away from: below the
			// box when rising, above it when falling. Drift modes 2 and 3 use the right or left
			// side instead half of the time, and every respawned particle gets a new speed.
			if(direction == 0){
				if((GameScene.dustX[a] >= x) && (GameScene.dustX[a] <= x + width) && (GameScene.dustY[a] >= y)){
					continue;
				}
				if(driftMode == 0){
					GameScene.dustDirX[a] = 0;
					GameScene.dustX[a] = (short)(x + Math.abs(Game.random.nextInt() % width));
					GameScene.dustY[a] = (short)(y + height);
				}else if(driftMode == 1){
					GameScene.dustDirX[a] = (byte)TextUtil.randomRange(-dustMaxSpeed, dustMaxSpeed);
					GameScene.dustX[a] = (short)(x + Math.abs(Game.random.nextInt() % width));
					GameScene.dustY[a] = (short)(y + height + Math.abs(Game.random.nextInt() % 20));
				}else if(driftMode == 2){
					GameScene.dustDirX[a] = (byte)TextUtil.randomRange(-dustMaxSpeed, -1);
					int side = Math.abs(Game.random.nextInt() % 100);
					if(side < 50){
						GameScene.dustX[a] = (short)(x + Math.abs(Game.random.nextInt() % width));
						GameScene.dustY[a] = (short)(y + height + Math.abs(Game.random.nextInt() % 20));
					}else{
						GameScene.dustX[a] = (short)(x + width);
						GameScene.dustY[a] = (short)(y + Math.abs(Game.random.nextInt() % height));
					}
				}else if(driftMode == 3){
					GameScene.dustDirX[a] = (byte)TextUtil.randomRange(1, dustMaxSpeed);
					int side = Math.abs(Game.random.nextInt() % 100);
					if(side < 50){
						GameScene.dustX[a] = (short)(x + Math.abs(Game.random.nextInt() % width));
						GameScene.dustY[a] = (short)(y + height + Math.abs(Game.random.nextInt() % 20));
					}else{
						GameScene.dustX[a] = (short)(x);
						GameScene.dustY[a] = (short)(y + Math.abs(Game.random.nextInt() % height));
					}
				}
				GameScene.dustSpeed[a] = (byte)TextUtil.randomRange(dustMinSpeed, dustMaxSpeed);
			}else if(direction == 1){
				if((GameScene.dustX[a] >= x) && (GameScene.dustX[a] <= x + width) && (GameScene.dustY[a] <= y + height)){
					continue;
				}
				if(driftMode == 0){
					GameScene.dustDirX[a] = 0;
					GameScene.dustX[a] = (short)(x + Math.abs(Game.random.nextInt() % width));
					GameScene.dustY[a] = (short)(y - Math.abs(Game.random.nextInt() % 20));
				}else if(driftMode == 1){
					GameScene.dustDirX[a] = (byte)TextUtil.randomRange(-dustMaxSpeed, dustMaxSpeed);
					GameScene.dustX[a] = (short)(x + Math.abs(Game.random.nextInt() % width));
					GameScene.dustY[a] = (short)(y - Math.abs(Game.random.nextInt() % 20));
				}else if(driftMode == 2){
					GameScene.dustDirX[a] = (byte)TextUtil.randomRange(-dustMaxSpeed, -1);
					int side = Math.abs(Game.random.nextInt() % 100);
					if(side < 50){
						GameScene.dustX[a] = (short)(x + Math.abs(Game.random.nextInt() % width));
						GameScene.dustY[a] = (short)(y - Math.abs(Game.random.nextInt() % 20));
					}else{
						GameScene.dustX[a] = (short)(x + width);
						GameScene.dustY[a] = (short)(y + Math.abs(Game.random.nextInt() % height));
					}
				}else if(driftMode == 3){
					GameScene.dustDirX[a] = (byte)TextUtil.randomRange(1, dustMaxSpeed);
					int side = Math.abs(Game.random.nextInt() % 100);
					if(side < 50){
						GameScene.dustX[a] = (short)(x + Math.abs(Game.random.nextInt() % width));
						GameScene.dustY[a] = (short)(y - Math.abs(Game.random.nextInt() % 20));
					}else{
						GameScene.dustX[a] = (short)(x);
						GameScene.dustY[a] = (short)(y + Math.abs(Game.random.nextInt() % height));
					}
				}
				GameScene.dustSpeed[a] = (byte)TextUtil.randomRange(dustMinSpeed, dustMaxSpeed);
			}
		}
	}
	
	/**
	 * Clearing the arrays makes the next updateDust call start over with its own count.
	 */
	public static void releaseDust(){
		dustImages = null;
		dustDirX = null;
		dustSpeed = null;
		dustX = null;
		dustY = null;
	}
	
	/**
	 * Without an unlock table, flying is allowed everywhere; an unknown scene forbids it;
	 * otherwise the scene's flag must be 1.
	 */
	public static boolean canFlyHere(){
		if(GameData.sceneUnlocked == null){
			return true;
		}
		short idx;
		if((idx = GameData.findSceneIndex(GameData.currentScene)) < 0){
			return false;
		}
		if(GameData.sceneUnlocked[idx] == 1){
			return true;
		}
		return false;
	}
	
	/**
	 * Landing is allowed when the hero's area 1 box collides with nothing.
	 */
	public static boolean canLand(){
		if(GameData.party[0].collidesWith(GameData.party[0].getArea(1))){
			return false;
		}
		return true;
	}
	
	/**
	 * Same as offerPurchaseWithCost with a cost of 0.
	 */
	public final void offerPurchase(int type,String message){
		offerPurchaseWithCost(type, message, 0);
	}
	
	/**
	 * Puts the shop into state 6 with price mode 1 for the given item type and message, and
	 * switches to the shop panel. While inputEnabled is false, it shows a dialog saying the
	 * feature is not yet open instead.
	 */
	public final void offerPurchaseWithCost(int type,String message,int cost){
		if(inputEnabled){
			if(shopScreen == null){
				shopScreen = new ShopScreen();
			}
			shopScreen.pendingItemType = (byte)type;
			shopScreen.state = 6;
			shopScreen.priceMode = 1;
			ShopScreen.currentSms = null;
			ShopScreen.smsRetrying = false;
			StringBuffer buff = new StringBuffer();
			buff.append(message);
			if(shopScreen.priceMode == 2){
				buff.append(new StringBuffer().append("#（需花费银两：").append(0).append("）").toString());
			}
			shopScreen.message = buff.toString();
			subMode = 6;
		}else{
			Game.instance.showDialog("抱歉，此功能暂未开放。", (byte)0, 0);
		}
	}
	
	/**
	 * Animates the party while it stands still. During a flight change, frame 4 plays to its end
	 * and then ends the change, and frame 5 plays to its end and then lands the hero; both reset
	 * direction, trail and followers. While flying, the hero loops every moveInterval frames. On
	 * foot, members with more than four frames switch from direction 0–3 to 4–7 and animate; the
	 * others hold sub-frame 0.
	 */
	private static void animateHero(){
		if(flightChanging){
			if(GameData.party[0].animation.getFrame() == 4){
				if(GameData.party[0].animation.getSubFrame() >= GameData.party[0].animation.getCurrentSubFrameCount() - 1){
					GameData.party[0].setDirection(0);
					GameData.party[0].animation.setSubFrame(0);
					GameData.party[0].initTrail();
					GameData.updateFollowers();
					flightChanging = false;
					return;
				}else{
					if(Game.instance.frameCounter % 2 == 0){
						GameData.party[0].animation.advance(false);
						return;
					}
				}
			}else if(GameData.party[0].animation.getFrame() == 5){
				if(GameData.party[0].animation.getSubFrame() >= GameData.party[0].animation.getCurrentSubFrameCount() - 1){
					GameData.party[0].land(GameData.party[0].x, GameData.party[0].y, GameData.party[0].direction);
					GameData.party[0].setDirection(0);
					GameData.party[0].initTrail();
					GameData.updateFollowers();
					flightChanging = false;
					return;
				}else{
					if(Game.instance.frameCounter % 2 == 0){
						GameData.party[0].animation.advance(false);
						return;
					}
				}
			}
		}else if(flying){
			if(Game.instance.frameCounter % GameData.moveInterval == 0){
				GameData.party[0].advanceFrame(true);
			}
		}else{
			for(byte b = 0;GameData.party != null && b < GameData.party.length;b++){
				if(GameData.party[b].animation.getFrameCount() <= 4){
					GameData.party[b].setSubFrame(0);
				}else{
					if(GameData.party[b].direction == 0){
						GameData.party[b].setDirection(4);
					}else if(GameData.party[b].direction == 1){
						GameData.party[b].setDirection(5);
					}else if(GameData.party[b].direction == 2){
						GameData.party[b].setDirection(6);
					}else if(GameData.party[b].direction == 3){
						GameData.party[b].setDirection(7);
					}
					if(Game.instance.frameCounter % GameData.moveInterval == 0){
						GameData.party[b].advanceFrame(true);
					}
				}
			}
		}
	}
	
	/**
	 * The task's params[1] names the sprite. Its overhead icon is created on first use, and its
	 * frame is set to the player's task state, or to 0 when the player does not hold the task.
	 */
	public final void updateTaskMark(int taskId){
		Task.load();
		short index;
		short code;
		BattleUnit sprite;
		byte state;
		if(((index = Task.indexOf(taskId)) >= 0) && (Task.params != null) && (Task.params[index] != null) && (Task.params[index].length >= 2)){
			if(((code = Task.params[index][1]) > 0) && ((sprite = findSprite(code)) != null)){
				state = 0;
				short taskIndex;
				if((taskIndex = Task.indexIn(GameData.tasks, taskId)) >= 0){
					state = GameData.tasks[taskIndex].state;
				}
				if(sprite.overheadIcon == null){
					sprite.overheadIcon = new AnimatedSprite();
					sprite.overheadIcon.load("/av/renwu01.av", "/av/pics", 1);
				}
				
				if(sprite.overheadIcon != null){
					sprite.overheadIcon.setFrame(state);
				}
			}
		}
	}
	
	/**
	 * Reloads the party bodies for the scene and places the lead member. On foot, scene 1 uses
	 * each member's small body at speed 3, and other scenes use the role model at speed 5; a body
	 * is reloaded only when its path changed or low memory dropped it, and followers become
	 * visible. When flying, it picks a body variant from sword use, party makeup and scene, then
	 * sets speed 6 (4 on scene 1) and hides the followers.
	 */
	public static void repositionHero(int x,int y,int direction){
		if(Config.autoClearCache){
			ImageLoader.clearCache();
		}
		GameData.party[0].scriptedMoving = false;
		if(!flying){
			for(byte b = 0;GameData.party != null && b < GameData.party.length;b++){
				if(GameData.party[b] == null) continue;

				String oldPath = null;
				if(GameData.party[b].animation != null && GameData.party[b].animation.atlas != null){
					oldPath = GameData.party[b].animation.atlas.path;
				}
				String newPath;
				String picsPath;
				if (GameData.currentScene == 1) {
					newPath = GameData.party[b].smallBody;
					picsPath = "/av/pics";
					if((newPath != null) && (newPath.indexOf("/") >= 0)){
						String folder = newPath.substring(0, newPath.lastIndexOf('/') + 1);
						picsPath = new StringBuffer().append(folder).append("pics").toString();
					}
					GameData.party[b].speed = 3;
				} else {
					short roleIndex = GameData.findRoleIndex(GameData.party[b].id);
					if (roleIndex < 0) {
						continue;
					}
					picsPath = "/role/pics";
					String model;
					newPath = model = GameData.roleModels[roleIndex];
					if ((model != null) && (model.indexOf("/") < 0)) {
						newPath = new StringBuffer().append("/role/").append(model).toString();
					} else {
						String folder = model.substring(0, model.lastIndexOf('/') + 1);
						picsPath = new StringBuffer().append(folder).append("pics").toString();
					}
					GameData.party[b].speed = 5;
				}

				if ((!newPath.equals(oldPath)) || ((Config.lowMemory) && (GameData.party[b].animation.atlas == null))) {
					GameData.party[b].animation.load(newPath, picsPath, 0);
					GameData.party[b].updateBounds();
				}
				GameData.party[b].setSubFrame(0);
				if (b != 0) {
					GameData.party[b].visible = true;
				}
			}
			
		}else{
			// For example, two members with ids 1 and 2 on a sword outside scene 1 give variant 2.
			// The variant selects a row of bodyChanges through findBodyChangeIndex; an unknown
			// variant returns before the hero is moved.
			int flavor = 0;
			if(GameData.party[0].onSword){
				if(GameData.party.length == 1){
					if(GameData.party[0].id == 1){
						if (GameData.currentScene == 1) {
							flavor = 5;
						} else {
							flavor = 1;
						}
					}
				}else if(GameData.party.length == 2){
					if((GameData.party[0].id == 1) && (GameData.party[1].id == 2)){
						if (GameData.currentScene == 1) {
							flavor = 6;
						} else {
							flavor = 2;
						}
					}else if((GameData.party[0].id == 1) && (GameData.party[1].id == 3)){
						if (GameData.currentScene == 1) {
							flavor = 8;
						} else {
							flavor = 4;
						}
					}
				}else if(GameData.party.length == 3){
					if (GameData.currentScene == 1) {
						flavor = 7;
					} else {
						flavor = 3;
					}
				}
			}else if (GameData.currentScene == 1){
				flavor = 10;
			} else {
				flavor = 9;
			}
			byte mountIndex;
			if((mountIndex = GameData.findBodyChangeIndex(flavor)) < 0){
				return;
			}
			String oldBody = null;
			if (GameData.party[0].animation != null && GameData.party[0].animation.atlas != null) {
				oldBody = GameData.party[0].animation.atlas.path;
			}
			GameData.party[0].animation.load(GameData.bodyChanges[mountIndex][1], "/av/pics", 0);
			GameData.party[0].speed = 6;
			if (GameData.currentScene == 1) {
				GameData.party[0].speed = 4;
			}
			GameData.party[0].setDirection(GameData.party[0].direction % 4);
			GameData.party[0].setSubFrame(0);
			if (!GameData.party[0].animation.atlas.path.equals(oldBody)) {
				GameData.party[0].updateBounds();
			}
			for(byte b = 0; b < GameData.party.length;b++){
				if(b != 0){
					GameData.party[b].visible = false;
				}
			}
		}
		GameData.party[0].setPosition(x, y);
		GameData.party[0].setDirection(direction);
		GameData.party[0].initTrail();
		GameData.updateFollowers();
		if(Config.autoClearCache){
			ImageLoader.clearCache();
		}
	}
	
	/**
	 * In low memory, releases the map and party images before a full-screen panel or a battle;
	 * reloadPending then makes the next loadMap keep the event script and the party position.
	 */
	public final void unloadIfLowMemory(){
		if(Config.lowMemory){
			subMode = 0;
			unloadMap();
			for(byte b = 0;b < GameData.party.length;b++){
				GameData.party[b].animation.atlas = null;
			}
			reloadPending = true;
		}
	}
	
	/**
	 * Sets the scene. When no event target is pending and destinationIndex is positive, it also
	 * sets the matching one-based entrance as spawnPoint. It clears the hero's flight flags and
	 * the fade and busy state of Game.instance.world, then either reshows a tip on its popup or
	 * starts loading.
	 */
	public final void changeMap(short sceneId,byte destinationIndex){
		GameData.currentScene = (byte)sceneId;
		if(GameData.party != null){
			GameData.party[0].passThrough = false;
			GameData.party[0].waiting = false;
			GameData.party[0].onSword = false;
		}
		if((eventScript == null || eventScript.pendingTarget == null) && (destinationIndex > 0)){
			GameData.loadSceneConnections();
			short idx;
			if((GameData.sceneNums != null) && ((idx = GameData.findSceneNumIndex(sceneId)) >= 0)){
				entrancePoints = GameData.sceneEnterLinks[idx];
				if(entrancePoints != null){
					GameData.spawnPoint = entrancePoints[(destinationIndex - 1)];
				}
			}
		}
		if(Config.autoClearCache){
			ImageLoader.clearCache();
		}
		if(Game.instance.world.popup != null){
			Game.instance.world.showTip((byte)1);
		}else{
			Game.instance.world.startLoading();
		}
		Game.instance.world.fading = false;
		Game.instance.world.busy = false;
		flying = (swordFlying = false);
	}
	
	/**
	 * Refreshes marks for tasks whose first parameter is 2 and that are available, and that either
	 * have a nonzero third parameter or are not finished.
	 */
	private void updateTaskMarks(){
		Task.load();
		for(short b = 0;(Task.ids != null) && (b < Task.ids.length);b++){
			if((Task.params != null) && (Task.params[b] != null) && (Task.params[b][0] == 2)
					&& ((Task.params[b].length >= 3) && ((Task.params[b].length < 3) || (Task.params[b][2] != 0)) || !TextUtil.contains(Task.finished, Task.ids[b]))
					&& Task.isAvailable(Task.ids[b])){
				updateTaskMark(Task.ids[b]);
			}
		}
	}
}
