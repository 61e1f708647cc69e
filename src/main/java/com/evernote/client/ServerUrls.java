/*
 * Holds an endpoint and a web endpoint, both null until set, plus an enabled flag, behind a lazily
 * created singleton.
 */
package com.evernote.client;

import logging.TaggedLogger;

public class ServerUrls {

    static {
        TaggedLogger.forName(ServerUrls.class.getSimpleName());
    }

    protected String endpoint;
    protected String webEndpoint;
    protected static ServerUrls instance = null;
    /**
     * Static, so setEnabled on any instance changes what isEnabled returns on every instance; it
     * is false until set.
     */
    protected static boolean enabled = false;

    /**
     * Returns the singleton instance.
     */
    public static ServerUrls getInstance() {
        if (instance == null) {
            instance = new ServerUrls();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getWebEndpoint() {
        return webEndpoint;
    }

    public void setEnabled(boolean enabled) {
        ServerUrls.enabled = enabled;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setWebEndpoint(String webEndpoint) {
        this.webEndpoint = webEndpoint;
    }
}
