package com.obnevio.wallet;

import android.app.Activity;
import android.text.TextUtils;

import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.PayInfo;
import com.obnevio.wxapi.PayResultHandler;
import com.obnevio.wxapi.WechatApiHolder;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.alipay.sdk.app.PayTask;

import app.download.ResponseCallback;
import connectivity.UserAgentProvider;
import network.HttpClient;
import request.HttpRequest;
import w7.PaymentCallback;

/**
 * Wallet orders: creates an order, gets what its pay channel needs, starts the channel's payment
 * (WeChat, Alipay or the wallet balance), then asks the server for the order's state. The result
 * goes to the {@link PaymentResultListener} of the paying screen and to the registered
 * {@link PaymentCallback}s.
 */
public class WalletManager2 {

    /** Told when an order is placed, or when placing it failed. */
    public interface OrderCallback {
        void onOrderCreated(OrderResult result);

        void onOrderFailed();
    }

    /** Told what the pay channel takes to pay an order, or that it could not be had. */
    public interface PaymentResultCallback {
        void onResult(OrderWithPayInfo orderWithPayInfo);

        void onFailed();
    }

    /** Told how a payment ended; onPollOrderStatus when the order is not paid yet and may be asked again. */
    public interface PaymentResultListener {
        void onPaySuccess(Order order);

        void onPayError(String msg);

        void onCancel();

        void onPollOrderStatus();
    }

    static class InstanceHolder {
        static final WalletManager2 INSTANCE = new WalletManager2();
    }

    /** WeChat's business type of a pay-and-sign contract page. */
    private static final int WECHAT_ENTRUST_BUSINESS_TYPE = 12;

    private final List<PaymentCallback> callbacks = new ArrayList<>();

    private PaymentResultListener paymentResultListener;

    /** The order being paid; its state is what queryOrderStatus and requestOrder ask for. */
    private String currentOrderNumber;

    private final Gson gson = new Gson();

    private WalletManager2() {
    }

    public static WalletManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** How many times a screen asks for an unpaid order's state before it gives up. */
    public int getMaxPollCount() {
        return 3;
    }

    public void setPaymentResultListener(PaymentResultListener listener) {
        this.paymentResultListener = listener;
    }

    public void registerCallback(PaymentCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(PaymentCallback callback) {
        callbacks.remove(callback);
    }

    private HttpRequest newRequest(String path) {
        String authToken = "";
        String serviceUrl = "";
        try {
            authToken = ServiceLocator.accountManager().getAccount().getInfo().getAuthToken();
            serviceUrl = ServiceLocator.accountManager().getAccount().getInfo().getServiceUrl();
        } catch (Exception e) {
        }
        HttpRequest request = HttpClient.getInstance().newRequest();
        request.addHeader("auth", authToken);
        request.addHeader("User-Agent", UserAgentProvider.getUserAgent());
        request.url(serviceUrl + path);
        return request;
    }

    /** Places an order for the SKU; the order number is kept for the state queries that follow. */
    public void createOrder(String skuCode, String offerCode, String redemptionCode, String promoCode,
                            String source, final OrderCallback callback) {
        HttpRequest request = newRequest("/third/wallet/orders/v1/create");
        request.put("skuCode", skuCode);
        request.put("offerCode", offerCode);
        request.put("clientType", "ANDROID");
        if (!TextUtils.isEmpty(redemptionCode)) {
            request.put("redemptionCode", redemptionCode);
        }
        if (!TextUtils.isEmpty(promoCode)) {
            request.put("promoCode", promoCode);
        }
        if (!TextUtils.isEmpty(source)) {
            request.put("source", source);
        }
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(int code, String body) {
                OrderResult result = parse(body, OrderResult.class);
                if (result == null || result.getOrder() == null) {
                    callback.onOrderFailed();
                    return;
                }
                currentOrderNumber = result.getOrder().getOrderNumber();
                callback.onOrderCreated(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onOrderFailed();
            }
        });
    }

