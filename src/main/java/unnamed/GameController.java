/*
 * Coordinates a networked five-in-a-row client on MIDP. It builds each screen on demand, caches
 * most of them in fields and hands them to the shared ScreenCanvas, recording every change in
 * screenState and previousScreenState. Incoming server commands reach the on* methods through
 * MessageDispatcher objects registered on one CommandRouter. Those methods update the two
 * PlayerProfile objects and pick the next screen from the current state and loginState. Outgoing
 * requests are built by the send* methods as token arrays and serialized by sendCommand, which
 * opens the MessageClient lazily. The player profile and recent chat lines persist in two RMS
 * record stores.
 */
package unnamed;

import game.fir.n3100_MAS.Main;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameController implements CommandListener {

	/**
	 * Shared by all instances because it is static; onGameStart replaces it with the number the
	 * server sends.
	 */
	public static int clientCode = 1011;
	/**
	 * One small system font, used by drawTip and returned by getFont.
	 */
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public ScreenCanvas screens;
	/**
	 * Compared with "REGISTER", "START" and "SETUP", and set to "LOGIN" by onLoginResult. It
	 * starts null, so it has to be assigned before commandAction's retry branch or onLoginResult
	 * reads it.
	 */
	public String loginState;
	
	/**
	 * These four hold the game settings from onNewGame, which replaces only the values that arrive
	 * non-null.
	 */
	public String blackPlayerName;
	public String forbiddenRule;
	public String gameMinutes;
	public String moveMinutes;
	/**
	 * Filled by onRoomPlayers with the tables array; setPlayerName writes into it and therefore
	 * needs that call first.
	 */
	public String[] playerNames;

	public String appVersion;
	public String deviceModel;
	public String vendor;
	public String serverHost;
	public String serverPort;

	public Command exitCommand;
	public Command backCommand;
	public Display display;
	public String[] menuItems;
	public String[] personalItems;
	public String[] roomItems;

	/**
	 * Set to this by init. The methods reach shared state through it, and the timer thread in
	 * onNextAction keeps its own copy of it.
	 */
	public GameController self;
	
	/**
	 * Created by openConnection on first use and dropped by closeConnection, so the next send
	 * builds a fresh client.
	 */
	public MessageClient connection;
	
	public Main midlet = null;
	public SoundPlayer soundPlayer;
	public PlayerProfile myPlayer;
	/**
	 * Replaced on each getMessageScreen call, and cleared when a game board opens or the main menu
	 * returns.
	 */
	public SplashScreen messageScreen = null;
	public PlayerProfile opponentPlayer;

	public MenuScreen roomMenu;
	public GameScreen lobbyScreen;
	public GomokuScreen gomokuScreen;
	public ListScreen helpScreen;
	public ListScreen registerSuccessScreen;
	public ListScreen aboutScreen;
	public GenderScreen genderScreen;
	public ListScreen personalInfoScreen;
	public ListScreen roomInfoScreen;
	public ListScreen playerInfoScreen;
	public ListScreen promptScreen;
	public MenuScreen scoreScreen;
	public AliasScreen profileEditScreen;
	public SplashScreen2 loadingScreen;
	public ChatScreen chatScreen;

	/**
	 * Ten canned chat lines handed to every new ChatScreen.
	 */
	public String[] chatTemplates;
	public boolean active;
	private CommandRouter protocol;
	private MenuScreen mainMenu;
	private MenuScreen personalMenu;

	/**
	 * Values set here: 0 main menu, 1 room select, 2 lobby, 3 game, 5 personal menu, 6 help or
	 * about, 7 gender, 8 personal info, 9 loading, 10 player info, 11 score, 12 room info, 21
	 * register success. Values 13, 16 and 17 come from onNextAction.
	 */
	public byte screenState;
	/**
	 * setScreenState copies the old screenState here, which lets the handlers tell which screen
	 * lies beneath the states 16 and 13.
	 */
	public byte previousScreenState;
	/**
	 * Chooses which name field onRoomList shows for each room: one field for 0, another for 1, and
	 * a third for any other value.
	 */
	public byte gameType;
	/**
	 * "1" makes the player info and score screens show wealth instead of score; onGameStart sets
	 * it from the server.
	 */
	public String wealthMode;
	/**
	 * setPendingAction stores only the low eight bits of its argument.
	 */
	public byte pendingAction;
	private Command exitCommandAlt;
	private Command retryCommand;
	private Command returnCommand;

	/**
	 * The eight fields onNextAction keeps so that sendCtrl can echo them back; sendCtrl needs it
	 * set first.
	 */
	public String[] lastTableInfo;

	public boolean loadedFlag;

	/**
	 * Set true at the start of every onLoginResult.
	 */
	public boolean gameStarted;

	/**
	 * Clears every field, then lets init store the display, midlet and canvas before the menus are
	 * built. Reading the sound setting calls getMyPlayer, so constructing the controller also
	 * opens the "firrs" record store.
	 */
	public GameController(Display display, Main midlet, ScreenCanvas screens) {
		myPlayer = null;
		opponentPlayer = null;
		roomMenu = null;
		lobbyScreen = null;
		gomokuScreen = null;
		helpScreen = null;
		registerSuccessScreen = null;
		aboutScreen = null;
		genderScreen = null;
		personalInfoScreen = null;
		roomInfoScreen = null;
		playerInfoScreen = null;
		promptScreen = null;
		scoreScreen = null;
		profileEditScreen = null;
		loadingScreen = null;
		chatScreen = null;
		loginState = null;
		blackPlayerName = "";
		chatTemplates = null;
		playerNames = null;
		forbiddenRule = "0";
		gameMinutes = "0";
		moveMinutes = "0";
		protocol = null;
		mainMenu = null;
		personalMenu = null;
		// 126 matches none of the state values that the on* handlers compare against.
		screenState = 126;
		previousScreenState = 126;
		gameType = 0;
		wealthMode = "0";
		pendingAction = 0;
		active = true;
		exitCommand = null;
		backCommand = null;
		exitCommandAlt = null;
		retryCommand = null;
		returnCommand = null;
		this.display = null;
		lastTableInfo = null;
		loadedFlag = false;
		gameStarted = false;
		roomItems = null;
		personalItems = null;
		connection = null;
		self = null;
		// init must run first, because getMyPlayer below reaches the profile through self, which
		// init sets.
		init(display, midlet, screens);
		menuItems = new String[6];
		menuItems[0] = "开始游戏";
		menuItems[1] = "注册新用户";
		menuItems[2] = "个人设置";
		// The sound label follows the stored soundOff, and backToMainMenu repeats the same
		// choice.
		if (getMyPlayer().soundOff == 0) {
			menuItems[3] = "关闭声音";
		} else {
			menuItems[3] = "打开声音";
		}
		menuItems[4] = "帮    助";
		menuItems[5] = "关    于";
		chatTemplates = new String[10];
		chatTemplates[0] = "我等的花儿都谢了.";
		chatTemplates[1] = "初来乍到,小生有礼了.";
		chatTemplates[2] = "真是难分伯仲,相识恨晚.";
		chatTemplates[3] = "一步走错满盘皆输啊.";
		chatTemplates[4] = "GG还是MM?交个朋友吧.";
		chatTemplates[5] = "相逢是缘大家聊聊吧.";
		chatTemplates[6] = "胜负兵家常事,何足挂齿.";
		chatTemplates[7] = "青山不改,后会有期.";
		chatTemplates[8] = "智者千虑必有一失啊.";
		chatTemplates[9] = "正所谓兵不厌诈啊.";
		appVersion = "3.1.0";
		deviceModel = "NOKIA_S40_128X128";
		// Read from the descriptor property spelled "Vender".
		vendor = midlet.getAppProperty("Vender");
		serverHost = "fir.gameserver.example";
		// The descriptor's Server-Host, when set, names the server to use instead.
		if (midlet.getAppProperty("Server-Host") != null) serverHost = midlet.getAppProperty("Server-Host");
		// Kept as a string and passed as is to MessageClient together with serverHost.
		serverPort = "5119";
		active = true;
	}

	/**
	 * Stores the three references, builds the personal-menu labels and creates the three Form
	 * commands. commandAction tells the commands apart by identity, so they must stay the same
	 * objects.
	 */
	private void init(Display display, Main midlet, ScreenCanvas screens) {
		this.display = (display);
		this.midlet = (midlet);
		this.screens = (screens);
		self = this;
		personalItems = new String[3];
		personalItems[0] = "别    名";
		personalItems[1] = "性    别";
		personalItems[2] = "个人信息";
		exitCommandAlt = (new Command("退出", Command.EXIT, 1));
		retryCommand = (new Command("重试", Command.ITEM, 1));
		returnCommand = (new Command("返回", Command.BACK, 1));
	}

	/**
	 * Serves the Forms shown by showMessageForm and showDialog. Retry reopens the registration
	 * form when loginState is "REGISTER" and the login form otherwise. Return puts the canvas back
	 * on the display and shows the main menu. Commands from other sources fall through with no
	 * effect.
	 */
	public void commandAction(Command cmd, Displayable disp) {
		if (cmd == exitCommandAlt) {
			exitGame();
		} else if (cmd == retryCommand) {
			if (self.loginState.equals("REGISTER")) {
				self.display.setCurrent(new RegisterForm(self, midlet));
			} else {
				self.display.setCurrent(new LoginForm(self, midlet));
			}
		} else if (cmd == returnCommand) {
			self.display.setCurrent(screens);
			self.screens.switchTo(self.getMainMenu());
		}
	}

	/**
	 * Binds each of 17 server command names to its own MessageDispatcher for this controller.
	 * openConnection calls it after setting the router as the client's parser and before start, so
	 * the first message received already finds a handler.
	 */
	public void registerHandlers(CommandRouter protocol) {
		protocol.register("GENERIC ACK", new MessageDispatcher(this));
		protocol.register("GENERIC NAK", new MessageDispatcher(this));
		protocol.register("LOBBY PROFILE", new MessageDispatcher(this));
		protocol.register("LOBBY ROOMINFO", new MessageDispatcher(this));
		protocol.register("LOBBY RDTLI", new MessageDispatcher(this));
		protocol.register("LOBBY DESKINFO", new MessageDispatcher(this));
		protocol.register("FIR CHAT", new MessageDispatcher(this));
		protocol.register("FIR GAMESTART", new MessageDispatcher(this));
		protocol.register("FIR NEWGAME", new MessageDispatcher(this));
		protocol.register("FIR PLAYERINFO", new MessageDispatcher(this));
		protocol.register("FIR PRESSCARD", new MessageDispatcher(this));
		protocol.register("FIR SUEDOGFALL", new MessageDispatcher(this));
		protocol.register("FIR REPLYDOGFALL", new MessageDispatcher(this));
		protocol.register("FIR GAMEOVER", new MessageDispatcher(this));
		protocol.register("LOBBY STATE", new MessageDispatcher(this));
		protocol.register("LOBBY CTRL", new MessageDispatcher(this));
		protocol.register("LOBBY LOGOUT", new MessageDispatcher(this));
	}

	/**
	 * Creates, configures and starts the client only when none exists; later calls return the same
	 * client. Any exception is swallowed, and if the constructor itself fails the field stays null
	 * and null is returned.
	 */
	public final MessageClient openConnection() {
		if (self.connection == null) {
			try {
				self.connection = new MessageClient(self.serverHost,
						self.serverPort, self);
				self.connection.flushOutput = true;
				self.connection.parser = self.getProtocol();
				self.registerHandlers(self.getProtocol());
				self.connection.start();
			} catch (Exception e) {
			}
		}

		return self.connection;
	}

	/**
	 * Stops the client and drops it, so the next openConnection builds and registers a new one.
	 * Does nothing when no client exists.
	 */
	public final void closeConnection() {
		if (self.connection != null) {
			self.connection.stop();
			self.connection = null;
			System.gc();
		}
	}

	/**
	 * Sets state 9 on every call, even when the cached screen is reused; onNak shows errors as
	 * dialogs in state 9.
	 */
	public final SplashScreen2 getLoadingScreen() {
		setScreenState((byte) 9);
		if (self.loadingScreen == null) {
			self.loadingScreen = new LoadingScreen(self, self.screens,
					"\u6E38\u620F\u8F7D\u5165\u4E2D...");
		}
		return self.loadingScreen;
	}

	/**
	 * Created on first use and kept for the life of the controller.
	 */
	public final SoundPlayer getSoundPlayer() {
		if (self.soundPlayer == null) {
			self.soundPlayer = new SoundPlayer(self);
		}
		return self.soundPlayer;
	}

	/**
	 * Drops the cached screens of the menu and personal-settings area so they rebuild on next use.
	 * The lobby, board and score screen are kept. getRoomSelectMenu calls it on entry.
	 */
	public final void resetScreens() {
		aboutScreen = null;
		helpScreen = null;
		personalInfoScreen = null;
		clearProfileEditScreen();
		genderScreen = null;
		clearPersonalMenu();
		clearMainMenu();
		System.gc();
	}

	/**
	 * Built once and cached; later calls reuse it but still set state 6. Two blank lines pad the
	 * top and bottom of the text, as in the other list screens.
	 */
	public final ListScreen getHelpScreen() {
		setScreenState((byte) 6);
		if (self.helpScreen == null) {
			Vector v = new Vector();
			v.addElement("");
			v.addElement("");
			v.addElement("16773120|      五子棋游戏帮助   ");
			v.addElement("");
			v.addElement("16773120|[游戏玩法]");
			v.addElement("游标:");
			v.addElement("用上下左右键移动");
			v.addElement("落子:");
			v.addElement("选定落子位置后,按'确认'");
			v.addElement("求和:");
			v.addElement("按'选项'选择'求和'");
			v.addElement("认输:");
			v.addElement("按'选项'选择'认输'");
			v.addElement("聊天:");
			v.addElement("按'选项'选择'聊天'");
			v.addElement("查看玩家信息:");
			v.addElement("按'选项'选择'玩家信息'");
			v.addElement("    ");
			v.addElement("16773120|[等级介绍]");
			v.addElement("草  寇  <0");
			v.addElement("士  兵  0~99");
			v.addElement("衙  役  100~449");
			v.addElement("县  丞  500~999");
			v.addElement("都  尉  1000~1999");
			v.addElement("校  尉  2000~2999");
			v.addElement("参  将  3000~4499");
			v.addElement("副  将  4500~5999");
			v.addElement("常  侍  6000~7999");
			v.addElement("中郎将  8000~9999");
			v.addElement("巡  抚  10000~12999");
			v.addElement("太  守  13000~15999");
			v.addElement("刺  史  16000~19999");
			v.addElement("总  督  20000~24999");
			v.addElement("将  军  25000~29999");
			v.addElement("丞  相  30000~39999");
			v.addElement("大将军  40000~99999");
			v.addElement("帝  王  >100000");
			v.addElement("");
			v.addElement("");
			self.helpScreen = new ListScreen(self, self.screens, "\u6E38\u620F\u5E2E\u52A9", v);
			self.helpScreen.applySoftKeys("null", "\u8FD4\u56DE");
			self.helpScreen.listener = (this.midlet);
		}

		return self.helpScreen;
	}

	/**
	 * Cached like the help screen; the version line reads appVersion once, when the screen is
	 * first built.
	 */
	public final ListScreen getAboutScreen() {
		setScreenState((byte) 6);
		if (self.aboutScreen == null) {
			Vector v = new Vector();
			v.addElement("");
			v.addElement("");
			v.addElement("蛙蛙联网五子棋");
			v.addElement("");
			v.addElement("软件商：示例科技");
			v.addElement("版本: " + self.appVersion);
			v.addElement("客服电话:");
			v.addElement(" 000-00000000");
			v.addElement("网址:");
			v.addElement(" www.gomoku-site.example");
			v.addElement("邮箱:");
			v.addElement(" cs@gameserver.example");
			v.addElement("");
			v.addElement("");
			self.aboutScreen = new ListScreen(self, self.screens, "\u5173    \u4E8E", v);
			self.aboutScreen.applySoftKeys("null", "\u8FD4\u56DE");
			self.aboutScreen.listener = (this.midlet);
		}
		return self.aboutScreen;
	}

	/**
	 * Rebuilt on every call from the current profiles, so the figures are current each time.
	 * getOpponentPlayer makes an empty profile when no opponent is known. Gender 1 gives one label
	 * and any other value the other. The rank title comes from getLevelIndex of the score; for
	 * example, a score of 150 gives index 2.
	 */
	public final ListScreen buildPlayerInfoScreen() {
		setScreenState((byte) 10);
		clearPlayerInfoScreen();
		Vector v = new Vector();
		v.addElement("");
		v.addElement("");
		v.addElement("本家");
		v.addElement("别名: " + self.getMyPlayer().getAlias());
		if (self.getMyPlayer().gender == 1) {
			v.addElement("性别: 男");
		} else {
			v.addElement("性别: 女");
		}
		v.addElement("等级: " + self.getMyPlayer().getRankTitle(self,
				getLevelIndex(self.getMyPlayer().score)));
		if (!wealthMode.equals("1")) {
			v.addElement("255|积分: " + self.getMyPlayer().score + " ");
		} else {
			v.addElement("255|财富: " + self.getMyPlayer().getWealth() + " ");
		}
		v.addElement("胜局: " + self.getMyPlayer().getWins());
		v.addElement("平局: " + self.getMyPlayer().getDraws());
		v.addElement("断线: " + self.getMyPlayer().getDisconnects());
		v.addElement("总局: " + self.getMyPlayer().getTotalGames());
		v.addElement(" --------------------");
		v.addElement("对家");
		v.addElement("别名: " + self.getOpponentPlayer().getAlias());
		if (self.getOpponentPlayer().gender == 1) {
			v.addElement("性别: 男");
		} else {
			v.addElement("性别: 女");
		}
		v.addElement("等级: " + self.getOpponentPlayer().getRankTitle(self,
				getLevelIndex(self.getOpponentPlayer().score)));
		if (!wealthMode.equals("1")) {
			v.addElement("255|积分: " + self.getOpponentPlayer().score + " ");
		} else {
			v.addElement("255|财富: " + self.getOpponentPlayer().getWealth() + " ");
		}
		v.addElement("胜局: " + self.getOpponentPlayer().getWins());
		v.addElement("平局: " + self.getOpponentPlayer().getDraws());
		v.addElement("断线: " + self.getOpponentPlayer().getDisconnects());
		v.addElement("总局: " + self.getOpponentPlayer().getTotalGames());
		v.addElement("");
		v.addElement("");
		self.playerInfoScreen = new ListScreen(self, self.screens, "玩家信息", v);
		self.playerInfoScreen.applySoftKeys("null", "返回");
		self.playerInfoScreen.listener = (this.midlet);
		return self.playerInfoScreen;
	}

	/**
	 * Drops the reference only; nothing is released.
	 */
	public final void clearPlayerInfoScreen() {
		if (self.playerInfoScreen != null) {
			playerInfoScreen = null;
		}
	}

	/**
	 * Cached: once built, later calls return the same totals until clearScoreScreen runs, which
	 * onNewGame and resetToLobby do. Each name is matched against my stored name to choose between
	 * my alias and the opponent's. The totals are parsed for the rank, so a non-numeric total
	 * throws NumberFormatException; firstTotal "1200" gives level index 4.
	 */
	public final MenuScreen getScoreScreen(String firstPlayerName, String firstGain, String firstTotal,
			String param4, String secondPlayerName, String secondGain, String secondTotal, String param8) {
		setScreenState((byte) 11);
		if (self.scoreScreen == null) {
			String[] lines = new String[11];
			lines[0] = "        成 绩 榜";
			if (firstPlayerName.equals(self.getMyPlayer().getName())) {
				lines[1] = self.getMyPlayer().getAlias();
			} else {
				lines[1] = self.getOpponentPlayer().getAlias();
			}
			lines[2] = "等    级: " + self.getMyPlayer().getRankTitle(self,
					getLevelIndex(Integer.parseInt(firstTotal)));
			// Tests endsWith("1"), while buildPlayerInfoScreen tests equals("1"); for "1" both
			// choose wealth.
			if (!self.wealthMode.endsWith("1")) {
				// Only the first player's gain gets a leading plus sign.
				lines[3] = "本局得分: +" + firstGain;
				lines[4] = "总 积 分: " + firstTotal;
			} else {
				lines[3] = "本局财富: +" + firstGain;
				lines[4] = "总 财 富: " + firstTotal;
			}
			lines[5] = "";
			if (secondPlayerName.equals(self.getMyPlayer().getName())) {
				lines[6] = self.getMyPlayer().getAlias();
			} else {
				lines[6] = self.getOpponentPlayer().getAlias();
			}
			lines[7] = "等    级: " + self.getMyPlayer().getRankTitle(self,
					getLevelIndex(Integer.parseInt(secondTotal)));
			if (!self.wealthMode.endsWith("1")) {
				lines[8] = "本局得分: " + secondGain;
				lines[9] = "总 积 分: " + secondTotal;
			} else {
				lines[8] = "本局财富: " + secondGain;
				lines[9] = "总 财 富: " + secondTotal;
			}
			lines[10] = "";
			self.scoreScreen = new MenuScreen(self, self.screens, lines, false, "left");
			self.scoreScreen.applySoftKeys("继续", "返回");
			self.scoreScreen.listener = (this.midlet);
		}
		return self.scoreScreen;
	}

	/**
	 * Closes the connection and waits two seconds before telling the midlet to destroy itself. An
	 * exception from either step is swallowed, so notifyDestroyed is still reached.
	 */
	public final void exitGame() {
		try {
			self.closeConnection();
			Thread.sleep(2000L);
		} catch (Exception e) {
		}
		self.midlet.notifyDestroyed();
	}

	/**
	 * Drops the opponent, the message screen and the board. It sets the sound label from the
	 * current soundOff before showing the main menu, so a menu built from menuItems carries the
	 * latest setting.
	 */
	public final void backToMainMenu() {
		opponentPlayer = null;
		messageScreen = null;
		clearGomokuScreen();
		System.gc();
		if (getMyPlayer().soundOff == 0) {
			menuItems[3] = "关闭声音";
		} else {
			menuItems[3] = "打开声音";
		}
		self.screens.switchTo(getMainMenu());
	}

	/**
	 * Always builds a new screen with the stored name and password and sets state 21;
	 * onLoginResult reaches it after a registration.
	 */
	public final ListScreen getRegisterSuccessScreen() {
		setScreenState((byte) 21);
		if (self.registerSuccessScreen != null) {
			registerSuccessScreen = null;
		}
		Vector v = new Vector();
		v.addElement("");
		v.addElement("");
		v.addElement("注册成功!");
		v.addElement("您的蛙号是:" + getMyPlayer().getName());
		v.addElement("您的密码是:" + getMyPlayer().getPassword());
		self.registerSuccessScreen = new ListScreen(self, self.screens, "注册成功", v);
		self.registerSuccessScreen.applySoftKeys("确定", "返回");
		self.registerSuccessScreen.listener = (this.midlet);
		return self.registerSuccessScreen;
	}

	/**
	 * The int is narrowed to a byte, so 200 becomes -56; values from -128 to 127 survive
	 * unchanged.
	 */
	public final void setPendingAction(int action) {
		pendingAction = (byte) action;
	}

	/**
	 * Fixed layout metrics; each getter here returns a constant.
	 */
	public final int getMenuLeftMargin() {
		return 6;
	}

	public final int getMenuLineSpacing() {
		return 7;
	}

	public final int getMenuBorderWidth() {
		return 2;
	}

	public final int getListLeftMargin() {
		return 5;
	}

	public final int getListLineSpacing() {
		return 1;
	}

	public final int getListTopMargin() {
		return 6;
	}

	/**
	 * These return MIDP Canvas game-action constants, not raw key codes.
	 */
	public final int getUpAction() {
		return Canvas.UP;
	}

	public final int getLeftAction() {
		return Canvas.LEFT;
	}

	public final int getRightAction() {
		return Canvas.RIGHT;
	}

	/** The left soft key, compared with Math.abs of the key code. */
	public final int getLeftSoftKey() {
		return 6;
	}

	/** The right soft key, compared with Math.abs of the key code. */
	public final int getRightSoftKey() {
		return 7;
	}

	public final int getDownAction() {
		return Canvas.DOWN;
	}

	public final int getFireAction() {
		return Canvas.FIRE;
	}

	public final int getArrowWidth() {
		return 8;
	}

	public final int getArrowHeight() {
		return 8;
	}

	/**
	 * Always makes a new screen and drops the previous one; screenState is left unchanged.
	 */
	public final SplashScreen getMessageScreen(String msg) {
		if (self.messageScreen != null) {
			messageScreen = null;
		}
		self.messageScreen = new SplashScreen(self, self.screens, msg);
		return self.messageScreen;
	}

	/**
	 * Rebuilt on each call from the given lines and soft-key labels. It does not touch
	 * screenState, so callers such as onNextAction set the state themselves.
	 */
	public final ListScreen getPromptScreen(Vector promptMessages, String promptText1, String promptText2) {
		if (self.promptScreen != null) {
			promptScreen = null;
		}
		self.promptScreen = new ListScreen(self, self.screens, "提示", promptMessages);
		self.promptScreen.applySoftKeys(promptText1, promptText2);
		self.promptScreen.listener = (this.midlet);
		return self.promptScreen;
	}

	/**
	 * Entering the main menu drops the loading screen and sets state 0; the menu itself is built
	 * once from menuItems and reused.
	 */
	public final MenuScreen getMainMenu() {
		self.loadingScreen = null;
		setScreenState((byte) 0);
		if (self.mainMenu == null) {
			self.mainMenu = new MenuScreen(self, self.screens, self.menuItems, true, "middle");
			self.mainMenu.applySoftKeys("确定", "退出");
			self.mainMenu.listener = (this.midlet);
		}
		return self.mainMenu;
	}

	public final void clearMainMenu() {
		if (self.mainMenu != null) {
			mainMenu = null;
		}
	}

	/**
	 * Writes the label and pushes the whole array to the cached main menu, so getMainMenu has to
	 * have run first. index must lie between 0 and 5.
	 */
	public final void setMenuItem(int index, String text) {
		self.menuItems[index] = text;
		self.mainMenu.setItems(self.menuItems);
	}

	/**
	 * Cached; state 5 is set on every call.
	 */
	public final MenuScreen getPersonalMenu() {
		setScreenState((byte) 5);
		if (self.personalMenu == null) {
			self.personalMenu = new MenuScreen(self, self.screens, self.personalItems, true, "middle");
			self.personalMenu.applySoftKeys("确定", "返回");
			self.personalMenu.listener = self.midlet;
		}
		return self.personalMenu;
	}

	public final void clearPersonalMenu() {
		if (self.personalMenu != null) {
			personalMenu = null;
		}
	}

	/**
	 * Cached; state 7 is set on every call.
	 */
	public final GenderScreen getGenderScreen() {
		setScreenState((byte) 7);
		if (self.genderScreen == null) {
			self.genderScreen = new GenderScreen(self, self.screens);
			self.genderScreen.applySoftKeys("确定", "取消");
			self.genderScreen.listener = self.midlet;
		}
		return self.genderScreen;
	}

	/**
	 * Cached and acts as its own listener; unlike the other getters it leaves screenState
	 * untouched.
	 */
	public final AliasScreen getProfileEditScreen() {
		if (self.profileEditScreen == null) {
			self.profileEditScreen = new AliasScreen(self, self.screens);
			self.profileEditScreen.applySoftKeys("自编信息", "取消");
			self.profileEditScreen.listener = self.profileEditScreen;
		}
		return self.profileEditScreen;
	}

	public final void clearProfileEditScreen() {
		if (self.profileEditScreen != null) {
			profileEditScreen = null;
		}
	}

	/**
	 * Cached, so the name and password shown are those present when it was first built, until
	 * resetScreens drops it.
	 */
	public final ListScreen getPersonalInfoScreen() {
		setScreenState((byte) 8);
		if (self.personalInfoScreen == null) {
			Vector v = new Vector();
			v.addElement("");
			v.addElement("");
			v.addElement("您的蛙号:" + getMyPlayer().getName());
			v.addElement("您的密码:" + getMyPlayer().getPassword());
			v.addElement("");
			v.addElement("请保管好密码,以便在其");
			v.addElement("它个性化服务中使用!");
			v.addElement("修改密码请登录:");
			v.addElement("wap.gomoku-site.example");
			v.addElement("");
			self.personalInfoScreen = new ListScreen(self, self.screens, "\u4E2A\u4EBA\u4FE1\u606F", v);
			self.personalInfoScreen.applySoftKeys("null", "\u8FD4\u56DE");
			self.personalInfoScreen.listener = (this.midlet);
		}
		return self.personalInfoScreen;
	}

	/**
	 * resetScreens does not clear roomMenu. When the menu is reused, the screen state is left
	 * unchanged. roomItems must be set beforehand by onRoomList.
	 */
	public final MenuScreen getRoomSelectMenu() {
		// Each entry first drops the cached main-menu and personal-area screens.
		resetScreens();
		if (self.roomMenu == null) {
			setScreenState((byte) 1);
			self.roomMenu = new MenuScreen(self, self.screens, self.roomItems, true, "left");
			self.roomMenu.applySoftKeys("\u8FDB\u5165", "\u623F\u95F4\u4FE1\u606F");
			self.roomMenu.listener = (this.midlet);
		}
		return self.roomMenu;
	}

	public final void clearRoomSelectMenu() {
		if (self.roomMenu != null) {
			roomMenu = null;
		}
	}

	/**
	 * Always rebuilt, and sets state 12, which onNak uses to return to the room list.
	 */
	public final ListScreen getRoomInfoScreen(String roomName, String description) {
		setScreenState((byte) 12);
		if (self.roomInfoScreen != null) {
			roomInfoScreen = null;
		}
		Vector v = new Vector();
		int line_num;
		v.addElement("");
		v.addElement("");
		// ten characters per line
		if (description.length() % 10 != 0) {
			line_num = description.length() / 10 + 1;
		} else {
			line_num = description.length() / 10;
		}
		// With 23 characters this gives 3 lines covering 0-10, 10-20 and 20-23. With 20 characters
		// it gives exactly 2. An empty description adds no lines, leaving only the padding.
		for (int i = 0; i < line_num; i++) {
			if (description.length() > 10 * (i + 1)) {
				v.addElement(description.substring(10 * i, 10 * (i + 1)));
			} else {
				v.addElement(description.substring(10 * i, description.length()));
			}
		}
		self.roomInfoScreen = new ListScreen(self, self.screens, "\u623F\u95F4\u4FE1\u606F", v);
		self.roomInfoScreen.applySoftKeys("\u8FDB\u5165", "\u8FD4\u56DE");
		self.roomInfoScreen.listener = (this.midlet);
		return self.roomInfoScreen;
	}

	public final void clearRoomInfoScreen() {
		if (self.roomInfoScreen != null) {
			self.roomInfoScreen = null;
		}
	}

	/**
	 * Drops the cached room menu, so returning to room selection rebuilds it from roomItems. It
	 * sets state 2 on every call, so handlers that call this while in state 16 set 16 again
	 * afterwards.
	 */
	public final GameScreen getLobbyScreen() {
		clearRoomSelectMenu();
		setScreenState((byte) 2);
		if (self.lobbyScreen == null) {
			self.lobbyScreen = new GameScreen(self, self.screens);
			self.lobbyScreen.applySoftKeys("\u5750\u4E0B", "\u6362\u623F\u95F4");
			self.lobbyScreen.listener = (this.midlet);
		}
		return self.lobbyScreen;
	}

	/**
	 * dispose runs before the reference is dropped, unlike the plain clear methods.
	 */
	public final void clearLobbyScreen() {
		if (self.lobbyScreen != null) {
			self.lobbyScreen.dispose();
			self.lobbyScreen = null;
		}
	}

	/**
	 * Clears the lobby, score, chat, room info and prompt screens; onGameStart calls it after
	 * showing the message screen.
	 */
	public final void resetToLobby() {
		clearLobbyScreen();
		clearScoreScreen();
		clearChatScreen();
		clearRoomInfoScreen();
		self.promptScreen = null;
		System.gc();
	}

	/**
	 * Drops the message screen and sets state 3. The board is built once per game and handles its
	 * own keys.
	 */
	public final GomokuScreen getGomokuScreen() {
		self.messageScreen = null;
		setScreenState((byte) 3);
		if (self.gomokuScreen == null) {
			self.gomokuScreen = new GomokuScreen(self, self.screens);
			self.gomokuScreen.listener = self.gomokuScreen;
		}
		return self.gomokuScreen;
	}

	/**
	 * release runs before the board is dropped; backToMainMenu and onGameOver both end the board
	 * this way.
	 */
	public final void clearGomokuScreen() {
		if (self.gomokuScreen != null) {
			self.gomokuScreen.release();
			self.gomokuScreen = null;
		}
	}

	/**
	 * Walks the thresholds in order and returns the first band whose bound the score is below. -5
	 * gives 0, 98 gives 1, 99 gives 2, 4499 gives 6, 4500 gives 7, and 99999 or more gives 17. The
	 * index is passed to getRankTitle on PlayerProfile.
	 */
	public final int getLevelIndex(long score) {
		int levelIndex = 0;
		if (score < 0L) {
			levelIndex = 0;
		} else if (score < 99L) {
			levelIndex = 1;
		} else if (score < 499L) {
			levelIndex = 2;
		} else if (score < 999L) {
			levelIndex = 3;
		} else if (score < 1999L) {
			levelIndex = 4;
		} else if (score < 2999L) {
			levelIndex = 5;
		} else if (score < 4500L) {
			levelIndex = 6;
		} else if (score < 5999L) {
			levelIndex = 7;
		} else if (score < 7999L) {
			levelIndex = 8;
		} else if (score < 9999L) {
			levelIndex = 9;
		} else if (score < 12999L) {
			levelIndex = 10;
		} else if (score < 15999L) {
			levelIndex = 11;
		} else if (score < 19999L) {
			levelIndex = 12;
		} else if (score < 24999L) {
			levelIndex = 13;
		} else if (score < 29999L) {
			levelIndex = 14;
		} else if (score < 39999L) {
			levelIndex = 15;
		} else if (score < 99999L) {
			levelIndex = 16;
		} else {
			levelIndex = 17;
		}
		return levelIndex;
	}

	public final void clearScoreScreen() {
		if (self.scoreScreen != null) {
			scoreScreen = null;
		}
	}

	/**
	 * Always a new screen, loaded with the stored history each time, and it handles its own
	 * commands.
	 */
	public final ChatScreen getChatScreen() {
		chatScreen = null;
		String[] chatHistory = loadChatHistory();
		self.chatScreen = new ChatScreen(self, self.screens, self.chatTemplates, chatHistory);
		self.chatScreen.applySoftKeys("\u786E\u5B9A", "\u9009\u9879");
		self.chatScreen.listener = (self.chatScreen);
		return self.chatScreen;
	}

	public final void clearChatScreen() {
		if (self.chatScreen != null) {
			chatScreen = null;
		}
	}

	/**
	 * Picks a message for the numeric code: codes 1 and 4 share one text and 6 and 7 another,
	 * while 3, 5 and every unlisted value fall to the default. The message goes to showDialog,
	 * which offers retry and return.
	 */
	public final void showErrorByCode(int code) {
		String errorMsg;
		switch (code) {
		case 1:
			errorMsg = "\u7F51\u7EDC\u7E41\u5FD9,\u8BF7\u7A0D\u540E\u518D\u8BD5!";
			break;
		case 2:
			errorMsg = "无法取得手机号码,请稍后重新尝试!";
			break;
		case 4:
			errorMsg = "\u7F51\u7EDC\u7E41\u5FD9,\u8BF7\u7A0D\u540E\u518D\u8BD5!";
			break;
		case 6:
		case 7:
			errorMsg = "\u7528\u6237\u540D\u6216\u8005\u5BC6\u7801\u6709\u8BEF!";
			break;
		case 8:
			errorMsg = "对唔住,你重未登记星海手机网上游戏月费计划,请致电*00000000登记.";
			break;
		default:
			errorMsg = " 发生不可知错误!";
		}
		showDialog("\u9519\u8BEF", errorMsg);
	}

	/**
	 * Shows the text on a plain Form whose single command exits the game through commandAction.
	 */
	public final void showMessageForm(String title, String msg) {
		Form f = new Form(title);
		StringItem msgItem = new StringItem("", "");
		msgItem.setText(msg);
		f.append(msgItem);
		f.addCommand(this.exitCommandAlt);
		f.setCommandListener(this);
		self.display.setCurrent(f);
	}

	/**
	 * commandAction handles both commands; retry chooses between the registration and login forms
	 * from loginState.
	 */
	public final void showDialog(String title, String msg) {
		Form f = new Form(title);
		f.append(new StringItem("", msg));
		f.addCommand(this.retryCommand);
		f.addCommand(this.returnCommand);
		f.setCommandListener(this);
		self.display.setCurrent(f);
	}

	/**
	 * Centers a padded box around the text, raised by half of offsetY. Take a 128-pixel screen, a
	 * text 60 wide and a font 12 high: boxWidth is 68 and boxX is 30. boxHeight is 20, and boxY is
	 * 54 when offsetY is 0, or 44 when offsetY is 20.
	 */
	public final void drawTip(Graphics g, String text, int offsetY) {
		int boxX = (self.screens.getWidth()
				- (Util.stringWidth(text, self.getFont()) + 8))
				/ 2;
		int boxY = (self.screens.getHeight()
				- self.getFont().getHeight() - 8 - offsetY)
				/ 2;
		int boxWidth = Util.stringWidth(text, self.getFont()) + 8;
		int boxHeight = self.getFont().getHeight() + 8;

		// Draws a filled box, a one-pixel inner border and an outer border, then the text inset by
		// four; MIDP treats anchor 0 as top-left.
		g.setColor(0xFFFF00);
		g.fillRect(boxX, boxY, boxWidth, boxHeight);
		g.setColor(0xFFFFFF);
		g.drawRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
		g.setColor(0x000000);
		g.drawRect(boxX, boxY, boxWidth, boxHeight);
		g.drawString(text, boxX + 4, boxY + 4, 0);
	}

	public final Font getFont() {
		return font;
	}

	public final int getClientCode() {
		return clientCode;
	}

	public final void setClientCode(int code) {
		clientCode = code;
	}

	/**
	 * Always copies the old state, even when the new one equals it, so calling with 16 twice
	 * leaves previousScreenState at 16. Handlers that stay in 16 therefore call a getter such as
	 * getLobbyScreen, which sets 2, and then set 16 again, leaving 2 as the remembered screen.
	 */
	public final void setScreenState(byte state) {
		self.previousScreenState = self.screenState;
		self.screenState = state;
	}

	/**
	 * playerNames must already hold an array long enough for index.
	 */
	public final void setPlayerName(int index, String name) {
		self.playerNames[index] = name;
	}

	public final void clearRoomItems() {
		if (self.roomItems != null) {
			roomItems = null;
		}
	}

	/**
	 * Built once and kept by closeConnection, so a reconnect registers the same command names on
	 * the same router again.
	 */
	public final CommandRouter getProtocol() {
		if (self.protocol == null) {
			self.protocol = new CommandRouter();
		}
		return self.protocol;
	}

	/**
	 * The first call loads the profile from the record store; later calls return the same object,
	 * which the handlers update in place.
	 */
	public final PlayerProfile getMyPlayer() {
		if (self.myPlayer == null) {
			self.myPlayer = new PlayerProfile();
			self.myPlayer = loadPlayerRecord();
		}
		return self.myPlayer;
	}

	public final PlayerProfile getOpponentPlayer() {
		if (self.opponentPlayer == null) {
			self.opponentPlayer = new PlayerProfile();
		}
		return self.opponentPlayer;
	}

	/**
	 * Reads the first record of "firrs", creating the store if it is missing. A record longer than
	 * three characters is split on "||". Exactly six fields fill gender, soundOff, name, password,
	 * remark and the unescaped alias; any other count gives blank defaults. An empty store or
	 * short record returns a fresh profile. A non-numeric gender or sound field stops the fill
	 * partway, and the exception is swallowed.
	 */
	public final PlayerProfile loadPlayerRecord() {
		PlayerProfile player = new PlayerProfile();
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("firrs", true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			String recordData = null;
			if ((re.hasNextElement())
					&& ((recordData = new String(re
							.nextRecord())).length() > 3)) {
				String[] fields = Util.split(recordData, "||");
				if (fields.length == 6) {
					player.gender = Integer.parseInt(fields[0]);
					player.soundOff = Integer.parseInt(fields[1]);
					player.name = fields[2];
					player.password = fields[3];
					player.remark = fields[4];
					player.alias = Util.unescapeUnicode(fields[5]);
				} else {
					player.alias = "";
					player.gender = 0;
					player.soundOff = 0;
					player.name = "";
					player.password = "";
					player.remark = "";
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return player;
	}

	/**
	 * Writes the same six "||"-joined fields: the first save adds a record, and later saves
	 * overwrite the first enumerated one. The alias is trimmed and escaped before storage. Every
	 * failure is swallowed, and the result is 0 in every case.
	 */
	public final int savePlayerRecord(PlayerProfile player) {
		RecordStore rs;
		int result = 0;

		String alias = Util.escapeBackslashes(Util
				.escapeUnicode(player.getAlias().trim()));
		String gender = Integer.toString(player.gender);
		String soundOff = Integer.toString(player.soundOff);
		String remark = player.remark;

		// fields are joined with "||" in the order read back by loadPlayerRecord
		String content = gender + "||" + soundOff + "||" + player.getName()
				+ "||" + player.getPassword() + "||" + remark + "||" + alias;
		rs = null;
		try {
			rs = RecordStore.openRecordStore("firrs", true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(content.getBytes(), 0, content.getBytes().length);
			} else {
				rs.setRecord(re.nextRecordId(), content.getBytes(), 0, content
						.getBytes().length);
			}
		} catch (Exception e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * Returns null when the store is empty or its record has no characters. Otherwise the record
	 * is split on "|", keeping non-empty pieces, and each piece is unescaped. A piece that fails
	 * to unescape is replaced by its index, so the third becomes "2".
	 */
	public final String[] loadChatHistory() {
		String[] chatHistory = null;

		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("firrs_Chat5", true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			String recordData = null;
			if ((re.hasNextElement())
					&& ((recordData = new String(re
							.nextRecord())).length() > 0)) {
				chatHistory = Util.splitNonEmpty(recordData, "|");
				for (int i = 0; i < chatHistory.length; i++) {
					try
					{
						chatHistory[i] = Util.unescapeUnicode(chatHistory[i]);
					} catch (Exception e) {
						chatHistory[i] = i+"";
					}
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return chatHistory;
	}

	/**
	 * Stores the new message first, followed by earlier lines from chatHistory, each ending in
	 * "|". A blank message saves nothing, and a one-character message is padded with a space, so
	 * "a" becomes "a ".
	 */
	public final void saveChatHistory(String newMessage, String[] chatHistory) {
		if (newMessage != null) {
			newMessage = newMessage.trim();
			if (newMessage.length() == 0)
				return;
			if (newMessage.length() == 1)
				newMessage = newMessage + " ";
		}
		String content = Util.escapeBackslashes(Util
				.escapeUnicode(newMessage));
		if (chatHistory != null) {
			content = content + "|";
			// keeps the new message plus at most four older ones
			final int maxHistory = 5;
			// With 3 older lines all 3 are kept; with 5 or more only the first 4 are, giving at
			// most five stored entries.
			final int historySize = (chatHistory.length < maxHistory) ? chatHistory.length
					: maxHistory - 1;
			for (int i = 0; i < historySize; i++) {
				content = content
						+ Util
								.escapeBackslashes(Util
										.escapeUnicode(chatHistory[i]))
						+ "|";
			}
		}
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("firrs_Chat5", true);
			RecordEnumeration re = rs.enumerateRecords(null, null,
					false);
			// Keeps a single record: added on the first save and overwritten afterwards.
			if (rs.getNumRecords() == 0)
				rs.addRecord(content.getBytes(), 0, content.length());
			else
				rs.setRecord(re.nextRecordId(), content.getBytes(), 0,
						content.length());
		} catch (Exception ignored) {
		} finally {
			if (rs != null)
				try {
					rs.closeRecordStore();
				} catch (Exception ignored) {
				}
		}
	}

	/**
	 * Copies the login reply into my profile and saves it, then picks the next screen. A failing
	 * parse skips the rest of the profile update, but the screen choice below still runs.
	 */
	public final void onLoginResult(String playerName, String encodedAlias,
			String gender, String param4, String param5,
			String param6, String score, String param8,
			String wealth, String wins, String draws,
			String disconnects, String totalGames, String param14,
			String param15, String param16, String remark) {
		self.gameStarted = true;
		try {
			if (param16 != null) {
				Util.unescapeUnicode(param16);
			}
			self.getMyPlayer();
			// The parsed value is discarded, yet a non-numeric param8 still throws here and skips
			// every assignment after it.
			Integer.parseInt(param8);
			self.getMyPlayer().score = Integer.parseInt(score);
			self.getMyPlayer().name = playerName;
			self.getMyPlayer().alias = Util.unescapeUnicode(encodedAlias);
			self.getMyPlayer().gender = Integer.parseInt(gender);
			self.getMyPlayer().remark = remark;
			self.getMyPlayer().draws = draws;
			self.getMyPlayer().wins = wins;
			self.getMyPlayer().disconnects = disconnects;
			self.getMyPlayer().wealth = wealth;
			self.getMyPlayer().totalGames = totalGames;
			self.savePlayerRecord(self.getMyPlayer());
		} catch (Exception ignored) {
		}
		// In state 16 the chosen screen is shown with showFallback, and nothing is shown for
		// "START". loginState then becomes "LOGIN" and state 16 is set again, since the getters
		// here changed it.
		if (self.screenState == 16) {
			if (self.loginState.equals("REGISTER")) {
				self.screens.showFallback(self.getRegisterSuccessScreen());
			} else if (!self.loginState.equals("START")) {
				if (self.loginState.equals("SETUP")) {
					self.screens.showFallback(self.buildPlayerInfoScreen());
				} else {
					self.screens.showFallback(self.getMainMenu());
				}
			}
			self.loginState = "LOGIN";
			self.setScreenState((byte) 16);
			return;
		}
		// Outside state 16, registration shows the success screen, "SETUP" shows the personal
		// menu, and "START" or any other value shows nothing.
		if (self.loginState.equals("REGISTER")) {
			self.screens.switchTo(self.getRegisterSuccessScreen());
			return;
		}
		if (self.loginState.equals("START")) {
			return;
		}
		if (self.loginState.equals("SETUP")) {
			self.screens.switchTo(self.getPersonalMenu());
		}
	}

	/**
	 * Whichever of the two names matches the stored player fills myPlayer, and the other fills the
	 * opponent. seat records position 1 or 2. If neither name matches, nothing changes.
	 */
	public final void onPlayerInfo(String firstName, String firstAlias,
			String firstGender, String firstParam4, String firstScore,
			String firstParam6, String firstWealth, String firstWins,
			String firstDraws, String firstDisconnects, String firstTotalGames,
			String secondName, String secondAlias, String secondGender,
			String secondParam4, String secondScore, String secondParam6,
			String secondWealth, String secondWins, String secondDraws,
			String secondDisconnects, String secondTotalGames) {
		// There is no try block here: a non-numeric score, gender or param6 propagates to the
		// caller after some fields are already written.
		if (firstName.equals(self.getMyPlayer().name)) {
			self.getMyPlayer().seat = 1;
			self.getMyPlayer().score = Integer.parseInt(firstScore);
			self.getMyPlayer().draws = firstDraws;
			self.getMyPlayer().wins = firstWins;
			self.getMyPlayer().totalGames = firstTotalGames;
			self.getMyPlayer().disconnects = firstDisconnects;
			self.getMyPlayer().wealth = firstWealth;

			self.getOpponentPlayer().name = secondName;
			self.getOpponentPlayer().alias = Util.unescapeUnicode(secondAlias);
			self.getOpponentPlayer().gender = Integer.parseInt(secondGender);
			self.getOpponentPlayer();
			Integer.parseInt(secondParam6);
			self.getOpponentPlayer().seat = 2;
			self.getOpponentPlayer().score = Integer.parseInt(secondScore);
			self.getOpponentPlayer().draws = secondDraws;
			self.getOpponentPlayer().wins = secondWins;
			self.getOpponentPlayer().totalGames = secondTotalGames;
			self.getOpponentPlayer().disconnects = secondDisconnects;
			self.getOpponentPlayer().wealth = secondWealth;
			return;
		}
		if (secondName.equals(self.getMyPlayer().name)) {
			self.getMyPlayer().seat = 2;
			self.getMyPlayer().score = Integer.parseInt(secondScore);
			self.getMyPlayer().draws = secondDraws;
			self.getMyPlayer().wins = secondWins;
			self.getMyPlayer().totalGames = secondTotalGames;
			self.getMyPlayer().disconnects = secondDisconnects;
			self.getMyPlayer().wealth = secondWealth;

			self.getOpponentPlayer().name = firstName;
			self.getOpponentPlayer().alias = Util.unescapeUnicode(firstAlias);
			self.getOpponentPlayer().gender = Integer.parseInt(firstGender);
			self.getOpponentPlayer();
			Integer.parseInt(firstParam6);
			self.getOpponentPlayer().seat = 1;
			self.getOpponentPlayer().score = Integer.parseInt(firstScore);
			self.getOpponentPlayer().draws = firstDraws;
			self.getOpponentPlayer().wins = firstWins;
			self.getOpponentPlayer().totalGames = firstTotalGames;
			self.getOpponentPlayer().disconnects = firstDisconnects;
			self.getOpponentPlayer().wealth = firstWealth;
		}
	}

	/**
	 * Applies only in the lobby, or in state 16 with the lobby beneath. When selfName is my stored
	 * name, that seat becomes my seat; the lobby then shows playerName in the seat.
	 */
	public final void onRoomUpdate(
			String seat,
			String playerName,
			String selfName,
			String selfTitle,
			String selfDrawCount,
			String selfWinCount,
			String selfLoseCount,
			String selfAlias) {
		if ((self.screenState != 2)
				&& ((self.screenState != 16) || (self.previousScreenState != 2)))
			return;
		if (selfName != null && selfName.equals(self.getMyPlayer().name)) {
			self.getMyPlayer().seat = Integer.parseInt(seat);
		}
		// getLobbyScreen sets state 2 and remembers 16, so 16 is set again. previousScreenState
		// ends at 2, and later updates still pass the guard above.
		if (self.screenState == 16) {
			self.getLobbyScreen().updateSeatName(seat, playerName);
			self.setScreenState((byte) 16);
		} else {
			self.getLobbyScreen().updateSeatName(seat, playerName);
		}
	}

	/**
	 * In the room list, room info or state 16, the tables are stored and the lobby is shown, with
	 * state 16 restored afterwards when it was active. In the lobby, the names and room number are
	 * refreshed, and a pending leave resets the seats and the soft keys. Other states ignore the
	 * message.
	 */
	public final void onRoomPlayers(
			String roomId,
			String wealthMode,
			String[] tables) {
		if ((self.screenState != 1)
				&& (self.screenState != 12)
				&& (self.screenState != 16)) {
			if (self.screenState == 2) {
				self.playerNames = tables;
				self.getMyPlayer().room = Integer.parseInt(roomId);
				if (self.getLobbyScreen().leaving) {
					self.getLobbyScreen().clearSeats();
					self.getLobbyScreen().leaving = false;
					self.getLobbyScreen().seated = false;
					self.getLobbyScreen().refreshSeats();
					self.getLobbyScreen().applySoftKeys("\u5750\u4E0B", "\u6362\u623F\u95F4");
				}
				self.screens.repaint();
			}
			return;
		}
		self.playerNames = tables;
		if (self.screenState == 16) {
			screens.showFallback(self.getLobbyScreen());
			self.setScreenState((byte) 16);
		} else {
			screens.switchTo(self.getLobbyScreen());
		}
	}

	public final void onNak(
			String errorCode,
			String param2,
			String param3) {
		// The error dialog is shown only from the loading screen, the main menu, or state 16 or 13
		// over the loading screen. Every other case is handled as a rejected request on the
		// current screen.
		if (((self.screenState != 9)
				&& (self.screenState != 0)
				&& ((self.previousScreenState != 9) || (
						(self.screenState != 16)
								&& (self.screenState != 13))))) {
			// This branch covers the room info and lobby screens; the room list, directly or under
			// 16 or 13, goes to the reset after it.
			if (((self.screenState != 1) && (
					(self.previousScreenState != 1)
							|| (
									(self.screenState != 16)
											&&
											(self.screenState != 13))))) {
				// From room info, go back to the room list, reset and redraw it, then drop the
				// info screen.
				if (self.screenState == 12) {
					self.screens.switchTo(self.getRoomSelectMenu());
					self.getRoomSelectMenu().resetState();
					self.getRoomSelectMenu().refresh();
					self.clearRoomInfoScreen();
					return;
				}
				// In the lobby, a pending leave just clears its flag. Otherwise the lobby is
				// brought back if state 16 covered it, flashes the failure and clears its seats.
				if ((self.screenState == 2) || ((self.previousScreenState == 2) && (
						(self.screenState == 16) || (self.screenState == 13)))) {
					if (self.getLobbyScreen().leaving) {
						self.getLobbyScreen().leaving = false;
						return;
					}
					if (self.screenState == 16) {
						self.screens.switchTo(self.getLobbyScreen());
					}
					self.getLobbyScreen().flashFailure();
					self.getLobbyScreen().clearSeats();
				}
				return;
			}
			// The room list is switched back into view only from state 16; in every case its state
			// is reset and redrawn.
			if (self.screenState == 16) {
				self.screens.switchTo(self.getRoomSelectMenu());
			}
			self.getRoomSelectMenu().resetState();
			self.getRoomSelectMenu().refresh();
			return;
		}
		// errorCode must be numeric; its value selects the message in showErrorByCode.
		self.showErrorByCode(Integer.parseInt(errorCode));
	}

	/**
	 * Stores the wealth mode and client code from the server, shows a wait message and then clears
	 * the lobby-side screens. The message screen is current before resetToLobby disposes the
	 * lobby.
	 */
	public final void onGameStart(
			String param1,
			String wealthMode,
			String param3,
			String clientCode) {
		self.wealthMode = wealthMode;
		self.setClientCode(Integer.parseInt(clientCode));
		self.screens
				.switchTo(self.getMessageScreen("正开始游戏,\n请稍候..."));
		self.resetToLobby();
	}

	/**
	 * Only non-null settings replace the stored ones. The board opens and the old score screen is
	 * dropped, so the next game over builds fresh totals. Any exception is swallowed.
	 */
	public final void onNewGame(
			String blackPlayerName,
			String forbiddenRule,
			String gameMinutes,
			String moveMinutes) {
		try {
			if (blackPlayerName != null) {
				self.blackPlayerName = blackPlayerName;
			}
			if (forbiddenRule != null) {
				self.forbiddenRule = forbiddenRule;
			}
			if (gameMinutes != null) {
				self.gameMinutes = gameMinutes;
			}
			if (moveMinutes != null) {
				self.moveMinutes = moveMinutes;
			}
			self.screens.switchTo(self.getGomokuScreen());
			self.clearScoreScreen();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Acts only in state 3, on the board. The board gets its final data, then the score screen
	 * replaces it and sets state 11, so moves arriving afterwards are ignored. Finally the board
	 * is released.
	 */
	public final void onGameOver(
			String firstPlayerName,
			String firstGain,
			String firstTotal,
			String param4,
			String secondPlayerName,
			String secondGain,
			String secondTotal,
			String param8,
			String param9,
			String[] entries) {
		if (self.screenState == 3) {
			self.getGomokuScreen().onGameOver(firstPlayerName, secondPlayerName, param9, entries);
			self.screens.switchTo(self.getScoreScreen(firstPlayerName, firstGain, firstTotal, param4,
					secondPlayerName, secondGain, secondTotal, param8));
			self.clearGomokuScreen();
		}
	}

	/**
	 * Builds one label per room from five fields each, plus a closing back entry; totalField "2"
	 * gives three labels, from fields 0-4, from fields 5-9, and the back entry. The name comes
	 * from field 0 or 1 unescaped, for gameType 0 or 1, or from field 2 as is. Fields 3 and 4
	 * follow as "(a/b)". Any parse or index error is swallowed after roomItems has been cleared.
	 */
	public final void onRoomList(String totalField, String[] field) {
		clearRoomItems();
		try {
			String[] roomList = new String[Integer.parseInt(totalField) + 1];
			// each entry spans five fields
			for (int i = 0; i < Integer.parseInt(totalField); i++) {
				if (self.gameType == 0) {
					roomList[i] = Util.unescapeUnicode(field[(0 + i * 5)]);
				} else {
					if (self.gameType == 1) {
						roomList[i] = Util.unescapeUnicode(field[(1 + i * 5)]);
					} else {
						roomList[i] = field[(2 + i * 5)];
					}
				}
				roomList[i] = (roomList[i] + "(");
				roomList[i] = (roomList[i]
						+ new String(field[(3 + i * 5)]));
				roomList[i] = (roomList[i] + "/");
				roomList[i] = (roomList[i]
						+ new String(field[(4 + i * 5)]));
				roomList[i] = (roomList[i] + ")");
			}
			roomList[Integer.parseInt(totalField)] = "返回";
			self.roomItems = roomList;
			// The menu is shown in state 16, restoring 16 afterwards, or when loginState is
			// "START". A cached room menu is reused as is, so new roomItems appear only after that
			// menu has been cleared.
			if (self.screenState == 16) {
				screens.showFallback(self.getRoomSelectMenu());
				self.setScreenState((byte) 16);
			} else if (self.loginState.equals("START")) {
				screens.switchTo(self.getRoomSelectMenu());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * roomId must be numeric. It is stored as room before the info screen opens.
	 */
	public final void onRoomDetail(String roomId, String encodedMessage) {

		String message = Util.unescapeUnicode(encodedMessage);
		self.getMyPlayer().room = Integer.parseInt(roomId);
		screens.switchTo(self.getRoomInfoScreen(
						roomId, message));
	}

	/**
	 * Moves are drawn in state 3 or 10 through the gomokuScreen field directly, so no board is
	 * built here. A bad number or a missing board ends in the catch.
	 */
	public final void onMove(
			String param1,
			String playerName,
			String col,
			String row) {
		try {
			if ((self.screenState == 3)
					|| (self.screenState == 10)) {
				self.gomokuScreen.animateMove(
						Integer.parseInt(col), Integer
								.parseInt(row), playerName);
			}
		} catch (Exception ignored) {
		}

	}

	/**
	 * Chat arrives escaped and is unescaped only when the board is showing; in any other state it
	 * is dropped.
	 */
	public final void onChat(String senderName, String message) {
		if (self.screenState == 3) {
			String text = Util.unescapeUnicode(message);
			self.getGomokuScreen().onChat(senderName, text);
		}
	}

	/**
	 * Draw requests, and the replies below, likewise reach the board only in state 3.
	 */
	public final void onAskDraw(String param1, String param2) {
		if (self.screenState == 3)
			self.getGomokuScreen().onAskDraw(param1, param2);
	}

	public final void onDrawReply(String param1, String param2) {
		if (self.screenState == 3)
			self.getGomokuScreen().onDrawReply(param1,
					param2);
	}

	/**
	 * Keeps the table fields for sendCtrl and wraps the message into lines. It then uses param7
	 * and param3 to set the state and pick a prompt.
	 */
	public final void onNextAction(
			String param1,
			String param2,
			String param3,
			String param4,
			String param5,
			String encodedMessage,
			String param7,
			String param8,
			String param9,
			String param10,
			String param11) {
		// Slots 0-3 take param1 to param4, and slots 4-7 take param7, param9, param10 and param11;
		// param5, the message and param8 are not kept.
		String[] tableInfo = new String[8];
		tableInfo[0] = param1;
		tableInfo[1] = param2;
		tableInfo[2] = param3;
		tableInfo[3] = param4;
		tableInfo[4] = param7;
		tableInfo[5] = param9;
		tableInfo[6] = param10;
		tableInfo[7] = param11;

		self.lastTableInfo = tableInfo;
		try {
			String message = Util.unescapeUnicode(encodedMessage);

			// characters per line, measured with a full-width glyph
			final int messageWidth = self.screens.getWidth()
					/ self.getFont().charWidth('中') - 1;
			Vector messageLines = new Vector();
			messageLines.addElement("");
			messageLines.addElement("");
			// For a 128-wide screen and a glyph 12 wide the width is 128/12-1 = 9, so a
			// 20-character message gives lines of 9, 9 and 2, between two blank lines at each end.
			while (message.length() > 0)
				if (message.length() > messageWidth) {
					messageLines.addElement(message.substring(0,
							messageWidth));
					message = message.substring(messageWidth);
				} else {
					messageLines.addElement(message);
					message = "";
				}
			messageLines.addElement("");
			messageLines.addElement("");

			int action = Integer.parseInt(param7);

			int flag = Integer.parseInt(param3);
			System.out.println("next/type" + action + "/" + flag);
			// param7 0 sets state 16, 1 sets state 17 and shows a prompt with only a right key, 2
			// to 7 set state 13, and other values keep the state.
			switch (action) {
			case 0:
				setScreenState((byte) 16);
				break;
			case 1:
				setScreenState((byte) 17);
				screens.switchTo(self.getPromptScreen(messageLines,
						"null", "\u9000\u51FA"));
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				setScreenState((byte) 13);
			}

			// After the state-17 prompt nothing else is shown.
			if (action == 1)
				return;
			// param3 1 shows a continue prompt with a timer, 2 shows an agree-or-refuse prompt,
			// and any other value shows no prompt.
			switch (flag) {
			case 1:
				final ListScreen interimScreen = self.getPromptScreen(
						messageLines, "null", "\u7EE7  \u7EED");
				screens.switchTo(interimScreen);
				// returns to the previous screen after a minute if this prompt is still showing
				new Thread(new Runnable() {
					private final GameController game = self;

					public final void run() {
						Util.sleep(60000L);
						// The check can pass only when param7 was 0, since 2 to 7 leave state 13.
						// It restores both the remembered state and the screen that preceded the
						// prompt.
						if (game.self.screenState == 16 && game.self.screens.current == interimScreen) {
							game.self
									.setScreenState(game.self.previousScreenState);
							game.self
									.screens
									.switchTo(game.self.screens.previous);
						}
					}
				}
				).start();
				break;
			case 2:
				screens.switchTo(self.getPromptScreen(messageLines,
						"同意", "拒绝"));
			}
		} catch (Exception ignored) {
		}
	}

	// sends "NAME:arg1,arg2,...;" with backslashes in arguments doubled
	public final void sendCommand(String[] tokens) {
		// {"LOBBY ENTER", "1", "x"} becomes "LOBBY ENTER:1,x;", and a lone name gives "NAME:;".
		// The command name is written unescaped. openConnection is called on every send, so the
		// first send opens the connection.
		ByteWriter writer = new ByteWriter();
		writer.write(tokens[0].getBytes());
		writer.write((byte) ':');
		if (tokens.length > 1) {
			for (int i = 1; i < tokens.length; i++) {
				// A null argument is replaced by "" in the caller's own array.
				if (tokens[i] == null) {
					tokens[i] = "";
				}
				writer.write(escapeBackslashes(tokens[i].getBytes()));
				if (i != tokens.length - 1) {
					writer.write((byte) ',');
				}
			}
		}
		writer.write((byte) ';');
		self.openConnection().enqueue(new String(writer.toByteArray()));
	}

	/**
	 * Each send method below fills a token array with the command name first and its arguments
	 * after it, then passes it to sendCommand.
	 */
	public void sendEnter(String param1, String param2) {
		String[] array = new String[3];
		array[0] = "LOBBY ENTER";
		array[1] = param1;
		array[2] = param2;
		sendCommand(array);
	}

	public void sendLogout(String param1, int param2, String param3) {
		String[] array = new String[4];
		array[0] = "LOBBY LOGOUT";
		array[1] = param1;
		array[2] = param2 + "";
		array[3] = param3;
		sendCommand(array);
	}

	public void sendLogon(String param1, String param2, String param3, String param4, String param5,
			int param6, String param7, String param8) {
		String[] array = new String[9];
		array[0] = "LOBBY LOGON";
		array[1] = param1;
		// Only the second argument is escaped, and the last field is always sent empty.
		array[2] = Util.escapeUnicode(param2);
		array[3] = param3;
		array[4] = param4;
		array[5] = param5;
		array[6] = param6 + "";
		array[7] = param7;
		array[8] = "";
		sendCommand(array);
	}

	public void sendLeave(String param1, String param2) {
		String[] array = new String[3];
		array[0] = "LOBBY LEAVE";
		array[1] = param1;
		array[2] = param2;
		sendCommand(array);
	}

	public void sendUp(String param1, String param2, String param3,
			String param4) {
		String[] array = new String[5];
		array[0] = "LOBBY UP";
		array[1] = param1;
		array[2] = param2;
		array[3] = param3;
		array[4] = param4;
		sendCommand(array);
	}

	public void sendRoomDetail(String param1, String param2, String param3) {
		String[] array = new String[4];
		array[0] = "LOBBY RDTL";
		array[1] = param1;
		array[2] = param2;
		array[3] = param3;
		sendCommand(array);
	}

	public void sendSit(String param1, String param2, String param3,
			String param4) {
		String[] array = new String[5];
		array[0] = "LOBBY SIT";
		array[1] = param1;
		array[2] = param2;
		array[3] = param3;
		array[4] = param4;
		sendCommand(array);
	}

	public void sendPlayCard(String param1, int param2, int param3) {
		String[] array = new String[4];
		array[0] = "FIR PLAYCARD";
		array[1] = param1;
		array[2] = param2 + "";
		array[3] = param3 + "";
		sendCommand(array);
	}

	public void sendGiveUp(String param1, String param2) {
		String[] array = new String[3];
		array[0] = "FIR GIVEUP";
		array[1] = param1;
		array[2] = param2;
		sendCommand(array);
	}

	public void sendSuedogfall(String param1, String param2) {
		String[] array = new String[3];
		array[0] = "FIR SUEDOGFALL";
		array[1] = param1;
		array[2] = param2;
		sendCommand(array);
	}

	public void sendReplyDogfall(String param1, String param2) {
		String[] array = new String[3];
		array[0] = "FIR REPLYDOGFALL";
		array[1] = param1;
		array[2] = param2;
		sendCommand(array);
	}

	/**
	 * In state 3 the line is first echoed onto my own board, then escaped and sent.
	 */
	public void sendChat(String param1, String param2) {
		if (self.screenState == 3) {
			self.getGomokuScreen().onChat(param1, param2);
		}
		String[] array = new String[3];
		array[0] = "FIR CHAT";
		array[1] = param1;
		array[2] = Util.escapeUnicodeChars(param2);
		sendCommand(array);
	}

	public void sendReady(String param1, int param2) {
		// State 3 is set before the request goes out, so board messages that follow are accepted
		// by onMove and onChat.
		self.setScreenState((byte) 3);
		String[] array = new String[3];
		array[0] = "LOBBY READY";
		array[1] = param1;
		array[2] = param2 + "";
		sendCommand(array);
	}

	public void sendLobbyUpdate(String param1, String param2, String param3,
			String param4, String param5, String param6, String param7,
			String param8, String param9, String param10, String param11,
			String param12, String param13, String param14, String param15) {
		String[] array = new String[16];
		array[0] = "LOBBY UPDATE";
		array[1] = param1;
		array[2] = param2;
		array[3] = param3;
		array[4] = param4;
		// Only the fifth and thirteenth arguments are escaped.
		array[5] = Util.escapeUnicodeChars(param5);
		array[6] = param6;
		array[7] = param7;
		array[8] = param8;
		array[9] = param9;
		array[10] = param10;
		array[11] = param11;
		array[12] = param12;
		array[13] = Util.escapeUnicodeChars(param13);
		array[14] = param14;
		array[15] = param15;
		sendCommand(array);
	}

	/**
	 * Rebuilds the reply in the positions onNextAction received. Its first four fields come first,
	 * then blanks where param5 and the message were, then param7, the reply in param8's place, and
	 * param9 to param11. lastTableInfo must already be set.
	 */
	public void sendCtrl(String reply) {
		String[] array = new String[12];
		array[0] = "LOBBY CTRL";
		array[1] = self.lastTableInfo[0];
		array[2] = self.lastTableInfo[1];
		array[3] = self.lastTableInfo[2];
		array[4] = self.lastTableInfo[3];
		array[5] = "";
		array[6] = "";
		array[7] = self.lastTableInfo[4];
		array[8] = reply;
		array[9] = self.lastTableInfo[5];
		array[10] = self.lastTableInfo[6];
		array[11] = self.lastTableInfo[7];
		sendCommand(array);
	}

	// doubles every backslash; returns the input itself when there is none
	public static final byte[] escapeBackslashes(byte[] input) {
		if ((input != null) && (input.length > 0)) {
			byte[] temp = new byte[input.length * 2];
			int total = 0;
			boolean escaped = false;

			for (int i = 0; i < input.length; i++) {
				byte c = input[i];
				if (c == '\\') {
					temp[total] = (byte) '\\';
					total++;
					temp[total] = c;
					total++;
					escaped = true;
				} else {
					temp[total] = c;
					total++;
				}
			}
			if (escaped) {
				byte[] output = new byte[total];
				System.arraycopy(temp, 0, output, 0, output.length);
				return output;
			}
			return input;
		}

		return new byte[0];
	}
}
