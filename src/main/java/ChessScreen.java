/*
 * Runs the chess game screen: the board with its pieces, a square cursor, a five-entry menu row
 * and a two-option side menu, all driven by the byte field state. Key releases go through
 * onKeyReleased to a handler for the current state, paint draws that state, and onResume advances
 * it on each call: it starts a new game from STATE_INIT, ticks the clock digits, and lets the
 * Searcher answer once the player's move has been painted. Player moves are copied into column 100
 * of engine.searchStack and applied by applyPending. recordResult scores the finished game, saves
 * storage and snapshots the board into an offscreen image.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen that draws the chess board and handles all chess interaction.
 */
class ChessScreen extends Screen {

    /** Current menu selection. */
    byte selection = -1;
    static final byte STATE_GAME_OVER = 6;
    static final byte STATE_SELECT_PIECE = 5;
    static final byte STATE_ANIMATING = 13;
    static final byte STATE_THINKING = 13;
    static final byte STATE_PAUSED = 15;
    static final byte[] spriteColumns = {0, 4, 0, 5, 1, 2, 3, 6};
    /**
     * State values read by paint, onKeyReleased and onResume; a state none of those switches lists
     * is simply ignored by them.
     */
    static final byte STATE_INIT = 0;
    static final byte STATE_PLAYER_TURN = 2;
    static final byte STATE_MENU_ROW = 3;
    static final byte STATE_RESULT = 4;
    static final byte STATE_SIDE_MENU = 5;

    static final byte STATE_FLASH = 8;

    static final byte RESULT_WIN = 0;
    static final byte RESULT_LOSS = 1;
    static final byte RESULT_DRAW = 2;

    /**
     * Starts at STATE_INIT, so the first onResume call builds a new game.
     */
    byte state = 0;
    /**
     * Index into whichever menu is showing: 0 to 4 in the menu row, 0 or 1 in the side menu.
     */
    byte cursor = 0;

    /**
     * Kind of the last recorded result, indexing the columns of scoreTable; initGame sets it to
     * -1.
     */
    static byte resultKind;
    /**
     * Count of player moves in the current game, reset by initGame.
     */
    static int moveCount = 0;
    /**
     * Four ASCII digit characters forming a counter; onResume increments the last one and
     * DigitFont carries it into the others.
     */
    static char[] timeDigits;

    /**
     * Indexed as scoreTable[difficulty - 1][kind]: one row per difficulty, and columns for
     * RESULT_WIN, RESULT_LOSS and RESULT_DRAW in that order.
     */
    static final int[][] scoreTable = {{3, -3, 1}, {6, -6, 1}, {9, -9, 1}};

    static final byte DIFFICULTY_EASY = 0;
    static final byte DIFFICULTY_MEDIUM = 1;
    static final byte DIFFICULTY_HARD = 2;

    /**
     * Set after a move is applied so that the next paint redraws the board; paint clears it, and
     * only then will onResume let the engine reply.
     */
    boolean busy;

    GameScreen game;
    /**
     * Offscreen 128x128 copy of the board made by snapshotBoard and shown while in
     * STATE_GAME_OVER.
     */
    Image boardImage;
    BoardLayout board;
    ChessSearch engine;
    Searcher controller;
    Choice[] choices;

    /**
     * Passed to board.resetBoard when a game is set up.
     */
    int level;
    int lastMove;
    static int difficulty;
    /**
     * True from the player's move until the engine's reply has been applied; while it is set,
     * onTouch ignores input.
     */
    boolean moveInProgress;

    Image[] sprites;

    /**
     * Cursor square on the board grid: the column wraps within 0 to 8 and the row within 0 to 9.
     */
    int cursorCol;
    int cursorRow;

    /**
     * Creates the clock buffer before onShow runs, then derives difficulty as mode + 1, so
     * the scoreTable row is mode itself.
     */
    public ChessScreen(GameScreen game) {
        super();

        this.game = game;

        timeDigits = new char[4];

        onShow();
        difficulty = game.storage.state.mode + 1;
    }

