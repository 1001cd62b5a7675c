/*
 * Inbound listener contract: start/stop/restart lifecycle, an authenticator and the queue for
 * received messages.
 */
package transport;

import utils.Queue;

import vasp.GwAuthenticator;

public interface Listener {

	public void start();

	public void stop();

	public void restart();

	public void setAuthen(GwAuthenticator authen);

	public void setReceiverQueue(Queue rx);
}
