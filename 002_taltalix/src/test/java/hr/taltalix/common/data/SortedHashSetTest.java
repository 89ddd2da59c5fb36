/*
 * Tests that SortedHashSet keeps its indexed order in step after retainAll and after its
 * comparator changes.
 */
package hr.taltalix.common.data;

import static org.junit.Assert.assertEquals;

import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class SortedHashSetTest {

    @Test
    public void retainAllRebuildsTheSortedList() {
        SortedHashSet<String> set = new SortedHashSet<String>(List.of("c", "a", "b"), Comparator.naturalOrder());

        set.retainAll(List.of("b", "c"));

        // Once a is removed, natural order puts b at index 0, and a no longer has an index.
        assertEquals("b", set.get(0));
        assertEquals(-1, set.indexOf("a"));
    }

    @Test
    public void setComparatorResortsTheList() {
        SortedHashSet<String> set = new SortedHashSet<String>(List.of("c", "a", "b"));

        set.setComparator(Comparator.reverseOrder());

        // Reverse order moves c from the end to index 0.
        assertEquals("c", set.get(0));
    }
}
