/**
 * The enemies of one battle: ids index Monster records, monsters holds the fighters made from them.
 */
public class Encounter {
	public short[] ids;
	public Monster[] monsters;

	public Encounter(int index) {
		ids = Tools.encounters[index];
		// monsters starts with one null slot per id.
		monsters = new Monster[ids.length];
	}
}
