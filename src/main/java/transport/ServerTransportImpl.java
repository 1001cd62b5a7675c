/*
 * Module-backed composite transport that also hands a gateway authenticator to each loaded module
 * whose transport implements ServerTransport. The three-argument constructor runs the superclass
 * load first, so the authenticator reaches modules already in place.
 */
package transport;

import utils.Queue;

import vasp.Config;
import vasp.GwAuthenticator;

public class ServerTransportImpl extends TransportImpl implements ServerTransport {

    public ServerTransportImpl(Config config, Queue rx) {
        super(config, rx);
    }

    public ServerTransportImpl(Config config, Queue rx, GwAuthenticator authen) {
        super(config, rx);
        setAuthen(authen);
    }

    public void setAuthen(GwAuthenticator authen) {
        synchronized (super.lock) {
            for (TransportModule module : modules) {
                if (module.transport instanceof ServerTransport) {
                    ((ServerTransport) module.transport).setAuthen(authen);
                }
            }
        }
    }
}
