/**
 * Chooses a move for the side to move by iterative-deepening alpha-beta search over a 16-wide
 * square layout whose playable squares run from 51 to 203 (10 ranks of 9 files). think builds the
 * cost and feature tables from the current position, scores the material, then calls search
 * repeatedly. search loads the remembered best line and enters evaluatePosition, which tries moves
 * in stages through searchFrom, generateMoves and searchDepth; searchDepth recurses through
 * searchWindow, which saves and restores every per-node field because all nodes share this
 * object's state. Plies count from 100 at the root. A move is six ints: mover type, captured type
 * (0 for none), destination, origin, the opposing king square and a check flag.
 */
class Searcher {
    /**
     * Material level above which the file-4 rules in computeFeatures and featureScore apply.
     */
    private int scoreLimit;

    /**
     * Base piece values indexed [phase][piece type]. Row 0 is the normal set and row 2 the
     * low-material set; row 1 differs from row 0 only for type 7 and is used by featureScore on
     * file 4.
     */
    private int[][] materialWeights;
    private int[] ringDistance;
    private int[] rowWeight;
    private int[] fileWeight;
    private int[] baseCost;
    private int[] sideCost;
    private int[] rankBonus;
    private int[] rowPenalty;
    private int[] colPenalty;
    /**
     * Total non-king material after computeCosts, in units of 256 of the row-0 weights, never
     * below zero.
     */
    int materialSum;
    int phaseIndex;
    /**
     * Per-side square tables built by computeCosts and indexed by board square: [0] is summed
     * along lines into feature 3, [1] is the value of landing on or attacking a square, and [2] is
     * summed over type-7 steps.
     */
    byte[][][] costTable;
    /**
     * Per-side, per-type square bonus read by featureScore; types 1, 5 and 6 stay zero, and the
     * other types come from computeFeatures.
     */
    byte[][][] featureTable;
    int materialScore;
    /**
     * Per ply, whether the move made at that ply lets the mover's pieces reach the opposing king
     * square; written by markAttacked and read by tryMove and evaluatePosition.
     */
    boolean[] flags;
    /**
     * Root values that search hands to the first node as its parentScores: [0] and [1] hold the
     * negated material score, and [2] says whether a remembered root move exists.
     */
    int[] rootScores;
    boolean finished;
    int iteration;
    int bestScore;
    int bound;
    int baseScore;
    int moveCount;
    /**
     * Two remembered moves per ply, slot 0 preferred; kept by updateHistory and tried in stage 1.
     */
    short[][][] savedLines;
    int side;
    /**
     * The parent's scores as seen by the current node: [0] is the parent's result score, [1] its
     * static score, and [2] whether this node lies on the remembered line.
     */
    int[] parentScores;
    /**
     * The current node's remembered best line, per move field and per ply from 99 to 224;
     * searchWindow replaces it on entry and restores it on exit.
     */
    int[][] pendingMoves;
    /**
     * Buffer through which searchWindow passes a line down to a child and hands the child's line
     * back up.
     */
    short[][] moveData;
    /**
     * Best root line kept across iterations; search copies it into pendingMoves and back out
     * again.
     */
    short[][] rootLine;
    /**
     * Move-ordering stage now running: 3 is the remembered line, 2 recaptures, 1 the remembered
     * moves, and 0 other captures and quiet moves. isDuplicate uses it to skip repeats.
     */
    int stage;
    /**
     * Remaining depth given to the child of the current move: depth minus one, or depth unchanged
     * when the move gives check.
     */
    int childDepth;
    /**
     * Best score found so far at the current node; it starts at the stand-pat score or at the
     * no-move score.
     */
    int bestBound;
    /**
     * True while the current move is tried with a zero-width window just above alpha.
     */
    boolean nullWindow;
    /**
     * True at a node with no depth left whose parent move gave no check; such a node stands pat
     * and tries only captures.
     */
    boolean pruned;
    /**
     * Scores of the move being tried, passed to the child as its parentScores: [0] is the result,
     * [1] the static score, and [2] the remembered-line flag.
     */
    int[] scores;
    int alpha;
    int beta;
    /**
     * Remaining depth of the current node in plies, which is separate from board.ply, the count
     * that starts at 100.
     */
    int depth;
    int calls;
    ChessSearch board;
    BoardLayout position;
    ChessScreen screen;

    /**
     * Rank-indexed tables have 10 entries and file-indexed tables have 9; per-ply arrays have 225
     * entries, so plies from 100 have room up to 224.
     */
    Searcher(ChessScreen opt, ChessSearch b, BoardLayout layout) {
        materialWeights = new int[3][8];
        materialWeights[0] = new int[]{ 0, 4096, 1664, 1152, 1024, 320, 288, 256 };
        materialWeights[1] = new int[]{ 0, 4096, 1664, 1152, 1024, 320, 288, 896 };
        materialWeights[2] = new int[]{ 0, 4096, 1664, 1152, 1024, 256, 256, 256 };
        ringDistance = new int[]{ 0, 1, 2, 3, 4, 4, 3, 2, 1, 0 };
        rowWeight = new int[]{ 0, 0, 0, 0, 0, 1, 2, 3, 4, 4 };
        fileWeight = new int[]{ 0, 1, 2, 3, 4, 3, 2, 1, 0 };
        baseCost = new int[]{ 1, 2, 3, 3, 4, 3, 2, 3, 3, 3 };
        sideCost = new int[]{ 3, 3, 2, 4, 4, 4, 2, 3, 3 };
        rankBonus = new int[]{ 0, 0, 0, 0, 0, 2, 3, 3, 4, 3 };
        rowPenalty = new int[]{ 4, 3, 2, 1, 0, 0, 1, 2, 3, 4 };
        colPenalty = new int[]{ 4, 3, 2, 1, 0, 1, 2, 3, 4 };
        scoreLimit = 50;
        costTable = new byte[3][2][255];
        featureTable = new byte[2][8][255];
        flags = new boolean[225];
        rootScores = new int[3];
        savedLines = new short[2][6][225];
        parentScores = new int[3];
        pendingMoves = new int[6][225];
        moveData = new short[6][225];
        rootLine = new short[6][225];
        scores = new int[3];
        screen = opt;
        board = b;
        position = layout;
    }

