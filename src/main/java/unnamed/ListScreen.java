/*
 * Draws a title bar, then as many lines of the vector as fit below it, starting at topLine.
 * handleKey moves topLine by one line per up or down key and repaints. paintContent and handleKey
 * both use visibleLines, so scrolling stops once the last line is on screen. The vector is kept as
 * given, so lines added to it show on the next paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Titled page of text lines that scrolls with up and down. A line "RGB|text" is drawn in that
 * colour, given as a decimal number; arrows show when there is more above or below.
 */
public final class ListScreen extends BaseScreen
{
    private String title=null;
    private Vector lines=null;
    //第一个显示的行
    private int topLine=0;

    public ListScreen(GameController game_owner,ScreenCanvas current,String t,Vector v)
    {
        super(game_owner,current);
        title=t;
        lines=v;
    }

    private int visibleLines()
    {
        // Height left below the title bar (font height plus 2) and the top margin, above the
        // soft-key bar, in whole rows: with height 208, bar 20, font 14, margin 4 and spacing 2,
        // (208-20-16-4)/16 gives 10 lines.
        int area=canvas.getHeight()-barHeight-(game.getFont().getHeight()+2)-game.getListTopMargin();
        return area/(game.getFont().getHeight()+game.getListLineSpacing());
    }

    public final void paintContent(Graphics g)
    {
        super.paintContent(g);
        //标题
        g.setColor(189, 116, 21);
        g.drawRect(0,0,canvas.getWidth()-1,game.getFont().getHeight()+1);
        g.setColor(252, 207, 50);
        g.fillRect(1,1,canvas.getWidth()-2,game.getFont().getHeight());
        g.setColor(0);
        g.drawString(title,(canvas.getWidth()-Util.stringWidth(title,game.getFont()))/2,1,Graphics.TOP|Graphics.LEFT);
        int top=game.getFont().getHeight()+2+game.getListTopMargin();
        int lineHeight=game.getFont().getHeight()+game.getListLineSpacing();
        // Bounded by both the list size and the window, so a list shorter than the window just
        // stops.
        for(int i=topLine;i<lines.size()&&i<topLine+visibleLines();i++)
        {
            String line=(String)lines.elementAt(i);
            int color=0;
            int split=line.indexOf('|');
            // A bar at index 0 does not count, so "|text" is drawn whole in black.
            if(split>0)
            {
                // If the prefix is not a number, the line keeps its prefix and colour stays 0:
                // "abc|x" is drawn as "abc|x" in black.
                try
                {
                    color=Integer.parseInt(line.substring(0,split));
                    line=line.substring(split+1);
                }
                catch(Exception e){}
            }
            g.setColor(color);
            g.drawString(line,game.getListLeftMargin(),top+(i-topLine)*lineHeight,Graphics.TOP|Graphics.LEFT);
        }
        //滚动箭头
        int x=canvas.getWidth()-game.getArrowWidth()-2;
        g.setColor(0xffffff);
        // The up arrow has its point at the top of the text area and shows only after scrolling
        // down.
        if(topLine>0)
            g.fillTriangle(x,top+game.getArrowHeight(),x+game.getArrowWidth(),top+game.getArrowHeight(),x+game.getArrowWidth()/2,top);
        int bottom=canvas.getHeight()-barHeight-2;
        // Same test as the down key in handleKey, so the arrow shows exactly when a further scroll
        // is possible.
        if(topLine+visibleLines()<lines.size())
            g.fillTriangle(x,bottom-game.getArrowHeight(),x+game.getArrowWidth(),bottom-game.getArrowHeight(),x+game.getArrowWidth()/2,bottom);
    }

    public final void handleKey(int keyCode)
    {
        super.handleKey(keyCode);
        // Keys are ignored only when the screen is both inactive and paused.
        if(!active&&paused)return;
        int action=canvas.getGameAction(keyCode);
        // Any other action returns before the repaint.
        if(action==game.getUpAction()&&topLine>0)topLine--;
        else if(action==game.getDownAction()&&topLine+visibleLines()<lines.size())topLine++;
        else return;
        canvas.repaint();
    }
}
