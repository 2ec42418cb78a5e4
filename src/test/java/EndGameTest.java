import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndGameTest {

    GameScreen screen = Phone.title();
    GameStorage.GameState saved = screen.resources.state;

    @Test
    public void resignDrawTitleAndBackToPlay() {
        Phone.choose(0);
        ChessScreen chess = Phone.game();
        Phone.menuRow(chess, 1);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(1, saved.blackScore);
        assertEquals(-3, saved.currentMove);
        saved.blackScore = 0;
        screen.resources.load();
        assertEquals(1, saved.blackScore);
        result(chess);

        Phone.menuRow(chess, 3);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(1, saved.moveNumber);
        assertEquals(-2, saved.currentMove);
        result(chess);

        Phone.menuRow(chess, 1);
        Phone.press(Phone.FIRE);
        assertEquals(ChessScreen.STATE_PLAYER_TURN, chess.state);
        assertEquals(1, saved.blackScore);

        Phone.menuRow(chess, 4);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.menu();
    }

    /** The result screen, then the board's snapshot, then a new game. */
    void result(ChessScreen chess) {
        Phone.await(() -> screen.state == GameScreen.STATE_LEVEL
                && screen.levelScreen.state == PlayScene.PHASE_ACTIVE);
        assertEquals(0, PlayScene.variant);
        Phone.press(Phone.FIRE);
        Phone.await(() -> screen.state == GameScreen.STATE_MAIN);
        assertEquals(ChessScreen.STATE_MOVE_PENDING, chess.state);
        assertTrue(chess.boardImage != null);
        Phone.press(Phone.FIRE);
        Phone.game();
    }
}
