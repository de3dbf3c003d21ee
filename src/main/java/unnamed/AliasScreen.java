/*
 * Lets the player view and change the profile alias on a drawn canvas screen. The alias is edited
 * in a form that is built only when first needed. onAction opens the form on the edit label. The
 * form's OK command shortens the input, relabels the soft keys and returns to the canvas. A later
 * onAction writes the alias into the profile on the confirm label, then switches to the personal
 * menu and has the game clear this screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Alias edit screen.
 */
public final class AliasScreen extends BaseScreen implements ActionHandler,CommandListener
{
    private String alias = "";
    private int itemWidth;
    private int itemHeight;
    
    //与设置有关的变量
    private Form editForm=null;    
    private TextField  aliasField=null;
    private Command backCommand=null;    
    private Command okCommand=null;  
    
    public AliasScreen(GameController game_owner,ScreenCanvas current)
    {
    super(game_owner,current);  
    // Integer division: on a 176-pixel canvas, 176/5 is 35 and times 4 is 140. paintContent starts
    // the box at 176/5/2 = 17, so the box spans 17 to 157, near the centre.
    this.itemWidth=current.getWidth()/5*4;
    // Four pixels taller than the font, so the name has a margin inside its box.
    this.itemHeight=game.getFont().getHeight()+4;
    alias=game.getMyPlayer().getAlias();
    // The profile alias is cut to 10 characters before it is shown or edited.
    if(alias.length()>10)alias=alias.substring(0,10);
    // Both commands are attached only to the edit form, which ensureEditForm builds.
    backCommand=new Command("返回",Command.BACK,1);    
    okCommand =new Command("确定",Command.OK,2);
    }
    
    public final void paintContent(Graphics g)
    {
    super.paintContent(g);
    //提示框镶边
    g.setColor(189, 116, 21);
    g.drawRect(0,0,canvas.getWidth()-1,game.getFont().getHeight() + 1);
    //填充提示框
    g.setColor(252, 207, 50);
    g.fillRect(1, 1,  canvas.getWidth() -2, game.getFont().getHeight());
    //显示提示
    g.setColor(0);
    g.drawString("请输入别名:",(canvas.getWidth() - Util.stringWidth("请输入别名:",game.getFont()))/2,1,Graphics.TOP|Graphics.LEFT);
    //提名描边
    g.setColor(0);
    g.drawRect(canvas.getWidth()/5/2,2 + game.getFont().getHeight() + 1,itemWidth,itemHeight);
    //提示名填充
    g.setColor(251, 145, 93);
    g.fillRect(canvas.getWidth()/5/2 + 1,game.getFont().getHeight() + 4,itemWidth - 2,itemHeight - 2);
    //焦点名填充
    g.setColor(0xffffff);
    // A one-pixel white line along the inside top edge of the name box.
    g.drawLine(canvas.getWidth()/5/2 + 1,game.getFont().getHeight() + 4,canvas.getWidth()/5/2 + itemWidth - 1,game.getFont().getHeight() + 4);
    //名称
    g.setColor(0);
    // The name is centred across the full canvas width, not within the box.
    g.drawString(alias,(canvas.getWidth() - Util.stringWidth(alias,game.getFont()))/2,game.getFont().getHeight() + 5,Graphics.TOP|Graphics.LEFT);
    //显示帮助提示
    String helpStr="别名限制在10个字母或5个汉字以内";
    // The help text is split after its 11th character, and the rest is drawn one font height plus
    // 2 pixels lower.
    if(helpStr.length()>=11)
    {
    g.drawString(helpStr.substring(0,11),4,game.getFont().getHeight()+itemHeight+10,Graphics.TOP|Graphics.LEFT);
    g.drawString(helpStr.substring(11),4,game.getFont().getHeight()+itemHeight+game.getFont().getHeight()+12,Graphics.TOP|Graphics.LEFT);
    }
    else
        g.drawString(helpStr,4,game.getFont().getHeight()+itemHeight+10,Graphics.TOP|Graphics.LEFT);
    }
    
    /**
     * Handles the soft-key labels. The edit label opens the form and keeps this screen for its
     * return; after any other label the canvas switches to the personal menu and the edit screen is
     * cleared.
     */
    public final void onAction(String label,int actionId)
    {
    if(label.equals("自编信息"))
    {
    // The form is built once, and its text field takes the alias only at that point, so later
    // openings show whatever the field last held.
    ensureEditForm();
    game.display.setCurrent(editForm);
    return;
    }
    else if(label.equals("取消"))
    {
    }  
    //确定
    else if(label.equals("确定"))
    {
    // Only the confirm label writes the alias back; cancel and any other label leave the profile
    // as it was.
    game.getMyPlayer().alias=alias;
    }    
    canvas.switchTo(game.getPersonalMenu());
    game.clearProfileEditScreen();
    }

    public final void commandAction(Command command, Displayable displayable)
    {
    // The base handler runs first, so the game's own exit and back commands still reach the
    // listener; those are separate objects from this form's two commands.
    super.commandAction(command,displayable);
    if(command==backCommand)
    {
        game.display.setCurrent(canvas);
    }    
    else if(command==okCommand)
    {    
        // The text is cut to 10 characters when Util.isShortAscii accepts it and to 5 otherwise.
        // For example, a 12-character entry keeps its first 10 or its first 5 characters.
        alias=aliasField.getString();
        if(Util.isShortAscii(alias))
        {
        if(alias.length()>10)alias=alias.substring(0,10);
        }
        else
        {
        if(alias.length()>5)alias=alias.substring(0,5);
        }
        // These are the labels onAction checks, so the next soft key either confirms or discards
        // the edited alias.
        applySoftKeys("确定","取消");        
        canvas.repaint();
        game.display.setCurrent(canvas);
    }       
    }   
    
    private void ensureEditForm()
    {
        if(editForm==null)
        {
        //初始化            
        editForm=new Form("设置别名");        
        aliasField=new TextField("","",10,TextField.ANY);
        aliasField.setString(alias);
        editForm.append(aliasField);
        editForm.addCommand(okCommand);
        editForm.addCommand(backCommand);
        editForm.setCommandListener(this);
        }
    }    
}
