/*
 * Static B+-tree built once from sorted long keys, with one string record per key, then queried
 * for all records whose keys fall in an inclusive range. bulkLoad cuts the pairs into leaves of up
 * to four keys, chains each leaf to the next through its RecordNode, and stacks inner levels of up
 * to four children until one root remains. getRecords descends from the root by the range start to
 * a leaf, then walks the leaf chain rightward until it passes the range end. bulkLoad must run
 * before any query.
 */
package zaltator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BTree {
    private static final Log logger = LogFactory.getLog(BTree.class);
    /**
     * Leaves hold up to 2 * d = 4 keys, and inner nodes hold up to 4 children.
     */
    private final int d = 2;
    private InternalNode root;
    private long min;
    private long max;

    public class InternalNode {
        private List<Long>          numbers;
        private List<InternalNode>  nexts;
        private RecordNode          rNode;
        private boolean             isLeaf;

        public InternalNode(List<Long> numbers) {
            this.numbers = numbers;
            this.nexts = null;
            this.rNode = null;
            this.isLeaf = false;
        }

        public void setRNode(RecordNode rNode) {
            this.rNode = rNode;
            this.isLeaf = true;
        }

        public void setNexts(List<InternalNode> nexts) {
            this.nexts = nexts;
        }

        public Long getElement(int idx) {
            return numbers.get(idx);
        }
        
        public RecordNode getRNode() {
            return rNode;
        }

        /**
         * Largest key in this node's subtree: a leaf's last key, or the max of an inner node's
         * last child.
         */
        public Long getMax() {
            return isLeaf ? numbers.get(numbers.size() - 1) : nexts.get(nexts.size() - 1).getMax();
        }
        
        public boolean isLeaf() {
            return isLeaf;
        }

        /**
         * Returns the last index whose key is below key, or 0 when no key is; an empty list also
         * gives 0. With [10, 20, 30], key 5 or key 20 gives 0 and key 35 gives 2, so callers
         * compare that element with key to decide whether to step one right.
         */
        public int binarySearch(long key) {
            int left = 0;
            int right = numbers.size();
            while (left < right - 1) {
                int mid = (left + right) / 2;
                Long value = numbers.get(mid);
                if (key <= value) {
                    right = mid;
                } else {
                    left = mid;
                }
            }
            return left;
        }

        /**
         * Child k holds keys up to numbers[k], so this picks the leftmost child that can contain
         * key. With [10, 20, 30], key 20 goes to child 1 and key 35 to the last child, 3. A node
         * with one child has no keys and always goes to that child.
         */
        public InternalNode findINode(long key) {
            int idx = this.binarySearch(key);
            if (numbers.isEmpty() || numbers.get(idx) >= key) {
                return nexts.get(idx);
            } else {
                return nexts.get(idx + 1);
            }
        }

        public List<String> getRecordsInRange(long start, long end) {
            List<String> records = new ArrayList<String>();
            for (int i = 0; i < numbers.size() && numbers.get(i) <= end; ++i) {
                if (numbers.get(i) >= start) {
                    records.add(rNode.getRecord(i));
                }
            }
            return records;
        }

        public List<String> getRecordsFromIdx(int fromIdx) {
            return rNode.getRecords(fromIdx);
        }

        public List<String> getAllRecords() {
            return this.getRecordsFromIdx(0);
        }
    }

    public class RecordNode {
        private List<String>    records;
        private InternalNode    next;
        
        public RecordNode(List<String> records) {
            this.records = records;
        }

        public void setNext(InternalNode next) {
            this.next = next;
        }

        public InternalNode getNext() {
            return next;
        }

        public String getRecord(int idx) {
            return records.get(idx);
        }

        public List<String> getRecords(int fromIdx) {
            return records.subList(fromIdx, records.size());
        }
    }

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }

    /**
     * Expects numbers sorted ascending and paired by index with records. A size mismatch is logged
     * and leaves the tree as it was, and an empty list throws at numbers.get(0). Leaves keep
     * subList views of the caller's lists, so later changes to those lists show through.
     */
    public void bulkLoad(List<Long> numbers, List<String> records) {
        int UB = 2 * d;
        int size = numbers.size();
        if (size != records.size()) {
            logger.error("numbers size != records size");
            return;
        }

        min = numbers.get(0);
        max = numbers.get(size-1);

        RecordNode prev = null;
        List<InternalNode> iNodes = new ArrayList<InternalNode>();
        for (int i = 0; i < size; i += UB) {
            int j = Math.min(i + UB, size);
            List<String> curRecords = records.subList(i, j);
            List<Long> curNumbers = numbers.subList(i, j);
            RecordNode rNode = new RecordNode(curRecords);
            InternalNode iNode = new InternalNode(curNumbers);

            // Links the previous leaf's record block to this leaf, forming the chain that
            // getRecords walks.
            if (prev != null) {
                prev.setNext(iNode);
            }
            prev = rNode;
            if (j == size)
                rNode.setNext(null);
            iNode.setRNode(rNode);
            iNodes.add(iNode);

        }

        // build index tree
        while (iNodes.size() > 1) {
            // Each pass groups up to four nodes under one parent. For 20 keys, the 5 leaves become
            // one parent of four (3 keys) and one parent of the lone fifth leaf (no keys), and
            // those two then get a root with 1 key.
            size = iNodes.size();
            List<InternalNode> tmp = new ArrayList<InternalNode>();
            for (int i = 0; i < size; i += UB) {
                int j = Math.min(i + UB, size);
                List<Long> curNumbers = new ArrayList<Long>();
                List<InternalNode> curNexts = new ArrayList<InternalNode>();

                // Each parent key is the max of one child's subtree, leaving out the last child's
                // max, so k children give k - 1 keys (a lone remainder child gives none). Three
                // leaves give one root with keys [max of leaf 0, max of leaf 1].
                for (int k = i; k < j - 1; ++k) {
                    curNumbers.add(iNodes.get(k).getMax());
                    curNexts.add(iNodes.get(k));
                }
                curNexts.add(iNodes.get(j - 1));
                InternalNode iNode = new InternalNode(curNumbers);
                iNode.setNexts(curNexts);
                tmp.add(iNode);
            }
            iNodes = tmp;
        }

        root = iNodes.get(0);
    }

    public List<String> getRecords(long start, long end) {
        InternalNode iNode = root;
        // Descending by start reaches the leftmost leaf that can hold a key at or above start.
        while (!iNode.isLeaf()) {
            iNode = iNode.findINode(start);
        }

        List<String> records = new ArrayList<String>();
        // When this leaf's largest key already exceeds end, the whole answer lies in this leaf.
        if (iNode.getMax() > end) {
            records.addAll(iNode.getRecordsInRange(start, end));
        } else {
            // Finds the first index whose key is at or above start; if start exceeds every key
            // here, idx reaches the leaf size and nothing is taken from this leaf.
            int idx = iNode.binarySearch(start);
            if (iNode.getElement(idx) < start)
                ++idx;
            records.addAll(iNode.getRecordsFromIdx(idx));
            iNode = iNode.getRNode().getNext();
            // Leaves whose keys are all at or below end are taken whole; the first leaf that
            // passes end, if there is one, is filtered and ends the walk.
            while (iNode != null && iNode.getMax() <= end) {
                records.addAll(iNode.getAllRecords());
                iNode = iNode.getRNode().getNext();
            }
            if (iNode != null)
                records.addAll(iNode.getRecordsInRange(start, end));
        }

        return records;
    }
}
