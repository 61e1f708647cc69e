/*
 * Hosts the tiered checkout screen. The static start method packs the offer, pricing and flags
 * into an Intent, and onCreate unpacks them into fields, normalises the offer code and builds a
 * tabbed ViewPager2 whose header colour and tab title follow the service level.
 * createPaymentFragment turns those same fields into arguments for a NewPaymentFragment, so it
 * depends on onCreate having run first. The sync engine is on while the screen is started or
 * resumed and off on pause. onResume and onActivityResult ask the account's PaymentManager to
 * settle or recheck an open purchase, and the back press removes lottery incentives tied to the
 * activity code.
 */
package com.evernote.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.evernote.engine.gnome.SyncEngine;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.new_tier.ServiceLevelSkuData;
import com.evernote.ui.new_tier.TierData;
import com.evernote.util.ColorUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.obnevio.eldaren.R;
import com.obnevio.wxapi.PayResultHandler;

import java.lang.ref.WeakReference;

import tiers.ServiceLevel;

public class NewPaymentActivity extends EvernoteFragmentActivity {
    public static final int DEFAULT_VALUE;
    /**
     * Read from the launching Intent in onCreate and passed, with revokeIncentive, to
     * NewTierCarouselActivity.deleteLotteryIncentives when the user backs out.
     */
    protected String activityCode;
    protected boolean revokeIncentive;
    private TierPaymentAdapter adapter;
    private ServiceLevel serviceLevel;
    /**
     * Holds the normalised offer code rather than the raw extra; see the suffix handling in
     * onCreate.
     */
    private String paymentOfferCode;
    private String paymentMethod;
    private ServiceLevelSkuData paymentData;
    private TierData tierData;
    private View titleBackground;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * start the activity
     *
     * @param activityWeakReference weak reference to the launching activity
     * @param sl                    service Level
     * @param paymentOfferCode      the current offer type
     * @param paymentMethod         the current payment method
     * @param skuData               the sku detail data
     * @param tierData              tier pricing data
     * @param revokeIncentive       whether revoke incentive
     */
    public static void start(WeakReference activityWeakReference, ServiceLevel sl, String paymentOfferCode, String paymentMethod,
                             ServiceLevelSkuData skuData, TierData tierData, boolean revokeIncentive, String activityCode, boolean fromExternal, boolean displaySvipFirstly,
                             String superCashierCode) {
        // The caller passes only a weak reference. If the launching activity has already been
        // collected, the method returns without starting anything and without calling
        // PayResultHandler.
        Activity activity = (Activity) activityWeakReference.get();
        if (activity == null) {
            return;
        }
        Intent starter = new Intent(activity, NewPaymentActivity.class);
        starter.putExtra("servicelevel", sl);
        starter.putExtra("paymentOfferCode", paymentOfferCode);
        starter.putExtra("paymentMethod", paymentMethod);
        // The extras use the same keys onCreate reads back. skuData and tierData are cast to
        // Parcelable because onCreate reads them with getParcelableExtra.
        starter.putExtra("paymentData", (android.os.Parcelable) skuData);
        starter.putExtra("tierData", (android.os.Parcelable) tierData);
        starter.putExtra("revokeIncentive", revokeIncentive);
        starter.putExtra("activityCode", activityCode);
        // PaymentFinishFragment reads from_external from its host activity's Intent and leaves the
        // sub-app when it is true. onCreate uses display_svip_firstly for the adapter mode and the
        // header style.
        starter.putExtra("from_external", fromExternal);
        starter.putExtra("display_svip_firstly", displaySvipFirstly);
        starter.putExtra("super_promo_code", superCashierCode);
        activity.startActivity(starter);
        // Reached only after startActivity has been issued, so the early return above also skips
        // it.
        PayResultHandler.getInstance().useAccountPayment();
    }

