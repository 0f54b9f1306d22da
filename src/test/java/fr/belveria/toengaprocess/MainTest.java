/*
 * Runs the wrapper end to end: each test starts Main in a separate JVM inside a fresh temporary
 * folder, with a shell command as the child, and then drives it only through the socket and locker
 * files it creates there. The console test checks replay and input over the socket, and the others
 * check the locker as a stop signal and its removal when the wrapper ends.
 */
package fr.belveria.toengaprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;
import org.newsclub.net.unix.AFUNIXSocket;
import org.newsclub.net.unix.AFUNIXSocketAddress;

public class MainTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public Timeout timeout = Timeout.seconds(30);

    /**
     * Set by start, so every test must call start before reading locker or sock.
     */
    private File locker;
    private File sock;

    /**
     * Starts the wrapper in a JVM of its own in the temporary folder and waits for its socket.
     */
    private Process start(String... command) throws Exception {
        locker = new File(folder.getRoot(), ToengaProcess.LOCKER);
        sock = new File(folder.getRoot(), ToengaProcess.SOCKET);
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), Main.class.getName());
        builder.command().addAll(java.util.List.of(command));
        Process wrapper = builder.directory(folder.getRoot()).start();
        // Also stops when the wrapper dies, so a wrapper that fails before binding ends the wait
        // instead of spinning until the 30 second timeout.
        while (!sock.exists() && wrapper.isAlive()) {
            Thread.sleep(50);
        }
        return wrapper;
    }

    @Test
    public void consoleReplaysTheLogAndFeedsTheChild() throws Exception {
        Process wrapper = start("sh", "-c", "echo ready; cat");
        try (AFUNIXSocket client = AFUNIXSocket.connectTo(AFUNIXSocketAddress.of(sock))) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            assertEquals("ready", in.readLine());
            client.getOutputStream().write("hello\n".getBytes());
            assertEquals("hello", in.readLine());
        }
        // This second client sends nothing, and cat echoed hello only once, so both lines can only
        // come from the replayed log.
        try (AFUNIXSocket client = AFUNIXSocket.connectTo(AFUNIXSocketAddress.of(sock))) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            assertEquals("ready", in.readLine());
            assertEquals("hello", in.readLine());
        }
        // cat waits for input forever, so the wrapper has to be ended here.
        wrapper.destroy();
    }

    @Test
    public void deletingTheLockerStopsTheChild() throws Exception {
        Process wrapper = start("cat");
        assertTrue(locker.delete());
        assertEquals(0, wrapper.waitFor());
        assertFalse(sock.exists());
    }

    @Test
    public void childEndingRemovesTheLocker() throws Exception {
        // The child writes only to standard error and then exits on its own.
        Process wrapper = start("sh", "-c", "seq 100000 >&2");
        assertEquals(0, wrapper.waitFor());
        assertFalse(locker.exists());
    }

    @Test
    public void terminatedWrapperRemovesTheLocker() throws Exception {
        Process wrapper = start("cat");
        assertTrue(locker.exists());
        wrapper.destroy();
        wrapper.waitFor();
        assertFalse(locker.exists());
    }
}
