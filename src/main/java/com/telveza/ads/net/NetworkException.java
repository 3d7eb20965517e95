package com.telveza.ads.net;

/**
 * An ad server call that failed, with its code.
 */
public class NetworkException extends Exception {
    /**
     * The code is an HTTP status, e.g. "Network error 204" when Video runs out of networks.
     */
    public NetworkException(int code) {
        super("Network error " + code);
    }
}
