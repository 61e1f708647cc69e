package com.obnevio.wxapi;

import com.evernote.ui.landing.WechatQrcodeActivity;

/**
 * Asks again whether the WeChat QR code login is done; posted with a delay while it is not.
 */
class QrcodePollTask implements Runnable {
    private final WechatLoginHelper helper;
    private final WechatQrcodeActivity.QrcodeCallback callback;

    QrcodePollTask(WechatLoginHelper helper, WechatQrcodeActivity.QrcodeCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void run() {
        helper.pollQrcodeStatus(callback);
    }
}
