/*
 * Shows server-supplied HTML in a WebView, for a screen chosen by EXTRA_SCREEN_TYPE. Type 0 uses
 * HTML passed in the intent, type 1 loads manage-devices content, and types 2 and 3 load
 * choice-screen content through SyncEngine. onCreate registers logout and service-level receivers,
 * checks network and account, and sets up billing. It then loads content; loadContent sets cookies
 * before contentLoadedAndCookieSet puts the HTML into the WebView. Link taps go through
 * overrideUrlLoading, which maps deep links to finishing, logging out, purchasing or opening
 * another screen, while dismissIfNeeded closes the screen after an upgrade. Every exit goes
 * through finishActivity2, which can start a sync and releases the WebView.
 */
package com.evernote.engine.gnome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Pref;
import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.GoogleBillingFragment;
import com.evernote.billing.WebBilling;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.UrlOverrideWebViewClient;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.tiers.TierPurchasingFragment;
import com.evernote.util.HandlerUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.evernote.util.WebViewHelper;
import com.obnevio.eldaren.R;

import billingprovider.BillingProviderType;
import callbacks.ContentCallback;
import app.deeplink.DeepLinkHandler;
import io.reactivex.disposables.Disposable;
import logging.TaggedLogger;
import app.rx.RxSchedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import text2.ConstantUtils;
import text2.LayoutUtils;
import text2.LogFormat;
import tiers.ServiceLevel;

import java.util.Map;

/**
 * Activity that shows a paywall configured through Gnome in a WebView.
 */
public class GnomeWebViewActivity extends BetterFragmentActivity implements TierPurchasingFragment.PurchaseListener
{
    /**
     * Screen type 0 is what onCreate gets when EXTRA_SCREEN_TYPE is absent, and it selects the
     * default branch that loads HTML from the intent extras.
     */
    public static final int DEFAULT_SCREEN_TYPE = 0;

    protected static final TaggedLogger LOG = TaggedLogger.forClass(GnomeWebViewActivity.class);

    /**
     * Read once when the class loads; it gates the verbose logging in loadContent, dismissIfNeeded
     * and the purchase path.
     */
    private static final boolean DEBUG_ENABLED = ServiceLocator.features().isDebug();

    protected WebView webView;
    protected View loadingView;

    /**
     * Set when a LOG_OUT link starts signing out, so a second such link does nothing; cleared by
     * logoutReceiver when the logout-done broadcast arrives.
     */
    protected boolean logOutInProgress;
    protected ProgressDialog progressDialog;

    /**
     * True only for screen type 1; it makes dismissIfNeeded return before looking at the service
     * level.
     */
    private boolean manageDevicesMode;

    private int screenType;

    /**
     * Created only for GOOGLE or WEB billing providers; otherwise it stays null and
     * onPurchaseRequested aborts.
     */
    private BillingFragmentInterface billingFragment;
    private BillingProviderType billingProviderType;
    /**
     * Disposed inside its own consumer on the first price event, so at most one event is handled.
     */
    private Disposable priceSubscription;

