/*
 * Steps through an aligned progression. It returns first, then keeps adding step until the value
 * equals finalElement, which is the last value returned.
 */
package app.ranges;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {

    public boolean hasNext;
    public final int step;
    public final int finalElement;
    public int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;

        // The progression is non-empty when first is not past last in the step's direction. For
        // example, first 5, last 3, step 1 is empty.
        if (step > 0 ? first <= last : first >= last) {
            hasNext = true;
            next = first;
        } else {
            hasNext = false;
            // For an empty progression hasNext is false, so the first call to nextInt() throws.
            next = last;
        }
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public int nextInt() {
        int value = next;
        // Iteration stops on equality, not on passing last, so last must be reachable from first
        // by step, as IntProgression's alignment gives. next then stays at finalElement, so any
        // further call throws.
        if (value == finalElement) {
            if (!hasNext) {
                throw new NoSuchElementException();
            }

            hasNext = false;
            return value;
        } else {
            next = value + step;
        }
        return value;
    }
}
