/*
 * Fetches marketing promotions for an account, records which were shown, and decides whether the
 * promotion card is displayed. refreshAndSaveMarketingCard asks the marketing client for cards and
 * copies the first unclicked item into an AccountRegistry instance. That is the main instance for
 * CARD and the shared one otherwise. It then either starts a RefreshUtils refresh handled by
 * MarketingCardListener when the stored URL is an update link, or forces the card shown at once.
 * refreshPromotionList pulls the list from the user store, takes out update-link items and hands
 * them to PromotionRestoreCallback to reinsert after a refresh. markPromotionsShown reports shown
 * ids, and promotionsShownAsync runs it on a new thread with a sync-queue fallback.
 */
package promotion;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.edam.EDAMHashUtil;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.AuthErrors;
import com.evernote.client.AccountRegistry;
import com.evernote.client.ServerUrls;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageType;
import com.evernote.sync.PromotionsShownSyncTask;
import com.evernote.sync.SyncQueue;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.CollectionUtils;
import com.evernote.util.AppConfig;
import com.evernote.util.HttpUtil;
import com.evernote.util.RefreshUtils;
import com.evernote.util.ServiceLocator;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import tiers.ErrorDetail;
import tiers.NotFoundException;
import tiers.UserException;

import v5.LocationConfigType;

import w5.GoldfishClient;
import w5.MarketingCard;
import w5.MarketingCardRequest;
import w5.PromotionItem;
import w5.PromotionListRequest;

import userstore.PromotionStatus;

import logging.TaggedLogger;

import text2.AppUtils;
import text2.LayoutUtils;

import connectivity.UserAgentProvider;

import app.deeplink.DeepLinkHandler;

public class MarketingPromotions {
    public static final int NO_FLAG = 0;
    protected static final TaggedLogger log = TaggedLogger.forName(MarketingPromotions.class.getSimpleName());

    /**
     * Persists BLOCKED only when the state differs, so repeated failures cause no extra saves. It
     * is package-private so the listener can call it too.
     */
    static void blockPromotionCard() {
        if (MessageManager.getInstance().getState(MessageType.CardKind.PROMOTION_CARD) != MessageType.CardState.BLOCKED) {
            MessageManager.getInstance().setState(MessageType.CardKind.PROMOTION_CARD, MessageType.CardState.BLOCKED, false);
            MessageManager.getInstance().saveChanges();
        }
    }

    /**
     * Invoked from the worker thread started by promotionsShownAsync, not from the caller's
     * thread.
     */
    public static interface PromotionStatusCallback {
        void onSuccess(List<PromotionStatus> list);

        void onFailed();
    }

    /**
     * Synchronous user-store query. It returns null for an empty id list, a null or invalid
     * account, or any exception. An ErrorDetail also has its error code name logged.
     */
    @Nullable
    public static List<PromotionStatus> fetchPromotionStatus(AbstractAccount currentAccount, List<String> promotionIds) {
        ScreenUtils.ensureInitialized();
        if (CollectionUtils.isCollectionEmpty(promotionIds)) {
            log.warnWithThrowable("getPromotionStatusSynchronous - promotionsIds list is empty; returning null", null);
            return null;
        }

        if (currentAccount == null || !currentAccount.isValid()) {
            log.warnWithThrowable("getPromotionStatusSynchronous - accountInfo is null; returning null", null);
            return null;
        }

        try {
            EvernoteSession session = EvernoteService.getSession(Evernote.getAppContext(), currentAccount.getAccountInfo());
            return session.getUserStoreClient().getPromotionStatus(session.getAuthenticationToken(), promotionIds);
        } catch (final ErrorDetail e) {
            log.errorWithThrowable("getPromotionStatusSynchronous - EDAMSystemException thrown: ", e);
            log.errorWithThrowable("getPromotionStatusSynchronous - EDAMSystemException.errorCode =  " + e.getErrorCode().name(), null);
        } catch (final Exception ex) {
            log.errorWithThrowable("getPromotionStatusSynchronous - exception thrown: ", ex);
        }
        return null;
    }

    /**
     * A new mutable list is built on each call, so a caller may change it without affecting later
     * calls.
     */
    public static List<String> getAllSelectedSkus() {
        return new ArrayList<>(Arrays.asList(
                "selected_plus",
                "selected_premium",
                "selected_plus_mo",
                "selected_plus_yr",
                "selected_premium_mo",
                "selected_premium_yr"));
    }

    /**
     * Plain membership test against the three listed skus; null or any unlisted string gives
     * false.
     */
    public static boolean isPlusSku(String sku) {
        List<String> skuList = new ArrayList<>(Arrays.asList(
                "selected_plus",
                "selected_plus_mo",
                "selected_plus_yr"));
        return skuList.contains(sku);
    }

