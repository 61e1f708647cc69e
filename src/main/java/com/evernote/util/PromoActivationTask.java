/*
 * Finishes redeeming a promotion. run resolves an action code on whatever thread runs it, then
 * posts the UI work that reacts to that code. Email promos skip activation and are only marked
 * used. For other promos a nonzero resultCode is used as it is, and zero triggers
 * promoManager.activate. The code is mapped through ActionCodes.ordinal and
 * PromoUtil.ResultCases.BY_ORDINAL, which chooses the tracking event, the message set on the
 * owner, the notification and sync steps, and whether the promo is consumed.
 */
package com.evernote.util;

import android.content.Context;

import codes.ActionCodes;
import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.PromoNotifications;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.landing.PromoEducationActivity;
import com.obnevio.eldaren.R;

import com.evernote.util.PromoManager.Promo;
import sync.SyncStarter;
import text2.LayoutUtils;

class PromoActivationTask implements Runnable {
    final PromoUtil owner;
    final Promo promo;
    final PluralFormatter pluralsFormatter;
    final int resultCode;

    PromoActivationTask(PromoUtil owner, Promo promo, int resultCode, PluralFormatter pluralFormatter) {
        this.owner = owner;
        this.promo = promo;
        this.resultCode = resultCode;
        pluralsFormatter = pluralFormatter;
    }


    @Override
    public void run() {
        // Taken from the activity on the calling thread and captured for the later notification
        // cancels.
        final Context context = owner.promoActivity.getApplicationContext();
        int actionCode = 0;

        if (promo.isEmail) {
            actionCode = 0;
        } else {
            actionCode = resultCode;
            // A nonzero resultCode skips activation; zero means activation still has to run here.
            if (0 == resultCode) {
                actionCode = owner.promoManager.activate(promo);
            }
        }
        final int actionCode_ = actionCode;
        owner.promoActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context appcontext = Evernote.getAppContext();
                try {
                    // The dialog is removed only while the activity is alive. Any exception from
                    // that step is ignored so the rest of the result handling still runs.
                    if (owner.promoActivity != null && !owner.promoActivity.isActivityDestroyed() && !owner.promoActivity.isFinishing()) {
                        owner.promoActivity.removeDialog(828);
                    }
                } catch (Exception e) {
                    // ignored
                }
                if (promo.isEmail) {
                    PromoUtil.LOG.debugWithThrowable("email flow, no need to activate, just hide dialogs", null);
                    promo.markUsed();
                    owner.promoManager.clearPromoCache();
                    PromoNotifications.cancel(Evernote.getAppContext(), PromoNotifications.idFor(promo.getPromoKey()));
                    owner.promoActivity.updateAccountInfo(ServiceLocator.accountManager().getAccount().getInfo());
                    return; //done here, skip the rest
                }

                // no action result to show
                if (actionCode_ == 0) {
                    // When the code is zero, nothing is tracked, shown or consumed.
                    return;
                }

                // The points text is set before the switch, so the success case can reuse it in
                // its notification. Failure cases overwrite the tag with their own message.
                if (promo.hasPointValue()) {
                    owner.setPromoTag(pluralsFormatter.format(R.string.plural_promo_success_points, "N", Integer.toString(promo.pointValue)));
                    owner.setPromoId(appcontext.getString(R.string.redeemed_points));
                }

                int[] resultCases = PromoUtil.ResultCases.BY_ORDINAL;
                switch (resultCases[ActionCodes.ordinal(actionCode_)]) {
                    // Case 5 shows the network message and, unlike the other outcomes, leaves the
                    // promo unused and its notification in place.
                    case 5:
                        Tracker.trackEvent("promotion", "partnership_offer", "Retry", 1L);
                        owner.setPromoTag(appcontext.getString(R.string.network_is_unreachable));
                        break;
                    case 6: {
                        Tracker.trackEvent("promotion", "partnership_offer",
                                "activate_success", 0L);
                        PromoUtil.trackPromoUpgrade(promo, "started_promotion", true);

                        promo.markUsed();
                        owner.promoManager.clearPromoCache();
                        int notificationId;
                        // Promos with a point value post notification id 1, using the title and
                        // text set above; other promos turn the promo flag on instead.
                        if (promo.hasPointValue()) {
                            notificationId = 1;
                            NotificationUtil.postNotification(appcontext, owner.promoActivity.getAccount(), notificationId,
                                    new ENNotificationsBuilder(appcontext)
                                            .setContentTitle(owner.getPromoId())
                                            .setContentText(owner.getPromoTag())
                                            .build());
                        } else {
                            PromoUtil.Companion.setPromoEnabled(true);
                        }
                        PromoNotifications.cancel(context, PromoNotifications.idFor(promo.getPromoKey()));
                        // After the promo is consumed, a sync is requested and the activity is
                        // given the current account info.
                        SyncService.SyncOptions options = new SyncService.SyncOptions(true, SyncService.SyncMode.BY_APP_IMP);
                        SyncStarter.requestSync(getClass(), LayoutUtils.newBuilder("promo activated,"),
                                Evernote.getAppContext(), options);
                        owner.promoActivity.updateAccountInfo(ServiceLocator.accountManager().getAccount().getInfo());
                    }
                    break;
                    default:
                        // Reads the same table entry again. Cases 2 to 4 choose a plan-specific
                        // failure message and every other value sets none, and in all of them the
                        // notification is then cancelled and the promo consumed.
                        switch (resultCases[ActionCodes.ordinal(actionCode_)]) {
                            case 2: {
                                Tracker.trackEvent("promotion",
                                        "partnership_offer", "Ineligible", 1L);
                                owner.setPromoTag(appcontext.getString(promo.isPlusPlan() ?
                                        R.string.promo_failed_ineligible_plus :
                                        R.string.promo_failed_ineligible_premium));
                            }
                            break;
                            case 3:
                                Tracker.trackEvent("promotion",
                                        "partnership_offer", "InUse", 1L);
                                owner.setPromoTag(appcontext.getString(promo.isPlusPlan() ?
                                        R.string.promo_fail_inuse_plus :
                                        R.string.promo_fail_inuse_premium));
                                break;
                            case 4: {
                                Tracker.trackEvent("promotion",
                                        "partnership_offer", "Error", 1L);
                                owner.setPromoTag(appcontext.getString(promo.isPlusPlan() ?
                                        R.string.promo_error_plus :
                                        R.string.promo_error_premium));
                            }
                            break;
                            default:
                                break;
                        }
                        PromoNotifications.cancel(context, PromoNotifications.idFor(promo.getPromoKey()));
                        promo.markUsed();
                        owner.promoManager.clearPromoCache();
                        break;
                }
                // The result dialog is shown for every nonzero code except 1, and only while the
                // activity is alive; the inner check repeats the outer one on the same reference.
                if (actionCode_ != 1 && owner.promoActivity != null && !owner.promoActivity.isActivityDestroyed() && !owner.promoActivity.isFinishing()) {
                    PromoEducationActivity activity = owner.promoActivity;
                    if (activity != null && !activity.isFinishing() && !activity.isActivityDestroyed()) {
                        activity.showDialog(827);
                    }
                }
            }
        });
    }
}
