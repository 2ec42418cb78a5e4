/**
 * Generates and filters moves for a two-sided board game on a 16-wide grid, where a square index
 * steps by 1 along a row and by 16 between rows. The constructor builds tables keyed by square
 * difference, and canMove reads them to decide whether a piece type could reach one square from
 * another; isAttacked, the generators and the legality test all go through canMove. generateAll
 * fills moveList with captures first, then moves to empty squares, trying each by applying it to
 * the shared board and pieceList, testing it and undoing it. searchStack keeps a move record per
 * ply for the repetition checks, and shiftHistory turns the fresh move list and those checks into
 * gameStatus.
 */
class ChessSearch {
    /**
     * Indexed by piece type: type t tests bit bitMasks[t] of a flag byte, and type 0 maps to 0 so
     * an empty square never matches.
     */
    public static final int[] bitMasks = {0, 1, 2, 4, 8, 16, 32, 64};
    /**
     * Per side, index 0 is the forward step (+16 for side 0, -16 for side 1) and indices 1 and 2
     * are the sideways steps; only type 7 uses them.
     */
    public static final int[][] pawnSteps = {
            {16, 1, -1}, {-16, 1, -1}
    };
    /**
     * Entry d pairs with the blocking step queenOffsets[d >> 1]: 18 and -14 are blocked at +1, 31
     * and 33 at +16.
     */
    public static final int[] knightOffsets = {18, -14, -18, 14, 31, 33, -33, -31};
    /**
     * Orthogonal steps sit at indices 0-3 and diagonal ones at 4-7; the code splits the two groups
     * by d < 4.
     */
    public static final int[] queenOffsets = {1, -1, 16, -16, 17, -17, 15, -15};

    /**
     * Added to a square difference to index the tables; differences run from -153 to 153 (nine
     * steps of 17), so indices stay within 0..306.
     */
    private int origin = 153;
    private int stepIndex;
    private int altIndex = 1;
    private int flagIndex = 2;
    /**
     * Row stepIndex holds the unit step toward a difference, row altIndex the blocking offset for
     * jumps, and row flagIndex one bit for each piece type that may cover that difference.
     */
    private byte[][] tables = new byte[3][320];
    /**
     * Per side, slot k holds {type, square}; type 0 marks a captured piece, and
     * board.cellInfo[sq][2] points back to the slot.
     */
    int[][][] pieceList = new int[2][16][2];
    /**
     * Each row is a move as {moving type, captured type, destination, origin, opposing slot-0
     * square, 1 if the move attacks that square}.
     */
    int[][] moveList = new int[81][6];
    /**
     * Indexed [field][ply] with the same six fields as a move row; newGame writes a sentinel
     * into column 99.
     */
    int[][] searchStack = new int[6][225];
    int[] current = new int[6];
    /**
     * Highest used slot per side, or -1 when the side has no pieces.
     */
    int[] pieceCount = new int[2];
    int sideToMove;
    int otherSide;
    int ply;
    int depthCounter;
    int moveCount;
    int gameStatus;
    BoardLayout board;

    // Precomputes, per square difference, which piece types may cover it, the step to walk and the blocking offset
    ChessSearch(BoardLayout board) {
        int dir;
        int dist;
        int index;
        this.board = board;

        for (int i = -153; i <= 153; i++) {
            for (int type = 0; type < 3; type++) {
                tables[type][i + origin] = 0;
            }
        }

        for (dir = 0; dir <= 7; dir++) {
            for (dist = 1; dist <= 9; dist++) {
                // Nine steps of the ±17 diagonal reach ±153, the edge of the table.
                index = dist * queenOffsets[dir] + origin;
                if (dir < 4) {
                    // Orthogonal lines at any distance admit types 2 and 3 (bits 2 and 4).
                    tables[flagIndex][index] = (byte) (bitMasks[2] + bitMasks[3]);
                } else if (dist == 2) {
                    // Diagonals admit type 5 only at distance exactly 2.
                    tables[flagIndex][index] = (byte) bitMasks[5];
                }
                tables[stepIndex][index] = (byte) queenOffsets[dir];
            }

            index = knightOffsets[dir] + origin;
            // Assigned with =, so these entries carry only the type 4 bit; none of these
            // differences matches a line entry set above.
            tables[flagIndex][index] = (byte) bitMasks[4];
            tables[stepIndex][index] = (byte) knightOffsets[dir];
            tables[altIndex][index] = (byte) queenOffsets[dir >> 1];

            index = queenOffsets[dir] + origin;
            if (dir < 4) {
                // Unit orthogonal steps add types 7 and 1 to the bits for 2 and 3, giving 71; +=
                // keeps the earlier bits.
                tables[flagIndex][index] += bitMasks[7];
                tables[flagIndex][index] += bitMasks[1];
            } else {
                // Unit diagonal steps add type 6.
                tables[flagIndex][index] += bitMasks[6];
            }
        }
    }

