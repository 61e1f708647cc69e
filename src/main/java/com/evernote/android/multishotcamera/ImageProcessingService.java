/*
 * Rotates an image read from a Uri and saves it as a JPEG, as a bound service handed out
 * in-process through LocalBinder. savePhoto decodes the whole image, turns it with a Matrix and
 * compresses it at full quality. A read, decode or write failure is reported as false.
 */
package com.evernote.android.multishotcamera;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import logging.TaggedLogger;

/**
 * Bound service that does image work for the app (see ImageProcessingConnector).
 */
public class ImageProcessingService extends Service {

    private static final TaggedLogger LOG = TaggedLogger.forClass(ImageProcessingService.class);

    private final IBinder binder = new LocalBinder();

    /**
     * Bound callers in the same process get the service object itself, so they call savePhoto
     * directly.
     */
    public class LocalBinder extends Binder {
        public ImageProcessingService getService() {
            return ImageProcessingService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Writes the image at uri, turned by rotation degrees, as a JPEG to path; false if that failed. */
    public boolean savePhoto(String uri, String path, int rotation) {
        Bitmap source;
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(uri))) {
            source = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LOG.errorWithThrowable("savePhoto - could not read " + uri, e);
            return false;
        }
        // decodeStream gives null when the bytes are not an image it can read.
        if (source == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Rotating by 90 or 270 swaps the sides, so a 4000x3000 source comes out 3000x4000. The
        // last argument filters the pixels while turning.
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        try (OutputStream out = new FileOutputStream(path)) {
            return rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            LOG.errorWithThrowable("savePhoto - could not write " + path, e);
            return false;
        }
    }
}
