/*
 * Choosing title entry 5 destroys the MIDlet, and the test sees this when the emulator no longer
 * reports a GameMiDlet as current.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitDestroysTheMidlet() {
        Phone.title();
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof GameMiDlet);
        Phone.choose(5);
        Phone.await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMiDlet));
    }
}
