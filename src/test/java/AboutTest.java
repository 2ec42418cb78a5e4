/*
 * Opens the about pages from title entry 3 and checks that down and up turn between pages 0 and 1
 * without passing either end, then fire returns to the title menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AboutTest {

    @Test
    public void downAndUpTurnTwoPagesAndStopAtBothEnds() {
        Phone.title();
        Phone.choose(3);
        Phone.await(() -> GameCanvas.splash.mode == SplashScreen.MODE_ABOUT);
        Phone.press(Phone.DOWN);
        // The second DOWN below leaves the index at 1, so there are two pages and the last one is
        // a stop, not a wrap.
        assertEquals(1, GameCanvas.splash.pageIndex);
        Phone.press(Phone.DOWN);
        assertEquals(1, GameCanvas.splash.pageIndex);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(0, GameCanvas.splash.pageIndex);
        Phone.press(Phone.FIRE);
        Phone.menu();
    }
}
