/**
 * A roster entry with skills: learned holds skill ids, one per skill group.
 */
public class Fighter extends Roster {
	public short[] learned = new short[0];
	/**
	 * Mate.useItem sets this when it teaches or raises a skill.
	 */
	public boolean changed = false;
}
