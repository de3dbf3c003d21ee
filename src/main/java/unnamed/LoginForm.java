/*
 * Builds one of three login paths when constructed. Two of them schedule the login right away, and
 * the third shows a form whose OK command schedules it. Each scheduled login runs 500 ms later on
 * its own Timer: it cancels that timer, shows the controller's screens canvas, raises a connecting
 * alert and calls the midlet's sendMessage with userId and password. The static getters let the
 * anonymous TimerTasks reach the instance fields, and let other code read the last user id through
 * getUserId.
 */
package unnamed;

import game.fir.n3100_MAS.Main;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Login. It signs in automatically from the player's name and password, else from the
 * User-UID/User-PWD app properties, else asks the user.
 */
public final class LoginForm extends Form implements CommandListener
{
	private TextField userField;
	private TextField passwordField;
	private Command loginCommand;
	private Command backCommand;
	private GameController controller = null;
	private Main midlet = null;
	/**
	 * This is static, so it is shared by every LoginForm instance and still holds the last id used
	 * after the form is gone.
	 */
	private static String userId = null;
	private String password = null;
	
	public LoginForm(final GameController game, final Main midlet) {
		super("登录");
		this.controller = game;
		this.midlet = midlet;
		userId = controller.getMyPlayer().getName().trim();
		password = controller.getMyPlayer().getPassword().trim();			
		if(userId != null && password != null 
			&& userId.trim().length() > 0 
			&& password.trim().length() > 0){				
			append("登录");
			// The login does not run in the constructor. It runs on the timer's thread half a
			// second later.
			final Timer timer = new Timer();
			TimerTask timerTask = new TimerTask(){
				public final void run() {
					timer.cancel();
					getController(LoginForm.this).display.setCurrent(getController(LoginForm.this).screens);
					getMidlet(LoginForm.this).showAlert("正连接服务器,\n请稍候...");
					getMidlet(LoginForm.this).sendMessage(userId, getPassword(LoginForm.this));
					System.out.println("login... userid="+userId);
				}
			};
			timer.schedule(timerTask, 500L);
		} else{
			try {
				String uid = midlet.getAppProperty("User-UID");
				String pwd = midlet.getAppProperty("User-PWD");
				if(uid != null && pwd != null 
						&& uid.trim().length() > 0 
						&& pwd.trim().length() > 0){
					userId = uid.trim();
					password = pwd.trim();
					append("用户" + userId + "登录游戏...");
					final Timer timer = new Timer();
					TimerTask timerTask = new TimerTask(){
						public final void run() {
								timer.cancel();
								getController(LoginForm.this).display.setCurrent(getController(LoginForm.this).screens);
								getMidlet(LoginForm.this).showAlert("正连接服务器,\n请稍候...");
								getMidlet(LoginForm.this).sendMessage(userId, getPassword(LoginForm.this));
								System.out.println("login... userid="+userId);
							}
						};
					timer.schedule(timerTask, 500L);
					// No commands or listener are set on the automatic paths, so commandAction
					// only serves the form built below.
					return;
				}
			} catch (Exception exception) {}
			if (userId == null) {
				userId = "";
			}
			if (password == null) {
				password = "";
			}
			userField = new TextField("蛙号", userId, 12, TextField.ANY);
			// A stored password is shown as six asterisks instead of its text. commandAction
			// treats that exact text as "unchanged".
			passwordField = new TextField("密码", password.equals("") ? "" : "******", 12, TextField.ANY);
			loginCommand = new Command("确定", Command.OK, 1);
			backCommand = new Command("返回", Command.BACK, 0);			
			append(userField);
			append(passwordField);
			append("新用户请返回主菜单选择注册新用户!老用户请按确定键登录!");			
			addCommand(loginCommand);
			addCommand(backCommand);			
			setCommandListener(this);
		}
	}
	
	public final void commandAction(Command c, Displayable d) {
		if(c == loginCommand) {
			userId = userField.getString();
			String passwordstr;
			// If the field still holds the asterisks, the stored password is kept.
			if(!(passwordstr = passwordField.getString()).equals("******"))
				password = passwordstr;
			// A blank name or password shows an error dialog and leaves the form on screen without
			// scheduling a login.
			if(userId == null || password == null || userId.trim().length() == 0 || password.trim().length() == 0)
				controller.showDialog("错误", "用户名或者密码有误!");
			else{
				final Timer timer = new Timer();
				TimerTask timerTask = new TimerTask(){
					public final void run() {
						// the timer serves this one task, so its thread ends after it
						timer.cancel();
						getController(LoginForm.this).display.setCurrent(getController(LoginForm.this).screens);
						getMidlet(LoginForm.this).showAlert("正连接服务器,\n请稍候...");
						getMidlet(LoginForm.this).sendMessage(userId, getPassword(LoginForm.this));
						System.out.println("login... userid="+userId);
					}
				};
				timer.schedule(timerTask, 500);
			}
		}else if(c == backCommand) {
			// Goes back to the screens canvas and then switches it to the main menu.
			controller.display.setCurrent(controller.screens);
			controller.screens.switchTo(controller.getMainMenu());
		}
	}
	
	public static final GameController getController(LoginForm loginForm) {
		return loginForm.controller;
	}
	
	public static final Main getMidlet(LoginForm loginForm) {
		return loginForm.midlet;
	}
	
	public static final String getUserId() {
		return userId;
	}
	
	public static final String getPassword(LoginForm loginForm) {
		return loginForm.password;
	}

}
