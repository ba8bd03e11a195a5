/**
 * Where the map view looks: (x, y) is the top-left of the screen on the map. A scripted move sets
 * scrolling and the target (scrollX, scrollY); scroll moves toward it, 8 pixels a frame when
 * smooth or at once, and clears scrolling on arrival; the view then stays there while the script
 * runs. follow keeps a unit centred.
 */
public class Camera {
	public boolean scrolling = false;
	public int scrollX;
	public int scrollY;
	public boolean smooth = false;
	public int x;
	public int y;
	public int maxX;
	public int maxY;

	public void scroll(boolean force) {
		if (!scrolling) {
			return;
		}
		// Clearing the focus keeps the view where the move ends instead of snapping back to a
		// unit.
		MapView.focus = null;
		// A step of 10000 pixels reaches the target in one frame unless it lies further away than
		// that.
		int step = smooth && !force ? 8 : 10000;
		x = x < scrollX ? Math.min(x + step, scrollX) : Math.max(x - step, scrollX);
		y = y < scrollY ? Math.min(y + step, scrollY) : Math.max(y - step, scrollY);
		if (x == scrollX && y == scrollY) {
			scrolling = false;
		}
	}

	/** Centres unit on the screen, within the map. */
	public void follow(Unit unit) {
		// These are half of the 240 by 320 screen; the clamp stops the view at the map edges.
		x = Tools.clamp(unit.homeX + Unit.TILE / 2 - 120, 0, maxX);
		y = Tools.clamp(unit.homeY + Unit.TILE / 2 - 160, 0, maxY);
	}
}
