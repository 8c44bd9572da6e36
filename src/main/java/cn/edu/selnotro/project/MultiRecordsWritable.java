/*
 * Hadoop output value holding every SingleRecordWritable for one token. It is serialized as a
 * 4-byte count followed by each record's own bytes. readFields, MultiInfo and SingleInfo all read
 * this layout, so they must change together with write.
 */
package cn.edu.selnotro.project;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.io.WritableComparable;

public class MultiRecordsWritable implements WritableComparable<MultiRecordsWritable> {
    private List<SingleRecordWritable> singleInfos;  

    public MultiRecordsWritable() {
        singleInfos = new ArrayList<SingleRecordWritable>();
    }

    public List<SingleRecordWritable> getSingleInfos() {
        return singleInfos;
    }

    public void setSingleInfos(List<SingleRecordWritable> _singleInfos) {
        singleInfos = _singleInfos;
    }

    public void add(SingleRecordWritable singleInfo) {
        singleInfos.add(singleInfo);
    }

    @Override
    public String toString() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            write(dos);
            dos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return "IOException";
        }

        // The text form is the serialized bytes as a signed-decimal list such as [0, 0, 0, 2,
        // ...]; this lands in the job's text output, and MultiInfo.readFields(String) parses it
        // back.
        return Arrays.toString(baos.toByteArray());
    }
    
    public void readFields(DataInput in) throws IOException {
        int size = in.readInt();
        // Clearing first lets Hadoop reuse one instance across many records.
        singleInfos.clear();

        for (int i = 0; i < size; ++i) {
            SingleRecordWritable singleInfo = new SingleRecordWritable();
            singleInfo.readFields(in);
            singleInfos.add(singleInfo);
        }
    }

    public void write(DataOutput out) throws IOException { 
        out.writeInt(singleInfos.size());

        for (int i = 0; i < singleInfos.size(); ++i) {
            singleInfos.get(i).write(out);
        }
    }

    /**
     * Every pair compares equal; main uses this type only as an output value and sets no
     * comparator that consults it.
     */
    @Override
    public int compareTo(MultiRecordsWritable _multiInfo) {
        return 0;
    }
}
