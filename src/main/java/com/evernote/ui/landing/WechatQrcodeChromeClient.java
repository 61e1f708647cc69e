/*
 * Watches page titles in the WeChat QR code web view; a title containing 404 stops loading and
 * shows the activity's failure layout.
 */
package com.evernote.ui.landing;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WechatQrcodeChromeClient extends WebChromeClient {
    final WechatQrcodeActivity activity;

    WechatQrcodeChromeClient(WechatQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if(title.contains("404")){
            view.stopLoading();
            WechatQrcodeActivity.setFailLayoutVisible(activity, true);
        }
    }
}
