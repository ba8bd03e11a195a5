import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The script runner. names holds the story text from /r.bin; a map's scripts come from its script
 * file. step() runs the next command of the running script: the event commands go to
 * GameController.handleEvent, and the runner's own ones are 100 (if flags[a] != b go to c),
 * 101 (go to a), 102 (save the game), 103 (open shop row pair a, category b). The end of the
 * script returns to the map. flags are the scripts' variables; lastKind is the running script's id.
 */
public class Store {
	public static Vector names = new Vector();
	/**
	 * Script flag indexes must be below 128.
	 */
	public static byte[] flags = new byte[128];
	public static short lastKind = -1;
	private static short[] ids = new short[0];
	private static short[][][] scripts = new short[0][][];
	private static short[][] running = null;
	private static int pc = 0;

	/** A short count, then that many readUTF strings. */
	public static void load(String path) {
		names = new Vector();
		try {
			DataInputStream ds = new DataInputStream(path.getClass().getResourceAsStream(path));
			for (int i = ds.readShort(); i > 0; i--) {
				names.addElement(ds.readUTF());
			}
			ds.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A map's scripts: a short count, then each script's id and command count, and each command's
	 * type and data (a short count and shorts); last, the id of the script the map starts with, or -1.
	 */
	public static void loadScripts(DataInputStream ds) throws Exception {
		ids = new short[ds.readShort()];
		scripts = new short[ids.length][][];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ds.readShort();
			scripts[i] = new short[ds.readShort()][];
			for (int c = 0; c < scripts[i].length; c++) {
				short type = ds.readShort();
				short[] data = EquipItem.readShorts(ds);
				// The type goes in slot 0 and the data after it; step splits them apart again.
				scripts[i][c] = new short[data.length + 1];
				scripts[i][c][0] = type;
				Tools.copyShorts(data, 0, scripts[i][c], 1, data.length);
			}
		}
		running = null;
		// -1, or any unknown id, starts no script.
		run(ds.readShort());
	}

	/** Makes script id the running one; an unknown id leaves none running. */
	public static void run(int id) {
		running = null;
		// There is no break, so with a duplicate id the last match wins.
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				running = scripts[i];
				lastKind = (short) id;
				pc = 0;
			}
		}
	}

	public static void step() {
		GameController game = GameController.instance;
		if (running == null || pc >= running.length) {
			running = null;
			game.setState(3);
			return;
		}
		// pc moves past the command before it runs, so a jump in 100 or 101 sets the next command
		// directly.
		short[] cmd = running[pc++];
		short[] data = new short[cmd.length - 1];
		Tools.copyShorts(cmd, 1, data, 0, data.length);
		switch (cmd[0]) {
		case 100:
			if (flags[data[0]] != data[1]) {
				pc = data[2];
			}
			break;
		case 101:
			pc = data[0];
			break;
		case 102:
			game.saveGame(1);
			break;
		case 103:
			// The script ends here and the shop takes over in state 8.
			running = null;
			GameController.cursorY = data[0];
			GameController.cursorZ = data[1];
			game.setState(8);
			game.selectOption(48, true);
			break;
		default:
			game.handleEvent(cmd[0], data);
		}
	}

	public static void clear() {
		// A new array of the same size, all zero.
		flags = new byte[flags.length];
		lastKind = -1;
		running = null;
	}

	/** The flags and the last script run. */
	public static void write(DataOutputStream dos) throws Exception {
		// 128 flag bytes, then two bytes of lastKind; read must keep this order.
		dos.write(flags);
		dos.writeShort(lastKind);
	}

	public static void read(DataInputStream dis) throws Exception {
		dis.readFully(flags);
		lastKind = dis.readShort();
	}
}
