/*
 * Builds carousel intents that carry the account, tier and offer extras. On create, it wires a
 * tier bar and a pager with one purchasing page per UserTier constant. Pages and tiers are linked
 * through UserTier: a page index is the tier's getValue() minus 1, and pageLevel maps an index
 * back to a ServiceLevel by enum name. Jumps made in code, from the intent's tier or the bar, go
 * through jumpTo, which moves the pager, redraws the bar and tells the page listeners. Swipes
 * reach onPageSelected instead. Prices are fetched once per screen and shared by the pages.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.billing.prices.Price;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.ui.tiers.TierPurchasingFragment;
import com.evernote.ui.widget.PricingTierView;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import logging.TaggedLogger;
import tiers.ServiceLevel;
import userstore.DialogStyle;
import userstore.FleTiming;
import userstore.UpsellType;

/**
 * The upgrade screen: the tier bar (Basic, Plus, Premium, Pro) above a pager with one
 * {@link TierPurchasingFragment} per tier. Extras: "EXTRA_SERVICE_LEVEL" (the tier shown first),
 * "EXTRA_COMMERCE_OFFER_CODE", "EXTRA_HIGHLIGHTED_FEATURE", "EXTRA_UPGRADE" (the carousel offers an
 * upgrade), "EXTRA_FROM_CHOICE_SCREEN" and "EXTRA_OFFER_SOURCE". Prices come from the account's
 * billing.
 */
public class TierCarouselActivity extends EvernoteFragmentActivity {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(TierCarouselActivity.class);

    /**
     * buildIntent writes the upgrade, offer code and service level keys, the static helpers below
     * write the rest, and the service level is stored as its int value.
     */
    public static final String EXTRA_SERVICE_LEVEL = "EXTRA_SERVICE_LEVEL";
    public static final String EXTRA_COMMERCE_OFFER_CODE = "EXTRA_COMMERCE_OFFER_CODE";
    public static final String EXTRA_HIGHLIGHTED_FEATURE = "EXTRA_HIGHLIGHTED_FEATURE";
    public static final String EXTRA_UPGRADE = "EXTRA_UPGRADE";
    public static final String EXTRA_FROM_CHOICE_SCREEN = "EXTRA_FROM_CHOICE_SCREEN";
    public static final String EXTRA_OFFER_SOURCE = "EXTRA_OFFER_SOURCE";

    /** Screens at most this wide (px) show the compact pages, without tier title and description. */
    public static final int carouselMaxWidth = 480;

    /** Told when the pager jumps to a page; pageChanged is false when it was already there. */
    public interface PageJumpListener {
        void onPageJump(boolean pageChanged);
    }

    /** The same screen under a translucent theme, started over another screen. */
    public static class TierCarouselOpaqueActivity extends TierCarouselActivity {
    }

    protected ViewPager viewPager;
    protected TierPagerAdapter pagerAdapter;
    protected PricingTierView landingTierCarousel;
    /** True once the user picked a tier in the tier bar. */
    protected boolean inSelection;
    /**
     * Listeners are only ever added in this class; jumpTo walks a copy, so one listener may add
     * another during notification.
     */
    private final List<PageJumpListener> pageListeners = new ArrayList<>();
    /**
     * Null until onCreate runs, so observePrices returns null before then.
     */
    private Observable<Map<String, Price>> prices;

    public static Intent createCarouselIntent(AbstractAccount account, Context context, boolean upgrade,
                                              @Nullable ServiceLevel serviceLevel, @Nullable String offerCode) {
        return buildIntent(TierCarouselActivity.class, account, context, upgrade, serviceLevel, offerCode);
    }

    public static Intent createOpaqueCarouselIntent(AbstractAccount account, Context context, boolean upgrade,
                                                    @Nullable ServiceLevel serviceLevel, @Nullable String offerCode) {
        return buildIntent(TierCarouselOpaqueActivity.class, account, context, upgrade, serviceLevel, offerCode);
    }

    /** The carousel a tier upsell dialog leads to, for the current account, at Premium. */
    public static Intent buildTierIntent(Context context, FleTiming timing, DialogStyle style, UpsellType type,
                                         String offerCode) {
        // Always the opaque variant at Premium, with upgrade on, for the account that the account
        // manager returns at call time.
        return createOpaqueCarouselIntent(ServiceLocator.accountManager().getAccount(), context, true,
                ServiceLevel.PREMIUM, offerCode);
    }

    /** The dialog style this carousel shows for the offer; the given one, else the full-screen one. */
    public static DialogStyle resolveVariation(AppAccountInfo accountInfo, @Nullable DialogStyle style,
                                               String offerCode) {
        // Example: a null style gives FULLSCREEN1BUTTON_DISMISS; any non-null style is returned as
        // it is.
        return style != null ? style : DialogStyle.FULLSCREEN1BUTTON_DISMISS;
    }

    public static void markFromChoiceScreen(Intent intent) {
        intent.putExtra(EXTRA_FROM_CHOICE_SCREEN, true);
    }

    public static void addHighlightedFeatureToIntent(Intent intent, String feature) {
        intent.putExtra(EXTRA_HIGHLIGHTED_FEATURE, feature);
    }

    public static void addOfferSource(Intent intent, String source) {
        intent.putExtra(EXTRA_OFFER_SOURCE, source);
    }

