/*
 * Appends one line per message to message.log in the configured log dir, opening and closing the
 * file on each call. instance must run before log, since it sets the file. reload and destroy do
 * nothing, because no file is held open between calls.
 */
package messagelogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;

import transport.message.ServiceMessage;

import vasp.Config;
import vasp.messagelogger.ServiceLogger;
import vasp.utils.VaspUtils;

/**
 * Message log module: appends one line a message, its time and debugString, to message.log in
 * the log dir
 */
public class FileLogger implements ServiceLogger {

    protected File file;
    protected Logger logger = Logger.getLogger(FileLogger.class);

    public void instance(Config config) {
        file = new File(config.logDir, "message.log");
    }

    /**
     * Synchronized so that lines written by concurrent callers don't interleave.
     */
    public synchronized void log(ServiceMessage message) {
        // The true flag opens the file in append mode, so earlier lines are kept across calls and
        // restarts.
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(VaspUtils.getFullTimeDesp() + " " + message.debugString() + "\r\n");
        } catch (IOException e) {
            // A failed write is only logged, and that message's line is lost; the caller never
            // sees the error.
            logger.error(e.getMessage(), e);
        }
    }

    public void reload() {
    }

    public void destroy() {
    }
}
