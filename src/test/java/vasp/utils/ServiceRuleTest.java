/*
 * ServiceRule holds one expression per message field, and it matches a message only when every
 * stored expression holds. With no rules it matches everything. A second rule for a field already
 * present is not kept, as toString shows. A rule that fails to parse makes the whole rule match
 * nothing until clear empties it.
 */
package vasp.utils;

import static org.junit.Assert.*;

import org.junit.Test;

import vasp.TestConfig;

public class ServiceRuleTest {

    @Test
    public void rulesAreJoinedOverTheMessageFields() {
        ServiceRule rule = new ServiceRule();
        assertTrue(rule.isFilter(TestConfig.request("8490001", "game", "hi")));

        // wcmp takes ? and * wildcards. 8490001 fits "849?0*", while 8480001 fails at its third
        // digit.
        rule.addRule("Sender", "wcmp(Sender, \"849?0*\")");
        rule.addRule("ServiceId", "ServiceId == \"game\"");
        rule.addRule("ServiceId", "ServiceId == \"ignored\"");
        assertTrue(rule.isFilter(TestConfig.request("8490001", "game", "hi")));
        assertFalse(rule.isFilter(TestConfig.request("8480001", "game", "hi")));
        assertFalse(rule.isFilter(TestConfig.request("8490001", "news", "hi")));
        // Rules print as "field -> expression", in the order they were added, joined by CRLF.
        assertEquals("Sender -> wcmp(Sender, \"849?0*\")\r\nServiceId -> ServiceId == \"game\"", rule.toString());
    }

    @Test
    public void aRuleThatDoesNotParseMatchesNothing() {
        ServiceRule rule = new ServiceRule();
        rule.addRule("Sender", "Sender ==");
        assertFalse(rule.isFilter(TestConfig.request("8490001", "game", "hi")));
        rule.clear();
        assertTrue(rule.isFilter(TestConfig.request("8490001", "game", "hi")));
    }
}
