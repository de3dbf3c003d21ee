package game.fir.n3100_MAS;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ActionHandler;
import unnamed.GameController;
import unnamed.LoginForm;
import unnamed.PlayerProfile;
import unnamed.RegisterForm;
import unnamed.ScreenCanvas;

/**
 * The MIDlet. It builds the canvas and the controller, and receives the soft-key actions of the
 * menus and list screens, by the controller's screenState.
 * <p>
 * Fields that the client does not fix, as the game server reads them: a room is its index in
 * the room list (from 0) and a table its index in the lobby (from 0); a seat is "1" or "2"; LOBBY
 * LOGOUT and LOBBY READY carry the room and the seat; LOBBY UPDATE carries name, password,
 * gender (1 male), sound (0 on), alias, wealth, wins, draws, disconnects, total games, score,
 * room, remark, version and model.
 */
public class Main extends MIDlet implements ActionHandler {
	public Display display = null;
	public ScreenCanvas canvas = null;
	public GameController game = null;

	protected void startApp() {
		if (game == null) {
			display = Display.getDisplay(this);
			canvas = new ScreenCanvas();
			game = new GameController(display, this, canvas);
			display.setCurrent(canvas);
			canvas.switchTo(game.getLoadingScreen());
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (game != null) {
			game.closeConnection();
		}
	}

	public void showAlert(String msg) {
		canvas.switchTo(game.getMessageScreen(msg));
	}

	/**
	 * Logs on as user ("register" asks for a new account); the password is kept as the player's
	 * password. Nothing is sent when the server gave no session.
	 */
	public void sendMessage(String user, String password) {
		game.getMyPlayer().password = password;
		if (game.openConnection().sessionId != null) {
			game.sendLogon(user, game.getMyPlayer().getAlias(), password, game.appVersion,
					game.deviceModel, game.getClientCode(), game.vendor, "");
		}
	}

	public void onAction(String label, int actionId) {
		PlayerProfile me = game.getMyPlayer();
		String room = me.room + "";
		switch (game.screenState) {
		case 0:
			if (label.equals("退出")) {
				game.exitGame();
			} else if (actionId == 0 || actionId == 2) {
				game.loginState = actionId == 0 ? "START" : "SETUP";
				display.setCurrent(new LoginForm(game, this));
			} else if (actionId == 1) {
				game.loginState = "REGISTER";
				display.setCurrent(new RegisterForm(game, this));
			} else if (actionId == 3) {
				me.soundOff = me.soundOff == 0 ? 1 : 0;
				game.savePlayerRecord(me);
				game.setMenuItem(3, me.soundOff == 0 ? "关闭声音" : "打开声音");
			} else if (actionId == 4) {
				canvas.switchTo(game.getHelpScreen());
			} else if (actionId == 5) {
				canvas.switchTo(game.getAboutScreen());
			}
			break;
		case 6:
		case 21:
			canvas.switchTo(game.getMainMenu());
			break;
		case 5:
			if (label.equals("返回")) {
				game.savePlayerRecord(me);
				game.sendLobbyUpdate(me.getName(), me.getPassword(), me.gender + "", me.soundOff + "",
						me.getAlias(), me.getWealth(), me.getWins(), me.getDraws(), me.getDisconnects(),
						me.getTotalGames(), me.score + "", room, me.remark == null ? "" : me.remark,
						game.appVersion, game.deviceModel);
				canvas.switchTo(game.getMainMenu());
			} else if (actionId == 0) {
				canvas.switchTo(game.getProfileEditScreen());
			} else if (actionId == 1) {
				canvas.switchTo(game.getGenderScreen());
			} else {
				canvas.switchTo(game.getPersonalInfoScreen());
			}
			break;
		case 7:
			if (label.equals("确定")) {
				me.gender = actionId == 0 ? 1 : 0;
			}
			canvas.switchTo(game.getPersonalMenu());
			break;
		case 8:
			canvas.switchTo(game.getPersonalMenu());
			break;
		case 1:
			if (actionId == game.roomItems.length - 1) {
				if (label.equals("进入")) {
					game.sendLogout(me.getName(), me.room, "");
					game.closeConnection();
					game.clearRoomSelectMenu();
					canvas.switchTo(game.getMainMenu());
				}
			} else if (label.equals("进入")) {
				me.room = actionId;
				game.sendEnter(me.getName(), actionId + "");
			} else {
				game.sendRoomDetail(me.getName(), actionId + "", "");
			}
			break;
		case 12:
			if (label.equals("进入")) {
				game.sendEnter(me.getName(), room);
			} else {
				game.clearRoomInfoScreen();
				canvas.switchTo(game.getRoomSelectMenu());
				game.setScreenState((byte) 1);
			}
			break;
		case 2:
			if (label.equals("坐下")) {
				String seats = game.playerNames[actionId];
				game.sendSit(me.getName(), room, actionId + "", seats.charAt(0) == '0' || seats.charAt(1) != '0' ? "1" : "2");
			} else if (label.equals("起身")) {
				game.sendUp(me.getName(), room, actionId + "", me.seat + "");
				game.getLobbyScreen().leaving = true;
			} else if (label.equals("换房间")) {
				game.sendLeave(me.getName(), room);
				game.clearLobbyScreen();
				canvas.switchTo(game.getRoomSelectMenu());
			}
			break;
		case 10:
			game.getGomokuScreen().showingSubScreen = false;
			canvas.switchTo(game.getGomokuScreen());
			game.clearPlayerInfoScreen();
			break;
		case 11:
			if (label.equals("继续")) {
				game.sendReady(me.getName(), me.seat);
			} else {
				game.sendLeave(me.getName(), room);
				game.clearScoreScreen();
				canvas.switchTo(game.getRoomSelectMenu());
			}
			break;
		case 13:
		case 16:
		case 17:
			if (label.equals("退出")) {
				game.exitGame();
				break;
			}
			if (label.equals("同意")) {
				game.sendCtrl("1");
			} else if (label.equals("拒绝")) {
				game.sendCtrl("0");
			}
			game.setScreenState(game.previousScreenState);
			canvas.switchTo(canvas.previous);
			break;
		}
	}
}
