import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The units on the map. units holds the team's walkers (Unit.all[0..] by mate id) and then the
 * actors of the map. The actor file ("/a") lists each unit's figure strip, then the portrait
 * cards and the two effect strips. A map's script file ("/s" + map) lists its entry slots, its
 * actors, triggers and doors, then its scripts (Store.loadScripts). On the map the keys walk the
 * leader a tile at a time (over walls while flying); fire talks to the actor ahead; walking into
 * an enemy starts its battle; stepping on a trigger runs its script, on a door changes map
 * (event 37).
 */
public class TeamView {
	/**
	 * The walkers come first, at 0 to walkers - 1. Actor i of the script file sits at walkers + i,
	 * and that i is its bit in goneBits.
	 */
	public Unit[] units = new Unit[0];
	public Camera camera;
	public static int index = 0;
	public static int slot = 0;
	public static int dir = 1;
	public static int eventBits = 0;
	/** Per map, the actors beaten or taken away, one bit each. */
	private static int[] goneBits = new int[8];
	/**
	 * x, y and facing from read, used once by the next loadScript.
	 */
	private static int[] saved = null;
	private static TeamView active;
	/** Key 9 takes the leader up on a cloud over walls and water, once the flying art is bought (flagQ). */
	public static boolean flying = false;
	private MapView mapView;
	private String[] texts;
	private int walkers;
	private short[][] slots = new short[0][];
	private short[][] triggers = new short[0][];
	private short[][] doors = new short[0][];

	public TeamView(MapView mapView, String[] texts) {
		this.mapView = mapView;
		this.texts = texts;
		camera = mapView.camera;
		active = this;
	}

	/** Card n's title: the text table holds the map names, then the card titles. */
	public static String cardTitle(int n) {
		// The map names are battleIds.length entries long, so with 3 maps card 0 is texts[3].
		return active.texts[Tools.battleIds.length + n];
	}

	/** The walkers can be seen. */
	public void show() {
		for (int i = 0; i < walkers; i++) {
			units[i].visible = true;
		}
	}

	/** Lets go of the map's actors, keeping the walkers. */
	public void hide() {
		// recordGone reads the actors, so it has to run before they are dropped.
		recordGone();
		dropActors();
	}

	private void dropActors() {
		Unit[] keep = new Unit[walkers];
		System.arraycopy(units, 0, keep, 0, walkers);
		units = keep;
	}

	/**
	 * The walkers are the first Mate.all.length entries of Unit.all, so the actor file must list
	 * at least that many units.
	 */
	public void loadActors(String path, boolean full) throws Exception {
		if (!full) {
			return;
		}
		DataInputStream ds = new DataInputStream(path.getClass().getResourceAsStream(path));
		Unit.all = new Unit[ds.readShort()];
		for (int i = 0; i < Unit.all.length; i++) {
			Unit.all[i] = new Unit((short) i, readFigure(ds));
		}
		Unit.cards = new Unit[ds.readShort()];
		for (int i = 0; i < Unit.cards.length; i++) {
			Unit.cards[i] = new Unit((short) i, readFigure(ds));
		}
		Unit.actingUnit.sprite = readFigure(ds);
		Unit.emotingUnit.sprite = readFigure(ds);
		ds.close();
		walkers = Mate.all.length;
		units = new Unit[walkers];
		System.arraycopy(Unit.all, 0, units, 0, walkers);
	}

	private static Figure readFigure(DataInputStream ds) throws Exception {
		return new Figure(ds.readUTF(), ds.readShort(), ds.readShort());
	}

	/**
	 * A short row count, then width shorts for each row.
	 */
	private static short[][] readRows(DataInputStream ds, int width) throws Exception {
		short[][] rows = new short[ds.readShort()][width];
		for (int i = 0; i < rows.length; i++) {
			for (int k = 0; k < width; k++) {
				rows[i][k] = ds.readShort();
			}
		}
		return rows;
	}

	public void loadScript(String path, int map) throws Exception {
		// Runs before index changes, so the old map's gone actors are recorded under the old map.
		hide();
		index = map;
		DataInputStream ds = new DataInputStream(path.getClass().getResourceAsStream(path + map));
		slots = readRows(ds, 2);
		// actor: unit, tile x, tile y, facing, kind, targetId, chestIndex
		short[][] actors = readRows(ds, 7);
		triggers = readRows(ds, 3);
		doors = readRows(ds, 5);
		Store.loadScripts(ds);
		ds.close();
		units = new Unit[walkers + actors.length];
		System.arraycopy(Unit.all, 0, units, 0, walkers);
		for (int i = 0; i < actors.length; i++) {
			short[] actor = actors[i];
			Unit u = new Unit(actor[0], Unit.all[actor[0]].sprite);
			u.homeX = u.curX = u.lastX = actor[1] * Unit.TILE;
			u.homeY = u.curY = u.lastY = actor[2] * Unit.TILE;
			u.setAnim(actor[3], false);
			u.kind = actor[4];
			u.targetId = actor[5];
			u.chestIndex = actor[6];
			// An actor stays away if its bit is set for this map, and a chest also stays away once
			// its itemFlags entry is set.
			u.ready = (goneBits[map] & 1 << i) == 0 && !(u.kind == 2 && Unit.itemFlags[u.chestIndex] != 0);
			units[walkers + i] = u;
		}
		// A slot number past the map's slots uses slot 0. A loaded save's place wins over the
		// slot.
		int[] pos = getSlotPos(slot);
		int facing = dir;
		if (saved != null) {
			pos = saved;
			facing = saved[2];
			saved = null;
		}
		for (int i = 0; i < walkers; i++) {
			Unit w = units[i];
			w.release();
			w.ready = false;
			w.next = null;
			w.homeX = w.curX = w.lastX = pos[0];
			w.homeY = w.curY = w.lastY = pos[1];
			// facing % 4 turns a walking anim into the standing one.
			w.setAnim(facing % 4, false);
		}
		// The leader is kept from map to map and is set to the first walker only when there is
		// none.
		if (Unit.current == null) {
			Unit.current = units[0];
		}
	}

