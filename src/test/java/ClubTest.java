/*
 * Chooses title entry 4 to show the club page again and checks that fire stores clubSeen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClubTest {

    @Test
    public void clubPageShowsAgainAndFireConfirmsIt() {
        GameScreen screen = Phone.title();
        Phone.choose(4);
        Phone.await(() -> screen.state == GameCanvas.STATE_CLUB);
        Phone.await(() -> GameCanvas.splash.mode == SplashScreen.MODE_CLUB);
        assertEquals(false, screen.storage.state.clubSeen);
        Phone.press(Phone.FIRE);
        // The flag is cleared in memory before load(), so the true value read back must come from
        // storage.
        screen.storage.state.clubSeen = false;
        screen.storage.load();
        assertTrue(screen.storage.state.clubSeen);
        Phone.menu();
    }
}