    /**
     * Runs when signing out completes: it closes the progress dialog, clears the in-progress flag
     * and finishes without a sync.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LOG.debugWithThrowable("mLogoutBroadcastReceiver/onReceive - called", null);
            try
            {
                // progressDialog is null if signing out was not started from this screen; the
                // exception is caught so the finally block still clears the flag and finishes.
                progressDialog.dismiss();
            }
            catch(Exception e)
            {
                LOG.errorWithThrowable("mLogoutBroadcastReceiver/onReceive - exception thrown: ", e);
            }
            finally
            {
                logOutInProgress = false;
                finishActivity2(false);
            }
        }
    };

    private BroadcastReceiver serviceLevelReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LOG.debugWithThrowable("mServiceLevelChangeBroadcastReceiver/onReceive - called", null);
            // With a null intent, null is passed on, and dismissIfNeeded then falls back to the
            // account's own service level.
            ServiceLevel newServiceLevel = intent != null ? ServiceLevel.findByValue(intent.getIntExtra("EXTRA_SERVICE_LEVEL_NEW", -1)) : null;
            if(newServiceLevel != null)
            {
                LOG.debugWithThrowable("mServiceLevelChangeBroadcastReceiver/onReceive - newServiceLevel = " + newServiceLevel, null);
            }
            dismissIfNeeded("mServiceLevelChangeBroadcastReceiver", newServiceLevel);
        }
    };

    /**
     * Stops loading and detaches both clients so no further callbacks reach this activity, then
     * drops the reference. It runs from finishActivity2 and again from onDestroy; the second call
     * finds webView null and only logs. If a step throws before the reference is cleared, webView
     * keeps its value.
     */
    private void cleanUpWebView()
    {
        LOG.debugWithThrowable("cleanUpWebView - called", null);

        if(webView != null)
        {
            try
            {
                webView.stopLoading();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.loadUrl("about:blank");
                // Once this is null, the task posted by contentLoadedAndCookieSet skips loading
                // the HTML.
                webView = null;
                LOG.debugWithThrowable("cleanUpWebView - clean complete", null);
            }
            catch(Exception e)
            {
                LOG.errorWithThrowable("cleanUpWebView - exception cleaning up mWebView: ", e);
            }
        }
        else
        {
            LOG.debugWithThrowable("cleanUpWebView - mWebView is null already; no need to clean up", null);
        }
    }

    /**
     * Creates an Intent to launch a GnomeWebViewActivity
     */
    public static Intent createHtmlIntent(final Context context, @NonNull AbstractAccount account, String url, String html)
    {
        // No EXTRA_SCREEN_TYPE is set, so onCreate reads type 0 and loads url and html from these
        // extras.
        Intent intent = androidx.appcompat.app.SqlUtils.intentWithExtra(context, GnomeWebViewActivity.class, "EXTRA_BASE_URL", url);
        intent.putExtra("EXTRA_HTML_CONTENT", html);
        ServiceLocator.accountManager().putAccountInIntent(intent, account);
        return intent;
    }

    public static Intent createManageDevicesIntent(final Context context, @NonNull AbstractAccount account)
    {
        Intent manageDevicesIntent = new Intent(context, GnomeWebViewActivity.class);
        // Type 1 turns on manageDevicesMode in onCreate and loads content with
        // loadManageDevicesContent.
        manageDevicesIntent.putExtra("EXTRA_MANAGE_DEVICES_MODE", true);
        manageDevicesIntent.putExtra("EXTRA_SCREEN_TYPE", 1);
        ServiceLocator.accountManager().putAccountInIntent(manageDevicesIntent, account);
        return manageDevicesIntent;
    }

    public static Intent createLinkedIntent(final Context context, @NonNull AbstractAccount account, final boolean isLinked)
    {
        // Screen type 3 loads choice-screen content with no note or attachment, passing isLinked
        // to SyncEngine.
        Intent intent = androidx.appcompat.app.GeneralUtils.intentWithExtra(context, GnomeWebViewActivity.class, "EXTRA_SCREEN_TYPE", 3);
        intent.putExtra("EXTRA_IS_LINKED", isLinked);
        ServiceLocator.accountManager().putAccountInIntent(intent, account);
        return intent;
    }

    /**
     * Returns true and finishes when the network is unreachable. If the check throws, it returns
     * true without finishing, so callers stop but the activity stays open.
     */
    private boolean isOffline()
    {
        try
        {
            if(ScreenUtils.isNetworkUnreachable(this))
            {
                LOG.warnWithThrowable("isOffline - network is unreachable; finishing", null);
                ToastUtils.show(R.string.network_is_unreachable);
                finishActivity2(false);
                return true;
            }
        }
        catch(Exception e)
        {
            LOG.warnWithThrowable("isOffline - exception thrown: ", e);
            return true;
        }
        return false;
    }

