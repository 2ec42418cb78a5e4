import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void logoThenFirstRunPageThenTitleMenu() {
        GameScreen screen = Phone.start();
        Phone.await(() -> screen.state == GameCanvas.STATE_MENU && GameCanvas.menu.mode != -1);
        assertEquals(SplashScreen.MODE_LOGO, GameCanvas.menu.mode);
        Phone.await(() -> screen.state == GameCanvas.STATE_PAUSE && GameCanvas.menu.mode != -1);
        assertEquals(SplashScreen.MODE_CLUB, GameCanvas.menu.mode);
        assertTrue(!screen.resources.state.gameOver);

        Phone.press(Phone.FIRE);
        Phone.await(() -> screen.state == GameCanvas.STATE_TITLE);
        assertTrue(screen.scene instanceof TitleScene);
        assertTrue(screen.resources.state.gameOver);
        screen.resources.state.gameOver = false;
        assertEquals(1, screen.resources.load());
        assertTrue(screen.resources.state.gameOver);
    }
}
