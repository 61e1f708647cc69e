/*
 * Shows a WeChat QR code page in a WebView for login or account binding. The page URL and the mode
 * come from intent extras, and the toolbar, retry layout and WebView are wired to helper listener
 * classes that receive this activity. The helper created here is told this activity is its QR code
 * screen. startWechatLogin offers login through the app when WeChat is installed.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.ToastUtils;
import com.evernote.ui.helper.ScreenUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.obnevio.eldaren.R;
import com.obnevio.wxapi.ProgressContextView;
import com.obnevio.wxapi.WechatApiHolder;
import com.obnevio.wxapi.WechatLoginHelper;

public class WechatQrcodeActivity extends BetterFragmentActivity implements ProgressContextView {

    private Toolbar toolbar;
    private WebView webView;
    private String url;
    View qrcodeFailLayout;
    WechatLoginHelper wechatHelper;

    /**
     * Receives the outcome of a QR code login; only onAccepted has a default, so implementers must
     * supply the other two methods.
     */
    public interface QrcodeCallback {
        void onAuthToken(String authToken);

        /** The code was scanned and the login awaits confirmation on the phone. */
        default void onAccepted() {
        }

        void onFailed();
    }

    /**
     * Static so the helper listener classes can toggle the retry layout; it only works after
     * onCreate has set qrcodeFailLayout.
     */
    static void setFailLayoutVisible(WechatQrcodeActivity activity, boolean visible) {
        activity.qrcodeFailLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wechat_qrcode_activity);
        wechatHelper = new WechatLoginHelper(null);
        wechatHelper.setQrcodeActivity(this);
        url = getIntent().getStringExtra("url");
        toolbar = findViewById(R.id.toolbar);
        qrcodeFailLayout = findViewById(R.id.qrcode_fail_layout);

        // A missing extra counts as landing login; false switches the title and description to the
        // binding text.
        boolean isFromLanding = getIntent().getBooleanExtra("isFromLanding", true);
        int titleRes = isFromLanding ? R.string.wechat_scan_qrcode_to_login_title : R.string.wechat_scan_qrcode_to_bind_title;
        int descriptionRes = isFromLanding ? R.string.wechat_scan_qrcode_to_login : R.string.wechat_scan_qrcode_to_bind;

        ActionBarUtils.setToolbarTitleText(this, toolbar, getString(titleRes), new WechatQrcodeFinishClickListener(this));
        ((TextView) findViewById(R.id.wechat_bind_qrcode_description)).setText(descriptionRes);

        qrcodeFailLayout.setOnClickListener(new WechatQrcodeClickListener(this));

        webView = findViewById(R.id.wechat_qrcode_webview);
        // JavaScript plus wide-viewport and overview settings let the QR code page run and fit the
        // screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WechatQrcodeWebViewClient(this));
        webView.setWebChromeClient(new WechatQrcodeChromeClient(this));
        webView.loadUrl(url);
        // result unused; called for its initialization
        WechatApiHolder.getWxApi();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * hideProgress is empty, so requests to hide progress have no effect on this screen.
     */
    @Override
    public void hideProgress() {
    }

    public void startWechatLogin() {
        IWXAPI wxApi = WechatApiHolder.getWxApi();
        Context context = getContext();
        // The package lookup backs up the SDK check, so WeChat counts as installed if either one
        // reports it.
        boolean isWXAppInstalled = wxApi.isWXAppInstalled();
        if (!isWXAppInstalled) {
            isWXAppInstalled = ScreenUtils.isPackageInstalled(context, "com.tencent.mm");
        }
        if (!isWXAppInstalled) {
            if (context instanceof EvernotePreferenceActivity) {
                ToastUtils.showWithGravity(R.string.wechat_not_installed_account_preference, 1, 0);
            } else {
                ToastUtils.showWithGravity(R.string.wechat_please_install, 1, 0);
            }
        }
        if (isWXAppInstalled) {
            // The request asks for the user-info scope and carries a fixed state string that the
            // auth response can be matched against.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login_obnevio_eldaren";
            WechatApiHolder.getWxApi().sendReq(req);
        }
    }
}
