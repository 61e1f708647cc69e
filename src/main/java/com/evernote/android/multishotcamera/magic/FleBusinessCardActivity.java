/*
 * Shows a business-card scanning upsell screen and reports the outcome through the activity
 * result. onCreate shows one of two layout variants, chosen by the launcher's card-scan
 * availability. It binds every button to one click handler and logs the upsell view once per fresh
 * launch. Clicks either dismiss the screen with RESULT_CANCELED or start a purchase, trial or
 * offer flow while the screen stays open. The screen closes with RESULT_OK only when the
 * service-level callback reports a change and the helper then reports premium.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.obnevio.eldaren.R;
import com.evernote.android.multishotcamera.util.EvernoteAppHelper;
import com.evernote.android.multishotcamera.util.TrackingHelper;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.messages.InterstitialActivity;
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity;
import com.evernote.util.ScanCardLauncher;
import com.obnevio.paywall.dialog.AiPayWallController;
import launcher.ActivityLauncher;
import logging.TaggedLogger;
import tiers.ServiceLevel;

import java.util.Objects;

public class FleBusinessCardActivity extends AppCompatActivity {

    private static final String EXTRA_MAGIC_INTENT = "EXTRA_MAGIC_INTENT";

    private ActivityLauncher mStatelessAdapter;
    private EvernoteAppHelper mAppHelper;
    /**
     * Finishes as premium only when the reported level differs from the last known one and the
     * helper reports premium. For example, a move from BASIC to a new level with isPremium true
     * finishes with RESULT_OK. A repeated report of the same level does nothing.
     */
    private final EvernoteAppHelper.Callback mServiceLevelCallback = new EvernoteAppHelper.Callback() {
        @Override
        public void onServiceLevelChanged(@NonNull ServiceLevel newLevel, @Nullable ServiceLevel lastKnownValue) {
            TaggedLogger.debug("onServiceLevelChanged old %s new %s", lastKnownValue, newLevel);
            if (newLevel != lastKnownValue && mAppHelper.isPremium()) {
                finishAsPremium();
            }
        }

        @Override
        public void onServiceConnectionChanged(boolean isConnected) {
        }
    };

    /**
     * Shared exit for the back key and for the close and not-a-business-card buttons. It logs a
     * dismissed upsell, then returns RESULT_CANCELED.
     */
    private void cancel() {
        mAppHelper.getTrackingHelper().trackUpSell(TrackingHelper.UpSellEvent.DISMISSED_UPSELL);
        setResult(RESULT_CANCELED);
        finish();
    }

    public static Intent createIntent(Context context, MagicIntent intent) {
        return new Intent(context, FleBusinessCardActivity.class).putExtra(EXTRA_MAGIC_INTENT, intent);
    }

    private void finishAsPremium() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Logs an accepted upsell and opens the tier carousel with that event's label. The activity is
     * not finished here, so it waits for the service-level callback. The launcher must be a
     * ScanCardLauncher or the cast throws.
     */
    private void goPremium() {
        TrackingHelper.UpSellEvent upSellEvent = TrackingHelper.UpSellEvent.ACCEPTED_UPSELL;
        mAppHelper.getTrackingHelper().trackUpSell(upSellEvent);
        ((ScanCardLauncher) mStatelessAdapter).startTierCarousel(this, upSellEvent.getLabel());
    }

    private void onButtonClick(View view) {
        final int id = view.getId();

        if (id == R.id.amsc_textView_go_premium_en || id == R.id.amsc_bg_go_premium_yx || id == R.id.amsc_textView_go_premium_yx
            || id == R.id.tv_operate_sub_title_yx || id == R.id.iv_operate_logo_yx) {
            // When an incentive is on offer, the premium buttons open the free-trial interstitial
            // instead of the tier carousel, matching the relabelled button in onCreate.
            if (mAppHelper.showIncentive()) {
                showFreeTrialInterstitial();
            } else {
                goPremium();
            }
        } else if (id == R.id.amsc_textView_not_a_business_card_en
                || id == R.id.amsc_textView_not_a_business_card_yx
                || id == R.id.amsc_iv_close_yx) {
            cancel();
        } else if (id == R.id.amsc_tv_buy_walnut_yx) {
            // Fails with an exception if the launcher is null or not a ScanCardLauncher, before
            // the offer payment flow opens.
            Objects.requireNonNull((ScanCardLauncher) mStatelessAdapter);
            AiPayWallController.INSTANCE.startOfferPayment(this, "ctxt_businesscard_overlay_unlock");
        }
    }

    private void showFreeTrialInterstitial() {
        Objects.requireNonNull((ScanCardLauncher) mStatelessAdapter);
        startActivity(
                InterstitialActivity.createIntent(
                        this,
                        FreeTrialInterstitialActivity.class,
                        "ctxt_businesscard_overlay_modal",
                        null,
                        null
                )
        );
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Both are built before super.onCreate. The helper receives the callback,
        // ServiceLevel.BASIC and the saved state.
        mStatelessAdapter = ActivityLauncher.Factory.create(this);
        mAppHelper = new EvernoteAppHelper(this, mServiceLevelCallback, ServiceLevel.BASIC, savedInstanceState);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.amsc_fragment_fle_business_card);

        View container = findViewById(R.id.amsc_container);
        // Only one of the two containers is visible. Listeners are still bound for views in both,
        // since both stay in the layout.
        boolean isYXAvailable = ((ScanCardLauncher) mStatelessAdapter).isCardScanAvailable();
        if (isYXAvailable) {
            findViewById(R.id.container_en).setVisibility(View.GONE);
            findViewById(R.id.container_yx).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.container_en).setVisibility(View.VISIBLE);
            findViewById(R.id.container_yx).setVisibility(View.GONE);
        }

        // The container is laid out full screen under the status bar, so its top margin is set to
        // the status bar height. Its layout params must be MarginLayoutParams or the cast throws.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        params.topMargin = ViewUtil.getStatusBarHeight(getResources());
        container.setLayoutParams(params);
        container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        final View.OnClickListener listener = this::onButtonClick;
        findViewById(R.id.amsc_iv_close_yx).setOnClickListener(listener);
        findViewById(R.id.amsc_textView_go_premium_en).setOnClickListener(listener);
        findViewById(R.id.amsc_bg_go_premium_yx).setOnClickListener(listener);
        findViewById(R.id.amsc_textView_go_premium_yx).setOnClickListener(listener);
        findViewById(R.id.tv_operate_sub_title_yx).setOnClickListener(listener);
        findViewById(R.id.iv_operate_logo_yx).setOnClickListener(listener);
        findViewById(R.id.amsc_textView_not_a_business_card_yx).setOnClickListener(listener);
        findViewById(R.id.amsc_textView_not_a_business_card_en).setOnClickListener(listener);
        TextView textView = findViewById(R.id.amsc_tv_buy_walnut_yx);
        textView.setOnClickListener(listener);
        // Draws the buy link underlined by setting its paint flags.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Only the English-variant button gets the free-trial label.
        if (mAppHelper.showIncentive()) {
            TextView textViewGoPremium = findViewById(R.id.amsc_textView_go_premium_en);
            textViewGoPremium.setText(R.string.amsc_start_free_trial);
        }

        // Skipped on recreation, such as after rotation, so the view and paywall events are logged
        // once per launch.
        if (savedInstanceState == null) {
            mAppHelper.getTrackingHelper().trackUpSell(TrackingHelper.UpSellEvent.SAW_UPSELL);
            mAppHelper.getTrackingHelper().trackEvent("paywall-enforced", "paywall_type", "business_card_scanning", 0L);
        }
    }
}
