/*
 * Decides when to offer renewal screens and notifications to users whose paid subscription is
 * about to end or has just ended, and launches them. The static helpers compute days left, the
 * expired service level and the post-expiry window from the account's premium expiration time,
 * with tester overrides read from A/B test preferences. The ShowOrigin form of wantToShow chooses
 * the renew-expired or renew-expiring screen and stores its intent in mIntent. showDialog must
 * follow it to start that intent once and track it. The ExpiryType methods build, gate, refresh
 * and track the matching notification for each of the three paid levels.
 */
package com.evernote.messages.promo;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.Pref;
import com.evernote.billing.RenewExpiredActivity;
import com.evernote.billing.RenewExpiringActivity;
import com.evernote.client.AbstractAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.NotificationProducer;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageType;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.NotificationUtil;
import com.evernote.util.TimeUtils;
import com.evernote.util.ServiceLocator;

import logging.TaggedLogger;

import tiers.ServiceLevel;

/**
 * Responsible for showing churn reduction dialog
 */
public class ChurnReductionProducer implements DialogProducer, NotificationProducer<MessageType.ExpiryType> {
    /**
     * Shared by all instances because it is static.
     */
    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(ChurnReductionProducer.class);
    /**
     * Days before the subscription expires to show notification
     */
    private static final int EXPIRING_DAYS_LIMIT = 8;
    /**
     * Number of days after expiry during which an expired subscription still counts for churn
     * reduction; see isExpiredTimePeriodOver.
     */
    private static final int EXPIRED_DAYS_LIMIT = 7;
    /**
     * Process-wide and static, so a single call to dontShowChurnReductionForThisSession affects
     * every producer until the process restarts or the flag is set again.
     */
    private static boolean sDontShowChurnReduction = false;
    /**
     * Set by wantToShow(ShowOrigin) and consumed by showDialog, which launches it once and then clears
     * it.
     */
    private Intent mIntent = null;

    /**
     * @param account user's account
     * @return days left of subscription. -1 if subscription expired
     */
    public static int daysLeftOfSubscription(AbstractAccount account) {
        // A non-empty tester override replaces the real calculation entirely.
        final String overrideDaysLeft = Pref.ABTestSettings.SUBSCRIPTION_DAYS_LEFT_OVERRIDE.value();
        if (!TextUtils.isEmpty(overrideDaysLeft)) {
            try {
                // All non-digit characters are stripped before parsing, so "-3" becomes 3 and "5
                // days" becomes 5. A value with no digits, such as "abc", leaves an empty string
                // and fails to parse.
                return Integer.parseInt(overrideDaysLeft.replaceAll("[^0-9]", ""));
            } catch (Throwable t) {
                // On a parse failure the tester only sees a toast, and the method falls through to
                // the real expiry-based calculation below.
                ToastUtils.showText("Tester didn't input a valid number", Toast.LENGTH_SHORT);
            }
        }
        long now = System.currentTimeMillis();
        long expiry = account.getAccountInfo().getPremiumExpirationTime();
        long diff = expiry - now;
        // Any expiry at or before now, including a recorded expiration of -1, gives -1. Otherwise
        // the remaining milliseconds are converted to whole days by TimeUtils.
        return ((diff > 0) ? (int) TimeUtils.millisToDays(diff) : -1);
    }

    /**
     * Global control to toggle churn reduction dialog
     *
     * @param dontShow true if churn reduction dialog shouldn't be displayed
     */
    public static void dontShowChurnReductionForThisSession(boolean dontShow) {
        sDontShowChurnReduction = dontShow;
    }

    /**
     * @param account user's account
     * @return Service level of an expired account. Null if account is a free account
     */
    public static ServiceLevel getExpiredSubscriptionLevel(@NonNull AbstractAccount account) {
        // Accounts flagged as excluded are treated like free accounts, and the override below is
        // not consulted for them.
        if (account.getAccountInfo().getBooleanSetting("churn_reduction_excluded")) {
            return null;
        }
        // The override must parse as an int. 0 forces PLUS and 1 forces PREMIUM whatever the real
        // account state is. Any other number uses the real expiry check.
        final int flag = Integer.parseInt(Pref.ABTestSettings.EXPIRED_SERVICE_LEVEL_OVERRIDE.value());
        switch (flag) {
            case 0:
                return ServiceLevel.PLUS;
            case 1:
                return ServiceLevel.PREMIUM;
            default:
                // A real expired level is returned only when an expiration time is recorded and
                // the 7-day post-expiry window is still open. The previous service level is then
                // assumed non-null, because name() is called on it.
                if (account.getAccountInfo().getPremiumExpirationTime() != -1
                        && !isExpiredTimePeriodOver(account)) {
                    ServiceLevel serviceLevel = account.getAccountInfo().getPreviousServiceLevel();
                    LOGGER.debugWithThrowable("subscription has expired. Previous service level = " + serviceLevel.name(), null);
                    return serviceLevel;
                } else {
                    return null;
                }
        }

    }

