/*
 * Holds a STUN host and port as strings, read back through plain accessors.
 */
package com.calvofen.android.media.settings;

public class StunSettings {
    private String stunHost;
    /**
     * The port stays a string, with no parsing or range check here.
     */
    private String stunPort;
    public StunSettings(String stunHost, String stunPort) {
        this.stunHost = stunHost;
        this.stunPort = stunPort;
    }

    public String stunHost() {
        return stunHost;
    }

    public String stunPort() {
        return stunPort;
    }
}
