package unnamed;

import javax.microedition.media.Manager;

/**
 * Plays a short tone on "play" while sound is on (soundOff 0, as the menus read it).
 */
public final class SoundPlayer implements ActionHandler
{
    private GameController game=null;

    public SoundPlayer(GameController game_owner)
    {
        game=game_owner;
    }

    public final void onAction(String label,int actionId)
    {
        if(label.equals("play")&&game.getMyPlayer().soundOff==0)
        {
            try
            {
                Manager.playTone(72,100,80);
            }
            catch(Exception e){}
        }
    }
}
