import java.io.DataInputStream;
import java.io.IOException;

/**
 * A usable item. Type 1 items are the special ones (skill books from id 14 on).
 */
public class Item extends EquipItem {
	public static Item[] table = new Item[0];
	public short maxTargets;

	protected void read(DataInputStream ds) throws IOException {
		super.read(ds);
		// Read after all the EquipItem fields, as the record stores it.
		maxTargets = ds.readShort();
	}
}
