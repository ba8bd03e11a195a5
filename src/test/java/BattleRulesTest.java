import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The battle's rules, in battles started from the title menu (state 5 with stageIndex 0: two
 * bandits), the members set up by reflection and played by keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleRulesTest {
	/**
	 * The battle under test. startBattle replaces it, and tests run in name order, so each test
	 * goes on from the battle the one before it left.
	 */
	private static Object battle;

	@BeforeClass
	public static void toMenu() throws Exception {
		Phone.toTitleMenu();
		startBattle();
	}

	/** Enters state 5 and waits for the first member's commands in run()'s loop (step 8). */
	private static void startBattle() throws Exception {
		// Kept so the wait below can tell a new battle from one left over by an earlier start.
		final Object old = Phone.get("Battle", "current");
		Object game = Phone.get("GameController", "instance");
		game.getClass().getField("stageIndex").setInt(game, 0);
		game.getClass().getMethod("setState", int.class).invoke(game, 5);
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				Object b = Phone.get("Battle", "current");
				// Both a new object and stateTicks 8 are needed, because a non-null current alone
				// could still be the old battle.
				return b != old && b != null && Phone.num("GameController", "stateTicks") == 8;
			}
		}, 10000);
		battle = Phone.get("Battle", "current");
	}

	private static void waitForState(final int state) throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean done() throws Exception {
				return Phone.num(battle, "state") == state;
			}
		}, 10000);
	}

	private static Object fighter(String side, int i) throws Exception {
		return Array.get(Phone.get(Phone.get(battle, side), "members"), i);
	}

	/**
	 * Walks the superclasses as Phone.get does, but a name that no class declares is passed over
	 * without error.
	 */
	private static void set(Object owner, String name, Object value) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				c.getDeclaredField(name).set(owner, value);
				return;
			} catch (NoSuchFieldException ex) {
			}
		}
	}

	private static Object banner() throws Exception {
		return Array.get(Array.get(Phone.get(Phone.get(battle, "banner"), "texts"), 0), 0);
	}

	private static int hp(Object mate) throws Exception {
		return Array.getInt(Phone.get(mate, "status"), 5);
	}

	private static int attribute(Object r, int k) throws Exception {
		return Array.getInt(Phone.get(r, "attributes"), k);
	}

	/** A skill short of MP is refused and the turn stays; with MP it costs values[2], hits for roll + power - defence and shows the number. */
	@Test
	public void a_skillCostIsRefusedWhenShortThenPaid() throws Exception {
		Object mate = fighter("allies", 0);
		set(mate, "mp", 0);
		// Down moves to the skill command, fire opens the list and fire picks its first skill,
		// which is learned[0] below.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertEquals("\u7cbe\u529b\u503c\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528", banner()); //精力值不足，无法使用
		// The refusal keeps the same member choosing: state 2, actor 0.
		assertEquals(2, Phone.num(battle, "state"));
		assertEquals(0, Phone.num(battle, "actor"));
		set(mate, "mp", 60);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Object skill = Array.get(Phone.get("Skill", "table"), Array.getShort(Phone.get(mate, "learned"), 0));
		short[] values = (short[]) Phone.get(skill, "values");
		// For example, a values[2] of 15 takes MP from 60 to 45.
		assertEquals(60 - values[2], Phone.num(mate, "mp"));
		Object foe = fighter("enemies", 0);
		// The first bandit is taken to start at 60 HP, so the blow is what it lost.
		int blow = 60 - Phone.num(foe, "hp");
		// Attributes 0 and 1 bound the roll. A roll of 10..14, power 20 and defence 5 allow a blow
		// of 25..29.
		assertTrue(blow >= attribute(mate, 0) + values[0] - attribute(foe, 2));
		assertTrue(blow <= attribute(mate, 1) + values[0] - attribute(foe, 2));
		short[][] number = (short[][]) Phone.get(Phone.get(battle, "hits"), "props");
		assertEquals(number[0][2] - 10, number[0][11]); // the blow's number rises above its marker
	}

	/** Buying short of gold is refused; buying takes the gold, adds the item and keeps the turn. */
	@Test
	public void b_shopRefusesShortGoldAndKeepsTheTurn() throws Exception {
		// Waits for a_'s blow to play out, then keeps the actor whose turn must survive the
		// purchase.
		waitForState(0);
		int actor = Phone.num(battle, "actor");
		Object team = Phone.get("Team", "saveState");
		set(team, "gold", 10);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertEquals("\u91d1\u94b1\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4ea4\u6613\u3002", banner()); //金钱不足，无法交易。
		assertEquals(10, Phone.num(team, "gold"));
		set(team, "gold", 100);
		int before = (Integer) team.getClass().getMethod("countOf", int.class, int.class).invoke(team, 0, 1);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT_SOFT);
		// 100 - 70 is a price of 30 for item (0, 1).
		assertEquals(70, Phone.num(team, "gold"));
		assertEquals(before + 1, team.getClass().getMethod("countOf", int.class, int.class).invoke(team, 0, 1));
		// A purchase uses no turn, so state and actor are unchanged.
		assertEquals(0, Phone.num(battle, "state"));
		assertEquals(actor, Phone.num(battle, "actor"));
	}

	/** Members left at 1 HP fall even on guard; with no one standing the battle is lost (result 1) and the game reloads. */
	@Test
	public void c_lossWhenNoMemberStands() throws Exception {
		set(fighter("allies", 0), "status", new int[] { 0, 0, 0, 0, 0, 1 });
		set(fighter("allies", 1), "status", new int[] { 0, 0, 0, 0, 0, 1 });
		// Guard is chosen. At 1 HP both members still fall by the end of the round.
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		waitForState(7);
		assertEquals(1, Phone.num(battle, "result"));
		assertEquals("\u6218\u6597\u5931\u8d25", banner()); //战斗失败
		Phone.press(Phone.FIRE);
		// The reload passes through state 1 on its way to state 13.
		Phone.waitForState(1);
		Phone.waitForState(13);
	}

	/** A win gives each living member the enemies' exp times expMultiplier, levelling up with the rest carried over, and the gold. */
	@Test
	public void d_winGivesExpAndGoldAndLevelsUp() throws Exception {
		Object team = Phone.get("Team", "saveState");
		Object mate = Array.get(Phone.get(team, "members"), 0);
		// Both members are reset so that level and exp start from known values whatever the
		// earlier tests did.
		mate.getClass().getMethod("reset").invoke(mate);
		Object other = Array.get(Phone.get(team, "members"), 1);
		other.getClass().getMethod("reset").invoke(other);
		Phone.type("Tools").getField("expMultiplier").setInt(null, 2);
		int[] levelExp = (int[]) Phone.get("Tools", "levelExp");
		// Exp is set one short of the next level below, so any gain levels up.
		int level = Phone.num(mate, "level");
		set(mate, "exp", levelExp[level] - 1);
		int gold = Phone.num(team, "gold");
		startBattle();
		set(fighter("enemies", 1), "alive", false);
		set(fighter("enemies", 0), "hp", 1);
		// Only the first bandit is left, at 1 HP, so one attack wins. Exp still counts both
		// bandits.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		waitForState(6);
		assertEquals(0, Phone.num(battle, "result"));
		// two bandits: 30 exp and 20 gold each
		assertEquals(gold + 40, Phone.num(team, "gold"));
		assertEquals(level + 1, Phone.num(mate, "level"));
		// 2 bandits × 30 exp × expMultiplier 2 = 120. From levelExp[level] - 1 that passes the
		// threshold and keeps 119.
		assertEquals(levelExp[level] - 1 + 120 - levelExp[level], Phone.num(mate, "exp"));
		boolean[][] flags = (boolean[][]) Phone.get(Phone.get(battle, "board"), "flags");
		assertTrue(flags[9][0]);
	}
}