	/** Marks the actors of this map that are no longer there as gone. */
	private void recordGone() {
		for (int i = walkers; i < units.length; i++) {
			// A hidden actor, or a chest no longer ready, counts as gone. Bits are only ever set
			// here; clearAll and read replace them.
			if (!units[i].visible || (units[i].kind == 2 && !units[i].ready)) {
				goneBits[index] |= 1 << (i - walkers);
			}
		}
	}

	/** Scripts and maps start afresh: the camera goes back to the leader. */
	public void clear() {
		MapView.focus = null;
		camera.scrolling = false;
		Unit.actingUnit.ready = false;
		Unit.emotingUnit.ready = false;
	}

	public void refresh() {
		if (Unit.current != null) {
			camera.follow(Unit.current);
		}
	}

	public int[] getSlotPos(int n) {
		short[] s = slots[n < slots.length ? n : 0];
		// Tile numbers become pixels, so tile (3, 5) is (48, 80).
		return new int[] { s[0] * Unit.TILE, s[1] * Unit.TILE, dir };
	}

	public void update() {
		for (int i = 0; i < units.length; i++) {
			if (units[i].moving && units[i].walkTo(GameController.targetX, GameController.targetY)
					&& GameController.scrollMode == 1) {
				GameController.scrollMode = 0;
			}
		}
		// Keys move the leader only in state 3. Scripted walks above run in every state.
		if (GameController.gameState != 3) {
			return;
		}
		Unit leader = Unit.current;
		// Keys wait while a step is under way. Triggers and doors are checked only when a step
		// ends.
		if (leader.stepIndex > 0) {
			if (leader.stepOn()) {
				arrive(leader);
			}
		} else {
			// When several keys are held, up wins, then down, left and right.
			int d = GameScreen.isHeld(1) ? 0 : GameScreen.isHeld(16) ? 1 : GameScreen.isHeld(64) ? 2 : GameScreen.isHeld(4) ? 3 : -1;
			if (d >= 0) {
				leader.setAnim(d, false);
				int x = ahead(leader, 0);
				int y = ahead(leader, 1);
				int other = unitAt(x, y);
				// Walking into a fighter does not move the leader. It sets the battle and
				// remembers the fighter's index in units.
				if (other != -1 && units[other].kind == 1) {
					GameController.instance.stageIndex = units[other].targetId;
					Unit.selectedIndex = other;
					Unit.battlePending = true;
				} else if (other == -1 && !mapView.blocked(x, y, flying)) {
					leader.step(d);
				}
			} else if (GameScreen.isPressed(256)) {
				touch(unitAt(ahead(leader, 0), ahead(leader, 1)));
			} else if (GameScreen.isPressed(8) && GameController.flagQ) {
				flying = !flying;
			}
		}
		for (Unit w = follower(leader); w != null; w = follower(w)) {
			if (w.stepIndex > 0) {
				w.stepOn();
			} else if (w.homeX != w.next.lastX || w.homeY != w.next.lastY) {
				int d = w.next.lastX < w.homeX ? 2 : w.next.lastX > w.homeX ? 3 : w.next.lastY < w.homeY ? 0 : 1;
				w.step(d);
			}
		}
	}

	/** The tile the unit faces: axis 0 x, 1 y. */
	private static int ahead(Unit u, int axis) {
		int d = u.facing % 4;
		if (axis == 0) {
			// facing % 4 makes a walking anim give the same tile. For example, facing 3 at (32,
			// 48) gives (48, 48).
			return u.homeX + (d == 2 ? -Unit.TILE : d == 3 ? Unit.TILE : 0);
		}
		return u.homeY + (d == 0 ? -Unit.TILE : d == 1 ? Unit.TILE : 0);
	}

	private Unit follower(Unit ahead) {
		for (int i = 0; i < walkers; i++) {
			// Only the first ready walker whose next is this unit follows it.
			if (units[i].next == ahead && units[i].ready) {
				return units[i];
			}
		}
		return null;
	}

