/*
 * Plays games between the MIDlet and a second account driven through Wire, with the server
 * relaying moves, chat and draw requests and deciding how each game ends. seat puts the MIDlet in
 * seat 1 and the opponent in seat 2 of a table, so the server makes the MIDlet black in the first
 * game. After a game, both sides send LOBBY READY and the server swaps black before the next one.
 * option walks the in-game menu by item index, and state reads the board screen's private state
 * string. GAMEOVER arguments are read by position: 0 is the winner, 8 the result code and 9 the
 * five stones.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The game between the MIDlet and a second player over the wire, through the stand-in server. */
public class PlayTest {
	/**
	 * Every game here is played in room 1, the server's second room.
	 */
	private static final int ROOM = 1;

	@BeforeClass
	public static void server() throws Exception {
		Wire.startServer();
	}

	/** Logs a new player in and into the room list. */
	private static Emulator loggedIn() throws Exception {
		Wire account = Wire.registered("pw");
		Emulator e = Emulator.fresh();
		e.logIn(0, account.number, "pw");
		e.awaitState(1);
		return e;
	}

	/** The MIDlet takes the first seat of the table, the opponent the second: the game starts. */
	private static void seat(Emulator e, Wire opponent, int table) throws Exception {
		e.choose(ROOM);
		e.awaitState(2);
		for (int i = 0; i < table; i++) {
			e.key(Emulator.RIGHT);
		}
		e.key(Emulator.LEFT_SOFT);
		// Waits until the desk info shows the table's first seat taken before the opponent sits,
		// so the opponent lands in seat 2.
		Emulator.await(() -> e.game.playerNames[table].charAt(0) == '1');
		opponent.put("LOBBY ENTER:", opponent.number, "," + ROOM + ";");
		// The SIT arguments are room, table and seat. Filling the second seat makes the server
		// start the game and send FIR NEWGAME to both players.
		opponent.put("LOBBY SIT:", opponent.number, "," + ROOM + "," + table + ",2;");
		opponent.expect("FIR NEWGAME");
		e.awaitState(3);
	}

	private static GomokuScreen board(Emulator e) {
		return e.game.gomokuScreen;
	}

	private static String state(Emulator e) throws Exception {
		return (String) Emulator.field(board(e), "state");
	}

	/** Opens the game's option menu and chooses the item. */
	private static void option(Emulator e, int item) {
		e.key(Emulator.LEFT_SOFT);
		for (int i = 0; i < item; i++) {
			e.key(Emulator.DOWN);
		}
		e.key(Emulator.LEFT_SOFT);
	}

	/**
	 * Text in the form the client sends it: unicode-escaped, then with backslashes doubled. The
	 * server forwards chat text unchanged, so expected messages are compared against this form.
	 */
	private static String wire(String text) {
		return Util.escapeBackslashes(Util.escapeUnicodeChars(text));
	}

