/*
 * Forwarded service message carrying supplier, gateway, origin and target service ids, sender,
 * receiver and a 160-wide content field. The byte constructor and toBytes share one field order
 * and set of widths. The map h mirrors selected fields for key-based access.
 */
package transport.tcp.message;

import java.util.Hashtable;

import transport.message.ServiceMessage;
import transport.tcp.ByteBuffer;

public class ServiceForward extends TcpMessage implements ServiceMessage {

	protected String supplyId; // supply id
	protected String gatewayId; // gatewayId id
	protected String orgService; // origin service id
	protected String serviceId; // terminator service id
	protected String sender; // sender
	protected String receiver; // receiver
	private String content;
	
	protected Hashtable<String, Object> h;

	public ServiceForward(String supplyId, String gatewayId, String orgService,
			String terService, String sender, String receiver, String content) {
		// 269 is the sum of the widths written by toBytes: 1 + 30 + 30 + 10 + 10 + 14 + 14 + 160.
		super(FRW_SERVICE, 269);

		this.supplyId = supplyId;
		this.gatewayId = gatewayId;
		this.orgService = orgService;
		// The terService argument is stored as serviceId, the value getServiceId returns.
		this.serviceId = terService;
		this.sender = sender;
		this.receiver = receiver;
		this.content = content;
		
		// Map entries are filled once here. The setters update only the fields, so get keeps
		// returning the values from construction.
		h = new Hashtable<String, Object>();
		this.put("Name", "SubmitResponse");
		this.put("OrgServiceId", orgService);
		this.put("ServiceId", serviceId);
		this.put("Sender", sender);
		this.put("Receiver", receiver);
		this.put("Content", content);
	}

	public ServiceForward(byte[] bytes) throws Exception {
		super(FRW_SERVICE, 269);
		ByteBuffer buf = new ByteBuffer(bytes);

		type = buf.removeByte();
		supplyId = buf.removeCString(30);
		gatewayId = buf.removeCString(30);
		orgService = buf.removeCString(10);
		serviceId = buf.removeCString(10);
		sender = buf.removeCString(14);
		receiver = buf.removeCString(14);
		// Content is read last, after the two 14-wide address fields, matching toBytes.
		content = buf.removeCString(160);
		
		h = new Hashtable<String, Object>();
		this.put("Name", "SubmitResponse");
		this.put("OrgServiceId", orgService);
		this.put("ServiceId", serviceId);
		this.put("Sender", sender);
		this.put("Receiver", receiver);
		this.put("Content", content);
	}

	@Override
	public byte[] toBytes() throws Exception {
		ByteBuffer buf = new ByteBuffer();
		buf.appendByte(type);
		buf.appendCString(supplyId, 30);
		buf.appendCString(gatewayId, 30);
		buf.appendCString(orgService, 10);
		buf.appendCString(serviceId, 10);
		buf.appendCString(sender, 14);
		buf.appendCString(receiver, 14);
		buf.appendCString(content, 160);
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


	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getOrgService() {
		return orgService;
	}

	public void setOrgService(String orgService) {
		this.orgService = orgService;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String terService) {
		this.serviceId = terService;
	}

	@Override
	public String debugString() {
		return "ServiceForward " + orgService + "->" + serviceId + " (Sender="
				+ sender + ", Receiver=" + receiver + ", Content=" + content
				+ ")";
	}

	/**
	 * Looks in the map, not the fields, so values changed through setters are not seen here.
	 */
	public Object get(String key) {
		return h.get(key);
	}
	
	public void set(String key, Object value) {
		this.put(key, value);
	}
	
	/**
	 * Null keys and values are skipped because Hashtable rejects null.
	 */
	public void put(String key, Object value) {
		if (key == null || value == null) return ;
		
		h.put(key, value);
	}
	
	/**
	 * Returns a fixed list of six names rather than the map's keys. A key added with set is not
	 * listed, and a listed key whose value was null at construction reads back as null.
	 */
	public String[] attributes() {
		return new String[] { "Name", "OrgServiceId", "ServiceId", "Sender",
				"Receiver", "Content" };
	}
}
