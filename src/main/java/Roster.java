/**
 * Whoever stands in a fight. attributes: 0 and 1 attack range, 2 defence, 3 hit and 4 dodge
 * (both times 100), 5 maximum HP. hitFlags and hitValue tell what the last blow did.
 */
public class Roster {
	public String name = "";
	public boolean alive = true;
	public boolean selected = false;
	/**
	 * Mate and Monster fill all six indexes.
	 */
	public int[] attributes = new int[6];
	public Figure sprite = new Figure();
	public int width = 24;
	public int height = 32;
	public int hitFlags = 0;
	public int hitValue = 0;
	public int exp = 0;
}
