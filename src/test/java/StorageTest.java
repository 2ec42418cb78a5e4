/*
 * Checks the rank threshold in GameState and then a full save and load round trip. Every field is
 * zeroed between the two, so each value read back must come from storage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StorageTest {

    @Test
    public void whatIsSavedIsLoadedBackAndTheRankRisesAtTheThreshold() {
        GameStorage storage = Phone.start().storage;
        GameStorage.GameState state = storage.state;
        state.score = 199;
        // A score of 199 leaves phase 0, and 200 moves it to phase 1 with the next threshold 300
        // and step 200, so the rank rises exactly at the threshold.
        state.expandIfNeeded();
        assertEquals(0, state.phase);
        state.score = 200;
        state.expandIfNeeded();
        assertEquals(1, state.phase);
        assertEquals(300, state.growThreshold);
        assertEquals(200, state.growStep);
        state.wins = 1;
        state.losses = 2;
        state.draws = 3;
        state.clubSeen = true;
        state.sound = 1;
        state.mode = 2;
        // The saved state holds the score of 200 and the grown threshold fields as well as the
        // counts and settings set above.
        storage.save();

        // Every field is reset, including phase and the threshold fields, so the asserts below
        // cannot pass on values left in memory.
        state.wins = state.losses = state.draws = state.score = 0;
        state.growStep = state.growThreshold = 0;
        state.phase = state.sound = state.mode = 0;
        state.clubSeen = false;
        // load() returns 1 when it restores the saved record.
        assertEquals(1, storage.load());
        assertEquals(1, state.wins);
        assertEquals(2, state.losses);
        assertEquals(3, state.draws);
        assertEquals(200, state.score);
        assertTrue(state.clubSeen);
        assertEquals(200, state.growStep);
        assertEquals(300, state.growThreshold);
        assertEquals(1, state.phase);
        assertEquals(1, state.sound);
        assertEquals(2, state.mode);
    }
}
