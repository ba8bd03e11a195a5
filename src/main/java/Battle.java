import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A fight between the team and an encounter, played in its own frame loop by run(). The
 * fighters take turns: each living member picks a command (the right soft key opens the shop,
 * which does not use the turn) or, in an auto battle, attacks by himself; each living enemy hits
 * a member. It ends when one side has no one standing. result: 0 won, 1 lost.
 */
public class Battle {
	public static Battle current;
	public static boolean autoBattle = false;
	public Squad allies;
	public Squad enemies;
	/** The items of the team's bag usable here (not type 1), and their counts. */
	public short[] itemIds = new short[0];
	public short[] itemCounts = new short[0];
	public int result = 0;
	private GameScreen screen;
	private Team team;
	private Encounter encounter;
	private Image background;
	// the panels of /battle.bin
	private WidgetView marks;
	private WidgetView bars;
	private WidgetView hits;
	private WidgetView menu;
	private WidgetView list;
	private WidgetView shop;
	private WidgetView buy;
	private WidgetView board;
	private WidgetView banner;
	/**
	 * 0 commands, 1 targets, 2 the skill or item list, 3 the shop, 4 how many to buy, 5 the blows'
	 * numbers rise, 6 the win's pages, 7 the loss, 8 over.
	 */
	private int state = 0;
	private int ticks = 0;
	/** Whose turn: members 0 to allies.count - 1, then the enemies. */
	private int actor = -1;
	/** 0 attack, 1 skill, 2 item, 3 defend. */
	private int command = 0;
	/** The skill or item id chosen. */
	private int choice = 0;
	/** The side aimed at, the first fighter marked and how many are marked from it. */
	private Squad side;
	private int target = 0;
	private int span = 1;
	/**
	 * These are indexed by member, so the team holds at most three.
	 */
	private boolean[] guarding = new boolean[3];
	private boolean[] raised = new boolean[3];
	private int expWon = 0;
	private int goldWon = 0;
	private int page = 0;
	private int count = 1;

	private static final String[] COMMANDS = { "\u653b\u51fb", "\u6280\u80fd", "\u7269\u54c1", "\u9632\u5fa1" }; //攻击 技能 物品 防御
	private static final String NO_MP = "\u7cbe\u529b\u503c\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528"; //精力值不足，无法使用
	private static final String NO_RAGE = "\u6740\u6c14\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528"; //杀气不足，无法使用
	private static final String NO_GOLD = "\u91d1\u94b1\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4ea4\u6613\u3002"; //金钱不足，无法交易。
	private static final String NO_ITEM = "\u6ca1\u6709\u7269\u54c1"; //没有物品
	private static final String WON = "\u6218\u6597\u80dc\u5229"; //战斗胜利
	private static final String LOST = "\u6218\u6597\u5931\u8d25"; //战斗失败

	public Battle(GameScreen screen, Team team, Encounter encounter, int a, int b, int c, boolean flag,
			Monster[] monsters, Skill[] skills, Item[] items) {
		this.screen = screen;
		this.team = team;
		this.encounter = encounter;
		current = this;
		UiLayer layer = new UiLayer(screen);
		layer.load("/battle.bin");
		marks = layer.widgets[0];
		bars = layer.widgets[1];
		hits = layer.widgets[2];
		menu = layer.widgets[3];
		list = layer.widgets[4];
		shop = layer.widgets[5];
		buy = layer.widgets[6];
		board = layer.widgets[7];
		banner = layer.widgets[8];
	}

	/**
	 * The two sides. updateBattleMarkers reads five enemy slots, so the enemies' list is padded to
	 * five. Everyone stands where the layout puts his marker: items 0-2 members, 3-7 enemies.
	 */
	public void reset() {
		Roster[] foes = new Roster[5];
		for (int i = 0; i < foes.length; i++) {
			foes[i] = i < encounter.monsters.length ? encounter.monsters[i] : new Monster();
		}
		allies = new Squad(team.members, team.size);
		// The count is the encounter's own, so the padding monsters never act, get aimed at or
		// give exp.
		enemies = new Squad(foes, encounter.monsters.length);
		for (int k = 0; k < allies.count + enemies.count; k++) {
			Roster r = fighter(k);
			// Members take slots 0 to 2 and enemies slot 3 on: with two members, fighter 3 is
			// enemy 1 at slot 4.
			int slot = k < allies.count ? k : k - allies.count + 3;
			r.sprite = new Figure(k < allies.count ? "/bat_mate.png" : "/bat_foe.png", r.width, r.height);
			r.sprite.x = marks.props[slot][1] + r.width / 2;
			r.sprite.y = marks.props[slot][2] + r.height + 3;
		}
	}

