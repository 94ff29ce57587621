// Part of the signing library replacement (stubs/lib; see README): the library itself is not served.
package com.tordera.certificateAuthority.endUser.libraries.signJava;

/**
 * Holds proxy settings fixed at construction, and each getter returns the matching constructor
 * argument.
 */
public class EndUserProxySettings {
    private final boolean useProxy;
    private final boolean anonymous;
    private final String address;
    private final String port;
    private final String user;
    private final String password;

    public EndUserProxySettings(boolean useProxy, boolean anonymous, String address, String port,
                                String user, String password) {
        this.useProxy = useProxy;
        this.anonymous = anonymous;
        this.address = address;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public boolean GetUseProxy() { return useProxy; }
    public boolean GetAnonymous() { return anonymous; }
    public String GetAddress() { return address; }
    public String GetPort() { return port; }
    public String GetUser() { return user; }
    public String GetPassword() { return password; }
}
