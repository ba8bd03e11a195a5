/**
 * The tile map of the current level's map, drawn under the units.
 */
public class MapView {
	public static Unit focus;
	public boolean dirty = false;
	private GameScreen screen;
	private String[] texts;
	private boolean visible = true;

	public MapView(GameScreen screen, String[] texts) {
		this.screen = screen;
		this.texts = texts;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void refresh(boolean force) {
		dirty = false;
	}

	public void load(String path, int level) throws Exception {
	}

	public void initLayers(boolean full) {
	}

	public void update() {
	}
}