	/** The commands, the names on the two bars, the usable items; then the first turn. */
	public void start(int mode, Image background) {
		this.background = background;
		menu.setOptions(COMMANDS);
		// The bars panel names two members, ten texts apart: texts 2 and 12.
		for (int i = 0; i < allies.count && i < 2; i++) {
			bars.texts[2 + i * 10][0] = allies.members[i].name;
		}
		loadItems();
		nextTurn();
	}

	/** The frame loop, about 100 ms a frame, until the battle is over. */
	public void run() {
		while (state != 8) {
			// The deadline is taken before the work, so a frame lasts 100 ms in all; a slower
			// frame goes straight on.
			long deadline = System.currentTimeMillis() + 100L;
			GameScreen.pollInput();
			update();
			draw();
			screen.draw();
			GameScreen.flushInput();
			while (deadline > System.currentTimeMillis()) {
				Thread.yield();
			}
			ticks++;
		}
		// Only a script sets it, for its own battle.
		autoBattle = false;
	}

	private void update() {
		// This is null on an enemy's turn, when only states 5 to 8 occur, and they never use it.
		Mate m = actor < allies.count ? (Mate) allies.members[actor] : null;
		switch (state) {
		case 0:
			if (GameScreen.isCancel()) {
				// The shop spends no turn: leaving it returns through toCommand to the same
				// member's commands.
				shop.setShopItems(Tools.shopItems);
				shop.switchTab(0);
				state = 3;
			} else if (GameScreen.isSelect()) {
				command = menu.cursors[0];
				switch (command) {
				case 0:
					aim(enemies, 1);
					break;
				case 1: {
					String[] names = new String[m.learned.length];
					for (int i = 0; i < names.length; i++) {
						names[i] = Skill.table[m.learned[i]].name;
					}
					choose(names);
					break;
				}
				case 2: {
					String[] names = new String[itemIds.length];
					for (int i = 0; i < names.length; i++) {
						names[i] = Item.table[itemIds[i]].name;
					}
					// With no items the banner says so and the state stays at the commands.
					if (names.length == 0) {
						banner.setTitle(NO_ITEM);
					} else {
						choose(names);
					}
					break;
				}
				case 3:
					// Defend needs no target, so it acts at once.
					act(m);
					show();
					break;
				}
			}
			break;
		case 1:
			if (GameScreen.isPressed(85)) {
				// up or left steps back, down or right on, over those standing
				int step = GameScreen.isPressed(65) ? -1 : 1;
				do {
					// Adding side.count keeps a step back from 0 in range: count 3, target 0 gives
					// (0 - 1 + 3) % 3 = 2. Someone always stands here, so the loop ends.
					target = (target + step + side.count) % side.count;
				} while (!side.members[target].alive);
				mark(side, span);
				banner.setRoster(side.members[target]);
			} else if (GameScreen.isCancel()) {
				toCommand();
			} else if (GameScreen.isSelect()) {
				act(m);
				show();
			}
			break;
		case 2:
			if (GameScreen.isCancel()) {
				toCommand();
			} else if (GameScreen.isSelect() && command == 1) {
				Skill skill = Skill.table[m.learned[list.cursors[0]]];
				// MP is checked for kind 0 and rage for the rest; act pays the same amount.
				if (skill.kind == 0 && m.mp < skill.values[2]) {
					banner.setTitle(NO_MP);
				} else if (skill.kind != 0 && m.gauge < skill.values[4]) {
					banner.setTitle(NO_RAGE);
				} else {
					// targets: 0 one enemy, 1 all enemies, 2 one member, 3 all members
					choice = m.learned[list.cursors[0]];
					// A span of 5 covers every slot, wrapping round: values[1] 1 aims at all
					// enemies, 2 at one member.
					aim(skill.values[1] < 2 ? enemies : allies, skill.values[1] % 2 == 0 ? 1 : 5);
				}
			} else if (GameScreen.isSelect()) {
				// targetMode: 0 one member, 1 up to maxTargets, 2 all
				choice = itemIds[list.cursors[0]];
				Item item = Item.table[choice];
				aim(allies, item.targetMode == 2 ? 5 : item.targetMode == 1 ? item.maxTargets : 1);
			}
			break;
		case 3:
			if (GameScreen.isCancel()) {
				toCommand();
			} else if (GameScreen.isSelect()) {
				count = 1;
				shop.switchTab(1);
				state = 4;
			}
			break;
		case 4: {
			Item item = Item.table[Tools.shopItems[shop.cursors[0]]];
			if (GameScreen.isPressed(68)) {
				// The amount stays between 1 and 99.
				count = Tools.clamp(count + (GameScreen.isPressed(64) ? -1 : 1), 1, 99);
			} else if (GameScreen.isCancel()) {
				shop.switchTab(0);
				state = 3;
			} else if (GameScreen.isSelect() && team.gold < count * item.price) {
				banner.setTitle(NO_GOLD);
			} else if (GameScreen.isSelect()) {
				team.gold -= count * item.price;
				team.addItems(item.id, count);
				loadItems();
				// After a purchase the banner shows the acting member again.
				banner.setRoster(m);
				shop.switchTab(0);
				state = 3;
			}
			break;
		}
		case 5:
			// show() zeroes ticks, so the numbers rise for 8 frames, about 800 ms.
			if (ticks >= 8) {
				afterBlows();
			}
			break;
		case 6:
			if (GameScreen.isSelect()) {
				nextPage();
			}
			break;
		case 7:
			if (GameScreen.isSelect()) {
				state = 8;
			}
			break;
		}
	}

