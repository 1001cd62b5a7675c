import transport.message.Request;
import transport.message.Response;
import vasp.listener.DefaultServiceListener;
import vasp.utils.VaspUtils;

/**
 * The README's example application: answers each request with the text "answer" of
 * resources.conf, the request's content put in place of its key
 */
public class EchoListener extends DefaultServiceListener {

    public Response server(Request request) {
        return request.createResponse(VaspUtils.replace(VaspUtils.getResourceString("answer"), new String[] {request.getContent()}));
    }
}
