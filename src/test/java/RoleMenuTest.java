/*
 * Drives the role menu of a new game by keys, with tests run in name order, most leaving the menu
 * closed on the map for the next test. The controller's stageId names the current menu node: key
 * presses and waits for an expected node, and keys walks a chain of them. row steps the node's
 * cursor, kept in its stageTable row, with UP or DOWN. Results are read from the uiLayer widgets
 * and the team's save state. Tests f and g call Mate.useItem and the private checkEquip directly
 * to check each refusal code.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The role menu (right soft key on the map) of a new game, played by keys from one test to the next. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoleMenuTest {
	/**
	 * Refusal message compared against widget 14's item 3 when an item cannot be used here.
	 */
	static final String NO_USE = "\u65e0\u6cd5\u5728\u6b64\u5904\u4f7f\u7528"; //无法在此处使用
	/**
	 * Set once in newGame and read by every helper, so the helpers only work after it.
	 */
	static Object game;

	@BeforeClass
	public static void newGame() throws Exception {
		MapTest.newGame();
		game = Phone.get("GameController", "instance");
	}

	/** Presses a key and waits for menu node stage. */
	static void key(int code, final int stage) throws Exception {
		Phone.press(code);
		// press only waits for one frame, and a node change can take longer, so the node id is
		// polled as well.
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				return Phone.num(game, "stageId") == stage;
			}
		}, 5000);
	}

	static void keys(int code, int... stages) throws Exception {
		for (int stage : stages) {
			key(code, stage);
		}
	}

	static int cursor() throws Exception {
		// The cursor row is the short at index 3 of the current node's stageTable entry.
		return Array.getShort(Array.get(Phone.get(game, "stageTable"), Phone.num(game, "stageId")), 3);
	}

	/** Moves the current node's cursor to row n. */
	static void row(int n) throws Exception {
		// The 12-press cap stops the loop when the row can't be reached, and the assert below then
		// fails with the row reached.
		for (int i = 0; i < 12 && cursor() != n; i++) {
			Phone.press(cursor() < n ? Phone.DOWN : Phone.UP);
		}
		assertEquals(n, cursor());
	}

	static Object widget(int i) throws Exception {
		return Array.get(Phone.get(Phone.get(game, "uiLayer"), "widgets"), i);
	}

	static Object text(int w, int item) throws Exception {
		return Array.get(Array.get(Phone.get(widget(w), "texts"), item), 0);
	}

	static Object at(String cls, String field, int i) throws Exception {
		return Array.get(Phone.get(cls, field), i);
	}

	static Object mate(int i) throws Exception {
		return Array.get(Phone.get(MapTest.team(), "members"), i);
	}

	static int field(Object o, String name, int i) throws Exception {
		return Array.getInt(Phone.get(o, name), i);
	}

	static int count(int id, int category) throws Exception {
		return (Integer) Phone.type("Team").getMethod("countOf", int.class, int.class).invoke(MapTest.team(), id, category);
	}

	/** Widget w's number item shows s. */
	static void shows(int w, int item, String s) throws Exception {
		Object glyphs = Phone.type("Tools").getMethod("toGlyphs", String.class).invoke(null, s);
		// Number items hold glyph codes, so the expected text goes through Tools.toGlyphs before
		// the arrays are compared.
		assertArrayEquals((short[]) glyphs, (short[]) Array.get(Array.get(Phone.get(widget(w), "data"), item), 0));
	}

	static int gold() throws Exception {
		return Phone.num(MapTest.team(), "gold");
	}

	@Test
	public void a_overviewRotatesMembersAndTabsWrap() throws Exception {
		key(Phone.RIGHT_SOFT, 1);
		assertSame(mate(0), Array.get(Phone.get(game, "recruitUnits"), 0));
		Phone.press(Phone.DOWN);
		// DOWN in the overview rotates which member is shown first.
		assertSame(mate(1), Array.get(Phone.get(game, "recruitUnits"), 0));
		shows(1, 13, "180/180");
		// LEFT from the first tab wraps to node 5, and RIGHT wraps back to node 1 with the first
		// member shown again.
		key(Phone.LEFT, 5);
		key(Phone.RIGHT, 1);
		assertSame(mate(0), Array.get(Phone.get(game, "recruitUnits"), 0));
	}

	@Test
	public void b_memberStatsEquipmentTakeOffAndSkills() throws Exception {
		keys(Phone.FIRE, 6, 12);
		shows(2, 1, "12/20");
		key(Phone.RIGHT_SOFT, 6);
		row(1);
		keys(Phone.FIRE, 13, 24, 28);
		assertEquals(Phone.get(at("Arm", "table", 0), "description"), text(11, 3));
		key(Phone.RIGHT_SOFT, 24);
		row(1);
		key(Phone.FIRE, 13);
		// Taking the arm off empties slot 0 and returns arm 0 to the bag, which test c relies on.
		assertEquals(-1, Array.getShort(Phone.get(mate(0), "equipment"), 0));
		assertEquals(1, count(0, 0));
		key(Phone.RIGHT_SOFT, 6);
		row(2);
		keys(Phone.FIRE, 14, 33);
		row(2);
		key(Phone.FIRE, 32);
		assertEquals(Phone.get(at("Skill", "table", 0), "nextPower"), text(11, 3));
		// Each right soft key steps back up the path taken, node by node, down to 0 and the map.
		keys(Phone.RIGHT_SOFT, 33, 14, 6, 1, 0);
		MapTest.waitState(3);
	}

	@Test
	public void c_armsEquipWithComparisonRefuseAndSell() throws Exception {
		key(Phone.RIGHT_SOFT, 1);
		key(Phone.RIGHT, 2);
		key(Phone.FIRE, 7);
		row(1);
		keys(Phone.FIRE, 16, 25);
		// The comparison shows the arm's full bonus because test b left nothing worn.
		assertEquals("+12", text(13, 3)); // nothing worn since b_
		key(Phone.FIRE, 39);
		assertEquals(8, Array.getShort(Phone.get(mate(0), "equipment"), 0));
		assertEquals(0, count(8, 0));
		key(Phone.FIRE, 2);
		// the bag is now 20, 21, 40, 0: arm 40 wants level 20
		row(2);
		key(Phone.FIRE, 7);
		row(1);
		keys(Phone.FIRE, 16, 37);
		// The refusal text is entry 1 of equipErrorText, matching checkEquip's code 1 for mate 0
		// and arm 40 in test g.
		assertEquals(at("GameController", "equipErrorText", 1), text(14, 3));
		key(Phone.FIRE, 16);
		key(Phone.RIGHT_SOFT, 7);
		row(2);
		key(Phone.FIRE, 17);
		row(1);
		int gold = gold();
		key(Phone.FIRE, 34);
		// Selling arm 40 adds 550 gold and removes its last copy.
		assertEquals(gold + 550, gold());
		assertEquals(0, count(40, 0));
		key(Phone.FIRE, 2);
	}

	@Test
	public void d_itemsUseRefuseAndSell() throws Exception {
		// a new game starts at full HP: the first member is hurt to 120 of 130
		((int[]) Phone.get(mate(0), "status"))[5] = 120;
		key(Phone.RIGHT, 3);
		key(Phone.FIRE, 8);
		row(1);
		key(Phone.FIRE, 19);
		Phone.press(Phone.FIRE);
		MapTest.waitState(18);
		// the first member's HP bar eases from 120/130 (48 px) to full (52 px)
		int least = 52;
		while (Phone.num(game, "waitCount") > 0) {
			least = Math.min(least, Array.getShort(Array.get(Phone.get(widget(15), "props"), 5), 3));
			Thread.sleep(20);
		}
		// The extra wait lets the last frames settle the bar at its final width.
		Thread.sleep(300);
		assertTrue(least < 52);
		assertEquals(52, Array.getShort(Array.get(Phone.get(widget(15), "props"), 5), 3));
		// previousHp keeps the HP from before the potion, and this is what the bar eases from.
		assertEquals(120, Phone.num(mate(0), "previousHp"));
		assertEquals(130, field(mate(0), "status", 5));
		assertEquals(4, count(0, 1));
		Phone.press(Phone.FIRE);
		MapTest.waitState(8);
		// the MP potion with MP full, then the battle-only smoke bomb: both refused
		row(1);
		key(Phone.FIRE, 8);
		row(1);
		keys(Phone.FIRE, 19, 37);
		assertEquals(NO_USE, text(14, 3));
		key(Phone.FIRE, 19);
		keys(Phone.RIGHT_SOFT, 8, 3);
		// The refused potion is not used up, so its count stays at 3.
		assertEquals(3, count(1, 1));
		row(4);
		key(Phone.FIRE, 8);
		row(1);
		key(Phone.FIRE, 37);
		assertEquals(NO_USE, text(14, 3));
		key(Phone.FIRE, 8);
		// its sell price is 0
		row(2);
		key(Phone.FIRE, 37);
		assertEquals("\u7279\u6b8a\u7269\u54c1\u65e0\u6cd5\u51fa\u552e", text(14, 3)); //特殊物品无法出售
		key(Phone.FIRE, 8);
		key(Phone.RIGHT_SOFT, 3);
		row(0);
		key(Phone.FIRE, 8);
		row(2);
		key(Phone.FIRE, 20);
		row(2);
		int gold = gold();
		key(Phone.FIRE, 35);
		// The sale lowers the potion count from 4 to 2 and raises the gold by 30.
		assertEquals(gold + 30, gold());
		assertEquals(2, count(0, 1));
		key(Phone.FIRE, 3);
	}

	@Test
	public void e_skillBooksTeachAndRaise() throws Exception {
		key(Phone.RIGHT, 4);
		key(Phone.FIRE, 9);
		row(1);
		key(Phone.FIRE, 22);
		row(1);
		key(Phone.FIRE, 27);
		// Teaching uses the book up, so item 14's count falls to 0.
		assertArrayEquals(new short[] { 8, 0 }, (short[]) Phone.get(mate(1), "learned"));
		assertEquals(0, count(14, 1));
		keys(Phone.FIRE, 4, 9);
		row(1);
		keys(Phone.FIRE, 22, 27);
		assertArrayEquals(new short[] { 1 }, (short[]) Phone.get(mate(0), "learned"));
		assertEquals(0, count(15, 1));
		key(Phone.FIRE, 4);
		key(Phone.RIGHT_SOFT, 0);
		MapTest.waitState(3);
	}

	/** Books: 2 known, 1 a level skipped, 3 the first level missing; 4 on a fallen member. */
	@Test
	public void f_useItemRefusals() throws Exception {
		Method use = Phone.type("Mate").getMethod("useItem", Phone.type("Item"));
		Object mate = mate(0);
		int[][] cases = { { 14, 2 }, { 17, 1 }, { 19, 3 } };
		for (int[] c : cases) {
			// Each refusal returns its code straight from useItem, with no menu involved.
			assertEquals(c[1], use.invoke(mate, at("Item", "table", c[0])));
		}
		// Alive is set back right after the call, since later tests use this member.
		Phone.type("Roster").getField("alive").setBoolean(mate, false);
		assertEquals(4, use.invoke(mate, at("Item", "table", 0)));
		Phone.type("Roster").getField("alive").setBoolean(mate, true);
		// None of the refused books changed the member's skill list.
		assertArrayEquals(new short[] { 1 }, (short[]) Phone.get(mate, "learned"));
	}

	/** 0 fits, 1 level too low, 2 wrong job, 3 wrong race. */
	@Test
	public void g_checkEquip() throws Exception {
		Method check = Phone.type("GameController").getDeclaredMethod("checkEquip", Phone.type("Mate"), Phone.type("Arm"));
		// checkEquip is private, so it is opened by reflection and called on the controller.
		check.setAccessible(true);
		int[][] cases = { { 1, 21, 0 }, { 0, 40, 1 }, { 1, 20, 2 }, { 0, 21, 3 } };
		for (int[] c : cases) {
			assertEquals(c[2], check.invoke(game, mate(c[0]), at("Arm", "table", c[1])));
		}
	}

	@Test
	public void h_storyChaptersViewAndRewardOnce() throws Exception {
		// Xiaohu, three tiles right, joins and opens the second chapter
		MapTest.walk(Phone.RIGHT, 3);
		Phone.press(Phone.FIRE);
		MapTest.waitMode(4, 5000);
		Phone.press(Phone.FIRE);
		MapTest.waitState(3);
		assertEquals(1, Phone.num(game, "maxStage"));
		key(Phone.RIGHT_SOFT, 1);
		key(Phone.LEFT, 5);
		Object names = Array.get(Phone.get(widget(6), "texts"), 0);
		// A newly opened chapter shows its name from storyTexts next to the default text from
		// storyDefaults.
		assertEquals(Array.get(at("Tools", "storyTexts", 0), 1), Array.get(names, 1));
		assertEquals(at("Tools", "storyDefaults", 0), Array.get(names, 2));
		keys(Phone.FIRE, 29, 10);
		Phone.press(Phone.DOWN);
		assertEquals(13, ((int[]) Phone.get(widget(17), "cursors"))[0]);
		key(Phone.RIGHT_SOFT, 29);
		row(1);
		// Claiming the chapter twice leaves the count at 1, so the reward is given only once.
		for (int i = 0; i < 2; i++) {
			key(Phone.FIRE, 37);
			assertEquals(1, count(2, 0));
			key(Phone.FIRE, 29);
		}
		// After the second claim the message shown is itemMessages entry 3.
		assertEquals(at("GameController", "itemMessages", 3), text(14, 3));
		keys(Phone.RIGHT_SOFT, 5, 0);
		MapTest.waitState(3);
	}
}
