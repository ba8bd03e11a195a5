import java.io.DataInputStream;
import java.io.IOException;

/**
 * A skill level; skills come in groups of four levels (id / 4 is the skill). kind 0 costs MP
 * (values[2]), any other kind costs rage (values[4]); values[0] is the power, values[1] the
 * targets: 0 one enemy, 1 all enemies, 2 one member, 3 all members.
 */
public class Skill extends Entity {
	public static Skill[] table = new Skill[0];
	public short kind;
	public short[] values;
	public String nextCondition = "";
	public String nextPower = "";

	protected void read(DataInputStream ds) throws IOException {
		super.read(ds);
		kind = ds.readShort();
		// The length of values comes from the file, so values[4] exists only in records with five
		// or more.
		values = EquipItem.readShorts(ds);
		nextCondition = ds.readUTF();
		nextPower = ds.readUTF();
	}
}
