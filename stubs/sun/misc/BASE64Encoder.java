/*
 * Stand-in for the JDK's former sun.misc.BASE64Encoder, which Java 17 no longer has:
 * only the member VaspUtils calls, handing on to java.util.Base64.
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
