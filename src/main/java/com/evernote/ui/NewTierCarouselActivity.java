/*
 * Builds the intents that open the upgrade carousel, then sets up the carousel screen from their
 * extras and keeps payment info for its pages. The static builders layer on each other: every
 * variant starts from buildOpaqueIntent and adds its own extras, and onCreate reads those extras
 * back with defaults. In onCreate, the tier bar and the pager stay in step: picking in the bar
 * turns the pager, and every page change redraws the bar and posts a runnable for that page.
 * Payment info is cached in one field and pushed to registered listeners whenever it is set. A
 * separate static call sends a DELETE request to give back a lottery incentive.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.RangedViewPager;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.ui.new_tier.PaymentInfoModel;
import com.evernote.ui.tiers.PaymentInfoNotifier;
import com.evernote.ui.tiers.TierPurchasingFragment;
import com.evernote.ui.widget.NewPricingTierView;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

import network.HttpClient;
import request.HttpRequest;
import tiers.ServiceLevel;
import userstore.DialogStyle;
import userstore.FleTiming;
import userstore.UpsellType;

/**
 * The new upgrade screen: the tier bar above a pager with one {@link TierPurchasingFragment} per
 * {@link UserTier}, and the super VIP panel. Besides the extras of {@link TierCarouselActivity} it
 * reads the promo code, the activity code, whether the incentive is revokable, and the super VIP
 * extras. Pages told of the payment info register with {@link #addTierDataListener}.
 */
public class NewTierCarouselActivity extends EvernoteFragmentActivity {

    public static final String EXTRA_PROMO_CODE = "EXTRA_PROMO_CODE";
    public static final String EXTRA_ACTIVITY_CODE = "EXTRA_ACTIVITY_CODE";
    public static final String EXTRA_INCENTIVE_REVOKABLE = "EXTRA_INCENTIVE_REVOKABLE";
    public static final String EXTRA_SUPER_PAYWALL = "EXTRA_SUPER_PAYWALL";
    public static final String EXTRA_SVIP_PROMO_CODE = "EXTRA_SVIP_PROMO_CODE";
    public static final String EXTRA_DISPLAY_SVIP = "EXTRA_DISPLAY_SVIP";
    public static final String EXTRA_LANDING = "EXTRA_LANDING";

    /** The same screen under a translucent theme, started over another screen. */
    public static class TierCarouselOpaqueActivity extends NewTierCarouselActivity {
    }

    RangedViewPager viewPager;
    TierCarouselActivity.TierPagerAdapter pagerAdapter;
    NewPricingTierView landingTierCarousel;
    View superVipSelectionLayout;
    /**
     * Set from EXTRA_DISPLAY_SVIP in onCreate; when true, the super VIP panel and its views are
     * shown.
     */
    boolean masterDetailShown;
    /**
     * True from requestTierData until setPaymentInfo runs, so it stays true while no payment info
     * has been set.
     */
    boolean tierRequestInFlight;
    boolean superVipRequestInFlight;
    /**
     * Comes from EXTRA_LANDING; when true the tier bar skips its start animation and tier picks
     * turn the pager without smooth scrolling.
     */
    boolean animationsDisabled;
    String commerceOfferCode;
    String svipPromoCode;
    private String activityCode;
    private boolean incentiveRevokable;
    private PaymentInfoModel paymentInfo;
    /**
     * Holds the pages' listeners; every call to setPaymentInfo is forwarded to them.
     */
    private final PaymentInfoNotifier tierDataNotifier = new PaymentInfoNotifier();

    public static Intent buildOpaqueIntent(AbstractAccount account, Context context, boolean upgrade,
                                           @Nullable ServiceLevel serviceLevel, @Nullable String offerCode) {
        // The intent targets the TierCarouselOpaqueActivity subclass. A null offer code is still
        // stored, so the extra is present but null.
        Intent intent = new Intent(context, TierCarouselOpaqueActivity.class)
                .putExtra(TierCarouselActivity.EXTRA_UPGRADE, upgrade)
                .putExtra(TierCarouselActivity.EXTRA_COMMERCE_OFFER_CODE, offerCode);
        if (serviceLevel != null) {
            // Stored as the level's int value; onCreate maps it back with findByValue and falls
            // back to PREMIUM's value when the extra is missing.
            intent.putExtra(TierCarouselActivity.EXTRA_SERVICE_LEVEL, serviceLevel.getValue());
        }
        return ServiceLocator.accountManager().putAccountInIntent(intent, account);
    }

    /** The carousel opened from a landing page: it starts with animations off. */
    public static Intent buildOpaqueLandingIntent(AbstractAccount account, Context context, boolean upgrade,
                                                  @Nullable ServiceLevel serviceLevel, @Nullable String offerCode) {
        return buildOpaqueIntent(account, context, upgrade, serviceLevel, offerCode).putExtra(EXTRA_LANDING, true);
    }

