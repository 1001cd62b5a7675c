/*
 * A transport that is also a module and can re-read its configuration.
 */
package transport;

import vasp.Module;

public interface LoadableTransport extends Transport, Module {

    public void reload();
}
