/*
 * Shows a renewal offer for an expired plus, premium or pro subscription. onCreate reads the tier
 * from the launch intent, with premium as the default. It then themes the texts, picks monthly and
 * yearly SKUs and obtains a billing fragment, finishing early if the tier or the fragment is
 * missing. onStart subscribes to the fragment's price events to label the buy buttons, and onStop
 * disposes that subscription. Buy buttons either open the tier carousel or go through
 * PaymentActivity, whose oldPayment callback starts purchaseItem and purchase tracking. Static
 * helpers build the launch intent, map tiers to offer codes and keep a preference flag recording
 * that the screen was shown.
 */
package com.evernote.billing;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.billing.prices.Price;
import com.evernote.client.AbstractAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageType;
import com.evernote.PreferenceHelper;
import com.evernote.payment.PaymentActivity;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.OfferCodes;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ViewUtils;
import com.obnevio.eldaren.R;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Map;

import logging.TaggedLogger;

import app.util.AppUtils;

import payment.PaymentListener;

import tiers.ServiceLevel;

import io.reactivex.functions.Consumer;

/**
 * Shown when a user's paid subscription has expired; offers monthly and yearly renewal.
 */
public class RenewExpiredActivity extends BetterFragmentActivity {
    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(RenewExpiredActivity.class);
    /**
     * Holds ServiceLevel.getValue(); onCreate reads it with PREMIUM as the fallback.
     */
    public static final String EXTRA_SERVICE_LEVEL = "EXTRA_SERVICE_LEVEL";

    /**
     * When null or disposed, startObservingPrice subscribes anew. onStop disposes it and sets it
     * to null.
     */
    protected Disposable mDisposable;

    protected BillingFragmentInterface mBillingFragment;

    protected View mRoot;
    private View mHeroImageFrame;
    private TextView mTitle;
    private TextView mContent;
    private View mXButton;
    protected TextView mMonthlyBuyButton;
    protected TextView mYearlyBuyButton;
    protected TextView mSaveThisMuch;
    private TextView mExplore;

    protected ServiceLevel mServiceLevel;
    /**
     * Compared in dp against the root height in setupLayoutBasedOnScreenSize. At or below this
     * value the hero image is collapsed.
     */
    private static final int SMALL_SCREEN_LAYOUT_THRESHOLD_DP = 440;
    /**
     * Set per tier in onCreate and used both as keys into the price map and as the SKU passed to
     * purchaseItem.
     */
    protected String mMonthlySku;
    protected String mYearlySku;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Tells us if RenewExpiredActivity already shown
     * @return true if already shown
     */
    public static boolean alreadyShown(){

        // When this A/B setting is enabled, the screen always counts as not yet shown, so it can
        // appear again.
        if(Pref.ABTestSettings.ALWAYS_SHOW_RENEW_EXPIRED.isEnabled()){
            return false;
        }

        // Reads the key that setShownFlag writes; it stays false until that flag is set.
        return PreferenceHelper.getBoolean2("RENEW_EXPIRED_ACTIVITY_SHOWN", false);
    }

    /**
     * Returns category string used for GA tracking
     * @return category string
     */
    private String getGACategory(){
        // Any level other than PRO or PREMIUM, including null, is tracked under the plus category.
        if(mServiceLevel == ServiceLevel.PRO){
            return "upgrade_pro";
        }

        if(mServiceLevel == ServiceLevel.PREMIUM){
            return "upgrade_premium";
        }

        return "upgrade_plus";
    }

