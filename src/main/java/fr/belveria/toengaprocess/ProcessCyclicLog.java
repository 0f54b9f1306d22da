/*
 * Keeps the last MAX_LOG bytes written to it in a ring buffer and replays them oldest first.
 */
package fr.belveria.toengaprocess;

import java.io.IOException;
import java.io.OutputStream;

public class ProcessCyclicLog {

    public static final int MAX_LOG = 100000;

    private byte[] array;
    private boolean cycle = false;
    private int end = 0;

    public ProcessCyclicLog() {
        array = new byte[MAX_LOG];
    }

    public void add(int value){
        array[end] = (byte) value;

        int nend = (end + 1) % MAX_LOG;
        // The index wraps back to 0 only after the last slot is filled, e.g. end 99999 gives nend
        // 0, so from then on the buffer is full.
        if(end > nend && !cycle){
            cycle = true;
        }
        end = nend;
    }

    public void write(OutputStream os) throws IOException {
        // once wrapped, the oldest bytes run from end to the array's end
        if(cycle){
            os.write(array, end, MAX_LOG - end);
        }
        os.write(array, 0, end);
        os.flush();
    }
}
