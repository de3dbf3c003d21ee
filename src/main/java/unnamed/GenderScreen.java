package unnamed;

/**
 * Choice of gender: actionId 0 is 男 and 1 is 女. It starts at the stored choice, where
 * gender 1 means 男.
 */
public final class GenderScreen extends MenuScreen
{
    public GenderScreen(GameController game_owner,ScreenCanvas current)
    {
        super(game_owner,current,new String[]{"男","女"},true,"middle");
        actionId=game.getMyPlayer().gender==1?0:1;
    }
}