    /**
     * Membership test against the listed skus only; null or any other string returns false.
     */
    public static boolean isPremiumSku(String sku) {
        List<String> skuList = new ArrayList<>(Arrays.asList(
                "selected_premium",
                "selected_plus_mo",
                "selected_plus_yr",
                "selected_premium_mo",
                "selected_premium_yr"));
        return skuList.contains(sku);
    }

    /**
     * Returns null when marketing is disabled, no marketing URL is set, or the fetch throws. A
     * throw only prints its stack trace. The account must be non-null because getAccountInfo is
     * called before any check.
     */
    public static MarketingCard refreshMarketingCard(AbstractAccount account) {
        if (!account.getAccountInfo().isMarketingEnabled()) {
            return null;
        }
        log.debugWithThrowable("refreshAndSaveMarketingCard", null);
        MarketingCard marketingCard = null;

        String marketingUrl = account.getAccountInfo().getMarketingUrl();
        if (TextUtils.isEmpty(marketingUrl)) {
            return null;
        }

        try {
            // the marketing client caches in the app's default temp folder
            GoldfishClient client = EDAMHashUtil.create(marketingUrl, new File(ServiceLocator.file().getDefaultTempPath()));
            // The user id is narrowed to int by the cast, so a value above Integer.MAX_VALUE would
            // wrap to a negative number.
            marketingCard = client.fetch((int) account.getAccountInfo().getUserId(), ScreenUtils.getAndroidId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return marketingCard;
    }

    /**
     * Returns immediately; the network call and the callback both run on the new thread.
     */
    public static void promotionsShownAsync(AbstractAccount account, List<String> promotionIds, PromotionStatusCallback callback) {

        // The callback is held weakly, so it can be collected while the request runs. In that case
        // the result is dropped without notice, though the sync task is still queued.
        final WeakReference<PromotionStatusCallback> callbackRef = new WeakReference<>(callback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<PromotionStatus> statuses = markPromotionsShown(account, promotionIds);
                // Null also comes back for an invalid account or an empty id list, so those cases
                // enqueue a retry task as well.
                if (statuses == null) {
                    log.errorWithThrowable("promotionsShown() - promotionsShown API call failed, creating SyncTask", null);
                    PromotionsShownSyncTask task = new PromotionsShownSyncTask(PromotionsShownSyncTask.constructJSON(new JSONObject(), promotionIds, account));
                    SyncQueue.enqueue(task);
                }
                PromotionStatusCallback callback = callbackRef.get();
                if (callback != null) {
                    if (statuses != null) {
                        callback.onSuccess(statuses);
                    } else {
                        callback.onFailed();
                    }
                }
            }
        }).start();
    }

    /**
     * Checks the account before the id list, the reverse of fetchPromotionStatus. Every failure,
     * including any Throwable, is logged, reported as a handled exception and turned into a null
     * result.
     */
    public static List<PromotionStatus> markPromotionsShown(AbstractAccount currentAccount, List<String> promotionIds) {
        ScreenUtils.ensureInitialized();
        if (currentAccount == null || !currentAccount.isValid()) {
            log.warnWithThrowable("promotionsShownSynchronous - accountInfo is null; returning null", null);
            return null;
        }

        if (CollectionUtils.isCollectionEmpty(promotionIds)) {
            log.warnWithThrowable("promotionsShownSynchronous - promotionsIds list is empty; returning null", null);
            return null;
        }

        List<PromotionStatus> result = null;
        try {
            // With this preference on, the call fails before reaching the server, so callers take
            // their null-result path.
            if (Pref.ABTestSettings.FAIL_PROMOTIONS_SHOWN.value()) {
                throw new Exception("Deliberately failing promotions shown.");
            }
            EvernoteSession session = EvernoteService.getSession(Evernote.getAppContext(), currentAccount.getAccountInfo());
            result = session.getUserStoreClient().promotionsShown(session.getAuthenticationToken(), promotionIds);
        } catch (final ErrorDetail e) {
            log.errorWithThrowable("promotionsShownSynchronous - EDAMSystemException thrown: ", e);
            log.errorWithThrowable("promotionsShownSynchronous - EDAMSystemException.errorCode =  " + e.getErrorCode().name(), null);
            AppConfig.reportHandledException(e);
        } catch (final Throwable e) {
            log.errorWithThrowable("promotionsShownSynchronous - exception thrown: ", e);
            AppConfig.reportHandledException(e);
        }
        return result;
    }

