/*
 * Lazily computes a value once and caches it. While m still holds e_2.a, getValue locks on the
 * instance and checks again. It then calls invoke on l, stores the result in m and clears l. After
 * that, every call returns m without locking.
 */
package e;

import e.j.b.f_2;

import java.io.Serializable;

public final class d_2<T> implements b_2<T>, Serializable {
    public volatile Object m;
    public e.j.a.a_2<? extends T> l;
    public final Object n;

    @Override
    public T getValue() {
        Object value = this.m;
        // m is volatile, so this unlocked read sees a fully stored result.
        if (value != e_2.a) {
            return (T) value;
        } else {
            synchronized (this.n) {
                Object current = this.m;
                Object result;
                if (current != e_2.a) {
                    result = current;
                } else {
                    e.j.a.a_2<? extends T> initializer = this.l;
                    f_2.c(initializer);
                    result = initializer.invoke();
                    this.m = result;
                    // Clearing l releases the initializer once it has run.
                    this.l = null;
                }

                return (T) result;
            }
        }
    }

    public String toString() {
        // Reading m directly keeps toString from triggering initialization.
        return this.m != e_2.a ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }




    public d_2(e.j.a.a_2 initializer, Object lock, int flags) {
        this.l = initializer;
        this.m = e_2.a;
        // the given lock is ignored; the instance itself guards initialization
        this.n = this;
    }
}
