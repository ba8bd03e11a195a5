import java.io.DataInputStream;
import java.io.IOException;

/**
 * An arm worn in one slot. A job or race requirement of 2 or more means none.
 */
public class Arm extends EquipItem {
	public static Arm[] table = new Arm[0];
	public short slot;
	public short levelReq;
	public short jobReq;
	public short raceReq;

	/**
	 * The fields follow the item's own in the stream, as four shorts in this order.
	 */
	protected void read(DataInputStream ds) throws IOException {
		super.read(ds);
		slot = ds.readShort();
		levelReq = ds.readShort();
		jobReq = ds.readShort();
		raceReq = ds.readShort();
	}
}
