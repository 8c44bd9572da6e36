/*
 * Checks that the posting record types copy and reload without leaking state: a clone must not
 * share its positions list, and reading into a reused MultiRecordsWritable or MultiInfo must
 * replace the records from the previous read rather than append to them.
 */
package cn.edu.selnotro.project;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RecordsTest {

    /**
     * Builds one posting per URL, all with rank 0.75, file pages.txt and positions 3 and 7.
     */
    private static MultiRecordsWritable postings(String... urls) {
        MultiRecordsWritable multi = new MultiRecordsWritable();
        for (String url : urls) {
            multi.add(new SingleRecordWritable(url, 0.75, "pages.txt", Arrays.asList(3, 7)));
        }
        return multi;
    }

    /**
     * Produces the binary form that readFields(DataInput) reads back.
     */
    private static byte[] bytes(MultiRecordsWritable multi) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        multi.write(new DataOutputStream(baos));
        return baos.toByteArray();
    }

    @Test
    public void cloneKeepsItsOwnPositions() {
        List<Integer> positions = new ArrayList<Integer>(Arrays.asList(1, 2));
        SingleRecordWritable copy = new SingleRecordWritable("u", 1.0, "f", positions).clone();
        // Changing the source list after cloning must not show through the copy.
        positions.add(3);
        assertEquals(Arrays.asList(1, 2), copy.getPositions());
    }

    @Test
    public void reusedReadersKeepOnlyTheNewRecords() throws Exception {
        MultiRecordsWritable writable = new MultiRecordsWritable();
        // Hadoop reuses Writable instances, so the second read must drop a and b.
        writable.readFields(new DataInputStream(new ByteArrayInputStream(bytes(postings("a", "b")))));
        writable.readFields(new DataInputStream(new ByteArrayInputStream(bytes(postings("c")))));
        assertEquals(1, writable.getSingleInfos().size());
        assertEquals("c", writable.getSingleInfos().get(0).getUrl());

        MultiInfo info = new MultiInfo();
        // MultiInfo parses the toString text, which is the form a reducer's text output writes.
        info.readFields(postings("a", "b").toString());
        info.readFields(postings("c").toString());
        assertEquals(1, info.getSingleInfos().size());
        SingleInfo single = info.getSingleInfos().get(0);
        assertEquals("c", single.getUrl());
        assertEquals(0.75, single.getRank(), 0);
        assertEquals("pages.txt", single.getFileName());
        assertEquals(Arrays.asList(3, 7), single.getPositions());
    }
}
