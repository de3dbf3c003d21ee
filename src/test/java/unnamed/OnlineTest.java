/*
 * Drives the MIDlet through an Emulator against the server on the loopback port. It covers
 * registration, login by form, by stored record and by descriptor attributes, the personal
 * settings and the room list with its lobby. Each test makes a fresh Emulator and its own accounts
 * through Wire, so the tests share only the server, which keeps accounts in memory for the whole
 * run. The ints given to awaitState are the client's screen states: from state 0, choose(0) logs
 * in and choose(1) registers, and state 1 is the room list.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/** The online jobs up to the lobby, through the MIDlet against the stand-in server. */
public class OnlineTest {
	@BeforeClass
	public static void server() throws Exception {
		// Starts the server only on the first call in the JVM; later calls return at once, so
		// every test class can call it.
		Wire.startServer();
	}

	@Test
	public void registerShowsNumberAndRejectsBadPasswords() throws Exception {
		Emulator e = Emulator.fresh();
		e.choose(1);
		Form form = e.awaitForm("注册");
		// Item 1 of the form takes the password: text with '*' brings up the 错误 form, and 重试 goes
		// back to the 注册 form.
		Emulator.type(form, 1, "a*b");
		Emulator.press(form, "注册");
		Emulator.press(e.awaitForm("错误"), "重试");
		form = e.awaitForm("注册");
		// Pressing 注册 again without new text fails as well, and 返回 on that error leaves for state
		// 0.
		Emulator.press(form, "注册");
		Emulator.press(e.awaitForm("错误"), "返回");
		e.awaitState(0);
		e.choose(1);
		form = e.awaitForm("注册");
		Emulator.type(form, 1, "pw123");
		Emulator.press(form, "注册");
		// A plain password registers. The server hands out account numbers counting up from 10001,
		// so the name is all digits, and the password is kept in the stored record.
		e.awaitState(21);
		assertSame(e.game.registerSuccessScreen, e.game.screens.current);
		assertTrue(e.game.getMyPlayer().name.matches("\\d+"));
		assertEquals("pw123", e.game.loadPlayerRecord().password);
		e.key(Emulator.LEFT_SOFT);
		e.awaitState(0);
	}

	@Test
	public void logInByFormThenFromTheStoredRecord() throws Exception {
		Wire account = Wire.registered("pw");
		Emulator e = Emulator.fresh();
		e.choose(0);
		Form login = e.awaitForm("登录");
		// An empty login form is refused the same way as a bad registration.
		Emulator.press(login, "确定");
		Emulator.press(e.awaitForm("错误"), "重试");
		Emulator.press(e.awaitForm("登录"), "返回");
		e.awaitState(0);
		// The server answers a wrong password with GENERIC NAK, and the failed attempt stores no
		// name in the record.
		e.logIn(0, account.number, "wrong");
		Emulator.press(e.awaitForm("错误"), "重试");
		assertEquals("", e.game.loadPlayerRecord().name);
		login = e.awaitForm("登录");
		Emulator.type(login, 0, account.number);
		Emulator.type(login, 1, "pw");
		Emulator.press(login, "确定");
		e.awaitState(1);
		assertEquals(account.number, e.game.loadPlayerRecord().name);
		// The last room item leaves the room list for state 0. Choosing 0 there logs in again
		// without a form, from the record the form login saved.
		e.choose(e.game.roomItems.length - 1);
		e.awaitState(0);
		e.choose(0);
		e.awaitState(1);
		assertEquals(account.number, e.game.getMyPlayer().name);
	}

