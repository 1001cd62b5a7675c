package vasp;

/**
 * Interface for execute command
 */
public interface Commandable {
    /**
     * Runs the request and returns the response built for it.
     */
    public CommandResponse exec(CommandRequest req);
}
