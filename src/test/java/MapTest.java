/*
 * Starts a new game from the title menu and plays the town and woods maps by keys, with the tests
 * run in name order, each leaving the leader on the tile where the next test begins. The helpers
 * turn the leader's pixel position into tiles, walk one key hold per step, and wait for gameState,
 * scrollMode or a tile to be reached, each with a timeout that fails the test through
 * Phone.waitFor. BattleTest and RoleMenuTest reuse newGame and these helpers, so they start from
 * the same state as test a. Story state is read from the byte flags in Store.flags and from units
 * of the controller's teamView.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game on the town map, played on from one test to the next. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
	/**
	 * Tile size in pixels: a homeX of 160 is tile 10.
	 */
	static final int T = 16;

	@BeforeClass
	public static void newGame() throws Exception {
		Phone.toTitleMenu();
		Phone.press(Phone.FIRE);
		Phone.waitForState(9);
		// the opening plays until its dialogue waits for a key
		waitMode(4, 20000);
		Phone.press(Phone.FIRE);
		waitState(3);
	}

	static void waitMode(final int mode, long ms) throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				return Phone.num("GameController", "scrollMode") == mode;
			}
		}, ms);
	}

	static void waitState(final int state) throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				return Phone.num("GameController", "gameState") == state;
			}
		}, 20000);
	}

	static Object leader() throws Exception {
		return Phone.get("Unit", "current");
	}

	static int x() throws Exception {
		// Integer division maps any pixel inside a tile to that tile, so x() also reads a leader
		// still partway through a step.
		return Phone.num(leader(), "homeX") / T;
	}

	static int y() throws Exception {
		return Phone.num(leader(), "homeY") / T;
	}

	/** Tries n steps, one key press each. */
	static void walk(int key, int tiles) throws Exception {
		for (int i = 0; i < tiles; i++) {
			// Each step waits for stepIndex to fall back to 0 before the next key, so steps never
			// overlap; a blocked step also leaves stepIndex at 0, so walk never fails on a wall
			// and callers check the tile afterwards.
			Phone.hold(key, 120);
			Phone.waitFor(new Phone.Check() {
				public boolean done() throws Exception {
					return Phone.num(leader(), "stepIndex") == 0;
				}
			}, 3000);
		}
	}

	/** Waits for the leader to stand at tile (tx, ty), as a map change puts him. */
	static void waitAt(final int tx, final int ty) throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				// Both coordinates must match at once, since during a map change they can briefly
				// hold values from the old map.
				return x() == tx && y() == ty;
			}
		}, 5000);
	}

	static Object team() throws Exception {
		return Phone.get("Team", "saveState");
	}

	static int flag(int n) throws Exception {
		// Story flags are bytes, one per index, read straight from the store.
		return Array.getByte(Phone.get("Store", "flags"), n);
	}

	@Test
	public void a_newGameStartsOnTheTownMapAtItsFirstSlot() throws Exception {
		assertEquals(0, Phone.num("TeamView", "index"));
		assertEquals(10, x());
		assertEquals(10, y());
		assertEquals("\u4e0e\u6751\u4e2d\u957f\u8001\u8c08\u8bdd", Phone.get("GameController", "taskHint")); //与村中长老谈话
	}

	@Test
	public void b_walkingStepsTilesFollowsAndStopsAtWallsAndActors() throws Exception {
		walk(Phone.DOWN, 1);
		assertEquals(11, y());
		Object follower = Array.get(Phone.get("Unit", "all"), 1);
		// The follower takes the tile the leader left: after one step down from y 10, the follower
		// stands at 10 × 16 = 160.
		assertEquals(10 * T, Phone.num(follower, "homeY"));
		walk(Phone.LEFT, 12);
		// Twelve steps left from x 10 would reach -2, so the wall holds the leader at x 1.
		assertEquals(1, x());
		walk(Phone.RIGHT, 9);
		walk(Phone.UP, 4);
		// the elder stands at (10, 8)
		assertEquals(10, x());
		// Four steps up from y 11 would reach 7, but the actor at (10, 8) stops him at 9, facing
		// it for the next test's FIRE.
		assertEquals(9, y());
	}

	@Test
	public void c_talkingToTheElderAndChoosingBothWays() throws Exception {
		Object team = team();
		int potions = (Integer) Phone.type("Team").getMethod("countOf", int.class, int.class).invoke(team, 0, 1);
		int gold = Phone.num(team, "gold");
		Phone.press(Phone.FIRE);
		waitMode(4, 5000);
		Phone.press(Phone.FIRE);
		waitMode(7, 5000);
		Phone.press(Phone.LEFT_SOFT);
		waitState(3);
		assertEquals(0, flag(1));
		// Only the first choice pays out: two more of item 0 in category 1 and 100 gold.
		assertEquals(potions + 2, Phone.type("Team").getMethod("countOf", int.class, int.class).invoke(team, 0, 1));
		assertEquals(gold + 100, Phone.num(team, "gold"));
		Phone.press(Phone.FIRE);
		waitMode(4, 5000);
		Phone.press(Phone.FIRE);
		waitMode(7, 5000);
		Phone.press(Phone.RIGHT_SOFT);
		waitState(3);
		assertEquals(1, flag(1));
		// The second choice sets flag 1 and leaves the gold at its level after the first choice,
		// so it adds nothing.
		assertEquals(gold + 100, Phone.num(team, "gold"));
	}

	@Test
	public void d_taskHintShowsAndCloses() throws Exception {
		Phone.press('7');
		// The state is checked right after the press, since press has already waited for a frame
		// to take the key.
		assertEquals(19, Phone.num("GameController", "gameState"));
		Phone.press(Phone.FIRE);
		assertEquals(3, Phone.num("GameController", "gameState"));
	}

	@Test
	public void e_roleAndSystemMenusOpenAndClose() throws Exception {
		Object game = Phone.get("GameController", "instance");
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(8, Phone.num("GameController", "gameState"));
		assertEquals(1, Phone.num(game, "stageId"));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(3, Phone.num("GameController", "gameState"));
		Phone.press(Phone.LEFT_SOFT);
		// No state check follows the left soft key; only the node id 40 is checked before the
		// right soft key returns to state 3.
		assertEquals(40, Phone.num(game, "stageId"));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(3, Phone.num("GameController", "gameState"));
	}

	@Test
	public void f_doorsLeadToTheWoodsAndBack() throws Exception {
		// From y 9, thirteen steps reach y 22, the same total as BattleTest's twelve from y 10,
		// and the leader crosses into the woods at (10, 2).
		walk(Phone.DOWN, 13);
		waitAt(10, 2);
		assertEquals(1, Phone.num("TeamView", "index"));
		walk(Phone.UP, 1);
		waitAt(10, 21);
		waitState(3);
		assertEquals(0, Phone.num("TeamView", "index"));
	}
	/** Plays a script to its end, turning the dialogue pages. */
	static void playScript() throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				// A key is pressed only while a page waits, as in newGame; pressing in other modes
				// could skip ahead in the script.
				if (Phone.num("GameController", "gameState") == 9 && Phone.num("GameController", "scrollMode") == 4) {
					Phone.press(Phone.FIRE);
				}
				return Phone.num("GameController", "gameState") == 3;
			}
		}, 60000);
	}

	static Object unit(int n) throws Exception {
		// These are the current map's units from the controller's teamView, not the list in
		// Unit.all that walking reads.
		return Array.get(Phone.get(Phone.get(Phone.get("GameController", "instance"), "teamView"), "units"), n);
	}

	@Test
	public void g_theSoldiersDrillPlaysTheScriptModes() throws Exception {
		walk(Phone.LEFT, 3);
		walk(Phone.UP, 3);
		walk(Phone.LEFT, 1);
		// Ten less three is 7, and one more step left would reach 6, so that last step is refused
		// and FIRE acts on the tile in front of the leader.
		assertEquals(7, x());
		Phone.press(Phone.FIRE);
		playScript();
		assertEquals(8, flag(6));
		// Flag 8 follows flag 7's value through the script: 0 below 50, 1 otherwise.
		assertEquals(flag(7) < 50 ? 0 : 1, flag(8));
		assertTrue(flag(11) == 0 || flag(11) == 1);
		assertEquals(6 * T, Phone.num(unit(8), "homeX"));
		assertEquals(18 * T, Phone.num(unit(8), "homeY"));
		assertTrue(((Boolean) Phone.get(unit(8), "ready")).booleanValue());
		assertFalse(Phone.flag("GameController", "bgmStopped"));
	}

	@Test
	public void h_xiaohuJoinsAndLeaves() throws Exception {
		walk(Phone.RIGHT, 7);
		walk(Phone.UP, 8);
		assertEquals(14, x());
		// Eight steps up from y 18 would reach 10; one is refused, leaving the leader at 11.
		assertEquals(11, y());
		Phone.press(Phone.FIRE);
		playScript();
		Object team = team();
		assertEquals(3, Phone.num(team, "size"));
		Object xiaohu = Array.get(Phone.get("Mate", "all"), 2);
		assertEquals(5, Array.getShort(Phone.get(xiaohu, "learned"), 0));
		// Subtracting 2 per level above the first recovers the base value 12, whatever level the
		// joiner arrives at; at level 3 the attribute is 16.
		assertEquals(12, Array.getInt(Phone.get(xiaohu, "attributes"), 0) - 2 * (Phone.num(xiaohu, "level") - 1));
		assertEquals(1, Phone.num(Phone.get("GameController", "instance"), "maxStage"));
		assertFalse(((Boolean) Phone.get(unit(5), "ready")).booleanValue());
		walk(Phone.DOWN, 7);
		walk(Phone.RIGHT, 2);
		Phone.press(Phone.FIRE);
		playScript();
		assertEquals(2, Phone.num(team, "size"));
	}

	@Test
	public void i_theWoodsChestAndTrigger() throws Exception {
		walk(Phone.LEFT, 5);
		walk(Phone.DOWN, 4);
		waitAt(10, 2);
		Object team = team();
		java.lang.reflect.Method countOf = Phone.type("Team").getMethod("countOf", int.class, int.class);
		int chest = (Integer) countOf.invoke(team, 2, 1);
		int found = (Integer) countOf.invoke(team, 1, 1);
		walk(Phone.RIGHT, 7);
		// Seven steps right from x 10 would reach 17; the last is refused, leaving the leader at
		// 16 facing the chest.
		assertEquals(16, x());
		Phone.press(Phone.FIRE);
		// The chest pays out in the same frame as the key press, before the state is back at 3, so
		// this is checked first.
		assertEquals(chest + 1, countOf.invoke(team, 2, 1));
		assertEquals(1, Array.getByte(Phone.get("Unit", "itemFlags"), 0));
		waitState(3);
		walk(Phone.LEFT, 4);
		walk(Phone.DOWN, 10);
		walk(Phone.LEFT, 2);
		// This route starts the trigger's script without any key, so playScript only turns its
		// pages.
		playScript();
		assertEquals(found + 1, countOf.invoke(team, 1, 1));
		// Bit 1 of eventBits records that the trigger has fired.
		assertEquals(1, (Phone.num("TeamView", "eventBits") >> 1) & 1);
	}
}
