/**
 * Where the map view looks. A scripted move sets flagReady with a target; setDirty steps toward
 * it and clears flagReady on arrival.
 */
public class Camera {
	public boolean flagReady = false;
	public int scrollX;
	public int scrollY;
	public boolean smooth = false;

	public void setDirty(boolean force) {
		flagReady = false;
	}
}
