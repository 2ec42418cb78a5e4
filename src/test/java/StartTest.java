/*
 * Starts the MIDlet and follows the logo page, the first-run club page and the title scene. It
 * checks that confirming the club page sets clubSeen and saves it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void logoThenFirstRunPageThenTitleMenu() {
        GameScreen screen = Phone.start();
        // The condition also requires a mode other than -1, so the wait lasts until the splash has
        // a real mode.
        Phone.await(() -> screen.state == GameCanvas.STATE_LOGO && GameCanvas.splash.mode != -1);
        assertEquals(SplashScreen.MODE_LOGO, GameCanvas.splash.mode);
        Phone.await(() -> screen.state == GameCanvas.STATE_CLUB && GameCanvas.splash.mode != -1);
        assertEquals(SplashScreen.MODE_CLUB, GameCanvas.splash.mode);
        // On this first run clubSeen is still false, which is why the club page is shown.
        assertTrue(!screen.storage.state.clubSeen);

        Phone.press(Phone.FIRE);
        Phone.await(() -> screen.state == GameCanvas.STATE_TITLE);
        assertTrue(screen.scene instanceof TitleScene);
        assertTrue(screen.storage.state.clubSeen);
        screen.storage.state.clubSeen = false;
        // load() returns 1 here and restores the saved true value over the cleared field.
        assertEquals(1, screen.storage.load());
        assertTrue(screen.storage.state.clubSeen);
    }
}
