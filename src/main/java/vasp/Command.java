/*
 * Holds a command as an identifier string and an argument array, both settable after construction;
 * it is Serializable, and CommandRequest builds on it by adding a request id and a way to create a
 * CommandResponse.
 */
package vasp;

import java.io.Serializable;

/**
 * Command receive from Vas Manager
 */
public class Command implements Serializable {

    protected String cmdId;
    protected String[] args;

    public Command() {
    }

    public Command(String command, String[] args) {
        this.cmdId = command;
        this.args = args;
    }

    /**
     * get command name
     * @return 
     */
    public String getIndentify() {
        return cmdId;
    }

    public void setIndentify(String command) {
        this.cmdId = command;
    }

    /**
     * get parameter
     * @return 
     */
    public String[] getArgs() {
        return args;
    }

    public void setArgs(String[] args) {
        this.args = args;
    }
}
