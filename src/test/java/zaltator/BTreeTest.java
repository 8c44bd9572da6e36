/*
 * Bulk-loads 33 keys into a BTree and checks every range query against a linear scan of the same
 * keys.
 */
package zaltator;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BTreeTest {

    @Test
    public void rangeQueriesMatchAPlainFilter() {
        // 33 keys make 9 leaves, grouped 4, 4 and 1 under the root: three levels and a one-child node.
        List<Long> keys = new ArrayList<Long>();
        List<String> records = new ArrayList<String>();
        for (long key = 0; key <= 320; key += 10) {
            keys.add(key);
            records.add("r" + key);
        }
        BTree tree = new BTree();
        tree.bulkLoad(keys, records);
        assertEquals(0, tree.getMin());
        assertEquals(320, tree.getMax());

        // Bounds step by 5 from below the minimum to above the maximum, so each falls on a key,
        // between two keys or outside them; [5, 25] expects r10 and r20.
        for (long start = -5; start <= 335; start += 5) {
            for (long end = start; end <= 335; end += 5) {
                List<String> expected = new ArrayList<String>();
                for (int i = 0; i < keys.size(); ++i) {
                    // Both bounds are inclusive, so [10, 10] expects just r10.
                    if (keys.get(i) >= start && keys.get(i) <= end) {
                        expected.add(records.get(i));
                    }
                }
                assertEquals("[" + start + ", " + end + "]", expected, tree.getRecords(start, end));
            }
        }
    }
}
