/*
 * Builds and runs the platform around one shared receiver queue. Transports, the RMI listener and
 * the service listener all enqueue into it, and the launcher's own replies, faults and responses
 * go back into it too. A single thread takes each item from the queue. It filters and logs service
 * messages, then gives requests to the service listener and sends everything else out through the
 * transports. Operator commands come from a console reader, and a shutdown hook stops the modules.
 */
package vasp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import transport.ServerTransportImpl;
import transport.message.Request;
import transport.message.Response;
import transport.message.ServiceMessage;
import transport.rmi.RmiListener;
import transport.rmi.RmiLoader;
import transport.tcp.message.DeliverReport;
import transport.tcp.message.SubmitResponse;

import utils.BlockQueue;
import utils.Queue;

import vasp.filter.ServiceFilter;
import vasp.filter.ServiceFilterImpl;
import vasp.listener.DefaultServiceListener;
import vasp.listener.ServiceListener;
import vasp.listener.TcpServiceListener;
import vasp.messagelogger.ServiceLogger;
import vasp.messagelogger.ServiceLoggerImpl;
import vasp.utils.DatabaseLoader;
import vasp.utils.VaspUtils;

/**
 * Starts the platform: loads the settings and modules of a config dir, passes every message of
 * the receiver queue through the filters and loggers to the listener or the transports, and reads
 * operator commands from the console.
 */
public class VasLauncher {

    protected Config config;
    /**
     * Shared by every producer and by the one consumer thread started in start.
     */
    protected Queue rx = new BlockQueue();
    protected ServerTransportImpl transport;
    protected ServiceFilter filter;
    protected ServiceLogger msglog;
    protected RmiListener rmi;
    protected ServiceListener listener;
    protected Logger logger = Logger.getLogger(VasLauncher.class);

    public VasLauncher(Config config, ServiceListener listener) {
        this.config = config;
        this.listener = listener;
        // Created before any module starts, since modules such as the file logger write into it.
        new File(config.logDir).mkdirs();
        new DatabaseLoader().loadConfig(config);
        VaspUtils.loadConfig(config);
        transport = new ServerTransportImpl(config, rx, new GwAuthenticatorImpl(config));
        filter = new ServiceFilterImpl(config);
        msglog = new ServiceLoggerImpl(config);
        // Null is passed as there is no earlier RMI listener; the result may be null, which later
        // calls check.
        rmi = RmiLoader.loadConfig(config, null, rx);
        if (listener instanceof DefaultServiceListener) {
            ((DefaultServiceListener) listener).setTx(rx);
        }
    }

    public void start() {
        transport.start();
        if (rmi != null) {
            rmi.start();
        }
        // One non-daemon consumer handles messages in order, one at a time, and it keeps the JVM
        // alive after main returns.
        new Thread(new Runnable() {

            public void run() {
                while (true) {
                    try {
                        handle(rx.dequeue());
                    } catch (RuntimeException e) {
                        logger.error(e.getMessage(), e);
                    }
                }
            }
        }, "vasp_rx").start();
    }

    protected void handle(Object message) {
        // Submit responses and delivery reports skip the filter and message log; unless the
        // listener is a TcpServiceListener they are dropped.
        if (message instanceof SubmitResponse || message instanceof DeliverReport) {
            if (listener instanceof TcpServiceListener) {
                if (message instanceof SubmitResponse) {
                    ((TcpServiceListener) listener).server((SubmitResponse) message);
                } else {
                    ((TcpServiceListener) listener).server((DeliverReport) message);
                }
            }
            return;
        }
        if (!(message instanceof ServiceMessage)) {
            return;
        }
        ServiceMessage m = (ServiceMessage) message;
        String result = filter.filter(m);
        // A null result also fails this check: such a message is logged and dropped, with no fault
        // sent.
        if (!ServiceFilter.OK.equals(result)) {
            logger.info("filtered (" + result + "): " + m.debugString());
            if (m instanceof Request && result != null) {
                // The fault is queued rather than sent, so it goes through handle as a non-request
                // and out through the transports.
                rx.enqueue(((Request) m).createFault(result));
            }
            return;
        }
        msglog.log(m);
        if (m instanceof Request) {
            Request request = (Request) m;
            // An async listener answers later by itself; a sync one returns a response here, which
            // is queued for the same outbound path.
            if (listener.isAsyn()) {
                listener.serverAsyn(request);
            } else {
                Response response = listener.server(request);
                if (response != null) {
                    rx.enqueue(response);
                }
            }
        } else {
            // Non-request service messages, including responses queued above, leave through
            // whichever transport link takes them.
            transport.enTx(m);
        }
    }

    public void reload() {
        VaspUtils.loadConfig(config);
        transport.reload();
        filter.reload();
        msglog.reload();
        RmiListener old = rmi;
        // The current RMI listener is handed over, and only a newly created one is started below.
        rmi = RmiLoader.loadConfig(config, rmi, rx);
        if (old == null && rmi != null) {
            rmi.start();
        }
    }

    public void shutdown() {
        logger.info("shutting down");
        // Transports and RMI are stopped before anything is destroyed, so no new messages arrive
        // while modules shut down.
        transport.stop();
        if (rmi != null) {
            rmi.stop();
        }
        transport.destroy();
        filter.destroy();
        msglog.destroy();
        listener.destroy();
    }

    /**
     * Runs each non-blank line as a command until the input ends; reload is answered here, the
     * rest by the transports
     */
    public void console(BufferedReader in, PrintStream out) throws IOException {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.trim().length() == 0) {
                continue;
            }
            // Only "reload" is handled here; every other line goes to the transports' command
            // handling.
            if ("reload".equals(line.trim())) {
                reload();
                out.println("reloaded");
            } else {
                out.println(transport.exec(new CommandRequest("console", line)).getData());
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // Three arguments are needed: log dir, config dir, and the class name of the listener.
        if (args.length < 3) {
            System.err.println("usage: vasp.VasLauncher logDir configDir listenerClassName");
            System.exit(1);
        }
        Config config = new Config(args[0], args[1]);
        File log4j = new File(config.configDir, "log4j.properties");
        // log4j is configured before the launcher is built, so all later loggers use it; without
        // the file, log4j's default setup applies.
        if (log4j.exists()) {
            PropertyConfigurator.configure(log4j.getPath());
        }
        // The listener class needs a public no-arg constructor.
        ServiceListener listener = (ServiceListener) Class.forName(args[2]).getDeclaredConstructor().newInstance();
        final VasLauncher launcher = new VasLauncher(config, listener);
        // The hook stops the modules on JVM exit, including Ctrl-C.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {

            public void run() {
                launcher.shutdown();
            }
        }));
        launcher.start();
        // Blocks reading commands until stdin ends; the consumer thread then keeps the process
        // running.
        launcher.console(new BufferedReader(new InputStreamReader(System.in)), System.out);
    }
}
