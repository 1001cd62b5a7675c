/*
 * Unbind request holding one id: a type byte followed by a 10-byte id string, 11 bytes in all,
 * which toBytes writes in the same order the byte-array constructor reads it.
 */
package transport.tcp.message;

import transport.tcp.ByteBuffer;

public class UnBoundRequest extends TcpMessage {
	protected String id;

	public UnBoundRequest(String id) {
		super(TcpMessage.REQ_UNBOUND, 11);
		this.id = id;
	}

	public UnBoundRequest(byte[] data) throws Exception {
		super(TcpMessage.REQ_UNBOUND, 11);

		ByteBuffer buf = new ByteBuffer(data);

		type = buf.removeByte();

		id = buf.removeCString(10);
	}

	@Override
	public byte[] toBytes() throws Exception {
		ByteBuffer buf = new ByteBuffer();
		buf.appendByte(this.type);
		buf.appendCString(id, 10);
		return buf.getBuffer();
	}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

	public String debugString() {
		return "UnBoundRequest (Id=" + id + ")";
	}
}
