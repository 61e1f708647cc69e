/*
 * A list item for one paid tier. prepareForServiceLevel must be called first: it looks up the
 * child views, styles the name, description, image and select button in the tier's color, and then
 * hides the price and button. After that, addMonthlyPrice shows a per-month price with the buy
 * button, or showLearnMore relabels that button as learn more and shows no price.
 * setOnPurchaseClickListener attaches the click handler to the button area.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.billing.prices.Price;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.ViewUtils;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;
import tiers.ServiceLevel;

public class TierSummaryListItem extends LinearLayout {

    protected static final TaggedLogger LOG = TaggedLogger.forName(TierSummaryListItem.class.getSimpleName());

    private TextView nameTextView;
    private TextView descriptionTextView;
    private SvgImageView tierImageView;

    /**
     * The clickable button area, with selectTextView as its label; both, like priceTextView, are
     * null until prepareForServiceLevel runs.
     */
    private View selectView;
    private TextView selectTextView;

    private TextView priceTextView;

    public TierSummaryListItem(Context context) {
        super(context);
    }

    public TierSummaryListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TierSummaryListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Depends on prepareForServiceLevel having looked up the views. A null context only logs a
     * warning and leaves the item unchanged.
     */
    public void addMonthlyPrice(Context context, Price monthlyPrice) {
        if (context != null) {
            priceTextView.setText(context.getString(R.string.per_month, monthlyPrice.getPriceString()));
            priceTextView.setVisibility(View.VISIBLE);
            selectView.setVisibility(View.VISIBLE);
            selectTextView.setVisibility(View.VISIBLE);
        } else {
            LOG.warnWithThrowable("addMonthlyPrice - context and/or monthlyPlusPrice is null; aborting!", null);
        }
    }

    /**
     * BASIC is rejected with a RuntimeException, and any level other than PLUS falls through
     * default into the PREMIUM branch.
     */
    public void prepareForServiceLevel(Context context, ServiceLevel level) throws Exception {
        if (ServiceLevel.BASIC.equals(level)) {
            throw new RuntimeException("prepareForServiceLevel does not support ServiceLevel.BASIC");
        }

        tierImageView = findViewById(R.id.tier_image_view);
        nameTextView = findViewById(R.id.tier_name_text_view);
        descriptionTextView = findViewById(R.id.tier_description_text_view);
        priceTextView = findViewById(R.id.tier_price_text_view);
        selectView = findViewById(R.id.select_tier_view);
        selectTextView = findViewById(R.id.select_tier_text_view);

        int relevantColor;
        Resources resources = context.getResources();
        switch (level) {
            case PLUS:
                nameTextView.setText(context.getString(R.string.plus));
                descriptionTextView.setText(resources.getString(R.string.plus_description_gnome));
                selectTextView.setText(context.getString(R.string.get_plus));
                tierImageView.setRawResourceId(R.raw.il_tier_plus);
                relevantColor = R.color.plus_purchase_button_yearly;
                break;
            case PREMIUM:
            default:
                nameTextView.setText(context.getString(R.string.premium));
                descriptionTextView.setText(resources.getString(R.string.premium_description_gnome));
                selectTextView.setText(context.getString(R.string.go_premium));
                tierImageView.setRawResourceId(R.raw.il_tier_premium);
                relevantColor = R.color.premium_purchase_button_yearly;
                break;
        }

        // apply coloring
        nameTextView.setTextColor(resources.getColor(relevantColor));
        ViewUtils.setDefaultRoundedBackground(selectView, resources.getColor(relevantColor));
        priceTextView.setTextColor(resources.getColor(relevantColor));

        // Uses a 3 dp radius for both the tier-colored image background and the white background
        // of the whole item.
        int radius = ScreenUtils.dpToPx(3.0F);
        ViewUtils.setPartialRoundedBackground(tierImageView, resources.getColor(relevantColor), radius, true, false, false, true);
        ViewUtils.setRoundedBackground(this, resources.getColor(R.color.yxcommon_day_ffffff), radius);

        // Price and button start hidden, so the caller chooses what to reveal through
        // addMonthlyPrice or showLearnMore.
        priceTextView.setVisibility(View.GONE);
        selectView.setVisibility(View.GONE);
        selectTextView.setVisibility(View.GONE);
    }

    /**
     * Hides the price even if addMonthlyPrice ran earlier, and relabels the same button area, so a
     * listener set through setOnPurchaseClickListener still fires.
     */
    public void showLearnMore(Context context) {
        priceTextView.setVisibility(View.GONE);
        selectTextView.setText(context.getString(R.string.learn_more));
        selectView.setVisibility(View.VISIBLE);
        selectTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The listener is attached to the whole select area, not just its label, and needs selectView
     * to exist, which happens only after prepareForServiceLevel.
     */
    public void setOnPurchaseClickListener(OnClickListener listener) {
        selectView.setOnClickListener(listener);
    }
}
