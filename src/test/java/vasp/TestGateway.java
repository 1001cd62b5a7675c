/*
 * Plays the gateway end of a TCP link for the tests. It opens a socket to the listener and writes
 * framed messages through StreamUtils. Reading skips heartbeats by sending each one straight back.
 * bind sends a BoundRequest and returns the retn code of the next message that is not a heartbeat.
 */
package vasp;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import transport.tcp.StreamUtils;
import transport.tcp.message.BoundRequest;
import transport.tcp.message.BoundResponse;
import transport.tcp.message.HeartBeat;
import transport.tcp.message.TcpMessage;

/**
 * A gateway's side of a TCP link, for the tests
 */
public class TestGateway {

    public final Socket socket;
    private final DataInputStream in;

    public TestGateway(int port) throws IOException {
        socket = new Socket("localhost", port);
        // A 5 s read timeout makes a missing reply throw instead of hanging the test.
        socket.setSoTimeout(5000);
        in = new DataInputStream(socket.getInputStream());
    }

    /**
     * Binding port 0 lets the system pick a free port. The socket is closed before the number is
     * returned, so the caller binds the port later.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public void send(TcpMessage message) throws Exception {
        socket.getOutputStream().write(StreamUtils.createMessageStream(message));
    }

    /** The next message that is not a heartbeat; each heartbeat is answered */
    public TcpMessage read() throws Exception {
        while (true) {
            TcpMessage message = StreamUtils.readMessage(in);
            if (!(message instanceof HeartBeat)) {
                return message;
            }
            // Echoing each heartbeat keeps the link alive. The silence test in TcpListenerTest
            // shows that a link that never answers is dropped.
            send(message);
        }
    }

    public int bind(String serviceId, String username, String password) throws Exception {
        send(new BoundRequest(serviceId, username, password));
        // The cast expects the first non-heartbeat reply to be a BoundResponse.
        return ((BoundResponse) read()).getRetn();
    }
}
