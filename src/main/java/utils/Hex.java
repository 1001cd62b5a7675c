/*
 * Converts between byte arrays and uppercase hex text, two digits per byte.
 */
package utils;

/**
 * Hex text of byte arrays
 */
public class Hex {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String encode(byte[] bytes) {
        StringBuffer buf = new StringBuffer();
        for (byte b : bytes) {
            // Shifting and masking give the unsigned nibble even for negative bytes: -1 (0xFF)
            // gives "FF".
            buf.append(DIGITS[(b >> 4) & 0xF]);
            buf.append(DIGITS[b & 0xF]);
        }
        return buf.toString();
    }

    public static byte[] decode(String text) {
        // Integer division means an odd final character is ignored; "ABC" decodes to one byte.
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
