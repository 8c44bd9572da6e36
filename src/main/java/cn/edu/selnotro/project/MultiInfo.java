/*
 * Rebuilds a list of SingleInfo postings from the bytes MultiRecordsWritable.write produces: a
 * 4-byte count followed by that many records. The bytes come either from a DataInput or from the
 * bracketed text that MultiRecordsWritable.toString writes into the job output.
 */
package cn.edu.selnotro.project;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MultiInfo {
    private List<SingleInfo> singleInfos;  

    public MultiInfo() {
        singleInfos = new ArrayList<SingleInfo>();
    }

    public List<SingleInfo> getSingleInfos() {
        return singleInfos;
    }

    public void setSingleInfos(List<SingleInfo> _singleInfos) {
        singleInfos = _singleInfos;
    }

    public void add(SingleInfo singleInfo) {
        singleInfos.add(singleInfo);
    }

    /**
     * Brackets are stripped, and each comma-separated number becomes one signed byte before the
     * bytes are decoded by readFields(DataInput). Text in any other shape makes parseByte throw
     * NumberFormatException.
     */
    public void readFields(String multiInfoStr) throws IOException { 

        multiInfoStr = multiInfoStr.replace("[", "");
        multiInfoStr = multiInfoStr.replace("]", "");
        
        String[] bytes = multiInfoStr.split(", ");
        byte[] byteArray = new byte[bytes.length];

        for (int i = 0; i < bytes.length; ++i) {
            byteArray[i] = Byte.parseByte(bytes[i]);
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
        DataInputStream dis = new DataInputStream(bais);
        singleInfos.clear();
        this.readFields(dis);
    }
    
    public void readFields(DataInput in) throws IOException {
        int size = in.readInt();
        singleInfos.clear();

        for (int i = 0; i < size; ++i) {
            SingleInfo singleInfo = new SingleInfo();
            singleInfo.readFields(in);
            singleInfos.add(singleInfo);
        }
    }
}