    /**
     * Rebuilds the piece lists, starts ply at 100 and writes column 99 with capture field 1, so
     * backward scans in countRepetitions stop there; side 0 then moves first.
     */
    void newGame() {
        buildPieceLists();
        ply = 100;

        for (int i = 0; i < 6; i++) {
            searchStack[i][99] = 0;
        }
        searchStack[1][99] = 1;

        depthCounter = 0;
        sideToMove = 0;
        otherSide = 1;
        gameStatus = 0;
        generateAll();
    }

    /**
     * doMove passes 0, so ply is left unchanged there.
     */
    void switchSide(int delta) {
        ply += delta;
        int previous = otherSide;
        otherSide = sideToMove;
        sideToMove = previous;
    }

    /**
     * Scanning types 1 to 7 in order puts the first piece of the lowest type present into slot 0;
     * that piece is the one addCandidate guards and generateAll never targets for capture.
     */
    void buildPieceLists() {
        for (int side = 0; side < 2; side++) {
            pieceCount[side] = -1;
            for (int k = 0; k < 16; k++) {
                pieceList[side][k][0] = 0;
            }
        }

        for (int sq = 254; sq > 0; sq--) {
            // Empty squares keep list index 16, one past the last slot.
            board.cellInfo[sq][2] = 16;
        }

        for (int type = 1; type <= 7; type++) {
            for (int sq = 0; sq < 255; sq++) {
                if (board.cellInfo[sq][0] == type) {
                    byte side = board.cellInfo[sq][1];
                    // Counts start at -1, so the first piece lands in slot 0 and pieceCount ends
                    // as the last used index.
                    pieceCount[side]++;
                    board.cellInfo[sq][2] = (byte) pieceCount[side];
                    pieceList[side][pieceCount[side]][1] = sq;
                    pieceList[side][pieceCount[side]][0] = type;
                }
            }
        }
    }

