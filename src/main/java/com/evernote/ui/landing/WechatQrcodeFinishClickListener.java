/*
 * Closes the QR code activity when tapped, without setting a result here.
 */
package com.evernote.ui.landing;

import android.view.View;

class WechatQrcodeFinishClickListener implements View.OnClickListener {
    final WechatQrcodeActivity activity;

    WechatQrcodeFinishClickListener(WechatQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
