/*
 * Splits the message once at construction, then on each paint centres the block of lines
 * vertically above the soft-key bar and each line horizontally, in white.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Message screen: the text is centred on the screen, "\n" starting a new line.
 */
public final class SplashScreen extends BaseScreen
{
    private String[] lines=null;

    public SplashScreen(GameController game_owner,ScreenCanvas current,String msg)
    {
        super(game_owner,current);
        lines=Util.split(msg,"\n");
    }

    public final void paintContent(Graphics g)
    {
        super.paintContent(g);
        int lineHeight=game.getFont().getHeight()+game.getListLineSpacing();
        // The block's top is half of the free height; the row height includes the list line
        // spacing.
        int y=(canvas.getHeight()-barHeight-lines.length*lineHeight)/2;
        g.setColor(0xffffff);
        for(int i=0;i<lines.length;i++)
        {
            g.drawString(lines[i],(canvas.getWidth()-Util.stringWidth(lines[i],game.getFont()))/2,y+i*lineHeight,Graphics.TOP|Graphics.LEFT);
        }
    }
}
