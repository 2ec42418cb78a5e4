/*
 * Plays one cannon move through the cursor and checks that the engine's reply is legal, then runs
 * Searcher directly on a hand-built position.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class PlayTest {

    @Test
    public void selectMoveAndTheEngineAnswers() {
        Phone.title();
        Phone.choose(0);
        ChessScreen chess = Phone.game();
        Phone.moveCursor(chess, 1, 7);
        Phone.press(Phone.FIRE);
        // Screen row is 9 minus rank, so cursor (1, 7) is rank 2, square 51 + 1 + 32 = 84, which
        // holds a cannon (type 3).
        assertEquals(84, chess.board.selected);

        Phone.moveCursor(chess, 2, 5);
        Phone.press(Phone.FIRE);
        // Target (2, 5) is square 117, which a cannon on 84 cannot reach, so nothing is played and
        // 84 stays selected.
        assertEquals(84, chess.board.selected);
        assertEquals(0, ChessScreen.moveCount);
        assertEquals(3, chess.board.cellInfo[84][0]);

        Phone.moveCursor(chess, 1, 4);
        Phone.press(Phone.FIRE);
        assertEquals(1, ChessScreen.moveCount);
        // Cursor (1, 4) is rank 5, square 132, a legal move, so the cannon is now there.
        assertEquals(3, chess.board.cellInfo[132][0]);
        Phone.await(() -> !chess.moveInProgress && !chess.busy);
        assertEquals(0, chess.engine.sideToMove);

        BoardLayout board = new BoardLayout();
        ChessSearch rules = new ChessSearch(board);
        board.resetBoard(0);
        rules.newGame();
        ChessSearchTest.play(rules, 84, 132);
        // A fresh engine replays the same opening move. The engine's reply, read from column 99
        // (row 3 as from, row 2 as to), must move a side-1 piece and be listed by the fresh
        // engine.
        int from = chess.engine.searchStack[3][99];
        int to = chess.engine.searchStack[2][99];
        assertEquals(1, board.cellInfo[from][1]);
        assertNotEquals(-1, rules.findMove(from, to));

        // The second iteration first searches the remembered reply, the rook taking the pawn on
        // squares above 127.
        ChessSearchTest far = new ChessSearchTest();
        far.position(1, 0, ChessSearchTest.sq(3, 0), 1, 1, ChessSearchTest.sq(4, 7),
                2, 1, ChessSearchTest.sq(0, 9), 7, 0, ChessSearchTest.sq(8, 9));
        // think(2) leaves its chosen move in column 100, in the same rows that play() fills, so
        // the check below shows the search picked a listed move.
        new Searcher(chess, far.engine, far.board).think(2);
        far.allowed(far.engine.searchStack[3][100], far.engine.searchStack[2][100]);
    }
}
