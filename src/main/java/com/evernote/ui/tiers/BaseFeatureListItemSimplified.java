/*
 * Renders a compact tier feature row made of a description and a check mark column. Views are
 * found once in onFinishInflate, so bindFeature needs an inflated layout with both ids.
 * bindFeature sets the text, and shows or hides the check by comparing tiers. For device count and
 * quota rows it replaces the check with a limit text. It can also highlight the row in a tier
 * color, and it stores the feature's tier as the view tag.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evernote.PreferenceHelper.AccountLimitsCache;
import com.evernote.android.font.FontType;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.tiers.Feature;
import com.evernote.tiers.TierFeatures;
import com.evernote.util.AppConfig;
import com.obnevio.eldaren.R;

import tiers.ServiceLevel;

public class BaseFeatureListItemSimplified extends LinearLayout {

    private TextView descriptionView;
    private TextView checkMarkView;

    public BaseFeatureListItemSimplified(Context context) {
        super(context);
    }

    public BaseFeatureListItemSimplified(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFeatureListItemSimplified(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        descriptionView = findViewById(R.id.feature_description_text_view);
        checkMarkView = findViewById(R.id.feature_check_mark);
    }

    /**
     * Used when the check column shows text instead of a tick. It forces the view visible, even
     * for a tier that lacks the feature, sizes it to the description text and removes its end
     * margins.
     */
    private void configureCheckMark() {
        checkMarkView.setVisibility(View.VISIBLE);
        checkMarkView.setTypeface(FontType.ROBOTO_MEDIUM.getTypeface(getContext()));
        checkMarkView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionView.getTextSize());

        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) checkMarkView.getLayoutParams();
        layoutParams.rightMargin = 0;
        int apiLevel = android.os.Build.VERSION.SDK_INT;
        layoutParams.setMarginEnd(0);
    }


    public void bindFeature(ServiceLevel feature_tier, Feature feature, String featureClass, boolean yearlyTiers) {
        Context context = getContext();

        if (feature.featureClass.equals("QUOTA_LEVEL")) {
            descriptionView.setText(context.getString(feature.level, AccountLimitsCache.formatUploadLimit(feature_tier)));
        } else {
            descriptionView.setText(context.getString(feature.level));
        }

        // Compares the numeric tier values, so any tier at or above the feature's tier counts; for
        // example a BASIC row for a BASIC feature is enabled because the two values are equal.
        boolean featureEnabled = feature_tier.getValue() >= feature.tier.getValue();

        if (featureEnabled) {
            checkMarkView.setVisibility(View.VISIBLE);
            descriptionView.setTextColor(Color.BLACK);
        } else {
            checkMarkView.setVisibility(View.INVISIBLE);
            descriptionView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_b8));
        }

        if (Feature.matchesFeatureClass(feature, "DEVICE_COUNT")) {
            configureCheckMark();
            // BASIC shows the up_to_2 string and every other tier shows the unlimited string.
            checkMarkView.setText(feature_tier == ServiceLevel.BASIC ? R.string.up_to_2 : R.string.unlimited);
        } else if (Feature.matchesFeatureClass(feature, "QUOTA_LEVEL")) {
            configureCheckMark();
            checkMarkView.setText(AccountLimitsCache.formatUploadLimit(feature_tier));
        }

        // Highlighting needs both a match with the requested featureClass and approval from
        // TierFeatures for this tier and class. The color set here overrides the black or gray
        // chosen above.
        if (Feature.matchesFeatureClass(feature, featureClass) && TierFeatures.shouldHighlight(feature_tier, feature.featureClass)) {
            ServiceLevel theChosenTier = feature_tier;
            if (!yearlyTiers && TiersVisualChangesTest.showUpsellsNoTracks()) {
                // monthly plans with the no-tracks upsell use the Premium color
                theChosenTier = ServiceLevel.PREMIUM;
            }
            int theColor = TierFeatures.getTierColor(theChosenTier);
            checkMarkView.setTextColor(theColor);
            descriptionView.setTextColor(theColor);
        }

        // the feature's tier is kept as the view tag
        setTag(feature.tier);
    }
}
