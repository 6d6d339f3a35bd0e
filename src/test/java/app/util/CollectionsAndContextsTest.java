/*
 * Unit tests for a toArray helper that copies collections into arrays, and for a coroutine context
 * built from nested pairs. The toArray checks pass in collections whose reported size disagrees
 * with their iterator, showing that the copy follows the iterator whether it yields more or fewer
 * elements. They also cover when a caller's array is reused. The context checks look elements up
 * by key, fold them left to right, remove keys and compare contexts regardless of nesting order.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import app.util.collections.CollectionToArrayKt;
import app.util.coroutines.CombinedContext;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

public class CollectionsAndContextsTest {

    /** A collection whose size says one count while its iterator yields another, as one changed while copied. */
    private static Collection<Object> sizedWrongly(int size, List<Object> elements) {
        return new AbstractCollection<Object>() {
            @Override
            public Iterator<Object> iterator() {
                return elements.iterator();
            }

            @Override
            public int size() {
                return size;
            }
        };
    }

    @Test
    public void toArrayCopiesCollectionsThatGrowOrShrink() {
        assertArrayEquals(new Object[] { 1, 2, 3 }, CollectionToArrayKt.toArrayPlatform(List.of(1, 2, 3)));
        assertArrayEquals(new Object[0], CollectionToArrayKt.toArrayPlatform(List.of()));
        // Reported size 2 but five elements: the copy grows to hold all five.
        assertArrayEquals(new Object[] { 1, 2, 3, 4, 5 }, CollectionToArrayKt.toArrayPlatform(sizedWrongly(2, List.of(1, 2, 3, 4, 5))));
        // Reported size 4 but one element: the result is trimmed to length 1 rather than padded
        // with nulls.
        assertArrayEquals(new Object[] { 1 }, CollectionToArrayKt.toArrayPlatform(sizedWrongly(4, List.of(1))));
        assertArrayEquals(new Object[0], CollectionToArrayKt.toArrayPlatform(sizedWrongly(3, List.of())));
    }

    @Test
    public void toArrayIntoAnArrayUsesItWhenLargeEnough() {
        Object[] large = { "x", "x", "x", "x" };
        assertSame(large, CollectionToArrayKt.toArrayPlatform(List.of(1, 2), large));
        // The array is large enough, so the elements fill its front, the slot after the last one
        // is set to null, and later slots keep their old contents.
        assertArrayEquals(new Object[] { 1, 2, null, "x" }, large);
        Object[] empty = { "x", "x" };
        CollectionToArrayKt.toArrayPlatform(List.of(), empty);
        // Even an empty copy writes the null marker at index 0.
        assertArrayEquals(new Object[] { null, "x" }, empty);

        String[] small = new String[1];
        // Too small for three elements, so a new array of the argument's runtime type, String[],
        // is returned instead.
        Object[] copy = CollectionToArrayKt.toArrayPlatform(List.of("a", "b", "c"), (Object[]) small);
        assertNotSame(small, copy);
        assertEquals(String[].class, copy.getClass());
        assertArrayEquals(new Object[] { "a", "b", "c" }, copy);
        // Reported size 1 fits the one-slot array, yet the extra elements still make the result
        // grow to three.
        assertArrayEquals(new Object[] { "a", "b", "c" }, CollectionToArrayKt.toArrayPlatform(sizedWrongly(1, List.of("a", "b", "c")), new Object[1]));
        // Three reported, one delivered, into one slot: the result holds only "a".
        Object[] shrunk = CollectionToArrayKt.toArrayPlatform(sizedWrongly(3, List.of("a")), new Object[1]);
        assertArrayEquals(new Object[] { "a" }, shrunk);
        // The reported size 3 exceeds the two slots, so a new array is made and then trimmed to
        // the one element actually read.
        assertArrayEquals(new Object[] { "a" }, CollectionToArrayKt.toArrayPlatform(sizedWrongly(3, List.of("a")), new Object[2]));
    }

    /**
     * A context element stored under the given key that prints as its name, so fold and toString
     * output read as letters.
     */
    private static final class Named extends AbstractCoroutineContextElement {
        private final String name;

        Named(String name, CoroutineContext.Key<?> key) {
            super(key);
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Four distinct keys. No element of abc uses D, so lookups and removals by D miss.
     */
    private static final CoroutineContext.Key<Named> A = new CoroutineContext.Key<Named>() { };
    private static final CoroutineContext.Key<Named> B = new CoroutineContext.Key<Named>() { };
    private static final CoroutineContext.Key<Named> C = new CoroutineContext.Key<Named>() { };
    private static final CoroutineContext.Key<Named> D = new CoroutineContext.Key<Named>() { };

    @Test
    public void combinedContextFindsFoldsRemovesAndComparesRegardlessOfOrder() {
        Named a = new Named("a", A), b = new Named("b", B), c = new Named("c", C);
        CombinedContext abc = new CombinedContext(new CombinedContext(a, b), c);
        CombinedContext cba = new CombinedContext(new CombinedContext(c, b), a);

        assertSame(a, abc.get(A));
        assertSame(c, abc.get(C));
        assertNull(abc.get(D));
        // Fold visits the inner left element first and then moves outward: a, b, then c.
        assertEquals("abc", abc.fold("", (acc, element) -> acc + element));
        assertEquals("[a, b, c]", abc.toString());

        // Equal despite the reversed nesting, and the hashes agree as well.
        assertEquals(abc, cba);
        assertEquals(abc.hashCode(), cba.hashCode());
        assertNotEquals(abc, new CombinedContext(a, b));
        // Same names, but c's key differs, so equality goes by keys and elements, not by printed
        // text.
        assertNotEquals(abc, new CombinedContext(new CombinedContext(a, b), new Named("c", D)));

        // Removing the middle key leaves a pair of the other two.
        assertEquals(new CombinedContext(a, c), abc.minusKey(B));
        assertEquals(new CombinedContext(a, b), abc.minusKey(C));
        // Removing one of two elements returns the other element itself, not a wrapper around it.
        assertSame(b, new CombinedContext(a, b).minusKey(A));
        // Removing a key that is absent returns the same instance.
        assertSame(abc, abc.minusKey(D));
    }
}
