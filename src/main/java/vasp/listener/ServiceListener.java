package vasp.listener;

import transport.message.Request;
import transport.message.Response;

/**
 * Interface for Listener
 */
public interface ServiceListener {

    /**
     * Handle request synchronize
     * @param request request 
     * @return response
     */
    public Response server(Request request);

    /**
     * Handle request asynchronize
     * @param request
     */
    public void serverAsyn(Request request);

    /**
     * lisen asynchronize
     * @return 
     */
    public boolean isAsyn();
    /**
     * DefaultServiceListener leaves this empty.
     */
    public void destroy();
}
