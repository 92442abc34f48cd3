/*
 * Runs the game screen as one canvas whose int state drives both update and paintScene. A level is
 * entered through stepwise resource loading, a world map, a walk-in and scripted dialog, and then
 * play. During play, checkMusicPoint lights one of three beat slots as the MIDI player passes
 * entries of musicTimes. Meanwhile left and right keys build a three-character code of 1s and 2s,
 * which handleCodeKey matches against codeTable to drive the three heroes. updateScene spawns
 * monsters, bullets and events from per-level byte maps as each 40-pixel column reaches the right
 * edge, and ends the level once the map is used up and no monsters remain.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameScreen extends BaseCanvas implements Runnable {
	/**
	 * Three beat slots, one per position of a three-key code. checkMusicPoint sets slot musicIndex
	 * % 3 when a beat time arrives. handleCodeKey reads the slot for the key just typed to decide
	 * whether the combo grows or starts to fade.
	 */
	public static boolean[] beatLit = new boolean[3];

	/**
	 * Baseline y used for heroes and bullets, and for the tip image on the world map screen.
	 */
	public static final int GROUND_Y = 225;
	public static final int LEVEL_FIVE = 5;
	/**
	 * Static, so it survives screen changes. At 0 the constructor plays the intro, 1..5 select
	 * per-level resources, and advanceLevel switches to the ending once it reaches 6.
	 */
	public static int level = 0;

	// 指令码，由1和2组成
	public static final String CODE_111 = "111";
	public static final String CODE_112 = "112";
	public static final String CODE_121 = "121";
	public static final String CODE_222 = "222";
	public static final String CODE_212 = "212";
	public static final String CODE_211 = "211";
	public static final String CODE_221 = "221";
	public static final String CODE_122 = "122";

	public boolean inGame;
	public boolean started;

	public Image logoImage;
	/**
	 * Codes are acted on by their index in this table, not by value: indices 0..2 are team moves,
	 * 3..5 switch hero, and 6..7 are energy skills of the active hero.
	 */
	private String[] codeTable;
	/**
	 * Step counter for loadResources; each call runs one step, and startGame treats 32 as done.
	 * drawMap also uses it as the loading bar width at 5 px per step.
	 */
	private int stageStep;
	private Image chargeIcon;
	/**
	 * Each Effect is given this vector at construction; update and paint loops iterate it by
	 * index.
	 */
	public Vector effects;
	/**
	 * Indexed by the slot updateScene computes from a mapRun value. Only the slots filled for the
	 * current level in loadResources step 29 are non-null.
	 */
	private Monster[] monsterTemplates;
	public Vector bullets;

	public Image[] itemImages;

	private Image scrollBg;
	/**
	 * Has two uses: the horizontal offset of the tiled battle background in drawBattle, and the
	 * scroll counter of the intro and ending text screens, where it is clamped at 175.
	 */
	public int scrollX;
	/**
	 * Likewise doubles as the background's y offset in drawBattle and as the revealed width of the
	 * current text line in drawStartText.
	 */
	private int scrollOffset;
	/**
	 * Per-column event map. A value v > 0 spawns an Effect using eventImages[v - 1] and is then
	 * zeroed so it fires once.
	 */
	private byte[] mapBg;
	public Image foregroundImage;
	private Image cardImage;
	private Image clearBg;
	private Image clearText;
	private int clearY;
	private int timer;
	private int fadeTimer;
	int frameCount;
	/**
	 * Pending code characters, '1' for right and '2' for left. It is cleared when it reaches three
	 * characters or after 15 idle updates.
	 */
	private StringBuffer inputBuffer = new StringBuffer();
	/**
	 * Serves two purposes: the combo counter during play, which is drawn as digits and raises the
	 * volume, and the current text image number on the intro and ending screens.
	 */
	public int messageLevel;
	/**
	 * Hero chosen by the last playScript call; the dialog states poll this hero's isSpeaking to
	 * move to the next entry.
	 */
	private int heroIndex;
	public String lastCode;// 最后匹配的指令码
	/**
	 * Hero whose skill codes 6 and 7 apply; switchHero changes it.
	 */
	public int heroActive = 2;
	private int textIndex;// 已滚动显示完的行数
	public Image borderImage;
	public Image cornerImage;
	/**
	 * While true, updateScene lowers messageLevel every third update.
	 */
	private boolean comboFading;
	public Vector monsters;// 存储的是怪物的类
	public Image[] monsterImages;
	private int scriptIndex;
	private String[] scriptLines;
	private byte[] cachedBytes;
	public Image titleBanner;
	public Vector dialogEffects;
	public Image titleImage;
	/**
	 * Hero marked by the arrow. It picks the three-frame group animated in update and the still
	 * frame drawn once hintTimer has run out.
	 */
	private int markedHero = 2;
	private CardSelectScreen cardScreen;
	public Image[] hitImages;
	private int lastHitIndex;
	boolean flagB;
	private boolean musicStarted;
	private Image itemIcon;
	StringBuffer cheatBuffer;
	private int shakeTimer;
	public Vector hitEffects;
	private int idleCounter;
	public int tileWidth;
	private Image mapImage;
	private Image mapPoint;
	/**
	 * Per-column spawn map, replaced with the level file in loadResources step 1. A value of 25
	 * spawns a bullet, other positive values spawn a monster, and each used entry is zeroed.
	 */
	private byte[] mapRun = { 0, 0, 0, 0, 0, 0, 0, 36, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Index of the hero furthest right, kept by updateHeroes.
	 */
	public int leadHero;
	private int musicIndex;
	/**
	 * Beat times in microseconds, the unit of Player.getMediaTime, in ascending order.
	 * checkMusicPoint fires each entry 50 ms early.
	 */
	private long[] musicTimes = { 1839100L, 2207900L, 2633100L, 3406000L, 3777700L, 4206900L, 5083300L, 5266900L,
			5651700L, 6700900L, 7092100L, 7503800L, 8330900L, 8720700L, 9117500L, 10034900L, 10408000L, 10843100L,
			11703400L, 11888000L, 12284900L, 13319000L, 13739700L, 14156200L, 15000700L, 15376700L, 15841500L,
			16621300L, 17043200L, 17448400L, 18311800L, 18493400L, 18921100L, 19925500L, 20344400L, 20766400L,
			21613900L, 22035900L, 22435800L, 23264900L, 23674500L, 24098300L, 24910600L, 25127600L, 25576600L,
			26593000L, 27024900L, 27454400L, 28296100L, 28705300L, 29112000L, 29926900L, 30326800L, 30718900L,
			31582600L, 31782900L, 32201700L, 33194100L, 33614300L, 34035800L, 34881900L, 35278500L, 35719400L,
			36498200L, 36944800L, 37344800L, 38186700L, 38374100L, 38817900L, 39894300L, 40271300L, 40480600L,
			41455100L, 41909700L, 42109700L, 43109000L, 43531300L, 43976600L, 44870900L, 45066500L, 45565000L,
			46484500L, 46889900L, 47302300L, 48130400L, 48335900L, 48756400L, 49785600L, 50176800L, 50580400L,
			51438500L, 51657700L, 51850100L, 53114900L, 53513800L, 53939500L, 54827100L, 55251000L, 55646100L,
			56486700L, 56865900L, 57285600L, 58083400L, 58291100L, 58695100L, 59744000L, 59956500L, 60380300L,
			61407600L, 61601000L, 62046800L, 63008600L, 63430800L, 63845100L, 64693100L, 64920300L, 65390000L,
			66342700L, 66719600L, 67141500L, 67998900L, 68436900L, 68627400L, 69637500L, 70061400L, 70452500L,
			71353400L, 71551800L, 72073100L, 72938700L, 73361600L, 73785500L, 74676300L, 74864500L, 75260600L,
			76222000L, 76644900L, 77079900L, 77912400L, 78314300L, 78778100L, 79575000L, 79973900L, 80088400L,
			80088400L };
	public Image statusIcon;
	public Image levelIcon;
	public Image digitImage;
	public Image menuIcon;
	public Image hpDigits;
	/**
	 * Scroll distance in pixels; updateScene divides it by 40 to find the map column.
	 */
	public int mapScroll;
	public int scrollSpeed;
	private int textX;
	private Image clearTitle;
	private MainMenu mainMenu;
	/**
	 * Ranges 0..20. addCharge and addPower fill it, codes 6 and 7 spend it, and drawBattle shows
	 * it as a bar at 5 px per point.
	 */
	private int energy;
	private long musicStart;
	private boolean messageLocked;
	int arrowFrame;
	public Hero heroes[];
	/**
	 * Counts play updates while BaseCanvas.playerClass is below 2; at 2500 updateScene opens the
	 * purchase screen (state 18).
	 */
	private int waitFrames;
	private Image startBgImage;
	private Image startBgImage2;
	/**
	 * The code input row is drawn at (spawnX, spawnY + 250), with its slots 50 px apart.
	 */
	public final int spawnX = 40;
	public final int spawnY = 10;
	public final int spawnW = 80;
	private boolean flagA;
	private Image textImage;
	/**
	 * Values used here: 0 load map images, 1 stepwise loading, 2 world map awaiting a key, 3
	 * walk-in, 4 wait to start script, 5 and 17 card screen, 6, 8 and 16 dialog, 9 play, 10 intro
	 * text, 11 level clear, 12 game over, 13 new card, 14 ending text, 15 menu, 18 purchase
	 * prompt, 19 purchase success, 20 purchase failure, 21 sending.
	 */
	int state; // 游戏状态

	long tickCount;
	private Image tempImage;

	private Image tipImage;

	private Player musicPlayer;
	public int count;
	public Image heroUi;
	public Image heroUi2;
	public Image ui4;
	private Image topBar;
	private Image energyBar;
	private Image gaugeImage;
	private Image gaugeFill;
	/**
	 * Set to 20 on a hero switch and decremented each update. While it is positive, drawBattle
	 * shows the animated arrow frame.
	 */
	private int hintTimer;
	int spareCounter;

	/**
	 * Sized per level. Entries a level does not load stay null, so mapBg values must only refer to
	 * loaded entries.
	 */
	public Image[] eventImages;// 事件图片

	/**
	 * The default constructor runs first, so its choice of intro or map load is then overwritten
	 * by the given state.
	 */
	public GameScreen(int state) {
		this();
		this.state = state;
	}

	/**
	 * The order of codeTable fixes which action each code triggers in handleCodeKey. With level 0
	 * the intro text starts with music 2, at volume 50 or muted. Otherwise state 0 loads the map
	 * for the current level.
	 */
	public GameScreen() {
		// 其余资源在 loadResources 中分步加载
		codeTable = new String[8];
		codeTable[0] = CODE_111;
		codeTable[1] = CODE_112;
		codeTable[2] = CODE_121;
		codeTable[3] = CODE_222;
		codeTable[4] = CODE_212;
		codeTable[5] = CODE_211;
		codeTable[6] = CODE_221;
		codeTable[7] = CODE_122;
		borderImage = BaseCanvas.loadImage("dailogBorder");
		dialogEffects = new Vector();
		hitEffects = new Vector();
		monsters = new Vector();

		if (level == 0) {
			initStartScene();
			playMidi("2");// 背景音乐
			if (BaseCanvas.soundEnabled) {
				setVolume(50);
			} else {
				setVolume(0);
			}
		} else {
			this.state = 0;
		}
	}

	/**
	 * Loads one chunk per call and then advances stageStep; steps without a case (13, 30, 31) only
	 * advance. Later steps depend on earlier ones. Step 3 needs mapBg from step 1 and eventImages
	 * from step 2. Step 12 reads scrollBg's width. Steps 7 and 9 fill hitImages, which step 6
	 * creates.
	 */
	public void loadResources() {
		switch (stageStep) {
		case 0:
			titleImage = loadSprite("image", 35);
			effects = new Vector();
			bullets = new Vector();
			titleBanner = loadSprite("image", 34);
			leadHero = heroActive;
			musicStart = 0l;
			break;
		case 1:
			// 读取事件脚本
			try {
				// File format: four length bytes, converted by BaseCanvas.bytesToInt, then that
				// many UTF-8 bytes. These hold '|'-separated script entries in the form playScript
				// parses.
				DataInputStream dis = new DataInputStream(
						getClass().getResourceAsStream("/event/event_" + level + ".txt"));

				byte[] b = new byte[4];
				dis.read(b);// 前4个字节为文本长度

				b = new byte[BaseCanvas.bytesToInt(b)];
				dis.readFully(b);

				String str = new String(b, "UTF-8");// 中文要用UTF-8

				scriptLines = BaseCanvas.splitString(str, "|");// 以 | 分割，每段对应一句
				dis.close();

				// 读取事件地图和怪物地图
				mapBg = readBytes("/mapArray/mapBg_" + level);
				mapRun = readBytes("/mapArray/mapRun_" + level);

			} catch (Exception e) {
				e.printStackTrace();
			}
			scrollSpeed = 0;
			mapScroll = 0;
			break;
		case 2:
			// 读取事件的图片
			switch (level) {
			case 1:
				eventImages = new Image[4];
				eventImages[0] = loadSprite("image", 2);
				eventImages[1] = loadSprite("image", 3);
				eventImages[3] = loadSprite("image", 4);
				break;
			case 2:
				eventImages = new Image[5];
				eventImages[1] = loadSprite("image", 5);
				eventImages[2] = loadSprite("image", 6);
				eventImages[3] = loadSprite("image", 3);
				eventImages[4] = loadSprite("image", 13);
				break;
			case 3:
				eventImages = new Image[6];
				eventImages[0] = loadSprite("image", 10);
				eventImages[3] = loadSprite("image", 7);
				eventImages[5] = loadSprite("image", 9);
				break;
			case 4:
				eventImages = new Image[2];
				eventImages[1] = loadSprite("image", 11);
				break;
			case 5:
				eventImages = new Image[3];
				eventImages[0] = loadSprite("image", 12);
				eventImages[1] = loadSprite("image", 13);
				eventImages[2] = loadSprite("image", 14);
				break;
			}

			break;
		case 3:
			// 生成地图开头的事件
			for (int i = 0; i < 6; ++i) {
				if (mapBg[i] > 0) {
					effects.addElement(new Effect(eventImages[mapBg[i] - 1], 40 * i, this.spawnY + 250, 1,
							1, effects, 0, this));
					mapBg[i] = 0;
				}
			}

			monsters = new Vector(); // 清空怪物列表
			// Heroes are created over steps 3 to 5; heroes[1] and heroes[2] stay null until those
			// steps run.
			heroes = new Hero[3];// 3个英雄

			heroes[0] = new Hero(0, -60, GROUND_Y, 0, this);
			break;
		case 4:
			heroes[1] = new Hero(1, -90, GROUND_Y, 1, this);
			break;
		case 5:
			heroes[2] = new Hero(2, -20, GROUND_Y, 2, this);
			break;
		case 6:
			hitImages = new Image[4];
			hitImages[0] = loadImage("hit1");
			break;
		case 7:
			hitImages[1] = loadImage("hit2");
			itemIcon = loadImage("item_6");
			break;
		case 8:
			itemImages = new Image[7];
			for (int i = 0; i < itemImages.length; i++) {
				itemImages[i] = loadImage("item_" + (i + 1));
			}
			hitImages[2] = loadImage("hit3");
			break;
		case 9:
			hitImages[3] = loadImage("hit4");
			break;
		case 10:
			foregroundImage = loadSprite("image", 15);
			break;
		case 11:
			heroUi = loadImage("ui2");
			break;
		case 12:
			heroUi2 = loadImage("ui3");
			switch (level) {
			case 1:
				scrollBg = loadSprite("image", 37);
				break;

			case 2:
				scrollBg = loadSprite("image", 38);
				break;
			case 3:
				scrollBg = loadSprite("image", 39);
				break;
			case 4:
				scrollBg = loadSprite("image", 40);
				break;
			case 5:
				scrollBg = loadSprite("image", 41);
				break;
			}
			// Requires level 1..5. The background width sets where drawBattle places the second
			// tile.
			tileWidth = scrollBg.getWidth();

			inputBuffer = new StringBuffer();

			break;

		case 14:
			ui4 = loadImage("ui4");
			break;
		case 15:
			topBar = loadSprite("image", 56);
			break;
		case 16:
			energyBar = loadSprite("image", 57);
			break;
		case 17:
			levelIcon = loadSprite("image", 42);
			break;
		case 18:
			digitImage = loadSprite("image", 43);
			break;
		case 19:
			menuIcon = loadSprite("image", 44);
			break;
		case 20:
			statusIcon = loadSprite("image", 47);
			break;
		case 21:
			chargeIcon = loadSprite("image", 1);
			break;
		case 22:
			hpDigits = loadSprite("image", 46);
			break;
		case 23:
			gaugeImage = loadSprite("image", 58);
			break;
		case 24:
			gaugeFill = loadSprite("image", 59);
			clearTitle = loadSprite("image", 48);
			break;
		case 25:
			clearBg = loadImage("clearBg");
			break;
		case 26:
			if (level < LEVEL_FIVE) {
				switch (level) {
				case 1:
					clearText = loadSprite("image", 16);
					break;
				case 2:
					clearText = loadSprite("image", 17);
					break;
				case 3:
					clearText = loadImage("clearText3");
					break;
				case 4:
					clearText = loadImage("clearText4");
					break;
				}
			}
			break;
		case 27:
			cornerImage = loadSprite("image", 18);
			break;
		case 28:
			logoImage = loadSprite("image", 0);
			break;
		case 29:
			// Slots match updateScene's mapping, where slot s serves mapRun values 4s-3 .. 4s.
			// Each template is built with a value that maps back to its own slot, e.g. 77 in slot
			// 20 and 22 in slot 6.
			monsterTemplates = new Monster[25];
			monsterImages = new Image[25];
			// 按关卡加载怪物模板
			switch (level) {
			case 1:
				monsterTemplates[2] = new Monster(5, this);
				monsterImages[2] = loadSprite("image", 26);

				monsterTemplates[3] = new Monster(9, this);
				monsterImages[3] = loadSprite("image", 28);

				monsterTemplates[4] = new Monster(13, this);
				monsterImages[4] = loadSprite("image", 29);

				monsterTemplates[5] = new Monster(17, this);
				monsterImages[5] = loadSprite("image", 30);

				monsterTemplates[20] = new Monster(77, this);
				monsterImages[20] = loadSprite("image", 27);
				break;
			case 2:
				monsterTemplates[5] = new Monster(17, this);
				monsterImages[5] = loadSprite("image", 30);

				monsterTemplates[4] = new Monster(13, this);
				monsterImages[4] = loadSprite("image", 29);

				monsterTemplates[11] = new Monster(41, this);
				monsterImages[11] = loadSprite("image", 19);

				monsterTemplates[6] = new Monster(22, this);
				monsterImages[6] = loadSprite("image", 31);

				monsterTemplates[13] = new Monster(50, this);
				monsterImages[13] = loadSprite("image", 21);

				monsterTemplates[12] = new Monster(48, this);
				monsterImages[12] = loadSprite("image", 20);
				break;
			case 3:
				monsterTemplates[2] = new Monster(5, this);
				monsterImages[2] = loadSprite("image", 26);

				monsterTemplates[4] = new Monster(13, this);
				monsterImages[4] = loadSprite("image", 29);

				monsterTemplates[5] = new Monster(17, this);
				monsterImages[5] = loadSprite("image", 30);

				monsterTemplates[8] = new Monster(29, this);
				monsterImages[8] = loadSprite("image", 32);

				monsterTemplates[9] = new Monster(36, this);
				monsterImages[9] = loadSprite("image", 33);

				monsterTemplates[6] = new Monster(22, this);
				monsterImages[6] = loadSprite("image", 31);
				break;
			case 4:
				monsterTemplates[11] = new Monster(41, this);
				monsterImages[11] = loadSprite("image", 19);

				monsterTemplates[16] = new Monster(61, this);
				monsterImages[16] = loadSprite("image", 23);

				monsterTemplates[4] = new Monster(13, this);
				monsterImages[4] = loadSprite("image", 29);

				monsterTemplates[5] = new Monster(17, this);
				monsterImages[5] = loadSprite("image", 30);

				monsterTemplates[13] = new Monster(50, this);
				monsterImages[13] = loadSprite("image", 21);

				monsterTemplates[15] = new Monster(57, this);
				monsterImages[15] = loadSprite("image", 22);
				break;
			case 5:
				monsterTemplates[4] = new Monster(13, this);
				monsterImages[4] = loadSprite("image", 29);

				monsterTemplates[5] = new Monster(17, this);
				monsterImages[5] = loadSprite("image", 30);

				monsterTemplates[13] = new Monster(50, this);
				monsterImages[13] = loadSprite("image", 21);

				monsterTemplates[17] = new Monster(66, this);
				monsterImages[17] = loadSprite("image", 24);

				monsterTemplates[18] = new Monster(69, this);
				monsterImages[18] = loadSprite("image", 25);
				break;
			}

			break;

		}
		// Runs after every call, including steps that have no case.
		stageStep++;
	}

	/**
	 * Drops image and effect references. Every shown caller replaces GameView.currentScreen with a
	 * TitleScreen right afterwards, since battle drawing needs these images.
	 */
	public void release() {
		// 释放所有资源引用
		titleImage = null;
		scrollBg = null;
		mapImage = null;
		mapPoint = null;
		clearBg = null;
		clearText = null;
		titleBanner = null;
		clearTitle = null;
		hpDigits = null;
		monsterImages = null;
		hitImages = null;

		borderImage = null;

		startBgImage = null;
		startBgImage2 = null;
		textImage = null;
		foregroundImage = null;
		heroUi = null;
		heroUi2 = null;
		ui4 = null;
		topBar = null;
		energyBar = null;
		gaugeImage = null;
		gaugeFill = null;
		chargeIcon = null;
		logoImage = null;
		cornerImage = null;
		levelIcon = null;
		digitImage = null;
		menuIcon = null;
		statusIcon = null;

		cardImage = null;

		effects = null;
		dialogEffects = null;
		hitEffects = null;
		bullets = null;

		if (cardScreen != null) {
			cardScreen = null;
		}
		if (mainMenu != null) {
			mainMenu = null;
		}
	}

	/**
	 * Raw codes are mapped first so that soft keys and directions compare against BaseCanvas's
	 * constants. States without a case ignore keys.
	 */
	public void onKeyEvent(int keyCode) {
		// 先把按键码映射为游戏内的键值，再按当前状态处理
		int realKey = mapKeyCode(keyCode);
		switch (state) {
		case 2:
			// Any key leaves the world map. Its images are dropped, and state 3 starts the
			// walk-in.
			mapImage = null;// 大地图
			mapPoint = null;
			state = 3;
			break;
		case 5:// 开始菜单选择
			cardScreen.onKeyEvent(realKey);
			// The card screen closes only on soft right when its toggle count is odd; from state 5
			// the dialog of state 8 follows.
			if (realKey == keySoftRight && cardScreen.getToggleCount() % 2 != 0) {
				state = 8;
			}
			break;
		case 6:
		case 8:
		case 16:
			// Any key skips the dialog of all three heroes at once.
			for (int i = 0; i < heroes.length; i++) {
				heroes[i].skipDialog();
			}
			break;
		case 9:
			// Any play key resets the cheat sequence, so the sequence must be typed entirely
			// within the menu (state 15).
			cheatBuffer = null;
			if (realKey == keySoftRight) {

				if (mainMenu == null) {
					mainMenu = new MainMenu(this);

				} else {
					mainMenu.result = 15;
					mainMenu.state = 10;
				}
				state = 15;

			} else if (realKey == keySoftLeft) {
				cardScreen.toggleCount = 0;
				state = 17;
			}
			// Keys still pass on after the soft-key checks; handleCodeKey acts only on left and
			// right.
			handleCodeKey(realKey);
			break;
		case 10:

			if (realKey == keySoftRight) {
				resetLevel();
			}
			break;
		case 13:
			if (realKey == keyFire || realKey == keySoftLeft || realKey == keySoftRight) {
				cardImage = null;
				state = 9;
			}
			break;

		case 14:
			if (realKey == keySoftRight) {
				stopMidi();
				release();
				GameView.currentScreen = new TitleScreen();
				break;
			}
			break;
		case 15:
			mainMenu.onKeyEvent(realKey);
			// The menu's result becomes the next state, so MainMenu decides where the menu exits
			// to.
			state = mainMenu.getResult();

			if (cheatBuffer == null) {
				cheatBuffer = new StringBuffer();
			}
			// Each key code is appended as a char. The whole buffer must equal the sequence, so
			// once extra keys are in it no longer matches until it is reset.
			cheatBuffer.append((char) realKey);

			// 检查是否匹配作弊码，匹配则直接进入下一关
			if (cheatBuffer.toString().equals("*#*#*#")) {
				advanceLevel();
				cheatBuffer = null;// 重置缓冲，避免重复触发
			}
			break;
		case 17:
			cardScreen.onKeyEvent(realKey);
			if (realKey == keySoftRight && cardScreen.getToggleCount() % 2 != 0) {
				state = 9;
			}
			break;
		case 18:// 收费界面
			if (realKey == -21) {// 左
				// The purchase runs on its own thread so that onKeyEvent returns at once; run()
				// sets the resulting state.
				Thread thread = new Thread(this);
				thread.start();

			}
			if (realKey == -22) { // 返回菜单
				release();
				stopMidi();
				GameView.currentScreen = new TitleScreen();
			}
			break;
		case 19:
			if (realKey == -21) { // 确定
				state = 9;
			}
			break;
		case 20:// 收费失败界面
			if (realKey == -21) { // 左
				Thread thread = new Thread(this);
				thread.start();

			}
			if (realKey == -22) { // 返回菜单
				release();
				stopMidi();
				GameView.currentScreen = new TitleScreen();
			}
			break;
		}
	}

	public void onCommand(int keyCode) {

	}

	/**
	 * Clears to black and then draws for the current state. Several states lay an overlay (clear
	 * card, game over, card image, menu) over drawBattle.
	 */
	public void paintScene(Graphics g) {
		// 显式设置黑色背景填充整个画布
		g.setColor(0x000000); // 黑色

		g.fillRect(0, 0, screenWidth, screenHeight);
		switch (state) {
		case 1:
			drawMap(g);
			break;
		case 2:
			drawPressAnyKey(g);
			break;

		case 5:
			cardScreen.paintScene(g);
			break;
		case 6:
		case 8:
		case 16:
		case 3:
		case 4:
		case 9:
			drawBattle(g);
			break;
		case 10:
			drawStartText(g);
			break;
		case 11:// 通关
			drawBattle(g);
			drawClearCard(g);
			break;
		case 12:
			drawBattle(g);
			drawGameOver(g);
			break;
		case 13:
			drawBattle(g);
			g.drawImage(cardImage, (BaseCanvas.screenWidth - cardImage.getWidth()) / 2,
					(BaseCanvas.screenHeight - cardImage.getHeight()) / 2, 0);
			// Counts paints in state 13. On level 1 at the 20th paint, if card 8 is not owned, the
			// script from event 102 replaces scriptLines and state 16 plays it over the battle.
			frameCount++;
			if (level == 1 && frameCount == 20) {
				if (CardSelectScreen.cardOwned[8] == 0) {
					try {
						// 读取信息
						DataInputStream dis = new DataInputStream(getClass()
								.getResourceAsStream("/event/event_102.txt"));

						byte[] b = new byte[4];
						dis.read(b);// 前4个字节为文本长度

						b = new byte[BaseCanvas.bytesToInt(b)];
						dis.readFully(b);

						String str = new String(b, "UTF-8");

						scriptLines = BaseCanvas.splitString(str, "|");// 以 | 分割，每段对应一句
						playScript(scriptLines[0], 150);
						scriptIndex = 0;
						state = 16;

						dis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
			break;
		case 14:

			drawStartText(g);
			break;
		case 18:// 收费界面
			if (tempImage == null) {
				tempImage = loadImage("temp");
			}
			g.drawImage(tempImage, 0, 0, 0);
			g.drawString(BaseCanvas.playerClass + "", 135, screenHeight - 25, 0);
			break;
		case 15:
			drawBattle(g);
			mainMenu.paintScene(g);
			break;
		case 17:
			cardScreen.paintScene(g);
			break;
		case 19:// 收费成功弹窗
			g.setColor(0xffffff); // 白色
			drawSpacedString(g, "购买成功，祝您游戏愉快！", 8, 50, 13);
			g.drawString("确定", 10, screenHeight - 30, 0);
			break;
		case 20:// 收费失败弹窗
			g.setColor(0xffffff); // 白色
			drawSpacedString(g, "购买失败，是否重试？", 8, 50, 13);
			g.drawString("是", 10, screenHeight - 30, 0);
			g.drawString("否", screenWidth - 25, screenHeight - 30, 0);
			break;
		case 21:// 发送中提示
			drawSpacedString(g, "正在发送信息，请稍等。", 8, 50, 13);
			break;
		}

	}

	/**
	 * Per-update logic for the current state, followed by the arrow animation for markedHero.
	 */
	public void update() {
		switch (state) {
		case 0:
			// Loads the world map images and moves to state 1, where startGame runs one
			// loadResources step per update.
			mapImage = loadImage("map");

			mapPoint = BaseCanvas.loadImage("mapP");

			tipImage = BaseCanvas.loadImage("tip" + level);

			stopMidi();
			state = 1;
			break;

		case 1:
			startGame();
			break;
		case 3:
			startWalkIn();
			updateHeroes();
			break;

		case 4:
			startScript();
			updateHeroes();
			break;

		case 5:
			cardScreen.update();
			break;
		case 6:
			updateHeroes();
			// Waits for hero 2 to stop speaking, then opens the card screen with selection on.
			if (!heroes[2].isSpeaking()) {
				cardScreen.selecting = true;
				cardScreen.toggleCount = 1;
				this.state = 5;
			}
			break;
		case 8:
			updateHeroes();
			// Plays scriptLines one entry at a time. After the last entry, play begins with music
			// 3 and musicStart set 500 ms ahead.
			if (!heroes[heroIndex].isSpeaking()) {
				scriptIndex++;
				if (scriptIndex >= scriptLines.length) {
					state = 9;
					playMidi("3");// 背景音乐
					if (BaseCanvas.soundEnabled) {
						setVolume(50);
					} else {
						setVolume(0);
					}
					musicStart = System.currentTimeMillis() + 500;
					musicStarted = true;
				} else
					playScript(scriptLines[scriptIndex], 100);
			}
			break;
		case 9:// 游戏内容
			updateScene();
			checkMusicPoint();
			for (int i = 0; i < heroes.length; i++) {
				if (heroes[i].hp <= 0) {// 有一个英雄死亡
					stopMidi();
					state = 12;
					return;
				}
			}
			break;

		case 10:
			// Each update reveals 4 more px of the current line. After 8 lines the next startText
			// image loads, and after image 5 resetLevel starts level 1. For example, a 176 px wide
			// text image takes 44 updates per line.
			scrollX++;
			textX--;
			scrollOffset += 4;
			if (scrollOffset >= textImage.getWidth()) {
				scrollOffset = 0;
				textIndex++;
				if (textIndex == 8) {
					textIndex = 0;
					scrollX = 0;
					messageLevel++;

					if (messageLevel == 6) {

						resetLevel();
					} else {
						scrollX = 0;
						textImage = BaseCanvas.loadImage("startText" + messageLevel);
					}
				}
			}
			// Once scrollX reaches 175 it stays there, and textX's decrement is undone so the
			// background image stops moving.
			if (scrollX >= 179 - 4) {
				scrollX = 179 - 4;
				textX++;
			}
			break;
		case 11:
			updateScene();
			// clearY falls by 1 per update. Once it reaches -25 it is pushed back each time, and
			// timer counts 50 updates before state 0 loads the level advanceLevel already
			// selected.
			clearY--;

			if (clearY == -25) {
				clearY++;
				timer++;
				if (timer >= 50) {
					timer = 0;
					state = 0;
				}
			}

			break;

		case 12:
			updateScene();
			timer++;
			// After 70 game-over updates, the title screen is shown.
			if (timer >= 70) {
				release();
				GameView.currentScreen = new TitleScreen();
			}

			break;

		case 13:
			checkMusicPoint();
			for (int i = 0; i < effects.size(); i++) {
				((Effect) effects.elementAt(i)).update();
			}
			break;
		case 14:
			scrollX++;
			textX--;
			scrollOffset += 4;
			if (scrollOffset >= textImage.getWidth()) {
				scrollOffset = 0;
				textIndex++;
				if (textIndex == 8) {
					textIndex = 0;
					scrollX = 0;
					messageLevel++;

					// The ending uses endText images 1 and 2. When messageLevel reaches 3, the
					// fields are reset and the title screen is shown.
					if (messageLevel == 3) {

						scrollX = 0;
						scrollOffset = 0;
						messageLevel = 0;
						textIndex = 0;

						startBgImage = null;
						startBgImage2 = null;
						textImage = null;
						stopMidi();
						release();
						GameView.currentScreen = new TitleScreen();
					} else {
						scrollX = 0;
						textImage = BaseCanvas.loadImage("endText" + messageLevel);
					}
				}
			}
			if (scrollX >= 179 - 4) {
				scrollX = 179 - 4;
				textX++;
			}
			break;
		case 15:// 菜单界面
			state = mainMenu.getResult();

			mainMenu.update();
			checkMusicPoint();
			for (int i = 0; i < effects.size(); i++) {
				((Effect) effects.elementAt(i)).update();
			}
			break;
		case 16:
			if (!heroes[heroIndex].isSpeaking()) {
				scriptIndex++;
				if (scriptIndex >= scriptLines.length) {
					state = 9;
				} else
					playScript(scriptLines[scriptIndex], 100);
			}
			updateScene();
			checkMusicPoint();
			break;
		case 17:
			cardScreen.update();
			checkMusicPoint();
			for (int i = 0; i < effects.size(); i++) {
				((Effect) effects.elementAt(i)).update();
			}
			break;
		case 21:
			checkMusicPoint();
			break;
		default:
			break;
		}

		hintTimer--;
		// 当前方向对应的箭头帧循环
		switch (markedHero) {
		case 0:
			// Each hero has a group of three arrow frames: 0..2, 3..5 or 6..8. Each base is a
			// multiple of 3, so (arrowFrame + 1) % 3 gives the next position in the group; e.g. 8
			// gives 9 % 3 = 0, then 6.
			arrowFrame = (arrowFrame + 1) % 3 + 6;
			break;
		case 1:
			arrowFrame = (arrowFrame + 1) % 3 + 3;
			break;
		case 2:
			arrowFrame = (arrowFrame + 1) % 3;
			break;
		default:
			break;
		}

	}

	/**
	 * Left appends '2' and right appends '1'. Each adds an input effect for the new slot (length -
	 * 1) and, while a combo is running, a hit effect at the combo counter. Other keys change
	 * nothing.
	 */
	final void inputCode(int key) {
		if (key == keyLeft) {
			idleCounter = 0;
			inputBuffer.append("2");
			effects.addElement(new Effect(null, spawnX, spawnY + 250, 5, 2, effects, inputBuffer.length() - 1, this));
			if (messageLevel > 0) {
				hitEffects.addElement(new Effect(null, 180, 50, 6, 2, hitEffects, messageLevel, this));
			}
		} else if (key == keyRight) {// 输入处理
			idleCounter = 0;
			inputBuffer.append("1");
			effects.addElement(new Effect(null, spawnX, spawnY + 250, 5, 1, effects, inputBuffer.length() - 1, this));
			if (messageLevel > 0) {
				hitEffects.addElement(new Effect(null, 180, 50, 6, 2, hitEffects, messageLevel, this));
			}
		}
		// On the third key, effects for slots 0 and 1 are added again with their digits;
		// handleCodeKey then clears the buffer.
		if (inputBuffer.length() == 3) {
			effects.addElement(new Effect(null, spawnX, spawnY + 250, 5,
					Integer.parseInt(inputBuffer.charAt(0) + ""), effects, 0, this));
			effects.addElement(new Effect(null, spawnX, spawnY + 250, 5,
					Integer.parseInt(inputBuffer.charAt(1) + ""), effects, 1, this));
		}
	}

	/**
	 * Only a combo of 3 or more gains energy. Energy is capped at 20, and the icon effect sits at
	 * x = energy * 5 - 5, e.g. 95 for the 20th point at the end of the 100 px bar.
	 */
	final void addCharge() {
		if (messageLevel >= 3) {
			energy++;
			if (energy > 20) {
				energy = 20;
			} else
				hitEffects.addElement(new Effect(chargeIcon, energy * 5 - 5, 9, 7, 2, hitEffects, messageLevel, this));
		}
	}

	/**
	 * Same gain and cap as addCharge, without the combo requirement.
	 */
	final void addPower() {
		energy++;
		if (energy > 20) {
			energy = 20;
		} else
			hitEffects.addElement(new Effect(chargeIcon, energy * 5 - 5, 9, 7, 2, hitEffects, messageLevel, this));
	}

	/**
	 * Does nothing when the requested hero is already active. Otherwise the requested hero takes
	 * the active hero's x. The others are then moved from hero 0's or the requested hero's new x,
	 * and only then does heroActive change.
	 */
	final void switchHero(int hero) {
		switch (hero) {
		case 0:
			if (heroActive != 0) {
				heroes[0].setPosX(heroes[heroActive].posX);
				if (heroActive == 1) {
					heroes[1].setPosX(heroes[0].posX);
				} else if (heroActive == 2) {
					heroes[2].setPosX(heroes[0].posX);
				}
				heroActive = hero;
			}
			break;
		case 1:
			if (heroActive != 1) {
				heroes[1].setPosX(heroes[heroActive].posX);
				if (heroActive == 0) {
					heroes[0].setPosX(heroes[1].posX);
				} else if (heroActive == 2) {
					heroes[2].setPosX(heroes[0].posX);
					heroes[0].setPosX(heroes[1].posX);
				}
				heroActive = hero;
			}
			break;
		case 2:
			if (heroActive != 2) {
				heroes[2].setPosX(heroes[heroActive].posX);
				if (heroActive == 0) {
					heroes[0].setPosX(heroes[2].posX);
				} else if (heroActive == 1) {
					heroes[1].setPosX(heroes[0].posX);
					heroes[0].setPosX(heroes[2].posX);
				}
				heroActive = hero;
			}
			break;
		}
	}

	final void startScript() {
		// Triggers only once, while hero 0 is not yet in state 10, which startWalkIn sets. Level 1
		// uses the card selection route (state 6); other levels go straight to the script (state
		// 8).
		if (heroes[0].getState() != 10) {
			if (level == 1) {
				state = 6;
			} else {
				state = 8;
			}
			playScript(scriptLines[0], 60);
			scriptIndex = 0;
		}
	}

	/**
	 * Clips to the card so that clearText, moving up with clearY, shows only inside it. The clip
	 * stays set for the rest of this paint.
	 */
	final void drawClearCard(Graphics g) {
		g.drawImage(clearBg, (screenWidth - clearBg.getWidth()) / 2, (screenHeight - clearBg.getHeight()) / 2, 0);
		g.setClip((screenWidth - clearBg.getWidth()) / 2, (screenHeight - clearBg.getHeight()) / 2,
				clearBg.getWidth(), clearBg.getHeight());
		g.drawImage(clearText, (screenWidth - clearBg.getWidth()) / 2 + 10, clearY, 0);
	}

	/**
	 * Draws one cell, index 1 and half the image's height, of clearTitle, centred using the full
	 * image size.
	 */
	final void drawGameOver(Graphics g) {
		BaseCanvas.drawImageCell(clearTitle, 0, (screenWidth - clearTitle.getWidth()) / 2,
				(screenHeight - clearTitle.getHeight()) / 2, clearTitle.getWidth(), (clearTitle.getHeight()) / 2, 1, g);
	}

	/**
	 * Loading screen. The white bar grows 5 px per stageStep and reaches 160 px when startGame
	 * finishes at step 32.
	 */
	final void drawMap(Graphics g) {
		g.setColor(0xff0000);
		g.drawImage(mapImage, 0, 0, 0);

		g.setColor(0xa4abb9);
		g.setColor(0xffffff);
		// 加载进度条
		g.fillRect(spawnX, spawnY + 250 + 27, stageStep * 5, 5);
		drawMapMarker(g);
	}

	/**
	 * Paint order sets the layering: background, heroes, monsters, bullets, foreground, code
	 * slots, dialog and other effects, arrow, item icon, combo, top bar, energy, hit effects, then
	 * per-hero gauges.
	 */
	final void drawBattle(Graphics g) {
		// Two copies of the background, at -scrollX and tileWidth - scrollX, cover the screen
		// while scrollX stays between 0 and tileWidth.
		g.drawImage(scrollBg, -scrollX, scrollOffset, 0);

		g.drawImage(scrollBg, tileWidth - scrollX, scrollOffset, 0);
		for (int i = 0; i < heroes.length; i++) {
			heroes[i].paint(g, false);
		}
		for (int i = 0; i < monsters.size(); i++) {
			((Monster) monsters.elementAt(i)).paint(g, false);
		}

		for (int i = 0; i < bullets.size(); i++) {
			((Bullet) bullets.elementAt(i)).paint(g, false);
		}

		g.drawImage(foregroundImage, 0, scrollBg.getHeight(), 0);
		// Each typed key is drawn in its slot: '1' uses heroUi and any other character uses
		// heroUi2.
		for (int i = 0; i < inputBuffer.length(); i++) {
			if (inputBuffer.charAt(i) == '1') {
				BaseCanvas.drawImageCell(heroUi, 0, spawnX + i * 50, spawnY + 250, heroUi.getWidth() / 2,
						heroUi.getHeight(), 0, g);
			} else {
				BaseCanvas.drawImageCell(heroUi2, 0, spawnX + i * 50, spawnY + 250, heroUi2.getWidth() / 2,
						heroUi2.getHeight(), 0, g);
			}
		}

		for (int i = 0; i < dialogEffects.size(); i++) {
			((Effect) dialogEffects.elementAt(i)).paint(g);
		}

		for (int i = 0; i < effects.size(); i++) {
			((Effect) effects.elementAt(i)).paint(g);
		}

		if (hintTimer <= 0) {
			switch (markedHero) {
			case 0:
				BaseCanvas.drawImageCell(titleImage, 0, 150, 10, titleImage.getWidth(),
						(titleImage.getHeight()) / 9, 8, g);
				break;
			case 1:
				BaseCanvas.drawImageCell(titleImage, 0, 150, 10, titleImage.getWidth(),
						(titleImage.getHeight()) / 9, 5, g);
				break;
			case 2:
				BaseCanvas.drawImageCell(titleImage, 0, 150, 10, titleImage.getWidth(),
						(titleImage.getHeight()) / 9, 0, g);
				break;
			default:
				break;
			}
		} else {
			BaseCanvas.drawImageCell(titleImage, 0, 150, 10, titleImage.getWidth(),
					(titleImage.getHeight()) / 9, arrowFrame, g);
		}
		g.drawImage(itemIcon, 5, screenHeight - itemIcon.getHeight() - 5, 20);
		if (messageLevel > 0) {
			// Counters of 10 or more are drawn 8 px further left to make room for the second
			// digit.
			if (messageLevel < 10) {
				BaseCanvas.drawDigits(g, messageLevel, 180, 52, digitImage.getWidth() / 10, digitImage.getHeight(),
						digitImage);
			} else {
				BaseCanvas.drawDigits(g, messageLevel, 180 - 8, 52, digitImage.getWidth() / 10, digitImage.getHeight(),
						digitImage);
			}
		}

		g.drawImage(topBar, 0, 0, 0);
		// energy
		BaseCanvas.drawImageCell(energyBar, 0, 8, 13, energy * 5, 5, 0, g);
		for (int i = 0; i < hitEffects.size(); i++) {
			((Effect) hitEffects.elementAt(i)).paint(g);
		}
		for (int i = 0; i < 3; i++) {
			BaseCanvas.drawImageCell(gaugeImage, i, 5, 40 + i * 33, gaugeImage.getWidth() / 3, gaugeImage.getHeight(),
					0, g);
			BaseCanvas.drawImageCell(gaugeFill, 1, 5 + 32, 60 + i * 33, (gaugeFill.getWidth()) / 2,
					gaugeFill.getHeight(), 0, g);
			// Fill width is 43 minus cooldown, capped at 43 when cooldown is 0 or below; e.g. a
			// cooldown of 13 gives 30 px.
			if (43 - heroes[i].getCooldown() >= 43) {
				BaseCanvas.drawImageCell(gaugeFill, 0, 5 + 32, 60 + i * 33, 43, gaugeFill.getHeight(), 0, g);
			} else {
				BaseCanvas.drawImageCell(gaugeFill, 0, 5 + 32, 60 + i * 33, 43 - heroes[i].getCooldown(),
						gaugeFill.getHeight(), 0, g);

			}
			BaseCanvas.drawDigits(g, heroes[i].hp, 43, 50 + i * 33, hpDigits.getWidth() / 10, hpDigits.getHeight(),
					hpDigits);
		}
	}

	/**
	 * Marks the current level on the world map using one of six cells of mapPoint at a fixed
	 * position per level. Levels outside 1..5 draw no marker.
	 */
	final void drawMapMarker(Graphics g) {
		g.drawImage(tipImage, 10, GROUND_Y, 20);

		switch (level) {
		case 1:
			BaseCanvas.drawImageCell(mapPoint, 0, 122, 63, mapPoint.getWidth() / 6, mapPoint.getHeight(),
					0, g);
			break;
		case 2:
			BaseCanvas.drawImageCell(mapPoint, 1, 70, 83, mapPoint.getWidth() / 6, mapPoint.getHeight(), 0, g);
			break;
		case 3:
			BaseCanvas.drawImageCell(mapPoint, 3, 160, 122, mapPoint.getWidth() / 6, mapPoint.getHeight(), 0,
					g);
			break;
		case 4:
			BaseCanvas.drawImageCell(mapPoint, 2, 22, 128, mapPoint.getWidth() / 6, mapPoint.getHeight(), 0, g);
			break;
		case 5:
			BaseCanvas.drawImageCell(mapPoint, 4, 106, 144, mapPoint.getWidth() / 6, mapPoint.getHeight(), 0, g);
			break;
		}

	}

	final void drawPressAnyKey(Graphics g) {
		// 绘制大地图界面
		g.setColor(0xffffff); // 白色
		g.drawImage(mapImage, 0, 0, 0);
		drawMapMarker(g);
		g.drawString("按任意键进入游戏", 50, 280, 0);
	}

	/**
	 * Earlier lines are drawn whole, in 18 px rows from y 184. The current line is clipped to
	 * scrollOffset px so it appears from left to right, and that clip is not restored here.
	 */
	final void drawStartText(Graphics g) {
		g.drawImage(startBgImage, 0, 0, 0);

		g.setClip(29, 79, 176, 77);
		g.drawImage(startBgImage2, textX, 81, 0);
		g.setClip(0, 0, screenWidth, screenHeight);// 恢复全屏剪切域
		for (int i = 0; i < textIndex; i++) {
			BaseCanvas.drawImageCell(textImage, 0, 27, 184 + 18 * i, textImage.getWidth(), 18, i, g);
		}
		g.setClip(27, 184 + 18 * textIndex, scrollOffset, 18);
		g.drawImage(textImage, 27, 184, 0);
	}

	final void handleCodeKey(int key) {
		if (key == keyLeft || key == keyRight) {
			inputCode(key);
			// Reads beatLit for the slot just typed (length 1..3 maps to index 0..2). This
			// must come after inputCode has appended the new key.
			if (!beatLit[inputBuffer.length() - 1]) {
				comboFading = true;
			} else {
				// A key on a lit slot extends the combo and stops any fade; a key on an unlit slot
				// starts the decay in updateScene.
				messageLevel++;
				comboFading = false;
			}
			// With three keys in, the code is compared with codeTable. A match triggers at most
			// one action, and the buffer is cleared whether anything matched or not.
			if (inputBuffer.length() >= 3) {// 输入满3个字符时检查是否匹配指令码
				for (int i = 0; i < codeTable.length; i++) {
					if (inputBuffer.toString().equals(codeTable[i])) {
						switch (i) {
						case 0:
							// Codes 0..2 act on every hero, and lastCode records the matched code.
							for (int j = 0; j < heroes.length; j++) {
								heroes[j].setState(2);
								lastCode = codeTable[i];
							}

							addCharge();
							break;
						case 1:
							for (int j = 0; j < heroes.length; j++) {
								heroes[j].useSpecial();
								lastCode = codeTable[i];
							}
							addCharge();
							break;
						case 2:
							for (int j = 0; j < heroes.length; j++) {
								heroes[j].setState(6);
								lastCode = codeTable[i];
							}
							addCharge();
							break;
						case 3:
							// Hero-switch codes need the matching card (5, 4 or 3). They also gain
							// energy through addCharge, and the arrow hint shows for 20 updates.
							if (CardSelectScreen.cardOwned[5] == 1) {
								switchHero(0);
								markedHero = 0;
								hintTimer = 20;
								addCharge();
							}
							// 角色变化
							break;
						case 4:
							if (CardSelectScreen.cardOwned[4] == 1) {
								switchHero(1);
								markedHero = 1;
								hintTimer = 20;
								addCharge();
							}
							// 角色变化
							break;
						case 5:
							if (CardSelectScreen.cardOwned[3] == 1) {
								switchHero(2);

								markedHero = 2;
								hintTimer = 20;
								addCharge();
							}
							// 角色变化
							break;
						case 6:
							// Skill costs depend on the active hero: code 6 costs 12, 16 or 12 and
							// code 7 costs 16, 20 or 16 for heroes 0, 1 and 2. Without the card
							// nothing happens; without enough energy, a free hero says so.
							switch (heroActive) {
							case 0:
								if (CardSelectScreen.cardOwned[6] == 1) {
									if (energy >= 12) {
										heroes[0].setState(9);
										energy -= 12;
									} else {
										showHeroMessage("气力不够！");
									}
								}

								break;
							case 1:
								if (CardSelectScreen.cardOwned[10] == 1) {
									if (energy >= 16) {

										heroes[0].setState(12);
										heroes[2].setState(12);
										energy -= 16;
									} else {
										showHeroMessage("气力不够！");
									}
								}
								break;
							case 2:
								if (CardSelectScreen.cardOwned[8] == 1) {
									if (energy >= 12) {

										heroes[2].setState(9);
										energy -= 12;
									} else {
										showHeroMessage("气力不够！");
									}
								}
							}

							break;
						case 7:
							switch (heroActive) {
							case 0:
								if (CardSelectScreen.cardOwned[7] == 1) {
									if (energy >= 16) {

										heroes[0].setState(12);
										energy -= 16;
									} else {
										showHeroMessage("气力不够！");
									}
								}
								break;
							case 1:
								if (CardSelectScreen.cardOwned[11] == 1) {
									if (energy >= 20) {

										heroes[1].setState(12);
										energy -= 20;
									} else {
										showHeroMessage("气力不够！");
									}
								}
								break;
							case 2:
								if (CardSelectScreen.cardOwned[9] == 1) {
									if (energy >= 16) {

										heroes[2].setState(12);
										energy -= 16;
									} else {
										showHeroMessage("气力不够！");
									}
								}
							}

							break;
						}
						break;
					}
				}
				shakeTimer = 0;
				inputBuffer = new StringBuffer();

			}
		}
	}

	/**
	 * Format: one length byte, then that many data bytes. As a signed byte the length is at most
	 * 127. A negative length or any read failure prints the error and returns null.
	 */
	final byte[] readBytes(String path) {
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(this.getClass().getResourceAsStream(path + ".txt"));
			byte[] b = new byte[dis.readByte()]; // 第一个字节为数据长度
			for (int i = 0; i < b.length; i++) {
				b[i] = dis.readByte();
			}
			dis.close(); // 关闭句柄
			return b;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				dis.close();
			} catch (Exception e2) {
			}
			return null;
		}
	}

	/**
	 * Vector.elementAt throws for an index outside the monsters list.
	 */
	final Monster getMonster(int index) {
		return (Monster) monsters.elementAt(index);
	}

	/**
	 * @return the cardScreen
	 */
	public CardSelectScreen getCardScreen() {
		return cardScreen;
	}

	/**
	 * Marks the card owned and shows its image (card1 for index 0) in state 13, until fire or a
	 * soft key returns to play.
	 */
	final void unlockCard(int index) {
		CardSelectScreen.cardOwned[index] = 1;
		cardImage = BaseCanvas.loadImage("card" + (index + 1));

		state = 13;
	}

	/**
	 * Sets up the intro text screen (state 10) from startText1. scrollX 179 and textX 30 are the
	 * starting scroll positions that update then moves.
	 */
	final void initStartScene() {
		messageLevel = 1;
		textIndex = 0;
		startBgImage = BaseCanvas.loadImage("startBg");
		startBgImage2 = BaseCanvas.loadImage("startBg2");
		textImage = BaseCanvas.loadImage("startText" + messageLevel);
		scrollX = 179;
		shakeTimer = 0;
		textX = 30;
		state = 10;
	}

	/**
	 * Same setup as the intro, but with the endBg2 and endText images and state 14.
	 */
	final void initEndScene() {
		messageLevel = 1;
		textIndex = 0;
		startBgImage = BaseCanvas.loadImage("startBg");
		startBgImage2 = BaseCanvas.loadImage("endBg2");
		textImage = BaseCanvas.loadImage("endText" + messageLevel);
		scrollX = 179;
		textX = 30;
		state = 14;
	}

	/**
	 * Called each update in state 1. After step 32 it creates the card screen and menu, refills
	 * energy to 20, resets the combo and beat index, and shows the world map (state 2). stageStep
	 * returns to 0 for the next level.
	 */
	final void startGame() {
		// 资源分步加载完毕后才进入下一状态
		if (stageStep == 32) {
			cardScreen = new CardSelectScreen(true);
			mainMenu = new MainMenu(this);
			energy = 20;
			flagA = false;
			comboFading = false;
			musicIndex = 0;
			heroActive = 2;
			messageLevel = 0;
			messageLocked = false;
			started = true;
			inGame = true;
			state = 2;
			stageStep = 0;
		} else {
			loadResources();
		}
	}

	final boolean isReady() {
		return true;
	}

	/**
	 * Same file format as the level script, but the whole text goes to playScript as a single
	 * entry with time 70.
	 */
	final void loadEventText(int event) {
		try {
			// 1. 读文件
			DataInputStream dis = new DataInputStream(
					this.getClass().getResourceAsStream("/event/event_" + event + ".txt"));
			byte[] b = new byte[4];
			dis.read(b);
			b = new byte[BaseCanvas.bytesToInt(b)];
			dis.read(b);
			dis.close();

			playScript(new String(b, "UTF-8"), 70);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Entry format is count@hero@line1@..., e.g. "2@1@A@B" makes heroes[1] say A and B. Fields
	 * beyond count are ignored, and too few fields throw.
	 */
	final void playScript(String text, int time) {
		String[] parts = BaseCanvas.splitString(text, "@");

		// 2. 解析字符串数量
		String[] lines = new String[Integer.parseInt(parts[0])];

		// 3. 解析英雄序号
		heroIndex = Integer.parseInt(parts[1]);

		// 4. 提取所有字符串
		for (int i = 0; i < lines.length; i++) {
			lines[i] = parts[i + 2];
		}
		heroes[heroIndex].say(lines, time);
	}

	/**
	 * Fires at most one beat per call, 50 ms before its time. It lights beatLit[musicIndex % 3]
	 * and adds a beat effect for that slot. After the last entry, the song is set to 26 s and the
	 * index to 43, so beats continue from that part of the table.
	 */
	final void checkMusicPoint() {
		// 音乐播到节拍点时生成提示
		if (musicIndex >= musicTimes.length) {
			musicIndex = 43;
			try {

				BaseCanvas.midiPlayer.setMediaTime(26 * 1000 * 1000);
			} catch (Exception e) {
			}
		} else if (BaseCanvas.midiPlayer.getMediaTime() >= musicTimes[musicIndex] - 50000) {
			beatLit[musicIndex % 3] = true;
			effects.addElement(new Effect(null, spawnX, spawnY + 250, 8, 2, effects, musicIndex % 3, this));
			musicIndex++;
		}
	}

	/**
	 * Puts every hero in state 10 and moves to state 4, where startScript waits for hero 0 to
	 * leave state 10.
	 */
	final void startWalkIn() {
		for (int i = 0; i < heroes.length; i++) {
			heroes[i].setState(10);
		}
		state = 4;
	}

	/**
	 * Runs on the thread started from the purchase screens. A successful send raises playerClass
	 * and saves, but play resumes only once playerClass reaches 2; otherwise the state is left
	 * unchanged. A failed send shows the failure prompt (state 20).
	 */
	public void run() {
		if (BaseCanvas.sendSms("106600000", "BILLING_CODE_PLACEHOLDER")) {// 发送短信
			BaseCanvas.playerClass++;
			BaseCanvas.saveGame();
			if (BaseCanvas.playerClass == 2) {
				state = 9;
			}
		} else {
			state = 20;
		}
	}

	/**
	 * Advances heroes, monsters, map spawns, effects, idle and combo decay, and volume. While
	 * playerClass is below 2, after 2500 updates it switches to the purchase screen and returns
	 * before doing anything else.
	 */
	final void updateScene() {
		if (BaseCanvas.playerClass < 2) {
			waitFrames++;
			if (waitFrames >= 50 * 50) {
				state = 18;// 状态码是18的弹出收费界面
				return;// 这里执行完成后返回
			}
		}

		updateHeroes();

		// 更新怪物
		for (int i = 0; i < monsters.size(); i++) {
			((Monster) monsters.elementAt(i)).update();
		}
		// Picks the column now reaching the right edge; e.g. mapScroll 80 and screenWidth 240 give
		// 2 + 6 = 8. New spawns appear at x = screenWidth + scrollSpeed.
		int mapIndex = mapScroll / 40 + screenWidth / 40;
		if (mapIndex < mapRun.length) {
			if (mapRun[mapIndex] > 0) {
				if (mapRun[mapIndex] == 25) {
					bullets.addElement(new Bullet(7, this, screenWidth + scrollSpeed, GROUND_Y, 0));
				} else {
					int index = mapRun[mapIndex];
					// Turns the map value into a monsterTemplates slot. Values 1..4 all map to
					// slot 1. Larger values use (v - 1) / 4 + 1, so 5 gives 2, 9 gives 3, 17 gives
					// 5 and 77 gives 20. The slot must have been filled for this level in loadResources
					// step 29.
					if (index <= 4) {
						index = index / 5 + 1;
					} else {
						index -= 1;
						index = index / 4 + 1;
					}
					// 实例化怪物
					Monster monster = new Monster(monsterTemplates[index], mapRun[mapIndex]);
					monster.setPosX(screenWidth + scrollSpeed);
					monsters.addElement(monster);
				}
				mapRun[mapIndex] = 0;
			}

			// mapBg is indexed by the same column, so it must be at least as long as mapRun for
			// columns that pass the check above.
			if (mapBg[mapIndex] > 0) {
				// 实例化事件
				effects.addElement(new Effect(eventImages[mapBg[mapIndex] - 1], screenWidth + scrollSpeed,
						spawnY + 250, 1, 1, effects, 0, this));
				mapBg[mapIndex] = 0;
			}
		} else if (state == 9 && monsters.size() == 0) {
			advanceLevel();// 地图走完且没有怪物：过关
		}

		for (int i = 0; i < effects.size(); i++) {
			((Effect) effects.elementAt(i)).update();
		}

		for (int i = 0; i < hitEffects.size(); i++) {
			((Effect) hitEffects.elementAt(i)).update();
		}
		for (int i = 0; i < dialogEffects.size(); i++) {
			((Effect) dialogEffects.elementAt(i)).update();
		}

		idleCounter++;

		// After 15 idle updates a partly typed code is dropped. At 150 the counter is capped and
		// comboFading turns on, so messageLevel begins to decay.
		if (idleCounter == 15) {
			inputBuffer = new StringBuffer();
		} else if (idleCounter >= 150) {
			idleCounter = 150;
			comboFading = true;
		}

		if (comboFading) {
			fadeTimer++;
			// While comboFading is on, messageLevel drops by 1 every 3 updates and never goes below
			// 0.
			if (fadeTimer >= 3) {
				fadeTimer = 0;
				messageLevel--;
				if (messageLevel < 0) {
					messageLevel = 0;
				}
			}
		}

		// Once the play music has started, volume grows with the combo at 50 plus 2 per point,
		// e.g. 10 gives 70. With sound disabled it is forced to 0.
		if (BaseCanvas.soundEnabled) {
			if (messageLevel > 0 && musicStarted) {
				setVolume(50 + 2 * messageLevel);
			}
		} else {
			setVolume(0);
		}
	}

	/**
	 * leadHero changes only when a hero is strictly further right than the current leader.
	 */
	final void updateHeroes() {
		// 更新英雄状态，并记下最靠前的英雄
		for (int i = 0; i < heroes.length; i++) {
			heroes[i].update();
			if (heroes[i].posX > heroes[leadHero].posX) {
				leadHero = i;
			}
		}
	}

	/**
	 * Increments level and saves. After level 5 the ending starts with music 2. Otherwise music 6
	 * plays and the clear text starts 20 px below clearBg's bottom edge, e.g. screenHeight 320 and
	 * a 100 px card give 110 + 100 + 20 = 230.
	 */
	final void advanceLevel() {
		level++;
		BaseCanvas.saveGame();
		musicStarted = false;
		if (level >= 6) {
			stopMidi();
			playMidi("2");// 背景音乐
			initEndScene();

		} else {
			stopMidi();
			playMidi("6");// 背景音乐

			clearY = ((screenHeight - clearBg.getHeight()) / 2 + clearBg.getHeight()) + 20;
			state = 11;
		}
	}

	/**
	 * Gives the message to the first hero not already speaking. If every hero is speaking or
	 * messages are locked, it is dropped.
	 */
	final void showHeroMessage(String message) {
		if (!messageLocked) {
			for (int i = 0; i < heroes.length; i++) {
				if (!heroes[i].isSpeaking()) {
					String[] messages = { message };
					heroes[i].say(messages, 40);
					break;
				}
			}
		}
	}

	/**
	 * Clears the text-screen state and sets level 1 and state 0, so the next update loads level
	 * 1's map.
	 */
	final void resetLevel() {
		scrollX = 0;
		scrollOffset = 0;
		messageLevel = 0;
		textIndex = 0;

		startBgImage = null;
		startBgImage2 = null;
		textImage = null;
		level = 1;
		state = 0;
	}
}
