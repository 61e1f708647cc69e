/*
 * Routes a URL from an activity to the handler that fits it. A sync query parameter first triggers
 * a sync and is stripped from the URL. Then a handled link may finish the activity, a supported
 * deep link starts its own intent, and anything else falls back to a generic ACTION_VIEW intent.
 * Returns true when the URL was dealt with, and false only when the fallback fails to start.
 */
package app.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import labels.SourceLabels;
import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncService;
import com.evernote.util.ServiceLocator;
import com.evernote.util.UrlUtils;
import logging.TaggedLogger;

public class UrlHandler {

  public static boolean handleUrl(Activity context, String url, @Nullable AbstractAccount account,
                                  @NonNull int sourceLocation, @NonNull TaggedLogger cLogger) {
    if (account == null) {
      // A null account is replaced by the account manager's current account before any deep link
      // intent is built.
      account = ServiceLocator.accountManager().getAccount();
    }

    int action = DeepLinkHandler.defaultAction;

    if (UrlUtils.urlContainsQueryParam(url, "sync")) {
      cLogger.debugWithThrowable("handleUrl - url contains sync query param so starting a " +
          "sync and stripping query param out of url", (Throwable)null);
      SyncService.startSync(context, null, SourceLabels.toLabel(sourceLocation) + ":" + url);
      // Stripping the parameter here means the later checks and the fallback intent never see it.
      url = UrlUtils.removeQueryParamsFromUrl(url, "sync");
    }

    if (DeepLinkHandler.isHandledUrl(url, null, null, sourceLocation)) {
      action = DeepLinkHandler.getActionForLink(url, null, null, sourceLocation);

      // action 1 finishes the activity; actions 2 to 4 are not supported here
      switch (action) {
        case 1:
          cLogger.debugWithThrowable("handleUrl - FINISH_ACTIVITY received; finishing activity", (Throwable) null);
          context.finish();
          return true;

        case 2:
        case 3:
        case 4:
        {
          cLogger.debugWithThrowable("handleUrl - unsupported " +
              "action passed = " + androidx.appcompat.graphics.drawable.TextColorUtils.deepLinkActionName(action), (Throwable) null);
          // After logging, these actions, and any action not listed, fall through to the deep link
          // and ACTION_VIEW checks below.
          break;
        }
      }
    }

    if (DeepLinkHandler.isSupportedUrl(url, sourceLocation)) {
      Intent intentLaunch = DeepLinkHandler.getIntentForDeepLink(account, context, url);
      if (intentLaunch != null) {
        context.startActivity(intentLaunch);
        return true;
      }
      else if (DeepLinkHandler.isUpdateUrl(url)) {
        // Update links count as handled even though no activity is started.
        return true;
      }
      else {
        cLogger.errorWithThrowable("handleUrl - deep link branch returned a null intent", (Throwable) null);
      }
    }

    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      context.startActivity(intent);
      return true;
    } catch (Exception e) {
      cLogger.errorWithThrowable("handleUrl - exception thrown starting activity for " +
          "ACTION_VIEW", e);
    }
    return false;
  }
}
