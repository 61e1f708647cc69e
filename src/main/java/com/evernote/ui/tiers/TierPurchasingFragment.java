/*
 * Base class for the tier purchase screens. The static factories pack the tier, highlighted
 * feature, offer code and mode flags into an argument Bundle and choose one of two concrete
 * subclasses. onCreate reads those values back, preferring saved state, and onSaveInstanceState
 * writes the same keys, so all three places must use identical key strings. A purchase flows from
 * showPeriodicitySelectionDialog, which reads the shared static price map and opens a
 * SubscriptionPickerDialog, to the subclass's onPeriodSelected; startPurchase then maps the tier
 * and period to a SKU string and hands it to the hosting activity. Subclasses supply the offline
 * error, price rendering, period handling and screen tracking through the abstract hooks.
 */
package com.evernote.ui.tiers;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.AbstractAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.SystemServices;
import com.evernote.util.TabletUtils;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import logging.TaggedLogger;
import promotion.MarketingPromotions;
import text2.LayoutUtils;
import text2.LogFormat;
import tiers.ServiceLevel;
import userstore.PromotionStatus;

public abstract class TierPurchasingFragment extends BetterFragment<BetterFragmentActivity> {

    /**
     * Implemented by the hosting activity. startPurchase casts mActivity to this type and passes
     * it the SKU, and returns false instead when the activity does not implement it.
     */
    public interface PurchaseListener {
        void onPurchaseRequested(String sku);
    }

    protected static final TaggedLogger LOG = TaggedLogger.forName("TierPurchasingFragment");

    /**
     * Computed once when the class loads. When false, configurePrices skips printing the SKU maps
     * and logTierSelectionEvent skips its debug line.
     */
    protected static final boolean loggingEnabled = !Evernote.isBootFlag();

    /**
     * Static, so one map is shared by every instance. showPeriodicitySelectionDialog reads it with
     * keys such as "plus_1mon" and treats a map that fails Price.isValidMap as having no price
     * info. configurePrices passes its own parameter to applyPrices and does not write this field.
     */
    protected static Map<String, Price> prices;

    /**
     * Set in onCreate from saved state or arguments, falling back to PREMIUM when the key is
     * absent. The offline branch of showPeriodicitySelectionDialog reads this field rather than
     * its own parameter.
     */
    protected ServiceLevel serviceLevel;

    protected String highlightedFeature;

    /**
     * May be null. It is sent as the label of every event in trackTierEvent.
     */
    protected String offerCode;

    protected boolean headlessMode;

    protected boolean singlePurchaseButton;

    protected boolean startedFromTsd;

    protected LayoutInflater layoutInflater;

    protected boolean isTablet;

    abstract void showOfflineError();

    abstract void applyPrices(Map<String, Price> prices);

    abstract void onPeriodSelected(ServiceLevel serviceLevel, boolean isMonthly);

    abstract void trackScreenEvent(String event);


    /**
     * The account parameter is not used. Builds the standard screen, which is neither headless nor
     * multi-tier and has no single purchase button.
     */
    public static TierPurchasingFragment newInstance(AbstractAccount account, ServiceLevel serviceLevel, @Nullable String
            highlightedFeature, String offerCode) {
        return createInstance(serviceLevel, highlightedFeature, offerCode, false, false,
                false, false);
    }

