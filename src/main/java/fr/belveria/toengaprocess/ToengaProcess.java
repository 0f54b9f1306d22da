/*
 * Runs a child process, relaying its merged output byte by byte into a cyclic log and a
 * ProcessSocket on a Unix domain socket file, while input() writes single bytes to its stdin. A
 * watcher thread kills the child once the locker file is gone; when output ends, cleanup deletes
 * the locker and exits.
 */
package fr.belveria.toengaprocess;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.newsclub.net.unix.AFUNIXServerSocket;
import org.newsclub.net.unix.AFUNIXSocketAddress;

public class ToengaProcess {

    public static final String LOCKER = ".toenga.locker";
    public static final String SOCKET = "toenga.sock";


    public Process process;
    public ProcessCyclicLog logs;
    public ProcessSocket socket;

    public ToengaProcess(String[] args) throws IOException {
        ProcessBuilder builder = new ProcessBuilder(args);
        // Merging stderr into stdout lets one reader loop capture everything the child prints.
        builder.redirectErrorStream(true);
        logs = new ProcessCyclicLog();
        process = builder.start();
        socket = new ProcessSocket(this, AFUNIXServerSocket.newInstance(), new AFUNIXSocketAddress(new File(SOCKET)));
        new Thread(() -> watchLocker()).start();
    }

    public void watchLocker() {
        File locker = new File(LOCKER);
        while (locker.exists()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(process.isAlive()){
            process.destroyForcibly();
        }
    }


    public void readProcessOutput(){
        int value = 0;
        try {
            InputStream is = process.getInputStream();
            // Returns -1 only when the child closes its output, normally on exit, which triggers
            // the cleanup below.
            while((value = is.read()) != -1){
              output(value);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }finally {
            File locker = new File(LOCKER);
            if(locker.exists()){
                locker.delete();
            }
            socket.close();
            // Exiting here also runs the shutdown hook registered in Main.
            System.exit(0);
        }
    }

    public void input(int input){
        try {
            process.getOutputStream().write(input);
            process.getOutputStream().flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private synchronized void output(int output){
        logs.add(output);
        socket.output(output);
    }
}
