/*
 * Entry point that stores the platform Display in a shared static, builds the single GameScreen in
 * its constructor, and makes that screen current each time startApp runs.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 主程序，建立显示，主界面，启动与结束
 */
public class GameMiDlet extends MIDlet {
	// 显示单例
	public static Display display;

	private GameScreen gameScreen;

	public GameMiDlet() {
		System.out.println(getAppProperty("MIDlet-Name") + " ver: " + getAppProperty("MIDlet-Version"));
		display = Display.getDisplay(this);
		gameScreen = new GameScreen(this);
	}

	public void startApp() {
		display.setCurrent(gameScreen);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

}
