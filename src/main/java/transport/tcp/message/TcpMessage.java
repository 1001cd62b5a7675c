/*
 * Shared base for the TCP messages: it holds the one-byte type code and the declared length,
 * defines the message type codes and the bind result codes, and leaves each subclass to produce
 * its own bytes through toBytes.
 */
package transport.tcp.message;

import transport.message.Message;

public abstract class TcpMessage implements Message {

	public static final int HEARTBEAT = 0x7;
	/* 请求绑定 */
	public static final int REQ_BOUND = 0x8;
	/* 响应绑定 */
	public static final int RES_BOUND = 0x9;
	/* 请求解除绑定 */
	public static final int REQ_UNBOUND = 0xA;
	/* 服务调用请求 */
	public static final int REQ_SERVICE = 0xB;
	/* 服务调用返回 */
	public static final int RES_SERVICE = 0xc;
	/* 转发 */
	public static final int FRW_SERVICE = 0xd;
	/* 调用ack */

	public static final int DLV_REPORT = 0xe;
	
	public static final int SBM_RESPONSE = 0xf;
	
	
	
	public static final int BOUND_SUCESS = 0x0;
	public static final int BOUND_ERROR_NOSERVICE = 0x1;
	public static final int BOUND_ERROR_ALREADY_BOUND = 0x2;
	public static final int BOUND_ERROR_INVALID_ACCOUNT = 0x3;
	public static final int BOUND_ERROR_SERVCER_ERROR = 0x4;

	protected byte type;
	protected int length;

	public TcpMessage(int type, int length) {
		// The code is cut to one byte, matching the single type byte each subclass writes first.
		this.type = (byte) type;
		this.length = length;
	}

	public abstract byte[] toBytes() throws Exception;

	public int length() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}
}
