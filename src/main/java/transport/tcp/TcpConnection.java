/*
 * Handles the messages read from one accepted gateway link. A BoundRequest is checked by the
 * authenticator and answered with its code. Only a successful bind marks the link bound to that
 * service id, which is what isRegister tests when routing outgoing messages. Incoming service
 * messages go to the shared receiver queue, and unbinding or a dropped link takes the link out of
 * its listener. The listener must set the queue and authenticator before the link starts reading.
 */
package transport.tcp;

import java.net.Socket;

import transport.message.ServiceMessage;
import transport.tcp.message.BoundRequest;
import transport.tcp.message.BoundResponse;
import transport.tcp.message.TcpMessage;
import transport.tcp.message.UnBoundRequest;

import utils.Queue;

import vasp.Config;
import vasp.GwAuthenticator;
import vasp.utils.CommandUtils;

/**
 * One gateway's link, accepted by a TcpListener. The gateway binds a service first; service
 * messages from a bound link go to the receiver queue.
 */
public class TcpConnection extends TcpTransport {

    protected TcpListener listener;
    protected GwAuthenticator authen;

    public TcpConnection(String id, Socket socket, TcpListener listener) {
        super(id, socket);
        this.listener = listener;
    }

    public void setAuthen(GwAuthenticator authen) {
        this.authen = authen;
    }

    public void setReceiverQueue(Queue rx) {
        this.rx = rx;
    }

    public void instance(Config config) {
    }

    protected void process(TcpMessage message) {
        if (message instanceof BoundRequest) {
            BoundRequest bound = (BoundRequest) message;
            // The link's id is passed so the authenticator can name this gateway in its log lines.
            int code = authen.authen(bound.getServiceId(), bound.getUsername(), bound.getPassword(), id);
            // A failed bind leaves registed and sysId as they were, yet the code is still sent
            // back below.
            if (code == TcpMessage.BOUND_SUCESS) {
                registed = true;
                sysId = bound.getServiceId();
            }
            logger.info(id + " bound " + bound.getServiceId() + ": " + code);
            sendTcpMessage(new BoundResponse(bound.getServiceId(), code));
        } else if (message instanceof UnBoundRequest) {
            // The link is stopped before the listener forgets it, so no further frames are
            // processed for an unlisted link.
            stop();
            listener.remove(this);
        } else if (message instanceof ServiceMessage) {
            // Service messages are queued whether or not this link has bound.
            rx.enqueue(message);
        }
    }

    /**
     * Runs when the link fails rather than when the gateway unbinds, so no stop is needed here,
     * only the flag reset and removal.
     */
    protected void onDisconnect(UnBoundRequest request) {
        registed = false;
        listener.remove(this);
    }

    public boolean isRegister(ServiceMessage message) {
        // Matching ignores case, so a link bound as "SMS" also takes messages for "sms".
        return registed && sysId != null && sysId.equalsIgnoreCase(message.getServiceId());
    }

    public String debugString() {
        // Three columns, each centered in 12 characters: link id, bound service id, and transport
        // name.
        return CommandUtils.format(id, CommandUtils.CENTER, 12) + CommandUtils.format(sysId, CommandUtils.CENTER, 12)
                + CommandUtils.format("tcp", CommandUtils.CENTER, 12);
    }
}
