/*
 * Routable message with provider, gateway, sender, receiver and service id fields, plus generic
 * named attributes read and written through get, set and attributes. TransportImpl routes on
 * getGateway.
 */
package transport.message;

public interface ServiceMessage extends RouteableMessage {

	public String getProvider();

	public void setProvider(String provider);

	public String getGateway();

	public void setGateway(String gateway);

	public String getSender();

	public void setSender(String sender);

	public String getReceiver();

	public void setReceiver(String receiver);

	public String getServiceId();

	public void setServiceId(String serviceId);

	public Object get(String name);

	public void set(String name, Object value);

	public String[] attributes();
}
