package e;

public final class a_2 implements Comparable {
    public static final a_2 p = new a_2(1, 5, 10);
    public final int l;
    public final int m;
    public final int n;
    public final int o;


    /**
     * Each component must lie in 0..255, or the constructor throws.
     */
    public a_2(int major, int minor, int patch) {
        this.m = major;
        this.n = minor;
        this.o = patch;
        if (!(0 <= major && 255 >= major && 0 <= minor && 255 >= minor && 0 <= patch && 255 >= patch)) {
            throw new IllegalArgumentException(new StringBuilder().append("Version components are out of range: ").append(major).append('.').append(minor).append('.').append(patch).toString());
        }
        // Packs the components into 24 bits: 1.5.10 gives 65536 + 1280 + 10 = 66826.
        this.l = (major << 16) + (minor << 8) + patch;
    }

    @Override
    public int compareTo(Object obj) {
        // Subtraction cannot overflow because both packed values lie between 0 and 16777215.
        return l - ((a_2) obj).l;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            boolean isVersion = other instanceof a_2;
            Object candidate;
            if (isVersion) {
                candidate = other;
            } else {
                candidate = null;
            }

            a_2 version = (a_2) candidate;
            boolean same;
            same = version != null ? l == version.l : false;
            return same;
        }
    }

    /**
     * Hashes the packed value, which is also the only field equals compares.
     */
    public int hashCode() {
        return l;
    }

    public String toString() {
        return new StringBuilder().append(m).append('.').append(n).append('.').append(o).toString();
    }


}
