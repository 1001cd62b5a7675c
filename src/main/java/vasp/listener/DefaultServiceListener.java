/*
 * Gives TcpServiceListener a base with default behavior: both request handlers throw
 * UnsupportedOperationException, the listener reports itself synchronous, the TCP callbacks and
 * destroy do nothing, and responses are sent by enqueueing them on the tx queue.
 */
package vasp.listener;

import transport.message.Request;
import transport.message.Response;
import transport.tcp.message.DeliverReport;
import transport.tcp.message.SubmitResponse;

import utils.Queue;

/**
 * Adapter implement class ServiceListener
 */
public class DefaultServiceListener implements TcpServiceListener {
    
    protected Queue tx;
    
    public Response server(Request request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void serverAsyn(Request request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isAsyn() {
        return false;
    }

    public void server(SubmitResponse response) {
    }

    public void server(DeliverReport response) {
    }

    public Queue getTx() {
        return tx;
    }

    public void setTx(Queue tx) {
        this.tx = tx;
    }

    public void sendResponse(Response data) {
        // setTx must be called first; while tx is null this throws NullPointerException.
        tx.enqueue(data);
    }

    public void destroy() {
    }
}
