package com.evernote.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.provider.ProviderUtils;
import com.evernote.util.ImageLoader;
import com.evernote.util.ServiceLocator;

import java.io.File;

import threading.BackgroundExecutor;

/**
 * Loads the thumbnail of a note off the main thread: the one kept in the account's thumbnail
 * store, or else one made from the note's image resource the thumbnail stands for.
 */
public final class NoteThumbnailLoader {

    /** Receives the thumbnail, or null when the note has none, on the loader's thread. */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    private NoteThumbnailLoader() {
    }

    /**
     * Loads the note's thumbnail cropped to width x height dp and hands it to the callback.
     *
     * @param linked             whether the note is in a linked notebook (also when a linked
     *                           notebook guid is given)
     * @param hash               hex hash of the resource the thumbnail is made from, or null
     * @param mime               that resource's mime type; only an image is decoded
     * @param size               that resource's length; a shorter file is still downloading and
     *                           is not decoded
     */
    public static void loadThumbnail(final Context context, final String guid, final boolean linked,
                                     final String linkedNotebookGuid, final String hash, final String mime,
                                     final int size, final int width, final int height,
                                     final BitmapCallback callback) {
        final AbstractAccount account = ServiceLocator.accountManager().getAccount();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                float density = context.getResources().getDisplayMetrics().density;
                int widthPx = Math.round(width * density);
                int heightPx = Math.round(height * density);
                Bitmap bitmap = ProviderUtils.getThumbnail(guid, account);
                if (bitmap == null && hash != null && mime != null && mime.startsWith("image/")) {
                    File file = new File(account.getLinkedProvider().getNoteDirectory(guid, linked || linkedNotebookGuid != null, false),
                            account.getLinkedProvider().getResourceFileName(hash));
                    if (file.length() >= size) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getPath(), options);
                        options.inSampleSize = ImageLoader.calculateInSampleSize(options, widthPx, heightPx);
                        options.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                    }
                }
                callback.onBitmapLoaded(bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, widthPx, heightPx));
            }
        });
    }
}
