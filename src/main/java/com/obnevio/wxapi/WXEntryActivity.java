/*
 * Receives callbacks from the WeChat app for login, shares and messages opened from WeChat, then
 * closes itself without animation. Each launch or new intent is passed to the shared IWXAPI, which
 * calls back onReq or onResp. Responses are first told apart by transaction tag, which selects a
 * set of toasts. Otherwise they are told apart by error code and type: login codes go out as a
 * broadcast, and successful shares are posted on RxBus.
 */
package com.obnevio.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.payment.PaymentManager;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.obnevio.eldaren.R;
import com.obnevio.share.bean.ShareBusBean;

import broadcast.Broadcaster;
import bus.RxBus;
import app.deeplink.DeepLinkHandler;
import logging.TaggedLogger;

@Keep
public class WXEntryActivity extends EvernoteFragmentActivity implements IWXAPIEventHandler {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(WXEntryActivity.class);

    /**
     * These values are compared with BaseResp.getType() and match the SDK's send-auth and
     * send-message command types.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    private IWXAPI mWXAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API instance comes from WechatApiHolder. handleIntent runs before the payment check,
        // so a callback in the launch intent is still processed when the screen then closes at
        // once.
        mWXAPI = WechatApiHolder.getWxApi();
        mWXAPI.handleIntent(getIntent(), this);
        // 没有进行中的微信支付时直接关闭本界面
        if (PaymentManager.getInstance(getAccount().getAccountInfo()).isWechatPayIdle()) {
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        }
    }

    /**
     * Starts this screen with an explicit intent that carries no extras.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    @Override
    @Keep
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Because the activity instance is reused, setIntent makes later getIntent calls see the
        // newest intent.
        setIntent(intent);
        mWXAPI.handleIntent(intent, this);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    @Keep
    public void onReq(BaseReq req) {
        // Only show-message requests are handled. A messageExt holding a supported deep link opens
        // that link and finishes, and the "from=weixin_papay" marker just finishes. A missing
        // message or any other value leaves the screen open.
        if (req != null && req.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX && req instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req wxReq = (ShowMessageFromWX.Req) req;
            if (wxReq.message == null || TextUtils.isEmpty(wxReq.message.messageExt)) {
                return;
            }
            String url = wxReq.message.messageExt;
            if (DeepLinkHandler.isSupportedUrlDefault(url)) {
                startActivity(DeepLinkHandler.getIntentForDeepLink(getAccount(), this, url));
                finish();
            } else if (TextUtils.equals(url, "from=weixin_papay")) {
                finish();
            }
        }
    }

    @Override
    @Keep
    public void onResp(BaseResp resp) {
        // The transaction tag attached when the share was sent decides the feedback: the
        // mini-program tag shows its own toasts, and the share tag also records tracker events on
        // success.
        if (!StringUtils.isEmptyText(resp.transaction) && resp.transaction.equals("yxbj_wechat_mini_program_share_transaction")) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(Evernote.getAppContext(), R.string.share_wechat_miniprogram_success, Toast.LENGTH_LONG).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(Evernote.getAppContext(), R.string.share_wechat_miniprogram_cancel, Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(Evernote.getAppContext(), R.string.share_wechat_miniprogram_failed, Toast.LENGTH_LONG).show();
                    break;
            }
        } else if (!StringUtils.isEmptyText(resp.transaction) && resp.transaction.equals("yxbj_wechat_share_transaction")) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Tracker.trackEvent("SHARING_NOTE", "Add_Members_page","Wechat_Share_Success",null);
                    Tracker.trackEvent("SPACE", "Member_from_Wechat","",null);
                    ToastUtils.showLong(R.string.share_success);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.showLong(R.string.share_cancel);
                    break;
                default:
                    ToastUtils.showLong(R.string.share_failed);
                    break;
            }
        } else {
            // Untagged responses are treated as login or plain share results. Denied, cancelled
            // and unknown errors all broadcast an empty code.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    sendBroadcastAfterWechatVerify("");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    switch (resp.getType()) {
                        case RETURN_MSG_TYPE_LOGIN:
                            // The cast relies on a type 1 response being a SendAuth.Resp.
                            String code = ((SendAuth.Resp) resp).code;
                            sendBroadcastAfterWechatVerify(code);
                            break;
                        case RETURN_MSG_TYPE_SHARE:
                            finish();
                            break;
                    }
                    break;
                default:
                    sendBroadcastAfterWechatVerify("");
                    break;
            }
        }
        // The share event is posted only for a successful share; the screen closes after every
        // response, whichever branch handled it.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp.getType() == RETURN_MSG_TYPE_SHARE) {
            ShareBusBean shareBusBean = new ShareBusBean();
            shareBusBean.isShareSuccess = true;
            RxBus.getInstance().post(shareBusBean);
        }
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    /**
     * Listeners filter on this action and read the code from the WECHAT_CODE extra; an empty
     * string marks a failed or cancelled login.
     */
    private void sendBroadcastAfterWechatVerify(String code) {
        Intent intentAfter = new Intent("com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE");
        intentAfter.putExtra("WECHAT_CODE", code);
        Broadcaster.send(this, intentAfter);
    }
}
