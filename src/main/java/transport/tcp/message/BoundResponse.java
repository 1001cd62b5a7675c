/*
 * Reply to a bind request, holding the service id and an integer result; the byte constructor
 * parses the same layout that toBytes writes.
 */
package transport.tcp.message;

import transport.tcp.ByteBuffer;

public class BoundResponse extends TcpMessage {

	protected String serviceId;
	protected int retn;

	public BoundResponse(String serviceId, int retn) {
		super(RES_BOUND, 15);
		this.serviceId = serviceId;
		this.retn = retn;
	}

	public BoundResponse(byte[] bytes) throws Exception {
		super(RES_BOUND, 15);
		ByteBuffer buf = new ByteBuffer(bytes);
		
		type = buf.removeByte();
		serviceId = buf.removeCString(10);
		// The result follows the 10-wide service id, in the order toBytes writes it.
		retn = buf.removeInt();
	}

	@Override
	public byte[] toBytes() throws Exception {
		ByteBuffer buf = new ByteBuffer();
		buf.appendByte(type);
		buf.appendCString(serviceId, 10);
		buf.appendInt(retn);

		return buf.getBuffer();
	}

	public int getRetn() {
		return retn;
	}

	public void setRetn(int retn) {
		this.retn = retn;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String debugString() {
		return "BoundResponse (ServiceId=" + serviceId + ", Return=" + retn
				+ ")";
	}
}
