package transport.message;

public interface RouteableMessage extends Message {

	/**
	 * get gt address
	 * 
	 * @param name
	 *            name of field: calling gt, called gt
	 */
	public Object get(String name);
}
