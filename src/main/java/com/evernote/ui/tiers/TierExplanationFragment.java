/*
 * Builds and refreshes one page of a tier carousel: a title and description, a list of feature
 * rows, and purchase controls for the tier in serviceLevel, shown against the account's current
 * level. Lifecycle callbacks and data callbacks all lead to syncAndRefreshTierView. For accounts
 * with no paid level it first runs a background sync, then calls refreshTierView on the main
 * thread to rebuild the views. Payment data arrives from the host through onPaymentInfoChanged,
 * and store prices arrive through applyPrices or through the observePrices stream, which is opened
 * in onStart and disposed in onStop. Both fill the monthly, yearly or single purchase buttons that
 * the refresh creates. Button clicks start a purchase or open a payment screen and send tracking
 * events, while refreshTierView resets addedFeatures and hidePurchaseView resets the promotion
 * banner and paymentInfo.
 */
package com.evernote.ui.tiers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.obnevio.eldaren.R;
import com.evernote.PreferenceHelper;
import com.evernote.android.font.FontType;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.TiersDeviceFeatureHighlightTest;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.gtm.tests.TiersPriceCtaTest;
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.payment.NewPaymentActivity;
import com.evernote.payment.PaymentActivity;
import com.evernote.tiers.Feature;
import com.evernote.tiers.TierFeatures;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.new_tier.BundledProducts;
import com.evernote.ui.new_tier.PaymentInfoModel;
import com.evernote.ui.new_tier.PaymentWay;
import com.evernote.util.ColorUtil;
import com.evernote.util.ViewUtils;

import app.util.AppUtils;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.completable.CompletableFromAction;
import io.reactivex.plugins.RxJavaPlugins;
import logging.TaggedLogger;
import payment.PaymentListener;
import tiers.ServiceLevel;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Page fragment for one tier. startPurchase, the periodicity dialog, configurePrices and the
 * prices field come from the parent purchasing fragment, and PaymentInfoListener lets the host
 * push payment data in through onPaymentInfoChanged.
 */
public class TierExplanationFragment extends TierPurchasingFragment implements PaymentInfoNotifier.PaymentInfoListener {

    /**
     * Shared tag for every log call here; most debug messages are further gated by the inherited
     * loggingEnabled flag.
     */
    protected static final TaggedLogger LOG = TaggedLogger.forName("TierExplanationFragment");
    // For dynamic offsets
    private static final int SMALL_SPACING = ScreenUtils.dpToPx(12f);
    /**
     * Fixed height for the monthly and yearly buttons, converted from 52 dp to pixels once at
     * class load; their widths come from layout weights in addMonthlyYearlyButtons.
     */
    private static final int BUTTON_HEIGHT = ScreenUtils.dpToPx(52f);

    //views
    private TextView evernoteLevelTextView;
    private TextView levelExplanationTextView;
    private View descriptionContainerView;
    private LinearLayout featureListView;
    private LinearLayout purchaseView;
    private LinearLayout outerPurchaseView;
    //upsell
    private RelativeLayout recommendView;
    /**
     * Promotion banner placed at the top of outerPurchaseView by addSinglePurchaseButton. A
     * non-null value means a banner is already there, which stops a second one being added.
     * hidePurchaseView removes it and sets it back to null.
     */
    private TextView promotionView;
    /**
     * Single call-to-action button; it stays null until addSinglePurchaseButton runs, which is why
     * the price callbacks check it before use.
     */
    private TierSelectionButtonView singlePurchaseButton2;
    /**
     * Monthly and yearly buttons built by addMonthlyYearlyButtons. They start GONE and become
     * visible once onPaymentInfoChanged, applyPrices or showHardCodedPrices has filled in their
     * labels.
     */
    private TierSelectionButtonView monthlyButton;
    private TierSelectionButtonView yearlyButton;
    private View headerView;
    private View tefDivider;
    /**
     * Inflated root returned from onCreateView; refreshTierView toggles it between VISIBLE and
     * INVISIBLE on tablets for PRO accounts, so a hidden page keeps its space.
     */
    private View rootView;
    private TextView tierLevelTextView;
    private Toolbar toolbar;


    // fields
    private ServiceLevel userServiceLevel;
    /**
     * Latest payment model from the host. The paid-tier branches of refreshTierView build purchase
     * buttons only when it is non-null, and hidePurchaseView clears it.
     */
    private PaymentInfoModel paymentInfo;
    /**
     * Subscription to the carousel's price stream, made in onStart and disposed and cleared in
     * onStop, so a stopped fragment stops reacting to prices.
     */
    private Disposable disposable;
    /**
     * Registered with the carousel at most once, guarded by the null check in refreshTierView, so
     * repeated refreshes do not stack listeners.
     */
    private TierCarouselActivity.PageJumpListener pageJumpListener;

    //tracks features that have been added to featureListView
    private Set<String> addedFeatures = new HashSet<>();
    /**
     * Store SKU ids chosen by tier in onCreateView and used as keys into the price map in
     * applyPrices; both stay null for BASIC.
     */
    private String monthlySku;
    private String yearlySku;


    /**
     * When moving from one feature page to another animate the list items to fade in
     */
    static void animateFeatureItems(TierExplanationFragment tef, boolean pageJump) {
        // The list can be absent from the inflated layout, and this static helper is also driven
        // by the page listener, so it returns without animating.
        if (tef.featureListView == null) {
            return;
        }
        // Every fade added below goes into this one set with the same accelerating curve, and they
        // all start together when the set runs.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());

        for (int i = 0; i < tef.featureListView.getChildCount(); i++) {
            // Each row wraps its item under list_item. findViewById gives null where there is no
            // such item, and the type check below then skips that child like any other
            // non-simplified view.
            View child = tef.featureListView.getChildAt(i).findViewById(R.id.list_item);
            if (!(child instanceof BaseFeatureListItemSimplified)) {
                continue;
            }

            // The row's tag holds its tier. Because && binds tighter than ||, a row is skipped
            // when its tier is BASIC, or when all three hold: it belongs to another tier, this is
            // not a page jump, and the no-plus test is off. Example: on the PREMIUM page with
            // pageJump false and the test off, a PLUS-tagged row stays still while a
            // PREMIUM-tagged row fades in.
            ServiceLevel featureServiceLevel = (ServiceLevel) child.getTag();
            if (featureServiceLevel == ServiceLevel.BASIC || featureServiceLevel != tef.serviceLevel && !pageJump && !TiersNoPlusTest.disablePlusTier()) {
                continue;
            }

            // Alpha is dropped to the start value at once so the row does not show at full opacity
            // before the posted animation begins; it then rises from 0.3 to 1.0 over 250 ms.
            child.setAlpha(0.3f);
            ObjectAnimator plusAnim = ObjectAnimator.ofFloat(child, "alpha", 0.3f, 1.0f);
            plusAnim.setDuration(250);
            animatorSet.playTogether(plusAnim);
        }

        // The single purchase button fades in too whenever it exists, starting from 0.4 rather
        // than 0.3, whatever the page or tier.
        if (tef.singlePurchaseButton2 != null) {
            tef.singlePurchaseButton2.setAlpha(0.4f);
            ObjectAnimator purchaseAnim = ObjectAnimator.ofFloat(tef.singlePurchaseButton2, "alpha", 0.4f, 1.0f);
            purchaseAnim.setDuration(250);
            animatorSet.playTogether(purchaseAnim);
        }
        // Posting defers the start to a later turn of the UI thread's message queue instead of
        // starting inside the calling listener.
        tef.featureListView.post(() -> animatorSet.start());
    }

