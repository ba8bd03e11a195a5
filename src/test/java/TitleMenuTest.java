/*
 * Drives the title menu with single key presses after Phone.toTitleMenu and reads its state
 * reflectively. pendingKey tells which sub-screen is open (0 the menu, 2 help, 3 about), and panel
 * 1's cursor gives the highlighted entry. Tests run in name order, and each one leaves the cursor
 * on the first entry, because the next test counts its DOWN presses from there. The exit test
 * sorts last because it ends the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The title menu's choices, each from the menu with the cursor on the first entry. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {
	@BeforeClass
	public static void toMenu() throws Exception {
		Phone.toTitleMenu();
		assertTrue(Phone.flag("Tools", "soundEnabled"));
	}

	/** Panel n of the cover layer. */
	private static Object panel(int n) throws Exception {
		return Array.get(Phone.get(Phone.get("GameController", "logoLayer"), "widgets"), n);
	}

	private static int subScreen() throws Exception {
		return Phone.num("GameController", "pendingKey");
	}

	private static int cursor(Object panel) throws Exception {
		return Array.getInt(Phone.get(panel, "cursors"), 0);
	}

	/** The first line the help page shows. */
	private static Object helpTop() throws Exception {
		return Array.get(Array.get(Phone.get(panel(2), "texts"), 3), 0);
	}

	@Test
	public void a_helpPagesUpAndDownAndReturns() throws Exception {
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(2, subScreen());
		Object help = panel(2);
		// Short 4 of the help panel's param row 3 is taken as the page height. One DOWN moves both
		// the cursor and the top shown line by exactly that many lines.
		int rows = Array.getShort(Array.get(Phone.get(help, "params"), 3), 4);
		Object lines = Phone.get("WidgetView", "pageLines");
		assertTrue(Array.getLength(lines) > rows);
		assertEquals(Array.get(lines, 0), helpTop());
		Phone.press(Phone.DOWN);
		assertEquals(rows, cursor(help));
		assertEquals(Array.get(lines, rows), helpTop());
		Phone.press(Phone.UP);
		assertEquals(0, cursor(help));
		assertEquals(Array.get(lines, 0), helpTop());
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, subScreen());
		// Two UPs from the help entry, the third one, bring the cursor back to 0 for the next
		// test.
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		assertEquals(0, cursor(panel(1)));
	}

	@Test
	public void b_aboutShowsAndReturns() throws Exception {
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(3, subScreen());
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, subScreen());
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		assertEquals(0, cursor(panel(1)));
	}

	@Test
	public void c_exitAsksThenEndsTheGame() throws Exception {
		// UP from the first entry reaches exit, and its confirmation is gameState 16. RIGHT_SOFT
		// cancels back to 13, and LEFT_SOFT confirms.
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertEquals(16, Phone.num("GameController", "gameState"));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(13, Phone.num("GameController", "gameState"));
		Phone.press(Phone.FIRE);
		assertEquals(16, Phone.num("GameController", "gameState"));
		Phone.press(Phone.LEFT_SOFT);
		// Confirming clears MainMidlet.app, which is polled for up to three seconds before running
		// is checked false.
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				return Phone.get("MainMidlet", "app") == null;
			}
		}, 3000);
		assertFalse(Phone.flag("GameController", "running"));
	}
}
