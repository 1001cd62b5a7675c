/*
 * Turns TcpMessage objects into length-prefixed frames and parses them back. createMessageStream
 * prefixes a message's bytes with their count. readMessage reads the count, then exactly that many
 * bytes, and picks the message class from the first byte. The caller must keep the stream aligned
 * on frame boundaries.
 */
package transport.tcp;

import java.io.DataInputStream;
import java.io.IOException;

import transport.tcp.message.BoundRequest;
import transport.tcp.message.BoundResponse;
import transport.tcp.message.DeliverReport;
import transport.tcp.message.HeartBeat;
import transport.tcp.message.ServiceForward;
import transport.tcp.message.ServiceRequest;
import transport.tcp.message.ServiceResponse;
import transport.tcp.message.SubmitResponse;
import transport.tcp.message.TcpMessage;
import transport.tcp.message.UnBoundRequest;

/**
 * Frames on a TCP link: a 4-byte big-endian length, then the message's bytes, whose first byte is
 * its type
 */
public class StreamUtils {

    public static byte[] createMessageStream(TcpMessage message) throws Exception {
        // A 10-byte body produces a 14-byte frame that starts 00 00 00 0A.
        byte[] body = message.toBytes();
        ByteBuffer buf = new ByteBuffer();
        buf.appendInt(body.length);
        buf.appendBytes(body);
        return buf.getBuffer();
    }

    /**
     * Reads one frame; null when its type is unknown
     */
    public static TcpMessage readMessage(DataInputStream in) throws Exception {
        // readInt and readFully can throw the socket's SocketTimeoutException or EOFException, and
        // these pass to the caller.
        int length = in.readInt();
        // A frame needs at least its type byte, so a zero or negative length is rejected before
        // any allocation.
        if (length < 1) {
            throw new IOException("invalid frame length: " + length);
        }
        byte[] body = new byte[length];
        // Blocks until the whole body has arrived, so one call consumes exactly one frame.
        in.readFully(body);
        switch (body[0]) {
            case TcpMessage.HEARTBEAT:
                // A heartbeat's body is not parsed beyond its type byte.
                return new HeartBeat();
            case TcpMessage.REQ_BOUND:
                return new BoundRequest(body);
            case TcpMessage.RES_BOUND:
                return new BoundResponse(body);
            case TcpMessage.REQ_UNBOUND:
                return new UnBoundRequest(body);
            case TcpMessage.REQ_SERVICE:
                return new ServiceRequest(body);
            case TcpMessage.RES_SERVICE:
                return new ServiceResponse(body);
            case TcpMessage.FRW_SERVICE:
                return new ServiceForward(body);
            case TcpMessage.DLV_REPORT:
                return new DeliverReport(body);
            case TcpMessage.SBM_RESPONSE:
                return new SubmitResponse(body);
            default:
                // The frame has already been consumed, so the next call still starts on a frame
                // boundary.
                return null;
        }
    }
}
