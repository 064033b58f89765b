package a.a;

/**
 * Stand-in for the analytics SDK's traffic record: bytes received (b) and sent (a_4), each with a
 * flag that marks it set.
 */
public class af {
	public int b;
	public int a_4;
	public boolean bSet;
	public boolean a4Set;

	public void b(boolean set) {
		bSet = set;
	}

	public void a(boolean set) {
		a4Set = set;
	}
}
