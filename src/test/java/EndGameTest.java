/*
 * Uses the in-game menu of a new chess game to resign, agree a draw, back out of a resign and
 * leave for the title. It checks the stored tally and score after each result. result() then steps
 * through the result scene and the board snapshot before the next game starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndGameTest {

    /**
     * Each test instance starts the MIDlet and passes the first-run page, and saved is the live
     * state that GameStorage saves and loads.
     */
    GameScreen screen = Phone.title();
    GameStorage.GameState saved = screen.storage.state;

    @Test
    public void resignDrawTitleAndBackToPlay() {
        Phone.choose(0);
        ChessScreen chess = Phone.game();
        Phone.menuRow(chess, 1);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(1, saved.losses);
        // A resign counts one loss and moves the score to -3.
        assertEquals(-3, saved.score);
        saved.losses = 0;
        // The loss is cleared in memory and then read back from storage, which proves that the
        // resign was saved.
        screen.storage.load();
        assertEquals(1, saved.losses);
        result(chess);

        Phone.menuRow(chess, 3);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(1, saved.draws);
        // The score goes from -3 to -2, so the draw adds one point.
        assertEquals(-2, saved.score);
        result(chess);

        Phone.menuRow(chess, 1);
        // Without the UP press, fire leaves the game running and records nothing, as the two
        // assertions show.
        Phone.press(Phone.FIRE);
        assertEquals(ChessScreen.STATE_PLAYER_TURN, chess.state);
        assertEquals(1, saved.losses);

        Phone.menuRow(chess, 4);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.menu();
    }

    /** The result screen, then the board's snapshot, then a new game. */
    void result(ChessScreen chess) {
        // Variant 0 of PlayScene is the result scene, and RecordsTest opens variant 1.
        Phone.await(() -> screen.state == GameScreen.STATE_LEVEL
                && screen.levelScreen.state == PlayScene.PHASE_ACTIVE);
        assertEquals(0, PlayScene.variant);
        Phone.press(Phone.FIRE);
        Phone.await(() -> screen.state == GameScreen.STATE_MAIN);
        assertEquals(ChessScreen.STATE_GAME_OVER, chess.state);
        assertTrue(chess.boardImage != null);
        Phone.press(Phone.FIRE);
        Phone.game();
    }
}
