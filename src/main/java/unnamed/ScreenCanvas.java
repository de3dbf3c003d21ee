/*
 * Full-screen canvas that forwards painting and key presses to the current BaseScreen and keeps
 * the screen before it in previous. switchTo rebinds the new screen's commands before making it
 * current and repainting.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class ScreenCanvas extends FullCanvas
{
    //当前屏幕
    public BaseScreen current=null;
    //前一屏幕
    public BaseScreen previous=null;
    
    //设置当前屏幕，并保存前一屏幕
    public final void show(BaseScreen screen)
    {
    previous=current;
    current=screen;
    }
    
    //设置前一屏幕，并重新绑定当前屏幕的命令
    public final void showFallback(BaseScreen fallback)
    {
    // Only previous changes here; the commands bound are still those of the current screen.
    previous=fallback;
    bindCommands(current);
    }
    
    //切换到指定屏幕
    public final void switchTo(BaseScreen screen)
    {
    bindCommands(screen);
    show(screen);
    repaint();
    }
    
    public final void paint(Graphics g)
    {
    if(current!=null)
    current.paintContent(g);
    }
    
    public final void keyPressed(int keyCode)
    {
    if(current!=null)
    current.handleKey(keyCode);
    }
    
    /**
     * Only screens without soft keys are affected. A missing label is passed as the "null"
     * sentinel, so applySoftKeys rebuilds the canvas commands from the screen's stored labels, or
     * only removes the old ones when both labels are null.
     */
    private void bindCommands(BaseScreen screen)
    {
        if(!screen.useSoftKeys)       
        {
        if(screen.leftLabel!=null&&screen.rightLabel!=null)
        screen.applySoftKeys(screen.leftLabel,screen.rightLabel);    
        else if(screen.leftLabel!=null&&screen.rightLabel==null)
        screen.applySoftKeys(screen.leftLabel,"null");
        else if(screen.leftLabel==null&&screen.rightLabel!=null)
        screen.applySoftKeys("null",screen.rightLabel);
        else if(screen.leftLabel==null&&screen.rightLabel==null)   
        screen.applySoftKeys("null","null");
        }
    }        
}
