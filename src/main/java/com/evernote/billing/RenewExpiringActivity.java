/*
 * Shows a full-screen prompt telling a Plus, Premium or Pro subscriber that their subscription is
 * about to expire, and lets them renew, browse the tiers or dismiss it. onCreate reads the service
 * level from the launch intent and the days left on the account, then uses them to pick the
 * colours, title and body text. It also obtains a billing fragment, finishing the screen if there
 * is none, and falls back to a yearly SKU of the tier when the account's SKU is unknown. A renew
 * tap either opens the tier carousel or waits for the first price event and then starts payment,
 * with mAlreadyClicked and mDisposable guarding against repeated taps. A preference flag records
 * that the screen was shown, and the hero image collapses on short screens.
 */
package com.evernote.billing;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.PreferenceHelper;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralsFormatterType;
import com.evernote.billing.prices.Price;
import com.evernote.client.AbstractAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageType;
import com.evernote.messages.promo.ChurnReductionProducer;
import com.evernote.payment.PaymentActivity;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.OfferCodes;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ViewUtils;
import com.obnevio.eldaren.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableDoOnLifecycle;

import java.lang.ref.WeakReference;
import java.util.Map;

import app.util.AppUtils;
import component.ComponentRegistry;
import logging.TaggedLogger;
import payment.PaymentListener;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import tiers.ServiceLevel;

public class RenewExpiringActivity extends BetterFragmentActivity {

    /**
     * Intent extra holding ServiceLevel.getValue(); onCreate falls back to PREMIUM when it is
     * absent.
     */
    public static final String EXTRA_SERVICE_LEVEL = "EXTRA_SERVICE_LEVEL";

    /**
     * Root heights in dp at or below this value collapse the hero image frame to zero height.
     */
    private static final int SMALL_SCREEN_LAYOUT_THRESHOLD_DP = 440;

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(RenewExpiredActivity.class);

    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected BillingFragmentInterface mBillingFragment;
    /**
     * Set when a renew tap starts waiting for prices. It is cleared when that wait starts payment
     * or is disposed, so taps in between are ignored.
     */
    protected boolean mAlreadyClicked;

    protected View mRoot;
    private TextView mTitle;
    private TextView mContent;
    private TextView mExplore;
    private TextView mRenewButton;
    private TextView mNotNowButton;
    private View mHeroImageFrame;
    protected ServiceLevel mServiceLevel;
    private PluralFormatter mPlurr;
    /**
     * The account's SKU, or a yearly SKU of mServiceLevel's tier when that is null or unknown. It
     * is passed to purchaseItem and chooses the renew tracking event.
     */
    protected String mCurrentSku;

    /**
     * Holds the single price-event subscription at any time; a renew tap replaces it and onStop
     * disposes it.
     */
    private Disposable mDisposable;

