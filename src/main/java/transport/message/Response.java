/*
 * Service reply carrying content with its type and length, a return code, a status and a sumMT
 * count.
 */
package transport.message;

public interface Response extends ServiceMessage {

	public Object getContent();

	public int getRtn();

	public void setRtn(int rtn);

	public int getContentType();

	public int getContentLength();

	public int getSumMT();

	public int getMsgStatus();

	public void setMsgStatus(int msgStatus);
}
