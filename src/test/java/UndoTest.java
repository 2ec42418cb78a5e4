/*
 * Plays one move, lets the engine reply, and checks that one undo brings back the opening
 * position, and that a second undo at the opening changes nothing.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UndoTest {

    @Test
    public void undoTakesBackTheReplyAndTheMoveBeforeIt() {
        Phone.title();
        Phone.choose(0);
        ChessScreen chess = Phone.game();
        // The piece at cursor (4, 6) is stepped to (4, 5), and the wait lasts until the engine's
        // reply is on the board.
        Phone.moveCursor(chess, 4, 6);
        Phone.press(Phone.FIRE);
        Phone.moveCursor(chess, 4, 5);
        Phone.press(Phone.FIRE);
        Phone.await(() -> !chess.moveInProgress && !chess.busy);
        assertEquals(0, chess.engine.sideToMove);

        // Menu row 2 is undo, and one use takes back both the reply and the player's move.
        Phone.menuRow(chess, 2);
        assertEquals(ChessScreen.STATE_PLAYER_TURN, chess.state);
        assertOpening(chess);
        Phone.menuRow(chess, 2);
        assertOpening(chess);
    }

    /**
     * Compares all cells 0 to 254, type and side, with a freshly initialised layout, and checks
     * that side 0 is to move with moveCount 44.
     */
    static void assertOpening(ChessScreen chess) {
        BoardLayout opening = new BoardLayout();
        opening.initCells();
        for (int i = 0; i < 255; i++) {
            assertEquals(opening.cellInfo[i][0], chess.board.cellInfo[i][0]);
            assertEquals(opening.cellInfo[i][1], chess.board.cellInfo[i][1]);
        }
        assertEquals(0, chess.engine.sideToMove);
        assertEquals(44, chess.engine.moveCount);
    }
}
