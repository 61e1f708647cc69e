/*
 * Drives the connected-accounts web page and intercepts Google OAuth URLs. OAuth v2 URLs start the
 * Google Sign-In intent when the fragment has an API client. Other Google OAuth URLs start a Drive
 * token request whose success reloads the services page. The connected-services page is only
 * tracked. While skipUrlHandling is set, each URL loads in the WebView as is.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.DriveLinker;

class OAuthWebViewClient extends BaseWebViewClient {
  final ConnectedAccountsPreferenceFragment fragment;

  OAuthWebViewClient(ConnectedAccountsPreferenceFragment cAPF) {
    this.fragment = cAPF;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    // The progress view is left as is while URL handling is skipped.
    if (!fragment.skipUrlHandling) {
      fragment.progressView.setVisibility(View.GONE);
    }
    super.onPageFinished(view, url);
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		LOGGER.errorWithThrowable("onReceivedError errorCode = " + errorCode + " description = " + description
				+ " failingUrl = " + failingUrl, null);
  }
  
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {

		LOGGER.debugWithThrowable("shouldOverrideUrlLoading: " + url, null);

    // Returning false means that you are going to load this url
    // in the webview itself, while true means that you aren't.
    if (fragment.skipUrlHandling) {
      return false;
    }

    if (url == null) {
      return false;
    }

    // The v2 prefix is checked first because it also matches the plain oauth2 prefix below;
    // swapping the order would send v2 URLs to the Drive branch.
    if (url.startsWith("https://accounts.google.com/o/oauth2/v2")) {
      Tracker.trackEvent("settings", "openid", "google_openid_on", null);

      // Without an API client this branch falls through to return false, and the WebView loads the
      // page itself.
      if (fragment.getApiClient() != null) {
        try {
          // A failed sign-out is only logged, and the sign-in intent is still started.
          com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(fragment.apiClient);
        } catch (Exception e) {
					LOGGER.errorWithThrowable("Unable to sign out of Google API Client but its not mission-critical.", e);
        }

        com.google.android.gms.common.api.GoogleApiClient client = fragment.getApiClient();
        Intent svsintent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(client);
        // The sign-in result returns to the fragment under request code 500.
        fragment.startActivityForResult(svsintent, 500);
				return true;
      }
    } else if (url.startsWith("https://accounts.google.com/o/oauth2")) {
      // The outcome is posted to the fragment's handler, so the WebView reload or the failure
      // handling runs on that handler's thread.
      DriveLinker.getAuthToken(fragment.activity, fragment.account, true, true, new DriveLinker.DriveLinkCallback() {

        @Override
        public void onResult(final DriveLinker.DriveLinkResult result) {
          try {
            fragment.handler.post(new Runnable() {

              @Override
              public void run() {
                if (result.authToken != null) {
                  fragment.webView.loadUrl(fragment.getServicesUrl());
                } else {
                  DriveLinker.handleFailedResult(result);
                }
              }
            });

          } catch (Exception e) {
						LOGGER.errorWithThrowable("Error handling response", null);
          }
        }

        @Override
        public String getCategory() {
          return "settings";
        }
      });

      // Returning true keeps the WebView from loading this OAuth page while the token request
      // runs.
      return true;
    } else if (url.endsWith("ConnectedServices.action")) {
      // After tracking, this case reaches the final return false, so the page still loads.
      Tracker.trackEvent("settings", "openid", "google_openid_off", null);
    }

    return false;
  }

}
