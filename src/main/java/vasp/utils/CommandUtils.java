/*
 * Pads a string with spaces to a column width, aligned left, right or centred; null counts as
 * empty, and a string at least two characters longer than length comes back unchanged.
 */
package vasp.utils;

/**
 * Utils for command format
 */
public class CommandUtils {

    public final static int LEFT = 0;
    public final static int CENTER = 1;
    public final static int RIGHT = 2;

    public static String format(String str, int type, int length) {
        if (str == null) {
            str = "";
        }
        if (str.length() - 2 >= length) {
            return str;
        }
        // Two spaces, the string, then spaces to fill length: ab with length 6 gives two spaces,
        // ab, two spaces.
        if (type == LEFT) {
            StringBuffer buf = new StringBuffer();
            buf.append("  ");
            buf.append(str);
            for (int i = str.length(); i < length - 2; i++) {
                buf.append(" ");
            }
            return buf.toString();
        }
        if (type == RIGHT) {
            StringBuffer buf = new StringBuffer();
            for (int i = str.length(); i < length - 2; i++) {
                buf.append(" ");
            }
            buf.append(str);
            buf.append("  ");

            return buf.toString();
        }
//        CENTER
        StringBuffer buf = new StringBuffer();
        // Any other type is centred with the odd space on the right: ab with length 7 gives l = 2,
        // so two spaces before and three after.
        int l = (length - str.length()) / 2;
        for (int i = 0; i < l; i++) {
            buf.append(" ");
        }
        buf.append(str);
        for (int i = l; i < length - str.length(); i++) {
            buf.append(" ");
        }
        return buf.toString();
    }

    public static String format(String str, int length) {
        return format(str, LEFT, length);
    }
}
