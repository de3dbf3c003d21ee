/*
 * Maps command names to MessageDispatcher objects. For a message of the form "name:a,b,...",
 * dispatch looks up the handler by the text before the first colon and stores the name and the
 * parsed arguments on that handler. Handlers are shared instances, so each dispatch overwrites the
 * args of the previous call to the same handler.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class CommandRouter {
	private Hashtable handlers;
	private Vector tokens;
	
	public CommandRouter() {
		tokens = new Vector();
		handlers = new Hashtable();
	}
	
	public final void register(String name, MessageDispatcher dispatcher) {
		handlers.put(name, dispatcher);
	}
	
	public final MessageDispatcher dispatch(String msgstr) {
		try {
			String str1 = parseName(msgstr);
			String paramsStr[] = parseArgs(msgstr);
			MessageDispatcher dispatcher;
			if ((dispatcher = (MessageDispatcher)handlers.get(str1)) != null) {
				dispatcher.args = paramsStr;
				dispatcher.command = str1;
			}
			// Returns null when no handler is registered under the name.
			return dispatcher;
		}
		catch (Exception exception) {
			// A message with no colon makes the substring throw, which lands here and returns
			// null.
			return null;
		}
	}
	
	private String parseName(String msgstr) {
		String s;
		s = msgstr.substring(0, msgstr.indexOf(':'));
		return s;
	}
	
	private String[] parseArgs(String msgstr) {
		int startF, endF = 0, count = 0;
		String s1 = "";
		startF = msgstr.indexOf(':') + 1;
		endF = startF;
		tokens.removeAllElements();
		while (endF < msgstr.length()) {
			startF = endF;
			if( (endF = msgstr.indexOf(',', startF)) == -1) {
				if(startF+1 <= msgstr.length()) {
					// The last argument stops one character short of the end, so "move:3,4;"
					// yields "3" and "4".
					endF = msgstr.length()-1;
				}else{
					break;
				}
			}
			s1 = msgstr.substring(startF, endF);
			tokens.addElement(s1);
			endF++;
		}
		String paramStr[] = new String[tokens.size()];
		for(startF=0; startF<tokens.size(); startF++)
			paramStr[startF] = (String)tokens.elementAt(startF);
		return paramStr;
	}
}
