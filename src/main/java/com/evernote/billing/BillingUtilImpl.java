/*
 * Per-account billing helper that picks a billing back end (Google Play, Amazon or web), keeps SKU
 * mappings and prices, and drives recovery of Google Play purchases that Evernote has not yet
 * confirmed. SKU data is built in two steps. fetchEvernoteSkuMapping loads a provider-SKU to
 * internal-SKU map from a JSON file under the account's marketing URL. populateSkuPriceMap then
 * asks the Play service for prices and keys them by internal SKU, while web prices come from a
 * separate commerce request with their own deadline. Purchase recovery runs from
 * manageIncompleteGooglePurchase through manageLostGooglePlayTransaction to
 * processGooglePurchaseData, which sends the receipt to the Evernote server and, on failure or a
 * pending answer, schedules a retry alarm through BillingHelper; BillingPreference holds the
 * pending-purchase state these steps share.
 */
package com.evernote.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.billing.prices.Price;
import com.evernote.billing.prices.WebPrice;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.ContainerManager;
import com.evernote.client.gtm.Experiment;
import com.evernote.client.gtm.tests.InAppVsWebBillingTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.EvernoteConstants;
import com.evernote.ui.tiers.TierSuccessConfirmationActivity;
import com.evernote.util.CollectionUtils;
import com.evernote.util.AppConfig;
import com.evernote.util.DebugUtils;
import com.evernote.util.Features;
import com.evernote.util.HttpUtil;
import com.evernote.util.IntentUtils;
import com.evernote.util.ServiceLocator;

import io.reactivex.internal.operators.single.SingleFromCallable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import text2.AppUtils2;

import component.ComponentRegistry;

import logging.TaggedLogger;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import providers.AmazonBillingProvider;
import providers.BillingProvider;
import billingprovider.BillingProvider2;
import billingprovider.BillingProviderException;
import billingprovider.BillingProviderType;
import providers.WebBillingProvider;

import tiers.ServiceLevel;

import billing.InAppBillingService;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

/**
 * Helper class for working with Google's in-app billing version 3
 */

public class BillingUtilImpl extends BillingUtil {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(BillingUtilImpl.class);
    /**
     * True on any build that is not public; gates extra debug logging of URLs and SKU maps.
     */
    private static final boolean DEBUG = !Evernote.isPublicBuild();

    /**
     * Account whose info (service level, purchase times, URLs, user id) the checks and requests
     * here read; set once in the constructor.
     */
    private com.evernote.client.AbstractAccount mAccount;

    /**
     * Schedules the retry alarm used whenever a purchase stays pending or the server call fails.
     */
    private BillingHelper mBillingHelper;
    /**
     * Holds pending purchase state (last requested SKU, token to consume, signed data and
     * signature) that carries over between the steps of purchase recovery.
     */
    private BillingPreference mBillingPref;

    // Null until the first SKU price lookup runs
    private volatile Map<String, Price> mInternalSkuToPriceMap;

    // Maps the billing provider's SKUs to the internal SKUs
    private volatile Map<String, String> mProviderSkuToInternalSkuMap;

    /**
     * Starts empty rather than null, so the web price map reads as uninitialized until a
     * successful fetch fills it.
     */
    private volatile Map<String, Price> mInternalSkuToWebPriceMap = Collections.emptyMap();
    /**
     * Epoch-millisecond deadline for web prices; both deadlines start at 0, which already counts
     * as expired, so the first lookup of each kind fetches. Both are compared with <= against the
     * current time.
     */
    private volatile long mInternalSkuToWebPriceExpiration = 0;
    /**
     * Deadline for the provider-to-internal SKU mapping; it also decides whether the Play price
     * map counts as initialized.
     */
    private volatile long sSkuMappingExpiration = 0;

    /**
     * Provider built lazily by getBillingProvider and replaced by fallBacktoWebBilling; stays null
     * if creation threw.
     */
    private BillingProvider2 sBillingProvider;

    /**
     * Creates the helper and preference store for this account; no network or service work happens
     * until a fetch or recovery method runs.
     */
    BillingUtilImpl(final com.evernote.client.AbstractAccount account) {
        this.mAccount = account;

        mBillingHelper = new BillingHelper(account);
        mBillingPref = new BillingPreference(Evernote.getAppContext(), account);
    }

    @Override
    public BillingPreference getBillingPref() {
        return mBillingPref;
    }

    /**
     * Creates the provider on the first call, chosen by getBillingProviderType with no filter, and
     * returns the cached one afterwards. The finally block sends the BILLING_PROVIDER_INITIALIZED
     * local broadcast after each creation attempt, including one that threw; then the field stays
     * null, null is returned and the next call tries again. synchronized keeps two threads from
     * building two providers.
     */
    @Override
    public synchronized BillingProvider2 getBillingProvider() throws BillingProviderException {
        final Context context = Evernote.getAppContext();
        if (sBillingProvider == null) {
            try {
                final BillingProviderType billingProviderType = getBillingProviderType(context);
                if (billingProviderType == BillingProviderType.AMAZON) {
                    sBillingProvider = new AmazonBillingProvider(mAccount);
                } else if (billingProviderType == BillingProviderType.GOOGLE) {
                    sBillingProvider = new BillingProvider(mAccount, "subs");
                } else {
                    sBillingProvider = new WebBillingProvider(mAccount);
                }
            } catch (Exception e) {
                LOGGER.debugWithThrowable("ENAndroidBilling:exception in creating provider", e);
            } finally {
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent("BILLING_PROVIDER_INITIALIZED"));
                LOGGER.debugWithThrowable("ENAndroidBilling:isGooglePlayBillingAvailable provider initialized sending local broadcast", null);
            }
        }

