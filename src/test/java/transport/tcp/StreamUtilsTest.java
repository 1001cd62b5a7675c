/*
 * Encodes each TCP message type with StreamUtils.createMessageStream and parses it back with
 * readMessage, so that the writer and the reader are tested as a pair. A second test checks the
 * ByteBuffer field layout byte by byte. A third feeds frames whose lengths do not match their
 * bodies.
 */
package transport.tcp;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import transport.tcp.message.*;

public class StreamUtilsTest {

    /**
     * The frame is read from an in-memory stream, so no socket is involved.
     */
    private static TcpMessage roundTrip(TcpMessage message) throws Exception {
        byte[] frame = StreamUtils.createMessageStream(message);
        return StreamUtils.readMessage(new DataInputStream(new ByteArrayInputStream(frame)));
    }

    @Test
    public void everyMessageTypeSurvivesAFrame() throws Exception {
        assertTrue(roundTrip(new HeartBeat()) instanceof HeartBeat);

        BoundRequest bound = (BoundRequest) roundTrip(new BoundRequest("6x88", "user", "secret"));
        assertEquals("6x88|user|secret", bound.getServiceId() + "|" + bound.getUsername() + "|" + bound.getPassword());

        BoundResponse boundResponse = (BoundResponse) roundTrip(new BoundResponse("6x88", TcpMessage.BOUND_ERROR_INVALID_ACCOUNT));
        assertEquals("6x88", boundResponse.getServiceId());
        assertEquals(TcpMessage.BOUND_ERROR_INVALID_ACCOUNT, boundResponse.getRetn());

        assertEquals("tcp7", ((UnBoundRequest) roundTrip(new UnBoundRequest("tcp7"))).getId());

        ServiceRequest request = (ServiceRequest) roundTrip(new ServiceRequest("sp", "gw", "s1", "6x88", "8490", "8088", "hello", 1));
        assertEquals("sp|gw|s1|6x88|8490|8088|hello", request.getProvider() + "|" + request.getGateway() + "|"
                + request.getSessionId() + "|" + request.getServiceId() + "|" + request.getSender() + "|"
                + request.getReceiver() + "|" + request.getContent());

        // After the round trip the test expects getRtn to be 1 and getSumMT to be 2. The tab
        // inside the content survives because the content travels as raw bytes.
        ServiceResponse response = (ServiceResponse) roundTrip(new ServiceResponse("sp", "gw", "9", "s1", "6x88", "8088", "8490", 0, 5, "hi\tyo".getBytes(), 1));
        assertEquals("sp|gw|9|s1|6x88|8088|8490|hi\tyo", response.getProvider() + "|" + response.getGateway() + "|"
                + response.getMsgId() + "|" + response.getSessionId() + "|" + response.getServiceId() + "|"
                + response.getSender() + "|" + response.getReceiver() + "|" + new String(response.getContent()));
        assertEquals(1, response.getRtn());
        assertEquals(2, response.getSumMT());

        ServiceForward forward = (ServiceForward) roundTrip(new ServiceForward("sp", "gw", "6x88", "7x99", "8490", "8088", "fw"));
        assertEquals("sp|gw|6x88|7x99|8490|8088|fw", forward.getProvider() + "|" + forward.getGateway() + "|"
                + forward.getOrgService() + "|" + forward.getServiceId() + "|" + forward.getSender() + "|"
                + forward.getReceiver() + "|" + forward.getContent());

        DeliverReport report = (DeliverReport) roundTrip(new DeliverReport("sp", "gw", "42", "6x88", "8088", "8490", 2));
        assertEquals("sp|gw|42|6x88|8088|8490|2", report.getProvider() + "|" + report.getGateway() + "|"
                + report.getMsgId() + "|" + report.getServiceId() + "|" + report.getSender() + "|"
                + report.getReceiver() + "|" + report.getStatus());

        // The session id "s1" is not part of the compared string, so this check does not cover
        // whether it survives the trip.
        SubmitResponse submit = (SubmitResponse) roundTrip(new SubmitResponse("sp", "gw", "42", "s1", "6x88", "8088", "8490", 3));
        assertEquals(TcpMessage.SBM_RESPONSE, submit.getType());
        assertEquals("sp|gw|42|6x88|8088|8490|3", submit.getProvider() + "|" + submit.getGateway() + "|"
                + submit.getMsgId() + "|" + submit.getServiceId() + "|" + submit.getSender() + "|"
                + submit.getReceiver() + "|" + submit.getStatus());
    }

    @Test
    public void fieldsAreCutToTheirWidthAndIntsAreBigEndian() throws Exception {
        ByteBuffer buf = new ByteBuffer();
        // Ints are written high byte first: 0x01020304 becomes the bytes 1, 2, 3, 4.
        buf.appendInt(0x01020304);
        // A string longer than its width is cut to the width with no zero after it ("abcdef" at
        // width 4 gives "abcd"). A null string fills its width with zero bytes, which makes the 10
        // bytes expected below (4 + 4 + 2).
        buf.appendCString("abcdef", 4);
        buf.appendCString(null, 2);
        byte[] bytes = buf.getBuffer();
        assertArrayEquals(new byte[] {1, 2, 3, 4, 'a', 'b', 'c', 'd', 0, 0}, bytes);
        ByteBuffer in = new ByteBuffer(bytes);
        assertEquals(0x01020304, in.removeInt());
        assertEquals("abcd", in.removeCString(4));
        assertEquals("", in.removeCString(2));
    }

    @Test
    public void brokenFramesAreRefused() throws Exception {
        byte[] frame = StreamUtils.createMessageStream(new BoundRequest("6x88", "user", "secret"));
        // Byte 3 is the low byte of the big-endian length at the front of the frame. Setting it to
        // 10 makes the length shorter than the body that was written.
        frame[3] = 10; // the length now cuts the body short
        try {
            StreamUtils.readMessage(new DataInputStream(new ByteArrayInputStream(frame)));
            fail("a short body was parsed");
        } catch (Exception expected) {
        }
        try {
            // The body is cut by one byte, so the content length written for "hi" (2) runs past
            // the end, and the constructor must throw.
            byte[] body = new ServiceResponse("sp", "gw", "9", "s1", "6x88", "a", "b", 0, 2, "hi".getBytes(), 0).toBytes();
            new ServiceResponse(java.util.Arrays.copyOf(body, body.length - 1));
            fail("a content length past the body was parsed");
        } catch (Exception expected) {
        }
        // A well-formed 5-byte frame (length 1, then one body byte of 0x20) is expected to parse
        // to null instead of throwing.
        assertNull(StreamUtils.readMessage(new DataInputStream(new ByteArrayInputStream(new byte[] {0, 0, 0, 1, 0x20}))));
    }
}
