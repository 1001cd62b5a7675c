package vasp.messagelogger;

import transport.message.ServiceMessage;

import vasp.Module;

/**
 * Log a ServiceMessage
 */
public interface ServiceLogger extends Module{

    /**
     * Log message
     * @param message 
     */
    public void log(ServiceMessage message);
    /**
     * In ServiceLoggerImpl, reload re-reads module.conf and destroy ends every loaded module.
     */
    public void reload();
    public void destroy();
}
