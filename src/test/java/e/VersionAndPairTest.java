/*
 * Checks with JUnit 4 that KotlinVersion packs its three components into one int that drives
 * equality, hashing and ordering, and refuses any component outside 0 to 255 with a message naming
 * all three. It also checks that Pair compares and hashes its two components in order, with a null
 * component hashing as 0.
 */
package e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionAndPairTest {

    @Test
    public void versionPacksComparesAndPrints() {
        KotlinVersion version = new KotlinVersion(1, 5, 10);
        // 1.5.10 packs as (1 << 16) + (5 << 8) + 10 = 65536 + 1280 + 10 = 66826, which is also the
        // hash asserted below.
        assertEquals(66826, version.version);
        assertEquals(version, KotlinVersion.CURRENT);
        assertEquals(66826, version.hashCode());
        assertEquals("1.5.10", version.toString());
        assertTrue(version.compareTo(new KotlinVersion(1, 6, 0)) < 0);
        // Packed, 2.0.0 is 131072 and 1.255.255 is 131071, so a higher major outweighs any minor
        // and patch.
        assertTrue(new KotlinVersion(2, 0, 0).compareTo(new KotlinVersion(1, 255, 255)) > 0);
        assertEquals(0, version.compareTo(new KotlinVersion(1, 5, 10)));
        assertNotEquals(version, "1.5.10");
    }

    @Test
    public void versionRejectsAComponentOutside0To255() {
        // 255 is the top of the range and must construct without throwing.
        new KotlinVersion(255, 0, 0);
        for (int[] parts : new int[][] { { 256, 0, 0 }, { 0, -1, 0 }, { 0, 0, 256 } }) {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new KotlinVersion(parts[0], parts[1], parts[2]));
            assertEquals("Version components are out of range: " + parts[0] + "." + parts[1] + "." + parts[2], e.getMessage());
        }
    }

    @Test
    public void pairComparesItsComponentsInOrder() {
        Pair<String, Integer> pair = new Pair<>("a", 1);
        assertEquals(pair, new Pair<>("a", 1));
        assertNotEquals(pair, new Pair<>(1, "a"));
        assertNotEquals(pair, new Pair<>("a", 2));
        assertEquals(new Pair<>(null, null), new Pair<>(null, null));
        // "a" hashes to 97 and 1 to 1, so this is 31 * 97 + 1 = 3008.
        assertEquals(31 * "a".hashCode() + 1, pair.hashCode());
        assertEquals(0, new Pair<>(null, null).hashCode());
        assertEquals("(a, 1)", pair.toString());
    }
}