    /**
     * Must run before computeFeatures, which reads costTable. It reads the king squares from
     * board.pieceList, so the position must already be set.
     */
    void computeCosts() {
        int j;
        materialSum = 0;
        for (j = 51; j <= 203; j++) {
            if (position.walkable[j]) { if (position.cellInfo[j][0] != 0) { materialSum += materialWeights[0][position.cellInfo[j][0]]; } }
        }
        // Subtracting 8192 removes the two type-1 pieces at 4096 each. For example, 8192 + 6656
        // gives 26, which keeps phaseIndex at 0; a result of 25 or less selects the row-2 weights.
        materialSum = Math.max(0, (materialSum - 8192) / 256);
        if (materialSum <= 25) {
            phaseIndex = 2;
        } else {
            phaseIndex = 0;
        }
        // Squares are rank * 16 + file + 51; side 0 uses the rank as is, side 1 the mirrored rank.
        int ty, tx, jx, enemy;
        int penalty;
        for (j = 0; j <= 9; j++) {
            for (ty = 0; ty <= 8; ty++) {
                jx = (j << 4) + ty;
                for (tx = 0; tx <= 1; tx++) {
                    enemy = 1 - tx;
                    // The cost rises by one when the rank matches the opposing king's and again
                    // when the file does; the shift and mask take rank and file out of the square
                    // minus 51.
                    penalty = baseCost[j];
                    if (j == (board.pieceList[enemy][0][1] - 51 >> 4 & 15)) {
                        penalty++;
                    }
                    if (ty == (board.pieceList[enemy][0][1] - 51 & 15)) {
                        penalty++;
                    }
                    // For example, rank 3 and file 0 with no king match give baseCost 3 times
                    // sideCost 3, which is 9.
                    costTable[0][tx][jx + 51] = (byte) (penalty * sideCost[ty]);
                    costTable[1][tx][jx + 51] = (byte) fileWeight[ty];
                    costTable[2][tx][jx + 51] = (byte) (rowWeight[j] + rankBonus[j] * (fileWeight[ty] + 1));
                    int squareValue = Math.max(0, 11 - (3 * (rowPenalty[j] + colPenalty[ty])));
                    // For example, rank 5 and file 4 give max(0, 11 - 3 * (0 + 0)) = 11, plus
                    // rowWeight 1 times 3, for a total of 14.
                    costTable[1][tx][jx + 51] = (byte) (squareValue + rowWeight[j] * 3);
                    // The second pass of the tx loop writes side 1 at the mirrored rank.
                    jx = (9 - j << 4) + ty;
                }
            }
        }
        // Squares next to the enemy king are worth more.
        for (j = 0; j <= 1; j++) {
            enemy = 1 - j;
            for (tx = 0; tx < 8; tx++) {
                jx = board.pieceList[enemy][0][1] + ChessSearch.queenOffsets[tx];
                if (position.walkable[jx]) {
                    costTable[1][j][jx] += 12;
                }
            }
        }
    }