	private void draw() {
		Graphics g = screen.graphics;
		g.drawImage(background, 0, 0, 0);
		for (int k = 0; k < allies.count + enemies.count; k++) {
			Roster r = fighter(k);
			if (r.alive) {
				r.sprite.draw(screen, r.sprite.x, r.sprite.y, false, false, k < allies.count ? ((Mate) r).id : 0);
			}
		}
		marks.updateBattleMarkers(this);
		marks.paint(g, 0L, 0);
		bars.updatePartyBars(this);
		bars.refresh();
		bars.paint(g, 0L, 0);
		switch (state) {
		case 0:
			menu.markRange(menu.cursors[0], 1);
			menu.paint(g, 0L, 0);
			break;
		case 2:
			if (command == 1) {
				list.showSkill(((Mate) allies.members[actor]).learned[list.cursors[0]]);
			} else {
				list.showItemCount();
			}
			list.paint(g, 0L, 0);
			break;
		case 3:
		case 4:
			shop.setItemDescription(Tools.shopItems);
			shop.setNumber(6, team.gold);
			// In state 4 the amount panel takes the keys, not the shop list.
			shop.inputEnabled = state == 3;
			shop.paint(g, 0L, 0);
			if (state == 4) {
				buy.setPurchase(shop.cursors[0], 0, count);
				buy.paint(g, 0L, 0);
			}
			break;
		case 5:
			hits.paint(g, ticks, 0);
			break;
		case 6:
			board.paint(g, 0L, 0);
			break;
		}
		banner.paint(g, 0L, 0);
	}

	/** Fighter k: the members, then the enemies. */
	private Roster fighter(int k) {
		return k < allies.count ? allies.members[k] : enemies.members[k - allies.count];
	}

	/** Selects the fighters of s standing among the n from target on, wrapping round; n 0 selects none. */
	private void mark(Squad s, int n) {
		for (int i = 0; i < s.count; i++) {
			// The range wraps round: count 3, target 2, n 2 marks 2 and 0. Fallen fighters in the
			// range stay unmarked and do not widen it.
			s.members[i].selected = s.members[i].alive && (i - target + s.count) % s.count < n;
		}
	}

	/** A fighter of s standing, at random. */
	private static int anyStanding(Squad s) {
		// This needs one fighter standing, else the walk never ends; callers call it only while
		// the side stands.
		int i = Tools.randomInt(0, s.count - 1);
		while (!s.members[i].alive) {
			i = (i + 1) % s.count;
		}
		return i;
	}

