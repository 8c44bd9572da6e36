/*
 * Hadoop value emitted by the mapper: one posting with the url, score, source file name and begin
 * positions of a token. write and readFields use the same field order. MultiRecordsWritable embeds
 * these bytes back to back with no length prefix, so any layout change shifts every following
 * record.
 */
package cn.edu.selnotro.project;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.io.WritableComparable;

public class SingleRecordWritable implements WritableComparable<SingleRecordWritable> {              
    private String url;                 
    private double rank;                 
    private String fileName;              
    private List<Integer> positions;      

    // constructor for deserializing
    public SingleRecordWritable() {
        // Fields stay null until readFields fills them; calling write on such an instance throws
        // NullPointerException from writeUTF.
        url = null;
        rank = 0;
        fileName = null;
        positions = null;
    }

    public SingleRecordWritable(String _url, double _rank, String _fileName,
        List<Integer> _positions) {
        setUrl(_url);
        setRank(_rank);
        setFileName(_fileName);
        setPositions(_positions);
    }

    /**
     * Copies positions into a new list and shares the immutable strings, so the copy the reducer
     * keeps is independent of the instance Hadoop refills.
     */
    @Override
    public SingleRecordWritable clone() {
        return new SingleRecordWritable(url, rank, fileName, new ArrayList<Integer>(positions));
    }

    public String getUrl() {
        return url;
    }

    public double getRank() {
        return rank;
    }

    public String getFileName() {
        return fileName;
    }

    public List<Integer> getPositions() {
        return positions;
    }

    public void setUrl(String _url) {
        url = _url;
    }

    public void setRank(double _rank) {
        rank = _rank;
    }

    public void setFileName(String _fileName) {
        fileName = _fileName;
    }

    public void setPositions(List<Integer> _positions) {
        positions = _positions;
    }

    public void readFields(DataInput in) throws IOException {
        url = in.readUTF();
        rank = in.readDouble();
        fileName = in.readUTF();
        int size = in.readInt();
        positions = new ArrayList<Integer>();

        for (int i = 0; i < size; ++i) {
            positions.add(in.readInt());
        }
    }

    /**
     * writeUTF limits each string to 65535 encoded bytes and throws UTFDataFormatException beyond
     * that. Positions are written as a count followed by the values, so an empty list costs 4
     * bytes.
     */
    public void write(DataOutput out) throws IOException {     
        out.writeUTF(url);
        out.writeDouble(rank);
        out.writeUTF(fileName);
        out.writeInt(positions.size());

        for (int i = 0; i < positions.size(); ++i) {
            out.writeInt(positions.get(i));
        }
    }

    /**
     * Always 0; map output values are grouped by key only, and main sets no comparator that uses
     * this ordering.
     */
    @Override
    public int compareTo(SingleRecordWritable _singleInfo) {
        return 0;
    }
}
