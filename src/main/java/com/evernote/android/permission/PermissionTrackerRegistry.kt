package com.evernote.android.permission

import com.evernote.client.tracker.PermissionTracker

/** Lets a screen have the permission choices reported to its own tracker while it is shown. */
class PermissionTrackerRegistry private constructor() {

    private var registered: PermissionManager.StateListener? = null

    @Synchronized
    fun registerTracker(tracker: PermissionManager.StateListener) {
        registered = tracker
        PermissionManager.getInstance().setTracker(tracker)
    }

    /** The app's own tracker, as the application sets it, takes over again. */
    @Synchronized
    fun unregisterTracker(tracker: PermissionManager.StateListener) {
        if (registered === tracker) {
            registered = null
            PermissionManager.getInstance().setTracker(PermissionTracker())
        }
    }

    companion object {
        private val INSTANCE = PermissionTrackerRegistry()

        @JvmStatic
        fun getInstance(): PermissionTrackerRegistry = INSTANCE
    }
}
