/*
 * Callback that receives a soft-key or command label and the screen's action id.
 */
package unnamed;

public interface ActionHandler
{
    public abstract void onAction(String s,int i);
}