	/** The actor standing at (x, y), or -1. */
	private int unitAt(int x, int y) {
		for (int i = walkers; i < units.length; i++) {
			Unit u = units[i];
			// Compares pixels, so only an actor standing exactly on the tile is found. Walkers are
			// never returned.
			if (u.ready && u.visible && u.homeX == x && u.homeY == y) {
				return i;
			}
		}
		return -1;
	}

	/** Fire on an actor: a talker runs its script, a chest gives its item. */
	private void touch(int i) {
		if (i == -1) {
			return;
		}
		Unit u = units[i];
		// Fighters have no case here: they are met by walking into them.
		switch (u.kind) {
		case 0:
			Store.run(u.targetId);
			GameController.instance.setState(9);
			break;
		case 2:
			Team.saveState.addItems(u.targetId, 1);
			// The flag keeps the chest away the next time the map loads, and ready false lets
			// recordGone mark it gone.
			Unit.itemFlags[u.chestIndex] = 1;
			u.ready = false;
			StringBuffer buf = new StringBuffer();
			buf.append("\u83b7\u5f97").append(Item.table[u.targetId].name); //获得
			GameController.instance.setMessage(buf.toString(), 0, 10);
			GameController.instance.setState(17);
			break;
		}
	}

	/** The leader ends a step: a trigger runs its script, a door leads to its map and slot. */
	private void arrive(Unit leader) {
		int x = leader.homeX / Unit.TILE;
		int y = leader.homeY / Unit.TILE;
		// A trigger wins over a door on the same tile.
		for (int i = 0; i < triggers.length; i++) {
			if (triggers[i][0] == x && triggers[i][1] == y) {
				Store.run(triggers[i][2]);
				GameController.instance.setState(9);
				return;
			}
		}
		for (int i = 0; i < doors.length; i++) {
			if (doors[i][0] == x && doors[i][1] == y) {
				// the actors left behind are recorded under this map before index names the next
				hide();
				// A door row is x, y, map, slot and facing.
				index = doors[i][2];
				slot = doors[i][3];
				dir = doors[i][4];
				GameController.instance.handleEvent(37, doors[i]);
				return;
			}
		}
	}

	/** The units standing, nearest last, then the effects; the walk frames follow the steps. */
	public void draw(boolean animate) {
		// The sort works on a copy, because indexes into units are kept by goneBits and
		// selectedIndex.
		Unit[] order = new Unit[units.length];
		System.arraycopy(units, 0, order, 0, units.length);
		for (int i = 1; i < order.length; i++) {
			// lower on the screen is nearer; the leader stands in front of those on his tile
			for (int j = i; j > 0 && (order[j].homeY < order[j - 1].homeY
					|| order[j].homeY == order[j - 1].homeY && order[j - 1] == Unit.current); j--) {
				Unit t = order[j];
				order[j] = order[j - 1];
				order[j - 1] = t;
			}
		}
		GameScreen screen = GameScreen.display;
		for (int i = 0; i < order.length; i++) {
			if (order[i].ready && order[i].visible) {
				order[i].draw(screen, camera.x, camera.y);
			}
		}
		// The effects come last, over every unit.
		if (Unit.actingUnit.ready) {
			Unit.actingUnit.draw(screen, camera.x, camera.y);
		}
		if (Unit.emotingUnit.ready) {
			Unit.emotingUnit.draw(screen, camera.x, camera.y);
		}
	}

	/** The map, where the leader stands and faces, the event bits, gone actors and opened chests. */
	public static void write(DataOutputStream dos) throws Exception {
		// Records the actors of the map on screen, so goneBits is current before it is written.
		active.recordGone();
		// One byte: readByte is signed, so map numbers above 127 would read back negative.
		dos.writeByte(index);
		dos.writeShort(Unit.current.homeX);
		dos.writeShort(Unit.current.homeY);
		dos.writeByte(Unit.current.facing % 4);
		dos.writeInt(eventBits);
		for (int i = 0; i < goneBits.length; i++) {
			dos.writeInt(goneBits[i]);
		}
		// Written raw, so the length of itemFlags is part of the save format.
		dos.write(Unit.itemFlags);
	}

	/** The saved place is taken when the map's script file loads next. */
	public static void read(DataInputStream dis) throws Exception {
		index = dis.readByte();
		saved = new int[] { dis.readShort(), dis.readShort(), dis.readByte() };
		eventBits = dis.readInt();
		for (int i = 0; i < goneBits.length; i++) {
			goneBits[i] = dis.readInt();
		}
		dis.readFully(Unit.itemFlags);
		// Only drops the actors. recordGone would write the old game's actors over the bits just
		// read.
		active.dropActors();
	}

	/** A new game: first map, first slot, nothing done yet. */
	public static void clearAll() {
		index = 0;
		slot = 0;
		dir = 1;
		eventBits = 0;
		goneBits = new int[goneBits.length];
		saved = null;
		Unit.itemFlags = new byte[Unit.itemFlags.length];
		// No TeamView may exist yet on a first new game.
		if (active != null) {
			active.dropActors();
		}
	}
}