    /** Asks what the pay channel [payType] takes to pay the order. */
    public void pay(String orderNumber, String offerCode, int payType, final PaymentResultCallback callback) {
        currentOrderNumber = orderNumber;
        HttpRequest request = newRequest("/third/wallet/orders/v1/pay");
        request.put("orderNumber", orderNumber);
        request.put("offerCode", offerCode);
        request.put("payType", payType);
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(int code, String body) {
                OrderWithPayInfo result = parse(body, OrderWithPayInfo.class);
                if (result == null) {
                    callback.onFailed();
                } else {
                    callback.onResult(result);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailed();
            }
        });
    }

    /** Places a top-up of the wallet balance by [amountInCents], paid through [payType]; answers what that channel takes. */
    public void recharge(long amountInCents, String promoCode, int payType, final PaymentResultCallback callback) {
        HttpRequest request = newRequest("/third/wallet/balances/v1/recharge");
        request.put("amountInCents", amountInCents);
        request.put("payType", payType);
        request.put("clientType", "ANDROID");
        if (!TextUtils.isEmpty(promoCode)) {
            request.put("promoCode", promoCode);
        }
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(int code, String body) {
                OrderWithPayInfo result = parse(body, OrderWithPayInfo.class);
                if (result == null || result.getOrder() == null) {
                    callback.onFailed();
                    return;
                }
                currentOrderNumber = result.getOrder().getOrderNumber();
                callback.onResult(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailed();
            }
        });
    }

    /** Pays with the wallet balance; the order's state is asked for once the server took it. */
    public void payWithBalance(String orderNumber) {
        currentOrderNumber = orderNumber;
        HttpRequest request = newRequest("/third/wallet/orders/v1/balancePay");
        request.put("orderNumber", orderNumber);
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(int code, String body) {
                onPaySuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                onPayFailed(msg);
            }
        });
    }

    /** Opens WeChat's payment with the order's pay parameters; WeChat's answer reaches PayResultHandler. */
    public void payWithWechat(Activity activity, PayInfo info) {
        PayReq req = new PayReq();
        req.appId = info.getAppId();
        req.partnerId = info.getPartnerId();
        req.prepayId = info.getPrepayId();
        req.packageValue = info.getPackageValue();
        req.nonceStr = info.getNonceStr();
        req.timeStamp = info.getTimeStamp();
        req.sign = info.getSign();
        PayResultHandler.getInstance().useWalletPayment();
        if (!WechatApiHolder.getWxApi().sendReq(req)) {
            onPayFailed(null);
        }
    }

    /** Opens WeChat's pay-and-sign contract page with the entries of [json] as its query. */
    public void payWithWechatSign(Activity activity, JSONObject json) {
        WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
        req.businessType = WECHAT_ENTRUST_BUSINESS_TYPE;
        HashMap<String, String> query = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            query.put(key, json.optString(key));
        }
        req.queryInfo = query;
        PayResultHandler.getInstance().useWalletPayment();
        if (!WechatApiHolder.getWxApi().sendReq(req)) {
            onPayFailed(null);
        }
    }

    /** Pays with Alipay; [json]'s orderInfo is Alipay's signed order string. */
    public void payWithAlipay(Activity activity, JSONObject json) {
        payWithAlipayTask(activity, json.optString("orderInfo"));
    }

    /** Pays and signs the recurring agreement with Alipay; [json]'s orderInfo is the signed order string. */
    public void payWithAlipaySign(Activity activity, JSONObject json) {
        payWithAlipayTask(activity, json.optString("orderInfo"));
    }

    /** Runs Alipay's payment off the main thread; resultStatus 9000 is paid, 6001 cancelled. */
    private void payWithAlipayTask(final Activity activity, final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                HttpClient.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String status = result == null ? null : result.get("resultStatus");
                        if ("9000".equals(status)) {
                            onPaySuccess();
                        } else if ("6001".equals(status)) {
                            onPayCancel();
                        } else {
                            onPayFailed(result == null ? null : result.get("memo"));
                        }
                    }
                });
            }
        }).start();
    }

    /** Asks the order's state for the paying screen's listener. */
    public void queryOrderStatus(String offerCode) {
        queryOrder(offerCode, new OrderStateListener() {
            @Override
            public void onOrder(Order order) {
                if (paymentResultListener == null) {
                    return;
                }
                if (order != null && order.isPaid()) {
                    paymentResultListener.onPaySuccess(order);
                } else {
                    paymentResultListener.onPollOrderStatus();
                }
            }

            @Override
            public void onError(String msg) {
                if (paymentResultListener != null) {
                    paymentResultListener.onPayError(msg);
                }
            }
        });
    }

    /** Asks the order's state for the registered payment callbacks: paid, or to be asked again. */
    public void requestOrder(String offerCode) {
        queryOrder(offerCode, new OrderStateListener() {
            @Override
            public void onOrder(Order order) {
                for (PaymentCallback callback : new ArrayList<>(callbacks)) {
                    if (order != null && order.isPaid()) {
                        callback.onPayed(order);
                    } else {
                        callback.onRetry();
                    }
                }
            }

            @Override
            public void onError(String msg) {
                for (PaymentCallback callback : new ArrayList<>(callbacks)) {
                    callback.showNetError();
                }
            }
        });
    }

    /** Asks the state of the order last paid with WeChat, after the user comes back from WeChat. */
    public void queryWxPayStatus() {
        requestOrder(null);
    }

    private interface OrderStateListener {
        void onOrder(Order order);

        void onError(String msg);
    }

    private void queryOrder(String offerCode, final OrderStateListener listener) {
        HttpRequest request = newRequest("/third/wallet/orders/v1/status");
        request.addParam("orderNumber", currentOrderNumber);
        if (!TextUtils.isEmpty(offerCode)) {
            request.addParam("offerCode", offerCode);
        }
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(int code, String body) {
                OrderResult result = parse(body, OrderResult.class);
                listener.onOrder(result == null ? null : result.getOrder());
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onError(msg);
            }
        });
    }

    /** WeChat or Alipay reports the payment done: the order's state is asked for. */
    public void onPaySuccess() {
        queryOrderStatus(null);
        requestOrder(null);
    }

    public void onPayCancel() {
        if (paymentResultListener != null) {
            paymentResultListener.onCancel();
        }
        for (PaymentCallback callback : new ArrayList<>(callbacks)) {
            callback.onCancel();
        }
    }

    public void onPayFailed(String msg) {
        if (paymentResultListener != null) {
            paymentResultListener.onPayError(msg);
        }
        for (PaymentCallback callback : new ArrayList<>(callbacks)) {
            callback.onFailed(msg);
        }
    }

    private <T> T parse(String body, Class<T> type) {
        try {
            return gson.fromJson(body, type);
        } catch (Exception e) {
            return null;
        }
    }
}
