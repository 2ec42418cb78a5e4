/*
 * Draws a timed logo screen and paged about and club screens onto a 128×128 area, one frame per
 * drawFrame call. A single shared instance keeps the current mode, a page index and a frame
 * counter. Passing a new mode to drawFrame resets the counter and reloads that mode's images. The
 * page methods move through pageCounts for the current mode. drawFrame's return value tells the
 * caller whether a timed screen is still running.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 启动画面与说明页
 */
public class SplashScreen {
	static SplashScreen instance;
	
	static final int MODE_LOGO = 0;
	
	static final int MODE_ABOUT = 1;

	static final int MODE_CLUB = 2;
	
	/**
	 * Indexed by the MODE_ constants: the logo has one page, about and club have two each.
	 */
	static final int[] pageCounts = { 1, 2, 2 };

	/**
	 * A duration of 0 means the screen never ends on its own.
	 */
	static final int[] durations = { 5000, 0, 0 };
	
	Image[] images;
	
	int pageIndex;
	
	int mode;
	
	int lastMode;

	int frame;
	
	private SplashScreen() {
		reset();
	}

	/**
	 * Created on the first call and shared afterwards.
	 */
	public static SplashScreen getInstance() {
		if (SplashScreen.instance == null) {
			SplashScreen.instance = new SplashScreen();
		}
		return SplashScreen.instance;
	}
	
	public void reset() {
		// Setting lastMode to -1 forces the next drawFrame to reload images, even for the same
		// mode.
		mode = -1;
		lastMode = -1;
		pageIndex = 0;
		frame = 0;
	}
	
	public void releaseImages() {
		if (images != null) {
			images = null;
		}
	}
	
