/*
 * Delivery report for a message: supplier, gateway, message id, service, sender, receiver and an
 * integer status. It works as a wire frame, parsed by the byte constructor and written by toBytes
 * in the same field order. It also works as an attribute map h, filled at construction and read
 * through get, set and attributes.
 */
package transport.tcp.message;

import java.util.Hashtable;

import transport.message.ServiceMessage;
import transport.tcp.ByteBuffer;

public class DeliverReport extends TcpMessage implements ServiceMessage {

	protected String messageId; // message id
	protected String supplyId; // supplyId id
	protected String gatewayId; // gatewayId id
	protected String serviceId; // service id
	protected String sender; // send
	protected String receiver; // recv
	private int status = 0;
	
	/**
	 * Filled only at construction. The setters change the fields but not these entries, so after
	 * setStatus, get("Status") still returns the earlier value.
	 */
	protected Hashtable<String, Object> h;

	public DeliverReport(String supplyId, String gatewayId, String msgId,
			String serviceId, String sender, String receiver, int status) {
		super(DLV_REPORT, 47);
		this.supplyId = supplyId;
		this.gatewayId = gatewayId;
		this.messageId = msgId;
		this.serviceId = serviceId;
		this.sender = sender;
		this.receiver = receiver;
		this.status = status;
		
		// supplyId and gatewayId stay in fields only and are not put into the map.
		h = new Hashtable<String, Object>();
		this.put("Name", "SubmitResponse");
		this.put("MessageId", messageId);
		this.put("ServiceId", serviceId);
		this.put("Sender", sender);
		this.put("Receiver", receiver);
		// The status goes into the map boxed as an Integer.
		this.put("Status", status);
	}

	/**
	 * The widths read here are 30, 30, 10, 10, 14 and 14, then the status integer, and they must
	 * match toBytes.
	 */
	public DeliverReport(byte[] bytes) throws Exception {
		super(DLV_REPORT, 47);
		ByteBuffer buf = new ByteBuffer(bytes);
		type = buf.removeByte();
		supplyId = buf.removeCString(30);
		gatewayId = buf.removeCString(30);
		messageId = buf.removeCString(10);
		serviceId = buf.removeCString(10);
		sender = buf.removeCString(14);
		receiver = buf.removeCString(14);
		status = buf.removeInt();

		h = new Hashtable<String, Object>();
		this.put("Name", "SubmitResponse");
		this.put("MessageId", messageId);
		this.put("ServiceId", serviceId);
		this.put("Sender", sender);
		this.put("Receiver", receiver);
		this.put("Status", status);
	}

	@Override
	public byte[] toBytes() throws Exception {
		ByteBuffer buf = new ByteBuffer();
		buf.appendByte(type);
		buf.appendCString(supplyId, 30);
		buf.appendCString(gatewayId, 30);
		buf.appendCString(messageId, 10);
		buf.appendCString(serviceId, 10);
		buf.appendCString(sender, 14);
		buf.appendCString(receiver, 14);
		buf.appendInt(status);
		return buf.getBuffer();
	}

	@Override
	public String getGateway() {
		return this.gatewayId;
	}

	@Override
	public void setGateway(String gatewayId) {
		this.gatewayId = gatewayId;
	}

	@Override
	public String getProvider() {
		return this.supplyId;
	}

	@Override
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
		return messageId;
	}

	public void setMsgId(String msgId) {
		this.messageId = msgId;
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

	@Override
	public String debugString() {
		return "DeliverReport " + sender + "->" + receiver + " (MessageId="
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
		// The keys held in h, so each one reads back with get.
		return h.keySet().toArray(new String[h.size()]);
	}
	
	/**
	 * Returns null for a key that was never put.
	 */
	public Object get(String key) {
		return h.get(key);
	}
	
	public void set(String key, Object value) {
		this.put(key, value);
	}

	/**
	 * Null keys or values are skipped, since a Hashtable rejects null; a report built with a null
	 * sender therefore has no Sender entry.
	 */
	public void put(String key, Object value) {
		if (key == null || value == null) return ;
		
		h.put(key, value);
	}

}
