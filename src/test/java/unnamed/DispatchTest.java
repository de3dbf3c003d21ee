/*
 * Feeds raw server text to MessageClient.dispatchData and checks the controller after each
 * command. The parser and handlers are wired before the first command. The commands run in one
 * sequence because later ones rest on state that earlier ones set: the profile gives the player's
 * name, which STATE then seats, and NEWGAME creates the board that later moves use.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Each server command name reaches its GameController handler, as the connection hands it on. */
public class DispatchTest {
	private static String gameState(GomokuScreen screen) throws Exception {
		return (String) Emulator.field(screen, "state");
	}

	@Test
	public void eachCommandReachesItsHandler() throws Exception {
		Emulator e = Emulator.atMainMenu();
		GameController game = e.game;
		// Only dispatchData of this client is used.
		MessageClient client = new MessageClient("localhost", "1", game);
		client.parser = game.getProtocol();
		game.registerHandlers(game.getProtocol());

		// NAK shows the form "错误"; its "返回" command leads back to the main menu, state 0.
		client.dispatchData("GENERIC NAK:6,0,0;");
		Emulator.press(e.awaitForm("错误"), "返回");
		e.awaitState(0);

		// With loginState START, the profile that follows is taken as a login result.
		game.loginState = "START";
		// Seventeen profile fields: the name first, the escaped alias decoded to "A", and the
		// thirteenth field taken as total games.
		client.dispatchData("LOBBY PROFILE:10001,\\\\u0041,1,0,0,0,120,0,5,6,7,8,9,0,0,,r;");
		assertEquals("10001", game.getMyPlayer().name);
		assertEquals("A", game.getMyPlayer().alias);
		assertEquals("9", game.getMyPlayer().totalGames);

		// Five fields per room; the first name with the count and capacity makes the item
		// "A(3/100)", and "返回" is appended as the last item.
		client.dispatchData("LOBBY ROOMINFO:1,\\\\u0041,\\\\u0042,c,3,100;");
		assertArrayEquals(new String[] { "A(3/100)", "返回" }, game.roomItems);
		assertEquals(1, game.screenState);

		client.dispatchData("LOBBY RDTLI:0,1,2,3,4,5,6,7,\\\\u0044;");
		assertEquals(12, game.screenState);

		// The table texts are stored as playerNames, and the lobby, state 2, is shown.
		client.dispatchData("LOBBY DESKINFO:0,0,00,20;");
		assertEquals(2, game.screenState);
		assertArrayEquals(new String[] { "00", "20" }, game.playerNames);

		// Seating this player at table 1, seat 1 turns table 0's text from "00" to "10" and sets
		// seat to 1.
		client.dispatchData("LOBBY STATE:1,1,10001,0,0,0,0,A;");
		assertEquals("10", game.playerNames[0]);
		assertEquals(1, game.getMyPlayer().seat);

		client.dispatchData("FIR GAMESTART:0,1,0,1012;");
		assertEquals("1", game.wealthMode);
		assertEquals(1012, game.getClientCode());

		// Two players of eleven fields each; the one that is not this player becomes the opponent.
		client.dispatchData("FIR PLAYERINFO:10001,\\\\u0041,1,0,120,0,5,6,7,8,9,"
				+ "20002,\\\\u0042,0,0,90,0,1,2,3,4,5;");
		assertEquals("20002", game.getOpponentPlayer().name);
		assertEquals("B", game.getOpponentPlayer().alias);

		client.dispatchData("FIR NEWGAME:10001,1,10,1;");
		assertEquals(3, game.screenState);
		assertEquals("1", game.forbiddenRule);
		GomokuScreen board = game.getGomokuScreen();

		// The opponent's stone lands at board[3][4] as value 1.
		client.dispatchData("FIR PRESSCARD:0,20002,3,4;");
		assertEquals(1, board.board[3][4]);

		client.dispatchData("FIR CHAT:20002,\\\\u0048\\\\u0069;");
		assertEquals("chat", gameState(board));

		client.dispatchData("FIR SUEDOGFALL:20002,10001;");
		assertEquals("getSueDogFall", gameState(board));

		client.dispatchData("FIR REPLYDOGFALL:20002,1;");
		assertEquals("replyDogFall_ok", gameState(board));

		// Winner first, then the loser; the "#"-separated tail is the five winning stones as
		// column,row pairs. The board shows blackWin and the score menu, state 11, replaces it.
		client.dispatchData("FIR GAMEOVER:10001,10,130,0,20002,-10,90,0,,3#4#4#4#5#4#6#4#7#4#;");
		assertEquals("blackWin", gameState(board));
		assertEquals(11, game.screenState);
		assertTrue(game.screens.current instanceof MenuScreen);

		// The fields are stored in lastTableInfo and a prompt, state 13, is shown.
		client.dispatchData("LOBBY CTRL:a,b,2,d,e,\\\\u0045,3,h,i,j,k;");
		assertEquals("a", game.lastTableInfo[0]);
		assertEquals(13, game.screenState);
	}
}
