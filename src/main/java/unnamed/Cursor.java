package unnamed;

/**
 * Public fields are read and written directly; index starts at 0.
 */
public final class Cursor {
	public int row;
	public int column;
	public int index = 0;
	
	public Cursor() {}
	
}
