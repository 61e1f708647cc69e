package com.obnevio.retrofit.error;

/** Errors of the co-space note requests (see {@link RequestError}). */
public class ErrorHandler {

    public static class ApiError extends RequestError.ApiError {
        public ApiError(String message, int code) {
            super(message, code);
        }
    }
}
