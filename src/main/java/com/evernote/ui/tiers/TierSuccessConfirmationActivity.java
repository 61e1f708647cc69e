/*
 * Shows a full-screen welcome for the tier the user just moved to and returns a result code to its
 * caller: 34217 from the get-started button, 34216 from back. Callers build the launch intent with
 * createIntent. onCreate reads the level, SKU and offer code from saved state or those extras, and
 * refresh then sets the colors, texts and an orientation-specific SVG for that level. refresh also
 * compares the account's stored level with the confirmed one. If they match it tracks the
 * subscription at once; otherwise it hands off to a background SubscriptionRefreshTask that forces
 * a sync first. Tracking happens only on a fresh creation, not after rotation or restore.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;
import com.evernote.android.font.FontType;
import com.evernote.android.permission.PermissionManager;
import com.evernote.billing.BillingUtil;
import com.evernote.client.AbstractAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.engine.gnome.SyncEngine;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.RawSvgUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ViewUtils;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;
import tiers.ServiceLevel;

public class TierSuccessConfirmationActivity extends FragmentActivity {
    /**
     * Only controls whether the level-mismatch debug line in refreshSubscriptionInfo is written.
     */
    private static final boolean DEBUG = !Evernote.isBootFlag();

    protected static final TaggedLogger LOG = TaggedLogger.forName(TierSuccessConfirmationActivity.class.getSimpleName());
    /**
     * Image box sizes, converted from dp once when the class loads: 220x220 dp in portrait and
     * 350x130 dp in landscape.
     */
    private final static int PORTRAIT_WIDTH_PX = ScreenUtils.dpToPx(220);
    private final static int PORTRAIT_HEIGHT_PX = ScreenUtils.dpToPx(220);
    private final static int HORIZONTAL_WIDTH_PX = ScreenUtils.dpToPx(350);
    private final static int HORIZONTAL_HEIGHT_PX = ScreenUtils.dpToPx(130);

    private View rootView;
    private ImageView tierImageView;
    private TextView welcomeTextView;
    private TextView explanationTextView;
    private Button getStartedButton;

    private boolean isHorizontal;

    /**
     * The level being confirmed, which is compared with the account's stored level and may differ
     * from it until a sync catches up.
     */
    protected ServiceLevel serviceLevel;
    private String offerCode;
    private String internalSku;

    /**
     * Account taken from the launch intent; SubscriptionRefreshTask also reads it from its worker
     * thread.
     */
    AbstractAccount accountInfo;
    /**
     * The extras use the same keys that onSaveInstanceState writes, so onCreate reads either
     * bundle the same way. The level is stored as its int value, and the SKU may be null.
     */
    public static Intent createIntent(Context context, AbstractAccount account, ServiceLevel serviceLevel, @Nullable String sku, String offerCode) {
        Intent callingIntent = new Intent(context, TierSuccessConfirmationActivity.class);
        callingIntent.putExtra("EXTRA_SERVICE_LEVEL", serviceLevel.getValue());
        callingIntent.putExtra("EXTRA_INTERNAL_SKU", sku);
        callingIntent.putExtra("EXTRA_OFFER_CODE", offerCode);
        ServiceLocator.accountManager().putAccountInIntent(callingIntent, account);
        return callingIntent;
    }

    /**
     * Called from onCreate and after every configuration change, so it has to be repeatable: it
     * rereads the orientation, restyles every view, replaces the button listener and rechecks the
     * subscription.
     */
    private void refresh(boolean shouldTrack) {
        isHorizontal = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        LOG.debugWithThrowable("refresh - mIsHorizontal = " + isHorizontal, null);
        // The account's theme color is its tier color.
        ActionBarUtils.applyWindowColors(this, com.evernote.tiers.TierFeatures.getTierColor(accountInfo.getAccountInfo().getServiceLevel()));
        // Stays -1 only if serviceLevel matches none of the three cases below, and is then passed
        // to the SVG loader unchanged.
        int rawResId = -1;

        switch (serviceLevel) {
            case BASIC:
                rootView.setBackgroundColor(getResources().getColor(R.color.tier_confirmation_background_basic));
                welcomeTextView.setText(getResources().getString(R.string.welcome_to_basic));
                explanationTextView.setText(getResources().getString(R.string.welcome_to_basic_desc));
                rawResId = isHorizontal ? R.raw.tiers_basic_horizontal : R.raw.tiers_basic;
                break;
            case PLUS:
                rootView.setBackgroundColor(getResources().getColor(R.color.tier_confirmation_background_plus));
                welcomeTextView.setText(getResources().getString(R.string.welcome_to_plus));
                // The Plus description embeds the Plus upload limit as formatted by the account
                // limits cache.
                explanationTextView.setText(getResources().getString(R.string.welcome_to_plus_desc, PreferenceHelper.AccountLimitsCache.formatUploadLimit(ServiceLevel.PLUS)));
                rawResId = isHorizontal ? R.raw.tiers_plus_horizontal : R.raw.tiers_plus;
                break;
            case PREMIUM:
                rootView.setBackgroundColor(getResources().getColor(R.color.tier_confirmation_background_premium));
                welcomeTextView.setText(getResources().getString(R.string.welcome_to_premium));
                explanationTextView.setText(getResources().getString(R.string.welcome_to_premium_desc));
                rawResId = isHorizontal ? R.raw.tiers_premium_horizontal : R.raw.tiers_premium;
                break;
        }

        int widthPx = isHorizontal ? HORIZONTAL_WIDTH_PX : PORTRAIT_WIDTH_PX;
        int heightPx = isHorizontal ? HORIZONTAL_HEIGHT_PX : PORTRAIT_HEIGHT_PX;

        RawSvgUtils.loadRawResource(tierImageView, rawResId, widthPx, heightPx, this);

        // Each refresh attaches a new listener, which replaces the previous one.
        getStartedButton.setOnClickListener(new GetStartedClickListener(this));
        refreshSubscriptionInfo(serviceLevel, shouldTrack);
    }

    @Override
    public void onBackPressed() {
        setResult(34216);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LOG.debugWithThrowable("onConfigurationChanged - called", null);
        // Tracking is off here, so a rotation never reports the subscription a second time.
        refresh(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tier_success_confirmation_activity);

        rootView = findViewById(R.id.tier_success_confirmation_root_view);
        tierImageView = findViewById(R.id.tier_image_view);
        welcomeTextView = findViewById(R.id.welcome_to_tier_text_view);
        explanationTextView = findViewById(R.id.tier_explanation_text_view);
        getStartedButton = findViewById(R.id.get_started_button);
        // The account has to be read before refresh, which uses it to color the window and compare
        // levels.
        accountInfo = ServiceLocator.accountManager().getAccountFromIntent(getIntent());

        // Saved state takes priority over the intent, so a recreated activity keeps the values
        // that onSaveInstanceState wrote.
        Bundle savedValues = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        offerCode = savedValues.getString("EXTRA_OFFER_CODE");
        internalSku = savedValues.getString("EXTRA_INTERNAL_SKU");
        // -1 means the key is missing. Example: an intent built without the level extra falls back
        // to PREMIUM below.
        int serviceLevelInt = savedValues.getInt("EXTRA_SERVICE_LEVEL", -1);
        if (serviceLevelInt != -1) {
            serviceLevel = ServiceLevel.findByValue(serviceLevelInt);
        } else {
            LOG.errorWithThrowable("onCreate - service level is not defined; defaulting to Premium", null);
            serviceLevel = ServiceLevel.PREMIUM;
        }

        // True only on a fresh launch; recreation from saved state passes false, so the
        // subscription is not tracked again.
        refresh(savedInstanceState == null);

        ViewUtils.setDefaultRoundedBackground(getStartedButton, getResources().getColor(R.color.yxcommon_day_ffffff));

        // The page view follows the same rule and is recorded only on a fresh launch.
        if (savedInstanceState == null) {
            switch (serviceLevel) {
                case BASIC:
                    Tracker.trackPageView("/confirmation/basic");
                    break;
                case PLUS:
                    Tracker.trackPageView("/confirmation/plus");
                    break;
                case PREMIUM:
                    Tracker.trackPageView("/confirmation/premium");
                    break;
            }
        }

        getStartedButton.setTypeface(FontType.ROBOTO_MEDIUM.getTypeface(this));
        // Turns the sync engine on at every creation, restores included.
        SyncEngine.getInstance().setEnabled(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to the shared PermissionManager before the default handling.
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null level is not written; after a restore, onCreate then reads -1 and falls back to
        // PREMIUM.
        if (serviceLevel != null) {
            outState.putInt("EXTRA_SERVICE_LEVEL", serviceLevel.getValue());
        }

        outState.putString("EXTRA_OFFER_CODE", offerCode);
        outState.putString("EXTRA_INTERNAL_SKU", internalSku);
    }

    /**
     * Example: confirming PLUS while the account still reports BASIC starts the refresh thread,
     * which tracks only after its sync. When both are PLUS, tracking runs here on the calling
     * thread.
     */
    private void refreshSubscriptionInfo(ServiceLevel level, boolean shouldTrack) {
        ServiceLevel serviceLevelOfConfirmation = level;
        ServiceLevel userCurrentLevel = accountInfo.getAccountInfo().getServiceLevel();
        if (!userCurrentLevel.equals(serviceLevelOfConfirmation)) {
            if (DEBUG) {
                LOG.debugWithThrowable("refreshSubscriptionInfo - mistach -> serviceLevelOfConfirmation = " + serviceLevelOfConfirmation + " != userCurrentLevel = " + userCurrentLevel, null);
            }
            // levels differ: refresh the account info in the background
            new Thread(new SubscriptionRefreshTask(this, serviceLevelOfConfirmation, userCurrentLevel, shouldTrack)).start();
        } else {
            LOG.debugWithThrowable("refreshSubscriptionInfo - everything looks good with service levels!", null);
            if (shouldTrack) {
                trackSubscription();
            }
        }
    }

    /**
     * May run on the UI thread or on the refresh worker thread. It sends the account's current
     * SKU, the analytics event mapped from the internal SKU this screen was launched with, and the
     * offer code.
     */
    protected void trackSubscription() {
        String subProduct = accountInfo.getAccountInfo().getCurrentSku();
        String trackerEvent = BillingUtil.getAnalyticsEventForInternalSku(internalSku);
        Tracker.trackEvent(subProduct, trackerEvent, offerCode, null);
    }
}
