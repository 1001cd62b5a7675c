package vasp.utils;

import java.io.BufferedReader;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Base of the loaders that read line based config files
 */
public class ConfigLoader {

    protected Logger logger;

    public ConfigLoader() {
        logger = Logger.getLogger(getClass());
    }

    public ConfigLoader(String name) {
        logger = Logger.getLogger(name);
    }

    /**
     * The next non-blank line, trimmed; null at the end
     */
    public static String read(BufferedReader reader) throws IOException {
        String line = reader.readLine();
        while (line != null && line.trim().length() == 0) {
            line = reader.readLine();
        }
        return line == null ? null : line.trim();
    }

    /**
     * The text after the first delim, trimmed; "" when nothing follows
     */
    public static String getValue(String line, String delim) {
        int index = line.indexOf(delim);
        if (index < 0) {
            return "";
        }
        return line.substring(index + delim.length()).trim();
    }
}
