/*
 * Builds the upsell banner shown when a note-size or quota limit is reached, with subclasses
 * adding their own text and paywall key. The constructor fixes the premium flag from the account.
 * createBanner then builds the EvernoteBanner, stores it in the banner field and wires one shared
 * click listener that handles both dismissal and the upgrade action. The click handler reads the
 * banner field and the premium flag, so createBanner must have returned a banner before any click
 * arrives.
 */
package com.evernote.ui.widget;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.OfferCodes;
import com.obnevio.eldaren.R;

import app.util.AppUtils;
import logging.TaggedLogger;
import paywall.PayWallDiscounts;
import tiers.ServiceLevel;

public abstract class BaseBanner<T extends BetterFragmentActivity> {

    protected static final TaggedLogger logger = TaggedLogger.forClass(BaseBanner.class);
    /**
     * Subclasses set this before createBanner, which hands it to the banner.
     */
    protected EvernoteBanner.DismissListener dismissListener;

    protected T activity;
    private EvernoteFragment fragment;
    protected ViewGroup container;
    protected EvernoteBanner banner;
    protected AppAccountInfo account;
    protected boolean premium;

    public BaseBanner(T activity, EvernoteFragment fragment, ViewGroup container, boolean isPremium) {
        this.activity = activity;
        this.fragment = fragment;
        this.container = container;
        this.account = fragment.getAccount().getAccountInfo();
        // The ternary binds looser than ||, so when the account uses the alternate check only
        // isAlternatePremium counts and the isPremium argument is ignored. Otherwise either the
        // account's own flag or the argument makes the banner premium.
        this.premium = this.account.usesAlternatePremiumCheck() ? this.account.isAlternatePremium() : this.account.isPremium() || isPremium;
    }

    private class ActionHolder {
        protected EvernoteBanner.ClickListener listener = new EvernoteBanner.ClickListener() {
            @Override
            public void onClick(View v) {
                final ServiceLevel currentTier = account.getServiceLevel();
                final ServiceLevel nextTier = AppUtils.getServiceLevel();
                final String tag = Tracker.getUpgradeCategory(account);
                // Any id other than the three cases below falls through the switch and does
                // nothing.
                switch (v.getId()) {
                    case R.id.dismiss:
                    case R.id.lower_secondary_text_button:
                        // Hiding and emptying the container takes the banner out of view before
                        // the dismiss callback and the tracking event run.
                        container.setVisibility(View.GONE);
                        container.removeAllViews();
                        final EvernoteBanner.DismissListener listener = banner.dismissListener;
                        if (listener != null) {
                            listener.onDismiss();
                        }
                        Tracker.trackEvent(tag, "dismissed_upsell", getPaywallKey());
                        break;

                    case R.id.lower_positive_text_button:
                        // Premium users go to the upgrade screen. Others get an offer code
                        // recorded and are sent to the tier carousel for the next tier, with the
                        // quota feature highlighted.
                        if (premium) {
                            ScreenUtils.showUpgrade(activity);
                        } else {
                            OfferCodes.put(Evernote.getAppContext(), "viewQuotaReached", "action.tracker.upgrade_to_premium");
                            Tracker.trackEvent("pro_dialog", "dialog_quota_reached", "go_pro", 0L);

                            if (nextTier != null) {
                                final Intent intent = AppUtils.createTierCarouselIntent(account.getAccount(), activity, nextTier, getPaywallKey());
                                TierCarouselActivity.addHighlightedFeatureToIntent(intent, "QUOTA_LEVEL");
                                activity.startActivity(intent);
                                Tracker.trackEvent(tag, "accepted_upsell", getPaywallKey());
                            } else {
                                // Without a next tier no screen opens and the accepted-upsell
                                // event is not tracked; only the error is logged.
                                logger.errorWithThrowable("Invalid Service Level: " + currentTier, null);
                            }
                        }
                        break;
                }
            }
        };
    }

    protected abstract String getPaywallKey();

    @Nullable
    public EvernoteBanner createBanner() {
        // Returns null instead of building a banner when the activity or account is missing, or
        // the fragment is missing or detached. Subclasses check for this null before filling in
        // content.
        if (activity == null || account == null || (fragment == null || !fragment.isAttachedToActivity())) {
            return null;
        }

        banner = new EvernoteBanner(container.getContext());
        banner.reset();
        banner.setIcon(0, R.drawable.ic_banner_close);
        banner.prepare();
        banner.setOnDismissListener(dismissListener);

        final ActionHolder holder = new ActionHolder();
        if (premium) {
            banner.setLowerBannerAction(activity.getString(R.string.learn_more), holder.listener);
            banner.setBannerClickListener(holder.listener);

        } else {
            // The button label for free users is the discount text for the matching subclass. It
            // falls back to the plain upgrade string when that text is null or empty, which is
            // always the case for any other subclass.
            String paywall = "";

            if (this instanceof NoteSizeBanner) {
                paywall = PayWallDiscounts.getDiscountText("paywall_discount_note_size");
            } else if (this instanceof QuotaBanner) {
                paywall = PayWallDiscounts.getDiscountText("paywall_discount_quota");
            }
            if (TextUtils.isEmpty(paywall)) {
                paywall = activity.getString(R.string.upgrade);
            }

            banner.setLowerBannerAction(paywall, holder.listener);
            banner.setBannerClickListener(holder.listener);
        }

        banner.show();
        return banner;
    }
}