    @Override
    public void onPurchaseRequested(@Nullable String internalSku)
    {
        ConstantUtils.logErrorDetail("onPurchase - called with internal internalSku = ", internalSku, LOG, null);
        if(billingFragment == null)
        {
            LOG.warnWithThrowable("onPurchase - mBillingFragment is null; aborting!", null);
            return;
        }
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.TSD_PURCHASE);
        billingFragment.purchaseItem(internalSku, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.debugWithThrowable(LogFormat.concat("onActivityResult - called with requestCode = ", requestCode, "; resultCode = ", resultCode), null);
        // Results are forwarded so the purchase flow the billing fragment started can finish; with
        // no fragment they are ignored.
        if(billingFragment != null)
        {
            LOG.debugWithThrowable("onActivityResult - passing result to mBillingFragment", null);
            billingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Screens 1 to 3 allow back. The default paywall screen swallows back unless the A/B flag
        // is on.
        switch(screenType)
        {
            case 1:
            case 2:
            case 3:
                super.onBackPressed();
                break;
            default:
                if(Pref.ABTestSettings.ALLOW_BACK_BUTTON_CHOICE_SCREEN.isEnabled())
                {
                    LOG.warnWithThrowable("onBackPressed - ALLOW_BACK_BUTTON_CHOICE_SCREEN is true so allowing super.onBackPressed()", null);
                    super.onBackPressed();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both receivers are registered before any early return, so the unconditional unregister
        // in onDestroy always has a registration to remove.
        IntentFilter logoutFilter = new IntentFilter("com.obnevio.action.LOGOUT_DONE.V2");
        registerReceiver(logoutReceiver, logoutFilter);
        IntentFilter serviceLevelFilter = new IntentFilter("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED");
        registerReceiver(serviceLevelReceiver, serviceLevelFilter);

        // A recreated activity may show stale content, so it closes and triggers a sync instead of
        // loading again.
        if(savedInstanceState != null)
        {
            LOG.warnWithThrowable("onCreate - savedInstanceState is not null -> we were recreated -> we may be stale; finishing activity with sync now", null);
            finishActivity2(true);
            return;
        }

        if(isOffline())
        {
            LOG.warnWithThrowable("onCreate - isOffline returned true; returning", null);
            return;
        }

        if(!getAccount().isValid())
        {
            LOG.warnWithThrowable("onCreate - accountInfo is null; finishing", null);
            ToastUtils.show(R.string.network_is_unreachable);
            finishActivity2(false);
            return;
        }

        billingProviderType = getAccount().getBillingUtil().getBillingProviderType(this);
        if(billingProviderType != null)
        {
            LOG.debugWithThrowable(LayoutUtils.newBuilder("onCreate - billing provider = ").append(billingProviderType.name()).toString(), null);
            if(BillingProviderType.GOOGLE.equals(billingProviderType) || BillingProviderType.WEB.equals(billingProviderType))
            {
                // savedInstanceState is always null here, because a non-null value returned above.
                billingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, getAccount(), "choice_screen");
                if(billingFragment != null)
                {
                    // Price events are subscribed on the computation scheduler and handled on the
                    // main thread; the consumer disposes the subscription, so only the first event
                    // is consumed.
                    priceSubscription = billingFragment.observePriceEvents()
                        .subscribeOn(RxSchedulers.computationScheduler())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Map>()
                        {
                            @Override
                            public void accept(Map prices) throws Exception
                            {
                                if(priceSubscription != null)
                                {
                                    priceSubscription.dispose();
                                    priceSubscription = null;
                                }
                                LOG.debugWithThrowable("configurePrices - called", null);
                            }
                        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
                }
            }
        }

        setContentView(R.layout.gnome_engine_web_view_activity);

        // Missing extra gives 0. Only type 1 switches on manageDevicesMode.
        screenType = getIntent().getIntExtra("EXTRA_SCREEN_TYPE", 0);
        manageDevicesMode = screenType == 1;

        webView = (WebView)findViewById(R.id.gnome_engine_message_web_view);
        loadingView = findViewById(R.id.gnome_engine_message_loading_view);

        WebSettings webSettings = webView.getSettings();
        // Without settings JavaScript cannot be enabled, so the screen closes without a sync.
        if(webSettings == null)
        {
            LOG.warnWithThrowable("onCreate - webSettings are null; finishing", null);
            finishActivity2(false);
            return;
        }
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes the WebView fetch resources from the network rather than its cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Debug builds attach WebViewHelper and other builds use UrlOverrideWebViewClient; both
        // send every URL load to overrideUrlLoading.
        if(ServiceLocator.features().isDebug()) WebViewHelper.attach(webView, "GnomeWebViewActivity", new WebViewHelper.UrlOverrideListener()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return overrideUrlLoading(url);
            }
        });
        else
        {
            webView.setWebViewClient(new UrlOverrideWebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    return overrideUrlLoading(url);
                }
            });
        }

