/*
 * JUnit 4 tests that pin the observable behaviour of VaspUtils and CommandUtils. They cover
 * command splitting, wildcard matching, placeholder replacement, text and hex encodings,
 * mobile-number rewriting, resource loading and column padding. Most tests are independent, but
 * the resource test relies on call order, because each loadConfig call replaces the loaded
 * resources.
 */
package vasp.utils;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import vasp.Command;
import vasp.Config;
import vasp.TestConfig;

public class VaspUtilsTest {

    @Test
    public void commandsSplitIntoNameAndArgs() {
        // Leading, trailing and repeated spaces are dropped, and the first word becomes the name.
        Command cmd = VaspUtils.getCommand("  show   vasp tcp1 ", -1);
        assertEquals("show", cmd.getIndentify());
        assertArrayEquals(new String[] {"vasp", "tcp1"}, cmd.getArgs());
        // With a limit of 2, two arguments are split off and the remainder, inner double space
        // kept, becomes the third.
        assertArrayEquals(new String[] {"b", "c", "d  e"}, VaspUtils.getCommand("A b c d  e", 2).getArgs());
        // A bare command gives null arguments, while empty input gives no command at all.
        assertNull(VaspUtils.getCommand("reload", -1).getArgs());
        assertNull(VaspUtils.getCommand("", -1));
    }

    @Test
    public void wildcardsMatchIgnoringCase() {
        // Matching ignores case; "?" takes exactly one character, so "abcd" fails "a?c", and "**"
        // may match nothing.
        assertTrue(VaspUtils.matcher("Hello.TXT", "*.txt"));
        assertTrue(VaspUtils.matcher("8490123", "849?1*3"));
        assertFalse(VaspUtils.matcher("8490123", "849?1*4"));
        assertTrue(VaspUtils.wildcmp("abc", "a?c"));
        assertFalse(VaspUtils.matcher("abcd", "a?c"));
        assertTrue(VaspUtils.matcher("abc", "abc**"));
        assertFalse(VaspUtils.matcher(null, "*"));
    }

    @Test
    public void keysBetweenDelimitersAreReplacedInOrder() {
        // Values fill the %...% keys in order of appearance, whatever the key names are.
        assertEquals("Hi Nam, you have 3 points", VaspUtils.replace("Hi %name%, you have %n% points", new String[] {"Nam", "3"}));
        assertEquals("a [x] b", VaspUtils.replace("a <k> b", new String[] {"[x]"}, '<', '>'));
        // With no keys present, the text comes back trimmed.
        assertEquals("no key", VaspUtils.replace(" no key ", "v"));
    }

    @Test
    public void textEncodingsRoundTrip() {
        assertEquals("c2VjcmV0", VaspUtils.encodeBase64("secret"));
        assertEquals("secret", VaspUtils.decodeBase64("c2VjcmV0"));
        // Malformed Base64 yields "xxx" instead of an exception.
        assertEquals("xxx", VaspUtils.decodeBase64("%%%"));
        assertEquals("Vi\\u1ec7t", VaspUtils.n2aEncode("Vi\u1ec7t"));
        assertEquals("Vi\u1ec7t \\uZZ", VaspUtils.n2aDecode("Vi\\u1ec7t \\uZZ"));
        // Output hex is uppercase, and lowercase input is accepted.
        assertEquals("00FF10", VaspUtils.byteArraytoHexString(new byte[] {0, -1, 16}));
        assertArrayEquals(new byte[] {0, -1, 16}, VaspUtils.hexStringToByteArray("00ff10"));
        assertEquals("a\nb", VaspUtils.formatString("a\r\nb"));
    }

    @Test
    public void mobileNumbersAreCheckedAndRewritten() {
        assertEquals("84912345678", VaspUtils.formatMobile("0912345678"));
        // A leading 09 becomes 849, but formatMobile leaves 08 untouched, whereas
        // validMobileNumber rewrites it.
        assertEquals("0812345678", VaspUtils.formatMobile("0812345678"));
        assertEquals("84812345678", VaspUtils.validMobileNumber("0812345678"));
        // Seven digits pass here, while six digits or a letter fail.
        assertTrue(VaspUtils.isValidMobile("8490123"));
        assertFalse(VaspUtils.isValidMobile("849012"));
        assertFalse(VaspUtils.isValidMobile("84a0123"));
    }

    @Test
    public void resourcesAndCountsFollowTheirRules() throws Exception {
        Config config = TestConfig.create("resources.conf", "00042=answer\nwelcome=hello\n");
        VaspUtils.loadConfig(config);
        // The key "00042" is found by the number 42.
        assertEquals("answer", VaspUtils.getResourceString(42));
        assertEquals("hello", VaspUtils.getResourceString("welcome"));
        TestConfig.write(new File(config.configDir, "resources.conf"), "welcome=again\n");
        VaspUtils.loadConfig(config);
        // After the reload, key 42 is absent from the new file and reads as "".
        assertEquals("", VaspUtils.getResourceString(42));
        assertEquals("again", VaspUtils.getResourceString("welcome"));

        assertEquals(1, VaspUtils.getMts(new byte[0]));
        assertEquals(3, VaspUtils.getMts(new byte[300]));
        // Empty input still counts 1; content, not just length, changes the result here.
        assertEquals(2, VaspUtils.getMts(new byte[] {'a', 9, 'b', 'c'}));
        assertEquals(7, VaspUtils.getInt("x", 7));
    }

    @Test
    public void commandColumnsArePadded() {
        assertEquals("  ab  ", CommandUtils.format("ab", 6));
        assertEquals("  ab  ", CommandUtils.format("ab", CommandUtils.RIGHT, 6));
        assertEquals("  ab   ", CommandUtils.format("ab", CommandUtils.CENTER, 7));
        // Text as wide as or wider than the width is never cut.
        assertEquals("  abcd", CommandUtils.format("abcd", 5));
        assertEquals("abcdefg", CommandUtils.format("abcdefg", 5));
    }
}
