import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas. The game draws into image through graphics, and draw() shows it.
 * Keys arrive on the UI thread as masks: 1 up, 2 up-right, 4 right, 8 down-right, 16 down,
 * 32 down-left, 64 left, 128 up-left, 256 fire, 4096 left soft, 8192 right soft. pollInput
 * takes a frame's keys for the game thread and flushInput drops the presses.
 */
public class GameScreen extends Canvas {
	public static GameScreen display;
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static boolean swapKeys = false;
	public static int animOffset = 0;
	public Image image;
	public Graphics graphics;
	private static int down = 0;
	private static int hits = 0;
	private static int pressed = 0;
	private static int held = 0;

	public GameScreen(MIDlet midlet) {
		setFullScreenMode(true);
		// The fixed 240 by 320 back buffer that the camera and map sizes assume.
		image = Image.createImage(240, 320);
		graphics = image.getGraphics();
		graphics.setFont(font);
		display = this;
	}

	public void draw() {
		repaint();
		// serviceRepaints waits for paint, so the frame is on screen before the game thread goes
		// on.
		serviceRepaints();
	}

	protected void paint(Graphics g) {
		g.drawImage(image, 0, 0, 0);
	}

	public void drawRegion(Graphics g, Image img, int x, int y, int w, int h, int transform, int dx, int dy, int anchor) {
		// A null image or an empty region draws nothing.
		if (img == null || w <= 0 || h <= 0) {
			return;
		}
		g.drawRegion(img, x, y, w, h, transform, dx, dy, anchor);
	}

	private static int maskOf(int keyCode) {
		switch (keyCode) {
		case -1:
		case KEY_NUM2:
			return 1;
		case KEY_NUM3:
			return 2;
		case -4:
		case KEY_NUM6:
			return 4;
		case KEY_NUM9:
			return 8;
		case -2:
		case KEY_NUM8:
			return 16;
		case KEY_NUM7:
			return 32;
		case -3:
		case KEY_NUM4:
			return 64;
		case KEY_NUM1:
			return 128;
		case -5:
		case KEY_NUM5:
			return 256;
		case -6:
			return 4096;
		case -7:
			return 8192;
		}
		// Unknown codes give 0, which sets and clears no key.
		return 0;
	}

	protected void keyPressed(int keyCode) {
		int mask = maskOf(keyCode);
		// hits keeps the press until the next pollInput, even if the key is released first.
		down |= mask;
		hits |= mask;
	}

	protected void keyReleased(int keyCode) {
		// A release clears only down, so a quick tap still counts through hits.
		down &= ~maskOf(keyCode);
	}

	/** A key pressed and released within one frame still counts as held for that frame. */
	public static void pollInput() {
		// pressed holds only this frame's new presses; held also holds keys that stay down.
		pressed = hits;
		held = down | hits;
		hits = 0;
	}

	public static void flushInput() {
		// held is kept, so a key still down reads as held after a flush.
		pressed = 0;
	}

	public static boolean isPressed(int mask) {
		return (pressed & mask) != 0;
	}

	public static boolean isHeld(int mask) {
		return (held & mask) != 0;
	}

	public static boolean isAnyKeyPressed() {
		return pressed != 0;
	}

	/** Confirm: the centre key, 5, or the left soft key (the right one when swapped). */
	public static boolean isSelect() {
		// 256 is the centre key and 5. The soft key here is always the other one from isCancel, so
		// one key never both confirms and backs out.
		return isPressed(256 | (swapKeys ? 8192 : 4096));
	}

	/** Back: the right soft key (the left one when swapped). */
	public static boolean isCancel() {
		return isPressed(swapKeys ? 4096 : 8192);
	}
}