    /**
     * @param account user's account
     * @return true if period window to show expired users has passed
     */
    public static boolean isExpiredTimePeriodOver(AbstractAccount account) {
        // the expired subscription's expiry is the recorded premium expiration
        long expiry = account.getAccountInfo().getPremiumExpirationTime();
        // No recorded expiration means there is no window to show, so the period counts as over.
        if (expiry == -1) {
            return true;
        }
        long diff = TimeUtils.daysToMillis(EXPIRED_DAYS_LIMIT);
        long now = System.currentTimeMillis();
        // A subscription that has not expired yet is also reported as over, so this returns false
        // only inside the window just after expiry.
        if (now < expiry) {
            return true;
        }
        long timePassedAfterExpiry = now - expiry;
        // For example, an expiry 3 days ago gives 3 days, which is under the 7-day limit, so the
        // result is false and the window is still open. At exactly 7 days the result is true.
        return timePassedAfterExpiry >= diff;
    }

    /**
     * @return true if churn reduction dialog should be displayed
     */
    public static boolean shouldShowChurnReductionForThisSession() {
        return !sDontShowChurnReduction;
    }

    /**
     * Checks if subscription as per serviceLevel is about to expire
     *
     * @param serviceLevel level of subscription
     * @return true if churn reduction screen can be shown
     */
    public static boolean subscriptionAboutToExpire(ServiceLevel serviceLevel) {
        // Reads the current account from ServiceLocator rather than taking one as an argument, so
        // callers passing their own account are not consulted here.
        AbstractAccount account = ServiceLocator.accountManager().getAccount();
        if (!account.isValid()) {
            return false;
        }
        if (account.getAccountInfo().getServiceLevel() != serviceLevel) {
            return false;
        }
        // Auto-renewing subscriptions will not lapse, so no expiring prompt is needed.
        if (account.getAccountInfo().isAutoRenew()) {
            return false;
        }

        // This value already reflects the tester override when one is set.
        int daysLeftOfSubscription = daysLeftOfSubscription(account);
        final String overrideDaysLeft = Pref.ABTestSettings.SUBSCRIPTION_DAYS_LEFT_OVERRIDE.value();
        boolean canBeOverridden = !TextUtils.isEmpty(overrideDaysLeft);
        boolean enabledForActive = account.getAccountInfo().getBooleanSetting("churn_reduction_enabled");
        // Shows only when days left fall within 0 to 8 inclusive. For example, 5 days qualifies, 9
        // days does not, and an expired -1 does not. The server setting or a tester override must
        // also enable it.
        return (canBeOverridden || enabledForActive) &&
                daysLeftOfSubscription <= EXPIRING_DAYS_LIMIT && daysLeftOfSubscription >= 0;
    }

    /**
     * Builds notification
     */
    @Override
    public Notification buildNotification(Context context, AbstractAccount account, MessageType.ExpiryType expiryType) {
        // Each expiry type maps to a service level and to either the expiring or the expired
        // builder. Unmatched values get no notification (null).
        switch (expiryType) {
            case PRO_EXPIRING:
                return NotificationUtil.buildExpiringNotification(account, context, ServiceLevel.PRO);
            case PRO_EXPIRED:
                return NotificationUtil.buildExpiredNotification(account, context, ServiceLevel.PRO);
            case PREMIUM_EXPIRING:
                return NotificationUtil.buildExpiringNotification(account, context, ServiceLevel.PREMIUM);
            case PREMIUM_EXPIRED:
                return NotificationUtil.buildExpiredNotification(account, context, ServiceLevel.PREMIUM);
            case PLUS_EXPIRING:
                return NotificationUtil.buildExpiringNotification(account, context, ServiceLevel.PLUS);
            case PLUS_EXPIRED:
                return NotificationUtil.buildExpiredNotification(account, context, ServiceLevel.PLUS);
            default:
                return null;
        }
    }

