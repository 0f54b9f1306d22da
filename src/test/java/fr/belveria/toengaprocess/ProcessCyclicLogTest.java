/*
 * Checks that the cyclic log keeps only its last MAX_LOG bytes and writes them oldest first.
 */
package fr.belveria.toengaprocess;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class ProcessCyclicLogTest {

    @Test
    public void writeGivesTheLastBytesOldestFirst() throws IOException {
        ProcessCyclicLog log = new ProcessCyclicLog();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        log.add('a');
        log.add('b');
        log.write(out);
        assertEquals("ab", out.toString());

        for (int i = 0; i < ProcessCyclicLog.MAX_LOG + 5; i++) {
            log.add(i);
        }
        out.reset();
        log.write(out);
        byte[] bytes = out.toByteArray();
        assertEquals(ProcessCyclicLog.MAX_LOG, bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // After a, b and MAX_LOG + 5 numbers, MAX_LOG + 7 bytes were added, so the seven
            // oldest are dropped and the output starts at the number 5; values past 127 are
            // compared as wrapped bytes.
            assertEquals((byte) (i + 5), bytes[i]);
        }
    }
}
