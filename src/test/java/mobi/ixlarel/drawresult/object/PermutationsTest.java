/*
 * Unit test of Permutations. For "1234" it expects all 24 orderings, each exactly once, with the
 * input first. For "1123" it expects 12 distinct orderings, which is 4!/2! because of the repeated
 * digit.
 */
package mobi.ixlarel.drawresult.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;

public class PermutationsTest {
    @Test
    public void everyOrderingOnceAndOnlyOnce() {
        Permutations permutations = new Permutations("1234");
        List<String> all = permutations.getResults();
        assertEquals(24, all.size());
        assertEquals(24, new HashSet<>(all).size());
        assertEquals("1234", all.get(0));
        assertTrue(all.contains("4321"));
        // A second getResults call must return an empty list, so each instance yields its results
        // only once.
        assertTrue(permutations.getResults().isEmpty());

        List<String> repeated = new Permutations("1123").getResults();
        assertEquals(12, repeated.size());
        assertTrue(repeated.contains("3211"));
    }
}