    /**
     * Returns an Intent that launches this activity
     * @param serviceLevel the desired service level
     * @param targetAccount the target account
     * @return launch intent, or null for a missing or basic service level
     */
    public static Intent getLaunchIntent(ServiceLevel serviceLevel, AbstractAccount targetAccount) {
        // Returns null for null or BASIC, so callers must check the result before starting it.
        if (serviceLevel != null && serviceLevel != ServiceLevel.BASIC) {
            Intent ret = new Intent(Evernote.getAppContext(), RenewExpiredActivity.class)
                    .putExtra(EXTRA_SERVICE_LEVEL, serviceLevel.getValue());
            // The target account travels in the intent, which getAccount later resolves.
            ServiceLocator.accountManager().putAccountInIntent(ret, targetAccount);
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Returns the offer code that will be used
     * @param serviceLevel service level
     * @return offer code
     */
    public static String getOfferCode(ServiceLevel serviceLevel){
        // As in getGACategory, anything not PRO or PREMIUM, including null, gets the plus code.
        if(serviceLevel == ServiceLevel.PRO){
            return "ctxt_proChurn_modal_expired";
        }
        else if(serviceLevel == ServiceLevel.PREMIUM){
            return "ctxt_premiumChurn_modal_expired";
        }

        return "ctxt_plusChurn_modal_expired";
    }

    /**
     * Indicates that RenewExpiredActivity has/hasn't been shown
     * @param flag true if this activity has been shown
     */
    public static void setShownFlag(boolean flag){
        SharedPreferences prefs = PreferenceHelper.getPackagePreferences(Evernote.getAppContext());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("RENEW_EXPIRED_ACTIVITY_SHOWN", flag);
        // apply writes in the background without blocking. onCreate calls this with true on every
        // creation.
        editor.apply();
    }

    @Override
    public Dialog buildDialog(int id) {
        return mBillingFragment.buildDialog(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onCreate can finish before assigning mBillingFragment, so it may be null here.
        if (mBillingFragment != null) {
            mBillingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a configuration change, this waits for the next layout pass so mRoot reports its
        // new height. The listener removes itself so the resize runs only once.
        ViewUtils.attachGlobalLayoutListener(this.mRoot, new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                ViewUtils.removeGlobalLayoutListener(RenewExpiredActivity.this.mRoot);
                RenewExpiredActivity.this.setupLayoutBasedOnScreenSize();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.renew_expired);

        mRoot = findViewById(R.id.root);
        mHeroImageFrame = findViewById(R.id.hero_image_frame);
        mTitle = (TextView)findViewById(R.id.title);
        mContent = (TextView)findViewById(com.bun.miitmdid.R.id.content);
        mYearlyBuyButton = (TextView)findViewById(R.id.yearly_buy_button);
        mMonthlyBuyButton = (TextView)findViewById(R.id.monthly_buy_button);
        mXButton  = findViewById(R.id.x_button);
        mSaveThisMuch = (TextView)findViewById(R.id.save_this_much);
        mExplore = (TextView)findViewById(R.id.explore);

        Intent intent = getIntent();
        // A missing extra gives PREMIUM. A level matching none of the three tiers ends in the
        // finish branch below.
        mServiceLevel = ServiceLevel.findByValue(intent.getIntExtra(EXTRA_SERVICE_LEVEL, ServiceLevel.PREMIUM.getValue()));
        // Only plus gets the blue theme and button colours; pro and premium keep the layout
        // defaults.
        if (mServiceLevel == ServiceLevel.PLUS) {
            mRoot.setBackgroundResource(R.color.plus_tier_blue);
            mHeroImageFrame.setBackgroundResource(R.drawable.renew_expiring_top_section_plus);
            mTitle.setText(R.string.your_plus_subscription_has_expired);
            mContent.setText(R.string.plus_expired_renew_content);
            mExplore.setText(R.string.plus_expired_renew_explore);
            mMonthlyBuyButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
            mYearlyBuyButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
        } else {                            //pro or premium
            if (mServiceLevel == ServiceLevel.PREMIUM) {
                mTitle.setText(R.string.your_incentive_premium_subscription_has_expired);
                mContent.setText(R.string.incentive_premium_expired_renew_content);
                mExplore.setText(R.string.pro_expired_renew_explore);
            } else {    //only pro
                mTitle.setText(R.string.your_incentive_pro_subscription_has_expired);
                mContent.setText(R.string.incentive_pro_expired_renew_content);
                mExplore.setVisibility(View.GONE);
            }
            mExplore.setVisibility(View.INVISIBLE);

            // The upsell-shown event is tracked only on the pro/premium path.
            Tracker.trackEventWithValue("campaign", "show_upsell", getAccount().getAccountInfo().getUserType(), 1);
        }

        // SKUs per tier; premium maps to premium_1mon and premium_1year. Any other level logs an
        // error and returns before billing setup and listeners are wired.
        if (mServiceLevel == ServiceLevel.PLUS) {
            mYearlySku = "plus_1year";
            mMonthlySku = "plus_1mon";
        } else if (mServiceLevel == ServiceLevel.PREMIUM) {
            mYearlySku = "premium_1year";
            mMonthlySku = "premium_1mon";
        } else if (mServiceLevel == ServiceLevel.PRO) {
            mYearlySku = "pro_one_1year";
            mMonthlySku = "pro_one_1mon";
        } else {
            LOGGER.errorWithThrowable("invalid service level", null);
            finish();
            return;
        }

        // The billing fragment receives the saved state and this tier's offer code.
        mBillingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, getAccount(), getOfferCode(mServiceLevel));

        // Returning here leaves mBillingFragment null and no buttons wired, which is why
        // onActivityResult checks for null.
        if (mBillingFragment == null) {
            finish();
            LOGGER.warnWithThrowable("No billing provider found! Finishing activity", null);
            return;
        }

        mMonthlyBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accounts flagged for the tier carousel get the carousel for the current tier
                // instead of an in-screen purchase.
                if(getAccount().getAccountInfo().shouldUseTierCarousel()){
                    startActivity(
                            AppUtils.createTierCarouselIntent
                                    (getAccount(),
                                            RenewExpiredActivity.this,
                                            mServiceLevel,
                                            getOfferCode(mServiceLevel))
                    );
                } else {
                    if (mBillingFragment != null) {
                        // PaymentActivity chooses the flow. Only its oldPayment callback starts
                        // the in-app purchase with the monthly SKU and tracks it; newPayment does
                        // nothing here.
                        PaymentActivity.checkAndStartPayment(new WeakReference<>(RenewExpiredActivity.this), mServiceLevel, getOfferCode(mServiceLevel), "paymentIntentExtraMontyly", getAccount().getAccountInfo(), new PaymentListener() {
                            @Override
                            public void oldPayment() {
                                mBillingFragment.purchaseItem(mMonthlySku, RenewExpiredActivity.this);
                                trackPurchase(mMonthlySku);
                            }
                            @Override
                            public void newPayment() { }
                        });
                        // If reading the user type throws ClassCastException, the empty string is
                        // kept and the click is still tracked.
                        String type = "";

                        try {
                            type = getAccount().getAccountInfo().getUserType();
                        }
                        catch (ClassCastException e){
                            LOGGER.errorWithThrowable(e, null);
                        }
                        Tracker.trackEventWithValue("campaign", "click_btn_upsell", type, 1);
                    }
                }
            }
        });

        mYearlyBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getAccount().getAccountInfo().shouldUseTierCarousel()){
                    startActivity(
                            AppUtils.createTierCarouselIntent
                                    (getAccount(),
                                            RenewExpiredActivity.this,
                                            mServiceLevel,
                                            getOfferCode(mServiceLevel))
                    );
                }else {
                    if (mBillingFragment != null) {
                        // The yearly path calls startPayment rather than checkAndStartPayment and
                        // passes no extra name. Its oldPayment callback buys and tracks the yearly
                        // SKU.
                        PaymentActivity.startPayment(new WeakReference<>(RenewExpiredActivity.this), mServiceLevel, getOfferCode(mServiceLevel), getAccount().getAccountInfo(), new PaymentListener() {
                            @Override
                            public void oldPayment() {
                                mBillingFragment.purchaseItem(mYearlySku, RenewExpiredActivity.this);
                                trackPurchase(mYearlySku);
                            }

                            @Override
                            public void newPayment() { }
                        });
                        String type = "";
                        try {
                            type = getAccount().getAccountInfo().getUserType();
                        }
                        catch (ClassCastException e){
                            LOGGER.errorWithThrowable(e, null);
                        }
                        Tracker.trackEventWithValue("campaign", "click_btn_upsell", type, 1);
                    }
                }
            }
        });

        mExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The explore target steps to another tier: PREMIUM goes to PRO, PLUS stays at the
                // PREMIUM default, and PRO or anything else goes to PLUS.
                ServiceLevel expTier = ServiceLevel.PREMIUM;
                if(mServiceLevel == ServiceLevel.PREMIUM){
                    expTier = ServiceLevel.PRO;
                } else if(mServiceLevel != ServiceLevel.PLUS) {
                    expTier = ServiceLevel.PLUS;
                }

                startActivity(TierCarouselActivity.createCarouselIntent(
                        getAccount(),
                        RenewExpiredActivity.this,
                        true, expTier, getOfferCode(mServiceLevel)));
                trackExplore();
            }
        });

        // Before the first layout, mRoot's height is usually 0, so this call sizes from the
        // display height.
        setupLayoutBasedOnScreenSize();
        mXButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the dismissed card kind from the tier: PRO, then PLUS, otherwise PREMIUM.
                MessageManager.getInstance().markCardDismissed(
                        mServiceLevel == ServiceLevel.PRO ? MessageType.CardKind.PRO_EXPIRED :
                                mServiceLevel == ServiceLevel.PLUS ? MessageType.CardKind.PLUS_EXPIRED : MessageType.CardKind.PREMIUM_EXPIRED,
                        getAccount());
                trackDismiss();
                Tracker.trackEventWithValue("campaign",
                        "close_upsell",
                        getAccount().getAccountInfo().getUserType(),
                        1);
                finish();
            }
        });

        // The flag is set on every creation, including recreation after a configuration change.
        setShownFlag(true);

        // The page view is tracked only on a fresh start, not when restoring saved state.
        if (savedInstanceState == null) {
            final String tag = mServiceLevel == ServiceLevel.PLUS ? "/churn/plus/expired" :
                    (mServiceLevel == ServiceLevel.PREMIUM ? "/churn/premium/expired" :
                            "/churn/pro/expired");

            Tracker.trackPageView(tag);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribes on each start; this pairs with the dispose in onStop.
        startObservingPrice();
    }

    protected void trackDismiss(){
        // Passing false selects the four-argument Tracker call.
        trackEvent("dismissed_upsell", false);
    }

    protected void trackExplore(){
        trackEvent(
                mServiceLevel == ServiceLevel.PLUS ? "clicked_plus" :
                        (
                                mServiceLevel == ServiceLevel.PREMIUM ? "clicked_premium" :
                                        "clicked_pro"
                        ), false);
    }

    private void startObservingPrice() {
        // This guard prevents a second live subscription if onStart runs without an intervening
        // onStop.
        if (mDisposable == null || mDisposable.isDisposed()) {
            // updates the buy buttons whenever prices arrive
            mDisposable = mBillingFragment.observePriceEvents()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Map<String, Price>>() {
                            @Override
                            public void accept(Map<String, Price> skuPriceMap) throws Exception {

                                // Both SKUs must be present and valid in the map. Otherwise the
                                // labels are left as they are and the method returns.
                                if(!Price.isValidMap(skuPriceMap, new String[]{mMonthlySku, mYearlySku}))
                                {
                                    // An empty map from this provider gets the generic monthly and
                                    // yearly labels before the warning and return.
                                    if(BillingUtil.isAmazon() && skuPriceMap != null && skuPriceMap.isEmpty())
                                    {
                                        LOGGER.debugWithThrowable( "configurePrices - skuPriceMap is empty and provider is Amazon; using hard-coded strings", null);

                                        // Views are touched only while the activity has not
                                        // exited.
                                        if(!isExited())
                                        {
                                            mMonthlyBuyButton.setText(getResources().getString(R.string.monthly));
                                            mYearlyBuyButton.setText(getResources().getString(R.string.yearly));
                                        }
                                        else
                                        {
                                            LOGGER.debugWithThrowable( "configurePrices - isExited() is true; skipping Amazon hard-coded strings setup", null);
                                        }
                                    }

                                    LOGGER.warnWithThrowable("configurePrices - isValidMap returned false; aborting", null);
                                    return;
                                }

                                // Views are left untouched once the activity has exited.
                                if(!isExited())
                                {
                                    Price monthlyPrice = skuPriceMap.get(mMonthlySku);
                                    Price yearlyPrice = skuPriceMap.get(mYearlySku);

                                    mMonthlyBuyButton.setText(monthlyPrice.getPriceString() +
                                            getResources().getString(R.string.suffix_per_month));
                                    mYearlyBuyButton.setText(yearlyPrice.getPriceString() +
                                            getResources().getString(R.string.suffix_per_year));

                                    // An empty savings string shows the best_value label;
                                    // otherwise the amount is formatted into save_money.
                                    String save = Price.getYearlySavings(monthlyPrice, yearlyPrice);
                                    String saveLabel = TextUtils.isEmpty(save) ?
                                            getResources().getString(R.string.best_value) :
                                            getResources().getString(R.string.save_money, save);
                                    mSaveThisMuch.setText(saveLabel);
                                }

                            }
                        },
                            io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                            io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                            io.reactivex.internal.functions.Functions.emptyConsumer());
        }
    }

    /**
     * True uses the three-argument Tracker.trackEvent, false the four-argument form with null
     * last. Purchase events pass true, while dismiss and explore pass false.
     */
    private void trackEvent(String action, boolean switchPositionOfOfferCodeAndCategory){
        if(switchPositionOfOfferCodeAndCategory) {
            Tracker.trackEvent(
                    getGACategory(),
                    action,
                    getOfferCode(mServiceLevel)
            );
        } else {
            Tracker.trackEvent(
                    getGACategory(),
                    action,
                    getOfferCode(mServiceLevel),
                    null
            );
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Disposing stops price callbacks after stop. Nulling the field makes the next onStart
        // subscribe again.
        if (mDisposable != null) {
            mDisposable.dispose();
        }

        mDisposable = null;

        // Only when the activity is really finishing is the churn-reduction card reset to
        // NOT_SHOWN, so a plain stop leaves it unchanged.
        if (isFinishing()) {
            MessageManager.getInstance().setState(MessageType.MessageKey.CHURN_REDUCTION, MessageType.CardState.NOT_SHOWN, false);
        }
    }

    protected void setupLayoutBasedOnScreenSize() {
        // The root's height is used if known, else the display height, both in dp. For example,
        // 400 dp is at most 440, so the hero frame gets height 0 and top margin 0. At 600 dp the
        // frame gets the dimension resources instead.
        int height = mRoot == null || mRoot.getHeight() <= 0
                ? ScreenUtils.pxToDp(ScreenUtils.getDisplayMetrics().heightPixels)
                : ScreenUtils.pxToDp(mRoot.getHeight());
        // This cast requires the hero frame's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mHeroImageFrame.getLayoutParams();

        if (height <= SMALL_SCREEN_LAYOUT_THRESHOLD_DP) {
            layoutParams.height = 0;
            layoutParams.setMargins(
                    layoutParams.leftMargin, 0,
                    layoutParams.rightMargin, layoutParams.bottomMargin);
        } else {
            layoutParams.height = getResources().getDimensionPixelOffset(
                    R.dimen.renew_activity_hero_image_height);
            layoutParams.setMargins(
                    layoutParams.leftMargin,
                    getResources().getDimensionPixelOffset(
                            R.dimen.renew_activity_hero_image_margin_top),
                    layoutParams.rightMargin, layoutParams.bottomMargin);
        }

        // The params were changed in place, so a new layout pass must be requested for them to
        // apply.
        mHeroImageFrame.requestLayout();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public String getGAName() {
        return "RenewExpiredActivity";
    }

    protected void trackPurchase(String sku){
        // Each of the six known SKUs maps to its own selection event. Any other SKU tracks no
        // event.
        if ("plus_1year".equals(sku)) {
            trackEvent("selected_plus_yr", true);
        } else if ("premium_1year".equals(sku)) {
            trackEvent("selected_premium_yr", true);
        } else if ("pro_one_1year".equals(sku)) {
            trackEvent("selected_pro_yr", true);
        } else if ("plus_1mon".equals(sku)) {
            trackEvent("selected_plus_mo", true);
        } else if ("premium_1mon".equals(sku)) {
            trackEvent("selected_premium_mo", true);
        } else if ("pro_one_1mon".equals(sku)) {
            trackEvent("selected_pro_mo", true);
        }

        // The offer code is saved for every SKU, whether or not an event was tracked.
        OfferCodes.saveOfferCode(getOfferCode(mServiceLevel));
    }

}
