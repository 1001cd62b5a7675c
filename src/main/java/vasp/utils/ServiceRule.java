/*
 * Decides whether a RouteableMessage passes a set of named rules, each holding a JEP expression.
 * addRule joins all rule values into one expression with &&; isFilter binds each rule name to the
 * message's value for that name and evaluates the expression, passing only when the result is
 * exactly 1. A wcmp function is added for pattern matching through VaspUtils.matcher.
 */
package vasp.utils;

import java.util.Stack;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.nfunk.jep.JEP;
import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

import transport.message.RouteableMessage;

/**
 * Check for RouteableMessage
 */
public class ServiceRule {

    protected Vector<Rule> rules = new Vector<Rule>();
    protected String expression;
    protected Logger logger = Logger.getLogger(ServiceRule.class);

    public ServiceRule() {
    }

    /**
     * A name already present is ignored, so the first value for a name is kept; otherwise the
     * expression is rebuilt.
     */
    public void addRule(String name, String value) {
        for(Rule rule : rules) {
            if(rule.name.equals(name)) {
                return;
            }
        }
        rules.add(new Rule(name, value));
        buildRule();
    }

    /**
     * The expression is left as it was; isFilter doesn't read it while rules is empty, and the
     * next addRule rebuilds it.
     */
    public void clear() {
        rules.clear();
    }
    
    /**
     * Check for message
     * @param message
     * @return true if there are no rules or the message satisfies all rules, false otherwise
     */
    public boolean isFilter(RouteableMessage message) {
        if(rules.size() == 0) {
            logger.debug("no rule declare, method always return true");
            return true;
        }
        logger.debug("starting parse rule for " + message.debugString());
        // A fresh parser is built on each call, so variables from one message never carry over to
        // the next.
        JEP parser = new JEP();
        parser.addStandardFunctions();
        parser.addStandardConstants();
        parser.addFunction("wcmp",new Wcmp());
        for (Rule rule : rules) {
            String name = rule.name;
            Object value = message.get(name);
            // Names the message has no value for are not declared to the parser.
            if (value != null) {
                logger.debug("add variable (" + name + "=" + value.toString() + ")");
                parser.addVariable(name, value);
            }
        }
        logger.debug("expression="+expression);
        parser.parseExpression(expression);
        if (parser.hasError()) {
            logger.error("Error while parsing");
            logger.error(parser.getErrorInfo());
            // A parse error counts as failing the rules.
            return false;
        }
        double d = parser.getValue();
        logger.debug("parse rule result =" + d);
        return d == 1D;
    }

    public void rebuildRule() {
        buildRule();
    }

    private void buildRule() {
        StringBuffer buf = new StringBuffer();
        for(int i=0;i<rules.size();i++) {
            // For example, values a>1 and b<5 give (a>1)&&(b<5).
            if(i != 0) buf.append("&&");
            buf.append("(");
            buf.append(rules.get(i).value);
            buf.append(")");
        }
        this.expression = buf.toString();
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        int index = 0;
        for(Rule rule : rules) {
            if(index > 0) buff.append("\r\n");
            index++;
            buff.append(rule.toString());
        }
        return buff.toString();
    }


    class Rule {
        String name;
        String value;

        public Rule(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return name  + " -> " + value;
        }
    }

    static class Wcmp extends PostfixMathCommand {
        public Wcmp() {
            this.numberOfParameters = 2;
        }

        @Override
        public void run(Stack inStack) throws ParseException {
            checkStack(inStack); // check the stack
            // Arguments come off the stack in reverse, so wcmp(value, pattern) pops pattern first;
            // both are cast to String.
            String pattern = (String)inStack.pop();
            String value = (String)inStack.pop();
            int r = (VaspUtils.matcher(value, pattern)) ? 1 : 0;
            // Pushes 1.0 on a match, 0.0 otherwise.
            inStack.push(new Double(r));
        }
    }
}
