/*
 * Checks that the title menu wraps at both ends and that fire leaves through a closing phase
 * before the chosen screen opens.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleMenuTest {

    @Test
    public void leftAndRightWrapAndFireOpensTheChosenEntry() {
        GameScreen screen = Phone.title();
        TitleScene title = Phone.menu();
        Phone.press(Phone.LEFT);
        // LEFT from entry 0 wraps to 5, so the menu has entries 0 to 5, and RIGHT wraps back to 0.
        assertEquals(5, title.selected);
        Phone.press(Phone.RIGHT);
        assertEquals(0, title.selected);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        // Right after fire the scene is in its leave phase and the screen is still the title;
        // entry 3 opens the about page only later.
        assertEquals(TitleScene.PHASE_LEAVE, title.phase);
        assertEquals(GameCanvas.STATE_TITLE, screen.state);
        Phone.await(() -> screen.state == GameCanvas.STATE_ABOUT);
        Phone.await(() -> GameCanvas.splash.mode == SplashScreen.MODE_ABOUT);
    }
}
