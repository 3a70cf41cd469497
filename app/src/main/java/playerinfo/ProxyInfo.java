/*
 * Carries a proxy host and port as they were given, unchangeable after construction and with no
 * check on either value.
 */
package playerinfo;

/**
 * An HTTP proxy for the engine: host and port, -1 when no port is set.
 */
public class ProxyInfo {

    private final String host;
    private final int port;

    public ProxyInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
