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
        assertEquals(84, chess.board.selected);

        Phone.moveCursor(chess, 2, 5);
        Phone.press(Phone.FIRE);
        assertEquals(84, chess.board.selected);
        assertEquals(0, ChessScreen.moveCount);
        assertEquals(3, chess.board.cellInfo[84][0]);

        Phone.moveCursor(chess, 1, 4);
        Phone.press(Phone.FIRE);
        assertEquals(1, ChessScreen.moveCount);
        assertEquals(3, chess.board.cellInfo[132][0]);
        Phone.await(() -> !chess.moveInProgress && !chess.busy);
        assertEquals(0, chess.engine.sideToMove);

        BoardLayout board = new BoardLayout();
        ChessSearch rules = new ChessSearch(board);
        board.resetBoard(0);
        rules.startSearch();
        ChessSearchTest.play(rules, 84, 132);
        int from = chess.engine.searchStack[3][99];
        int to = chess.engine.searchStack[2][99];
        assertEquals(1, board.cellInfo[from][1]);
        assertNotEquals(-1, rules.findMove(from, to));
    }
}