	private static boolean standing(Squad s) {
		for (int i = 0; i < s.count; i++) {
			if (s.members[i].alive) {
				return true;
			}
		}
		return false;
	}

	/** Back to the acting member's commands, him marked. */
	private void toCommand() {
		mark(enemies, 0);
		// With target on the actor, a span of 1 marks him alone.
		target = actor;
		mark(allies, 1);
		banner.setRoster(allies.members[actor]);
		state = 0;
	}

	/** The skill or item list, the cursor on the first. */
	private void choose(String[] names) {
		list.texts[2] = names;
		list.cursors[0] = 0;
		state = 2;
	}

	/** Picking n fighters of s, from the first one standing. */
	private void aim(Squad s, int n) {
		side = s;
		span = n;
		// This clears the actor's mark from toCommand, since s may be the enemies.
		mark(allies, 0);
		target = 0;
		// Side s has one standing, else the battle would be over.
		while (!s.members[target].alive) {
			target++;
		}
		mark(s, n);
		banner.setRoster(s.members[target]);
		state = 1;
	}

	/** A blow: from's attack roll plus power, less to's defence, at least 1. */
	private static int damage(Roster from, Roster to, int power) {
		// Roll 12, power 5, defence 20 gives 12 + 5 - 20 = -3, so 1.
		return Math.max(1, Tools.randomInt(from.attributes[0], from.attributes[1]) + power - to.attributes[2]);
	}

	/** Takes value off r's HP (a negative value heals) and shows it; r falls at 0, a member hit gains rage. */
	private void hurt(Roster r, int value) {
		int hp;
		r.hitFlags = value < 0 ? 8 : 1;
		r.hitValue = value;
		if (r instanceof Mate) {
			Mate m = (Mate) r;
			// HP stays between 0 and attributes[5], so a heal never passes the maximum.
			hp = m.status[5] = Tools.clamp(m.status[5] - value, 0, r.attributes[5]);
			if (value > 0) {
				// Only a blow taken, not a heal, adds rage.
				m.gauge = Math.min(m.gauge + 10, m.maxGauge);
			}
		} else {
			hp = ((Monster) r).hp = Tools.clamp(((Monster) r).hp - value, 0, r.attributes[5]);
		}
		r.alive = hp > 0;
	}

	/** The acting member carries out the command on the fighters marked. */
	private void act(Mate m) {
		switch (command) {
		case 0:
			m.gauge = Math.min(m.gauge + 10, m.maxGauge);
			break;
		case 1:
			if (Skill.table[choice].kind == 0) {
				m.mp -= Skill.table[choice].values[2];
			} else {
				m.gauge -= Skill.table[choice].values[4];
			}
			break;
		case 2:
			// One item is used up per use, however many fighters are marked.
			team.removeItem(choice);
			loadItems();
			break;
		case 3:
			// Defend hits no one, so the loop below is skipped.
			guarding[actor] = true;
			return;
		}
		for (int i = 0; i < side.count; i++) {
			Roster r = side.members[i];
			if (!r.selected) {
				continue;
			}
			switch (command) {
			case 0:
				hurt(r, damage(m, r, 0));
				break;
			case 1: {
				int power = Skill.table[choice].values[0];
				// A skill aimed at members heals them by its power.
				hurt(r, side == enemies ? damage(m, r, power) : -power);
				break;
			}
			case 2: {
				Item item = Item.table[choice];
				// The cast holds because items only aim at members.
				if (((Mate) r).useItem(item) == 0) {
					r.hitFlags = 8;
					r.hitValue = item.bonus[0] + item.bonus[1];
				}
				break;
			}
			}
		}
	}

	/** An enemy hits a member standing at random, or one time in three uses its first skill on all of them. */
	private void enemyTurn(Monster e) {
		int power = 0;
		int n = 1;
		if (e.learned.length > 0 && Tools.randomInt(0, 2) == 0) {
			power = Skill.table[e.learned[0]].values[0];
			// A span of 5 hits every member standing, from the random one on.
			n = 5;
		}
		target = anyStanding(allies);
		mark(allies, n);
		for (int i = 0; i < allies.count; i++) {
			if (allies.members[i].selected) {
				int d = damage(e, allies.members[i], power);
				// a member on guard takes half
				hurt(allies.members[i], guarding[i] ? (d + 1) / 2 : d);
			}
		}
	}