        LOGGER.debugWithThrowable("ENAndroidBilling:creating billing provider:" + sBillingProvider, null);
        return sBillingProvider;
    }

    @Override
    public BillingHelper getBillingHelper() {
        return mBillingHelper;
    }

    @Override
    public synchronized boolean isBillingSupported(Context context) {
        boolean billingSupported = false;
        // China profiles and Amazon builds never report Play billing support. Otherwise support
        // depends on the IAP billing type.
        // The China profile is the mainland China setup ConfigUtil tells for the account.
        if (com.evernote.util.ConfigUtil.isChinaAccount(mAccount)) {
            return false;
        }
        // On non-Amazon builds the answer comes from the IAP billing type held by the base class:
        // anything other than BILLING_NOT_AVAILABLE counts as supported. Amazon builds fall
        // through to the false below.
        if (!isAmazon()) {
            IAP_Billing iapBillingType = getIAPBillingType();
            if (iapBillingType != IAP_Billing.BILLING_NOT_AVAILABLE) {
                billingSupported = true;
            }
            LOGGER.debugWithThrowable("IAPBillingType = " + iapBillingType, null);
            return billingSupported;
        }
        return false;
    }

    /**
     * Replaces whatever provider was cached, Google or Amazon included, so later
     * getBillingProvider calls return the web provider without running type selection again.
     */
    @Override
    public void fallBacktoWebBilling() {
        sBillingProvider = new WebBillingProvider(mAccount);
    }

    /**
     * True only when Play billing is supported and the build channel is not "amazon"; the channel
     * check is made here in addition to the isAmazon() check inside isBillingSupported.
     */
    @Override
    public boolean isGoogle(Context context) {
        if (!isBillingSupported(context)) {
            return false;
        }

        if (!"amazon".equals(app.worker.BuildInfo.getInstance(context).getChannel())) {
            return true;
        }

        return false;
    }

    /**
     * The window is open at both ends. A purchase 3 hours ago gives 10,800,000 ms, which lies
     * between 0 and 86,400,000, so true. A last purchase time of 0 gives a difference far above
     * one day, and a time in the future gives a negative one; both return false.
     */
    @Override
    public boolean alreadyPurchasedToday(Context context) {
        long lastTimestamp = mAccount.getAccountInfo().getLastPurchaseTime();
        long timestamp = System.currentTimeMillis();
        long onedayMs = 24 * 60 * 60 * 1000;
        long timeSinceLastPurchase = timestamp - lastTimestamp;
        if (timeSinceLastPurchase > 0 && timeSinceLastPurchase < onedayMs) {
            return true;
        }

        return false;
    }

    /**
     * A purchase counts as in progress while the preferences say Evernote has not finished
     * processing it for this account.
     */
    @Override
    public boolean isTransactionInProgress(Context context) {
        return getBillingPref().isPurchasePendingEvernoteProcessing(mAccount.getAccountInfo());
    }

    /**
     * With checkRecurring false, any paid account on a device with Play billing support passes.
     * With it true, the account must also have a recurring subscription whose commerce service is
     * "ANDROID", compared case-insensitively.
     */
    @Override
    public boolean isUserBilledViaGooglePlay(Context context, boolean checkRecurring) {
        if (mAccount.getAccountInfo().isPaid() && isBillingSupported(context)) {
            if (checkRecurring) {
                String commerceService = mAccount.getAccountInfo().getCommerceService();
                return mAccount.getAccountInfo().hasRecurringSubscription() && "ANDROID".equalsIgnoreCase(commerceService);
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike isUserBilledViaGooglePlay this does not look at the commerce service, so a recurring
     * subscription bought through another channel also passes.
     */
    @Override
    public boolean isUserRecurringSubscription(Context context) {
        return mAccount.getAccountInfo().isPaid() && mAccount.getAccountInfo().hasRecurringSubscription()
                && isBillingSupported(context);
    }

    /**
     * Checks if a Google Play purchase is pending
     *
     * @param ctx
     * @param callback
     */
    @Override
    public void checkForIncompleteGooglePurchase(final Context ctx, final PurchaseCompletedCallback callback) {
        // Reads the IAP billing type cached by the base class instead of calling
        // isBillingSupported, so nothing is bound when billing is already known to be unavailable.
        if (sIapBillingType == IAP_Billing.BILLING_NOT_AVAILABLE) {
            LOGGER.errorWithThrowable("checkForIncompleteGooglePurchase:google play billing not supported", null);
            return;
        }
        try {
            // The client runs once the billing service is bound; it returns true once recovery has
            // started and false if recovery threw.
            invokeService(ctx, true, false, new BillingServiceClient() {
                @Override
                public boolean invoke(InAppBillingService service) {
                    try {
                        LOGGER.debugWithThrowable("Billing:checkForIncompleteGooglePurchase bound to IAP-3", null);
                        manageIncompleteGooglePurchase(ctx, callback);
                        return true;
                    } catch (Exception e) {
                        LOGGER.errorWithThrowable("Billing:checkForIncompleteGooglePurchase onServiceConnected", e);
                        return false;
                    }
                }
            });

        } catch (Exception e) {
            LOGGER.errorWithThrowable("Failed in checkForIncompleteGooglePurchase", e);
        }
    }

    /**
     * Marks record to reassess if there were any pending transactions that have not already been processed by Evernote
     *
     * @param ctx
     */
    protected void manageIncompleteGooglePurchase(final Context ctx, final PurchaseCompletedCallback callback) {
        //check if app has logged in and contains a valid user.
        if (mAccount != null && mAccount.isValid()) {
            LOGGER.infoWithThrowable("Billing Application starting, user is LOGGED, check for transactions", null);

            // Checked in this order: a purchase Evernote is still processing only re-arms the
            // retry alarm. Otherwise a purchase awaiting Google's answer is looked up on a worker
            // thread, then a purchase awaiting consumption is consumed, and with none of these the
            // service is unbound.
            if (isTransactionInProgress(ctx)) {
                LOGGER.infoWithThrowable("Billing Application starting, billing is pending, setting alarm", null);
                mBillingHelper.setAlarm(ctx);
            } else {
                final BillingPreference billingPref = getBillingPref();
                if (billingPref.isPurchasePendingGoogleResponse()) {
                    LOGGER.infoWithThrowable("Billing we having a pending request sku = " + billingPref.getLastPurchaseRequestSku(), null);
                    // The lookup calls into the bound Play service, so it runs off the calling
                    // thread. It reads the shared sService field, and afterwards unbinds and
                    // clears that field so later callers bind again.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LOGGER.infoWithThrowable("Billing check if any transaction was pending at google play", null);
                            manageLostGooglePlayTransaction(ctx, sService, billingPref, callback);
                            LOGGER.infoWithThrowable("Billing done checking if any transaction was pending at google play", null);
                            unbindFromGoogleBillingService(ctx);
                            sService = null;
                        }
                    }).start();
                } else if (billingPref.isPurchasePendingConsumption()) {
                    // This branch leaves the service bound; consumePurchase goes through
                    // invokeService on its own.
                    consumePurchase(ctx, billingPref.getLastPurchaseTokenToConsume());
                } else {
                    //unbind from the service
                    LOGGER.infoWithThrowable("Billing no need to check transaction at google play", null);
                    unbindFromGoogleBillingService(ctx);
                }
            }
        } else {
            LOGGER.infoWithThrowable("Billing Application starting, user is not logged in, cannot check for pending transactions, would check after login", null);
            // With no valid account no purchase can be matched, so the bound service is released
            // right away.
            unbindFromGoogleBillingService(ctx);
        }
    }

    /**
     * Try to recover any lost purchase made by user.
     *
     * @param sService
     */
    @Override
    public boolean manageLostGooglePlayTransaction(Context context, InAppBillingService sService, BillingPreference billingPref, PurchaseCompletedCallback callback) {
        // Returns true only when the pending SKU is found among the owned Play purchases and
        // handed to processGooglePurchaseData. Every other path returns false, including a thrown
        // exception.
        try {
            //check if billing service is not null, return if its null
            if (sService == null) {
                LOGGER.debugWithThrowable("Billing: manageLostGooglePlayTransaction billing service is null", null);
                return false;
            }

            String lastPurchaseRequestSku = billingPref.getLastPurchaseRequestSku();
            if (lastPurchaseRequestSku == null) {
                LOGGER.debugWithThrowable("Billing: manageLostGooglePlayTransaction LastPurchaseRequestSku is null", null);
                return false;
            }

            // A purchase the account already reflects needs no recovery, so the pending request is
            // left as it is.
            if (mAccount.getAccountInfo().isUpgradedForSku(lastPurchaseRequestSku)) {
                LOGGER.debugWithThrowable("Billing: manageLostGooglePlayTransaction account already upgraded, serviceLevel: " + mAccount.getAccountInfo().getServiceLevel() + " sku:" + lastPurchaseRequestSku, null);
                return false;
            }

            LOGGER.debugWithThrowable("Billing: manageLostGooglePlayTransaction first trying subs purchases sku = " + lastPurchaseRequestSku, null);

            // Consumable SKUs are queried as "inapp" purchases, all others as "subs".
            String purchaseType = "subs";
            if (billingPref.isLastPurchaseRequestSkuConsumable()) {
                purchaseType = "inapp";
            }
            Bundle ownedItems = sService.getPurchases(getPlayStoreApiVersion(), context.getPackageName(), purchaseType, null);
            // Any response other than RESULT_OK skips matching and leaves the pending state in
            // place, so a later run can try again.
            if (ownedItems.getInt("RESPONSE_CODE") == Consts.ResponseCode.RESULT_OK.ordinal()) {
                // The list read from INAPP_PURCHASE_ITEM_LIST gives the SKU at each index,
                // INAPP_PURCHASE_DATA_LIST the signed purchase data and INAPP_DATA_SIGNATURE_LIST
                // the signature; one index ties all three to one purchase.
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                String lastPurchaseData = null;
                String lastPurchaseSignature = null;
                // Stops at the first entry whose SKU equals the pending request. For example, with
                // owned SKUs [a, b] and pending b, it takes the data and signature at index 1.
                for (int i = 0; i < signatureList.size(); ++i) {
                    String sku = purchaseDataList.get(i);
                    if (lastPurchaseRequestSku.equals(sku)) {
                        lastPurchaseData = signatureList.get(i);
                        lastPurchaseSignature = signList.get(i);
                        LOGGER.debugWithThrowable("Billing: manageLostGooglePlayTransaction pending sku found in purchases(subs) " + sku, null);
                        break;
                    }
                }
                if (lastPurchaseData != null && lastPurchaseSignature != null) {
                    processGooglePurchaseData(context, lastPurchaseData, lastPurchaseSignature, lastPurchaseRequestSku, callback);
                    return true;
                } else {
                    LOGGER.debugWithThrowable("Billing: manageLostGooglePlayTransaction pending sku = " + lastPurchaseRequestSku + " not found in google play, clearing it", null);
                    // Google has no record of the pending SKU, so the preferences drop the pending
                    // Google request and later starts stop looking for it.
                    billingPref.onGooglePurchaseErrorResponse();
                }
            }

        } catch (Exception e) {
            LOGGER.errorWithThrowable("Billing: manageLostGooglePlayTransaction", e);
        }
        return false;
    }

    /*
     * This method requests EDAM server for purchase update
     *
     */
    @Override
    public void processGooglePurchaseData(Context context, String signedData, String signature, String sku, PurchaseCompletedCallback callback) {
        // Null data, such as no stored receipt when resending, ends the call without touching
        // state or setting an alarm.
        if(signedData == null) {
            LOGGER.errorWithThrowable("Billing data is null", null);
            return;
        }

        // Test option that stops right after the Play purchase and leaves the pending state
        // untouched, so recovery can be exercised.
        if(Pref.ABTestSettings.STOP_AFTER_GOOGLE_PURCHASE.value()) {
            LOGGER.infoWithThrowable("Billing:processGooglePurchaseData stopping after successful google purchase, kill the app or make wifi offine,or just wait", null);
            return;
        } else {
            LOGGER.debugWithThrowable("Billing signedData: " + signedData, null);
        }

        try {

            // test option: simulate server failures after a successful google purchase.
            if(ServiceLocator.features().isInternalOrTest()) {
                // Each call with a positive count stores one less and throws, which lands in the
                // generic catch and sets the retry alarm. A count of "2" makes the next two
                // attempts fail and the third reach the server. A non-numeric value throws
                // NumberFormatException and takes the same path.
                int failureCount = Integer.parseInt(Pref.ABTestSettings.SIMULATED_SERVER_FAILURES.value());
                if(failureCount > 0) {
                    Pref.ABTestSettings.SIMULATED_SERVER_FAILURES.set(String.valueOf(--failureCount));
                    LOGGER.warnWithThrowable("Simulate EN server error while processing google purchase, " + failureCount + " failures left", null);
                    throw new Exception("test failure");
                }
            }

            // Sends the signed receipt, its signature and SKU for this account to the Evernote
            // purchase service; the JSON reply carries responseCode and purchaseState.
            final JSONObject jsonResult = ServiceLocator.purchaseClient().invokeCompletePurchase(context, mAccount.getAccountInfo(), signedData, signature, sku);
            final String purchaseState = jsonResult.optString("purchaseState");

            final String respCode = jsonResult.optString("responseCode");
            if (respCode != null) {
                LOGGER.infoWithThrowable("Billing processGooglePurchaseData() responseCode = " + respCode, null);
                final BillingPreference billingPref = getBillingPref();

                // SUCCESS and ALREADY_PREMIUM finish the purchase. The two pending codes mark it
                // pending and re-arm the alarm. INVALID_RECEIPT becomes an
                // ENPurchaseServiceException, and any other code only reaches the callback below.
                switch(respCode) {
                    case "SUCCESS": // purchase complete.
                    case "ALREADY_PREMIUM": // already updated.

                        LOGGER.infoWithThrowable("Billing processGooglePurchaseData() purchase complete sku = " + sku, null);

                        // clear the pending status.
                        billingPref.onGooglePurchaseSuccessAtEvernote();

                        //call consumePurchase to consume the transaction if required
                        if(billingPref.getLastPurchaseTokenToConsume() != null) {
                            LOGGER.debugWithThrowable("Purchase is consumable, calling consumePurchase", null);
                            consumePurchase(context, billingPref.getLastPurchaseTokenToConsume());
                        }

                        // record the purchase time and sync to pull down the upgraded account info
                        mAccount.getAccountInfo().setLastPurchaseCompleteTime(System.currentTimeMillis());
                        // The sync is prepared and started so the upgraded service level reaches
                        // the local account info.
                        SyncService.prepareSync(mAccount);
                        SyncService
                                .startSync(Evernote.getAppContext(),
                                        new SyncService.SyncOptions(true,
                                                SyncService.SyncMode.BY_APP_IMP),
                                        "billing successful," + BillingUtilImpl.class.getName());
                        // Tracking failures are caught here so they cannot reach the outer catch
                        // and set a retry alarm for a purchase that already succeeded.
                        try {
                            updateCommerceTracker(billingPref.getTransactionId(), billingPref.getSkuPurchased(), billingPref.getSkuPurchasePrice(), "google", "go_premium");
                        } catch (Throwable e) {
                            LOGGER.errorWithThrowable("ignore", e);
                        }
                        break;
                    case "PREMIUM_PENDING":
                    case "SUBSCRIPTION_PENDING": // still pending.
                        LOGGER.infoWithThrowable("Billing processGooglePurchaseData() pending , setting alarm", null);
                        // Marks the purchase pending on the Evernote side. That makes
                        // isTransactionInProgress true, so the next startup only re-arms the
                        // alarm.
                        billingPref.setBillingPendingStatus();
                        mBillingHelper.setAlarm(context);
                        break;
                    case "INVALID_RECEIPT":
                        // Caught by the first catch below, so the callback learns of the invalid
                        // receipt and the alarm is still set.
                        throw new ENPurchaseServiceException(ENPurchaseServiceClient.ErrorRespCode.INVALID_RECEIPT);
                    default:
                        break;
                }

                // call back.
                if (purchaseState != null && !TextUtils.isEmpty(purchaseState) && callback != null) {
                    // The callback fires only when the reply has a non-empty purchaseState and a
                    // callback was given; the resend failure counter is reset first.
                    // Consts.PurchaseState.valueOf throws on a name it does not know, and the
                    // generic catch turns that into a retry alarm.
                    billingPref.setGoogleResendFailureCount(0);
                    callback.onPurchaseCompleted(context, mAccount.getAccountInfo(), Consts.PurchaseState.valueOf(purchaseState), sku, 0, null, respCode);
                }
            }
        } catch (ENPurchaseServiceException e) {
            // Server error codes are tracked, passed to the callback if one was given, and retried
            // later through the alarm.
            Tracker.trackEvent("internal_android_exception",
                    "BillingActivity",
                    "Evernote server returned error response code:" + e.getErrorCode(),
                    0
            );
            LOGGER.errorWithThrowable("Billing processGooglePurchaseData()  purchase error:" + e, e);
            if (callback != null) {
                callback.onENPurchaseServiceException(mAccount.getAccountInfo(), e);
            }
            mBillingHelper.setAlarm(context);
        } catch (Exception e) {
            // Any other failure, such as network, parsing or simulated errors, is tracked and
            // retried through the alarm without calling the callback.
            Tracker.trackEvent("internal_android_exception",
                    "BillingActivity",
                    "Exception occurred while communication with evernote server,setting alarm:" + e.toString(),
                    0
            );
            mBillingHelper.setAlarm(context);

            LOGGER.errorWithThrowable("processGooglePurchaseData()  exception:" + e, e);
        }
    }

    // Resend the data to server.
    @Override
    public void resendGooglePurchaseData(final Context context, final PurchaseCompletedCallback callback) {
        LOGGER.infoWithThrowable("resendGooglePurchaseData() Resending purchase data to Evernote service.", null);
        // Runs on its own thread because processGooglePurchaseData makes a blocking server call.
        // It replays the receipt, signature and SKU saved in the preferences, and any throwable is
        // logged and reported instead of ending the thread unhandled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BillingPreference billingPref = getBillingPref();
                    String signedData = billingPref.getSignedData();
                    String signature = billingPref.getSignature();
                    String sku = billingPref.getSkuPurchased();
                    processGooglePurchaseData(context, signedData, signature, sku, callback);
                } catch (Throwable e) {
                    LOGGER.errorWithThrowable("exception in resendGooglePurchaseData", e);
                    AppConfig.reportHandledException(e);
                }
            }
        }).start();
    }

    @Override
    public void clearInternalSkuToWebPriceExpiration() {
        // Setting the deadline to now, together with the <= test in isWebSkuPriceExpired, makes
        // the web prices count as expired at once, so the next fetchWebSkuToPriceMap fetches
        // again.
        mInternalSkuToWebPriceExpiration = System.currentTimeMillis();
    }

    private boolean isWebSkuPriceExpired() {
        return mInternalSkuToWebPriceExpiration <= System.currentTimeMillis();
    }

    private boolean isSkuMappingExpired() {
        return sSkuMappingExpiration <= System.currentTimeMillis();
    }

    @Override
    public synchronized boolean isSkuPricesInitialized() {
        // Play prices count as initialized only while the SKU mapping deadline lies ahead, because
        // the prices are keyed through that mapping. An empty map, as left by a failed lookup,
        // also counts as uninitialized.
        return mInternalSkuToPriceMap != null && !mInternalSkuToPriceMap.isEmpty() && !isSkuMappingExpired();
    }

    @Override
    public synchronized boolean isWebSkuPricesInitialized() {
        return mInternalSkuToWebPriceMap != null && !mInternalSkuToWebPriceMap.isEmpty() && !isWebSkuPriceExpired();
    }

    @Override
    public synchronized boolean isBillingProviderInitialized() {
        return sBillingProvider != null;
    }

    @Override
    public void fetchSkuPrices(@Nullable final BillingProviderType providerType) {
        // A null type, which getBillingProviderType returns when no accepted type matches, is
        // ignored.
        if (providerType == null) {
            LOGGER.warnWithThrowable("fetchSkuPrices - providerType is null; aborting!", null);
            return;
        }

        // GOOGLE goes through the Rx variant that binds the Play service, and AMAZON refreshes
        // only the SKU mapping. WEB has no branch here and does nothing.
        if (providerType == BillingProviderType.GOOGLE) {
            fetchGooglePlaySkuPrices();

        } else if (providerType == BillingProviderType.AMAZON) {
            fetchEvernoteSkuMapping();
        }
    }

    @Override
    public synchronized Map<String, Price> fetchGooglePlaySkuPrices(InAppBillingService sService) {
        // Test option that stores and returns an empty map, so isSkuPricesInitialized stays false.
        if(ServiceLocator.features().isInternalOrTest() && Pref.ABTestSettings.SIMULATE_NO_GOOGLE_PRICES.value()) {
            mInternalSkuToPriceMap = new HashMap<>();
            return mInternalSkuToPriceMap;
        }

        // Fetches again when the map is missing, empty or past its mapping deadline. The mapping
        // is fetched first because populateSkuPriceMap needs it to turn provider SKUs into
        // internal ones; synchronized keeps concurrent callers from running two refreshes.
        if (mInternalSkuToPriceMap == null || mInternalSkuToPriceMap.isEmpty() || isSkuMappingExpired()) {
            fetchEvernoteSkuMapping();
            populateSkuPriceMap(sService);
        }

        return mInternalSkuToPriceMap;
    }

    @Override
    public Single<Map<String, Price>> fetchWebSkuToPriceMap() {
        // The expiry check runs when this method is called, not on subscription. A fresh map is
        // wrapped in Single.just with no network work.
        boolean notInitialised = mInternalSkuToWebPriceMap == null || mInternalSkuToWebPriceMap.size() == 0;
        if (notInitialised || isWebSkuPriceExpired()) {
            Callable<Map<String, Price>> callable = new Callable<Map<String, Price>>() {
                @Override
                public Map<String, Price> call() throws Exception {
                    // China service accounts get the list that includes PRO SKUs as their
                    // fallback, all others the main list. The fallback is requested only if the
                    // ALL_SKUS request fails.
                    final String[] filteredSKUs = androidx.appcompat.graphics.drawable.TextColorUtils.isChinaService()
                            ? InternalSKUs.MAIN_SKUS_WITH_PRO
                            : InternalSKUs.MAIN_SKUS;
                    fetchWebSkuToPriceMapInternal(InternalSKUs.ALL_SKUS, filteredSKUs);
                    return mInternalSkuToWebPriceMap;
                }
            };
            // The request runs each time the Single is subscribed, on the caller's scheduler. The
            // Single then emits the field as it stands, which may still be the old or empty map if
            // the request failed.
            return io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleFromCallable<>(callable));
        } else {
            return Single.just(mInternalSkuToWebPriceMap);
        }
    }

    @Override
    public synchronized Map<String, String> fetchEvernoteSkuMapping() {
        // The cached mapping is reused while it is non-empty and before its deadline.
        if (mProviderSkuToInternalSkuMap != null && !mProviderSkuToInternalSkuMap.isEmpty() && !isSkuMappingExpired()) {
            return mProviderSkuToInternalSkuMap;
        }

        // When an override is active, the mapping comes from the override preference instead of
        // the server.
        if (isPremiumSkuOverridden()) {
            updatePremiumSkuFromOverride();
            return mProviderSkuToInternalSkuMap;
        }

        // A fresh empty map is installed before the request. A failed request therefore leaves an
        // empty map, and the unchanged deadline makes the next call try again.
        mProviderSkuToInternalSkuMap = new HashMap<>();

        String marketingUrl = mAccount.getAccountInfo().getMarketingUrl();
        String url = null; // cache the url in case we need to print it in an error string
        if (isAmazon()) {
            // Amazon and Android builds read different JSON files under the account's marketing
            // URL.
            url = marketingUrl + "/download/amazon/commerce/PremiumCommerceSku.json";
        } else {
            url = marketingUrl + "/download/android/commerce/PremiumCommerceSku.json";
        }

        if (DEBUG) {
            LOGGER.debugWithThrowable("fetchEvernoteSkuMapping - marketingUrl = " + marketingUrl, null);
            LOGGER.debugWithThrowable("fetchEvernoteSkuMapping - url = " + url, null);
        }

        if (url != null) {
            try {
                Request.Builder request = HttpUtil.newRequest(url);
                JSONObject commerce = HttpUtil.executeForJson(request.build());
                // The JSON is keyed by internal SKU with the provider SKU as its value, and is
                // stored inverted: {"premium_1mon": "p1"} gives p1 -> premium_1mon. Internal SKUs
                // absent from the JSON are logged and skipped.
                for (String sku : InternalSKUs.ALL_SKUS) {
                    if (commerce.has(sku)) {
                        mProviderSkuToInternalSkuMap.put(commerce.getString(sku), sku);
                    } else {
                        LOGGER.warnWithThrowable("Unknown internal SKU encountered", null);
                    }
                }
                // The deadline moves forward only after the whole response was read without an
                // exception.
                sSkuMappingExpiration = System.currentTimeMillis() + SKU_MAPPING_EXPIRATION;

            } catch (Exception ex) {
                LOGGER.errorWithThrowable("Failed to fetch SKU mapping from " + url, ex);
            }
        }

        if(ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.PRICING_DEBUG_LOGGING, mAccount)) {
            LOGGER.debugWithThrowable("mProviderSkuToInternalSkuMap:" + mProviderSkuToInternalSkuMap, null);
        }

        return mProviderSkuToInternalSkuMap;
    }

    @Override
    public String getInternalSku(String providerSku) {
        if(mProviderSkuToInternalSkuMap != null) {
            return mProviderSkuToInternalSkuMap.get(providerSku);
        } else {
            LOGGER.debugWithThrowable("getInternalSku: null, Sku internal map is null", null);
            return null;
        }
    }

    @Override
    public String getBillingProviderSku(String internalSku) {

        if(mProviderSkuToInternalSkuMap != null) {
            for (Map.Entry<String, String> pair : mProviderSkuToInternalSkuMap.entrySet()) {
                if (TextUtils.equals(pair.getValue(), internalSku)) {
                    final String sku = pair.getKey();

                    if (isPremiumSkuOverridden() && mInternalSkuToPriceMap != null) {
                        // With an override active, a toast shows the substituted SKU. It is posted
                        // to the main looper because this method can run off the UI thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Evernote.getAppContext(), "OVERRIDDEN SKU: " + sku, Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    return sku;
                }
            }
        } else {
            LOGGER.debugWithThrowable("getBillingProviderSku: null, Sku internal map is null", null);
        }

        return null;
    }

    /**
     * Fetches web prices for priceIdArray. On a null account component or a non-ok status it
     * retries once with alternatePriceIdArray, passing null as the new alternate so the recursion
     * stops after one fallback. An exception ends the fetch with no fallback and leaves the old
     * map and deadline in place.
     */
    private void fetchWebSkuToPriceMapInternal(String[] priceIdArray, String[] alternatePriceIdArray) {
        try {

            // The account component for this account must exist before prices are requested.
            com.evernote.client.AccountComponent component = (com.evernote.client.AccountComponent) AppUtils2.getAccountValue(
                    ComponentRegistry.INSTANCE,
                    Evernote.getAppContext(),
                    mAccount);
            if (component == null) {
                if (alternatePriceIdArray != null) {
                    TaggedLogger.Companion.warn("AppAccountComponent is null, falling back to just getting the main SKUs");
                    fetchWebSkuToPriceMapInternal(alternatePriceIdArray, null);
                }
                return;
            }

            // The commerce service sits on the account's service URL, as the purchase calls do.
            String commerceUrl = mAccount.getAccountInfo().getServiceUrl();
            // The URL carries the user id and the requested price ids; the request goes out as a
            // PUT with a one-field form body.
            String url = EvernoteConstants.getWebPricesUrl(mAccount.getAccountInfo().getUserId(), priceIdArray, commerceUrl);
            Request.Builder builder = HttpUtil.newRequest(url);
            FormBody.Builder headersBuilder = new FormBody.Builder();
            headersBuilder.add("http.protocol.cookie-policy", "compatibility");
            builder.method("PUT", headersBuilder.build());
            JSONObject response = HttpUtil.executeForJson(builder.build());
            IntentUtils.logLongMessage(LOGGER, response.toString());

            if ("ok".equals(response.optString("status"))) {
                // On success a new map replaces the old one. Each requested SKU is looked up in
                // the response under its web billing item code, and SKUs missing from the response
                // are left out rather than stored as null.
                mInternalSkuToWebPriceMap = new HashMap<>();
                for (String key : priceIdArray) {
                    JSONObject priceJson = response.optJSONObject(getWebBillingItemCode(key));
                    if (priceJson != null) {
                        Price price = new WebPrice(key, priceJson);
                        mInternalSkuToWebPriceMap.put(key, price);
                    }
                }
                // The deadline moves only after an ok response.
                mInternalSkuToWebPriceExpiration = System.currentTimeMillis() + WEB_SKU_PRICE_EXPIRATION;
            } else {
                LOGGER.infoWithThrowable("Error fetchWebSkuToPriceMap response:" + response + "\n request:" + url, null);
                if (alternatePriceIdArray != null) {
                    LOGGER.warnWithThrowable("Falling back to just getting the main SKUs", null);
                    fetchWebSkuToPriceMapInternal(alternatePriceIdArray, null);
                }
            }
        } catch (Exception ex) {
            LOGGER.errorWithThrowable("Billing fetchWebSkuToPriceMap", ex);
        }
    }

    /**
     * Logs the two provider-side maps and the web map, formatted by DebugUtils, under the caller's
     * prefix.
     */
    @Override
    public void printSkuMaps(final String prefix) {
        LOGGER.debugWithThrowable(prefix + " - mInternalSkuToPriceMap (internalSku -> provider price) = " + DebugUtils.toLogString(mInternalSkuToPriceMap), null);
        LOGGER.debugWithThrowable(prefix + " - mProviderSkuToInternalSkuMap (providerSku -> internalSku) = " + DebugUtils.toLogString(mProviderSkuToInternalSkuMap), null);
        LOGGER.debugWithThrowable(prefix + " - mInternalSkuToWebPriceMap (internalSku -> web price) = " + DebugUtils.toLogString(mInternalSkuToWebPriceMap), null);
    }

    /**
     * Consumes a Play purchase token through the bound service, and a null token needs no work and
     * returns true. The return value is false only when invokeService itself throws. A failure
     * inside the client returns false to the service client and leaves the preferences as they
     * were, so a later run can consume again.
     */
    boolean consumePurchase(final Context ctx, final String purchaseToken) {
        if (purchaseToken != null) {
            try {
                BillingUtil.invokeService(ctx, true, false, new BillingServiceClient() {
                    @Override
                    public boolean invoke(InAppBillingService service) {
                        try {
                            IntentUtils.logLongMessage(LOGGER, "invoke consumePurchase purchaseToken:" + purchaseToken);
                            // Any nonzero Play response is only logged.
                            int response = service.consumePurchase(sGooglePlayApiVersion, ctx.getPackageName(), purchaseToken);
                            if (response != 0) {
                                LOGGER.infoWithThrowable("consumePurchase was not successful, responseCode:" + response, null);
                            }
                            // whatever is the result we cleanup the preferences
                            getBillingPref().onConsumePurchaseSuccess();
                            return true;
                        } catch (Exception e) {
                            LOGGER.errorWithThrowable("Unexpected error in consumePurchase, will retry later", e);
                            return false;
                        }
                    }
                });
            } catch (Exception e) {
                LOGGER.errorWithThrowable("Unexpected error in consumePurchase, will retry later", e);
                return false;
            }
        }

        return true;
    }

    private void populateSkuPriceMap(InAppBillingService sService) {
        // The map is replaced before any check, so every early return or exception leaves an empty
        // map, which fetchGooglePlaySkuPrices treats as needing a refresh.
        mInternalSkuToPriceMap = new HashMap<>();
        Context ctx = Evernote.getAppContext();

        try {
            if (sService == null) {
                LOGGER.errorWithThrowable("Billing getSkuPrice billing service is null", null);
                return;
            }
            if (mProviderSkuToInternalSkuMap == null || mProviderSkuToInternalSkuMap.isEmpty()) {
                LOGGER.errorWithThrowable("SKU mapping is empty", null);
                return;
            }

            // Prices are queried as "subs" for all mapped provider SKUs in a single call.
            Map<String, Price> providerSkuToPriceMap = getProviderSkuToPriceMap(ctx, sService, "subs", mProviderSkuToInternalSkuMap.keySet());
            // Each provider SKU's price is stored under its internal SKU. A provider SKU with no
            // price in the reply is stored with a null value, which getSkuPrice reports as null.
            for (String providerSku : mProviderSkuToInternalSkuMap.keySet()) {
                mInternalSkuToPriceMap.put(mProviderSkuToInternalSkuMap.get(providerSku), providerSkuToPriceMap.get(providerSku));
            }

        } catch (Exception e) {
            LOGGER.errorWithThrowable("Billing fetchSKUPrices", e);
        }
    }

    @Override
    public synchronized Map<String, Price> getInternalSkuToWebPriceMap() {
        return mInternalSkuToWebPriceMap;
    }

    /**
     * Stores the caller's map itself, not a copy, and leaves the mapping deadline untouched.
     */
    @Override
    public synchronized void setSkuToPriceMap(Map<String, Price> skuToPriceMap) {
        this.mInternalSkuToPriceMap = skuToPriceMap;
    }

    @Override
    public Map<String, Price> getSkuToPriceMap() {
        // Callers get a read-only view, or null when no Play price lookup has run.
        return mInternalSkuToPriceMap != null ? Collections.unmodifiableMap(mInternalSkuToPriceMap) : null;
    }

    /**
     * Builds the confirmation screen intent for this account with the given tier; internalSku and
     * orderId may be null.
     */
    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, ServiceLevel serviceLevel, String internalSku, String orderId){
        return TierSuccessConfirmationActivity.createIntent(context, mAccount, serviceLevel, internalSku, orderId);
    }

    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, String givenProductId, String orderId) {
        String internalSku = null;

        // givenProductId may already be an internal SKU. Otherwise it is translated through the
        // provider mapping, which gives null when the mapping is missing or lacks the id.
        if (CollectionUtils.containsObject(givenProductId, InternalSKUs.ALL_SKUS)) {
            internalSku = givenProductId;
        } else {
            internalSku = getInternalSku(givenProductId);
        }

        if (DEBUG) {
            LOGGER.debugWithThrowable("generateTierUpgradeConfirmationIntent - productId = " + givenProductId + "; internalSku = " + internalSku + "; offerCode = " + orderId, null);
            printSkuMaps("generateTierUpgradeConfirmationIntent");
        }

        if (internalSku != null) {
            return getTierConfirmationIntentForInternalSku(context, internalSku, orderId);

        } else {
            // Without an internal SKU the tier comes from the account, so a PREMIUM account gets
            // PREMIUM. internalSku is passed on as null.
            final ServiceLevel serviceLevel = mAccount.getAccountInfo().getServiceLevel();
            if (serviceLevel != ServiceLevel.BASIC){
                LOGGER.debugWithThrowable("generateTierUpgradeConfirmationIntent - internalSku was null; trying value from getServiceLevel()", null);
                return generateTierUpgradeConfirmationIntent(context, serviceLevel, internalSku, orderId);
            } else {
                // BASIC accounts fall back to PLUS
                return generateTierUpgradeConfirmationIntent(context, ServiceLevel.PLUS, internalSku, orderId);
            }
        }
    }

    @Override
    public Intent getTierConfirmationIntentForInternalSku(Context context, String internalSku, String orderId) {
        // isPlusSku picks PLUS; every other SKU, including one it does not know, is treated as
        // PREMIUM.
        if (isPlusSku(internalSku)) {
            return generateTierUpgradeConfirmationIntent(context, ServiceLevel.PLUS, internalSku, orderId);
        } else {
            return generateTierUpgradeConfirmationIntent(context, ServiceLevel.PREMIUM, internalSku, orderId);
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: test option, China account, forced-web
     * experiment, PLUS with the eligibility flag, Google, Amazon, then WEB. An empty
     * acceptedTypesList accepts every type, while a non-empty one skips matches not in it. With no
     * list, WEB is the last resort, and null comes back only when the list excludes every type
     * that matched. Example: a PLUS user with the flag on and list {GOOGLE} skips WEB and gets
     * GOOGLE if Play billing is supported.
     */
    @Override
    @Nullable
    public BillingProviderType getBillingProviderType(final Context context, final BillingProviderType... acceptedTypesList) {
        // test option forcing web billing
        if (ServiceLocator.features().isInternalOrTest() && Pref.ABTestSettings.USE_WEB_BILLING.value()) {
            LOGGER.debugWithThrowable("getBillingProviderType - USE_WEB_BILLING test option is enabled; returning WEB", null);
            return BillingProviderType.WEB;
        }

        // check if user is a china user -- always use web billing
        if (com.evernote.util.ConfigUtil.isChinaAccount(mAccount)) {
            LOGGER.debugWithThrowable("getBillingProviderType - isChinaProfile() is true; returning WEB", null);
            return BillingProviderType.WEB;
        }

        //For IAP v web billing test, if the user is force to web billing, we should return web billing type.
        if (InAppVsWebBillingTest.isForceWebBillingEnabled()) {
            LOGGER.debugWithThrowable("getBillingProviderType - isForceWebBillingEnabled() returned true; returning WEB", null);
            return BillingProviderType.WEB;
        }

        // 3. check if user is PLUS and GTM.PURCHASE_ELIGIBILITY is on. If yes, don't go via IAP
        if (mAccount.getAccountInfo().getServiceLevel() == ServiceLevel.PLUS) {
            if (ContainerManager.getSplitTest().getBooleanValue(Experiment.PURCHASE_ELIGIBILITY)) {
                if (CollectionUtils.isArrayEmpty(acceptedTypesList) || CollectionUtils.containsObject(BillingProviderType.WEB, acceptedTypesList)) {
                    LOGGER.debugWithThrowable("getBillingProviderType - GTM flag is enabled for PLUS user; returning WEB", null);
                    return BillingProviderType.WEB;
                }

                LOGGER.debugWithThrowable("getBillingProviderType - GTM flag is enabled for PLUS user, but WEB is not in acceptedTypesList; falling through", null);

            } else {
                LOGGER.debugWithThrowable("getBillingProviderType - GTM flag is disabled for PLUS user; falling through", null);
            }
        }

        // 2a. check if we're google
        if (isGoogle(context)) {
            if (CollectionUtils.isArrayEmpty(acceptedTypesList) || CollectionUtils.containsObject(BillingProviderType.GOOGLE, acceptedTypesList)) {
                LOGGER.debugWithThrowable("getBillingProviderType - returning GOOGLE", null);
                return BillingProviderType.GOOGLE;
            }

            LOGGER.debugWithThrowable("getBillingProviderType - matched GOOGLE, but GOOGLE is not in filterList", null);

        } else {
            LOGGER.debugWithThrowable("getBillingProviderType - did not match GOOGLE", null);
        }

        // 2b. check if we're amazon
        if (isAmazon()) {
            if (CollectionUtils.isArrayEmpty(acceptedTypesList) || CollectionUtils.containsObject(BillingProviderType.AMAZON, acceptedTypesList)) {
                LOGGER.debugWithThrowable("getBillingProviderType - returning AMAZON", null);
                return BillingProviderType.AMAZON;
            }

            LOGGER.debugWithThrowable("getBillingProviderType - matched AMAZON, but AMAZON is not in filterList", null);

        } else {
            LOGGER.debugWithThrowable("getBillingProviderType - did not match AMAZON", null);
        }

        // 1. if we get here, check if WEB is a valid filter option for this provider type
        if (CollectionUtils.isArrayEmpty(acceptedTypesList) || CollectionUtils.containsObject(BillingProviderType.WEB, acceptedTypesList)) {
            LOGGER.debugWithThrowable("getBillingProviderType - returning WEB", null);
            return BillingProviderType.WEB;
        }

        LOGGER.debugWithThrowable("getBillingProviderType - matched WEB, but WEB is not in filterList", null);

        // no matches found.
        LOGGER.warnWithThrowable("getBillingProviderType - no matches found; returning null", null);
        return null;
    }

    @Override
    public boolean isPremiumSkuOverridden() {
        // Overrides are ignored in release and beta builds and when Google billing does not apply.
        // Otherwise any stored value other than "0" counts as an override.
        if (ServiceLocator.features().isReleaseBuild() || ServiceLocator.features().isBetaBuild()) {
            return false;
        }
        if (!isGoogle(Evernote.getAppContext())) {
            return false;
        }
        String value = Pref.ABTestSettings.PREMIUM_SKU_OVERRIDE.value();
        LOGGER.debugWithThrowable("PremiumSkuOverride: " + value, null);
        return !"0".equals(value);
    }

    @Override
    public void updatePremiumSkuFromOverride() {
        // For "0" the override is off and the server mapping is fetched again. Any other value is
        // turned into JSON by the base class and must hold a provider SKU for every internal SKU.
        String skuArrayString = Pref.ABTestSettings.PREMIUM_SKU_OVERRIDE.value();

        LOGGER.debugWithThrowable("Sku override updated value: " + skuArrayString, null);

        // clear all the current
        if (mProviderSkuToInternalSkuMap == null) {
            mProviderSkuToInternalSkuMap = new HashMap<>();
        }
        // Both maps are cleared in place so lookups do not mix old SKUs with the override.
        mProviderSkuToInternalSkuMap.clear();
        if (mInternalSkuToPriceMap != null) {
            mInternalSkuToPriceMap.clear();
        }

        if (!("0").equals(skuArrayString)) {
            try {
                JSONObject filteredSkus = new JSONObject(BillingUtil.getPremiumTestSkuJson(skuArrayString));
                for (String key : InternalSKUs.ALL_SKUS) {
                    // getString throws for any internal SKU missing from the override. That leaves
                    // the entries read so far, with no new deadline and no price fetch.
                    mProviderSkuToInternalSkuMap.put(filteredSkus.getString(key), key);
                }

                sSkuMappingExpiration = System.currentTimeMillis() + SKU_MAPPING_EXPIRATION;

                fetchSkuPrices(getBillingProviderType(Evernote.getAppContext()));
            } catch (JSONException e) {
                LOGGER.errorWithThrowable("Failed to parse json from override", e);
            }
        } else {
            // set sku mapping expired to force refresh.
            sSkuMappingExpiration = System.currentTimeMillis();
            // The deadline set to now makes fetchEvernoteSkuMapping skip its cache; since the
            // override reads "0", it loads the server mapping.
            fetchEvernoteSkuMapping();
            fetchSkuPrices(getBillingProviderType(Evernote.getAppContext()));
        }
    }

    @Override
    public void updateCommerceTracker(String transactionId, String providerSku, String source, String action) {
        // The four-argument form passes a null price override, so the price is read from the Play
        // price map.
        updateCommerceTracker(transactionId, providerSku, null, source, action);
    }

    @Override
    public Single<Map<String, Price>> fetchGooglePlaySkuPrices() {
        SingleOnSubscribe<Map<String, Price>> singleSource = new SingleOnSubscribe<Map<String, Price>>() {

            @Override
            public void subscribe(final io.reactivex.SingleEmitter<Map<String, Price>> singleEmitter) throws Exception {
                // The work happens on subscription. It binds the service, fills prices through the
                // synchronized fetchGooglePlaySkuPrices(service), and emits them unless the
                // subscriber has already disposed.
                BillingUtil.invokeService(Evernote.getAppContext(), true, false, new BillingServiceClient() {
                    @Override
                    public boolean invoke(InAppBillingService service) {
                        if(!singleEmitter.isDisposed()) {
                            singleEmitter.onSuccess(fetchGooglePlaySkuPrices(service));
                        }
                        return false;
                    }
                });
            }
        };

        // Any error is logged and turned into an empty map, so subscribers see a success either
        // way.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleCreate<>(singleSource))
                .onErrorReturn(new io.reactivex.functions.Function<Throwable, Map<String, Price>>() {
                    @Override
                    public Map<String, Price> apply(Throwable throwable) throws Exception {
                        LOGGER.errorWithThrowable("Failed to fetchGooglePlaySkuPrices", throwable);
                        return Collections.emptyMap();
                    }
                });
    }

    @Override
    public void updateCommerceTracker(String transactionId, String providerSku, String priceOverride, String source, String action) {
        try {
            if (transactionId == null) {
                // A missing transaction id is replaced by a random UUID, so the transaction and
                // its item still share one id.
                transactionId = UUID.randomUUID().toString();
            }

            String internalSku = getInternalSku(providerSku);
            String price = null;

            if (priceOverride == null) {
                // The price string comes from the Play price map keyed by the internal SKU; a null
                // result leaves the value at 0, and nothing is tracked.
                price = getSkuPrice(internalSku);
            } else {
                price = priceOverride;
            }

            Double value = 0.0;
            if (price != null) {
                StringBuilder sb = new StringBuilder();
                // Keeps only digits and dots before parsing, so "$4.99" becomes "4.99" and then
                // 4.99. A string with no digits fails to parse and becomes 0.
                for (int i = 0, length = price.length(); i < length; i++) {
                    char ch = price.charAt(i);
                    if ((ch >= '0' && ch <= '9') || ch == '.') {
                        sb.append(ch);
                    }
                }

                try {
                    value = Double.parseDouble(sb.toString());
                } catch (Exception e) {
                    value = 0.0;
                }

                // if value == 0 check if internalSku is PREMIUM and use hard coded values
                if (value == 0.0) {
                    // When parsing gives 0, the monthly and yearly premium SKUs fall back to fixed
                    // amounts of 5.00 and 45.00. This applies only when a price string was
                    // present.
                    if ("premium_1mon".equals(internalSku)) {
                        value = 5.00;
                    } else if ("premium_1year".equals(internalSku)) {
                        value = 45.00;
                    }
                }
            }

            // A value of 0 is not tracked; any other value is recorded as one transaction and one
            // item of quantity 1, both in USD.
            if (value != 0.0) {
                Tracker.trackTransaction(transactionId, source, value, 0.0, 0.0, "USD");
                Tracker.trackItem(transactionId, "premium", providerSku, action, value, 1, "USD");
            }

        } catch (Throwable e) {
            LOGGER.errorWithThrowable("ignore", e);
        }
    }

    @Override
    @Nullable
    public String getSkuPrice(@Nullable String sku) {
        // Returns the provider's display price string for an internal SKU. It gives null when no
        // lookup has run, the SKU is empty, or the map holds no price for it.
        if (mInternalSkuToPriceMap == null) {
            LOGGER.warnWithThrowable("getSkuPrice - mInternalSkuToPriceMap is null; returning null", null);
            return null;
        }

        if (TextUtils.isEmpty(sku)) {
            LOGGER.warnWithThrowable("getSkuPrice - sku is empty; returning null", null);
            return null;
        }

        Price price = mInternalSkuToPriceMap.get(sku);
        if (price == null) {
            LOGGER.warnWithThrowable("getSkuPrice - fetched price for sku " + sku + " is null; returning null", null);
            return null;
        }

        return price.getPriceString();
    }
}