    public static Intent buildOpaqueIntentWithCodes(AbstractAccount account, Context context, boolean upgrade,
                                                    @Nullable ServiceLevel serviceLevel, @Nullable String offerCode,
                                                    @Nullable String promoCode, @Nullable String activityCode) {
        return buildOpaqueIntent(account, context, upgrade, serviceLevel, offerCode)
                .putExtra(EXTRA_PROMO_CODE, promoCode)
                .putExtra(EXTRA_ACTIVITY_CODE, activityCode);
    }

    public static Intent buildOpaqueSvipIntentWithPromo(AbstractAccount account, Context context, boolean upgrade,
                                                        @Nullable ServiceLevel serviceLevel, @Nullable String offerCode,
                                                        @Nullable String promoCode, @Nullable String activityCode,
                                                        boolean revokable, boolean superPaywall,
                                                        @Nullable String superPromoCode) {
        // Builds on buildOpaqueIntentWithCodes, so this intent carries the promo and activity
        // codes as well as the super VIP extras.
        return buildOpaqueIntentWithCodes(account, context, upgrade, serviceLevel, offerCode, promoCode, activityCode)
                .putExtra(EXTRA_INCENTIVE_REVOKABLE, revokable)
                .putExtra(EXTRA_SUPER_PAYWALL, superPaywall)
                .putExtra(EXTRA_SVIP_PROMO_CODE, superPromoCode);
    }

    /** The carousel that opens on the super VIP panel. */
    public static Intent buildOpaqueSvipDisplayIntent(AbstractAccount account, Context context, boolean upgrade,
                                                      @Nullable ServiceLevel serviceLevel, @Nullable String offerCode,
                                                      boolean superPaywall, @Nullable String superPromoCode) {
        // Unlike the promo variant, this one carries no promo or activity code and sets
        // EXTRA_DISPLAY_SVIP so onCreate opens the super VIP panel.
        return buildOpaqueIntent(account, context, upgrade, serviceLevel, offerCode)
                .putExtra(EXTRA_SUPER_PAYWALL, superPaywall)
                .putExtra(EXTRA_SVIP_PROMO_CODE, superPromoCode)
                .putExtra(EXTRA_DISPLAY_SVIP, true);
    }

    /** The carousel a tier upsell dialog leads to, for the current account, at Premium. */
    public static Intent buildTierCarouselIntent(Context context, FleTiming timing, DialogStyle style, UpsellType type,
                                                 String offerCode) {
        // Always an upgrade to PREMIUM for the account the account manager currently returns.
        return buildOpaqueIntent(ServiceLocator.accountManager().getAccount(), context, true,
                ServiceLevel.PREMIUM, offerCode);
    }

    public static void addHighlightedFeatureToIntent(Intent intent, String feature) {
        intent.putExtra(TierCarouselActivity.EXTRA_HIGHLIGHTED_FEATURE, feature);
    }

