/*
 * Builds the day-7 re-engagement notification, handles taps on it and decides whether it is due;
 * DAY_7_REENGAGEMENT is the only NotificationKind this producer acts on. wantToShow requires a
 * valid account that is not flagged as an existing user. It then checks time since registration
 * and since last launch, and finally whether the OEM engine blocks native promos.
 * buildNotification and contentTapped both branch on whether PromoManager reports unused verified
 * promos: with promos the notification advertises the promotion and a tap opens
 * PromoEducationActivity, and without them it advertises the camera and a tap opens a camera
 * snapshot. Each branch records a "scheduled" or "opened" Tracker event under a matching label.
 * The promo list is fetched again in each method, so the branch taken at tap time can differ from
 * the one used when the notification was built.
 */
package com.evernote.messages;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.evernote.Pref;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.client.AbstractAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.engine.oem.OEMEngine;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.landing.PromoEducationActivity;
import com.evernote.util.CollectionUtils;
import com.evernote.util.IntentUtils;
import com.evernote.util.PhasedRolloutFeature;
import com.evernote.util.PromoManager;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TimeUtils;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

import java.util.List;

public class ReengagementUtil implements NotificationProducer<MessageType.NotificationKind> {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(ReengagementUtil.class);

    /**
     * Seven days in milliseconds; wantToShow needs strictly more than this to have passed since
     * registration.
     */
    public static final long DAYS_AFTER_REGISTRATION = TimeUtils.daysToMillis(7);

    /**
     * Read once when the class loads; it only controls the extra debug logging in wantToShow.
     */
    private static final boolean DEBUG = ServiceLocator.features().isDebug();

    @Override
    public Notification buildNotification(Context context, AbstractAccount account, MessageType.NotificationKind notification) {
        // A null kind gives no notification, and any kind other than DAY_7_REENGAGEMENT also
        // reaches the null return at the end.
        if (notification == null) {
            LOGGER.errorWithThrowable("buildNotification - notification is null; returning null", null);
            return null;
        }
        LOGGER.debugWithThrowable("buildNotification - called for notification = " + notification.name(), null);
        if (notification == MessageType.NotificationKind.DAY_7_REENGAGEMENT) {
            String title;
            String content;
            Intent intent = null;
            List<PromoManager.Promo> promoList = PromoManager.getInstance(context).getUnusedVerifiedPromos(account);
            if (!CollectionUtils.isCollectionEmpty(promoList)) {
                // Only the first promo in the list decides between the plus-plan wording and the
                // generic promotion wording.
                if (promoList.get(0).isPlusPlan()) {
                    content = context.getString(R.string.reengage_notification_promotion_plus_message);
                    title = context.getString(R.string.reengage_notification_promotion_plus_title);
                } else {
                    content = context.getString(R.string.reengage_notification_promotion_message);
                    title = context.getString(R.string.reengage_notification_promotion_title);
                }
                Tracker.trackEvent("notification",
                        "notification_premium", "scheduled");
            } else {
                content = context.getString(R.string.reengage_notification_camera_message);
                title = context.getString(R.string.reengage_notification_camera_title);
                // The camera intent forces a new note and follows the stored location-permission
                // preference; the account is then put into the intent so the launched screen works
                // on that account.
                final Intent cameraIntent = new MagicIntent.Builder().setAskForLocationPermission(Pref.ASK_LOCATION_PERMISSION.value()).setForceStartNewNoteIntent(true).build().createIntent(context);
                ServiceLocator.accountManager().putAccountInIntent(cameraIntent, account);
                intent = cameraIntent;
                Tracker.trackEvent("notification",
                        "notification_camera", "scheduled");
            }
            // The intent is still null on the promo branch, so the builder gets no tap intent
            // there.
            final ENNotificationsBuilder builder = new ENNotificationsBuilder(context);
            if (intent != null) {
                // NEW_TASK lets the intent start an activity when no activity task is in front of
                // it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                builder.setIntent(intent);
            }
            return builder.setContentTitle(title).setContentText(content).build();
        }
        LOGGER.warnWithThrowable("buildNotification - returning null for notification = " + notification.name(), null);
        return null;
    }

