package vasp;

/**
 * Code authenticate for vas
 */
public interface GwAuthenticator extends Authenticator{

    /**
     * Overload that also takes a gateway name and returns an int instead of a boolean.
     */
    public int authen(String vas, String username, String password, String gw);
}
