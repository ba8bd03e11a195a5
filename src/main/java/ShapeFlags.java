import javax.microedition.lcdui.game.Sprite;

/**
 * Turns the two flip bits of a layout file into a MIDP drawRegion transform.
 */
public class ShapeFlags {
	public static int toTransform(boolean mirror, boolean flip) {
		if (mirror && flip) {
			// Mirror plus flip is a half turn; flip alone is a mirror plus a half turn, which
			// turns the image upside down.
			return Sprite.TRANS_ROT180;
		}
		if (mirror) {
			return Sprite.TRANS_MIRROR;
		}
		if (flip) {
			return Sprite.TRANS_MIRROR_ROT180;
		}
		return Sprite.TRANS_NONE;
	}
}
