package com.evernote.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cache.BitmapCache;
import download.BitmapDownloadManager;
import logging.TaggedLogger;
import text2.ConstantUtils;

/**
 * A class which asynchronously loads images
 */
public class ImageLoader {

  public static final int DEFAULT_FLAGS = 0;

  protected static final TaggedLogger LOG = TaggedLogger.forName(ImageLoader.class.getSimpleName());
  protected static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

  public interface ImageLoadListener {
    void onLoadFailed(String uri, ImageView imageView, int flags);

    void onBitmapLoaded(String uri, ImageView imageView, Bitmap bitmap, int flags);
  }

  /**
   * Computes the largest power of two sample size that keeps both halved dimensions above the requested size.
   *
   * @param options   options holding the decoded outWidth and outHeight
   * @param reqWidth  the requested width
   * @param reqHeight the requested height
   * @return the sample size to decode with
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Example: 4000x3000 with a request of 1000x750 gives halves of 2000x1500. 2000/1 > 1000 and
    // 1500/1 > 750, so the size becomes 2. Then 2000/2 = 1000 is not > 1000, so the result is 2,
    // decoding at 2000x1500, which is still at least the requested size.
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;
    // Images already within the requested size keep a sample size of 1.
    if (height > reqHeight || width > reqWidth) {
      final int halfHeight = height / 2;
      final int halfWidth = width / 2;
      // Both halved dimensions must still exceed the request, so the decoded image never falls
      // below either requested dimension.
      while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
        inSampleSize *= 2;
      }
    }
    return inSampleSize;
  }

  /**
   * Loads the bitmap defined by the given uri. First attempt is to load the given uri from the cache. After
   * that it is downloaded with BitmapDownloadManager
   *
   * @param uri           the uri of the bitmap to load
   * @param image         the image view to pass along in the callback
   * @param flags         an int value of flags to be passed along
   * @param imageListener the callback for when the bitmap download finishes
   */
  public static void loadImage(final String uri, final ImageView image, final int flags,
                               final ImageLoadListener imageListener) {
    BitmapCache cache = BitmapCache.getInstance();

    // A cache hit calls the listener synchronously on the caller's thread. The download path
    // instead delivers on the main thread.
    if (cache.contains(uri)) {
      ConstantUtils.logErrorDetail("loadImage - using cache for request for uri ",
          uri, LOG, null);
      imageListener.onBitmapLoaded(uri, image, cache.get(uri), flags);
    } else {
      Uri netUri = Uri.parse(uri);
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      // If the download can't be started, the exception is logged and the listener is told the load
      // failed.
      try {
        BitmapDownloadManager.getInstance()
               .startAsyncBitmapDownload(netUri, options, null,
            new DownloadCallback(cache, uri, imageListener, image, flags), null, null);
      } catch (Exception e) {
        LOG.errorWithThrowable("loadImage - exception thrown during call to startAsyncBitmapDownload: ", e);
        imageListener.onLoadFailed(uri, image, flags);
      }
    }
  } // loadImage

}
