/*
 * Runs the inverted index job end to end on a two-page input, reads every output part back through
 * MultiInfo into a token-to-postings map, and checks URLs, file name, ranks and positions for a
 * few tokens. Two smaller tests check the usage message and the partitioner's range.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.edu.selnotro.project.MultiInfo;
import cn.edu.selnotro.project.SingleInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.io.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InvertedIndexTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void jobIndexesEveryTokenOfEveryPage() throws Exception {
        File in = tmp.newFolder("in");
        // Left uncreated, because Hadoop's file output fails if the directory already exists.
        File out = new File(tmp.getRoot(), "out");
        Files.write(new File(in, "pages.txt").toPath(),
            "http://a.cn/1\t我们喜欢java，我们爱北京\nhttp://b.com/2\thello world hello java\n"
                .getBytes(StandardCharsets.UTF_8));
        // main ends in System.exit, so the job runs in a child JVM on this test's class path.
        Process job = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "InvertedIndex", in.getPath(), out.getPath())
            .redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "job.log")).start();
        // Exit code 0 means success; on failure the job's combined output is in job.log.
        assertEquals(0, job.waitFor());

        // The job runs 11 reducers, one part file each.
        assertEquals(11, out.list((dir, name) -> name.startsWith("part-")).length);
        Map<String, List<SingleInfo>> index = new HashMap<String, List<SingleInfo>>();
        for (int part = 0; part < 11; ++part) {
            File file = new File(out, String.format("part-r-%05d", part));
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                int tab = line.indexOf('\t');
                MultiInfo multiInfo = new MultiInfo();
                multiInfo.readFields(line.substring(tab + 1));
                // Each line is a token, a tab, then its postings as text; a non-null put means one
                // token reached two reducers.
                assertNull("token in two parts", index.put(line.substring(0, tab), multiInfo.getSingleInfos()));
            }
        }

        List<SingleInfo> java = index.get("java");
        // Compared as sets, since the order of postings within a token is not asserted.
        assertEquals(new HashSet<String>(Arrays.asList("http://a.cn/1", "http://b.com/2")),
            new HashSet<String>(Arrays.asList(java.get(0).getUrl(), java.get(1).getUrl())));
        SingleInfo hello = index.get("hello").get(0);
        assertEquals("http://b.com/2", hello.getUrl());
        assertEquals(1.0, hello.getRank(), 1e-9);
        assertEquals("pages.txt", hello.getFileName());
        // Positions are character offsets into the page text: after "hello " and "world " the
        // second hello starts at 6 + 6 = 12.
        assertEquals(Arrays.asList(0, 12), hello.getPositions());
        assertEquals(0.75, index.get("world").get(0).getRank(), 1e-9);
        // 我们 recurs at 9, after 我们喜欢java and the full-width comma.
        assertEquals(Arrays.asList(0, 9), index.get("我们").get(0).getPositions());
        assertEquals(0.75, index.get("北京").get(0).getRank(), 1e-9);
    }

    @Test
    public void mainWithWrongArgumentCountPrintsUsage() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // Main must print usage and return; an exit here would end the whole test run.
            InvertedIndex.main(new String[] {"in"});
        } finally {
            System.setOut(stdout);
        }
        assertEquals("args: inputPath outputPath", printed.toString().trim());
    }

    @Test
    public void partitionerKeepsEachTokenOnOneReducer() {
        InvertedIndex.InvertedIndexPartitioner partitioner = new InvertedIndex.InvertedIndexPartitioner();
        // Zero reduce tasks must still yield partition 0.
        assertEquals(0, partitioner.getPartition(new Text("hello"), null, 0));
        // "polygenelubricants" hashes to Integer.MIN_VALUE, whose Math.abs stays negative.
        for (String token : new String[] {"hello", "北京", "polygenelubricants"}) {
            for (int tasks : new int[] {3, 11, 20}) {
                int partition = partitioner.getPartition(new Text(token), null, tasks);
                // The partition stays below 11 even with 20 tasks, matching the job's 11 part
                // files.
                assertTrue(token + " -> " + partition, partition >= 0 && partition < Math.min(11, tasks));
                // The same token always gets the same partition, so all its postings meet at one
                // reducer.
                assertEquals(partition, partitioner.getPartition(new Text(token), null, tasks));
            }
        }
    }
}
