/*
 * Draws a vertical list of text items near the bottom of the canvas, at its left or right edge,
 * with one item highlighted. Key presses become cursor moves or notifications to a SelectListener.
 * flags mirrors selectedIndex, holding 1 for the highlighted item. moveCursor updates both and
 * repaints, and sendFire reports the index.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Menu
{   
    /**
     * Stored as a byte, so an index above 127 would overflow.
     */
    public byte selectedIndex=0;
    private GameController game=null;
    private ScreenCanvas canvas=null;
    private int focusColor=0xef7b00;
    private int borderColor=0x641c00;
    private int highlightColor=0xffffcb;
    private int selectedColor=0xffc029;
    private String[] items=null;        
    //0为普通，1为选中
    private byte[] flags=null;
    private int scrollX=0;
    private int top;
    
    private byte itemHeight=14;
    private int itemWidth;
    private byte rowSpacing;
    
    //菜单移动监听
    public SelectListener cursorListener=null;
    //菜单的位置
    private boolean alignLeft=true;
    
    //构造函数
    public Menu(GameController game_owner,ScreenCanvas current,String[] t,int itemheight,boolean aleft)
    {
        game=game_owner;        
        canvas=current;
        items=t;                
        //按机型切换菜单位置
        if(itemheight<=0&&game.deviceModel!="SAMSUNG_GD508")
        {
            if(aleft)
            {
                aleft=false;
            }
            else
            {
                aleft=true;
            }
        }    
        alignLeft=aleft;
        //设置菜单项的高度
        if(itemheight>0)
        rowSpacing=(byte)itemheight;
        else
        {
            // The default spacing is the font height plus 4, and each item is drawn 2 pixels
            // shorter than that.
            rowSpacing=(byte)(game.getFont().getHeight()+4);
        }
        itemHeight=(byte)(rowSpacing-2);    
        // Items stack upward from the bottom. With a 12-pixel font, itemheight 0 and 4 items on a
        // 208-pixel canvas, itemHeight is 14 and top is 208-56-0-1 = 151.
        top=current.getHeight()-(itemHeight*t.length)-itemheight-1;
        //填充标志位
        flags=new byte[t.length];
        layoutItems();
    }

    //布局
    public final void layoutItems()
    {
        // Every item gets the width of this fixed sample text, whatever the length of its own
        // label.
        itemWidth=Util.stringWidth("测试菜单长度",game.getFont());
        if(alignLeft==false)
        {
            // Right-aligned items end exactly at the canvas's right edge.
            scrollX=canvas.getWidth()-itemWidth;
        }
        //选中当前选项
        flags[0]=1;
        //其他时候非选中
        for(int i=1;i<items.length;i++)flags[i]=0;
        canvas.repaint();
    }

    //绘制菜单
    public final void paintMenu(Graphics g)
    {
        g.setFont(game.getFont());
        for(int i=0;i<items.length;i++)
        {
            if(flags[i]==0)
            {
            //非选中
            drawItem(g,scrollX,top+(itemHeight*i),focusColor,items[i]);
            }        
            else        
            //选中
            drawItem(g,scrollX,top+(itemHeight*i),selectedColor,items[i]);    
        }
    }

    //绘制菜单子项
    public final void drawItem(Graphics g,int xPos,int yPos,int bodyColor,String label)
    {
        //填充背景
        g.setColor(bodyColor);
        g.fillRect(xPos,yPos,itemWidth,itemHeight);
        //用线条镶边
        g.setColor(borderColor);
        g.drawRect(xPos,yPos,itemWidth-1,itemHeight);
        //高亮
        g.setColor(highlightColor);
        g.drawLine(xPos+1,yPos+1,xPos+itemWidth-2,yPos+1);
        g.drawLine(xPos+1,yPos+1,xPos+1,yPos+itemHeight-1);            
        g.setColor(0);
        //文字居中显示
        g.drawString(label,xPos+(itemWidth-Util.stringWidth(label,game.getFont()))/2,yPos+2+(itemHeight-2-game.getFont().getHeight())/2,Graphics.TOP|Graphics.LEFT);
    }

    //按键处理
    public final void handleKey(int keyCode)
    {                
        //取消
        if(Math.abs(keyCode)==game.getRightSoftKey())
        {        
        sendCancel();
        }
        else if(canvas.getGameAction(keyCode)==Canvas.DOWN||canvas.getGameAction(keyCode)==Canvas.RIGHT||keyCode==Canvas.KEY_NUM8)
        {    
            moveCursor(1);
        }
        else if(canvas.getGameAction(keyCode)==Canvas.UP||canvas.getGameAction(keyCode)==Canvas.LEFT||keyCode==Canvas.KEY_NUM2)
        {
            moveCursor(-1);
        }
        else if(Math.abs(keyCode)==game.getLeftSoftKey()||keyCode==Canvas.KEY_NUM5)
        {
            sendFire();
        }
    }
    
    //移动菜单光标，分别向上向下移动两种 -1,or 1
    private void moveCursor(int move)
    {
        //前一个重新绘制为正常背景
        flags[selectedIndex]=0;                
        //移动光标
        selectedIndex=(byte)(selectedIndex+move);
        //如果小于零
        if(selectedIndex<0)
        {
            //设置到最大值上
            selectedIndex=(byte)(items.length-1);
        }
        //如果大于最大值
        if(selectedIndex>(items.length-1))
        {
            //设置到最小值上
            selectedIndex=0;
        }
        //现在的这一个，则绘制聚焦后的背景
        flags[selectedIndex]=1;
        //刷新 
        canvas.repaint();
    }

    //向监听器发送取消动作
    private void sendCancel()
    {
        //如果监听器不为空
        if(cursorListener!=null)
        {
            // Cancel is sent with -1, which is never a valid item index.
            cursorListener.onSelect("cacel",-1);
        }
    }

    //向监听器发送确定
    private void sendFire()
    {
        if(cursorListener!=null)
        {
            cursorListener.onSelect("fire",selectedIndex);
        }
    }        
}
