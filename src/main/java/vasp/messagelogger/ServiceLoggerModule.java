/*
 * Wraps one ServiceLogger loaded from a jar: instance stores the jar and class and creates the
 * logger, and reload and destroy pass through only once it exists.
 */
package vasp.messagelogger;

import java.io.IOException;

import vasp.LoadableModule;

/**
 * Module承载ServiceLogger
 */
public class ServiceLoggerModule extends LoadableModule {

    public ServiceLogger servicelog;

    @Override
    public void instance(String jar, String clss) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        super.instance(jar, clss);
        // Stays null if loadClass throws.
        servicelog = (ServiceLogger) loadClass();
    }

    @Override
    public void reload() {
        if(servicelog != null) {
            servicelog.reload();
        }
    }

    @Override
    public void destroy() {
        if(servicelog != null) {
            servicelog.destroy();
        }
    }
}
