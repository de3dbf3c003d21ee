/*
 * Turns one parsed server message into a call on GameController. command and args are public and
 * must be set before dispatch, which compares command with fixed names and passes args by position
 * to the matching callback. Unknown commands and GENERIC ACK do nothing. Except for FIR NEWGAME,
 * an args array shorter than a branch reads makes dispatch throw; when dispatch is called from
 * MessageClient.dispatchData, that method swallows the exception.
 */
package unnamed;

public final class MessageDispatcher {
    /**
     * Receives every callback.
     */
    public GameController listener;
    /**
     * Message name such as FIR CHAT; it must not be null when dispatch runs.
     */
    public String command;
    /**
     * Message fields in order; each branch reads a fixed number of them.
     */
    public String[] args;

    public MessageDispatcher(final GameController listener) {
        this.listener = listener;
    }

    public final void dispatch() {
        // FIR CHAT needs 2 args.
        if (this.command.equals("FIR CHAT")) {
            final String part0 = this.args[0];
            final String part1 = this.args[1];
            this.listener.onChat(part0, part1);
        } else if (this.command.equals("FIR GAMEOVER")) {
            final String part0 = this.args[0];
            final String part1 = this.args[1];
            final String part2 = this.args[2];
            final String part3 = this.args[3];
            final String part4 = this.args[4];
            final String part5 = this.args[5];
            final String part6 = this.args[6];
            final String part7 = this.args[7];
            final String part8 = this.args[8];
            String[] items = null;
            if (part8.equals("")) {
                // args[9] holds up to ten '#'-terminated entries
                items = new String[10];
                int count = 0;
                int index = 0;
                // Each entry is the text before the next '#': "a#b#c" yields "a" and "b", drops
                // the unterminated "c" and leaves the other eight slots null.
                for (int start = 0; count < items.length
                        && (index = this.args[9].indexOf("#", start)) != -1; start = index + 1) {
                    items[count] = this.args[9].substring(start, index);
                    ++count;
                }
            }
            this.listener.onGameOver(part0, part1, part2, part3, part4, part5, part6, part7, part8,
                    items);
        } else if (this.command.equals("FIR GAMESTART")) {
            // FIR GAMESTART needs 4 args.
            final String part0 = this.args[0];
            final String part1 = this.args[1];
            final String part2 = this.args[2];
            final String part3 = this.args[3];
            this.listener.onGameStart(part0, part1, part2, part3);
        } else if (this.command.equals("FIR NEWGAME")) {
            // Both missing args and exceptions from onNewGame are swallowed here.
            try {
                final String part0 = this.args[0];
                final String part1 = this.args[1];
                final String part2 = this.args[2];
                final String part3 = this.args[3];
                this.listener.onNewGame(part0, part1, part2, part3);
            } catch (Exception e) {
            }
        } else if (this.command.equals("FIR PLAYERINFO")) {
            // FIR PLAYERINFO needs 22 args, passed on in order.
            final String part0 = this.args[0];
            final String part1 = this.args[1];
            final String part2 = this.args[2];
            final String part3 = this.args[3];
            final String part4 = this.args[4];
            final String part5 = this.args[5];
            final String part6 = this.args[6];
            final String part7 = this.args[7];
            final String part8 = this.args[8];
            final String part9 = this.args[9];
            final String part10 = this.args[10];
            final String part11 = this.args[11];
            final String part12 = this.args[12];
            final String part13 = this.args[13];
            final String part14 = this.args[14];
            final String part15 = this.args[15];
            final String part16 = this.args[16];
            final String part17 = this.args[17];
            final String part18 = this.args[18];
            final String part19 = this.args[19];
            final String part20 = this.args[20];
            final String part21 = this.args[21];
            this.listener.onPlayerInfo(part0, part1, part2, part3, part4, part5,
                    part6, part7, part8, part9, part10, part11, part12, part13, part14, part15, part16,
                    part17, part18, part19, part20, part21);
        } else if (this.command.equals("FIR PRESSCARD")) {
            // FIR PRESSCARD goes to onMove with 4 args.
            final String part0 = this.args[0];
            final String part1 = this.args[1];
            final String part2 = this.args[2];
            final String part3 = this.args[3];
            this.listener.onMove(part0, part1, part2, part3);
        } else if (this.command.equals("FIR REPLYDOGFALL")) {
            // FIR REPLYDOGFALL goes to onDrawReply and FIR SUEDOGFALL to onAskDraw, each with 2
            // args.
            final String part0 = this.args[0];
            final String part1 = this.args[1];
            this.listener.onDrawReply(part0, part1);
        } else if (this.command.equals("FIR SUEDOGFALL")) {
            final String part0 = this.args[0];
            final String part1 = this.args[1];
            this.listener.onAskDraw(part0, part1);
        } else {
            if (this.command.equals("GENERIC ACK")) {
                return;
            }
            if (this.command.equals("GENERIC NAK")) {
                // GENERIC NAK needs 3 args.
                final String part0 = this.args[0];
                final String part1 = this.args[1];
                final String part2 = this.args[2];
                this.listener.onNak(part0, part1, part2);
            } else if (this.command.equals("LOBBY CTRL")) {
                // LOBBY CTRL passes 11 args to onNextAction.
                this.listener.onNextAction(this.args[0], this.args[1],
                        this.args[2], this.args[3], this.args[4], this.args[5],
                        this.args[6], this.args[7], this.args[8], this.args[9],
                        this.args[10]);
            } else if (this.command.equals("LOBBY DESKINFO")) {
                final String part0 = this.args[0];
                final String part1 = this.args[1];
                // Everything from args[2] onward: 5 args give a 3-element array, and fewer than 2
                // args throw before the callback is made.
                final String[] rest = new String[this.args.length - 2];
                System.arraycopy(this.args, 2, rest, 0, rest.length);
                this.listener.onRoomPlayers(part0, part1, rest);
            } else if (this.command.equals("LOBBY PROFILE")) {
                final String part0 = this.args[0];
                final String part1 = this.args[1];
                final String part2 = this.args[2];
                final String part3 = this.args[3];
                final String part4 = this.args[4];
                final String part5 = this.args[5];
                final String part6 = this.args[6];
                final String part7 = this.args[7];
                final String part8 = this.args[8];
                final String part9 = this.args[9];
                final String part10 = this.args[10];
                final String part11 = this.args[11];
                final String part12 = this.args[12];
                final String part13 = this.args[13];
                final String part14 = this.args[14];
                // LOBBY PROFILE needs 17 args; the last two are read directly.
                this.listener.onLoginResult(part0, part1, part2, part3, part4, part5,
                        part6, part7, part8, part9, part10, part11, part12, part13, part14, this.args[15],
                        this.args[16]);
            } else if (this.command.equals("LOBBY RDTLI")) {
                // Only args[0] and args[8] are used, but at least 9 args must be present.
                final String part0 = this.args[0];
                final String part8 = this.args[8];
                this.listener.onRoomDetail(part0, part8);
            } else if (this.command.equals("LOBBY ROOMINFO")) {
                final String part0 = this.args[0];
                // Everything after the first arg goes to onRoomList, so a single arg gives an
                // empty array.
                final String[] rest = new String[this.args.length - 1];
                System.arraycopy(this.args, 1, rest, 0, rest.length);
                this.listener.onRoomList(part0, rest);
            } else if (this.command.equals("LOBBY STATE")) {
                // LOBBY STATE needs 8 args.
                final String part0 = this.args[0];
                final String part1 = this.args[1];
                final String part2 = this.args[2];
                final String part3 = this.args[3];
                final String part4 = this.args[4];
                final String part5 = this.args[5];
                final String part6 = this.args[6];
                final String part7 = this.args[7];
                this.listener.onRoomUpdate(part0, part1, part2, part3, part4, part5,
                        part6, part7);
            }
        }
    }
}
