package unnamed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The stand-in game server, started once for the test JVM (classes run in name order, so the
 * offline tests of MainTest come before it), and a client that speaks its wire
 * protocol, as a second player would.
 */
final class Wire {
	private static Process server;
	/** What the server printed on its console. */
	static final java.util.List<String> printed = new java.util.concurrent.CopyOnWriteArrayList<>();

	static synchronized void startServer() throws Exception {
		if (server != null) {
			return;
		}
		server = new ProcessBuilder("java", "stubs/GameServer.java").redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		String line = out.readLine();
		if (line == null || !line.startsWith("game server")) {
			throw new IllegalStateException("stand-in server did not start: " + line);
		}
		new Thread(() -> {
			try {
				for (String l; (l = out.readLine()) != null;) {
					printed.add(l);
				}
			} catch (Exception e) {
			}
		}).start();
	}

	/** Queues a line on every session, as typed on the server's console. */
	static void console(String line) throws Exception {
		OutputStream in = server.getOutputStream();
		in.write((line + "\n").getBytes("UTF-8"));
		in.flush();
	}

	private final String sid;
	String number;

	Wire() throws Exception {
		sid = http("action_sessionid", null);
	}

	/** A new account, logged on; its number is kept. */
	static Wire registered(String password) throws Exception {
		Wire w = new Wire();
		w.put("LOBBY LOGON:register,,", password, ",3.1.0,test,1011,test,;");
		w.number = args(w.expect("LOBBY PROFILE"))[0];
		w.expect("LOBBY ROOMINFO");
		return w;
	}

	static String[] args(String message) {
		return message.substring(message.indexOf(':') + 1, message.length() - 1).split(",", -1);
	}

	void put(String... parts) throws Exception {
		http("action_put", sid + "|" + String.join("", parts));
	}

	/** Polls until a message with that name arrives, skipping others. */
	String expect(String name) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			String m = http("action_get", sid);
			if (m.startsWith(name + ":")) {
				return m;
			}
			if (m.equals("NODATA")) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("no " + name);
	}

	private static String http(String action, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:5119/message/" + action).openConnection();
		if (body != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
