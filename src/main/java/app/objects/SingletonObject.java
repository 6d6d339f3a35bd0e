/*
 * Exposes a shared INSTANCE of this memberless d_2.b_2<Object> implementation.
 */
package app.objects;

import e.h.d_2;

public final class SingletonObject implements d_2.b_2<Object> {

    public static final SingletonObject INSTANCE = new SingletonObject();
}
