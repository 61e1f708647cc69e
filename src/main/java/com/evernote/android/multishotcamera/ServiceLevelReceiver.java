package com.evernote.android.multishotcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.multishotcamera.util.EvernoteAppHelper;

import tiers.ServiceLevel;

/**
 * Receives the app's ACTION_SERVICE_LEVEL_CHANGED broadcast (extras as SyncEvent.ServiceLevelChanged
 * puts them) and tells the callback the new level and the one it knew before.
 */
public class ServiceLevelReceiver extends BroadcastReceiver {

    private ServiceLevel serviceLevel;
    private final EvernoteAppHelper.Callback callback;

    public ServiceLevelReceiver(ServiceLevel serviceLevel, EvernoteAppHelper.Callback callback) {
        this.serviceLevel = serviceLevel;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceLevel newLevel = ServiceLevel.Companion.findByValue(intent.getIntExtra("EXTRA_SERVICE_LEVEL_NEW", -1));
        if (newLevel == null || newLevel == serviceLevel) {
            return;
        }
        ServiceLevel oldLevel = serviceLevel;
        serviceLevel = newLevel;
        callback.onServiceLevelChanged(newLevel, oldLevel);
    }
}
