/*
 * Renders one row of a tier feature list. bindFeature looks up the child views, fills text from
 * string resource ids carried by the Feature, and shows or hides the optional views. It then
 * colors the row through applyTierColors, using a color chosen per service level. The description
 * view must exist in the layout, while the icon, verbose description and new badge views are
 * optional and are skipped when absent.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.PreferenceHelper.AccountLimitsCache;
import com.evernote.android.font.FontType;
import com.evernote.tiers.Feature;
import com.evernote.ui.helper.ScreenUtils;
import com.obnevio.eldaren.R;

import tiers.ServiceLevel;

public class BaseFeatureListItem extends LinearLayout {

    private static final int horizontalPadding;

    static {
        // Computed once when the class loads, from 26 dp, and used for both side paddings of every
        // row.
        horizontalPadding = ScreenUtils.dpToPx(26.0f);
    }

    private TextView descriptionView;
    private TextView iconTextView;
    private TextView verboseDescriptionView;
    private TextView newBadgeView;


    public BaseFeatureListItem(Context context) {
        super(context);
    }

    public BaseFeatureListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFeatureListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The description uses the tier color only when the feature matches compareFeatureClass and
     * gray otherwise, while the icon, if present, always takes the tier color and the PUCK
     * typeface.
     */
    private void applyTierColors(Context context, Feature feature, String compareFeatureClass, int tieredGrayColorId, int tierColorId) {
        if (Feature.matchesFeatureClass(feature, compareFeatureClass)) {
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(context, tierColorId, descriptionView);
        } else {
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(context, tieredGrayColorId, descriptionView);
        }
        if (iconTextView != null) {
            androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(context, tierColorId, iconTextView);
            iconTextView.setTypeface(FontType.PUCK.getTypeface(context));
        }
    }

    public void bindFeature(ServiceLevel feature_tier, Feature feature, String featureClass) {
        // Views are looked up again on every bind rather than cached after inflation.
        descriptionView = findViewById(R.id.feature_description_text_view);
        iconTextView = findViewById(R.id.feature_icon_text_view);
        verboseDescriptionView = findViewById(R.id.feature_verbose_description_text_view);
        newBadgeView = findViewById(R.id.feature_description_new);

        Context context = getContext();

        // For QUOTA_LEVEL the level resource is a format string filled with the tier's upload
        // limit; other classes use it as plain text.
        if (feature.featureClass.equals("QUOTA_LEVEL")) {
            descriptionView.setText(context.getString(feature.level, AccountLimitsCache.formatUploadLimit(feature_tier)));
        } else {
            descriptionView.setText(context.getString(feature.level));
        }
        if (iconTextView != null) {
            iconTextView.setText(context.getString(feature.limit));
        }

        setBackgroundColor(context.getResources().getColor(R.color.yxcommon_day_ffffff));
        setPadding(horizontalPadding, 0, horizontalPadding, 0);
        if (verboseDescriptionView != null) {
            // An order of 0 or less means there is no verbose text, so the view is hidden. A
            // positive order is used as a string resource id, and for QUOTA_LEVEL it is filled
            // with the tier's maximum note size.
            if (feature.order > 0) {
                if (feature.featureClass.equals("QUOTA_LEVEL")) {
                    verboseDescriptionView.setText(context.getString(feature.order, AccountLimitsCache.formatNoteSizeMax(feature_tier)));
                } else {
                    verboseDescriptionView.setText(context.getString(feature.order));
                }
                androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(context, R.color.black_54_alpha, verboseDescriptionView);
                verboseDescriptionView.setVisibility(View.VISIBLE);
            } else {
                verboseDescriptionView.setVisibility(View.GONE);
            }
        }

        // The enabled flag controls only the new badge here.
        if (newBadgeView != null && feature.enabled) {
            newBadgeView.setVisibility(View.VISIBLE);
        } else if (newBadgeView != null) {
            newBadgeView.setVisibility(View.GONE);
        }

        // Tiers without a case leave the text colors as they were before this bind.
        switch (feature_tier) {
            case BASIC:
                applyTierColors(context, feature, featureClass, R.color.black_87_alpha, R.color.basic_tier_black);
                break;

            case PLUS:
                applyTierColors(context, feature, featureClass, R.color.black_87_alpha, R.color.plus_tier_blue);
                break;

            case PREMIUM:
                applyTierColors(context, feature, featureClass, R.color.black_87_alpha, R.color.premium_tier_green);
                break;

            case PRO:
                applyTierColors(context, feature, featureClass, R.color.black_87_alpha, R.color.pro_tier_ship_gray);
                break;
        }
    }
}
