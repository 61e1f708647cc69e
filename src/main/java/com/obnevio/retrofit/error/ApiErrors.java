package com.obnevio.retrofit.error;

/** Errors of the co-space requests, as their callbacks report them (see {@link RequestError}). */
public class ApiErrors {

    public static class ApiError extends RequestError.ApiError {
        public ApiError(String message, int code) {
            super(message, code);
        }
    }

    public static class ApiException extends RequestError.ApiError {
        public ApiException(String message, int code) {
            super(message, code);
        }
    }

    public static class ErrorInfo extends RequestError.ApiError {
        public ErrorInfo(String message, int code) {
            super(message, code);
        }
    }
}
