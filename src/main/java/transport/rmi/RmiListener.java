/*
 * Exposes itself as an RMI remote object under a configured URL. It accepts Response messages from
 * clients that present the configured username and password, stamps them with gateway rmi and
 * enqueues them on the receiver queue. start runs export on a background thread, which exports
 * this object, creates a registry on the URL's port and binds the name. stop unbinds the name and
 * unexports both the object and the registry, so it relies on the registry that export assigned.
 * reload restarts the listener only when the URL or the credentials change.
 */
package transport.rmi;

import java.net.MalformedURLException;
import java.rmi.AlreadyBoundException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Logger;

import transport.message.Message;
import transport.message.Response;

import utils.Protocol;
import utils.Queue;

public class RmiListener implements RMITransport {

    protected Protocol protocol;
    protected Queue rx;
    /**
     * The object that is exported and bound; it is this listener itself.
     */
    protected RMITransport gateRx = this;
    protected Registry registry;
    protected String username;
    protected String password;
    protected Logger logger;

    public RmiListener(String url, String username, String password, Queue rx) {
        this.rx = rx;
        logger = Logger.getLogger(RmiListener.class);
        this.username = username;
        this.password = password;
        protocol = new Protocol(url);
    }

    /**
     * Enqueue a response submitted by an authenticated RMI client
     * 
     * @param message
     */
    public void process(String user, String pass, Message message) {
        // Anything other than a Response, or a wrong username or password, is ignored with no
        // error and no reply.
        if ((message instanceof Response) && username.equals(user) && password.equals(pass)) {
            Response response = (Response) message;
            response.setGateway("rmi");
            rx.enqueue(response);
        }
    }

    /**
     * Rebinds the name to this object without re-exporting it or recreating the registry.
     */
    public void restart() {
        try {
            String url = protocol.getUrl();
            logger.info("rebind: " + url);
            Naming.rebind(url, gateRx);
        } catch (RemoteException e) {
            logger.error(e.getMessage(), e);
        } catch (MalformedURLException e) {
            logger.error(e.getMessage(), e);
        }
    }

    public void stop() {
        try {
            String url = protocol.getUrl();
            logger.info("unbind: " + url);
            Naming.unbind(url);
            UnicastRemoteObject.unexportObject(gateRx, true);
            UnicastRemoteObject.unexportObject(registry, true);
        } catch (RemoteException e) {
            logger.error(e.getMessage(), e);
        } catch (NotBoundException e) {
            logger.error(e.getMessage(), e);
        } catch (MalformedURLException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Returns before the server is up; failures in export are only logged on that thread.
     */
    public void start() {
        // Start new thread to start rmi listener
        Runnable task = new Runnable() {

            public void run() {
                export();
            }
        };
        Thread thread = new Thread(task);
        thread.start();
    }

    protected void export() {
        try {
            logger.info("start rmi server");

            // export rmi object and create stub
            UnicastRemoteObject.exportObject(gateRx, 0);

            // init RMI registry
            String url = protocol.getUrl();
            int port = protocol.getPort();
            registry = LocateRegistry.createRegistry(port);

            // store Obj to naming registry
            logger.info("bind: " + url);
            Naming.bind(url, gateRx);
            logger.info("start rmi complete");
            logger.info("rmi server listening on port:" + port);
        } catch (RemoteException e) {
            logger.error(e.getMessage(), e);
        } catch (AlreadyBoundException e) {
            logger.error(e.getMessage(), e);
        } catch (MalformedURLException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Example: the URL and username are the same but the password differs, so the listener stops,
     * takes the new values and starts again. Identical values leave it running.
     */
    public void reload(String url, String username, String password) {
        if (!protocol.getUrl().equals(url) || !this.username.equals(username) || !this.password.equals(password)) {
            stop();
            protocol.setUrl(url);
            this.username = username;
            this.password = password;
            start();
        }
    }
}