    /**
     * POSTs the device id and auth token to the marketing URL's entry action and stores parts of
     * the JSON reply in ServerUrls. It returns true only when a JSON object came back.
     */
    public static boolean refreshMarketingInfo(AbstractAccount account) {
        if (!account.getAccountInfo().isMarketingEnabled()) {
            return false;
        }
        log.debugWithThrowable("refreshAndSaveMarketingInfo", null);
        JSONObject jsonObject = null;
        String marketingUrl = account.getAccountInfo().getMarketingUrl();
        if (TextUtils.isEmpty(marketingUrl)) {
            return false;
        }

        Request.Builder builder = HttpUtil.newRequest(marketingUrl + "/GoldFishInterface.action?getMarketingPromotionActivityEntry=true");
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("deviceIdentifier", ScreenUtils.getAndroidId());
        // If the session or token cannot be obtained, the request is still sent, just without the
        // auth field.
        try {
            formBuilder.add("auth", EvernoteService.getSession(account).getAuthenticationToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.method("POST", formBuilder.build());
        try {
            jsonObject = HttpUtil.executeForJson(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            Tracker.trackEvent("list_miss", "list_miss_request", "goldfish_miss_event", null);
            log.errorWithThrowable("get marketing Info data error", null);
        }

        // A failed request leaves jsonObject null, so ServerUrls keeps its earlier values.
        if (jsonObject == null) {
            return false;
        }

        // Missing keys yield false from optBoolean and an empty string from optString, so an empty
        // reply disables the entry and clears both endpoints.
        ServerUrls serverUrls = ServerUrls.getInstance();
        serverUrls.setEnabled(jsonObject.optBoolean("IsShow"));
        jsonObject.optBoolean("IsShowNew");
        serverUrls.setEndpoint(jsonObject.optString("Text"));
        jsonObject.optString("PicUrl");
        serverUrls.setWebEndpoint(jsonObject.optString("PicX2Url"));
        jsonObject.optString("EntryEvent");
        return true;
    }

    /**
     * CARD writes to the main AccountRegistry instance and does not notify callbacks.
     */
    public static boolean refreshCardPromotion(AbstractAccount account) {
        return refreshAndSaveMarketingCard(account, LocationConfigType.CARD);
    }

    /**
     * Returns true when the selected registry's state, the stored promotion id, is non-zero. State
     * is never cleared here, so after a failed fetch the result reflects whatever id was stored
     * earlier.
     */
    public static boolean refreshAndSaveMarketingCard(AbstractAccount account, LocationConfigType type) {

        if (!account.getAccountInfo().isMarketingEnabled()) {
            return false;
        }

        log.debugWithThrowable("refreshAndSaveMarketingCard ", null);
        // Stays null unless an item is copied; it is assigned again before use below.
        AccountRegistry paymentWayObserver = null;

        String marketingUrl = account.getAccountInfo().getMarketingUrl();
        List<PromotionItem> itemList = null;

        if (TextUtils.isEmpty(marketingUrl)) {
            return false;
        }

        try {

            GoldfishClient client = EDAMHashUtil.create(marketingUrl, new File(ServiceLocator.file().getDefaultTempPath()));
            MarketingCardRequest request = new MarketingCardRequest();
            request.setLocationConfigType(type);
            request.setDeviceIdentifier(ScreenUtils.getAndroidId());
            request.setUserAgent(UserAgentProvider.getUserAgent());
            request.setAuthToken(EvernoteService.getSession(account).getAuthenticationToken());
            request.setVersion("2.9.13");

            itemList = client.fetchCards(request);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof PackageManager.NameNotFoundException) {
                Tracker.trackEvent("card_miss", "card_miss_version", "goldfish_miss_event", null);
                e.printStackTrace();
                AppUtils.logErrorWithPrefix("refreshAndSaveMarketingCard PackageManager NameNotFoundException", e, log, null);
            } else if (e instanceof TTransportException || e instanceof IOException || e instanceof JSONException) {
                Tracker.trackEvent("card_miss", "card_miss_request", "goldfish_miss_event", null);
                log.errorWithThrowable("get marketingCard data error", null);
            } else {
                e.printStackTrace();
                Tracker.trackEvent("card_miss", "card_miss_token", "goldfish_miss_event", null);
                AppUtils.logErrorWithPrefix("refreshAndSaveMarketingCard authenticationToken error ", e, log, null);
            }
        }
        log.debugWithThrowable(LayoutUtils.newBuilder("promo_clicked_ids: ").append(Pref.clickedPromoIds.value()).toString(), null);
        // Only the first item whose pid is absent from the clicked ids is copied, then the loop
        // breaks. For example, with "12" clicked and pids "12","15" returned, state becomes 15. A
        // pid that does not parse as an int throws NumberFormatException out of this method.
        if ((itemList != null) && (itemList.size() > 0)) {
            for (PromotionItem item : itemList) {
                log.debugWithThrowable(LayoutUtils.newBuilder("return_result_pid: ").append(item.getPid()).toString(), null);
                if (!Pref.clickedPromoIds.value().contains(item.getPid())) {
                    if (type == LocationConfigType.CARD) {
                        paymentWayObserver = AccountRegistry.getInstance();
                    } else {
                        paymentWayObserver = AccountRegistry.getSharedInstance();
                    }
                    paymentWayObserver.setState(Integer.parseInt(item.getPid()));
                    item.getBackGroundColor();
                    item.getDueDate();
                    item.getPageBannerUrl();
                    // Item fields go into the registry as: PageBannerX2Url to email, Url to
                    // username, EventLabel to serverUrl, DarkModePageBannerX2Url to authToken.
                    paymentWayObserver.setEmail(item.getPageBannerX2Url());
                    paymentWayObserver.setUsername(item.getUrl());
                    paymentWayObserver.setServerUrl(item.getEventLabel());
                    item.getDarkModePageBannerUrl();
                    paymentWayObserver.setAuthToken(item.getDarkModePageBannerX2Url());
                    item.getDarkModebackGroundColor();
                    break;
                }
            }
        }

        // Both checks read the main instance whatever the type, so an ANDROID_TOP refresh also
        // acts on the card data stored earlier. When that stored URL is an update link, showing
        // the card waits for MarketingCardListener after the refresh.
        if (AccountRegistry.getInstance() != null && DeepLinkHandler.isUpdateUrl(AccountRegistry.getInstance().getUsername())) {
            RefreshUtils.refresh(Evernote.getAppContext(), new MarketingCardListener(account));
        }

        // The complement of the check above: without an update link, the card is forced shown at
        // once unless its id was clicked. Unlike the listener, it saves without comparing the
        // current state.
        if (AccountRegistry.getInstance() != null && !DeepLinkHandler.isUpdateUrl(AccountRegistry.getInstance().getUsername())) {
            if (!Pref.clickedPromoIds.value().contains(String.valueOf(AccountRegistry.getInstance().getState()))) {
                MessageManager.getInstance().setState(MessageType.CardKind.PROMOTION_CARD, MessageType.CardState.FORCE_SHOWN, false);
                MessageManager.getInstance().saveChanges();
            }
        }

        // Selected again because paymentWayObserver is still null when no item was copied.
        if (type == LocationConfigType.CARD) {
            paymentWayObserver = AccountRegistry.getInstance();
        } else {
            paymentWayObserver = AccountRegistry.getSharedInstance();
        }

        // Only the ANDROID_TOP location notifies the shared registry's callbacks.
        if (type == LocationConfigType.ANDROID_TOP) {
            paymentWayObserver.notifyCallbacks();
        }
        return paymentWayObserver.getState() != 0;
    }

    /**
     * Session or server errors propagate to the caller, and a null account throws
     * NullPointerException through requireNonNull. An empty or null list returns null without ever
     * calling the callback.
     */
    public static List<PromotionItem> refreshPromotionList(AbstractAccount account, PromotionCallback callback) throws AuthErrors.AuthException, UserException, ErrorDetail, NotFoundException, TTransportException {
        log.debugWithThrowable("refreshAndSaveMarketingPromotionList", null);
        PromotionListRequest request = new PromotionListRequest();
        request.setAuthToken(EvernoteService.getSession(Objects.requireNonNull(account)).getAuthenticationToken());
        request.setDeviceIdentifier(ScreenUtils.getAndroidId());
        request.setUserAgent(UserAgentProvider.getUserAgent());
        request.setVersion("2.9.13");

        List<PromotionItem> itemList = EvernoteService.getSession(account).getUserStoreClient().fetchPromotionList(request);
         if (itemList == null || itemList.size() == 0) {
            return null;
        }

        if (itemList.size() != 0) {
            // 找到 update 类型的 promotion
            SparseArray<PromotionItem> removedItems = new SparseArray<>();
            // Walking from the end means removing an item does not shift the indices of items not
            // yet visited, so each key is the item's original position. For example, [A,U1,B,U2]
            // stores U2 at 3 and U1 at 1, leaving [A,B].
            for (int i = itemList.size() - 1; i >= 0; i--) {
                PromotionItem item = itemList.get(i);
                if (item == null) {
                    continue;
                }
                if (DeepLinkHandler.isUpdateUrl(item.getUrl())) {
                    removedItems.put(i, item);
                    itemList.remove(item);
                }
            }
            // The callback is handed on only here, so a caller hears onFinished only when update
            // items were found.
            if (removedItems.size() > 0) {
                RefreshUtils.refresh(Evernote.getAppContext(), new PromotionRestoreCallback(removedItems, itemList, callback));
            }
        }
        // The caller gets the trimmed list; PromotionRestoreCallback later inserts the removed
        // items back into this same list object.
        return itemList;
    }

    public static boolean refreshAndroidTopPromotion(AbstractAccount account) {
        return refreshAndSaveMarketingCard(account, LocationConfigType.ANDROID_TOP);
    }

    /**
     * Fired once the restore step ends, whether the refresh succeeded or failed.
     */
    public interface PromotionCallback {
        void onFinished();
    }
}
