/*
 * Service request frame that also builds its replies. It parses or writes supplier, gateway,
 * session, service, sender, receiver and content in one fixed order, stamps the local creation
 * time, and mirrors the fields into the map h. createResponse and createFault turn it into a
 * ServiceResponse, passing receiver ahead of sender and a fresh id from a counter shared by all
 * instances.
 */
package transport.tcp.message;

import java.util.Date;
import java.util.Hashtable;

import transport.message.Request;
import transport.message.Response;
import transport.tcp.ByteBuffer;

import vasp.utils.VaspUtils;

public class ServiceRequest extends TcpMessage implements Request {

	/**
	 * Shared by every ServiceRequest and changed only inside the synchronized getMsgId.
	 */
	private static int msgId = 0;
	
	protected String supplyId; // supply id
	protected String gatewayId; // gatewayId id
	protected String sessionId; // session id
	protected String serviceId; // service id
	protected String sender; // send
	protected String receiver; // recv
	protected String content; // content
	protected long time;
	/**
	 * Defaults to 1. The byte form carries no status, so a parsed request keeps 1 and has no
	 * MsgStatus map entry.
	 */
	protected int msgStatus = 1;
	
	protected Hashtable<String, Object> h;

	public ServiceRequest(String supplyId, String gatewayId, String sessionId,
			String serviceId, String sender, String receiver, String content, int msgStatus) {
		// 289 is the sum of the widths toBytes writes: 1 + 30 + 30 + 10 + 30 + 14 + 14 + 160. The
		// service id here is 30 wide.
		super(REQ_SERVICE, 289);

		this.supplyId = supplyId;
		this.gatewayId = gatewayId;
		this.sessionId = sessionId;
		this.serviceId = serviceId;
		this.sender = sender;
		this.receiver = receiver;
		this.content = content;
		this.msgStatus = msgStatus;
		this.time = System.currentTimeMillis();

		h = new Hashtable<String, Object>();
		this.put("Name", "ServiceRequest");
		this.put("SessionId", sessionId);
		this.put("ServiceId", serviceId);
		this.put("Sender", sender);
		this.put("Receiver", receiver);
		this.put("Content", content);
		this.put("MsgStatus", msgStatus);
		this.put("MoTime", time);
	}

	public ServiceRequest(byte[] bytes) throws Exception {
		super(REQ_SERVICE, 289);
		ByteBuffer buf = new ByteBuffer(bytes);

		type = buf.removeByte();
		supplyId = buf.removeCString(30);
		gatewayId = buf.removeCString(30);
		sessionId = buf.removeCString(10);
		serviceId = buf.removeCString(30);
		sender = buf.removeCString(14);
		receiver = buf.removeCString(14);
		content = buf.removeCString(160);
		// The time is when this object was built from the bytes, not a value read from them.
		this.time = System.currentTimeMillis();

		h = new Hashtable<String, Object>();
		this.put("Name", "ServiceRequest");
		this.put("SessionId", sessionId);
		this.put("ServiceId", serviceId);
		this.put("Sender", sender);
		this.put("Receiver", receiver);
		this.put("Content", content);
		this.put("MoTime", time);
	}

	@Override
	public byte[] toBytes() throws Exception {
		ByteBuffer buf = new ByteBuffer();
		buf.appendByte(type);
		buf.appendCString(supplyId, 30);
		buf.appendCString(gatewayId, 30);
		buf.appendCString(sessionId, 10);
		buf.appendCString(serviceId, 30);
		buf.appendCString(sender, 14);
		buf.appendCString(receiver, 14);
		buf.appendCString(content, 160);
		return buf.getBuffer();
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

	public String getSessionId() {
		// String.valueOf turns a null session id into the text null instead of returning null.
		return String.valueOf(sessionId);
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
	
	public String[] attributes() {
		return h.keySet().toArray(new String[h.size()]);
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

	public int getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}

	@Override
	public String debugString() {
		return "ServiceRequest " + sender + "->" + receiver + " (SessionId="
				+ sessionId + ",ServiceId=" + serviceId + ",Msg=" + content
				+ ",Time=" + VaspUtils.getFullTimeDesp(new Date(time)) + ")";
	}

	public Object get(String key) {
		return h.get(key);
	}
	
	public void set(String key, Object value) {
		this.put(key, value);
	}

	/**
	 * Null keys or values are ignored since Hashtable rejects null; otherwise any old entry for
	 * the key is replaced.
	 */
	public void put(String key, Object value) {
		if (key == null || value == null) return ;
		
		if (h.containsKey(key)) {
			h.remove(key);
		}
		h.put(key, value);
	}
	
	@Override
	public Response createFault(String content) {
		// The content is encoded with the platform default charset, and null content gives an
		// empty body.
		byte[] data = (content!=null?content.getBytes():new byte[0]);
		// Receiver is passed ahead of sender, the reverse of this request's order. The last
		// argument is 1 here and 0 in createResponse.
		return new ServiceResponse(supplyId, gatewayId,
				getMsgId(), sessionId, serviceId, receiver, sender, TEXT,
				data.length, data, 1);
	}

	@Override
	public Response createResponse(String content) {
		byte[] data = (content!=null?content.getBytes():new byte[0]);
		return new ServiceResponse(supplyId, gatewayId,
				getMsgId(), sessionId, serviceId, receiver, sender, TEXT,
				data.length, data, 0);
	}

	// binary content, sent with content type 1
	public Response createResponse(byte[] content) {
		// Null binary content becomes an empty array, so the length passed is 0.
		if (content==null) content = new byte[0];
		return new ServiceResponse(supplyId, gatewayId,
				getMsgId(), sessionId, serviceId, receiver, sender, BINARY,
				content.length, content, 0);
	}
	
	public long getTime() {
		return time;
	}
	
	private static synchronized String getMsgId() {
		msgId++;
		// Wraps before Integer.MAX_VALUE is handed out: after 2147483646, the next call reaches
		// MAX_VALUE, resets to 1 and returns 1.
		if (msgId == Integer.MAX_VALUE) {
			msgId = 1;
		}
		return "" + msgId;
	}
}
