/*
 * Wraps one transport loaded from a jar, casting the loaded class to Transport; reload and destroy
 * delegate only where supported.
 */
package transport;

import java.io.IOException;

import vasp.LoadableModule;

public class TransportModule extends LoadableModule {

	public Transport transport;

	@Override
	public void instance(String jarFile, String className) throws IOException,
			ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		super.instance(jarFile, className);
		this.transport = (Transport) super.loadClass();
	}

	@Override
	public void reload() {
		if (transport instanceof LoadableTransport) {
			((LoadableTransport) transport).reload();
		}
	}

	@Override
	public void destroy() {
		// transport stays null until instance succeeds, so destroy on an unloaded module does
		// nothing.
		if (transport != null) {
			transport.destroy();
		}
	}
}
