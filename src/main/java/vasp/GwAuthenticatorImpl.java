/*
 * Checks a gateway bind against authen.conf, rereading the file on every call so edits take effect
 * without a reload. The first line whose key matches the service id, ignoring case, decides the
 * outcome. The int form returns a TcpMessage bind code, and the boolean form is true only for
 * success.
 */
package vasp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import transport.tcp.message.TcpMessage;

import vasp.utils.ConfigLoader;

/**
 * Checks a gateway's bind against authen.conf, read at each call: lines serviceId=username:password
 */
public class GwAuthenticatorImpl extends ConfigLoader implements GwAuthenticator {

    protected Config config;

    public GwAuthenticatorImpl(Config config) {
        super("GwAuthenticator");
        this.config = config;
    }

    public boolean authen(String vas, String username, String password) {
        // No gateway id is passed, so its log lines name the gateway as "null".
        return authen(vas, username, password, null) == TcpMessage.BOUND_SUCESS;
    }

    public int authen(String vas, String username, String password, String gw) {
        String configFile = config.configDir + File.separator + "authen.conf";
        try (BufferedReader reader = new BufferedReader(new FileReader(configFile))) {
            for (String line = read(reader); line != null; line = read(reader)) {
                int index = line.indexOf('=');
                // read returns trimmed lines, so indented comments are skipped too; lines without
                // '=' are ignored.
                if (line.startsWith("#") || index < 0 || !line.substring(0, index).trim().equalsIgnoreCase(vas)) {
                    continue;
                }
                String account = getValue(line, "=");
                // The whole value is compared as one string: "game = gw1:pw" accepts username gw1
                // and password pw.
                if (account.equals(username + ":" + password)) {
                    return TcpMessage.BOUND_SUCESS;
                }
                logger.info(gw + " gives a wrong account for service " + vas);
                // A later line for the same service is never consulted once one matches.
                return TcpMessage.BOUND_ERROR_INVALID_ACCOUNT;
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            // An unreadable file is reported as a server error rather than an unknown service.
            return TcpMessage.BOUND_ERROR_SERVCER_ERROR;
        }
        logger.info(gw + " binds an unknown service " + vas);
        return TcpMessage.BOUND_ERROR_NOSERVICE;
    }
}
