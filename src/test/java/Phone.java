import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game in headless MicroEmulator in this JVM, from the built classes in
 * the host's own MIDlet class loader (as the phone loads a suite), presses keys through the
 * host's display, and reads the game's fields by name.
 */
public class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/**
	 * The loader that holds the running game's classes. Loading them through the test's own class
	 * path would give separate classes with separate statics.
	 */
	private static ClassLoader game;

	public interface Check {
		boolean done() throws Exception;
	}

	/** Starts the game and waits for the sound prompt; options (such as "--rms", "file") go first. */
	public static void start(String... options) throws Exception {
		String[] args = { "--resizableDevice", "240", "320", "--appclasspath", "target/classes", "MainMidlet" };
		String[] all = new String[options.length + args.length];
		System.arraycopy(options, 0, all, 0, options.length);
		System.arraycopy(args, 0, all, options.length, args.length);
		Headless.main(all);
		game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		waitForState(14);
	}

	/** Starts the game and goes on to the title menu, sound on. */
	public static void toTitleMenu(String... options) throws Exception {
		start(options);
		// Answers the sound prompt with sound on.
		press(LEFT_SOFT);
		waitForState(13);
		press(FIRE);
	}

	/** Presses and lets go of a key, then waits for a frame to take it and for that frame to end. */
	public static void press(int keyCode) throws Exception {
		hold(keyCode, 60);
	}

	/** Holds a key down for ms, as press does. */
	public static void hold(int keyCode, long ms) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		Thread.sleep(ms);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		waitFor(new Check() {
			public boolean done() throws Exception {
				// hits back at 0 means a frame has taken the key. The sleep after it lets that
				// frame finish before the caller reads state.
				return num("GameScreen", "hits") == 0;
			}
		}, 10000);
		Thread.sleep(200);
	}

	public static void waitFor(Check check, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// The check runs before the deadline test, so a condition met at the deadline still
		// passes. It is polled every 50 ms.
		while (!check.done()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	public static void waitForState(final int state) throws Exception {
		waitFor(new Check() {
			public boolean done() throws Exception {
				return num("GameController", "gameState") == state;
			}
		}, 10000);
	}

	/** A game class, as the host loaded it. */
	public static Class<?> type(String name) throws Exception {
		return Class.forName(name, true, game);
	}

	/** A static field of a game class. */
	public static Object get(String cls, String name) throws Exception {
		Field f = type(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** A field of a game object, public or not, declared on its class or a superclass. */
	public static Object get(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException ex) {
			}
		}
		// Unlike the tests' set, a name that no class declares is an error here.
		throw new NoSuchFieldException(name);
	}

	public static int num(String cls, String name) throws Exception {
		return ((Number) get(cls, name)).intValue();
	}

	public static int num(Object owner, String name) throws Exception {
		return ((Number) get(owner, name)).intValue();
	}

	public static boolean flag(String cls, String name) throws Exception {
		return ((Boolean) get(cls, name)).booleanValue();
	}
}
