/*
 * Composite transport that loads the transport modules listed under the transport section of
 * module.conf in the config directory and passes lifecycle, configuration and routing calls on to
 * them. Those calls loop over modules while holding lock, so reload cannot replace the array
 * during such a loop. Outgoing messages go through enTx, which picks one module: first a module
 * that claims the message answers its own request, then a module whose isRegister accepts it. exec
 * handles console commands, either answering itself or forwarding to modules that are Commandable.
 */
package transport;

import java.io.File;

import org.apache.log4j.Logger;

import transport.message.Message;
import transport.message.ServiceMessage;

import utils.Queue;

import vasp.CommandRequest;
import vasp.CommandResponse;
import vasp.Commandable;
import vasp.Config;
import vasp.utils.CommandUtils;
import vasp.utils.ModuleLoader;

public class TransportImpl implements LoadableTransport, Commandable {

    /**
     * The iteration order of this array decides which module wins when several match in enTx or
     * exec.
     */
    protected TransportModule[] modules;
    protected Config config;
    protected String sysId;
    protected Queue rx;
    protected Logger logger;
    /**
     * Guards the modules array; ServerTransportImpl synchronizes on it too.
     */
    protected Object lock = new Object();

    public TransportImpl(Config config, Queue rx) {
        this(config, null, rx);
    }

    /**
     * Modules are loaded before config is stored: the argument is read here only for its
     * directory, then instance stores it and passes it to each module, and setReceiverQueue last
     * gives every loaded module the queue.
     */
    public TransportImpl(Config config, String sysId, Queue rx) {
        this.sysId = sysId;
        this.rx = rx;
        logger = Logger.getLogger(TransportImpl.class);
        String configFile = config.configDir + File.separator + "module.conf";
        ModuleLoader loader = new ModuleLoader();
        modules = loader.loadConfig(configFile, "transport", new TransportModule[0], TransportModule.class);
        instance(config);
        setReceiverQueue(rx);
    }

    public void instance(Config config) {
        this.config = config;
        synchronized (lock) {
            for (TransportModule module : modules) {
                module.transport.instance(config);
            }
        }
    }

    public void reload() {
        logger.info("load all transports");
        synchronized (lock) {
            // A null array is replaced by an empty one so the loader is never handed null.
            if (modules == null) {
                modules = new TransportModule[0];
            }
            String configFile = config.configDir + File.separator + "module.conf";
            logger.info("loading transport modules " + " in file: " + configFile);
            ModuleLoader loader = new ModuleLoader();
            modules = loader.loadConfig(configFile, "transport", modules, TransportModule.class);
        }
    }

    /**
     * True as soon as any module reports the message as registered to it; false when no modules
     * are loaded.
     */
    public boolean isRegister(ServiceMessage response) {
        synchronized (lock) {
            for (TransportModule module : modules) {
                if (module.transport.isRegister(response)) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean isRequestFrom(ServiceMessage response) {
        synchronized (lock) {
            for (TransportModule module : modules) {
                if (module.transport.isRequestFrom(response)) {
                    return true;
                }
            }
            return false;
        }
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
        synchronized (lock) {
            for (TransportModule module : modules) {
                module.transport.setSysId(sysId);
            }
        }
    }

    public void setReceiverQueue(Queue rx) {
        this.rx = rx;
        synchronized (lock) {
            for (TransportModule module : modules) {
                module.transport.setReceiverQueue(rx);
            }
        }
    }

    /**
     * Always true for the composite, whatever the state of its modules.
     */
    public boolean isRegisted() {
        return true;
    }

    public String getSysId() {
        return sysId;
    }

    /**
     * Returns the chosen module's enTx result, or 0 when the message is dropped.
     */
    public int enTx(Message message) {
        // Only a ServiceMessage carries the gateway and the routing fields that modules test;
        // anything else is dropped with 0.
        if (!(message instanceof ServiceMessage)) {
            logger.info("message type is not support, transport is dropt message now");
            return 0;
        }
        ServiceMessage svmessage = (ServiceMessage) message;
        String gatewayId = svmessage.getGateway();

        synchronized (lock) {
            // Pass one: when a gateway is set, the first module that says the message is a reply
            // to its own request gets it. Example: a gateway is set but no module matches, so
            // control falls through to pass two.
            if (gatewayId != null) {
                for (TransportModule module : modules) {
                    Transport target = module.transport;
                    if (target.isRequestFrom(svmessage)) {
                        return target.enTx(svmessage);
                    }
                }
            }
            logger.info("anonymous source module, routing by config file");
            // Pass two, also reached when the gateway is null: the first module whose isRegister
            // accepts the message wins.
            for (TransportModule module : modules) {
                Transport target = module.transport;
                if (target.isRegister(svmessage)) {
                    return target.enTx(svmessage);
                }
            }
            logger.info("routing is failure, message is now dropt");
            return 0;
        }
    }

    public void start() {
        logger.info("starting all transports");
        synchronized (lock) {
            for (TransportModule module : modules) {
                module.transport.start();
            }
        }
        logger.info("all transports are started");
    }

    public void stop() {
        logger.info("stop all transports");
        synchronized (lock) {
            for (TransportModule module : modules) {
                module.transport.stop();
            }
        }
        logger.info("all transports are stopped");
    }

    public void restart() {
        logger.info("restarting all transports");
        synchronized (lock) {
            for (TransportModule module : modules) {
                module.transport.restart();
            }
        }
    }

    public void destroy() {
        logger.info("destroy all transports");
        synchronized (lock) {
            for (TransportModule module : modules) {
                module.destroy();
            }
        }
    }

    public String getId() {
        return "transport";
    }

    /**
     * "show vasps" returns debugString. "show vasp X" or "stop vasp X" (exactly two args) is
     * offered to each Commandable module in turn. Anything else gets "invalid command". Example:
     * show with args vasp, a, b has three args and so yields invalid command.
     */
    public CommandResponse exec(CommandRequest cmd) {
        String id = cmd.getIndentify();
        String[] args = cmd.getArgs();
        if ("show".equals(id) && args != null && args.length == 1 && "vasps".equals(args[0])) {
            return cmd.createResponse(debugString());
        }
        //command include vasp name
        if (("show".equals(id) || "stop".equals(id)) && args != null && args.length == 2 && "vasp".equals(args[0])) {
            //forward
            for (TransportModule module : modules) {
                if (module.transport instanceof Commandable) {
                    Commandable commandTransport = (Commandable) module.transport;
                    CommandResponse response = commandTransport.exec(cmd);
                    // A null response means the module did not handle that vasp name, so the next
                    // module is tried. If none answers, the caller gets "vasp name not found".
                    if (response != null) {
                        return response;
                    }
                }
            }
            return cmd.createResponse("vasp name not found");
        }

        return cmd.createResponse("invalid command");
    }

    /**
     * Writes a header of three 12-wide centered columns (id, sysid, type), then each module's own
     * debug line, or a placeholder when no modules are loaded.
     */
    public String debugString() {
        StringBuffer buf = new StringBuffer();
        buf.append(CommandUtils.format("id", CommandUtils.CENTER, 12));
        buf.append(CommandUtils.format("sysid", CommandUtils.CENTER, 12));
        buf.append(CommandUtils.format("type", CommandUtils.CENTER, 12));
        if (modules == null || modules.length == 0) {
            buf.append("no connected vasp");
        } else {
            for (TransportModule module : modules) {
                buf.append(module.transport.debugString());
            }
        }
        return buf.toString();
    }
}
