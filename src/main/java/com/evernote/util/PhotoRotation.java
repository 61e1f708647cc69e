/*
 * Corrects photo orientation and strips location metadata from images behind content URIs.
 * getOrientedUri scans the image header byte by byte for an orientation value, converts it to a
 * rotation through ORIENTATION_INDEXES, and passes that rotation to rotateImage. rotateImage binds
 * the image processing service, has it write a rotated copy to the temp directory, and unbinds it
 * in every case. eraseLocationAttributes2 copies the image to a temp file and returns that copy
 * only if location attributes were actually removed. Every public method returns the original uri
 * when it fails or when nothing changes.
 */
package com.evernote.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.android.multishotcamera.ExifData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import logging.TaggedLogger;
import media.ImageFormat;

public class PhotoRotation {
    protected static final TaggedLogger LOG;
    /**
     * Indexed by the orientation value read from the header; the entry is the rotation passed to
     * rotateImage.
     */
    private static final int[] ORIENTATION_INDEXES;

    // Reads from the stream until the pattern has been consumed; false once the stream ends first.
    private static boolean skipPast(InputStream inputStream, byte[] pattern) throws IOException {
        // The number of pattern bytes matched so far; any mismatched byte resets it to zero.
        int i = 0;
        while (true) {
            int read = inputStream.read();
            if (read == -1) {
                return false;
            }
            if (read == (pattern[i] & 255)) {
                i++;
                if (i == pattern.length) {
                    return true;
                }
            } else {
                i = 0;
            }
        }
    }

    public static Uri getOrientedUri(Context context, Uri uri) {
        // Stays -1 unless the value is read, and it appears in the error log so a failure shows
        // how far parsing got.
        int orientationIndex = -1;
        // A rotation of zero makes rotateImage return the input uri untouched, which is the result
        // whenever no usable orientation is found.
        int rotation = 0;
        InputStream inputStream = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();

            // Buffered because the parsing below reads one byte at a time.
            inputStream = new BufferedInputStream(contentResolver.openInputStream(uri), 8192);

            // Scans the JPEG header for the orientation value.
            if (skipPast(inputStream, new byte[]{})) {
                // A second pattern must follow the first before byte order is examined.
                if (skipPast(inputStream, new byte[]{})) {
                    boolean bigEndian = false;
                    // A first byte of 77 selects big-endian assembly of the value below; any other
                    // byte selects little-endian.
                    if (inputStream.read() == 77) {
                        bigEndian = true;
                    }
                    // The next byte is read and discarded.
                    inputStream.read();
                    // The pattern to search for depends on the byte order just detected.
                    if (skipPast(inputStream, bigEndian ? new byte[]{} : new byte[]{})) {
                        int first = inputStream.read();
                        orientationIndex = inputStream.read();
                        if (bigEndian) {
                            first <<= 8;
                        } else {
                            orientationIndex <<= 8;
                        }
                        // Combines two bytes into one value. Big-endian bytes 0x00,0x06 give
                        // (0x00<<8)|0x06 = 6, and little-endian bytes 0x06,0x00 give
                        // 0x06|(0x00<<8) = 6.
                        orientationIndex = first | orientationIndex;

                        // A -1 returned by a read at end of stream makes the combined value
                        // negative. That value, and any value past the table's end, leaves
                        // rotation at zero.
                        if (orientationIndex >= 0) {
                            int[] indexes = ORIENTATION_INDEXES;
                            if (orientationIndex < indexes.length) {
                                rotation = indexes[orientationIndex];
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while opening or parsing is only logged, and rotation keeps whatever
            // value it already had.
            LOG.errorWithThrowable("error parsing jpeg, detected orientation index was " + orientationIndex, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached on every path, including after a parsing error.
        return rotateImage(context, uri, rotation);
    }

    public static Uri eraseLocationAttributes2(Context context, Uri uri) {
        try {
            String fname = uri.getLastPathSegment();
            // Builds a temp file suffix ending in a JPEG extension, using "tmp.jpg" when the uri
            // has no last path segment.
            if (TextUtils.isEmpty(fname)) {
                fname = "tmp.jpg";
            } else if (!fname.endsWith(".jpg") && !fname.endsWith(".jpeg")) {
                fname += ImageFormat.JPEG.getExtension();
            }
            File tmp = new File(ServiceLocator.file().getDefaultTempPath());
            // createTempFile adds a unique part between the "evernote" prefix and the suffix, so
            // repeated calls don't overwrite each other.
            File newFile = File.createTempFile("evernote", fname, tmp);

            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFileUtil.copyStreamToFile(in, newFile);

            ExifData exifData = new ExifData(newFile);
            // The copy is returned only when ExifData reports a change; otherwise it is deleted
            // and the caller keeps the original uri.
            if (exifData.eraseLocationAttributes()) {
                LOG.debugWithThrowable("eraseLocationAttributes - removed attributes", null);
                return Uri.fromFile(newFile);
            } else {
                LOG.debugWithThrowable("eraseLocationAttributes - no changes made", null);
                BitmapFileUtil.deleteFile(newFile.getAbsolutePath());
                return uri;
            }

        } catch (Exception e) {
            LOG.errorWithThrowable("eraseLocationAttributes - couldn't erase location attributes", e);
            // On any failure the original uri is returned, so callers can always use the result.
            return uri;
        }

    }

    public static Uri rotateImage(Context context, Uri uri, int rotation) {
        // Returns at once for zero, so the service is never bound when no rotation is needed.
        if (rotation == 0) {
            return uri;
        }
        ImageProcessingServiceConnection bindImageProcessingService = null;
        try {
            bindImageProcessingService = ImageProcessingConnector.bindImageProcessingService(context);
            if (bindImageProcessingService == null) {
                // Binding failed, so the unrotated image is used.
                return uri;
            }
            // The output is named by the current millisecond in the default temp directory.
            File file = new File(ServiceLocator.file().getDefaultTempPath(), System.currentTimeMillis() + ".jpg");
            String absolutePath = file.getAbsolutePath();
            // The service reads from the source uri string and writes the rotated JPEG to the
            // given path; a false result leaves the original uri in use.
            if (bindImageProcessingService.savePhoto(uri.toString(), absolutePath, rotation)) {
                return Uri.fromFile(file);
            }
            return uri;

        } catch (Exception e) {
            LOG.errorWithThrowable("Error fixing image rotation", e);
            // Besides being logged, the exception is reported as handled, and the caller still
            // receives the original uri.
            AppConfig.reportHandledException(e);
            return uri;

        } finally {
            if (bindImageProcessingService != null) {
                // Runs on every exit after a successful bind, including the early returns inside
                // the try, so the connection is never left bound.
                context.unbindService(bindImageProcessingService);
            }
        }
    }

    static {
        // The logger is tagged with the simple class name, "PhotoRotation".
        String simpleName = PhotoRotation.class.getSimpleName();
        LOG = TaggedLogger.forName(simpleName);
        ORIENTATION_INDEXES = new int[]{};
    }
}
