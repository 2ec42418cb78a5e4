import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecordsTest {

    @Test
    public void gameBClearsTheRecordsAndFireGoesBack() {
        GameScreen screen = Phone.title();
        GameStorage.GameState saved = screen.resources.state;
        saved.redScore = 4;
        saved.blackScore = 2;
        saved.moveNumber = 1;
        saved.currentMove = 250;
        screen.resources.save();
        Phone.choose(2);
        Phone.await(() -> screen.state == GameScreen.STATE_LEVEL
                && screen.levelScreen.state == PlayScene.PHASE_ACTIVE);
        assertEquals(1, PlayScene.variant);

        Phone.press(Phone.GAME_B);
        assertEquals(0, saved.redScore + saved.blackScore + saved.moveNumber + saved.currentMove);
        saved.currentMove = 250;
        screen.resources.load();
        assertEquals(0, saved.currentMove);

        Phone.await(() -> screen.levelScreen.state == PlayScene.PHASE_ACTIVE);
        Phone.press(Phone.FIRE);
        Phone.menu();
    }
}
