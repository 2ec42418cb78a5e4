/*
 * Saves nonzero records, opens them from title entry 2 and checks that GAME_B clears and stores
 * every record, and that fire returns to the menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecordsTest {

    @Test
    public void gameBClearsTheRecordsAndFireGoesBack() {
        GameScreen screen = Phone.title();
        GameStorage.GameState saved = screen.storage.state;
        saved.wins = 4;
        saved.losses = 2;
        saved.draws = 1;
        saved.score = 250;
        // The records are saved first so that the screen has nonzero values to clear.
        screen.storage.save();
        Phone.choose(2);
        Phone.await(() -> screen.state == GameScreen.STATE_LEVEL
                && screen.levelScreen.state == PlayScene.PHASE_ACTIVE);
        // Variant 1 of PlayScene is the records page, and EndGameTest sees variant 0 for results.
        assertEquals(1, PlayScene.variant);

        Phone.press(Phone.GAME_B);
        assertEquals(0, saved.wins + saved.losses + saved.draws + saved.score);
        saved.score = 250;
        // The score is set back to 250 in memory before the reload, so the 0 that is read must
        // have been saved by GAME_B.
        screen.storage.load();
        assertEquals(0, saved.score);

        Phone.await(() -> screen.levelScreen.state == PlayScene.PHASE_ACTIVE);
        Phone.press(Phone.FIRE);
        Phone.menu();
    }
}
