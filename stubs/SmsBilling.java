/**
 * Stand-in for the SMS billing service, which is not rebuilt here. It sends nothing and answers
 * unpaid; only a test's own call may set paid.
 */
public class SmsBilling {
	public static boolean paid = false;

	/** Asks to be charged for the extra of this kind; true when the payment went through. */
	public static boolean send(int kind) {
		return paid;
	}
}
