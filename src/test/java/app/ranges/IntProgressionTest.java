/*
 * Unit tests for integer ranges and stepped progressions. They check the elements the iterators
 * yield, how the last element is pulled back onto the step, equality and hashing of empty ranges,
 * and which steps and iterator calls throw.
 */
package app.ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class IntProgressionTest {

    private static List<Integer> elements(Iterable<Integer> progression) {
        List<Integer> list = new ArrayList<>();
        progression.forEach(list::add);
        return list;
    }

    @Test
    public void rangeIteratesItsElementsAndEmptyRangesAreEqual() {
        assertEquals(List.of(1, 2, 3), elements(new IntRange(1, 3)));
        assertEquals(List.of(4), elements(new IntRange(4, 4)));
        assertEquals(List.of(), elements(new IntRange(3, 1)));
        assertEquals(new IntRange(3, 1), new IntRange(9, 0));
        // Every empty range hashes to -1 and equals every other empty range, whatever its bounds.
        assertEquals(-1, new IntRange(3, 1).hashCode());
        // A non-empty range hashes as 31 times first plus last: 31 + 3 = 34.
        assertEquals(34, new IntRange(1, 3).hashCode());
        assertNotEquals(new IntRange(1, 3), new IntRange(1, 4));
        assertEquals("1..3", new IntRange(1, 3).toString());
    }

    @Test
    public void lastElementIsAlignedToTheStep() {
        assertEquals(List.of(1, 4, 7, 10), elements(new IntProgression(1, 10, 3)));
        // With a bound of 9, the sequence 1 + 3k stops at 7, so last is 7 rather than 9.
        assertEquals(List.of(1, 4, 7), elements(new IntProgression(1, 9, 3)));
        assertEquals(7, new IntProgression(1, 9, 3).last);
        assertEquals(List.of(10, 7, 4), elements(new IntProgression(10, 2, -3)));
        assertEquals(List.of(-5, -2), elements(new IntProgression(-5, 0, 3)));
        // Stepping by 2 from MAX_VALUE - 2 reaches MAX_VALUE and stops there without wrapping to a
        // negative number.
        assertEquals(List.of(Integer.MAX_VALUE - 2, Integer.MAX_VALUE), elements(new IntProgression(Integer.MAX_VALUE - 2, Integer.MAX_VALUE, 2)));
        // A negative step with a rising bound yields no elements.
        assertEquals(List.of(), elements(new IntProgression(1, 5, -1)));
    }

    @Test
    public void badStepsAndExhaustedIteratorsThrow() {
        assertThrows(IllegalArgumentException.class, () -> new IntProgression(0, 1, 0));
        // MIN_VALUE is rejected as well as 0. Negating it in an int overflows back to MIN_VALUE.
        assertThrows(IllegalArgumentException.class, () -> new IntProgression(0, 1, Integer.MIN_VALUE));
        Iterator<Integer> empty = new IntRange(1, 0).iterator();
        assertFalse(empty.hasNext());
        assertThrows(NoSuchElementException.class, empty::next);
        Iterator<Integer> single = new IntRange(5, 5).iterator();
        assertEquals(5, (int) single.next());
        // After its single element, the iterator throws rather than repeating the element.
        assertThrows(NoSuchElementException.class, single::next);
    }
}
