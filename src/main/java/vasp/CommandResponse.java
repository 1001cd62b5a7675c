package vasp;

import java.io.Serializable;

/**
 * Response of a command, sent back to Vas Manager
 */
public class CommandResponse implements Serializable {

    protected String id;
    protected String data;

    public CommandResponse(String id, String data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getData() {
        return data;
    }
}
