/*
 * Holds the billing helpers shared by every account, and picks each account's billing object: a
 * full one for a logged-in account, or one shared do-nothing instance otherwise. Static state
 * holds the bound Google Play in-app billing service, its connection, the Play API version, the
 * billing type and an optional test SKU. initializeGoogleIAPBilling binds at app start and lets
 * onServiceConnected decide on a worker thread whether subscriptions work. invokeService later
 * reuses that binding or binds again to run a client against it. Other helpers convert SKU names,
 * parse signed purchase data, turn SKU detail responses into prices, and attach the billing
 * fragment to an activity.
 */
package com.evernote.billing;

import text2.ConstantUtils;

import logging.TaggedLogger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.billing.prices.GooglePrice;
import com.evernote.billing.prices.Price;
import com.evernote.client.AbstractAccount;
import com.evernote.constants.EvernoteConstants;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.ActivityLauncher;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.IntentUtils;
import com.evernote.util.CollectionUtils;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.EldarenMainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import tiers.ServiceLevel;

import io.reactivex.Single;

import billing.InAppBillingService;

import billingprovider.BillingProvider2;
import billingprovider.BillingProviderException;
import billingprovider.BillingProviderType;

public abstract class BillingUtil {

    /**
     * Subscription period selectors: 0 for monthly, 1 for yearly.
     */
    public static final int MONTHLY = 0;
    public static final int YEARLY = 1;

    public static final String SKU_OVERRIDE_UNSET = "0";

    public static final String EXTRA_ONE_MONTH = "EXTRA_ONE_MONTH ";     // the trailing space is part of the key
    public static final String EXTRA_ONE_YEAR = "EXTRA_ONE_YEAR";

    public static final String BILLING_TAG = "ENAndroidBilling:";
    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(BillingUtil.class);

    public static final int GOOGLE_IAB_V3_RESPONSE_CODE = 1002;
    public static final String IAP3_BIND_STR = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String IAP3_SERVICE_PACKAGE_NAME = "com.android.vending";
    /**
     * Stays 0 until onServiceConnected confirms subscription support on its worker thread and sets
     * it to 3. It is volatile because that thread writes it while other threads read it.
     */
    protected static volatile int sGooglePlayApiVersion = 0;

    public static final String PRODUCT_ID = "productId";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    public static final String BILLING_FRAGMENT_TAG = "BILLING_FRAGMENT_TAG";
    public static final String BILLING_PROVIDER_INITIALIZED = "BILLING_PROVIDER_INITIALIZED";

    /**
     * One day in milliseconds (86,400,000), used as the lifetime of the cached SKU mapping.
     */
    public static final long SKU_MAPPING_EXPIRATION = TimeUnit.DAYS.toMillis(1);
    /**
     * One day in milliseconds, used as the lifetime of cached web SKU prices.
     */
    public static final long WEB_SKU_PRICE_EXPIRATION = TimeUnit.DAYS.toMillis(1);

    /**
     * Loaded once from the testsku file when the billing service connects. It stays null when the
     * file is missing, unreadable or blank after trimming.
     */
    protected static volatile String sTestSku = null;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, the same value as the two expiration constants above.
     */
    public static final long ONE_DAY = 24 * 60 * 60 * 1000;

    /**
     * Indexed by the billing response code, so the array order must match the numeric codes; index
     * 2 only fills a gap in the sequence.
     */
    public static final String[] sIAB3ErrorCodes = {"BILLING_RESPONSE_RESULT_OK",  // 0
            "BILLING_RESPONSE_RESULT_USER_CANCELED",     // 1
            "PLACE_HOLDER",                              // 2
            "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE", // 3
            "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE",  // 4
            "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR",   // 5
            "BILLING_RESPONSE_RESULT_ERROR",             // 6
            "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED",// 7
            "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED"};   // 8

