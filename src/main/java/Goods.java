import java.io.DataInputStream;
import java.io.IOException;

/**
 * What can be held, bought and sold. targetMode: 0 one member, 1 up to maxTargets, 2 all,
 * 3 and above not usable from the menu.
 */
public class Goods extends Entity {
	public short id;
	public short type;
	public int price;
	public int sellPrice;
	public short targetMode;

	protected void read(DataInputStream ds) throws IOException {
		super.read(ds);
		id = ds.readShort();
		type = ds.readShort();
		price = ds.readInt();
		sellPrice = ds.readInt();
		// Fields are read in record order; subclasses read their own fields after these.
		targetMode = ds.readShort();
	}
}