    /**
     * Copies the fields filled in onCreate into fragment arguments under the same key names as the
     * Intent extras. If it is called before onCreate, every argument is null.
     */
    public EvernoteFragment createPaymentFragment() {
        NewPaymentFragment fragment = new NewPaymentFragment();
        Bundle args = new Bundle();
        args.putString("paymentOfferCode", paymentOfferCode);
        args.putSerializable("servicelevel", serviceLevel);
        args.putString("paymentMethod", paymentMethod);
        args.putParcelable("paymentData", paymentData);
        args.putParcelable("tierData", tierData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Execution continues only when resultCode is 0 and requestCode is 1006. For example,
        // RESULT_OK (-1) returns at the first test, and a 0 result for any other request returns
        // at the last test.
        if (resultCode == Activity.RESULT_OK || resultCode != 0 || requestCode != 1006) {
            return;
        }

        // A cancelled or failed result for that request makes the PaymentManager for the current
        // account recheck purchases.
        PaymentManager.getInstance(getAccount().getAccountInfo()).recheckPurchases();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the superclass has handled the back press, using the flag and code taken from
        // the Intent in onCreate.
        NewTierCarouselActivity.deleteLotteryIncentives(revokeIncentive, activityCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_payment);

        titleBackground = findViewById(R.id.title_bg);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        adapter = new TierPaymentAdapter(this);

        Intent intent = getIntent();
        serviceLevel = (ServiceLevel) intent.getSerializableExtra("servicelevel");
        // strip the "2up" or "sequential_carousel" suffix from the offer code
        String originOfferCode = intent.getStringExtra("paymentOfferCode");
        // For example, "spring_offer_2up" has "2up" at index 13, so substring(0, 12) keeps
        // "spring_offer" and also drops the separator before the suffix. The cut is made at the
        // first occurrence of the suffix text. Any non-empty code without either suffix becomes
        // "", and a null or empty extra is kept as it is.
        if (!TextUtils.isEmpty(originOfferCode)) {
            if (originOfferCode.endsWith("2up")) {
                paymentOfferCode = originOfferCode.substring(0, originOfferCode.indexOf("2up") - 1);
            } else if (originOfferCode.endsWith("sequential_carousel")) {
                paymentOfferCode = originOfferCode.substring(0, originOfferCode.indexOf("sequential_carousel") - 1);
            } else {
                paymentOfferCode = "";
            }
        } else {
            paymentOfferCode = originOfferCode;
        }
        paymentMethod = intent.getStringExtra("paymentMethod");
        paymentData = intent.getParcelableExtra("paymentData");
        tierData = intent.getParcelableExtra("tierData");
        revokeIncentive = intent.getBooleanExtra("revokeIncentive", false);
        activityCode = intent.getStringExtra("activityCode");

        boolean displaySVipFirstly = getIntent().getBooleanExtra("display_svip_firstly", false);
        // Set before the item count is read for the page limit below.
        adapter.setSuperVip(displaySVipFirstly);

        /** setup view pager 2 */
        viewPager.setOffscreenPageLimit(adapter.getItemCount());
        // The page limit set just above equals the item count, so every tab's page is kept alive.
        // ViewPager2 throws for a limit of 0, so the adapter must report at least one item.
        viewPager.setAdapter(adapter);

        /** setup back btn */
        ImageView backBtn = findViewById(R.id.back_btn);
        // The green icon is set first because the PRO and super-VIP branches below tint the
        // drawable taken back from this view.
        backBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_green));
        backBtn.setOnClickListener(new BackClickListener(this));

        /** setup title and title color */
        int titleRes = 0;
        // titleRes stays 0 when no branch matches, that is, when the level is not PLUS, PREMIUM or
        // PRO and displaySVipFirstly is false. That 0 is still passed to TabTitleStrategy.
        if (serviceLevel == ServiceLevel.PLUS) {
            titleBackground.setBackgroundColor(getResources().getColor(R.color.payment_plus_title_color));
            titleRes = R.string.yx_plus_account_title;
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            titleBackground.setBackgroundColor(getResources().getColor(R.color.payment_premium_title_color));
            titleRes = R.string.yx_premium_account_title;
        } else if (serviceLevel == ServiceLevel.PRO) {
            titleBackground.setBackgroundColor(getResources().getColor(R.color.pro_tier_ship_gray_alpha));
            tabLayout.setTabTextColors(getResources().getColor(R.color.pro_light_gold), getResources().getColor(R.color.pro_light_gold));
            titleRes = R.string.yx_pro_account_title;

            Drawable drawable = backBtn.getDrawable();
            // Tints the drawable and sets it back, so the back arrow matches the gold tab text.
            ColorUtil.tintDrawable(drawable, getResources().getColor(R.color.pro_light_gold), false);
            backBtn.setImageDrawable(drawable);
        } else if (displaySVipFirstly) {
            titleBackground.setBackgroundColor(getResources().getColor(R.color.pro_tier_ship_gray_alpha));
            tabLayout.setTabTextColors(getResources().getColor(R.color.pro_light_gold), getResources().getColor(R.color.pro_light_gold));
            titleRes = R.string.master;

            Drawable drawable = backBtn.getDrawable();
            ColorUtil.tintDrawable(drawable, getResources().getColor(R.color.pro_light_gold), false);
            backBtn.setImageDrawable(drawable);
        }

        /** setup mediator auto show tab title */
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, new TabTitleStrategy(titleRes));
        // TabLayoutMediator.attach requires the pager to already have an adapter, which is why it
        // comes after setAdapter.
        mediator.attach();

        /** track showing the cashier */
        if (serviceLevel == ServiceLevel.PLUS) {
            // Only the three named levels log a show event; a screen opened only for super VIP
            // logs nothing here.
            Tracker.trackEvent("cashier", "show_checkout_plus", "android", null);
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            Tracker.trackEvent("cashier", "show_checkout_premium", "android", null);
        } else if (serviceLevel == ServiceLevel.PRO) {
            Tracker.trackEvent("cashier", "show_checkout_professional", "android", null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sync engine is marked inactive on pause and set active again in onStart and onResume.
        SyncEngine.getInstance().setActive(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SyncEngine.getInstance().setActive(true);
        // If a payment is still in progress when the user returns, the PaymentManager's confirmed
        // flag decides between completing the purchase and handling it as unconfirmed. With no
        // payment in progress, nothing else happens.
        if (PaymentManager.getInstance(getAccount().getAccountInfo()).isPaymentInProgress()) {
            if (PaymentManager.getInstance(getAccount().getAccountInfo()).isPaymentConfirmed()) {
                PaymentManager.getInstance(getAccount().getAccountInfo()).handlePaymentConfirmed();
            } else {
                PaymentManager.getInstance(getAccount().getAccountInfo()).handlePaymentUnconfirmed();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        SyncEngine.getInstance().setActive(true);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
