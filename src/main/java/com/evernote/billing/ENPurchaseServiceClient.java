/*
 * Sends purchase-verification requests to the account's purchase service as form POSTs and returns
 * the parsed JSON reply. The public invoke and process methods collect name-value pairs, then call
 * either the Android endpoint (doPost) or the Amazon endpoint (doPostAmazon). Both add a fixed
 * path to the account's service URL and pass control to the shared doPost. That method adds the
 * auth cookie, the action name, and the auth and extend fields, then sends the request and checks
 * the reply's responseCode against a static set of success codes built once at class load. Any
 * other non-empty code, and any IO, transport or JSON failure, surfaces as
 * ENPurchaseServiceException.
 */
package com.evernote.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.evernote.Evernote;
import com.evernote.client.EvernoteService;
import com.evernote.client.AppAccountInfo;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.OfferCodes;
import com.evernote.util.HttpUtil;
import com.evernote.util.AppConfig;
import com.evernote.util.IntentUtils;
import com.evernote.util.ServiceLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import logging.TaggedLogger;

import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import text2.ConstantUtils;

public class ENPurchaseServiceClient {

  public static final String INVALID_RECEIPT_RESPONSE_CODE = "INVALID_RECEIPT";
  public static final String SUCCESS_RESPONSE_CODE = "SUCCESS";
  public static final String PREMIUM_PENDING_RESPONSE_CODE = "PREMIUM_PENDING";
  public static final String SUBSCRIPTION_PENDING_RESPONSE_CODE = "SUBSCRIPTION_PENDING";
  public static final String ALREADY_PREMIUM_RESPONSE_CODE = "ALREADY_PREMIUM";

  public static final String PARAM_RESPONSE_CODE = "responseCode";
  public static final String PARAM_PURCHASE_STATE = "purchaseState";
  public static final String PARAM_AUTH = "auth";
  public static final String PARAM_OFFER = "offer";
  public static final String PARAM_EXTEND = "extend";
  private static final String PARAM_SIGNED_DATA = "signedData";
  private static final String PARAM_SIGNATURE = "signature";
  private static final String PARAM_SKU = "sku";
  private static final String PARAM_PENDING_TRANSACTION_ID = "pendingTransactionId";
  private static final String PARAM_AZ_RECEIPT = "receipt";
  protected static final TaggedLogger LOGGER = TaggedLogger.forClass(ENPurchaseServiceClient.class);
  /**
   * Used only as a set: the keys are the success codes and every value is null, so lookups go
   * through containsKey.
   */
  private static final HashMap<String, String> mSuccessResponseCodes = new HashMap<String, String>();

  /**
   * Each constant's name() is sent as a form field with an empty value to select the server
   * operation.
   */
  enum Action {
    getSkus,
    getPendingPurchase,
    completePurchase,
    cancelPendingPurchase,
    processReceipt,
    purchaseTspBusiness
  }

  enum PurchaseState {
    PURCHASED, CANCELED, REFUNDED;

    /**
     * Maps an ordinal to a state; an out-of-range index falls back to CANCELED. For example, 2
     * gives REFUNDED, while 3 or -1 give CANCELED.
     */
    public static PurchaseState valueOf(int index) {
      final PurchaseState[] values = PurchaseState.values();
      if (index < 0 || index >= values.length) {
        return CANCELED;
      }
      return values[index];
    }
  }

  /**
   * Constant names must match the server's code strings exactly, because
   * ENPurchaseServiceException resolves them with Enum.valueOf; any string that does not match
   * becomes UNKNOWN.
   */
  public enum ErrorRespCode {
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
    UNKNOWN
  }
  // Build the hashmap once
  static {
    mSuccessResponseCodes.put(SUCCESS_RESPONSE_CODE, null);
    mSuccessResponseCodes.put(SUBSCRIPTION_PENDING_RESPONSE_CODE, null);
    mSuccessResponseCodes.put(PREMIUM_PENDING_RESPONSE_CODE, null);
    mSuccessResponseCodes.put(ALREADY_PREMIUM_RESPONSE_CODE, null);
  }

  public static boolean isSuccessfulResponseCode(String responseCode) {
    // For example, "PREMIUM_PENDING" gives true, "BAD_SKU" gives false and null gives false.
    return responseCode != null && mSuccessResponseCodes.containsKey(responseCode);
  }

  private static void addParam(ArrayList<Pair<String, String>> params, String name, String value) {
    params.add(Pair.create(name, value));
  }

