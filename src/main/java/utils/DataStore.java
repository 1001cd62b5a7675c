/*
 * Holds one process-wide set of JDBC settings in static fields. init sets or replaces them, and
 * getConnection uses a dbcp2 pool when pooling was requested, otherwise a new DriverManager
 * connection each time.
 */
package utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * JDBC connections for the modules: pooled by commons-dbcp2, or a new one per call. Callers
 * close what they get.
 */
public class DataStore {

    private static String url;
    private static String username;
    private static String password;
    private static BasicDataSource pool;
    private static Logger logger = Logger.getLogger(DataStore.class);

    public static synchronized void init(String driver, String url, String username, String password,
            String sqlcheck, boolean pooling) {
        DataStore.url = url;
        DataStore.username = username;
        DataStore.password = password;
        try {
            // Any previous pool is closed before settings change, so a second init does not leave
            // the old pool open.
            if (pool != null) {
                pool.close();
                pool = null;
            }
            // Loading the driver class lets DriverManager find it for the non-pooled path. A
            // failure is logged, and init still goes on.
            Class.forName(driver);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        if (pooling) {
            pool = new BasicDataSource();
            pool.setDriverClassName(driver);
            pool.setUrl(url);
            pool.setUsername(username);
            pool.setPassword(password);
            // The pool runs sqlcheck to validate its connections.
            pool.setValidationQuery(sqlcheck);
        }
    }

    public static Connection getConnection() throws SQLException {
        if (pool != null) {
            return pool.getConnection();
        }
        // Also reached when init has never run, in which case url, username and password are all
        // null.
        return DriverManager.getConnection(url, username, password);
    }
}
