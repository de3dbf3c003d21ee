package unnamed;

import game.fir.n3100_MAS.Main;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host in this JVM, with the built descriptor, and
 * acts on it as a user would: keys to the canvas, text and commands to the forms.
 */
final class Emulator {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	final Main midlet;
	final GameController game;

	private Emulator(Main midlet) {
		this.midlet = midlet;
		this.game = midlet.game;
	}

	static Emulator start() throws Exception {
		return start("target/gomoku.jad");
	}

	static Emulator start(String jad) throws Exception {
		Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "--propertiesjad", jad,
				"game.fir.n3100_MAS.Main" });
		Main midlet = (Main) MIDletBridge.getCurrentMIDlet();
		await(() -> midlet.game != null);
		return new Emulator(midlet);
	}

	/** Starts and waits for the main menu. */
	static Emulator atMainMenu() throws Exception {
		Emulator e = start();
		e.awaitState(0);
		return e;
	}

	/** Starts at the main menu with no stored player, as on a new phone. */
	static Emulator fresh() throws Exception {
		Emulator e = atMainMenu();
		e.game.savePlayerRecord(new PlayerProfile());
		e.game.myPlayer = null;
		return e;
	}

	/** Logs in from the main menu item (0 start, 2 personal settings) with the login form. */
	void logIn(int item, String number, String password) throws Exception {
		choose(item);
		Form login = awaitForm("登录");
		type(login, 0, number);
		type(login, 1, password);
		press(login, "确定");
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void await(Condition c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Waits for the state and for the screen of that state to take the keys: the getters set the
	 * state before they build the screen that is then shown.
	 */
	void awaitState(int state) throws Exception {
		await(() -> game.screenState == state && game.screens.current != null
				&& game.screens.current == screenOf(state) && midlet.display.getCurrent() == game.screens);
	}

	/** The screen that the getter setting the state keeps; the current one where it keeps none. */
	private Object screenOf(int state) throws Exception {
		switch (state) {
		case 0:
			return field(game, "mainMenu");
		case 1:
			return game.roomMenu;
		case 2:
			return game.lobbyScreen;
		case 3:
			return game.gomokuScreen;
		case 5:
			return field(game, "personalMenu");
		case 7:
			return game.genderScreen;
		case 8:
			return game.personalInfoScreen;
		case 10:
			return game.playerInfoScreen;
		case 11:
			return game.scoreScreen;
		case 12:
			return game.roomInfoScreen;
		case 13:
		case 16:
		case 17:
			return game.promptScreen;
		case 21:
			return game.registerSuccessScreen;
		default:
			return game.screens.current;
		}
	}

	void key(int... codes) {
		for (int code : codes) {
			game.screens.keyPressed(code);
		}
	}

	/** Moves the current menu's selection down to the item at index and chooses it. */
	void choose(int index) {
		for (int i = 0; i < 50 && game.screens.current.actionId != index; i++) {
			key(DOWN);
		}
		key(LEFT_SOFT);
	}

	Displayable current() {
		return midlet.display.getCurrent();
	}

	Form awaitForm(String title) throws Exception {
		await(() -> current() instanceof Form && title.equals(current().getTitle()));
		return (Form) current();
	}

	static void type(Form form, int item, String text) {
		((TextField) form.get(item)).setString(text);
	}

	/** A private field's value, for what a screen shows only by painting it. */
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Presses the form's command with that label, as its listener gets it. */
	static void press(Displayable d, String label) throws Exception {
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		for (Object o : (Vector) commands.invoke(d)) {
			Command c = (Command) o;
			if (c.getLabel().equals(label)) {
				((CommandListener) listener.invoke(d)).commandAction(c, d);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}
}
