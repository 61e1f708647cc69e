/*
 * Shows a dialog-styled paywall when an export hits a quota or single-item size limit, and sends
 * the user's choice to an upgrade deep link or a payment screen. onCreate reads the extras written
 * by launch into fields, then dispatches on the paywall type to showQuotaExceedPaywall or
 * showSizeExceedPaywall. Each of these picks texts, colors and an action lambda and hands them to
 * showPaywall, which fills in the layout. The lambdas share offerCode, and openUriUpsellAction
 * also reads pendingUri, which the size paywall sets before any tap. onCreate logs saw_upsell and
 * onDestroy logs dismissed_upsell, so an accepted upsell, which finishes the activity, is followed
 * by a dismissal event.
 */
package com.obnevio.eldaren.paywall

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import app.config.ConfigManager
import app.notify.AppStoreUtils
import com.evernote.ui.BetterFragmentActivity
import com.evernote.util.ServiceLocator
import com.evernote.util.StorageMemoryUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.KPaymentActivity
import com.obnevio.eldaren.activity.PrivilegeActivity
import com.obnevio.eldaren.util.EldarenTracker
import logging.Logger2

class ExportPaywallDialogActivity : BetterFragmentActivity() {

    private val tag = "ExportPaywallDialogActivity"
    private var paywallType: String? = null
    /**
     * Stays -1 when the extra is absent. showQuotaExceedPaywall and launchYxTierPage branch on its
     * value (1, 2, 3, 4, 5, -2, 666); any other value falls to their default branches.
     */
    private var yxAccountType: Int = -1
    /**
     * Read only by the 5/666 quota case, where it fills the format argument of the content string;
     * it shows as -1 if launch was given -1.
     */
    private var quotaResetDays: Int = -1
    var offerCode: String? = null
        private set

    /**
     * Compared against byte counts. It stays -1 when launch omitted it, which
     * showSizeExceedPaywall treats like any size at or below 25 MB.
     */
    private var singleSize: Int = -1
    /**
     * Read from config on first access, defaulting to 200 MB (209,715,200 bytes). Only the size
     * paywall uses it, both as the premium/professional threshold and as a formatted size in the
     * text.
     */
    private val vipNoteLimitSize by lazy {
        ConfigManager.getInstance().getConfig("premium_account_clipper_item_size_max_limit", 200 * 1024 * 1024L)
    }
    // 跳转印象笔记升级页面时使用的 uri
    private var pendingUri: Uri? = null

    /**
     * Each upsell lambda is handed to showPaywall and runs only when the action button is tapped.
     * Every one except closeUpsellAction logs accepted_upsell before acting.
     */
    private val upgradeYxTierAction = {
        EldarenTracker.trackPaywallClick("accepted_upsell", offerCode.orEmpty())
        launchYxTierPage()
        finish() }
    /**
     * Relies on pendingUri having been set by showSizeExceedPaywall. If it is null,
     * launchYxTierPage falls back to the uri chosen from yxAccountType.
     */
    private val openUriUpsellAction = {
        EldarenTracker.trackPaywallClick("accepted_upsell", offerCode.orEmpty())
        launchYxTierPage(pendingUri)
        finish() }
    /**
     * No finish here because launchPaymentPage finishes the activity itself after starting the
     * next screen.
     */
    private val paymentUpsellAction = {
        EldarenTracker.trackPaywallClick("accepted_upsell", offerCode.orEmpty())
        launchPaymentPage() }
    private val closeUpsellAction = {finish()}

    /**
     * Chooses the purchase screen by account privilege. Privileged accounts go to
     * PrivilegeActivity with the offer code under the key held in OFFER_CODE_INTENT_EXTRA. Other
     * accounts go to KPaymentActivity with literal key strings and an empty promo code. A null
     * offerCode is sent as an empty string.
     */
    private fun launchPaymentPage() {
        if (Logger2.instance.isLoggable(4, null)) {
            Logger2.instance.log(4, null, null, "EldarenExport#$tag launchPaymentPage")
        }
        val offerCodeLocal = offerCode
        val privilege = ServiceLocator.accountManager().account.info().isPrivileged()
        if (privilege) {
            startActivity(Intent(this, PrivilegeActivity::class.java).apply {
                putExtra(OFFER_CODE_INTENT_EXTRA, offerCodeLocal.orEmpty())
            })
        } else {
            val intent = Intent(this, KPaymentActivity::class.java).apply {
                putExtra("OFFER_CODE_INTENT_EXTRA", offerCodeLocal.orEmpty())
                putExtra("PROMO_CODE_INTENT_EXTRA", "")
            }
            startActivity(intent)
        }
        finish()
    }

