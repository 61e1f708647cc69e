package com.evernote.client;

import androidx.annotation.Nullable;

import bootstrap.BootstrapInfo;

/**
 * Holds what the bootstrap step learned about the service profiles offered to this client.
 */
public class BootstrapHelper {

    /** The bootstrap answer kept for the session; null until bootstrap has run. */
    public static class AccountProfile {
        @Nullable
        private final BootstrapInfo bootstrapInfo;

        public AccountProfile(@Nullable BootstrapInfo bootstrapInfo) {
            this.bootstrapInfo = bootstrapInfo;
        }

        @Nullable
        public BootstrapInfo getBootstrapInfo() {
            return bootstrapInfo;
        }
    }
}
