/*
 * Stand-in for the game's server, which this project does not have. It speaks the client's HTTP
 * protocol (session ids, one queued message per poll, NODATA when none) on loopback port 5119,
 * keeps its accounts, rooms and tables in memory, and queues each line typed on its standard input
 * to every session. Start it with: java stubs/GameServer.java
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    static final int PORT = 5119, TABLES = 8, GAME_MINUTES = 10, MOVE_MINUTES = 1;
    static final String[] ROOMS = { "新手房", "高手房", "大师房" };

    static final class Account {
        String number, password, alias = "", gender = "1";
        int score, wins, draws, losses, disconnects, total;
    }

    static final class Session {
        final ArrayDeque<String> queue = new ArrayDeque<>();
        Account player;
        int room = -1, table = -1, seat;
        boolean ready;
    }

    static final class Table {
        final Session[] seats = new Session[2];
        int[][] board;
        Session black;
    }

    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Table[][] tables = new Table[ROOMS.length][TABLES];
    int nextSession = 1, nextNumber = 10001;

    GameServer() {
        for (Table[] room : tables)
            for (int t = 0; t < TABLES; t++) room[t] = new Table();
    }

    public static void main(String[] args) throws IOException {
        GameServer game = new GameServer();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        http.createContext("/message/", game::handle);
        http.start();
        System.out.println("game server on port " + PORT);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            if (line.trim().isEmpty()) continue;
            synchronized (game) {
                for (Session s : game.sessions.values()) s.queue.add(line.trim());
            }
        }
    }

    void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath(), reply;
        synchronized (this) {
            if (path.endsWith("action_sessionid")) {
                reply = "S" + nextSession++;
                sessions.put(reply, new Session());
            } else if (path.endsWith("action_put")) {
                int bar = body.indexOf('|');
                Session s = bar < 0 ? null : sessions.get(body.substring(0, bar));
                if (s != null) receive(s, body.substring(bar + 1));
                reply = s == null ? "ERROR" : "OK";
            } else {
                Session s = sessions.get(body.split(",")[0].trim());
                reply = s == null ? "ERROR" : s.queue.isEmpty() ? "NODATA" : s.queue.poll();
            }
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Text as the wire carries it: each character as two backslashes, u and four hex digits. */
    static String wire(String text) {
        StringBuilder b = new StringBuilder();
        for (char c : text.toCharArray()) b.append(String.format("\\\\u%04x", (int) c));
        return b.toString();
    }

    static void send(Session s, String name, Object... args) {
        StringBuilder b = new StringBuilder(name).append(':');
        for (int i = 0; i < args.length; i++) b.append(i > 0 ? "," : "").append(args[i]);
        s.queue.add(b.append(';').toString());
    }

    void receive(Session s, String message) {
        int colon = message.indexOf(':');
        if (colon < 0) return;
        String name = message.substring(0, colon);
        String rest = message.substring(colon + 1);
        if (rest.endsWith(";")) rest = rest.substring(0, rest.length() - 1);
        String[] a = rest.split(",", -1);
        if (!name.equals("LOBBY LOGON") && s.player == null) return;
        switch (name) {
            case "LOBBY LOGON": logon(s, a); break;
            case "LOBBY RDTL": {
                int room = Integer.parseInt(a[1]);
                send(s, "LOBBY RDTLI", room, 0, 0, 0, 0, 0, 0, 0,
                        wire(ROOMS[room] + ": " + players(room) + "人在线, " + TABLES + "张桌子"));
                break;
            }
            case "LOBBY ENTER":
                leaveSeat(s);
                s.room = Integer.parseInt(a[1]);
                send(s, "LOBBY DESKINFO", desks(s.room));
                break;
            case "LOBBY SIT": sit(s, Integer.parseInt(a[2]), Integer.parseInt(a[3])); break;
            case "LOBBY UP":
                int room = s.room;
                leaveSeat(s);
                for (Session o : sessions.values()) if (o.room == room) send(o, "LOBBY DESKINFO", desks(room));
                break;
            case "LOBBY LEAVE":
                leaveRoom(s);
                send(s, "GENERIC ACK");
                break;
            case "LOBBY READY": ready(s); break;
            case "LOBBY UPDATE":
                s.player.gender = a[2];
                s.player.alias = a[4];
                send(s, "GENERIC ACK");
                break;
            case "LOBBY LOGOUT":
                leaveRoom(s);
                s.player = null;
                send(s, "GENERIC ACK");
                break;
            case "LOBBY CTRL": System.out.println("CTRL reply from " + s.player.number + ": " + rest); break;
            default: play(s, name, a);
        }
    }

    void logon(Session s, String[] a) {
        Account p;
        if (a[0].equals("register")) {
            p = new Account();
            p.number = String.valueOf(nextNumber++);
            p.password = a[2];
            accounts.put(p.number, p);
        } else {
            p = accounts.get(a[0]);
            if (p == null || !p.password.equals(a[2])) {
                send(s, "GENERIC NAK", 6, 0, 0);
                return;
            }
        }
        s.player = p;
        send(s, "LOBBY PROFILE", p.number, p.alias, p.gender, 0, 0, 0, p.score, 0, p.score, p.wins,
                p.draws, p.disconnects, p.total, 0, 0, "", "");
        StringBuilder rooms = new StringBuilder().append(ROOMS.length);
        for (int r = 0; r < ROOMS.length; r++)
            rooms.append(',').append(wire(ROOMS[r])).append(',').append(wire(ROOMS[r])).append(",room").append(r)
                    .append(',').append(players(r)).append(',').append(TABLES * 2);
        s.queue.add("LOBBY ROOMINFO:" + rooms + ";");
    }

    int players(int room) {
        int n = 0;
        for (Session o : sessions.values()) if (o.room == room) n++;
        return n;
    }

    String desks(int room) {
        StringBuilder b = new StringBuilder().append(room).append(",0");
        for (Table t : tables[room])
            b.append(',').append(t.seats[0] == null ? '0' : '1').append(t.seats[1] == null ? '0' : '1');
        return b.toString();
    }

    void sit(Session s, int table, int seat) {
        Table t = tables[s.room][table];
        if (s.table >= 0 || t.seats[seat - 1] != null) {
            send(s, "GENERIC NAK", 4, 0, 0);
            return;
        }
        t.seats[seat - 1] = s;
        s.table = table;
        s.seat = seat;
        Account p = s.player;
        send(s, "LOBBY STATE", seat, 1, p.number, 0, p.draws, p.wins, p.losses, p.alias);
        for (Session o : sessions.values()) if (o.room == s.room && o != s) send(o, "LOBBY DESKINFO", desks(s.room));
        if (t.seats[0] != null && t.seats[1] != null) {
            t.black = t.seats[0];
            newGame(t);
        }
    }

    void newGame(Table t) {
        t.board = new int[15][15];
        for (Session o : t.seats) {
            o.ready = false;
            send(o, "FIR GAMESTART", 0, 0, 0, 1011);
            send(o, "FIR PLAYERINFO", info(t.seats[0].player) + "," + info(t.seats[1].player));
            send(o, "FIR NEWGAME", t.black.player.number, 1, GAME_MINUTES, MOVE_MINUTES);
        }
    }

    static String info(Account p) {
        return String.join(",", p.number, p.alias, p.gender, "0", "" + p.score, "0", "" + p.score, "" + p.wins,
                "" + p.draws, "" + p.disconnects, "" + p.total);
    }

    void ready(Session s) {
        if (s.table < 0) return;
        s.ready = true;
        Table t = tables[s.room][s.table];
        if (t.board == null && t.seats[0] != null && t.seats[1] != null && t.seats[0].ready && t.seats[1].ready) {
            t.black = t.black == t.seats[0] ? t.seats[1] : t.seats[0];
            newGame(t);
        }
    }

    void leaveSeat(Session s) {
        if (s.room < 0 || s.table < 0) return;
        Table t = tables[s.room][s.table];
        Session other = t.seats[2 - s.seat];
        if (t.board != null && other != null) gameOver(t, other, s, "3", "");
        t.seats[s.seat - 1] = null;
        s.table = -1;
        s.seat = 0;
    }

    void leaveRoom(Session s) {
        int room = s.room;
        // the other player at its table is on the game or score screen, not in the lobby
        Session mate = s.table < 0 ? null : tables[room][s.table].seats[2 - s.seat];
        leaveSeat(s);
        s.room = -1;
        // lobby updates still queued for the room it left would take it back to that lobby
        s.queue.removeIf(m -> m.startsWith("LOBBY DESKINFO"));
        if (room >= 0)
            for (Session o : sessions.values())
                if (o.room == room && o != mate) send(o, "LOBBY DESKINFO", desks(room));
    }

    void play(Session s, String name, String[] a) {
        if (s.table < 0) return;
        Table t = tables[s.room][s.table];
        Session other = t.seats[2 - s.seat];
        if (t.board == null || other == null) return;
        switch (name) {
            case "FIR PLAYCARD": {
                int col = Integer.parseInt(a[1]), row = Integer.parseInt(a[2]);
                if (t.board[col][row] != 0) return;
                t.board[col][row] = s.seat;
                send(other, "FIR PRESSCARD", 0, s.player.number, col, row);
                String five = five(t.board, col, row);
                if (five != null) gameOver(t, s, other, "", five);
                break;
            }
            case "FIR GIVEUP": gameOver(t, other, s, "2", ""); break;
            case "FIR SUEDOGFALL": send(other, "FIR SUEDOGFALL", s.player.number, other.player.number); break;
            case "FIR REPLYDOGFALL":
                send(other, "FIR REPLYDOGFALL", s.player.number, a[1]);
                if (a[1].equals("1")) gameOver(t, other, s, "1", "");
                break;
            case "FIR CHAT": send(other, "FIR CHAT", s.player.number, a[1]); break;
        }
    }

    /** The five stones through (col,row) of a line of five or more, as "c#r#" ten times, or null. */
    static String five(int[][] board, int col, int row) {
        int[][] directions = { { 1, 0 }, { 0, 1 }, { 1, 1 }, { 1, -1 } };
        for (int[] d : directions) {
            int c = col, r = row;
            while (inside(c - d[0], r - d[1]) && board[c - d[0]][r - d[1]] == board[col][row]) {
                c -= d[0];
                r -= d[1];
            }
            List<String> line = new ArrayList<>();
            for (; inside(c, r) && board[c][r] == board[col][row]; c += d[0], r += d[1]) line.add(c + "#" + r + "#");
            if (line.size() >= 5) return String.join("", line.subList(0, 5));
        }
        return null;
    }

    static boolean inside(int c, int r) {
        return c >= 0 && r >= 0 && c < 15 && r < 15;
    }

    /** Ends the table's game: result "" five in a row, "1" draw, "2" gave up, "3" left. */
    void gameOver(Table t, Session winner, Session loser, String result, String five) {
        int gain = result.equals("1") ? 0 : 10;
        Account w = winner.player, l = loser.player;
        w.total++;
        l.total++;
        if (gain == 0) {
            w.draws++;
            l.draws++;
        } else {
            w.wins++;
            l.losses++;
        }
        w.score += gain;
        l.score -= gain;
        t.board = null;
        for (Session o : t.seats)
            if (o != null && o.player != null)
                send(o, "FIR GAMEOVER", w.number, gain, w.score, 0, l.number, -gain, l.score, 0, result, five);
    }
}
