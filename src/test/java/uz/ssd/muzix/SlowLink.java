/*
 * Puts a throttled relay between the app and the server: insert opens a local listening socket and
 * rewrites MuzixApi.baseUrl to point at it. Each accepted connection gets two threads copying
 * bytes: requests pass straight through, and responses pause after each chunk.
 */
package uz.ssd.muzix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import uz.ssd.muzix.network.MuzixApi;

/**
 * A slow connection to the replacement server: a relay on 127.0.0.1 that passes the server's
 * answers on at about 50 KB/s, so a download lasts long enough to be watched and stopped. The
 * app reaches it through MuzixApi.baseUrl; the media URLs the server hands out then point at it too.
 */
final class SlowLink {

    private final ServerSocket socket;

    /** Starts the relay in front of the server MuzixApi.baseUrl points at, and points the app at it. */
    static SlowLink insert() throws IOException {
        // The port is read from the current baseUrl, so a second insert would chain a new relay
        // behind the first.
        return new SlowLink(new URL(MuzixApi.baseUrl).getPort());
    }

    private SlowLink(int serverPort) throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        MuzixApi.baseUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/api/";
        daemon(() -> {
            while (true) {
                Socket app = socket.accept(), server = new Socket("127.0.0.1", serverPort);
                daemon(() -> pipe(app.getInputStream(), server.getOutputStream(), 0));
                daemon(() -> pipe(server.getInputStream(), app.getOutputStream(), 20));
            }
        });
    }

    private static void pipe(InputStream in, OutputStream out, int msPerKb) throws Exception {
        byte[] buffer = new byte[1024];
        try {
            // A 20 ms sleep after each read of up to 1024 bytes caps responses near 1024 × 50 =
            // 51,200 bytes a second.
            for (int n; (n = in.read(buffer)) != -1; Thread.sleep(msPerKb)) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } finally {
            // Closing a socket's stream closes the socket, so the pipe reading from it fails and
            // daemon drops that exception.
            out.close();
        }
    }

    private interface Loop {
        void run() throws Exception;
    }

    private static void daemon(Loop loop) {
        Thread t = new Thread(() -> {
            try {
                loop.run();
            } catch (Exception ignored) {
                // the app or the server closed the connection
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
