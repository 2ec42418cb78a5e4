/*
 * Test helper: starts the MIDlet once per test JVM in MicroEmulator's headless mode, presses the
 * phone's keys on the GameScreen and waits for the game thread to reach a state.
 */
import org.microemu.app.Headless;

class Phone {
    static final int FIRE = 53;
    static final int GAME_A = 49;
    static final int GAME_B = 51;
    static final int UP = 50;
    static final int DOWN = 56;
    static final int LEFT = 52;
    static final int RIGHT = 54;

    interface Condition {
        boolean met();
    }

    static GameScreen screen;

    static GameScreen start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMiDlet"});
        await(() -> GameMiDlet.display != null && GameMiDlet.display.getCurrent() instanceof GameScreen);
        screen = (GameScreen) GameMiDlet.display.getCurrent();
        return screen;
    }

    static void await(Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void press(int key) {
        screen.keyPressed(key);
    }

    /** Starts the MIDlet and confirms the first-run page. */
    static GameScreen title() {
        start();
        await(() -> screen.state == GameCanvas.STATE_CLUB);
        press(FIRE);
        return screen;
    }

    /** Waits for the title scene, skips its picture and waits until the menu takes keys. */
    static TitleScene menu() {
        await(() -> screen.state == GameCanvas.STATE_TITLE && screen.scene instanceof TitleScene);
        TitleScene title = (TitleScene) screen.scene;
        if (title.phase == TitleScene.PHASE_TITLE) {
            press(FIRE);
        }
        await(() -> title.phase == TitleScene.PHASE_MENU);
        return title;
    }

    /** Moves the title menu to entry and chooses it. */
    static void choose(int entry) {
        menu();
        for (int i = 0; i < entry; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** Waits for the game screen to set up a new game and returns it. */
    static ChessScreen game() {
        await(() -> screen.state == GameScreen.STATE_MAIN && screen.mainScreen != null
                && screen.mainScreen.state == ChessScreen.STATE_PLAYER_TURN
                && screen.mainScreen.engine != null);
        return screen.mainScreen;
    }

    /** Steps the board cursor to column col and row row. */
    static void moveCursor(ChessScreen chess, int col, int row) {
        while (chess.cursorCol != col) {
            press(chess.cursorCol < col ? RIGHT : LEFT);
        }
        while (chess.cursorRow != row) {
            press(chess.cursorRow < row ? DOWN : UP);
        }
    }

    /** Opens the menu row and chooses entry. */
    static void menuRow(ChessScreen chess, int entry) {
        press(GAME_B);
        for (int i = 0; i < entry; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }
}
