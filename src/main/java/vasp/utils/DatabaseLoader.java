/*
 * Reads database.conf from the config directory and, when driver, connection, username and
 * password are all present, initialises DataStore with them plus the sqlcheck query and the
 * pooling flag. Open and read errors are logged, not thrown, and leave DataStore untouched.
 */
package vasp.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import utils.DataStore;

import vasp.Config;

/**
 * Load database settings from database.conf and initialize the DataStore
 */
public class DatabaseLoader extends ConfigLoader {

    
    public DatabaseLoader() {
        super("DatabaseLoader");
    }

    public void loadConfig(Config config) {
        String configFile = config.configDir + File.separator + "database.conf";
    try (FileReader f = new FileReader(configFile)) {
      BufferedReader r = new BufferedReader(f);

      // sqlcheck keeps this default unless the file sets it; pooling stays off unless its value is
      // exactly true.
      String driver = null, connection = null, username = null, password = null,sqlcheck = "select 1 from dual";
      boolean pooling = false;
      String s;
      do {
        s = read(r);
        if (s == null) {
          break;
        }
        if (s.startsWith("#")) {
          continue;
        }
        // Keys are matched by line prefix, and a repeated key keeps its last value; unknown keys
        // are skipped.
        if (s.startsWith("driver")) {
          driver = getValue(s, "=");
        } else if (s.startsWith("connection")) {
          connection = getValue(s, "=");
        } else if (s.startsWith("username")) {
          username = getValue(s, "=");
        } else if (s.startsWith("password")) {
          password = getValue(s, "=");
        } else if(s.startsWith("sqlcheck")) {
            sqlcheck = getValue(s, "=");
        } else if(s.startsWith("pooling")) {
            pooling = "true".equals(getValue(s, "="));
        }

      } while (true);
      // With any of the four missing, nothing is initialised and no message is logged.
      if (driver != null && connection != null && username != null && password != null) {
        logger.debug("init database");
        logger.debug("driver=" + driver);
        logger.debug("url=" + connection);
        DataStore.init(driver,connection,username,password,sqlcheck,pooling);
      }
    } catch (FileNotFoundException ex) {
      logger.error(ex.getMessage(), ex);
    } catch (IOException ex) {
      logger.error(ex.getMessage(), ex);
    }
    }
}
