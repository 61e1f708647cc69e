/*
 * Shows an upsell dialog whose text and analytics depend on an integer type read from the
 * launching intent: 0 is the tags upsell and any other value is the summary upsell. onCreate
 * stores that type in paywallType before anything else reads it, and PaywallUpgradeClickListener
 * and onBackPressed read the same field later to pick their events. The upgrade button opens the
 * tier carousel and finishes with RESULT_OK, while the not-now button gets a NotNowClickListener.
 */
package com.evernote.ui.tags;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.eldaren.R;

public class GeneralPaywallDialogActivity extends BetterFragmentActivity {
    private TextView notNowButton;
    private TextView upgradeButton;
    private ImageView paywallImage;
    private TextView titleView;
    private TextView detailView;
    // default pay wall type
    int paywallType = 0;

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Only types 0 and 1 send a cancel event; any other type closes without one.
        if (paywallType == 0) {
            Tracker.trackEvent("auto_tags", "auto_tags_upsell", "click_cancel", null);
        } else if (paywallType == 1) {
            Tracker.trackEvent("auto_summary", "dismissed_upsell", "click_cancel", null);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_paywall_dialog);
        if (getIntent() != null) {
            // A missing extra falls back to 0, the tags upsell.
            paywallType = getIntent().getIntExtra("pay_wall_type_extra", 0);
        }
        if (paywallType == 0) {
            Tracker.trackEvent("auto_tags", "auto_tags_upsell", "show_auto_tags_upsell", null);
        } else {
            Tracker.trackEvent("auto_summary", "saw_upsell", "show", null);
        }
        paywallImage = findViewById(R.id.iv_paywall);
        titleView = findViewById(R.id.tv_title);
        detailView = findViewById(R.id.tv_detail);
        upgradeButton = findViewById(R.id.tv_upgrade);
        notNowButton = findViewById(R.id.tv_not_now);
        upgradeButton.setOnClickListener(new PaywallUpgradeClickListener(this));
        notNowButton.setOnClickListener(new NotNowClickListener(this));
        int imgId, textTitleId, textDetailId, textButtonId;
        // Any type other than 0 gets the summary strings, which matches the show event sent above.
        if (paywallType == 0) {
            imgId = 0;
            textTitleId = R.string.upgrade_smart_tag_title;
            textDetailId = R.string.upgrade_smart_tag_detail;
            textButtonId = R.string.upgrade_smart_tag;
        } else {
            imgId = 0;
            textTitleId = R.string.upgrade_summary_title;
            textDetailId = R.string.upgrade_summary_detail;
            textButtonId = R.string.upgrade_summary;
        }
        // Both branches pass 0, which leaves the image view with no background resource.
        paywallImage.setBackgroundResource(imgId);
        titleView.setText(textTitleId);
        detailView.setText(textDetailId);
        upgradeButton.setText(textButtonId);

    }
}