    /**
     * One shared instance, returned by create for every account that is null or not logged in.
     */
    private static final BillingUtil NO_OP = new BillingUtilNoOp();

    /**
     * The one binder-backed service shared by all accounts. It is set on connect and cleared on
     * disconnect or when setup fails.
     */
    protected static InAppBillingService sService = null;

    /**
     * Kept so that unbindFromGoogleBillingService can later release the same connection that was
     * bound.
     */
    protected static ServiceConnection sServiceConn = null;

    public enum IAP_Billing {BILLING_NOT_AVAILABLE, BILLING_RECURRING_SUBSCRIPTION}

    /**
     * Starts as not available and is raised to recurring subscription only after the worker thread
     * in onServiceConnected confirms that API 3 supports subscriptions.
     */
    protected static volatile IAP_Billing sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;

    public static IAP_Billing getIAPBillingType() {
        return sIapBillingType;
    }

    //==============================================================================================
    // ABSTRACT METHODS:
    //==============================================================================================

    public abstract void fetchSkuPrices(@Nullable BillingProviderType billingProviderType);
    public abstract Map<String, Price> fetchGooglePlaySkuPrices(InAppBillingService service);
    public abstract boolean manageLostGooglePlayTransaction(Context context, InAppBillingService service, BillingPreference billingPref, PurchaseCompletedCallback callback);
    public abstract String getInternalSku(String providerSku);
    public abstract String getBillingProviderSku(String internalSku);
    public abstract boolean isUserRecurringSubscription(Context context);
    public abstract void processGooglePurchaseData(Context context, String sku, String purchaseData, String signature, PurchaseCompletedCallback callback);
    public abstract void checkForIncompleteGooglePurchase(Context context, PurchaseCompletedCallback callback);
    public abstract boolean isBillingProviderInitialized();
    public abstract boolean isPremiumSkuOverridden();
    public abstract void updatePremiumSkuFromOverride();
    public abstract Intent generateTierUpgradeConfirmationIntent(Context context, ServiceLevel serviceLevel, String internalSku, String purchaseSource);
    public abstract Intent generateTierUpgradeConfirmationIntent(Context context, String internalSku, String purchaseSource);
    public abstract boolean alreadyPurchasedToday(Context context);
    public abstract void fallBacktoWebBilling();
    public abstract Single<Map<String, Price>> fetchGooglePlaySkuPrices();
    public abstract void updateCommerceTracker(String action, String label, String value, String purchaseSource);
    public abstract void updateCommerceTracker(String category, String action, String label, String value, String purchaseSource);
    public abstract void resendGooglePurchaseData(Context context, PurchaseCompletedCallback callback);
    public abstract void setSkuToPriceMap(Map<String, Price> skuToPriceMap);
    public abstract Map<String, Price> getSkuToPriceMap();
    public abstract boolean isBillingSupported(Context context);
    @Nullable
    public abstract String getSkuPrice(@Nullable String internalSku);
    public abstract boolean isSkuPricesInitialized();
    @Nullable
    public abstract BillingProviderType getBillingProviderType(Context context, BillingProviderType... defaultType);
    public abstract boolean isTransactionInProgress(Context context);
    public abstract boolean isUserBilledViaGooglePlay(Context context, boolean forceGetFromServer);
    public abstract BillingHelper getBillingHelper();
    public abstract BillingProvider2 getBillingProvider() throws BillingProviderException;
    public abstract BillingPreference getBillingPref();
    public abstract Intent getTierConfirmationIntentForInternalSku(Context context, String internalSku, String purchaseSource);
    public abstract Single<Map<String, Price>> fetchWebSkuToPriceMap();
    public abstract Map<String, String> fetchEvernoteSkuMapping();
    public abstract boolean isWebSkuPricesInitialized();
    public abstract Map<String, Price> getInternalSkuToWebPriceMap();
    public abstract void clearInternalSkuToWebPriceExpiration();
    public abstract boolean isGoogle(Context context);
    public abstract void printSkuMaps(String logTag);



