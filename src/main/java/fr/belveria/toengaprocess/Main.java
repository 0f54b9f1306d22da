/*
 * Launches the wrapped command, pumps its output until it ends, and on JVM shutdown closes the
 * socket and removes the locker.
 */
package fr.belveria.toengaprocess;

import java.io.File;
import java.io.IOException;

public class Main {

    public static ToengaProcess process;

    public static void main(String[] args) throws IOException {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> shutdown()));

        File locker = new File(ToengaProcess.LOCKER);
        // Created before the watcher thread starts, since deleting this file is what makes that
        // thread kill the child.
        locker.createNewFile();
        process = new ToengaProcess(args);
        process.readProcessOutput();
    }


    public static void shutdown(){
        if(process != null && process.socket.isConnected()){
            process.socket.close();
        }
        File locker = new File(ToengaProcess.LOCKER);
        if(locker.exists()){
            locker.delete();
        }
    }
}
