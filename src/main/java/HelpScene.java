/*
 * Shows help.png as two pages on a black screen, with a blinking strip below each. DOWN and UP
 * switch pages, and FIRE or GAME_A return to the title. The image is loaded once and dropped in
 * onHide.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class HelpScene extends Screen {

    static final int PAGE_COUNT = 2;
    int page;
    Image[] images;
    GameScreen game;

    public HelpScene(GameScreen game) {
        this.game = game;
        onShow();
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, 128, 128);
        g.setColor(0x0);
        g.fillRect(0, 0, 128, 128);

        // Page 0 shows image rows 0 to 94 in the band y 5 to 99, centred horizontally on the image
        // width.
        if (page == 0) {
            g.setClip(0, 5, 128, 95);
            g.drawImage(images[0], (128 - images[0].getWidth()) / 2, 5,
                        Graphics.LEFT | Graphics.TOP);
            // frameCounter % 6 < 3 shows the strip on 3 frames of every 6; here it exposes image
            // rows 96 to 105 in y 109 to 118.
            if (GameScreen.frameCounter % 6 < 3) {
                g.setClip(0, 109, 128, 10);
                g.drawImage(images[0], (128 - images[0].getWidth()) / 2, 13,
                            Graphics.LEFT | Graphics.TOP);
            }
        } else {
            // The image is lifted by 107 pixels, showing rows 107 to 211 in y 5 to 109; the strip
            // below shows rows 212 to 221.
            g.setClip(0, 5, 128, 105);
            g.drawImage(images[0], (128 - images[0].getWidth()) / 2, -102,
                        Graphics.LEFT | Graphics.TOP);
            if (GameScreen.frameCounter % 6 < 3) {
                g.setClip(0, 109, 128, 10);
                g.drawImage(images[0], (128 - images[0].getWidth()) / 2, -103,
                            Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    public void onShow() {
        page = 0;
        if (images == null) {
            try {
                images = new Image[1];
                images[0] = Image.createImage("/help.png");
            } catch (IOException e) {
                System.out.println("load help image error!");
            }
        }
    }

    public void onHide() {
        if (images != null)
            images = null;
    }

    public void onKeyReleased(int key) {
        // These are MIDP game actions: DOWN and UP move between pages 0 and 1, clamped at
        // both ends.
        switch (key) {
        case Canvas.GAME_A:
        case Canvas.FIRE:
            this.game.changeState(GameScreen.STATE_TITLE);
            break;
        case Canvas.DOWN:
            page++;
            if (page > 1)
                page = 1;
            break;
        case Canvas.UP:
            page--;
            if (page < 0)
                page = 0;
            break;
        }
    }
}