    private static Intent buildIntent(Class<? extends TierCarouselActivity> cls, AbstractAccount account,
                                      Context context, boolean upgrade, @Nullable ServiceLevel serviceLevel,
                                      @Nullable String offerCode) {
        // EXTRA_UPGRADE and the offer code are always put, the offer code even when null.
        Intent intent = new Intent(context, cls)
                .putExtra(EXTRA_UPGRADE, upgrade)
                .putExtra(EXTRA_COMMERCE_OFFER_CODE, offerCode);
        // With no level the extra is left out, and onCreate then opens at Premium.
        if (serviceLevel != null) {
            intent.putExtra(EXTRA_SERVICE_LEVEL, serviceLevel.getValue());
        }
        // Returns the intent after the account manager has added the account to it.
        return ServiceLocator.accountManager().putAccountInIntent(intent, account);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tier_carousel_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        Intent intent = getIntent();
        // A missing extra defaults to Premium's value; an int that findByValue does not know gives
        // null, which is handled when the first page is shown.
        ServiceLevel level = ServiceLevel.findByValue(intent.getIntExtra(EXTRA_SERVICE_LEVEL,
                ServiceLevel.PREMIUM.getValue()));
        // cache() makes every subscriber share one fetch, and later subscribers replay its result
        // instead of fetching again.
        prices = getAccount().getBillingUtil().fetchGooglePlaySkuPrices().toObservable().cache();

        landingTierCarousel = findViewById(R.id.tier_carousel);
        landingTierCarousel.setAccountInfo(getAccount().getAccountInfo());
        landingTierCarousel.setOnPricingTierViewClickListener(new TierSelectionListener(this));

        viewPager = findViewById(R.id.tier_pager);
        // Every page gets the same highlighted feature and offer code from the intent.
        pagerAdapter = new TierPagerAdapter(this,
                intent.getStringExtra(EXTRA_HIGHLIGHTED_FEATURE), intent.getStringExtra(EXTRA_COMMERCE_OFFER_CODE));
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe changes the page without jumpTo, so the bar is redrawn here as well.
                landingTierCarousel.drawTiers(pageLevel(position));
                // Queued on mHandler with the newly selected position.
                mHandler.post(new TierPurchaseRunnable(TierCarouselActivity.this, position));
            }
        });
        // Falls back to Premium when the intent's level could not be resolved.
        showSingleTierFragment(level != null ? level : ServiceLevel.PREMIUM);
    }

    public boolean isInSelection() {
        return inSelection;
    }

    public void addPageListener(PageJumpListener listener) {
        pageListeners.add(listener);
    }

    /** The account's prices by SKU, fetched once for this screen. */
    public Observable<Map<String, Price>> observePrices() {
        return prices;
    }

    /** Turns the pager to the page of this tier. */
    public void showSingleTierFragment(ServiceLevel serviceLevel) {
        int page = 0;
        // Tiers are matched to the service level by enum name; with no match the page stays 0.
        // Example: a tier whose getValue() is 3 maps to page 2.
        for (UserTier tier : UserTier.values()) {
            if (tier.name().equals(serviceLevel.name())) {
                page = tier.getValue() - 1;
            }
        }
        jumpTo(page);
    }

    /** A tier picked in the tier bar: the pager turns to its page. */
    void animateToServiceLevel(UserTier tier) {
        // Set before the jump, and nothing in this class clears it, so it stays true for the rest
        // of the screen's life.
        inSelection = true;
        jumpTo(tier.getValue() - 1);
    }

    private void jumpTo(int page) {
        // Worked out before setCurrentItem, because afterwards the current item already equals
        // page.
        boolean changed = viewPager.getCurrentItem() != page;
        viewPager.setCurrentItem(page, true);
        // Drawn here too, because the pager fires no onPageSelected when the page is already
        // current.
        landingTierCarousel.drawTiers(pageLevel(page));
        for (PageJumpListener listener : new ArrayList<>(pageListeners)) {
            listener.onPageJump(changed);
        }
    }

    /**
     * position must lie within UserTier's range, and the tier's name must also be a ServiceLevel
     * name, or valueOf throws IllegalArgumentException.
     */
    static ServiceLevel pageLevel(int position) {
        return ServiceLevel.valueOf(UserTier.values()[position].name());
    }

    /** One purchasing page per {@link UserTier}; keeps the pages it made so they can be found. */
    static class TierPagerAdapter extends FragmentPagerAdapter {
        /**
         * The pages that currently exist, by position: instantiateItem fills the map and
         * destroyItem empties it, so getFragment sees only live pages.
         */
        private final SparseArray<Fragment> fragments = new SparseArray<>();
        private final EvernoteFragmentActivity activity;
        private final String highlightedFeature;
        private final String offerCode;

        TierPagerAdapter(EvernoteFragmentActivity activity, String highlightedFeature, String offerCode) {
            // Only the page on screen is resumed; the other pages stay in a lower lifecycle state.
            super(activity.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.activity = activity;
            this.highlightedFeature = highlightedFeature;
            this.offerCode = offerCode;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Called only when the fragment manager holds no fragment for this position. Pages
            // restored after recreation skip this method, which is why pages are recorded in
            // instantiateItem.
            return TierPurchasingFragment.newInstance(activity.getAccount(), pageLevel(position), highlightedFeature, offerCode);
        }

        @Override
        public int getCount() {
            // One page per UserTier constant, in declaration order.
            return UserTier.values().length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Records the fragment whether it is new or restored by the fragment manager.
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removed before super runs, so no lookup returns a page that is being torn down.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Nullable
        Fragment getFragment(int position) {
            // Null for a position whose page has not been made or has been destroyed.
            return fragments.get(position);
        }
    }
}
