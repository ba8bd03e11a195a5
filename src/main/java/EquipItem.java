import java.io.DataInputStream;
import java.io.IOException;

/**
 * Goods that change stats: bonus[k] adds to attribute k (an item heals bonus[0] HP and bonus[1]
 * MP), effects[0][0] adds to maximum HP.
 */
public class EquipItem extends Goods {
	public short[] bonus;
	public short[][] effects;

	protected void read(DataInputStream ds) throws IOException {
		super.read(ds);
		bonus = readShorts(ds);
		// effects is a short row count followed by one readShorts list per row.
		effects = new short[ds.readShort()][];
		for (int i = 0; i < effects.length; i++) {
			effects[i] = readShorts(ds);
		}
	}

	/** A short count, then that many shorts. */
	public static short[] readShorts(DataInputStream ds) throws IOException {
		// A negative count throws NegativeArraySizeException.
		short[] list = new short[ds.readShort()];
		for (int i = 0; i < list.length; i++) {
			list[i] = ds.readShort();
		}
		return list;
	}
}
