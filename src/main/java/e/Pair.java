/*
 * Holds two values of independent types as one serializable object, with equality and hashing by
 * value that tolerate null components. equals and hashCode agree because both look at first and
 * then second, using null-aware comparison and treating a null hash as 0. toString prints the pair
 * in parentheses.
 */
package e;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * Immutable only as far as its two components are.
 */
public final class Pair<A, B> implements Serializable {
    public final  A first;
    public final  B second;


    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public boolean equals(Object other) {
        if (this != other) {
            // Equal only to another Pair whose components match in the same order.
            if (other instanceof Pair) {
                Pair pair = (Pair) other;
                // Intrinsics.areEqual compares without failing on null, so two null components
                // count as equal.
                if (Intrinsics.areEqual(this.first, pair.first) && Intrinsics.areEqual(this.second, pair.second)) {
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
        if (this.first != null) {
            hash = this.first.hashCode();
        } else {
            hash = 0;
        }

        // The first component's hash times 31 plus the second's; null counts as 0, so hashes 1 and
        // 2 give 33.
        int result = hash * 31;

        if (this.second != null) {
            hash = this.second.hashCode();
        } else {
            hash = 0;
        }

        return result + hash;
    }

    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