    /**
     * doMultiTier selects MultiTierDisplayFragment only when the isAmazon check is false; every
     * other call gets a TierExplanationFragment. Each key written here must match a key read in
     * onCreate and written in onSaveInstanceState. The tier is stored by its int value.
     */
    private static TierPurchasingFragment createInstance(ServiceLevel serviceLevel,
                                                         @Nullable String highlightedFeature,
                                                         String offerCode,
                                                         boolean doMultiTier,
                                                         boolean headless,
                                                         boolean singlePurchaseButton,
                                                         boolean startedFromTsd) {
        TierPurchasingFragment fragment;
        boolean isAmazon = BillingUtil.isAmazon();
        if (doMultiTier && !isAmazon) {
            fragment = new MultiTierDisplayFragment();
        } else {
            fragment = new TierExplanationFragment();
        }
        Bundle b = new Bundle();
        b.putInt("EXTRA_SERVICE_LEVEL", serviceLevel.getValue());
        b.putString("EXTRA_HIGHLIGHTED_FEATURE", highlightedFeature);
        b.putString("EXTRA_COMMERCE_OFFER_CODE", offerCode);
        b.putBoolean("EXTRA_HEADLESS_MODE", headless);
        b.putBoolean("EXTRA_STARTED_FROM_TSD", startedFromTsd);
        /*
         * On Amazon the single purchase button is never shown.
         */
        if (isAmazon) {
            // Overrides the caller's flag before it is stored, so even newSinglePurchaseInstance
            // stores false in this case.
            singlePurchaseButton = false;
        }
        b.putBoolean("EXTRA_SINGLE_PURCHASE_BUTTON", singlePurchaseButton);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Identical to newInstance except that headless is true. The account parameter is not used.
     */
    public static TierPurchasingFragment newHeadlessInstance(AbstractAccount account, ServiceLevel serviceLevel, @Nullable String
            highlightedFeature, String offerCode) {
        return createInstance(serviceLevel, highlightedFeature, offerCode, false, true,
                false, false);
    }

    /**
     * The only factory that asks for the single purchase button and forwards startedFromTsd. The
     * button request can still be cleared by the isAmazon check inside createInstance.
     */
    public static TierPurchasingFragment newSinglePurchaseInstance(AbstractAccount account, ServiceLevel
            serviceLevel, @Nullable String highlightedFeature, String offerCode, boolean startedFromTsd) {
        return createInstance(serviceLevel, highlightedFeature, offerCode, false, false,
                true, startedFromTsd);
    }

    /**
     * Always uses the PRO tier. The multi-tier fragment is produced only when the isAmazon check
     * is false.
     */
    public static TierPurchasingFragment newMultiTierInstance(AbstractAccount account, @Nullable String highlightedFeature, String
            offerCode) {
        return createInstance(ServiceLevel.PRO, highlightedFeature, offerCode, true, false,
                false, false);
    }

    /**
     * Checks run in order. When detached it logs and returns without calling either hook. When the
     * network is unreachable it calls showOfflineError. Otherwise it optionally dumps the SKU maps
     * and then passes the prices to the subclass's applyPrices.
     */
    public void configurePrices(Map<String, Price> prices) {
        //Perform a sanity check to make sure we're in a view we can show this kind of information in
        if (!isAttachedToActivity()) {
            LOG.warnWithThrowable("configurePrices - isAttachedToActivity() returned false; aborting!", null);
            return;
        }
        if (ScreenUtils.isNetworkUnreachable(mActivity)) {
            LOG.warnWithThrowable("configurePrices - isNetworkUnreachable() returned true; not online!", null);
            showOfflineError();
        } else {
            if (loggingEnabled) {
                getAccount().getBillingUtil().printSkuMaps("configurePrices");
            }
            applyPrices(prices);
        }
    }

    /**
     * Forwards a fixed event name to the subclass's trackScreenEvent whenever the host reports
     * that this fragment is visible.
     */
    public void onFragmentVisible() {
        trackScreenEvent("fragmentIsNowVisible");
    }

    /**
     * Returns a new View with wrap-content width and the given height, in pixels, for use as
     * padding inside a LinearLayout.
     */
    protected View createSpacer(int height) {
        View targetedNotesSpacer = new View(mActivity);
        targetedNotesSpacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, height));
        return targetedNotesSpacer;
    }

    /**
     * Callback for promotionsShownAsync. Both outcomes are only logged, and no fragment state
     * changes.
     */
    private MarketingPromotions.PromotionStatusCallback promotionsShownListener = new MarketingPromotions
            .PromotionStatusCallback() {
        @Override
        public void onSuccess(List<PromotionStatus> succeededPromotions) {
            TierPurchasingFragment.LOG.debugWithThrowable("mPromotionsShownInterface/promotionShownSucceeded - called",
                    null);
        }

        @Override
        public void onFailed() {
            TierPurchasingFragment.LOG.errorWithThrowable("mPromotionsShownInterface/errorReportingPromotionsShown - called", null);
        }
    };

    /**
     * Reports the two shared flags plus tierSelectedFlag as shown; for example, "selected_plus_mo"
     * produces the list [tierselection_android, tierselection_shared, selected_plus_mo].
     * sourceCaller is used only in the debug log.
     */
    protected void logTierSelectionEvent(String sourceCaller, String tierSelectedFlag) {
        if (loggingEnabled) {
            LOG.debugWithThrowable(LayoutUtils.newBuilder("logTierSelectionEvent - called for mServiceLevel = ")
                    .append(serviceLevel.name()).append("; sourceCaller = ").append(sourceCaller).toString(), null);
        }
        int flags = MarketingPromotions.NO_FLAG;
        List<String> flagsList = new ArrayList<>(Arrays.asList("tierselection_android", "tierselection_shared"));
        flagsList.add(tierSelectedFlag);
        MarketingPromotions.promotionsShownAsync(getAccount(), flagsList, promotionsShownListener);
    }

    /**
     * A null tier or a missing activity returns early. The switch to the single-tier view happens
     * only when the host is a TierCarouselActivity; any other host gets an error log and nothing
     * else.
     */
    protected void showDetailedFeatureList(ServiceLevel serviceLevel) {
        if (serviceLevel == null) {
            LOG.warnWithThrowable("showDetailedFeatureList - serviceLevel is null; aborting!", null);
            return;
        }
        LOG.debugWithThrowable(LayoutUtils.newBuilder("showDetailedFeatureList - called for serviceLevel = ")
                .append(serviceLevel.name()).toString(), null);
        //Sanity-check that the fragment still has an activity
        if (mActivity == null) {
            LOG.warnWithThrowable("showDetailedFeatureList - mActivity is null; aborting!", null);
            return;
        }

        if (mActivity instanceof TierCarouselActivity) {
            ((TierCarouselActivity) mActivity).showSingleTierFragment(serviceLevel);
        } else {
            LOG.errorWithThrowable("showDetailedFeatureList - mActivity is not instance of TierCarouselActivity; not doing anything!",
                    null);
        }
    }

    /**
     * Returns early for a null tier and for BASIC, since neither has monthly or yearly prices to
     * choose between.
     */
    protected void showPeriodicitySelectionDialog(final ServiceLevel serviceLevel, final boolean calledFromMultiTierFragment) {
        if (serviceLevel == null) {
            LOG.warnWithThrowable("showPeriodicitySelectionDialog - serviceLevel is null; aborting!", null);
            return;
        }

        if (serviceLevel.equals(ServiceLevel.BASIC)) {
            LOG.warnWithThrowable("showPeriodicitySelectionDialog - serviceLevel is BASIC. This should NOT happen. " +
                    "Aborting!", null);
            return;
        }

        LOG.debugWithThrowable(LayoutUtils.newBuilder("showPeriodicitySelectionDialog - called for " +
                "serviceLevel = ").append(serviceLevel.name()).toString(), null);
        Price monthlyPrice;
        Price yearlyPrice;
        // An invalid price map or an unreachable network takes the offline path. In that case the
        // picker is never shown and the method always returns after the alert.
        if (!Price.isValidMap(prices) || ScreenUtils.isNetworkUnreachable(mActivity)) {
            LOG.warnWithThrowable("showPeriodicitySelectionDialog - price map is not valid; " +
                    "calledFromMultiTierFragment = " + calledFromMultiTierFragment, null);
            // When the multi-tier screen made the call, the detailed feature list is opened even
            // though no prices can be shown. The offline alert below is still displayed
            // afterwards.
            if (calledFromMultiTierFragment) {
                // No price info available but we want to show detailed features of the selected tier
                showDetailedFeatureList(serviceLevel);
            }
            // Checks the fragment's own tier, not the parameter. Only PLUS and PREMIUM log a
            // selection event, and both use their monthly flag.
            if (this.serviceLevel.equals(ServiceLevel.PLUS)) {
                logTierSelectionEvent("buy_plus_monthly", "selected_plus_mo");
            } else if (this.serviceLevel.equals(ServiceLevel.PREMIUM)) {
                logTierSelectionEvent("buy_premium_monthly", "selected_premium_mo");
            }
            final DialogInterface.OnClickListener listener = new OfflineDialogListener(this);
            // The message uses the extend text when the fragment's tier equals the account's
            // current tier and the upgrade text otherwise. OfflineDialogListener handles the
            // single button.
            new ENAlertDialogBuilder(mActivity)
                    .setMessage(this.serviceLevel == getAccount().getAccountInfo().getServiceLevel() ?
                            R.string.be_online_to_extend : R.string.be_online_to_upgrade)
                    .setPositiveButton(R.string.got_it, listener)
                    .show();
            return;
        }

        // Every tier other than PLUS that reaches this point, including PRO, reads the premium
        // SKUs. A missing key leaves that Price null when it is passed to the dialog.
        if (serviceLevel.equals(ServiceLevel.PLUS)) {
            monthlyPrice = prices.get("plus_1mon");
            yearlyPrice = prices.get("plus_1year");
        } else {
            monthlyPrice = prices.get("premium_1mon");
            yearlyPrice = prices.get("premium_1year");
        }

        final SubscriptionPickerDialog picker = new SubscriptionPickerDialog(mActivity, serviceLevel,
                monthlyPrice, yearlyPrice);

        // If the dialog failed to initialize, it is neither tracked nor shown.
        if (!picker.isInitialized()) {
            LOG.errorWithThrowable("showPeriodicitySelectionDialog - error creating SubscriptionPickerDialog; " +
                    "aborting!", null);
        } else {
            picker.listener = new SubscriptionPickerDialog.SubscriptionPickerListener() {
                @Override
                public void onPurchaseSelected(Price price, boolean isMonthly) {
                    LOG.debugWithThrowable(LayoutUtils.newBuilder("showPeriodicitySelectionDialog/nextSelected - called; " +
                            "serviceLevel = ").append(serviceLevel.name()).append("; isMonthly = ").append(isMonthly).toString(), null);

                    // Dismisses the picker before passing tier and period to the subclass. The
                    // chosen Price itself is not forwarded; only isMonthly is.
                    picker.dismiss();
                    onPeriodSelected(serviceLevel, isMonthly);
                }

                @Override
                public void onCancel() {
                    LOG.debugWithThrowable("showPeriodicitySelectionDialog/cancelSelected - called; " +
                                    "dismissing dialog",
                            null);
                    picker.dismiss();
                }
            };

            // Tracking happens only on this successful path, just before the picker is shown. Any
            // non-PLUS tier is recorded as premium.
            if (serviceLevel.equals(ServiceLevel.PLUS)) {
                trackTierEvent("selected_plus");
                Tracker.trackPageView("/tiers/billing/plus");
            } else {
                trackTierEvent("selected_premium");
                Tracker.trackPageView("/tiers/billing/premium");
            }
            picker.showWithAdjustedWidth(mActivity);
        }
    }

    /**
     * Returns true only after a SKU has been handed to the host and false in every other case. For
     * example, PREMIUM with isMonthly false yields "premium_1year".
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    protected boolean startPurchase(ServiceLevel serviceLevel, boolean isMonthly) {
        if (serviceLevel == null) {
            LOG.warnWithThrowable("startPurchase - serviceLevel is null; returning false", null);
            return false;
        }

        if (!serviceLevel.equals(ServiceLevel.PLUS) && !serviceLevel.equals(ServiceLevel.PREMIUM)) {
            LOG.warnWithThrowable(LayoutUtils.newBuilder("startPurchase - serviceLevel is not PLUS or " +
                    "PREMIUM; serviceLevel = ").append(serviceLevel.name()).append("; returning false").toString(), null);
            return false;
        }

        LOG.debugWithThrowable(LayoutUtils.newBuilder("startPurchase - called; serviceLevel = ")
                .append(serviceLevel.name()).append("; isMonthly = ").append(isMonthly).toString(), null);

        // These SKU strings are the same keys that showPeriodicitySelectionDialog reads from the
        // price map. After the tier check above, sku can no longer be null.
        String sku = null;
        if (serviceLevel.equals(ServiceLevel.PLUS)) {
            sku = isMonthly ? "plus_1mon" : "plus_1year";
        } else if (serviceLevel.equals(ServiceLevel.PREMIUM)) {
            sku = isMonthly ? "premium_1mon" : "premium_1year";
        }

        if (mActivity == null) {
            LOG.errorWithThrowable("startPurchase - mActivity is null!", null);
            return false;
        } else if (!(mActivity instanceof PurchaseListener)) {
            LOG.errorWithThrowable("startPurchase - mActivity is not instance of OnPurchaseEventListener!",
                    null);
            return false;
        } else if (TextUtils.isEmpty(sku)) {
            LOG.errorWithThrowable("startPurchase - sku is empty!", null);
            return false;
        } else {
            ((PurchaseListener) mActivity).onPurchaseRequested(sku);
        }
        return true;
    }

    protected void trackTierEvent(String action) {
        // offerCode may be null, because it comes straight from the arguments or saved state.
        // The tier screens track under the "payment" category.
        Tracker.trackEvent("payment", action, offerCode);
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    /**
     * Only request code 34215 is handled. Result codes 34216 and 34217 both finish the hosting
     * activity; any other result is logged and the activity stays open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.debugWithThrowable(LogFormat.concat("onActivityResult - requestCode = ", requestCode, "; resultCode = ", resultCode), null);

        switch (requestCode) {
            case 34215: {
                if (resultCode == 34216) {
                    LOG.debugWithThrowable("onActivityResult - TIER_SUCCESS_CONFIRMATION_RESULT_BACK_PRESSED " +
                            "received", null);
                    finishActivity();
                } else if (resultCode == 34217) {
                    LOG.debugWithThrowable("onActivityResult - TIER_SUCCESS_CONFIRMATION_RESULT_GET_STARTED_PRESSED " +
                            "received", null);
                    finishActivity();
                } else {
                    LOG.warnWithThrowable("onActivityResult - for TIER_SUCCESS_CONFIRMATION_REQUEST_CODE received " +
                            "unknown resultCode = " + resultCode, null);
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = TabletUtils.isTablet();

        // Saved state takes priority over the original arguments, so values written by
        // onSaveInstanceState win when the fragment is recreated.
        Bundle inState = savedInstanceState;
        if (inState == null) {
            inState = getArguments();
        }
        // When the key is missing, PREMIUM's value is used, and findByValue converts the stored
        // int back into the enum.
        serviceLevel = ServiceLevel.findByValue(inState.getInt("EXTRA_SERVICE_LEVEL", ServiceLevel
                .PREMIUM.getValue()));
        highlightedFeature = inState.getString("EXTRA_HIGHLIGHTED_FEATURE");
        offerCode = inState.getString("EXTRA_COMMERCE_OFFER_CODE");
        headlessMode = inState.getBoolean("EXTRA_HEADLESS_MODE");
        singlePurchaseButton = inState.getBoolean("EXTRA_SINGLE_PURCHASE_BUTTON");
        startedFromTsd = inState.getBoolean("EXTRA_STARTED_FROM_TSD",false);

        // Cached for subclasses to inflate their own views.
        layoutInflater = SystemServices.getLayoutInflater(mActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Always writes an int, so onCreate finds a tier value after recreation even in this case.
        if (serviceLevel != null) {
            outState.putInt("EXTRA_SERVICE_LEVEL", serviceLevel.getValue());
        } else {
            //Shouldn't be possible to not have an mServiceLevel set, but just in case, default to PREMIUM
            LOG.errorWithThrowable("onSaveInstanceState - mServiceLevel is null; this should not happen", null);
            outState.putInt("EXTRA_SERVICE_LEVEL", ServiceLevel.PREMIUM.getValue());
        }

        outState.putString("EXTRA_HIGHLIGHTED_FEATURE", highlightedFeature);
        outState.putString("EXTRA_COMMERCE_OFFER_CODE", offerCode);
        outState.putBoolean("EXTRA_HEADLESS_MODE", headlessMode);
        outState.putBoolean("EXTRA_SINGLE_PURCHASE_BUTTON", singlePurchaseButton);
        outState.putBoolean("EXTRA_STARTED_FROM_TSD", startedFromTsd);
    }
}
