/*
 * Renders short text in a puck font into a square bitmap and keeps the results in a static LRU
 * cache, so a repeat request for the same icon reuses the stored Bitmap. getIconBitmap maps a
 * ShortcutType to its string resource and font, then hands off to renderPuckBitmap, which looks up
 * or fills the cache. The cache is built lazily by initCache on first use, from either
 * renderPuckBitmap or isCacheEmpty.
 */
package com.evernote.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.LruCache;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.android.font.FontType;
import com.evernote.android.room.types.ShortcutType;
import com.obnevio.eldaren.R;
import logging.TaggedLogger;

/**
 * A cache for generated puck bitmaps.
 * The cache holds at most a tenth of the max heap size, and never more than 2 MB.
 */
@Deprecated
public class PuckIconCache {
    protected static final TaggedLogger logger = TaggedLogger.forClass(PuckIconCache.class);

    /**
     * Stays null until first use; each method that reads it calls initCache first when it is null.
     */
    private static LruCache<String, Bitmap> bitmapCache = null;

    /**
     * Builds the cache if needed, so a first call answers true instead of failing on null.
     */
    public static boolean isCacheEmpty() {
        if (bitmapCache == null) {
            initCache();
        }
        return (bitmapCache.size() == 0);
    }

    public static @Nullable
    Bitmap getIconBitmap(@Nullable Context context, @Nullable ShortcutType type,
                         int backgroundColor) {

        if (type == null) {
            logger.errorWithThrowable("getIconBitmap - type is null; returning null", null);
            return null;
        }

        if (context == null) {
            logger.errorWithThrowable("getIconBitmap - context is null; returning null", null);
            return null;
        }

        // A type with no case leaves puckText null, so renderPuckBitmap logs an error and returns
        // null. Only NOTE changes the font, to PUCK_LIGHT.
        String puckText = null;
        boolean isSwitch = false;
        switch (type) {
            case TAG:
                puckText = context.getString(R.string.puck_widget_shortcut_tag);
                break;
            case NOTE:
                puckText = context.getString(R.string.puck_widget_shortcut_note);
                isSwitch = true;
                break;
            case STACK:
                puckText = context.getString(R.string.puck_widget_shortcut_stack);
                break;
            case NOTEBOOK:
                puckText = context.getString(R.string.puck_widget_shortcut_notebook);
                break;
            case SAVED_SEARCH:
                puckText = context.getString(R.string.puck_widget_shortcut_saved_search);
                break;
            case TRASH:
                puckText = context.getString(R.string.puck_widget_shortcut_trash);
                break;
        }

        final FontType fontType = isSwitch ? FontType.PUCK_LIGHT : FontType.PUCK;
        float iconSizeInDp = isSwitch ? 22f : 22f;

        return renderPuckBitmap(context, puckText, fontType, iconSizeInDp, backgroundColor);
    }

    public static @Nullable
    Bitmap renderPuckBitmap(
            Context context, @Nullable String puckText, FontType fontType,
            float iconSizeInDp, int backgroundColor) {

        if (puckText == null) {
            logger.errorWithThrowable("getIconBitmap - puckString is null; returning null", null);
            return null;
        }

        if (context == null) {
            logger.errorWithThrowable("getIconBitmap - context is null; returning null", null);
            return null;
        }

        if (bitmapCache == null) {
            initCache();
        }
        // The key joins text, font, colour and size, so a change to any of them renders and stores
        // a separate bitmap.
        final String key = puckText + fontType + Integer.toString(backgroundColor) + iconSizeInDp;

        Bitmap bmp = bitmapCache.get(key);

        // On a miss the text is drawn by an off-screen TextView; on a hit the stored Bitmap is
        // returned as it is, to every caller asking for that key.
        if (bmp == null) {
            // Set the text view properties
            final TextView textView = new TextView(context);
            textView.setText(puckText);

            final Typeface typeface = fontType.getTypeface(context);
            textView.setTypeface(typeface);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, iconSizeInDp);

            // Render the font
            final int iconSizeInPixels = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, iconSizeInDp, context.getResources().getDisplayMetrics()
            ));

            // Layout gives the view a square of the icon size in pixels, e.g. 22 dp at density 2.0
            // becomes 44 by 44; a view that was never laid out has zero size and yields no drawing
            // cache.
            textView.layout(0, 0, iconSizeInPixels, iconSizeInPixels);
            // The value passed as backgroundColor becomes the text colour.
            textView.setTextColor(backgroundColor);
            textView.setDrawingCacheEnabled(true);

            // The view's drawing cache supplies the bitmap that is stored under the key and
            // returned.
            bmp = textView.getDrawingCache();
            bitmapCache.put(key, bmp);
        }

        return bmp;
    }

    private static void initCache() {
        // Repeated calls keep the existing cache and its entries.
        if (bitmapCache != null) {
            return;
        }

        final long available = Runtime.getRuntime().maxMemory();
        // A tenth of the heap, at most 2 MB. The budget is in bytes, per sizeOf.
        // For example, a 268435456-byte heap gives 26843545, so the 2097152 cap is used.
        final int cacheSize = Math.min((int) (available / 10), 2 * 1024 * 1024);
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // A null value weighs zero; otherwise the weight is the bitmap's byte count, e.g.
                // 44 by 44 pixels at 4 bytes each weighs 7744.
                if (value == null) {
                    return 0;
                }

                return value.getByteCount();
            }
        };
    }
}
