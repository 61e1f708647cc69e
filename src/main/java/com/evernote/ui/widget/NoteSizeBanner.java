/*
 * Note-size upsell banner: it takes the base banner and fills in the title, a description that
 * differs for premium and free users, and an image. It also reports a paywall key, which the base
 * uses for tracking and for the tier carousel.
 */
package com.evernote.ui.widget;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.eldaren.R;

import paywall.PayWallDiscounts;

public class NoteSizeBanner<T extends BetterFragmentActivity> extends BaseBanner<T> {

    public NoteSizeBanner(T activity, EvernoteFragment fragment, ViewGroup container, boolean isPremium) {
        super(activity, fragment, container, isPremium);
    }

    @Nullable
    @Override
    public EvernoteBanner createBanner() {
        final EvernoteBanner banner = super.createBanner();
        // A null from the base means no banner could be built, so nothing is filled in.
        if (banner == null) return null;
        final Resources res = activity.getResources();

        banner.setTitle(res.getString(R.string.note_size_reached_title_upsell));

        if (premium) {
            banner.setDescription(res.getString(R.string.note_size_reached_body_already_premium));

        } else {
            banner.setDescription(res.getString(R.string.note_size_exceeded_detailed));
            // Free users get centered lower buttons, while premium users keep the banner's default
            // gravity.
            banner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER);
        }

        banner.setImage(R.drawable.vd_note_over_limit);
        return banner;
    }

    @Override
    protected String getPaywallKey() {
        // An active promotion code wins; otherwise the fixed note-size key is returned.
        final String paywallKey = PayWallDiscounts.getPromotionCode("paywall_discount_note_size");
        if (!TextUtils.isEmpty(paywallKey)) {
            return paywallKey;
        }
        return "ctxt_notesize_banner_exceeded";
    }

}
