/*
 * Starts the MIDlet afresh in the emulator for each test and drives the main menu as a user would,
 * by keys to the canvas and by text and commands on the forms. It covers the loading screen, menu
 * wrapping, help and about, the sound setting kept in the stored record across a restart, and a
 * login with no server reachable.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The offline jobs of the main menu, through the MIDlet as the emulator runs it. */
public class MainTest {
	@Test
	public void startShowsLoadingThenMainMenu() throws Exception {
		Emulator e = Emulator.start();
		// Right after start the loading screen is up, before state 0.
		assertTrue(e.game.screens.current instanceof LoadingScreen);
		e.awaitState(0);
		assertTrue(e.game.screens.current instanceof MenuScreen);
		assertEquals("开始游戏", e.game.menuItems[0]);
		// Six items wrap: up from 0 goes to 5, and two downs from 5 go through 0 to 1.
		e.key(Emulator.UP);
		assertEquals(5, e.game.screens.current.actionId);
		e.key(Emulator.DOWN, Emulator.DOWN);
		assertEquals(1, e.game.screens.current.actionId);
	}

	@Test
	public void helpOpensAndReturns() throws Exception {
		Emulator e = Emulator.atMainMenu();
		e.choose(4);
		assertSame(e.game.helpScreen, e.game.screens.current);
		// Help is state 6, where Main returns any soft key to the main menu.
		assertEquals(6, e.game.screenState);
		e.key(Emulator.RIGHT_SOFT);
		e.awaitState(0);
		assertTrue(e.game.screens.current instanceof MenuScreen);
	}

	@Test
	public void aboutOpensAndReturns() throws Exception {
		Emulator e = Emulator.atMainMenu();
		e.choose(5);
		assertSame(e.game.aboutScreen, e.game.screens.current);
		e.key(Emulator.RIGHT_SOFT);
		e.awaitState(0);
	}

	@Test
	public void soundFlipsLabelAndKeepsItAfterRestart() throws Exception {
		Emulator e = Emulator.atMainMenu();
		String before = e.game.menuItems[3];
		// Choosing item 3 flips the stored soundOff between 0 and 1 and changes the item's label.
		int stored = e.game.loadPlayerRecord().soundOff;
		e.choose(3);
		assertEquals(1 - stored, e.game.loadPlayerRecord().soundOff);
		String after = e.game.menuItems[3];
		assertTrue(!before.equals(after));
		e.midlet.notifyDestroyed();
		Emulator again = Emulator.atMainMenu();
		// After a restart the label is built from the stored record, so it matches the one left
		// behind.
		assertEquals(after, again.game.menuItems[3]);
	}

	@Test
	public void startGameWithoutServerEndsInConnectionFailure() throws Exception {
		Emulator e = Emulator.atMainMenu();
		// A blank stored profile and no player in memory, as on a new phone.
		e.game.savePlayerRecord(new PlayerProfile());
		e.game.myPlayer = null;
		e.choose(0);
		Form login = e.awaitForm("登录");
		Emulator.type(login, 0, "10001");
		Emulator.type(login, 1, "secret");
		Emulator.press(login, "确定");
		// With nothing listening, the login ends on the form "连接失败" and the connection has no
		// worker thread.
		Form failed = e.awaitForm("连接失败");
		assertNull(e.game.connection.thread);
		// a message left queued where no worker runs does not hold up the close
		MessageClient idle = new MessageClient("localhost", "1", e.game);
		((MessageQueue) Emulator.field(idle, "queue")).add("LOBBY LOGOUT:10001;");
		// Run on a daemon thread with a 5-second join, so a stop that hangs fails the test without
		// keeping the JVM alive.
		Thread stopping = new Thread(idle::stop);
		stopping.setDaemon(true);
		stopping.start();
		stopping.join(5000);
		assertFalse(stopping.isAlive());
		// "退出" ends the MIDlet, so the emulator's current MIDlet is no longer this one.
		Emulator.press(failed, "退出");
		Emulator.await(() -> MIDletBridge.getCurrentMIDlet() != e.midlet);
		assertNotSame(e.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