	@Test
	public void descriptorAccountLogsInByItself() throws Exception {
		Wire account = Wire.registered("jadpw");
		// A copy of the built descriptor, with User-UID and User-PWD lines naming the account
		// appended.
		java.nio.file.Path jad = java.nio.file.Paths.get("target/account.jad");
		java.nio.file.Files.write(jad, (new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
				"target/gomoku.jad")), "UTF-8") + "User-UID: " + account.number + "\nUser-PWD: jadpw\n").getBytes("UTF-8"));
		Emulator e = Emulator.start(jad.toString());
		e.awaitState(0);
		// Clearing the stored record and the cached player leaves the descriptor as the only
		// source of the account for the login at choose(0).
		e.game.savePlayerRecord(new PlayerProfile());
		e.game.myPlayer = null;
		e.choose(0);
		e.awaitState(1);
		assertEquals(account.number, e.game.getMyPlayer().name);
	}

	@Test
	public void personalSettingsAreSentAndComeBackAtTheNextLogin() throws Exception {
		Wire account = Wire.registered("pw");
		Emulator e = Emulator.fresh();
		// Choosing item 2 with these credentials leads to state 5, whose items 0, 1 and 2 are
		// tried below.
		e.logIn(2, account.number, "pw");
		e.awaitState(5);
		e.choose(0);
		assertTrue(e.game.screens.current instanceof AliasScreen);
		// LEFT_SOFT on the AliasScreen opens the 设置别名 form. After 确定 the AliasScreen shows again,
		// and a second LEFT_SOFT sets the alias on the player.
		e.key(Emulator.LEFT_SOFT);
		Form alias = e.awaitForm("设置别名");
		Emulator.type(alias, 0, "Bob");
		Emulator.press(alias, "确定");
		assertTrue(e.game.screens.current instanceof AliasScreen);
		e.key(Emulator.LEFT_SOFT);
		assertEquals("Bob", e.game.getMyPlayer().alias);
		e.awaitState(5);
		e.choose(1);
		e.awaitState(7);
		// In state 7, DOWN then LEFT_SOFT picks gender 0.
		e.key(Emulator.DOWN, Emulator.LEFT_SOFT);
		assertEquals(0, e.game.getMyPlayer().gender);
		e.awaitState(5);
		e.choose(2);
		e.awaitState(8);
		// State 8 is left with RIGHT_SOFT, and a second RIGHT_SOFT returns from state 5 to state
		// 0.
		e.key(Emulator.RIGHT_SOFT);
		e.awaitState(5);
		e.key(Emulator.RIGHT_SOFT);
		e.awaitState(0);
		// Waits for the connection's outgoing queue to drain, so the settings have reached the
		// server before another session reads the account.
		Emulator.await(() -> ((MessageQueue) Emulator.field(e.game.connection, "queue")).size == 0);
		Wire again = new Wire();
		// A second session logs on to the same account. The server keeps the alias and gender from
		// LOBBY UPDATE and returns them in LOBBY PROFILE, with the alias still in the wire's form
		// of two backslashes, u and four hex digits per character.
		again.put("LOBBY LOGON:", account.number, ",,pw,3.1.0,test,1011,test,;");
		String[] profile = Wire.args(again.expect("LOBBY PROFILE"));
		assertEquals("\\\\u0042\\\\u006f\\\\u0062", profile[1]);
		assertEquals("0", profile[2]);
		// With the alias cleared, the wait below passes only once the profile of the next login
		// has set it again.
		e.game.myPlayer.alias = null;
		e.choose(0);
		e.awaitState(1);
		// the room list of the earlier login may come first; the profile of this one brings the alias
		Emulator.await(() -> "Bob".equals(e.game.getMyPlayer().alias));
	}

	@Test
	public void roomListRoomInfoAndLobby() throws Exception {
		Wire account = Wire.registered("pw");
		Emulator e = Emulator.fresh();
		e.logIn(0, account.number, "pw");
		e.awaitState(1);
		// The server sends three rooms and the list adds 返回 after them. Each room's seat count is
		// its eight tables times two, hence the /16.
		assertEquals(4, e.game.roomItems.length);
		assertTrue(e.game.roomItems[2], e.game.roomItems[2].endsWith("/16)"));
		assertEquals("返回", e.game.roomItems[3]);
		// DOWN twice selects room 2 and RIGHT_SOFT opens its info (state 12); after going back,
		// LEFT_SOFT on the list enters the room.
		e.key(Emulator.DOWN, Emulator.DOWN, Emulator.RIGHT_SOFT);
		e.awaitState(12);
		assertSame(e.game.roomInfoScreen, e.game.screens.current);
		e.key(Emulator.RIGHT_SOFT);
		e.awaitState(1);
		e.key(Emulator.LEFT_SOFT);
		e.awaitState(2);
		assertEquals(2, e.game.getMyPlayer().room);
		// The desk info gives each table two digits, seat one then seat two, with 1 where the seat
		// is taken.
		assertArrayEquals(new String[] { "00", "00" }, new String[] { e.game.playerNames[0], e.game.playerNames[1] });

		Wire second = Wire.registered("pw");
		Wire third = Wire.registered("pw");
		// Two other accounts enter room 2 and take seats 1 and 2 of table 1. With both seats
		// filled, the server also starts a game on that table.
		second.put("LOBBY ENTER:", second.number, ",2;");
		third.put("LOBBY ENTER:", third.number, ",2;");
		second.put("LOBBY SIT:", second.number, ",2,1,1;");
		third.put("LOBBY SIT:", third.number, ",2,1,2;");
		Emulator.await(() -> e.game.playerNames[1].equals("11"));

		GameScreen lobby = e.game.lobbyScreen;
		// RIGHT moves to table 1 and LEFT_SOFT tries to sit. The server refuses with GENERIC NAK
		// because the table is full, and the lobby records this in its private sitFailed flag,
		// which is read here by reflection.
		e.key(Emulator.RIGHT, Emulator.LEFT_SOFT);
		Field failed = GameScreen.class.getDeclaredField("sitFailed");
		failed.setAccessible(true);
		Emulator.await(() -> failed.getBoolean(lobby));
		// Back on table 0 the sit succeeds: its first seat shows as taken, the left label becomes
		// 起身 and the right label is hidden.
		e.key(Emulator.LEFT, Emulator.LEFT_SOFT);
		Emulator.await(() -> e.game.playerNames[0].equals("10"));
		assertEquals("起身", lobby.leftLabel);
		assertNull(lobby.rightLabel);
		// Standing up frees the seat and brings back 坐下 and 换房间; RIGHT_SOFT then returns to the
		// room list.
		e.key(Emulator.LEFT_SOFT);
		Emulator.await(() -> e.game.playerNames[0].equals("00") && "换房间".equals(lobby.rightLabel));
		assertEquals("坐下", lobby.leftLabel);
		e.key(Emulator.RIGHT_SOFT);
		e.awaitState(1);
	}
}
