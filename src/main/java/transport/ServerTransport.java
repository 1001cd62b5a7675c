/*
 * A loadable transport that also accepts a gateway authenticator.
 */
package transport;

import vasp.GwAuthenticator;

public interface ServerTransport extends LoadableTransport {

    public void setAuthen(GwAuthenticator authen);
}
