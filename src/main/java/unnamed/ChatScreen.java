/*
 * Shows a scrolling list of chat phrases with one of them highlighted, sends the chosen phrase,
 * and has a two-item menu to return to the game screen or to type a message in a form. Keys move
 * the highlight through moveSelection, which keeps the inherited actionId and selectionFlags in
 * step. paintContent starts drawing at actionId, so the highlighted entry is always the top row.
 * The form's send command shortens the typed text, sends it and passes it to saveChatHistory.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class ChatScreen extends BaseScreen implements SelectListener, ActionHandler, CommandListener {
	
	
	private String[] messages = null;
	/**
	 * Holds one byte per entry in messages: 1 for the highlighted entry and 0 for the rest.
	 */
	private byte[] selectionFlags = null;
	private Menu optionMenu;
	private boolean menuOpen;
	private int listTop;
	private byte textX = 2;
	private byte lineGap = 6;
	
	private String[] menuItems=new String[2];
	
	
	
	private Form customForm = null;
	private TextField inputField = null;
	
	private Command sendCommand = null;
	private Command cancelCommand = null;
	/**
	 * On the device models listed in commandAction, the first command is swallowed while this is
	 * true. Nothing sets it back to true, so this happens once per screen.
	 */
	private boolean confirmPending = true;
	
	
	/**
	 * The player's own chats as passed in, later handed to saveChatHistory together with newly
	 * typed text.
	 */
	private String[] prefix = null;
	private int charsPerLine = 0;

	public ChatScreen(GameController game, ScreenCanvas canvas, String[] chatTemplates, String[] myChats) {
		super(game, canvas);
		optionMenu = null;
		menuOpen = false;
		confirmPending = true;
		charsPerLine = 0;
		prefix = myChats;
		if (myChats!=null) {
			// The player's own chats come first, followed by the templates.
			messages = new String[chatTemplates.length + myChats.length];
			System.arraycopy(myChats, 0, messages, 0, myChats.length);
			System.arraycopy(chatTemplates, 0, messages, myChats.length, chatTemplates.length);
		}else{
			messages = new String[chatTemplates.length];
			System.arraycopy(chatTemplates, 0, messages, 0, chatTemplates.length);
		}
		
		sendCommand = new Command("发送", Command.ITEM, 1);
		cancelCommand = new Command("取消", Command.CANCEL, 2);
		
		menuItems[0]="返回";
		menuItems[1]="自写";
		optionMenu = new Menu(game, canvas, menuItems, barHeight, false);
		optionMenu.cursorListener = this;
		listTop =game.getFont().getHeight()+3;
		selectionFlags = new byte[messages.length];
		// Needs at least one message, or this index throws.
		selectionFlags[0] = 1;
		for (int index = 1; index < messages.length; index++)
			selectionFlags[index] = 0;

		// Wrapping assumes full-width glyphs: for example, a 176-pixel screen with 12-pixel glyphs
		// gives 14 characters per row.
		charsPerLine =game.screens.getWidth()/game.getFont().charWidth('中');
	}
	
	public final void paintContent(Graphics graphics){
		super.paintContent(graphics);
		
		graphics.setColor(189, 116, 21);
		graphics.drawRect(0, 0, canvas.getWidth()-1, game.getFont().getHeight()+1);//消息边框
		graphics.setColor(252, 207, 50);
		graphics.fillRect(1, 1, canvas.getWidth()-2, game.getFont().getHeight());
		//消息标题
		graphics.setColor(0);
		graphics.drawString("聊天信息", (canvas.getWidth()-Util.stringWidth("聊天信息", game.getFont()))/2, 1, 0);
		
		
		// Clips to the band between the title box and the bottom bar, so wrapped rows cannot draw
		// over either one.
		graphics.setClip(0,game.getFont().getHeight()+1,canvas.getWidth(),canvas.getHeight()-game.getFont().getHeight()-1-barHeight-1-1);
		int offset = 0;
		// offset counts rows drawn across all messages, so a message that wraps pushes later
		// messages down.
		for (int i = actionId; i < messages.length; i++) {
			if (selectionFlags[i] == 0)
				graphics.setColor(0); // 未选中状态文字颜色
			else
				if (selectionFlags[i] == 1) {
					graphics.setColor(0xffffff); // 白色选中
				}
			
			try {
				String msgstr = null;
				// This is ceiling division. For 30 characters at 14 per row it gives (30+13)/14 =
				// 3 rows: chars 0–13, 14–27 and 28–29. An empty message draws no rows.
				int lineNum = (messages[i].length()+charsPerLine-1)/charsPerLine;
				for (int j = 0; j < lineNum; j++){
					if(j<lineNum-1)
						msgstr = messages[i].substring(charsPerLine*j, charsPerLine*j+charsPerLine);
					else
						msgstr = messages[i].substring(charsPerLine*j);
					graphics.drawString(msgstr, textX, getItemY(offset++, false), 0);
				}
			}
			catch (Exception exception) {}
		}
		
		// Restores the full clip so the menu can draw anywhere on the canvas.
		graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		if (menuOpen)
			optionMenu.paintMenu(graphics);
	}
	
	public final int getItemY(int index, boolean isSelected) {
		// isSelected is ignored. Row y is listTop plus index times (font height + lineGap). For
		// example, font 16, listTop 19 and row 2 give 19 + 2·22 = 63.
		return listTop + index * (game.getFont().getHeight() + lineGap);
	}
	
	public final void handleKey(int keyCode) {
		// While the menu is open, every key goes to it and the list does not move.
		if (menuOpen) {
			optionMenu.handleKey(keyCode);
			return;
		}
		super.handleKey(keyCode);
		int gameAction;
		// The '2' and '8' number keys act as up and down.
		if ((gameAction = canvas.getGameAction(keyCode)) == game.getUpAction() || gameAction == game.getLeftAction() || keyCode==Canvas.KEY_NUM2) {
			moveSelection(-1);
			
		} else if (gameAction == game.getDownAction() || gameAction == game.getRightAction() || keyCode==Canvas.KEY_NUM8) {
			moveSelection(1);
		}
	}
	
	public final void onSelect(String s, int i) {
		menuOpen = false;
		// An index of -1 is a cancel: it only closes the menu.
		if(i==-1){
			canvas.repaint();
			return;
		}
			
		if (i==0){
			// showingSubScreen is cleared before switching back to the game screen.
			game.getGomokuScreen().showingSubScreen = false;
			canvas.switchTo(game.getGomokuScreen());
			return;
		}
		if (i==1){
			ensureCustomForm();
			game.display.setCurrent(customForm);
			return;
		}
	}
	
	public final void onAction(String s, int i) {
		// Sends the entry at index i after switching back to the game screen.
		if (s.equals("确定")) {
			game.getGomokuScreen().showingSubScreen = false;
			canvas.switchTo(game.getGomokuScreen());
			game.sendChat(game.getMyPlayer().name, messages[i]);
			
		} else if (s.equals("选项")) {
			menuOpen = true;
			canvas.repaint();
			
			return;
		}
	}
	
	public final void commandAction(Command cmd, Displayable displayable) {
		// While the menu is open, the game's exit command confirms the menu's current item and its
		// back command cancels. Any other command is ignored.
		if(menuOpen){
			if(cmd==game.exitCommand&&game.exitCommand!=null){
				onSelect("fire", optionMenu.selectedIndex);
				return;
			}else if(cmd==game.backCommand&&game.backCommand!=null){
				onSelect("cancel", -1);
				return;
			}
			return;
		}
		
		if (game.deviceModel.equals("MOTO_176X204")
				|| game.deviceModel.equals("MOTOE398")
				|| game.deviceModel.equals("LG_U8120")
				|| game.deviceModel.equals("MOTOE1000")
				|| game.deviceModel.equals("SHARPGZ100"))
			if(confirmPending) {
				confirmPending = false;
				return;
			}
		super.commandAction(cmd, displayable);
		// The display returns to the canvas before the command is checked, so an empty send also
		// leaves the form.
		game.display.setCurrent(canvas);	
		if (cmd == sendCommand) {
			
			String chatstr = null;
			if ((chatstr = inputField.getString()) != null && chatstr.length() > 0) {
				// Text that isShortAscii accepts is at most 10 characters already. Any other text
				// is cut to its first 12 characters.
				if(Util.isShortAscii(chatstr)){					
					if(chatstr.length()>18)
						chatstr = chatstr.substring(0, 18);
				}else{
					if(chatstr.length()>12)
						chatstr = chatstr.substring(0, 12);
				}
				
				game.getGomokuScreen().showingSubScreen = false;
				canvas.switchTo(game.getGomokuScreen());
				game.sendChat(game.getMyPlayer().name, chatstr);
				// Only typed text is saved to history; phrases picked from the list are not.
				game.saveChatHistory(chatstr,prefix);
				return;
			}
		} else if (cmd == cancelCommand) {
			menuOpen = false;
			canvas.repaint();
			
			return;
		}
	}
	
	private void ensureCustomForm() {
		// The form is built once and reused, so the field keeps the last text typed, up to 15
		// characters.
		if (customForm == null) {
			customForm = new Form("自写内容");
			inputField = new TextField("", "", 15, TextField.ANY);
			customForm.append(inputField);
			customForm.addCommand(sendCommand);
			customForm.addCommand(cancelCommand);
			customForm.setCommandListener(this);
		}
	}
	
	
	private void moveSelection(int index) {
		// Clears the old flag, moves by the step and clamps to 0 through length-1. For example, a
		// step of -1 at entry 0 stays at 0.
		selectionFlags[actionId] = 0;
		actionId += index;
		if (actionId > messages.length - 1)
			actionId = messages.length - 1;
		if (actionId < 0)
			actionId = 0;
		selectionFlags[actionId] = 1;
		canvas.repaint();
		return;
	}
	
	
}
