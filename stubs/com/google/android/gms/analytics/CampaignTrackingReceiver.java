// Stand-in for Google Analytics' CampaignTrackingReceiver: analytics is not available here, so the install-referrer broadcast is left to the subclass.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
