import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClubTest {

    @Test
    public void clubPageShowsAgainAndFireConfirmsIt() {
        GameScreen screen = Phone.title();
        Phone.choose(4);
        Phone.await(() -> screen.state == GameCanvas.STATE_PAUSE);
        Phone.await(() -> GameCanvas.menu.mode == SplashScreen.MODE_CLUB);
        assertEquals(false, screen.resources.state.gameOver);
        Phone.press(Phone.FIRE);
        screen.resources.state.gameOver = false;
        screen.resources.load();
        assertTrue(screen.resources.state.gameOver);
        Phone.menu();
    }
}
