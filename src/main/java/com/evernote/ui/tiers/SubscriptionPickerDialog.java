/*
 * Builds a two-row billing-period picker for a paid tier: the first row shows the monthly price,
 * the second shows the yearly price as a per-month amount plus the yearly savings, and the yearly
 * row starts checked. All setup happens in the constructor. If the context, level or either price
 * is null, it logs, skips the layout entirely and leaves isInitialized() false, so callers should
 * check that before showing. Radio, cancel and next clicks go to separate listener objects that
 * are given this dialog. showWithAdjustedWidth narrows the dialog on small screens and then shows
 * it.
 */
package com.evernote.ui.tiers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.graphics.drawable.TextColorUtils;

import com.evernote.billing.prices.Price;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;
import tiers.ServiceLevel;

public class SubscriptionPickerDialog extends Dialog {

    protected static final TaggedLogger LOG = TaggedLogger.forName(SubscriptionPickerDialog.class.getSimpleName());

    private View titleView;
    private TextView billingCycleTextView;
    private View bottomView;
    /**
     * Monthly row (firstOption) and yearly row (secondOption); both stay null when construction is
     * aborted.
     */
    protected PeriodOption firstOption;
    protected PeriodOption secondOption;
    private TextView cancelButtonTextView;
    private TextView nextButtonTextView;
    /**
     * Assigned only through setListener; the constructor never sets it, so it is null until a
     * caller does.
     */
    protected SubscriptionPickerListener listener;
    /**
     * True only when the constructor got past every null check and finished building the views.
     */
    private boolean initialized;

    public SubscriptionPickerDialog(Context context, ServiceLevel serviceLevel, Price monthlyPrice, Price yearlyPrice) {
        super(context);

        // The checks run in order (context, level, then both prices), and only the first null
        // found is logged.
        if (context == null) {
            LOG.errorWithThrowable("init - context is null; aborting and setting mInitializationSuccessful to false", null);
            initialized = false;
        } else if (serviceLevel == null) {
            LOG.errorWithThrowable("init - feature is null; aborting and setting mInitializationSuccessful to false", null);
            initialized = false;
        } else {
            if (monthlyPrice == null || yearlyPrice == null) {
                LOG.errorWithThrowable("init - monthlyPrice and/or yearlyPrice is null; aborting and setting mInitializationSuccessful to false", null);
                initialized = false;
            } else {
                // The no-title feature has to be requested before setContentView; the Android
                // window throws if a feature is requested after content is set.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.subscription_picker_dialog);
                findViewById(R.id.subscription_picker_root_view);
                titleView = findViewById(R.id.subscription_picker_title_view);
                billingCycleTextView = findViewById(R.id.choose_billing_cycle_text_view);
                bottomView = findViewById(R.id.subscription_picker_bottom_view);

                // Each PeriodOption groups one row's views so both rows are filled the same way;
                // only the first row gets a free-trial view, so the second's stays null.
                firstOption = new PeriodOption();
                firstOption.radioButton = findViewById(R.id.first_radio_button);
                firstOption.priceTextView = findViewById(R.id.first_price_per_period_text_view);
                firstOption.billedPeriodTextView = findViewById(R.id.first_billed_period_text_view);
                firstOption.billedWhenTextView = findViewById(R.id.first_billed_when_text_view);
                firstOption.startFreeTrialTextView = findViewById(R.id.start_free_trial_monthly);

                secondOption = new PeriodOption();
                secondOption.radioButton = findViewById(R.id.second_radio_button);
                secondOption.priceTextView = findViewById(R.id.second_price_per_period_text_view);
                secondOption.billedPeriodTextView = findViewById(R.id.second_billed_period_text_view);
                secondOption.billedWhenTextView = findViewById(R.id.second_billed_when_text_view);

                cancelButtonTextView = findViewById(R.id.cancel_button_text_view);
                nextButtonTextView = findViewById(R.id.next_button_text_view);

                Resources resources = context.getResources();
                // Only PLUS and PREMIUM restyle the title; any other level, BASIC included, keeps
                // the layout's default title text and background.
                switch (serviceLevel) {
                    case PLUS:
                        billingCycleTextView.setText(resources.getString(R.string.choose_plus_billing_cycle));
                        ViewUtils.setTopRoundedBackground(titleView, resources.getColor(R.color.plus_tier_blue), ScreenUtils.dpToPx(4));
                        break;
                    case PREMIUM:
                        billingCycleTextView.setText(resources.getString(R.string.choose_premium_billing_cycle));
                        ViewUtils.setTopRoundedBackground(titleView, resources.getColor(R.color.premium_tier_green), ScreenUtils.dpToPx(4));
                        break;
                }

                // mFirstOption = monthly billing
                firstOption.radioButton.setChecked(false);
                firstOption.priceTextView.setText(context.getString(R.string.per_month_longer, monthlyPrice.getPriceString()));
                // The cast holds only while the price view's parent in the layout is a
                // RelativeLayout, otherwise a ClassCastException is thrown here. The monthly price
                // is centered vertically, and this row hides its billed-period line.
                RelativeLayout.LayoutParams firstParams = (RelativeLayout.LayoutParams) firstOption.priceTextView.getLayoutParams();
                firstParams.addRule(RelativeLayout.CENTER_VERTICAL);
                firstOption.priceTextView.setLayoutParams(firstParams);
                firstOption.billedWhenTextView.setText(R.string.billed_monthly);
                firstOption.billedPeriodTextView.setVisibility(View.GONE);

                // mSecondOption = annual billing
                secondOption.radioButton.setChecked(true);
                // The yearly row states its price per month as well, so both rows read as
                // per-month figures; the savings string computed by Price fills the save_money
                // text below it.
                secondOption.priceTextView.setText(context.getString(R.string.per_month_longer, Price.getPerMonthPriceOfYearlyPrice(yearlyPrice)));
                String savings = Price.getYearlySavings(monthlyPrice, yearlyPrice);
                String yearlySavingsStr = context.getString(R.string.save_money, savings);
                secondOption.billedPeriodTextView.setText(yearlySavingsStr);

                // the yearly savings text belongs to the second radio button and uses the tier's yearly color
                if (serviceLevel.equals(ServiceLevel.PLUS)) {
                    TextColorUtils.setTextColorRes(context, R.color.plus_purchase_button_yearly, secondOption.billedPeriodTextView);
                } else {
                    TextColorUtils.setTextColorRes(context, R.color.premium_purchase_button_yearly, secondOption.billedPeriodTextView);
                }

                secondOption.billedWhenTextView.setText(R.string.billed_annually);
                // Unlike the monthly row, the yearly row keeps its billed-period line visible,
                // because that line carries the savings text.
                secondOption.billedPeriodTextView.setVisibility(View.VISIBLE);

                firstOption.billedWhenTextView.setVisibility(View.VISIBLE);
                secondOption.billedWhenTextView.setVisibility(View.VISIBLE);

                // The same listener object, built with this dialog, is attached to both radio
                // buttons.
                VelviTraSyncManager radioListener = new VelviTraSyncManager(this);
                firstOption.radioButton.setOnClickListener(radioListener);
                secondOption.radioButton.setOnClickListener(radioListener);

                int cornerRadius = ScreenUtils.dpToPx(4);
                // The bottom panel uses the same 4 dp radius as the title's top corners; only the
                // last two corner flags are set.
                ViewUtils.setPartialRoundedBackground(bottomView, resources.getColor(R.color.white), cornerRadius, false, false, true, true);

                // A transparent window background (color 0) lets the rounded title and bottom
                // views show their own corners instead of the dialog's default frame.
                getWindow().setBackgroundDrawable(new ColorDrawable(0));
                // Touching outside cancels the dialog without going through the cancel button's
                // listener.
                setCanceledOnTouchOutside(true);

                cancelButtonTextView.setOnClickListener(new CancelClickListener(this));

                // The next-button listener receives both prices, yearly first and then monthly, to
                // match onPurchaseSelected, which reports one Price and a yearly flag.
                nextButtonTextView.setOnClickListener(new SubscriptionNextClickListener(this, yearlyPrice, monthlyPrice));

                // Any level other than PLUS, BASIC included, gets the premium color on both
                // buttons, the same as the savings text above.
                if (serviceLevel.equals(ServiceLevel.PLUS)) {
                    TextColorUtils.setTextColorRes(context, R.color.plus_purchase_button_yearly, cancelButtonTextView);
                    TextColorUtils.setTextColorRes(context, R.color.plus_purchase_button_yearly, nextButtonTextView);
                } else {
                    TextColorUtils.setTextColorRes(context, R.color.premium_purchase_button_yearly, cancelButtonTextView);
                    TextColorUtils.setTextColorRes(context, R.color.premium_purchase_button_yearly, nextButtonTextView);
                }

                // the free trial text is not shown
                firstOption.startFreeTrialTextView.setVisibility(View.GONE);

                initialized = true;
            }
        }
    }

