/*
 * Checks the move rules of ChessSearch on hand-built positions. position() writes pieces straight
 * into the shared BoardLayout and restarts the engine, and findMove then tells whether a move is
 * listed. play() makes a move the way the game screen does, so that gameStatus can be checked
 * after it. In these tests type 1 is the king, 3 the cannon, 4 the horse, 5 the elephant, 6 the
 * advisor and 7 the pawn, and side 0 moves first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ChessSearchTest {

    BoardLayout board = new BoardLayout();
    /**
     * The engine is built on this same board object, so cells written by position() are what it
     * searches.
     */
    ChessSearch engine = new ChessSearch(board);

    /**
     * Squares are 16 cells per rank with an offset of 51, for example sq(0, 0) = 51 and sq(8, 9) =
     * 51 + 8 + 144 = 203.
     */
    static int sq(int file, int rank) {
        return 51 + file + 16 * rank;
    }

    /** Lays out {type, side, square} triples and starts a search with side 0 to move. */
    void position(int... pieces) {
        // Both the type and the side column of every cell are cleared, so nothing from an earlier
        // layout is left behind.
        for (int i = 0; i < board.cellInfo.length; i++) {
            board.cellInfo[i][0] = 0;
            board.cellInfo[i][1] = 0;
        }
        for (int i = 0; i < pieces.length; i += 3) {
            board.cellInfo[pieces[i + 2]][0] = (byte) pieces[i];
            board.cellInfo[pieces[i + 2]][1] = (byte) pieces[i + 1];
        }
        // This runs after the pieces are placed, because the findMove checks that follow depend on
        // the state it sets up from this layout.
        engine.newGame();
    }

    /** Plays a listed move the way ChessScreen does: through column 100 and applyPending. */
    static void play(ChessSearch engine, int from, int to) {
        // findMove returns the move's index in moveList, or -1 when the move is not listed, so an
        // illegal move fails here before anything is played.
        int k = engine.findMove(from, to);
        assertNotEquals(-1, k);
        int[] move = new int[6];
        for (int i = 0; i < 6; i++) {
            engine.searchStack[i][100] = engine.moveList[k][i];
            move[i] = engine.moveList[k][i];
        }
        engine.doMove(move, false);
        // After shiftHistory(1) runs, the test below reads the new gameStatus.
        engine.shiftHistory(1);
    }

    void allowed(int from, int to) {
        assertNotEquals(-1, engine.findMove(from, to));
    }

    void refused(int from, int to) {
        assertEquals(-1, engine.findMove(from, to));
    }

    @Test
    public void horseIsBlockedByAPieceOnItsLeg() {
        // The own pawn on (2, 3) sits on the leg towards both rank-4 targets, while the leg
        // towards (4, 3) at (3, 2) is empty.
        position(1, 0, sq(5, 0), 1, 1, sq(3, 9), 4, 0, sq(2, 2), 7, 0, sq(2, 3));
        refused(sq(2, 2), sq(1, 4));
        refused(sq(2, 2), sq(3, 4));
        allowed(sq(2, 2), sq(4, 3));
    }

    @Test
    public void elephantIsBlockedOnItsEyeAndStaysOnItsSide() {
        position(1, 0, sq(5, 0), 1, 1, sq(3, 9), 5, 0, sq(2, 0), 7, 0, sq(3, 1), 5, 0, sq(2, 4));
        refused(sq(2, 0), sq(4, 2));
        allowed(sq(2, 0), sq(0, 2));
        // Rank 6 lies across the river from side 0's elephant, so only the target on its own side
        // is listed.
        refused(sq(2, 4), sq(4, 6));
        allowed(sq(2, 4), sq(4, 2));
    }

    @Test
    public void cannonCapturesOverOneScreenAndNeverJumpsToAnEmptySquare() {
        position(1, 0, sq(5, 0), 1, 1, sq(3, 9), 3, 0, sq(7, 2), 7, 1, sq(7, 4), 2, 1, sq(7, 6));
        allowed(sq(7, 2), sq(7, 3));
        // Next to the cannon the pawn on (7, 4) has no screen, and (7, 5) beyond it is empty, so
        // capturing on (7, 6) over that one screen is the only long move.
        refused(sq(7, 2), sq(7, 4));
        refused(sq(7, 2), sq(7, 5));
        allowed(sq(7, 2), sq(7, 6));
    }

    @Test
    public void kingAndAdvisorsStayInTheirFort() {
        position(1, 0, sq(3, 0), 1, 1, sq(5, 9), 6, 0, sq(5, 2));
        // The fort spans files 3 to 5 and ranks 0 to 2, so (2, 0) and (6, 3) lie outside it.
        refused(sq(3, 0), sq(2, 0));
        allowed(sq(3, 0), sq(4, 0));
        refused(sq(5, 2), sq(6, 3));
        allowed(sq(5, 2), sq(4, 1));
    }

    @Test
    public void pawnStepsSidewaysOnlyPastTheRiver() {
        position(1, 0, sq(5, 0), 1, 1, sq(3, 9), 7, 0, sq(0, 3), 7, 0, sq(4, 5));
        refused(sq(0, 3), sq(1, 3));
        allowed(sq(0, 3), sq(0, 4));
        allowed(sq(4, 5), sq(5, 5));
        allowed(sq(4, 5), sq(4, 6));
        refused(sq(4, 5), sq(4, 4));
    }

    @Test
    public void movesThatLeaveTheKingAttackedOrTheKingsFacingAreRefused() {
        position(1, 0, sq(4, 0), 1, 1, sq(4, 9), 2, 0, sq(4, 4), 2, 1, sq(0, 1));
        // Moving the type-2 piece off file 4 would leave the two kings facing, and the enemy piece
        // on rank 1 covers (4, 1).
        refused(sq(4, 4), sq(3, 4));
        allowed(sq(4, 4), sq(4, 5));
        refused(sq(4, 0), sq(4, 1));
        allowed(sq(4, 0), sq(3, 0));
    }

    @Test
    public void shiftHistorySetsTheGameStatus() {
        position(1, 0, sq(3, 0), 1, 1, sq(4, 9), 2, 0, sq(0, 5), 2, 0, sq(8, 8));
        // The rook's check along rank 9 cannot be escaped: rank 8 is covered from (8, 8), and (3,
        // 9) would face the king, which gives status 1.
        play(engine, sq(0, 5), sq(0, 9));
        assertEquals(1, engine.gameStatus);

        position(1, 0, sq(3, 0), 1, 1, sq(4, 9), 2, 0, sq(3, 5), 2, 0, sq(8, 5), 7, 0, sq(4, 7));
        play(engine, sq(8, 5), sq(5, 5));
        // No check is given, but side 1 has no legal move, which gives status 3.
        assertEquals(3, engine.gameStatus);

        position(1, 0, sq(3, 0), 1, 1, sq(4, 9), 2, 0, sq(0, 5));
        play(engine, sq(0, 5), sq(0, 9));
        // This is the same check without the covering piece, so the king can escape and the status
        // is 2.
        assertEquals(2, engine.gameStatus);

        position(1, 0, sq(5, 0), 1, 1, sq(3, 9), 2, 0, sq(0, 0), 2, 1, sq(8, 9));
        int[][] shuffle = {{sq(0, 0), sq(0, 1)}, {sq(8, 9), sq(8, 8)}, {sq(0, 1), sq(0, 0)},
            {sq(8, 8), sq(8, 9)}};
        // The four shuffling moves are played twice. Status stays 0 through the eighth move and
        // then becomes 4, with moveCount 0.
        for (int i = 0; i < 8; i++) {
            assertEquals(0, engine.gameStatus);
            play(engine, shuffle[i % 4][0], shuffle[i % 4][1]);
        }
        assertEquals(4, engine.gameStatus);
        assertEquals(0, engine.moveCount);
    }

    @Test
    public void aCheckThatRepeatsTheLastShuttleIsRefused() {
        position(1, 0, sq(5, 0), 1, 1, sq(3, 9), 2, 0, sq(4, 5));
        play(engine, sq(4, 5), sq(3, 5));
        play(engine, sq(3, 9), sq(4, 9));
        play(engine, sq(3, 5), sq(4, 5));
        play(engine, sq(4, 9), sq(3, 9));
        // Rook to (3, 5) would repeat the check that opened this shuttle, so it is refused, while
        // a different square is still allowed.
        refused(sq(4, 5), sq(3, 5));
        allowed(sq(4, 5), sq(2, 5));
    }
}
