/*
 * Unit checks of the helpers the online code rests on: message routing, unicode escaping, string
 * splitting, the stored player record, the chat history and the level index bounds. All tests
 * share one GameController started at the main menu, so what one test saves is what the next one
 * finds stored.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** The parsing, encoding, storage and level rules that the jobs rest on. */
public class RulesTest {
	private static GameController game;

	@BeforeClass
	public static void startMidlet() throws Exception {
		game = Emulator.atMainMenu().game;
	}

	@Test
	public void routerSplitsNameAndArgs() {
		CommandRouter router = new CommandRouter();
		router.register("mv", new MessageDispatcher(game));
		// dispatch returns the registered handler with command set to the text before ':' and args
		// split on commas up to ';'. For example, mv:3,,4; gives 3, empty and 4; a trailing comma
		// without ';' adds no piece; and mv:; gives one empty piece. An unregistered name or text
		// without ':' gives null.
		MessageDispatcher d = router.dispatch("mv:3,,4;");
		assertEquals("mv", d.command);
		assertArrayEquals(new String[] { "3", "", "4" }, d.args);
		assertArrayEquals(new String[] { "3", "4" }, router.dispatch("mv:3,4,").args);
		assertArrayEquals(new String[] { "" }, router.dispatch("mv:;").args);
		assertNull(router.dispatch("other:1;"));
		assertNull(router.dispatch("mv;"));
	}

	@Test(timeout = 20000)
	public void unicodeEscapesRoundTripAsTheWireCarriesThem() {
		// escapeUnicode writes each character as one backslash, u and four hex digits.
		// escapeBackslashes doubles the backslash into the form the wire carries, and
		// unescapeUnicode reads that form back, passing text without escapes through unchanged.
		assertEquals("\\u4e2d\\u0061", Util.escapeUnicode("中a"));
		assertEquals("\\\\u4e2d\\\\u0061", Util.escapeBackslashes(Util.escapeUnicode("中a")));
		assertEquals("中a", Util.unescapeUnicode("\\\\u4e2d\\\\u0061"));
		assertEquals("plain", Util.unescapeUnicode("plain"));
		assertEquals("A", Util.unescapeUnicode("\\\\u0041abcd"));
		assertNull(Util.unescapeUnicode(""));
		assertEquals("", Util.escapeUnicode(null));
	}

	@Test
	public void splitKeepsEmptyPiecesAndSplitNonEmptyDropsThem() {
		// Four bars are two separators side by side, which gives one empty piece between a and b.
		// splitNonEmpty drops the empty pieces at both ends.
		assertArrayEquals(new String[] { "a", "", "b" }, Util.split("a||||b", "||"));
		assertArrayEquals(new String[] { "abc" }, Util.split("abc", "||"));
		assertArrayEquals(new String[] { "a", "b" }, Util.splitNonEmpty("/a/b/", "/"));
	}

	@Test
	public void playerRecordIsSavedAndLoaded() {
		PlayerProfile p = new PlayerProfile();
		p.gender = 1;
		p.soundOff = 1;
		p.name = "10001";
		p.password = "pw";
		p.remark = "备注";
		// The alias's trailing space does not survive the round trip.
		p.alias = "五子 ";
		game.savePlayerRecord(p);
		PlayerProfile q = game.loadPlayerRecord();
		assertEquals(1, q.gender);
		assertEquals(1, q.soundOff);
		assertEquals("10001", q.name);
		assertEquals("pw", q.password);
		assertEquals("备注", q.remark);
		assertEquals("五子", q.alias);
		game.savePlayerRecord(new PlayerProfile());
		assertEquals("", game.loadPlayerRecord().name);
	}

	@Test
	public void chatHistoryKeepsTheNewestFive() {
		// A null previous history starts over. Each later save puts the new line first, ahead of
		// the loaded ones, and keeps five, so of m1 to m7 the first two drop out. A blank line is
		// not stored.
		game.saveChatHistory("m1", null);
		for (int i = 2; i <= 7; i++) {
			game.saveChatHistory("m" + i, game.loadChatHistory());
		}
		assertArrayEquals(new String[] { "m7", "m6", "m5", "m4", "m3" }, game.loadChatHistory());
		game.saveChatHistory("  ", game.loadChatHistory());
		assertEquals("m7", game.loadChatHistory()[0]);
		game.saveChatHistory("x", null);
		assertArrayEquals(new String[] { "x " }, game.loadChatHistory());
	}

	@Test
	public void levelIndexBounds() {
		// Worked bounds: below 0 gives 0, 0 to 98 give 1, 99 starts 2, 99998 gives 16 and 99999
		// reaches 17.
		assertEquals(0, game.getLevelIndex(-1));
		assertEquals(1, game.getLevelIndex(0));
		assertEquals(1, game.getLevelIndex(98));
		assertEquals(2, game.getLevelIndex(99));
		assertEquals(16, game.getLevelIndex(99998));
		assertEquals(17, game.getLevelIndex(99999));
	}
}