	@Test
	public void movesChatPlayerInfoFiveInARowAndANewGame() throws Exception {
		Emulator e = loggedIn();
		String me = e.game.getMyPlayer().name;
		Wire opponent = Wire.registered("pw");
		seat(e, opponent, 0);
		GomokuScreen game = board(e);
		assertEquals("选项", game.leftLabel);
		assertEquals("落子", game.rightLabel);
		assertEquals(opponent.number, e.game.getOpponentPlayer().name);

		// Column and row pairs for four of the MIDlet's stones (value 2). Together with 7,7 they
		// make three on one diagonal (5,5 6,6 7,7) and three on the other (5,9 6,8 7,7), so FIRE
		// at the cursor's 7,7 is refused as forbidden.
		int[] three = { 5, 5, 6, 6, 5, 9, 6, 8 };
		for (int i = 0; i < three.length; i += 2) {
			game.setCell(three[i], three[i + 1], 2);
		}
		e.key(Emulator.FIRE);
		assertEquals("forbidden", state(e));
		assertEquals(0, game.board[7][7]);
		// Once these stones are removed, the same FIRE places the stone at 7,7, and the server
		// relays it to the opponent as PRESSCARD with the mover's number.
		for (int i = 0; i < three.length; i += 2) {
			game.setCell(three[i], three[i + 1], 0);
		}
		e.key(Emulator.FIRE);
		assertEquals(2, game.board[7][7]);
		assertEquals("FIR PRESSCARD:0," + me + ",7,7;", opponent.expect("FIR PRESSCARD"));

		// Item 3 opens player info (state 10). The opponent's move still lands on the board behind
		// it and hands the turn back without leaving state 10.
		option(e, 3);
		e.awaitState(10);
		assertSame(e.game.playerInfoScreen, e.game.screens.current);
		opponent.put("FIR PLAYCARD:", opponent.number, ",14,14;");
		Emulator.await(() -> game.board[14][14] == 1 && "落子".equals(game.rightLabel));
		assertEquals(10, e.game.screenState);
		e.key(Emulator.RIGHT_SOFT);
		e.awaitState(3);

		String[] history = e.game.loadChatHistory();
		// The first phrase offered is the newest history entry, or the first template when there
		// is no history.
		String phrase = history != null ? history[0] : e.game.chatTemplates[0];
		option(e, 4);
		assertSame(e.game.chatScreen, e.game.screens.current);
		e.key(Emulator.LEFT_SOFT);
		assertEquals("FIR CHAT:" + me + "," + wire(phrase) + ";", opponent.expect("FIR CHAT"));
		option(e, 4);
		// From the chat screen, RIGHT_SOFT, DOWN and LEFT_SOFT reach the 自写内容 form. Text sent from
		// it also becomes the newest history entry.
		e.key(Emulator.RIGHT_SOFT, Emulator.DOWN, Emulator.LEFT_SOFT);
		Form own = e.awaitForm("自写内容");
		Emulator.type(own, 0, "hello");
		Emulator.press(own, "发送");
		assertEquals("FIR CHAT:" + me + "," + wire("hello") + ";", opponent.expect("FIR CHAT"));
		assertEquals("hello", e.game.loadChatHistory()[0]);
		// An incoming chat switches the board to the chat state, with the unescaped text as its
		// first line.
		opponent.put("FIR CHAT:", opponent.number, ",", wire("Hi"), ";");
		Emulator.await(() -> "chat".equals(state(e)) && "Hi".equals(((String[]) Emulator.field(game, "chatLines"))[0]));

		// Item 2 asks for a draw. The server only forwards the request, and a reply of 0 leaves
		// the game running with the refusal shown.
		option(e, 2);
		assertEquals("sueDogFall", state(e));
		opponent.expect("FIR SUEDOGFALL");
		opponent.put("FIR REPLYDOGFALL:", opponent.number, ",0;");
		Emulator.await(() -> "replyDogFall_no".equals(state(e)));

		// In each round the opponent plays column 0, rows 0 to 3, which makes four stones and not
		// five. The MIDlet then moves one column right of its last stone and plays, so its stones
		// run from 8,7 to 11,7 and make five together with 7,7.
		for (int i = 0; i < 4; i++) {
			int row = i;
			opponent.put("FIR PLAYCARD:", opponent.number, ",0," + row + ";");
			Emulator.await(() -> game.board[0][row] == 1 && "落子".equals(game.rightLabel));
			e.key(Emulator.RIGHT, Emulator.FIRE);
			assertEquals(2, game.board[8 + i][7]);
			opponent.expect("FIR PRESSCARD");
		}
		// The server's search walks back to the first stone of the line, so the line is reported
		// from 7,7 to 11,7. As black, the MIDlet sees blackWin before the score screen, state 11.
		String[] over = Wire.args(opponent.expect("FIR GAMEOVER"));
		assertEquals(me, over[0]);
		assertEquals("7#7#8#7#9#7#10#7#11#7#", over[9]);
		Emulator.await(() -> "blackWin".equals(state(e)));
		e.awaitState(11);
		assertSame(e.game.scoreScreen, e.game.screens.current);

		// LEFT_SOFT on the score screen readies the MIDlet. With the opponent ready too, the
		// server starts a new game with black swapped to the opponent, so the new board shows no
		// move label for the MIDlet.
		e.key(Emulator.LEFT_SOFT);
		opponent.put("LOBBY READY:", opponent.number, ",2;");
		opponent.expect("FIR NEWGAME");
		Emulator.await(() -> e.game.screens.current instanceof GomokuScreen && e.game.screens.current != game);
		assertNull(board(e).rightLabel);

		// Item 5 leaves in mid-game for state 0, and the server ends the running game with result
		// 3 for leaving.
		option(e, 5);
		e.awaitState(0);
		assertEquals("3", Wire.args(opponent.expect("FIR GAMEOVER"))[8]);
	}

