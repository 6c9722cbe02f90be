package net.security.device.api;

/**
 * Stand-in for the device security service's session: a result code and the risk token.
 */
public class SecuritySession {
    public int code;
    public String session;

    public SecuritySession(int code, String session) {
        this.code = code;
        this.session = session;
    }
}
