package vasp;

/**
 * Module support load at runtime
 */
public interface Module {
    /**
     * Receives the launcher config once the module is loaded.
     */
    public void instance(Config config);
}
