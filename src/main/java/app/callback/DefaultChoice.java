/*
 * Stateless class exposing a shared INSTANCE so callers need not allocate one.
 */
package app.callback;

public final class DefaultChoice implements c.b.b.b.a0.e_2.b_2 {

	@SuppressWarnings("unused")
	public static final DefaultChoice INSTANCE = new DefaultChoice();
}
