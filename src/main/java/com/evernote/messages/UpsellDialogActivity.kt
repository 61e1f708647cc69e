/*
 * Shows an upsell dialog for either search or storage quota, chosen by the "EXTRA_DIALOG" string
 * in the launching intent and rechecked for eligibility in onCreate, which finishes the activity
 * when neither kind qualifies. The companion gates check and set the shared sIsShowingDialog flag
 * along with cooldowns and card-state eligibility. The two DialogProducer classes start this
 * activity with the matching extra. onCreate picks the upgrade tier, artwork, texts and tracking
 * context, and wires both buttons, and each button path clears the shared flag again so a later
 * upsell can pass the gate.
 */
package com.evernote.messages

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.evernote.Evernote
import com.evernote.PreferenceHelper
import com.evernote.Pref
import com.evernote.client.AbstractAccount
import com.evernote.client.AppAccountInfo
import com.evernote.client.tracker.Tracker
import com.evernote.android.font.FontType
import com.evernote.messages.MessageType.CardRef
import com.evernote.messages.MessageType.CardState
import com.evernote.messages.MessageType.MessageKey
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.dialog.MaterialLargeDialogActivity
import com.evernote.ui.helper.ActivityLauncher
import com.evernote.ui.helper.ScreenUtils
import com.evernote.ui.widget.StyledSpan
import com.evernote.util.ServiceLocator
import com.evernote.util.UpsellCooldown
import com.obnevio.eldaren.R
import com.obnevio.paywall.dialog.AiPayWallController
import logging.TaggedLogger
import paywall.PayWallDiscounts
import text2.ConstantUtils
import tiers.ServiceLevel

open class UpsellDialogActivity : MaterialLargeDialogActivity() {
    /**
     * Account user id, set in onCreate and sent with every tracking event; it stays null when
     * onCreate finishes early.
     */
    protected var userId: String? = null
    /**
     * Tracking context sent with each event; it starts as a fixed context for the upsell kind and
     * is replaced by the promotion code when that code is non-empty.
     */
    protected var mContext: String? = null
    /**
     * Upsell kind returned by getMessageId; it stays null when onCreate finishes without showing
     * anything.
     */
    private var mUpsellType: MessageKey? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays null without an intent, and null matches neither key, so the activity then
        // finishes.
        var dialog: String? = null
        if (intent != null) {
            dialog = intent.getStringExtra("EXTRA_DIALOG")
            ConstantUtils.logErrorDetail("onCreate with intent EXTRA_DIALOG: ", dialog, log, null)
        }
        // The labeled run lets an eligible search upsell skip the quota branch. A search extra
        // that is not eligible falls through, fails the quota name comparison and finishes.
        run findUpsell@{
            if (MessageKey.SEARCH_UPSELL.name == dialog) {
                account.accountInfo
                if (isSearchUpsellEligible) {
                    mUpsellType = MessageKey.SEARCH_UPSELL
                    return@findUpsell
                }
            }
            if (MessageKey.QUOTA_UPSELL.name == dialog && isQuotaUpsellEligible(account.accountInfo)) {
                mUpsellType = MessageKey.QUOTA_UPSELL
            } else {
                // The return exits onCreate itself, not only the run block, so no views, buttons
                // or tracking are set up for a finished activity.
                log.infoWithThrowable("Not eligible for upsell, should not show dialog, finish activity.", null)
                finish()
                return
            }
        }
        val isSearch = mUpsellType === MessageKey.SEARCH_UPSELL
        val accountInfo = account.accountInfo

        // calculate the upgrade level
        val serviceLevel: ServiceLevel = if (isSearch) {
            // search upsell is for premium only
            ServiceLevel.PREMIUM
        } else {
            // plus users, or users over the limit, are offered premium
            if (accountInfo.serviceLevel === ServiceLevel.PLUS || ScreenUtils.getQuotaInfo(accountInfo).value > 25) {
                // Example: a PLUS account, or any account whose quota value is 30, is offered
                // PREMIUM; a non-PLUS account at 20 is offered PLUS. The comparison is strictly
                // above 25, so exactly 25 still gets PLUS.
                ServiceLevel.PREMIUM
            } else {
                ServiceLevel.PLUS
            }
        }

        // Background Cover Color (Bg) and CoverImage (Image)
        @ColorRes val dialogBgRes =
            if (serviceLevel == ServiceLevel.PREMIUM) R.color.v6_green else R.color.upsell_plus_dialog_bg
        // Must be set before the "saw_upsell" event and before any button can fire, since every
        // event sends it.
        userId = account.accountInfo.userIdString
        val imageRes: Int
        val titleRes = if (isSearch) {
            R.string.search_upsell_dialog_title
        } else {
            R.string.quota_upsell_dialog_title
        }
        // The premium highlight is the default; only the quota-to-PLUS branch switches it, so
        // search and premium quota share it.
        var messageRes = R.string.upsell_dialog_message_hightlight_premium
        @StringRes val messageStringFormatRes: Int
        var buttonText: String?
        var promotionText: String?

