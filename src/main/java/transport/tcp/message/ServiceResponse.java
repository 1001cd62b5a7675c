/*
 * Carries a service call result over TCP as a fixed header followed by a content block, either
 * built from fields for sending or decoded from received bytes. Both constructors fill the same
 * fields, copy most of them into a key-value attribute table, stamp the current time and count how
 * many MT segments the content splits into. toBytes writes the fields in the same order and widths
 * the byte-array constructor reads them, so the two must change together. The field setters update
 * only the fields, never the attribute table.
 */
package transport.tcp.message;

import java.util.Hashtable;

import transport.message.Response;
import transport.tcp.ByteBuffer;

public class ServiceResponse extends TcpMessage implements Response {
	/**
	 * Number of MT segments in the content, fixed at construction and always at least 1.
	 */
	int sumMt;
	protected String supplyId;
	protected String gatewayId;
	protected String serviceId;
	protected String msgId;
	protected String sessionId;
	protected String sender;
	protected String receiver;
	// 业务调用返回结果
	protected int contentType;
	protected int contentLength;
	protected byte[] content;
	protected int status;
	protected long time;
	/**
	 * Defaults to 1 and changes only through setMsgStatus; toBytes does not write it.
	 */
	protected int msgStatus = 1;

	/**
	 * Read through get and attributes; filled by the constructors and by put or set, and not
	 * refreshed when a field setter runs, so it keeps construction-time values.
	 */
	protected Hashtable<String, Object> attrs;

	public ServiceResponse(String supplyId,
			String gatewayId, String msgId, String sessionId, String serviceId,
			String sender, String receiver, int contentType, int contentLength,
			byte[] content, int status) {
		// 151 is the fixed header: one type byte plus 138 bytes of fixed-width strings
		// (30+30+10+10+30+14+14), leaving 12 bytes for the three int fields; the content follows
		// it.
		super(TcpMessage.RES_SERVICE, 151 + contentLength);
		this.supplyId = supplyId;
		this.gatewayId = gatewayId;
		this.msgId = msgId;
		this.sessionId = sessionId;
		this.serviceId = serviceId;
		this.sender = sender;
		this.receiver = receiver;
		this.status = status;
		this.contentType = contentType;
		this.contentLength = contentLength;
		// The stored content is always exactly contentLength bytes: longer input is cut and
		// shorter input is zero-padded, so 5 bytes with contentLength 8 give 3 trailing zeros. A
		// negative contentLength makes this allocation throw.
		this.content = new byte[contentLength];
		if (content != null) {
			int dtlen = content.length <= contentLength ? content.length
					: contentLength;
			System.arraycopy(content, 0, this.content, 0, dtlen);
		}
		time = System.currentTimeMillis();

		// 设置外部属性
		attrs = new Hashtable<String, Object>();
		this.put("Name", "ServiceResponse");
		this.put("MessageId", msgId);
		this.put("SessionId", sessionId);
		this.put("ServiceId", serviceId);
		this.put("Sender", sender);
		this.put("Receiver", receiver);
		this.put("Status", status);
		this.put("ContentLength", contentLength);
		this.put("ContentType", contentType);
		// Stores the caller's array rather than the padded copy, and put skips it when content is
		// null.
		this.put("Content", content);
		this.put("MtTime", time);
		// count MT segments: split at tab (0x09) or every 140 bytes
		int segStart = 0;
		// Scans the caller's content whatever its type: a tab ends a segment and is itself
		// skipped, and a segment also ends once it runs past 140 bytes. For example 300 bytes with
		// no tab break at indices 141 and 282, so sumMt ends at 3; null content gives 1.
		for (int i = 0; content != null && i < content.length; i++) {
			if (content[i] == 0x09) {
				sumMt++;
				segStart = ++i;
			}
			if (i - segStart > 140) {
				sumMt++;
				segStart = i;
			}
		}
		// Counts the last segment, which no tab or length break closes.
		sumMt++;
	}