  private static JSONObject doPost(Context context, Action action, ArrayList<Pair<String, String>> params, AppAccountInfo account)
      throws ENPurchaseServiceException {
    // Android purchase endpoint; doPostAmazon differs only in the path it appends.
    return doPost(context, action, params, account.getServiceUrl() + "/AndroidInAppPurchase.action", account);
  }

  private static JSONObject doPostAmazon(Context context, Action action, ArrayList<Pair<String, String>> params, AppAccountInfo account)
      throws ENPurchaseServiceException {
    return doPost(context, action, params, account.getServiceUrl() + "/AmazonInAppPurchase.action", account);
  }

  private static JSONObject checkRespCode(final JSONObject resp) throws ENPurchaseServiceException {
    // optString yields "" when the key is missing, so an absent or empty code passes as success.
    // Only a non-empty code outside the success set throws, for example "BAD_SKU" throws with
    // respCode BAD_SKU.
    final String respCode = resp.optString(PARAM_RESPONSE_CODE);
    if (!TextUtils.isEmpty(respCode)) {
      if (!mSuccessResponseCodes.containsKey(respCode)) {
        throw new ENPurchaseServiceException(respCode);
      }
    }
    return resp;
  }

  /**
   * POST to an ENPurchaseService
   *
   * @param url     ENPurchaseService's URL
   * @return the JSON response
   * @throws ENPurchaseServiceException
   */
  private static JSONObject doPost(Context context, Action action, ArrayList<Pair<String, String>> params, String url,
                                   AppAccountInfo account) throws ENPurchaseServiceException {
    Request.Builder httpRequestB = HttpUtil.newRequest(url);

    String authenticationToken = null;
    // Any failure while getting the session token becomes SYSTEM_ERROR before a request is sent.
    try {
      authenticationToken = EvernoteService.getSession(context, account).getAuthenticationToken();
      // The token goes both into this Cookie header and, further down, into the auth form field.
      httpRequestB.addHeader("Cookie", PARAM_AUTH + "=" + authenticationToken);
    } catch (Exception e) {
      LOGGER.errorWithThrowable("Got Exception in doPost while building request", e);
      throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
    }

    FormBody.Builder formBodyB = new FormBody.Builder();
    if (params != null) {
      for (Pair<String, String> param : params) {
        // A pair with a null name or value is skipped and reported, and the remaining pairs are
        // still sent.
        final boolean checkForNullParam = param.first != null && param.second != null;
        if (checkForNullParam) {
          formBodyB.add(param.first, param.second);
        } else {
          final String errMsg = "ENPurchaseServiceClient.doPost Got a null param!! Total param count = " + params.size() + " param: param.first = " + param.first + " param.second " +
            "= " + param.second;
          AppConfig.reportHandledException(new Exception(errMsg));
        }
      }
    }
    // The action travels as a field name with an empty value.
    formBodyB.add(action.name(), "");
    // An empty token is reported but the request still goes out, just without the auth form field.
    if (authenticationToken == null || authenticationToken.length() == 0) {
      final String errMsg = "ENPurchaseServiceClient.doPost Got a null authToken! " + authenticationToken;
      AppConfig.reportHandledException(new Exception(errMsg));
    } else {
      formBodyB.add(PARAM_AUTH, authenticationToken);
    }
    // Sent as "true" or "false".
    formBodyB.add(PARAM_EXTEND, String.valueOf(account.shouldExtend()));

    httpRequestB.method("POST", formBodyB.build());

    JSONObject json = null;

    try {
      JSONObject response = HttpUtil.executeForJson(httpRequestB.build());
      // An ENPurchaseServiceException from checkRespCode is not caught below and reaches the
      // caller unchanged.
      json = checkRespCode(response);

    } catch (IOException e) {
      LOGGER.errorWithThrowable("Got IOException in doPost", e);
      throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
    } catch (TTransportException e) {
      LOGGER.errorWithThrowable("Got TTransportException in doPost", e);
      throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
    } catch (JSONException e) {
      LOGGER.errorWithThrowable("Got JSONException in doPost", e);
      throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
    } finally {
      // The finally block runs on both success and failure. json stays null whenever a step threw,
      // so the log then reports false.
      if (ServiceLocator.features().isDebugLoggingEnabled()) {
        LOGGER.debugWithThrowable("HTTP POST request: " + url
            + "\nWas request successful?: " + (null != json), null);
      }
    }

    return json;
  }

