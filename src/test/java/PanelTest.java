import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A panel stream with the item types the game's own panels do not use, loaded and painted as the layers do. */
public class PanelTest {
	/**
	 * The stream is built in memory and fed to WidgetView.load as the game's own panel data would
	 * be.
	 */
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream o = new DataOutputStream(bytes);

	/** The common header of a visible item that neither moves, resizes nor shakes, then its type. */
	private void item(int x, int y, int w, int h, int type) throws Exception {
		for (int v : new int[] { x, y, w, h }) {
			o.writeShort(v);
		}
		o.writeBoolean(true);
		o.writeShort(0);
		o.writeShort(0);
		o.writeShort(32000);
		o.writeBoolean(false);
		o.writeBoolean(false);
		o.writeBoolean(false);
		o.writeBoolean(false);
		o.writeShort(type);
	}

	/** Whether any pixel in the box differs from the blank image's white. */
	private static boolean drawn(Image image, int x, int y, int w, int h) {
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, x, y, w, h);
		for (int c : rgb) {
			// Alpha is masked off and only RGB is compared with white, the colour a new mutable
			// image starts with.
			if ((c & 0xFFFFFF) != 0xFFFFFF) {
				return true;
			}
		}
		return false;
	}

	/** Types 5 and 6 load, a bar graph's bars are its box over the bar count thick, stream text is wrapped and drawn, a row list steps by width. */
	@Test
	public void everyItemTypeLoadsAndPaints() throws Exception {
		Phone.start();
		o.write(new byte[19]); // header, no cursors
		// Six items follow: types 5 and 6, then 11, 10, 9 and 4.
		o.writeShort(6);
		for (int type = 5; type <= 6; type++) {
			item(0, 0, 10, 10, type);
			o.writeInt(0xFF0000);
			o.writeBoolean(true);
			o.writeShort(0);
			o.writeShort(0);
		}
		item(0, 0, 40, 20, 11);
		o.writeInt(0xFF0000);
		o.writeBoolean(true);
		o.writeShort(2); // bars
		o.writeShort(3); // horizontal, from the left
		o.writeShort(1); // ramp: 0, then 10
		item(50, 0, 10, 10, 10);
		o.writeShort(0);
		item(0, 30, 100, 20, 9);
		o.writeUTF("WWW");
		o.writeInt(0x00FF00);
		for (int v : new int[] { 0, 0, 30, 100, 20, 0 }) {
			o.writeShort(v);
		}
		o.writeBoolean(true);
		o.writeShort(0);
		item(0, 60, 40, 16, 4);
		o.writeShort(0);
		o.writeShort(60);
		o.writeInt(0x0000FF);
		o.writeInt(0x0000FF);
		o.writeBoolean(false);
		for (int v : new int[] { 0, 0, 2, -1, 2 }) {
			o.writeShort(v);
		}
		o.writeUTF("W");
		o.writeUTF("W");

		Object view = Phone.type("WidgetView").getConstructor(Phone.type("GameScreen")).newInstance(Phone.get("GameScreen", "display"));
		view.getClass().getMethod("load", DataInputStream.class).invoke(view, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		Image image = Image.createImage(240, 80);
		Graphics g = image.getGraphics();
		view.getClass().getField("graphics").set(view, g);
		view.getClass().getMethod("paint", Graphics.class, long.class, int.class).invoke(view, g, 0L, 0);
		// Two bars in a 20-high box are 10 px each, so the second horizontal bar fills rows
		// 10..19.
		assertTrue(drawn(image, 0, 10, 10, 10));
		assertTrue(drawn(image, 0, 30, 100, 20));
		// The row list's second "W" is stepped by the list's width of 40, to x 40.
		assertTrue(drawn(image, 40, 60, 40, 16));
	}
}
