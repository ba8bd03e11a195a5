import java.io.DataInputStream;
import java.io.IOException;

/**
 * A member who can join the team. status[5] is the current HP and mp the current MP; the
 * maxima are attributes[5] and maxMp, worked out by refreshStats from the base values, the
 * growth per level and the arms worn. A new game starts at level maxExp.
 */
public class Mate extends Fighter {
	public static Mate[] all;
	public short id;
	public short job;
	public short race;
	public int faceFrame;
	public int level = 1;
	public int maxExp = 1;
	public int[] status = new int[6];
	public int mp;
	public int maxMp;
	public int previousHp;
	public int previousMp;
	public int gauge;
	public int maxGauge;
	public int[][] modifiers = new int[1][1];
	public boolean recruited = false;
	public short[] equipment = new short[0];
	public short[] defaultEquipment = new short[0];
	public short[] learnBase = new short[0];
	private int[] base = new int[7];
	private int[] growth = new int[7];

	public void load(DataInputStream ds) {
		try {
			read(ds);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private void read(DataInputStream ds) throws IOException {
		name = ds.readUTF();
		id = ds.readShort();
		job = ds.readShort();
		race = ds.readShort();
		faceFrame = ds.readShort();
		maxExp = ds.readShort();
		for (int k = 0; k < 7; k++) {
			base[k] = ds.readShort();
		}
		for (int k = 0; k < 7; k++) {
			growth[k] = ds.readShort();
		}
		modifiers[0][0] = ds.readShort();
		maxGauge = ds.readShort();
		defaultEquipment = EquipItem.readShorts(ds);
		learnBase = EquipItem.readShorts(ds);
		learned = new short[learnBase.length];
		// A copy, so learning skills never changes learnBase.
		Tools.copyShorts(learnBase, 0, learned, 0, learned.length);
		// The arms are not loaded yet: the stats count them from the first refresh after loading.
		level = maxExp;
		reset();
		// A copy, so equipping never changes defaultEquipment.
		equipment = new short[defaultEquipment.length];
		Tools.copyShorts(defaultEquipment, 0, equipment, 0, equipment.length);
	}

	/** Raises the level by levels. */
	public void setLevel(int levels) {
		// Adds rather than sets: setLevel(1) goes up one level. Current HP and MP are kept, only
		// clamped to the new maxima.
		level += levels;
		refreshStats();
	}

	/** The six attributes and maximum MP before level growth. */
	public void setAttributes(int atkMin, int atkMax, int defence, int hit, int dodge, int maxHp, int maxMp) {
		// Replaces the base values only; the growth per level is still added on top.
		base = new int[] { atkMin, atkMax, defence, hit, dodge, maxHp, maxMp };
		refreshStats();
	}

	public void refreshStats() {
		for (int k = 0; k < 6; k++) {
			// Linear growth: base 50 and growth 5 at level 4 give 50 + 5 * 3 = 65.
			attributes[k] = base[k] + growth[k] * (level - 1);
		}
		maxMp = base[6] + growth[6] * (level - 1);
		for (int i = 0; i < equipment.length; i++) {
			// -1 marks an empty slot.
			if (equipment[i] != -1) {
				Arm arm = Arm.table[equipment[i]];
				// Only attributes 0 to 4 take arm bonuses; maximum HP comes from effects[0][0].
				for (int k = 0; k < 5 && k < arm.bonus.length; k++) {
					attributes[k] += arm.bonus[k];
				}
				attributes[5] += arm.effects[0][0];
			}
		}
		// HP and MP are held within the new maxima, for example after taking off an arm that
		// raised maximum HP.
		status[5] = Tools.clamp(status[5], 0, attributes[5]);
		mp = Tools.clamp(mp, 0, maxMp);
	}

	/** Back to full HP and MP, on his feet. */
	public void reset() {
		refreshStats();
		// Also brings a fallen member back.
		alive = true;
		status[5] = attributes[5];
		mp = maxMp;
		gauge = 0;
	}

	/** Wears arm id in slot (-1 takes it off); the arm taken off goes back to the team's bag. */
	public void equip(int slot, int id) {
		// The old arm goes back to the bag before the new one is taken out of it.
		if (equipment[slot] != -1) {
			Team.saveState.addArms(equipment[slot], 1);
		}
		if (id != -1) {
			Team.saveState.removeArm(id);
		}
		equipment[slot] = (short) id;
		refreshStats();
	}

	/**
	 * Uses an item on this member. A potion gives 0 when it heals, 1 when there is nothing to
	 * heal, 4 on a fallen member. A skill book (type 1, skill id - 14) gives 0 when it raises the
	 * skill one level, 5 when it teaches the first level, 1 when a level is skipped, 2 when the
	 * level is already known, 3 when the first level is missing, 4 on a fallen member.
	 */
	public int useItem(Item item) {
		if (!alive) {
			return 4;
		}
		if (item.type == 1) {
			int skill = item.id - 14;
			for (int i = 0; i < learned.length; i++) {
				// Same group of four: ids 4 to 7 are one skill.
				if (learned[i] / 4 == skill / 4) {
					if (skill <= learned[i]) {
						return 2;
					}
					// Levels go one at a time; holding id 4, the book for id 6 is refused.
					if (skill > learned[i] + 1) {
						return 1;
					}
					learned[i] = (short) skill;
					changed = true;
					return 0;
				}
			}
			// A new skill must start at the first level of its group, which is a multiple of 4.
			if (skill % 4 != 0) {
				return 3;
			}
			// learned grows by one, keeping one id per group.
			short[] more = new short[learned.length + 1];
			Tools.copyShorts(learned, 0, more, 0, learned.length);
			more[learned.length] = (short) skill;
			learned = more;
			changed = true;
			return 5;
		}
		// A potion is refused only when both HP and MP are full.
		if (status[5] >= attributes[5] && mp >= maxMp) {
			return 1;
		}
		status[5] = Tools.clamp(status[5] + item.bonus[0], 0, attributes[5]);
		mp = Tools.clamp(mp + item.bonus[1], 0, maxMp);
		return 0;
	}
}
