/*
 * Lobby table picker. It shows the tables in game.playerNames two per row, with VISIBLE_TABLES (4)
 * in view at a time. It also draws a people icon for each seat character that is not '0', an arrow
 * over the selected table (actionId) and a scroll bar. The constructor and refreshSeats derive
 * rowCount, scrollSteps and scrollStep from playerNames.length. handleKey moves actionId and calls
 * scroll to keep its row inside the window that starts at topRow, and paintContent draws from
 * those fields. updateSeatName sets waiting, which freezes key handling until clearSeats, and
 * flashFailure shows a failure tip for two seconds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {
    /**
     * Number of tables in view; it is halved everywhere to get the visible rows, since each row
     * holds two tables.
     */
    public static int VISIBLE_TABLES;
    /**
     * Offsets of the people icon from a table's top-left corner: ODD is used for seat character 0,
     * EVEN for seat character 1, and both share the Y offset.
     */
    public static int ICON_X_OFFSET_ODD;
    public static int ICON_X_OFFSET_EVEN;
    public static int ICON_Y_OFFSET;
    /**
     * Loaded in the constructor and set to null by dispose.
     */
    private Image tableImage;
    private Image peopleImage;
    private Image arrowImage;
    
    public boolean active;
    /**
     * While true, handleKey ignores keys and the wait box is drawn; updateSeatName sets it and
     * clearSeats clears it.
     */
    public boolean waiting;
    /**
     * True only during the two-second pause in flashFailure, so that paintContent draws the
     * failure tip.
     */
    private boolean sitFailed;
    /**
     * Width kept free at the right edge before the two columns are spaced; the scroll bar is drawn
     * in the last 5 pixels of the screen.
     */
    private int rightMargin;
    private int listHeight;
    private int rowCount;
    private int rowGap;
    private int columnGap;
    private int trackPadding;
    private int trackLength;
    /**
     * Rows the list can scroll: rowCount minus the two visible rows. Zero or less means every
     * table fits.
     */
    private int scrollSteps;
    /**
     * Index of the first visible row; scroll keeps it between 0 and scrollSteps.
     */
    private int topRow;
    /**
     * Pixels the scroll thumb moves for each row scrolled.
     */
    private int scrollStep;
    public String waitText;
    public boolean leaving;
    public boolean seated;
    private boolean commandsSet;
    // 0 centres the tip on the screen.
    private int tipY;

    /**
     * Draws waitText in a black box whose top is 12 pixels above the vertical centre, with the
     * text one pixel lower. Shift binds looser than minus, so x is (canvas width - text width) /
     * 2: 176 and 60 give 58.
     */
    public final void drawWaitText(Graphics g) {
        int width = g.getFont().stringWidth( waitText);
        int height = g.getFont().getHeight();
        g.setColor(0, 0, 0);
        g.fillRect(canvas.getWidth() - width >> 1,
                (canvas.getHeight() >> 1) - 12, width, height + 2);
        g.setColor(217, 70, 254);
        g.drawString( waitText, canvas.getWidth() - width >> 1,
                (canvas.getHeight() >> 1) - 12 + 1, Graphics.TOP | Graphics.LEFT);
    }

    public GameScreen(GameController game, ScreenCanvas canvas) {
        super(game, canvas);
        this.active = false;
        this.waiting = false;
        this.sitFailed = false;
        this.rightMargin = 6;
        this.waitText = "请稍候...";
        this.tableImage = Util.loadImage("table");
        this.peopleImage = Util.loadImage("people");
        this.arrowImage = Util.loadImage("room_arrow");
        // The list area is the screen minus the soft-key bar of barHeight.
        this.listHeight = canvas.getHeight()
                - this.barHeight;
        // Two tables per row, rounded up: 5 tables give (5 + 1) / 2 = 3 rows.
        this.rowCount = (game.playerNames.length + 2 - 1) / 2;
        // Vertical gap chosen so that two rows and three equal gaps fill the list height.
        this.rowGap = this.spacing(this.listHeight, this.tableImage.getHeight(), VISIBLE_TABLES / 2);
        this.columnGap = this.spacing(canvas.
                getWidth() - this.rightMargin, this.tableImage.getWidth(), 2);
        // the 20-pixel thumb at the last row then ends at the bottom of the list
        this.trackPadding = 20;
        this.trackLength = this.listHeight - this.trackPadding;
        // With 5 tables, 3 rows minus 2 visible rows gives one scroll step, so scrollStep is the
        // whole track length.
        this.scrollSteps = this.rowCount - (VISIBLE_TABLES / 2);
        // with no rows to scroll the scroll bar is not drawn
        this.scrollStep = this.scrollSteps > 0 ? this.trackLength / this.scrollSteps : 0;
    }

    /**
     * paintContent reads these images, so the screen must not be painted after dispose.
     */
    public final void dispose() {
        this.tableImage = null;
        this.peopleImage = null;
        this.arrowImage = null;
        System.gc();
    }

    /**
     * The draw order sets the layering: tables first, then the scroll bar, then the wait box and
     * failure tip on top.
     */
    public final void paintContent(Graphics g) {
        super.paintContent(g);
        g.setColor(16777215);
        g.setFont(this.game.getFont());
        this.drawTables(g);
        this.drawScrollBar(g);
        if (this.waiting) {
            this.drawWaitText(g);
        }
        if (this.sitFailed) {
            this.game.drawTip(g, "坐下失败!", this.tipY);
        }
    }

    /**
     * Writes name into the selected table's seat string. Seat "1" replaces character 0 and keeps
     * the rest; seat "2" keeps character 0 and replaces everything after it; any other seat leaves
     * the string unchanged. For "00", seat "1" with "x" gives "x0". In every case the screen
     * enters the waiting state.
     */
    public final void updateSeatName(String seat, String name) {
        String current = this.game.playerNames[this.actionId];
        String updated;
        if (seat.equals("1")) {
            updated = name + current.substring(1, current.length());
        } else if (seat.equals("2")) {
            updated = current.substring(0, 1) + name;
        } else {
            updated = current;
        }
        this.game.setPlayerName(this.actionId, updated);
        this.waiting = true;
        // When both seat characters are non-'0', no soft key is left; otherwise a single soft key
        // is installed and commandsSet records it.
        if (this.game.playerNames[this.actionId].charAt(0) != '0'
            && this.game.playerNames[this.actionId].charAt(1) != '0') {
            this.clearSoftKeys();
        } else {
            this.clearSoftKeys();
            this.applySoftKeys("起身", "null");
            this.commandsSet = true;
        }
        this.canvas.repaint();
    }

    /**
     * Ends the wait at a table, so keys move the selection again.
     */
    public final void clearSeats() {
        this.waiting = false;
        this.canvas.repaint();
    }

    /**
     * Recomputes the rows and scrolling from the current playerNames and keeps the selection
     * inside them.
     */
    public final void refreshSeats() {
        this.rowCount = (this.game.playerNames.length + 2 - 1) / 2;
        this.scrollSteps = this.rowCount - (VISIBLE_TABLES / 2);
        this.scrollStep = this.scrollSteps > 0 ? this.trackLength / this.scrollSteps : 0;
        // A shorter playerNames can leave the selection past the end, so it is pulled back to the
        // last table.
        if (this.actionId > this.game.playerNames.length - 1) {
            this.actionId = this.game.playerNames.length - 1;
        }
        // If the selected row is now above the window, the window starts at that row.
        if (this.topRow > this.selectedRow()) {
            this.topRow = this.selectedRow();
        }
    }

    /**
     * Blocks the calling thread for two seconds. serviceRepaints forces the tip to be painted
     * before the sleep and removed right after it.
     */
    public final void flashFailure() {
        this.sitFailed = true;
        this.canvas.repaint();
        this.canvas.serviceRepaints();
        Util.sleep(2000L);
        this.sitFailed = false;
        this.canvas.repaint();
        this.canvas.serviceRepaints();
    }

    /**
     * Up and down move a whole row of two tables, and left and right move one table. A move past
     * either end is undone, so actionId stays within playerNames. With 5 tables, down from 3
     * would reach 5 and is reverted.
     */
    public final void handleKey(int keyCode) {
        super.handleKey(keyCode);
        // Keys are ignored while paused or while waiting at a table, but super.handleKey still
        // sees them first.
        if (this.paused || this.waiting) {
            return;
        }
        int action = this.canvas.getGameAction(keyCode);
        if (action == this.game.getDownAction()) {
            // Down moves to the same column of the next row.
            this.actionId += 2;
            if (this.actionId > this.game.playerNames.length - 1) {
                this.actionId -= 2;
            }
            // Direction 0 follows forward moves and 1 follows backward ones.
            this.scroll(0);
        } else if (action == this.game.getUpAction()) {
            this.actionId -= 2;
            if (this.actionId < 0) {
                this.actionId += 2;
            }
            this.scroll(1);
        } else if (action == this.game.getLeftAction()) {
            --this.actionId;
            if (this.actionId < 0) {
                this.actionId++;
            }
            this.scroll(1);
        } else if (action == this.game.getRightAction()) {
            ++this.actionId;
            if (this.actionId > this.game.playerNames.length - 1) {
                this.actionId--;
            }
            this.scroll(0);
        }
        this.canvas.repaint();
    }

    /**
     * Gap left when count items of the given size share total with count + 1 equal gaps: total
     * 170, size 50 and count 2 give (170 - 100) / 3 = 23. The result is negative when the items do
     * not fit.
     */
    private int spacing(final int total, final int size, final int count) {
        return (total - size * count) / (count + 1);
    }

    private int selectedRow() {
        return this.actionId / 2;
    }

    /**
     * Grey strip in the last 5 pixels of the width. The thumb is a 20-pixel black frame with a
     * 3-by-18 fill, placed scrollStep pixels lower for each row above topRow.
     */
    private void drawScrollBar(Graphics g) {
        g.setColor(100, 100, 100);
        if (this.listHeight == 0) {
            this.listHeight = canvas.getHeight() - this.barHeight;
        }
        g.fillRect(canvas.getWidth() - 5, 0, canvas.getWidth(), this.listHeight);

        if (this.scrollSteps > 0 && this.trackLength > 0 && this.scrollStep > 0) {
            g.setColor(0, 0, 0);
            g.fillRect(canvas.getWidth() - 5, this.scrollStep * this.topRow,
                    5, 20);
            g.setColor(255, 195, 131);
            g.fillRect(canvas.getWidth() - 4,
                    this.scrollStep * this.topRow + 1, 3, 18);
        }
    }

    private void drawTables(Graphics g) {
        // Shifts the content up by the rows above topRow so that row topRow lands at y = rowGap.
        // With 50-pixel tables, rowGap 10 and topRow 1, offsetY is -50, and row 1 at rowY 60 is
        // drawn at 10.
        int offsetY = -((this.tableImage.getHeight() + this.rowGap) * this.topRow)
                + this.rowGap;
        // Draws at most VISIBLE_TABLES tables starting with the first table of topRow, stopping at
        // the end of playerNames.
        for (int i = this.topRow * 2; i < this.topRow * 2 + VISIBLE_TABLES
                && i < this.game.playerNames.length; ++i) {
            g.drawImage(this.tableImage, this.columnX(i), offsetY + this.rowY(i),
                    Graphics.TOP | Graphics.LEFT);
            // 1-based table number, anchored at the table's bottom-right corner one pixel inside.
            g.drawString((i + 1) + "",
                    this.columnX(i) + this.tableImage.getWidth() - 1,
                    offsetY + this.rowY(i) + this.tableImage.getHeight()
                    - 1, Graphics.BOTTOM | Graphics.RIGHT);
            // Character 0 drives the icon at ICON_X_OFFSET_ODD and character 1 the icon at
            // ICON_X_OFFSET_EVEN; '0' draws no icon.
            if (this.game.playerNames[i].charAt(0) != '0') {
                g.drawImage(this.peopleImage, this.columnX(i)
                        + ICON_X_OFFSET_ODD, offsetY + this.rowY(i)
                        + ICON_Y_OFFSET, Graphics.TOP | Graphics.LEFT);
            }
            if (this.game.playerNames[i].charAt(1) != '0') {
                g.drawImage(this.peopleImage, this.columnX(i)
                        + ICON_X_OFFSET_EVEN, offsetY + this.rowY(i)
                        + ICON_Y_OFFSET, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The arrow is centred over the selected table.
        g.drawImage(this.arrowImage, this.columnX(this.actionId)
                + this.tableImage.getWidth() / 2, offsetY + this.rowY(this.actionId)
                + 2, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Moves the window by at most one row so the selected row stays visible. Forward: when the
     * selection reaches the row just below the window and rows remain, topRow grows; topRow 0,
     * actionId 4 (row 2) and rowCount 3 give topRow 1. Backward: when the selection is above
     * topRow, topRow shrinks.
     */
    private void scroll(final int direction) {
        if (direction == 0) {
            if (this.selectedRow() - this.topRow == VISIBLE_TABLES / 2
                    && this.topRow + VISIBLE_TABLES / 2 < this.rowCount) {
                ++this.topRow;
            }
        } else if (direction == 1 && this.selectedRow() < this.topRow
                && this.topRow > 0) {
            --this.topRow;
        }
    }

    /**
     * Even indices go in the left column and odd ones in the right. % binds before *, so index 1
     * with width 60 and gap 18 gives 18 + 78 = 96.
     */
    private int columnX(final int index) {
        return this.columnGap + index % 2
                * (this.tableImage.getWidth() + this.columnGap);
    }

    /**
     * Row top before scrolling; drawTables adds offsetY.
     */
    private int rowY(final int index) {
        return (index / 2) * (this.tableImage.getHeight() + this.rowGap);
    }
    
    static {
        VISIBLE_TABLES = 4;
        ICON_X_OFFSET_ODD = 5;
        ICON_X_OFFSET_EVEN = 38;
        ICON_Y_OFFSET = 14;
    }
}
