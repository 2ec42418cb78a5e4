/*
 * Sets both settings and stores them with GAME_A. It then checks that GAME_B leaves without
 * storing, and that the stored mode 2 gives difficulty 3 in a new game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void gameAStoresBothChoicesAndGameBLeavesWithoutStoring() {
        GameScreen screen = Phone.title();
        Phone.choose(1);
        Phone.await(() -> screen.state == GameScreen.STATE_CHOICE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        // This key sequence leaves the first choice at 2 and the second at 1, as the values read
        // back from storage show.
        Phone.press(Phone.GAME_A);
        screen.storage.state.mode = 0;
        screen.storage.state.sound = 0;
        // Both values are zeroed in memory first, so the asserted values must come from storage.
        screen.storage.load();
        assertEquals(2, screen.storage.state.mode);
        assertEquals(1, screen.storage.state.sound);
        // Storing sound choice 1 turns sound off.
        assertFalse(GameCanvas.soundEnabled);

        Phone.choose(1);
        Phone.await(() -> screen.state == GameScreen.STATE_CHOICE);
        assertEquals(2, screen.choiceScreen.selected[0]);
        assertEquals(1, screen.choiceScreen.selected[1]);
        Phone.press(Phone.UP);
        // UP changes the first choice, but GAME_B leaves without storing, so mode is still 2 when
        // the screen is reopened.
        Phone.press(Phone.GAME_B);
        Phone.choose(1);
        Phone.await(() -> screen.state == GameScreen.STATE_CHOICE);
        Phone.press(Phone.GAME_A);
        Phone.choose(0);
        Phone.game();
        assertEquals(2, screen.storage.state.mode);
        // Mode 2 starts the game at difficulty 3.
        assertEquals(3, ChessScreen.difficulty);
    }
}
