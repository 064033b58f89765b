package a.a;

/**
 * Stand-in for the analytics SDK's string helper.
 */
public class ao {
	/** Whether the string is null or empty. */
	public static boolean c(String s) {
		return s == null || s.length() == 0;
	}
}
