/*
 * Describes an int sequence that starts at first and moves by a nonzero step. The constructor
 * moves last to the final value the sequence actually reaches, and iteration is handed to
 * IntProgressionIterator.
 */
package app.ranges;

import java.util.Iterator;

public class IntProgression implements Iterable<Integer>{

    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int start, int endInclusive, int step) {

        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        // Integer.MIN_VALUE is rejected because the negative branch negates step, and negating it
        // would overflow back to MIN_VALUE.
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = start;

        // Align the last element to the step.
        final int mod_step;
        if (step > 0) {
            if (start < endInclusive) {
                // Pulls endInclusive back to the nearest value of first plus a multiple of step.
                // For example, start 0, end 10, step 3 gives 10 - floorMod(1 - 0, 3) = 9, so the
                // values are 0, 3, 6, 9.
                mod_step = endInclusive - Math.floorMod(Math.floorMod(endInclusive, step) - Math.floorMod(start, step), step);
            } else {
                // When start equals end, last is that value and there is one element. When start
                // exceeds end, the progression is empty and last is kept as given.
                mod_step = endInclusive;
            }
        } else {
            if (step >= 0) {
                throw new IllegalArgumentException("Step is zero."); // This should never happen.
            }
            if (start > endInclusive) {
                // Mirrors the positive case using -step. Start 10, end 0, step -3 gives 0 +
                // floorMod(1 - 0, 3) = 1, so the values run 10, 7, 4, 1.
                mod_step = endInclusive + Math.floorMod(Math.floorMod(start, -step) - Math.floorMod(endInclusive, -step), -step);
            } else {
                mod_step = endInclusive;
            }
        }
        this.last = mod_step;
        this.step = step;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntProgressionIterator(first, last, step);
    }
}
