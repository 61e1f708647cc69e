package com.obnevio.retrofit.error;

/**
 * Errors of the app's server requests. {@link ApiError} is the root: a message and the server's
 * status code (1000 when the request itself failed). The other error classes of this package
 * extend it, so any of them can go where an {@code ApiError} is expected.
 */
public class RequestError {

    public static class ApiError extends Exception {
        private final int code;

        public ApiError(String message, int code) {
            super(message);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** An error as a request callback reports it. */
    public static class Info extends ApiError {
        public Info(String message, int code) {
            super(message, code);
        }
    }
}
