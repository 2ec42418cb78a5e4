import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StorageTest {

    @Test
    public void whatIsSavedIsLoadedBackAndTheRankRisesAtTheThreshold() {
        GameStorage storage = Phone.start().resources;
        GameStorage.GameState state = storage.state;
        state.currentMove = 199;
        state.expandIfNeeded();
        assertEquals(0, state.phase);
        state.currentMove = 200;
        state.expandIfNeeded();
        assertEquals(1, state.phase);
        assertEquals(300, state.growThreshold);
        assertEquals(200, state.growStep);
        state.redScore = 1;
        state.blackScore = 2;
        state.moveNumber = 3;
        state.gameOver = true;
        state.winner = 1;
        state.mode = 2;
        storage.save();

        state.redScore = state.blackScore = state.moveNumber = state.currentMove = 0;
        state.growStep = state.growThreshold = 0;
        state.phase = state.winner = state.mode = 0;
        state.gameOver = false;
        assertEquals(1, storage.load());
        assertEquals(1, state.redScore);
        assertEquals(2, state.blackScore);
        assertEquals(3, state.moveNumber);
        assertEquals(200, state.currentMove);
        assertTrue(state.gameOver);
        assertEquals(200, state.growStep);
        assertEquals(300, state.growThreshold);
        assertEquals(1, state.phase);
        assertEquals(1, state.winner);
        assertEquals(2, state.mode);
    }
}
