/*
 * HTTP polling client for the game server. The constructor builds the session, put and get URLs
 * from host and port, and start fetches a session id and runs run on a worker thread. Every 2.5 s,
 * run calls sendPending, which posts queued messages one by one under the queue lock. After a
 * further second it polls with receiveMessage, whose reply text goes to parser, and the
 * MessageDispatcher that parser returns is dispatched. enqueue adds under the same lock and
 * restarts the worker when it is not alive, and the worker ends after more than maxFailures
 * consecutive failed polls.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class MessageClient implements Runnable {
    /**
     * Static, so every instance uses the URLs of the most recently constructed client.
     */
    private static String sessionUrl;
    private static String putUrl;
    private static String getUrl;
    /**
     * Null until start obtains one. It prefixes every put body and is the body of every get.
     */
    public String sessionId;
    /**
     * Last dispatcher returned by parser, kept after dispatch.
     */
    public MessageDispatcher parsedMessage;
    /**
     * When true, request bodies are flushed before the response is requested.
     */
    public boolean flushOutput;
    public Thread thread;
    /**
     * maxRetries bounds both the session-id attempts in start and the failed posts in one
     * sendPending round; maxFailures bounds consecutive failed polls in run.
     */
    private int maxRetries;
    private int maxFailures;
    private MessageQueue queue;
    private GameController game;
    private String host;
    private String port;
    /**
     * Keeps run looping; run clears it itself after too many failures.
     */
    public boolean running;
    /**
     * Set by stop. While it is true, sendPending skips polling, and only start clears it.
     */
    private boolean stopped;
    /**
     * Turns reply text into a MessageDispatcher; it is assigned from outside, since the
     * constructor leaves it null.
     */
    public CommandRouter parser;

    public MessageClient(final String host, final String port,
            final GameController game) {
        this.parsedMessage = null;
        this.flushOutput = false;
        this.thread = null;
        this.maxRetries = 5;
        this.maxFailures = 5;
        this.queue = new MessageQueue();
        this.running = false;
        this.stopped = false;
        this.game = game;
        this.host = host;
        this.port = port;
        MessageClient.sessionUrl = new StringBuffer().append("http://")
                .append(this.host).append(":").append(this.port)
                .append("/message/action_sessionid").toString();
        MessageClient.putUrl = new StringBuffer().append("http://")
                .append(this.host).append(":").append(this.port)
                .append("/message/action_put").toString();
        MessageClient.getUrl = new StringBuffer().append("http://")
                .append(this.host).append(":").append(this.port)
                .append("/message/action_get").toString();
    }

    /**
     * Fetches a session id at most maxRetries (5) times and keeps one already held. A failed
     * request or a "NAK" reply counts as no id, and then no worker starts.
     */
    public final boolean start() throws IOException {
        int attempts = 0;
        this.stopped = false;
        // attempts++ < 5 holds for 0 through 4, so there are at most five GET requests, and an id
        // already held skips the loop.
        while (this.sessionId == null && attempts++ < this.maxRetries) {
            this.sessionId = this.httpGet(MessageClient.sessionUrl);
        }
        if (this.sessionId == null) {
            this.game.showMessageForm("连接失败", "网络繁忙,请稍后再试!");
            this.running = false;
            return false;
        }
        try {
            this.thread = new Thread(this);
            this.running = true;
            this.thread.start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets running and starts a new worker when there is none or the previous one has ended.
     * stopped is left as it is, so after stop a new worker sends but does not poll.
     */
    public final void ensureThread() {
        if (!this.running) {
            this.running = true;
        }
        if (this.thread != null) {
            if (!this.thread.isAlive()) {
                this.thread = new Thread(this);
                this.thread.start();
                return;
            }
        } else {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    /**
     * Returns once the worker has emptied the queue, or at once when no worker runs. Setting
     * stopped suppresses polling while run keeps looping.
     */
    public final void stop() {
        // Checks every 200 ms.
        while (this.running && this.queue.size > 0) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
            }
        }
        this.stopped = true;
    }

    /**
     * One worker round. Each queued message is posted while the queue lock is held, so enqueue
     * waits during a send. The head is removed only on success, so a failure retries the same
     * head; failures add up over the round, and five failed posts end it. After a one-second pause
     * the server is polled unless stopped is set. Returns only the poll's failure flag, which run
     * passes back as lastFailed on the next call.
     */
    public final boolean sendPending(boolean lastFailed) {
        boolean failed = false;
        int failures = 0;
        try {
            while (true) {
                synchronized (this.queue) {
                    if (this.queue.size <= 0) {
                        break;
                    }
                    String message = null;
                    if ((message = (String) this.queue.get(0)) != null) {
                        boolean sent = false;
                        try {
                            sent = this.postMessage(message);
                        } catch (Exception e) {
                            sent = false;
                        }
                        if (sent) {
                            this.queue.remove(0);
                        } else {
                            ++failures;
                        }
                        if (failures >= this.maxRetries) {
                            break;
                        }
                        continue;
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            Thread.sleep(1000L);
            if (this.running && !this.stopped) {
                failed = this.receiveMessage(lastFailed);
            }
        } catch (Exception e) {
        }
        return failed;
    }

    /**
     * Sleeps 2.5 s before each round. failures counts consecutive rounds whose poll failed and
     * resets after a good one; the sixth in a row (more than maxFailures) ends the worker and
     * shows the connection-failure form.
     */
    public final void run() {
        boolean failed = false;
        int failures = 0;
        while (this.running) {
            try {
                Thread.sleep(2500L);
            } catch (InterruptedException e) {
            }
            if (this.running) {
                failed = this.sendPending(failed);
                if (failed) {
                    ++failures;
                    if (failures > this.maxFailures) {
                        this.running = false;
                        this.game.showMessageForm("连接失败",
                                "网络繁忙,请稍后再试!");
                        return;
                    }
                } else {
                    failures = 0;
                }
            }
        }
    }

    /**
     * The worker is revived before the add, and the add takes the lock that sendPending holds
     * during each post.
     */
    public final void enqueue(final String message) {
        this.ensureThread();
        synchronized (this.queue) {
            this.queue.add(message);
        }
    }

    /**
     * Exceptions from parsing and from the listener callbacks the dispatcher makes are all
     * swallowed, so a bad reply is dropped without counting as a failed poll.
     */
    public final void dispatchData(final String data) {
        try {
            this.parsedMessage = this.parser.dispatch(data);
            if (this.parsedMessage != null) {
                this.parsedMessage.dispatch();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the body decoded with the platform default encoding, or null when the body is NAK in
     * any letter case or any step throws. The stream and the connection are closed either way.
     */
    private String httpGet(final String url) {
        HttpConnection connection = null;
        InputStream inputStream = null;
        try {
            // true asks for timeout exceptions.
            connection = (HttpConnection) Connector.open(url, Connector.READ,
                    true);
            connection.setRequestMethod("GET");
            inputStream = connection.openInputStream();
            final String response = new String(this.readAll(inputStream));
            if (response.toUpperCase().equals("NAK")) {
                return null;
            }
            return response;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads until end of stream, doubling the buffer whenever it fills: a 5000-byte body fills
     * 4096 bytes, grows the buffer to 8192 and reads the rest. Returns an array of exactly the
     * bytes read.
     */
    private byte[] readAll(final InputStream inputStream) throws Exception {
        byte[] buffer = new byte[4096];
        int total = 0;
        int read;
        while ((read = inputStream.read(buffer, total, buffer.length
                - total)) >= 0) {
            total += read;
            if (total == buffer.length) {
                final byte[] larger = new byte[buffer.length * 2];
                System.arraycopy(buffer, 0, larger, 0, total);
                buffer = larger;
            }
        }
        final byte[] result = new byte[total];
        System.arraycopy(buffer, 0, result, 0, total);
        return result;
    }

    /**
     * Polls the get URL by posting the session id, with ",0" appended when the previous poll
     * failed. Returns true only when opening or reading the response throws something other than
     * ConnectionNotFoundException; errors while opening or writing leave it false. Blank and
     * NODATA replies are ignored, replies starting with ERROR show the failure form, and anything
     * else is dispatched.
     */
    private boolean receiveMessage(final boolean afterFailure) {
        HttpConnection connection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        byte[] data = null;
        boolean failed = false;
        try {
            try {
                // A POST body needs READ_WRITE.
                connection = (HttpConnection) Connector.open(MessageClient.getUrl,
                        Connector.READ_WRITE);
            } catch (Exception e) {
            }
            try {
                connection.setRequestMethod("POST");
            } catch (Exception e) {
            }
            boolean outputOpened = true;
            try {
                outputStream = connection.openOutputStream();
            } catch (Exception e) {
                outputOpened = false;
            }
            if (outputOpened) {
                boolean written = true;
                try {
                    if (afterFailure) {
                        outputStream.write((this.sessionId + ",0").getBytes());
                    } else {
                        outputStream.write(this.sessionId.getBytes());
                    }
                    if (this.flushOutput) {
                        outputStream.flush();
                    }
                } catch (Exception e) {
                    written = false;
                }
                if (written) {
                    boolean inputOpened = true;
                    try {
                        inputStream = connection.openInputStream();
                    } catch (ConnectionNotFoundException e) {
                        inputOpened = false;
                    } catch (Exception e) {
                        inputOpened = false;
                        failed = true;
                    }
                    if (inputOpened) {
                        try {
                            data = this.readAll(inputStream);
                        } catch (ConnectionNotFoundException e) {
                        } catch (Exception e) {
                            failed = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
        // The NODATA and ERROR checks ignore letter case, and the blank test trims first.
        try {
            if (data != null) {
                final String response = new String(data);
                if (response.trim().length() != 0) {
                    if (!response.toUpperCase().equals("NODATA")) {
                        if (!response.toUpperCase().startsWith("ERROR")) {
                            this.dispatchData(response);
                        } else {
                            this.game.showMessageForm("连接失败",
                                    "网络繁忙,请稍后再试!");
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return failed;
    }

    /**
     * Sends "sessionId|message" as a POST body. Success means only that writing and asking for the
     * response code did not throw; the response body is never read.
     */
    private boolean postMessage(final String message) throws IOException {
        HttpConnection connection = null;
        OutputStream outputStream = null;
        boolean sent = true;
        try {
            try {
                // When running is false nothing is sent and sent stays true, so sendPending
                // removes the message.
                if (this.running) {
                    connection = (HttpConnection) Connector
                            .open(MessageClient.putUrl, Connector.READ_WRITE);
                    connection.setRequestMethod("POST");
                    outputStream = connection.openOutputStream();
                    outputStream.write((this.sessionId + "|" + message).getBytes());
                    if (this.flushOutput) {
                        outputStream.flush();
                    }
                    // The request goes out only when its response is asked for.
                    connection.getResponseCode();
                    sent = true;
                }
            } catch (Exception e) {
                sent = false;
            }
            return sent;
        } finally {
            // Both are closed even when sending failed, and close errors are ignored.
            try {
                if (connection != null) {
                    connection.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
