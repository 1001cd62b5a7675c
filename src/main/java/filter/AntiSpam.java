/*
 * Limits how often a sender's requests pass, using rules loaded per number range from a database
 * table and an in-memory record of recent requests. instance builds the state, loads the rules
 * through reload, then replays the request log that destroy writes, so counts carry over a
 * restart. filter checks each rule of every range that matches the sender, counting past requests
 * within the rule's interval, either all of them or only those with the same content. The first
 * rule found at or over its limit decides the result. Each Request checked is recorded, and the
 * request list and rule map share one lock object.
 */
package filter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

import transport.message.Request;
import transport.message.ServiceMessage;

import utils.DataStore;

import vasp.Config;
import vasp.filter.ServiceFilter;
import vasp.utils.VaspUtils;

public class AntiSpam implements ServiceFilter {


    public static int UNCHECK_CONTENT = 0; //rule counts every request of the sender
    public static int CHECKED_CONTENT = 1; //rule counts only requests with the same content

    /**
     * Every recorded request in order of arrival or replay; clearTimeout, clearRequest and
     * clearRequests prune it, and destroy writes it out.
     */
    private Vector<RequestStore> requests;
    /**
     * Rules keyed by the range string; reload swaps in a whole new map, so filter reads it under
     * lock.
     */
    private HashMap<String, SpamRule[]> spamRules;
    /**
     * The one monitor for requests and spamRules; Java monitors are reentrant, so filter can call
     * countRequest and addRequest while holding it.
     */
    private Object lock;
    private Logger logger;
    private Config config;


    public void instance(Config config) {
        this.config = config;
        logger = Logger.getLogger(AntiSpam.class);
        String spamlog = config.logDir + File.separator + "spamlog.txt";
        requests = new Vector<RequestStore>();
        spamRules = new HashMap<String, SpamRule[]>();
        lock = new Object();
        // Must run after requests, spamRules and lock are created, because reload replaces
        // spamRules under lock, and spamRules stays this empty map when reload fails.
        reload();
        // Replays the log destroy writes, one mobile|content|time line each; the "Spam stored"
        // header has one token and is skipped, as is any line without exactly three tokens.
        synchronized (lock) {
            try {
                File f = new File(spamlog);
                // On a first run there is no log, so an empty one is created and the loop ends at
                // once.
                if (!f.exists())  f.createNewFile();
                FileReader in = new FileReader(spamlog);
                BufferedReader buf = new BufferedReader(in);
                while (true) {
                    String s = buf.readLine();
                    if (s == null) break;
                    StringTokenizer token = new StringTokenizer(s, "|");
                    if (token.countTokens() != 3) continue;
                    try {
                        String mobile = token.nextToken();
                        String content = token.nextToken();
                        long time = Long.parseLong(token.nextToken());
                        // The saved time is kept, so a replayed request ages out as if the gateway
                        // had not stopped; a line with a bad time is logged and dropped.
                        addRequest(mobile, content, time);
                    } catch (java.lang.NumberFormatException e) {
                        logger.error(e.getMessage(),e);
                    }
                }
                in.close();
            } catch (IOException ex) {
                logger.error(ex.getMessage(),ex);
            }
        }
    }


    /**
     * A new array one longer replaces the old one in spamRules, the map that reload fills. A rule
     * with the same interval, max and type is ignored, and the first response text is kept.
     */
    private void addRule(HashMap<String, SpamRule[]> spamRules, String range, int interval, int max, int type, String response) {
        SpamRule[] rules = spamRules.get(range);
        // An empty array is treated like a missing entry and replaced by a one-rule array.
        if (rules == null || rules.length == 0) {
            rules = new SpamRule[1];
            rules[0] = new SpamRule(interval, max, type, response);
            synchronized (lock) {
                spamRules.put(range, rules);
            }
        } else {
            SpamRule spamRule = findRule(rules, interval, max, type);
            if (spamRule == null) {
                spamRule = new SpamRule(interval, max, type, response);
                SpamRule[] newRules = new SpamRule[rules.length + 1];
                System.arraycopy(rules, 0, newRules, 0, rules.length);
                newRules[rules.length] = spamRule;
                synchronized (lock) {
                    spamRules.put(range, newRules);
                }
            }
        }
    }

    /**
     * Linear scan that returns the first rule with the same interval, max and type, or null.
     */
    private SpamRule findRule(SpamRule[] rules, int interval, int max, int type) {
        synchronized (lock) {
            for (SpamRule spamRule : rules) {
                if (spamRule.equals(interval, max, type)) return spamRule;
            }
            return null;
        }
    }

    private void addRequest(String mobile, String content) {
        addRequest(mobile, content, System.currentTimeMillis());
    }

