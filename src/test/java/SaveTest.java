import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.Adler32;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.Config;

/**
 * Saving and continuing. The headless phone's record store lives in memory and is gone when the
 * phone starts again, so these starts use the host's file store ("--rms file"), kept in the
 * folder Config.getConfigPath() gives (user.home/.microemulator), here a new folder in target/.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
	static final String[] FILE_STORE = { "--rms", "file" };
	static int gold, pills, exp;

	@BeforeClass
	public static void newGame() throws Exception {
		// Setting the private meHome before the first start puts the file store in a new folder
		// under target/, so no earlier run's records are read.
		Field home = Config.class.getDeclaredField("meHome");
		home.setAccessible(true);
		home.set(null, Files.createTempDirectory(Paths.get("target"), "rms").toFile());
		startAgain(0);
		MapTest.waitMode(4, 20000);
		// The opening plays first; fire is pressed through it until the map's state 3 holds.
		SystemMenuTest.until(Phone.FIRE, SystemMenuTest.is("gameState", 3));
	}

	static int cover() throws Exception {
		// This is the title menu's cursor: entry 0 starts a new game, 1 continues and 4 exits.
		return Array.getInt(Phone.get(Array.get(Phone.get(Phone.get("GameController", "logoLayer"), "widgets"), 1), "cursors"), 0);
	}

	static int exp() throws Exception {
		return Phone.num(Array.get(Phone.get(MapTest.team(), "members"), 0), "exp");
	}

	static int pills() throws Exception {
		// Item 0 of category 1.
		return SystemMenuTest.count(0, 1);
	}

	/** From the map: the system menu's back to the title, then exit and confirm. */
	static void endGame() throws Exception {
		SystemMenuTest.until(Phone.LEFT_SOFT, SystemMenuTest.node(40));
		SystemMenuTest.until(Phone.UP, SystemMenuTest.cursor(40, 5));
		SystemMenuTest.once(Phone.FIRE, SystemMenuTest.is("gameState", 13));
		SystemMenuTest.until(Phone.DOWN, () -> cover() == 4);
		SystemMenuTest.once(Phone.FIRE, SystemMenuTest.is("gameState", 16));
		// The left soft key confirms the exit; the right one would go back to the title (state
		// 13).
		SystemMenuTest.once(Phone.LEFT_SOFT, () -> !Phone.flag("GameController", "running"));
	}

	/** Starts the phone, on the file store, and picks the title menu's entry. */
	static void startAgain(int entry) throws Exception {
		Phone.toTitleMenu(FILE_STORE);
		SystemMenuTest.until(Phone.DOWN, () -> cover() == entry);
		// Any state other than the title counts, because a new game and a continue do not reach
		// the same state.
		SystemMenuTest.once(Phone.FIRE, () -> Phone.num("GameController", "gameState") != 13);
		// A new start makes a new GameController instance, and node() and cursor() read from game,
		// so it must be taken again.
		SystemMenuTest.game = Phone.get("GameController", "instance");
	}

	@Test
	public void a_savingAtTheStone() throws Exception {
		// the elder's gift, taken and then refused: items, gold, exp and flag 1 change
		SystemMenuTest.step(Phone.UP, 1);
		// The same talk runs twice: the left soft key takes the gift, then the right one refuses
		// it.
		for (int key : new int[] { Phone.LEFT_SOFT, Phone.RIGHT_SOFT }) {
			SystemMenuTest.until(Phone.FIRE, SystemMenuTest.is("scrollMode", 4));
			SystemMenuTest.until(Phone.FIRE, SystemMenuTest.is("scrollMode", 7));
			SystemMenuTest.once(key, SystemMenuTest.is("gameState", 3));
		}
		gold = SystemMenuTest.gold();
		pills = pills();
		exp = exp();
		assertEquals(1, MapTest.flag(1));
		// the save stone stands at (16, 14)
		SystemMenuTest.step(Phone.RIGHT, 6);
		SystemMenuTest.step(Phone.DOWN, 4);
		SystemMenuTest.until(Phone.FIRE, SystemMenuTest.is("gameState", 17));
		assertEquals("\u5173\u5361\u5b58\u50a8\u5b8c\u6210  ", SystemMenuTest.text(14, 3)); //关卡存储完成
		MapTest.waitState(3);
	}

	@Test
	public void b_continueAfterEndingTheGame() throws Exception {
		endGame();
		startAgain(1);
		MapTest.waitState(3);
		assertEquals(0, Phone.num("TeamView", "index"));
		// The leader is put back on the tile he stood on to use the stone, facing it (1 is down).
		assertEquals(16, MapTest.x());
		assertEquals(13, MapTest.y());
		assertEquals(1, Phone.num(MapTest.leader(), "facing") % 4);
		assertEquals(gold, SystemMenuTest.gold());
		assertEquals(pills, pills());
		assertEquals(exp, exp());
		assertEquals(1, MapTest.flag(1));
		assertEquals("\u4e0e\u6751\u4e2d\u957f\u8001\u8c08\u8bdd", Phone.get("GameController", "taskHint")); //与村中长老谈话
	}

	@Test
	public void c_loadFromTheSystemMenu() throws Exception {
		// Stepping off x 16 first makes x == 16 below a sign that the load ran, since state 3
		// holds before it too.
		SystemMenuTest.step(Phone.LEFT, 1);
		SystemMenuTest.until(Phone.LEFT_SOFT, SystemMenuTest.node(40));
		SystemMenuTest.until(Phone.UP, SystemMenuTest.cursor(40, 4));
		SystemMenuTest.once(Phone.FIRE, () -> Phone.num("GameController", "gameState") == 3 && MapTest.x() == 16);
	}

	@Test
	public void d_paidExtrasSurviveANewGame() throws Exception {
		Phone.type("SmsBilling").getField("paid").setBoolean(null, true);
		SystemMenuTest.until(Phone.LEFT_SOFT, SystemMenuTest.node(40));
		SystemMenuTest.until(Phone.FIRE, SystemMenuTest.node(47));
		SystemMenuTest.until(Phone.FIRE, SystemMenuTest.node(40));
		SystemMenuTest.until(Phone.RIGHT_SOFT, SystemMenuTest.is("gameState", 3));
		endGame();
		startAgain(0);
		MapTest.waitMode(4, 20000);
		// The doubled exp was kept in record 2 and outlives the new game, while gold starts at 500
		// again.
		assertEquals(2, Phone.num("Tools", "expMultiplier"));
		assertEquals(500, SystemMenuTest.gold());
		SystemMenuTest.until(Phone.FIRE, SystemMenuTest.is("gameState", 3));
	}

	@Test
	public void e_damagedRecordShowsTheMessageAndReadsNothing() throws Exception {
		endGame();
		// The game is ended first so the next start reads the changed record.
		RecordStore rs = RecordStore.openRecordStore("temp", false);
		byte[] data = rs.getRecord(1);
		// Flipping the lowest bit is enough for the stored checksum to no longer match.
		data[11] ^= 1; // the gold's last byte
		rs.setRecord(1, data, 0, data.length);
		rs.closeRecordStore();
		startAgain(1);
		MapTest.waitState(17);
		assertEquals("\u5b58\u6863\u6570\u636e\u5f02\u5e38", SystemMenuTest.text(14, 3)); //存档数据异常
		// the new start's own state: the opening plays on the first slot
		MapTest.waitMode(4, 20000);
		assertEquals(500, SystemMenuTest.gold());
		assertEquals(10, MapTest.x());
		assertEquals(0, MapTest.flag(1));
	}

	@Test
	public void f_checksumIsAdler32OfAllButTheLastFourBytes() throws Exception {
		Class<?> tools = Phone.type("Tools");
		Method sum = tools.getMethod("checksum", byte[].class, int.class, int.class);
		Method pack = tools.getMethod("packBytes", byte.class, byte.class, byte.class, byte.class);
		RecordStore rs = RecordStore.openRecordStore("temp", false);
		for (int slot = 1; slot <= 2; slot++) {
			byte[] d = rs.getRecord(slot);
			int n = d.length - 4;
			// Adler32 gives an unsigned long, so the packed int is widened without sign: -1
			// becomes 4294967295.
			long stored = ((Integer) pack.invoke(null, d[n], d[n + 1], d[n + 2], d[n + 3])) & 0xFFFFFFFFL;
			Adler32 adler = new Adler32();
			adler.update(d, 0, n);
			// This equality needs checksum to return a long, since a boxed Integer never equals a
			// Long.
			assertEquals(adler.getValue(), sum.invoke(null, d, 0, n));
			// record 1 was damaged above: its sum no longer matches the one stored with it
			if (slot == 1) {
				assertNotEquals(stored, adler.getValue());
			} else {
				assertEquals(stored, adler.getValue());
			}
		}
		rs.closeRecordStore();
	}
}
