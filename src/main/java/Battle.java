import javax.microedition.lcdui.Image;

/**
 * A fight between the team and an encounter, played in its own frame loop by run().
 * result: 0 won, 1 lost.
 */
public class Battle {
	public static Battle current;
	public static boolean autoBattle = false;
	public Squad allies;
	public Squad enemies;
	public short[] itemCounts = new short[0];
	public int result = 0;
	private GameScreen screen;
	private Team team;
	private Encounter encounter;

	public Battle(GameScreen screen, Team team, Encounter encounter, int a, int b, int c, boolean flag,
			Monster[] monsters, Skill[] skills, Item[] items) {
		this.screen = screen;
		this.team = team;
		this.encounter = encounter;
		current = this;
	}

	public void reset() {
		allies = new Squad(team.members, team.size);
		enemies = new Squad(encounter.monsters, encounter.monsters.length);
	}

	public void start(int mode, Image background) {
	}

	public void run() {
	}
}
