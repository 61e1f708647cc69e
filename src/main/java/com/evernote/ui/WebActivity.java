/*
 * Screen code that shows one web page and connects it to the app. The static factories build the
 * intents, with the upgrade factories pointing at the account's subscription page. onCreate sets
 * up the toolbar, the header and share views and the WebView with two script bridges; it then adds
 * a client that sends supported deep links to other screens and tracks the host being shown, and a
 * chrome client for progress and title. Last, it may set an auth cookie and loads the data URI.
 * The personal-info bridge answers only while the page shown is on the host first loaded. Back
 * steps through page history before leaving, and onDestroy sets isClosed before destroying the
 * WebView.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.evernote.client.AbstractAccount;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.deeplink.DeepLinkHandler;
import connectivity.UserAgentProvider;
import logging.TaggedLogger;

/**
 * Screen that loads one web page, the intent's data URI, in a WebView. Extras: "title_extra" (the
 * toolbar title; the page title when absent), "EXTRA_SHOW_HEADER" (show the toolbar),
 * "can_share_extra" (show the share button) and "EXTRA_SEND_AUTH" (send the account's auth token
 * as a cookie to the page's host). Supported deep links the page opens go to their own screens.
 */
public class WebActivity extends EvernoteFragmentActivity {

    static final TaggedLogger LOG = TaggedLogger.forClass(WebActivity.class);

    /**
     * Extra keys that onCreate reads; when they are absent, the header shows, the share button and
     * the auth cookie are off, and the title comes from the page.
     */
    public static final String EXTRA_TITLE = "title_extra";
    public static final String EXTRA_SHOW_HEADER = "EXTRA_SHOW_HEADER";
    public static final String EXTRA_CAN_SHARE = "can_share_extra";
    public static final String EXTRA_SEND_AUTH = "EXTRA_SEND_AUTH";

    /** Set once the screen is destroyed; posted work checks it before touching the UI. */
    protected boolean isClosed;

    /**
     * Set in onCreate and null before, which is why onBackPressed and onDestroy check webView
     * first.
     */
    protected WebView webView;
    protected ProgressBar progressBar;
    protected Toolbar toolbar;
    /**
     * The title extra; while it is empty, onReceivedTitle puts each page's own title in the
     * toolbar.
     */
    private String pageTitle;
    /** Host of the URI this screen was asked to load, and host of the page now shown. */
    private volatile String loadedHost;
    private volatile String currentHost;

    /**
     * Every factory below starts from this one, so the data URI is always set; extras a factory
     * leaves out keep the defaults onCreate gives them.
     */
    public static Intent createIntent(Context context, Uri uri) {
        return new Intent(context, WebActivity.class).setData(uri);
    }

    public static Intent createIntent(Context context, Uri uri, String title) {
        return createIntent(context, uri).putExtra(EXTRA_TITLE, title);
    }

    public static Intent createIntent(Context context, Uri uri, boolean showHeader) {
        return createIntent(context, uri).putExtra(EXTRA_SHOW_HEADER, showHeader);
    }

    public static Intent createIntent(Context context, Uri uri, boolean showHeader, String title) {
        return createIntent(context, uri, showHeader).putExtra(EXTRA_TITLE, title);
    }

    public static Intent createIntent(Context context, Uri uri, boolean showHeader, boolean canShare) {
        return createIntent(context, uri, showHeader).putExtra(EXTRA_CAN_SHARE, canShare);
    }

    public static Intent createIntentWithOptions(Context context, Uri uri, boolean showHeader, boolean canShare,
                                                 boolean sendAuth) {
        return createIntent(context, uri, showHeader, canShare).putExtra(EXTRA_SEND_AUTH, sendAuth);
    }

    public static Intent createUrlIntent(Context context, String url) {
        return createIntent(context, Uri.parse(url));
    }

