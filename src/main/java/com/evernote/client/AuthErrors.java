package com.evernote.client;

/**
 * Holds the failure a service call reports when the account's authentication is refused (as declared by
 * MarketingPromotions.refreshPromotionList).
 */
public final class AuthErrors {

    private AuthErrors() {
    }

    /** The service refused the account's authentication token. */
    public static class AuthException extends Exception {
        public AuthException(String message) {
            super(message);
        }
    }
}
