import java.io.DataInputStream;
import java.io.IOException;

/**
 * Anything with a name and a description in the data files.
 */
public class Entity {
	public String name = "";
	public String description = "";

	/** Reads one record; a read error is printed. */
	public void load(DataInputStream ds) {
		try {
			read(ds);
		} catch (IOException ex) {
			// A failed read keeps the fields read so far; the rest keep their old values.
			ex.printStackTrace();
		}
	}

	/**
	 * Subclasses call this first, so every record starts with name and description.
	 */
	protected void read(DataInputStream ds) throws IOException {
		name = ds.readUTF();
		description = ds.readUTF();
	}
}
