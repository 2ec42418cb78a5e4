/*
 * Base class for screens, with empty hooks for showing, hiding, resuming, keys and commands;
 * subclasses must implement paint.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

abstract class Screen {
    void onShow() {
    }

    void onHide() {
    }

    void onResume() {
    }

    public abstract void paint(Graphics g);

    void onKeyReleased(int keyCode) {
    }

    void onKeyPressed(int keyCode) {
    }

    public void commandAction(Command c, Displayable d) {
    }
}
