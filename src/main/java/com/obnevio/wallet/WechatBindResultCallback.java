package com.obnevio.wallet;

import com.obnevio.wxapi.WechatCallback;

import org.json.JSONObject;

/**
 * Answers the bind request sent for a WeChat account that had no account of its own yet: as on the
 * account binding screen, 423 (already bound elsewhere) shows dialog 11, and the status is read again.
 */
class WechatBindResultCallback implements WechatCallback {
    private final WechatBindingBaseActivity activity;

    WechatBindResultCallback(WechatBindingBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(JSONObject result) {
        activity.removeDialog(8);
        if (result.optInt("code") == 423) {
            activity.showDialog(11);
        }
        activity.refreshBindingStatus();
    }
}