        if (isSearch) {
            imageRes = R.raw.search_docs
            messageStringFormatRes = R.string.search_upsell_dialog_text
            mContext = "ctxt_docsearch_dialog_attach"
            // Search uses its own discount key for both the button label and the promotion code.
            promotionText = PayWallDiscounts.getDiscountText("paywall_discount_doc_search")
            buttonText = PayWallDiscounts.getPromotionCode("paywall_discount_doc_search")
        } else {
            if (serviceLevel === ServiceLevel.PREMIUM) {
                imageRes = R.raw.upsell_quota_premium
                messageStringFormatRes = R.string.quota_upsell_premium_dialog_text
                mContext = "ctxt_nearquota_dialog_attach_premium"
            } else {
                imageRes = R.raw.upsell_quota_plus
                mContext = "ctxt_nearquota_dialog_attach_plus"
                messageStringFormatRes = R.string.quota_upsell_plus_dialog_text
                messageRes = R.string.upsell_dialog_message_hightlight_plus
            }
            // Both quota tiers share one discount key, so only the image, text and context differ
            // between them.
            promotionText = PayWallDiscounts.getDiscountText("paywall_discount_quota")
            buttonText = PayWallDiscounts.getPromotionCode("paywall_discount_quota")
        }

        val dismissButtonRes = R.string.card_not_now
        // A null or empty discount text falls back to the generic upgrade label for the positive
        // button.
        if (TextUtils.isEmpty(promotionText)) {
            promotionText = getString(R.string.upgrade)
        }

        // A non-empty promotion code replaces the tracking context, so the saw, accepted and
        // dismissed events all carry the code instead of the fixed context string.
        if (!TextUtils.isEmpty(buttonText)) {
            mContext = buttonText
        }

