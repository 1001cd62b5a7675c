/*
 * Chains the ServiceFilters listed in the filter section of module.conf in the config directory,
 * running them in file order and returning the first result that isn't Ok. The constructor loads
 * the modules and gives each the config; reload re-reads the file, and destroy ends every module.
 * filter, reload, destroy and instance hold lock while using the modules array.
 */
package vasp.filter;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

import transport.message.ServiceMessage;

import vasp.Config;
import vasp.utils.ModuleLoader;

/**
 * Implement ServiceFilter
 */
public class ServiceFilterImpl implements ServiceFilter {

    FilterModule[] modules;
    Config config;
    Logger logger = Logger.getLogger(ServiceFilterImpl.class);
    Object lock = new Object();

    public ServiceFilterImpl(Config config) {
        this.config = config;
        String configFile = config.configDir + File.separator + "module.conf";
        ModuleLoader loader = new ModuleLoader();
        modules = loader.loadConfig(configFile,"filter",new FilterModule[0],FilterModule.class);
        instance(config);
    }

    public String filter(ServiceMessage message) {
        synchronized(lock) {
            for (FilterModule filter : modules) {
                String s = filter.filter.filter(message);
                // A null result also stops the chain and is returned, and later filters are not
                // called; for example, results Ok then E1 give E1, and a third filter never runs.
                if (s == null || !s.equals(ServiceFilter.OK)) {
                    return s;
                }
            }
            // Reached when every filter said Ok, or when there are no modules.
            return ServiceFilter.OK;
        }
    }

    public void reload() {
        synchronized (lock) {
            String configFile = config.configDir + File.separator + "module.conf";
            ModuleLoader loader = new ModuleLoader();
            // Passing the current modules lets loadConfig reload the ones still listed and destroy
            // the ones that were dropped; the ones it newly loads get the config, as at start.
            List<FilterModule> old = Arrays.asList(modules);
            modules = loader.loadConfig(configFile, "filter", modules, FilterModule.class);
            for (FilterModule filter : modules) {
                // contains compares by identity, so only module objects newly created by
                // loadConfig are given the config.
                if (!old.contains(filter)) filter.instance(config);
            }
        }
    }

    public void destroy() {
        logger.info("destroy all service filter modules");
        synchronized(lock) {
            for (FilterModule module : modules) {
                module.destroy();
            }
        }
    }

    public void instance(Config config) {
        synchronized(lock) {
            for (FilterModule filter : modules) {
                filter.instance(config);
            }
        }
    }
}
