/*
 * Decides, card kind by card kind, whether cards tied to the signed-in account should be enabled
 * or shown, and supplies their title, body text and buttons. These cover password setup, storage
 * quota warnings, the PIN lock tutorial, partner promos, app updates, the quick note notification,
 * subscription churn and sharing tips. updateStatus turns each card on or off, or moves its state
 * through MessageManager, using quota, tier and promo data. wantToShow then makes the final yes or
 * no. shown and dismissed only send tracking events. getCardActions builds one anonymous
 * CardAction per card kind; its performAction launches screens and often writes the card state
 * back through the MessageManager singleton. With a null account, updateStatus does nothing,
 * wantToShow returns false and getBody returns null.
 */
package com.evernote.messages

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.util.AppUtils
import com.evernote.Pref
import com.evernote.client.AbstractAccount
import com.evernote.client.tracker.Tracker
import com.evernote.android.plurals.PluralsFormatterType
import com.evernote.common.util.AppConstants
import com.evernote.engine.oem.OEMEngine
import com.evernote.messages.MessageType.CardKind
import com.evernote.messages.MessageType.CardRef
import com.evernote.messages.MessageType.CardState
import com.evernote.messages.MessageType.MessageKey
import com.evernote.messages.CardActions.CardAction
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.UserSetupActivity
import com.evernote.ui.helper.ActivityLauncher
import com.evernote.ui.helper.ScreenUtils
import com.evernote.ui.pinlock.PinLockActivity
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.util.NotificationUtil
import com.evernote.util.OfferCodes
import com.evernote.util.PromoManager
import com.evernote.util.PromoUtil
import com.evernote.util.ResetTimeUtils
import com.evernote.util.TimeUtils
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import logging.TaggedLogger
import component.ComponentRegistry
import paywall.PayWallDiscounts
import tiers.ServiceLevel
import java.util.Locale

/**
 * handle cards to appear for general accounts - regardless of tier, business, etc. etc.  Note
 * that all of these should return "false" for wantToShow if there is no account!
 */
open class AccountMessages : CardMessageHandler {

