package vasp;

import vasp.utils.VaspUtils;

/**
 * Command sent to Vas Manager
 */
public class CommandRequest extends Command {

    protected String id;

    public CommandRequest(String systemid, String cmdLine) {
        this.id = systemid;
        // Parsing is left to VaspUtils.getCommand; only the parsed name and arguments are kept.
        Command cmd = VaspUtils.getCommand(cmdLine, -1);
        cmdId = cmd.cmdId;
        args = cmd.args;
    }

    public CommandRequest(String systemid, String command, String[] args) {
        super(command, args);
        this.id = systemid;
    }

    /**
     * client request id
     * @return 
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Create response for command request
     * @param data message reply
     * @return 
     */
    public CommandResponse createResponse(String data) {
        // The response reuses this request's id.
        return new CommandResponse(id, data);
    }
}
