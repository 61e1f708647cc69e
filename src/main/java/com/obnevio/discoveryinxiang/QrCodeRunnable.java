package com.obnevio.discoveryinxiang;

import com.obnevio.discoveryinxiang.ui.ScrollShareView;

/**
 * Puts the stored QR code bitmap on the card, then shares if a channel is pending.
 */
public final class QrCodeRunnable implements Runnable {
    public final ShareUserHomePageActivity.QrCodeLoader qrCodeLoader;

    @Override // java.lang.Runnable
    public final void run() {
        ShareUserHomePageActivity.QrCodeLoader qrCodeLoader = this.qrCodeLoader;
        // ShareInfo holds the code already decoded (codec.QrCodeDecoder); null when none came.
        qrCodeLoader.activity.savedCardBitmap = qrCodeLoader.activity.shareInfo.getWxQrCode();
        // With no channel chosen, only the bitmap is stored.
        if (this.qrCodeLoader.activity.shareChannel != null) {
            // The bitmap must be set before this call so the share image can use it.
            this.qrCodeLoader.activity.prepareShareImage(true);
            ScrollShareView scrollShareView = this.qrCodeLoader.activity.scrollShareView;
            ShareUserHomePageActivity shareUserHomePageActivity = this.qrCodeLoader.activity;
            scrollShareView.share(shareUserHomePageActivity, shareUserHomePageActivity.shareInfo, this.qrCodeLoader.activity.shareChannel);
            ShareUserHomePageActivity.QrCodeLoader qrCodeLoader2 = this.qrCodeLoader;
            qrCodeLoader2.activity.shareChannel = null;
        }
    }

    public QrCodeRunnable(ShareUserHomePageActivity.QrCodeLoader qrCodeLoader) {
        this.qrCodeLoader = qrCodeLoader;
    }
}
