/*
 * Works in one of two modes, chosen by the constructor. The no-arg form builds a frame through the
 * append methods into a stream. The byte[] form parses a received frame: the remove methods read
 * forward from a cursor, and getBuffer returns what is left. Ints are written and read as 4
 * big-endian bytes, and C strings as fixed-width fields.
 */
package transport.tcp;

import java.io.ByteArrayOutputStream;

/**
 * Growable byte array for building and parsing TCP frames. Ints are 4 bytes, big-endian; C
 * strings are fixed-width fields padded with zeros.
 */
public class ByteBuffer {

    /**
     * Read mode only; it is null in write mode.
     */
    private byte[] buffer;
    /**
     * Index of the next unread byte in buffer; it never moves past buffer.length.
     */
    private int position;
    /**
     * Write mode only; null in read mode, which is how getBuffer tells the modes apart.
     */
    private ByteArrayOutputStream out;

    public ByteBuffer() {
        out = new ByteArrayOutputStream();
    }

    public ByteBuffer(byte[] bytes) {
        buffer = bytes;
    }

    public void appendByte(byte b) {
        out.write(b);
    }

    public void appendInt(int i) {
        // write(int) keeps only the low 8 bits, so each shift selects one byte; 258 gives 00 00 01
        // 02.
        out.write(i >>> 24);
        out.write(i >>> 16);
        out.write(i >>> 8);
        out.write(i);
    }

    public void appendBytes(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    /**
     * The string's bytes cut or zero-padded to length; null gives length zeros
     */
    public void appendCString(String s, int length) {
        // A new array is all zeros, so any bytes the string does not fill stay as zero padding;
        // "ab" with length 4 gives 61 62 00 00.
        byte[] field = new byte[length];
        if (s != null) {
            // Uses the platform default charset, and the copy cuts at length bytes.
            byte[] bytes = s.getBytes();
            System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, length));
        }
        appendBytes(field);
    }

    public byte[] getBuffer() {
        if (out != null) {
            return out.toByteArray();
        }
        // In read mode this returns only the unread tail, so after removeInt on a 10-byte buffer
        // it holds 6 bytes.
        byte[] rest = new byte[buffer.length - position];
        System.arraycopy(buffer, position, rest, 0, rest.length);
        return rest;
    }

    public byte removeByte() throws Exception {
        return take(1)[0];
    }

    public int removeInt() throws Exception {
        byte[] b = take(4);
        // Masking with 0xFF stops a byte such as 0x80 from sign-extending and flooding the high
        // bits; 00 00 01 02 reads back as 258.
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    /**
     * length bytes; the text before the first zero
     */
    public String removeCString(int length) throws Exception {
        byte[] field = take(length);
        int end = 0;
        // With no zero in the field, the whole field becomes the text.
        while (end < length && field[end] != 0) {
            end++;
        }
        return new String(field, 0, end);
    }

    public ByteBuffer removeBuffer(int length) throws Exception {
        // Copies the next length bytes into a separate read-mode buffer and moves this one's
        // cursor past them.
        return new ByteBuffer(take(length));
    }

    private byte[] take(int length) throws Exception {
        // The check runs before any copying, so a failed take leaves position where it was.
        if (buffer == null || length < 0 || buffer.length - position < length) {
            throw new Exception("not enough data: " + length + " bytes wanted");
        }
        byte[] bytes = new byte[length];
        System.arraycopy(buffer, position, bytes, 0, length);
        position += length;
        return bytes;
    }
}
