/*
 * Bind request carrying a service id, a user name and a password, built either from values or from
 * received bytes, and turned back into bytes by toBytes.
 */
package transport.tcp.message;

import transport.tcp.ByteBuffer;

public class BoundRequest extends TcpMessage {

	protected String serviceId;
	protected String username;
	protected String password;

	public BoundRequest(String serviceId, String username, String password) {
		// 31 is one type byte plus three 10-wide fields, matching toBytes.
		super(REQ_BOUND, 31);
		this.serviceId = serviceId;
		this.username = username;
		this.password = password;
	}

	public BoundRequest(byte[] bytes) throws Exception {
		super(REQ_BOUND, 31);
		ByteBuffer buf = new ByteBuffer(bytes);
		
		// Fields are read in the same order and widths that toBytes writes them, so a change on
		// one side needs the same change on the other.
		type = buf.removeByte();
		serviceId = buf.removeCString(10);
		username = buf.removeCString(10);
		password = buf.removeCString(10);
	}

	@Override
	public byte[] toBytes() throws Exception {
		ByteBuffer buf = new ByteBuffer();
		buf.appendByte(type);
		buf.appendCString(serviceId, 10);
		buf.appendCString(username, 10);
		buf.appendCString(password, 10);

		return buf.getBuffer();
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String debugString() {
		// the password is masked, this text goes to the log
		return "BoundRequest (ServiceId=" + serviceId + ", Username="
				+ username + ", Password=******)";
	}
}
