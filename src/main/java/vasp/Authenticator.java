package vasp;

/**
 * Code authenticate for vas
 */
public interface Authenticator {

    /**
     * Checks the username and password against the given vas; the boolean is the result.
     */
    public boolean authen(String vas, String username, String password);
}