        LogFormat.appendAndLog(LayoutUtils.newBuilder("onCreate - mManageDevicesMode = "), manageDevicesMode, LOG, null);

        Intent intent;
        // Stays visible until contentLoadedAndCookieSet starts loading the HTML, or until the
        // activity finishes.
        loadingView.setVisibility(View.VISIBLE);

        boolean isLinked = getIntent().getBooleanExtra("EXTRA_IS_LINKED", false);

        // Type 1 loads manage-devices content. Type 2 loads the choice screen with the note GUID
        // and attachment URI from the intent, and type 3 loads it without them. Each callback
        // funnels into loadContent and returns true.
        switch(screenType)
        {
            case 1:
                SyncEngine.getInstance().loadManageDevicesContent(getAccount(), new ContentCallback()
                {
                    @Override
                    public boolean onContentReady(@NonNull AbstractAccount account, String baseUrl, String htmlContent)
                    {
                        loadContent(baseUrl, htmlContent, account);
                        return true;
                    }
                });
                break;
            case 2:
                final String noteGuid = getIntent().getStringExtra("EXTRA_NOTE_GUID");
                final String attachmentUri = getIntent().getStringExtra("EXTRA_ATTACHMENT_URI");
                SyncEngine.getInstance().loadChoiceScreenContent(getAccount(), screenType, noteGuid, attachmentUri, isLinked, new ContentCallback()
                {
                    @Override
                    public boolean onContentReady(@NonNull AbstractAccount account, String baseUrl, String htmlContent)
                    {
                        loadContent(baseUrl, htmlContent, account);
                        return true;
                    }
                });
                break;
            case 3:
                SyncEngine.getInstance().loadChoiceScreenContent(getAccount(), screenType, null, null, isLinked, new ContentCallback()
                {
                    @Override
                    public boolean onContentReady(@NonNull AbstractAccount account, String baseUrl, String htmlContent)
                    {
                        loadContent(baseUrl, htmlContent, account);
                        return true;
                    }
                });
                break;
            default:
                // The default paywall takes its content from the createHtmlIntent extras and
                // records a paywall-enforced event with type three_devices.
                intent = getIntent();
                String url = intent.getStringExtra("EXTRA_BASE_URL");
                String html = intent.getStringExtra("EXTRA_HTML_CONTENT");
                loadContent(url, html, getAccount());
                ServiceLocator.tracker().trackEvent("paywall-enforced", "paywall_type", "three_devices");
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Both receivers are registered in onCreate before any early return, so both are
        // unregistered here in every case.
        unregisterReceiver(logoutReceiver);
        unregisterReceiver(serviceLevelReceiver);
        cleanUpWebView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Checks on every resume, so an upgrade or service-level change that happened while
        // another screen was on top closes this one.
        dismissIfNeeded("onResume", null);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // SyncEngine is told the screen is visible between onStart and onStop.
        SyncEngine.getInstance().setScreenVisible(true);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        SyncEngine.getInstance().setScreenVisible(false);
    }

