/*
 * Builds the game controller on the first start, shows its screen and runs it on its own thread;
 * destroy stops the music and exits.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the controller's screen and runs the controller's thread.
 */
public class MainMidlet extends MIDlet {
	public static MainMidlet app;
	private GameController controller;

	protected void startApp() {
		// A later startApp, such as after a pause, returns here, so no second controller or thread
		// is made.
		if (controller != null) {
			return;
		}
		app = this;
		controller = new GameController(this);
		Display.getDisplay(this).setCurrent(controller.screen);
		new Thread(controller).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		Tools.stopMusic();
		notifyDestroyed();
	}
}
