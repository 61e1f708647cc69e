package com.obnevio.discoveryinxiang;

import android.graphics.BitmapFactory;

import com.obnevio.discoveryinxiang.ui.ScrollShareView;

/**
 * Decodes the stored QR code bytes into the card bitmap, then shares if a channel is pending.
 */
public final class QrCodeRunnable implements Runnable {
    public final ShareUserHomePageActivity.QrCodeLoader qrCodeLoader;

    @Override // java.lang.Runnable
    public final void run() {
        ShareUserHomePageActivity.QrCodeLoader qrCodeLoader = this.qrCodeLoader;
        // decodeByteArray returns null for bytes it cannot decode.
        qrCodeLoader.activity.savedCardBitmap = BitmapFactory.decodeByteArray(qrCodeLoader.activity.shareInfo.getWxQrCode(), 0, this.qrCodeLoader.activity.shareInfo.getWxQrCode().length);
        // With no channel chosen, only the bitmap is stored.
        if (this.qrCodeLoader.activity.shareChannel != null) {
            // The bitmap must be set before this call so the share image can use it.
            this.qrCodeLoader.activity.prepareShareImage(true);
            ScrollShareView scrollShareView = this.qrCodeLoader.activity.scrollShareView;
            ShareUserHomePageActivity shareUserHomePageActivity = this.qrCodeLoader.activity;
            scrollShareView.share(shareUserHomePageActivity, shareUserHomePageActivity.shareInfo, this.qrCodeLoader.activity.shareChannel);
            ShareUserHomePageActivity.QrCodeLoader qrCodeLoader2 = this.qrCodeLoader;
            ShareUserHomePageActivity.clearCaptureImage(qrCodeLoader2.activity, null);
        }
    }

    public QrCodeRunnable(ShareUserHomePageActivity.QrCodeLoader qrCodeLoader) {
        this.qrCodeLoader = qrCodeLoader;
    }
}
