/*
 * Immutable pair of a library name and version, both required non-null and rejected with
 * NullPointerException otherwise. Equality accepts any f_2 and compares through its a() and b()
 * accessors, not only other c_2 instances.
 */
package c.b.d.r;

import javax.annotation.Nonnull;

public final class c_2 extends f_2 {

  public final String a;
  public final String b;

  public c_2(String libraryName, String version) {
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.a = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.b = version;
  }

  @Override
  @Nonnull
  public String a() {
    return a;
  }

  @Override
  @Nonnull
  public String b() {
    return b;
  }

  @Override
  public String toString() {
    return "LibraryVersion{"
        + "libraryName=" + a
        + ", version=" + b
        + "}";
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof f_2) {
      f_2 that = (f_2) obj;
      return (this.a.equals(that.a()))
           && (this.b.equals(that.b()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, multiplies by 1000003 and XORs in the name hash, then repeats for the version.
    // The int arithmetic may overflow and wrap, which is harmless for a hash.
    int h = 1;
    h *= 1000003;
    h ^= this.a.hashCode();
    h *= 1000003;
    h ^= this.b.hashCode();
    return h;
  }

}
