/*
 * Holds a three-part version number whose parts each fit in one byte, packed into a single int so
 * that ordering, equality and hashing all work on that one value. The constructor checks the range
 * before packing. compareTo, equals and hashCode read only the packed field, while toString
 * rebuilds the dotted form from the three separate fields.
 */
package e;

public final class KotlinVersion implements Comparable {
    public static final KotlinVersion CURRENT = new KotlinVersion(1, 5, 10);
    /**
     * Packed form: major in bits 16 to 23, minor in bits 8 to 15 and patch in bits 0 to 7. It is
     * assigned last in the constructor, after the range check.
     */
    public final int version;
    public final int major;
    public final int minor;
    public final int patch;


    /**
     * Each component must lie in 0..255, or the constructor throws.
     */
    public KotlinVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        // Each part is capped at 255 so it stays inside its own eight bits. A minor of 256 would
        // shift to 65536 and land in major's bits.
        if (!(0 <= major && 255 >= major && 0 <= minor && 255 >= minor && 0 <= patch && 255 >= patch)) {
            throw new IllegalArgumentException(new StringBuilder().append("Version components are out of range: ").append(major).append('.').append(minor).append('.').append(patch).toString());
        }
        // Packs the components into 24 bits: 1.5.10 gives 65536 + 1280 + 10 = 66826.
        this.version = (major << 16) + (minor << 8) + patch;
    }

    /**
     * The cast has no type check, so an argument that is not a KotlinVersion throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object obj) {
        // Subtraction cannot overflow because both packed values lie between 0 and 16777215.
        return version - ((KotlinVersion) obj).version;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            // Any other type, and null, becomes a null candidate here, which makes same false.
            boolean isVersion = other instanceof KotlinVersion;
            Object candidate;
            if (isVersion) {
                candidate = other;
            } else {
                candidate = null;
            }

            KotlinVersion version = (KotlinVersion) candidate;
            boolean same;
            same = version != null ? this.version == version.version : false;
            return same;
        }
    }

    /**
     * Hashes the packed value, which is also the only field equals compares.
     */
    public int hashCode() {
        return version;
    }

    public String toString() {
        return new StringBuilder().append(major).append('.').append(minor).append('.').append(patch).toString();
    }


}
