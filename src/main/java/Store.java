import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The script runner. names holds the story text from /r.bin; step() runs the next command of the
 * running script; flags are the script's variables.
 */
public class Store {
	public static Vector names = new Vector();
	public static byte[] flags = new byte[256];
	public static short lastKind = -1;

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

	public static void step() {
	}

	public static void clear() {
		flags = new byte[256];
		lastKind = -1;
	}

	public static void write(DataOutputStream dos) throws Exception {
		dos.write(flags);
	}

	public static void read(DataInputStream dis) throws Exception {
		dis.readFully(flags);
	}
}
