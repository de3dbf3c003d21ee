/*
 * Checks the forbidden-move rules and the game-over states on fresh boards built over one shared
 * controller. The class setup names "black" as the black player and turns the forbidden rule on.
 * Each board gets black stones through setCell, and isForbiddenMove is asked about the point given
 * as column then row; its last argument set to false lets the same move through.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The board's forbidden-move rules and the results a game can end with. */
public class GomokuScreenTest {
	private static GameController game;

	@BeforeClass
	public static void startMidlet() throws Exception {
		game = Emulator.atMainMenu().game;
		game.blackPlayerName = "black";
		game.forbiddenRule = "1";
		game.gameMinutes = "10";
		game.moveMinutes = "1";
	}

	/** A board with black stones (value 2) at the col,row pairs. */
	private static GomokuScreen board(int... cells) {
		GomokuScreen screen = new GomokuScreen(game, game.screens);
		for (int i = 0; i < cells.length; i += 2) {
			// Value 2 is black; cells arrive as column,row pairs.
			screen.setCell(cells[i], cells[i + 1], 2);
		}
		return screen;
	}

	@Test
	public void blackMayNotMakeDoubleThreeDoubleFourOrOverline() {
		// Three positions at 7,7 or 5,7: two open threes on both diagonals, two fours on row 7 and
		// column 7, and a six-stone line from 2,7 to 7,7.
		assertTrue(board(5, 5, 6, 6, 5, 9, 6, 8).isForbiddenMove(7, 7, true));
		assertTrue(board(4, 7, 5, 7, 6, 7, 7, 4, 7, 5, 7, 6).isForbiddenMove(7, 7, true));
		assertTrue(board(2, 7, 3, 7, 4, 7, 6, 7, 7, 7).isForbiddenMove(5, 7, true));
		assertFalse(board(5, 5, 6, 6, 5, 9, 6, 8).isForbiddenMove(7, 7, false));
	}

	@Test
	public void aFourAFiveOrAThreeBlockedAtOneEndIsAllowed() {
		// A single three, and a five from 3,7 to 7,7, are both allowed.
		assertFalse(board(4, 7, 5, 7, 6, 7).isForbiddenMove(7, 7, true));
		assertFalse(board(3, 7, 4, 7, 5, 7, 6, 7).isForbiddenMove(7, 7, true));
		GomokuScreen blocked = board(5, 7, 6, 7, 7, 5, 7, 6);
		// A white stone (value 1) at 4,7 closes one end of the row three, so only the column three
		// is open.
		blocked.setCell(4, 7, 1);
		assertFalse(blocked.isForbiddenMove(7, 7, true));
	}

	@Test
	public void gameOverShowsEachResult() throws Exception {
		String[] five = { "3", "4", "4", "4", "5", "4", "6", "4", "7", "4" };
		String[][] cases = { { "a", "1", "heqi" }, { "a", "2", "giveup" }, { "a", "3", "Exp" },
				{ "black", "", "blackWin" }, { "white", "", "whiteWin" } };
		for (String[] c : cases) {
			GomokuScreen screen = board();
			screen.onGameOver(c[0], "loser", c[1], five);
			assertEquals(c[2], Emulator.field(screen, "state"));
			// With a non-empty result code, the winning stones are not placed and cell 5,4 stays
			// 0; with an empty code, 5,4 gets 2 when the winner is "black" and 1 for "white".
			assertEquals(c[1].equals("") ? (c[0].equals("black") ? 2 : 1) : 0, screen.board[5][4]);
		}
	}
}
