/*
 * Starts WeChat login on the QR code activity when tapped; the work happens in the activity's own
 * method.
 */
package com.evernote.ui.landing;

import android.view.View;

class WechatQrcodeClickListener implements View.OnClickListener {
    final WechatQrcodeActivity activity;

    WechatQrcodeClickListener(WechatQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startWechatLogin();
    }
}
