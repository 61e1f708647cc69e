package com.obnevio.retrofit.error;

/** Errors of the co-space sync requests (see {@link RequestError}). */
public class VelviTraError {

    public static class RequestException extends RequestError.ApiError {
        public RequestException(String message, int code) {
            super(message, code);
        }

        /** The server answered with error status {@code code}. */
        public RequestException(int code) {
            super(null, code);
        }
    }
}