    /**
     * adds the given features in a {@link BaseFeatureListItem} to featureListView
     *
     * @param featuresToAdd - the List of Feature objects to use in creating BaseFeatureListItem objects
     */
    private void addFeatureItems(List<Feature> featuresToAdd) {
        // first remove any feature classes that already exist
        Iterator<Feature> it = featuresToAdd.iterator();
        // This pass removes entries from the caller's list itself, so the list passed in must be
        // modifiable and comes back shorter. It only drops classes recorded by earlier calls.
        while (it.hasNext()) {
            Feature feature = it.next();
            if (addedFeatures.contains(feature.featureClass)) {
                it.remove();
            }
        }

        // Entries can still repeat inside this one list, so the same check runs again per item.
        // Example: for [A, A] with nothing added yet, the first pass keeps both, the first A is
        // added and recorded here, and the second A is skipped.
        for (int i = 0; i < featuresToAdd.size(); i++) {
            Feature feature = featuresToAdd.get(i);

            if (feature == null) {
                LOG.errorWithThrowable("createListItemAndAddToScrollView - feature and/or serviceLevel is null; aborting!", null);
                continue;
            }

            if (addedFeatures.contains(feature.featureClass)) {
                LOG.debugWithThrowable("createListItemAndAddToScrollView - already added a feature with class = " +
                        feature.featureClass + "; aborting!", null);
                continue;
            }

            // add in the feature item
            ViewGroup listItem;
            // Under either upsell test variant, rows use the compact layout and bind through the
            // inner BaseFeatureListItemSimplified; otherwise the inflated row is itself a
            // BaseFeatureListItem.
            if (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
                listItem = (ViewGroup) layoutInflater.inflate(R.layout.tier_list_item_upsells_clean, featureListView, false);
                BaseFeatureListItemSimplified itemWithBindFeature = listItem.findViewById(R.id.list_item);
                // The enclosing test already holds, so the second part of this condition is always
                // false and the choice rests on highlightedFeature alone. With no highlight, the
                // row gets the carousel's selection state; otherwise it is bound with no highlight
                // and no selection.
                if (highlightedFeature == null ||
                        (!TiersVisualChangesTest.showUpsellsClean() && !TiersVisualChangesTest.showUpsellsNoTracks())) {
                    itemWithBindFeature.bindFeature(serviceLevel, feature, highlightedFeature, mActivity instanceof TierCarouselActivity ? ((TierCarouselActivity) mActivity).isInSelection() : false);
                } else {
                    itemWithBindFeature.bindFeature(serviceLevel, feature, null, false);
                }
            } else {
                listItem = (ViewGroup) layoutInflater.inflate(R.layout.tier_feature_new_list_item, featureListView, false);
                ((BaseFeatureListItem) listItem).bindFeature(serviceLevel, feature, highlightedFeature);
            }
            // On tablets in the no-tracks variant the list is narrowed to a fixed width and
            // centered; this runs per row but sets the same values each time.
            if (TiersVisualChangesTest.showUpsellsNoTracks() && isTablet) {
                setWidthWithoutTracks(featureListView);
            }
            // The class is recorded only once its view is added, and both dedup checks here and
            // later calls rely on that record.
            featureListView.addView(listItem);
            addedFeatures.add(feature.featureClass);
        }
    }