	/** The blows' numbers rise from the markers for a few frames. */
	private void show() {
		banner.setTitle(null);
		hits.updateDamageNumbers(marks, this);
		ticks = 0;
		state = 5;
	}

	/** After the blows: the win, the loss or the next turn. */
	private void afterBlows() {
		for (int k = 0; k < allies.count + enemies.count; k++) {
			// Flags are cleared so these numbers do not show again next time.
			fighter(k).hitFlags = 0;
		}
		mark(allies, 0);
		mark(enemies, 0);
		// The enemies are checked first, so if both sides have fallen it counts as a win.
		if (!standing(enemies)) {
			win();
		} else if (!standing(allies)) {
			result = 1;
			banner.setTitle(LOST);
			state = 7;
		} else {
			nextTurn();
		}
	}

	/** The next fighter standing acts. */
	private void nextTurn() {
		do {
			// This wraps from the last enemy to member 0 and skips the fallen; the first call,
			// from -1, starts at member 0.
			actor = (actor + 1) % (allies.count + enemies.count);
		} while (!fighter(actor).alive);
		if (actor >= allies.count) {
			enemyTurn((Monster) fighter(actor));
			show();
		} else if (autoBattle) {
			// Guard is cleared only at the member's own turn, so defend lasts through the enemies'
			// blows.
			guarding[actor] = false;
			command = 0;
			side = enemies;
			target = anyStanding(enemies);
			mark(enemies, 1);
			act((Mate) fighter(actor));
			show();
		} else {
			guarding[actor] = false;
			menu.setSelection(0);
			toCommand();
		}
	}

	/** The bag's items usable here, in the bag's order. */
	private void loadItems() {
		// The first pass counts, so the arrays are sized exactly before the copy.
		int n = 0;
		for (int i = 0; i < team.itemIds.length; i++) {
			if (Item.table[team.itemIds[i]].type != 1) {
				n++;
			}
		}
		itemIds = new short[n];
		itemCounts = new short[n];
		n = 0;
		for (int i = 0; i < team.itemIds.length; i++) {
			if (Item.table[team.itemIds[i]].type != 1) {
				itemIds[n] = team.itemIds[i];
				itemCounts[n++] = team.itemCounts[i];
			}
		}
	}

	/**
	 * The enemies' exp and gold, times the multipliers, go to each living member and to the team;
	 * a member levels up while his exp reaches Tools.levelExp[level], the rest carrying over.
	 */
	private void win() {
		expWon = 0;
		goldWon = 0;
		for (int i = 0; i < enemies.count; i++) {
			expWon += enemies.members[i].exp;
			goldWon += ((Monster) enemies.members[i]).gold;
		}
		expWon *= Tools.expMultiplier;
		goldWon *= Tools.goldMultiplier;
		team.gold += goldWon;
		for (int i = 0; i < allies.count; i++) {
			Mate m = (Mate) allies.members[i];
			if (m.alive) {
				m.exp += expWon;
				// The bound keeps the index inside levelExp. Exp 130 against a need of 100 levels
				// once and carries 30.
				while (m.level < Tools.levelExp.length && m.exp >= Tools.levelExp[m.level]) {
					m.exp -= Tools.levelExp[m.level];
					m.setLevel(1);
					raised[i] = true;
				}
			}
		}
		banner.setTitle(WON);
		state = 6;
		// Starting at -1 makes nextPage's first step land on member 0.
		page = -1;
		nextPage();
	}

	/** The next living member's page of the win: name, level, exp, gold won; then the end. */
	private void nextPage() {
		do {
			page++;
		} while (page < allies.count && !allies.members[page].alive);
		// Past the last living member the battle is over.
		if (page == allies.count) {
			state = 8;
			return;
		}
		Mate m = (Mate) allies.members[page];
		board.texts[3][0] = m.name;
		board.setNumber(5, m.level);
		board.setNumber(12, expWon);
		board.setExp(goldWon, m);
		board.flags[9][0] = raised[page];
	}
}
