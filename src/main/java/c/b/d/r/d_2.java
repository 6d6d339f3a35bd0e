/*
 * Formats library versions as space-separated "name/version" tokens. The string for the set given
 * at construction is built once and cached in a. Each call to a() appends, after one space, the
 * tokens for whatever the set b.a holds at that moment, taking the set under a lock on it.
 */
package c.b.d.r;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
 * Builds a string listing library names and versions.
 *
 */
public class d_2 implements h {
  public final String a;
  public final e_2 b;

  public d_2(Set<f_2> versions, e_2 registrar) {
    a = b(versions);
    this.b = registrar;
  }

  @Override
  public String a() {
    Set<f_2> extraVersions;
    synchronized (b.a) {
      extraVersions = Collections.unmodifiableSet(b.a);
    }

    // When b.a is empty the cached string is returned unchanged, with no trailing space.
    if (extraVersions.isEmpty()) {
      // No extra libraries were registered; only the base list is returned.
      return a;
    }

    StringBuilder libraryVersionBuilder = new StringBuilder(a);

    Set<f_2> registeredVersions;
    synchronized (b.a) {
      registeredVersions = Collections.unmodifiableSet(b.a);
    }
    libraryVersionBuilder.append(' ').append(b(registeredVersions));

    return libraryVersionBuilder.toString();
  }

  /**
   * Joins the entries in iteration order with single spaces and adds no trailing space. For
   * example, entries (core, 1.0) then (ui, 2.1) give "core/1.0 ui/2.1", and an empty set gives "".
   */
  public static String b(Set<f_2> libraryVersions) {
    StringBuilder sb = new StringBuilder();
    Iterator<f_2> iter = libraryVersions.iterator();

    while (iter.hasNext()) {
      f_2 libraryVersion = iter.next();
      sb.append(libraryVersion.a());
      sb.append('/');
      sb.append(libraryVersion.b());

      if (iter.hasNext()) {
        sb.append(' ');
      }
    }

    return sb.toString();
  }
}
