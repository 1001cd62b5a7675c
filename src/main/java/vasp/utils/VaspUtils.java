package vasp.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

import utils.Hex;

import vasp.Command;
import vasp.Config;

public class VaspUtils {

	/**
	 * Name of the resource file, loaded from the config directory by
	 * loadConfig.
	 */
	private static String resourceFile = "resources.conf";
	private static Properties resources = new Properties();

	/**
	 * Used by the replace overloads without delimiter arguments, so keys look like %name%. With
	 * equal delimiters, the first one opens a key and the next one closes it.
	 */
	public static char STARTDELIM = '%';
	public static char ENDDELIM = '%';

	public static boolean isAllNumber(String mNumber) {
		if (mNumber == null || mNumber.length() == 0) {
			return false;
		}

		for (int i = 0; i < mNumber.length(); i++) {
			char c = mNumber.charAt(i);
			// Character.isDigit also accepts non-ASCII Unicode digits.
			if (!Character.isDigit(c)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isValidMobile(String mobile) {
		// Requires only digits and at least 7 characters.
		return isAllNumber(mobile) && mobile.length() > 6;
	}

	public static String formatMobile(String msisdn) {
		if (msisdn == null) {
			return "";
		}

		// Only a 10-character value starting with "09" is rewritten, replacing the 0 with "84":
		// "0912345678" becomes "84912345678". Digits are not checked.
		if (msisdn.length() == 10 && msisdn.startsWith("09")) {
			msisdn = "84" + msisdn.substring(1);
		}

		return msisdn;
	}

	/**
	 * return the fulltime-day-month-year format for the current time
	 * 
	 * @postCondition the string represent for current time
	 */
	public static String getFullTimeDesp() {
		return getFullTimeDesp(new Date());
	}

	/**
	 * return the fulltime-day-month-year format return: HH:mm:ss dd-MM-yyyy
	 * 
	 * @preCondition the date parameter is not null
	 * @postCondition the string represent for the given date
	 */
	public static String getFullTimeDesp(Date date) {
		// SimpleDateFormat holds mutable state, so each call builds its own instead of sharing one
		// across threads.
		SimpleDateFormat d = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
		return d.format(date);
	}

	/**
	 * get full date in the default format: dd-MM-yyyy
	 */
	public static String getFullDate() {
		SimpleDateFormat d = new SimpleDateFormat("dd-MM-yyyy");
		return d.format(new Date());
	}

	/**
	 * get full time HH:mm:ss
	 */
	public static String getFullTime() {
		SimpleDateFormat d = new SimpleDateFormat("HH:mm:ss");
		return d.format(new Date());
	}

	/**
	 * return the time in the dd_MM_yyyy format
	 * 
	 * @postCondition the string represent for current time
	 */
	public static String getTimeDesp() {
		SimpleDateFormat d = new SimpleDateFormat("dd_MM_yyyy");
		return d.format(new Date());
	}

	/**
	 * return the string represent the date is formated.
	 * 
	 * @param date
	 * @param formated
	 *            the SimpleDateFormat pattern
	 * @preCondition the date and the pattern are not null
	 * @postCondition the string represent for date
	 */
	public static String formatDate(Date date, String formated) {
		SimpleDateFormat d = new SimpleDateFormat(formated);
		return d.format(date);
	}

	/**
	 * Splits the trimmed content at spaces. The text before the first space is the identifier and
	 * the rest become args. After max args, the remainder is kept whole as one last arg, so at
	 * most max+1 args are made. With max 2, "A b c d e" gives "A" and ["b", "c", "d e"]. A
	 * negative max never matches, so every word is split.
	 */
	public static Command getCommand(String content, int max) {
		if (content == null || content.length() == 0) {
			return null;
		}

		int i = 0;
		char separator = ' ';
		// The empty check above runs before trimming, so all-space content yields a Command with
		// an empty identifier and null args, not null.
		content = content.trim();
		int length = content.length();
		// get indentify
		while (i < length && content.charAt(i) != separator) {
			i++;
		}
		String indentify = content.substring(0, i);

		String[] args = null;
		Vector<String> v = new Vector<String>();
		if (i < length) {
			int index = 0;
			while (i < length) {
				// skip separator
				while (i < length && content.charAt(i) == separator) {
					i++;
				}
				int start = i;
				if (index == max) {
					// the last arg takes the rest of the content
					i = length;
				} else {
					// get arg
					while (i < length && content.charAt(i) != separator) {
						i++;
					}
				}
				int end = i;
				if (end > start) {
					v.addElement(content.substring(start, end));
					index++;
				}
			}
		}

		// args stays null when the content holds only an identifier.
		if (v.size() > 0) {
			args = new String[v.size()];
			for (i = 0; i < v.size(); i++) {
				args[i] = v.elementAt(i);
			}
		}

		return new Command(indentify, args);
	}

	/**
	 * parse new long from specified value and radix.
	 * 
	 * @param value
	 *            is the string be parse.
	 * @param radix
	 *            is parsed radix
	 * @preCondition the value is the number string is valid format in specified
	 *               radix. The radix >0 && <= 36.
	 * @return the radix numberlong, or -1 if the value can not be parsed.
	 */
	public static long parseLong(String value, int radix) {
		long l;
		try {
			l = Long.parseLong(value, radix);
		} catch (NumberFormatException ex) {
			// A failed parse gives -1, the same value a valid "-1" returns.
			l = -1L;
			ex.printStackTrace();
		}
		return l;
	}

	/**
	 * return the int value represent for key if the key represent for a
	 * number and return defaultValue otherwise.
	 * 
	 * @param key
	 *            is the string represent for integer
	 * @postCondition the return value represent for default value if the key is
	 *                not a number for radix==10
	 */
	public static int getInt(String key, int defaultValue) {
		int i;
		try {
			// A null key also throws NumberFormatException, so it gets defaultValue too.
			i = Integer.parseInt(key);
		} catch (NumberFormatException ex) {
			i = defaultValue;
		}
		return i;
	}

	/**
	 * replace the replace array with the delim represent start delimeter of key
	 * value. the end delimiter represent with enddelim.
	 * 
	 * @param replace
	 *            is array replace.
	 * @param str
	 *            is replaced string.
	 * @param startdelim
	 *            is the start delimeter represent for position of the key in
	 *            string.
	 * @param enddelim
	 *            is the end delimiter represent the end position of the key.
	 * @preCondition all param are not null
	 * @postCondition the string that be replaced
	 */
	public static String replace(String str, String[] replace, char startdelim,
			char enddelim) {
		if (replace == null) {
			return str;
		}

		int i = 0;
		StringBuffer buf = new StringBuffer(str);
		// Each search starts at the index returned for the previous value, so delimiters inside an
		// inserted value are never taken as keys.
		for (String aReplace : replace) {
			i = replace(buf, aReplace, i, startdelim, enddelim);
		}
		return buf.toString().trim();
	}

	/************************************************************************
	 * replace(String str, String replace, char startdelim, char enddelim)
	 * 
	 * replace the first key between startdelim and enddelim with specified
	 * replace.
	 * 
	 * @param str
	 * @param replace
	 * @param startdelim
	 * @param enddelim
	 * @return a String value
	 ***********************************************************************/
	public static String replace(String str, String replace, char startdelim,
			char enddelim) {
		boolean started = false;
		int startIndex = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == startdelim && !started) {
				startIndex = i;
				started = true;
			} else if (c == enddelim && started) {
				return str.substring(0, startIndex) + replace
						+ str.substring(i + 1);
			}
		}
		// The string is trimmed only when no complete key was found; a replaced result keeps its
		// whitespace.
		return str.trim();
	}

	/************************************************************************
	 * replace(StringBuffer buf, String replace, int start, char startdelim,
	 * char enddelim)
	 * 
	 * replace symbol in string with value.
	 * 
	 * @param buf
	 *            The StringBuffer is replaced.
	 * @param replace
	 *            is the replace string's value.
	 * @param start
	 *            is start index of replace symbol in string.
	 * @param startdelim
	 *            is a delim of replace symbol.
	 * @param enddelim
	 *            is end of replace symbol.
	 * @return the index right after the replaced value, or the buffer length
	 *         if no symbol is found.
	 * @preCondition buf not null or replace not.
	 ***********************************************************************/
	public static int replace(StringBuffer buf, String replace, int start,
			char startdelim, char enddelim) {
		boolean started = false;
		int startIndex = 0;
		for (int i = start; i < buf.length(); i++) {
			char c = buf.charAt(i);
			if (c == startdelim && !started) {
				startIndex = i;
				started = true;
			} else if (c == enddelim && started) {
				buf.replace(startIndex, i + 1, replace);
				// Returning the index after the inserted text lets the caller continue past it.
				// Returning buf.length() when no key is found turns every later call into a no-op.
				return startIndex + replace.length();
			}
		}
		return buf.length();
	}

	/************************************************************************
	 * replace(String str, String[] replace)
	 * 
	 * replace the keys between STARTDELIM and ENDDELIM with the specified
	 * replace values in order.
	 * 
	 * @param str
	 * @param replace
	 * @return a String value
	 ***********************************************************************/
	public static String replace(String str, String[] replace) {
		if (replace == null) {
			return str;
		}

		// Each value restarts the search at index 0, so a delimiter inside an earlier value can be
		// taken as the next key.
		String repString = str;
		for (String aReplace : replace) {
			repString = replace(repString, aReplace, STARTDELIM, ENDDELIM);
		}
		return repString;
	}

	/**
	 * replace the first key between STARTDELIM and ENDDELIM with the specified
	 * replace value.
	 */

	public static String replace(String str, String replace) {
		boolean started = false;
		int startIndex = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == STARTDELIM && !started) {
				startIndex = i;
				started = true;
			} else if (c == ENDDELIM && started) {
				return str.substring(0, startIndex) + replace
						+ str.substring(i + 1);
			}
		}
		return str.trim();
	}

	/**
	 * match pattern to string with wild char '?' for one char is not match and
	 * '*' for many char with more 0 characters that not metached.
	 * 
	 * @return boolean true, if match
	 * @param value
	 *            as a match string.
	 * @param pattern
	 *            as a match pattern
	 * @preCondition input parameters are not null
	 */

	public static boolean matcher(String value, String pattern) {
		if (pattern == null || value == null) {
			return false;
		}

		char[] wildcards = { '*', '?' };

		// Matching is case-insensitive, so "Hello.TXT" matches "*.txt".
		pattern = pattern.toLowerCase();
		value = value.toLowerCase();

		if (pattern.indexOf(wildcards[0]) == -1
				&& pattern.indexOf(wildcards[1]) == -1) {
			return value.equals(pattern);
		}

		// mp is the pattern index just after the last '*', and cp is the value index where that
		// '*' resumes. On a mismatch the '*' absorbs one more character and matching restarts from
		// there.
		int cp = 0;
		int mp = 0;
		int i = 0;
		int j = 0;

		// Matches the literal part before the first '*'. A mismatch here is final because there is
		// no '*' to backtrack to.
		while (i < value.length() && j < pattern.length()
				&& pattern.charAt(j) != '*') {
			if (pattern.charAt(j) == value.charAt(i)
					|| pattern.charAt(j) == '?') {
				i++;
				j++;
			} else {
				return false;
			}
		}

		// The pattern has no '*', only '?', so the lengths must be equal.
		if (j == pattern.length()) {
			return (value.length() == pattern.length());
		}

		while (i < value.length()) {
			if (j < pattern.length() && pattern.charAt(j) == '*') {
				if (j++ >= pattern.length()) {
					return true;
				}
				mp = j;
				cp = (i + 1);
			} else if (j < pattern.length()
					&& (pattern.charAt(j) == value.charAt(i) || pattern
							.charAt(j) == '?')) {
				j++;
				i++;
			} else {
				j = mp;
				i = cp++;
			}
		}
		// Trailing '*' characters match the empty string.
		while (j < pattern.length()) {
			if (pattern.charAt(j) == '*') {
				j++;
			} else {
				break;
			}
		}
		return (j >= pattern.length());
	}

	/**
	 * alias and same method for method matcher with the new name.
	 * 
	 */

	public static boolean wildcmp(String value, String pattern) {
		return matcher(value, pattern);
	}

	public static String encodeBase64(String password) {
		BASE64Encoder encoder = new BASE64Encoder();
		// getBytes uses the platform default charset, as does new String in decodeBase64.
		return encoder.encode(password.getBytes());
	}

	public static String decodeBase64(String password) {
		try {
			BASE64Decoder decoder = new BASE64Decoder();
			return new String(decoder.decodeBuffer(password));
		} catch (IOException e) {
			// Any decode failure returns the literal "xxx" rather than throwing.
			return "xxx";
		}
	}

	/**
	 * n2aEncode(String str)
	 * 
	 * encode the string is encoded from native to ascii
	 * 
	 * @param str
	 * @return a String value, or null for a null or empty input
	 * @postCondition the string is unicode format
	 */

	public static String n2aEncode(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		char[] buf = str.toCharArray();
		int len = buf.length;
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < len; i++) {
			if (buf[i] > 0x7F) {
				out.append('\\');
				out.append('u');
				String hex = Integer.toHexString(buf[i]);
				int length = 4 - hex.length();
				for (int j = 0; j < length; j++) {
					out.append('0');
				}
				out.append(hex);
			} else {
				out.append(buf[i]);
			}
		}
		return out.toString();
	}

	/**
	 * n2aDecode(String str)
	 * 
	 * decode the string from unicode to native format
	 * 
	 * @param str
	 * @return a String value, or null for a null or empty input
	 * @postCondition the string is native format
	 */

	public static String n2aDecode(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		char[] buf = str.toCharArray();
		int len = buf.length;
		int index = 0;
		StringBuffer out = new StringBuffer();
		while (index < len) {
			// The length check guarantees the four hex digits exist; a shorter tail is copied as
			// is.
			if ((index <= len - 6) && buf[index] == '\\' && buf[index + 1] == 'u') {
				try {
					String s = new String(buf, index + 2, 4);
					char c = (char) Integer.parseInt(s, 16);
					out.append(c);
					index += 6;
				} catch (NumberFormatException e) {
					// not a valid escape, keep the characters as they are
					out.append(buf[index]);
					out.append(buf[index + 1]);
					index += 2;
				}
			} else {
				out.append(buf[index]);
				index++;
			}
		}
		return out.toString();
	}

	/**
	 * format the specified string by removing all carriage return characters
	 * 
	 * @param str
	 * @return a String value
	 */
	public static String formatString(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}

		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Only CR (0x0D) is dropped, so CRLF line ends become LF.
			if (c != 0x0D) {
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * loadding the variable for resource file.
	 * 
	 * @param config
	 *            holds the directory of the resource file.
	 * @postCondition the variables are load to the resource properties.
	 */

	public static void loadConfig(Config config) {
		// Clearing first means a reload drops keys that are gone from the file. If the file can
		// not be opened, the properties stay empty and the error is only logged.
		resources.clear();
		String configFile = config.configDir + File.separator + resourceFile;
		Logger logger = Logger.getLogger(VaspUtils.class);
		logger.info("load resouce variable from file: " + configFile);
		try (FileInputStream in = new FileInputStream(configFile)) {
			resources.load(in);
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * convert a 10 digit number starting with 0 to the 84 prefix format.
	 * 
	 * @return a String value
	 * @param mb
	 *            is a mobile number.
	 */
	public static String validMobileNumber(String mb) {
		if (mb == null) {
			return "";
		}

		// Unlike formatMobile, any 10-character value starting with "0" is rewritten.
		if (mb.length() == 10 && mb.startsWith("0")) {
			mb = "84" + mb.substring(1);
		}
		return mb;
	}

	public static String getResourceString(int errorCode) {
		// The key is the code left-padded with zeros to five characters, so 42 looks up "00042".
		// Codes of five or more digits are used as they are, and a missing key gives "".
		String s = "" + errorCode;
		// padding 5 zero.
		String suffix = "";
		for (int i = s.length(); i < 5; i++) {
			suffix += "0";
		}
		String key = suffix + s;
		return resources.getProperty(key, "");
	}

	public static String getResourceString(String key) {
		return resources.getProperty(key, "");
	}

	public static String byteArraytoHexString(byte[] bytes) {
		return Hex.encode(bytes);
	}

	public static byte[] hexStringToByteArray(String str) {
		return Hex.decode(str);
	}

	/**
	 * Each 0x09 byte closes a part, and the byte right after it is skipped. A run of more than 140
	 * bytes since the last break also starts a new part. The final increment counts the last part,
	 * so an empty array gives 1, and 300 bytes with no 0x09 give 3 (breaks at 141 and 282).
	 */
	public static int getMts(byte[] content) {
		int mts = 0;
		int s = 0;
		for (int i = 0; i < content.length; i++) {
			if (content[i] == 0x09) {
				mts++;
				i++;
				s = i;
			} else if (i - s > 140) {
				mts++;
				s = i;
			}
		}
		mts++;
		return mts;
	}
}
