/*
 * A purchase button for one tier. Each public setter binds the two child TextViews by id, fills
 * the price line and the optional sub line, and then sets a filled color or a border drawable that
 * depends on the tier and period. Most price setters go through setupPriceView, which builds a
 * per-month or per-year string around the price, attaches a style span for the price and one for
 * the period, and fits the text into the view. A period of 0 means monthly and any other value
 * means yearly. setFromItunesTips and setTextColor do not bind the views themselves, so they
 * expect an earlier setter to have done so.
 */
package com.evernote.ui.tiers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.widget.ScalableTextAppearanceSpan;
import com.evernote.util.StringUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;
import tiers.ServiceLevel;

/**
 * A button used to select a tier
 */
public class TierSelectionButtonView extends LinearLayout {
    protected static final TaggedLogger LOG = TaggedLogger.forName("TierSelectionButtonView");

    /**
     * Both views are resolved in bindViews and stay null until a setter calls it, because no
     * constructor inflates or binds anything.
     */
    private TextView priceTextView;
    private TextView subTextView;


    @SuppressWarnings("UnusedDeclaration")
    public TierSelectionButtonView(Context context) {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public TierSelectionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public TierSelectionButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks up both children again on every call and resets both to VISIBLE, so a setter that
     * hides subTextView must do so after calling this. The price text size is fixed at 20dp
     * converted to pixels.
     */
    private void bindViews() {
        priceTextView = (TextView) findViewById(R.id.price_text_view);
        subTextView = (TextView) findViewById(R.id.sub_text_view);

        //Set the price text size in pixels
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dpToPx(20));
        priceTextView.setVisibility(View.VISIBLE);
        subTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the default price and period styles. mostPopular becomes the sub line, which is hidden
     * when it is null.
     */
    private void setupWithDefaultStyles(Context context, String price,
                                        int period, String mostPopular) {
        setupPriceView(context, price, period, mostPopular, null,
                null);
    }

    /**
     * A null price becomes an empty string and a null sub hides the sub line. Null style ids fall
     * back to the default styles. For example, price "$3.99" with period 0 is placed into the
     * monthly string, and fitHighlightedText then receives the full text, the price substring and
     * both spans.
     */
    private void setupPriceView(Context context,
                                String price,
                                int period,
                                String sub,
                                Integer priceResId,
                                Integer periodResId) {

        bindViews();

        if (price == null) {
            LOG.warnWithThrowable("doPlusAndPremiumSharedSetup - price is null; setting it to empty string", null);
            price = "";
        }

        if (sub == null) {
            //No sub text, so hide the view.
            subTextView.setVisibility(View.GONE);
        } else {
            subTextView.setText(sub);
        }

        priceTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        subTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Period 0 selects the monthly string resource and any other value selects the yearly one.
        // In both cases the price is the format argument.
        String periodText = context.getResources().getString(period == 0 ? R.string.per_month : R.string.per_year, price);

        if (priceResId == null)
            priceResId = R.style.tier_selection_button_price_style;

        if (periodResId == null)
            periodResId = R.style.tier_selection_button_price_period_style;

        ScalableTextAppearanceSpan tierButtonStyleSpanPrice = new ScalableTextAppearanceSpan(getContext(), priceResId);
        ScalableTextAppearanceSpan tierButtonStyleSpanPeriod = new ScalableTextAppearanceSpan(getContext(), periodResId);

        StringUtils.fitHighlightedText(priceTextView, periodText, price, tierButtonStyleSpanPeriod, tierButtonStyleSpanPrice, 5.0f, 0, 10);
    }

    /**
     * Sets a rounded background in the given color resource with 4 pixels of horizontal padding
     * and none vertically.
     */
    private void applyButtonColor(Context context, int resId) {
        ViewUtils.setDefaultRoundedBackground(this, context.getResources().getColor(resId));
        setPadding(4, 0, 4, 0);
    }

    /**
     * isLocalPurchase chooses the continue text over the current-plan text. The sub line is hidden
     * after bindViews has made it visible.
     */
    public void setBasicButton(Context context, boolean isLocalPurchase) {
        bindViews();
        Resources res = context.getResources();
        String pricePart;
        if (isLocalPurchase) {
            pricePart = res.getString(R.string.continue_with_basic);
        } else {
            pricePart = res.getString(R.string.your_current_plan);
        }
        priceTextView.setText(pricePart);
        subTextView.setVisibility(View.GONE);

        applyButtonColor(context, R.color.basic_purchase_button);
    }

    /**
     * Monthly (period 0) and yearly buttons get different plus colors.
     */
    @SuppressLint("ResourceAsColor")
    public void setPlusButton(Context context,
                              String price,
                              int period,
                              String mostPopular) {
        setupWithDefaultStyles(context, price, period, mostPopular);

        if (period == 0) {
            applyButtonColor(context, R.color.plus_purchase_button_monthly);
        } else {
            applyButtonColor(context, R.color.plus_purchase_button_yearly);
        }
    }

    /**
     * Always formats the price with period 0, the monthly string, and always uses the yearly plus
     * color. The sub line color depends on TiersVisualChangesTest.showUpsellsNoTracks().
     */
    public void setPlusButtonWithTrack(Context context,
                                       String price,
                                       String mostPopular) {
        setupWithDefaultStyles(context, price, 0, mostPopular);

        applyButtonColor(context, R.color.plus_purchase_button_yearly);

        if (TiersVisualChangesTest.showUpsellsNoTracks())
            subTextView.setTextColor(getResources().getColor(R.color.premium_tier_green));
        else
            subTextView.setTextColor(getResources().getColor(R.color.yxcommon_day_ffffff));
    }

    /**
     * Passes a null sub, so the sub line is always hidden. The button gets a border drawable and
     * the no-tracks styles instead of a filled color and padding.
     */
    public void setPlusNoTracksButton(Context context, String price, int period) {
        setupPriceView(context, price, period, null,
                R.style.plus_tier_selection_button_price_no_tracks_style, R.style.plus_tier_selection_button_price_period_no_tracks_style);

        setBackground(getResources().getDrawable(R.drawable.blue_border_background));

        if (subTextView != null)
            subTextView.setTextColor(getResources().getColor(R.color.plus_tier_blue));
    }

    @SuppressLint("ResourceAsColor")
    public void setPremiumButton(Context context,
                                 String price,
                                 int period,
                                 String mostPopular) {
        setupWithDefaultStyles(context, price, period, mostPopular);

        if (period == 0) {
            applyButtonColor(context, R.color.premium_purchase_button_monthly);
        } else {
            applyButtonColor(context, R.color.premium_purchase_button_yearly);
        }
    }

    /**
     * Formats with period 0 and the yearly premium color, and makes the sub line text white.
     */
    public void setPremiumYearlyButton(Context context, String price, String mostPopular) {
        setupPriceView(context, price, 0, mostPopular, null, null);
        applyButtonColor(context, R.color.premium_purchase_button_yearly);
        subTextView.setTextColor(getResources().getColor(R.color.yxcommon_day_ffffff));
    }

    /**
     * Unlike the plus variant, this keeps the given sub text, which is hidden only when sub is
     * null. It uses a border drawable and the premium no-tracks styles.
     */
    public void setPremiumNoTracksButton(Context context, String price, int period, String sub) {
        setupPriceView(context, price, period, sub, R.style.premium_tier_selection_button_price_no_tracks_style,
                R.style.premium_tier_selection_button_price_period_no_tracks_style);

        setBackground(getResources().getDrawable(R.drawable.green_border_background));

        if (subTextView != null)
            subTextView.setTextColor(getResources().getColor(R.color.premium_tier_green));
    }

    /**
     * Monthly (period 0) and yearly buttons get different pro colors.
     */
    @SuppressLint("ResourceAsColor")
    public void setProButton(Context context,
                             String price,
                             int period,
                             String mostPopular) {
        setupWithDefaultStyles(context, price, period, mostPopular);

        if (period == 0) {
            applyButtonColor(context, R.color.pro_purchase_button_monthly);
        } else {
            applyButtonColor(context, R.color.pro_purchase_button_yearly);
        }
    }

    /**
     * mostPopular is not passed on, so the sub line is hidden. Reuses the premium no-tracks styles
     * with a grey border drawable.
     */
    public void setProNoTracksButton(Context context, String price, int period, String mostPopular) {
        setupPriceView(context, price, period, null, R.style.premium_tier_selection_button_price_no_tracks_style,
                R.style.premium_tier_selection_button_price_period_no_tracks_style);

        setBackground(getResources().getDrawable(R.drawable.ship_grey_border_background));

        if (subTextView != null)
            subTextView.setTextColor(getResources().getColor(R.color.pro_tier_ship_gray));
    }

    /**
     * The sub line stays visible from bindViews and shows the free label in upper case beneath the
     * continue text.
     */
    @SuppressLint("ResourceAsColor")
    public void setFreeButton(Context context) {
        bindViews();
        Resources res = context.getResources();
        String pricePart = res.getString(R.string.continue_with_basic);
        String periodPart = res.getString(R.string.free).toUpperCase();

        priceTextView.setText(pricePart);
        subTextView.setText(periodPart);
        applyButtonColor(context, R.color.basic_purchase_button);
    }

    /**
     * A current level of PLUS or PREMIUM shows the extend text; anything else, such as BASIC or
     * PRO, shows the get-plus text.
     */
    public void setPlusUpgradeButton(Context context, ServiceLevel serviceLevel) {
        bindViews();
        boolean isExtend = false;
        if (serviceLevel == ServiceLevel.PLUS || serviceLevel == ServiceLevel.PREMIUM) {
            isExtend = true;
        }
        Resources res = context.getResources();
        String pricePart = res.getString(isExtend ? R.string.extend : R.string.get_plus);
        priceTextView.setText(pricePart);
        subTextView.setVisibility(View.GONE);
        applyButtonColor(context, R.color.plus_purchase_button_yearly);
    }

    /**
     * Only a current level of PREMIUM counts as extending. For example, PLUS shows the go-premium
     * text.
     */
    public void setPremiumUpgradeButton(Context context, ServiceLevel serviceLevel) {
        bindViews();
        boolean isExtend = false;
        if (serviceLevel == ServiceLevel.PREMIUM) {
            isExtend = true;
        }
        Resources res = context.getResources();
        String pricePart = res.getString(isExtend ? R.string.extend : R.string.go_premium);
        priceTextView.setText(pricePart);
        subTextView.setVisibility(View.GONE);
        applyButtonColor(context, R.color.premium_purchase_button_yearly);
    }

    /**
     * Only a current level of PRO shows the extend text; every other level shows the go-pro text.
     */
    public void setProUpgradeButton(Context context, ServiceLevel serviceLevel) {
        bindViews();
        boolean isExtend = false;
        if (serviceLevel == ServiceLevel.PRO) {
            isExtend = true;
        }
        Resources res = context.getResources();
        String pricePart = res.getString(isExtend ? R.string.extend : R.string.go_pro);
        priceTextView.setText(pricePart);
        subTextView.setVisibility(View.GONE);
        applyButtonColor(context, R.color.pro_purchase_button_yearly);
    }

    /**
     * Hides the price line and shows a tip in the sub line, with isIPhone choosing which of two
     * string resources is inserted into it.
     */
    public void setFromItunesTips(boolean isIPhone) {
        applyButtonColor(getContext(), R.color.black_54_alpha);

        priceTextView.setVisibility(View.GONE);

        subTextView.setVisibility(View.VISIBLE);
        subTextView.setText(getResources().getString(R.string.itunes_tip,
                getResources().getString(isIPhone ? R.string.itunes_ios : R.string.itunes_mac)));
    }

    /**
     * Binding here also makes the sub line visible again.
     */
    public void setPriceText(String text) {
        bindViews();

        priceTextView.setText(text);
    }

    /**
     * Applies the same color resource to both lines.
     */
    public void setTextColor(@ColorRes int colorId) {
        priceTextView.setTextColor(getResources().getColor(colorId));
        subTextView.setTextColor(getResources().getColor(colorId));
    }
}
