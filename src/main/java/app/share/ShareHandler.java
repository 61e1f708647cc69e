/*
 * Base for share channels: share() stores the activity, calls reset and createApi, stops with the
 * target's not-installed toast when isInstalled is false, and otherwise runs prepareData and then
 * send. Subclasses keep per-share state in fields between those steps. Two helpers produce a PNG
 * thumbnail, createLogoBytes from the app logo and writeThumbnailFile as a fixed temp file.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.share.model.ShareInfo;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import logging.TaggedLogger;

public abstract class ShareHandler {
    protected static final TaggedLogger log = TaggedLogger.forClass(ShareHandler.class);
    /**
     * Set at the start of each share() call and read by subclasses in createApi, isInstalled and
     * send.
     */
    protected Activity activity;

    /**
     * 调用具体app的sdk方法进行分享
     */
    protected abstract void send();

    protected abstract void reset();

    protected abstract void createApi();

    /**
     * 这个方法必须重写，但可以是个空方法
     */
    protected abstract void prepareData(ShareInfo share);

    /**
     * Does nothing by default; handlers that react to an activity result override it.
     */
    public void handleResult(Intent data) {
    }

    public abstract boolean isInstalled();

    /**
     * 产生分享的缩略图的字节数组
     *
     * @return 缩略图字节数组
     */
    protected byte[] createLogoBytes() {
        Bitmap thumBmp = BitmapFactory.decodeResource(Evernote.getEvernoteApplicationContext().getResources(),
                R.drawable.ic_eldaren_logo);
        // Shrinks until raw pixel bytes are about 32 KB: each side is divided by the square root
        // of the overshoot, e.g. a 65,536-byte 128x128 bitmap gives ratio 2, scale about 1.414 and
        // a 90x90 result.
        if (thumBmp.getByteCount() > 32 * 1024) {
            double targetScale = Math.sqrt(1.0 * thumBmp.getByteCount() / (32 * 1024));
            thumBmp = Bitmap.createScaledBitmap(thumBmp, (int) (thumBmp.getWidth() / targetScale),
                    (int) (thumBmp.getHeight() / targetScale), true);
        }
        byte[] data = null;
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            // PNG at quality 100; if compression throws, the error is logged and null is returned.
            thumBmp.compress(Bitmap.CompressFormat.PNG, 100, output);
            data = output.toByteArray();
        } catch (Exception e) {
            log.errorWithThrowable("Bitmap to byte array got exception: " + e, null);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ioe) {
                    log.errorWithThrowable("Close output stream got exception: " + ioe, null);
                }
            }
        }
        return data;
    }

    protected File writeThumbnailFile(@Nullable byte[] data) {
        BufferedOutputStream out = null;
        try {
            // Every call reuses one file name, so a newer thumbnail replaces the previous one.
            File imageFile = new File(ServiceLocator.file().getTempPath(0), "share_thumbnail.png"); // the directory of user 0: the shared temp folder
            if (imageFile.exists()) {
                imageFile.delete();
            }
            imageFile.createNewFile();
            // 文件不存在或不为空时不写入，直接返回
            if (!imageFile.exists() || imageFile.length() != 0) {
                return imageFile;
            }
            if (data == null) {
                data = createLogoBytes();
            }
            out = new BufferedOutputStream(new FileOutputStream(imageFile));
            out.write(data);
            out.flush();
            return imageFile;
        } catch (Exception e) {
            log.errorWithThrowable("GetLocalImageFile got exception: " + e, null);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    log.errorWithThrowable("GetLocalImageFile got exception: " + e, null);
                }
            }
        }
    }

    public void share(Activity activity, ShareTarget target, ShareInfo share) {
        this.activity = activity;
        // createApi must come before isInstalled, because the QQ handler reports not installed
        // until its api exists; prepareData and send run only for installed targets.
        reset();
        createApi();
        if (!isInstalled()) {
            ToastUtils.showLong(target.notInstalled);
            return;
        }
        prepareData(share);
        send();
    }
}
