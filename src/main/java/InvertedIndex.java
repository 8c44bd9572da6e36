/*
 * Builds a positional inverted index in one Hadoop job. The mapper splits each input line into a
 * url and text at the first tab, segments the text with IKSegmenter and emits one
 * SingleRecordWritable per distinct token, holding the url, a frequency score, the input file name
 * and the token's begin positions. The partitioner spreads tokens over 11 hash buckets. Each
 * reducer packs all records for a token into one MultiRecordsWritable, which is written through
 * the default text output.
 */
import cn.edu.selnotro.project.MultiRecordsWritable;
import cn.edu.selnotro.project.SingleRecordWritable;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Partitioner;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.input.FileSplit;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.wltea.analyzer.core.IKSegmenter;
import org.wltea.analyzer.core.Lexeme;

public class InvertedIndex {

    public static class InvertedIndexMapper extends Mapper<LongWritable, Text, Text, SingleRecordWritable> {

        public void map(LongWritable key, Text value, Context context) throws IOException, InterruptedException {
            FileSplit split = (FileSplit) context.getInputSplit();
            String fileName = split.getPath().getName();
            // split text from page into url and content
            String valueStr = value.toString();
            // A line with no tab makes indexOf return -1, so substring throws and the task fails;
            // tabs after the first one stay in content.
            String url = valueStr.substring(0, valueStr.indexOf("\t"));
            String content = valueStr.substring(valueStr.indexOf("\t") + 1);
            StringReader reader = new StringReader(content);
            IKSegmenter segmenter = new IKSegmenter(reader, false);
            // <token, positions>
            Map<String, List<Integer>> token2Positions = new HashMap<String, List<Integer>>();
            // Kept as a double so the score below divides in floating point; it stays 0 only when
            // the segmenter yields no lexeme, and then nothing is written for the line.
            double maxOccur = 0;
            Lexeme lex = null;
            while ((lex = segmenter.next()) != null) {
                String token = lex.getLexemeText();
                if (token2Positions.containsKey(token)) {
                    token2Positions.get(token).add(lex.getBeginPosition());
                    if (token2Positions.get(token).size() > maxOccur) {
                        maxOccur = token2Positions.get(token).size();
                    }
                } else {
                    List<Integer> positions = new ArrayList<Integer>();
                    positions.add(lex.getBeginPosition());
                    token2Positions.put(token, positions);
                    if (maxOccur == 0) {
                        maxOccur = 1;
                    }
                }
            }
            // write <token url ranking fileName positions>
            for (Map.Entry<String, List<Integer>> entry : token2Positions.entrySet()) {
                String token = entry.getKey();
                List<Integer> positions = entry.getValue();
                // ranking formula : score(d) = 0.5 + 0.5 * (freq / maxOccur)
                SingleRecordWritable singleInfo = new SingleRecordWritable(url, 0.5 + 0.5 * positions.size() / maxOccur, fileName, positions);
                context.write(new Text(token), singleInfo);
            }
        }
    }

    public static class InvertedIndexPartitioner extends Partitioner<Text, SingleRecordWritable> {

        public int getPartition(Text key, SingleRecordWritable value, int numReduceTasks) {

            if (numReduceTasks == 0) {
                return 0;
            }

            // Math.abs turns a negative remainder into a bucket from 0 to 10, and the outer modulo
            // folds that into the reduce count. With the 11 reducers set in main, each bucket gets
            // its own reducer; with more, reducers past index 10 receive no keys.
            return Math.abs(key.toString().hashCode() % 11) % numReduceTasks;
        }
    }

    public static class InvertedIndexReducer extends Reducer<Text, SingleRecordWritable, Text, MultiRecordsWritable> {

        public void reduce(Text key, Iterable<SingleRecordWritable> values, Context context)
                throws IOException, InterruptedException {

            MultiRecordsWritable multiInfo = new MultiRecordsWritable();

            Iterator<SingleRecordWritable> iter = values.iterator();
            while (iter.hasNext()) {
                // Hadoop refills one value object for every record, so each is cloned before it is
                // kept; without the copy the list would hold one object many times, all showing
                // the last record.
                SingleRecordWritable singleInfo = iter.next().clone();
                multiInfo.add(singleInfo);
            }

            context.write(key, multiInfo);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.out.println("args: inputPath outputPath");
            return;
        }

        Configuration conf = new Configuration();
        Job job = new Job(conf, "InvertedIndex");
        job.setJarByClass(InvertedIndex.class);
        // Eleven matches the 11 hash buckets in InvertedIndexPartitioner.
        job.setNumReduceTasks(11);

        job.setMapperClass(InvertedIndexMapper.class);
        job.setPartitionerClass(InvertedIndexPartitioner.class);
        job.setReducerClass(InvertedIndexReducer.class);

        job.setMapOutputKeyClass(Text.class);
        job.setMapOutputValueClass(SingleRecordWritable.class);
        job.setOutputKeyClass(Text.class);
        job.setOutputValueClass(MultiRecordsWritable.class);

        FileInputFormat.addInputPath(job, new Path(args[0]));
        FileOutputFormat.setOutputPath(job, new Path(args[1]));

        System.exit(job.waitForCompletion(true) ? 0 : 1);
    }
}
