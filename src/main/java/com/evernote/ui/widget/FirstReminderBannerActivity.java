package com.evernote.ui.widget;

import android.view.View;
import android.view.ViewGroup;

import com.obnevio.eldaren.R;

/**
 * The banner that offers a first reminder on the note just written. The result is RESULT_OK when
 * the user takes the offer and RESULT_CANCELED when the banner is dismissed.
 */
public class FirstReminderBannerActivity extends BannerActivity {

    @Override
    EvernoteBanner createBanner(ViewGroup bannerContainer) {
        EvernoteBanner banner = new EvernoteBanner(bannerContainer.getContext());
        banner.reset();
        banner.setTitle(getString(R.string.first_reminder_banner_title));
        banner.setDescription(getString(R.string.first_reminder_banner_body));
        banner.setLowerBannerAction(getString(R.string.ok), new EvernoteBanner.ClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        banner.setLowerBannerSecondaryAction(getString(R.string.not_now), null,
                android.R.style.TextAppearance_Material_Button, true);
        banner.setOnDismissListener(new EvernoteBanner.DismissListener() {
            @Override
            public void onDismiss() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        banner.show();
        return banner;
    }
}
