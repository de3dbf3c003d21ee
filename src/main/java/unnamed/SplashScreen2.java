/*
 * Loads the logo1 image into a static field on each construction and paints it at the top-left
 * corner over a white-filled screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen2 extends BaseScreen {
    public static Image logoImage;

    static {
        logoImage = null;
    }

    public SplashScreen2(GameController game, ScreenCanvas canvas) {
        super(game, canvas);
        SplashScreen2.logoImage = Util.loadImage("logo1");
    }

    public void paintContent(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        // In MIDP, anchor 0 means TOP | LEFT.
        g.drawImage(SplashScreen2.logoImage, 0, 0, 0);
    }
}
