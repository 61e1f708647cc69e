package com.obnevio.retrofit.error;

/** Errors of the business-space requests (see {@link RequestError}). */
public class BspErrors {

    public static class BspError extends RequestError.ApiError {
        public BspError(String message, int code) {
            super(message, code);
        }
    }
}
