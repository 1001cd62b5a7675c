/*
 * Reads the frames of one transport's socket on a daemon thread. It dispatches heartbeats and
 * other messages to the transport and calls checkHeartBeat before each read. stop only clears the
 * thread field, and the loop ends at its next check because a one-second socket timeout wakes each
 * blocked read.
 */
package transport.tcp;

import java.net.SocketTimeoutException;

import transport.tcp.message.HeartBeat;
import transport.tcp.message.TcpMessage;
import transport.tcp.message.UnBoundRequest;

/**
 * Reads the frames of one TCP link on its own thread and hands them to the transport; checks the
 * link's heartbeat at least once a second.
 */
public class TcpReceiver implements Runnable {

    protected TcpTransport transport;
    protected String threadName;
    /**
     * Volatile, so the running thread sees stop's null without holding the lock.
     */
    protected volatile Thread thread;

    public TcpReceiver(TcpTransport transport) {
        this.transport = transport;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public synchronized void start() {
        // Each start makes a fresh thread; a previous one exits when it sees the field no longer
        // holds it.
        thread = new Thread(this, threadName);
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        thread = null;
    }

    public void restart() {
        stop();
        start();
    }

    public void destroy() {
        stop();
    }

    public void run() {
        Thread current = Thread.currentThread();
        try {
            // Without this timeout a quiet link would block the read forever, and neither the
            // heartbeat check nor a stop would run.
            transport.socket.setSoTimeout(1000);
            while (thread == current && transport.isConnected()) {
                transport.checkHeartBeat();
                TcpMessage message;
                try {
                    message = StreamUtils.readMessage(transport.in);
                } catch (SocketTimeoutException e) {
                    // A timeout only means no frame arrived this second; the loop goes back to
                    // check the heartbeat and stop flag.
                    continue;
                }
                if (message instanceof HeartBeat) {
                    transport.onReceiverHeartBeat((HeartBeat) message);
                } else if (message != null) {
                    transport.onReceiverMessage(message);
                }
            }
        } catch (Exception e) {
            // Only a receiver that is still current, on a link still connected, reports the
            // failure. A stopped receiver or a link disconnected elsewhere exits without
            // disconnecting twice.
            if (thread == current && transport.isConnected()) {
                transport.logger.info(transport.getId() + " link is closed: " + e);
                transport.onDisconnect(new UnBoundRequest(transport.getId()));
                transport.disconnect();
            }
        }
    }
}
