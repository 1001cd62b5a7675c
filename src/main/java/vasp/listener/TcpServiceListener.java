package vasp.listener;

import transport.tcp.message.DeliverReport;
import transport.tcp.message.SubmitResponse;

/**
 * Handle event for TCP
 */
public interface TcpServiceListener extends ServiceListener{

    /**
     * Handle response for mt
     * @param response 
     */
    public void server(SubmitResponse response);

    /**
     * handle deliver
     * @param request 
     */
    public void server(DeliverReport request);
}
