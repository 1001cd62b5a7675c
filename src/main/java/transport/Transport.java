/*
 * Contract for a pluggable transport. It is started, stopped, restarted and destroyed, and it
 * takes a system id and a receiver queue. It sends outgoing messages through enTx, using the
 * isRegister and isRequestFrom predicates to decide which transport owns a message.
 */
package transport;

import java.io.Serializable;

import transport.message.Message;
import transport.message.ServiceMessage;

import utils.Queue;

import vasp.Module;

public interface Transport extends Serializable, Module {

    public boolean isRegisted();

    public String getSysId();

    public String getId();

    public int enTx(Message message);

    public void start();

    public void stop();

    public void restart();

    public void destroy();

    // phuong thuc dinh tuyen goi tin
    public boolean isRegister(ServiceMessage response);

    public boolean isRequestFrom(ServiceMessage response);

    public void setReceiverQueue(Queue rx);

    public void setSysId(String systemId);

    public String debugString();
}