	// 绘制一帧，计时播放结束时返回false
	public boolean drawFrame(Graphics g, int mode) {
		this.mode = mode;
		if (this.mode != lastMode) {
			this.lastMode = this.mode;
			frame = 0;
			loadImages(mode);
		}
		g.setClip(0, 0, 128, 128);
		g.setColor(0xffffff);
		g.fillRect(0, 0, 128, 128);
		if (mode == MODE_LOGO) {
			// 前2秒逐渐展开
			if (frame < GameScreen.framesFor(2000)) {
				// The clip grows 6 pixels wider each frame, revealing the image from left to
				// right. The phases end at framesFor(2000), framesFor(3000) and framesFor(5000);
				// after the last, only the white fill is drawn.
				g.setClip(64 - images[1].getWidth() / 2, 116 - images[1].getHeight(), 6 * frame, images[1].getHeight());
				g.drawImage(images[1], 64 - images[1].getWidth() / 2, 116 - images[1].getHeight(), Graphics.LEFT | Graphics.TOP);
			} else if (frame < GameScreen.framesFor(3000)) {
				// 接下来1秒
				g.setClip(0, 0, 128, 128);
				g.drawImage(images[2], 64 - images[2].getWidth() / 2, 54 - images[2].getHeight() / 2, Graphics.LEFT | Graphics.TOP);
				g.drawImage(images[1], 64 - images[1].getWidth() / 2, 116 - images[1].getHeight(), Graphics.LEFT | Graphics.TOP);
			} else if (frame < GameScreen.framesFor(5000)) {
				// 最后2秒
				g.setClip(0, 0, 128, 128);
				g.setColor(0xffffff);
				g.fillRect(0, 0, 128, 128);
				g.drawImage(images[0], 64 - images[0].getWidth() / 2, 64 - images[0].getHeight() / 2 + 12, Graphics.LEFT | Graphics.TOP);
				g.drawImage(images[3], 2, 2, Graphics.LEFT | Graphics.TOP);
			}
		} else if (mode == MODE_CLUB) {
			g.setClip(0, 0, 128, 128);
			g.setColor(0x000000);
			g.fillRect(0, 0, 128, 128);
			if (pageIndex == 0) {
				g.setClip(0, 5, 128, 108);
				g.drawImage(images[0], (128 - images[0].getWidth()) / 2, 5, Graphics.LEFT | Graphics.TOP);
				// 底部提示闪烁
				if (frame % 6 < 3) {
					g.setClip(0, 113, 128, 10);
					g.drawImage(images[0], (128 - images[0].getWidth()) / 2, 5, Graphics.LEFT | Graphics.TOP);
				}
			} else {
				g.setClip(0, 5, 128, 95);
				// Page n shifts the strip up by 118·n. On page 1 it starts at y -113, so image
				// rows 118 to 213 fill the 5 to 100 clip.
				g.drawImage(images[0], (128 - images[0].getWidth()) / 2, 5 - pageIndex * 118, Graphics.LEFT | Graphics.TOP);
				// 底部提示闪烁
				if (frame % 6 < 3) {
					g.setClip(0, 108, 128, 10);
					// The page-1 hint, drawn at y -105, puts image rows 213 to 223 in the 108 to
					// 118 band.
					g.drawImage(images[0], (128 - images[0].getWidth()) / 2, -105, Graphics.LEFT | Graphics.TOP);
				}
			}
		} else if (mode == MODE_ABOUT) {
			g.setClip(0, 0, 128, 128);
			g.setColor(0x000000);
			g.fillRect(0, 0, 128, 128);
			if (pageIndex == 0) {
				g.setClip(0, 5, 128, 97);
				g.drawImage(images[0], (128 - images[0].getWidth()) / 2, 5, Graphics.LEFT | Graphics.TOP);
				if (frame % 6 < 3) {
					g.setClip(0, 105, 128, 11);
					g.drawImage(images[0], (128 - images[0].getWidth()) / 2, 5, Graphics.LEFT | Graphics.TOP);
				}
			} else {
				g.setClip(0, 5, 128, 57);
				// About pages step by 112 pixels. The hint sits at 113 - 176 = -63, which shows
				// image rows 168 to 179 in the 105 to 116 band.
				g.drawImage(images[0], (128 - images[0].getWidth()) / 2, 5 - pageIndex * 112, Graphics.LEFT | Graphics.TOP);
				if (frame % 6 < 3) {
					g.setClip(0, 105, 128, 11);
					g.drawImage(images[0], (128 - images[0].getWidth()) / 2, 113 - 2 * 88, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		
		// The cap stops the counter from wrapping to a negative value, which would restart the
		// logo phases and the timed check.
		if (frame < Integer.MAX_VALUE) {
			frame++;
		}
		// 不计时的画面一直显示，计时的画面到时后结束
		if (durations[mode] == 0 || GameScreen.framesFor(durations[mode]) >= frame) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 向前翻页
	 */
	public void previousPage() {
		stepBack(false);
	}

	public void stepBack(boolean wrap) {
		if (mode != -1 && pageCounts[mode] > 1) {
			pageIndex--;
			if (pageIndex < 0) {
				// With wrap set, the index wraps to the last page; otherwise it clamps at 0.
				// For example, with two pages at index 0, true gives 1 and false stays at 0.
				// Single-page modes and mode -1 are left unchanged.
				pageIndex = wrap ? pageCounts[mode] - 1 : 0;
			}
		}
	}

	
	/**
	 * 向后翻页
	 */
	public void nextPage() {
		stepForward(false);
	}
	
	public void stepForward(boolean wrap) {
		if (mode != -1 && pageCounts[mode] > 1) {
			pageIndex++;
			if (pageIndex > pageCounts[mode] - 1) {
				// Mirrors stepBack: the index wraps to 0 when wrap is set, and otherwise
				// stays on the last page.
				pageIndex = wrap ? 0 : pageCounts[mode] - 1;
			}
		}
	}
	
	private void loadImages(int mode) {
		// Old images are dropped first, so only the current mode's set is held.
		images = null;
		if (mode == MODE_LOGO) {
			try {
				images = new Image[4];
				images[0] = Image.createImage("/logo.png");
				images[1] = Image.createImage("/slogan.png");
				images[2] = Image.createImage("/monternet.png");
				images[3] = Image.createImage("/bbox50.png");
			} catch (IOException ioe) {
			}
		} else if (mode == MODE_CLUB) {
			try {
				images = new Image[1];
				images[0] = Image.createImage("/club.png");
			} catch (IOException ioe) {
			}
		} else if (mode == MODE_ABOUT) {
			try {
				images = new Image[1];
				images[0] = Image.createImage("/about.png");
			} catch (IOException ioe) {
			}
		}
	}
}
