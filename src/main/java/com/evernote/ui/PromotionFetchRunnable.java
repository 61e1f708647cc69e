/*
 * Fetches the promotion list for the activity's account and stores it in the static
 * PromotionListActivity.promotions. It reports the outcome by sending what-codes to the activity's
 * handler. Code 2 covers failures, a missing account and an empty list, code 3 comes from the
 * refresh callback for a non-empty list, and code 1 ends the direct path. When four account and
 * preference checks pass, a banner item built from JSON config may be put at the head of the list.
 * Any exception falls to the catch, which sends code 2.
 */
package com.evernote.ui;

import android.os.Message;

import com.evernote.client.AbstractAccount;
import com.evernote.client.tracker.Tracker;

import w5.PromotionItem;
import app.config.ConfigManager;
import promotion.MarketingPromotions;

import org.json.JSONObject;

class PromotionFetchRunnable implements Runnable {

    PromotionFetchRunnable(PromotionListActivity promotionListActivity) {
        activity = promotionListActivity;
    }

    @Override
    public void run() {
        try {
            final AbstractAccount account = activity.getAccount();
            // This one code-2 message is shared by the callback and by every failure branch below.
            final Message msg3 = Message.obtain(activity.handler, 2);

            if (account != null) {
                // onFinished reads the static field, not a value passed to it. What it sees
                // therefore depends on when it runs relative to this assignment.
                PromotionListActivity.promotions = MarketingPromotions.refreshPromotionList(account,
			                                                                           new MarketingPromotions.PromotionCallback() {
                                                                @Override
                                                                public void onFinished() {
                                                                    // A null list is logged and sends code 2. An empty
                                                                    // list sends code 2 without a log. Otherwise code 3
                                                                    // is sent.
                                                                    if (PromotionListActivity.promotions == null) {
                                                                        BetterFragmentActivity.LOGGER.errorWithThrowable("Promotions is empty or fetching error",
                                                                                                             null);
                                                                        activity.handler.sendMessage(msg3);
                                                                        return;
                                                                    } else if (PromotionListActivity.promotions.size() == 0) {
                                                                        activity.handler.sendMessage(msg3);
                                                                        return;
                                                                    } else {
                                                                        Message msg1 = Message.obtain(activity.handler,
                                                                                                                   3);
                                                                        activity.handler.sendMessage(msg1);
                                                                        return;
                                                                    }
                                                                }
                                                            });
                // The banner step needs all four checks to pass: promotion active, account not
                // premium, eligible for promotion, and the preference enabled.
                if (com.davemorrissey.labs.subscaleview.EldarenUtil.isPromotionActive()) {
                    if (!activity.getAccount().getAccountInfo().isPremium()) {
                        if (activity.getAccount().getAccountInfo().isEligibleForPromotion()) {
                            if (PromotionPreferenceFragment.isPromotionEnabled()) {
                                PromotionItem signTopInfo = new PromotionItem();
                                // The config text must parse as a JSON object. Otherwise
                                // JSONException reaches the outer catch, which sends code 2.
                                String config = ConfigManager.getInstance()
                                                                            .getConfig("promotion_top_activity",
                                                                                       "");
                                JSONObject bannerInfo = new JSONObject(config);
                                // optBoolean is false when the key is missing, and each optString
                                // gives an empty string for a missing key.
                                if (bannerInfo.optBoolean("enable")) {
                                    signTopInfo.setBackGroundColor(bannerInfo.optString("backGroundColor"));
                                    signTopInfo.setDueDate(bannerInfo.optString("dueDate"));
                                    signTopInfo.setPageBannerUrl(bannerInfo.optString("pageBannerUrl"));
                                    signTopInfo.setPageBannerX2Url(bannerInfo.optString("pageBannerX2Url"));
                                    signTopInfo.setUrl(bannerInfo.optString("url"));
                                    signTopInfo.setEventLabel(bannerInfo.optString("event_label"));
                                    // Index 0 puts the banner first. If promotions is null here,
                                    // add throws and the outer catch sends code 2.
                                    PromotionListActivity.promotions.add(0, signTopInfo);
                                }
                                // Both events are recorded whenever the preference check passes,
                                // even when the config leaves the banner disabled.
                                Tracker.trackEvent("2020_double_11_promotion",
                                                                "click_home_lottery_4",
                                                                "",
                                                                null);
                                Tracker.trackEvent("2020_double_11_promotion",
                                                                "show_home_lottery_6",
                                                                "",
                                                                null);
                            }
                        }
                    }
                }
            } else {
                // With no account, code 2 is sent and execution continues to the null check below.
                activity.handler.sendMessage(msg3);
            }
            // A null list ends the run with code 2. Any non-null list, even an empty one, reaches
            // the code-1 message.
            if (PromotionListActivity.promotions == null) {
                BetterFragmentActivity.LOGGER.errorWithThrowable("Promotions is empty or fetching error",
                                                     null);
                activity.handler.sendMessage(msg3);
                return;
            }
            Message msg12 = Message.obtain(activity.handler, 1);
            BetterFragmentActivity.LOGGER.errorWithThrowable("PROMOTION Message send",
                                                 null);
            activity.handler.sendMessage(msg12);
        } catch (Exception e) {
            e.printStackTrace();
            BetterFragmentActivity.LOGGER.errorWithThrowable("Promotions fetch error",
                                                 null);
            Message msg = Message.obtain(activity.handler, 2);
            activity.handler.sendMessage(msg);
        }
    }

    /**
     * Declared last but set in the constructor, so it is available before run.
     */
    final PromotionListActivity activity;
}
