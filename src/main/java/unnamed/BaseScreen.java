/*
 * Base for every canvas screen: paints a background and a bottom soft-key bar with left and right
 * labels. It turns key presses or LCDUI commands into label notifications sent to an optional
 * ActionHandler. When useSoftKeys is false (it starts from game.active), applySoftKeys replaces
 * the game's shared exit and back Command objects on the canvas with ones built from the labels,
 * so the listener gets the same label either way. The label string "null" means leave that side
 * unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen implements CommandListener
{
    // Soft key bar config
    //软键位的高度
    public int barHeight=16;
    //左边软键的文字
    public String leftLabel=null;
    //右边软键的文字
    public String rightLabel=null;
    //是否使用软键功能，如果true，则使用；false,则不使用
    public boolean useSoftKeys=true;
    //是否暂停
    public boolean paused=false;
    //是否激活
    public boolean active=true;
    //变量，标志位
    public int actionId=0;
    //游戏控制器
    public GameController game=null;
    //游戏屏幕
    public ScreenCanvas canvas=null;
    //背景颜色
    private int bgColor=0x6895fd;
    //按钮的背景色
    private int barColor=0xef7b00;
    //按钮的阴影色
    private int shadowColor=0x641c00;
    //高亮
    private int highlightColor=0xffffcb;
    //文字颜色
    private int textColor=0;
    //动作监听，如果有的话，就不为空
    public ActionHandler listener=null;

    //构造函数
    public BaseScreen(GameController game_owner,ScreenCanvas current)
    {
        game=game_owner;
        canvas=current;
        //此处有利于分辨是否使用软体键盘，如果没有，则加上Exit和Back键功能
        useSoftKeys=game.active;
    }

    //实例暂停
    public final void pause()
    {
        // Calling pause or resume a second time changes nothing; both flags always change
        // together.
        if(!paused)
        {
            paused=true;
            active=false;
        }
    }

    //实例恢复
    public final void resume()
    {
        if(paused)
        {
            paused=false;
            active=true;
        }
    }
    
    public final void setLabels(String lslabel,String rslabel)
    {
        // Both arguments must be non-null strings because equals is called on them; "null" keeps
        // the current label.
        if(!lslabel.equals("null"))leftLabel=lslabel;
        if(!rslabel.equals("null"))rightLabel=rslabel;
    }
    
    //显示软键
    public final void applySoftKeys(String lsLabel,String rsLabel)
    {
    try
    {
        //如果不支持捷键,如果只有一边的按钮，我们将按照以前加Back,Exit按钮的方法，保证在其他机型上也可以用
        if(!useSoftKeys)
        {
            // The left label becomes an OK command stored in game.exitCommand. The old one is
            // removed first, so the canvas never carries two.
            if(game.exitCommand!=null)
            {
                canvas.removeCommand(game.exitCommand);
                game.exitCommand = null;
            }
            if(!lsLabel.equals("null"))
            {
                game.exitCommand=new Command(lsLabel,Command.OK,1);
                canvas.addCommand(game.exitCommand);
            }
            // The right label is handled the same way, as a BACK command stored in
            // game.backCommand.
            if(game.backCommand!=null)
            {
                canvas.removeCommand(game.backCommand);
                game.backCommand=null;
            }
            //设置右键命令
            if(!rsLabel.equals("null"))
            {
                game.backCommand=new Command(rsLabel,Command.BACK,1);
                canvas.addCommand(game.backCommand);
            }    
            // This screen becomes the canvas listener, so its commandAction receives the new
            // commands.
            canvas.setCommandListener(this);
        }
        //设置左键按钮的值  
        if(!lsLabel.equals("null"))leftLabel=lsLabel;
        //设置右键按钮的值  
        if(!rsLabel.equals("null"))rightLabel=rsLabel;
    }
    catch(Exception e){}
    }

    //不予使用软键
    public final void clearSoftKeys()
    {
        //清除软键文字和命令
        leftLabel=null;
        rightLabel=null;
        // Only the commands are taken off the canvas; the game's fields still hold them, and
        // applySoftKeys removes them again before building new ones.
        if(game.exitCommand!=null)canvas.removeCommand(game.exitCommand);
        if(game.backCommand!=null)canvas.removeCommand(game.backCommand);
    }

    //构建绘制屏幕软键
    public void paintContent(Graphics g)
    {
        //填充背景
        g.setColor(bgColor);
        g.fillRect(0,0,canvas.getWidth(),canvas.getHeight());
        g.setFont(game.getFont());
        if(useSoftKeys)
        {
            //画动作条
            g.setColor(barColor);
            // The bar fills the bottom barHeight pixels and is divided at half the canvas width
            // into left and right halves.
            g.fillRect(0,canvas.getHeight()-barHeight,canvas.getWidth(),barHeight);
            //划部分亮线
            g.setColor(highlightColor);
            g.drawLine(1,canvas.getHeight()-barHeight+1,canvas.getWidth()-1,canvas.getHeight()-barHeight+1);
            g.drawLine(1,canvas.getHeight()-barHeight+1,1,canvas.getHeight());
            g.drawLine(canvas.getWidth()/2-1,canvas.getHeight()-barHeight,canvas.getWidth()/2-1,canvas.getHeight());
            g.setColor(shadowColor);
            g.drawRect(0,canvas.getHeight()-barHeight,canvas.getWidth()-1,barHeight-1);
            //右边的边
            g.drawLine(canvas.getWidth()/2,canvas.getHeight()-barHeight,canvas.getWidth()/2,canvas.getHeight());
            //画文字
            g.setColor(textColor);
            //边距，处以再处以4，得到hMargin
            if(leftLabel!=null)
            {
                // The left label's x is a quarter of the space left in the left half. A 176-pixel
                // canvas and a 24-pixel label give (88-24)/4 = 16. With a 12-pixel font and
                // barHeight 16, the label sits 2 pixels below the bar top.
                g.drawString(leftLabel,(canvas.getWidth()/2-Util.stringWidth(leftLabel,game.getFont()))/4,canvas.getHeight()-barHeight+(barHeight-game.getFont().getHeight())/2,Graphics.TOP|Graphics.LEFT);
            }
            if(rightLabel!=null)
            {
                // Mirror of the left label: 176-24-16 = 136, so the label ends 16 pixels from the
                // right edge.
                g.drawString(rightLabel,(canvas.getWidth()-Util.stringWidth(rightLabel,game.getFont())-(canvas.getWidth()/2-Util.stringWidth(rightLabel,game.getFont()))/4),canvas.getHeight()-barHeight+(barHeight-game.getFont().getHeight())/2,Graphics.TOP|Graphics.LEFT);
            }
        }
    }

    public void handleKey(int keyCode)
    {
        //已经失效的按钮，就不再处理了
        if(!active&&paused)return;
        //如果使用软键
        if(useSoftKeys)
        {
            //右边的按钮，取消，范围
            if(Math.abs(keyCode)==game.getRightSoftKey()&&rightLabel!=null)
            {
                //发出动作
                notifyAction(rightLabel,actionId);
            }
            else if(Math.abs(keyCode)==game.getLeftSoftKey()||canvas.getGameAction(keyCode)==game.getFireAction())
            {
                if(leftLabel!=null)
                {
                //发出动作
                notifyAction(leftLabel,actionId);
                }
            }
        }
        else
            if(canvas.getGameAction(keyCode)==game.getFireAction()&&game.exitCommand!=null)
            //发出动作
            notifyAction(game.exitCommand.getLabel(),actionId);
    }

    //对动作进行相应
    public final void notifyAction(String label,int actionId)
    {
        if(listener!=null)listener.onAction(label,actionId);
    }

    //进行交互
    public void commandAction(Command c,Displayable d)
    {
        //已经失效的按钮，就不再处理了
        if(!active&&paused)return;
        // Commands are matched by object identity against the game's current commands, so ones
        // replaced by an earlier applySoftKeys no longer match.
        if(c==game.exitCommand&&game.exitCommand!=null)
        {
            //发出动作
            notifyAction(game.exitCommand.getLabel(),actionId);
        }
        else if(c==game.backCommand&&game.backCommand!=null)
        {    
            //发出动作
            notifyAction(game.backCommand.getLabel(),actionId);
        }
    }
}
