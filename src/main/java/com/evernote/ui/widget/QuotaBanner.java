/*
 * Upload-quota upsell banner: after the base banner is built, it sets the quota image, then picks
 * a title and body by the premium flag. Premium users see the upload limit in the title and either
 * the reset time or the remaining count in the body. The paywall key prefers an active promotion
 * code, then the key given at construction, then a fixed default.
 */
package com.evernote.ui.widget;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.PreferenceHelper;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralsFormatterType;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ResetTimeUtils;
import com.obnevio.eldaren.R;

import component.ComponentRegistry;
import paywall.PayWallDiscounts;
import tiers.ServiceLevel;

public class QuotaBanner<T extends BetterFragmentActivity> extends BaseBanner<T> {
    private String fallbackKey;
    private final PluralFormatter plurals;

    QuotaBanner(T activity, EvernoteFragment fragment, ViewGroup container, boolean isPremium, EvernoteBanner.DismissListener dismissListener, String fallbackKey) {
        super(activity, fragment, container, isPremium);
        // Stored here so it is already set when the base createBanner passes it to the banner.
        this.dismissListener = dismissListener;
        this.fallbackKey = fallbackKey;
        // The plural formatter is fetched once from the component registry for this activity and
        // reused for the remaining-quota message.
        this.plurals = ComponentRegistry.instance.get(activity, PluralsFormatterType.class).pluralFormatter();
    }

    @Nullable
    @Override
    public EvernoteBanner createBanner() {
        final EvernoteBanner banner = super.createBanner();
        if (banner == null) return null;
        final Resources res = activity.getResources();

        banner.setImage(R.drawable.vd_quota_upload_limit);

        if (premium) {
            banner.setTitle(res.getString(R.string.premium_quota_reached_alert_title, PreferenceHelper.AccountLimitsCache.formatUploadLimit(ServiceLevel.PRO)));
            final int remainingQuota = ResetTimeUtils.getRemainingQuota(activity.getAccount());
            final String body;
            // A remaining quota of zero shows when the quota resets. Any other value, say 3,
            // replaces the N placeholder of the plural message, which then uses its form for
            // three.
            if (remainingQuota == 0) {
                final String formatQuotaReached = res.getString(R.string.premium_quota_alert_with_reset_time);
                body = String.format(formatQuotaReached, ResetTimeUtils.getResetTimeText(activity, activity.getAccount().getAccountInfo()));
            } else {
                body = plurals.format(R.string.plural_premium_quota_reached_alert_msg, "N", Integer.toString(remainingQuota));
            }
            banner.setDescription(body);
            banner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER);

        } else {
            banner.setTitle(res.getString(R.string.quota_reached_title));
            banner.setDescription(res.getString(R.string.quota_reached_detailed));
            banner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER);
        }

        return banner;
    }

    @Override
    protected String getPaywallKey() {
        // A null fallback key means the fixed overquota key is used. A non-null one, even an empty
        // one, is returned as given when no promotion code is set.
        final String defaultPaywallKey = (this.fallbackKey == null) ? "ctxt_overquota_banner_exceeded" : this.fallbackKey;
        final String paywallKey =  PayWallDiscounts.getPromotionCode("paywall_discount_quota");

        if (!TextUtils.isEmpty(paywallKey)) {
            return paywallKey;
        }

        return defaultPaywallKey;
    }
}
