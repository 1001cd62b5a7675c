/*
 * Blocks requests from, and responses to, numbers listed for a service, using rows of type 1 from
 * a table named in spam.conf. instance creates an empty list and calls reload, which rebuilds the
 * list from the table. filter scans the list linearly, returning null on a match and OK otherwise;
 * a stored service of ALL matches every service.
 */
package filter;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

import transport.message.Request;
import transport.message.Response;
import transport.message.ServiceMessage;

import utils.DataStore;

import vasp.Config;
import vasp.filter.ServiceFilter;
import vasp.utils.VaspUtils;

public class BlackList implements ServiceFilter {

    /**
     * Blocked pairs of formatted number and upper-cased service; reload replaces the whole list.
     */
    private Vector<Record> list;
    private Logger logger;
    private String table;
    private Config config;

    public void instance(Config config) {
        this.config = config;
        logger = Logger.getLogger(BlackList.class);
        list = new Vector<Record>();
        reload();
    }

    /**
     * Skips a pair already present, including one covered by an existing ALL entry for that
     * number, since Record.equals matches ALL for any service.
     */
    private void addRecord(Vector<Record> list, String msisdn, String serviceId) {
        msisdn = VaspUtils.formatMobile(msisdn);
        for (Record record : list) {
            if (record.equals(msisdn, serviceId)) {
                return;
            }
        }
        list.addElement(new Record(msisdn, serviceId.toUpperCase()));
    }

    public void reload() {
        String configFile = config.configDir + File.separator + "spam.conf";
        try (FileReader in = new FileReader(configFile)) {
            Properties pro = new Properties();
            pro.load(in);
            table = pro.getProperty("subcriber_table", "subcriber");
        } catch (IOException e) {
            logger.error(e.getMessage(),e);
        }
        try (Connection conn = DataStore.getConnection()) {
            // The rows are read into a new list, which replaces the old one only once the query
            // has been read whole, so a failed query keeps the old list.
            Vector<Record> loaded = new Vector<Record>();
            Statement stmt = conn.createStatement();
            // Only rows with type 1 are loaded; the table name comes from spam.conf and defaults
            // to "subcriber".
            String sql = "select msisdn,service from " + table + " where type=1";
            ResultSet rs = stmt.executeQuery(sql);
            logger.info(sql);
            while (rs.next()) {
                String msisdn = rs.getString("msisdn");
                String service = rs.getString("service");
                addRecord(loaded, msisdn, service);
            }
            stmt.close();
            list = loaded;
        } catch (Exception ex) {
            logger.error(ex.getMessage(),ex);
        }
    }

    /**
     * Nothing is saved here: reload rebuilds the list from the table each time.
     */
    public void destroy() {

    }

    /**
     * Requests are checked by sender and responses by receiver; null blocks the message, and OK
     * lets it through, as it does for any other message type.
     */
    public String filter(ServiceMessage message) {
        if (message instanceof Request) {
            // Numbers are compared in the form addRecord stores them in.
            String msisdn = VaspUtils.formatMobile(message.getSender());
            String serviceId = ((Request) message).getServiceId();
            for (Record record : list) {
                if (record.equals(msisdn, serviceId)) return null;
            }
        } else if (message instanceof Response) {
            String msisdn = VaspUtils.formatMobile(message.getReceiver());
            String serviceId = ((Response) message).getServiceId();
            for (Record record : list) {
                if (record.equals(msisdn, serviceId)) return null;
            }
        }
        return OK;

    }

    class Record {
        public String msisdn;
        public String serviceId;

        public Record(String msisdn, String serviceId) {
            this.msisdn = msisdn;
            this.serviceId = serviceId;
        }

        /**
         * Number and service are compared ignoring case; a stored service of ALL matches every
         * service, so one row blocks a number for all of them.
         */
        public boolean equals(String mobile, String serviceId) {
            return ((msisdn != null) && msisdn.equalsIgnoreCase(mobile) && (this.serviceId != null) && (this.serviceId.equalsIgnoreCase(serviceId) || this.serviceId.equalsIgnoreCase("ALL")));
        }

        public String toString() {
            return msisdn + "|" + serviceId;
        }


    }
}
