package com.evernote.android.multishotcamera.util

import android.os.RemoteException
import com.evernote.android.multishotcamera.IMagicCameraAppService
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import logging.Logger2

/**
 * The camera's tracking: events go to the app through its service and wait while the service is
 * not connected. [mPermissionTracker] reports the camera screens' permission choices this way.
 */
class TrackingHelper private constructor() {

    private var service: IMagicCameraAppService? = null
    private val pending = ArrayList<Array<String>>()

    /** Reports denied, granted and explained permissions, as the app's PermissionTracker does. */
    @JvmField
    val mPermissionTracker: PermissionManager.StateListener = object : PermissionManager.StateListener {
        override fun onAskForPermission(permission: Permission) {}

        override fun onPermissionStateChange(permission: Permission, state: PermissionManager.PermissionState) {
            val action = when (state) {
                PermissionManager.PermissionState.DENIED -> "permission_denied"
                PermissionManager.PermissionState.GRANTED -> "permission_granted"
                PermissionManager.PermissionState.EXPLAIN -> "permission_explained"
                else -> return
            }
            track(arrayOf("internal_android_permissions", action, "permissions_" + permission.name.lowercase()))
        }
    }

    /** The business card upsell's steps: the event action, and the label it is tracked and offered under. */
    enum class UpSellEvent(val action: String, val label: String) {
        SAW_UPSELL("saw_upsell", "business_card_scanning"),
        DISMISSED_UPSELL("dismissed_upsell", "business_card_scanning"),
        ACCEPTED_UPSELL("accepted_upsell", "business_card_scanning")
    }

    fun trackUpSell(event: UpSellEvent) {
        track(arrayOf("upsell", event.action, event.label))
    }

    /** The app's service carries category, action and label only, so [value] is not sent. */
    fun trackEvent(category: String, action: String, label: String, value: Long) {
        track(arrayOf(category, action, label))
    }

    @Synchronized
    private fun track(event: Array<String>) {
        pending.add(event)
        consumeEvents(service)
    }

    /** Sends the waiting events through [service]; what it fails to send waits for the next connection. */
    @Synchronized
    fun consumeEvents(service: IMagicCameraAppService?) {
        if (service == null) return
        try {
            while (pending.isNotEmpty()) {
                val event = pending[0]
                service.trackEvent(event[0], event[1], event[2])
                pending.removeAt(0)
            }
        } catch (e: RemoteException) {
            Logger2.log(6, null, e, null)
        }
    }

    companion object {
        private val INSTANCE = TrackingHelper()

        /** The camera's tracking helper, now sending through [service] (null while not connected). */
        @JvmStatic
        fun instance(helper: EvernoteAppHelper, service: IMagicCameraAppService?): TrackingHelper {
            synchronized(INSTANCE) { INSTANCE.service = service }
            return INSTANCE
        }
    }
}