    /**
     * Opens a deep link in the com.obnevio package. An explicit uri takes precedence. Otherwise
     * yxAccountType picks the target: 1 gives upgradeToPlus for privileged accounts only, 2 gives
     * upgradeToPremium, 3 gives upgradeToProfessional, and any other case leaves the data null.
     * offerCode is inserted into the query.
     */
    private fun launchYxTierPage(uri: Uri? = null) {
        if (Logger2.instance.isLoggable(4, null)) {
            Logger2.instance.log(4, null, null, "EldarenExport#$tag launchYXTierPage")
        }
        // Without the Obnevio app installed, the store page opens and no upgrade intent is sent.
        // The calling action still finishes this dialog.
        if (!AppStoreUtils.isPackageInstalled(this, "com.obnevio")) {
            if (Logger2.instance.isLoggable(4, null)) {
                Logger2.instance.log(4, null, null, "EldarenExport#$tag launchYXTierPage YXNote is not install, abort")
            }
            AppStoreUtils.openAppStore("com.obnevio")
            return
        }
        var realyxAccountType = uri ?: if (yxAccountType == 1) {
            // 跳转 plus 会员页面
            val privilege = ServiceLocator.accountManager().account.info().isPrivileged()
            if (privilege) {
                Uri.parse(String.format("obnevio://upgradeToPlus?offerCode=%s", offerCode))
            } else {
                null
            }
        } else if (yxAccountType == 2) {
            Uri.parse(String.format("obnevio://upgradeToPremium?offerCode=%s", offerCode))
        } else if (yxAccountType == 3) {
            Uri.parse(String.format("obnevio://upgradeToProfessional?offerCode=%s", offerCode))
        } else {
            null
        }
        // Any exception from startActivity, for example ActivityNotFoundException when nothing
        // handles the intent, is printed and logged at level 6 so the dialog does not crash.
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = realyxAccountType
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            if (Logger2.instance.isLoggable(6, null)) {
                Logger2.instance.log(6, null, e, "EldarenExport#$tag launchYXTierPage")
            }
        }
    }

    /**
     * Fills the shared layout from resource ids. A value of 0 or below for the title, title
     * drawable, title color or action/cancel background leaves that view as inflated. A negative
     * action or cancel string id hides that button entirely. A null actionMethod makes the action
     * button do nothing on tap, and the cancel button always just finishes.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun showPaywall(
        iconId: Int,
        titleId: Int,
        titleDrawableId: Int,
        titleColorId: Int,
        contentText: String,
        actionStringId: Int,
        actionBgId: Int,
        cancelStringId: Int,
        cancelBgId: Int,
        bgId: Int,
        topHeight: Int,
        cancelTopMargin: Int,
        actionMethod: (() -> Unit)?
    ) {
        findViewById<ImageView>(R.id.iv_direction_export).setImageResource(iconId)
        findViewById<ConstraintLayout>(R.id.layout_content_paywall)
            .setBackgroundResource(bgId)
        if (titleId > 0) {
            findViewById<AppCompatTextView>(R.id.tv_title_paywall).setText(titleId)
            if (titleColorId > 0) {
                findViewById<AppCompatTextView>(R.id.tv_title_paywall).setTextColor(resources.getColor(titleColorId))
            }
        }
        if (titleDrawableId > 0) {
            findViewById<AppCompatTextView>(R.id.tv_title_paywall).apply {
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    resources.getDrawable(
                        titleDrawableId
                    ), null, null, null
                )
            }
        }
        findViewById<AppCompatTextView>(R.id.tv_content_paywall).also {
            it.text = contentText
            // The content text reuses the title color when one is given.
            if (titleColorId > 0) {
                findViewById<AppCompatTextView>(R.id.tv_content_paywall).setTextColor(
                    resources.getColor(
                        titleColorId
                    )
                )
            }
        }
        findViewById<LinearLayout>(R.id.layout_action_paywall).also {
            // This runs from onCreate before the first layout pass, so the in-place height change
            // is picked up when the view is measured.
            it.layoutParams.height = topHeight
        }

        if (actionStringId < 0) {
            findViewById<AppCompatTextView>(R.id.tv_action_paywall).visibility = View.GONE
        } else {
            if (actionBgId > 0) {
                findViewById<AppCompatTextView>(R.id.tv_action_paywall).setBackgroundResource(
                    actionBgId
                )
            }
            findViewById<AppCompatTextView>(R.id.tv_action_paywall).setText(
                actionStringId
            )
            findViewById<AppCompatTextView>(R.id.tv_action_paywall).also {
                it.setOnClickListener { actionMethod?.invoke() }
            }
        }
        if (cancelStringId < 0) {
            findViewById<AppCompatTextView>(R.id.tv_cancel).visibility = View.GONE
        } else {
            if (cancelBgId > 0) {
                findViewById<AppCompatTextView>(R.id.tv_cancel).setBackgroundResource(cancelBgId)
            }
            findViewById<AppCompatTextView>(R.id.tv_cancel).setText(cancelStringId)
            findViewById<AppCompatTextView>(R.id.tv_cancel).also {
                // The top margin is applied only when the cancel view sits in a LinearLayout; with
                // any other parent, cancelTopMargin has no effect.
                if (it.layoutParams is LinearLayout.LayoutParams) {
                    (it.layoutParams as LinearLayout.LayoutParams).topMargin = cancelTopMargin
                }
            }
            findViewById<AppCompatTextView>(R.id.tv_cancel).also {
                it.setOnClickListener {
                    finish()
                }
            }
        }
    }

    /**
     * Starts from defaults: the upgrade-by-other-app text, a cancel button, the d_112 action-area
     * height and the d_12 cancel gap. The yxAccountType branch then sets the content text and the
     * action, and may change the button texts.
     */
    private fun showQuotaExceedPaywall() {
        var action: (()->Unit)? = null
        var contentString = ""
        var iconId = -1
        var titleId = -1
        var titleDrawbleId = -1
        var actionStringId = R.string.txt_upgrade_by_yxnote
        var cancelStringId = R.string.cancel
        var titleColorId = -1
        var bgId = -1
        var actionBgId = -1
        var layoutHeight = resources.getDimensionPixelSize(R.dimen.d_112)
        var cancelTop = resources.getDimensionPixelSize(R.dimen.d_12)
        val privilege = ServiceLocator.accountManager().account.info().isPrivileged()
        when (yxAccountType) {
            // Non-privileged accounts here get the Eldaren-styled dialog and return early, so
            // the shared styling below never overrides it.
            4, -2, 1 -> {
                if (privilege) {
                    contentString = resources.getString(R.string.txt_tip_quota_exceed_account_senior)
                    action = upgradeYxTierAction
                } else {
                    contentString =  resources.getString(R.string.txt_tip_quota_exceed_accout_trial)
                    action = paymentUpsellAction
                    layoutHeight = resources.getDimensionPixelSize(R.dimen.d_130)
                    cancelTop = 0
                    cancelStringId = R.string.cancel
                    titleId = R.string.txt_quota_exceed_eldaren
                    actionStringId = R.string.txt_upgrade
                    titleDrawbleId = R.drawable.ic_eldaren_premium
                    iconId = R.drawable.ic_arrow_right_bold_black
                    bgId = R.drawable.background_dialog_upgrade
                    actionBgId = R.drawable.bg_upgrade_btn
                    titleColorId = R.color.c_35343c
                    showPaywall(iconId, titleId, titleDrawbleId, titleColorId, contentString, actionStringId, actionBgId, cancelStringId, -1, bgId, layoutHeight, cancelTop, action)
                    return
                }
            }
            5, 666 -> {
                // 专业版和 svip 超限弹窗
                contentString = resources.getString(R.string.format_tip_quota_exceed_account_pro_or_svip, quotaResetDays)
                actionStringId = R.string.got_it
                action = closeUpsellAction
                // -1 hides the cancel button, leaving only the got_it button, which closes the
                // dialog.
                cancelStringId = -1
            }
            2, 3 -> {
                contentString = resources.getString(R.string.txt_tip_quota_exceed_account_pre_or_plus)
                action = upgradeYxTierAction
            }
            else -> {
                finish()
                action = upgradeYxTierAction
            }
        }
        // This styling applies to every case that reaches this point and replaces any title,
        // color, background or icon set earlier.
        titleId = R.string.txt_quota_exceed_yxnote
        titleColorId = R.color.c_35343c_night_dde1e6
        bgId = R.drawable.bg_fff_night_3a3942_corner_34
        titleDrawbleId = -1
        iconId = R.drawable.ic_arrow_right_bold
        actionBgId = R.drawable.bg_round_green_gradient
        showPaywall(iconId, titleId, titleDrawbleId, titleColorId, contentString, actionStringId, actionBgId, cancelStringId, -1, bgId, layoutHeight, cancelTop, action)
    }

    /**
     * Picks the content and action from singleSize in bytes, where 25 MB is 26,214,400 and 50 MB
     * is 52,428,800. Example: 30 MB (31,457,280) falls in the range above 25 MB up to 50 MB and
     * gets paymentUpsellAction. With the default 200 MB limit, 100 MB gets the premium deep link,
     * and 300 MB gets the professional link plus the formatted limit in the text. The styling is
     * fixed in every case.
     */
    private fun showSizeExceedPaywall() {
        val privilege = ServiceLocator.accountManager().account.info().isPrivileged()
        var action: (()->Unit)? = null
        // At or below 25 MB, including -1, the content is empty and action stays null, so the
        // action button is shown but does nothing when tapped.
        val contentString = if (singleSize > 25 * 1024 * 1024) {
            if (singleSize <= 50 * 1024 * 1024) {
                action = paymentUpsellAction
                resources.getString(R.string.txt_tip_size_exceed_account_trail)
            } else if (singleSize <= vipNoteLimitSize.toInt()) {
                action = openUriUpsellAction
                // Stored for openUriUpsellAction, which passes it to launchYxTierPage when the
                // button is tapped.
                pendingUri = Uri.parse(String.format("obnevio://upgradeToPremium?offerCode=%s", offerCode))
                resources.getString(R.string.txt_tip_size_exceed_account)
            } else {
                action = openUriUpsellAction
                pendingUri = Uri.parse(String.format("obnevio://upgradeToProfessional?offerCode=%s", offerCode))
                resources.getString(R.string.txt_tip_size_exceed_account_profession, StorageMemoryUtils.formatSize(vipNoteLimitSize))
            }
        } else {
            ""
        }
        showPaywall( R.drawable.ic_arrow_right_bold_black,
            R.string.txt_size_exceed_eldaren, R.drawable.ic_eldaren_premium,
            R.color.c_35343c, contentString,
            R.string.txt_upgrade, R.drawable.bg_upgrade_btn,
            R.string.cancel, -1,
            R.drawable.background_dialog_upgrade,
            resources.getDimensionPixelSize(R.dimen.d_130),
            0,
            action)
    }

    /**
     * The extras must be read before the dispatch because both paywall builders read these fields.
     * An unknown or missing paywall type finishes right away, yet saw_upsell is still logged, and
     * dismissed_upsell is logged later in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_activity_paywall_export)
        // Touching outside the dialog finishes it, just like the cancel button.
        setFinishOnTouchOutside(true)
        if (intent != null) {
            paywallType = intent.getStringExtra(PAYWALL_TYPE_INTENT_EXTRA)
            yxAccountType = intent.getIntExtra(YXACCOUNTTYPE_INTENT_EXTRA, -1)
            quotaResetDays = intent.getIntExtra(QUOTARESETDAYS_INTENT_EXTRA, -1)
            offerCode = intent.getStringExtra(PAYWALL_OFFER_CODE_INTENT_EXTRA)
            singleSize = intent.getIntExtra(SINGLE_SIZE_INTENT_EXTRA, -1)
        }
        when (paywallType) {
            "YxQuotaExceed",
            "EldarenQuotaExceed" -> showQuotaExceedPaywall()
            "noteSizeExceed",
            "eldarenSizeExceed" -> showSizeExceedPaywall()
            else -> finish()
        }
        EldarenTracker.trackPaywallShow("saw_upsell", offerCode.orEmpty())
    }

    override fun onDestroy() {
        // Logged on every destroy, including after an accepted upsell or a recreation caused by a
        // configuration change.
        EldarenTracker.trackPaywallClick("dismissed_upsell", offerCode.orEmpty())
        super.onDestroy()
    }

    companion object {
        /**
         * Packs the arguments into the extras that onCreate reads. singleSize is added only when
         * it is not -1, and onCreate's default of -1 covers the omitted case. newTask lets callers
         * launch from a non-Activity context, which Android requires FLAG_ACTIVITY_NEW_TASK for.
         */
        fun launch(context: Context,
                         paywallType: String,
                         accountType: Int,
                         quotaResetDays: Int,
                         offerCode: String,
                         singleSize: Int = -1,
                         newTask: Boolean = false) {
            val intent = Intent(context, ExportPaywallDialogActivity::class.java)
            intent.putExtra(ExportPaywallDialogActivity.PAYWALL_TYPE_INTENT_EXTRA, paywallType)
            intent.putExtra(ExportPaywallDialogActivity.YXACCOUNTTYPE_INTENT_EXTRA, accountType)
            intent.putExtra(ExportPaywallDialogActivity.QUOTARESETDAYS_INTENT_EXTRA, quotaResetDays)
            intent.putExtra(ExportPaywallDialogActivity.PAYWALL_OFFER_CODE_INTENT_EXTRA, offerCode)
            if (singleSize != -1) {
                intent.putExtra(ExportPaywallDialogActivity.SINGLE_SIZE_INTENT_EXTRA, singleSize)
            }
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
        const val PAYWALL_TYPE_INTENT_EXTRA = "paywallType"
        const val YXACCOUNTTYPE_INTENT_EXTRA = "yxAccountType"
        const val QUOTARESETDAYS_INTENT_EXTRA = "quotaResetDays"
        const val SINGLE_SIZE_INTENT_EXTRA = "single_size"
        const val PAYWALL_OFFER_CODE_INTENT_EXTRA = "paywallOfferCode"
        /**
         * Used only as the extra key for PrivilegeActivity in launchPaymentPage.
         */
        const val OFFER_CODE_INTENT_EXTRA = "OfferCode"
    }

    override fun isPinLockable(): Boolean {
        return false
    }
}
