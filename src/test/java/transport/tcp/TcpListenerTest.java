/*
 * Starts a ServerTransportImpl that loads TcpListener from module.conf on a free port, with
 * authen.conf allowing user:secret for service 6x88. Tests connect as TestGateway clients to check
 * binding, routing a request and its response over a link, the operator commands "show vasps",
 * "show vasp" and "stop vasp", and links dropped after an unbind or after silence. The static port
 * is set by startTransport, so each test must start the transport before opening gateways.
 */
package transport.tcp;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.EOFException;

import org.junit.Test;

import transport.ServerTransportImpl;
import transport.message.Request;
import transport.tcp.message.HeartBeat;
import transport.tcp.message.ServiceResponse;
import transport.tcp.message.TcpMessage;
import transport.tcp.message.UnBoundRequest;
import utils.BlockQueue;
import vasp.CommandRequest;
import vasp.Config;
import vasp.GwAuthenticatorImpl;
import vasp.TestConfig;
import vasp.TestGateway;

public class TcpListenerTest {

    private static int port;

    private static ServerTransportImpl startTransport(BlockQueue rx) throws Exception {
        port = TestGateway.freePort();
        // The files are given as name and content pairs. authen.conf maps each service to
        // username:password, as its own comment line shows.
        Config config = TestConfig.create("module.conf", "[transport]\njarfile=target/classes\nclassname=transport.tcp.TcpListener\n",
                "tcp-listener.conf", "port=" + port + "\n", "authen.conf", "# service=username:password\n6x88=user:secret\n");
        ServerTransportImpl transport = new ServerTransportImpl(config, rx, new GwAuthenticatorImpl(config));
        transport.start();
        return transport;
    }

    private static String exec(ServerTransportImpl transport, String line) {
        return transport.exec(new CommandRequest("op", line)).getData();
    }

    /**
     * Polls "show vasps" every 100 ms and fails once the deadline passes while the name is still
     * listed.
     */
    private static void waitUntilGone(ServerTransportImpl transport, String name, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (exec(transport, "show vasps").contains(name)) {
            assertTrue(name + " is still listed", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    @Test
    public void aBoundGatewaysRequestIsAnsweredOnItsLink() throws Exception {
        BlockQueue rx = new BlockQueue();
        ServerTransportImpl transport = startTransport(rx);
        TestGateway gateway = new TestGateway(port);
        // This is sent before any bind. The first request dequeued below is "ping", so the unbound
        // request never reached rx ahead of it.
        gateway.send(TestConfig.request("8490001", "6x88", "before bind"));
        // A wrong password gives INVALID_ACCOUNT and an unknown service gives NOSERVICE. "6X88" in
        // upper case binds, so service ids match without regard to case.
        assertEquals(TcpMessage.BOUND_ERROR_INVALID_ACCOUNT, gateway.bind("6x88", "user", "wrong"));
        assertEquals(TcpMessage.BOUND_ERROR_NOSERVICE, gateway.bind("7x99", "user", "secret"));
        assertEquals(TcpMessage.BOUND_SUCESS, gateway.bind("6X88", "user", "secret"));
        gateway.send(TestConfig.request("8490001", "6x88", "ping"));

        Request request = (Request) rx.dequeue();
        assertEquals("ping", request.getContent());
        // Links are named "tcp" plus a counter. In the silence test the second connection is tcp2
        // even after tcp1 has left, so the numbers are not reused.
        assertEquals("tcp1", request.getGateway());
        // The response built from the request goes back out on the link the request came in on, as
        // the read on the same socket shows.
        transport.enTx(request.createResponse("pong"));
        assertEquals("pong", new String(((ServiceResponse) gateway.read()).getContent()));
        transport.stop();
    }

    @Test
    public void operatorCommandsShowAndStopLinks() throws Exception {
        ServerTransportImpl transport = startTransport(new BlockQueue());
        TestGateway gateway = new TestGateway(port);
        gateway.bind("6x88", "user", "secret");
        TestGateway closing = new TestGateway(port);
        closing.bind("6x88", "user", "secret");
        String vasps = exec(transport, "show vasps");
        // The listing is a header holding id, sysid and type, then one padded row per link in
        // connection order.
        assertTrue(vasps, vasps.matches("(?s).*id.*sysid.*type.*\\n +tcp1 +6x88 +tcp +\\n +tcp2 +6x88 +tcp +"));

        // Closing the socket from the gateway side is enough for the listener to drop tcp2 within
        // three seconds.
        closing.socket.close();
        waitUntilGone(transport, "tcp2", 3000);
        assertTrue(exec(transport, "show vasp tcp1").matches(" +tcp1 +6x88 +tcp +"));
        assertEquals("vasp name not found", exec(transport, "show vasp nobody"));
        assertEquals("invalid command", exec(transport, "show"));
        // "stop vasp" takes a service id, answers "<id> stopped" and closes that link, so the
        // gateway's next read ends with EOFException.
        assertEquals("6x88 stopped", exec(transport, "stop vasp 6x88"));
        assertFalse(exec(transport, "show vasps").contains("tcp1"));
        try {
            gateway.read();
            fail("the stopped link is still open");
        } catch (EOFException expected) {
        }
        transport.stop();
    }

    @Test
    public void linksEndOnUnbindAndOnSilence() throws Exception {
        ServerTransportImpl transport = startTransport(new BlockQueue());
        TestGateway leaving = new TestGateway(port);
        leaving.bind("6x88", "user", "secret");
        leaving.send(new UnBoundRequest("6x88"));
        waitUntilGone(transport, "tcp1", 3000);

        long start = System.currentTimeMillis();
        // This client never binds and never answers heartbeats. The test expects a HeartBeat
        // within three seconds, and expects the link to be dropped after more than 15 s but within
        // 30 s.
        TestGateway silent = new TestGateway(port);
        silent.socket.setSoTimeout(3000);
        assertTrue(StreamUtils.readMessage(new DataInputStream(silent.socket.getInputStream())) instanceof HeartBeat);
        waitUntilGone(transport, "tcp2", 30000);
        assertTrue(System.currentTimeMillis() - start > 15000);
        transport.stop();
    }
}