	@Test
	public void soundDrawGiveUpAndTimeOut() throws Exception {
		Emulator e = loggedIn();
		String me = e.game.getMyPlayer().name;
		Wire opponent = Wire.registered("pw");
		seat(e, opponent, 2);
		// Item 0 toggles sound, and the stored record flips between 0 and 1.
		int sound = e.game.getMyPlayer().soundOff;
		option(e, 0);
		assertEquals(1 - sound, e.game.loadPlayerRecord().soundOff);

		// The server ignores the arguments of SUEDOGFALL and forwards the request from the
		// opponent to the MIDlet, which shows it as a draw request.
		opponent.put("FIR SUEDOGFALL:", me, ",", opponent.number, ";");
		Emulator.await(() -> "getSueDogFall".equals(state(e)) && (Boolean) Emulator.field(board(e), "showingMessage"));
		// a chat while the request shows leaves it to be answered, and the clocks it stopped go on
		opponent.put("FIR CHAT:", opponent.number, ",", wire("Hi"), ";");
		Emulator.await(() -> "FIR CHAT".equals(e.game.connection.parsedMessage.command)
				&& e.game.connection.thread.getState() == Thread.State.TIMED_WAITING);
		Emulator.await(() -> !((Thread) Emulator.field(board(e), "timerThread")).isAlive());
		// Key 3 refuses: the reply reaching the opponent carries 0, and myGameTime then falls
		// again.
		e.key('3');
		assertEquals("0", Wire.args(opponent.expect("FIR REPLYDOGFALL"))[1]);
		int clock = (Integer) Emulator.field(board(e), "myGameTime");
		Emulator.await(() -> (Integer) Emulator.field(board(e), "myGameTime") < clock);
		opponent.put("FIR SUEDOGFALL:", me, ",", opponent.number, ";");
		Emulator.await(() -> "getSueDogFall".equals(state(e)) && (Boolean) Emulator.field(board(e), "showingMessage"));
		// Key 1 accepts the second request, and the server ends the game as a draw with result 1
		// and no points moved.
		e.key('1');
		assertEquals("1", Wire.args(opponent.expect("FIR GAMEOVER"))[8]);
		e.awaitState(11);

		e.key(Emulator.LEFT_SOFT);
		opponent.put("LOBBY READY:", opponent.number, ",2;");
		opponent.expect("FIR NEWGAME");
		Emulator.await(() -> e.game.screens.current instanceof GomokuScreen);
		// Item 1 gives up, and the server records the opponent as winner with result 2.
		option(e, 1);
		String[] over = Wire.args(opponent.expect("FIR GAMEOVER"));
		assertEquals(opponent.number, over[0]);
		assertEquals("2", over[8]);
		e.awaitState(11);

		e.key(Emulator.LEFT_SOFT);
		opponent.put("LOBBY READY:", opponent.number, ",2;");
		opponent.expect("FIR NEWGAME");
		Emulator.await(() -> e.game.screens.current instanceof GomokuScreen);
		GomokuScreen game = board(e);
		// Black has swapped twice since the first game, so it is back with the MIDlet and the move
		// label shows at once.
		assertEquals("落子", game.rightLabel);
		// Setting the private move clock to 2 lets it run out on the MIDlet's turn. The loss
		// reaches the opponent as a GAMEOVER won by the opponent with result 2, the same as giving
		// up.
		java.lang.reflect.Field left = GomokuScreen.class.getDeclaredField("myMoveTime");
		left.setAccessible(true);
		left.setInt(game, 2);
		over = Wire.args(opponent.expect("FIR GAMEOVER"));
		assertEquals(opponent.number, over[0]);
		assertEquals("2", over[8]);
		e.awaitState(11);
		// RIGHT_SOFT on the score screen goes back to the room list.
		e.key(Emulator.RIGHT_SOFT);
		e.awaitState(1);
	}

	@Test
	public void consoleNoticesPromptTheClient() throws Exception {
		Emulator e = loggedIn();
		String me = e.game.getMyPlayer().name;
		// Wire.console types the line on the server's console, which queues it to every open
		// session. The MIDlet shows state 13, and its LEFT_SOFT sends a LOBBY CTRL reply that the
		// server prints. In that reply, fields 1 to 4, 7 and 9 to 11 come back unchanged, the
		// fifth and sixth are empty and the eighth is 1.
		Wire.console("LOBBY CTRL:1,2,2,4,5,\\\\u0041,3,8,9,10,11;");
		e.awaitState(13);
		assertSame(e.game.promptScreen, e.game.screens.current);
		e.key(Emulator.LEFT_SOFT);
		e.awaitState(1);
		Emulator.await(() -> Wire.printed.contains("CTRL reply from " + me + ": 1,2,2,4,,,3,1,9,10,11"));

		// With the third field 1 and the seventh 0, the notice opens state 16, which RIGHT_SOFT
		// dismisses to the room list.
		Wire.console("LOBBY CTRL:1,2,1,4,5,\\\\u0041,0,8,9,10,11;");
		e.awaitState(16);
		e.key(Emulator.RIGHT_SOFT);
		e.awaitState(1);

		// A seventh field of 1 opens state 17. RIGHT_SOFT there ends the MIDlet, so MIDletBridge
		// no longer reports it as current.
		Wire.console("LOBBY CTRL:1,2,1,4,5,\\\\u0041,1,8,9,10,11;");
		e.awaitState(17);
		e.key(Emulator.RIGHT_SOFT);
		Emulator.await(() -> MIDletBridge.getCurrentMIDlet() != e.midlet);
		assertNotSame(e.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
