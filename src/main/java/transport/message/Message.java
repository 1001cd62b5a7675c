/*
 * Base serializable message with shared constants: content kinds, where TEXT is 0 and every other
 * kind is a distinct power of two, plus VALID and INVALID status codes.
 */
package transport.message;

import java.io.Serializable;

public interface Message extends Serializable {

	public final static int TEXT = 0;
	public final static int BINARY = 1;
	public final static int FLASH = 2;
	public final static int BLINK = 4;
	public final static int WAP_PUSH = 8;
	public final static int SMART_RING = 16;
	public final static int EMS_RING = 32;
	public final static int SMART_PIC = 64;
	public final static int EMS_PIC = 128;
	public final static int SMART_LOGO = 256;
	public final static int VALID = 0;
	public final static int INVALID = 1;

	public String debugString();
}