    /**
     * Nulling after dispose makes repeated calls harmless. The price consumers call this
     * themselves, so each subscription handles at most one price map.
     */
    @MainThread
    private void disposeDisposable() {
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    /**
     * Always returns false while the ExpiringPromoFlag test setting is enabled, so the screen can
     * appear again. Otherwise it reads the flag written by setAlreadyShownFlag, defaulting to
     * false.
     */
    public static boolean alreadyShown() {
        if (Pref.ABTestSettings.ExpiringPromoFlag.isEnabled()) {
            return false;
        }

        return PreferenceHelper.getBoolean2("RENEW_EXPIRING_ACTIVITY_SHOWN", false);
    }

    /**
     * Any level other than PLUS or PREMIUM, null included, maps to the pro category.
     */
    private String getGACategory() {
        if (mServiceLevel == ServiceLevel.PLUS) {
            return "upgrade_plus";
        } else if (mServiceLevel == ServiceLevel.PREMIUM) {
            return "upgrade_premium";
        }

        return "upgrade_pro";
    }

    /**
     * Returns null for a null or BASIC level, so callers must check the result. Otherwise the
     * intent carries the level value and the account.
     */
    public static Intent getLaunchIntent(ServiceLevel serviceLevel, AbstractAccount account) {
        if (serviceLevel != null && serviceLevel != ServiceLevel.BASIC) {
            Intent i = new Intent(Evernote.getAppContext(), RenewExpiringActivity.class)
                    .putExtra(EXTRA_SERVICE_LEVEL, serviceLevel.getValue());
            ServiceLocator.accountManager().putAccountInIntent(i, account);
            return i;
        }
        return null;
    }

    /**
     * Uses the same three-way split as getGACategory. The code feeds billing, both tracking calls
     * and the carousel, and is saved when renew is tapped.
     */
    public static String getOfferCode(ServiceLevel serviceLevel) {
        if (serviceLevel == ServiceLevel.PLUS) {
            return "ctxt_plusChurn_modal_expiring";
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            return "ctxt_premiumChurn_modal_expiring";
        }

        return "ctxt_proChurn_modal_expiring";
    }

    /**
     * Writes the same key that alreadyShown reads. apply() persists it asynchronously.
     */
    public static void setAlreadyShownFlag(boolean flag) {
        PreferenceHelper.getPackagePreferences(Evernote.getAppContext()).edit().putBoolean("RENEW_EXPIRING_ACTIVITY_SHOWN", flag).apply();
    }

    @Override
    public Dialog buildDialog(int id) {
        // Dialogs come from the billing fragment chosen in onCreate.
        return mBillingFragment.buildDialog(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mBillingFragment != null) {
            // Forwarded so the billing fragment receives the results of the purchase flows it
            // started.
            mBillingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Waits for the next layout pass so that mRoot reports its new height. It removes the
        // listener first so the resize runs once per configuration change.
        ViewUtils.attachGlobalLayoutListener(mRoot, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeGlobalLayoutListener(mRoot);
                setupLayoutBasedOnScreenSize();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPlurr = ComponentRegistry.INSTANCE.getComponent(this, PluralsFormatterType.class).pluralFormatter();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.renew_expiring);

        mRoot = findViewById(R.id.root);
        mHeroImageFrame = findViewById(R.id.hero_image_frame);
        mTitle = findViewById(R.id.title);
        mContent = findViewById(R.id.content);
        mExplore = findViewById(R.id.explore);
        mRenewButton = findViewById(R.id.renew);
        mNotNowButton = findViewById(R.id.not_now);

        Intent i = getIntent();

        // Any level that is neither PLUS nor PREMIUM takes the pro branches below.
        mServiceLevel = ServiceLevel.findByValue(i.getIntExtra(EXTRA_SERVICE_LEVEL, ServiceLevel.PREMIUM.getValue()));
        // A positive value gives a plural title, so 3 fills "N" with "3". Zero gives the "expires
        // today" text, and a negative value shows the expired text and logs a warning.
        int daysLeftOfSubscription = ChurnReductionProducer.daysLeftOfSubscription(getAccount());

        if (mServiceLevel == ServiceLevel.PLUS) {
            // Only the Plus tier recolours the background, hero frame and both buttons; the other
            // tiers keep the layout defaults.
            mRoot.setBackgroundResource(R.color.plus_tier_blue);
            mHeroImageFrame.setBackgroundResource(R.drawable.renew_expiring_top_section_plus);

            if (daysLeftOfSubscription > 0) {
                mTitle.setText(mPlurr.format(R.string.plural_plus_expire_in_n_days_title, "N", Integer.toString(daysLeftOfSubscription)));
            } else if (daysLeftOfSubscription == 0) {
                mTitle.setText(R.string.plus_expires_today);
            } else {
                mTitle.setText(R.string.your_plus_subscription_has_expired);
                LOGGER.warnWithThrowable("Expiring days value for plus subscription is negative. Show fallback", null);
            }

            mContent.setText(R.string.plus_expire_in_7_days_content);

            mRenewButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
            mRenewButton.setText(R.string.renew_expiring_renew_plus);

            mNotNowButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
        } else if (mServiceLevel == ServiceLevel.PREMIUM) {
            if (daysLeftOfSubscription > 0) {
                mTitle.setText(mPlurr.format(R.string.plural_premium_expire_in_n_days_title, "N", Integer.toString(daysLeftOfSubscription)));
            } else if (daysLeftOfSubscription == 0) {
                mTitle.setText(R.string.premium_expires_today);
            } else {
                mTitle.setText(R.string.your_premium_subscription_has_expired);
                LOGGER.warnWithThrowable("Expiring days value for premium subscription is negative. Show fallback", null);
            }

            mContent.setText(R.string.premium_expire_in_7_days_content);

            mRenewButton.setText(R.string.renew_expiring_renew_premium);
        } else {
            if (daysLeftOfSubscription > 0) {
                mTitle.setText(mPlurr.format(R.string.plural_pro_expire_in_n_days_title, "N", Integer.toString(daysLeftOfSubscription)));
            } else if (daysLeftOfSubscription == 0) {
                mTitle.setText(R.string.pro_expires_today);
            } else {
                mTitle.setText(R.string.your_pro_subscription_has_expired);
                LOGGER.warnWithThrowable("Expiring days value for professional subscription is negative. Show fallback", null);
            }

            mContent.setText(R.string.pro_expire_in_7_days_content);

            mRenewButton.setText(R.string.renew_expiring_renew_pro);
        }

        // check the payment integration
        mBillingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, getAccount(), getOfferCode(mServiceLevel));
        if (mBillingFragment == null) {
            finish();
            LOGGER.warnWithThrowable("No billing provider found! Finishing activity", null);
            return;
        }

        // Receiving the first price map only disposes this subscription. Errors go to RxJava's
        // missing-error handler via ON_ERROR_MISSING.
        mDisposable = mBillingFragment.observePriceEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, Price>>() {
                    @Override
                    public void accept(Map<String, Price> prices) throws Exception {
                        disposeDisposable();
                    }
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());

        mCurrentSku = getAccount().getAccountInfo().getCurrentSku();

        // For example, a PLUS account with a null SKU gets "plus_1year". Any fallback is logged as
        // an error.
        if (mCurrentSku == null || !AppUtils.isKnownSku(mCurrentSku)) {
            if (mServiceLevel == ServiceLevel.PLUS) {
                mCurrentSku = "plus_1year";
            } else if (mServiceLevel == ServiceLevel.PREMIUM) {
                mCurrentSku = "premium_1year";
            } else {
                mCurrentSku = "pro_one_1year";
            }

            LOGGER.errorWithThrowable("Current sku is null! This shouldn't happen.", null);
        }

        mRenewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Old-interval accounts go straight to the tier carousel. This path does not check
                // or set mAlreadyClicked.
                boolean isOldInterval = getAccount().getAccountInfo().isOldInterval();

                if (isOldInterval) {
                    startActivity(AppUtils.createTierCarouselIntent(getAccount(),
                            RenewExpiringActivity.this,
                            mServiceLevel,
                            getOfferCode(mServiceLevel)));
                } else if (mBillingFragment != null && !mAlreadyClicked) {
                    // Blocks further taps, saves the offer code and drops the startup subscription
                    // before subscribing again.
                    mAlreadyClicked = true;
                    OfferCodes.saveOfferCode(getOfferCode(mServiceLevel));
                    disposeDisposable();

                    Observable<Map<String, Price>> mapObservable = mBillingFragment.observePriceEvents()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                    // Runs when the subscription is disposed, whether by the consumer below or by
                    // onStop. This re-enables the button if the user leaves while prices are still
                    // loading.
                    Action onDispose = new Action() {
                        @Override
                        public void run() throws Exception {
                            mAlreadyClicked = false;
                        }
                    };

                    // allow another click once the pending price subscription is disposed
                    mDisposable = RxJavaPlugins.onAssembly(new ObservableDoOnLifecycle<>(mapObservable, Functions.emptyConsumer(), onDispose))
                            .subscribe(new Consumer<Map<String, Price>>() {
                                @Override
                                public void accept(Map<String, Price> prices) throws Exception {
                                    // On the first price map, payment starts with only a weak
                                    // reference to the activity. oldPayment falls back to the
                                    // billing fragment buying mCurrentSku, and newPayment does
                                    // nothing here.
                                    WeakReference weakThis = new WeakReference<>(RenewExpiringActivity.this);

                                    PaymentActivity.startPayment(
                                            weakThis,
                                            mServiceLevel,
                                            getOfferCode(mServiceLevel),
                                            getAccount().getAccountInfo(), new PaymentListener() {
                                                @Override
                                                public void oldPayment() {
                                                    mBillingFragment.purchaseItem(mCurrentSku, RenewExpiringActivity.this);
                                                }

                                                @Override
                                                public void newPayment() {

                                                }
                                            });

                                    // Disposing also fires onDispose, so the flag is cleared twice
                                    // and later price maps are never received.
                                    mAlreadyClicked = false;
                                    disposeDisposable();
                                }
                            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
                    // Tracked when the tap starts waiting for prices, not when payment finishes.
                    trackRenew();
                }
            }
        });

        mExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackFullFeatureSetLink();
                startActivity(TierCarouselActivity.createCarouselIntent(getAccount(),
                        RenewExpiringActivity.this,
                        true,
                        mServiceLevel,
                        getOfferCode(mServiceLevel)));
            }
        });

        // At this point mRoot has not been laid out, so its height is 0 and the display height is
        // used instead.
        setupLayoutBasedOnScreenSize();

        mNotNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the message card for this tier before closing, using the same
                // PLUS/PREMIUM/other split as elsewhere.
                MessageManager.getInstance().dismissCard(mServiceLevel == ServiceLevel.PLUS
                        ? MessageType.CardKind.PLUS_ABOUT_TO_EXPIRE
                        : mServiceLevel == ServiceLevel.PREMIUM ? MessageType.CardKind.PREMIUM_ABOUT_TO_EXPIRE : MessageType.CardKind.PRO_ABOUT_TO_EXPIRE, getAccount());

                finish();

                trackNotNow();
            }
        });

        // Set on every creation, including recreation after the activity is restored.
        setAlreadyShownFlag(true);

        // The page view is counted only on a fresh launch, not when restoring saved state.
        if (savedInstanceState == null) {
            Tracker.trackPageView(mServiceLevel == ServiceLevel.PLUS
                    ? "/churn/plus/expiring"
                    : mServiceLevel == ServiceLevel.PREMIUM ? "/churn/premium/expiring" : "/churn/pro/expiring");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // When the screen is closing, the churn-reduction message is reset to NOT_SHOWN. Every
        // stop disposes any pending price wait, which through onDispose also clears
        // mAlreadyClicked.
        if (isFinishing()) {
            MessageManager.getInstance().updateMessageState(MessageType.MessageKey.CHURN_REDUCTION, MessageType.MessageState.NOT_SHOWN, false);
        }

        disposeDisposable();
    }

    /**
     * Prefers mRoot's measured height and falls back to the full display height. For example, 400
     * dp (≤ 440) sets the frame's height and top margin to 0, while 600 dp restores both from
     * dimension resources. The left, right and bottom margins are kept.
     */
    protected void setupLayoutBasedOnScreenSize() {
        int dp;

        if (mRoot != null && mRoot.getHeight() > 0) {
            dp = ScreenUtils.pxToDp(mRoot.getHeight());
        } else {
            DisplayMetrics dm = ScreenUtils.getDisplayMetrics();
            int height = dm.heightPixels;

            dp = ScreenUtils.pxToDp(height);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHeroImageFrame.getLayoutParams();

        if (dp <= SMALL_SCREEN_LAYOUT_THRESHOLD_DP) {
            layoutParams.height = 0;
            layoutParams.setMargins(layoutParams.leftMargin,
                    0,
                    layoutParams.rightMargin,
                    layoutParams.bottomMargin);
        } else {
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_height);
            layoutParams.setMargins(layoutParams.leftMargin,
                    getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_margin_top),
                    layoutParams.rightMargin,
                    layoutParams.bottomMargin);
        }

        // The LayoutParams were changed in place, so a layout request is needed for the change to
        // show.
        mHeroImageFrame.requestLayout();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public String getGAName() {
        return "RenewExpiringActivity";
    }

    protected void trackFullFeatureSetLink() {
        trackEvent(mServiceLevel == ServiceLevel.PLUS ? "clicked_plus" : mServiceLevel == ServiceLevel.PREMIUM ? "clicked_premium" : "clicked_pro", false);
    }

    protected void trackNotNow() {
        trackEvent("dismissed_upsell", false);
    }

    /**
     * Maps the six yearly and monthly SKUs to events; any other SKU sends nothing.
     */
    protected void trackRenew() {
        if ("plus_1year".equals(mCurrentSku)) {
            trackEvent("selected_plus_yr", true);
        } else if ("premium_1year".equals(mCurrentSku)) {
            trackEvent("selected_premium_yr", true);
        } else if ("pro_one_1year".equals(mCurrentSku)) {
            trackEvent("selected_pro_yr", true);
        } else if ("plus_1mon".equals(mCurrentSku)) {
            trackEvent("selected_plus_mo", true);
        } else if ("premium_1mon".equals(mCurrentSku)) {
            trackEvent("selected_premium_mo", true);
        } else if ("pro_one_1mon".equals(mCurrentSku)) {
            trackEvent("selected_pro_mo", true);
        }
    }

    /**
     * With forSetup the plain trackEvent is used; otherwise trackEventWithValue gets a null value.
     * Both calls use the tier category and the offer code as the label.
     */
    private void trackEvent(String eventName, boolean forSetup) {
        if (forSetup) {
            Tracker.trackEvent(getGACategory(), eventName, getOfferCode(mServiceLevel));
        } else {
            Tracker.trackEventWithValue(getGACategory(), eventName, getOfferCode(mServiceLevel), null);
        }
    }
}
