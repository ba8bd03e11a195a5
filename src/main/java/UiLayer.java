import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * A set of panels from one layout file: a short count of image paths (each readUTF) that become
 * ImageBank.images, then a short count of panels, each a WidgetView.load stream.
 */
public class UiLayer {
	public GameScreen screen;
	public WidgetView[] widgets = new WidgetView[0];

	public UiLayer(GameScreen screen) {
		this.screen = screen;
	}

	public void load(String path) {
		try {
			DataInputStream ds = new DataInputStream(path.getClass().getResourceAsStream(path));
			Image[] images = new Image[ds.readShort()];
			for (int i = 0; i < images.length; i++) {
				images[i] = Image.createImage(ds.readUTF());
			}
			// The bank is replaced as a whole, for every layer, and the image paths must come
			// before the panels in the file.
			ImageBank.images = images;
			widgets = new WidgetView[ds.readShort()];
			for (int i = 0; i < widgets.length; i++) {
				widgets[i] = new WidgetView(screen);
				widgets[i].load(ds);
			}
			ds.close();
		} catch (Exception ex) {
			// A failure is only printed; what was read before it stays.
			ex.printStackTrace();
		}
	}

	/** Points every panel at this screen's graphics. */
	public void attach(GameScreen screen) {
		this.screen = screen;
		for (int i = 0; i < widgets.length; i++) {
			widgets[i].screen = screen;
			widgets[i].graphics = screen.graphics;
		}
	}

	public void release() {
		for (int i = 0; i < widgets.length; i++) {
			widgets[i].release();
		}
		// Left empty, so a later attach or release loops over nothing.
		widgets = new WidgetView[0];
	}
}
