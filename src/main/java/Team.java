import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The player's team: its members, gold, and the bag (arms in listIds/listCounts, items in
 * itemIds/itemCounts). unitIds are the map units the members walk as. saveState is the team
 * that the game plays and saves.
 */
public class Team {
	/**
	 * Set by every Team constructor, so it is always the Team built last.
	 */
	public static Team saveState;
	public Mate[] members = new Mate[0];
	public short[] unitIds = new short[0];
	public int size = 0;
	public int gold = 0;
	public short[] listIds = new short[0];
	public short[] listCounts = new short[0];
	public short[] itemIds = new short[0];
	public short[] itemCounts = new short[0];

	public Team() {
		saveState = this;
	}

	/** gold (int), the member ids, then the items and the arms as id and count pairs. */
	public void load(DataInputStream ds) {
		try {
			gold = ds.readInt();
			short[] ids = EquipItem.readShorts(ds);
			// Emptied before the ids are added, because addMember skips an id already in the team;
			// an id listed twice joins once.
			members = new Mate[0];
			unitIds = new short[0];
			size = 0;
			for (int i = 0; i < ids.length; i++) {
				addMember(ids[i]);
			}
			itemIds = new short[0];
			itemCounts = new short[0];
			// A short count, then that many id and count pairs. add merges a repeated id and drops
			// a count of 0 or less, so the pairs (5, 2) and (5, 3) become one entry of 5.
			for (int i = ds.readShort(); i > 0; i--) {
				addItems(ds.readShort(), ds.readShort());
			}
			listIds = new short[0];
			listCounts = new short[0];
			for (int i = ds.readShort(); i > 0; i--) {
				addArms(ds.readShort(), ds.readShort());
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/** Back to the team a new game starts with. */
	public void clearTeam() {
		load(new DataInputStream("".getClass().getResourceAsStream("/OwnTeam.bin")));
	}

	/**
	 * An id already in the team is ignored. The member's unit id is his mate id, and Mate.all[id]
	 * must exist.
	 */
	public void addMember(int id) {
		for (int i = 0; i < size; i++) {
			if (members[i].id == id) {
				return;
			}
		}
		Mate[] more = new Mate[size + 1];
		System.arraycopy(members, 0, more, 0, size);
		more[size] = Mate.all[id];
		short[] units = new short[size + 1];
		Tools.copyShorts(unitIds, 0, units, 0, size);
		units[size] = (short) id;
		members = more;
		unitIds = units;
		size++;
		Mate.all[id].recruited = true;
	}

	/**
	 * An id not in the team does nothing. members and unitIds shrink together, so index i stays
	 * the same member in both.
	 */
	public void removeMember(int id) {
		for (int i = 0; i < size; i++) {
			if (members[i].id == id) {
				Mate[] less = new Mate[size - 1];
				short[] units = new short[size - 1];
				for (int j = 0, k = 0; j < size; j++) {
					if (j != i) {
						less[k] = members[j];
						units[k++] = unitIds[j];
					}
				}
				members = less;
				unitIds = units;
				size--;
				return;
			}
		}
	}

	public void addArms(int id, int count) {
		short[][] bag = add(listIds, listCounts, id, count);
		listIds = bag[0];
		listCounts = bag[1];
	}

	public void addItems(int id, int count) {
		short[][] bag = add(itemIds, itemCounts, id, count);
		itemIds = bag[0];
		itemCounts = bag[1];
	}

	public void giveArm(int id) {
		addArms(id, 1);
	}

	public void removeArm(int id) {
		addArms(id, -1);
	}

	public void removeItem(int id) {
		addItems(id, -1);
	}

	/** Takes count of a good out of the bag: category 0 arms, others items. */
	public void sellGoods(int category, int id, int count) {
		if (category == 0) {
			addArms(id, -count);
		} else {
			addItems(id, -count);
		}
	}

	/** How many of a good the bag holds: category 0 arms, others items. */
	public int countOf(int id, int category) {
		short[] ids = category == 0 ? listIds : itemIds;
		short[] counts = category == 0 ? listCounts : itemCounts;
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				return counts[i];
			}
		}
		return 0;
	}

	/** Adds count (or takes it, when negative) to id's entry; an entry that reaches 0 goes. */
	private static short[][] add(short[] ids, short[] counts, int id, int count) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				counts[i] += count;
				if (counts[i] > 0) {
					return new short[][] { ids, counts };
				}
				short[] lessIds = new short[ids.length - 1];
				short[] lessCounts = new short[ids.length - 1];
				for (int j = 0, k = 0; j < ids.length; j++) {
					if (j != i) {
						lessIds[k] = ids[j];
						lessCounts[k++] = counts[j];
					}
				}
				return new short[][] { lessIds, lessCounts };
			}
		}
		if (count <= 0) {
			return new short[][] { ids, counts };
		}
		short[] moreIds = new short[ids.length + 1];
		short[] moreCounts = new short[ids.length + 1];
		Tools.copyShorts(ids, 0, moreIds, 0, ids.length);
		Tools.copyShorts(counts, 0, moreCounts, 0, ids.length);
		moreIds[ids.length] = (short) id;
		moreCounts[ids.length] = (short) count;
		return new short[][] { moreIds, moreCounts };
	}

	/** The team, the bag and every mate's level, exp, HP, MP, arms and skills. */
	public void write(DataOutputStream dos) throws IOException {
		dos.writeInt(gold);
		writeShorts(dos, unitIds);
		writeShorts(dos, itemIds);
		writeShorts(dos, itemCounts);
		writeShorts(dos, listIds);
		writeShorts(dos, listCounts);
		for (int i = 0; i < Mate.all.length; i++) {
			Mate mate = Mate.all[i];
			dos.writeShort(mate.level);
			dos.writeInt(mate.exp);
			// status[5] is the HP that read restores.
			dos.writeShort(mate.status[5]);
			dos.writeShort(mate.mp);
			writeShorts(dos, mate.equipment);
			writeShorts(dos, mate.learned);
		}
	}

	public void read(DataInputStream dis) throws IOException {
		gold = dis.readInt();
		short[] ids = EquipItem.readShorts(dis);
		members = new Mate[0];
		unitIds = new short[0];
		size = 0;
		for (int i = 0; i < ids.length; i++) {
			addMember(ids[i]);
		}
		itemIds = EquipItem.readShorts(dis);
		itemCounts = EquipItem.readShorts(dis);
		listIds = EquipItem.readShorts(dis);
		listCounts = EquipItem.readShorts(dis);
		// One record for every mate in Mate.all, member or not, so Mate.all must be as long as it
		// was when the save was written.
		for (int i = 0; i < Mate.all.length; i++) {
			Mate mate = Mate.all[i];
			mate.level = dis.readShort();
			mate.exp = dis.readInt();
			int hp = dis.readShort();
			int mp = dis.readShort();
			mate.equipment = EquipItem.readShorts(dis);
			mate.learned = EquipItem.readShorts(dis);
			// HP and MP are set after refreshStats, so the saved values are the ones that stay.
			mate.refreshStats();
			mate.status[5] = hp;
			mate.mp = mp;
			mate.alive = hp > 0;
		}
	}

	private static void writeShorts(DataOutputStream dos, short[] list) throws IOException {
		dos.writeShort(list.length);
		for (int i = 0; i < list.length; i++) {
			dos.writeShort(list[i]);
		}
	}
}
