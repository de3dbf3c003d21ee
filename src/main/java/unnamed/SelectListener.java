package unnamed;

/**
 * Receives a Menu's choice: the label "fire" with the selected index, or "cacel" with -1.
 */
public interface SelectListener
{
    public abstract void onSelect(String label,int index);
}
