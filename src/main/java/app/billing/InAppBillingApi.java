/*
 * Sends in-app purchase requests to the account's service as authenticated form POSTs, and turns
 * the JSON replies into results or a BillingException. getPendingPurchase and processGoogleReceipt
 * go through postInAppPurchase, which targets /AndroidInAppPurchase.action, while
 * processAmazonReceipt calls post directly. post gets the session token, builds the form from the
 * caller's pairs plus the action, auth and extend fields, executes it, and passes the reply to
 * checkResponseCode. Session, transport and JSON failures all surface as SYSTEM_ERROR.
 * receiptToJson only builds a JSON object from a receipt and sends nothing.
 */
package app.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.HttpUtil;
import com.evernote.util.OfferCodes;
import com.evernote.util.ServiceLocator;

import logging.TaggedLogger;
import text2.AppUtils;
import text2.ConstantUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingApi {
  protected static final TaggedLogger LOG = TaggedLogger.forName(InAppBillingApi.class.getSimpleName());

  /**
   * Constant names must match the server's responseCode strings exactly, because
   * BillingException(String) maps them with valueOf.
   */
  public enum ResponseCode {
    SUCCESS,
    ALREADY_PREMIUM,
    PREMIUM_PENDING,
    TRANSACTION_ID_IN_USE,
    INVALID_RECEIPT,
    BAD_SKU,
    INVALID_AUTH,
    SYSTEM_ERROR,
    SERVICE_UNAVAILABLE,
    NOT_PREMIUM,
    NOT_EXTENDABLE,
    SUBSCRIPTION_PENDING,
  }

  /**
   * Used as a set: only the keys matter and every value is null, and any code present here is
   * accepted by checkResponseCode.
   */
  private static final HashMap<String, String> KNOWN_RESPONSE_CODES = new HashMap<>();

  static {
    KNOWN_RESPONSE_CODES.put(ResponseCode.SUCCESS.name(), null);
    KNOWN_RESPONSE_CODES.put(ResponseCode.ALREADY_PREMIUM.name(), null);
  }

  // Throws for every response code other than SUCCESS and ALREADY_PREMIUM
  private static JSONObject checkResponseCode(JSONObject json) throws BillingException {
    // optString returns an empty string when the field is absent, so a reply without responseCode
    // passes unchecked. For example, {"responseCode":"BAD_SKU"} throws with BAD_SKU, while {} is
    // returned as is.
    String code = json.optString("responseCode");
    if (!TextUtils.isEmpty(code)) {
      if (!KNOWN_RESPONSE_CODES.containsKey(code)) {
        throw new BillingException(code);
      }
    }
    return json;
  }

  private static JSONObject postInAppPurchase(Context context, int action, ArrayList<Pair<String, String>> params,
                                              AppAccountInfo accountInfo) throws BillingException {
    return post(context, action, params, accountInfo.getServiceUrl() + "/AndroidInAppPurchase.action", accountInfo);
  }

  private static JSONObject post(Context context, int action, ArrayList<Pair<String, String>> params,
                                 String url, AppAccountInfo accountInfo) throws BillingException {

    Request.Builder req_builder = HttpUtil.newRequest(url);
    String authToken;

    try {
      // Any failure to get the session or its token, of any exception type, is reported as
      // SYSTEM_ERROR before anything is sent.
      authToken = EvernoteService.getSession(context, accountInfo).getAuthenticationToken();
      req_builder.addHeader("Cookie", "auth=" + authToken);
    } catch (Exception ex) {
      LOG.errorWithThrowable("ENAndroidBilling:Got Exception in doPost while building request", ex);
      throw new BillingException(ResponseCode.SYSTEM_ERROR);
    }

    FormBody.Builder post_builder = new FormBody.Builder();

    if (null != params) {
      for (Pair<String, String> pair : params) {
        post_builder.add(pair.first, pair.second);
      }
    }
    // The action is sent as a field whose name comes from billingActionName and whose value is
    // empty. The token goes both in the Cookie header and in the auth field.
    post_builder.add(AppUtils.billingActionName(action), "");
    post_builder.add("auth", authToken);
    post_builder.add("extend", String.valueOf(accountInfo.shouldExtend()));

    req_builder.method("POST", post_builder.build());

    JSONObject response = null;

    try {
      JSONObject json = HttpUtil.executeForJson(req_builder.build());
      // A BillingException from checkResponseCode is not caught by the clauses below, so it
      // propagates with the server's own code rather than SYSTEM_ERROR.
      response = checkResponseCode(json);
    } catch (IOException ex) {
      LOG.errorWithThrowable("ENAndroidBilling:Got IOException in doPost", ex);
      throw new BillingException(ResponseCode.SYSTEM_ERROR);
    } catch (TTransportException ex) {
      LOG.errorWithThrowable("ENAndroidBilling:Got TTransportException in doPost", ex);
      throw new BillingException(ResponseCode.SYSTEM_ERROR);
    } catch (org.json.JSONException ex) {
      LOG.errorWithThrowable("ENAndroidBilling:Got JSONException in doPost", ex);
      throw new BillingException(ResponseCode.SYSTEM_ERROR);
    } finally {
      // Runs on every path, and response is still null whenever an exception was thrown, which is
      // what the logged success flag shows.
      if (ServiceLocator.features().isLoggingEnabled()) {
        LOG.debugWithThrowable("HTTP POST request: " + url +
                "\nWas request successful?: " + (response != null), (Throwable) null);
      }
    }
    return response;
  }

  public static String getPendingPurchase(Context context, AppAccountInfo accountInfo, String sku) throws BillingException {
    LOG.infoWithThrowable("ENAndroidBilling:invokeGetPendingPurchase sku:" + sku, (Throwable)null);
    ArrayList<Pair<String, String>> params = new ArrayList<>();
    params.add(Pair.create("sku", sku));
    JSONObject resp = postInAppPurchase(context, 2, params, accountInfo);
    // optString yields an empty string, not null, when the reply has no pendingTransactionId.
    String pendingTxnId = resp.optString("pendingTransactionId");
    ConstantUtils.logErrorDetail("ENAndroidBilling: Pending txnId:", pendingTxnId, LOG, null);
    return pendingTxnId;
  }

  public static JSONObject processAmazonReceipt(Context context, AppAccountInfo accountInfo, String receipt)
          throws BillingException, JSONException {
    LOG.debugWithThrowable("ENAndroidBilling:Invoke processAmazonReceipt:" + receipt, (Throwable) null);

    ArrayList<Pair<String, String>> params = new ArrayList<>();
    params.add(Pair.create("receipt", receipt));

    // The offer field is added only when OfferCodes returns a non-null code for this key.
    String offer = OfferCodes.get(context, "action.tracker.upgrade_to_premium");
    if (null != offer) {
      params.add(Pair.create("offer", offer));
    }
    String url = accountInfo.getServiceUrl() + "/AmazonInAppPurchase.action";
    // Bypasses postInAppPurchase to use its own endpoint, but the auth fields and response checks
    // are the same as for the other requests.
    return post(context, 5, params, url, accountInfo);
  }

  public static JSONObject processGoogleReceipt(Context context, AppAccountInfo accountInfo, String signedData, String signature)
          throws BillingException, JSONException {
    LOG.debugWithThrowable("Invoke processGoogleReceipt signedData =" + signedData +
            " signature =" + signature, (Throwable) null);
    ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
    params.add(Pair.create("signedData", signedData));
    params.add(Pair.create("signature", signature));

    String offer = OfferCodes.get(context, "action.tracker.upgrade_to_premium");
    if (null != offer) {
      params.add(Pair.create("offer", offer));
    }
    return postInAppPurchase(context, 3, params, accountInfo);
  }

  public static JSONObject receiptToJson(String userId, Receipt receipt) throws JSONException {
    JSONObject receiptJson = new JSONObject();
    receiptJson.put("userId", userId);
    receiptJson.put("itemType", receipt.getItemType());
    receiptJson.put("sku", receipt.getSku());
    receiptJson.put("token", receipt.getPurchaseToken());

    // The period object is added only when the receipt has one. Each date is included only if set,
    // as its getTime() value, so a period with neither date becomes {}.
    if (receipt.getSubscriptionPeriod() != null) {
      SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();

      JSONObject periodJson = new JSONObject();
      if (subscriptionPeriod.getStartDate() != null) {
        periodJson.put("startDate", subscriptionPeriod.getStartDate().getTime());
      }
      if (subscriptionPeriod.getEndDate() != null) {
        periodJson.put("endDate", subscriptionPeriod.getEndDate().getTime());
      }
      receiptJson.put("subscriptionPeriod", periodJson);
    }

    return receiptJson;
  }
}
