package com.evernote.android.multishotcamera

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.evernote.PreferenceHelper
import com.evernote.client.AppAccountInfo
import com.evernote.client.tracker.Tracker
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.util.Features
import com.evernote.util.ServiceLocator

/**
 * Answers the camera screens (through [IMagicCameraAppService]) from the app's settings: the bound
 * intent's account for account values, the package preferences for the camera's own settings.
 */
class MagicCameraAppService : Service() {

    override fun onBind(intent: Intent): IBinder {
        val account = ServiceLocator.accountManager().getAccountFromIntent(intent)
        return Binder { account.info() }
    }

    private inner class Binder(private val info: () -> AppAccountInfo) : IMagicCameraAppService.Stub() {
        private val prefs get() = PreferenceHelper.getPackagePreferences(this@MagicCameraAppService)

        // A camera screen coming or going is part of the camera flow, which keeps the PIN lock
        // from being asked again within its grace period.
        override fun pinLockOnStart(activityName: String) = PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS)

        override fun pinLockOnStop(activityName: String) = PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS)

        override fun getMaxNoteSize(): Long = info().maxNoteSize

        override fun getPreferredResultTypeValue(): Int = prefs.getInt("PREFERRED_RESULT_TYPE", ResultType.DEFAULT.ordinal)

        override fun setPreferredResultType(value: Int) {
            prefs.edit().putInt("PREFERRED_RESULT_TYPE", value).apply()
        }

        /** The smart tags' names, kept in the package preferences under "SMART_TAG_NAME_" + the tag's key. */
        override fun getSmartTagNames(): Bundle {
            val names = Bundle()
            for ((key, value) in prefs.all) {
                if (key.startsWith("SMART_TAG_NAME_") && value is String) names.putString(key.removePrefix("SMART_TAG_NAME_"), value)
            }
            return names
        }

        override fun isLinkedInSignedIn(): Boolean = info().getBooleanSetting("linked_in_signed_in")

        override fun isLinkedInTrialActive(): Boolean = info().getBooleanSetting("linked_in_trial_active")

        override fun isSaveToGalleryEnabled(): Boolean = prefs.getBoolean("SAVE_TO_GALLERY", false)

        // Defaults to on, as the camera does before it has asked.
        override fun isAutoCaptureEnabled(): Boolean = prefs.getBoolean("AUTO_CAPTURE_ENABLED", true)

        override fun isPdfCreationAllowed(): Boolean =
            ServiceLocator.features().isFeatureAvailable(this@MagicCameraAppService, Features.Feature.CAMERA_PDF_CREATION, null)

        override fun hideLinkedIn(): Boolean = info().getBooleanSetting("hide_linked_in")

        override fun showIncentive(): Boolean = info().getBooleanSetting("show_incentive")

        override fun getServiceLevelValue(): Int = info().serviceLevel.value

        override fun trackEvent(category: String?, action: String?, label: String?) {
            Tracker.trackEvent(category, action, label)
        }
    }
}
