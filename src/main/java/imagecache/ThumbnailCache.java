package imagecache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The in-memory cache of note thumbnails by note guid, in front of the thumbnail store.
 */
public final class ThumbnailCache {

    private static final ThumbnailCache INSTANCE = new ThumbnailCache();

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ThumbnailCache() {
    }

    public static ThumbnailCache getInstance() {
        return INSTANCE;
    }

    public void remove(String guid) {
        cache.remove(guid);
    }

    public void clear() {
        cache.evictAll();
    }
}
