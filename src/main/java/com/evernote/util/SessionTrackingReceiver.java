/*
 * Receives a broadcast carrying a "packageName" extra and passes that name to the shared sync
 * helper's session counter. A missing extra, an empty name or an absent helper instance is logged
 * and ignored, and exceptions from the lookup or update are caught and logged.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * Updates the session count for the calling package.
 */
public class SessionTrackingReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("SessionTrackingReceiver", "onReceive() action=" + intent.getAction());
        // we can only support this when called with this extra in the intent.
        Bundle bundle = intent.getExtras();
        // containsKey only proves the key exists, so a key mapped to null still reaches the
        // empty-name check below and is rejected there.
        if (bundle != null && bundle.containsKey("packageName"))
        {
            try
            {
                String packageName = bundle.getString("packageName");
                if (TextUtils.isEmpty(packageName))
                {
                    Log.e("SessionTrackingReceiver", "Package name is empty");
                    return;
                }

                // The shared instance is read directly, so this null check is the only guard
                // before updateSessionCount.
                SyncUtils sync = SyncUtils.Holder.instance;
                if (sync == null)
                {
                    Log.e("SessionTrackingReceiver", "EDAMUsage is null");
                    return;
                }

                sync.updateSessionCount(packageName);
            }
            catch (Exception ex)
            {
                Log.e("SessionTrackingReceiver", "error updating session count", ex);
            }
        }
        else
        {
            Log.e("SessionTrackingReceiver", "no extra, must include EXTRA_CALLING_APP_PACKAGE_NAME extra");
        }

    }

}