    //==============================================================================================
    // STATIC METHODS:
    //==============================================================================================


    public static BillingUtil create(AbstractAccount account) {
        // Each call for a logged-in account builds a new BillingUtilImpl. A null or logged-out
        // account gets the shared no-op instance.
        return (account != null && account.isLoggedIn())? new BillingUtilImpl(account) : NO_OP;
    }

    public static AlertDialog createBillingInProgressDialog(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.stat_sys_warning);
        // The dialog can be dismissed by the user; the caller still has to show it.
        builder.setTitle(R.string.billing_incomplete_title).setMessage(R.string.billing_incomplete_msg).setCancelable(true);
        return builder.create();
    }

    /**
     * A code outside 0 to 8, for example 9 or -1, throws on the array lookup and is caught, so the
     * caller gets an empty string.
     */
    public static String getIAB3ErrorCode(int responseCode) {
        try {
            return sIAB3ErrorCodes[responseCode];
        } catch (Exception e) {
            return "";
        }
    }

    public static void startActivityOnBusinessSetupSuccess(final Activity activity) {
        final ActivityLauncher activityLauncher = new ActivityLauncher(EldarenMainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing main activity to the front and closes the
        // activities stacked above it, instead of adding another copy.
        activityLauncher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityLauncher.start(activity);
    }

    static void unbindFromGoogleBillingService(Context context) {
        try {
            // With no stored connection there is nothing to unbind, so this logs a warning and
            // returns. A second call after a successful unbind ends here.
            if (sServiceConn == null) {
                BillingUtilImpl.LOGGER.warnWithThrowable("Tried to unbind but service connection is null", null);
                return;
            }
            context.unbindService(sServiceConn);
            // Cleared after unbinding so that a repeated call does not unbind the same connection
            // twice.
            sServiceConn = null;
        } catch (Exception e) {
            BillingUtilImpl.LOGGER.errorWithThrowable("Billing:", e);
        }
    }

    /**
     * Synchronized so that two concurrent initializations run one after the other.
     */
    public static synchronized void initializeGoogleIAPBilling(Context context) {
        try {
            // Billing is marked unavailable without binding when the app lacks the Play billing
            // permission, unless the A/B test override pref is enabled.
            if (context.checkCallingOrSelfPermission("com.android.vending.BILLING") != PackageManager.PERMISSION_GRANTED
                    && !Pref.ABTestSettings.BILLING_PERMISSION_OVERRIDE.isEnabled()) {
                sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
                BillingUtilImpl.LOGGER.errorWithThrowable("initializeGoogleIAPBilling: billing permission not available", null);
                return;
            }
            BillingUtilImpl.LOGGER.debugWithThrowable("checking if billing supported", null);
            // The boolean returned by bindService is ignored here. Whether billing works is
            // decided later in onServiceConnected, and any exception thrown while binding falls
            // into the catch below.
            ServiceLocator.serviceBinder().bindService(context, newIABServiceIntent(), buildGoogleIAPConnectionForAppInit(), Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
            BillingUtilImpl.LOGGER.errorWithThrowable("initializeGoogleIAPBilling", e);
        }
    }

    public static ServiceConnection buildGoogleIAPConnectionForAppInit() {
        return new ServiceConnection() {

            // Asks the bound service whether this API version supports the item type. The answer
            // is compared with the ordinal of RESULT_OK, so the position of that enum constant
            // must match the service's numeric code. Any exception, including a null sService,
            // counts as unsupported.
            boolean isIABillingSupported(int version, String item, String packageName) {
                try {
                    if (sService.isBillingSupported(version, packageName, item) != Consts.ResponseCode.RESULT_OK.ordinal()) {
                        BillingUtilImpl.LOGGER.errorWithThrowable("Billing: IAP-" + version + " does not support " + item, null);
                        return false;
                    } else {
                        BillingUtilImpl.LOGGER.debugWithThrowable("Billing: bound to IAP-" + version + " supports " + item, null);
                        return true;
                    }
                } catch (Exception e) {
                    BillingUtilImpl.LOGGER.errorWithThrowable("isIABillingSupported", e);
                    return false;
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, final IBinder service) {
                // Stored before any other work so that the failure paths below can unbind this
                // same connection.
                sServiceConn = this;
                // The service checks, the file read and the per-account checks run on a new
                // thread, because Android delivers ServiceConnection callbacks on the main thread.
                new Thread() {

                    @Override
                    public void run() {
                        Context context = Evernote.getAppContext();
                        try {
                            sService = ServiceLocator.googleInAppBillingService(service);

                            BillingUtilImpl.LOGGER.debugWithThrowable("Billing: bound to IAP-3", null);
                            String packageName = context.getPackageName();
                            // Only subscriptions under API 3 are checked. Without them the app
                            // unbinds and drops the service, leaving billing unavailable.
                            if (!isIABillingSupported(3, "subs", packageName)) {
                                sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
                                unbindFromGoogleBillingService(context);
                                sService = null;
                                return;
                            }
                            // The version and billing type are set only after subscription support
                            // is confirmed, and before the account loop so that purchase recovery
                            // sees billing as available.
                            sGooglePlayApiVersion = 3;
                            sIapBillingType = IAP_Billing.BILLING_RECURRING_SUBSCRIPTION;

                            FileInputStream in = null;
                            try {
                                // An optional testsku file under the app's root path overrides the
                                // SKU. Its trimmed text becomes sTestSku, and any error while
                                // reading it is ignored.
                                String fn = ServiceLocator.file().getRootPath() + "/testsku";
                                if (new File(fn).exists()) {
                                    in = new FileInputStream(fn);
                                    // available() is used as the file size and a single read fills
                                    // the buffer. For a short local file this returns the whole
                                    // content.
                                    int avail = in.available();
                                    if (avail > 0) {
                                        byte[] data = new byte[avail];
                                        int read = in.read(data);
                                        if (read > 0) {
                                            sTestSku = new String(data, 0, read).trim();
                                            if (sTestSku.length() == 0) {
                                                sTestSku = null;
                                            } else {
                                                BillingUtilImpl.LOGGER.infoWithThrowable("Billing: testsku = " + sTestSku, null);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Ignore
                            } finally {
                                // The stream is closed even when reading fails, and an error on
                                // close is ignored.
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (Exception e) {
                                        // Ignore
                                    }
                                }
                            }

                            // Every account's billing object looks for a Google purchase that was
                            // left incomplete. This runs after sService is set, because those
                            // checks need the bound service.
                            for (AbstractAccount acct : ServiceLocator.accountManager().getAccounts()) {
                                acct.getBillingUtil().checkForIncompleteGooglePurchase(context, PurchaseCompletedCallback.DEFAULT);
                            }

                        } catch (Throwable e) {
                            // Any failure during setup returns to the unavailable state, releases
                            // the binding and drops the service reference.
                            sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
                            unbindFromGoogleBillingService(context);
                            sService = null;
                            BillingUtilImpl.LOGGER.errorWithThrowable("Billing:", e);
                        }
                    }
                }.start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is cleared. sServiceConn is kept so that a later
                // unbind still finds the connection.
                sService = null;
                BillingUtilImpl.LOGGER.debugWithThrowable("Billing: unbound from IAP-3", null);
            }
        };
    }

    /**
     * Runs the client against the billing service. It uses sService when one is bound, otherwise
     * it binds first and invokes the client from the connection callback. It returns true once the
     * work is started or dispatched, which may be before the client runs. It throws when binding
     * cannot start.
     */
    public static boolean invokeService(final Context context, final boolean requireBackgroundThread, final boolean unbindWhenDone, final BillingServiceClient client)
            throws Exception {
        if (sService == null) {
            if (!ServiceLocator.serviceBinder().bindService(context, newIABServiceIntent(), new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder ibinder) {
                    sServiceConn = this;
                    // A separate thread is used only when the caller asks for it and the callback
                    // is on the main thread. Otherwise the client runs inline.
                    final boolean background = requireBackgroundThread && ScreenUtils.isMainThread();
                    try {
                        // The new binding is stored in sService so later calls skip binding, and
                        // kept in a local for the inline path.
                        final InAppBillingService service = sService = ServiceLocator.googleInAppBillingService(ibinder);
                        if (background) {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    client.invoke(sService);
                                }
                            }).start();
                        } else {
                            // Start service on the current thread
                            client.invoke(service);
                        }
                    } finally {
                        // Unbinding is skipped when a background thread took over, because that
                        // thread may still be using the service after this callback returns.
                        if (unbindWhenDone && !background) {
                            try {
                                context.unbindService(sServiceConn);
                            } catch (Exception e) {
                                // Ignore
                            }
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentname) {
                    sService = null;
                }
            }, Context.BIND_AUTO_CREATE)) {
                // bindService returned false, so no connection callback will come and the client
                // would never run.
                throw new Exception("GOOGLE_BILLING_SERVICE_CANNOT_BIND");
            }
        } else {
            // On this already-bound path the same threading rule applies, but the connection is
            // never unbound.
            if (requireBackgroundThread && ScreenUtils.isMainThread()) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        client.invoke(sService);
                    }
                }).start();
            } else {
                client.invoke(sService);
            }
        }
        return true;
    }

    public static void onBootstrap() {
        // Runs at app bootstrap and marks every account's cached web prices as expired, so they
        // are fetched again.
        IntentUtils.logMessage(BillingUtilImpl.LOGGER, "onBootstrap set web price expired");
        for (AbstractAccount account : ServiceLocator.accountManager().getAccounts())
            {account.getBillingUtil().clearInternalSkuToWebPriceExpiration();}
    }

    public static Intent newIABServiceIntent() {
        Intent serviceIntent = new Intent(IAP3_BIND_STR);
        serviceIntent.setPackage(IAP3_SERVICE_PACKAGE_NAME);   //whitelist IAP V3 listner to Google's package name only!
        return serviceIntent;
    }

    /**
     * Pulls a string value out of compact JSON by text search, with no parsing. The value is taken
     * to start 3 characters after the key, skipping the closing quote, the colon and the opening
     * quote. For {"productId":"sku1"} and key productId: idx = 2, start = 2 + 9 + 3 = 14, the next
     * quote is at 18, and the result is "sku1". Whitespace around the colon would shift the
     * result. A null source, a missing key or no closing quote gives null.
     */
    public static String getValueForKey(String src, String key) {
        if (src != null) {
            int idx = src.indexOf(key);
            if (idx >= 0) {
                int colon = idx + key.length() + 3;
                int quote = src.indexOf("\"", colon);
                if (quote > 0) {
                    return src.substring(colon, quote);
                }
            }
        }
        return null;
    }

    /**
     * Maps the four known internal SKUs to analytics event names. Any other SKU, including null,
     * logs a warning and gives an empty string.
     */
    public static String getAnalyticsEventForInternalSku(String internalSku) {

        String analyticsEvent;

        if (TextUtils.equals(internalSku, "premium_1mon")) {
            analyticsEvent = " upgraded_premium_mo";
        } else if (TextUtils.equals(internalSku, "premium_1year")) {
            analyticsEvent = " upgraded_premium_yr";
        } else if (TextUtils.equals(internalSku, "plus_1mon")) {
            analyticsEvent = "upgraded_plus_mo";
        } else if (TextUtils.equals(internalSku, "plus_1year")) {
            analyticsEvent = "upgraded_plus_yr";
        } else {
            BillingUtilImpl.LOGGER.warnWithThrowable("getAnalyticsEventForInternalSku - no matches on internalSku; returning empty string", null);
            analyticsEvent = "";
        }

        return analyticsEvent;
    }

    public static String getWebBillingItemCode(String internalSku) {
        // Web item codes use hyphens where internal SKUs use underscores, for example
        // premium_1year becomes premium-1year. Null passes through as null.
        return internalSku == null? internalSku : internalSku.replace("_", "-");
    }

    public static String getInternalSkuFromWebBillingItemCode(String itemCode) {
        // Reverses getWebBillingItemCode, for example plus-1mon becomes plus_1mon. Null passes
        // through as null.
        return itemCode == null? itemCode : itemCode.replace("-", "_");
    }

    /**
     * Chooses the premium web item code from the buy-flow extras. The one-year flag wins over the
     * one-month flag, and with neither flag set, or no extras, the result is null.
     */
    @Nullable
    private static String getWebBillingItemCode(Bundle buyFlowExtras) {
        String itemCode = null;

        if(buyFlowExtras != null) {
            boolean oneYear = buyFlowExtras.getBoolean(EXTRA_ONE_YEAR);
            boolean oneMonth = oneYear ? false : buyFlowExtras.getBoolean(EXTRA_ONE_MONTH);

            if(oneYear) {
                itemCode = getWebBillingItemCode("premium_1year");
            } else if(oneMonth) {
                itemCode = getWebBillingItemCode("premium_1mon");
            }
        }

        return itemCode;
    }

    /**
     * Returns the billing fragment for the activity, attaching a new one when none is attached yet.
     *
     * @param fragmentActivity FragmentActivity - activity to which the fragment will be attached
     * @param currentAccount AbstractAccount - current user's account
     * @param reason String - a tag for the reason this fragment was instantiated
     * @return the new billing fragment, or null when not logged in or a fragment is already attached
     */
    public static BillingFragmentInterface getBillingFragment(FragmentActivity fragmentActivity, AbstractAccount currentAccount, String reason) {
        BillingFragmentInterface billingFragment = null;
        if (currentAccount == null) {
            BillingUtilImpl.LOGGER.errorWithThrowable("not logged in", null);
        } else {
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            // A new fragment is built only when none is attached under the tag. When one exists,
            // this returns null and does not return the attached fragment.
            if (fragmentManager.findFragmentByTag(BILLING_FRAGMENT_TAG) == null) {
                billingFragment = BillingFragment.newInstance(currentAccount.getBillingUtil().getBillingProviderType(fragmentActivity), currentAccount, reason);
                if (billingFragment instanceof Fragment) {
                    fragmentManager.beginTransaction().add((BillingFragment)billingFragment, BILLING_FRAGMENT_TAG).commitAllowingStateLoss();
                    // Runs the add at once so the fragment is attached when this method returns,
                    // not on a later main-thread pass.
                    fragmentManager.executePendingTransactions();
                }
            }
        }
        return billingFragment;
    }

    /**
     * Returns the billing fragment for the activity; a new one is attached when there is no saved state,
     * otherwise the attached one is reused when present.
     *
     * @param betterFragmentActivity BetterFragmentActivity - activity to which the fragment will be attached
     * @param currentAccount AbstractAccount - current user's account
     * @param reason String - a tag for the reason this fragment was instantiated
     * @return the billing fragment, or null when not logged in
     */
    public static BillingFragmentInterface getBillingFragment(BetterFragmentActivity betterFragmentActivity,
                                                                          @Nullable Bundle savedInstanceState,
                                                                          AbstractAccount currentAccount, String reason) {
        BillingFragmentInterface billingFragment = null;
        if (currentAccount == null) {
            BillingUtilImpl.LOGGER.errorWithThrowable("not logged in", null);
        } else if (savedInstanceState == null) {
            billingFragment = BillingFragment.newInstance(currentAccount.getBillingUtil().getBillingProviderType(betterFragmentActivity), currentAccount, reason);
            if (billingFragment instanceof BillingFragment) {
                FragmentManager fragmentManager = betterFragmentActivity.getSupportFragmentManager();
                fragmentManager.beginTransaction().add((BillingFragment)billingFragment, BILLING_FRAGMENT_TAG).commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        } else {
            // After a restore the fragment manager may already hold the earlier fragment, and that
            // one is reused.
            FragmentManager fragmentManager = betterFragmentActivity.getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(BILLING_FRAGMENT_TAG);
            if (fragment instanceof BillingFragment) {
                billingFragment = (BillingFragment)fragment;
            } else {
                // If no restored fragment is found, a new instance is returned without being added
                // to the fragment manager.
                billingFragment = BillingFragment.newInstance(currentAccount.getBillingUtil().getBillingProviderType(betterFragmentActivity), currentAccount, reason);
            }
        }
        return billingFragment;
    }

    public static String getTSPTestSkuJson(String subId) {
        // Returns the fixed provider SKU prefix with subId appended as plain text.
        return "biz_tsp_one_3mon_2015_android" + subId;
    }

    /**
     * Builds a JSON object that maps each of the four internal SKUs to a provider SKU with subId
     * appended. For subId "_a", plus_1mon maps to plus_1mon_android_1605_a. subId is inserted
     * without escaping.
     */
    public static String getPremiumTestSkuJson(String subId) {

        StringBuilder sb = new StringBuilder();

        sb.append("{");
        sb.append("\"plus_1mon\":\"plus_1mon_android_1605");
        sb.append(subId);
        sb.append("\",");
        sb.append("\"plus_1year\":\"plus_1year_android_1605");
        sb.append(subId);
        sb.append("\",");
        sb.append("\"premium_1mon\":\"premium_1mon_android_1605");
        sb.append(subId);
        sb.append("\",");
        sb.append("\"premium_1year\":\"premium_1year_android_1605");
        sb.append(subId);
        sb.append("\"");
        sb.append("}");

        return sb.toString();
    }

    public static boolean isGooglePlayTestingSku(@androidx.annotation.Nullable String sku) {
        // These four are Google Play's reserved static test product IDs, which return fixed
        // purchase outcomes.
        return "android.test.purchased".equals(sku)
                || "android.test.canceled".equals(sku)
                || "android.test.refunded".equals(sku)
                || "android.test.item_unavailable".equals(sku);
    }

    @Nullable
    public static String getTestSkuFromFile() {
        // Null until the billing service has connected and a non-blank testsku file was read.
        return sTestSku;
    }

    @Nullable
    public static String getTestSkuFromPrefs() {
        // When the test-purchase A/B pref is on, this returns Google's static test SKU that always
        // purchases successfully.
        return Pref.ABTestSettings.USE_TEST_PURCHASE_SKU.isEnabled() ? "android.test.purchased" : null;
    }

    public static String getProviderSkuFromSignedData(String signedData){
        // The provider SKU is read from the productId field of the signed purchase JSON by the
        // text search in getValueForKey.
        String providerSku = getValueForKey(signedData, PRODUCT_ID);
        ConstantUtils.logErrorDetail("Got sku from signedData sku : ", providerSku, BillingUtilImpl.LOGGER, null);
        return providerSku;
    }

     /**
      * Asks the Play service for details on the given SKUs and maps each provider SKU to its
      * parsed price. A non-OK response logs the code's name and returns an empty map. Remote and
      * JSON errors go to the caller.
      */
     static Map<String, Price> getProviderSkuToPriceMap(Context context, InAppBillingService service, String itemType, Collection<String> itemIds) throws RemoteException, JSONException {

         Bundle itemIdBundle = new Bundle();
         itemIdBundle.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(itemIds));
         // The API version passed is sGooglePlayApiVersion, which is 0 until onServiceConnected
         // has confirmed support.
         Bundle details = service.getSkuDetails(BillingUtil.getPlayStoreApiVersion(), context.getPackageName(), itemType, itemIdBundle);

         int responseCode = details.getInt("RESPONSE_CODE");
         Map<String, Price> providerSkuToPriceMap = new HashMap<>();

         if (responseCode == Consts.ResponseCode.RESULT_OK.ordinal()) {
             ArrayList<String> responseList = details.getStringArrayList("DETAILS_LIST");
             for (String thisResponse : responseList) {
                 GooglePrice price = new GooglePrice(thisResponse);
                 // Keyed by the SKU in each parsed response, so if two entries share a SKU, the
                 // later one replaces the earlier.
                 providerSkuToPriceMap.put(price.getProductSku(), price);
             }

             internalLogPricingInfo(providerSkuToPriceMap, "BillingUtil/getProviderSkuToPriceMap");
         } else {
             BillingUtilImpl.LOGGER.errorWithThrowable("getProviderSkuToPriceMap - responseCode = " + responseCode + " " + BillingUtil.getIAB3ErrorCode(responseCode), null);
         }

         return providerSkuToPriceMap;
     }

    public static void internalLogPricingInfo(Map<String, Price> skuToPriceMap, String callerMethodOrClassName) {

        // Price details are logged only on internal builds. Other builds log a single line
        // instead.
        if (ServiceLocator.features().isInternalBuild()) {

            BillingUtilImpl.LOGGER.warnWithThrowable("internalLogPricingInfo - called from " + callerMethodOrClassName, null);

            if (skuToPriceMap == null) {
                BillingUtilImpl.LOGGER.warnWithThrowable("internalLogPricingInfo - skuToPriceMap is null; aborting", null);
                return;
            } else if (skuToPriceMap.isEmpty()) {
                BillingUtilImpl.LOGGER.warnWithThrowable("internalLogPricingInfo - skuToPriceMap is null; aborting", null);
                return;
            }

            // Logs one debug line per price with its SKU, currency code and price text.
            for (Price price : skuToPriceMap.values()) {
                BillingUtilImpl.LOGGER.debugWithThrowable(new StringBuilder()
                        .append("internalLogPricingInfo - sku = ")
                        .append(price.getProductSku())
                        .append("; currencyCode = ")
                        .append(price.getCurrencyCode())
                        .append("; price = ")
                        .append(price.getPriceString())
                        .toString(), null);
            }
        } else {
            BillingUtilImpl.LOGGER.debugWithThrowable("Non-internal build so skipping logging", null);
        }
    }

    public static int getPlayStoreApiVersion() {
        // Gives 0 before a successful connection and 3 afterwards.
        return BillingUtil.sGooglePlayApiVersion;
    }

    public static boolean isAmazon() {
        boolean amazonAppStoreInstalled = false;

        // The registration code is the distribution channel the build was made for.
        String regCode = app.worker.BuildInfo.getInstance(Evernote.getAppContext()).getChannel();
        // regCodeMatches is computed for the log line below only.
        boolean regCodeMatches = "amazon".equals(regCode) ? true : false;

        BillingUtilImpl.LOGGER.debugWithThrowable("isAmazon - amazonAppStoreInstalled = " + amazonAppStoreInstalled + "; regCodeMatches = " + regCodeMatches + "; regCode = " + regCode, null);

        return amazonAppStoreInstalled;
    }

    public static boolean isPremiumSku(String providerSku) {
        // A null SKU gives false without checking the list. Otherwise this checks membership in
        // the premium SKU list.
        return providerSku != null && CollectionUtils.containsObject(providerSku, InternalSKUs.PREMIUM_SKUS);
    }

    public static boolean isPlusSku(String providerSku) {
        // Same as isPremiumSku, but checks the plus SKU list.
        return providerSku != null && CollectionUtils.containsObject(providerSku,  InternalSKUs.PLUS_SKUS);
    }
}
