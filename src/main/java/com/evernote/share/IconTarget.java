/*
 * A Glide target that takes the loaded promotion icon and scales it down to about 64 KB of bitmap
 * memory. It encodes the icon as PNG and stores it as thumbData on the fragment's ShareInfo, then
 * starts the share. If loading fails, the share still starts, without a new thumbnail.
 */
package com.evernote.share;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;

import app.share.ShareTarget;
import sharing.ShareManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class IconTarget extends SimpleTarget {
    final ShareInfoCallback callback;

    IconTarget(ShareInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLoadFailed(@Nullable Drawable placeholder) {
        // shareInfo here holds what ShareInfoCallback parsed; thumbData is left untouched.
        ShareManager.getInstance().share(callback.activity, callback.shareTarget, callback.fragment.shareInfo);
    }

    @Override
    public void onResourceReady(@NonNull Object resource, @Nullable final Transition transition) {
        // The cast requires Glide to deliver a BitmapDrawable; any other drawable type throws
        // ClassCastException here.
        Bitmap thumb = ((BitmapDrawable) resource).getBitmap();
        if (thumb.getByteCount() > 64 * 1024) {
            int maxThumbSize = 64 * 1024;
            // Byte count grows with pixel area, so dividing each side by the square root of the
            // ratio cuts the area by that ratio: 512x512 ARGB_8888 is 1,048,576 bytes, ratio 16,
            // factor 4, giving 128x128 at 65,536 bytes.
            double scaleFactor = Math.sqrt(thumb.getByteCount() * 1.0 / maxThumbSize);
            thumb = Bitmap.createScaledBitmap(thumb, (int) (thumb.getWidth() / scaleFactor), (int) (thumb.getHeight() / scaleFactor), true);
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, output);// 设置压缩比   100意味着不压缩。
        if (callback.shareTarget == ShareTarget.MOMENTS) {
            // 只有在分享朋友圈的时候才有缩略图大小限制
            if (output.toByteArray().length <= (64 * 1024)) {
                callback.fragment.shareInfo.thumbData = output.toByteArray();
            }
        } else {
            callback.fragment.shareInfo.thumbData = output.toByteArray();
        }
        ShareManager.getInstance().share(callback.activity, callback.shareTarget, callback.fragment.shareInfo);
    }
}
