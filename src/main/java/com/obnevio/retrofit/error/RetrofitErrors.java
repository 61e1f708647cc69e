package com.obnevio.retrofit.error;

/** Errors of requests made through Retrofit (see {@link RequestError}). */
public class RetrofitErrors {

    public static class ApiException extends RequestError.ApiError {
        public ApiException(String message, int code) {
            super(message, code);
        }
    }
}
