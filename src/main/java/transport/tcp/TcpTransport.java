/*
 * Runs one TCP link over a given socket. connect wraps the socket's streams, and start then starts
 * the TcpReceiver built around this transport; incoming messages are handled in onReceiverMessage
 * and onReceiverHeartBeat. Sends go through sendTcpMessage, which serialises with StreamUtils onto
 * the shared out stream. Two things close the link and tell the subclass through onDisconnect: too
 * many unanswered heartbeats, counted in sendHeartBeat and cleared on each one received, and any
 * failed write. Service messages reach process only once registed is set.
 */
package transport.tcp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Logger;

import transport.Transport;
import transport.message.Message;
import transport.message.Request;
import transport.message.Response;
import transport.message.ServiceMessage;
import transport.tcp.message.HeartBeat;
import transport.tcp.message.TcpMessage;
import transport.tcp.message.UnBoundRequest;

import utils.BlockQueue;
import utils.Queue;

public abstract class TcpTransport implements Transport {

	/**
	 * Set only by connect once both streams exist, and cleared by disconnect; sendTcpMessage won't
	 * write while it is false.
	 */
	protected boolean connected;
	protected boolean registed;
	protected String id;
	protected String sysId;
	protected Socket socket;
	protected DataOutputStream out;
	protected DataInputStream in;
	protected TcpReceiver receiver;

	protected Queue rx;

	private static int MAX_HEARTBEAT = 10;
	private int heartBeatCount;
	private long lastSentHeartBeatTime;

	protected Logger logger;

	public TcpTransport(String id, Socket socket) {
		this(id, null, socket);
	}

	public TcpTransport(String id, String sysId, Socket socket) {
		this.id = id;
		this.sysId = sysId;
		this.socket = socket;
		logger = Logger.getLogger(TcpTransport.class);
		rx = new BlockQueue();
		// The receiver is handed this transport, and its thread is named after the id, e.g. id gw1
		// gives gw1_receiver.
		receiver = new TcpReceiver(this);
		receiver.setThreadName(id + "_receiver");
	}

	public boolean isConnected() {
		return this.connected;
	}

	protected void connect() {
		if (isConnected()) {
			return;
		}

		// After disconnect socket is null, so a later connect, as in restart, returns here unless
		// a new socket was assigned first.
		if (socket == null) {
			return;
		}

		try {
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}

		// A failure opening either stream is only logged, and connected stays false.
		if (in == null || out == null) {
			return;
		}
		connected = true;
	}

	protected void disconnect() {
		if (!isConnected()) {
			return;
		}

		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}

		// Closing the socket also closes its streams; in and out still point at them, but they are
		// not written while connected is false.
		socket = null;
		connected = false;
	}

	public void start() {
		logger.info("starting " + getId() + " ...");

		connect();

		this.receiver.start();

		logger.info(getId() + " is started");
	}

	public void stop() {
		logger.info("stopping " + getId() + " ...");
		receiver.stop();
		disconnect();
		logger.info(getId() + " is stopped");
	}

	public void restart() {
		this.disconnect();
		this.connect();
		this.receiver.restart();
	}

	public void destroy() {
		this.receiver.destroy();
		this.stop();
	}

	protected abstract void onDisconnect(UnBoundRequest request);

	protected abstract void process(TcpMessage message);

	/**
	 * Requests and responses get this transport's id as gateway, the value isRequestFrom later
	 * compares; other messages are only logged.
	 */
	protected void onReceiverMessage(TcpMessage message) {
		if (message instanceof Request || message instanceof Response) {
			((ServiceMessage) message).setGateway(this.getId());
		} else {
			this.logger.info(message.debugString());
		}

		if (message instanceof ServiceMessage) {
			if (!this.isRegisted()) {
				this.logger.info(message.debugString());
				this.logger.info("transport is not registed, message is dropt now");
				return;
			}
		}

		process(message);

	}

	/**
	 * Sends at most one heartbeat per 2000 ms. lastSentHeartBeatTime starts at 0, so the first
	 * call sends at once.
	 */
	protected void checkHeartBeat() {
		if (System.currentTimeMillis() - lastSentHeartBeatTime > 2000) {
			this.sendHeartBeat();
		}
	}

	protected void onReceiverHeartBeat(HeartBeat heartbeat) {
		this.logger.debug(heartbeat.debugString());
		heartBeatCount = 0;
	}

	public void setHeatBeatDump(boolean isDump) {
		String s = "HeartBeat for " + this.getSysId() + " now is ";
		if (isDump) {
			s += "enable";
		} else {
			s += "disable";
		}

		this.logger.info(s);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/*
	 * Transport interface
	 */
	@Override
	public int enTx(Message msg) {
		if (msg instanceof TcpMessage) {
			return sendTcpMessage((TcpMessage) msg);
		} else {
			return 0;
		}
	}

	private void sendHeartBeat() {
		heartBeatCount++;
		lastSentHeartBeatTime = System.currentTimeMillis();
		// The count rises on each attempt and only onReceiverHeartBeat resets it. With
		// MAX_HEARTBEAT = 10, nine heartbeats go out and the tenth attempt disconnects, about 20 s
		// of silence at the 2 s pace.
		if (heartBeatCount >= MAX_HEARTBEAT) {
			heartBeatCount = 0;
			// do disconnect
			// Here the link is closed before onDisconnect is told. The write-failure path below
			// does it in the opposite order.
			this.disconnect();
			onDisconnect(new UnBoundRequest(id));
		} else {
			sendTcpMessage(new HeartBeat());
		}
	}

	public int sendTcpMessage(TcpMessage message) {
		if (message instanceof HeartBeat) {
			logger.debug(message.debugString());
		}
		// Returns 0 here, the same value as a successful write; only a failed write returns 1.
		if (!this.isConnected()) {
			logger.warn("transport is not conneected, message couldn't not sent");
			return 0;
		}

		try {
			byte[] bytes = StreamUtils.createMessageStream(message);
			out.write(bytes);
			out.flush();
		} catch (Exception e) {
			// Any failure while encoding or writing counts as a lost link: the subclass is told
			// first, then the socket is closed.
			this.onDisconnect(new UnBoundRequest(id));
			this.disconnect();
			return 1;
		}
		return 0;
	}

	public String getSysId() {
		return sysId;
	}

	public boolean isRegisted() {
		return registed;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	/**
	 * True when the message carries this transport's id as gateway, as onReceiverMessage stamps on
	 * incoming requests and responses.
	 */
	public boolean isRequestFrom(ServiceMessage response) {
		return this.id.equals(response.getGateway());
	}
}
