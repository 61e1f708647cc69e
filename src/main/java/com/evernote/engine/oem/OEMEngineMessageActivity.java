/*
 * Shows one server-sent HTML message full-screen in a WebView and reports what the user does with
 * it. onCreate reads an OEMResponse from the launching intent, finishes at once if it is missing
 * or failed to parse, and loads its HTML only after an auth cookie for the current account has
 * been added. Every link the page tries to open goes through shouldOverrideUrl, which hands the
 * URL to the app's URL handler and may close the screen. Shown, clicked and dismissed events are
 * reported per message id, and the engine is told the message is showing between onStart and
 * onStop.
 */
package com.evernote.engine.oem;

import android.os.Bundle;
import android.webkit.WebView;

import com.evernote.ui.BaseWebViewClient;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.ServiceLocator;
import com.evernote.util.UrlUtils;
import com.evernote.util.WebViewUtil;
import com.obnevio.eldaren.R;

import app.deeplink.DeepLinkHandler;
import app.deeplink.UrlHandler;
import logging.TaggedLogger;
import io.reactivex.functions.Action;

public class OEMEngineMessageActivity extends BetterFragmentActivity {

    /**
     * Shared by every instance; read once when the class loads and used only to gate the extra
     * cookie log in the load callback.
     */
    protected static final TaggedLogger logger = TaggedLogger.forClass(OEMEngineMessageActivity.class);
    protected static final boolean isInternalBuild = ServiceLocator.features().isInternalBuild();

    protected OEMResponse oemResponse;
    protected WebView webView;

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public String getGAName() {
        return "OEMEngineMessageActivity";
    }

    /**
     * Called for each navigation the page attempts, from either web client installed in onCreate,
     * so oemResponse is already known to be non-null here; it records a click for every URL, even
     * one that then closes the screen.
     */
    protected boolean shouldOverrideUrl(String url) {
        logger.debugWithThrowable("overrideUrlLoading - url  = " + url, null);
        OEMEngine.getInstance().trackOemEvent(oemResponse.getMessageId(), "_clicked");

        // A URL carrying the "close" query param is followed without that param and the
        // activity is then dismissed. Any other URL is followed and the activity stays open,
        // unless the URL could not be handled.
        int defaultAction = DeepLinkHandler.defaultAction;
        // For example, a link whose query holds close is passed on with that parameter removed,
        // and the screen is finished after the handler runs.
        boolean urlContainsCloseCommand = UrlUtils.urlContainsQueryParam(url, "close");
        if (urlContainsCloseCommand) {
            url = UrlUtils.removeQueryParamsFromUrl(url, "close");
        }

        // The handler, not the WebView, acts on the URL; its result only decides whether the
        // screen stays open.
        boolean handled = UrlHandler.handleUrl(OEMEngineMessageActivity.this, url, getAccount(), 3, logger);
        logger.debugWithThrowable("overrideUrlLoading - handled = " + handled + "; urlContainsCloseCommand = " + urlContainsCloseCommand, null);
        // Both branches return true, so the WebView never navigates away from the message on its
        // own; the handler's result and the close parameter only decide whether finish() runs.
        if (handled && !urlContainsCloseCommand) {
            return true;
        } else {
            finish();
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // A back press counts as a dismissal, and the event is recorded before the activity starts
        // closing.
        OEMEngine.getInstance().trackOemEvent(oemResponse.getMessageId(), "_dismissed");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.oem_engine_message_activity);
        // The response travels as a Parcelable, so its fields arrive in the order
        // OEMResponse.writeToParcel writes them.
        oemResponse = getIntent().getParcelableExtra("EXTRA_OEM_RESPONSE");

        // A response whose JSON failed to parse is treated like a missing one; onStart and onStop
        // test oemResponse for null rather than assuming onCreate got this far.
        if (oemResponse == null || !oemResponse.isConstructedWithoutError()) {
            logger.errorWithThrowable("onCreate - oemResponse is null or not okay; finishing activity now", null);
            finish();
            return;
        }

        webView = (WebView) findViewById(R.id.oem_engine_message_web_view);
        // JavaScript is needed by the message page; internal builds route navigation through the
        // URL-listener utility, other builds through a plain web client, and both end in
        // shouldOverrideUrl.
        webView.getSettings().setJavaScriptEnabled(true);
        if (ServiceLocator.features().isInternalBuild()) {
            WebViewUtil.setUrlListener(webView, "OEMEngineMessageActivity", new WebViewUtil.UrlListener() {
                @Override
                public boolean onUrlLoading(WebView view, String url) {
                    return shouldOverrideUrl(url);
                }
            });
        } else {
            webView.setWebViewClient(new BaseWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return shouldOverrideUrl(url);
                }
            });
        }

        // Add the authentication cookie for the account, then load the message HTML.
        ServiceLocator.cookieUtil().addAuthCookie("OEMEngineMessageActivity", null, getAccount())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (isInternalBuild) {
                            logger.debugWithThrowable("onCreate - isAuthCookieSet = " + ServiceLocator.cookieUtil().isAuthCookieSet(getAccount()), null);
                        }
                        // Runs only once the cookie step completes, so the page is never loaded
                        // before the cookie is set; the engine URL is used as the base so relative
                        // links and resources in the HTML resolve against it.
                        webView.loadDataWithBaseURL(OEMEngine.getInstance().getOemUrl(), oemResponse.getHtml(), "text/html", "UTF-8", null);
                    }
                });

        // Only track the shown event when not recreating.
        if (bundle == null) {
            OEMEngine.getInstance().trackOemEvent(oemResponse.getMessageId(), "_shown");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop so the engine knows the message is on screen only while the activity
        // is visible.
        if (oemResponse != null) {
            OEMEngine.getInstance().setMessageShowing(oemResponse.getMessageId(), true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (oemResponse != null) {
            OEMEngine.getInstance().setMessageShowing(oemResponse.getMessageId(), false);
        }
    }
}
