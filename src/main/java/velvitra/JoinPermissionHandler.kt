package velvitra

import com.obnevio.retrofit.error.ApiError

/** Callbacks of the join-permission lookup of a space. */
object JoinPermissionHandler {
    /** Told when the lookup fails (code 1002 when offline). */
    interface Callback {
        fun onError(error: ApiError)
    }
}
