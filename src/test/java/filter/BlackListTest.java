/*
 * Checks that BlackList, set up with instance(config) on a spam.conf naming the subcriber table,
 * returns null for messages its rows block and ServiceFilter.OK for the rest. Rows are put into a
 * new in-memory database before instance is called. The last step points spam.conf at a missing
 * table and reloads, to show the rows loaded earlier still apply.
 */
package filter;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import transport.tcp.message.ServiceRequest;
import vasp.Config;
import vasp.TestConfig;
import vasp.filter.ServiceFilter;

public class BlackListTest {

    @Test
    public void typeOneRowsBlockTheirSenderAndReceiver() throws Exception {
        Config config = TestConfig.create("spam.conf", "subcriber_table=subcriber\n");
        TestConfig.database(config);
        // Three row kinds are used: type 1 for one service, type 1 with service "ALL" to block
        // every service, and type 0, which the asserts below expect not to block.
        TestConfig.sql("insert into subcriber (msisdn, service, type) values (?, ?, ?)", "8490001", "game", 1);
        TestConfig.sql("insert into subcriber (msisdn, service, type) values (?, ?, ?)", "8490002", "ALL", 1);
        TestConfig.sql("insert into subcriber (msisdn, service, type) values (?, ?, ?)", "8490003", "game", 0);
        TestConfig.sql("insert into subcriber (msisdn, service, type) values (?, ?, ?)", "0901234567", "game", 1);
        BlackList blackList = new BlackList();
        blackList.instance(config);

        // The row says "game" and the request says "GAME", yet it is blocked, so the service is
        // matched without regard to case.
        assertNull(blackList.filter(TestConfig.request("8490001", "GAME", "hi")));
        assertEquals(ServiceFilter.OK, blackList.filter(TestConfig.request("8490001", "news", "hi")));
        assertNull(blackList.filter(TestConfig.request("8490002", "news", "hi")));
        assertEquals(ServiceFilter.OK, blackList.filter(TestConfig.request("8490003", "game", "hi")));
        assertEquals(ServiceFilter.OK, blackList.filter(TestConfig.request("8490004", "game", "hi")));

        // For a response, the asserts expect only the receiver to count: a response sent by the
        // blocked 8490001 to 8088 passes, while a response going to 8490001 is refused.
        ServiceRequest fromOther = new ServiceRequest("sp", "gw", "s1", "game", "8088", "8490001", "hi", 1);
        assertEquals(ServiceFilter.OK, blackList.filter(fromOther.createResponse("back to 8088")));
        assertNull(blackList.filter(TestConfig.request("8490001", "game", "x").createResponse("to a blocked receiver")));
        assertNull(blackList.filter(TestConfig.request("0901234567", "game", "hi")));

        // a reload whose query fails keeps the list
        TestConfig.write(new File(config.configDir, "spam.conf"), "subcriber_table=no_such_table\n");
        blackList.reload();
        assertNull(blackList.filter(TestConfig.request("8490001", "game", "hi")));
    }
}