    @Override
    public void contentTapped(final Context context, AbstractAccount account, final MessageType.NotificationKind notification) {
        // Taps on any other notification kind do nothing.
        if(notification == MessageType.NotificationKind.DAY_7_REENGAGEMENT) {
            final List<PromoManager.Promo> promoList = PromoManager.getInstance(context).getUnusedVerifiedPromos(account);
            if (!CollectionUtils.isCollectionEmpty(promoList)) {
                Tracker.trackEvent("notification",
                        "notification_premium", "opened");

                Intent promoEducationIntent = new Intent(context, PromoEducationActivity.class);
                // The context here need not be an activity, so NEW_TASK is set before
                // startActivity.
                promoEducationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(promoEducationIntent);
            } else {
                Tracker.trackEvent("notification",
                        "notification_camera", "opened");

                // Launch the camera snapshot after a short delay
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 300 ms, this uses an implicit action string rather than the
                        // MagicIntent built in buildNotification, and no account is put into this
                        // intent.
                        Intent cameraIntent = new Intent("com.obnevio.action.NEW_PAGE_CAMERA_SNAPSHOT");
                        cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(cameraIntent);
                    }
                }, 300);
            }
        }
    }

    @Override
    public void updateStatus(MessageManager messageManager, AbstractAccount account, MessageType.CardRef cardRef, Context context) {
        //no op
    }

    @Override
    public boolean wantToShow(Context context, AbstractAccount account, MessageType.NotificationKind notification) {
        boolean eligibleToShow = false;
        if (notification == MessageType.NotificationKind.DAY_7_REENGAGEMENT) {
            // A null or invalid account means nobody is signed in, so nothing is shown.
            if (account == null || !account.isValid()) {
                if (DEBUG) {
                    LOGGER.debugWithThrowable("wantToShow - not logged in; returning false", null);
                }
                return false;
            }

            // kept in the account's settings, like its other flags
            if (account.getAccountInfo().getBooleanSetting("existing_user")) {
                IntentUtils.logInfo(LOGGER, "User is an existing user, skip notifications");
                return false;
            }

            // Example: registered 8 days ago and last launched 4 days ago is eligible. Registered
            // 12 days ago additionally needs the PhasedRolloutFeature gate and a last launch more
            // than 14 days ago.
            final long now = System.currentTimeMillis();
            final long dayOfLastLaunchMillis = Pref.LAST_LAUNCH_TIME.value();
            // Elapsed milliseconds since the registration time stored in the account settings.
            final long timeSinceRegistration = now - account.getAccountInfo().getLongSetting("registration_time");

            if(DEBUG) {
                LOGGER.debugWithThrowable("wantToShow - now = " + now + "; lastLaunch = " + dayOfLastLaunchMillis + "; timeSinceLogin = " + timeSinceRegistration, null);
            }

            // There are three windows: up to 7 days after registration nothing is shown; after 7
            // and before 10 days the last launch must be more than 3 days old; from 10 days on,
            // the rollout gate must pass and the last launch must be more than 14 days old.
            if(timeSinceRegistration > DAYS_AFTER_REGISTRATION) {
                if(timeSinceRegistration < TimeUtils.daysToMillis(10)) {
                    // This holds only when the last launch is older than now minus 3 days; for
                    // example, registered 9 days ago and last launched 2 days ago fails, since the
                    // launch falls after that cutoff.
                    if(dayOfLastLaunchMillis < (now - TimeUtils.daysToMillis(3))) {
                        if(DEBUG) {
                            LOGGER.debugWithThrowable("wantToShow - launched within the past 3 days; setting eligibleToShow to true", null);
                        }
                        eligibleToShow = true;
                    } else {
                        if(DEBUG) {
                            LOGGER.debugWithThrowable("wantToShow - last launch greater than 3 days ago", null);
                        }
                    }
                } else {
                    // The phased rollout check is reached only for accounts at or past the 10-day
                    // mark.
                    if (PhasedRolloutFeature.DAY_7_REENGAGEMENT.eligibleToProceed(context, account)) {
                        if (dayOfLastLaunchMillis < (now - TimeUtils.daysToMillis(14))) {
                            if (DEBUG) {
                                LOGGER.debugWithThrowable("wantToShow - launched within the past 14 days; setting eligibleToShow to true", null);
                            }
                            eligibleToShow = true;
                        } else {
                            if (DEBUG) {
                                LOGGER.debugWithThrowable("wantToShow - was eligible to proeed past phased rollout, but last launch more than 14 days ago", null);
                            }
                        }
                    } else {
                        if (DEBUG) {
                            LOGGER.debugWithThrowable("wantToShow - no matches on either if branches within DAYS_AFTER_REGISTRATION if block", null);
                        }
                    }
                }
            } else {
                if(DEBUG) {
                    LOGGER.debugWithThrowable("wantToShow - timeSinceLogin is not greater than DAYS_AFTER_REGISTRATION", null);
                }
            }
        }

        // Timing eligibility is overridden to false when unused promos exist and the OEM engine
        // blocks native promos; with no promos the OEM block does not matter. Short-circuiting
        // means PromoManager is only queried when eligibleToShow is already true.
        if(eligibleToShow && !CollectionUtils.isCollectionEmpty(
                PromoManager.getInstance(context).getUnusedVerifiedPromos(account))
                && OEMEngine.getInstance().isNativePromoBlocked()) {
            if(DEBUG) {
                LOGGER.debugWithThrowable("wantToShow - OEMEngine is blocking native; setting eligibleToShow to false", null);
            }
            eligibleToShow = false;
        }

        if(DEBUG) {
            LOGGER.debugWithThrowable("wantToShow - eligibleToShow = " + eligibleToShow, null);
        }

        return eligibleToShow;
    }
}