    /**
     * Tracking for notification, when user clicks on it
     */
    @Override
    public void contentTapped(Context context, AbstractAccount account, MessageType.ExpiryType expiryType) {
        // Stays null for any type not listed, in which case the event is still tracked with a null
        // action.
        String eventAction = null;
        switch (expiryType) {
            case PRO_EXPIRING:
                eventAction = "ctxt_professionalChurn_notification_expiring";
                break;
            case PRO_EXPIRED:
                eventAction = "ctxt_professionalChurn_notification_expired";
                break;
            case PREMIUM_EXPIRING:
                eventAction = "ctxt_premiumChurn_notification_expiring";
                break;
            case PREMIUM_EXPIRED:
                eventAction = "ctxt_premiumChurn_notification_expired";
                break;
            case PLUS_EXPIRING:
                eventAction = "ctxt_plusChurn_notification_expiring";
                break;
            case PLUS_EXPIRED:
                eventAction = "ctxt_plusChurn_notification_expired";
                break;
        }
        Tracker.trackEvent(Tracker.getUpsellCategory(), "accepted_upsell", eventAction);
    }

    /**
     * Shows churn reduction dialog
     */
    public boolean showDialog(Context context, AbstractAccount account, MessageType.MessageKey.Details messageKey) {
        // Returns true only when a pending intent prepared by wantToShow(ShowOrigin) was started.
        if (account == null) {
            LOGGER.debugWithThrowable("showDialog(): accountInfo is null", null);
            return false;
        } else if (mIntent != null) {

            // The activity is started before tracking, so a tracking problem cannot stop the
            // screen from appearing.
            context.startActivity(mIntent);// Show churn reduction dialog

            // Tracking
            String eventAction = null;

            // The offer code for tracking is chosen by which renew activity the intent targets.
            // The service level comes from the EXTRA_SERVICE_LEVEL extra, with PREMIUM as the
            // default.
            if (mIntent.getComponent() != null &&
                    (mIntent.hasExtra("EXTRA_SERVICE_LEVEL") ||
                            mIntent.hasExtra("EXTRA_SERVICE_LEVEL"))) {
                String className = mIntent.getComponent().getClassName();
                if (className != null && className.endsWith(RenewExpiredActivity.class.getName())) {
                    eventAction = RenewExpiredActivity.getOfferCode(ServiceLevel.findByValue(mIntent.getIntExtra("EXTRA_SERVICE_LEVEL", ServiceLevel.PREMIUM.getValue())));
                } else if (className != null && className.endsWith(RenewExpiringActivity.class.getName())) {
                    eventAction = RenewExpiringActivity.getOfferCode(ServiceLevel.findByValue(mIntent.getIntExtra("EXTRA_SERVICE_LEVEL", ServiceLevel.PREMIUM.getValue())));
                }
            }
            if (eventAction != null) {
                Tracker.trackEvent(Tracker.getUpgradeCategory(account.getAccountInfo()), "saw_upsell", eventAction);
            }

            // Reset intent
            mIntent = null;
            return true;
        }
        return false;
    }