    /**
     * The mobile is formatted before storing, and the counters, dumpSms and clearRequest format
     * their argument the same way, so they compare like with like.
     */
    private void addRequest(String mobile, String content, long time) {
        mobile = VaspUtils.formatMobile(mobile);
        RequestStore request = new RequestStore(mobile, content, time);
        synchronized (lock) {
            requests.addElement(request);
        }
    }


    public String filter(ServiceMessage message) {
        // Only Request messages are limited; anything else passes and is not recorded.
        if (! (message instanceof Request)) return OK;
        Request request = (Request) message;
        String msisdn = request.getSender();
        String content = request.getContent();
        synchronized (lock) {
            // Ranges are visited in HashMap order, so when several ranges match one sender, which
            // rule fires first is not fixed.
            for (String range : spamRules.keySet()) {
                if (VaspUtils.matcher(msisdn, range)) {
                    SpamRule[] rules = spamRules.get(range);
                    if (rules != null && rules.length != 0)
                        for (SpamRule spamRule : rules) {

                            int interval = spamRule.interval;
                            int currentRequest;
                            if (spamRule.type == CHECKED_CONTENT) {
                                currentRequest = countRequest(msisdn, content, interval);
                            } else {
                                currentRequest = countRequest(msisdn, interval);
                            }
                            // With max 3 and three earlier requests in the interval, i is 0: the
                            // request is stored and the rule's response is returned. The next one
                            // gives i 1 and null, so the response goes out once per burst; below
                            // max, i is negative and the next rule is tried.
                            int i = currentRequest - spamRule.max;
                            if (i >= 0){
                            	// Requests over the limit are still recorded, so they count
                            	// against the sender while they stay within the interval.
                            	addRequest(msisdn, content);
                                return i == 0 ? spamRule.response : null;
                            }
                        }
                }
            }
        }
        // Reached only when no rule fired, so the pruning below runs only on this path.
        addRequest(msisdn, content);
        clearTimeout();
        return OK;
    }

    private void clearTimeout() {
        synchronized (lock) {
            // 86,400,000 ms, so requests older than one day are dropped whatever the rule
            // intervals are.
            long timeout = 24 * 60 * 60 * 1000;
            long time = System.currentTimeMillis();
            // A copy is iterated so removing from the Vector does not disturb the loop; remove
            // finds the entry by identity, as RequestStore does not override equals(Object).
            RequestStore[] snapshot = new RequestStore[requests.size()];
            requests.toArray(snapshot);
            for (RequestStore req : snapshot) {
                if (time - req.time > timeout) {
                    requests.remove(req);
                }
            }
        }
    }

    /**
     * Empties the record for every sender; the rules stay.
     */
    public void clearRequests() {
        logger.info("clear all request store  in gateway");
        synchronized (lock) {
            requests.clear();
        }
    }

    public void clearRequest(String mobile) {
        synchronized (lock) {
            mobile = VaspUtils.formatMobile(mobile);
            logger.info("clear all request store  in gateway with mobile is " + mobile);
            // Removes every request stored under the formatted mobile, compared case-sensitively.
            RequestStore[] snapshot = new RequestStore[requests.size()];
            requests.toArray(snapshot);
            for (RequestStore request : snapshot) {
                if (request.mobile.equals(mobile)) requests.remove(request);
            }
        }
    }


    /**
     * Logs each rule through dump, one line per rule with range, padded interval, max and type;
     * the response text is not shown.
     */
    public void dumpConfig() {
        dump(">Anti Spam Information");
        dump("Range | Interval (Minutes)| Max | Type");
        for (String range : spamRules.keySet()) {
            SpamRule[] rules = spamRules.get(range);
            if (rules == null || rules.length == 0) continue;
            for (SpamRule spamRule : rules) {
                dump(range + "|" + pad(spamRule.interval) + "|         " + spamRule.max + " |   " + spamRule.type);
            }
        }
    }

    public void dumpSms(String mobile) {
        synchronized (lock) {
            mobile = VaspUtils.formatMobile(mobile);
            dump("Detail request of " + mobile + " in Smsgate ");
            RequestStore[] snapshot = new RequestStore[requests.size()];
            requests.toArray(snapshot);
            int count = 0;
            for (RequestStore request : snapshot) {
                if (request.mobile.equals(mobile)) {
                    dump("    " + request.toDesString());
                    count++;
                }
            }
            dump("Total request :" + count);
        }
    }

    /**
     * Pads a number with spaces to eleven characters, so 60 becomes "60" plus nine spaces; longer
     * numbers are left as they are.
     */
    private String pad(int i) {
        String s = "" + i;
        for (i = s.length(); i <= 10; i++) {
            s += " ";
        }
        return s;
    }