    /**
     * A plain holder for one billing row's views, filled field by field in the constructor and
     * with no behaviour of its own.
     */
    class PeriodOption {

        RadioButton radioButton;
        TextView priceTextView;
        TextView billedPeriodTextView;
        TextView billedWhenTextView;
        TextView startFreeTrialTextView;
    }

    /**
     * Both text setters do nothing when construction was aborted, because the billing-cycle view
     * is then null.
     */
    public void setBillingCycleTextRes(@StringRes int text) {
        if (billingCycleTextView != null) {
            billingCycleTextView.setText(text);
        }
    }

    public void setBillingCycleText(String text) {
        if (billingCycleTextView != null) {
            billingCycleTextView.setText(text);
        }
    }

    public void setListener(SubscriptionPickerListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the picker's outcome: onPurchaseSelected gives the chosen Price and whether it came
     * from the yearly row, and onCancel takes no arguments.
     */
    public interface SubscriptionPickerListener {

        void onPurchaseSelected(Price billingPrice, boolean yearlySelected);

        void onCancel();
    }

    public void showWithAdjustedWidth(Activity activity) {
        // on screens no wider than the dialog, shrink it to 96% of the screen width
        int screenWidth = ScreenUtils.getScreenWidth();

        // getDimension gives pixels. Example: a 1000 px screen against a 1080 px dialog width
        // gives (int)(1000 * 0.96) = 960 px; a screen wider than the dimension keeps the layout's
        // width.
        if (screenWidth <= activity.getResources().getDimension(R.dimen.subscription_picker_dialog_width)) {
            int adjustedWidth = (int) (screenWidth * 0.96);
            // override the width
            if (titleView != null && bottomView != null) {
                // Title and bottom views get the same fixed width so both halves of the dialog
                // line up; their height stays wrap_content.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(adjustedWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                titleView.setLayoutParams(params);
                bottomView.setLayoutParams(params);
            } else {
                // Reached when construction was aborted, since those views were never looked up.
                LOG.warnWithThrowable("readjustWidth - mSubscriptionTitleView and/or mBottomView is null; aborting!", null);
            }
        }
        // Shown in every case, after any width change.
        show();
    }

    public boolean isInitialized() {
        return initialized;
    }
}
