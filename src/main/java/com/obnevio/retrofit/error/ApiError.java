package com.obnevio.retrofit.error;

import retrofit2.HttpException;

/**
 * An error of a co-space or sharing request, with the server's status code. Its kinds tell where it
 * came from: the server answered with an error status ({@link ServerError}, {@link Failure},
 * {@link BusinessError}) or the request failed ({@link #from}).
 */
public class ApiError extends RequestError.ApiError {

    /** Code of a request that failed before the server answered. */
    public static final int REQUEST_FAILED = 1000;

    public ApiError(String message, int code) {
        super(message, code);
    }

    public static class ServerError extends ApiError {
        public ServerError(String message, int code) {
            super(message, code);
        }
    }

    public static class Failure extends ApiError {
        public Failure(String message, int code) {
            super(message, code);
        }
    }

    public static class BusinessError extends ApiError {
        public BusinessError(String message, int code) {
            super(message, code);
        }
    }

    public static class Detail extends ApiError {
        public Detail(String message, int code) {
            super(message, code);
        }
    }

    /** The error for a failed request: an HTTP error keeps its status, any other failure gets {@link #REQUEST_FAILED}. */
    public static ApiError from(Throwable throwable) {
        if (throwable instanceof ApiError) {
            return (ApiError) throwable;
        }
        if (throwable instanceof RequestError.ApiError) {
            return new ApiError(throwable.getMessage(), ((RequestError.ApiError) throwable).getCode());
        }
        if (throwable instanceof HttpException) {
            return new ApiError(throwable.getMessage(), ((HttpException) throwable).code());
        }
        return new ApiError(throwable.getMessage(), REQUEST_FAILED);
    }
}
