/*
 * Carries the acknowledgement of a submitted service call: a type byte, six fixed-width identifier
 * strings and one status int. One constructor builds it from fields for sending, and the other
 * decodes received bytes in the order toBytes writes them. Both copy the values into an attribute
 * table that is read through get and attributes. The session id is not part of the wire layout, so
 * it exists only in memory and, after decoding, stays null and absent from the attributes.
 */
package transport.tcp.message;

import java.util.Hashtable;

import transport.message.ServiceMessage;
import transport.tcp.ByteBuffer;

/**
 * 服务调用响应
 */
public class SubmitResponse extends TcpMessage implements ServiceMessage {

	protected String messageId;
	protected String sessionId;
	protected String supplyId;
	protected String gatewayId;
	protected String serviceId;
	protected String sender;
	protected String receiver;

	// 请求处理结果
	private int status;
	
	/**
	 * Filled only by the constructors and by put or set; the field setters leave it unchanged, so
	 * it can fall behind the fields.
	 */
	protected Hashtable<String, Object> attrs;

	public SubmitResponse(String supplyId, String gatewayId, String msgId, String sessionId,
			String serviceId, String sender, String receiver, int status) {
		// 113 is the fixed size: one type byte, 108 bytes of strings (30+30+10+10+14+14) and 4
		// bytes for the status int.
		super(TcpMessage.SBM_RESPONSE, 113);
		this.supplyId = supplyId;
		this.gatewayId = gatewayId;
		this.messageId = msgId;
		this.sessionId = sessionId;
		this.serviceId = serviceId;
		this.sender = sender;
		this.receiver = receiver;
		this.status = status;
		
		// 设置外部属性
		attrs = new Hashtable<String, Object>();
		this.put("Name", "SubmitResponse");
		this.put("MessageId", messageId);
		this.put("SessionId", sessionId);
		this.put("ServiceId", serviceId);
		this.put("Sender", sender);
		this.put("Receiver", receiver);
		this.put("Status", status);
	}

	public SubmitResponse(byte[] data) throws Exception {
		super(TcpMessage.SBM_RESPONSE, 113);

		ByteBuffer buf = new ByteBuffer(data);

		type = buf.removeByte();

		supplyId = buf.removeCString(30);
		gatewayId = buf.removeCString(30);
		messageId = buf.removeCString(10);
		// Here the service id is 10 bytes wide, unlike the 30 bytes ServiceResponse uses.
		serviceId = buf.removeCString(10);

		sender = buf.removeCString(14);
		receiver = buf.removeCString(14);

		status = buf.removeInt();

		// 设置外部属性
		attrs = new Hashtable<String, Object>();
		this.put("Name", "SubmitResponse");
		this.put("MessageId", messageId);
		// sessionId is still null here, so put skips this key.
		this.put("SessionId", sessionId);
		this.put("ServiceId", serviceId);
		this.put("Sender", sender);
		this.put("Receiver", receiver);
		this.put("Status", status);
	}

	@Override
	public byte[] toBytes() throws Exception {
		ByteBuffer buf = new ByteBuffer();
		buf.appendByte(this.type);

		buf.appendCString(supplyId, 30);
		buf.appendCString(gatewayId, 30);
		buf.appendCString(messageId, 10);
		buf.appendCString(serviceId, 10);

		buf.appendCString(sender, 14);
		buf.appendCString(receiver, 14);

		buf.appendInt(status);
		return buf.getBuffer();
	}

	public String getGateway() {
		return gatewayId;
	}

	public void setGateway(String gatewayId) {
		this.gatewayId = gatewayId;
	}

	public String getProvider() {
		return this.supplyId;
	}

	public void setProvider(String supplyId) {
		this.supplyId = supplyId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsgId() {
		return this.messageId;
	}

	public void setMsgId(String msgId) {
		this.messageId = msgId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String debugString() {
		return "SubmitResponse " + sender + "->" + receiver + " (MessageId="
				+ messageId + ",ServiceId=" + serviceId + ",Status=" + status
				+ ")";
	}

	public String getReceiver() {
		return this.receiver;
	}

	public String getSender() {
		return this.sender;
	}

	public String[] attributes() {
		// The keys held in attrs, so each one reads back with get.
		return attrs.keySet().toArray(new String[attrs.size()]);
	}

	public Object get(String key) {
		return attrs.get(key);
	}

	public void set(String key, Object value) {
		this.put(key, value);
	}

	/**
	 * Null keys and values are skipped, since Hashtable rejects both; an existing key is replaced.
	 */
	public void put(String key, Object value) {
		if (key != null && value != null)
			attrs.put(key, value);
	}
}
