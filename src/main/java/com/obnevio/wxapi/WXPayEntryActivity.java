/*
 * Receives WeChat payment callbacks, forwards each payment result to the PayResultHandler
 * singleton, and closes itself without animation. It builds its own IWXAPI with the app id from
 * PaymentManager. Every launch or new intent goes through handleIntent, which calls back onResp.
 */
package com.obnevio.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.payment.PaymentManager;
import com.evernote.ui.EvernoteFragmentActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付回调Activity
 */
public class WXPayEntryActivity extends EvernoteFragmentActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, PaymentManager.getInstance(getAccount().getAccountInfo()).getWechatAppId());
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent just handled when the instance is
        // reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        String s = baseReq.openId;
    }

    Map<String, String> extras = new HashMap<String, String>();

    {
        extras.put("", "");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay responses are forwarded, and other types just close the screen. The raw error
        // code and text pass through unchanged, so the handler decides between success, cancel and
        // failure.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int errCode = baseResp.errCode;
            String errStr = baseResp.errStr;
            PayResultHandler.getInstance().onPayResult(errCode, errStr);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
