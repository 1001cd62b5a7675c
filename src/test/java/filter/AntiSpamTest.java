/*
 * Tests AntiSpam against rules inserted into a test database, with the module set to sms through
 * spam.conf. A rule's text is returned to the first request that goes over its limit, later
 * requests get null, and OK means a request passes. The tests also check that counts carry over to
 * a new instance and that a failed reload keeps the loaded rules.
 */
package filter;

import static org.junit.Assert.*;

import org.junit.Test;

import utils.DataStore;

import vasp.Config;
import vasp.TestConfig;
import vasp.filter.ServiceFilter;

public class AntiSpamTest {

    /**
     * RANGE and TIME are quoted so that the database takes them as column names with this exact
     * case.
     */
    private static final String RULE = "insert into spamrules (module, \"RANGE\", \"TIME\", requests, type, response) values (?, ?, ?, ?, ?, ?)";

    @Test
    public void theRequestThatReachesARuleGetsItsTextAndCountsSurviveARestart() throws Exception {
        Config config = TestConfig.create("spam.conf", "module=sms\n");
        TestConfig.database(config);
        // Prefix 8490*, time 60, limit 2, content ignored; requests from matching numbers are
        // counted together.
        TestConfig.sql(RULE, "sms", "8490*", 60, 2, AntiSpam.UNCHECK_CONTENT, "too many requests");
        // This rule belongs to another module, and the 8470001 request below passes, so it is not
        // applied.
        TestConfig.sql(RULE, "other", "*", 60, 0, AntiSpam.UNCHECK_CONTENT, "another module's rule");
        TestConfig.sql(RULE, "sms", "09*", 60, 1, AntiSpam.UNCHECK_CONTENT, "slow down");
        AntiSpam antiSpam = new AntiSpam();
        antiSpam.instance(config);

        assertEquals(ServiceFilter.OK, antiSpam.filter(TestConfig.request("8490001", "game", "a")));
        assertEquals(ServiceFilter.OK, antiSpam.filter(TestConfig.request("8490001", "game", "b")));
        // The third request from a number over the limit of 2 gets the rule's text.
        assertEquals("too many requests", antiSpam.filter(TestConfig.request("8490001", "game", "c")));
        // Once the text has been returned, further requests from that number get null.
        assertNull(antiSpam.filter(TestConfig.request("8490001", "game", "d")));
        // 8470001 does not match 8490*, so its count is separate and it passes.
        assertEquals(ServiceFilter.OK, antiSpam.filter(TestConfig.request("8470001", "game", "a")));
        assertEquals(ServiceFilter.OK, antiSpam.filter(TestConfig.request("0901234567", "game", "a")));
        // Limit 1 on 09*, so the second request is the first one over it.
        assertEquals("slow down", antiSpam.filter(TestConfig.request("0901234567", "game", "b")));

        antiSpam.destroy();
        AntiSpam restarted = new AntiSpam();
        restarted.instance(config);
        // A new instance still blocks 8490001, so the counts are not lost when an instance is
        // destroyed.
        assertNull(restarted.filter(TestConfig.request("8490001", "game", "e")));
    }

    @Test
    public void aContentRuleCountsOnlyTheSameContent() throws Exception {
        Config config = TestConfig.create("spam.conf", "module=sms\n");
        TestConfig.database(config);
        // A content-checked rule with limit 1 for any number.
        TestConfig.sql(RULE, "sms", "*", 60, 1, AntiSpam.CHECKED_CONTENT, "same text again");
        AntiSpam antiSpam = new AntiSpam();
        antiSpam.instance(config);

        assertEquals(ServiceFilter.OK, antiSpam.filter(TestConfig.request("8490001", "game", "win")));
        assertEquals(ServiceFilter.OK, antiSpam.filter(TestConfig.request("8490001", "game", "lose")));
        // "WIN" counts as the same content as "win", so case is ignored, and this repeat goes over
        // the limit.
        assertEquals("same text again", antiSpam.filter(TestConfig.request("8490001", "game", "WIN")));
        // A response to a matching request still passes, so responses are not counted against the
        // rule.
        assertEquals(ServiceFilter.OK, antiSpam.filter(TestConfig.request("8490001", "game", "WIN").createResponse("a response")));

        // a reload that cannot reach the database keeps the rules
        DataStore.init("org.h2.Driver", "jdbc:h2:mem:missing;IFEXISTS=TRUE", "sa", "", "select 1", false);
        // IFEXISTS=TRUE keeps H2 from creating the missing in-memory database, so the reload's
        // connection fails and the loaded rules must stay in place.
        antiSpam.reload();
        // The rule and its count survived: this "win" follows the one that already got the text,
        // so it gets null.
        assertNull(antiSpam.filter(TestConfig.request("8490001", "game", "win")));
    }
}
