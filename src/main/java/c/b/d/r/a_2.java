package c.b.d.r;

import c.b.d.k.d0;
import c.b.d.k.n;
import c.b.d.k.o;

import java.util.Set;

/**
 * Component factory that builds a {@link d_2} from the registered {@link f_2} entries.
 */
public final class a_2 implements o {

  public static final a_2 a = new a_2();

  @Override
  public Object a(n container) {
    Set set = ((d0) container).c(f_2.class);
    // Lazily create the shared registrar instance
    e_2 registrar = e_2.b;
    // Double-checked creation: the second read under the lock keeps two racing threads from each
    // creating and publishing their own registrar.
    if (registrar == null) {
      synchronized (e_2.class) {
        registrar = e_2.b;
        if (registrar == null) {
          registrar = new e_2();
          e_2.b = registrar;
        }
      }
    }
    return new d_2(set, registrar);
  }
}
