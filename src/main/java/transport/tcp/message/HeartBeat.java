package transport.tcp.message;

public class HeartBeat extends TcpMessage {

	public HeartBeat() {
		super(7, 1);
	}

	public byte[] toBytes() {
		// The body is only the type byte. Heartbeats carry no fields.
		return new byte[] { type };
	}

	@Override
	public String debugString() {
		return "HeartBeat";
	}
}