    /**
     * Tests whether a piece of this type and side on from could reach an occupied to; the flag
     * byte rules out the geometry first, then each type checks its blockers. Example: from 100 to
     * 132 is difference 32, which carries the type 2 bit, so type 2 walks with step 16 through 116
     * and succeeds if 116 is empty and walkable.
     */
    boolean canMove(int type, int side, int from, int to) {
        int index = to - from + origin;
        int sq;
        if ((tables[flagIndex][index] & bitMasks[type]) != 0) {
            switch (type) {
                case 1:
                case 6:
                    // Types 1 and 6 take a single step and must land in goalCells for their side.
                    if (board.goalCells[side][to]) {
                        return true;
                    }
                    break;
                case 2:
                    sq = from;
                    do {
                        sq += tables[stepIndex][index];
                    } while (sq != to && board.cellInfo[sq][0] == 0 && board.walkable[sq]);
                    if (sq == to) {
                        return true;
                    }
                    break;
                case 3: {
                    sq = from;
                    int count = 0;
                    while (true) {
                        sq += tables[stepIndex][index];
                        // Counts occupied squares including to itself, so count 2 means exactly
                        // one piece in between plus an occupied target.
                        if (board.cellInfo[sq][0] != 0) count++;
                        // The walk ends at to or at the first unwalkable square, which then fails
                        // sq == to.
                        if (sq == to || !board.walkable[sq]) break;
                    }
                    if (sq == to && count == 2) {
                        return true;
                    }
                    break;
                }
                case 4:
                    // Blocked when the leg square given by tables[altIndex] is occupied.
                    if (board.cellInfo[from + tables[altIndex][index]][0] == 0) {
                        return true;
                    }
                    break;
                case 5:
                    sq = from;
                    do {
                        sq += tables[stepIndex][index];
                    } while (sq != to && board.cellInfo[sq][0] == 0 && board.sideCells[side][sq]);
                    if (sq == to) {
                        return true;
                    }
                    break;
                case 7:
                    // On squares 51-59 and 195-203 only the sideways steps count.
                    if ((from >= 51 && from <= 59) || (from >= 195 && from <= 203)) {
                        if (to - from == -1 || to - from == 1) {
                            return true;
                        }
                    } else {
                        if (to - from == pawnSteps[side][0]) {
                            return true;
                        }
                        // Elsewhere a sideways step needs the target to lie in the other side's
                        // sideCells.
                        if ((to - from == -1 || to - from == 1) && board.sideCells[1 - side][to]) {
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Tries every live piece of side against sq through canMove, skipping slots of type 0.
     */
    boolean isAttacked(int side, int sq) {
        for (int i = pieceCount[side]; i >= 0; i--) {
            if (pieceList[side][i][0] != 0 && canMove(pieceList[side][i][0], side, pieceList[side][i][1], sq)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exchanges all three cell fields, then repoints the list slot of the piece now on first;
     * applyMove always passes the moving piece's new square as first.
     */
    private void swapSquares(int first, int second) {
        byte[] saved = new byte[3];
        for (int k = 0; k < 3; k++) {
            saved[k] = board.cellInfo[first][k];
        }
        for (int k = 0; k < 3; k++) {
            board.cellInfo[first][k] = board.cellInfo[second][k];
        }
        for (int k = 0; k < 3; k++) {
            board.cellInfo[second][k] = saved[k];
        }
        pieceList[board.cellInfo[first][1]][board.cellInfo[first][2]][1] = first;
    }

    /**
     * Forward, a capture clears the target's type in the cell and in its list slot but keeps the
     * cell's side and slot index; the swap then leaves that cleared cell on the origin. Undo swaps
     * back and restores the captured type and square, taking its side from otherSide, so
     * sideToMove must still be the side that made the move, as doMove and addCandidate arrange.
     */
    void applyMove(int[] move, boolean undo) {
        if (undo) {
            swapSquares(move[3], move[2]);
            if (move[1] != 0) {
                board.cellInfo[move[2]][0] = (byte) move[1];
                board.cellInfo[move[2]][1] = (byte) otherSide;
                pieceList[otherSide][board.cellInfo[move[2]][2]][0] = move[1];
                pieceList[otherSide][board.cellInfo[move[2]][2]][1] = move[2];
            }
        } else {
            if (move[1] != 0) {
                board.cellInfo[move[2]][0] = 0;
                pieceList[board.cellInfo[move[2]][1]][board.cellInfo[move[2]][2]][0] = 0;
            }
            swapSquares(move[2], move[3]);
        }
    }

    /**
     * True when the two slot-0 pieces share a column (low four bits) and only empty squares lie
     * between them, walking from side 0's piece by +16; it can reach side 1's piece only if that
     * piece has the larger index.
     */
    boolean kingsFaceEachOther() {
        int kingA = pieceList[0][0][1];
        int kingB = pieceList[1][0][1];

        if (((kingA & 0x0F) ^ (kingB & 0x0F)) != 0) {
            return false;
        }

        int sq = kingA;
        while (true) {
            sq += 16;
            if (sq == kingB) return true;
            if (board.cellInfo[sq][0] != 0 || sq > 203) break;
        }
        return false;
    }

    /**
     * Returns true only for a checking move that repeats a shuttle: columns ply-1 to ply-4 all
     * hold moves, the moves at ply-4 and ply-2 both carried the check flag, the move at ply-4
     * reached the same destination against the same opposing slot-0 square, and the move at ply-2
     * went from this destination back to this origin. Example: A to B with check, B to A with
     * check, then A to B again.
     */
    boolean isCheckPattern(int[] move, boolean check) {
        if (!check) return false;

        int p = ply;
        int steps = 0;

        // Steps back at most four columns and stops early at a column whose destination is 0.
        do {
            p--;
            steps--;
        } while (steps > -4 && searchStack[2][p] != 0);

        if (searchStack[2][p] == 0) return false;
        if (searchStack[5][ply - 4] == 0) return false;
        if (searchStack[5][ply - 2] == 0) return false;
        if (searchStack[2][ply - 4] != move[2]) return false;
        if (searchStack[4][ply - 4] != move[4]) return false;
        if (searchStack[3][ply - 2] != move[2]) return false;

        return searchStack[2][ply - 2] == move[3];
    }

    /**
     * Measures repetition among the moves since the last capture; start scans back over columns
     * that have a moving type and no capture, and the result starts at 1. For each square landed
     * on between high and end, the piece is traced backward to an earlier visit to that square,
     * and high widens if that visit lies further back. Once the window checks out, depth rises and
     * the window moves down to end at high. If the move at ply was a capture, start stays at
     * ply+1, above high = ply-3, so 1 returns at once.
     */
    int countRepetitions(boolean stopAtQuiet) {
        int count = 0;
        int start = ply + 1;
        int end = ply + 1;
        int high = end - 4;
        int depth = 1;

        while (searchStack[0][start - 1] != 0 && searchStack[1][start - 1] == 0 &&
                (high < start || !stopAtQuiet)) {
            start--;
        }

        if (high < start) {
            return depth;
        }

        int k = end;
        while (true) {
            boolean savedFlag = false;
            k--;
            int key = searchStack[2][k];

            int m = k + 2;
            while (m < end && !savedFlag) {
                // If a later move at the same parity left key, the back-trace for this square is
                // skipped.
                if (searchStack[3][m] == key) savedFlag = true;
                if (!savedFlag) m += 2;
            }

            if (!savedFlag) {
                int p = k;
                int val = searchStack[3][p];
                while (true) {
                    p -= 2;
                    if (p < start) return depth;
                    // Follows the piece backward: when an earlier move landed on its current
                    // origin, the trace continues from that move's origin.
                    if (val == searchStack[2][p]) val = searchStack[3][p];
                    if (val == key && p <= high + 1) break;
                }
                if (p < high) {
                    high = p;
                    // Keeps end - high even so the window covers whole pairs of moves.
                    if (((end - high) % 2) != 0) {
                        if (high == start) return depth;
                        high--;
                    }
                    k = end;
                }
            }

            if (k <= high) {
                depth++;
                if (high - 2 < start) return depth;
                end = high;
                high -= 2;
                k = end;
            }
        }
    }

    /**
     * Plays current, then keeps it only if the slot-0 pieces do not face each other, the mover's
     * slot-0 piece is not attacked and isCheckPattern does not match; whether the opponent's
     * slot-0 piece is attacked becomes field 5. The undo always runs, so the board is unchanged on
     * return.
     */
    private void addCandidate() {
        applyMove(current, false);
        boolean attacked = isAttacked(sideToMove, pieceList[otherSide][0][1]);
        // pieceList is read after applyMove, so a moved slot-0 piece is tested on its new square.
        if (!kingsFaceEachOther() &&
                !isAttacked(otherSide, pieceList[sideToMove][0][1]) &&
                !isCheckPattern(current, attacked)) {
            if (attacked) {
                current[5] = 1;
            } else {
                current[5] = 0;
            }
            for (int k = 0; k < 6; k++) {
                moveList[moveCount][k] = current[k];
            }
            moveCount++;
        }
        applyMove(current, true);
    }

    /**
     * Finds captures of the piece on current[2]: every live piece of sideToMove that canMove lets
     * reach it is tried, with current[1] holding the captured type.
     */
    private void generateFromPiece() {
        current[1] = board.cellInfo[current[2]][0];
        for (int i = pieceCount[sideToMove]; i >= 0; i--) {
            int type = pieceList[sideToMove][i][0];
            int from = pieceList[sideToMove][i][1];
            if (type != 0 && canMove(type, sideToMove, from, current[2])) {
                current[3] = from;
                current[0] = type;
                addCandidate();
            }
        }
    }

    /**
     * Generates the non-capturing moves of the piece on current[3]; every branch needs an empty
     * destination, so captures come only from generateFromPiece.
     */
    private void generateMovesFor() {
        current[0] = board.cellInfo[current[3]][0];
        current[1] = 0;
        int dirStart, dirEnd, to, d;
        int onEdgeRank;
        switch (current[0]) {
            case 1:
            case 6:
                dirStart = 7;
                dirEnd = 0;
                // Type 1 uses the orthogonal directions 3..0, type 6 the diagonal ones 7..4.
                if (current[0] == 1) {
                    dirStart = 3;
                } else {
                    dirEnd = 4;
                }
                for (d = dirStart; d >= dirEnd; d--) {
                    to = current[3] + queenOffsets[d];
                    if (board.goalCells[board.cellInfo[current[3]][1]][to] &&
                            board.cellInfo[to][0] == 0) {
                        current[2] = to;
                        addCandidate();
                    }
                }
                break;
            case 2:
            case 3:
                // Types 2 and 3 share the sliding walk, since type 3 needs a screen only when
                // capturing.
                for (d = 3; d >= 0; d--) {
                    to = current[3] + queenOffsets[d];
                    while (board.cellInfo[to][0] == 0 && board.walkable[to]) {
                        current[2] = to;
                        addCandidate();
                        to += queenOffsets[d];
                    }
                }
                break;
            case 4:
                for (d = 7; d >= 0; d--) {
                    to = current[3] + knightOffsets[d];
                    if (board.walkable[to] && board.cellInfo[to][0] == 0 &&
                            board.cellInfo[current[3] + queenOffsets[d >> 1]][0] == 0) {
                        current[2] = to;
                        addCandidate();
                    }
                }
                break;
            case 5:
                for (d = 7; d >= 4; d--) {
                    to = current[3] + queenOffsets[d] * 2;
                    if (board.cellInfo[to][0] == 0 &&
                            board.cellInfo[current[3] + queenOffsets[d]][0] == 0 &&
                            board.sideCells[board.cellInfo[current[3]][1]][to]) {
                        current[2] = to;
                        addCandidate();
                    }
                }
                break;
            case 7:
                onEdgeRank = 0;
                dirEnd = 2;
                // Inside its own sideCells the piece gets only index 0, the forward step; outside
                // them it also gets the sideways steps 1 and 2.
                if (board.sideCells[sideToMove][current[3]]) {
                    dirEnd = 0;
                }
                if ((current[3] >= 51 && current[3] <= 59) || (current[3] >= 195 && current[3] <= 203)) {
                    onEdgeRank = 1;
                }
                // On the edge rows the loop starts at 1 and skips the forward step; for example,
                // side 0 on square 199 outside its sideCells tries only 200 and 198.
                for (int idx = onEdgeRank != 0 ? 1 : 0; idx <= dirEnd; idx++) {
                    to = current[3] + pawnSteps[sideToMove][idx];
                    if (board.cellInfo[to][0] == 0 && board.walkable[to]) {
                        current[2] = to;
                        addCandidate();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears current, records the opponent's slot-0 square in field 4, and adds captures of every
     * opposing piece except slot 0 before any quiet move, so captures lead moveList.
     */
    void generateAll() {
        for (int i = 0; i < 6; i++) {
            current[i] = 0;
        }
        moveCount = 0;
        current[4] = pieceList[otherSide][0][1];

        for (int i = 1; i <= pieceCount[otherSide]; i++) {
            if (pieceList[otherSide][i][0] != 0) {
                current[2] = pieceList[otherSide][i][1];
                generateFromPiece();
            }
        }

        for (int i = pieceCount[sideToMove]; i >= 0; i--) {
            if (pieceList[sideToMove][i][0] != 0) {
                current[3] = pieceList[sideToMove][i][1];
                generateMovesFor();
            }
        }
    }

    /**
     * depth is measured before the shift; after moves are regenerated, gameStatus becomes 1 with
     * no moves under attack, 3 with no moves otherwise, and 2 when attacked with moves. It becomes
     * 4, with the list emptied, when depth reaches 3, and that test also replaces phases 1 and 3.
     */
    void shiftHistory(int direction) {
        gameStatus = 0;
        int flag = 0;
        int depth = countRepetitions(false);
        int k;
        switch (direction) {
            case -1:
                // Direction -1 copies each column 0..99 one place higher and leaves column 0 as it
                // was.
                for (k = 100; k >= 1; k--) {
                    for (int t = 0; t < 6; t++) {
                        searchStack[t][k] = searchStack[t][k - 1];
                    }
                }
                break;
            case 1:
                // Direction 1 copies columns 1..100 one place lower and then zeroes column 0.
                for (k = 0; k <= 99; k++) {
                    for (int t = 0; t < 6; t++) {
                        searchStack[t][k] = searchStack[t][k + 1];
                    }
                }
                for (k = 0; k < 6; k++) {
                    searchStack[k][0] = 0;
                }
                break;
            default:
                break;
        }

        generateAll();
        boolean hasMoves = moveCount > 0;
        boolean attacked = isAttacked(otherSide, pieceList[sideToMove][0][1]);

        if (!hasMoves) {
            if (attacked) {
                flag = 1;
                gameStatus = 1;
            } else {
                gameStatus = 3;
            }
        }

        if (attacked && flag == 0) {
            gameStatus = 2;
        } else if (depth >= 3) {
            gameStatus = 4;
            moveCount = 0;
        }
    }

    /**
     * Forward applies the move before swapping sides; undo swaps back first, so applyMove restores
     * a capture with otherSide as the captured piece's side.
     */
    void doMove(int[] move, boolean undo) {
        if (undo) {
            switchSide(0);
            applyMove(move, undo);
            depthCounter--;
        } else {
            depthCounter++;
            applyMove(move, undo);
            switchSide(0);
        }
    }

    /**
     * Linear search by origin and destination; returns -1 when no row matches or the list is
     * empty.
     */
    int findMove(int from, int to) {
        if (moveCount > 0) {
            for (int k = 0; k < moveCount; k++) {
                if (moveList[k][3] == from && moveList[k][2] == to) {
                    return k;
                }
            }
            return -1;
        }
        return -1;
    }
}
