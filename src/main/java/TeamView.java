import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The units on the map: loads the actors and the level's script, moves and draws them.
 */
public class TeamView {
	public Unit[] units = new Unit[0];
	public Camera camera = new Camera();
	public static int index = 0;
	public static int slot = 0;
	public static int dir = 0;
	public static int eventBits = 0;
	private MapView mapView;
	private String[] texts;

	public TeamView(MapView mapView, String[] texts) {
		this.mapView = mapView;
		this.texts = texts;
	}

	public void show() {
	}

	public void hide() {
	}

	public void loadActors(String path, boolean full) throws Exception {
	}

	public void loadScript(String path, int level) throws Exception {
	}

	public void clear() {
	}

	public void refresh() {
	}

	public void update() {
	}

	public void draw(boolean moving) {
	}

	public int[] getSlotPos(int slot) {
		return new int[2];
	}

	public static void write(DataOutputStream dos) throws Exception {
	}

	public static void read(DataInputStream dis) throws Exception {
	}

	public static void clearAll() {
	}
}