    /**
     * While in the player's turn, the board is only repainted when no move is pending or busy asks
     * for one redraw; this stops the board from being repainted while the engine is due to move.
     */
    public void paint(Graphics g) {
        switch (state) {
            case STATE_PLAYER_TURN:
                if (!moveInProgress || busy) {
                    drawBoard(g);
                    busy = false;
                }
                break;
            case STATE_MENU_ROW:
                drawMenuRow(g);
                GameScreen.drawCommand(g, (byte) 0, GameScreen.SLOT_RIGHT);
                break;

            case STATE_SIDE_MENU:
                drawSideMenu(g);
                GameScreen.drawCommand(g, (byte) 0, GameScreen.SLOT_RIGHT);
                break;
            
            // Shows the snapshot taken by snapshotBoard in place of live drawing, since
            // recordResult drops the engine and controller.
            case STATE_GAME_OVER:
                g.setClip(0, 0, 128, 128);
                g.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    /**
     * Draws the side menu over the board: the 18-pixel frame of sprites[5] picked by selection,
     * then the two options cut from sprites[6].
     */
    void drawSideMenu(Graphics g) {
        g.drawImage(GameScreen.background, 0, 0, Graphics.TOP | Graphics.LEFT);

        drawBoard(g);

        g.setClip(32, 18, 18, 92);
        g.drawImage(sprites[5], 32 - 18 * selection, 18, Graphics.TOP | Graphics.LEFT);

        // The option under the cursor is drawn only in the first four of every eight frames, so it
        // blinks while the other option stays visible.
        if (GameScreen.frameCounter % 8 < 4) {
            if (cursor == 0) {
                g.setClip(67, 18, 18, 30);
                g.drawImage(sprites[6], 67, 18, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(67, 80, 18, 30);
                // The clip begins at y 80 but the image is placed at y 50, so this shows the lower
                // 30-pixel half of the sprite.
                g.drawImage(sprites[6], 67, 50, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (cursor == 0) {
            g.setClip(67, 80, 18, 30);
            g.drawImage(sprites[6], 67, 50, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(67, 18, 18, 30);
            g.drawImage(sprites[6], 67, 18, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Draws the five-entry menu row, cutting the strip in sprites[4] into slots 18 pixels wide.
     */
    void drawMenuRow(Graphics g) {
        g.drawImage(GameScreen.background, 0, 0, Graphics.TOP | Graphics.LEFT);

        drawBoard(g);

        int dy = 0;

        for (int idx = 0; idx < 5; idx++) {
            if (idx != cursor) {
                dy = 0;
            } else {
                dy = -3;
            }

            g.setClip(21 + 18 * idx, 35 + dy, 18, 60);
            // The image is always placed at x 21 while the clip moves, so slot idx shows strip
            // pixels idx*18 to idx*18+17; the entry under the cursor is lifted by 3 pixels.
            g.drawImage(sprites[4], 21, 35 + dy, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the pieces and the arrow cursor, shifted right by -offsetX whenever offsetX is
     * negative; the translation is undone at the end so later drawing is not displaced.
     */
    void drawBoard(Graphics g) {
        g.setClip(0, 0, 128, 128);
        // An offscreen Graphics starts out blank, so it needs the background first; the front
        // buffer already holds it.
        if (g != GameScreen.backgroundGraphics) {
            g.drawImage(GameScreen.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        if (game.offsetX < 0) {
            g.translate(-game.offsetX, 0);
        }
        drawPieces(g);

        // The arrow's top-left works out to (cursorCol*13, cursorRow*13 - 1); for example, column
        // 3 and row 4 give (39, 51).
        g.setClip(6 + cursorCol * 13 - 6, 5 + cursorRow * 13 - 6,
                sprites[2].getWidth(), sprites[2].getHeight());
        g.drawImage(sprites[2],
                6 + cursorCol * 13 - 6, 5 + cursorRow * 13 - 6,
                Graphics.TOP | Graphics.LEFT);
        if (game.offsetX < 0) {
            g.translate(game.offsetX, 0);
        }
    }

    /**
     * Drops the references to the sprites, engine, board and controller; initGame calls it first
     * so that each game starts with new objects.
     */
    public void onHide() {
        if (sprites != null) {
            sprites = null;
        }
        if (engine != null) {
            engine = null;
        }
        if (board != null) {
            board = null;
        }

        if (controller != null) {
            controller = null;
        }
    }

    void releaseBoardImage() {
        if (boardImage != null) {
            boardImage = null;
        }
    }

    /**
     * Draws /table.png straight into the front buffer with the same offsetX shift used by
     * drawBoard; if loading fails, nothing is drawn.
     */
    public void loadTableImage() {
        try {
            Image table = Image.createImage("/table.png");
            GameScreen.resetClip();

            if (game.offsetX < 0) {
                GameScreen.backgroundGraphics.translate(-game.offsetX, 0);
            }
            GameScreen.backgroundGraphics.drawImage(
                    table, 0, 0, Graphics.TOP | Graphics.LEFT);

            if (game.offsetX < 0) {
                GameScreen.backgroundGraphics.translate(game.offsetX, 0);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Sends a key release to the handler for the current state; keys in any other state are
     * dropped.
     */
    public void onKeyReleased(int keyCode) {
        switch (state) {
            case ChessScreen.STATE_PLAYER_TURN:
                handleCursorKey(keyCode);
                break;
            case ChessScreen.STATE_MENU_ROW:
                handleMenuRowKey(keyCode);
                break;
            case ChessScreen.STATE_RESULT:
                resetState(keyCode);
                break;
            case ChessScreen.STATE_SIDE_MENU:
                handleSideKey(keyCode);
                break;
            case ChessScreen.STATE_GAME_OVER:
                handleBackKey(keyCode);
                break;
        }
    }

    /**
     * Up and down pick the top option (0) or the bottom option (1); fire or GAME_B confirms.
     */
    void handleSideKey(int keyCode) {
        switch (keyCode) {
            case Canvas.UP:
                cursor = 0;
                GameScreen.playSound(GameScreen.SOUND_MOVE, 1);
                break;
            case Canvas.DOWN:
                cursor = 1;
                GameScreen.playSound(GameScreen.SOUND_MOVE, 1);
                break;
            case Canvas.FIRE:
            case Canvas.GAME_B:
                GameScreen.playSound(GameScreen.SOUND_SELECT, 1);
                confirmSelection();
                break;
        }
    }

    /**
     * Left and right move through the five menu entries, wrapping at both ends: left from 0 goes
     * to 4.
     */
    void handleMenuRowKey(int keyCode) {
        switch (keyCode) {
            case Canvas.LEFT:
                cursor--;

                if (cursor < 0) {
                    cursor = 4;
                }

                GameScreen.playSound(GameScreen.SOUND_MOVE, 1);
                break;
            case Canvas.RIGHT:
                cursor++;

                if (cursor > 4) {
                    cursor = 0;
                }

                GameScreen.playSound(GameScreen.SOUND_MOVE, 1);
                break;
            case Canvas.FIRE:
            case Canvas.GAME_B:
                GameScreen.playSound(GameScreen.SOUND_SELECT, 1);
                processAction();
                break;
        }
    }

    /**
     * The key is ignored; any release leaves the result and goes back to STATE_INIT, so the next
     * onResume starts a new game.
     */
    void resetState(int keyCode) {
        state = STATE_INIT;
    }

    /**
     * Closes a game: it snapshots the board, updates the counter for the kind, adds the score and
     * saves. For example, difficulty 2 with RESULT_WIN adds scoreTable[1][0] = 6, while RESULT_DRAW
     * always adds 1.
     */
    void recordResult(byte kind) {
        GameScreen.frameCounter = 0;
        // This must come before the state changes, because the STATE_GAME_OVER paint shows only
        // the image made here.
        snapshotBoard();
        resultKind = kind;

        if (kind == RESULT_DRAW) {
            game.storage.state.draws++;
        } else if (kind == RESULT_LOSS) {
            game.storage.state.losses++;
        }

        if (kind == RESULT_WIN) {
            game.storage.state.wins++;
        }

        state = STATE_RESULT;

        GameScreen.playSound(GameScreen.SOUND_MOVE, 1);
        game.storage.state.score += scoreTable[difficulty - 1][kind];
        game.storage.state.expandIfNeeded();
        game.storage.save();
    }

    /**
     * Handles the side-menu choice. The bottom option goes back to play; the top option acts on
     * the selection that startSelection set.
     */
    void confirmSelection() {

        // Reseeds frameCounter with a random value. recordResult then resets it to 0, and onResume
        // compares frameCounter against another random value before leaving STATE_RESULT.
        GameScreen.frameCounter = GameScreen.randomInt(10000);
        if (cursor == 0) {
            switch (selection) {
                case 0:
                    game.changeState(GameScreen.STATE_TITLE);
                    state = STATE_PLAYER_TURN;
                    return;
                case 1:
                    recordResult(RESULT_DRAW);
                    break;
                case 2:
                    recordResult(RESULT_LOSS);
                    break;
                default:
            }

            state = STATE_RESULT;
        } else {
            state = STATE_PLAYER_TURN;
        }
    }

    /**
     * Acts on the menu entry chosen: 0 resumes play, 2 takes back the last move, and 1, 3 and 4
     * open the side menu with selection 2, 1 and 0.
     */
    void processAction() {
        switch (cursor) {
            case 0:
                state = STATE_PLAYER_TURN;
                break;
            case 1:
                startSelection((byte) 2);
                break;
            case 2://Undo
                // Column 99 of searchStack holds the move to take back; a zero in its first row
                // means there is none.
                if (engine.searchStack[0][99] == 0) {
                    break;
                }

                int[] move = new int[6];

                for (int idx = 0; idx < move.length; idx++) {
                    move[idx] = engine.searchStack[idx][99];
                }

                // Undoes the stored move with the undo flag set and steps the history back by one.
                engine.doMove(move, true);
                engine.shiftHistory(-1);

                applyPending(true);

                busy = true;

                GameScreen.playSound(GameScreen.SOUND_PLAY, 1);

                // Clears the pending-move column and the selection so that no stale move or
                // highlight stays after the undo.
                for (int idx = 0; idx < 6; idx++) {
                    engine.searchStack[idx][100] = 0;
                }
                board.selected = -1;
                state = STATE_PLAYER_TURN;
                break;
            case 3:
                startSelection((byte) 1);
                break;
            case 4:
                startSelection((byte) 0);
                break;
        }
    }

    /**
     * Opens the side menu with the cursor on the bottom option.
     */
    void startSelection(byte selection) {
        this.selection = selection;
        state = STATE_SIDE_MENU;
        cursor = 1;
    }

    /**
     * Only GAME_A, GAME_B and fire leave this state; any other key does nothing.
     */
    void handleBackKey(int keyCode) {
        if (keyCode == Canvas.GAME_B || keyCode == Canvas.GAME_A || keyCode == Canvas.FIRE) {
            state = STATE_INIT;
        }
    }

    /**
     * Moves the board cursor with wrap-around; fire or GAME_A acts on the square under it, and
     * GAME_B opens the menu row.
     */
    void handleCursorKey(int keyCode) {
        switch (keyCode) {
            case Canvas.UP:
                cursorRow--;

                if (cursorRow < 0) {
                    cursorRow = 9;
                }
                break;

            case Canvas.DOWN:
                cursorRow++;

                if (cursorRow > 9) {
                    cursorRow = 0;
                }
                break;

            case Canvas.LEFT:
                cursorCol--;

                if (cursorCol < 0) {
                    cursorCol = 8;
                }
                break;
            case Canvas.RIGHT:
                cursorCol++;

                if (cursorCol > 8) {
                    cursorCol = 0;
                }
                break;

            case Canvas.FIRE:
            case Canvas.GAME_A:
                onTouch(cursorCol, cursorRow);
                break;
            case Canvas.GAME_B:
                openMenuRow();
                break;
        }
    }

    /**
     * Opens the menu row with its first entry chosen.
     */
    void openMenuRow() {
        state = STATE_MENU_ROW;
        cursor = 0;
    }

    /**
     * Releases the engine and controller, then renders the board once into boardImage, creating
     * that image only if it does not exist yet.
     */
    void snapshotBoard() {

        if (engine != null) {
            engine = null;
        }

        if (controller != null) {
            controller = null;
        }

        if (boardImage == null) {
            boardImage = Image.createImage(128, 128);
        }

        drawBoard(boardImage.getGraphics());
    }

    /**
     * Builds a new game: it releases the old objects, clears the clock to "0000", loads the
     * sprites, places the cursor at column 3 and row 4, and draws the table. It then creates a
     * board that the search and the Searcher share, and resets it for level before newGame.
     */
    public void initGame() {
        onHide();
        releaseBoardImage();

        timeDigits[0] = '0';
        timeDigits[1] = '0';
        timeDigits[2] = '0';
        timeDigits[3] = '0';

        if (sprites == null) {
            sprites = new Image[8];

            try {
                sprites[1] = Image.createImage("/chess.png");
                sprites[2] = Image.createImage("/arrow.png");
                sprites[5] = Image.createImage("/5.png");
                sprites[4] = Image.createImage("/4a.png");
                sprites[6] = Image.createImage("/5b.png");
            } catch (IOException ioe) {
            }
        }
        cursorCol = 3;
        cursorRow = 4;

        moveInProgress = false;

        loadTableImage();

        board = new BoardLayout();
        engine = new ChessSearch(board);
        controller = new Searcher(this, engine, board);

        board.resetBoard(level);
        engine.newGame();

        resultKind = -1;
        difficulty = game.storage.state.mode + 1;
        moveCount = 0;
    }

    /**
     * Advances the current state on each call.
     */
    public void onResume() {
        switch (state) {
            case STATE_INIT:
                initGame();
                state = STATE_PLAYER_TURN;
                break;

            case STATE_PLAYER_TURN:
                // The last clock digit goes up once every framesPerSecond frames; normalizeDigits
                // then carries the overflow, so "0009" becomes "0010".
                if (GameScreen.frameCounter % GameScreen.framesPerSecond == 0) {
                    timeDigits[3]++;
                    DigitFont.normalizeDigits(timeDigits);
                }

                // The engine replies only after paint has drawn the player's move and cleared
                // busy, and only while gameStatus is 0 or 2.
                if (!busy && moveInProgress) {
                    if (engine.gameStatus == 0 || 
                            engine.gameStatus == 2) {
                        if (board.selected != -1) {
                            board.selected = -1;
                        }

                        controller.think(difficulty);
                        // Plays the move the Searcher left in column 100; if gameStatus then
                        // becomes 1 or 3, the game is recorded as RESULT_LOSS.
                        applyPending(false);

                        if (engine.gameStatus == 1
                                || engine.gameStatus == 3) {
                            recordResult(RESULT_LOSS);
                        }
                        GameScreen.playSound(GameScreen.SOUND_PLAY, 1);
                        busy = true;
                        moveInProgress = false;
                    }

                }
                break;

            case STATE_RESULT:
                // Waits a random number of frames before switching the game state and moving on to
                // the snapshot state.
                if (GameScreen.frameCounter > GameScreen.randomInt(1000)) {
                    PlayScene.mode = 1;
                    PlayScene.variant = 0;
                    game.changeState(GameScreen.STATE_LEVEL);
                    state = STATE_GAME_OVER;
                }
                break;
        }
    }

    /**
     * Handles a press on grid cell (x, y). It returns false if a reply is still pending or the
     * cell is not on the board, and true otherwise.
     */
    public boolean onTouch(int x, int y) {
        if (moveInProgress) {
            return false;
        }

        int square = board.toIndex(x, y);

        if (square == -1) {
            return false;
        }
        // A press on an empty cell with nothing selected opens the menu row. A press on a piece of
        // the side to move selects it, and a second press on the same piece deselects it.
        if (board.selected == -1 && board.cellInfo[square][0] <= 0) {
            openMenuRow();
        } else if (board.selected == -1) {
            if (board.cellInfo[square][1] == engine.sideToMove && board.cellInfo[square][0] > 0) {
                board.selected = square;
            }
        } else if (board.cellInfo[square][1] == engine.sideToMove
                && board.cellInfo[square][0] > 0) {
            if (square != board.selected) {
                board.selected = square;
            } else {
                board.selected = -1;
            }
        } else {
            // Any other target is taken as a move from the selected square. If findMove gives -1,
            // the selection is kept and nothing happens.
            int target = engine.findMove(board.selected, square);

            if (target != -1) {
                board.selected = -1;

                for (int idx = 0; idx < 6; idx++) {
                    engine.searchStack[idx][100] = engine.moveList[target][idx];
                }
            } else {
                return true;
            }

            // Applies the move copied into column 100. If gameStatus is then 1 or 3, the game is
            // recorded as RESULT_WIN; either way, moveInProgress lets onResume run the engine's
            // reply.
            applyPending(false);

            if (engine.gameStatus == 1
                    || engine.gameStatus == 3) {
                recordResult(RESULT_WIN);
            }
            busy = true;
            GameScreen.playSound(GameScreen.SOUND_PLAY, 1);
            moveInProgress = true;
            moveCount++;
            return true;
        }
        return true;
    }

    /**
     * Without the undo flag, it plays the six-value move held in column 100 of searchStack and
     * steps the history forward by one; with it, it takes back the move held in column 99 and
     * steps the history back by one.
     */
    void applyPending(boolean undo) {

        if (!undo) {
            int[] move = new int[6];

            for (int idx = 0; idx < move.length; idx++) {
                move[idx] = engine.searchStack[idx][100];
            }

            engine.doMove(move, false);
            engine.shiftHistory(1);
            return;
        }

        int[] move = new int[6];

        for (int idx = 0; idx < move.length; idx++) {
            move[idx] = engine.searchStack[idx][99];
        }

        engine.doMove(move, true);
        engine.shiftHistory(-1);
    }

    /**
     * Draws every walkable cell that holds a piece, meaning kind above 0.
     */
    void drawPieces(Graphics g) {
        for (int i = 0; i < board.cellInfo.length; i ++) {
            if (!board.walkable[i]) {
                continue;
            }

            if (board.cellInfo[i][0] > 0) {
                drawPiece(g, board.cellInfo[i][0], board.cellInfo[i][1], i);
            }
        }
    }

    /**
     * Draws one piece from sprites[1]: the sprite column comes from spriteColumns[kind] and the
     * sprite row from side, each 15 pixels high.
     */
    public void drawPiece(Graphics g, int kind, int side, int position) {
        // Index minus 51 holds the column in its low nibble and the row in its high nibble, and
        // rows run upward from py 117. For example, 51 gives (0, 117) and 0x45 + 51 gives (65,
        // 39).
        int px = 6 + ((position - 51) & 0x0f) * 13 - 6;
        int py = 123 - ((position - 51 & 0xf0) >> 4) * 13 - 6;

        // The selected piece is drawn only in the first five of every ten frames, so it blinks;
        // all other pieces are always drawn.
        if (position == board.selected && GameScreen.frameCounter % 10 < 5
                || position != board.selected) {

            // Pieces in the lower half, where py is above 64, are raised by 3 pixels; the clip and
            // the sheet offset move together.
            g.setClip(px, py - (py > 64 ? 3 : 0), 13, 15);

            g.drawImage(sprites[1], px - 13 * spriteColumns[kind],
                    py - side * 15 - (py > 64 ? 3 : 0),
                    Graphics.TOP | Graphics.LEFT);
        }
    }
}
