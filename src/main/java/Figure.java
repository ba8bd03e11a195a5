import javax.microedition.lcdui.Image;

/**
 * A drawable figure: an image strip of frameWidth x frameHeight frames, and where it stands.
 */
public class Figure {
	public Image image;
	public int frameWidth;
	public int frameHeight;
	public int x;
	public int y;

	public Figure() {
	}

	public Figure(String path, int frameWidth, int frameHeight) {
		try {
			// A missing image leaves image null, so draw then draws nothing.
			image = Image.createImage(path);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
	}

	/** Draws frame with its bottom centre at (x, y). */
	public void draw(GameScreen screen, int x, int y, boolean flipX, boolean flipY, int frame) {
		if (image == null) {
			return;
		}
		// Frames run left to right, then down; with 4 columns, frame 6 is column 2, row 1.
		int columns = image.getWidth() / frameWidth;
		screen.drawRegion(screen.graphics, image, frame % columns * frameWidth, frame / columns * frameHeight,
				frameWidth, frameHeight, ShapeFlags.toTransform(flipX, flipY), x - frameWidth / 2, y - frameHeight, 0);
	}
}
