/*
 * Decides whether an inactive-user notification is due for an account by walking a fixed chain of
 * early exits. BoB users and accounts with the feature off are skipped; after that, only users
 * with a recorded registration app version who have not yet had the notification go on. The time
 * since the last recorded launch must reach two days, or one hour when fake inactivity is on in a
 * debug or internal build, and the local time must be a weekday between 07:00 and 11:59. Any
 * exception is logged and treated as no.
 */
package com.evernote.client;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TimeUtils;

import app.worker.BuildInfo;
import logging.TaggedLogger;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class InactivityReceiver {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(InactivityReceiver.class);

    /**
     * Only debug or internal builds look for the testInactive file in the data path; any error
     * while building the path is logged and read as no flag.
     */
    private static boolean isTestInactiveFlagSet() {

        if (BuildInfo.getInstance(Evernote.getAppContext()).isDebugBuild() || BuildInfo.getInstance(Evernote.getAppContext()).isInternalBuild()) {
            try {
                final File f = new File(ServiceLocator.file().getEvernoteDataPath() + "/testInactive");
                if (f.exists()) {
                    return true;
                }
            } catch (Exception e) {
                LOG.error("InactivityReceiver:error in reading devbuild time", e);
            }
        }
        return false;
    }

    static boolean shouldSendInactiveNotification(Context context, AbstractAccount account) {
        try {
            if (account.getAccountInfo().isBobUser()) {
                LOG.debugWithThrowable("User is BoB, skipping inactive notification", null);
                return false;
            }

            if (ServiceLocator.features().isInactiveNotificationDisabled(account)) {
                LOG.debugWithThrowable("Skipping inactive notification", null);
                return false;
            }

            // The test path sends the notification directly and marks it as sent, then falls
            // through. The sent flag makes the check below return false, so the method still
            // answers false afterwards.
            if (InactivityReceiver.isTestInactiveFlagSet()) {
                LOG.infoWithThrowable("InactivityReceiver:sendInactiveNotificationIfNeeded:testing generating notification for user",null);
                NotificationUtil.notifyUserInactive(context,account);
                Pref.inactiveNotificationSent.set(true);
                LOG.infoWithThrowable("InactivityReceiver:sendInactiveNotificationIfNeeded:testing notification sent",null);
            }
            if (TextUtils.isEmpty(Pref.registrationAppVersion.value())) {
                LOG.debugWithThrowable("not a new user, no registration app version", null);
                return false;    // not a new user.
            }
            if (Pref.inactiveNotificationSent.value()) {
                LOG.debugWithThrowable("notification already sent", null);
                return false;    // only send one notification per user.
            }
            long now = System.currentTimeMillis();
            final Pref.LaunchTracker tracker = Pref.launchTracker;
            if (!tracker.isSet()) {
                // Records a launch time when none is stored, before tracker.value() is read for
                // the delta.
                Evernote.recordLaunchTime(context);
            }
            // For example, a launch recorded 50 hours ago gives 180,000,000 ms, which is past the
            // 172,800,000 ms of two days, so the checks go on.
            long delta = now - tracker.value();

            long inactivity = TimeUtils.daysToMillis(2);  // 2 days of inactivity trigger the notification

            //override delta to 1 hour inactivity for test.
            if (Pref.ABTestSettings.fakeInactivity.value() &&
                    (BuildInfo.getInstance(context).isInternalBuild() || BuildInfo.getInstance(context).isDebugBuild())) {
                LOG.debugWithThrowable("sendInactiveNotificationIfNeeded()::fake inactivity to 1 hr+++++++++++++++++", null);
                inactivity = TimeUtils.hoursToMillis(1); // 1 hour for test
            }

            if (delta < inactivity) {
                LOG.debugWithThrowable("InactivityReceiver:sendInactiveNotificationIfNeeded inactivity is NOT less than 2 days", null);
                return false;
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // We dont want to send notification on weekends.  Saturday=7 Sunday=1
            int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
            if (day_of_week == 7 || day_of_week == 1) { // Saturday=7 Sunday=1
                LOG.debugWithThrowable("InactivityReceiver:sendInactiveNotificationIfNeeded inactivity occured on a weekend " + calendar.getTime(), null);
                return false;
            }
            int hour = calendar.get(Calendar.HOUR_OF_DAY); // 24 hours clock.
            // Hours 7 through 11 pass, so 11:59 still qualifies and 12:00 does not.
            if (hour < 7 || hour > 11) {
                LOG.debugWithThrowable("InactivityReceiver:sendInactiveNotificationIfNeeded inactivity occured on the wrong hour " + calendar.getTime(), null);
                return false;
            }

            LOG.infoWithThrowable("InactivityReceiver:sendInactiveNotificationIfNeeded generating notification for user", null);
            return true;

        } catch (Exception e) {
            LOG.error("Error in InactivityReceiver:", e);
        }
        return false;
    }
}
