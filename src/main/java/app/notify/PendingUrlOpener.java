/*
 * Opens the URL that a push click parked in AppStoreUtils.pendingUrl once the feature flag and a
 * syncable account allow it, and first offers the notification prompt.
 */
package app.notify;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evernote.Pref;
import com.evernote.client.AbstractAccount;
import com.evernote.ui.WebActivity;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StringUtils;
import logging.TaggedLogger;

public class PendingUrlOpener {

    public static final int ZERO = 0;

    static {
        TaggedLogger.forClass(PendingUrlOpener.class);
    }

    public static void openPendingUrl(final Activity activity) {
        if (!Pref.PENDING_URL_ENABLED.value()) {
            return;
        }
        final AbstractAccount accountInfo = ServiceLocator.accountManager().getAccount();
        if (!accountInfo.isReadyToSync()) {
            return;
        }
        // The prompt is offered on every call that gets this far, even when nothing is pending.
        AppStoreUtils.showNotifyPrompt(activity);
        String futureClickUrl = AppStoreUtils.pendingUrl;
        if (!StringUtils.isEmptyText(futureClickUrl)) {
            if (ServiceLocator.accountManager().isLoggedIn()) {
                Intent intent = WebActivity.createIntent(activity, Uri.parse(futureClickUrl));
                activity.startActivity(intent);
                // The URL is cleared only after the start call, so while not logged in it stays
                // parked for a later call.
                AppStoreUtils.pendingUrl = "";
            }
        }

    }
}