    /**
     * Recomputes the enabled flag or state of one card from the current account. Quota data comes
     * from ScreenUtils.getQuotaInfo. Only CardKind refs are handled, and kinds without a branch,
     * such as NEAR_QUOTA_PREMIUM and the churn cards, are left untouched.
     */
    override fun updateStatus(messageManager: MessageManager, account: AbstractAccount?, cardRef: CardRef, context: Context) {
        account ?: return
        val account_info = account.accountInfo
        val quota = ScreenUtils.getQuotaInfo(account_info)
        val now = System.currentTimeMillis()
        val expiry = quota.cycleEndTime
        // Whole days until the quota cycle ends. Integer division truncates toward zero, so 10.6
        // days gives 10 and half a day past the end gives 0, which still counts as in range. Two
        // days past the end gives -2, which fails every 0..31 check below. With no cycle end
        // (expiry <= 0) the value is 0, so only the percentage decides.
        val daysToExpiry = if (expiry > 0) ((expiry - now) / TimeUtils.daysToMillis(1)).toInt() else 0
        if (cardRef is CardKind) {
            val kind : CardKind = cardRef as CardKind
            val state = messageManager.getState(cardRef)
            when(kind) {
                CardKind.SET_PASSWORD -> {
                    // A completed password card goes back to NOT_SHOWN while the account still
                    // holds a generated password, so the card can come back until the user sets a
                    // real one.
                    if (state == CardState.COMPLETE && account_info.getGeneratedPassword() != null) {
                        messageManager.setState(cardRef, CardState.NOT_SHOWN, false)
                    }
                }
                CardKind.QUOTA_REACHED_BASIC -> {
                    // Premium-or-above accounts never get the basic quota-reached card. Other
                    // accounts get it when the cycle ends within 31 days and at least 97% is used.
                    // For example, 98% used with 5 days left enables it, and 96% leaves it off.
                    if (account_info.isPremiumOrAbove()) {
                        MessageManager.setMessageEnabled(cardRef, false)
                        return
                    }
                    MessageManager.setMessageEnabled(cardRef, (daysToExpiry in 0..31 && quota.getPercentUsed() >= 97))
                }
                CardKind.QUOTA_REACHED_PLUS -> {
                    // Only business users are excluded here. The threshold is 99%, stricter than
                    // the basic card's 97%.
                    if (account_info.isBusinessUser()) {
                        MessageManager.setMessageEnabled(cardRef, false)
                        return
                    }
                    MessageManager.setMessageEnabled(cardRef, (daysToExpiry in 0..31 && quota.getPercentUsed() >= 99))
                }
                CardKind.NEAR_QUOTA_BASIC -> {
                    // Same exclusion as QUOTA_REACHED_BASIC, but with the lower 75% threshold. At
                    // 97% or more, both near-quota and quota-reached cards are enabled, and
                    // wantToShow keeps only the over-quota one.
                    if (account_info.isPremiumOrAbove()) {
                        MessageManager.setMessageEnabled(cardRef, false)
                        return
                    }
                    MessageManager.setMessageEnabled(cardRef, (daysToExpiry in 0..31 && quota.getPercentUsed() >= 75))
                }
                CardKind.NEAR_QUOTA_PLUS -> {
                    // Unlike the other quota branches, this one is limited to Plus accounts rather
                    // than excluding higher tiers.
                    if (!account_info.isPlus()) {
                        MessageManager.setMessageEnabled(cardRef, false)
                        return
                    }
                    MessageManager.setMessageEnabled(cardRef, daysToExpiry in 0..31 && quota.getPercentUsed() >= 75)
                }
                // Shares the pin lock logic with the companion's public refreshPinLockCard, so the
                // card stays consistent whether it is refreshed here or from elsewhere with only a
                // Context.
                CardKind.TUTORIAL_PIN_LOCK -> refreshPinLockCard(messageManager, kind, context)
                CardKind.ACTIVATE_BUNDLE_DEAL -> {
                    // The checks run in order: completed, dismissed after reaching the show limit,
                    // business account, then promo availability. The first one that matches ends
                    // the method without touching the card.
                    if (state == CardState.COMPLETE) {
                        AccountMessages.LOGGER.debugWithThrowable("updateStatus/ABD - state is COMPLETE; aborting", null)
                        return
                    }
                    // The show count must equal maxCount exactly. A card dismissed after fewer
                    // showings falls through and can be re-enabled.
                    if ( (state == CardState.DISMISSED || state == CardState.USER_DISMISSED) && messageManager.getShownCount(cardRef) == kind.maxCount) {
                        AccountMessages.LOGGER.debugWithThrowable("updateStatus/ABD - other conditions not met; aborting", null)
                        return
                    }
                    if (account.accountInfo.isBusinessUser()) {
                        AccountMessages.LOGGER.debugWithThrowable("updateStatus/ABD - business user; aborting", null)
                        return
                    }
                    // In this branch the message is only ever switched on. Every path that does
                    // not enable it returns without disabling it, so an already enabled card stays
                    // enabled here.
                    val hasUnusedPromo = PromoManager.getInstance(context).hasUnusedVerifiedApplicablePromo(account)
                    if (hasUnusedPromo) {
                        // Even with an unused promo, the card stays as it is when the OEM engine
                        // reports native promos as blocked.
                        if (OEMEngine.getInstance().isNativePromoBlocked()) {
                            AccountMessages.LOGGER.debugWithThrowable("updateStatus/ABD - block card returned true", null)
                            return
                        } else {
                            AccountMessages.LOGGER.debugWithThrowable("updateStatus/ABD - setting message to enabled", null)
                            MessageManager.setMessageEnabled(cardRef, hasUnusedPromo)
                        }
                    } else {
                        AccountMessages.LOGGER.debugWithThrowable("updateStatus/ABD - boolean is false so no work to do", null)
                        return
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Final gate for displaying a card. It is checked per kind against live account, quota, PIN,
     * promo and update data, and any null account answers false.
     */
    override fun wantToShow(context: Context, maybeAccount: AbstractAccount?, cardRef: CardKind): Boolean {
        if (maybeAccount == null)
            return false
        val account_info = maybeAccount.accountInfo
        val quota = ScreenUtils.getQuotaInfo(account_info)
        when(cardRef) {
            CardKind.SET_PASSWORD -> return account_info.getGeneratedPassword() != null
            CardKind.QUOTA_REACHED_BASIC ->
                return (!account_info.isPaid() && quota.isOverQuota(account_info))
            CardKind.QUOTA_REACHED_PLUS ->
                return (account_info.isPlus() && quota.isOverQuota(account_info))
            CardKind.NEAR_QUOTA_BASIC ->
                return (!account_info.isPaid() && quota.isNearQuota(account_info) && !quota.isOverQuota(account_info))
            CardKind.NEAR_QUOTA_PLUS ->
                return (account_info.isPlus() && quota.isNearQuota(account_info) && !quota.isOverQuota(account_info))
            CardKind.NEAR_QUOTA_PREMIUM ->
                return (account_info.isPremium() && quota.uploadLimit - quota.uploadedBytes < (250 * 1024 * 1024))
            CardKind.TUTORIAL_PIN_LOCK -> {
                // Shown only until a PIN exists. refreshPinLockCard marks the card COMPLETE once
                // one is set.
                return !PinLockHelper.isPinSet(context)
            }
            CardKind.ACTIVATE_BUNDLE_DEAL -> {
                val hasUnusedPromo = PromoManager.getInstance(context).hasUnusedVerifiedApplicablePromo(maybeAccount)
                val blockPromo = OEMEngine.getInstance().isNativePromoBlocked()
                // Both promo availability and the OEM block are read fresh on every call, matching
                // the conditions updateStatus uses to enable the card.
                AccountMessages.LOGGER.debugWithThrowable("updateStatus/ABD - unused = " + hasUnusedPromo + "; blockCard = " + blockPromo, null)
                return (hasUnusedPromo && !blockPromo)
            }
            CardKind.UPDATE_TO_LATEST -> {
                // Needs an available update and more than 14 days since the timestamp stored under
                // APP_UPDATE_DIALOG. If that timestamp is 10 days old, the card stays hidden.
                return if (ScreenUtils.isUpdateAvailable(context)) {
                    val currentTime = System.currentTimeMillis()
                    val lastAttempt = MessageManager.getInstance().getTimestamp(MessageKey.APP_UPDATE_DIALOG)
                    val delta = currentTime - lastAttempt
                    delta > TimeUtils.daysToMillis(14)
                } else {
                    false
                }
            }
            CardKind.QUICK_NOTE_NOTIFICATION_CARD -> {
                // Always true here; the card is held back instead by its CardAction reporting size
                // 0 once the preference is on.
                return true
            }
            else -> {}
        }
        // Kinds with no branch, including the churn and sharing cards, are never shown through
        // this check.
        return false
    }

    override fun getHighlightableBodyText(context: Context, account: AbstractAccount, ref: CardKind): String? {
        // No card from this handler has highlightable body text.
        return null
    }

    /**
     * Sends a dismissal tracking event. For known accounts, the card kind is mapped to an upsell
     * code, which is then logged as dismissed_upsell under the account's upgrade category.
     */
    override fun dismissed(context: Context, account: AbstractAccount, cardRef: CardKind, accountIsUnknown: Boolean) {
        // With an unknown account nothing is tracked, not even the quick note event.
        if (accountIsUnknown)
            return
        val code = when(cardRef) {
            CardKind.QUICK_NOTE_NOTIFICATION_CARD -> {
                // The quick note card logs its own card_intro event and yields null, so the
                // generic upsell event below is skipped for it.
                Tracker.trackEvent("card_intro",
                        "notification_quick_note_widget",
                        "dismissed",
                        0L)
                null
            }
            CardKind.PRO_ABOUT_TO_EXPIRE -> "ctxt_proChurn_card_expiring"
            CardKind.PRO_EXPIRED -> "ctxt_proChurn_card_expired"
            CardKind.PREMIUM_ABOUT_TO_EXPIRE -> "ctxt_premiumChurn_card_expiring"
            CardKind.PREMIUM_EXPIRED -> "ctxt_premiumChurn_card_expired"
            CardKind.PLUS_ABOUT_TO_EXPIRE -> "ctxt_plusChurn_card_expiring"
            CardKind.PLUS_EXPIRED -> "ctxt_plusChurn_card_expired"
            CardKind.NEAR_QUOTA_PLUS,
            CardKind.NEAR_QUOTA_BASIC,
            CardKind.QUOTA_REACHED_BASIC,
            CardKind.QUOTA_REACHED_PLUS -> {
                // All four quota cards report the paywall discount promotion code when one exists.
                // An empty or null code falls back to the fixed over-quota code, even for the
                // near-quota cards.
                PayWallDiscounts.getPromotionCode("paywall_discount_quota").let {
                    if (TextUtils.isEmpty(it)) {
                        "ctxt_overquota_card_exceeded"
                    } else {
                        it
                    }
                }
            }
            CardKind.NEAR_QUOTA_PREMIUM -> "ctxt_nearquota_card_premium"
            else -> null
        }
        // Kinds mapped to null, such as SET_PASSWORD or TUTORIAL_PIN_LOCK, send no upsell event.
        code?.let {
            Tracker.trackEvent(Tracker.getUpgradeCategory(account.accountInfo),
                    "dismissed_upsell",
                    code, null)
        }
    }

    /**
     * Mirrors dismissed with the same kind-to-code mapping but logs saw_upsell. There is no
     * unknown-account guard here.
     */
    override fun shown(context: Context, account: AbstractAccount, ref: CardKind) {
        val code = when(ref) {
            CardKind.QUICK_NOTE_NOTIFICATION_CARD -> {
                Tracker.trackEvent("card_intro",
                        "notification_quick_note_widget",
                        "shown",
                        0L)
                null
            }
            CardKind.PRO_ABOUT_TO_EXPIRE -> "ctxt_proChurn_card_expiring"
            CardKind.PRO_EXPIRED -> "ctxt_proChurn_card_expired"
            CardKind.PREMIUM_ABOUT_TO_EXPIRE -> "ctxt_premiumChurn_card_expiring"
            CardKind.PREMIUM_EXPIRED -> "ctxt_premiumChurn_card_expired"
            CardKind.PLUS_ABOUT_TO_EXPIRE -> "ctxt_plusChurn_card_expiring"
            CardKind.PLUS_EXPIRED -> "ctxt_plusChurn_card_expired"
            CardKind.NEAR_QUOTA_PLUS,
            CardKind.NEAR_QUOTA_BASIC,
            CardKind.QUOTA_REACHED_BASIC,
            CardKind.QUOTA_REACHED_PLUS -> {
                // Same promotion-code fallback as in dismissed, so the shown and dismissed events
                // for a quota card carry the same code.
                PayWallDiscounts.getPromotionCode("paywall_discount_quota").let {
                    if (TextUtils.isEmpty(it)) {
                        "ctxt_overquota_card_exceeded"
                    } else {
                        it
                    }
                }
            }
            CardKind.NEAR_QUOTA_PREMIUM -> "ctxt_nearquota_card_premium"
            else -> null
        }
        code?.let {
            Tracker.trackEvent(Tracker.getUpgradeCategory(account.accountInfo),
                    "saw_upsell",
                    code)
        }
    }

    /**
     * Only the bundle deal card has a title; every other kind returns null. The first unused
     * verified promo picks a points title, or a Plus or Premium deal title depending on its plan.
     */
    override fun getTitle(context: Context, account: AbstractAccount, ref: CardKind): String? {
        when (ref) {
            CardKind.ACTIVATE_BUNDLE_DEAL -> {
                val res = context.resources
                val pm = PromoManager.getInstance(context)
                val allPromos = pm.getUnusedVerifiedPromos(account)
                // With no unused verified promos left, the generic unknown string is returned.
                if (allPromos.size == 0) {
                    return res.getString(R.string.unknown)
                } else {
                    val nextPromo: PromoManager.Promo = allPromos[0]
                    val title = if (nextPromo.hasPointValue()) {
                        context.getString(R.string.offer_education_title_points)
                    } else {
                        val isPlus = nextPromo.isPlusPlan()
                        val id = if (isPlus) R.string.card_activate_deal_title_plus else R.string.card_activate_deal_title_premium
                        context.getString(id)
                    }
                    return title
                }
            }
            else -> {
                // ignore
            }
        }
        return null
    }

    override fun getIcon(context: Context, account: AbstractAccount, ref: CardKind): Int {
        // The icon comes straight from the card kind, so every card from this handler uses its
        // kind's icon.
        return ref.icon
    }

    /**
     * Builds the card text from quota and promo data. Plural-aware strings go through the
     * PluralsFormatterType component looked up in ComponentRegistry, and each placeholder name is
     * passed with its value, such as "N".
     */
    override fun getBody(context: Context, maybeNullAccount: AbstractAccount?, ref: CardKind): String? {
        maybeNullAccount ?: return null
        val quota = ScreenUtils.getQuotaInfo(maybeNullAccount.accountInfo)
        val pluralFormatter = ComponentRegistry.INSTANCE.get(
                context, PluralsFormatterType::class.java).pluralFormatter()
        when(ref) {
            CardKind.SET_PASSWORD -> return null
            CardKind.NEAR_QUOTA_BASIC,
            CardKind.NEAR_QUOTA_PLUS -> {
                // The single placeholder in the near-quota string takes the used percentage, so
                // the basic and Plus cards share one message.
                return String.format(
                        context.getString(R.string.card_near_quota_body),
                        quota.getPercentUsed())
            }
            CardKind.NEAR_QUOTA_PREMIUM -> {
                val daysLeft = ResetTimeUtils.getDaysUntilReset(maybeNullAccount)
                // When the reset is today (0 days left), the message names the reset time instead
                // of saying "0 days".
                if (daysLeft == 0) {
                    return String.format(context.resources.getString(R.string.premium_near_quota_alert_with_reset_time),
                            ResetTimeUtils.getResetTimeText(context, maybeNullAccount.accountInfo))
                } else {
                    // For example, 3 days left fills the N placeholder with "3" and picks the
                    // matching plural form.
                    return pluralFormatter.format(R.string.plural_premium_near_quota_alert_msg, "N", daysLeft.toString())
                }
            }
            CardKind.ACTIVATE_BUNDLE_DEAL -> {
                val res = context.resources
                val pm = PromoManager.getInstance(context)
                val allPromos = pm.getUnusedVerifiedPromos(maybeNullAccount)
                if (allPromos.size == 0) {
                    return res.getString(R.string.unknown)
                } else {
                    val nextPromo : PromoManager.Promo = allPromos[0]
                    val months = nextPromo.premiumMonths
                    // the partner name is localized when a matching string resource exists
                    val partnerName = try {
                        // The title is lowercased in the default locale and spaces become
                        // underscores to form a resource name, so "Some Partner" looks up
                        // some_partner. When no such string exists, getIdentifier yields 0 and
                        // getString throws, so the raw title is used.
                        res.getString(res.getIdentifier(
                                nextPromo.title.lowercase(Locale.getDefault()).replace(" ", "_"),
                                "string",
                                context.packageName
                        ))
                    } catch (e: java.lang.Exception) {
                        nextPromo.title
                    }
                    // Point-value promos describe their points; all others describe premium
                    // months. Both fill N and PARTNER.
                    return if (nextPromo.hasPointValue()) {
                        pluralFormatter.format(R.string.plural_card_activate_deal_body_points, "N", nextPromo.pointValue.toString(), "PARTNER", partnerName)
                    } else {
                        pluralFormatter.format(R.string.plural_card_activate_deal_body_months, "N", months.toString(), "PARTNER", partnerName)
                    }
                }
            }
            else -> {
                // ignore
            }
        }
        return null
    }

    /**
     * Returns the buttons for a card kind, or null for kinds without buttons. Each object answers
     * size, the label for each position and what a tap does, capturing the activity, account and
     * kind it was built with.
     */
    override fun getCardActions(theActivity: Activity, anAccount: AbstractAccount, ref: CardKind): CardActions.CardAction? {
        when(ref) {
            CardKind.SET_PASSWORD -> {
                return object : CardAction {
                    override fun size(): Int {
                        return 1
                    }

                    override fun getActionLabel(pos: Int): String? {
                        when (pos) {
                            0 -> return theActivity.getString(R.string.set_password)
                            else -> return null
                        }
                    }

                    /**
                     * Opens account setup and returns false without changing the card state. The
                     * card keeps its state until updateStatus or wantToShow changes the outcome.
                     */
                    override fun performAction(pos: Int): Boolean {
                        when (pos) {
                            0 -> {
                                val intent = Intent(theActivity, UserSetupActivity::class.java)
                                theActivity.startActivity(intent)
                            }
                            else -> {}
                        }
                        return false
                    }
                }
            }
            CardKind.PRO_ABOUT_TO_EXPIRE,
            CardKind.PRO_EXPIRED -> {
                return object : CardAction {
                    override fun size(): Int {
                        return 1
                    }

                    override fun getActionLabel(pos: Int): String? {
                        when (pos) {
                            0 -> return theActivity.getString(R.string.renew_pro)
                            else -> return null
                        }
                    }

                    override fun performAction(pos: Int): Boolean {
                        // Only position 0 opens the tier carousel, with no preselected level, and
                        // logs accepted_upsell with the expiring or expired code.
                        if (pos == 0) {
                            val code = if (ref == CardKind.PRO_ABOUT_TO_EXPIRE) {
                                "ctxt_proChurn_card_expiring"
                            } else {
                                "ctxt_proChurn_card_expired"
                            }
                            val intent = AppUtils.createTierCarouselIntent(anAccount, theActivity, null, code)
                            theActivity.startActivity(intent)
                            Tracker.trackEvent(Tracker.getDefaultUpgradeCategory(), "accepted_upsell", code)
                        }
                        // The card is marked COMPLETE for any tapped position, not only the renew
                        // button.
                        MessageManager.getInstance().setState(ref, CardState.COMPLETE, false)
                        return true
                    }
                }
            }
            CardKind.PREMIUM_ABOUT_TO_EXPIRE,
            CardKind.PREMIUM_EXPIRED -> {
                return object : CardAction {
                    override fun size(): Int {
                        return 1
                    }

                    override fun getActionLabel(pos: Int): String? {
                        when (pos) {
                            0 -> return theActivity.getString(R.string.renew_premium)
                            else -> return null
                        }
                    }

                    override fun performAction(pos: Int): Boolean {
                        if (pos == 0) {
                            val code = if (ref == CardKind.PREMIUM_ABOUT_TO_EXPIRE) {
                                "ctxt_premiumChurn_card_expiring"
                            } else {
                                "ctxt_premiumChurn_card_expired"
                            }
                            // Same flow as the Pro card, but the carousel opens with PREMIUM
                            // preselected.
                            val intent = AppUtils.createTierCarouselIntent(anAccount, theActivity, ServiceLevel.PREMIUM, code)
                            theActivity.startActivity(intent)
                            Tracker.trackEvent(Tracker.getDefaultUpgradeCategory(), "accepted_upsell", code)
                        }
                        MessageManager.getInstance().setState(ref, CardState.COMPLETE, false)
                        return true
                    }
                }
            }
            CardKind.PLUS_ABOUT_TO_EXPIRE,
            CardKind.PLUS_EXPIRED -> {
                return object : CardAction {
                    override fun size(): Int {
                        return 2
                    }

                    override fun getActionLabel(pos: Int): String? {
                        when (pos) {
                            0 -> return theActivity.getString(R.string.renew_plus)
                            // The second button reads "explore premium" once Plus has expired and
                            // "upgrade to premium" while it is about to expire.
                            1 -> return theActivity.getString(if (ref == CardKind.PLUS_EXPIRED) R.string.explore_premium else R.string.upgrade_to_premium)
                            else -> return null
                        }
                    }

                    override fun performAction(pos: Int): Boolean {
                        val code = if (ref == CardKind.PLUS_ABOUT_TO_EXPIRE) {
                            "ctxt_plusChurn_card_expiring"
                        } else {
                            "ctxt_plusChurn_card_expired"
                        }
                        // Position 0 renews Plus; any other position, for example 1, opens the
                        // carousel at Premium. Both log accepted_upsell and complete the card.
                        val level = if (pos == 0) ServiceLevel.PLUS else ServiceLevel.PREMIUM
                        val intent = AppUtils.createTierCarouselIntent(anAccount, theActivity, level, code)
                        theActivity.startActivity(intent)
                        MessageManager.getInstance().setState(ref, CardState.COMPLETE, false)
                        Tracker.trackEvent(Tracker.getDefaultUpgradeCategory(), "accepted_upsell", code)
                        return true
                    }
                }
            }
            CardKind.NEAR_QUOTA_PREMIUM -> {
                return object : CardAction {
                    override fun size(): Int {
                        return 2
                    }

                    override fun getActionLabel(pos: Int): String? {
                        when (pos) {
                            // Any position other than 0 is labelled "learn more", matching
                            // performAction's handling of position 1.
                            0 -> return theActivity.getString(R.string.ok)
                            else -> return theActivity.getString(R.string.learn_more)
                        }
                    }

                    override fun performAction(pos: Int): Boolean {
                        when (pos) {
                            // Learn more logs the upsell and opens the quota page but returns
                            // false and keeps the card state. OK dismisses the card as
                            // USER_DISMISSED and returns true.
                            1 -> {
                                Tracker.trackEvent("upgrade_premium", "accepted_upsell", "ctxt_nearquota_card_premium")
                                ScreenUtils.openQuotaLearnMore(theActivity)
                            }
                            0 -> {
                                MessageManager.getInstance().setState(ref, CardState.USER_DISMISSED, false)
                                return true
                            }
                        }
                        return false
                    }
                }
            }
            CardKind.NEAR_QUOTA_BASIC,
            CardKind.NEAR_QUOTA_PLUS,
            CardKind.QUOTA_REACHED_BASIC,
            CardKind.QUOTA_REACHED_PLUS -> {
                return object : CardAction {
                    override fun size(): Int {
                        return 1
                    }

                    override fun getActionLabel(pos: Int): String? {
                        when (pos) {
                            0 -> {
                                // Only the Plus quota-reached card swaps its label for the paywall
                                // discount text, when that text is non-empty.
                                if (ref == CardKind.QUOTA_REACHED_PLUS) {
                                    val discount = PayWallDiscounts.getDiscountText("paywall_discount_quota")
                                    if (!TextUtils.isEmpty(discount)) {
                                        return discount
                                    }
                                }
                                return theActivity.getString(R.string.upgrade_account)
                            }
                            else -> return null
                        }
                    }

                    override fun performAction(pos: Int): Boolean {
                        when (pos) {
                            0 -> {
                                // The accept event uses a fixed code: over75 for near-quota cards
                                // and exceeded for reached cards. Unlike shown and dismissed, it
                                // ignores any paywall promotion code.
                                val code = when(ref) {
                                    CardKind.NEAR_QUOTA_BASIC,
                                    CardKind.NEAR_QUOTA_PLUS -> "ctxt_nearquota_card_over75"
                                    else -> "ctxt_overquota_card_exceeded"
                                }
                                Tracker.trackEvent(Tracker.getUpgradeCategory(anAccount.accountInfo),
                                    "accepted_upsell",
                                    code)
                                // The same code is stored through OfferCodes under the
                                // acctInfoMainPanelQuota key before the carousel opens.
                                OfferCodes.put(theActivity,
                                        "acctInfoMainPanelQuota",
                                        code)
                                val intent = AppUtils.createTierCarouselIntent(
                                        anAccount,
                                        theActivity,
                                        ServiceLevel.PREMIUM,
                                        code)
                                // The carousel opens at Premium with the QUOTA_LEVEL feature
                                // highlighted.
                                TierCarouselActivity.addHighlightedFeatureToIntent(intent, "QUOTA_LEVEL")

                                theActivity.startActivity(intent)
                            }
                            else -> { return false }
                        }
                        // Every position returns false and no card state is written, so the card
                        // is left to updateStatus and wantToShow.
                        return false
                    }
                }
            }
            CardKind.UPDATE_TO_LATEST -> {
                return object : CardAction {
                    override fun size(): Int {
                        return 2
                    }

                    override fun getActionLabel(pos: Int): String? {
                        when (pos) {
                            0 -> return theActivity.getString(R.string.update_later)
                            1 -> return theActivity.getString(R.string.update_now)
                            else -> return null
                        }
                    }

                    override fun performAction(pos: Int): Boolean {
                        when (pos) {
                            // "Later" dismisses the card and returns true. "Now" logs an update
                            // event keyed by the card's id, opens the app store and returns false,
                            // leaving the state alone.
                            0 -> {
                                MessageManager.getInstance().setState(ref, CardState.USER_DISMISSED, false)
                                return true
                            }
                            1 -> {
                                Tracker.trackEvent("app_communication",
                                        ref.id,
                                        "update",
                                        0L)
                                AppConstants.openAppStore(theActivity)
                                return false
                            }
                            else -> return true
                        }
                    }
                }
            }
            CardKind.ACTIVATE_BUNDLE_DEAL -> {
                return object : CardAction {
                    override fun size(): Int {
                        return 1
                    }

                    override fun getActionLabel(pos: Int): String? {
                        when (pos) {
                            0 -> {
                                val res = theActivity.resources
                                val promoManager = PromoManager.getInstance(theActivity)
                                val allPromos = promoManager.getUnusedVerifiedPromos(anAccount)
                                // The promo list is read again on every label request, so the
                                // label follows the current first promo: points get "get points",
                                // others "activate".
                                if (allPromos.size == 0) {
                                    return res.getString(R.string.unknown)
                                } else {
                                    return if (allPromos.get(0).hasPointValue()) {
                                        theActivity.getString(R.string.get_points)
                                    } else {
                                        theActivity.getString(R.string.activate)
                                    }
                                }
                            }
                            else -> return null
                        }
                    }

                    override fun performAction(pos: Int): Boolean {
                        val pm = PromoManager.getInstance(theActivity)
                        val allPromos = pm.getUnusedVerifiedPromos(anAccount)
                        // If the promos were used up after the card appeared, nothing is launched
                        // and true is returned.
                        if (allPromos.size == 0) {
                            return true
                        }
                        val promo = allPromos.get(0)
                        PromoUtil.launchPromoIntent(theActivity, promo)
                        // Only the first promo is launched. With more than one, the card is set
                        // back to SHOWN so it can offer the next promo. With exactly one, the
                        // state is left for updateStatus, which stops enabling the card once no
                        // unused promo remains.
                        if (allPromos.size > 1) {
                            MessageManager.getInstance().setState(ref, CardState.SHOWN, false)
                        }
                        return false
                    }
                }
            }
            // The card's only button turns on the quick note notification. The size check hides
            // the button, and with it the card, once that preference is on.
            CardKind.QUICK_NOTE_NOTIFICATION_CARD -> {
                return object : CardAction {
                    override fun size(): Int {
                        // special case here: if pref already active, don't show card
                        if (Pref.QUICK_NOTE_NOTIFICATION.value()) {
                            return 0
                        }
                        return 1
                    }

                    override fun getActionLabel(pos: Int): String? {
                        when (pos) {
                            0 -> return theActivity.getString(R.string.notifications_widget_card_turn_on)
                            else -> return null
                        }
                    }

                    override fun performAction(pos: Int): Boolean {
                        when (pos) {
                            0 -> {
                                // The turned_on event is logged before the notification setting
                                // changes. Both positions return true.
                                Tracker.trackEvent("card_intro",
                                    "notification_quick_note_widget",
                                    "turned_on",
                                    0L)
                                NotificationUtil.setQuickNoteNotification(theActivity, true)
                                return true
                            }
                            else -> {
                                return true
                            }
                        }
                    }
                }
            }
            CardKind.TUTORIAL_PIN_LOCK -> {
                return object : CardAction {
                    override fun size(): Int {
                        return 1
                    }

                    override fun getActionLabel(pos: Int): String? {
                        when (pos) {
                            0 -> return theActivity.getString(R.string.card_pinlock_paying_user_action)
                            else -> return null
                        }
                    }

                    override fun performAction(pos: Int): Boolean {
                        // If a PIN was set by other means since the card appeared, a toast says so
                        // and no screen opens.
                        if (PinLockHelper.isPinSet(theActivity)) {
                            ToastUtils.show(R.string.pin_lock_already_set)
                            return true
                        }
                        val launcher = ActivityLauncher(PinLockActivity::class.java)
                        // Opens the PIN lock screen with the MODE extra set to 2 and returns true.
                        // Completion is recorded later by refreshPinLockCard once a PIN exists.
                        launcher.putExtra("MODE", 2)
                        launcher.start(theActivity)
                        return true
                    }
                }
            }
            // The four sharing tip cards share one "got it" button. Its label ignores the
            // position, and any tap dismisses the card as USER_DISMISSED.
            CardKind.SHARE_NOTEBOOK_INVITE,
            CardKind.SHARE_NOTEBOOK,
            CardKind.SHARE_BUSINESS_NOTEBOOK,
            CardKind.PUBLISH_BUSINESS_NOTEBOOK -> {
                return object : CardAction {
                    override fun size(): Int {
                        return 1
                    }

                    override fun getActionLabel(pos: Int): String? {
                        return theActivity.getString(R.string.got_it)
                    }

                    override fun performAction(pos: Int): Boolean {
                        MessageManager.getInstance().setState(ref, CardState.USER_DISMISSED, false)
                        return true
                    }
                }
            }
            else -> {
                // ignore
            }
        }
        // Kinds without a branch, such as the quota-reached cards' Premium counterpart, get no
        // buttons.
        return null
    }

    @Throws(Exception::class)
    override fun getCustomCard(activity: Activity, account: AbstractAccount, ref: CardKind): CardActions? {
        return null
    }

    companion object {

        @JvmField
        protected val LOGGER = TaggedLogger.forClass(AccountMessages::class.java)

        @JvmStatic
        fun refreshPinLockCard(messageManager: MessageManager?, ref: CardKind?, context: Context) {
            var messageManager = messageManager
            var ref = ref
            if (messageManager == null) {
                messageManager = MessageManager.getInstance()
            }
            if (ref == null) {
                ref = CardKind.TUTORIAL_PIN_LOCK
            }
            val isPinSet = PinLockHelper.isPinSet(context)
            if (isPinSet) {
                messageManager.setState(ref!!, CardState.COMPLETE, false)
                return
            }
            if (isCompletedOrMaxCountReached(messageManager, ref!!)) {
                return
            }
            // isPinSet is always false at this point, so the card is only ever enabled here, never
            // disabled.
            MessageManager.setMessageEnabled(ref, !isPinSet)
        }

        @JvmStatic
        fun refreshPinLockCard(context: Context) {
            refreshPinLockCard(null, null, context)
        }

        /**
         * True when the card is COMPLETE, or when it was dismissed and its show count equals the
         * kind's maxCount exactly. For a maxCount of 3, dismissed after 3 showings gives true, and
         * after 2 showings gives false, so the card can be re-enabled.
         */
        private fun isCompletedOrMaxCountReached(messageManager: MessageManager, ref: CardKind): Boolean {
            val state = messageManager.getState(ref)
            if (state == CardState.COMPLETE) {
                return true
            } else if ((state == CardState.DISMISSED || state == CardState.USER_DISMISSED) && messageManager.getShownCount(ref) == ref.maxCount) {
                return true
            }
            return false
        }
    }


}
