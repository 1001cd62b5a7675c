/*
 * Fans each ServiceMessage out to every logger listed in the msglog section of module.conf in the
 * config directory, in file order. instance, which the constructor also runs, loads the loggers
 * and hands each the config; reload re-reads the file, keeping and reloading loggers still listed;
 * destroy ends all of them. log, reload, destroy and the config step in instance hold lock while
 * walking the modules array.
 */
package vasp.messagelogger;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

import transport.message.ServiceMessage;

import vasp.Config;
import vasp.utils.ModuleLoader;

/**
 * Implement ServiceLogger support load at runtime
 */
public class ServiceLoggerImpl implements ServiceLogger {

    ServiceLoggerModule[] modules;
    Config config;
    Logger logger;
    Object lock = new Object();

    public ServiceLoggerImpl(Config config) {
        instance(config);
    }

    public void instance(Config config) {
        this.config = config;
        String configFile = config.configDir + File.separator + "module.conf";
        logger = Logger.getLogger(ServiceLoggerImpl.class);
        ModuleLoader loader = new ModuleLoader();
        // Starting from an empty array means nothing is reloaded or destroyed here, and a file
        // that can't be read yields an empty list.
        modules = loader.loadConfig(configFile, "msglog", new ServiceLoggerModule[0], ServiceLoggerModule.class);
        synchronized(lock) {
            for (ServiceLoggerModule module : modules) {
                module.servicelog.instance(config);
            }
        }
    }

    public void log(ServiceMessage message) {
        synchronized(lock) {
            for (ServiceLoggerModule module : modules) {
                module.servicelog.log(message);
            }
        }
    }

    public void reload() {
        synchronized(lock) {
            // Guards against modules never having been set, so Arrays.asList and loadConfig get an
            // array.
            if(modules == null)
                modules = new ServiceLoggerModule[0];
            String configFile = config.configDir + File.separator + "module.conf";
            ModuleLoader loader = new ModuleLoader();
            // Passing the current modules lets loadConfig reload the ones still listed and destroy
            // the ones that were dropped; the ones it newly loads get the config, as at start.
            List<ServiceLoggerModule> old = Arrays.asList(modules);
            modules = loader.loadConfig(configFile, "msglog", modules, ServiceLoggerModule.class);
            for (ServiceLoggerModule module : modules) {
                // contains compares by identity, so only newly created modules get the config.
                if (!old.contains(module)) module.servicelog.instance(config);
            }
        }
    }

    public void destroy() {
        logger.info("destroy all message log modules");
        synchronized(lock) {
            for (ServiceLoggerModule module : modules) {
                module.destroy();
            }
        }
    }
}
