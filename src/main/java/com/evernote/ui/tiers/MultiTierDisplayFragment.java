/*
 * Shows the paid tiers as a vertical list of summary cards and sends taps into the purchase flow
 * of TierPurchasingFragment. onCreateView builds the cards and keeps the Plus and Premium ones in
 * fields. applyPrices later writes monthly prices into those cards, and showOfflineError switches
 * them to a learn-more state. onPeriodSelected starts a purchase and then logs the chosen tier and
 * period. Validated prices go into a static field, which onCreateView passes to configurePrices.
 */
package com.evernote.ui.tiers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import text2.LogFormat;
import strings.StringBuilders;
import com.evernote.billing.InternalSKUs;
import com.evernote.billing.prices.Price;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.widget.EvernoteScrollView;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.ui.widget.MaxWidthLinearLayout;
import com.evernote.util.TabletUtils;
import com.obnevio.eldaren.R;
import logging.TaggedLogger;
import tiers.ServiceLevel;

import java.util.Map;

public class MultiTierDisplayFragment extends TierPurchasingFragment {
    protected static final TaggedLogger LOGGER = TaggedLogger.forName("MultiTierDisplayFragment");
    /**
     * Gap in pixels, from 15 dp, placed above the first card and after each card.
     */
    private static final int spacerHeight = ScreenUtils.dpToPx(15.0f);

    private View rootView;
    private TierSummaryListItem plusItem;
    private TierSummaryListItem premiumItem;
    private MaxWidthLinearLayout tiersContainer;
    private EvernoteTextView dismissButton;

    /**
     * Each card that exists is switched to its learn-more state, and a null card is skipped.
     */
    @Override
    protected void showOfflineError() {
        LOGGER.debugWithThrowable("addNotOnlineViewIfNeeded - called", null);
        if (plusItem != null) {
            plusItem.showLearnMore(mActivity);
        }

        if (premiumItem != null) {
            premiumItem.showLearnMore(mActivity);
        }
    }

    @Override
    protected void applyPrices(Map<String, Price> prices) {
        LOGGER.debugWithThrowable("pricesReceived - called", null);
        // An invalid map for the full SKU list stops here, leaving both the stored prices and the
        // cards unchanged.
        boolean isValid = Price.isValidMap(prices, InternalSKUs.ALL_SKUS);
        if (!isValid) {
            LOGGER.warnWithThrowable("pricesReceived - isValidMap returned false; aborting",
                    null);
            return;
        }

        // Stored in the static prices field, which is shared across instances and read again by
        // onCreateView.
        MultiTierDisplayFragment.prices = prices;

        Price plusPrice = prices.get("plus_1mon");
        Price premiumPrice = prices.get("premium_1mon");

        LOGGER.debugWithThrowable("pricesReceived", null);

        // A card missing because its inflation failed, or a price missing from the map, skips only
        // that card.
        if (plusItem != null && plusPrice != null) {
            plusItem.addMonthlyPrice(mActivity, plusPrice);
        }

        if (premiumItem != null && premiumPrice != null) {
            premiumItem.addMonthlyPrice(mActivity, premiumPrice);
        }
    }

