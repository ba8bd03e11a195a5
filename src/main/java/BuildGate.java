/**
 * The build's guard values. Each entry equals the guard that is compared with it:
 * checks[0..7] with GameController.guardA..guardH, values[14..17] with WidgetView.guard14..guard17.
 */
public class BuildGate {
	public static final int[] checks = { 11160, 54045, 42445, 53079, 57431, 16236, 47275, 6478 };
	/**
	 * Only indexes 14 to 17 are compared; the zeros before them just fill the array up to those
	 * indexes.
	 */
	public static final int[] values = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6478, 64722, 31294, 46159 };
}
