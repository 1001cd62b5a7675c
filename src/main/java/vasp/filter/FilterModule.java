/*
 * Wraps one ServiceFilter loaded from a jar: instance stores the jar and class and creates the
 * filter, and reload, destroy and instance(Config) pass through to it only once it exists.
 */
package vasp.filter;

import java.io.IOException;

import vasp.Config;
import vasp.LoadableModule;

/**
 * Module承载ServiceFilter
 */
public class FilterModule extends LoadableModule {
    

    public ServiceFilter filter;
    
    @Override
    public void instance(String jar, String clss) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        super.instance(jar, clss);
        // If loadClass throws, filter stays null and the exception reaches the caller.
        filter = (ServiceFilter) loadClass();
    }

    @Override
    public void reload() {
        if(filter != null) {
            filter.reload();
        }
    }

    @Override
    public void destroy() {
        if(filter != null) {
            filter.destroy();
        }
    }

    public void instance(Config config) {
        if(filter != null) {
            filter.instance(config);
        }
    }
}