    /**
     * Fills featureTable from costTable, so computeCosts must run first. Square 51 is rank 0,
     * file 0.
     */
    void computeFeatures() {
        int sq, owner, rank, file, enemy, to;

        for (sq = 51; sq <= 203; sq++) {
            if (position.walkable[sq]) {
                for (owner = 0; owner < 2; ++owner) {
                    rank = (sq >> 4 & 15) - 3;
                    file = (sq & 15) - 3;
                    // Distance from the centre in rowPenalty and colPenalty steps; for example,
                    // rank 0 and file 0 give 4 + 4 = 8.
                    int centreDistance = rowPenalty[rank] + colPenalty[file];
                    enemy = 1 - owner;
                    featureTable[owner][1][sq] = 0;
                    featureTable[owner][6][sq] = 0;
                    featureTable[owner][5][sq] = 0;
                    int moveScore = 0;
                    for (int i = 0; i < 8; ++i) {
                        to = sq + ChessSearch.knightOffsets[i];
                        if (position.walkable[to]) {
                            int blockScore = costTable[1][owner][to];
                            // queenOffsets[i >> 1] is the adjacent square shared by knight offsets
                            // 2k and 2k+1; while that square is occupied, the target counts at
                            // half value.
                            if (position.cellInfo[sq + ChessSearch.queenOffsets[i >> 1]][0] != 0) {
                                blockScore >>= 1;
                            }
                            moveScore += blockScore;
                        }
                    }
                    // Type-4 value: half of the summed target values minus the distance. For
                    // example, unblocked targets worth 14, 11 and 11 give 18 - centreDistance.
                    featureTable[owner][4][sq] = (byte) ((moveScore >> 1) - centreDistance);
                    int lastStep = 2;
                    moveScore = 0;
                    // On its own side's cells only step 0 counts; elsewhere steps 0 to 2 count.
                    if (position.sideCells[owner][sq]) {
                        lastStep = 0;
                    }
                    for (int i = 0; i <= lastStep; ++i) {
                        to = sq + ChessSearch.pawnSteps[owner][i];
                        if (position.walkable[to]) {
                            moveScore += costTable[2][owner][to];
                        }
                    }
                    // This halves type-7 values on file 4 while material is
                    // above the limit.
                    if (materialSum > scoreLimit && file == 4) {
                        moveScore >>= 1;
                    }
                    featureTable[owner][7][sq] = (byte) moveScore;
                    moveScore = 0;
                    int attackScore = 0;
                    // Both sums run on across all four directions, and the writes after each walk
                    // overwrite the table entries, so the values left after direction 0 cover all
                    // four directions.
                    for (int i = 3; i >= 0; --i) {
                        to = sq;
                        int done = 0;
                        int clear = 1;
                        int open = 1;
                        // Walk along the line until leaving the board.
                        do {
                            to += ChessSearch.queenOffsets[i];
                            if (position.walkable[to]) {
                                // A square counts in full up to and including the first blocking
                                // piece and at half value beyond it; type-2 pieces do not block.
                                // Once a type-7 piece on its own side's cells is met, the rest of
                                // that line adds no attack value.
                                if (open != 0) {
                                    if (clear != 0) {
                                        attackScore += costTable[1][owner][to];
                                    } else {
                                        attackScore += costTable[1][owner][to] >> 1;
                                    }
                                }
                                // costTable[0] is added along the whole line, whatever pieces
                                // stand on it.
                                moveScore += costTable[0][owner][to];
                                if (position.cellInfo[to][0] != 0 && position.cellInfo[to][0] != 2) {
                                    clear = 0;
                                }
                                if (position.cellInfo[to][0] == 7) {
                                    if (position.cellInfo[to][1] == enemy && position.sideCells[enemy][to]) {
                                        open = 0;
                                    }
                                    if (position.cellInfo[to][1] == owner && position.sideCells[owner][to]) {
                                        open = 0;
                                    }
                                }
                            } else {
                                done = 1;
                            }
                        } while (done == 0);
                        featureTable[owner][2][sq] = (byte) (attackScore >> 2);
                        featureTable[owner][3][sq] = (byte) (moveScore >> 2);
                        // Feature 3 is zero on squares in the opponent's goalCells.
                        if (position.goalCells[enemy][sq]) {
                            featureTable[owner][3][sq] = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Base value plus the owner's square bonus. Row-1 weights apply only to the searching side on
     * file 4 (sq & 15 == 7) while material exceeds the limit; for example, type 7 there is valued
     * at 896 instead of 256.
     */
    int featureScore(int feature, int owner, int sq) {
        if (materialSum > scoreLimit && (sq & 15) == 7 && owner == side) {
            return featureTable[owner][feature][sq] + materialWeights[1][feature];
        }
        return featureTable[owner][feature][sq] + materialWeights[phaseIndex][feature];
    }

    /**
     * Static gain of a move for the side to move: the mover's value at the destination minus its
     * value at the origin, so the base values cancel, plus the captured piece's full value. A
     * capture by type 2, 3 or 4 of a piece worth exactly the mover's origin value loses 32, and so
     * does any quiet move by type 1, 5 or 6.
     */
    int edgeScore(int[] move) {
        int edgeScore = 0;
        if (move[1] != 0) {
            edgeScore = featureScore(move[1], board.otherSide, move[2]);
            if ((move[0] == 2 || move[0] == 3 || move[0] == 4)
                    && featureScore(move[1], board.otherSide, move[2])
                            == featureScore(move[0], board.sideToMove, move[3])) {
                edgeScore -= 32;
            }
        } else if (move[0] == 1 || move[0] == 5 || move[0] == 6) {
            edgeScore -= 32;
        }
        return featureScore(move[0], board.sideToMove, move[2])
                - featureScore(move[0], board.sideToMove, move[3]) + edgeScore;
    }

    /**
     * Checks that a remembered move still fits the position. The mover must stand on its origin
     * and belong to the side to move, the destination must hold the recorded captured type (0 for
     * empty) owned by the other side, and canMove must allow the move. A quiet type-3 move is
     * checked as a type-2 move.
     */
    boolean matchesPattern(int[] move) {
        if (position.cellInfo[move[3]][0] != move[0]
                || position.cellInfo[move[3]][1] != board.sideToMove
                || position.cellInfo[move[2]][0] != move[1]
                || move[1] != 0 && position.cellInfo[move[2]][1] != board.otherSide) {
            return false;
        }
        if (move[0] == 3 && move[1] == 0) {
            return board.canMove(2, board.sideToMove, move[3], move[2]);
        }
        return board.canMove(move[0], board.sideToMove, move[3], move[2]);
    }

    /**
     * Compares only fields 0 to 3; the king square and the check flag are ignored.
     */
    boolean sameMove(int[] a, int[] b) {
        return a[0] == b[0] && a[1] == b[1] && a[3] == b[3] && a[2] == b[2];
    }

    /**
     * Records a node's best move in this ply's two savedLines slots. Empty moves are skipped, and
     * so are moves landing where the previous ply's move landed, because stage 2 tries captures
     * onto that square anyway.
     */
    private void updateHistory(int[] move) {
        int[] target = new int[6];

        if (move[0] == 0
                || board.searchStack[0][board.ply - 1] != 0
                        && move[2] == board.searchStack[2][board.ply - 1]) {
            return;
        }
        for (int i = 0; i < 6; ++i) {
            target[i] = savedLines[1][i][board.ply];
        }
        // If slot 0 is empty or the move already sits in slot 1, the move goes to slot 0 and the
        // old slot 0 drops to slot 1; for example, slots (A, B) and move B become (B, A).
        if (savedLines[0][0][board.ply] == 0 || sameMove(move, target)) {
            for (int i = 0; i < 6; ++i) {
                savedLines[1][i][board.ply] = savedLines[0][i][board.ply];
            }
            for (int i = 0; i < 6; ++i) {
                savedLines[0][i][board.ply] = (short) move[i];
            }
            return;
        }
        for (int i = 0; i < 6; ++i) {
            target[i] = savedLines[0][i][board.ply];
        }
        // Otherwise a new move replaces slot 1, and a move already in slot 0 leaves both slots
        // unchanged.
        if (!sameMove(move, target)) {
            for (int i = 0; i < 6; ++i) {
                savedLines[1][i][board.ply] = (short) move[i];
            }
        }
    }

    /**
     * Tells searchDepth whether the move in searchStack was already searched at this node in an
     * earlier stage. The remembered line move is skipped by every later stage, and the two
     * remembered moves are skipped by stages 2 and 0 only when the node is not pruned, because
     * only then did stage 1 run.
     */
    boolean isDuplicate() {
        int[] move;
        int jy;

        if (stage == 3) {
            return false;
        }
        move = new int[6];
        for (jy = 0; jy < 6; ++jy) {
            move[jy] = board.searchStack[jy][board.ply];
        }
        int[] target = new int[6];
        for (jy = 0; jy < 6; ++jy) {
            target[jy] = pendingMoves[jy][board.ply];
        }
        if (sameMove(move, target)) {
            return true;
        }
        if (pruned || stage == 1) {
            return false;
        }
        // The loop variable side shadows the field and only picks one of the two slots.
        for (int side = 0; side <= 1; ++side) {
            target = new int[6];
            for (jy = 0; jy < 6; ++jy) {
                target[jy] = savedLines[side][jy][board.ply];
            }
            if (sameMove(move, target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs after a move is made and before it is searched deeper; true ends the recursion, with
     * scores[0] as the move's value. At ply 101, a countRepetitions(false) result of 3 or more
     * scores 0, and a result of 2 adds (baseScore >> 2) * 2; for example, baseScore 400 adds 200.
     * From ply 103 on, countRepetitions(true) of 2 or more scores 0, while ply 102 always returns
     * false.
     */
    boolean checkRepetition() {
        int jx;

        if (board.ply == 101) {
            jx = board.countRepetitions(false);
            if (jx >= 3) {
                scores[0] = 0;
                return true;
            }
            if (jx >= 2) {
                jx = 2;
            } else {
                jx = 0;
            }
            scores[1] += (baseScore >> 2) * jx;
            scores[0] += (baseScore >> 2) * jx;
        }
        if (board.ply < 103) {
            return false;
        }
        if (board.countRepetitions(true) >= 2) {
            scores[0] = 0;
            return true;
        }
        return false;
    }

    /**
     * Makes the current move plus the child's returned line this node's best line. The child's
     * line in moveData is copied first, then this ply's entry is overwritten with the current
     * move; at the root, bestScore also takes the node's best score.
     */
    void saveLine() {
        int jx, jy;

        for (jx = 99; jx < 225; ++jx) {
            for (jy = 0; jy < 6; ++jy) {
                pendingMoves[jy][jx] = moveData[jy][jx];
            }
        }
        for (jx = 0; jx < 6; ++jx) {
            pendingMoves[jx][board.ply] = board.searchStack[jx][board.ply];
        }
        if (board.ply == 100) {
            bestScore = bestBound;
        }
    }

    /**
     * Fail-low test for a move with no depth left: a static score at or below alpha raises
     * bestBound toward that score and tells tryMove to skip the move.
     */
    boolean canPrune(int score) {
        if (score <= alpha) {
            if (bestBound < score) {
                bestBound = score;
            }
            return true;
        }
        return false;
    }

    /**
     * Called after the move is applied but before the side switch, so sideToMove is still the
     * mover. It sets the flag when any of the mover's type 2, 3, 4 or 7 pieces from entry 1 on can
     * move onto the opposing king square.
     */
    void markAttacked() {
        flags[board.ply] = true;
        for (int jy = 1; jy <= board.pieceCount[board.sideToMove]; jy++) {
            if (board.pieceList[board.sideToMove][jy][0] != 2
                    && board.pieceList[board.sideToMove][jy][0] != 3
                    && board.pieceList[board.sideToMove][jy][0] != 4
                    && board.pieceList[board.sideToMove][jy][0] != 7) {
                continue;
            }
            if (board.canMove(
                    board.pieceList[board.sideToMove][jy][0],
                    board.sideToMove,
                    board.pieceList[board.sideToMove][jy][1],
                    board.pieceList[board.otherSide][0][1])) {
                return;
            }
        }
        flags[board.ply] = false;
    }

    /**
     * Makes the move stored in searchStack at this ply and decides whether to search it; true
     * means skip. applyMove with false makes a move and with true takes it back, so every true
     * return after the move is made undoes it first.
     */
    boolean tryMove() {
        int[] move;

        ++calls;
        childDepth = depth - 1;
        // First-iteration shortcut at no-depth nodes from ply 102: a capture is skipped without
        // being made when the captured type code is not below the mover's (lower codes weigh
        // more), except during the recapture stage or when the mover is the piece that landed two
        // plies earlier.
        if (iteration <= 1
                && pruned
                && board.ply >= 102
                && board.searchStack[1][board.ply] >= board.searchStack[0][board.ply]
                && stage != 2
                && board.searchStack[3][board.ply] != board.searchStack[2][board.ply - 2]) {
            return true;
        }
        move = new int[6];
        for (int i = 0; i < 6; ++i) {
            move[i] = board.searchStack[i][board.ply];
        }
        // Static score from the mover's side: the negated parent static score plus this move's
        // gain. At the root, parentScores[1] is -materialScore, so the score starts from
        // materialScore.
        scores[1] = -parentScores[1] + edgeScore(move);
        board.applyMove(move, false);
        markAttacked();
        if (flags[board.ply]) {
            board.searchStack[5][board.ply] = 1;
        } else {
            board.searchStack[5][board.ply] = 0;
        }
        // A checking move keeps its full depth instead of losing one ply.
        if (flags[board.ply]) {
            childDepth = depth;
        }
        // Below the root, a non-checking move with no depth left is skipped without recursion when
        // its static score cannot raise alpha.
        if (childDepth <= 0 && !flags[board.ply] && board.ply > 100 && canPrune(scores[1])) {
            for (int i = 0; i < 6; ++i) {
                move[i] = board.searchStack[i][board.ply];
            }
            board.applyMove(move, true);
            return true;
        }
        board.searchStack[4][board.ply] = board.pieceList[board.otherSide][0][1];
        for (int i = 0; i < 6; ++i) {
            move[i] = board.searchStack[i][board.ply];
        }
        // Rejected when the kings face each other, when the mover's king is left attacked, or when
        // isCheckPattern refuses the move given its check flag.
        if (board.kingsFaceEachOther()
                || board.isAttacked(board.otherSide, board.pieceList[board.sideToMove][0][1])
                || board.isCheckPattern(move, flags[board.ply])) {
            board.applyMove(move, true);
            return true;
        }
        // Root moves are counted so that think can tell whether more than one move exists;
        // (nextInt() & 255) lies between 0 and 255, so the noise runs from 0 to 108.
        if (board.ply == 100) {
            ++moveCount;
            // Small random noise at the root so equal moves are not always picked the same way.
            scores[1] += (GameCanvas.random.nextInt() & 255) % 109;
        }
        // scores[0] starts as the static score; searchDepth replaces it with the child's result.
        scores[0] = scores[1];
        return false;
    }

    /**
     * Searches the move already placed in searchStack at this ply. It returns true when the caller
     * must stop generating moves, either on a beta cutoff or once the search is finished.
     */
    private boolean searchDepth() {
        if (isDuplicate()) {
            return false;
        }
        // Clears the child's remembered move; at stage 3 the whole remembered line is handed down
        // instead, so the child tries its own part of it first.
        if (board.ply < 225) {
            for (int i = 0; i < 6; ++i) {
                moveData[i][board.ply + 1] = 0;
            }
            if (stage == 3) {
                for (int i = 99; i < 225; ++i) {
                    for (int j = 0; j < 6; ++j) {
                        moveData[j][i] = (short) pendingMoves[j][i];
                    }
                }
            }
        }
        scores[2] = 0;
        nullWindow = false;
        // On the remembered line, the stage-3 move passes the line flag to its child, and every
        // later move is tried first with a zero window once bestBound has reached alpha.
        if (parentScores[2] == 1) {
            if (stage == 3) {
                if (pendingMoves[0][board.ply + 1] != 0) {
                    scores[2] = 1;
                } else {
                    scores[2] = 0;
                }
            } else {
                nullWindow = bestBound >= alpha;
            }
        }
        boolean done = false;
        do {
            done = false;
            if (tryMove()) {
                return false;
            }
            if (!checkRepetition()) {
                if (board.ply < 225) {
                    board.switchSide(1);
                    // The child scores from the opponent's side, so its result is negated; the
                    // zero window is alpha to alpha + 1 from this side.
                    if (nullWindow) {
                        scores[0] =
                                -searchWindow(
                                        -alpha - 1, -alpha, childDepth, scores, moveData);
                    } else {
                        scores[0] =
                                -searchWindow(-beta, -alpha, childDepth, scores, moveData);
                    }
                    board.switchSide(-1);
                }
            }
            int[] move = new int[6];
            for (int i = 0; i < 6; ++i) {
                move[i] = board.searchStack[i][board.ply];
            }
            board.applyMove(move, true);
            if (finished) {
                return true;
            }
            // The stop is read from screen.moveInProgress but is never taken during the first
            // iteration.
            if (!screen.moveInProgress) {
                finished = true;
            }
            if (iteration <= 1) {
                finished = false;
            }
            bestBound = Math.max(bestBound, scores[0]);
            for (int i = 0; i < 6; ++i) {
                move[i] = board.searchStack[i][board.ply];
            }
            int[] target = new int[6];
            for (int i = 0; i < 6; ++i) {
                target[i] = pendingMoves[i][board.ply];
            }
            // The remembered move's line is refreshed even when the move does not raise alpha.
            if (sameMove(target, move)) {
                saveLine();
            }
            if (alpha < bestBound) {
                saveLine();
                if (bestBound >= beta) {
                    return true;
                }
                // On the remembered line with two or more plies left, the best score is raised by
                // 8 but kept below beta; for example, best 100 with beta 500 gives 108, and with
                // beta 105 gives 104.
                if (depth >= 2 && parentScores[2] == 1 && !nullWindow) {
                    bestBound = Math.min(bestBound + 8, beta - 1);
                }
                alpha = bestBound;
                // A null-window hit is searched again with the full window.
                if (nullWindow && !finished) {
                    // Repeating the loop runs tryMove again for the same move, now with nullWindow
                    // off.
                    done = true;
                    nullWindow = false;
                }
            }
        } while (done);
        return finished;
    }

    /**
     * Tries every piece of the side to move that can move onto square, recording whatever stands
     * there as the captured type. Pieces are tried from the highest pieceList index down to 0, and
     * empty entries are skipped.
     */
    private boolean searchFrom(int square) {
        board.searchStack[1][board.ply] = position.cellInfo[square][0];
        board.searchStack[2][board.ply] = square;
        for (int i = board.pieceCount[board.sideToMove]; i >= 0; i--) {
            int piece = board.pieceList[board.sideToMove][i][0];
            int from = board.pieceList[board.sideToMove][i][1];
            if (piece == 0
                    || !board.canMove(
                            piece, board.sideToMove, from, board.searchStack[2][board.ply])) {
                continue;
            }
            board.searchStack[3][board.ply] = from;
            board.searchStack[0][board.ply] = piece;
            if (searchDepth()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generates the non-capturing moves of the piece on square and searches each one at once
     * through searchDepth; it returns true as soon as one of them asks to stop.
     */
    private boolean generateMoves(int square) {
        int dir,
                to,
                v1;
        boolean predGoal = true;
        board.searchStack[0][board.ply] = position.cellInfo[square][0];
        board.searchStack[3][board.ply] = square;
        board.searchStack[1][board.ply] = 0;
        switch (board.searchStack[0][board.ply]) {
            // Types 1 and 6 step one square, orthogonally (offsets 0 to 3) or diagonally (offsets
            // 4 to 7), and only onto empty squares in the owner's goalCells.
            case 1:
            case 6:
                v1 = 7;
                int v2 = 0;
                if (board.searchStack[0][board.ply] == 1) {
                    v1 = 3;
                } else {
                    v2 = 4;
                }
                for (int i = v1; i >= v2; i--) {
                    to = board.searchStack[3][board.ply] + ChessSearch.queenOffsets[i];
                    if ((!position.goalCells[
                                                    position.cellInfo[
                                                            board.searchStack[3][board.ply]][1]][
                                            to]
                            || position.cellInfo[to][0] != 0)) continue;
                    board.searchStack[2][board.ply] = to;
                    if (searchDepth()) { return true; }
                }
                break;
            // Types 2 and 3 slide orthogonally over empty on-board squares, stopping before the
            // first piece.
            case 2:
            case 3:
                for (int i = 3; i >= 0; i--) {
                    to = board.searchStack[3][board.ply] + ChessSearch.queenOffsets[i];
                    while (position.cellInfo[to][0] == 0
                            && position.walkable[to]) {
                        board.searchStack[2][board.ply] = to;
                        if (searchDepth()) { return true; }
                        to += ChessSearch.queenOffsets[i];
                    }
                }
                break;
            // Type 4 uses the knight offsets and is blocked while the adjacent square
            // queenOffsets[i >> 1] is occupied.
            case 4:
                for (int i = 7; i >= 0; i--) {
                    to = board.searchStack[3][board.ply] + ChessSearch.knightOffsets[i];
                    if (!position.walkable[to]
                            || position.cellInfo[to][0] != 0
                            || position.cellInfo[board.searchStack[3][board.ply]
                                                    + ChessSearch.queenOffsets[i >> 1]][0]
                                    != 0) continue;
                    board.searchStack[2][board.ply] = to;
                    if (searchDepth()) { return true; }
                }
                break;
            // Type 5 moves two diagonal steps; the square in between must be empty, and the
            // destination must lie in the owner's sideCells.
            case 5:
                for (int i = 7; i >= 4; i--) {
                    to = board.searchStack[3][board.ply] + ChessSearch.queenOffsets[i] * 2;
                    if (position.cellInfo[to][0] != 0
                            || position.cellInfo[board.searchStack[3][board.ply]
                                                    + ChessSearch.queenOffsets[i]][0]
                                    != 0
                            || !position.sideCells[position.cellInfo[board.searchStack[3][board.ply]][1]][to]) continue;
                    board.searchStack[2][board.ply] = to;
                    if (searchDepth()) { return true; }
                }
                break;
            // Type 7 takes only step 0 on its own sideCells and steps 0 to 2 elsewhere.
            case 7:
                dir = 2;
                if (position.sideCells[board.sideToMove][board.searchStack[3][board.ply]]) {
                    dir = 0;
                }
                // On the first or last rank the forward step is skipped.
                if (board.searchStack[3][board.ply] < 51
                        || board.searchStack[3][board.ply] > 59) {
                    predGoal = false;
                }
                // Squares 51 to 59 form rank 0, and squares 195 to 203 form rank 9.
                if (board.searchStack[3][board.ply] >= 195 && board.searchStack[3][board.ply] <= 203) {
                    predGoal = true;
                }
                int n = predGoal ? 1 : 0;
                for (int i = n; i <= dir; i++) {
                    to = board.searchStack[3][board.ply] + ChessSearch.pawnSteps[board.sideToMove][i];
                    if (position.cellInfo[to][0] != 0 || !position.walkable[to]) continue;
                    board.searchStack[2][board.ply] = to;
                    if (searchDepth()) { return true; }
                }
                break;
        }
        return false;
    }

    /**
     * Searches the current node and returns its best score from the side to move's view, within
     * the alpha and beta fields. Moves are tried in stages, and each stage runs only while no
     * earlier move has asked to stop.
     */
    int evaluatePosition() {
        int[] move;
        boolean success = false;
        // A node with no depth left whose parent gave no check stands pat on the negated parent
        // score and may cut off at once.
        pruned = depth <= 0 && !flags[board.ply - 1];
        if (pruned) {
            bestBound = -parentScores[0];
            if (alpha < bestBound) {
                alpha = bestBound;
                if (bestBound >= beta) {
                    return bestBound;
                }
            }
        } else {
            // Score kept when no move succeeds; it is less extreme at deeper plies, for example
            // ply 102 gives -(32000 - 256) = -31744.
            bestBound = -(32000 - 128 * (board.ply - 100));
        }
        // Try the stored principal variation move first.
        if (pendingMoves[0][board.ply] != 0) {
            stage = 3;
            for (int p = 0; p < 6; ++p) {
                board.searchStack[p][board.ply] = pendingMoves[p][board.ply];
            }
            success = searchDepth();
        }
        // Then recaptures on the square just moved to.
        if (!success && board.searchStack[0][board.ply - 1] != 0 && board.searchStack[0][board.ply - 1] != 1) {
            stage = 2;
            success = searchFrom(board.searchStack[2][board.ply - 1]);
        }
        // Then the two remembered moves of this ply.
        if (!success) {
            stage = 1;
            if (!pruned) {
                for (int pv = 0; pv <= 1; ++pv) {
                    for (int p = 0; p < 6; ++p) {
                        board.searchStack[p][board.ply] = savedLines[pv][p][board.ply];
                    }
                    move = new int[6];
                    for (int jx = 0; jx < 6; ++jx) {
                        move[jx] = board.searchStack[jx][board.ply];
                    }
                    if (!success && board.searchStack[0][board.ply] != 0 && matchesPattern(move)) {
                        success = searchDepth();
                    }
                }
            }
        }
        // Then other captures.
        if (!success) {
            stage = 0;
            // Entry 0 is never a target because the loop starts at 1, and the square already
            // handled in stage 2 is skipped.
            for (int jx = 1; jx <= board.pieceCount[board.otherSide]; ++jx) {
                if (success
                        || board.pieceList[board.otherSide][jx][0] == 0
                        || board.searchStack[0][board.ply - 1] != 0
                                && board.pieceList[board.otherSide][jx][1]
                                        == board.searchStack[2][board.ply - 1]) {
                    continue;
                }
                success = searchFrom(board.pieceList[board.otherSide][jx][1]);
            }
        }
        // Finally the quiet moves.
        if (!success) {
            stage = 0;
            if (!pruned) {
                for (int jx = 0; jx <= board.pieceCount[board.sideToMove]; ++jx) {
                    if (success || board.pieceList[board.sideToMove][jx][0] == 0) {
                        continue;
                    }
                    success = generateMoves(board.pieceList[board.sideToMove][jx][1]);
                }
            }
        }
        // Remembers the move stored at this ply, unless the search was stopped.
        if (!finished) {
            move = new int[6];
            for (int jy = 0; jy < 6; ++jy) {
                move[jy] = pendingMoves[jy][board.ply];
            }
            updateHistory(move);
        }
        return bestBound;
    }

    /**
     * Recursion entry for a child node. Every per-node field is shared, so each one is saved,
     * replaced by the child's values and restored after evaluatePosition; the parent's scores
     * become the child's parentScores, and the moves buffer becomes its remembered line. On return,
     * the child's final line is written into moveData for saveLine to pick up.
     */
    int searchWindow(int alpha, int beta, int newDepth, int[] newScores, short[][] moves) {
        int result;
        int jy;

        int[] savedParentScores = new int[3];
        int[] savedScores = new int[3];
        short[][] savedPending = new short[6][225];

        int savedAlpha = this.alpha;
        this.alpha = alpha;
        int savedBeta = this.beta;
        this.beta = beta;
        int savedDepth = depth;
        depth = newDepth;
        for (int i = 0; i < 3; ++i) {
            savedParentScores[i] = parentScores[i];
            parentScores[i] = newScores[i];
        }
        // Slots 99 to 224 cover every ply from the root upward.
        for (int i = 99; i < 225; ++i) {
            for (jy = 0; jy < 6; ++jy) {
                savedPending[jy][i] = (short) pendingMoves[jy][i];
                pendingMoves[jy][i] = moves[jy][i];
            }
        }
        int savedStage = stage;
        int savedChildDepth = childDepth;
        int savedBestBound = bestBound;
        boolean savedNullWindow = nullWindow;
        boolean savedPruned = pruned;
        for (int i = 0; i < 3; ++i) {
            savedScores[i] = scores[i];
        }
        result = evaluatePosition();
        this.alpha = savedAlpha;
        this.beta = savedBeta;
        depth = savedDepth;
        for (int i = 0; i < 3; ++i) {
            parentScores[i] = savedParentScores[i];
        }
        stage = savedStage;
        childDepth = savedChildDepth;
        bestBound = savedBestBound;
        nullWindow = savedNullWindow;
        pruned = savedPruned;
        for (int i = 0; i < 3; ++i) {
            scores[i] = savedScores[i];
        }
        for (int i = 99; i < 225; ++i) {
            for (jy = 0; jy < 6; ++jy) {
                moveData[jy][i] = (short) pendingMoves[jy][i];
                pendingMoves[jy][i] = savedPending[jy][i];
            }
        }
        return result;
    }

    /**
     * Root node call. The best line kept from earlier iterations is loaded from rootLine,
     * searched with the depth set to the iteration number, and stored back. If no root move got as
     * far as being searched, the node's score becomes bestScore.
     */
    int search(int alpha, int beta) {
        if (pendingMoves[0][100] != 0) {
            rootScores[2] = 1;
        } else {
            rootScores[2] = 0;
        }
        moveCount = 0;
        this.alpha = alpha;
        this.beta = beta;
        depth = iteration;
        for (int i = 0; i < 3; ++i) {
            parentScores[i] = rootScores[i];
        }
        for (int sq = 99; sq < 225; ++sq) {
            for (int j = 0; j < 6; ++j) {
                pendingMoves[j][sq] = rootLine[j][sq];
            }
        }
        int result = evaluatePosition();
        for (int sq = 99; sq < 225; ++sq) {
            for (int j = 0; j < 6; ++j) {
                rootLine[j][sq] = (short) pendingMoves[j][sq];
            }
        }
        if (moveCount == 0) {
            bestScore = result;
        }
        return result;
    }

    /**
     * Picks a move and leaves it in searchStack at ply 100. board and position must already hold
     * the position; the method clears the remembered moves, rebuilds the tables and reads material
     * from the side to move's view.
     */
    public void think(int maxIterations) {
        // The root reads flags[99] as its parent's check flag.
        flags[99] = false;
        for (int pv = 0; pv < 2; ++pv) {
            for (int sq = 0; sq < 225; ++sq) {
                for (int j = 0; j < 6; ++j) {
                    savedLines[pv][j][sq] = 0;
                }
            }
        }
        computeCosts();
        computeFeatures();
        side = board.sideToMove;
        int pieces = 0;
        int total = 0;
        for (int sq = 51; sq <= 203; ++sq) {
            if (position.walkable[sq] && position.cellInfo[sq][0] != 0) {
                pieces++;
                if (position.cellInfo[sq][1] == board.sideToMove) {
                    total += featureScore(position.cellInfo[sq][0], board.sideToMove, sq);
                } else {
                    total -= featureScore(position.cellInfo[sq][0], board.otherSide, sq);
                }
            }
        }
        // Material plus square bonuses, positive when the side to move is ahead.
        materialScore = total;
        finished = false;
        bound = 32767;
        bestScore = materialScore;
        for (int j = 0; j < 6; ++j) {
            rootLine[j][100] = 0;
        }
        // Stored negated because each node negates its parent's scores; this makes the root's
        // static score equal materialScore.
        rootScores[0] = -materialScore;
        rootScores[1] = -materialScore;
        iteration = 0;
        calls = 0;
        // Iterative deepening; a fail-low is searched again below the bound.
        do {
            if (iteration <= 1) {
                // baseScore, which checkRepetition reads, follows bestScore only through the first
                // two iterations.
                baseScore = bestScore;
            }
            iteration++;
            // The lower bound only ever falls; for example, bestScore 300 gives 172, and a later
            // bestScore of 500 keeps it at 172.
            bound = Math.min(bound, bestScore - 128);
            // A result at or below the bound is searched again with the window ending 16 below
            // that bound, and setting moveCount to 2 keeps the loop running.
            if (search(bound, 32512) <= bound) {
                if (!finished) {
                    if (moveCount > 0) {
                        bestScore = bound;
                        search(-32512, bound - 16);
                        moveCount = 2;
                    }
                }
            }
        } while (!finished
                && iteration < maxIterations
                && moveCount > 1
                && Math.abs(bestScore) < 28800);
        // The loop ends when the search is stopped, at maxIterations, when there is at most one
        // root move, or when |bestScore| reaches 28800, the no-move score within 25 plies of the
        // root (32000 - 128 * 25). The best root move is then copied out.
        for (int j = 0; j < 6; j++) {
            board.searchStack[j][100] = rootLine[j][100];
        }
    }
}
