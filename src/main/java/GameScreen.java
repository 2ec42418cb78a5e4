/*
 * Main canvas that owns the scene objects and carries out state changes. release hides the
 * outgoing scene chosen by previousState and creates or reshows the scene for pending. It then
 * commits pending into state and clears frameCounter, previousState and pending. navigate turns a
 * menu choice into such a change. The constructor allocates a 128×128 background image and keeps
 * its Graphics in the static backgroundGraphics, which ChoiceScreen and tileBackground draw into.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主显示
 */
class GameScreen extends GameCanvas implements Runnable {
	static GameMiDlet midlet;


	public void paint(Graphics g) {
		// STATE_LOGO and STATE_LEVEL get the whole canvas cleared to white before the inherited
		// painting.
		if (state == STATE_LOGO || state == STATE_LEVEL) {
			g.setClip(0, 0, width, height);
			g.setColor(0xffffff);
			g.fillRect(0, 0, width, height);
		}
		super.paint(g);
	}

	void render(Graphics g) {
			String str = "请稍候...";
			g.setClip(0, 0, 128, 128);
			int width = g.getFont().charsWidth(str.toCharArray(), 0, str.length());
			int height = g.getFont().getHeight();
			// Text and box are both centred on (64, 71). For example, a 48-pixel-wide string
			// starts at x 40, inside a box 64 wide and two pixels taller than the font; the local
			// width and height shadow the fields.
			int textX = 64 - width / 2;
			int textY = 64 - height / 2 + 7;
			
			width = 64;
			height = height + 2;
			int x = 64 - width / 2;
			int y = 64 - height / 2 + 7;
			
			g.setColor(0xffffff);
			g.fillRoundRect(x, y, width, height, 4, 4);
			g.setColor(0x000000);
			g.drawString(str, textX, textY, Graphics.TOP | Graphics.LEFT);
	}

	public void showMessage(String s) {
	}

	public GameScreen(GameMiDlet midlet) {
		GameScreen.midlet = midlet;
		background = Image.createImage(128, 128);
		backgroundGraphics = background.getGraphics();
	}

	public static void resetClip() {
		// The null checks let these run before the static graphics exist.
		if (backgroundGraphics != null) {
			backgroundGraphics.setClip(0, 0, 128, 128);
		}
	}
	public static void resetOffscreenClip() {
		if (offscreenGraphics != null) {
			offscreenGraphics.setClip(0, 0, 128, 128);
		}
	}
	public void tileBackground(Image background) {
		backgroundGraphics.setClip(0, 0, 128, 128);
		// Tiles step by the tile's own size up to and including the buffer's width and height, so
		// partial tiles at the right and bottom edges still get drawn.
		for (int x = 0; x <= this.background.getWidth(); x += background.getWidth()) {
			for (int y = 0; y <= this.background.getHeight(); y += background.getHeight()) {
				backgroundGraphics.drawImage(background, x, y, Graphics.LEFT | Graphics.TOP);
			}
		}
	}
	
	public static void drawCentered(Graphics g, Image img) {
		// The centre is computed from the clip's width and height alone, measured from the origin.
		g.drawImage(img, g.getClipWidth() / 2 - img.getWidth() / 2, g.getClipHeight() / 2 - img.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
	}
	
	public void navigate(byte pressed) {
		switch (pressed) {
		case 0:
			changeState(STATE_MAIN);
			break;
		case 1:
			// Mode 0 makes ChoiceScreen leave to STATE_TITLE rather than to STATE_MAIN.
			ChoiceScreen.mode = 0;
			changeState(STATE_CHOICE);
			break;
		case 2:
			PlayScene.variant = 1;
			PlayScene.mode = 0;
			changeState(STATE_LEVEL);
			break;
		case 3:
			changeState(STATE_ABOUT);
			break;
		case 4:
			changeState(STATE_CLUB);
			storage.state.clubSeen = false;
			break;
		case 5: // 退出游戏，结束MIDlet的运行
			midlet.notifyDestroyed();
		}
	}
	/**
	 * 释放旧场景并切换到待切换的场景
	 */
	protected void release() {
		// 释放场景，回收内存
		switch (previousState) {
		case -1:
			break;
		case STATE_LOGO:
		case STATE_CLUB:
		case STATE_ABOUT:
			// These three states share splash. It is hidden only when the next state is outside that
			// group, so moving among them keeps it.
			if (pending != STATE_ABOUT && pending != STATE_LOGO && pending != STATE_CLUB) {
				splash.releaseImages();
			}
			break;
		default:
			if (scene != null) {
				scene.onHide();
			}
			break;
		}
		// 场景切换
		switch (pending) {
		case STATE_CHOICE:
			if (choiceScreen == null) {
				choiceScreen = new ChoiceScreen(this);
			} else {
				choiceScreen.onShow();
			}
			scene = choiceScreen;
			break;
		case STATE_LEVEL:
			if (levelScreen == null) {
				levelScreen = new PlayScene(this);
			} else {
				levelScreen.onShow();
			}
			scene = levelScreen;
			break;
		case STATE_MAIN:
			// Entering STATE_MAIN drops the other scene references so they can be collected; they
			// are rebuilt on next use.
			if (menuScreen != null) {
				menuScreen = null;
			}
			if (choiceScreen != null) {
				choiceScreen = null;
			}
			if (levelScreen != null) {
				levelScreen = null;
			}
			// mainScreen is built when missing and reset to state 0 when coming from STATE_TITLE;
			// from any other state it resumes where it was.
			if (previousState == STATE_TITLE || mainScreen == null) {
				if (mainScreen != null) {
					mainScreen.state = 0;
					mainScreen.onShow();
				} else  {
					mainScreen = new ChessScreen(this);
				}
			} else {
				mainScreen.onShow();
			}
			scene = mainScreen;
			break;
		case STATE_TITLE:
			if (menuScreen == null) {
				menuScreen = new TitleScene(this);
			} else {
				menuScreen.onShow();
			}
			scene = menuScreen;
			break;
		default:
			// Any other pending state has no scene and resumes menu instead.
			scene = null;
			splash.reset();
			break;
		}
		state = pending;
		frameCounter = 0;
		// Setting previousState and pending back to -1 marks the transition done; -1 also makes
		// the next release skip hiding.
		previousState = -1;
		pending = -1;
	}
	// 场景
	TitleScene menuScreen;
	/**
	 * Scenes are created lazily and reused; every scene except mainScreen is cleared on entering
	 * STATE_MAIN.
	 */
	ChessScreen mainScreen;
	ChoiceScreen choiceScreen;
	PlayScene levelScreen;
	// 状态
	static final byte STATE_MAIN = 10;
	static final byte STATE_CHOICE = 13;
	static final byte STATE_LEVEL = 14;
}
