/*
 * Shows a web paywall for a locked note block in a WebView and reacts to the page through
 * PaywallBridge. onCreate loads the page, registers this activity as the bridge listener and logs
 * whether a trial or an upgrade alert is shown. When the page reports ready, onReady sends it
 * setup JSON built from PaywallConfigStore info and two remote discount configs. Upgrade opens the
 * tier carousel, free trial refreshes the config store and closes with RESULT_OK, and cancel just
 * closes. Every close runs through finish, which applies a fade-out.
 */
package com.obnevio.supernote.paywall.view

import tracking.AnalyticsKey
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import androidx.annotation.Keep
import app.blocktype.BlockType
import com.evernote.Evernote
import com.evernote.client.ServerEnvironment
import com.evernote.client.tracker.Tracker
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.NewTierCarouselActivity
import com.google.android.exoplayer2.util.UiUtils
import com.google.gson.Gson
import com.obnevio.eldaren.R
import com.obnevio.supernote.paywall.apiservice.PaywallConfigStore
import com.obnevio.supernote.paywall.model.PaywallWebviewSetupInfo
import app.config.ConfigManager as ConfigurationManager
import com.google.gson.annotations.SerializedName
import tiers.ServiceLevel
import tracking.EventTracker
import trial.FreeTrialStatus

class SuperNotePaywallActivity : BetterFragmentActivity(), PaywallBridge.PaywallListener {

    private lateinit var paywallBlockName: String
    private lateinit var noteGuid: String
    private val freeTrialDiscountKey = "supernote_freetrial_discount"
    private val paywallDiscountKey = "supernote_paywall_discount"
    private val staticHost = "https://static.app.notes.example"
    private val stagingHost = "https://static.stage-2.notes.example"
    /**
     * Built once per instance. The staging host is used only when the boot flag is unset and the
     * server environment is not production; otherwise the static host is used. The same path is
     * appended in both cases.
     */
    private val paywallUrl = StringBuilder()
        .apply {
            if (!Evernote.isBootFlag() && !ServerEnvironment.isProduction()) {
                append(
                    stagingHost
                )
            } else {
                append(staticHost)
            }
            append("/pay/subscriptions/supernote/mobile")
        }
        .toString()
    /**
     * The page's script reaches PaywallBridge under this global name, so it must match what the
     * page calls.
     */
    private val bridgeName = "Evernote"
    private var webView: WebView? = null

    companion object {

        @JvmStatic
        fun createIntent(context: Context?, blockName: String, guid: String?): Intent {
            val intent = Intent(context, SuperNotePaywallActivity::class.java)
            intent.putExtra("paywall_block", blockName)
            guid?.let {
                intent.putExtra("note_guid", guid)
            }
            return intent
        }
    }

