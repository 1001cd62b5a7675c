/*
 * Reads url, username and password from rmi-listener.conf in the config directory. It then creates
 * a listener, reconfigures the given one, or returns that one unchanged when any value is missing.
 */
package transport.rmi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

import utils.Queue;

import vasp.Config;
import vasp.utils.ConfigLoader;

public class RmiLoader extends ConfigLoader {

	public static RmiListener loadConfig(Config config, RmiListener rmilistener, Queue rx) {
		Logger logger = Logger.getLogger(RmiLoader.class);
		String url = null;
		String username = null;
		String password = null;
		try {
			String configFile = config.configDir + File.separator + "rmi-listener.conf";
			logger.info("load rmi config from: " + configFile);
			FileReader fileReader = new FileReader(configFile);
			BufferedReader reader = new BufferedReader(fileReader);
			String line = read(reader);
			while (line != null) {
				if (line.startsWith("url")) {
					int index = line.indexOf('=');
					// The value is everything after the first '=', trimmed; a line such as url=
					// with nothing after the sign is skipped. Keys match by prefix, and a later
					// line overrides an earlier one.
					if (index > 0 && index < line.length() - 1) {
						url = line.substring(index + 1).trim();
					}
				}
				if (line.startsWith("username")) {
					int index = line.indexOf('=');
					if (index > 0 && index < line.length() - 1) {
						username = line.substring(index + 1).trim();
					}
				}
				if (line.startsWith("password")) {
					int index = line.indexOf('=');
					if (index > 0 && index < line.length() - 1) {
						password = line.substring(index + 1).trim();
					}
				}
				line = read(reader);
			}
			reader.close();
			fileReader.close();
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}

		// This point is also reached after a read error; if any value is still null, the passed
		// listener, possibly null, is returned untouched.
		if (url == null || username == null || password == null) {
			return rmilistener;
		} else {
			if (rmilistener == null) {
				logger.info("instance rmi listener url=" + url + ", username=" + username + ", password=****");
				return new RmiListener(url, username, password, rx);
			} else {
				rmilistener.reload(url, username, password);
				return rmilistener;
			}
		}
	}
}
