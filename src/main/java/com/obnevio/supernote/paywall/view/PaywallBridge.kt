/*
 * Passes events from the paywall page's JavaScript to a PaywallListener. The page calls
 * handleJavascriptEvent with a command name and a string payload. Each known command maps to one
 * listener callback, and the upgrade payload is parsed into an UpgradeType first. If no listener
 * was given, every event is dropped.
 */
package com.obnevio.supernote.paywall.view

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class PaywallBridge(private var listener: PaywallListener? = null) {

    /**
     * The paywall screen implements this. Callbacks arrive on whatever thread invokes the
     * JavaScript interface, not necessarily the UI thread.
     */
    interface PaywallListener {
        fun onFreeTrial()
        fun onReady()
        fun onUpgrade(upgradeType: UpgradeType?)
        fun cancel()
    }

    @Keep
    data class UpgradeType(
        @SerializedName("type") public val type: Int?,
        @SerializedName("promoCode") public val promoCode: String?
    )


    @JavascriptInterface
    fun handleJavascriptEvent(command: String, extra: String) {
        /**
         * Command names must match the page exactly, including the "freetrail" spelling. Unknown
         * commands are ignored.
         */
        when(command){
            "ready" -> {
                listener?.onReady()
            }
            "upgrade" -> {
                // Falls back to a default upgrade type when the payload can't be parsed
                val upgradeType = try {
                    Gson().fromJson(extra,  UpgradeType::class.java)
                } catch (throwable: Throwable){
                    UpgradeType(2, "")
                }
                listener?.onUpgrade(upgradeType)
            }
            "cancel" -> {
                listener?.cancel()
            }
            "freetrail" -> {
                listener?.onFreeTrial()
            }
            else -> {}
        }
    }
}