    /**
     * Reads the module name from spam.conf, defaulting to "module", and loads each spamrules row
     * for that module, taking RANGE, TIME as interval, REQUESTS as max, TYPE and RESPONSE.
     */
    public void reload() {
        String configFile = config.configDir + File.separator + "spam.conf";
        try {
            FileReader in = new FileReader(configFile);
            Properties pro = new Properties();
            pro.load(in);
            String module = pro.getProperty("module","module");
            pro.getProperty("spamrule_table", "spamrules");
            in.close();
            // The rules are read into a new map, which replaces the old one under the lock only
            // once the query has been read whole, so a missing file or a database failure keeps
            // the old rules, and filter never sees a part of them.
            HashMap<String, SpamRule[]> rules = new HashMap<String, SpamRule[]>();
            try (Connection conn = DataStore.getConnection()) {
                String sql = "select * from spamrules where module = ?";
                logger.info(sql + " [module=" + module + "]");
                PreparedStatement stmt = conn.prepareStatement(sql);
                stmt.setString(1, module);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    String range = rs.getString("RANGE");
                    int time = rs.getInt("TIME");
                    int maxrequest = rs.getInt("REQUESTS");
                    int type = rs.getInt("TYPE");
                    String sms =  rs.getString("RESPONSE");
                    addRule(rules, range, time, maxrequest, type, sms);
                }
                stmt.close();
            }
            synchronized (lock) {
                spamRules = rules;
            }
        } catch (SQLException ex) {
            logger.error(ex.getMessage(),ex);
        } catch (IOException e) {
            logger.error(e.getMessage(),e);
        }
    }

    /**
     * Writes a header line, then each request as mobile|content|time, overwriting the log that
     * instance reads back; holding the lock keeps the list from changing mid-write.
     */
    public void destroy() {
        String spamlog = config.logDir + File.separator + "spamlog.txt";
        synchronized (lock) {
            try (FileWriter out = new FileWriter(spamlog)) {
                out.write("Spam stored\r\n");
                for (RequestStore request : requests) {
                    out.write(request.toString() + "\r\n");
                }
                out.flush();
            } catch (IOException e) {
                logger.error(e.getMessage(),e);
            }
        }
    }

    /**
     * Counts the sender's requests whose content matches ignoring case and whose age is within the
     * interval.
     */
    private int countRequest(String mobile, String content, long interval) {
        long current = System.currentTimeMillis();
        // Rule intervals are in seconds, so 60 becomes 60,000 ms. A request exactly interval old
        // still counts. The mobile is formatted, as addRequest stores it.
        interval *= 1000;
        mobile = VaspUtils.formatMobile(mobile);
        synchronized (lock) {
            int count = 0;
            for (RequestStore request : requests) {
                if (request.equals(mobile, content)) {
                    if (current - request.time <= interval) count++;
                }
            }
            return count;
        }
    }

    /**
     * Counts all the sender's requests within the interval whatever their content, comparing
     * mobiles case-sensitively.
     */
    private int countRequest(String mobile, long interval) {
        long current = System.currentTimeMillis();
        interval *= 1000;
        mobile = VaspUtils.formatMobile(mobile);
        synchronized (lock) {
            int count = 0;
            for (RequestStore request : requests) {
                if (request.mobile.equals(mobile)) {
                    if (current - request.time <= interval) count++;
                }
            }
            return count;
        }
    }

    public void dump(String str) {
        logger.info(str);
    }

    /**
     * One received request: formatted mobile, content and arrival time in epoch milliseconds.
     */
    class RequestStore {
        String mobile;
        String content;
        long time;

        public RequestStore(String mobile, String content, long time) {
            this.mobile = mobile;
            this.content = content;
            this.time = time;
        }

        /**
         * Matches only when both stored fields are non-null and equal the arguments ignoring case.
         */
        public boolean equals(String mobile, String content) {
            return ((this.mobile != null) && (this.content != null) && this.mobile.equalsIgnoreCase(mobile) && this.content.equalsIgnoreCase(content));
        }

        public String toString() {
            return mobile + "|" + content + "|" + time;
        }

        /**
         * The same fields as toString but with a readable time, for dumpSms.
         */
        public String toDesString() {
            String timeDesp = VaspUtils.getFullTimeDesp(new Date(time));
            return mobile + " | " + content + " | " + timeDesp;
        }
    }

    /**
     * A limit of max requests per interval; filter counts only same-content requests for
     * CHECKED_CONTENT and every request for any other type, and returns response when the limit is
     * reached.
     */
    class SpamRule {
        int interval;
        int max;
        int type;
        String response;

        public SpamRule(int interval, int max) {
            this(interval, max, UNCHECK_CONTENT);
        }

        public SpamRule(int interval, int max, int type) {
            this(interval, max, type, null);
        }

        public SpamRule(int interval, int max, int type, String response) {
            this.interval = interval;
            this.max = max;
            this.type = type;
            this.response = response;
        }

        /**
         * The response text is not compared, so rules that differ only in their text count as
         * the same rule.
         */
        public boolean equals(int interval, int max, int type) {
            return interval == this.interval && max == this.max && this.type == type;
        }

        public String toString() {
            return interval + "|" + max + "|" + type;
        }
    }
}
