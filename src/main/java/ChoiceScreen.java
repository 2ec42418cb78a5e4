/*
 * Settings screen with two columns of options: three play choices and two sound choices, all cut
 * from one sprite strip. They are drawn over a background that onShow composes into the owner's
 * shared buffer. onShow must run before paint, because it loads the strip and redraws that buffer;
 * the constructor calls it once. Key releases move the focus and the selection. One key stores the
 * play and sound choices, saves, and leaves to a state picked by the static mode.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ChoiceScreen extends Screen {
	// 设置项数目
	static final int SLOT_COUNT = 2;

	Image[] images;
	// 上下文
	GameScreen owner;
	// 当前焦点
	byte focus;
	// 各设置项状态
	byte[] selected;
	// 模式
	static byte mode;

	public ChoiceScreen(GameScreen owner) {
		this.owner = owner;
		selected = new byte[SLOT_COUNT];
		selected[0] = owner.storage.state.mode;
		selected[1] = owner.storage.state.sound;
		onShow();
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, 128, 128);
		g.drawImage(owner.background, 0, 0, Graphics.LEFT | Graphics.TOP);
		
		// 玩法
		if (focus != 0 || focus == 0 && GameScreen.frameCounter % 8 < 4) {
			// The selected play option is cell selected[0] of the 18-pixel-wide strip, drawn at x
			// 37, which is 4 pixels left of the others. It is skipped while this column has focus
			// and frameCounter % 8 is 4 to 7, so it blinks.
			g.setClip(37, 8 + selected[0] * 37, 18, 36);
			g.drawImage(images[0], 37 - selected[0] * 18, 8 + selected[0] * 37, Graphics.LEFT | Graphics.TOP);
		}
		for (int i = 0; i < 3; i++) {
			if (i == selected[0]) continue;
			g.setClip(41, 8 + i * 37, 18, 36);
			// Unselected play options use cells 0 to 2 at rows 8, 45 and 82.
			g.drawImage(images[0], 41 - i * 18, 8 + i * 37, Graphics.LEFT | Graphics.TOP);
		}

		// 声音
		if (focus != 1 || focus == 1 && GameScreen.frameCounter % 8 < 4) {
			g.setClip(93, 8 + selected[1] * 74, 18, 36);
			// Sound options use cells 3 and 4, placed 74 pixels apart; for example, selected[1] =
			// 1 draws cell 4 at row 82.
			g.drawImage(images[0], 93 - (selected[1] + 3) * 18, 8 + selected[1] * 74, Graphics.LEFT | Graphics.TOP);
		}
		// The other sound option, 1 - selected[1], is always drawn, at x 97.
		int i = 1 - selected[1];
		g.setClip(97, 8 + i * 74, 18, 36);
		g.drawImage(images[0], 97 - (i + 3) * 18, 8 + i * 74, Graphics.LEFT | Graphics.TOP);

		GameScreen.drawCommand(g, (byte)0, GameScreen.SLOT_LEFT);
		GameScreen.drawCommand(g, (byte)1, GameScreen.SLOT_RIGHT);
	}

	public void onShow() {
		focus = 0;
		// 从存储器中读入所记录的选项
		selected[0] = owner.storage.state.mode;
		selected[1] = owner.storage.state.sound;
		// 读入选项图片
		if (images == null) {
			try {
				images = new Image[1];
				images[0] = Image.createImage("/6b.png");
			} catch (IOException ioe) {
				System.out.println("load help image error!");
			}
		}
		// 读入背景
		try {
			// The tiled background and two label slices go into the owner's buffer through
			// backgroundGraphics, so paint only has to blit owner.background. An IOException is
			// swallowed and stops the remaining drawing.
			Image background = Image.createImage("/bg.png");
			// 重置绘图区域
			GameScreen.resetClip();
			// 缓冲背景
			owner.tileBackground(background);
			// 释放背景图片
			background = null;
			// 在背景缓冲上绘制两列标签
			Image title = Image.createImage("/6.png");
			GameScreen.backgroundGraphics.setClip(9, 17, 21, 92);
			GameScreen.backgroundGraphics.drawImage(title, 9, 17, Graphics.LEFT | Graphics.TOP);
			GameScreen.backgroundGraphics.setClip(67, 17, 21, 92);
			// Both labels come from one image: the right clip at 67, with the image placed at 46,
			// shows the image's columns 21 to 41.
			GameScreen.backgroundGraphics.drawImage(title, 46, 17, Graphics.LEFT | Graphics.TOP);
		} catch (IOException ie) {
			
		}
	}

	/**
	 * Dropping the strip makes the next onShow load it again.
	 */
	public void onHide() {
		if (images != null) {
			images = null;
		}
	}

	public void onKeyReleased(int keyCode) {
		switch (keyCode) {
		case Canvas.UP:
			selected[focus]--;
			if (selected[focus] < 0) selected[focus] = 0;
			GameScreen.playSound(GameScreen.SOUND_MOVE, 1);
			break;
		case Canvas.LEFT:
			focus = 0;
			GameScreen.playSound(GameScreen.SOUND_MOVE, 1);
			break;
		case Canvas.RIGHT:
			focus = 1;
			GameScreen.playSound(GameScreen.SOUND_MOVE, 1);
			break;
		case Canvas.DOWN:
			selected[focus]++;
			// Column 0 has three options (0 to 2) and column 1 has two (0 to 1); UP clamps both at
			// 0.
			byte maxchoice = (focus == 0)? (byte)2 : (byte)1;
			if (selected[focus] > maxchoice) selected[focus] = maxchoice;
			GameScreen.playSound(GameScreen.SOUND_MOVE, 1);
			break;
		case Canvas.GAME_A:
			// 将玩法记录到存储器中
			owner.storage.state.mode = selected[0];
			// 将音效记录到存储器中
			owner.storage.state.sound = selected[1];
			owner.storage.save();
			// Sound is enabled when option 0 is chosen. There is no break, so this case falls
			// through to GAME_B's exit.
			GameScreen.setSoundEnabled(selected[1] == 0);
			// 保存后继续执行返回
		case Canvas.GAME_B:
			// mode 1 returns to STATE_MAIN; any other value, such as the 0 set by
			// GameScreen.navigate, goes to STATE_TITLE.
			if (mode != 1) {
				owner.changeState(GameScreen.STATE_TITLE);
			} else {
				owner.changeState(GameScreen.STATE_MAIN);
			}
			GameScreen.playSound(GameScreen.SOUND_SELECT, 1);
			break;
		default:
			break;
		}
	}

}
