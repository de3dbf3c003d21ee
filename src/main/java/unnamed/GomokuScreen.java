/*
 * Runs a two-player gomoku game on a 15x15 board, where moves, draw requests, resignations and
 * leaving go out through game's send methods. board holds 0 for empty, 1 and 2 for stones and 3
 * for a flash frame, and the cursor keys, soft keys and menu lead to placeStone and onSelect. The
 * event methods animateMove, onAskDraw, onDrawReply, onChat and onGameOver set the state string
 * and showingMessage, which drawMessage turns into a message box or chat bubble. A ticker thread,
 * gated by the volatile running flag and restarted by startTimer, takes one second per tick from
 * the clocks of the side on turn and repaints the timer panel.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * onAction handles the soft-key labels, and onSelect handles menu picks, which reach it through
 * menu.cursorListener.
 */
public final class GomokuScreen extends BaseScreen implements
		ActionHandler, SelectListener {
	private Image placeImage = null;

	private Image selectImage = null;

	/**
	 * A strip of three frames of equal width. drawPieces clips to one frame: value 2 shows the
	 * first frame, value 1 the second and value 3 the third.
	 */
	private Image pieceImage = null;

	private Image boomImage = null;

	/**
	 * Set when the player-info or chat screen is opened from the menu. animateMove then uses
	 * setLabels instead of applySoftKeys when soft keys are off.
	 */
	public boolean showingSubScreen = false;

	/**
	 * Seconds per pixel of the move bar. With a 60 s move time the step is 5, so the full bar is
	 * 60 / 5 = 12 px wide and 30 s left gives 6 px.
	 */
	private int timeBarStep;

	/**
	 * Number of bombs drawn for a full game clock.
	 */
	private byte timeSegments = 12;

	/**
	 * Seconds of game clock per bomb, set in initGame.
	 */
	private int segmentTime;

	private Thread timerThread = null;

	/**
	 * Built when the menu opens and set to null again by onSelect.
	 */
	private Menu menu = null;

	/**
	 * Index i here is the same index onSelect switches on.
	 */
	private String[] menuItems = new String[6];

	/**
	 * Decides which pair of clocks the ticker spends, and whether placeStone acts at all.
	 */
	private boolean myTurn = false;

	private boolean checkForbidden = false;

	/**
	 * While true, handleKey passes every key to the menu.
	 */
	private boolean menuOpen = false;

	/**
	 * Gates drawMessage in paintContent. The chat blink timer also toggles it.
	 */
	private boolean showingMessage = false;

	/**
	 * While true, the menu does not open, placeStone does nothing and menu picks are ignored after
	 * the menu closes.
	 */
	private boolean waitingReply = false;

	/**
	 * All four clocks count seconds, not minutes.
	 */
	private int myGameTime;

	private int myMoveTime;

	private int opGameTime;

	private int opMoveTime;

	/**
	 * Written by the UI and event methods and read by the ticker thread on each loop.
	 */
	private volatile boolean running = false;

	/**
	 * One or two lines of the current chat message, as split by onChat.
	 */
	private String[] chatLines = null;

	/**
	 * Each draw request from the menu uses one. At zero the menu item does nothing.
	 */
	private int drawRequestsLeft = 3;

	/**
	 * The cursor starts at the centre cell (7,7) and wrapping keeps each coordinate within 0..14.
	 */
	private byte cursorX = 7;

	private byte cursorY = 7;

	/**
	 * Chooses the text drawMessage shows. "chat" switches drawMessage to the chat bubble.
	 */
	private String state = "forbidden";

	private String winnerName = null;

	private String loserName = null;

	/**
	 * Set by onGameOver. Only loserName is shown, in the "giveup" message.
	 */
	private String resultCode = null;

	/**
	 * Places the chat bubble: at the bottom for this player's own name, at the top for the
	 * opponent's, at y 0 for any other name.
	 */
	private String chatSender = null;

	/**
	 * The blink timer of the chat showing now. A new chat cancels it.
	 */
	private Timer chatTimer;

	/**
	 * Size of the message box. boxHeight is also the height of the strip that message changes
	 * repaint.
	 */
	public static int boxWidth = 89;

	public static int boxHeight = 36;

	/**
	 * Indexed [col][row], matching setCell(col, row, value).
	 */
	public int[][] board = new int[15][15];

	/**
	 * Highest valid index on either axis, used by isOutside.
	 */
	private int maxIndex = 14;

	public GomokuScreen(GameController game, ScreenCanvas canvas) {
		super(game, canvas);

		// Runs inside the constructor, so menu labels, clocks, images and the ticker are ready
		// before the first paint.
		initGame();
	}

	public final void initGame() {
		// menuItems[0] follows soundOff; onSelect flips both and saves the record.
		if (game.getMyPlayer().soundOff == 1) {
			menuItems[0] = "\u6253\u5f00\u58f0\u97f3";
		} else {
			menuItems[0] = "\u5173\u95ed\u58f0\u97f3";
		}
		menuItems[1] = "\u8ba4    \u8f93";
		menuItems[2] = "\u6c42    \u548c";
		menuItems[3] = "\u73a9\u5bb6\u4fe1\u606f";
		menuItems[4] = "\u804a    \u5929";
		menuItems[5] = "\u56de \u83dc \u5355";

		try {
			// The player whose name equals blackPlayerName moves first. checkForbidden, which
			// enables the forbidden-move checks, is set only for that player and only when
			// forbiddenRule is "1".
			if (game.blackPlayerName.equals(game.getMyPlayer().name)) {
				myTurn = true;
				if (game.forbiddenRule.equals("1")) {
					checkForbidden = true;
				}
				// The first mover gets the right label that onAction maps to placeStone. The other
				// side gets the literal string "null" until animateMove hands over the turn.
				applySoftKeys("\u9009\u9879", "\u843d\u5b50");
			} else {
				applySoftKeys("\u9009\u9879", "null");
			}

			// The game and move times are given in minutes. Example: "10" and "1" give 600 s in
			// total and 60 s per move, one bomb per 50 s of segmentTime and one bar pixel per 60 /
			// 11 = 5 s. A parse failure lands in the empty catch and leaves the ticker unstarted.
			myGameTime = Integer.parseInt(game.gameMinutes) * 60;
			// Both sides start with the same game and move budgets.
			opGameTime = myGameTime;
			myMoveTime = Integer.parseInt(game.moveMinutes) * 60;
			opMoveTime = myMoveTime;
			segmentTime = myGameTime / timeSegments;
			timeBarStep = myMoveTime / 11;
			// Loaded before the ticker starts. Images that fail to load stay null, which the
			// drawing methods check.
			loadImages();

			// Ticks once a second while running. On my turn it spends my total (myGameTime) and
			// the per-move allowance (myMoveTime), and either reaching zero sends giveUp("1") and
			// ends the thread. Off my turn it spends opGameTime and opMoveTime and only stops at
			// zero.
			timerThread = new Thread() {
				private final GomokuScreen screen;
				{
					screen = GomokuScreen.this;
				}
				public synchronized void run() {
					while (screen.running) {
						try {
							Thread.sleep(1000L);
						} catch (Exception e) {
						}
						if (screen.myTurn) {
							screen.myGameTime--;
							screen.myMoveTime--;
							if (screen.myGameTime < 0) {
								screen.myGameTime = 0;
							}

							if (screen.myMoveTime < 0) {
								screen.myMoveTime = 0;
							}
							// Repaints only from x = 111 to the right edge, the panel where
							// drawTimers draws the bombs and the move bar.
							screen.canvas.repaint(111, 0, screen.canvas
									.getWidth() - 111, screen.canvas
									.getHeight());
							if ((screen.myGameTime == 0)
									|| (screen.myMoveTime == 0)) {
								screen.giveUp("1");

								return;
							}
						} else {
							screen.opGameTime--;
							screen.opMoveTime--;
							if (screen.opGameTime < 0) {
								screen.opGameTime = 0;
							}

							if (screen.opMoveTime < 0) {
								screen.opMoveTime = 0;
							}
							screen.canvas.repaint(111, 0, screen.canvas
									.getWidth() - 111, screen.canvas
									.getHeight());
							if ((screen.opGameTime == 0)
									|| (screen.opMoveTime == 0)) {
								screen.running = false;

								return;
							}
						}
					}
				}
			};
			// Must be true before start(), or the loop test fails at once and the thread ends
			// without ticking.
			running = true;
			timerThread.start();
			canvas.repaint();
		} catch (Exception e) {
		}
	}

	/**
	 * Later calls draw on top: board and panel, stones, cursor, clocks, then the menu and message
	 * overlays.
	 */
	public final void paintContent(Graphics g) {
		super.paintContent(g);
		drawFrame(g);
		drawPieces(g);
		drawSelector(g);
		drawTimers(g);
		if ((menu != null) && (menuOpen)) {
			menu.paintMenu(g);
		}

		if (showingMessage)
			drawMessage(g);
	}

	/**
	 * Row to pixel y on a 7 px pitch: row 0 gives 4 and row 14 gives 102. cellX does the same for
	 * columns from 2.
	 */
	public final int cellY(int row) {
		return 4 + row * 7;
	}

	public final void handleKey(int keyCode) {
		// While the incoming draw request is shown, key 1 accepts and key 3 declines. Accepting
		// only sends the reply and leaves the flags set by onAskDraw. Declining also restarts the
		// ticker and clears the message.
		if ((keyCode == Canvas.KEY_NUM1) && (showingMessage)
				&& (state.equals("getSueDogFall"))) {
			game.sendReplyDogfall(game.getMyPlayer().name, "1");
		} else if ((keyCode == Canvas.KEY_NUM3) && (showingMessage)
				&& (state.equals("getSueDogFall"))) {
			game.sendReplyDogfall(game.getMyPlayer().name, "0");
			running = true;
			startTimer();
			waitingReply = false;
			showingMessage = false;

			canvas.repaint(0, 0, canvas.getWidth(), boxHeight);
		} else {
			// An open menu takes every key before soft keys or cursor keys are checked.
			if ((menuOpen) && (menu != null)) {
				menu.handleKey(keyCode);

				return;
			}

			if ((!active) && (paused)) {

				return;
			}

			if (useSoftKeys) {
				// Compares the absolute key code, so a negative device code still matches the
				// soft-key value. Fire counts as the right key, so it places a stone when the
				// right label allows it.
				if ((Math.abs(keyCode) == game.getLeftSoftKey())
						&& (leftLabel != null)) {
					notifyAction(leftLabel, actionId);
					return;
				}
				if (((Math.abs(keyCode) == game.getRightSoftKey()) || (canvas
						.getGameAction(keyCode) == game.getFireAction()))
						&& (rightLabel != null)) {
					notifyAction(rightLabel, actionId);
					return;
				}
			} else if ((canvas.getGameAction(keyCode) == game.getFireAction())
					&& (game.backCommand != null)) {
				notifyAction(game.backCommand.getLabel(), actionId);
			}

			// Each direction accepts the game action or the number key 2, 4, 6 or 8.
			if ((canvas.getGameAction(keyCode) == Canvas.DOWN) || (keyCode == Canvas.KEY_NUM8))
				moveCursorDown();
			else if ((canvas.getGameAction(keyCode) == Canvas.UP) || (keyCode == Canvas.KEY_NUM2))
				moveCursorUp();
			else if ((canvas.getGameAction(keyCode) == Canvas.RIGHT) || (keyCode == Canvas.KEY_NUM6))
				moveCursorRight();
			else if ((canvas.getGameAction(keyCode) == Canvas.LEFT) || (keyCode == Canvas.KEY_NUM4)) {
				moveCursorLeft();
			}
			canvas.repaint();
		}
	}

	public final void onAction(String label, int actionId) {
		// The right label set for the side to move runs placeStone. The left label opens the menu
		// unless a reply is pending.
		if (label.equals("\u843d\u5b50")) {
			placeStone();
		} else if (label.equals("\u9009\u9879")) {
			if (waitingReply) {
				return;
			}

			menuOpen = true;
			if (menu == null) {
				// Built only when none exists. The soft keys then switch to the menu's confirm and
				// cancel pair.
				menu = new Menu(game, canvas, menuItems, barHeight, true);
				menu.cursorListener = this;
				clearSoftKeys();
				applySoftKeys("\u786e\u5b9a", "\u53d6\u6d88");
			}
		}
	}

	/**
	 * The label argument is not read. Only index picks the action, and -1 from commandAction
	 * matches no case.
	 */
	public final void onSelect(String label, int index) {
		menuOpen = false;
		clearSoftKeys();
		if (myTurn)
			applySoftKeys("\u9009\u9879", "\u843d\u5b50");
		else {
			applySoftKeys("\u9009\u9879", "null");
		}
		canvas.repaint();
		// Dropped so the next open builds a new Menu from the current menuItems, whose entry 0 may
		// have just changed.
		menu = null;

		// The menu still closes and the soft keys come back, but while a reply is pending no
		// action runs.
		if (waitingReply) {
			return;
		}

		switch (index) {
		case 0:
			if (game.getMyPlayer().soundOff == 0) {
				menuItems[index] = "\u6253\u5f00\u58f0\u97f3";
				game.getMyPlayer().soundOff = 1;
			} else {
				menuItems[index] = "\u5173\u95ed\u58f0\u97f3";
				game.getMyPlayer().soundOff = 0;
			}
			game.savePlayerRecord(game.getMyPlayer());

			break;
		case 1:
			giveUp("0");

			break;
		case 2:
			// Pauses the clocks and shows the waiting message until onDrawReply. Three requests
			// are allowed per game.
			if (drawRequestsLeft > 0) {
				drawRequestsLeft--;
				state = "sueDogFall";
				running = false;
				waitingReply = true;
				showingMessage = true;

				canvas.repaint(0, 0, canvas.getWidth(), boxHeight);

				game.sendSuedogfall(game.getOpponentPlayer().name, game
						.getMyPlayer().name);
			}

			break;
		case 3:
			showingSubScreen = true;
			canvas.switchTo(game.buildPlayerInfoScreen());

			break;
		case 4:
			showingSubScreen = true;
			canvas.switchTo(game.getChatScreen());
			break;
		case 5:
			// Stops the clocks and blocks input before the leave message goes out with the room
			// number as a string, then returns to the main menu.
			waitingReply = true;
			running = false;

			game.sendLeave(game.getMyPlayer().getName(), game.getMyPlayer().room
					+ "");

			game.backToMainMenu();

			break;
		}
	}

	public final void commandAction(Command cmd, Displayable displayable) {
		// While the menu is open, exitCommand confirms the menu's selectedIndex and backCommand
		// cancels with index -1. The label strings passed are not used.
		if (menuOpen) {
			if ((cmd == game.exitCommand) && (game.exitCommand != null)) {
				if (menu != null)
					onSelect("fire", menu.selectedIndex);
			} else if ((cmd == game.backCommand) && (game.backCommand != null)) {
				onSelect("cacel", -1);
			}
		} else
			super.commandAction(cmd, displayable);
	}

	/**
	 * Called for both sides: placeStone passes this player's own name. running is cleared first so
	 * the ticker stops during the update. Only the opponent's stone flashes, 3 rounds of 300 ms on
	 * and 300 ms off, which blocks the caller for about 1.8 s.
	 */
	public final void animateMove(int x, int y, String playerName) {
		game.getSoundPlayer().onAction("play", 1);
		try {
			running = false;
			int value = 0;
			// Value 2 marks moves by the player named game.blackPlayerName, and value 1 marks the
			// other player's.
			if (playerName.equals(game.blackPlayerName)) {
				value = 2;
			} else
				value = 1;
			if (!playerName.equals(game.getMyPlayer().name)) {
				for (int i = 0; i < 3; i++) {
					setCell(x, y, value);

					canvas.repaint();
					canvas.serviceRepaints();

					Util.sleep(300L);
					setCell(x, y, 3);

					canvas.repaint();
					canvas.serviceRepaints();

					Util.sleep(300L);
				}
			}

			// The final set leaves the real stone value in place after the flash frames.
			setCell(x, y, value);
			if (!playerName.equals(game.getMyPlayer().name)) {
				// An opponent's move starts this player's turn and clocks. After an own move,
				// running stays false here until placeStone restarts it.
				myTurn = true;
				running = true;
				startTimer();
			}

			if (playerName.equals(game.getMyPlayer().name)) {
				clearSoftKeys();
				applySoftKeys("\u9009\u9879", "null");
			} else if (playerName.equals(game.getOpponentPlayer().name)) {
				// When no menu is open, the opponent's move brings back the right label that
				// onAction maps to placeStone. With the menu open the labels are left alone, and
				// onSelect restores them by turn when it closes.
				if ((showingSubScreen) && (!useSoftKeys))
					setLabels("\u9009\u9879", "\u843d\u5b50");
				else if (!menuOpen) {
					clearSoftKeys();
					applySoftKeys("\u9009\u9879", "\u843d\u5b50");
				}
			}
			// The opponent's move allowance refills after every move passes through here.
			opMoveTime = Integer.parseInt(game.moveMinutes) * 60;

			canvas.repaint();
			canvas.serviceRepaints();
		} catch (Exception e) {
		}
	}

	/**
	 * Neither argument is read. The clocks stop and input is blocked until handleKey gets key 1 or
	 * 3.
	 */
	public final void onAskDraw(String userName, String opponent) {
		running = false;
		waitingReply = true;
		state = "getSueDogFall";
		showingMessage = true;

		canvas.repaint(0, 0, canvas.getWidth(), boxHeight);
	}

	public final void onDrawReply(String userName, String agree) {
		// Acceptance leaves the message showing and waitingReply set. A refusal restarts the
		// clocks and shows its message for 2 s, blocking the caller, before hiding it.
		if (agree.equals("1")) {
			state = "replyDogFall_ok";
			showingMessage = true;
		} else {
			state = "replyDogFall_no";
			running = true;
			startTimer();
			waitingReply = false;

			canvas.repaint(0, 0, canvas.getWidth(), boxHeight);

			Util.sleep(2000L);
			showingMessage = false;
		}

		canvas.repaint(0, 0, canvas.getWidth(), boxHeight);
	}

	public final void onChat(String senderName, String message) {
		// A draw request or result keeps the message box; a new chat replaces the one showing.
		if (showingMessage && !state.equals("chat"))
			return;
		if (chatTimer != null)
			chatTimer.cancel();
		showingMessage = false;
		chatLines = null;
		// Messages of 8 or more characters split after the sixth. For example, 10 characters give
		// lines of 6 and 4, while a 7-character message stays on one line.
		if (message.length() >= 8) {
			chatLines = new String[2];
			chatLines[0] = message.substring(0, 6);
			chatLines[1] = message.substring(6, message.length());
		} else {
			chatLines = new String[1];
			chatLines[0] = message;
		}

		state = "chat";
		chatSender = senderName;
		// A new Timer for each chat, so cancelling the old one cannot stop this blink.
		chatTimer = new Timer();
		startBlink(chatTimer);
	}

	private void startBlink(final Timer timer) {
		// Toggles on each run: the first run at 0 ms shows the bubble, which onChat has hidden,
		// and the next, 3 s later, hides it and cancels the timer.
		timer.schedule(new TimerTask() {
			private final GomokuScreen screen;
			{
				screen = GomokuScreen.this;
			}
			public final void run() {
				if (!screen.showingMessage) {
					screen.showingMessage = true;
					screen.canvas.repaint();
					screen.canvas.serviceRepaints();
				} else {
					screen.showingMessage = false;
					screen.canvas.repaint();
					// Cancelling from inside run stops any later runs, so the bubble shows for one
					// 3 s period.
					timer.cancel();
					screen.chatTimer = null;
				}
			}
		}, 0L, 3000L);
	}

	/**
	 * Results "1", "2" and "3" map straight to states. Any other result is a five in a row: the
	 * winning cells flash with value 2 when the winner is named by blackPlayerName, else with
	 * value 1. The result shows for 3 s, blocking the caller, and then release frees resources.
	 */
	public final void onGameOver(String winner, String loser,
			String result, String[] winningMoves) {
		running = false;
		winnerName = winner;
		loserName = loser;
		resultCode = result;
		if (resultCode.equals("1"))
			state = "heqi";
		else if (resultCode.equals("2"))
			state = "giveup";
		else if (resultCode.equals("3"))
			state = "Exp";
		else if (winnerName.equals(game.blackPlayerName)) {
			animateMoves(winningMoves, 2);
			state = "blackWin";
		} else {
			animateMoves(winningMoves, 1);
			state = "whiteWin";
		}
		// Blocks the menu and placeStone from here on.
		waitingReply = true;
		showingMessage = true;
		canvas.repaint(0, 0, canvas.getWidth(), boxHeight);

		Util.sleep(3000L);
		showingMessage = false;
		canvas.repaint(0, 0, canvas.getWidth(), boxHeight);
		canvas.repaint();
		release();
	}

	/**
	 * Drops images, menu and text for collection, clears the chat screen through game and asks for
	 * a GC. The ticker is only unreferenced here and ends through running, which onGameOver clears
	 * first.
	 */
	public final void release() {
		timerThread = null;
		menu = null;
		placeImage = null;
		selectImage = null;
		pieceImage = null;
		boomImage = null;
		chatLines = null;
		menuItems = null;
		game.clearChatScreen();

		System.gc();
	}

	/**
	 * Each of the 3 rounds shows the flash frame, then elementValue, 300 ms each. Ending on
	 * elementValue leaves the real stones drawn.
	 */
	public final void animateMoves(String[] winningMoves, int elementValue) {
		for (int i = 0; i < 3; i++) {
			placeStones(winningMoves, 3);

			canvas.repaint();

			canvas.serviceRepaints();
			Util.sleep(300L);

			placeStones(winningMoves, elementValue);

			canvas.repaint();

			canvas.serviceRepaints();
			Util.sleep(300L);
		}
	}

	/**
	 * winningMoves is a flat list of col,row pairs. For example, {"3","4","4","5"} sets (3,4) and
	 * (4,5). An odd last element is skipped by length / 2. i is the value written.
	 */
	public final void placeStones(String[] winningMoves, int i) {
		int p = 0;
		for (int count = 0; count < winningMoves.length / 2; count++) {
			setCell(Integer.parseInt(winningMoves[p]),
					Integer.parseInt(winningMoves[(p + 1)]), i);
			p += 2;
		}
	}

	public final void startTimer() {
		// A new ticker is made only when the old one has ended. If the old one is still alive, for
		// example asleep after running was cleared, it reads the restored running flag on its next
		// loop and keeps ticking, so only one ticker runs.
		if (!timerThread.isAlive()) {
			timerThread = new Thread() {
				private final GomokuScreen screen;
				{
					screen = GomokuScreen.this;
				}
				public synchronized void run() {
					while (screen.running) {
						try {
							Thread.sleep(1000L);
						} catch (Exception e) {
						}
						if (screen.myTurn) {
							screen.myGameTime--;
							screen.myMoveTime--;
							if (screen.myGameTime < 0) {
								screen.myGameTime = 0;
							}

							if (screen.myMoveTime < 0) {
								screen.myMoveTime = 0;
							}
							screen.canvas.repaint(111, 0, screen.canvas
									.getWidth() - 111, screen.canvas
									.getHeight());
							if ((screen.myGameTime == 0)
									|| (screen.myMoveTime == 0)) {
								screen.giveUp("1");

								return;
							}
						} else {
							screen.opGameTime--;
							screen.opMoveTime--;
							if (screen.opGameTime < 0) {
								screen.opGameTime = 0;
							}

							if (screen.opMoveTime < 0) {
								screen.opMoveTime = 0;
							}
							screen.canvas.repaint(111, 0, screen.canvas
									.getWidth() - 111, screen.canvas
									.getHeight());
							if ((screen.opGameTime == 0)
									|| (screen.opMoveTime == 0)) {
								screen.running = false;

								return;
							}
						}
					}
				}
			};
			timerThread.start();
		}
	}

	/**
	 * Draws a light box, an orange box 2 px down and right over it, then 2 px dark strips along
	 * its bottom and right edges.
	 */
	public static final void drawBox(Graphics g, int x, int y) {
		g.setColor(255, 195, 132);
		g.fillRect(x, y, boxWidth, boxHeight);

		g.setColor(239, 132, 0);
		g.fillRect(x + 2, y + 2, boxWidth, boxHeight);

		g.setColor(100, 28, 0);
		g.fillRect(x, y + boxHeight - 2, boxWidth, 2);

		g.fillRect(x + boxWidth - 2, y, 2, boxHeight);
	}

	private void loadImages() {
		// The loads share one try, so once one fails the images after it stay null too.
		try {
			placeImage = Util.loadImage("dapai");
			pieceImage = Util.loadImage("qizi");
			selectImage = Util.loadImage("select");
			boomImage = Util.loadImage("boom");
		} catch (Exception e) {
		}
	}

	/**
	 * Fills the board area 101x101 at (5,7) and a darker 99x99 inside it, then 14x14 light 6x6
	 * squares on a 7 px pitch from (7,9). The 1 px gaps between squares show as grid lines.
	 */
	private void drawBoard(Graphics g) {
		g.setColor(94, 4, 4);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

		g.setColor(243, 206, 164);
		g.fillRect(5, 7, 101, 101);

		g.setColor(100, 10, 10);
		g.fillRect(6, 8, 99, 99);
		g.setColor(243, 206, 164);

		int y = 9;
		for (int i = 0; i < 14; i++) {
			int x = 7;
			int j = 0;
			for (; j < 14; j++) {
				g.fillRect(x, y, 6, 6);
				x += 6;
				x++;
			}

			y += 6;
			y++;
		}

		g.setColor(94, 4, 4);

		// The right panel starts at x = 110 and stops above the soft-key bar. Each nested fill
		// steps in by one pixel.
		int rightWidth = canvas.getWidth() - 110;
		int rightHeight = canvas.getHeight() - barHeight;
		g.fillRect(110, 0, rightWidth, rightHeight);

		g.setColor(150, 60, 60);
		g.fillRect(112, 0, rightWidth - 2, rightHeight);

		g.setColor(20, 20, 20);
		g.fillRect(113, 3, rightWidth - 3, rightHeight - 3);

		g.setColor(243, 206, 164);
		g.fillRect(114, 4, rightWidth - 4, rightHeight - 4);

		g.setColor(169, 27, 4);
		g.fillRect(115, 5, rightWidth - 5, rightHeight - 5);
	}

	private void drawFrame(Graphics g) {
		try {
			// Clipped above the soft-key bar so the board and panel leave the bar untouched.
			g.setClip(0, 0, canvas.getWidth(), canvas.getHeight() - barHeight);
			drawBoard(g);

			// The image's right edge sits 2 px from the canvas edge.
			if (placeImage != null)
				g.drawImage(placeImage, canvas.getWidth() - 2, 10, Graphics.RIGHT | Graphics.TOP);
			// How far placeImage extends past the area above the bar, used to lift the lower piece
			// slot.
			int deltaY = placeImage.getHeight() - canvas.getHeight()
					+ barHeight;
			// Shows each side's stone colour beside the panel: the lower slot is this player's and
			// the upper slot the opponent's, using drawPieces' frames. The player named by
			// blackPlayerName gets the first frame. When neither name matches, no slots are drawn.
			if (game.blackPlayerName.equals(game.getMyPlayer().name)) {
				g.setClip(canvas.getWidth() - 11, canvas.getHeight()
						- barHeight + 5 - deltaY - pieceImage.getHeight(),
						pieceImage.getWidth() / 3, pieceImage.getHeight());
				g.drawImage(pieceImage, canvas.getWidth() - 11, canvas
						.getHeight()
						- barHeight + 5 - deltaY - pieceImage.getHeight(), 0);

				g.setClip(canvas.getWidth() - 11, 2,
						pieceImage.getWidth() / 3, pieceImage.getHeight());
				g.drawImage(pieceImage, canvas.getWidth() - 11
						- pieceImage.getWidth() / 3, 2, 0);
			} else if (game.blackPlayerName.equals(game.getOpponentPlayer().name)) {
				g.setClip(canvas.getWidth() - 11, canvas.getHeight()
						- barHeight + 5 - deltaY - pieceImage.getHeight(),
						pieceImage.getWidth() / 3, pieceImage.getHeight());
				g.drawImage(pieceImage, canvas.getWidth() - 11
						- pieceImage.getWidth() / 3, canvas.getHeight()
						- barHeight + 5 - deltaY - pieceImage.getHeight(), 0);

				g.setClip(canvas.getWidth() - 11, 2,
						pieceImage.getWidth() / 3, pieceImage.getHeight());
				g.drawImage(pieceImage, canvas.getWidth() - 11, 2, 0);
			}
			// Restores the full clip so the stones, cursor and overlays drawn next are not cut.
			g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		} catch (Exception e) {
		}
	}

	private void drawSelector(Graphics g) {
		if (selectImage != null)
			g.drawImage(selectImage, cellX(cursorX) - 1, cellY(cursorY) - 1, 0);
	}

	private int cellX(int col) {
		return 2 + col * 7;
	}

	private void drawPieces(Graphics g) {
		if (pieceImage == null) {
			return;
		}

		for (int i = 0; i < 15; i++)
			for (int j = 0; j < 15; j++) {
				// Clipped to one cell and one frame width, so only one of the three frames shows.
				// The x shift below picks the frame.
				g.setClip(cellX(i) + 1, cellY(j) + 1,
						pieceImage.getWidth() / 3, pieceImage.getHeight());
				if (board[i][j] == 1)
					g.drawImage(pieceImage, cellX(i) - pieceImage.getWidth()
							/ 3 + 1, cellY(j) + 1, 0);
				else if (board[i][j] == 2)
					g.drawImage(pieceImage, cellX(i) + 1, cellY(j) + 1, 0);
				else if (board[i][j] == 3)
					g.drawImage(pieceImage, cellX(i) - pieceImage.getWidth()
							/ 3 * 2 + 1, cellY(j) + 1, 0);
			}
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	/**
	 * Bomb counts use integer division. With segmentTime 50, a clock of 600 s shows 12 bombs and
	 * 599 s shows 11. The move bar at y 56 shows whichever side is on turn.
	 */
	private void drawTimers(Graphics g) {
		int x = 0;
		int barY = 0;
		int h = 0;
		if (boomImage != null)
			h = boomImage.getHeight();
		else
			h = 3;
		// Bombs for my total stack upwards from y = 89 - h. Those for opGameTime, which only runs
		// off my turn, stack downwards from y = 26. Each bomb overlaps the previous one by one
		// pixel.
		for (int i = 0; i < myGameTime / segmentTime; i++) {
			drawBoom(g, 118, 89 - h - i * (h - 1));
		}
		for (int i = 0; i < opGameTime / segmentTime; i++) {
			drawBoom(g, 118, 26 + i * (h - 1));
		}

		g.setColor(486106);
		if (myTurn) {
			// The bar's left edge moves right as time drops. With step 5 and 30 s left, the width
			// is 6 and x = 115 + (11 - 6) = 120.
			barY = 11 - myMoveTime / timeBarStep;
			g.fillRect(115 + barY, 56, myMoveTime / timeBarStep, 3);
		} else {
			barY = 11 - opMoveTime / timeBarStep;
			g.fillRect(115 + barY, 56, opMoveTime / timeBarStep, 3);
		}
	}

	private void drawBoom(Graphics g, int x, int y) {
		if (boomImage != null)
			g.drawImage(boomImage, x, y, 0);
	}

	private void drawMessage(Graphics g) {
		g.setFont(game.getFont());
		g.setColor(0);
		String message = "";
		// The default y centres one line in the box. The draw-request state lifts it to fit a
		// second line for the 1/3 keys.
		int y = (boxHeight - game.getFont().getHeight()) / 2;
		if (state.equals("forbidden")) {
			message = "\u7981\u624b!\u8BF7\u91CD\u65B0\u843D\u5B50";
		} else if (state.equals("sueDogFall"))
			message = "\u7B49\u5F85\u5BF9\u65B9\u7B54\u590D!";
		else if (state.equals("getSueDogFall")) {
			message = "\u5BF9\u65B9\u8BF7\u6C42\u548C\u68CB!";
			y = (boxHeight - game.getFont().getHeight() * 2) / 2 - 2;
		} else if (state.equals("replyDogFall_ok"))
			message = "\u5BF9\u65B9\u540C\u610F\u548C\u68CB!";
		else if (state.equals("replyDogFall_no"))
			message = "\u5BF9\u65B9\u62D2\u7EDD\u548C\u68CB!";
		else if (state.equals("blackWin"))
			message = "\u4E94\u8FDE\u73E0,\u9ED1\u65B9\u80DC";
		else if (state.equals("whiteWin"))
			message = "\u4E94\u8FDE\u73E0,\u767D\u65B9\u80DC";
		else if (!state.equals("chat")) {
			if (state.equals("heqi")) {
				message = "\u548C\u68CB!";
			} else if (state.equals("giveup")) {
				message = loserName + "\u8BA4\u8F93!";
			} else if (state.equals("Exp")) {
				message = "\u5BF9\u5BB6\u79BB\u5F00!";
			}
		}

		if (state.equals("chat")) {
			if (chatSender != null) {
				// The bubble width comes from a fixed string's width plus 16, not from the
				// message. Its height fits two lines plus 8 px.
				int boxW = Util.stringWidth("\u8bf7\u9009\u62e9\u5bf9\u8bdd\u5185\u5bb9",
						game.getFont())
						+ 16;
				int boxH = game.getFont().getHeight() * 2 + 2 + 6;
				int x = (canvas.getWidth() - boxW) / 2;
				int boxY = 0;
				int extra = 0;
				if (chatSender.equals(game.getMyPlayer().getName())) {
					boxY = canvas.getHeight() - boxH - barHeight - 7;
				} else if (chatSender.equals(game.getOpponentPlayer().getName())) {
					boxY = 7;
				}

				// A single line is pushed down half a line so it sits centred where two lines
				// would go.
				if (chatLines.length == 1)
					y = boxY + 3 + (game.getFont().getHeight() + 2) / 2;
				else {
					y = boxY + 3;
				}

				g.setColor(16436029);
				g.fillRect(x, boxY, boxW, boxH);

				g.setColor(16777215);
				g.drawRect(x + 1, boxY + 1, boxW - 2, boxH - 2);

				g.setColor(0);
				g.drawRect(x, boxY, boxW, boxH);

				g.drawString(chatLines[0],
						(canvas.getWidth() - Util.stringWidth(chatLines[0], game
								.getFont())) / 2, y, 0);
				if (chatLines.length > 1)
					g.drawString(chatLines[1],
							(canvas.getWidth() - Util.stringWidth(
									chatLines[1], game.getFont())) / 2, y
									+ game.getFont().getHeight() + 2, 0);
			}
			// Chat returns here, so the message box below is never drawn for it.
			return;
		}

		// Any state with no match here draws the box with an empty message.
		drawBox(g, (canvas.getWidth() - boxWidth) / 2, 0);

		g
				.drawString(
						message,
						(canvas.getWidth() - Util.stringWidth(message, game
								.getFont())) / 2, y, 0);

		// Only the incoming draw request has a second line naming the accept and decline keys
		// handled in handleKey.
		if (state.equals("getSueDogFall")) {
			String info = "1-\u540C\u610F 3-\u62D2\u7EDD";
			g.drawString(info, (canvas.getWidth() - Util.stringWidth(info, game
					.getFont())) / 2, y + game.getFont().getHeight() + 2, 0);
		}
	}

	private void moveCursorDown() {
		// wraps from 14 to 0
		cursorY = (byte) (cursorY + 1);
		if (cursorY > 14)
			cursorY = 0;
	}

	private void moveCursorUp() {
		// wraps from 0 to 14
		cursorY = (byte) (cursorY - 1);
		if (cursorY < 0)
			cursorY = 14;
	}

	/**
	 * Columns wrap the same way as rows.
	 */
	private void moveCursorRight() {
		cursorX = (byte) (cursorX + 1);
		if (cursorX > 14)
			cursorX = 0;
	}

	private void moveCursorLeft() {
		cursorX = (byte) (cursorX - 1);
		if (cursorX < 0)
			cursorX = 14;
	}

	private void placeStone() {
		// Acts only on this player's turn, with no pending reply and the menu closed.
		if ((myTurn) && (!waitingReply) && (!menuOpen)) {
			// The forbidden check runs before the empty check. A forbidden spot shows its message
			// for 3 s, blocking the caller, and the turn stays.
			if (isForbiddenMove(cursorX, cursorY, checkForbidden)) {
				state = "forbidden";
				showingMessage = true;
				canvas.repaint(0, 0, canvas.getWidth(), boxHeight);
				canvas.serviceRepaints();
				Util.sleep(3000L);
				showingMessage = false;
				canvas.repaint(0, 0, canvas.getWidth(), boxHeight);

				return;
			}
			if (isEmpty(cursorX, cursorY)) {
				animateMove(cursorX, cursorY, game.getMyPlayer().name);
				// The per-move allowance refills after each own move. animateMove refills
				// opMoveTime for the other side the same way.
				myMoveTime = Integer.parseInt(game.moveMinutes) * 60;
				// myTurn is cleared before the ticker restarts, so from the next tick the
				// opponent's clocks run.
				myTurn = false;
				game.sendPlayCard(game.getMyPlayer().name, cursorX,
						cursorY);

				running = true;
				startTimer();
			}
		}
	}

	/**
	 * onSelect passes "0" to resign from the menu, and the ticker passes "1" when this player's
	 * clock runs out. Either way the clocks stop and input is blocked.
	 */
	private void giveUp(String reason) {
		running = false;
		waitingReply = true;

		game.sendGiveUp(game.getMyPlayer().name, reason);
	}

	/**
	 * Indexes outside 0..14 throw ArrayIndexOutOfBoundsException. Value 3 draws the flash frame.
	 */
	public final void setCell(int col, int row, int value) {
		board[col][row] = value;
	}

	// True when the flag is set and the move forms a double four, a double
	// three or a line longer than five.
	public final boolean isForbiddenMove(int col, int row, boolean checkForbidden) {
		boolean result = false;
		if (checkForbidden) {
			result = (hasDoubleFour(col, row)) || (hasDoubleThree(col, row))
					|| (hasLongLine(col, row));
		}
		return result;
	}

	/**
	 * Only 0 counts as empty. The flash value 3 is not empty.
	 */
	public final boolean isEmpty(int col, int row) {
		if (board[col][row] == 0) {
			return true;
		}
		return false;
	}

	/**
	 * True when any of the four directions measures more than five, that is six or more.
	 */
	private boolean hasLongLine(int col, int row) {
		boolean result = scanLine(col, row, 1, 0).length > 5;

		result = (result) || (scanLine(col, row, 0, 1).length > 5);

		result = (result) || (scanLine(col, row, 1, 1).length > 5);

		result = (result) || (scanLine(col, row, 1, -1).length > 5);

		return result;
	}

	/**
	 * Counts open threes in the four directions. Two or more make it forbidden.
	 */
	private boolean hasDoubleThree(int col, int row) {
		int count = 0;

		if (isOpenThree(col, row, 1, 1))
			count++;
		if (isOpenThree(col, row, 1, -1))
			count++;
		if (isOpenThree(col, row, 1, 0))
			count++;
		if (isOpenThree(col, row, 0, 1)) {
			count++;
		}
		return count >= 2;
	}

	/**
	 * Counts fours in the four directions. Two or more make it forbidden.
	 */
	private boolean hasDoubleFour(int col, int row) {
		int count = 0;

		if (isFour(col, row, 1, 1))
			count++;
		if (isFour(col, row, 1, -1))
			count++;
		if (isFour(col, row, 1, 0))
			count++;
		if (isFour(col, row, 0, 1)) {
			count++;
		}
		return count >= 2;
	}

	private boolean isFour(int col, int row, int deltaX, int deltaY) {
		Cursor scan = scanLine(col, row, deltaX, deltaY);
		boolean result = false;
		// Only a run of exactly four qualifies. Five or more never counts here.
		if ((scan.length > 4) || (scan.length < 4)) {
			result = false;
		} else {
			// A four counts unless both ends are blocked (openStart and openEnd both 0), so a four
			// open on only one side still counts.
			if (scan.length == 4)
				if ((scan.openStart == 0) && (scan.openEnd == 0))
					result = false;
				else
					result = true;
		}
		return result;
	}

	private boolean isOpenThree(int col, int row, int deltaX, int deltaY) {
		boolean result = false;
		Cursor scan = scanLine(col, row, deltaX, deltaY);
		if ((scan.length > 3) || (scan.length < 3)) {
			result = false;
		} else if (scan.length == 3) {
			// Only a run of exactly three with at least one empty cell beyond each end counts.
			if ((scan.openStart < 1) || (scan.openEnd < 1))
				result = false;
			else {
				result = true;
			}
		}
		return result;
	}

	private boolean isOutside(int col, int row) {
		boolean result = false;
		// True for any index below 0 or above maxIndex on either axis.
		if ((col < 0) || (row < 0) || (col > maxIndex) || (row > maxIndex)) {
			result = true;
		}
		return result;
	}

	/**
	 * Walks backwards from (col,row) while cells hold 2 and returns the last such cell, or
	 * (col,row) itself when the next cell back is not 2. For 2s at columns 5 and 6 and a move at
	 * 7, it steps to 6, then 5, stops at 4 and returns 5.
	 */
	private Point findLineStart(int col, int row, int deltaX, int deltaY) {
		int dx = col;
		int dy = row;
		do {
			dx -= deltaX;
			dy -= deltaY;
			if ((isOutside(dx, dy)) || (board[dx][dy] != 2)) {
				break;
			}
		} while (true);

		return new Point(dx + deltaX, dy + deltaY);
	}

	/**
	 * Counts empty cells stepping back from (col,row), not counting that cell. It stops at the
	 * edge or at the first cell that is not 0, whatever its value.
	 */
	private int countLine(int col, int row, int deltaX, int deltaY) {
		int count = 0;
		int dx = col;
		int dy = row;
		do {
			dx -= deltaX;
			dy -= deltaY;
			if ((isOutside(dx, dy)) || (board[dx][dy] != 0))
				break;
			count++;
		} while (true);
		return count;
	}

	/**
	 * Measures the run of value-2 stones through (col,row) along (deltaX, -deltaY), counting that
	 * cell even while it is still empty. length is the run length, openStart the empty cells past
	 * the start end and openEnd those past the far end. Example, row-wise with 2s at columns 5 and
	 * 6 and the move at 7: length is 3.
	 */
	private Cursor scanLine(int col, int row, int deltaX, int deltaY) {
		// scanLine passes -deltaY, so the run is walked along (deltaX, -deltaY) in both the
		// backward and forward passes.
		Point point = findLineStart(col, row, deltaX, -deltaY);
		int dx = point.col;
		int dy = point.row;
		// count starts at 1 for the start cell. The loop then steps forward, also counting the
		// move cell while it is still empty: from 5, cell 6 gives 2, cell 7 gives 3, and cell 8
		// stops it.
		int count = 1;
		do {
			dx += deltaX;
			dy -= deltaY;
			if (((isOutside(dx, dy)) || (board[dx][dy] != 2))
					&& (dx != col || dy != row))
				break;
			count++;
		} while (true);
		Cursor result = new Cursor();
		result.length = count;

		// Empty cells before the start of the run.
		result.openStart = countLine(point.col, point.row, deltaX, -deltaY);

		// Walking the other way finds the far end of the run, and openEnd counts the empty cells
		// beyond it.
		Point point1 = findLineStart(col, row, -deltaX, deltaY);
		result.openEnd = countLine(point1.col, point1.row, -deltaX, deltaY);
		return result;
	}

}
