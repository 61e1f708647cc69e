package com.obnevio.ssologin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the single sign-on result that YxSsoLoginActivity broadcasts (the login token in
 * "RESULT_DATA", the state in "RESULT_CODE", 0 is success) and hands it to YxSsoLoginUtil.callBack.
 */
class YxSsoLoginReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        YxSsoLoginUtil.callBack?.callback(intent.getStringExtra("RESULT_DATA") ?: "", intent.getIntExtra("RESULT_CODE", 2))
    }
}
