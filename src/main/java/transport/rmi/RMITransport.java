package transport.rmi;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

import transport.message.Message;

/**
 * 
 * RMI Service interface
 * 
 */

public interface RMITransport extends Remote, Serializable {

    /**
     * Submit request from RMI client
     */
    public void process(String username, String password, Message response) throws RemoteException;
}