    /** Gives back the lottery incentive of this activity code when the purchase is left and it is revokable. */
    public static void deleteLotteryIncentives(boolean revokable, @Nullable String activityCode) {
        // TextUtils.isEmpty covers both null and "", so a request is sent only for a revokable
        // incentive with a non-empty activity code.
        if (!revokable || TextUtils.isEmpty(activityCode)) {
            return;
        }
        AbstractAccount account = ServiceLocator.accountManager().getAccount();
        String authToken = null;
        try {
            // If getting the session or token throws, the stack trace is printed and authToken
            // stays null.
            authToken = EvernoteService.getSession(account).getAuthenticationToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest request = HttpClient.getInstance().newRequest();
        request.addHeader("auth", authToken);
        // The activity code goes straight into the path: with code "A1" the URL ends in
        // "/third/marketing/lottery/v1/promotion/A1/incentive".
        request.url(account.getAccountInfo().getServiceUrl() + "/third/marketing/lottery/v1/promotion/" + activityCode + "/incentive");
        request.method("DELETE");
        // The callback ignores the response body and only returns Kotlin's Unit.
        request.enqueue(body -> kotlin.Unit.INSTANCE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_tier_carousel_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        Intent intent = getIntent();
        commerceOfferCode = intent.getStringExtra(TierCarouselActivity.EXTRA_COMMERCE_OFFER_CODE);
        activityCode = intent.getStringExtra(EXTRA_ACTIVITY_CODE);
        incentiveRevokable = intent.getBooleanExtra(EXTRA_INCENTIVE_REVOKABLE, false);
        svipPromoCode = intent.getStringExtra(EXTRA_SVIP_PROMO_CODE);
        animationsDisabled = intent.getBooleanExtra(EXTRA_LANDING, false);
        // A missing EXTRA_SERVICE_LEVEL defaults to PREMIUM's value.
        ServiceLevel level = ServiceLevel.findByValue(intent.getIntExtra(TierCarouselActivity.EXTRA_SERVICE_LEVEL,
                ServiceLevel.PREMIUM.getValue()));

        landingTierCarousel = findViewById(R.id.tier_carousel);
        landingTierCarousel.setAccountInfo(getAccount().getAccountInfo());
        landingTierCarousel.setOnPricingTierViewClickListener(new NewTierCarouselTierSelector(this));
        landingTierCarousel.setOnClickListener(new TierClickListener(this));
        findViewById(R.id.close).setOnClickListener(new NewTierCarouselCloseListener(this));

        superVipSelectionLayout = findViewById(R.id.super_vip_selection_layout);
        // The dismiss and purchase buttons of the super VIP panel get their own listeners, each
        // given this activity.
        findViewById(R.id.super_vip_dismiss).setOnClickListener(new TierCarouselDismissClickListener(this));
        findViewById(R.id.tv_purchase_super_vip).setOnClickListener(new SuperVipPurchaseClickListener(this));

        viewPager = findViewById(R.id.tier_pager);
        pagerAdapter = new TierCarouselActivity.TierPagerAdapter(this,
                intent.getStringExtra(TierCarouselActivity.EXTRA_HIGHLIGHTED_FEATURE), commerceOfferCode);
        viewPager.setAdapter(pagerAdapter);
        // The tier bar follows the pager on every page change, whether the change comes from a
        // swipe or from setCurrentItem.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                landingTierCarousel.drawTiers(TierCarouselActivity.pageLevel(position));
                // The page's runnable is posted to the handler to run later instead of being run
                // inside the page change callback.
                mHandler.post(new ShowTierFragmentRunnable(NewTierCarouselActivity.this, position));
            }
        });
        UserTier tier = UserTier.PREMIUM;
        // Tiers are matched to the service level by enum name. If level is null or no UserTier has
        // the same name, PREMIUM is kept.
        for (UserTier t : UserTier.values()) {
            if (level != null && t.name().equals(level.name())) {
                tier = t;
            }
        }
        // Page indexes are tier value minus one: a tier of value 2 opens page 1. Passing false
        // jumps there without scrolling.
        viewPager.setCurrentItem(tier.getValue() - 1, false);
        // Drawn here as well, so the bar shows the starting tier before any page change has been
        // reported.
        landingTierCarousel.drawTiers(TierCarouselActivity.pageLevel(tier.getValue() - 1));
        if (!animationsDisabled) {
            landingTierCarousel.startAnimations(0L);
        }
        // Only this extra decides whether the panel shows; the views below are made visible and
        // nothing in onCreate hides them again.
        masterDetailShown = intent.getBooleanExtra(EXTRA_DISPLAY_SVIP, false);
        if (masterDetailShown) {
            superVipSelectionLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.bg_divider).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_purchase_super_vip).setVisibility(View.VISIBLE);
            findViewById(R.id.svip_tv_promotion).setVisibility(View.VISIBLE);
        }
        // Runs last, once the pager and its pages' adapter exist, so cached payment info can reach
        // listeners.
        requestTierData();
    }

    /** A tier picked in the tier bar: the tier bar draws it and the pager turns to its page. */
    void selectTierWithAnimation(UserTier tier) {
        // The pager's page listener redraws the bar too once the page changes; drawing here first
        // updates the bar right away.
        landingTierCarousel.drawTiers(TierCarouselActivity.pageLevel(tier.getValue() - 1));
        // Smooth scrolling follows animationsDisabled, so carousels opened from a landing page
        // jump instead.
        viewPager.setCurrentItem(tier.getValue() - 1, !animationsDisabled);
    }

    /**
     * Asks again for the payment info of the pages. The info is given by {@link #setPaymentInfo};
     * the pages get it through their listeners.
     */
    void requestTierData() {
        // With no cached info, the flag stays true until setPaymentInfo is called. With cached
        // info, the call below replays it at once and clears the flag again.
        tierRequestInFlight = true;
        if (paymentInfo != null) {
            setPaymentInfo(paymentInfo);
        }
    }

    void setPaymentInfo(PaymentInfoModel info) {
        // The flag is cleared and the info is cached before listeners are notified, so a listener
        // that calls getPaymentInfo already sees the new value.
        tierRequestInFlight = false;
        paymentInfo = info;
        tierDataNotifier.notifyListeners(info);
    }

    @Nullable
    public PaymentInfoModel getPaymentInfo() {
        // Null until setPaymentInfo has been called at least once.
        return paymentInfo;
    }

    public void addTierDataListener(PaymentInfoNotifier.PaymentInfoListener listener) {
        tierDataNotifier.addListener(listener);
    }

    public void removeTierDataListener(PaymentInfoNotifier.PaymentInfoListener listener) {
        tierDataNotifier.removeListener(listener);
    }

    public boolean isIncentiveRevokable() {
        return incentiveRevokable;
    }

    public String getCommerceActivityCode() {
        // Callers get "" instead of null when no EXTRA_ACTIVITY_CODE was given.
        return activityCode == null ? "" : activityCode;
    }
}
