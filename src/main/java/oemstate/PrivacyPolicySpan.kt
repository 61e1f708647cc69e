package oemstate

import android.content.SharedPreferences
import com.evernote.PreferenceHelper

/**
 * The OEM engine's stored state (preference file "OEMEngineStateFile"): whether it may run (the key
 * OEMEngine.allowedToRun2 reads), whether native promo activation and the onboarding flow are skipped, and
 * the message being shown.
 */
object PrivacyPolicySpan {
    private const val FILE = "OEMEngineStateFile"

    private val prefs: SharedPreferences get() = PreferenceHelper.getFilePreferences(FILE)

    @JvmStatic
    fun setAllowedToRun(allowed: Boolean) = prefs.edit().putBoolean("AllowToRun_1482", allowed).apply()

    @JvmStatic
    fun setSkipNativeOemActivation(skip: Boolean) = prefs.edit().putBoolean("SkipNativeOemActivation", skip).apply()

    @JvmStatic
    fun setSkipOnboardFlow(skip: Boolean) = prefs.edit().putBoolean("SkipOnboardFlow", skip).apply()

    @JvmStatic
    fun setShowingMessageId(messageId: String?) = prefs.edit().putString("ShowingMessageId", messageId).apply()

    /** Whether native promo activation is blocked (the last response asked to skip it). */
    @JvmStatic
    fun isPromoBlocked(): Boolean = prefs.getBoolean("SkipNativeOemActivation", false)
}
