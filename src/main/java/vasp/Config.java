package vasp;

/**
 * Config for VasLauncher
 */
public class Config {
    
    /**
     * directory for log
     */
    public String logDir;
    /**
     * directory for config
     */
    public String configDir;

    /**
     * Both directories are kept as given; callers append file names using File.separator.
     */
    public Config(String logDir, String configDir) {
        this.logDir = logDir;
        this.configDir = configDir;
    }

}