    /**
     * sets up the monthly and yearly purchase buttons
     */
    private void addMonthlyYearlyButtons() {
        // Buttons are inflated against purchaseView for its layout parameters but attached
        // explicitly below, in the order monthly, gap, yearly.
        monthlyButton = (TierSelectionButtonView) layoutInflater.inflate(R.layout.tier_selection_button_view, purchaseView, false);
        // Both listeners read serviceLevel at click time, not when the button is built.
        monthlyButton.setOnClickListener(v -> onPeriodSelected(serviceLevel, true));
        // Plain view used only as a weighted gap between the two buttons.
        View v = new View(mActivity);
        yearlyButton = (TierSelectionButtonView) layoutInflater.inflate(R.layout.tier_selection_button_view, purchaseView, false);
        yearlyButton.setOnClickListener(v12 -> onPeriodSelected(serviceLevel, false));
        purchaseView.addView(monthlyButton);
        purchaseView.addView(v);
        purchaseView.addView(yearlyButton);
        // Zero widths with weights 1, 0.1 and 1 split the row's width: the gap gets 0.1/2.1, about
        // 5%, and each button about 48%. This split applies when purchaseView lays its children
        // out horizontally.
        v.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f));
        monthlyButton.setLayoutParams(new LinearLayout.LayoutParams(0, BUTTON_HEIGHT, 1f));
        yearlyButton.setLayoutParams(new LinearLayout.LayoutParams(0, BUTTON_HEIGHT, 1f));
        // Hidden until a price callback fills and shows them, so empty buttons are not displayed.
        monthlyButton.setVisibility(View.GONE);
        yearlyButton.setVisibility(View.GONE);
    }

    /**
     * Creates the single upgrade button for the page's tier, labelled against the account's
     * current level, and wires its click to a payment flow. It may also add a promotion banner,
     * and it shows purchaseView. paymentInfo is read without a null check, so this must only run
     * once paymentInfo is set, as refreshTierView ensures.
     */
    private void addSinglePurchaseButton() {
        singlePurchaseButton2 = (TierSelectionButtonView) layoutInflater.inflate(R.layout.tier_selection_button_view, purchaseView, false);
        // BASIC and any other level fall to the default case and leave the button without an
        // upgrade label.
        switch (serviceLevel) {
            case PLUS:
                singlePurchaseButton2.setPlusUpgradeButton(mActivity, getAccount().info().getServiceLevel());
                break;
            case PREMIUM:
                singlePurchaseButton2.setPremiumUpgradeButton(mActivity, getAccount().info().getServiceLevel());
                break;
            case PRO:
                singlePurchaseButton2.setProUpgradeButton(mActivity, getAccount().info().getServiceLevel());
                break;
            default:
                break;
        }
        singlePurchaseButton2.setOnClickListener(v -> {
            // The path depends on the app-wide level from AppUtils, not on the page tier. At PRO
            // it opens NewPaymentActivity with the yearly intent key, and only when payment data
            // is present. Otherwise startPayment decides between the new and old screens through
            // the listener.
            if (AppUtils.getServiceLevel() == ServiceLevel.PRO) {
                if (paymentInfo != null) {
                    boolean revokable = false;
                    String key = "";
                    boolean fromExternal = false;
                    // Incentive, activity code and the external-launch flag come from the host
                    // only when it is a NewTierCarouselActivity; with any other host they stay
                    // false, empty and false.
                    if (mActivity instanceof NewTierCarouselActivity) {
                        revokable = ((NewTierCarouselActivity) mActivity).isIncentiveRevokable();
                        key = ((NewTierCarouselActivity) mActivity).getCommerceActivityCode();
                        Intent intents = ((NewTierCarouselActivity) mActivity).getIntent();
                        if (intents != null) {
                            fromExternal = intents.getBooleanExtra("extra_commerce_from_external", false);
                        }
                    }
                    getAccount().info();
                    NewPaymentActivity.start(new WeakReference<>(mActivity), serviceLevel, offerCode, "paymentIntentExtraYearly",
                            paymentInfo.getServiceLevelSkuData(serviceLevel),
                            paymentInfo.getTierData(),
                            revokable, key, fromExternal,
                            false,
                            ""
                    );
                }
            } else {
                // startPayment replies through the listener: newPayment closes the host activity,
                // while oldPayment opens the periodicity dialog for this tier from this fragment.
                PaymentActivity.startPayment(new WeakReference<>(mActivity), serviceLevel, offerCode, getAccount().info(), new PaymentListener() {
                    // new pay page
                    @Override
                    public void newPayment() {
                        mActivity.finish();
                    }

                    // old pay page
                    @Override
                    public void oldPayment() {
                        // The listener runs later than the click, so the tier is checked again
                        // before the dialog uses it.
                        if (serviceLevel == null) {
                            LOG.debugWithThrowable("addSinglePurchaseButton/onClick - mServiceLevel is null; aborting!", null);
                            return;
                        }
                        LOG.debugWithThrowable("addSinglePurchaseButton/onClick - single purchase button clicked for mServiceLevel = " +
                                serviceLevel.name(), null);
                        showPeriodicitySelectionDialog(serviceLevel, false);
                    }
                });
            }
            // A click event is sent on every click, whichever payment path was taken, including
            // the PRO path with no paymentInfo; a BASIC tier sends none.
            if (serviceLevel == ServiceLevel.PRO) {
                Tracker.trackEvent("payment", "click_upgrade_pro", "android", null);
            } else if (serviceLevel == ServiceLevel.PLUS) {
                Tracker.trackEvent("payment", "click_upgrade_plus", "android", null);
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                Tracker.trackEvent("payment", "click_upgrade_premium", "android", null);
            }
        });
        // The banner text comes from the tier's SKU data; if that data is missing, the name stays
        // null and no banner is built.
        String promotionName = null;
        if (paymentInfo.getServiceLevelSkuData(serviceLevel) != null) {
            promotionName = paymentInfo.getServiceLevelSkuData(serviceLevel).promotionName;
        }

        // isMatch starts true, so a name with no digits, or with digits too long to parse as an
        // int, still gets a banner. Otherwise the first digit run decides. Example: "save 20"
        // finds 20, 20 < 10 is false, so no banner; "save 5" finds 5 and shows one.
        boolean isMatch = true;
        // refreshTierView never clears outerPurchaseView, so the promotionView null check is what
        // stops a second banner on later refreshes.
        if (!TextUtils.isEmpty(promotionName) && promotionView == null) {
            Pattern r = Pattern.compile("\\d+");
            Matcher m = r.matcher(promotionName);
            if (m.find()) {
                String sediscount = m.group(0);
                if (!TextUtils.isEmpty(sediscount)) {
                    // This initial 10 is overwritten by a successful parse and is never read
                    // otherwise.
                    int discount = 10;
                    try {
                        discount = Integer.parseInt(sediscount);
                        isMatch = discount < 10;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (isMatch) {
                // The banner is built in code: 12 sp text in #E76D00 on the promotion background,
                // 180 by 26 dp, centered, with a 10 dp top margin. It is inserted at index 0, so
                // it sits above the purchase row.
                promotionView = new TextView(getContext());
                promotionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                promotionView.setTextColor(Color.parseColor("#E76D00"));
                promotionView.setGravity(Gravity.CENTER);
                promotionView.setBackgroundResource(R.drawable.new_tier_promotion_bg);
                promotionView.setText(promotionName);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(180f), ScreenUtils.dpToPx(26f));
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.topMargin = ScreenUtils.dpToPx(10f);
                outerPurchaseView.addView(promotionView, 0, layoutParams);
            }
        }
        // The button is added after any banner and the row is shown here, but refreshTierView may
        // still hide it afterwards, depending on store origin and selectability.
        purchaseView.addView(singlePurchaseButton2);
        purchaseView.setVisibility(View.VISIBLE);
    }


    /**
     * Only containers holding LinearLayout parameters are changed, since only those carry gravity;
     * the width comes from the tier_list_width_without_tracks dimension.
     */
    private void setWidthWithoutTracks(@NonNull View container) {
        if (container.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
            params.width = (int) mActivity.getResources().getDimension(R.dimen.tier_list_width_without_tracks);
            params.gravity = Gravity.CENTER;
        }
    }

    /**
     * called if the prices from the billing provider are unavailable
     */
    private void showHardCodedPrices() {
        // When the monthly/yearly pair was never built, as in single-button mode, only the warning
        // is logged and the single button is shown below.
        if (monthlyButton == null || yearlyButton == null) {
            LOG.warnWithThrowable("pricesReceived - skuToPriceMap is empty and buttons are null!", null);
        } else {
            // No store prices exist here, so each button gets an empty price string and its text
            // falls back to the localized words for monthly and yearly, with the yearly one marked
            // best value. PREMIUM and PRO share the else branch, and both branches set monthly the
            // same way; they differ only in the yearly setter.
            String bestValuePriceString = mActivity.getResources().getString(R.string.best_value);
            String basePriceString = "";
            String savedString;

            if (serviceLevel == ServiceLevel.PLUS) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    basePriceString = "";
                    monthlyButton.setPremiumNoTracksButton(mActivity, basePriceString, 0, null);
                } else {
                    basePriceString = "";
                    monthlyButton.setPlusButton(mActivity, basePriceString, 0, null);
                }
                savedString = bestValuePriceString;
                yearlyButton.setPlusButton(mActivity, basePriceString, 1, savedString);
            } else {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    basePriceString = "";
                    monthlyButton.setPremiumNoTracksButton(mActivity, basePriceString, 0, null);
                } else {
                    basePriceString = "";
                    monthlyButton.setPlusButton(mActivity, basePriceString, 0, null);
                }

                savedString = bestValuePriceString;
                yearlyButton.setPremiumButton(mActivity, basePriceString, 1, savedString);
            }
            monthlyButton.setPriceText(mActivity.getResources().getString(R.string.monthly));
            monthlyButton.setVisibility(View.VISIBLE);
            yearlyButton.setPriceText(mActivity.getResources().getString(R.string.yearly));
            yearlyButton.setVisibility(View.VISIBLE);
        }

        // The single button is shown here whichever layout mode built the row, so it appears even
        // when prices are missing.
        if (singlePurchaseButton2 != null) {
            singlePurchaseButton2.setVisibility(View.VISIBLE);
        }
    }

    /*-----------------------------------------------------------------------------------------\
    |                                                                                          |
    |                                  TEF CONFIGURATION                                       |
    |                                                                                          |
    \-----------------------------------------------------------------------------------------*/

    private void syncAndRefreshTierView() {
        // A sync is started only when every check says the account has no paid level: the level
        // value must be neither PRO nor PREMIUM, and isPro, isPremium and isPlus must all be
        // false.
        boolean shouldSync = getAccount().info().getServiceLevel() != ServiceLevel.PRO
                && !getAccount().info().isPro()
                && getAccount().info().getServiceLevel() != ServiceLevel.PREMIUM
                && !getAccount().info().isPremium()
                && !getAccount().info().isPlus();
        if (shouldSync) {
            // The sync runs in a Completable on the io scheduler, and the refresh comes back on
            // the main thread because it touches views. If startSync throws, the completion action
            // does not run and this call refreshes nothing.
            RxJavaPlugins.onAssembly(new CompletableFromAction(new Action() {
                @Override
                public void run() throws Exception {
                    SyncService.startSync(getAccount());
                }
            })).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                    new Action() {
                        @Override
                        public void run() throws Exception {
                            refreshTierView();
                        }
                    });
        } else {
            // Paid accounts skip the sync and refresh at once on the calling thread.
            refreshTierView();
        }
    }
    /**
     * Rebuilds the whole page from current state: the title, the purchase controls for the page's
     * tier, prices, visibility for the account's level, and then the feature list and optional
     * highlight. Repeated calls do not pile up rows, because the purchase row and feature list are
     * emptied and addedFeatures reset before anything is added again.
     */
    private void refreshTierView() {
        // The account level is read again on every refresh; the page tier itself comes from
        // serviceLevel.
        userServiceLevel = getAccount().info().getServiceLevel();

        // Stops before touching views when either level is unknown or the fragment has no host,
        // for example when a background sync completes after detach.
        if (serviceLevel == null || userServiceLevel == null || !isAttachedToActivity()) {
            LOG.warnWithThrowable("refreshTierView - sanity check failed; aborting", null);
            return;
        }
        if (loggingEnabled) {
            LOG.debugWithThrowable("refreshTierView - viewing service level = " +
                    serviceLevel.name() + "; user service level = " + userServiceLevel.name() +
                    "; mCommerceOfferCode = " + offerCode, null);
        }
        // The page listener is added once per fragment, and only under the transition test with a
        // carousel host; each page jump then replays animateFeatureItems on this fragment.
        if (TiersSingleViewTransitionTest.doTransitionAnimation() &&
                mActivity instanceof TierCarouselActivity && pageJumpListener == null) {
            pageJumpListener = new TierCarouselActivity.PageJumpListener() {
                @Override
                public void onPageJump(boolean pageChanged) {
                    animateFeatureItems(TierExplanationFragment.this, pageChanged);
                }
            };
            ((TierCarouselActivity) mActivity).addPageListener(pageJumpListener);
        }

        // Tier title and description
        int screenWidth = ScreenUtils.getScreenWidth();
        // At or below the carousel's maximum width the title and explanation start hidden;
        // setTitleAndDescription below can make them visible again.
        if (screenWidth <= TierCarouselActivity.carouselMaxWidth) {
            evernoteLevelTextView.setVisibility(View.GONE);
            levelExplanationTextView.setVisibility(View.GONE);
        }
        if (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
            boolean isMobileInSelection = true;
            // In the clean variant tablets always show the title. Phones, and every device in the
            // no-tracks variant, show it only while the carousel reports it is in selection; a
            // non-carousel host counts as not in selection.
            if (!isTablet || TiersVisualChangesTest.showUpsellsNoTracks()) {
                isMobileInSelection = mActivity instanceof TierCarouselActivity ? ((TierCarouselActivity) mActivity).isInSelection() : false;
            }
            if (isMobileInSelection) {
                // After the title is set, the explanation is hidden again, leaving a black
                // regular-weight title. In the no-tracks variant the header also switches to
                // yxcommon_day_ffffff with black tier text.
                setTitleAndDescription();
                evernoteLevelTextView.setTextColor(mActivity.getResources().getColor(R.color.black));
                evernoteLevelTextView.setTypeface(FontType.ROBOTO_REGULAR
                        .getTypeface(getContext()));
                levelExplanationTextView.setVisibility(View.GONE);
                if (headerView != null && tierLevelTextView != null && TiersVisualChangesTest.showUpsellsNoTracks()) {
                    headerView.setBackgroundColor(mActivity.getResources().getColor(R.color.yxcommon_day_ffffff));
                    tierLevelTextView.setTextColor(mActivity.getResources().getColor(R.color.black));
                }
            } else {
                evernoteLevelTextView.setVisibility(View.GONE);
                levelExplanationTextView.setVisibility(View.GONE);
            }
        } else {
            setTitleAndDescription();
        }


        // ensure that the correct view is visible and add the necessary buttons if relevant
        switch (serviceLevel) {
            // Every case that has a purchaseView starts by clearing it, so buttons from an earlier
            // refresh are dropped; a layout without purchaseView skips the block.
            case BASIC:
                if (purchaseView == null) {
                    break;
                }
                purchaseView.removeAllViews();
                // Basic accounts on the BASIC page get one button; any other account has the row
                // hidden, which also drops paymentInfo through hidePurchaseView.
                if (userServiceLevel == ServiceLevel.BASIC) {
                    boolean isFromTsd = startedFromTsd;

                    TierSelectionButtonView button = (TierSelectionButtonView) layoutInflater.inflate(R.layout.tier_selection_button_view, purchaseView, false);

                    // The free label is used only when neither per-month CTA variant is active;
                    // otherwise the basic label is used and is passed startedFromTsd.
                    if (!TiersPriceCtaTest.showPerMonthCta() && !TiersPriceCtaTest.showMonthlyBilledAnnuallyCta()) {
                        button.setFreeButton(mActivity);
                    } else {
                        button.setBasicButton(mActivity, isFromTsd);
                    }
                    if (TiersVisualChangesTest.showUpsellsNoTracks()){
                        button.setBackground(mActivity.getResources().getDrawable(R.drawable.green_border_background));
                        button.setTextColor(R.color.premium_tier_green);
                        if (isTablet){
                            setWidthWithoutTracks(purchaseView);
                        }
                    }
                    button.setOnClickListener(new BasicTierClickListener(this));
                    purchaseView.addView(button);
                    purchaseView.setVisibility(View.VISIBLE);
                } else {
                    hidePurchaseView();
                }
                break;
            // Paid pages need paymentInfo, and without it the row is hidden. With it, the parent's
            // singlePurchaseButton flag picks one button or the monthly/yearly pair.
            case PLUS:
                if (purchaseView == null) {
                    break;
                }
                purchaseView.removeAllViews();
                if (paymentInfo == null) {
                    hidePurchaseView();
                    break;
                }
                if (loggingEnabled) {
                    LOG.debugWithThrowable("configureCallToActionsForPremiumFragment - isEligibleToPurchasePlus() returned true", null);
                }

                if (singlePurchaseButton) {
                    addSinglePurchaseButton();
                } else {
                    addMonthlyYearlyButtons();
                }

                // When paymentInfo reports isFromITunesIOS or isFromITunesMAC, the row stays
                // visible but the single button shows the store tips and stops responding to
                // clicks. Otherwise the row shows only if the tier is selectable according to
                // paymentInfo.
                if (paymentInfo.isFromITunesIOS() || paymentInfo.isFromITunesMAC()) {
                    purchaseView.setVisibility(View.VISIBLE);
                    singlePurchaseButton2.setFromItunesTips(paymentInfo.isFromITunesIOS());
                    singlePurchaseButton2.setClickable(false);
                } else {
                    if (paymentInfo.isSelectableAccordingToLevel(ServiceLevel.PLUS)) {
                        purchaseView.setVisibility(View.VISIBLE);
                    } else {
                        hidePurchaseView();
                    }
                }
                break;
            // Same flow as PLUS, with PREMIUM used for the selectability check.
            case PREMIUM:
                if (purchaseView == null) {
                    break;
                }
                purchaseView.removeAllViews();
                if (paymentInfo == null) {
                    hidePurchaseView();
                    break;
                }
                if (loggingEnabled) {
                    LOG.debugWithThrowable("configureCallToActionsForPremiumFragment - isEligibleToPurchasePremium() returned true", null);
                }
                if (singlePurchaseButton) {
                    addSinglePurchaseButton();
                } else {
                    addMonthlyYearlyButtons();
                }
                if (paymentInfo.isFromITunesIOS() || paymentInfo.isFromITunesMAC()) {
                    purchaseView.setVisibility(View.VISIBLE);
                    singlePurchaseButton2.setFromItunesTips(paymentInfo.isFromITunesIOS());
                    singlePurchaseButton2.setClickable(false);
                } else {
                    if (paymentInfo.isSelectableAccordingToLevel(ServiceLevel.PREMIUM)) {
                        purchaseView.setVisibility(View.VISIBLE);
                    } else {
                        hidePurchaseView();
                    }
                }
                break;
            // Same flow as PLUS, with a recommendation card added and PRO used for the
            // selectability check.
            case PRO:
                if (purchaseView == null) {
                    break;
                }
                purchaseView.removeAllViews();
                if (paymentInfo == null) {
                    hidePurchaseView();
                    break;
                }
                if (loggingEnabled) {
                    LOG.debugWithThrowable("configureCallToActionsForPremiumFragment - isEligibleToPurchasePro() returned true", null);
                }
                if (singlePurchaseButton) {
                    addSinglePurchaseButton();
                } else {
                    addMonthlyYearlyButtons();
                }

                // Only the PRO page builds the recommendation card, from bundled product data
                // fetched with fixed arguments. The card is rebuilt on each refresh and shown only
                // when both promotionTitle and promotionName are non-empty; promotionName is
                // rendered as HTML, and tapping the content runs FeatureDialogClickListener.
                BundledProducts products = paymentInfo.skuData.pro.getBundledProducts(true, PaymentWay.ALI_PAY, true);
                if (recommendView != null) {
                    recommendView.removeAllViews();
                    if (products != null && !TextUtils.isEmpty(products.promotionTitle) && !TextUtils.isEmpty(products.promotionName)) {
                        View v = layoutInflater.inflate(R.layout.tier_recommend_view, recommendView, false);
                        TextView textView = v.findViewById(R.id.iv_desc);
                        TextView tag = v.findViewById(R.id.tag);
                        textView.setText(Html.fromHtml(products.promotionName));
                        tag.setText(products.promotionTitle);
                        View contentView = v.findViewById(R.id.cl_content);
                        contentView.setOnClickListener(new FeatureDialogClickListener(this));
                        recommendView.addView(v);
                        recommendView.setVisibility(View.VISIBLE);
                    } else {
                        recommendView.setVisibility(View.GONE);
                    }
                }
                if (paymentInfo.isFromITunesIOS() || paymentInfo.isFromITunesMAC()) {
                    purchaseView.setVisibility(View.VISIBLE);
                    singlePurchaseButton2.setFromItunesTips(paymentInfo.isFromITunesIOS());
                    singlePurchaseButton2.setClickable(false);
                } else {
                    if (paymentInfo.isSelectableAccordingToLevel(ServiceLevel.PRO)) {
                        purchaseView.setVisibility(View.VISIBLE);
                    } else {
                        hidePurchaseView();
                    }
                }
                break;
        }

        // prices
        configurePrices(prices);

        // On tablets with a PRO account, pages for lower tiers become INVISIBLE and keep their
        // space in the carousel, while equal or higher pages stay visible; the order follows
        // getValue.
        if (isTablet && userServiceLevel == ServiceLevel.PRO) {
            if (serviceLevel.getValue() < userServiceLevel.getValue()) {
                rootView.setVisibility(View.INVISIBLE);
            } else {
                rootView.setVisibility(View.VISIBLE);
            }
        }
        // For a PRO account the title and divider end up hidden after every refresh, overriding
        // what setTitleAndDescription set above.
        if (userServiceLevel == ServiceLevel.PRO) {
            evernoteLevelTextView.setVisibility(View.GONE);
            if (tefDivider != null) {
                tefDivider.setVisibility(View.GONE);
            }
        }

        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            outerPurchaseView.setBackgroundColor(mActivity.getResources().getColor(R.color.yxcommon_day_ffffff));
        }
        // feature list items
        if (featureListView == null) {
            return;
        }

        // The list is rebuilt from empty and addedFeatures is cleared with it, because
        // addFeatureItems skips any class still recorded there.
        featureListView.removeAllViews();
        addedFeatures.clear();

        // add a bit of space at the top
        featureListView.addView(createSpacer(SMALL_SPACING));
        // The default list depends on the page tier and highlighted feature. The upsell variants
        // replace it with getUpsellFeatures, passing no starting feature.
        List<Feature> featuresToAdd = TierFeatures.getFeatureList(serviceLevel, highlightedFeature);
        final ServiceLevel accountServiceLevel = getAccount().info().getServiceLevel();
        if (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
            String startedFromFeature = null;
            featuresToAdd = TierFeatures.getUpsellFeatures(serviceLevel, startedFromFeature);
            addFeatureItems(featuresToAdd);
        } else if (serviceLevel == ServiceLevel.BASIC) {
            addFeatureItems(featuresToAdd);
        } else {
            // Which rows appear depends on device and account level. Example: a PREMIUM account on
            // a phone viewing the PREMIUM page gets the default list plus the premium and plus
            // features, with duplicates dropped by class. Viewing PLUS it gets the default list
            // only, and a BASIC account viewing PREMIUM falls to the last branch and also gets
            // just the default list. On tablets any account below PRO gets the default list only.
            if (isTablet && accountServiceLevel.getValue() < ServiceLevel.PRO.getValue()) {
                addFeatureItems(featuresToAdd);
            } else if (accountServiceLevel.getValue() >= serviceLevel.getValue()) {
                addFeatureItems(featuresToAdd);
                if (accountServiceLevel == serviceLevel) {
                    // Tier is active and frame is current level
                    if (serviceLevel == ServiceLevel.PRO) {
                        addFeatureItems(TierFeatures.getProFeatures());
                        addFeatureItems(TierFeatures.getPremiumFeatures());
                        addFeatureItems(TierFeatures.getPlusFeatures());
                    } else if (serviceLevel == ServiceLevel.PREMIUM) {
                        addFeatureItems(TierFeatures.getPremiumFeatures());
                        addFeatureItems(TierFeatures.getPlusFeatures());
                    } else if (serviceLevel == ServiceLevel.PLUS) {
                        addFeatureItems(TierFeatures.getPlusFeatures());
                    }
                }
            } else {
                addFeatureItems(featuresToAdd);
            }
        }

        // add a bit of space at bottom
        featureListView.addView(createSpacer(SMALL_SPACING));

        // Only in the upsell variants, a highlight card goes to index 0, above the top spacer.
        // With no highlighted feature, the device test can substitute DEVICE_COUNT.
        if (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
            if (highlightedFeature == null && TiersDeviceFeatureHighlightTest.showDeviceFeatureHighlight()) {
                addFeatureHighlight("DEVICE_COUNT");
            } else {
                addFeatureHighlight(highlightedFeature);
            }
        }
    }

    /**
     * Sets the heading for the page's tier. In headless mode the text views are hidden and the
     * header bar shows the tier name on the tier color, with a back arrow. Otherwise the text
     * views are shown with a short name on tablets and the full name on phones, plus a per-tier
     * description.
     */
    private void setTitleAndDescription() {
        final Resources resources = mActivity.getResources();
        if (headlessMode) {
            evernoteLevelTextView.setVisibility(View.GONE);
            levelExplanationTextView.setVisibility(View.GONE);

            String tier;
            int color;
            // Any level other than BASIC, PLUS or PRO, including PREMIUM, falls to the last branch
            // and gets the premium name and color.
            if (serviceLevel.equals(ServiceLevel.BASIC)) {
                tier = resources.getString(R.string.evernote_basic);
                color = R.color.basic_tier_gray;
            } else if (serviceLevel.equals(ServiceLevel.PLUS)) {
                tier = resources.getString(R.string.evernote_plus);
                color = R.color.plus_tier_blue;
            } else if (serviceLevel.equals(ServiceLevel.PRO)) {
                tier = resources.getString(R.string.evernote_pro);
                color = R.color.pro_tier_ship_gray;
            } else {
                tier = resources.getString(R.string.evernote_premium);
                color = R.color.premium_tier_green;
            }

            if (headerView != null) {
                headerView.setBackgroundColor(resources.getColor(color));
                headerView.setVisibility(View.VISIBLE);
                if (tierLevelTextView != null) {
                    tierLevelTextView.setText(tier);
                }
            }

            Drawable navigationIcon = resources.getDrawable(R.drawable.ic_back_green);
            // The back arrow is tinted yxcommon_day_ffffff on the PRO header and black_54_alpha
            // otherwise.
            int navigationColor = resources.getColor(
                    serviceLevel == ServiceLevel.PRO ?
                            R.color.yxcommon_day_ffffff : R.color.black_54_alpha);
            ColorUtil.tintDrawable(navigationIcon, navigationColor, false);

            if (toolbar != null) {
                toolbar.setNavigationIcon(navigationIcon);
            }

            // Back presses go to the activity's own back handling; without an activity reference
            // the click is only logged.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity != null) {
                        mActivity.onBackPressed();
                    } else {
                        LOG.errorWithThrowable("setTitleAndDescriptionForServiceLevel/onClick - back press unhandled!", null);
                    }
                }
            });
        } else {
            // Both views are forced visible here, which undoes any hiding refreshTierView did
            // before calling this.
            evernoteLevelTextView.setVisibility(View.VISIBLE);
            levelExplanationTextView.setVisibility(View.VISIBLE);
            if (serviceLevel == ServiceLevel.BASIC) {
                if (isTablet) {
                    evernoteLevelTextView.setText(resources.getString(R.string.basic));
                } else {
                    evernoteLevelTextView.setText(resources.getString(R.string.evernote_basic));
                }
                levelExplanationTextView.setText(resources.getString(R.string.basic_description));
            } else if (serviceLevel == ServiceLevel.PLUS) {
                if (isTablet) {
                    evernoteLevelTextView.setText(resources.getString(R.string.plus));
                } else {
                    evernoteLevelTextView.setText(resources.getString(R.string.evernote_plus));
                }
                levelExplanationTextView.setText(resources.getString(R.string.plus_description_gnome));
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                if (isTablet) {
                    evernoteLevelTextView.setText(resources.getString(R.string.premium));
                } else {
                    evernoteLevelTextView.setText(resources.getString(R.string.evernote_premium));
                }
                levelExplanationTextView.setText(resources.getString(R.string.premium_description_gnome));
            } else if (serviceLevel == ServiceLevel.PRO) {
                if (isTablet) {
                    evernoteLevelTextView.setText(resources.getString(R.string.pro));
                } else {
                    evernoteLevelTextView.setText(resources.getString(R.string.evernote_pro));
                }
                levelExplanationTextView.setText(resources.getString(R.string.pro_description_gnome));
            } else {
                // An unrecognised tier keeps whatever text the views already had; the views are
                // still made visible and a warning is logged.
                LOG.warnWithThrowable("setTitleAndDescriptionForServiceLevel - mServiceLevel is set to some unknown value", null);
            }
        }
    }

    /**
     * Builds a highlight card for the named feature of the page's tier. A null name, or a name
     * TierFeatures cannot find for this tier, adds nothing.
     */
    private void addFeatureHighlight(String selectedFeatureClass) {
        if (selectedFeatureClass == null) {
            return;
        }

        Feature feature = TierFeatures.getFeatureByName(serviceLevel, selectedFeatureClass);
        if (feature == null) {
            return;
        }

        View v = View.inflate(mActivity, R.layout.feature_highlight_layout, null);
        TextView tvTitle = v.findViewById(R.id.title);
        TextView tvDescription = v.findViewById(R.id.description);

        // The feature's level, order and limit values are passed to getString and setText as
        // string resource ids. For QUOTA_LEVEL the title and description are format strings filled
        // with the tier's upload limit from AccountLimitsCache.
        if (feature.featureClass.equals("QUOTA_LEVEL")) {
            tvTitle.setText(getString(feature.level, PreferenceHelper.AccountLimitsCache.formatUploadLimit(serviceLevel)));
            tvDescription.setText(getString(feature.order, PreferenceHelper.AccountLimitsCache.formatUploadLimit(serviceLevel)));
        } else {
            tvTitle.setText(feature.level);
            tvDescription.setText(feature.order);
        }
        TextView tvIcon = v.findViewById(R.id.icon);
        tvIcon.setText(feature.limit);

        // Index 0 puts the card before the top spacer, because refreshTierView calls this only
        // after the list is complete.
        featureListView.addView(v, 0);
    }

    /*-----------------------------------------------------------------------------------------\
    |                                                                                          |
    |                                     CALLBACKS                                            |
    |                                                                                          |
    \-----------------------------------------------------------------------------------------*/

    @Override
    protected void showOfflineError() {
        // When the parent reports its offline error, the buttons fall back to the same labels used
        // for an invalid price map.
        showHardCodedPrices();
    }

    /**
     * Relabels the single button with the per-month figure that
     * Price.getPerMonthPriceOfYearlyPrice derives from the yearly price, plus an optional second
     * line, null for none. PREMIUM and PRO use the same setter, PLUS depends on the no-tracks
     * variant, and BASIC leaves the button unchanged.
     */
    private void addPerMonthPrice(Price yearPrice, final String text) {
        switch (serviceLevel) {
            case PLUS:
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    singlePurchaseButton2.setPremiumNoTracksButton(mActivity,
                            Price.getPerMonthPriceOfYearlyPrice(yearPrice), 0, text);
                } else {
                    singlePurchaseButton2.setPlusButtonWithTrack(mActivity,
                            Price.getPerMonthPriceOfYearlyPrice(yearPrice), text);
                }
                break;
            case PREMIUM:
                singlePurchaseButton2.setPremiumYearlyButton(mActivity, Price.getPerMonthPriceOfYearlyPrice(yearPrice), text);
                break;
            case PRO:
                singlePurchaseButton2.setPremiumYearlyButton(mActivity, Price.getPerMonthPriceOfYearlyPrice(yearPrice), text);
                break;
        }
    }

    /**
     * Receives payment data either straight from onActivityCreated or later as a registered
     * listener. It stores the model, fills any existing monthly and yearly buttons from the
     * one-time month and year SKU prices, shows them, and then resyncs and refreshes. That refresh
     * clears purchaseView and, for paid tiers, builds new buttons that start hidden.
     */
    @Override
    public void onPaymentInfoChanged(PaymentInfoModel paymentInfo) {
        this.paymentInfo = paymentInfo;

        if (monthlyButton != null) {
            if (serviceLevel == ServiceLevel.PLUS) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setPlusNoTracksButton(mActivity, paymentInfo.skuData.plus.oneTimeMonthSku.price,
                            0);
                } else {
                    monthlyButton.setPlusButton(mActivity, paymentInfo.skuData.plus.oneTimeMonthSku.price,
                            0, null);
                }
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setPremiumNoTracksButton(mActivity, paymentInfo.skuData.premium.oneTimeMonthSku.price,
                            0, null);
                } else {
                    monthlyButton.setPremiumButton(mActivity, paymentInfo.skuData.premium.oneTimeMonthSku.price,
                            0, null);
                }
            } else if (serviceLevel == ServiceLevel.PRO) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setProNoTracksButton(mActivity, paymentInfo.skuData.pro.oneTimeMonthSku.price,
                            0, null);
                } else {
                    monthlyButton.setProButton(mActivity, paymentInfo.skuData.pro.oneTimeMonthSku.price,
                            0, null);
                }
            }
        }
        if (yearlyButton != null) {
            String savingString;
            // The saving label is best_value when amountSaved is empty and save_money with that
            // text otherwise; the amount is read from the plus SKU data whatever tier the page
            // shows.
            String yearPrice = paymentInfo.skuData.plus.oneTimeMonthSku.incentive.alipay.amountSaved;
            if (TextUtils.isEmpty(yearPrice)) {
                savingString = mActivity.getResources().getString(R.string.best_value);
            } else {
                savingString = mActivity.getResources().getString(R.string.save_money, yearPrice);
            }

            if (serviceLevel == ServiceLevel.PLUS) {
                yearlyButton.setPlusButton(mActivity, paymentInfo.skuData.plus.oneTimeYearSku.price,
                        1, savingString);
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                yearlyButton.setPremiumButton(mActivity, paymentInfo.skuData.premium.oneTimeYearSku.price,
                        1, savingString);
            } else if (serviceLevel == ServiceLevel.PRO) {
                yearlyButton.setProButton(mActivity, paymentInfo.skuData.pro.oneTimeYearSku.price,
                        1, savingString);
            }
        }

        if (monthlyButton != null) {
            monthlyButton.setVisibility(View.VISIBLE);
        }
        if (yearlyButton != null) {
            yearlyButton.setVisibility(View.VISIBLE);
        }
        if (singlePurchaseButton2 != null) {
            singlePurchaseButton2.setVisibility(View.VISIBLE);
            if (TiersVisualChangesTest.showUpsellsNoTracks() && serviceLevel == ServiceLevel.PLUS){
                singlePurchaseButton2.setBackground(mActivity.getResources()
                        .getDrawable(R.drawable.green_border_background));
                singlePurchaseButton2.setTextColor(R.color.premium_tier_green);
            }
            if (TiersVisualChangesTest.showUpsellsNoTracks() && isTablet) {
                setWidthWithoutTracks(purchaseView);
            }
        }
        // Runs last so the rebuilt page sees the new paymentInfo; for an account with no paid
        // level it may first run a sync.
        syncAndRefreshTierView();
    }


    /**
     * called once we receive the prices from the store
     */
    @Override
    protected void applyPrices(Map<String, Price> skuToPriceMap) {
        // Prices are used only when Price.isValidMap accepts the map for both SKU ids. Otherwise
        // the BillingUtil provider check chooses between hard-coded labels and a warning alone,
        // and the stored prices stay unchanged.
        if (!Price.isValidMap(skuToPriceMap, monthlySku, yearlySku)) {
            if (BillingUtil.isAmazon()) {
                LOG.debugWithThrowable("pricesReceived - skuToPriceMap is empty and provider is Amazon; using hard-coded strings", null);
                showHardCodedPrices();
            } else {
                LOG.warnWithThrowable("pricesReceived - skuToPriceMap is NOT valid and we are NOT using Amazon billing", null);
            }
            return;
        }

        Price monthlyPrice = skuToPriceMap.get(monthlySku);
        Price yearPrice = skuToPriceMap.get(yearlySku);
        // Kept in the inherited prices field so later refreshes can hand it to configurePrices
        // again.
        prices = skuToPriceMap;
        if (monthlyButton != null) {

            if (serviceLevel == ServiceLevel.PLUS) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setPlusNoTracksButton(mActivity, monthlyPrice.getPriceString(),
                            0);
                } else {
                    monthlyButton.setPlusButton(mActivity, monthlyPrice.getPriceString(),
                            0, null);
                }
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setPremiumNoTracksButton(mActivity, monthlyPrice.getPriceString(),
                            0, null);
                } else {
                    monthlyButton.setPremiumButton(mActivity, monthlyPrice.getPriceString(),
                            0, null);
                }
            } else if (serviceLevel == ServiceLevel.PRO) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setProNoTracksButton(mActivity, monthlyPrice.getPriceString(),
                            0, null);
                } else {
                    monthlyButton.setProButton(mActivity, monthlyPrice.getPriceString(),
                            0, null);
                }
            }
        }

        if (yearlyButton != null) {
            String savingString;
            // Savings come from Price.getYearlySavings, comparing the monthly and yearly prices.
            // An empty result falls back to best_value; otherwise the result fills save_money.
            String yearlySavings = Price.getYearlySavings(monthlyPrice, yearPrice);
            if (TextUtils.isEmpty(yearlySavings)) {
                savingString = mActivity.getResources().getString(R.string.best_value);
            } else {
                savingString = mActivity.getResources().getString(R.string.save_money, yearlySavings);
            }

            if (serviceLevel == ServiceLevel.PLUS) {
                yearlyButton.setPlusButton(mActivity, yearPrice.getPriceString(), 1, savingString);
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                yearlyButton.setPremiumButton(mActivity, yearPrice.getPriceString(), 1, savingString);
            } else if (serviceLevel == ServiceLevel.PRO) {
                yearlyButton.setProButton(mActivity, yearPrice.getPriceString(), 1, savingString);
            }
        }

        if (monthlyButton != null) {
            monthlyButton.setVisibility(View.VISIBLE);
        }
        if (yearlyButton != null) {
            yearlyButton.setVisibility(View.VISIBLE);
        }
        if (singlePurchaseButton2 != null) {
            singlePurchaseButton2.setVisibility(View.VISIBLE);
            // With either per-month CTA variant, the single button is relabelled with the yearly
            // price per month, and the billed-annually variant adds the billed_annually line;
            // without either, the button keeps its upgrade label.
            if (TiersPriceCtaTest.showPerMonthCta()) {
                addPerMonthPrice(yearPrice, null);
            } else if (TiersPriceCtaTest.showMonthlyBilledAnnuallyCta()) {
                addPerMonthPrice(yearPrice, getString(R.string.billed_annually));
            }
            if (TiersVisualChangesTest.showUpsellsNoTracks() && serviceLevel == ServiceLevel.PLUS){
                singlePurchaseButton2.setBackground(mActivity.getResources()
                        .getDrawable(R.drawable.green_border_background));
                singlePurchaseButton2.setTextColor(R.color.premium_tier_green);
            }
            if (TiersVisualChangesTest.showUpsellsNoTracks() && isTablet) {
                setWidthWithoutTracks(purchaseView);
            }
        }
    }

    /**
     * this is fired from onClick in TierSelectionButtonView views created inside this class
     * it starts a purchase of the appropriate SKU
     */
    @Override
    protected void onPeriodSelected(ServiceLevel serviceLevel, boolean monthly) {
       // The purchase is tried first. The selection event is logged whatever the result, but the
       // _expanded tracking event is sent only on success. PRO choices are logged and tracked
       // under the same event names as PREMIUM.
       boolean success = startPurchase(serviceLevel, monthly);
        if (!success) {
            LOG.warnWithThrowable("startPurchase - something went wrong in startPurchase; aborting", null);
        }
        if (serviceLevel.equals(ServiceLevel.PLUS)) {
            if (monthly) {
                logTierSelectionEvent("buy_plus_monthly", "selected_plus_mo");
                if (success) trackTierEvent("selected_plus_mo_expanded");
            } else {
                logTierSelectionEvent("buy_plus_yearly", "selected_plus_yr");
                if (success) trackTierEvent("selected_plus_yr_expanded");
            }
        } else if (serviceLevel.equals(ServiceLevel.PREMIUM)) {
            if (monthly) {
                logTierSelectionEvent("buy_premium_monthly", "selected_premium_mo");
                if (success) trackTierEvent("selected_premium_mo_expanded");
            } else {
                logTierSelectionEvent("buy_premium_yearly", "selected_premium_yr");
                if (success) trackTierEvent("selected_premium_yr_expanded");
            }
        } else if (serviceLevel.equals(ServiceLevel.PRO)) {
            if (monthly) {
                logTierSelectionEvent("buy_premium_monthly", "selected_premium_mo");
                if (success) trackTierEvent("selected_premium_mo_expanded");
            } else {
                logTierSelectionEvent("buy_premium_yearly", "selected_premium_yr");
                if (success) trackTierEvent("selected_premium_yr_expanded");
            }
        }
    }

    /*-----------------------------------------------------------------------------------------\
    |                                                                                          |
    |                               LIFECYCLE OVERRIDES                                        |
    |                                                                                          |
    \-----------------------------------------------------------------------------------------*/

    @Override
    protected String getFragmentName() {
        return "TierExplanationFragment";
    }

    /**
     * track that the user is viewing a TEF
     *
     * @param trackId the caller, used in log messages
     */
    @Override
    protected void trackScreenEvent(String trackId) {
        // Without a page tier nothing is tracked. Otherwise a detail event always fires for the
        // tier, while a page view is sent only for the level pairs mapped below.
        if (serviceLevel == null) {
            LOG.warnWithThrowable("trackScreenName - called from " + trackId + " and mServiceLevel is null; aborting!", null);
            return;
        }

        ServiceLevel userServiceLevel = getAccount().info().getServiceLevel();
        if (loggingEnabled) {
            LOG.debugWithThrowable("trackScreenName - mServiceLevel = " + serviceLevel.name() + "; userServiceLevel = " + userServiceLevel.name(), null);
        }

        String screenName = null;
        switch (serviceLevel) {
            case BASIC:
                if (userServiceLevel == ServiceLevel.BASIC) {
                    screenName = "/tiers/basic/features";
                } else {
                    LOG.warnWithThrowable("trackScreenName - called from " + trackId + " with bad case in BASIC case statement", null);
                }
                Tracker.trackEvent("payment", "show_basic_detail", "android", null);
                break;
            case PLUS:
                // Example: a PREMIUM account viewing the PLUS page matches neither PLUS nor BASIC,
                // so a warning is logged and no page view is sent, though show_plus_detail is
                // still tracked.
                if (userServiceLevel == ServiceLevel.PLUS) {
                    screenName = "/tiers/plus/current";
                } else if (userServiceLevel == ServiceLevel.BASIC) {
                    screenName = "/tiers/plus/features";
                } else {
                    LOG.warnWithThrowable("trackScreenName - called from " + trackId + " with bad case in PLUS case statement", null);
                }
                Tracker.trackEvent("payment", "show_plus_detail", "android", null);
                break;
            case PREMIUM:
                // PREMIUM and PRO pages map every account level: current when the account is at
                // that level, features otherwise.
                screenName = (userServiceLevel == ServiceLevel.PREMIUM) ?
                        "/tiers/premium/current" : "/tiers/premium/features";
                Tracker.trackEvent("payment", "show_premium_detail", "android", null);
                break;
            case PRO:
                screenName = (userServiceLevel == ServiceLevel.PRO) ?
                        "/tiers/pro/current" : "/tiers/pro/features";
                Tracker.trackEvent("payment", "show_pro_detail", "android", null);
                break;
        }

        // screenName stays null only in the warned-about BASIC and PLUS combinations; those get
        // the detail event but no page view.
        if (screenName != null) {
            if (loggingEnabled) {
                LOG.debugWithThrowable("trackScreenName - called from " + trackId + ", tracking screenName = " + screenName, null);
            }
            Tracker.trackPageView(screenName);
        }
    }

    /**
     * Connects the fragment to the host's payment data. If a NewTierCarouselActivity already has
     * it, it is applied at once; otherwise this fragment registers as a listener, which onDestroy
     * removes. With other hosts nothing here supplies payment data.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActivity instanceof NewTierCarouselActivity) {
            NewTierCarouselActivity activity = (NewTierCarouselActivity) mActivity;
            if (activity.getPaymentInfo() != null) {
                onPaymentInfoChanged(activity.getPaymentInfo());
            } else {
                activity.addTierDataListener(this);
            }
        }
    }

    /**
     * Sets the SKU ids for the page tier, inflates the tablet layout only for tablets outside
     * headless mode, and caches views by id. Several of those views are null-checked later, so
     * their presence can vary by layout. It colors the views and runs a first
     * syncAndRefreshTierView before returning the root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (loggingEnabled) {
            LOG.debugWithThrowable("onCreateView - savedInstanceState is null = " + (savedInstanceState == null), null);
        }
        if (serviceLevel == ServiceLevel.PLUS) {
            // SKU ids differ per tier, with PRO using the pro_one prefix; BASIC leaves both null.
            yearlySku = "plus_1year";
            monthlySku = "plus_1mon";
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            yearlySku = "premium_1year";
            monthlySku = "premium_1mon";
        } else if (serviceLevel == ServiceLevel.PRO) {
            yearlySku = "pro_one_1year";
            monthlySku = "pro_one_1mon";
        }

        if (isTablet && !headlessMode) {
            rootView = inflater.inflate(R.layout.tier_explanation_fragment_tablet, container, false);
        } else {
            rootView = inflater.inflate(R.layout.tier_explanation_fragment, container, false);
        }
        // find all relevant views
        evernoteLevelTextView = rootView.findViewById(R.id.evernote_level_text_view);
        levelExplanationTextView = rootView.findViewById(R.id.level_explanation_text_view);
        descriptionContainerView = rootView.findViewById(R.id.description_and_feature_list_container_view);
        ScrollView scrollView = rootView.findViewById(R.id.tier_explanation_scroll_view);
        featureListView = rootView.findViewById(R.id.list_of_features_view);
        recommendView = rootView.findViewById(R.id.recommend_view);
        outerPurchaseView = rootView.findViewById(R.id.outer_purchase_view);
        purchaseView = rootView.findViewById(R.id.purchase_view);
        tefDivider = rootView.findViewById(R.id.tef_divider);
        headerView = rootView.findViewById(R.id.header_view);
        toolbar = rootView.findViewById(R.id.headless_mode_back_button);
        tierLevelTextView = rootView.findViewById(R.id.tier_level_text_view);

        // apply colors to various views
        if (descriptionContainerView != null) {
            descriptionContainerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        // On tablets the title color follows the account's level, not the page tier.
        if (isTablet) {
            // The account's service level color is its tier color.
            evernoteLevelTextView.setTextColor(TierFeatures.getTierColor(getAccount().info().getServiceLevel()));
        }
        // The feature list gets a rounded white background in every layout where featureListView
        // is found.
        ViewUtils.setDefaultRoundedBackground(featureListView, Color.WHITE);

        // Ensures the content of this fragment is populated.
        syncAndRefreshTierView();
        return rootView;
    }


    /**
     * Unregisters from the host's payment data listeners, matching the registration in
     * onActivityCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mActivity instanceof NewTierCarouselActivity) {
            ((NewTierCarouselActivity) mActivity).removeTierDataListener(this);
        }
    }

    /**
     * Refreshes on every resume so the page reflects the account's level as it is now; on first
     * display this runs after the refresh in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        syncAndRefreshTierView();
    }

    /**
     * While started, the fragment listens to the carousel's price stream. Each emission is cast to
     * a SKU-to-price map and passed to configurePrices on the main thread. No error handler is
     * given, so stream errors go to the RxJava global handler.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mActivity instanceof TierCarouselActivity) {
            disposable = ((TierCarouselActivity) mActivity).observePrices()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                @SuppressWarnings("unchecked")
                                Map<String, Price> skuToPriceMap = (Map<String, Price>) o;
                                configurePrices(skuToPriceMap);
                            }
                        }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
        }
    }


    /**
     * Disposes the price subscription and clears the field so the next onStart subscribes afresh.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }


    /**
     * Hides and empties the purchase row and removes the promotion banner, so a later
     * addSinglePurchaseButton can insert a new one. It also drops paymentInfo, so paid-tier
     * refreshes keep the row hidden until onPaymentInfoChanged supplies data again. purchaseView
     * must be non-null, which the callers in refreshTierView check first.
     */
    public void hidePurchaseView() {
        purchaseView.setVisibility(View.GONE);
        purchaseView.removeAllViews();
        if (promotionView != null) {
            outerPurchaseView.removeView(promotionView);
            promotionView = null;
        }
        paymentInfo = null;
        LOG.debugWithThrowable("hidePurchaseView - called", null);
    }
}
