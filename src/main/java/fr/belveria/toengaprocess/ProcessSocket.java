package fr.belveria.toengaprocess;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.newsclub.net.unix.AFUNIXServerSocket;
import org.newsclub.net.unix.AFUNIXSocketAddress;

public class ProcessSocket {

    private ToengaProcess process;
    private AFUNIXServerSocket server;
    private volatile Socket client;

    public ProcessSocket(ToengaProcess process, AFUNIXServerSocket server, AFUNIXSocketAddress address) throws IOException {
        this.process = process;
        this.server = server;
        server.bind(address);
        new Thread(() -> acceptClients()).start();
    }

    /**
     * Serves one console client at a time until the server closes: the client first gets the cyclic
     * log, then the live output, and every byte it sends goes to the child's input.
     */
    public void acceptClients() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                // ToengaProcess.output holds the same lock, so no byte is both replayed and sent live.
                synchronized (process) {
                    process.logs.write(socket.getOutputStream());
                    client = socket;
                }
                InputStream is = socket.getInputStream();
                int value;
                while ((value = is.read()) != -1) {
                    process.input(value);
                }
            } catch (IOException ex) {
                // the client left, or the server was closed
            }
            client = null;
        }
    }

    /**
     * Sends a byte of the child's output to the attached client; a client that is gone is dropped.
     */
    public void output(int output) {
        Socket socket = client;
        if (socket != null) {
            try {
                socket.getOutputStream().write(output);
            } catch (IOException ex) {
                client = null;
            }
        }
    }

    public boolean isConnected() {
        return client != null;
    }

    public void close() {
        try {
            Socket socket = client;
            if (socket != null) {
                socket.close();
            }
            server.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
