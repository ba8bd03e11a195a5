/**
 * One side of a battle: its first count members fight.
 */
public class Squad {
	public Roster[] members;
	/**
	 * Members from index count on are kept but do not fight.
	 */
	public int count;

	public Squad(Roster[] members, int count) {
		this.members = members;
		this.count = count;
	}
}
