/*
 * Accepts gateway sockets on a configured port and keeps one TcpConnection per socket in a shared
 * list. Each accepted connection gets the current receiver queue and authenticator, and those
 * setters also update every open link. Outgoing messages are routed to a link that sent the
 * request they answer, otherwise to a link bound to their service. Every loop over links runs on a
 * snapshot array, so links can be removed while the loop runs. instance must run before start,
 * since it loads the port.
 */
package transport.tcp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.apache.log4j.Logger;

import transport.Listener;
import transport.ServerTransport;
import transport.message.Message;
import transport.message.ServiceMessage;

import utils.Queue;

import vasp.CommandRequest;
import vasp.CommandResponse;
import vasp.Commandable;
import vasp.Config;
import vasp.GwAuthenticator;
import vasp.utils.ConfigLoader;
import vasp.utils.VaspUtils;

/**
 * Transport module that listens on the port of tcp-listener.conf; each accepted socket becomes a
 * TcpConnection.
 */
public class TcpListener implements Listener, ServerTransport, Commandable {

    protected Config config;
    protected int port;
    protected String sysId;
    protected Queue rx;
    protected GwAuthenticator authen;
    protected ServerSocket server;
    protected Vector<TcpConnection> connections = new Vector<TcpConnection>();
    /**
     * Counter behind link ids; it only grows, so the ids tcp1, tcp2 and so on are not reused after
     * a link closes.
     */
    protected int lastId;
    protected Logger logger = Logger.getLogger(TcpListener.class);

    public void instance(Config config) {
        this.config = config;
        port = readPort();
    }

    /**
     * Each line starting with "port" replaces the value, so the last such line wins. When the file
     * is missing, the current port is returned.
     */
    protected int readPort() {
        String configFile = config.configDir + File.separator + "tcp-listener.conf";
        int value = port;
        try (BufferedReader reader = new BufferedReader(new FileReader(configFile))) {
            for (String line = ConfigLoader.read(reader); line != null; line = ConfigLoader.read(reader)) {
                if (line.startsWith("port")) {
                    // The current value is passed as the fallback for text that does not parse as
                    // an int.
                    value = VaspUtils.getInt(ConfigLoader.getValue(line, "="), value);
                }
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
        return value;
    }

    public synchronized void start() {
        try {
            server = new ServerSocket(port);
        } catch (IOException e) {
            logger.error("can not listen on port " + port + ": " + e.getMessage(), e);
            // With no socket, no accept thread starts; the listener stays idle until a later start
            // or reload.
            return;
        }
        logger.info("tcp listener is listening on port " + port);
        // The thread keeps its own socket reference, so once reload swaps server, closing the old
        // socket ends only the old accept loop.
        final ServerSocket listening = server;
        Thread thread = new Thread(new Runnable() {

            public void run() {
                accept(listening);
            }
        }, "tcp_listener_" + port);
        // Daemon, so the accept thread alone does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    protected void accept(ServerSocket listening) {
        // The loop ends when closeServer closes this socket, which also makes the blocked accept
        // throw.
        while (!listening.isClosed()) {
            try {
                Socket socket = listening.accept();
                TcpConnection connection;
                // Shares the lock of setReceiverQueue and setAuthen, so a new link gets either the
                // old or the new values and is in the list before those setters loop over it.
                synchronized (this) {
                    connection = new TcpConnection("tcp" + (++lastId), socket, this);
                    connection.setReceiverQueue(rx);
                    connection.setAuthen(authen);
                    connections.add(connection);
                }
                logger.info(connection.getId() + " connected from " + socket.getRemoteSocketAddress());
                // Started only after it has its queue and authenticator, because its first frame
                // may be a bind.
                connection.start();
            } catch (IOException e) {
                // An exception caused by closing the socket is expected and not logged.
                if (!listening.isClosed()) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }

    protected synchronized void closeServer() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
            // Cleared so that a second stop or reload does nothing.
            server = null;
        }
    }

    public void stop() {
        // The server is closed first, so no new link is accepted while the open links are stopped.
        closeServer();
        for (TcpConnection connection : links()) {
            connection.stop();
            remove(connection);
        }
    }

    public void restart() {
        stop();
        start();
    }

    public void destroy() {
        stop();
    }

    /**
     * The socket is reopened only when the port changed; open links are kept either way.
     */
    public void reload() {
        int old = port;
        port = readPort();
        if (port != old) {
            logger.info("tcp listener moves from port " + old + " to " + port);
            closeServer();
            start();
        }
    }

    void remove(TcpConnection connection) {
        connections.remove(connection);
    }

    protected TcpConnection[] links() {
        // Snapshot copy: callers can stop and remove links while looping, and links added or
        // removed meanwhile do not disturb the loop.
        return connections.toArray(new TcpConnection[0]);
    }

    public boolean isRegisted() {
        return true;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getId() {
        return "tcp";
    }

    /**
     * A reply goes back over the link its request came from, and only then to any link bound to
     * the service. The result is 0 when no link takes the message.
     */
    public int enTx(Message message) {
        ServiceMessage svmessage = (ServiceMessage) message;
        for (TcpConnection connection : links()) {
            // Casting first assumes only ServiceMessage values reach this method; any other type
            // throws ClassCastException.
            if (connection.isRequestFrom(svmessage)) {
                return connection.enTx(message);
            }
        }
        for (TcpConnection connection : links()) {
            if (connection.isRegister(svmessage)) {
                return connection.enTx(message);
            }
        }
        return 0;
    }

    public boolean isRegister(ServiceMessage message) {
        for (TcpConnection connection : links()) {
            if (connection.isRegister(message)) {
                return true;
            }
        }
        return false;
    }

    public boolean isRequestFrom(ServiceMessage message) {
        for (TcpConnection connection : links()) {
            if (connection.isRequestFrom(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Later links get the new queue in accept, and existing ones are updated here.
     */
    public synchronized void setReceiverQueue(Queue rx) {
        this.rx = rx;
        for (TcpConnection connection : links()) {
            connection.setReceiverQueue(rx);
        }
    }

    public synchronized void setAuthen(GwAuthenticator authen) {
        this.authen = authen;
        for (TcpConnection connection : links()) {
            connection.setAuthen(authen);
        }
    }

    public String debugString() {
        StringBuffer buf = new StringBuffer();
        for (TcpConnection connection : links()) {
            buf.append("\n");
            buf.append(connection.debugString());
        }
        return buf.toString();
    }

    /**
     * show vasp NAME and stop vasp NAME, NAME being a link's id or sysId; null for another name
     */
    public CommandResponse exec(CommandRequest cmd) {
        // args[1] must exist; the command's name is compared with each link's id and bound service
        // id.
        String name = cmd.getArgs()[1];
        for (TcpConnection connection : links()) {
            if (name.equals(connection.getId()) || name.equals(connection.getSysId())) {
                // Any identify other than "stop" shows the first matching link.
                if ("stop".equals(cmd.getIndentify())) {
                    connection.stop();
                    remove(connection);
                    return cmd.createResponse(name + " stopped");
                }
                return cmd.createResponse(connection.debugString());
            }
        }
        return null;
    }
}
