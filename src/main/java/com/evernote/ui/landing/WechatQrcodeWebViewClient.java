/*
 * Drives the WeChat QR code web view. Each page start clears a failure flag and hides the failure
 * layout, and load or HTTP errors set the flag. When a page finishes, the flag decides between
 * showing the failure layout and polling the QR code status. A successful poll returns the auth
 * token with result code 4001, a failed poll returns 4002, and both close the activity.
 */
package com.evernote.ui.landing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WechatQrcodeWebViewClient extends WebViewClient {
    final WechatQrcodeActivity activity;

    /**
     * Set by either error callback and cleared on each page start, so it holds only for the page
     * now loading.
     */
    private boolean loadFailed;

    WechatQrcodeWebViewClient(WechatQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads every link in this same web view and returns true, so the view does not handle the
        // link itself.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (loadFailed) {
            WechatQrcodeActivity.setFailLayoutVisible(activity, true);
        } else {
            activity.wechatHelper.pollQrcodeStatus(new WechatQrcodeActivity.QrcodeCallback() {
                @Override
                public void onAuthToken(String authToken) {
                    Intent intent = new Intent();
                    intent.putExtra("AUTHTOKEN", authToken);
                    activity.setResult(4001, intent);
                    activity.finish();
                }

                @Override
                public void onFailed() {
                    activity.setResult(4002);
                    activity.finish();
                }
            });
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loadFailed = false;
        WechatQrcodeActivity.setFailLayoutVisible(activity, false);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        loadFailed = true;
        // The failure layout is shown at once only if it exists; an HTTP error only sets the flag
        // and leaves showing the layout to onPageFinished.
        if (activity.qrcodeFailLayout != null) {
            WechatQrcodeActivity.setFailLayoutVisible(activity, true);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        loadFailed = true;
    }
}
