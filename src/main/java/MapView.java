import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The tile map of the current map, drawn under the units. A map file ("/m" + map) holds the
 * tile strip's path, the width and height in tiles, a tile index per tile, and the tile indexes
 * that block. The camera follows the leader on the map (state 3) and the focus in scripts.
 */
public class MapView {
	public static Unit focus;
	public boolean dirty = false;
	public Camera camera = new Camera();
	public int width;
	public int height;
	private byte[] tiles;
	private short[] solid = new short[0];
	private Image tileImage;
	private Image background;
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

	/** Lets go of the loaded map. */
	public void refresh(boolean force) {
		if (force) {
			tiles = null;
			background = null;
			tileImage = null;
		}
		dirty = false;
	}

	public void load(String path, int map) throws Exception {
		// The path is looked up on String's class, so it must start with / to be found from the
		// jar root. A missing file gives a null stream, and the first read throws.
		DataInputStream ds = new DataInputStream(path.getClass().getResourceAsStream(path + map));
		tileImage = Image.createImage(ds.readUTF());
		width = ds.readShort();
		height = ds.readShort();
		// One byte per tile, row by row: tile (tx, ty) is at tiles[ty * width + tx].
		tiles = new byte[width * height];
		ds.readFully(tiles);
		solid = EquipItem.readShorts(ds);
		ds.close();
		// A map smaller than the screen gives 0, so the view never scrolls that way. A map 400
		// pixels wide gives maxX 160.
		camera.maxX = Math.max(0, width * Unit.TILE - 240);
		camera.maxY = Math.max(0, height * Unit.TILE - 320);
		// texts is indexed by map number.
		GameController.instance.setTitle(texts[map]);
	}

	/** Draws the whole map once into the background image. */
	public void initLayers(boolean full) {
		// The whole map is drawn once, so each frame needs only one drawImage.
		background = Image.createImage(width * Unit.TILE, height * Unit.TILE);
		Graphics g = background.getGraphics();
		for (int i = 0; i < tiles.length; i++) {
			// The tile strip is a single row: tile index t starts at x = t * TILE.
			screen.drawRegion(g, tileImage, tiles[i] * Unit.TILE, 0, Unit.TILE, Unit.TILE, 0,
					i % width * Unit.TILE, i / width * Unit.TILE, 0);
		}
	}

	/** Whether the tile under pixel (x, y) blocks: outside the map always, a solid tile unless flying. */
	public boolean blocked(int x, int y, boolean flying) {
		// x < 0 is tested on its own because integer division puts -1 in tile 0.
		int tx = x / Unit.TILE;
		int ty = y / Unit.TILE;
		if (x < 0 || y < 0 || tx >= width || ty >= height) {
			return true;
		}
		return !flying && Tools.containsShort(tiles[ty * width + tx], solid);
	}

	public void update() {
		Graphics g = GameController.graphics;
		g.setColor(0);
		// The screen is cleared to black first, so a hidden or unloaded map shows black.
		g.fillRect(0, 0, 240, 320);
		if (!visible || background == null) {
			return;
		}
		// On the map (state 3) the view follows the leader; otherwise it follows the script focus,
		// which Camera.scroll clears.
		Unit target = GameController.gameState == 3 ? Unit.current : focus;
		// While a scripted move runs, it alone moves the camera.
		if (target != null && !camera.scrolling) {
			camera.follow(target);
		}
		// Negative offsets put map pixel (camera.x, camera.y) at the screen's top-left.
		g.drawImage(background, -camera.x, -camera.y, 0);
	}
}
