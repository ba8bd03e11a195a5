/**
 * A figure on the map: the team's walkers and the actors. current is the leader the keys move;
 * the others follow through link/next.
 */
public class Unit {
	public static Unit current;
	public static Unit[] all = new Unit[0];
	public static Unit[] cards = new Unit[0];
	public static Unit actingUnit;
	public static Unit emotingUnit;
	public static boolean battleEnd = false;
	public static int selectedIndex = -1;
	public static int cardIndex = 0;
	public static int lastSelected = 0;
	public static int level = 0;
	public static String title = "";
	public static int paidSceneFirst = -1;
	public static int paidSceneSecond = -1;
	public static byte[] itemFlags = new byte[0];
	public short id;
	public Figure sprite = new Figure();
	public int facing = 0;
	public int anim = 0;
	public boolean flipped = false;
	public int dx;
	public int dy;
	public int speed = 4;
	public int stepIndex = 0;
	public int homeX;
	public int homeY;
	public int curX;
	public int curY;
	public boolean ready = false;
	public boolean visible = true;
	public boolean moving = false;
	public boolean dirty = false;
	public Unit next;

	public static byte lookupStat(int stat) {
		return 0;
	}

	public static void pickRole(int count) {
	}

	public static void pickCard(int count) {
	}

	public void setAnim(int anim, boolean loop) {
		this.anim = anim;
		facing = anim;
	}

	public void link(Unit leader) {
		leader.next = this;
	}

	public void release() {
	}

	public void reset() {
	}

	public void startAction(int action) {
		actingUnit = this;
	}

	public void startEmote(int emote) {
		emotingUnit = this;
	}
}
