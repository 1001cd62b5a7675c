package utils;

import java.net.URI;

/**
 * Url of a listener, such as rmi://host:port/name
 */
public class Protocol {

    public static final int RMI_PORT = 1099;

    protected String url;

    public Protocol(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The port the url names, 1099 when it names none
     */
    public int getPort() {
        int port = URI.create(url).getPort();
        return port < 0 ? RMI_PORT : port;
    }
}
