package com.obnevio.eldaren.activity

import androidx.lifecycle.Observer

/**
 * The shown collection was deleted: the page closes, flagged as deleted first so the onStop that
 * follows skips the cleanup action (as for a DELETE event).
 */
internal class CollectionDeletedObserver(private val activity: BaseSolviraDetailActivity) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        if (value == true) {
            activity.deleted = true
            activity.finish()
        }
    }
}
