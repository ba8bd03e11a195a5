/*
 * Plays a new game's battles by keys, continuing from MapTest.newGame, with tests run in name
 * order so each starts on the tile where the previous one left the leader. Test a walks into a map
 * unit to start a battle, and test b reaches a battle through a dialogue choice. Both hand the
 * fight to fight(state), which polls for the battle to appear and pressing FIRE until the
 * controller's battle is gone and gameState equals the state the caller expects after it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Battles as a new game meets them: a bandit in the woods, then the chief's scripted battle at the fort. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
	@BeforeClass
	public static void newGame() throws Exception {
		MapTest.newGame();
	}

	/** Attacks (fire on the first command and target) until the battle has ended and its pages are read. */
	static void fight(final int state) throws Exception {
		// Waiting first for the controller to hold a battle matters: before the battle starts, its
		// battle is also null and gameState may already equal state, so the second check alone
		// could return at once.
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				return Phone.get(Phone.get("GameController", "instance"), "battle") != null;
			}
		}, 10000);
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				Object b = Phone.get("Battle", "current");
				// Pressing on every poll, not once per turn, keeps picking the first command and
				// target however long each turn takes; states 5 and 8 get no press.
				if (b != null && Phone.num(b, "state") != 5 && Phone.num(b, "state") != 8) {
					Phone.press(Phone.FIRE);
				}
				// Both halves are needed, since the game state alone can match while the battle is
				// still being torn down.
				return Phone.num("GameController", "gameState") == state && Phone.get(Phone.get("GameController", "instance"), "battle") == null;
			}
		}, 120000);
	}

	@Test
	public void a_walkingIntoABanditFightsItAndItIsGone() throws Exception {
		// From the new game's tile (10, 10), twelve steps reach y 22, the same door MapTest's f
		// reaches with thirteen steps from y 9, and it lands the leader at (10, 2).
		MapTest.walk(Phone.DOWN, 12);
		MapTest.waitAt(10, 2);
		MapTest.waitState(3);
		Object team = MapTest.team();
		int gold = Phone.num(team, "gold");
		MapTest.walk(Phone.RIGHT, 2);
		MapTest.walk(Phone.DOWN, 7);
		// From (12, 9) the first step right reaches x 13 and the second runs into unit 4 at x 14,
		// which starts the battle.
		MapTest.walk(Phone.RIGHT, 2);
		Phone.waitForState(5);
		assertEquals(4, Phone.num("Unit", "selectedIndex"));
		fight(3);
		assertEquals(0, Phone.num(Phone.get("GameController", "instance"), "battleResult"));
		assertFalse(((Boolean) Phone.get(MapTest.unit(4), "visible")).booleanValue());
		assertTrue(Phone.num(team, "gold") > gold);
		MapTest.walk(Phone.RIGHT, 1);
		// Only once unit 4 is hidden does the step blocked before succeed: 13 + 1 = 14.
		assertEquals(14, MapTest.x());
	}

	@Test
	public void b_theChiefsScriptedBattleBranchesOnItsResult() throws Exception {
		MapTest.walk(Phone.LEFT, 2);
		MapTest.walk(Phone.UP, 7);
		MapTest.walk(Phone.LEFT, 2);
		MapTest.walk(Phone.UP, 1);
		MapTest.waitAt(10, 21);
		MapTest.waitState(3);
		MapTest.walk(Phone.UP, 12);
		MapTest.walk(Phone.LEFT, 5);
		MapTest.walk(Phone.UP, 4);
		assertEquals(5, MapTest.x());
		assertEquals(6, MapTest.y());
		Phone.press(Phone.FIRE);
		MapTest.waitMode(4, 5000);
		Phone.press(Phone.FIRE);
		MapTest.waitMode(7, 5000);
		Phone.press(Phone.LEFT_SOFT);
		MapTest.waitMode(4, 30000);
		assertEquals(2, Phone.num("TeamView", "index"));
		Phone.press(Phone.FIRE);
		// The flag is read here, before fight, so the check covers the battle as the script starts
		// it.
		MapTest.waitMode(18, 5000);
		assertFalse(Phone.flag("Battle", "autoBattle"));
		fight(9);
		MapTest.waitMode(3, 5000);
		Object message = Array.get(Array.get(Phone.get(Array.get(Phone.get(Phone.get(Phone.get("GameController", "instance"), "uiLayer"), "widgets"), 14), "texts"), 3), 0);
		// The page shown depends on store flag 15, so the test accepts either outcome of the
		// fight.
		assertEquals(MapTest.flag(15) == 0 ? "\u5927\u83b7\u5168\u80dc\uff01" : "\u8d25\u4e0b\u9635\u6765\u2026\u2026", message); //大获全胜！ 败下阵来……
		Phone.press(Phone.FIRE);
		MapTest.waitState(3);
	}
	@Test
	public void c_theChroniclerEndsTheStoryBackAtTheTitle() throws Exception {
		MapTest.walk(Phone.RIGHT, 3);
		MapTest.walk(Phone.UP, 4);
		assertEquals(13, MapTest.y());
		Phone.press(Phone.FIRE);
		MapTest.waitMode(24, 5000);
		MapTest.waitMode(25, 30000);
		final Object game = Phone.get("GameController", "instance");
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				// FIRE is only pressed once the scroll has run its full length, so the key is not
				// spent earlier in the scroll.
				return Phone.num(game, "scrollOffset") >= Phone.num(game, "scrollLength");
			}
		}, 60000);
		Phone.press(Phone.FIRE);
		MapTest.waitMode(13, 5000);
		// State 1 is passed through on the way to 13, so the test waits for both in turn.
		Phone.waitForState(1);
		Phone.waitForState(13);
	}
}
