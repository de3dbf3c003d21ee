/*
 * Shows a loading bar with an image and a caption, driven by its own thread, then shows the logo
 * and moves to the main menu. The constructor starts the thread. run repaints about every 30 ms
 * and grows progress by 2 until it sets done, then waits 2.5 s and switches the canvas.
 * paintContent reads progress and done to choose between drawing the bar and drawing the logo.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends SplashScreen2 implements Runnable
{
    //定义logo图片
    private static Image loadingImage=null;
    
    private boolean running=false;//线程标志
    
    /**
     * Width in pixels of the green fill; it takes the odd values 1 to 95.
     */
    private byte progress=1;//进度条
    private boolean done=false;    //线程中的状态标志
    private String text=null;    
    
    //开屏线程开启
    public LoadingScreen(GameController game_owner, ScreenCanvas screen_canvas,String s_text)
    {
        super(game_owner, screen_canvas);
        // loadingImage is static but is reloaded on every construction.
        loadingImage=Util.loadImage("wawa");    
        text=s_text;
        Thread thread=new Thread(this);
        running=true;
        thread.start();
    }
        
    //进行屏幕绘制
    public final void paintContent(Graphics g)
    {
        
        if (!done)
        {
            g.setColor(0xffffff);
            g.fillRect(0,0,canvas.getWidth(),canvas.getHeight());
            if(loadingImage!=null)
            g.drawImage(loadingImage,(canvas.getWidth()-loadingImage.getWidth())/2,(canvas.getHeight()/2)-loadingImage.getHeight()-game.getFont().getHeight()-3,Graphics.TOP|Graphics.LEFT);
            //显示字符标题   
            g.setColor(0x880000);
            g.setFont(game.getFont());
            // The caption starts at the bar's left edge, and the image above it ends 3 pixels over
            // the caption's top.
            g.drawString(text,(canvas.getWidth()-100)/2-1,(canvas.getHeight()/2) -game.getFont().getHeight(),Graphics.TOP|Graphics.LEFT);           
            //显示读条
            g.setColor(0x9999ff);
            // Two frames surround a 100-pixel track; the fill starts 3 pixels in and grows to at
            // most 95 pixels wide.
            g.drawRect((canvas.getWidth()-100)/2-1,(canvas.getHeight()/2)+2-1,102,15);
            g.setColor(0x0000ff);
            g.drawRect((canvas.getWidth()-100)/2,(canvas.getHeight()/2)+2,100,13);
            g.setColor(0x00aa00);
            //显示读条的进度
            g.fillRect((canvas.getWidth()-100)/2+3,(canvas.getHeight()/2)+2+2,progress,10);
        }
        else
        {
            // logoImage comes from the superclass and is drawn at the top left once loading is
            // done.
            g.drawImage(logoImage,0,0,Graphics.TOP|Graphics.LEFT);
        }
    }

    //开屏线程,显示LOGO
    public final void run()
    {
        
        while(running)
        {
            while(!done)
            {
                canvas.repaint();
                canvas.serviceRepaints(); //让系统处理重画                
                try
                {
                Thread.sleep(30);//隔一段时间再更新进度条
                }
                catch (Exception e) { }
                //进行进度处理
                if(progress+2>=97)
                {
                done=true;                
                canvas.repaint();
                }
                else 
                progress+=2;
            }//while done
            if(done)
            {            
                try
                {
                Thread.sleep(2500);        
                }catch (Exception e){}
                // Clearing running ends the outer loop, so the thread exits after a single switch
                // to the main menu.
                running=false;                
                canvas.switchTo(game.getMainMenu());                
                canvas.repaint();
            }
        }//while running
    }
}
