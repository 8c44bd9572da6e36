/*
 * Plain holder for one posting read back from the job output: url, score, source file name and
 * token positions. It also carries a word field that readFields leaves untouched and only setWord
 * fills. readFields decodes the layout SingleRecordWritable.write produces, field for field.
 */
package cn.edu.selnotro.project;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SingleInfo {
    private String word;               
    private String url;                 
    private double rank;                 
    private String fileName;              
    private List<Integer> positions;      

    // constructor for deserializing
    public SingleInfo() {
        url = null;
        rank = 0;
        fileName = null;
        positions = null;
    }

    public SingleInfo(String _url, double _rank, String _fileName,
        List<Integer> _positions) {
        setUrl(_url);
        setRank(_rank);
        setFileName(_fileName);
        setPositions(_positions);
    }

    public String getWord() {
        return word;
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

    public void setWord(String _word) {
        word = _word;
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

    /**
     * Order must match SingleRecordWritable.write: modified-UTF url, double rank, modified-UTF
     * fileName, an int count, then that many int positions. A fresh list is built on each call, so
     * a list from an earlier getPositions is left unchanged.
     */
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
}
