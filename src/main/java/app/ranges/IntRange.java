/*
 * An inclusive int range with step 1, so last always equals the given end; it is empty when first
 * exceeds last.
 */
package app.ranges;

public final class IntRange extends IntProgression {

    static {
        new IntRange(1, 0);
    }


    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            // All empty ranges count as equal whatever their bounds, so 5..1 equals 3..0.
            if (isEmpty() && ((IntRange) other).isEmpty()) return true;
            return this.first == ((IntRange) other).first && this.last == ((IntRange) other).last;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Every empty range hashes to -1, which keeps hashCode consistent with equals.
        if (isEmpty()) return -1;
        return 31 * first + last;
    }

    public boolean isEmpty() {
        return first > last;
    }

    @Override
    public String toString() {
        // Prints the bounds as stored, for example 1..5, or 5..1 for an empty range.
        return "" + first + ".." + last;
    }
}
