/*
 * Routes a WeChat payment result code to either the account payment flow or the wallet, using
 * whichever route was selected last on the shared singleton. Callers choose the route with
 * useAccountPayment or useWalletPayment before paying, and the pay callback screen then calls
 * onPayResult.
 */
package com.obnevio.wxapi;

import com.evernote.client.tracker.Tracker;
import com.evernote.payment.PaymentManager;
import com.evernote.util.ServiceLocator;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.obnevio.wallet.WalletManager2;

/**
 * 用于接收处理微信支付的结果
 */
public class PayResultHandler {

    /**
     * 0 routes to PaymentManager and 1 to WalletManager2; it starts at 0, and any other value
     * makes onPayResult do nothing.
     */
    private int payType;

    PayResultHandler() {
    }

    public static PayResultHandler getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * ERR_OK maps to success, ERR_USER_CANCEL to cancel, and every other code to failure; only the
     * account path tracks a cancel event and receives the numeric code, passed as a string.
     */
    public void onPayResult(int code, String msg) {
        switch (code) {
            case BaseResp.ErrCode.ERR_OK:
                if (payType == 0) {
                    PaymentManager.getInstance(ServiceLocator.accountManager().getAccount().getAccountInfo()).onWechatPaySuccess();
                } else if (payType == 1) {
                    WalletManager2.getInstance().onPaySuccess();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (payType == 0) {
                    PaymentManager.getInstance(ServiceLocator.accountManager().getAccount().getAccountInfo()).onWechatPayCancel();
                    Tracker.trackEvent(
                            "payment", "pay_fail_canceltopay", "android", null);
                } else if (payType == 1) {
                    WalletManager2.getInstance().onPayCancel();
                }
                break;
            default:
                if (payType == 0) {
                    PaymentManager.getInstance(ServiceLocator.accountManager().getAccount().getAccountInfo()).onWechatPayFailed("" + code, msg);
                } else if (payType == 1) {
                    WalletManager2.getInstance().onPayFailed(msg);
                }
                break;
        }
    }

    public void useAccountPayment() {
        payType = 0;
    }

    public void useWalletPayment() {
        payType = 1;
    }

    /**
     * The instance is created on first use of getInstance, with class initialisation providing
     * one-time setup.
     */
    static class InstanceHolder {
        static final PayResultHandler instance = new PayResultHandler();
    }
}
