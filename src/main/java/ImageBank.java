import javax.microedition.lcdui.Image;

/**
 * The images of the UI layer loaded last; layout items pick theirs by index.
 */
public class ImageBank {
	/**
	 * Empty until loaded, so any index into it throws before then.
	 */
	public static Image[] images = new Image[0];
}