        // Green cover for PREMIUM and the plus colour otherwise, matching the tier chosen above.
        this.setCoverBackgroundColor(resources.getColor(dialogBgRes))
        this.setCoverResourceId(imageRes)
        (coverImage.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // The icon size comes from dimension resources and vertical margins are cleared; the
            // edited params are set back through let so the view applies them.
            width = resources.getDimension(R.dimen.upsell_icon_width).toInt()
            height = resources.getDimension(R.dimen.upsell_icon_height).toInt()
            topMargin = 0
            bottomMargin = 0
        }.let(coverImage::setLayoutParams)
        val titleView: TextView = showTitleRes(titleRes)
        titleView.typeface = FontType.ROBOTO_REGULAR.getTypeface(this)
        titleView.setTextAppearance(this, R.style.upsell_dialog_title)
        // Formats the body with the upload limit of the chosen tier, then hands it to the base
        // dialog with the highlight string and two styles, regular and bold.
        showMessageWithLink(
                getString(
                        messageStringFormatRes, PreferenceHelper.AccountLimitsCache.formatUploadLimit(
                        serviceLevel
                )
                ), messageRes,
                StyledSpan(
                        this,
                        R.style.upsell_dialog_message
                ), StyledSpan(
                this,
                R.style.upsell_dialog_message_bold
        )
        ).typeface =
                FontType.ROBOTO_REGULAR.getTypeface(this)
        // Recorded once per creation, after mContext has its final value, so it matches the later
        // accept or dismiss events.
        Tracker.trackEvent(userId, "saw_upsell", mContext)
        // The negative button goes through the overridden dismissDialog, which clears the flag and
        // records a dismissal.
        this.setNegativeButtonRes(
                dismissButtonRes
        ) { dismissDialog() }
        this.setPositiveButton(promotionText
        ) {
            Tracker.trackEvent(userId, "accepted_upsell", mContext)
            val highlightFeature = if (isSearch) "SEARCH" else "QUOTA_LEVEL"
            // The carousel opens on the tier chosen above with the same tracking context, and
            // highlights SEARCH or QUOTA_LEVEL to match the upsell kind.
            val intent = TierCarouselActivity.createCarouselIntent(
                    account, this@UpsellDialogActivity, true, serviceLevel, mContext
            )
            TierCarouselActivity.addHighlightedFeatureToIntent(intent, highlightFeature)
            startActivity(intent)
            // Calls the base dismissDialog directly so this class's override does not record a
            // dismissal for an accepted upsell; dismissUpsell(false) then clears the flag without
            // tracking.
            super@UpsellDialogActivity.dismissDialog()
            dismissUpsell(false)
        }
    }

    /**
     * Clears the shared showing flag; only a canceled dismissal records the "dismissed_upsell"
     * event.
     */
    protected fun dismissUpsell(wasCanceled: Boolean) {
        sIsShowingDialog = false
        if (wasCanceled) {
            Tracker.trackEvent(userId, "dismissed_upsell", mContext)
        }
    }

    /**
     * Every dismissal through this override clears the flag and is tracked with the current user
     * id and context.
     */
    override fun dismissDialog() {
        super.dismissDialog()

        sIsShowingDialog = false
        Tracker.trackEvent(userId, "dismissed_upsell", mContext)
    }

    override fun getMessageId(): MessageKey? {
        return mUpsellType
    }

    /**
     * Launches the quota upsell; wantToShow needs a non-null account, since the !! throws on null.
     */
    class QuotaUpsellDialogProducer : DialogProducer {
        override fun wantToShow(
            context: Context?,
            account: AbstractAccount?,
            options: DialogProducer.ShowOrigin?
        ): Boolean {
            return isQuotaUpsellEligible(account!!.accountInfo)
        }

        /**
         * Left empty, so the producer keeps no card status of its own.
         */
        override fun updateStatus(
            mgr: MessageManager?,
            account: AbstractAccount?,
            cardRef: CardRef?,
            context: Context?
        ) {
        }

        /**
         * Starts the activity with the quota extra without checking eligibility and always reports
         * true; onCreate repeats the check and finishes if it fails.
         */
        fun showDialog(
            context: Context?,
            account: AbstractAccount?,
            options: MessageKey.Details?
        ): Boolean {
            val launcher = ActivityLauncher(
                    UpsellDialogActivity::class.java
            )
            launcher.putExtra("EXTRA_DIALOG", MessageKey.QUOTA_UPSELL.name)
            launcher.start(context)
            return true
        }
    }

    /**
     * Same shape as the quota producer, but eligibility comes from isSearchUpsellEligible, which
     * does not read the account.
     */
    class SearchUpsellDialogProducer : DialogProducer {
        override fun wantToShow(
            context: Context?,
            account: AbstractAccount?,
            options: DialogProducer.ShowOrigin?
        ): Boolean {
            account!!.accountInfo
            return isSearchUpsellEligible
        }

        override fun updateStatus(
            mgr: MessageManager?,
            account: AbstractAccount?,
            cardRef: CardRef?,
            context: Context?
        ) {
        }

        fun showDialog(
            context: Context?,
            account: AbstractAccount?,
            options: MessageKey.Details?
        ): Boolean {
            // When isChinaService is true, the AI pack container opens on the current visible
            // activity and this dialog is never started; true is returned either way.
            if (androidx.appcompat.graphics.drawable.TextColorUtils.isChinaService()) {
                val activity = ServiceLocator.visibility().currentActivity
                AiPayWallController.openAiPackContainer(activity)
            } else {
                val launcher = ActivityLauncher(
                        UpsellDialogActivity::class.java
                )
                launcher.putExtra("EXTRA_DIALOG", MessageKey.SEARCH_UPSELL.name)
                launcher.start(context)
            }
            return true
        }
    }

    companion object {
        /**
         * Shared by all instances and both gates: set when an upsell is allowed, cleared by
         * dismissUpsell and dismissDialog.
         */
        private var sIsShowingDialog = false

        /**
         * Gate for the quota upsell. A null account, a dialog already showing, or an unelapsed
         * session cooldown each return false early; an eligible account marks the dialog as
         * showing and records the session count.
         */
        @JvmStatic
        fun showQuotaUpsell2(context: Context?, account: AbstractAccount?, options: DialogProducer.ShowOrigin?): Boolean {
            if (null == account) {
                if (ServiceLocator.features().isLoggingEnabled) {
                    log.debugWithThrowable("showQuotaUpsellDialog - account info is null", null)
                }
                return false
            }
            val okayToShowQuotaUpsell: Boolean
            if (sIsShowingDialog) {
                if (verboseLog) {
                    log.debugWithThrowable("okayToShowUpsell - sIsShowingDialog is true; returning false", null)
                }
                okayToShowQuotaUpsell = false
            } else {
                // Reads the same preference key that the eligible branch writes below.
                okayToShowQuotaUpsell = UpsellCooldown.hasElapsedSessionCooldown(
                        account,
                        "SESSION_COUNT_WHEN_SHOWING_LAST_UPSELL"
                )
            }
            if (!okayToShowQuotaUpsell) {
                if (ServiceLocator.features().isLoggingEnabled) {
                    log.debugWithThrowable("showQuotaUpsellDialog - okayToShowQuotaUpsell returned false; aborting", null)
                }
                return false
            }
            MessageManager.getInstance()

            // Check for User eligibility.
            if (isQuotaUpsellEligible(account.accountInfo)) {
                // Stores the current sync session count under the key the cooldown check reads, so
                // the next call measures elapsed sessions from this showing.
                PreferenceHelper.writeLong(
                        "SESSION_COUNT_WHEN_SHOWING_LAST_UPSELL",
                        account.syncEngine.sessionCount
                )
                sIsShowingDialog = true
                if (verboseLog) {
                    log.debugWithThrowable("showQuotaUpsellDialog - showing QUOTA_UPSELL dialog", null)
                }
                return false
            }
            if (verboseLog) {
                log.debugWithThrowable("showQuotaUpsellDialog - showQuotaUpsell() returned false; not showing upsell", null)
            }
            return false
        }

        /**
         * True only when the quota card is not DISMISSED, the account is not eligible for
         * promotion, and it has at least 10 notes. Example: 12 notes, not promotion-eligible, card
         * not dismissed gives true; 9 notes gives false.
         */
        protected fun isQuotaUpsellEligible(acctInfo: AppAccountInfo): Boolean {
            val cardState = MessageManager.getInstance().getState(MessageKey.QUOTA_UPSELL)
            val okayToShowDialog = CardState.DISMISSED !== cardState
            val hasOver10Notes = acctInfo.noteCount >= 10
            if (verboseLog) {
                log.debugWithThrowable(
                        "showQuotaUpsell - dialogStateOkay = $okayToShowDialog; isUserEligibleForPromotion = ${acctInfo.isEligibleForPromotion}; hasOver10Notes = $hasOver10Notes",
                        null
                )
            }
            return okayToShowDialog && !acctInfo.isEligibleForPromotion && hasOver10Notes
        }

        /**
         * Synchronized accessors for the shared flag, exposed to Java as static methods.
         */
        @JvmStatic
        var isShowingDialog: Boolean
            @Synchronized get() = sIsShowingDialog
            @Synchronized set(value) {
                sIsShowingDialog = value
            }

        /**
         * Gate for the search upsell, checked in order: non-null account, the search upsell
         * preference enabled, no dialog showing, global cooldown elapsed, then eligibility. Each
         * failed check returns false.
         */
        @JvmStatic
        fun showSearchUpsellDialog(
            activity: FragmentActivity, account: AbstractAccount?, fm: FragmentManager?, options: DialogProducer.ShowOrigin?
        ): Boolean {
            if (null == account) {
                if (ServiceLocator.features().isLoggingEnabled) {
                    log.debugWithThrowable("showSearchUpsellDialog - account info is null", null)
                }
                return false
            }
            val isGroupA = Pref.searchUpsell.isEnabled
            if (!isGroupA) { return false }
            if (sIsShowingDialog) {
                if (verboseLog) {
                    log.debugWithThrowable("showSearchUpsellDialog - sIsShowingDialog is true; returning false", null)
                }
                return false
            }
            if (!UpsellCooldown.isGlobalCooldownElapsed()) {
                if (verboseLog) {
                    log.debugWithThrowable("showSearchUpsellDialog - hasn't elapsed global cool down yet, return false", null)
                }
                return false
            }
            account.accountInfo

            // Check for User eligibility.
            if (isSearchUpsellEligible) {
                sIsShowingDialog = true
                if (verboseLog) {
                    log.debugWithThrowable("showSearchUpsellDialog - showing SEARCH_UPSELL dialog", null)
                }

                // Records the showing in the search upsell preference state, before either the
                // paywall or the dialog path is taken.
                Pref.searchUpsellState.markShown()

                // accounts flagged for the new paywall get it instead of the upsell dialog
                if (ServiceLocator.accountManager().account.accountInfo.isNewPaywallUser) {
                    // The fragment manager must be non-null here, since the !! throws on null for
                    // accounts flagged for the new paywall.
                    AiPayWallController.showDeepSearchPaywall(activity, fm!!, null, "ctxt_docsearch_dialog_attach")
                    return false
                }
                MessageManager.getInstance()
                return false
            }
            if (verboseLog) {
                log.debugWithThrowable("showSearchUpsellDialog - showSearchUpsell() returned false; not showing upsell", null)
            }
            return false
        }

        /**
         * True when the search card is not DISMISSED and AiPayWallController reports that no
         * upsell is needed.
         */
        protected val isSearchUpsellEligible: Boolean
            get() {
                val cardState = MessageManager.getInstance().getState(MessageKey.SEARCH_UPSELL)
                val okayToShowDialog = CardState.DISMISSED !== cardState
                if (verboseLog) {
                    log.debugWithThrowable(
                            "showSearchUpsell - dialogStateOkay = $okayToShowDialog; isUserEligibleForPromotion = ${!AiPayWallController.isUpsellNeeded()}",
                            null
                    )
                }
                return okayToShowDialog && !AiPayWallController.isUpsellNeeded()
            }

        protected val log = TaggedLogger.forClass(UpsellDialogActivity::class.java)
        /**
         * Verbose debug logs are written only when the boot flag is false.
         */
        private val verboseLog = !Evernote.isBootFlag()

    }
}
