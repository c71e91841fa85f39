/*
 * Holds a mail server's host, port and whether the connection is secure, fixed in the constructor
 * and stored as given without checks.
 */
package nl.raldarel.bics2.common.access.comm;

/**
 * Address of a mail server.
 */
public final class ServerAddress {

    private final String host;
    private final int port;
    private final boolean secure;

    public ServerAddress(String host, int port, boolean secure) {
        this.host = host;
        this.port = port;
        this.secure = secure;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isSecure() {
        return secure;
    }
}
