package vasp.filter;

import transport.message.ServiceMessage;

import vasp.Config;

/**
 * Filter for ServiceMessage
 */
public interface ServiceFilter {
    /**
     * A message passes only when filter returns exactly this string; any other value, including
     * null, rejects it.
     */
    public static final String OK = "Ok";
    
    void instance(Config config);
    /**
     * Check message
     * @param message
     * @return "Ok" if true, error code if false
     */
    public String filter(ServiceMessage message);
    /**
     * Reload
     */
    public void reload();
    /**
     * End Vas
     */
    public void destroy();
}
