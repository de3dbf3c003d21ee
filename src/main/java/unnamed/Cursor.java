package unnamed;

/**
 * A line scanned on the board: its length, and the empty cells past its start and past its end.
 * Public fields are read and written directly; length starts at 0.
 */
public final class Cursor {
	public int openStart;
	public int openEnd;
	public int length = 0;
	
	public Cursor() {}
	
}