    /**
     * action is a format pattern with one %s, which receives the block name. For example,
     * "show_upgrade_alert_%s" with block "table" gives "show_upgrade_alert_table". Both lateinit
     * fields must already be set by onCreate.
     */
    private fun trackBlockEvent(action: String) {
        BlockType.MATH_BLOCK.type == paywallBlockName
        Tracker.trackEvent(
            "supernote",
            "block_selection",
            java.lang.String.format(action, paywallBlockName),
            mapOf(
                Pair(AnalyticsKey.NOTE_ID, noteGuid)
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.super_note_paywall)
        // Missing extras become empty strings, so the lateinit fields are set before any bridge
        // callback or tracking reads them.
        paywallBlockName = intent?.getStringExtra("paywall_block") ?: ""
        noteGuid = intent?.getStringExtra("note_guid") ?: ""
        webView = findViewById(R.id.wv_paywall)
        findViewById<View>(R.id.v_space)?.setOnClickListener(CancelOnClickListener(this))
        webView?.run {
            settings?.javaScriptEnabled = true
            // The interface is added before loadUrl so the object exists when the page's scripts
            // run.
            addJavascriptInterface(PaywallBridge(this@SuperNotePaywallActivity), bridgeName)
            loadUrl(paywallUrl)
        }
        try {
            val paywallInfo = PaywallConfigStore.getInstance().loadInfo()
            // Null info counts as the trial case. Only info whose trial status equals the USE_END
            // code shows the upgrade alert.
            if (paywallInfo != null && paywallInfo.freeTrialStatus == FreeTrialStatus.USE_END.code) {
                trackBlockEvent("show_upgrade_alert_%s")
            } else {
                trackBlockEvent("show_freetrial_alert_%s")
            }
        } catch (th: Throwable) {
            // Tracking failures are ignored
        }
    }

    override fun onFreeTrial() {
        // The result is set only once the refresh callback runs, so the caller sees RESULT_OK
        // after the config store is updated. finish is posted to the UI thread.
        trackBlockEvent("click_freetrial_alert_%s")
        PaywallConfigStore.getInstance().refresh {
            setResult(Activity.RESULT_OK)
            try {
                runOnUiThread {
                    finish()
                }
            } catch (th: Throwable) {
                // Ignored; the activity stays open
            }
        }
    }

    /**
     * Picks the Chinese or English text. A null discount or missing text gives an empty string.
     */
    private fun getDiscountText(discount: Discount?, isZh: Boolean): String {
        if (discount == null) return ""
        return if (isZh) {
            discount.text?.cn ?: ""
        } else {
            discount.text?.en ?: ""
        }
    }

    override fun onReady() {
        val paywallInfo = PaywallConfigStore.getInstance().loadInfo()
        // If the locale lookup throws, the page is told the locale is "zh_CN".
        var locale = try {
            UiUtils.primaryLocale(this.resources.configuration).toString()
        } catch (throwable: Throwable) {
            "zh_CN"
        }
        val gson = Gson()
        var setupInfo: PaywallWebviewSetupInfo? = null
        var freeTrialDiscount: Discount? = null
        var paywallDiscount: Discount? = null
        var isZh = true
        // Empty config strings give null discounts. If parsing throws before the locale check,
        // isZh keeps its true default.
        try {
            val configManager = ConfigurationManager.getInstance()
            val freeTrialDiscountString = configManager.getConfig(
                freeTrialDiscountKey,
                ""
            )
            freeTrialDiscount =
                if (!TextUtils.isEmpty(freeTrialDiscountString)) gson.fromJson(
                    freeTrialDiscountString,
                    Discount::class.java
                ) else null
            val paywallDiscountString = configManager.getConfig(paywallDiscountKey, "")
            paywallDiscount =
                if (!TextUtils.isEmpty(paywallDiscountString)) gson.fromJson(
                    paywallDiscountString,
                    Discount::class.java
                ) else null
            // This is a substring match: "zh_TW" selects cn text, while "en_US" selects en text.
            isZh = locale.contains("zh")
        } catch (th: Throwable) {
            // Discounts are optional; defaults are used on failure
        }
        if (paywallInfo != null) {
            // This local shadows the field, so only the page sees "outline" for "outlineMode".
            // Later tracking still uses the original name.
            val paywallBlockName =
                if (paywallBlockName == "outlineMode") "outline" else paywallBlockName
            setupInfo = PaywallWebviewSetupInfo(
                paywallInfo.freeTrialStatus,
                paywallBlockName,
                account.info().serviceLevel.value,
                locale,
                false,
                getDiscountText(freeTrialDiscount, isZh),
                freeTrialDiscount?.promoCode ?: "",
                getDiscountText(paywallDiscount, isZh),
                paywallDiscount?.promoCode ?: "",
                paywallInfo.freeTrialPeriod,
                paywallInfo.paywallData
            )
        }
        // When there is no paywall info, setupInfo stays null and Gson serializes it as null,
        // which the page then receives.
        val json = gson.toJson(setupInfo)
        // WebView calls must run on the UI thread, but this callback comes from the bridge.
        this.runOnUiThread {
            webView?.run {
                loadUrl("javascript:window.setup('$json')")
            }
        }
    }

    override fun onUpgrade(upgradeType: PaywallBridge.UpgradeType?) {
        // For outline blocks the carousel context uses alert-style names, and for other blocks it
        // uses ctxt_supernote names. Type 1 picks the free-trial variant, and any other type,
        // including null, picks the limit or upgrade variant. For example, block "table" with type
        // 2 gives "ctxt_supernote_table_limit".
        val url = if (paywallBlockName == "outline" || paywallBlockName == "outlineMode") {
            if (upgradeType?.type == 1) {
                String.format("click_freetrial_alert_upgrade_%s", paywallBlockName)
            } else {
                String.format("click_upgrade_alert_%s", paywallBlockName)
            }
        } else {
            if (upgradeType?.type == 1) {
                String.format("ctxt_supernote_%s_freetrial", paywallBlockName)
            } else {
                String.format("ctxt_supernote_%s_limit", paywallBlockName)
            }
        }
        if (upgradeType?.type == 1) {
            trackBlockEvent("click_freetrial_alert_upgrade_%s")
        } else {
            trackBlockEvent("click_upgrade_alert_%s")
        }
        // The same promo code fills both code arguments, defaulting to an empty string. The
        // activity finishes even if baseContext is null and nothing is started.
        baseContext?.let {
            startActivity(
                NewTierCarouselActivity.buildOpaqueIntentWithCodes(
                    account,
                    it,
                    true,
                    ServiceLevel.PRO,
                    url,
                    upgradeType?.promoCode ?: "",
                    upgradeType?.promoCode ?: ""
                )
            )
        }
        finish()
    }

    override fun cancel() {
        // Outline blocks log an extra custom event with the note id before closing. Other blocks
        // close without logging.
        if (paywallBlockName == "outline" || paywallBlockName == "outlineMode") {
            EventTracker.trackCustomEvent(
                "supernote",
                "block_selection",
                "supernote_outline_block",
                noteGuid
            )
            finish()
            return
        }
        finish()
    }

    override fun isPinLockable(): Boolean = false

    /**
     * Gson model for the two discount config values. Keep stops shrinking from removing or
     * renaming the fields that the JSON keys bind to.
     */
    @Keep
    data class Discount(
        @SerializedName("promo_code") val promoCode: String?,
        @SerializedName("text") val text: Text?
    )

    @Keep
    data class Text(
        @SerializedName("cn") val cn: String?,
        @SerializedName("en") val en: String?
    )

    override fun finish() {
        /**
         * Every close, including those from bridge callbacks, exits with the fade_out animation
         * and no enter animation.
         */
        super.finish()
        overridePendingTransition(0, R.anim.fade_out)
    }
}
