package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evernote.client.AbstractAccount;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The account's connected services page of the service, in a web view. Google sign-in and Drive
 * linking links of the page run natively ({@link OAuthWebViewClient}); when they are done the page
 * loads again.
 */
public class ConnectedAccountsPreferenceFragment extends EvernotePreferenceFragment {

    AbstractAccount account;
    final Handler handler = new Handler(Looper.getMainLooper());
    GoogleApiClient apiClient;
    WebView webView;
    View progressView;
    /** Set once the views are gone: the web view's callbacks then leave the views and the links alone. */
    volatile boolean skipUrlHandling;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = getAccount();
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        apiClient = new GoogleApiClient.Builder(activity).addApi(Auth.GOOGLE_SIGN_IN_API, options).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new OAuthWebViewClient(this));
        root.addView(webView);
        progressView = new ProgressBar(inflater.getContext());
        root.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        skipUrlHandling = false;
        webView.loadUrl(getServicesUrl());
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    public void onStop() {
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        skipUrlHandling = true;
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 500 && webView != null) {
            webView.loadUrl(getServicesUrl());
        }
    }

    GoogleApiClient getApiClient() {
        return apiClient;
    }

    String getServicesUrl() {
        return account.getInfo().getServiceUrl() + "/ConnectedServices.action";
    }
}
