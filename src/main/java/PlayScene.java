/*
 * Composes a 111x92 picture off-screen and animates it as six vertical strips that slide in from
 * the right edge, wait for a key, then fly apart. onShow paints a variant-specific picture and
 * DigitFont numbers into images[0] and parks the strips at x 128. onResume is called each frame
 * before paint and advances the strips in PHASE_INTRO and PHASE_EXIT, and paint draws them. onShow
 * must run before paint, since drawSlots reads both slots and images.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayScene extends Screen {

    static final byte PHASE_INTRO = 1;
    static final byte PHASE_ACTIVE = 2;
    static final byte PHASE_EXIT = 3;
    static final int SLOT_Y = 19;
    static final byte SLOT_COUNT = 6;
    /**
     * Origins step by 21 and then 18, the strip widths used in drawSlots, so once all slots arrive
     * the strips join edge to edge and rebuild the 111-pixel picture between x 6 and x 117.
     */
    static final int[] SLOT_X = {6, 27, 45, 63, 81, 99};
    static final int[] SLOT_DELTAS = {-2, -1, 0, 0, 1, 2};
    static final int[] WAVE_DELTAS = {-3, -1, 1, 3, 1, -1, -3};
    byte pendingCommand;
    byte tick;
    GameScreen game;
    byte state;
    Mover[] slots;
    /**
     * Both are static and never assigned here: mode chooses where leaveScene goes, and variant
     * chooses the picture, the digit layout, the second label and whether GAME_B rebuilds the
     * scene.
     */
    static byte mode;
    static byte variant;
    /**
     * Shared by all instances: images[0] is the mutable composite cut into strips, and images[1]
     * only holds each loaded picture while it is copied in.
     */
    static Image[] images;

    PlayScene(GameScreen game) {
        this.game = game;
        onShow();
    }

    public void paint(Graphics g) {
        tick++;
        tick = (byte) (tick & 127);
        g.setClip(0, 0, 128, 128);
        g.drawImage(GameScreen.background, 0, 0, Graphics.LEFT | Graphics.TOP);

        switch (this.state) {
        case PHASE_INTRO:
        case PHASE_EXIT:
            drawSlots(g, false);
            break;
        case PHASE_ACTIVE:
            drawSlots(g, true);
            break;
        }
    }

    void leaveScene() {
        if (mode == 0) {
            this.game.changeState(GameScreen.STATE_TITLE);
        } else {
            this.game.changeState(GameScreen.STATE_MAIN);
        }
        pendingCommand = 0;
    }

    private void drawBackground(Graphics g) {
        g.setClip(0, 0, 128, 128);
        g.drawImage(GameScreen.background, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    private void drawSlots(Graphics g, boolean overlay) {
        // Strips outside 0 < x < 110 are skipped, such as those still parked at 128 or already
        // flown off-screen.
        if (slots[0].posX < 128 - 18 && (slots[0]).posX > 0) {
            g.setClip((slots[0]).posX, (slots[0]).posY, 21, 92);
            g.drawImage(images[0], (slots[0]).posX, (slots[0]).posY,
                    Graphics.LEFT | Graphics.TOP);
        }
        // Slot i shows picture columns from 21 + (i - 1) * 18 onward; for slot 5 that is columns
        // 93 to 110, the last 18 pixels of the 111-pixel picture.
        for (int i = 1; i < (slots.length); i++) {
            if ((slots[i]).posX < 128 - 18 && (slots[i]).posX > 0) {
                g.setClip((slots[i]).posX, (slots[i]).posY, 18, 92);
                // each further slot shows its own 18-pixel strip after the 21-pixel first one
                g.drawImage(images[0], (slots[i]).posX - 21 - (i - 1) * 18,
                        (slots[i]).posY, Graphics.LEFT | Graphics.TOP);
            }
        }
        GameScreen.drawCommand(g, (byte) 0, GameCanvas.SLOT_LEFT);
        if (variant == 1)
            GameScreen.drawCommand(g, (byte) 2, GameCanvas.SLOT_RIGHT);
    }

    public void onHide() {
        if (images != null)
            images = null;
        if (slots != null)
            slots = null;
    }

    public void onResume() {
        // PHASE_INTRO becomes PHASE_ACTIVE once the last slot arrives. In PHASE_EXIT, leaveScene
        // runs on the frame the middle slot arrives. State is then set to -1, so no branch runs
        // again and the state change is requested only once.
        switch (this.state) {
        case PHASE_INTRO:
            if (!advanceSlots())
                this.state = PHASE_ACTIVE;
            break;
        case PHASE_EXIT:
            if (!advanceWaveSlots()) {
                leaveScene();
                this.state = -1;
            }
            break;
        }
    }

    private boolean advanceSlots() {
        // framesFor(150) is 150 / 66 = 2 at the default frame delay, so slot k starts on tick 2k.
        // Slots 0 to 5 start on ticks 0, 2, 4, 6, 8 and 10, and later ticks give k >= 6 and start
        // nothing.
        int k = tick / GameScreen.framesFor(150);
        if (k < slots.length) {
            this.slots[k].startMoving();
        }
        for (int i = 0; i < (slots.length); i++) {
            (this.slots[i]).stepX();

            if (this.slots[i].isAtTarget(true, false)) {
                this.slots[i].snapToTarget();
            }
        }

        // The last slot is started last, so this returns true, keeping PHASE_INTRO, until that
        // slot reports arrival.
        return (!this.slots[(this.slots.length - 1)].isAtTarget(true, false));
    }

    private boolean advanceWaveSlots() {
        for (int i = 0; i < slots.length; i++) {
            (slots[i]).stepX();
        }
        int k = (slots.length) / 2;

        // 将this.slots[k]是否到达了目标地点
        // true 表示已经到了目标地点，false 表示还没有到达目标地点
        return (!slots[k].isAtTarget(true, false));
    }

    public void onShow() {
        this.tick = 0;
        this.pendingCommand = 0;
        if (images == null) {
            images = new Image[2];
            images[0] = Image.createImage(111, 92);
        }
        try {
            if (variant == 0)
                images[1] = Image.createImage("/2.png");
            else
                images[1] = Image.createImage("/3.png");
            Graphics gc = images[0].getGraphics();
            gc.drawImage(images[1], 0, 0, Graphics.LEFT | Graphics.TOP);
            if (variant == 0) {
                images[1] = null;
                images[1] = Image.createImage("/font2.png");
                gc.setClip(23, 51, 14, 32);
                // The 14x32 clip shows one cell of font2.png, chosen by shifting the image left by
                // (9 - phase) * 14; phase 7 draws at 23 - 28 = -5, exposing the third
                // cell.
                gc.drawImage(images[1], 23 - (9 - game.storage.state.phase) * 14, 51, Graphics.LEFT | Graphics.TOP);
                // DigitFont now draws into the composite; GameCanvas.drawScene points it back at
                // the screen graphics every frame.
                DigitFont.setGraphics(gc);

                images[1] = null; // release memory
                images[1] = Image.createImage("/font3.png");
                gc.setClip(41, 51, 14, 32);
                gc.drawImage(images[1], 41 - ChessScreen.resultKind * 14, 51, Graphics.LEFT | Graphics.TOP);

                DigitFont.instance.drawNumber(ChessScreen.moveCount, 62, 51);

                DigitFont.instance.drawTextAt(ChessScreen.timeDigits, 80, 38);

                // The row index is difficulty - 1, so ChessScreen.difficulty must be at least 1
                // here.
                DigitFont.instance.drawNumber(ChessScreen.scoreTable[ChessScreen.difficulty - 1][ChessScreen.resultKind], 99, 51);
            } else {
                images[1] = null;
                images[1] = Image.createImage("/font2.png");
                gc.setClip(23, 49, 14, 32);
                gc.drawImage(images[1], 23 - (9 - game.storage.state.phase) * 14, 49, Graphics.LEFT | Graphics.TOP);
                DigitFont.setGraphics(gc);

                DigitFont.instance.drawNumber(game.storage.state.wins, 44, 56);
                DigitFont.instance.drawNumber(game.storage.state.losses, 62, 56);
                DigitFont.instance.drawNumber(game.storage.state.draws, 81, 56);
                // shift the score down for shorter numbers and back up for a sign
                int h = DigitFont.instance.charHeight;
                if (game.storage.state.score < 100)
                    h = 2 * h;
                if (game.storage.state.score < 0)
                    h = h - DigitFont.instance.charHeight;
                // With character height c, a score of 250 is drawn at y 35 + c and a score of 50
                // at 35 + 2c. A score of -5 is drawn at 35 + c, since the negative case takes one
                // c back.
                DigitFont.instance.drawNumber(game.storage.state.score, 99, 35 + h);
            }
            images[1] = null;
        } catch (IOException e) {
        }

        layoutSlots();
        try {
            Image background = Image.createImage("/bg.png");
            GameScreen.resetClip();
            game.tileBackground(background);
        } catch (IOException e) {
        }
        this.state = PHASE_INTRO;
    }

    void layoutSlots() {
        if (this.slots == null) {
            this.slots = new Mover[SLOT_COUNT];
        }
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] == null) {
                this.slots[i] = new Mover();
            }
            (this.slots[i]).velX = 0;
            (this.slots[i]).accelX = -4;
            (this.slots[i]).setPosition(128, SLOT_Y);
            (this.slots[i]).setTarget(SLOT_X[i], SLOT_Y);
        }

    }

    public void onKeyReleased(int key) {
        switch (this.state) {
        case PHASE_ACTIVE:
            switch (key) {
            // These are MIDP game actions passed on by GameCanvas.keyPressed.
            case Canvas.GAME_B:
                if (variant == 1) {
                    game.storage.state.reset();
                    onShow();
                }
                break;
            case Canvas.FIRE:
            case Canvas.GAME_A:
                launchSlots();
                break;
            }
            break;
        }
    }

    void launchSlots() {
        this.tick = 0;
        this.state = PHASE_EXIT;

        // Slots 0 to 2 get acceleration -3, -2, -1 and target x -300; slots 3 to 5 get 1, 2, 3 and
        // target 428, which is 300 past the right edge. The strips part from the middle with the
        // outer ones pushed hardest, and advanceWaveSlots then waits on slot 3.
        for (int i = 0; i < this.slots.length; i++) {
            if (i < (this.slots.length) / 2) {
                (this.slots[i]).accelX = (-(this.slots.length / 2 - i));
                (this.slots[i]).velX = SLOT_DELTAS[i];
                (this.slots[i]).setTarget(-300, (this.slots[i]).posY);
            } else {
                (this.slots[i]).accelX = (1 + i % (this.slots.length / 2));
                (this.slots[i]).velX = SLOT_DELTAS[i];
                (this.slots[i]).setTarget(300 + 128, (this.slots[i]).posY);
            }
            this.slots[i].startMoving();
        }

    }
}
