/*
 * Runs billing and purchase-completion work off the caller's thread on a small daemon thread pool,
 * reporting each result through a TaskCallback. submitTask checks the task type and queues a
 * Runnable that calls handleTask with a positional argument array. handleTask reads the arguments
 * for that task type, contacts the billing API for the user's account, and calls onSuccess once.
 * Any exception it throws, including the deliberate ones for a missing account, an unconsumed SKU
 * or the marker-file stop, is turned into onError. Callbacks therefore run on a pool thread, and
 * the shared instance comes from getInstance.
 */
package app.market;

import android.content.Context;

import androidx.annotation.NonNull;

import app.billing.BillingException;
import app.billing.InAppBillingApi;
import app.playbilling.BillingProvider;
import app.purchase.PurchaseReceipt;
import app.purchase.PurchaseStore;
import app.worker.BuildInfo;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.util.ServiceLocator;

import logging.TaggedLogger;

import text2.LayoutUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class MarketTaskManager {

    protected static final TaggedLogger LOG = TaggedLogger.forName(MarketTaskManager.class.getSimpleName());

    /**
     * Counter used to number the pool's threads.
     */
    protected long taskCount = 0;

    /**
     * Owned by this manager and created once in the constructor; every task from submitTask goes
     * through it.
     */
    private ThreadPoolExecutor executor;

    /**
     * Each constant carries a fixed numeric id, and the ids are not contiguous, so map them with
     * fromInt and not with ordinal().
     */
    public enum TaskType {
        INVALID (-1),
        GET_EVERNOTE_BILLING_TRANSACTION_ID(1),
        COMPLETE_GOOGLE_PURCHASE(2),
        COMPLETE_AMAZON_PURCHASE(3),
        INITIALIZE_BILLING_PROVIDER (7);

        private int mTaskId = -1;

        TaskType(int taskId){
            mTaskId = taskId;
        }

        /**
         * Does a linear scan over all constants; for example 7 returns
         * INITIALIZE_BILLING_PROVIDER, and a value with no constant, such as 4, throws a
         * RuntimeException.
         */
        public static TaskType fromInt(int value){
            for (TaskType type :TaskType.values()){
                if(type.getValue()==value){
                    return type;
                }
            }
            throw new RuntimeException("invalid task id");
        }

        public int getValue(){
            return mTaskId;
        }
    }

    /**
     * Both methods run on the pool thread. onSuccess gets a task-specific array, which is null for
     * Amazon purchases, and onError gets anything that handleTask threw.
     */
    public interface TaskCallback {
        void onSuccess(Object[] result);
        void onError(Exception e);
    }

    /**
     * Lazily created singleton holder.
     */
    private static class InstanceHolder {
        static final MarketTaskManager instance = new MarketTaskManager();
    }

    public static MarketTaskManager getInstance() {
        return MarketTaskManager.InstanceHolder.instance;
    }

    public MarketTaskManager() {
        BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(100, true);
        // With zero core threads and a bounded fair queue, the first task starts one thread and
        // further tasks wait in the queue. A second and third thread start only once 100 tasks are
        // waiting, and beyond that submit throws, which submitTask reports through onError. Idle
        // threads exit after 60 seconds.
        executor = new ThreadPoolExecutor(0, 3, 60, TimeUnit.SECONDS, queue,
                new ThreadFactory() {
                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        Thread t = new Thread(r);
                        t.setDaemon(true);
                        // Threads can be created from different submitting threads, so the counter
                        // is incremented under the manager's lock to keep the names unique.
                        synchronized (MarketTaskManager.this) {
                            t.setName(LayoutUtils.newBuilder("TaskManagerPool-").append( taskCount++ ).toString());
                        }
                        return t;
                    }
                });
    }

    /**
     * Runs on a pool thread. Each case either calls callback.onSuccess once or throws, and
     * submitTask's Runnable turns the throw into onError.
     */
    protected void handleTask(final TaskType taskType, final Object[]args, TaskCallback callback) throws Exception{

        Context context = Evernote.getAppContext();

        switch (taskType){

            case GET_EVERNOTE_BILLING_TRANSACTION_ID: {
                LOG.debugWithThrowable("MarketTaskManager:calling " + taskType, null);
                // Expects args[0] to be the market id String and args[1] to be a boxed Integer
                // user id.
                String marketId = (String) args[0];
                int userId = (int) args[1];

                long startTime = System.nanoTime();
                AbstractAccount targetAccount = ServiceLocator.accountManager().getAccount(userId);
                String billingTransactionId = InAppBillingApi.getPendingPurchase(context, targetAccount.getAccountInfo(), marketId);
                long endTime = System.nanoTime();
                // The nanoTime difference divided by 1,000,000 gives whole milliseconds; for
                // example, 2,500,000 ns is logged as 2.
                LOG.debugWithThrowable("MarketTaskManager:called " + taskType +" result = " + billingTransactionId + " time =" + (endTime - startTime) / 1000000, null);
                callback.onSuccess(new Object[]{billingTransactionId});

                break;
            }

            case COMPLETE_AMAZON_PURCHASE: {
                LOG.debugWithThrowable("MarketTaskManager:calling " + taskType, null);
                // Test hook: on special builds a marker file halts before the purchase is reported
                if (BuildInfo.getInstance(Evernote.getAppContext()).isDebugBuild()
                        || BuildInfo.getInstance(Evernote.getAppContext()).isInternalBuild()) {
                    final String NOTSPECIALBUILDFILE = ServiceLocator.file ().getBasePath() + "/stopafterpurchase";
                    if ((new File(NOTSPECIALBUILDFILE)).exists()) {
                        LOG.infoWithThrowable("ENAndroidBilling:completePurchase:stopping after successful amazon purchase, kill the app " +
                                "or make wifi offine,or just wait", null);
                        // Throwing here stops the task before the receipt is sent, and the caller
                        // sees it through onError.
                        throw new Exception("EDGE CASE TESTING: NOT SENDING SUCCESSFUL BILLING INFO TO EXAMPLEAPP");
                    }
                }

                // Reads args[1] as the Amazon receipt id and args[2] as the PurchaseReceipt, which
                // supplies the user id.
                String amazonReceiptId = (String) args[1];
                PurchaseReceipt purchaseReceipt = (PurchaseReceipt) args[2];

                LOG.debugWithThrowable("ENAndroidBilling:PROCESS_AMAZON_RECEIPT: processing amazon receipt for " +
                        purchaseReceipt.toString(), null);

                long startTime = System.nanoTime();
                AbstractAccount targetAccount = ServiceLocator.accountManager().getAccount(purchaseReceipt.getUserId());
                if (null != targetAccount) {
                    InAppBillingApi.processAmazonReceipt(context, targetAccount.getAccountInfo(), amazonReceiptId);
                }else {
                    // A missing account becomes a SYSTEM_ERROR BillingException, so the caller
                    // gets onError and can retry later.
                    LOG.errorWithThrowable("Account is null, user may be logged out, let's try again later", null);
                    throw new BillingException(InAppBillingApi.ResponseCode.SYSTEM_ERROR);
                }
                long endTime = System.nanoTime();
                LOG.debugWithThrowable("MarketTaskManager:called " + taskType + " time =" + (endTime - startTime) / 1000000, null);

                // An Amazon completion has no payload, so the callback receives a null array.
                callback.onSuccess(null);
                break;
        }

        case COMPLETE_GOOGLE_PURCHASE: {
            LOG.debugWithThrowable("MarketTaskManager:calling " + taskType, null);
            // Expects args[0] to be the raw receipt JSON, args[1] its signature and args[2] the
            // stored PurchaseReceipt.
            String jsonStringGooglePurchaseReceipt = (String) args[0];
            String signature = (String) args[1];
            PurchaseReceipt purchaseReceipt = (PurchaseReceipt) args[2];
            final int userId = purchaseReceipt.getUserId();

            AbstractAccount account = com.evernote.util.ServiceLocator.accountManager().getAccount(userId);
            final String receiptSku = purchaseReceipt.getSku();

            HashMap<String, String> metaDataMap = purchaseReceipt.getMetaData();
            // Consumption is needed only when the receipt's metadata contains the marker key; if
            // there is no metadata map, no consumption happens.
            boolean needToConsume = metaDataMap != null ?
                    metaDataMap.containsKey("GOOGLE_INAPP_CONSUMPTION_REQUIRED") : false;

            if (needToConsume) {
                LOG.debugWithThrowable("ENAndroidBilling:COMPLETE_GOOGLE_PURCHASE: consuming sku:" +
                        receiptSku, null);
                BillingProvider provider = (BillingProvider)account.getBillingUtil().getBillingProvider();
                boolean consumed = provider.consumePurchase(receiptSku, jsonStringGooglePurchaseReceipt, purchaseReceipt);

                if (!consumed) {
                    LOG.debugWithThrowable("ENAndroidBilling:COMPLETE_GOOGLE_PURCHASE: sku: " + receiptSku + " not consumed", null);
                    // Throwing before the receipt is sent leaves the marker key in place, so a
                    // later attempt tries consumption again.
                    throw new Exception("try consuming sku later");
                }

                // Removing the key and saving the receipt records the consumption, so a retry
                // after a later failure skips straight to sending the receipt.
                metaDataMap.remove("GOOGLE_INAPP_CONSUMPTION_REQUIRED");
                PurchaseStore.getInstance().save(purchaseReceipt);
                LOG.debugWithThrowable("ENAndroidBilling:COMPLETE_GOOGLE_PURCHASE: consumed sku: " + receiptSku, null);
            }

            // Test hook: on special builds a marker file halts before the purchase is reported
            if (BuildInfo.getInstance(Evernote.getAppContext()).isDebugBuild()
                    || BuildInfo.getInstance(Evernote.getAppContext()).isInternalBuild()) {
                final String NOTSPECIALBUILDFILE = ServiceLocator.file ().getBasePath() + "/stopafterpurchase";
                if ((new File(NOTSPECIALBUILDFILE)).exists()) {
                    LOG.infoWithThrowable("ENAndroidBilling:completePurchase:stopping after successful google purchase, kill the app " +
                            "or make wifi offine,or just wait", null);
                    throw new Exception("EDGE CASE TESTING: NOT SENDING SUCCESSFUL BILLING INFO TO EXAMPLEAPP");
                }
            }

            String responseCode = null;
            if (null != account) {

                long startTime = System.nanoTime();
                JSONObject jObject = InAppBillingApi.processGoogleReceipt(context, account.getAccountInfo(), jsonStringGooglePurchaseReceipt, signature);
                long endTime = System.nanoTime();
                LOG.debugWithThrowable("MarketTaskManager:called " + taskType + " time =" + (endTime - startTime) / 1000000, null);
                // org.json's optString returns an empty string, not null, when "responseCode" is
                // missing.
                responseCode = jObject.optString("responseCode");
                LOG.debugWithThrowable("ENAndroidBilling:COMPLETE_GOOGLE_PURCHASE: responseCode = " +
                        (responseCode == null ? "null" : responseCode), null);

                // The server's response code is passed back as the only element of the result
                // array.
                callback.onSuccess(new Object[]{responseCode});
            }else {
                LOG.errorWithThrowable("Account is null, user may be logged out, let's try again later", null);
                throw new BillingException(InAppBillingApi.ResponseCode.SYSTEM_ERROR);
            }
            break;
        }
        default: {
            // Reached by INITIALIZE_BILLING_PROVIDER, which has no case here; the exception is
            // reported through onError.
            throw new Exception("could not find task:" + taskType);
        }
    }

    }

    public void submitTask (final TaskType taskType, final Object[]args, final TaskCallback callback){

        // INVALID is rejected at once on the caller's thread, not through the callback.
        if (taskType == TaskType.INVALID){
            throw new IllegalArgumentException("invalid param");
        }

        try{
            LOG.debugWithThrowable("MarketTaskManager:calling task " + taskType, null);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An exception thrown by callback.onSuccess inside handleTask is also
                        // caught below, so the same callback can then receive onError.
                        handleTask(taskType, args, callback);
                    } catch (Throwable e) {
                        LOG.errorWithThrowable(
                                LayoutUtils.newBuilder("MarketTaskManager:exception calling task ").append(taskType).toString(), e);
                        try {
                            // Errors and other non-Exception throwables are wrapped, because
                            // onError accepts only Exception.
                            if (e instanceof Exception) {
                                callback.onError((Exception)e);
                            } else {
                                callback.onError(new Exception(e));
                            }
                        } catch (Exception e2) {
                            // A failing onError is only logged, so it does not escape the worker.
                            LOG.errorWithThrowable("MarketTaskManager:", e2);
                        }
                    }

                }
            });
        } catch (Exception e) {
            // Typically a RejectedExecutionException when three threads are busy and the queue
            // holds 100 tasks; onError then runs on the calling thread.
            LOG.errorWithThrowable("MarketTaskManager:exception submitting", e);
            try {
                callback.onError(e);
            } catch (Exception e2) {
                LOG.errorWithThrowable("MarketTaskManager:", e2);
            }
        }
    }


}