  /**
   * Dates are stored as epoch milliseconds via Date.getTime. subscriptionPeriod is added only when
   * the receipt has one, and it can be an empty object if both dates are null.
   */
  public static JSONObject receiptToJson(String userId, Receipt receipt) throws JSONException {


    JSONObject json = new JSONObject();
    json.put("userId", userId);
    json.put("itemType", receipt.getItemType());
    json.put("sku", receipt.getSku());
    json.put("token", receipt.getPurchaseToken());

    if (receipt.getSubscriptionPeriod() != null) {
      SubscriptionPeriod period = receipt.getSubscriptionPeriod();
      JSONObject periodJson = new JSONObject();

      if (period.getStartDate() != null) {
        periodJson.put("startDate", period.getStartDate().getTime());
      }

      if (period.getEndDate() != null) {
        periodJson.put("endDate", period.getEndDate().getTime());
      }

      json.put("subscriptionPeriod", periodJson);
    }

    return json;
  }

  public JSONObject invokeCompletePurchase(Context context, AppAccountInfo account, String signedData, String signature, String sku)
      throws ENPurchaseServiceException {
    IntentUtils.log(LOGGER, "Invoke verification service, signedData =" + signedData);
    final ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
    addParam(params, PARAM_SIGNED_DATA, signedData);
    addParam(params, PARAM_SIGNATURE, signature);
    addParam(params, PARAM_SKU, sku);
    // The offer code stored under the upgrade tracker key, for example by LaunchBillingActivity,
    // is attached only when present.
    final String offer = OfferCodes.get(context, "action.tracker.upgrade_to_premium");
    if (offer != null) {
      addParam(params, PARAM_OFFER, offer);
    }
    LOGGER.debugWithThrowable("invokeCompletePurchase offer:" + offer + " sku:" + sku, null);

    return doPost(context, Action.completePurchase, params, account);
  }

  public String invokeGetPendingPurchase(Context context, AppAccountInfo account, String sku) throws ENPurchaseServiceException {
    LOGGER.infoWithThrowable("invokeGetPendingPurchase sku:" + sku, null);
    final ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
    addParam(params, PARAM_SKU, sku);
    JSONObject resp = doPost(context, Action.getPendingPurchase, params, account);
    String txnId = null;
    // optString returns "" when the key is absent, so the method returns an empty string, not
    // null, when the server reports no pending transaction.
    txnId = resp.optString(PARAM_PENDING_TRANSACTION_ID);
    ConstantUtils.logErrorDetail("Pending txnId:", txnId, LOGGER, null);
    return txnId;
  }


  public JSONObject processAmazonReceipt(Context context, AppAccountInfo account, String userId, Receipt receipt)
      throws ENPurchaseServiceException, JSONException {

    // Receipt logging is skipped while the boot flag is set.
    if (!Evernote.isBootFlag()) {
      final TaggedLogger l = LOGGER;
      l.debugWithThrowable("Invoke processAmazonReceipt:" + receipt, null);
    }
    ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
    // The whole receipt is serialised into one JSON string field.
    JSONObject receiptJson = receiptToJson(userId, receipt);
    addParam(params, PARAM_AZ_RECEIPT, receiptJson.toString());
    final String offer = OfferCodes.get(context, "action.tracker.upgrade_to_premium");
    if (offer != null) {
      addParam(params, PARAM_OFFER, offer);
    }
    if (!Evernote.isBootFlag()) {
      final TaggedLogger l = LOGGER;
      l.debugWithThrowable(receiptJson.toString(), null);
    }
    return doPostAmazon(context, Action.processReceipt, params, account);
  }

  /**
   * receiptData is sent as is, already serialised, whereas processAmazonReceipt builds the JSON
   * from a Receipt object.
   */
  public JSONObject processAmazonSavedReceipt(Context context, AppAccountInfo account, String receiptData) throws ENPurchaseServiceException {

    if (!Evernote.isBootFlag()) {
      ConstantUtils.logErrorDetail("Invoke processAmazonSavedReceipt:", receiptData, LOGGER, null);
    }

    ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
    addParam(params, PARAM_AZ_RECEIPT, receiptData);
    final String offer = OfferCodes.get(context, "action.tracker.upgrade_to_premium");
    if (offer != null) {
      addParam(params, PARAM_OFFER, offer);
    }
    if (!Evernote.isBootFlag()) {
      final TaggedLogger l = LOGGER;
      l.debugWithThrowable(receiptData, null);
    }
    return doPostAmazon(context, Action.processReceipt, params, account);

  }
}
