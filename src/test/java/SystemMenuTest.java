import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The system menu, the paid extras and the shop, on the town map of a new game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemMenuTest {
	static Object game;

	@BeforeClass
	public static void newGame() throws Exception {
		Phone.toTitleMenu();
		Phone.press(Phone.FIRE);
		MapTest.waitMode(4, 20000);
		until(Phone.FIRE, is("gameState", 3));
		game = Phone.get("GameController", "instance");
	}

	/** Presses key until done holds; a key seen late counts for the wait after it. */
	static void until(int key, Phone.Check done) throws Exception {
		// done is checked before each press, so no key is sent once it holds; after 4 presses
		// without it the test fails.
		for (int i = 0; !done.done(); i++) {
			if (i == 4) {
				throw new AssertionError("key " + key + " had no effect");
			}
			Phone.press(key);
			// A missed 2 s wait only leads to the next press, because the effect may still come.
			try {
				Phone.waitFor(done, 2000);
			} catch (AssertionError late) {
			}
		}
	}

	/** Presses key once and waits for done. */
	static void once(int key, Phone.Check done) throws Exception {
		Phone.press(key);
		// Used where a second press would undo or repeat the first, such as a toggle.
		Phone.waitFor(done, 10000);
	}

	/** A static int of GameController. */
	static Phone.Check is(String field, int value) {
		return () -> Phone.num("GameController", field) == value;
	}

	static Phone.Check node(int id) {
		return () -> Phone.num(game, "stageId") == id;
	}

	/** The cursor of menu node id. */
	static Phone.Check cursor(int id, int at) {
		// Short 3 of the node's row holds its cursor.
		return () -> Array.getShort(Array.get(Phone.get(game, "stageTable"), id), 3) == at;
	}

	/** n tile steps, each seen to end before the next key. */
	static void step(int key, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			int from = where();
			// stepIndex is 0 before a step starts as well, so the tile must also have changed.
			until(key, () -> Phone.num(MapTest.leader(), "stepIndex") == 0 && where() != from);
		}
	}

	static int where() throws Exception {
		// Packs the position into one int; it stays unique while y < 10000.
		return Phone.num(MapTest.leader(), "homeX") * 10000 + Phone.num(MapTest.leader(), "homeY");
	}

	/** Turns the leader to d (0 up, 1 down, 2 left) towards what blocks his way. */
	static void face(int key, int d) throws Exception {
		// The leader only turns, since the way is blocked and he cannot step.
		until(key, () -> Phone.num(MapTest.leader(), "facing") % 4 == d);
	}

	/** Panel n's item's text lines, joined. */
	static String text(int n, int item) throws Exception {
		Object lines = Array.get(Phone.get(Array.get(Phone.get(Phone.get(game, "uiLayer"), "widgets"), n), "texts"), item);
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < Array.getLength(lines); i++) {
			buf.append(Array.get(lines, i));
		}
		return buf.toString();
	}

	static int gold() throws Exception {
		return Phone.num(MapTest.team(), "gold");
	}

	static int count(int id, int category) throws Exception {
		return (Integer) Phone.type("Team").getMethod("countOf", int.class, int.class).invoke(MapTest.team(), id, category);
	}

	@Test
	public void a_musicOffAndOnThenContinue() throws Exception {
		until(Phone.LEFT_SOFT, node(40));
		until(Phone.DOWN, cursor(40, 3));
		// once, not until: a second fire would switch the music back.
		once(Phone.FIRE, () -> !Phone.flag("Tools", "soundEnabled"));
		// The entry now offers the opposite choice.
		assertTrue(text(22, 3).contains("\u97f3\u4e50\u5f00\u542f")); //音乐开启
		once(Phone.FIRE, () -> Phone.flag("Tools", "soundEnabled"));
		assertTrue(text(22, 3).contains("\u5173\u95ed\u97f3\u4e50")); //关闭音乐
		until(Phone.UP, cursor(40, 2));
		until(Phone.FIRE, is("gameState", 3));
	}

	@Test
	public void b_eachPaidExtraIsRefused() throws Exception {
		int[] kinds = { 10, 19 };
		for (int i = 0; i < 2; i++) {
			until(Phone.LEFT_SOFT, node(40));
			until(Phone.DOWN, cursor(40, i));
			until(Phone.FIRE, node(47));
			assertEquals(kinds[i], Phone.num("Tools", "messageKind"));
			until(Phone.FIRE, node(40));
			until(Phone.RIGHT_SOFT, is("gameState", 3));
		}
		assertEquals(1, Phone.num("Tools", "expMultiplier"));
		assertEquals(1, Phone.num("Tools", "goldMultiplier"));
		// the immortal, the thief master and the peddler stand at (2..4, 20)
		step(Phone.DOWN, 9);
		step(Phone.LEFT, 8);
		for (int i = 0; i < 3; i++) {
			face(Phone.DOWN, 1);
			// The first two answer with scroll mode 7, the peddler with 26.
			until(Phone.FIRE, is("scrollMode", i < 2 ? 7 : 26));
			assertTrue(text(16, 3).contains("\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143")); //需支付信息费2元
			once(Phone.LEFT_SOFT, is("gameState", 3));
			step(Phone.RIGHT, 1);
		}
		assertFalse(Phone.flag("GameController", "flagQ") || Phone.flag("GameController", "flagP") || Phone.flag("GameController", "flagT"));
		assertEquals(1, MapTest.flag(18));
	}

	@Test
	public void c_shopBuysCollectsAndRefusesWhatGoldCannotPay() throws Exception {
		// the shopkeeper stands at (3, 14); the leader is at (5, 19)
		step(Phone.UP, 5);
		step(Phone.LEFT, 1);
		until(Phone.FIRE, node(48));
		until(Phone.FIRE, node(49));
		until(Phone.FIRE, node(51));
		until(Phone.DOWN, cursor(51, 1));
		until(Phone.FIRE, node(54));
		until(Phone.DOWN, cursor(54, 2));
		until(Phone.FIRE, node(55));
		assertEquals(440, gold());
		assertEquals(7, count(0, 1));
		// the arm on show, arm 51, at 400
		until(Phone.RIGHT_SOFT, node(48));
		until(Phone.DOWN, cursor(48, 1));
		until(Phone.FIRE, node(50));
		assertEquals("\u4ed9\u73e0", text(25, 4)); //仙珠
		until(Phone.FIRE, node(52));
		// 440 - 400 = 40 gold is left.
		assertEquals(40, gold());
		assertEquals(1, count(51, 0));
		// one pill at 50 is more than 40 gold: the gold offer shows, refused, nothing bought
		until(Phone.RIGHT_SOFT, node(48));
		until(Phone.UP, cursor(48, 0));
		until(Phone.FIRE, node(49));
		until(Phone.DOWN, cursor(49, 1));
		until(Phone.FIRE, node(51));
		until(Phone.DOWN, cursor(51, 1));
		until(Phone.FIRE, node(54));
		until(Phone.DOWN, cursor(54, 1));
		until(Phone.FIRE, node(47));
		// Kind 11 is the offer to buy gold, shown instead of the pill.
		assertEquals(11, Phone.num("Tools", "messageKind"));
		until(Phone.FIRE, node(49));
		assertEquals(40, gold());
		assertEquals(3, count(1, 1));
		until(Phone.RIGHT_SOFT, node(48));
		until(Phone.RIGHT_SOFT, is("gameState", 3));
	}

	@Test
	public void d_paidExtraSetsTheMultiplierAndIsSaved() throws Exception {
		Phone.type("SmsBilling").getField("paid").setBoolean(null, true);
		until(Phone.LEFT_SOFT, node(40));
		until(Phone.FIRE, node(47));
		until(Phone.FIRE, node(40));
		assertEquals(2, Phone.num("Tools", "expMultiplier"));
		RecordStore rs = RecordStore.openRecordStore("temp", false);
		assertEquals(2, rs.getNumRecords());
		// Byte 7 holds the exp multiplier, 2.
		assertEquals(2, rs.getRecord(2)[7]); // after five flags and the score
		rs.closeRecordStore();
		// bought once: the offer gives way to the already-on note
		until(Phone.FIRE, node(37));
		assertEquals("\u53cc\u500d\u7ecf\u9a8c\u5df2\u7ecf\u5f00\u542f", text(14, 3)); //双倍经验已经开启
		until(Phone.FIRE, node(40));
		// the immortal's flying art, paid: key 9 then flies over the town wall at x 0
		until(Phone.RIGHT_SOFT, is("gameState", 3));
		step(Phone.DOWN, 5);
		step(Phone.LEFT, 2);
		face(Phone.DOWN, 1);
		until(Phone.FIRE, is("scrollMode", 7));
		once(Phone.LEFT_SOFT, is("gameState", 3));
		assertTrue(Phone.flag("GameController", "flagQ"));
		// The char '9' is the key code.
		once('9', () -> Phone.flag("TeamView", "flying"));
		step(Phone.LEFT, 2);
		// x 0 is the wall itself, which can only be reached by flying.
		assertEquals(0, MapTest.x());
		until(Phone.LEFT_SOFT, node(40));
	}

	@Test
	public void e_backToTheTitle() throws Exception {
		until(Phone.UP, cursor(40, 5));
		once(Phone.FIRE, is("gameState", 13));
	}
}
