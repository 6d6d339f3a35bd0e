package e;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * Immutable only as far as its two components are.
 */
public final class c_2<A, B> implements Serializable {
    public final  A l;
    public final  B m;


    public c_2(A first, B second) {
        this.l = first;
        this.m = second;
    }

    public boolean equals(Object other) {
        if (this != other) {
            // Equal only to another c_2 whose components match in the same order.
            if (other instanceof c_2) {
                c_2 pair = (c_2) other;
                if (Intrinsics.areEqual(this.l, pair.l) && Intrinsics.areEqual(this.m, pair.m)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        int hash;
        if (this.l != null) {
            hash = this.l.hashCode();
        } else {
            hash = 0;
        }

        // The first component's hash times 31 plus the second's; null counts as 0, so hashes 1 and
        // 2 give 33.
        int result = hash * 31;

        if (this.m != null) {
            hash = this.m.hashCode();
        } else {
            hash = 0;
        }

        return result + hash;
    }

    public String toString() {
        A first = this.l;
        B second = this.m;
        return "(" + first + ", " + second + ")";
    }
}
