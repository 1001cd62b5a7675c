/*
 * Keep-alive frame whose bytes are just its type byte.
 */
package transport.tcp.message;

public class HeartBeat extends TcpMessage {

	public HeartBeat() {
		super(HEARTBEAT, 1);
	}

	public byte[] toBytes() {
		return new byte[] { type };
	}

	@Override
	public String debugString() {
		return "HeartBeat";
	}
}