    @Override
    public void updateStatus(MessageManager messageManager, AbstractAccount account, MessageType.CardRef cardRef, Context context) {
        // Without an account, card states are left unchanged.
        if (account == null) {
            return;
        }
        if (cardRef instanceof MessageType.ExpiryType) {
            switch ((MessageType.ExpiryType) cardRef) {
                case PREMIUM_EXPIRED:
                case PRO_EXPIRED:
                case PLUS_EXPIRED:
                    // An expired card is no longer relevant once the account is paid again, so its
                    // state is reset to NOT_SHOWN.
                    if (account.getAccountInfo().isPaid()) {
                        messageManager.setState(cardRef, MessageType.CardState.NOT_SHOWN, false);
                    }
                    break;
                case PREMIUM_EXPIRING:
                case PRO_EXPIRING:
                case PLUS_EXPIRING:
                    // An expiring card is reset unless the account is still paid and its current
                    // level is still within the expiring window.
                    if (!(account.getAccountInfo().isPaid()
                            && subscriptionAboutToExpire(account.getAccountInfo().getServiceLevel()))) {
                        messageManager.setState(cardRef, MessageType.CardState.NOT_SHOWN, false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Checks with {@link ShowOrigin} to confirm that we're coming back from another activity.
     */
    @Override
    public boolean wantToShow(Context context, AbstractAccount account, ShowOrigin event) {
        // Checks run from cheapest to most specific, and any failure returns false without
        // touching mIntent.
        if (account == null) {
            LOGGER.debugWithThrowable("launchChurnReductionCarouselIfNeeded(): accountInfo is null", null);
            return false;
        }
        // Only returning from another activity triggers the dialog, not other show origins.
        if (!ShowOrigin.ACTIVITY_RESULT.equals(event)) {
            return false;
        }
        if (ScreenUtils.isScreenBlocked(context)) {
            return false;
        }
        if (!shouldShowChurnReductionForThisSession()) {
            return false;
        }

        // Unpaid accounts may get the renew-expired screen, while paid accounts may get the
        // renew-expiring screen.
        if (!account.getAccountInfo().isPaid()) {
            ServiceLevel serviceLevel = getExpiredSubscriptionLevel(account);
            if (serviceLevel == null) {
                LOGGER.debugWithThrowable("launchChurnReductionCarouselIfNeeded(): is a free user, returning false", null);
                return false;
            }

            // Each renew screen decides for itself whether it was already shown, which prevents
            // repeats.
            if (RenewExpiredActivity.alreadyShown()) {
                LOGGER.debugWithThrowable("launchChurnReductionCarouselIfNeeded(): RenewExpiredActivity already shown", null);
                return false;
            }
            Intent intent = RenewExpiredActivity.getLaunchIntent(serviceLevel, account);
            if (intent != null) {
                // Storing the intent here is what makes the following showDialog call launch it.
                // The CHURN_REDUCTION message state is reset at the same time.
                mIntent = intent;
                MessageManager.getInstance().setState(MessageType.MessageKey.CHURN_REDUCTION, MessageType.CardState.NOT_SHOWN, false);
                LOGGER.debugWithThrowable("launchChurnReductionCarouselIfNeeded(): attempting to launch RenewExpiredActivity", null);
                return true;
            }
        } else {

            if (subscriptionAboutToExpire(account.getAccountInfo().getServiceLevel())) {
                if (RenewExpiringActivity.alreadyShown()) {
                    LOGGER.debugWithThrowable("launchChurnReductionCarouselIfNeeded(): RenewExpiringActivity already shown", null);
                    return false;
                }
                Intent intent = RenewExpiringActivity.getLaunchIntent(account.getAccountInfo().getServiceLevel(), account);
                if (intent != null) {
                    LOGGER.debugWithThrowable("launchChurnReductionCarouselIfNeeded(): attempting to launch RenewExpiringActivity", null);
                    mIntent = intent;
                    MessageManager.getInstance().setState(MessageType.MessageKey.CHURN_REDUCTION, MessageType.CardState.NOT_SHOWN, false);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks with {@link MessageType.ExpiryType} to see if we should show a notification
     */
    @Override
    public boolean wantToShow(Context context, AbstractAccount account, MessageType.ExpiryType expiryType) {
        // Unlike the ShowOrigin version, this requires a valid account and does not check the
        // session flag or the already-shown state of the screens.
        if (ScreenUtils.isScreenBlocked(context)) {
            return false;
        }
        if (account == null || !account.isValid()) {
            return false;
        }
        switch (expiryType) {

            case PRO_EXPIRING:
                // Expiring types test the ServiceLocator account against the given level. Expired
                // types compare the given level with the account's expired level, which may be
                // null for free or excluded accounts.
                return subscriptionAboutToExpire(ServiceLevel.PRO);
            case PRO_EXPIRED:
                return ServiceLevel.PRO == getExpiredSubscriptionLevel(account);
            case PREMIUM_EXPIRING:
                return subscriptionAboutToExpire(ServiceLevel.PREMIUM);
            case PREMIUM_EXPIRED:
                return ServiceLevel.PREMIUM == getExpiredSubscriptionLevel(account);
            case PLUS_EXPIRING:
                return subscriptionAboutToExpire(ServiceLevel.PLUS);
            case PLUS_EXPIRED:
                return ServiceLevel.PLUS == getExpiredSubscriptionLevel(account);
            default:
                return false;
        }
    }
}
