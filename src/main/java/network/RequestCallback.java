package network;

import com.obnevio.retrofit.error.RequestError;

/**
 * Result of a co-space or sharing API request: success (with the values it returned, if any) or the
 * API error. Callers report through either name of each pair, and an implementation overrides one
 * name of each pair: the other name hands on to it.
 */
public interface RequestCallback {

    default void onSuccess() {
        onSuccess(new Object[0]);
    }

    default void onSuccess(Object... objects) {
        onSuccess();
    }

    default void onFailure(RequestError.ApiError apiError) {
        onError(apiError);
    }

    default void onError(RequestError.ApiError apiError) {
        onFailure(apiError);
    }
}
