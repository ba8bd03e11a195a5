/**
 * A figure on the map: the team's walkers (Unit.all[mate id]) and the actors of a map. Positions
 * are pixels: homeX/homeY where it stands now, curX/curY where it was placed. anim 0-3 stand and
 * 4-7 walk, up, down, left, right; facing keeps the last anim. current is the leader the keys
 * move; each follower walks after its next.
 */
public class Unit {
	/**
	 * Pixels. With speed 4 a one-tile step takes 16 / 4 = 4 frames.
	 */
	public static final int TILE = 16;
	public static Unit current;
	public static Unit[] all = new Unit[0];
	/** Portrait cards, by speaker. */
	public static Unit[] cards = new Unit[0];
	/** The effect shown over an actor by an action, and the bubble of an emote. */
	public static Unit actingUnit = new Unit();
	public static Unit emotingUnit = new Unit();
	public static boolean battlePending = false;
	public static int selectedIndex = -1;
	public static int cardIndex = 0;
	public static int lastSelected = 0;
	public static int level = 0;
	public static String title = "";
	/** The scripts whose choice is a paid offer. */
	public static int paidSceneFirst = 90;
	public static int paidSceneSecond = 91;
	/** Opened chests. */
	public static byte[] itemFlags = new byte[32];
	public short id;
	public Figure sprite = new Figure();
	public int facing = 1;
	public int anim = 1;
	public boolean flipped = false;
	public int dx;
	public int dy;
	public int speed = 4;
	public int stepIndex = 0;
	public int homeX;
	public int homeY;
	public int curX;
	public int curY;
	public int lastX;
	public int lastY;
	public boolean ready = false;
	public boolean visible = true;
	public boolean moving = false;
	public boolean dirty = false;
	public Unit next;
	/**
	 * What touching it does: 0 talk (targetId = script), 1 fight (targetId = battle), 2 chest
	 * (targetId = item, chestIndex = the chest's entry in itemFlags).
	 */
	public int kind;
	public int targetId;
	public int chestIndex;

	public Unit() {
	}

	public Unit(short id, Figure sprite) {
		this.id = id;
		this.sprite = sprite;
	}

	/** The level of mate id in the team, 0 if he is not in it. */
	public static byte lookupStat(int id) {
		Team team = Team.saveState;
		for (int i = 0; i < team.size; i++) {
			if (team.members[i].id == id) {
				return (byte) team.members[i].level;
			}
		}
		return 0;
	}

	/** Picks one of the first count members at random: lastSelected and level are his. */
	public static void pickRole(int count) {
		// A count larger than the team is cut down to the team's size.
		lastSelected = Tools.randomInt(0, Math.min(count, Team.saveState.size) - 1);
		level = Team.saveState.members[lastSelected].level;
	}

	/** Draws one of count cards at random: lastSelected and title are its. */
	public static void pickCard(int count) {
		// A count of 1 or less always gives card 0.
		lastSelected = Tools.randomInt(0, count - 1);
		cardIndex = lastSelected;
		title = TeamView.cardTitle(lastSelected);
	}

	public void setAnim(int anim, boolean loop) {
		this.anim = anim;
		// The loop flag is not used. After a walking anim, facing is 4-7, so readers take facing %
		// 4.
		facing = anim;
	}

	/** Walks behind leader. */
	public void link(Unit leader) {
		next = leader;
		homeX = lastX = curX = leader.homeX;
		homeY = lastY = curY = leader.homeY;
	}

	/** Stops a scripted walk where it is. */
	public void release() {
		moving = false;
		dx = 0;
		dy = 0;
		stepIndex = 0;
		setAnim(facing % 4, false);
	}

	/** Stops, and takes where it stands as its place. */
	public void reset() {
		release();
		curX = lastX = homeX;
		curY = lastY = homeY;
	}

	/** Shows action's effect over this unit. */
	public void startAction(int action) {
		place(actingUnit, action);
	}

	/** Shows emote's bubble over this unit. */
	public void startEmote(int emote) {
		place(emotingUnit, emote);
	}

	private void place(Unit effect, int frame) {
		effect.homeX = homeX;
		// One tile above the unit.
		effect.homeY = homeY - TILE;
		effect.anim = frame;
		effect.ready = true;
	}

	/** Starts a step of one tile in direction d (0 up, 1 down, 2 left, 3 right). */
	public void step(int d) {
		lastX = homeX;
		lastY = homeY;
		dx = d == 2 ? -speed : d == 3 ? speed : 0;
		dy = d == 0 ? -speed : d == 1 ? speed : 0;
		// speed has to divide TILE, or the step ends off the grid: speed 5 gives 3 frames and 15
		// pixels.
		stepIndex = TILE / speed;
		setAnim(d + 4, false);
	}

	/** One frame of a step: true when the step ends on this frame. */
	public boolean stepOn() {
		homeX += dx;
		homeY += dy;
		// Counts down, and gives true on the frame of the last move.
		if (--stepIndex > 0) {
			return false;
		}
		dx = 0;
		dy = 0;
		setAnim(facing % 4, false);
		return true;
	}

	/** One frame of a scripted walk to (x, y); the last frame stands still. */
	public boolean walkTo(int x, int y) {
		// dx and dy must already point toward the target. The min and max stop the walk on x or y
		// without going past, and an axis with no speed counts as arrived.
		homeX = dx > 0 ? Math.min(homeX + dx, x) : dx < 0 ? Math.max(homeX + dx, x) : homeX;
		homeY = dy > 0 ? Math.min(homeY + dy, y) : dy < 0 ? Math.max(homeY + dy, y) : homeY;
		// Counts up here only to swap the walking frames.
		stepIndex++;
		if ((homeX == x || dx == 0) && (homeY == y || dy == 0)) {
			release();
			return true;
		}
		return false;
	}

	public void draw(GameScreen screen, int cameraX, int cameraY) {
		// Standing anim n uses frame 2n. Walking anim 4 + d swaps between 2d and 2d + 1 by
		// stepIndex, so anim 6 with stepIndex 3 is frame 5.
		int frame = anim < 4 ? anim * 2 : (anim - 4) * 2 + stepIndex % 2;
		// Anchored at the middle of the tile's bottom edge: homeX 32 with camera x 0 draws at x
		// 40.
		sprite.draw(screen, homeX - cameraX + TILE / 2, homeY - cameraY + TILE, false, false, frame);
	}
}
