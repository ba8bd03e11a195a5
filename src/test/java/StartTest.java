/*
 * Starts the headless phone, answers the sound prompt with the right soft key and waits for
 * gameState 13, the title menu. It then reads the loaded data tables through Phone's reflective
 * getters and checks their lengths.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.util.Vector;

import org.junit.Test;

public class StartTest {
	/** Logo, sound prompt answered "no", loading of all the data, the cover, then the title menu. */
	@Test
	public void startsAndLoadsToTheTitle() throws Exception {
		Phone.start();
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(Phone.flag("Tools", "soundEnabled"));
		Phone.waitForState(13);
		Object game = Phone.get("GameController", "instance");
		assertEquals(6, Array.getLength(Phone.get(game, "textTable")));
		assertEquals(3, Array.getLength(Phone.get("Mate", "all")));
		assertEquals(54, Array.getLength(Phone.get("Arm", "table")));
		assertEquals(26, Array.getLength(Phone.get("Item", "table")));
		assertEquals(12, Array.getLength(Phone.get("Skill", "table")));
		assertEquals(3, Array.getLength(Phone.get("GameController", "battleOffsets")));
		assertEquals(2, Phone.num(Phone.get("Team", "saveState"), "size"));
		assertTrue(((Vector<?>) Phone.get("Store", "names")).size() > 0);
		// pendingKey is -1 before any key reaches the title menu. One DOWN press leaves it at 0,
		// the value TitleMenuTest reads as the menu itself.
		assertEquals(-1, Phone.num("GameController", "pendingKey"));
		Phone.press(Phone.DOWN);
		assertEquals(0, Phone.num("GameController", "pendingKey"));
	}
}
