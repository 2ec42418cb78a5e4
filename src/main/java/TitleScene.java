/*
 * Shows the title picture, then a six-entry menu built from strips of one image. The constructor
 * parks the strips and paints title.png on the front buffer. After about three seconds, or on FIRE
 * or GAME_A, onShow loads the menu picture and the strips slide in one after another as in
 * PlayScene. In PHASE_MENU, LEFT and RIGHT move the raised selected strip, and FIRE or GAME_A
 * sends the strips apart before startGame passes the chosen index to the game.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleScene extends Screen {

    static final byte PHASE_TITLE = 0;
    static final byte PHASE_INTRO = 1;
    static final byte PHASE_MENU = 2;
    static final byte PHASE_LEAVE = 3;
    static final int SLOT_Y = 19;
    static final byte SLOT_COUNT = 6;
    /**
     * Origins step by exactly 19, the strip width in drawSlots, so the six strips tile the image
     * from x 6 to x 120.
     */
    static final int[] SLOT_X = {6, 25, 44, 63, 82, 101};
    static final int[] SLOT_DELTAS = {-2, -1, 0, 0, 1, 2};
    static final int[] WAVE_DELTAS = {-3, -1, 1, 3, 1, -1, -3};
    byte selected;
    byte tick;
    GameScreen game;
    byte phase;
    Mover[] slots;
    static Image[] images;

    TitleScene(GameScreen game) {
        this.game = game;
        layoutSlots();
        this.phase = PHASE_TITLE;
        try {
            Image title = Image.createImage("/title.png");
            // redraw backgroundGraphics
            GameScreen.resetClip();
            GameScreen.backgroundGraphics.drawImage(title, 0, 0, Graphics.LEFT | Graphics.TOP);
        } catch (IOException e) {
        }
        GameScreen.playSound(GameScreen.SOUND_TITLE,0);
    }

    public void paint(Graphics g) {
        tick++;
        tick = (byte) (tick & 127);
        g.setClip(0, 0, 128, 128);
        g.drawImage(GameScreen.background, 0, 0, Graphics.LEFT | Graphics.TOP);
        switch (this.phase) {
        case PHASE_TITLE:
            // framesFor(3000) is 3000 / 66 = 45, about three seconds. On tick 45, onShow starts
            // PHASE_INTRO; tick counts up from 0, so 45 is reached before the wrap at 127.
            if (tick < GameScreen.framesFor(3000))
                drawBackground(g);
            else
                onShow();
            break;
        case PHASE_INTRO:
        case PHASE_LEAVE:
            drawSlots(g, true);
            break;
        case PHASE_MENU:
            drawSlots(g, true);
            break;
        }
    }

    void startGame() {
        // The index goes to navigate unchanged and is then reset, so the menu reopens on entry 0.
        this.game.navigate(selected);
        selected = 0;
    }

    private void drawBackground(Graphics g) {
        g.setClip(0, 0, 128, 128);
        g.drawImage(GameScreen.background, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    private void drawSlots(Graphics g, boolean overlay) {
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i].posX < 128 - 18 && (this.slots[i]).posX > 0) {
                // Skipping the selected strip here keeps it from being drawn twice.
                if (i != selected) {
                    g.setClip((slots[i]).posX, (slots[i]).posY, 19, 90);
                    // Strip i shows columns i * 19 to i * 19 + 18 of images[1].
                    g.drawImage(images[1], (slots[i]).posX - i * 19,
                            (slots[i]).posY, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        // the selected slot is drawn last, raised by 4 pixels
        if (overlay) {
            // This draw has no on-screen x test, so the selected strip is drawn wherever its mover
            // is.
            g.setClip(this.slots[selected].posX, this.slots[selected].posY - 4,
                    19, 90);
            g.drawImage(images[1], this.slots[selected].posX - selected * 19,
                    this.slots[selected].posY - 4, Graphics.LEFT | Graphics.TOP);
        }
        GameScreen.drawCommand(g, (byte) 0, GameCanvas.SLOT_LEFT);
    }

    public void onHide() {
        if (images != null)
            images = null;
        if (slots != null)
            slots = null;
    }

    public void onResume() {
        switch (this.phase) {
        // Same per-frame driving as PlayScene: PHASE_INTRO becomes PHASE_MENU once the last strip
        // arrives. In PHASE_LEAVE, startGame runs once before phase -1 stops both branches.
        case PHASE_INTRO:
            if (!advanceSlots())
                this.phase = PHASE_MENU;
            break;
        case PHASE_LEAVE:
            if (!advanceWaveSlots()) {
                startGame();
                phase = -1;
            }
            break;
        }
    }

    private boolean advanceSlots() {
        int k = tick / GameScreen.framesFor(150);
        if (k < slots.length) {
            slots[k].startMoving();
        }
        for (int i = 0; i < (slots.length); i++) {
            (this.slots[i]).stepX();

            if (this.slots[i].isAtTarget(true, false)) {
                this.slots[i].snapToTarget();
            }
        }

        return (!this.slots[(this.slots.length - 1)].isAtTarget(true, false));
    }

    /**
     * Returns true while middle strip 3 is still short of its target; onResume acts on the first
     * false.
     */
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
        this.selected = 0;
        // Only images[1] is used, and the picture survives until onHide. A failed load leaves it
        // null and is only logged to the console.
        if (images == null) {
            try {
                images = new Image[2];
                images[1] = Image.createImage("/1a.png");
            } catch (IOException e) {
                System.out.println("load title image failed.");
            }
        }
        layoutSlots();
        try {
            Image background = Image.createImage("/bg.png");
            GameScreen.resetClip();
            game.tileBackground(background);
        } catch (IOException e) {
        }
        this.phase = PHASE_INTRO;
    }

    void layoutSlots() {
        if (this.slots == null) {
            this.slots = new Mover[SLOT_COUNT];
        }
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] == null) {
                this.slots[i] = new Mover();
            }
            this.slots[i].accelX = -4;
            this.slots[i].setPosition(128, SLOT_Y);
            this.slots[i].setTarget(SLOT_X[i], SLOT_Y);
        }

    }

    public void onKeyReleased(int key) {
        switch (this.phase) {
        case PHASE_TITLE:
            switch (key) {
            // Skips the rest of the timed title wait.
            case Canvas.FIRE:
            case Canvas.GAME_A:
                onShow();
            }
            break;
        case PHASE_MENU:
            switch (key) {
            // LEFT and RIGHT are MIDP game actions. Selection wraps: LEFT from 0 gives -1
            // and becomes 5, and RIGHT from 5 gives 6 and becomes 0. Keys during PHASE_INTRO and
            // PHASE_LEAVE are ignored.
            case Canvas.LEFT:
                selected--;
                if (selected < 0)
                    selected += SLOT_COUNT;
                GameScreen.playSound(GameScreen.SOUND_MOVE,1);
                break;
            case Canvas.RIGHT:
                selected++;
                if (selected >= SLOT_COUNT)
                    selected -= SLOT_COUNT;
                GameScreen.playSound(GameScreen.SOUND_MOVE,1);
                break;
            case Canvas.FIRE:
            case Canvas.GAME_A:
                GameScreen.playSound(GameScreen.SOUND_SELECT,1);
                launchSlots();
            }
            break;
        }
    }

    void launchSlots() {
        this.tick = 0;
        this.phase = PHASE_LEAVE;
        // Same split as PlayScene.launchSlots: strips 0 to 2 aim at x -300 with acceleration -3,
        // -2, -1, and strips 3 to 5 aim at 428 with 1, 2, 3.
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