    @Override
    public String getGAName()
    {
        return "GnomeWebViewActivity";
    }

    @Override
    public boolean isPinLockable()
    {
        return true;
    }

    protected void loadContent(@Nullable String baseUrl, @Nullable String html, final @NonNull AbstractAccount account)
    {
        // An empty URL or HTML means no content. Choice screens 2 and 3 return RESULT_OK with
        // EXTRA_CODE_SHOW_DEFAULT_DIALOG set to the screen type so the caller can react, while
        // other screens show the unreachable-network toast. Either way the activity finishes
        // without a sync.
        if(TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(html))
        {
            if(screenType == 2 || screenType == 3)
            {
                Intent data = new Intent();
                data.putExtra("EXTRA_CODE_SHOW_DEFAULT_DIALOG", screenType);
                setResult(Activity.RESULT_OK, data);
            }
            else
            {
                ToastUtils.show(R.string.network_is_unreachable);
            }
            finishActivity2(false);
            return;
        }

        if(DEBUG_ENABLED) ConstantUtils.logErrorDetail("contentLoaded - baseUrl = ", baseUrl, LOG, null);
        // The HTML is handed on only after setCookies completes, so the account's cookies for
        // baseUrl are in place before the page loads.
        ServiceLocator.cookieUtil().setCookies("GnomeWebViewActivity", baseUrl, account).subscribe(new Action()
        {
            @Override
            public void run() throws Exception
            {
                GnomeWebViewActivity.this.contentLoadedAndCookieSet(baseUrl, html, account);
            }
        });
    }

    /**
     * Synchronized with finishActivity2 on this activity. The checks run in order: the SyncEngine
     * upgrade flag, then an empty auth token, then manage-devices mode, then the service level.
     */
    protected synchronized void dismissIfNeeded(@NonNull String callingMethod, @Nullable ServiceLevel newServiceLevel)
    {
        if(DEBUG_ENABLED) LOG.debugWithThrowable("dismissIfNeeded - called by caller = " + callingMethod, null);
        if(SyncEngine.getInstance().getDidUpgrade())
        {
            if(DEBUG_ENABLED) LOG.debugWithThrowable("dismissIfNeeded - getDidUpgrade() returned true; dismissing now", null);
            // The upgrade flag is reset before finishing, so it is acted on once.
            SyncEngine.getInstance().setDidUpgrade(false);
            finishActivity2(true);
            return;
        }

        if(getAccount().isValid() && TextUtils.isEmpty(getAccount().getAccountInfo().getAuthToken()))
        {
            LOG.warnWithThrowable("dismissIfNeeded - authToken is empty; finishing", null);
            finishActivity2(false);
            return;
        }

        if(manageDevicesMode)
        {
            if(DEBUG_ENABLED) LOG.debugWithThrowable("dismissIfNeeded - mManageDevicesMode is true; no need to dismiss", null);
            return;
        }

        // A level from the broadcast takes precedence; otherwise the account's current level is
        // used.
        if(newServiceLevel == null && getAccount().isValid())
        {
            newServiceLevel = getAccount().getAccountInfo().getServiceLevel();
        }

        // This is reached with null when no level was passed and the account is invalid.
        if(newServiceLevel == null)
        {
            if(DEBUG_ENABLED) LOG.errorWithThrowable("dismissIfNeeded - serviceLevel is null; aborting", null);
            return;
        }

        if(DEBUG_ENABLED) LOG.debugWithThrowable("dismissIfNeeded - serviceLevel = " + newServiceLevel, null);
        // With extended tiers, BASIC keeps the screen open and PLUS or PREMIUM close it except on
        // choice screens 2 and 3; any other level closes it. Without extended tiers, only PLUS is
        // kept on choice screens and PREMIUM takes the default branch. For example, PREMIUM on
        // screen 2 stays open with extended tiers but finishes with a sync without them.
        if(getAccount().getAccountInfo().usesExtendedTiers())
        {
            switch(newServiceLevel)
            {
                case BASIC:
                    if(DEBUG_ENABLED) LOG.debugWithThrowable("dismissIfNeeded - serviceLevel is still Basic", null);
                    break;
                case PLUS:
                case PREMIUM:
                    if(screenType == 2 || screenType == 3)
                    {
                        if(DEBUG_ENABLED) LOG.debugWithThrowable("dismissIfNeeded - don't dismiss note and quota choice screen for plus", null);
                    }
                    else
                    {
                        finishActivity2(true);
                    }
                    break;
                default:
                    finishActivity2(true);
                    break;
            }
        }
        else
        {
            switch(newServiceLevel)
            {
                case BASIC:
                    if(DEBUG_ENABLED) LOG.debugWithThrowable("dismissIfNeeded - serviceLevel is still Basic", null);
                    break;
                case PLUS:
                    if(screenType == 2 || screenType == 3)
                    {
                        if(DEBUG_ENABLED) LOG.debugWithThrowable("dismissIfNeeded - don't dismiss note and quota choice screen for plus", null);
                    }
                    else
                    {
                        finishActivity2(true);
                    }
                    break;
                default:
                    finishActivity2(true);
                    break;
            }
        }
    }