    @Override
    protected void onPeriodSelected(ServiceLevel tier, boolean isMonthly) {
        // let the superclass handle the purchase
        boolean wasStarted = startPurchase(tier, isMonthly);
        // No event is logged if the purchase did not start.
        if (!wasStarted) {
            LOGGER.warnWithThrowable("startPurchase - something went wrong in startPurchase; aborting",
                    null);
            return;
        }

        // Tiers other than PLUS and PREMIUM start a purchase but log nothing.
        if (tier.equals(ServiceLevel.PLUS)) {
            if (isMonthly) {
                logTierSelectionEvent("buy_plus_monthly", "selected_plus_mo");
                trackTierEvent("selected_plus_mo");
            } else {
                logTierSelectionEvent("buy_plus_yearly", "selected_plus_yr");
                trackTierEvent("selected_plus_yr");
            }
        } else if (tier.equals(ServiceLevel.PREMIUM)) {
            if (isMonthly) {
                logTierSelectionEvent("buy_premium_monthly", "selected_premium_mo");
                trackTierEvent("selected_premium_mo");
            } else {
                logTierSelectionEvent("buy_premium_yearly", "selected_premium_yr");
                trackTierEvent("selected_premium_yr");
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The base class's view is not used; this method inflates its own root below.
        super.onCreateView(layoutInflater, container, savedInstanceState);
        if (loggingEnabled) {
            LogFormat.appendAndLog(StringBuilders.startWith("onCreateView - savedInstanceState is null = "),
                    savedInstanceState == null, LOGGER, null);
        }

        rootView = layoutInflater.inflate(R.layout.multi_tier_display_fragment, container, false);

        // Only add a color to the top bar when running on a phone
        if (!TabletUtils.isTablet()) {
            rootView.findViewById(R.id.top_bar).setBackgroundColor(mActivity.getResources().getColor(R.color.black_32_alpha));
        }

        EvernoteScrollView scrollView = rootView.findViewById(R.id.multi_tier_scroll_view);
        tiersContainer = rootView.findViewById(R.id.tiers_container_view);
        dismissButton = rootView.findViewById(R.id.dismiss_multi_tier_button);

        // Drops any children defined in the layout, so the container holds only the spacers and
        // cards added below.
        tiersContainer.removeAllViews();

        // put in a spacer at the top
        tiersContainer.addView(createSpacer(spacerHeight));

        // Counts down from PREMIUM's value and stops before BASIC's, so PREMIUM is added first at
        // the top and BASIC never gets a card. Only the PLUS and PREMIUM cards are kept in fields.
        for (int tierValue = ServiceLevel.PREMIUM.getValue(); tierValue > ServiceLevel.BASIC.getValue(); tierValue--) {
            ServiceLevel tier = ServiceLevel.findByValue(tierValue);
            TierSummaryListItem item = null;

            // If one card fails to inflate or prepare, the error is logged and that tier is left
            // out along with its spacer.
            try {
                item = (TierSummaryListItem) layoutInflater.inflate(R.layout.tier_summary_list_item,
                        tiersContainer, false);
                item.prepareForServiceLevel(mActivity, tier);
            } catch (Exception ex) {
                LOGGER.errorWithThrowable("refreshTierView - exception thrown: ", ex);
                item = null;
            }

            if (item != null) {
                if (tier.equals(ServiceLevel.PLUS)) {
                    plusItem = item;
                } else if (tier.equals(ServiceLevel.PREMIUM)) {
                    premiumItem = item;
                }

                tiersContainer.addView(item);

                // put in a spacer between tiers
                tiersContainer.addView(createSpacer(spacerHeight));
            }
        }

        // These listeners go on plusItem and premiumItem, which are assigned only inside the loop
        // above.
        dismissButton.setOnClickListener(new DismissClickListener(this));
        plusItem.setOnClickListener(new PlusTierClickListener(this));
        plusItem.setOnPurchaseClickListener(new PlusPurchaseClickListener(this));
        premiumItem.setOnClickListener(new PremiumTierClickListener(this));
        premiumItem.setOnPurchaseClickListener(new PremiumPurchaseClickListener(this));

        // Fills the new cards from prices already held in the static field, which may have come
        // from an earlier instance.
        configurePrices(prices);

        // The page view is sent only on a fresh start, not when restoring from saved state.
        if (savedInstanceState == null) {
            Tracker.trackPageView("/tiers/all");
        }

        return rootView;
    }

    /**
     * Overrides the base method with an empty body, so this fragment sends no screen event through
     * it.
     */
    @Override
    void trackScreenEvent(String eventCategory) {
        // nothing
    }

    @Override
    protected String getFragmentName() {
        return "MultiTierDisplayFragment";
    }
}
