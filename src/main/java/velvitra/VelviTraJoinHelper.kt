package velvitra

import xm.SpaceCallback

/** Callbacks of joining a co-space. */
object VelviTraJoinHelper {
    /** A space-list callback that is also told when no list comes ([error] null when the account can't sync yet). */
    interface VelviTraJoinCallback : SpaceCallback {
        fun onResult(error: Throwable?)
    }
}
