/*
 * Calls GameController's server handlers directly with the field arrays that the parser would
 * pass, and checks screenState, the shown screen and the stored lists. One emulator is shared by
 * every test, so each test first puts the canvas back on the display and returns to the main menu.
 * Screens cleared and rebuilt in between stop one test's screen from standing in for another's.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

/** The branches of GameController's server handlers that the online jobs rest on. */
public class HandlerTest {
	private static Emulator e;
	private static GameController game;

	@BeforeClass
	public static void startMidlet() throws Exception {
		e = Emulator.atMainMenu();
		game = e.game;
	}

	private static void backToMainMenu() throws Exception {
		// The canvas must be on the display again, since awaitState also compares
		// display.getCurrent() with it.
		game.display.setCurrent(game.screens);
		game.screens.switchTo(game.getMainMenu());
		e.awaitState(0);
	}

	@Test
	public void playerListBuildsItemsByGameType() throws Exception {
		backToMainMenu();
		// Two rooms of five fields: three names, the first two escaped, then the count and the
		// capacity.
		String[] fields = { "\\\\u0041", "\\\\u0042", "c", "1", "16", "\\\\u0044", "\\\\u0045", "f", "0", "16" };
		game.loginState = "SETUP";
		// The first argument is the room count. Under SETUP the items are built but the main menu
		// stays, state 0.
		game.onRoomList("2", fields);
		assertArrayEquals(new String[] { "A(1/16)", "D(0/16)", "返回" }, game.roomItems);
		assertEquals(0, game.screenState);
		// gameType picks the name: 0 the first, 1 the second, 2 the third.
		game.gameType = 1;
		game.onRoomList("1", fields);
		assertEquals("B(1/16)", game.roomItems[0]);
		game.gameType = 2;
		game.onRoomList("1", fields);
		assertEquals("c(1/16)", game.roomItems[0]);
		game.gameType = 0;
		// A count of 3 with only ten fields leaves roomItems null.
		game.onRoomList("3", fields);
		assertNull(game.roomItems);
		game.loginState = "START";
		// Under START, with the menu cleared, the room list is rebuilt and shown as state 1.
		game.clearRoomSelectMenu();
		game.onRoomList("1", fields);
		assertEquals(1, game.screenState);
		assertSame(game.roomMenu, game.screens.current);
	}

	@Test
	public void loginResultShowsTheScreenOfItsLoginState() throws Exception {
		// Seventeen profile fields; index 6 is the score (50) and index 12 total games ("5").
		String[] profile = { "10001", "", "1", "0", "0", "0", "50", "0", "1", "2", "3", "4", "5", "0", "0", "", "" };
		for (String state : new String[] { "REGISTER", "START", "SETUP" }) {
			backToMainMenu();
			game.loginState = state;
			game.onLoginResult(profile[0], profile[1], profile[2], profile[3], profile[4], profile[5], profile[6],
					profile[7], profile[8], profile[9], profile[10], profile[11], profile[12], profile[13],
					profile[14], profile[15], profile[16]);
			// REGISTER leads to the register success screen (21), START to the main menu (0),
			// SETUP to the personal menu (5).
			assertEquals(state, state.equals("REGISTER") ? 21 : state.equals("START") ? 0 : 5, game.screenState);
		}
		assertEquals(50, game.getMyPlayer().score);
		assertEquals("5", game.getMyPlayer().totalGames);
		backToMainMenu();
		game.loginState = "REGISTER";
		// With a prompt (16) up, the register result waits behind it: success becomes the previous
		// screen and state 21, so closing the prompt returns there, and loginState becomes
		// "LOGIN".
		game.setScreenState((byte) 16);
		game.onLoginResult(profile[0], profile[1], profile[2], profile[3], profile[4], profile[5], profile[6],
				profile[7], profile[8], profile[9], profile[10], profile[11], profile[12], profile[13], profile[14],
				profile[15], profile[16]);
		assertEquals(16, game.screenState);
		assertEquals(21, game.previousScreenState);
		assertSame(game.registerSuccessScreen, game.screens.previous);
		assertEquals("LOGIN", game.loginState);
	}

	@Test
	public void roomStateActsByScreenState() throws Exception {
		backToMainMenu();
		// NAK code 7 shows the error form; its back command returns to state 0.
		game.onNak("7", "0", "0");
		Emulator.press(e.awaitForm("错误"), "返回");
		e.awaitState(0);

		game.roomItems = new String[] { "A(0/16)", "B(0/16)", "返回" };
		game.clearRoomSelectMenu();
		game.screens.switchTo(game.getRoomSelectMenu());
		// DOWN moves the room menu to item 1; NAK code 4 then puts the selection back on 0.
		e.key(Emulator.DOWN);
		game.onNak("4", "0", "0");
		assertEquals(0, game.roomMenu.actionId);

		game.onRoomDetail("1", "\\\\u0041");
		assertEquals(12, game.screenState);
		// In room detail (12), NAK 4 drops the detail screen and shows the room menu.
		game.onNak("4", "0", "0");
		assertNull(game.roomInfoScreen);
		assertSame(game.roomMenu, game.screens.current);
		// The test itself sets state 1 back before the lobby step.
		game.setScreenState((byte) 1);

		game.onRoomPlayers("1", "0", new String[] { "00", "00", "00" });
		assertEquals(2, game.screenState);
		GameScreen lobby = game.lobbyScreen;
		lobby.leaving = true;
		// In the lobby, NAK 4 clears the leaving flag and the lobby stays, state 2.
		game.onNak("4", "0", "0");
		assertFalse(lobby.leaving);
		assertEquals(2, game.screenState);
	}

	@Test
	public void roomPlayersSwitchToTheLobbyOrRefreshIt() throws Exception {
		backToMainMenu();
		String[] before = game.playerNames;
		// At the main menu a table list is ignored: playerNames stays the same array and state
		// stays 0.
		game.onRoomPlayers("1", "0", new String[] { "10" });
		assertSame(before, game.playerNames);
		assertEquals(0, game.screenState);

		game.roomItems = new String[] { "A(0/16)", "返回" };
		game.clearRoomSelectMenu();
		game.screens.switchTo(game.getRoomSelectMenu());
		game.clearLobbyScreen();
		// With the room menu up and no lobby, the table list builds the lobby and shows it.
		game.onRoomPlayers("0", "0", new String[] { "00", "00", "00" });
		assertEquals(2, game.screenState);
		GameScreen lobby = game.lobbyScreen;
		assertSame(lobby, game.screens.current);

		// Seating this player at table 1, seat 1 marks table 0 as "10" and turns the left key into
		// "起身".
		game.onRoomUpdate("1", "1", game.getMyPlayer().getName(), "", "0", "0", "0", "");
		assertEquals("10", game.playerNames[0]);
		assertEquals("起身", lobby.leftLabel);
		lobby.leaving = true;
		// A new table list replaces the names, clears leaving and waiting, and puts the soft keys
		// back to "坐下" and "换房间".
		game.onRoomPlayers("0", "0", new String[] { "00", "01" });
		assertArrayEquals(new String[] { "00", "01" }, game.playerNames);
		assertFalse(lobby.leaving);
		assertFalse(lobby.waiting);
		assertEquals("坐下", lobby.leftLabel);
		assertEquals("换房间", lobby.rightLabel);
		// The lobby still takes keys after the refresh: with two tables these keys end on table 1.
		e.key(Emulator.DOWN, Emulator.RIGHT, Emulator.RIGHT);
		assertEquals(1, lobby.actionId);
	}
}
