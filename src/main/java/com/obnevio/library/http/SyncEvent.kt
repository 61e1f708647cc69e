/*
 * Holds one sync type value restricted by @SyncType, defaulting to zero.
 */
package com.obnevio.library.http

import androidx.annotation.Keep

@Keep
class SyncEvent {
    @SyncType
    var syncType: Int = 0
}
