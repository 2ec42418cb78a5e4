/*
 * Runs the game loop and the screen state machine on a Nokia full-screen canvas. The thread
 * started at the end of the constructor loops forever. Each frame it calls release() whenever a
 * state change is pending, advances the current scene with onResume, repaints synchronously and
 * sleeps out the rest of a 66 ms frame. paint centres a 128x128 buffer, and drawScene draws the
 * splash states itself and leaves the other states to the scene; keys follow the same split. Static
 * helpers give frame-based timing, random numbers, tone playback and the blinking command labels.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class GameCanvas extends FullCanvas implements Runnable {

    static final int BUFFER_WIDTH = 128;
    static final int BUFFER_HEIGHT = 128;
    static final boolean SOUND_ENABLED_DEFAULT = true;
    /**
     * framesFor divides by this, so millisecond durations become whole frames rounded down; for
     * example, 150 ms gives 2.
     */
    static int frameDelay = 66;// ms per frame, about 15 fps
    static int framesPerSecond = 1000 / frameDelay;
    static final byte STATE_WAIT = 0;
    static final byte STATE_LOGO = 1;
    static final byte STATE_CLUB = 2;
    static final byte STATE_HELP = 3;
    static final byte STATE_ABOUT = 4;
    static final byte STATE_TITLE = 5;
    static final byte COMMAND_WIDTH = 26;
    static final byte COMMAND_HEIGHT = 11;
    static final int COMMAND_X_LEFT = 0;
    static final int COMMAND_Y = 117;
    /**
     * 102 + COMMAND_WIDTH 26 = 128 and 117 + COMMAND_HEIGHT 11 = 128, so the two labels fill the
     * bottom-left and bottom-right corners of the buffer.
     */
    static final int COMMAND_X_RIGHT = 102;
    static final int COMMAND_Y_ALT = COMMAND_Y;
    static final byte SLOT_LEFT = 0;
    static final byte SLOT_RIGHT = 1;
    static final byte SLOT_FIRST = SLOT_LEFT;
    static final byte SLOT_SECOND = SLOT_LEFT + 2;
    static Image commandImage;
    static Thread gameThread;
    static SplashScreen splash;
    static Image offscreen;
    static Image background;
    static Graphics offscreenGraphics;
    static Graphics backgroundGraphics;
    protected byte previousState;
    /**
     * -1 means nothing is pending; changeState sets this field and run() checks it at the top of
     * each frame.
     */
    protected byte pending;
    protected byte state;
    /**
     * Masked in run() to stay non-negative after overflow, so the % 30 and % 6 blink tests always
     * give 0 or more.
     */
    static int frameCounter;
    /**
     * One field serves a whole iteration of run(): it holds the start time, then the elapsed time,
     * then the wait time.
     */
    private long frameStart;
    protected int width = getWidth();
    protected int height = getHeight();
    protected GameStorage storage;
    protected Screen scene;
    static Random random;

    /* center the 128x128 buffer on the screen */
    protected byte offsetX = (byte) ((width - GameCanvas.BUFFER_WIDTH) / 2);
    /**
     * On a 176-pixel wide screen this is (176 - 128) / 2 = 24; a screen narrower than 128 gives a
     * negative offset.
     */
    protected byte offsetY = (byte) ((height - GameCanvas.BUFFER_HEIGHT) / 2);
    //
    static byte SOUND_TITLE = 0;
    static byte SOUND_MOVE = 1;
    static byte SOUND_SELECT = 2;
    static byte SOUND_PLAY = 2;
    static byte SOUND_LOOP = 3;
    static final byte[][] soundData =
    {{0x02, 0x4A, 0x3A, 0x40, 4, 0, 0x59, 0x1C, 85, -124, -40, 69, -120, 0x34, -62,
          -84, 0x30, -124, -107, 97, 54, 17, 98, 13, 0x30, -85, 0xC, 0x21, 0x25, 88,
          0x4d, -124, 88, -125, 76, 48, -61, 76, 73, 22, 17, 65, 54, 17, 98, 13, 48,
          -46, 12, 33, 0x24, 88, 0x4d, -124, 88, 69, 8, 52, -124, -107, 97, 54, 17,
          96, 0},
            {0x02, 0x4A, 0x3A, 0x40, 4, 0, 13, 0x24, -125, 112, 39, 4, -107, -128, 0},
            {0x02, 0x4A, 0x3A, 0x40, 4, 0, 13, 0x24, 110, 10, 39, 4, 26, -128, 0},
            {0x02, 0x4A, 0x3A, 0x40, 4, 0, 85, 22, 78, 4, -32, 78, 5, 0x60, -125, 76,
             73, 22, 19, 33, 56, 19, -127, 56, 22, -127, 88, 19, 97, 24, 19, 33, 24,
             19, -127, 24, 32, -28, 13, 52, -60, 11, 0x40, -60, 18, 0x46, 8, 57, 3,
             0x48, 0x35, 4, -109, -127, 56, 19, -127, 54, 32, -44, 14, 0x40, -63, 0,
             0}};
    //
    static boolean soundEnabled = true;
    /**
     * Tracks which tone the shared Sound holds, so playSound only calls init when a different tone
     * is asked for.
     */
    static byte currentSound = SOUND_TITLE;
    static Sound sound = new Sound(soundData[currentSound], Sound.FORMAT_TONE);

    public void run() {
        while (true) {
            this.frameStart = System.currentTimeMillis();
            frameCounter++;
            frameCounter = frameCounter & 0x7FFFFFFF;
            // The constructor leaves STATE_LOGO pending, so the first frame already calls
            // release().
            if (this.pending != -1)
                release();
            if (this.scene != null) {
                this.scene.onResume();
            }
            repaint(0, 0, this.width, this.height);//Paint the specified rectangular area of the canvas in (0,0) the canvas coordinate system. Repaint putting paint method's dispatch into eventQueue!!!
            serviceRepaints(); // to fulfill the wating queue

            this.frameStart = (System.currentTimeMillis() - this.frameStart);
            // A 20 ms frame waits 46 ms, and a frame of 66 ms or more waits 10 ms. The wait is
            // never 0, which Object.wait treats as no timeout.
            if (this.frameStart < frameDelay) {
                this.frameStart = (frameDelay - this.frameStart);
            } else
                this.frameStart = 10;
            try {
                synchronized (this) {
                    wait(this.frameStart);
                }
            } catch (InterruptedException e) {
            }
        }// endless while
    }

    public void paint(Graphics g) {
        // With platform double buffering, the scene is drawn straight to the screen, shifted by
        // the offset. Otherwise it goes to the offscreen image, which the constructor creates only
        // in that case, and that image is copied at the offset.
        if (isDoubleBuffered()) {
            g.translate(this.offsetX, this.offsetY);
            drawScene(g);
            g.translate(-this.offsetX, -this.offsetY);
        } else {
            drawScene(offscreenGraphics);
            g.drawImage(offscreen, this.offsetX, this.offsetY, Graphics.LEFT | Graphics.TOP);
        }
    }

    private void drawScene(Graphics g) {
        // Resets DigitFont to this frame's graphics, undoing redirections such as PlayScene.onShow
        // drawing into its composite.
        DigitFont.setGraphics(g);

        // 根据gameCanvas当前状态渲染
        switch (this.state) {
        case GameCanvas.STATE_WAIT:
            render(g);
            break;
        case GameCanvas.STATE_LOGO:
            if (!splash.drawFrame(g, SplashScreen.MODE_LOGO))
                changeState(GameCanvas.STATE_CLUB);
            break;
        case GameCanvas.STATE_CLUB:
            if (!this.storage.getState().clubSeen) {
                splash.drawFrame(g, SplashScreen.MODE_CLUB);
                drawCommand(g, (byte) 0, SLOT_LEFT);
            } else
                returnToTitle();
            break;
        case GameCanvas.STATE_ABOUT:
            splash.drawFrame(g, SplashScreen.MODE_ABOUT);
            drawCommand(g, (byte) 0, SLOT_LEFT);
            break;
        // STATE_HELP, STATE_TITLE and any other value are drawn by the scene, which must then be
        // non-null.
        default:
            this.scene.paint(g);
            break;
        }
    }

    private void returnToTitle() {
        if (state != GameCanvas.STATE_TITLE)
            changeState(GameCanvas.STATE_TITLE);
    }

    abstract void render(Graphics paramGraphics);

    /**
     * keyPressed also sends STATE_LOGO here, but only STATE_CLUB and STATE_ABOUT react. In
     * STATE_CLUB, FIRE or GAME_A marks the club page seen and saves that before the title is
     * requested; drawScene also sends a seen club page on to the title.
     */
    void handleAction(int action) {
        if (this.state == GameCanvas.STATE_CLUB
            || this.state == GameCanvas.STATE_ABOUT)
            switch (action) {
            case UP:
                splash.previousPage();
                break;
            case DOWN:
                splash.nextPage();
                break;
            case FIRE:
            case GAME_A:
                if (this.state == GameCanvas.STATE_CLUB) {
                    this.storage.state.clubSeen = true;
                    this.storage.save();
                }
                returnToTitle();
                break;
            }
    }

    public static int framesFor(int time) {
        return time / frameDelay;
    }

    protected GameCanvas() {
        // 初始化当前的状态
        this.state = STATE_WAIT;
        // 上一状态没有
        this.previousState = -1;
        // 重置下一个状态
        this.pending = STATE_LOGO;
        // 将需要的对象实例化
        random = new Random();
        random.setSeed(System.currentTimeMillis());

        //command image
        try {
            commandImage = Image.createImage("/command.png");
        } catch (IOException e) {
        }
        if (!isDoubleBuffered()) {
            offscreen = Image.createImage(128, 128);
            offscreenGraphics = offscreen.getGraphics();
        }
        DigitFont.init();
        this.storage = GameStorage.getInstance();
        splash = SplashScreen.getInstance();
        gameThread = new Thread(this);
        // Started last, so the storage, menu, DigitFont and offscreen buffer exist before run()
        // first touches them.
        gameThread.start();
    }

    public void changeState(byte state) {
        // Only queues the change; meanwhile state is STATE_WAIT, which ignores keys and draws
        // through render.
        this.previousState = this.state;
        this.pending = state;
        this.state = STATE_WAIT;
    }

    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        switch (this.state) {
        case GameCanvas.STATE_LOGO:
        case GameCanvas.STATE_CLUB:
        case GameCanvas.STATE_ABOUT:
            handleAction(action);
            break;
        case GameCanvas.STATE_WAIT:
            break;
        default:
            if (this.scene != null)
                this.scene.onKeyReleased(action);
            break;
        }
    }

    abstract void release();

    public static int randomInt(int max) {
        // Masking keeps 23 non-negative bits before the modulo, giving 0 to max - 1; max must be
        // positive.
        return ((random.nextInt() & 0x7FFFFF) % max);
    }

    // ------------- sound operator ----------
    static void setSoundEnabled(boolean enable) {
        soundEnabled = enable;
        // Disabling drops the Sound object, which makes playSound skip; enabling rebuilds it with
        // the title tone.
        if (!soundEnabled) {
            if (sound != null)
                sound.stop();
            sound = null;
        } else if (sound == null) {
            sound = new Sound(soundData[SOUND_TITLE], Sound.FORMAT_TONE);
            currentSound = SOUND_TITLE;
        }
    }

    public static void playSound(byte soundIndex, int volume) {
        if (sound != null && soundEnabled && soundIndex < soundData.length) {
            if (soundIndex != currentSound) {
                sound.init(soundData[soundIndex], Sound.FORMAT_TONE);
                currentSound = soundIndex;
            }
            sound.play(volume);
        }
    }

    //  --------------- command operator ---------------------------------
    public static void drawCommand(Graphics g, byte index, byte position)
    {
        int x = COMMAND_X_LEFT;
        int y = COMMAND_Y;
        // Any position other than SLOT_FIRST uses the right corner, so the SLOT_RIGHT label in
        // PlayScene appears bottom right.
        if (position == SLOT_FIRST) {
            x = COMMAND_X_LEFT;
            y = COMMAND_Y;
        } else {
            x = COMMAND_X_RIGHT;
            y = COMMAND_Y_ALT;
        }

        // blink: visible for half of every 30 frames
        if (frameCounter % 30 < 15) {
            // At 66 ms per frame, one blink cycle of 30 frames lasts about 2 s.
            g.setClip(x, y, COMMAND_WIDTH, COMMAND_HEIGHT);
            // the command labels are stacked 10 pixels apart in the image
            g.drawImage(commandImage, x, y - 10 * index, Graphics.LEFT | Graphics.TOP);
        }
    }

    public int getGameAction(int keyCode) {
        // Negative codes and the keypad digits KEY_NUM1 to KEY_NUM8 both map to
        // actions, so either gives the same input; other codes fall back to the canvas default.
        switch (keyCode) {
        case -10:
        case KEY_NUM5:
            return FIRE;
        case -7:
        case KEY_NUM3:
            return GAME_B;
        case -6:
        case KEY_NUM1:
            return GAME_A;
        case -4:
        case KEY_NUM6:
            return RIGHT;
        case -3:
        case KEY_NUM4:
            return LEFT;
        case -2:
        case KEY_NUM8:
            return DOWN;
        case -1:
        case KEY_NUM2:
            return UP;
        default:
            return super.getGameAction(keyCode);
        }
    }

}
