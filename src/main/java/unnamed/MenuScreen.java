/*
 * Draws the items as rows, with paintContent moving topItem so that the row at actionId stays
 * inside the visible window. When fewer items than fit, the block is centred vertically.
 * Selectable rows are boxes with a border, and the selected one takes a lighter fill; plain rows
 * are white text. setItems keeps actionId inside the new array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen list of items. A selectable menu moves actionId over its items with up and down
 * (wrapping like Menu) and the soft keys report the label with actionId; otherwise the items are
 * plain lines, as on the score board. Items sit in the middle or at the left margin.
 */
public class MenuScreen extends BaseScreen
{
    private String[] items=null;
    private boolean selectable=true;
    private boolean alignMiddle=true;
    //第一个显示的选项
    private int topItem=0;
    private int focusColor=0xef7b00;
    private int selectedColor=0xffc029;
    private int borderColor=0x641c00;

    public MenuScreen(GameController game_owner,ScreenCanvas current,String[] t,boolean select,String align)
    {
        super(game_owner,current);
        items=t;
        selectable=select;
        alignMiddle=align.equals("middle");
    }

    public final void setItems(String[] t)
    {
        items=t;
        // Keeps the selection in range when the list shrinks: actionId 4 with three new items
        // becomes 2; an empty array gives -1.
        if(actionId>items.length-1)actionId=items.length-1;
        refresh();
    }

    //选择回到第一项
    public final void resetState()
    {
        actionId=0;
        topItem=0;
    }

    public final void refresh()
    {
        canvas.repaint();
    }

    public void paintContent(Graphics g)
    {
        super.paintContent(g);
        int margin=game.getMenuLeftMargin();
        // Selectable rows use the menu spacing, plain rows the list spacing.
        int rowHeight=game.getFont().getHeight()+(selectable?game.getMenuLineSpacing():game.getListLineSpacing());
        int area=canvas.getHeight()-barHeight-2*margin;
        int visible=area/rowHeight;
        // The window scrolls just far enough to show the selection: with 4 visible rows and
        // actionId 6, topItem becomes 3 and rows 3 to 6 are drawn.
        if(actionId<topItem)topItem=actionId;
        if(actionId>=topItem+visible)topItem=actionId-visible+1;
        int top=margin;
        // Centres a short list: area 160, row height 20 and 3 items move the block down (160-60)/2
        // = 50.
        if(items.length<visible)top+=(area-items.length*rowHeight)/2;
        int width=0;
        // Middle alignment sizes every box to the widest item plus a margin on each side; left
        // alignment spans the screen less the margins; x centres the box either way.
        for(int i=0;i<items.length;i++)width=Math.max(width,Util.stringWidth(items[i],game.getFont()));
        width+=2*margin;
        if(!alignMiddle)width=canvas.getWidth()-2*margin;
        int x=(canvas.getWidth()-width)/2;
        for(int i=topItem;i<items.length&&i<topItem+visible;i++)
        {
            int y=top+(i-topItem)*rowHeight;
            if(selectable)
            {
                g.setColor(borderColor);
                // Each box is 2 pixels shorter than its row, leaving a gap; the inner fill is
                // inset by the border width to leave the border showing.
                g.fillRect(x,y,width,rowHeight-2);
                g.setColor(i==actionId?selectedColor:focusColor);
                g.fillRect(x+game.getMenuBorderWidth(),y+game.getMenuBorderWidth(),width-2*game.getMenuBorderWidth(),rowHeight-2-2*game.getMenuBorderWidth());
                g.setColor(0);
            }
            else
                g.setColor(0xffffff);
            int textX=alignMiddle?(canvas.getWidth()-Util.stringWidth(items[i],game.getFont()))/2:x+margin;
            g.drawString(items[i],textX,y+(rowHeight-2-game.getFont().getHeight())/2,Graphics.TOP|Graphics.LEFT);
        }
    }

    public void handleKey(int keyCode)
    {
        super.handleKey(keyCode);
        // Plain lists still pass keys to the base screen but do not move a selection.
        if(!selectable||(!active&&paused))return;
        int action=canvas.getGameAction(keyCode);
        // Wraps at both ends: with six items, up from 0 goes to 5 and down from 5 goes to 0.
        if(action==game.getUpAction())actionId=actionId>0?actionId-1:items.length-1;
        else if(action==game.getDownAction())actionId=actionId<items.length-1?actionId+1:0;
        else return;
        canvas.repaint();
    }
}
