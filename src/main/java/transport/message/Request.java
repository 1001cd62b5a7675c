/*
 * Incoming service request with content, session id and status, able to build its own reply or
 * fault Response.
 */
package transport.message;

public interface Request extends ServiceMessage {

    public String getContent();

    public String getSessionId();

    public int getMsgStatus();

    public void setMsgStatus(int msgStatus);

    public void setSessionId(String sessionId);

    public Response createFault(String reason);

    public Response createResponse(String content);

    public Response createResponse(byte[] content);
}