    /**
     * Receivers, resume checks and link handling can all call this. The isFinishing guard makes
     * only the first call start a sync, release the WebView and call finish.
     */
    protected synchronized void finishActivity2(boolean sync)
    {
        if(isFinishing())
        {
            LOG.warnWithThrowable("finish - isFinishing() is true; aborting", null);
            return;
        }
        LOG.debugWithThrowable("finish - doSync = " +sync, null);

        if(sync) SyncService.runService(this, null, "GnomeWebViewActivity");

        cleanUpWebView();

        super.finish();
    }

    /**
     * Returns true when the link was consumed, by finishing, logging out, purchasing or launching
     * a deep link, so the WebView does not navigate. It returns false when offline or when the URL
     * is not handled, letting the WebView load it.
     */
    protected boolean overrideUrlLoading(String url)
    {
        if(isOffline())
        {
            LOG.warnWithThrowable("overrideUrlLoading - isOffline returned true; returning false", null);
            return false;
        }
        ConstantUtils.logErrorDetail("overrideUrlLoading - url  = ", url, LOG, null);

        boolean closeWebView = false;
        if(DeepLinkHandler.isHandledUrl(url, billingFragment, billingProviderType, 2))
        {
            // Action codes: 1 finish, 2 log out, 3 start purchase, 4 unknown action
            switch(DeepLinkHandler.getActionForLink(url, billingFragment, billingProviderType, 2))
            {
                case 1:
                    LOG.debugWithThrowable("overrideUrlLoading - FINISH_ACTIVITY received; finishing activity", null);
                    closeWebView = true;
                    finishActivity2(true);
                    break;
                case 2:
                    LOG.debugWithThrowable("overrideUrlLoading - LOG_OUT received", null);
                    closeWebView = true;
                    if(!this.logOutInProgress)
                    {
                        this.logOutInProgress = true;
                        // The dialog cannot be cancelled or dismissed by touch, so the user waits
                        // until logoutReceiver closes it.
                        this.progressDialog = new ProgressDialog(this);
                        this.progressDialog.setMessage(getString(R.string.signing_out));
                        this.progressDialog.setIndeterminate(true);
                        this.progressDialog.setCancelable(false);
                        this.progressDialog.setCanceledOnTouchOutside(false);
                        this.progressDialog.show();
                        Intent logout = new Intent("com.obnevio.action.LOG_OUT");
                        ServiceLocator.accountManager().putAccountInIntent(logout, getAccount());
                        // The service performs the sign-out; completion comes back through the
                        // LOGOUT_DONE.V2 broadcast handled by logoutReceiver.
                        EvernoteService.start(logout);
                    }
                    else
                    {
                        LOG.warnWithThrowable("logOut - log out already in progress; aborting", null);
                    }
                    break;
                case 3:
                    LOG.debugWithThrowable("overrideUrlLoading - START_PURCHASE received", null);
                    String offerCode = DeepLinkHandler.getOfferCodeFromUrl(url);
                    if(TextUtils.isEmpty(offerCode))
                    {
                        LOG.warnWithThrowable("overrideUrlLoading - offerCode is empty; defaulting to stub offer code for choice screen", null);
                        // This fallback matches the "choice_screen" offer code the billing
                        // fragment was created with in onCreate.
                        offerCode = "choice_screen";
                    }
                    this.billingFragment.updateOfferCode(offerCode);
                    String internalSku = null;
                    String itemCode = null;
                    // Only the Google path uses an internal SKU. Every other path passes an item
                    // code to the fragment and calls onPurchaseRequested with a null SKU.
                    if(billingFragment instanceof GoogleBillingFragment && BillingProviderType.GOOGLE.equals(billingProviderType))
                    {
                        internalSku = DeepLinkHandler.getInternalSkuForPurchaseFromUrl(url);
                    }
                    else
                    {
                        itemCode = DeepLinkHandler.getItemCodeFromUrl(url);
                        ((WebBilling)billingFragment).setItemCode(itemCode);
                    }
                    if(DEBUG_ENABLED)LogFormat.appendAndLog(android.support.v4.media.session.SessionUtils.builderOf("overrideUrlLoading - offerCode = ", offerCode, "; internalSku = ", internalSku, "; itemCode = "), itemCode, LOG, null);
                    // Called only after the offer code, and on the web path the item code, were
                    // set on the fragment.
                    onPurchaseRequested(internalSku);
                    closeWebView = true;
                    break;
                case 4:
                    LOG.warnWithThrowable("overrideUrlLoading - UNKNOWN_ACTION received; finishing activity", null);
                    closeWebView = true;
                    finishActivity2(true);
                    break;
            }
        }

        // If the link is a supported deep link, send the deep link intent.
        if(!closeWebView && DeepLinkHandler.isSupportedUrl(url, 2))
        {
            Intent deepLinkIntent = DeepLinkHandler.getIntentForDeepLink(this.getAccount(), this, url);
            String comparison;
            // Choice screens highlight QUOTA_LEVEL in the tier carousel; the other screens
            // highlight DEVICE_COUNT.
            if(screenType == 2 || screenType == 3) comparison = "QUOTA_LEVEL";
            else comparison = "DEVICE_COUNT";
            TierCarouselActivity.addHighlightedFeatureToIntent(deepLinkIntent, comparison);

            if(deepLinkIntent != null)
            {
                startActivity(deepLinkIntent);
                closeWebView = true;
                // The deep-link target replaces this screen, which closes without a sync.
                finishActivity2(false);
            }
            else
            {
                LOG.errorWithThrowable("overrideUrlLoading - getIntentForDeepLink() returned a null intent", null);
            }
        }

        return closeWebView;
    }

    protected void contentLoadedAndCookieSet(final String baseUrl, @NonNull final String htmlContent, @NonNull final AbstractAccount account) throws Exception
    {
        LOG.debugWithThrowable("contentLoadedAndCookieSet - called", null);
        // Cookies are set asynchronously, so the activity may have started finishing before this
        // runs.
        if(this.isFinishing())
        {
            LOG.warnWithThrowable("contentLoadedAndCookieSet - isFinishing() returned true; aborting", null);
            return;
        }
        // webView is checked again inside the posted task, because cleanUpWebView may have cleared
        // it between posting and running.
        HandlerUtils.post(() -> {
            if(webView != null)
            {
                webView.loadDataWithBaseURL(baseUrl, htmlContent, "text/html", "UTF-8", null);
                // The loading view is hidden only once the HTML load has been started.
                loadingView.setVisibility(View.GONE);
            }
        });
    }
}