    /** Opens the URI outside the app, in the browser the system picks. */
    public static Intent createBrowserIntent(Context context, Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /** The account's subscription page, with the offer code (and item code) as query parameters. */
    public static Intent createUpgradeIntent(AbstractAccount account, Context context, String offerCode) {
        return createUpgradeIntentWithItem(account, context, null, offerCode);
    }

    public static Intent createUpgradeIntentWithItem(AbstractAccount account, Context context, String itemCode,
                                                     String offerCode) {
        // For example, offer "spring" and no item code give the service URL followed by
        // /subscriptions?offer=spring.
        Uri.Builder builder = Uri.parse(account.info().getServiceUrl() + "/subscriptions").buildUpon();
        if (!TextUtils.isEmpty(offerCode)) {
            builder.appendQueryParameter("offer", offerCode);
        }
        if (!TextUtils.isEmpty(itemCode)) {
            builder.appendQueryParameter("itemCode", itemCode);
        }
        // Header shown, no share button, and the auth extra on, so onCreate sets the auth cookie
        // for the subscription host when the account is ready to sync.
        return createIntentWithOptions(context, builder.build(), true, false, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        initToolbar();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_green);
        // The toolbar's back arrow acts like the back key, so it also steps through page history
        // first.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pageTitle = intent.getStringExtra(EXTRA_TITLE);
        // The activity's title, not the toolbar's own: the action bar takes the activity title
        // (the app's name unless set) once the screen is created.
        if (pageTitle != null) {
            setTitle(pageTitle);
        }
        // The header shows unless the extra is explicitly false.
        findViewById(R.id.web_header).setVisibility(
                intent.getBooleanExtra(EXTRA_SHOW_HEADER, true) ? View.VISIBLE : View.GONE);
        View share = findViewById(R.id.web_share);
        share.setVisibility(intent.getBooleanExtra(EXTRA_CAN_SHARE, false) ? View.VISIBLE : View.GONE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the toolbar title as the subject and the URL now shown, which may differ
                // from the one first loaded, as the text.
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, toolbar.getTitle())
                        .putExtra(Intent.EXTRA_TEXT, webView.getUrl());
                startActivity(Intent.createChooser(send, null));
            }
        });
        progressBar = findViewById(R.id.web_progress);
        webView = findViewById(R.id.web_view);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Pages get the app's user agent in place of the WebView default.
        settings.setUserAgentString(UserAgentProvider.getUserAgent());
        // This wrapper gives out user data only while the shown page's host equals, ignoring case,
        // the host first loaded; after a move to another host, or before the first onPageStarted
        // sets currentHost, it answers "{}".
        webView.addJavascriptInterface(new PersonalInfoBridge() {
            @Override
            @JavascriptInterface
            public String getPersonalInfo() {
                // Read once into a local because bridge calls come on a WebView thread while
                // onPageStarted writes the field on the UI thread.
                String host = currentHost;
                if (loadedHost == null || host == null || !loadedHost.equalsIgnoreCase(host)) {
                    return "{}";
                }
                return super.getPersonalInfo();
            }
        }, "PersonalInfoBridge");
        webView.addJavascriptInterface(new NativeBridge(), "NativeBridge");
        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Supported deep links return true even when no intent is found for them, so the
                // WebView never loads them; other URLs load in place.
                if (DeepLinkHandler.isSupportedUrlDefault(url)) {
                    Intent deepLink = DeepLinkHandler.getIntentForDeepLink(getAccount(), WebActivity.this, url);
                    if (deepLink != null) {
                        startActivity(deepLink);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updated at the start of each page load, so the bridge check follows navigation
                // to other hosts.
                currentHost = url == null ? null : Uri.parse(url).getHost();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // An explicit title extra wins over page titles.
                if (TextUtils.isEmpty(pageTitle)) {
                    toolbar.setTitle(title);
                }
            }
        });

        Uri uri = intent.getData();
        // Without a data URI there is nothing to show, so the screen logs and closes.
        if (uri == null) {
            LOG.errorWithThrowable("onCreate - no url to load", null);
            finish();
            return;
        }
        if (intent.getBooleanExtra(EXTRA_SEND_AUTH, false) && getAccount().isReadyToSync()) {
            CookieManager.getInstance().setCookie(uri.getScheme() + "://" + uri.getHost(),
                    "auth=" + getAccount().getAuthToken());
        }
        // Recorded before loading so the personal-info check compares each page's host with this
        // one.
        loadedHost = uri.getHost();
        webView.loadUrl(uri.toString());
    }

    /** Called on the UI thread once an upgrade made in the page has been synced in. */
    void refreshAfterUpgrade() {
        // RESULT_OK reaches the screen that started this one; the reload shows the page after the
        // upgrade.
        setResult(RESULT_OK);
        webView.reload();
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Flagged first so posted work that runs after this sees the screen as closed.
        isClosed = true;
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /** Calls the page makes on the screen: toasts and the end of an upgrade. */
    class NativeBridge {
        @JavascriptInterface
        public void showToast(String message, int duration) {
            // Bridge calls arrive off the UI thread, so the toast is posted to it.
            runOnUiThread(new WebToastRunnable(WebActivity.this, message, duration));
        }

        @JavascriptInterface
        public void upgradeSuccessCallback() {
            // Runs on a new thread, so the bridge call returns at once; the runnable gets this
            // screen.
            new Thread(new UpgradeSuccessRunnable(WebActivity.this)).start();
        }
    }

    /** Gives a page the signed-in user's id and user name, as a JSON object; "{}" when signed out. */
    public static class PersonalInfoBridge {
        @JavascriptInterface
        public String getPersonalInfo() {
            JSONObject info = new JSONObject();
            // The account comes from the service locator, not from this screen's account.
            AbstractAccount account = ServiceLocator.accountManager().getAccount();
            try {
                // Only an account ready to sync adds fields; on JSONException the error is logged
                // and whatever was put before it is returned.
                if (account.isReadyToSync()) {
                    info.put("userId", account.getUserId());
                    info.put("username", account.info().getUsername());
                }
            } catch (JSONException e) {
                LOG.errorWithThrowable("getPersonalInfo", e);
            }
            return info.toString();
        }
    }
}