	public ServiceResponse(byte[] data) throws Exception {
		// The length starts at the bare header size and is corrected once contentLength is read.
		super(TcpMessage.RES_SERVICE, 151);

		ByteBuffer buf = new ByteBuffer(data);

		type = buf.removeByte();

		supplyId = buf.removeCString(30);
		
		gatewayId = buf.removeCString(30);
		msgId = buf.removeCString(10);
		sessionId = buf.removeCString(10);
		serviceId = buf.removeCString(30);
		sender = buf.removeCString(14);
		receiver = buf.removeCString(14);

		status = buf.removeInt();
		contentType = buf.removeInt();
		contentLength = buf.removeInt();
		// Rejects a count that is negative or larger than what is left after the 151-byte header,
		// before any content is taken; 200 bytes of data allow at most 49.
		if (contentLength < 0 || contentLength > data.length - 151) {
			throw new Exception("invalid content length: " + contentLength);
		}

		length = 151 + contentLength;

		content = buf.removeBuffer(contentLength).getBuffer();
		// Records the moment of decoding; no time is carried on the wire.
		time = System.currentTimeMillis();

		// 设置外部属性
		attrs = new Hashtable<String, Object>();
		this.put("Name", "ServiceResponse");
		this.put("MessageId", msgId);
		this.put("SessionId", sessionId);
		this.put("ServiceId", serviceId);
		this.put("Sender", sender);
		this.put("Receiver", receiver);
		this.put("Status", status);
		this.put("ContentLength", contentLength);
		this.put("ContentType", contentType);
		this.put("Content", content);
		this.put("MtTime", time);
		// Unlike the field constructor, only TEXT content is scanned for segments; any other type
		// counts as a single segment.
		if (contentType != TEXT) {
			sumMt = 1;
			return;
		}
		// count MT segments: split at tab (0x09) or every 140 bytes
		int segStart = 0;
		for (int i = 0; i < content.length; i++) {
			if (content[i] == 0x09) {
				sumMt++;
				segStart = ++i;
			}
			if (i - segStart > 140) {
				sumMt++;
				segStart = i;
			}
		}
		sumMt++;
	}

	@Override
	public byte[] toBytes() throws Exception {
		ByteBuffer buf = new ByteBuffer();
		buf.appendByte(this.type);
		buf.appendCString(supplyId, 30);
		buf.appendCString(gatewayId, 30);
		buf.appendCString(msgId, 10);
		buf.appendCString(sessionId, 10);
		buf.appendCString(serviceId, 30);
		buf.appendCString(sender, 14);
		buf.appendCString(receiver, 14);

		buf.appendInt(status);
		buf.appendInt(contentType);
		buf.appendInt(contentLength);
		buf.appendBytes(content);
		return buf.getBuffer();
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getContentLength() {
		return this.contentLength;
	}

	/**
	 * Changes only the count that toBytes writes, not the content array.
	 */
	public void setContentLength(int length) {
		this.contentLength = length;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
		// Keeps contentLength in step with the new array; null gives 0.
		this.contentLength = content == null ? 0 : content.length;
	}

	public int getRtn() {
		return this.status;
	}

	public void setRtn(int status) {
		this.status = status;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(byte contentType) {
		this.contentType = contentType;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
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

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String[] attributes() {
		return attrs.keySet().toArray(new String[attrs.size()]);
	}

	public String debugString() {
		// Non-TEXT content is shown as the word binary; TEXT content is decoded with the platform
		// default charset.
		String msgContent = (contentType != TEXT) ? "binary"
				: new String(content);
		return "ServiceResponse " + sender + "->" + receiver + " (MsgId="
				+ msgId + ",SessionId=" + sessionId + ",ServiceId=" + serviceId
				+ ",Return:" + status + ",ContentType=" + contentType
				+ ",ContentLength=" + contentLength + ",Content=" + msgContent
				+ ",MtTime=" + time + ")";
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

	public Object get(String key) {
		return attrs.get(key);
	}

	public void set(String key, Object value) {
		this.put(key, value);
	}

	public void put(String key, Object value) {
		// Null keys and values are dropped silently, since Hashtable rejects both, so a null field
		// leaves its attribute absent.
		if (key != null && value != null) {
			if (attrs.containsKey(key))
				attrs.remove(key);
			attrs.put(key, value);
		}
	}

	public long getTime() {
		return time;
	}

	public int getSumMT() {
		return sumMt;
	}

	public int getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}
}
