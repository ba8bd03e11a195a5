import java.io.DataInputStream;
import java.io.IOException;

/**
 * An enemy. registry holds the records the current battle loaded, by id.
 */
public class Monster extends Fighter {
	public static Monster[] registry;
	public int gold;
	/** HP left in the fight. */
	public int hp;

	/** name, the six attributes, exp and gold won, the skills. */
	public void load(DataInputStream ds) throws IOException {
		name = ds.readUTF();
		// attributes has six entries from Roster, so six shorts are read.
		for (int k = 0; k < attributes.length; k++) {
			attributes[k] = ds.readShort();
		}
		exp = ds.readShort();
		gold = ds.readShort();
		learned = EquipItem.readShorts(ds);
	}

	/** A fresh fighter of this kind. */
	public Monster copy() {
		Monster m = new Monster();
		m.name = name;
		// attributes and learned are shared with the registry record, not copied; only hp belongs
		// to each fighter.
		m.attributes = attributes;
		m.exp = exp;
		m.gold = gold;
		m.learned = learned;
		// Each copy starts at full HP.
		m.hp = attributes[5];
		return m;
	}
}
