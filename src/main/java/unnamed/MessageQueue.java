package unnamed;

import java.util.Vector;

/**
 * First-in first-out queue of outgoing messages; size is read directly by MessageClient.
 */
public final class MessageQueue {
	public int size = 0;
	private Vector items = new Vector();

	public final void add(Object item) {
		items.addElement(item);
		size = items.size();
	}

	public final Object get(int index) {
		return items.elementAt(index);
	}

	public final void remove(int index) {
		items.removeElementAt(index);
		size = items.size();
	}
}
