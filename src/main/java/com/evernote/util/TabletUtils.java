/*
 * Decides whether the device should run in tablet mode and keeps the answer in a cache until
 * update clears it. The decision logs the screen size class, density and display metrics, and
 * treats Google TV as a tablet. Any other device needs enough pixels for its density, a physical
 * diagonal of at least 6.5 inches, and a large or x-large screen layout.
 */
package com.evernote.util;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import cached.CachedValue;
import com.evernote.Evernote;
import logging.TaggedLogger;
import text2.LayoutUtils;

public class TabletUtils {
    protected static final TaggedLogger logger = TaggedLogger.forClass(TabletUtils.class);
    /**
     * Holds the tablet decision that isTablet reads through CachedValue.
     */
    private static final CachedValue<Boolean> tabletCache = new CachedValue<Boolean>() {
        @Override
        protected @NonNull
        Boolean compute() {
            Context context = Evernote.getAppContext();
            // The low four bits of screenLayout hold the size class: 1 small, 2 normal, 3 large
            // and 4 x-large, the same names used in the log line below.
            int screenSize = context.getResources().getConfiguration().screenLayout & 15;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            String densityName;
            // Only 120, 160, 240 and 320 dpi get names; any other density is logged as its number,
            // e.g. 480dpi.
            switch (metrics.densityDpi) {
                case 120:
                    densityName = "low";
                    break;
                case 160:
                    densityName = "medium";
                    break;
                case 240:
                    densityName = "high";
                    break;
                case 320:
                    densityName = "x-high";
                    break;
                default:
                    densityName = metrics.densityDpi + "dpi";
            }

            StringBuilder builder = LayoutUtils.newBuilder("Screen size is ");
            TabletUtils.logger.infoWithThrowable(android.support.v4.media.SharedUtils.concat(builder,
                    screenSize != 1
                    ? (screenSize != 2
                    ? (screenSize != 3
                    ? (screenSize != 4 ? androidx.appcompat.graphics.drawable.TextColorUtils.concat("unknown (", screenSize, ")") : "x-large")
                    : "large") : "normal") : "small", " density is ", densityName), null);
            TabletUtils.logger.infoWithThrowable("Display size: width=" + metrics.widthPixels + " height=" + metrics.heightPixels, null);
            TabletUtils.logger.infoWithThrowable("Display size: xDpi=" + metrics.xdpi + " yDpi=" + metrics.ydpi + " scaleFactor=" + metrics.density, null);
            boolean isTablet;
            // Google TV returns true at once, skipping every size and density check.
            if (TabletUtils.isGoogleTV(context)) {
                TabletUtils.logger.debugWithThrowable("isTablet() - It's a Google TV! so run tablet.", null);
                return Boolean.TRUE;
            } else {
                int longestSide = Math.max(metrics.heightPixels, metrics.widthPixels);
                TabletUtils.logger.debugWithThrowable(LayoutUtils.newBuilder("isTablet() height=").append(metrics.heightPixels)
                        .append(" width=").append(metrics.widthPixels).append(" longestSide=").append(longestSide)
                        .toString(), null);
                // The pixel floor rises with density: below 240 dpi the longest side needs 800,
                // from 240 to below 320 it needs 1200, and from 320 up it needs 1600. For example,
                // 1280 px at 320 dpi fails, while 1920 px at 320 dpi passes.
                if (longestSide >= 800 && (longestSide >= 1200 || metrics.densityDpi < 240) && (longestSide >= 1600 || metrics.densityDpi < 320)) {
                    // A NaN diagonal makes this comparison false, so a failed measurement falls
                    // through to the screen layout check.
                    if (TabletUtils.getPhysicalDiagonal(metrics) < 6.5D) {
                        TabletUtils.logger.debugWithThrowable("isTablet() - physical size is too small, so should not run tablet mode", null);
                        return Boolean.FALSE;
                    } else {
                        // After all the checks above, only size class 3 or 4 gives true.
                        isTablet = screenSize == 3 || screenSize == 4;
                        TabletUtils.logger.debugWithThrowable("isTablet() - result: " + isTablet, null);
                        return Boolean.valueOf(isTablet);
                    }
                } else {
                    TabletUtils.logger.debugWithThrowable("isTablet() - Resolution is too low (" + longestSide + ") density (" + densityName + "), so should not run tablet mode", null);
                    return Boolean.FALSE;
                }
            }
        }
    };

    /**
     * Each side in inches is its pixels divided by that axis's dots per inch. For example, 1920 by
     * 1200 pixels at 320 dpi on both axes gives 6 by 3.75 inches and a diagonal of about 7.08.
     */
    protected static double getPhysicalDiagonal(DisplayMetrics metrics) {
        try {
            float heightInches = (float) metrics.heightPixels / metrics.ydpi;
            float widthInches = (float) metrics.widthPixels / metrics.xdpi;
            double physicalDiagonal = Math.sqrt(Math.pow((double) heightInches, 2.0D) + Math.pow((double) widthInches, 2.0D));
            logger.debugWithThrowable("Calculated screen dimensions: height=" + heightInches + " width=" + widthInches + " diagonal=" + physicalDiagonal, null);
            return physicalDiagonal;
        } catch (Exception e) {
            logger.errorWithThrowable("isTablet() - error calculating physical size", e);
            return Double.NaN;
        }
    }

    /**
     * Reads the size class fresh on each call, without the cache, and is true only for class 4.
     */
    public static boolean isXLarge() {
        Context context = Evernote.getAppContext();
        return (context.getResources().getConfiguration().screenLayout & 0xf) == 4;
    }

    public static boolean isGoogleTV(Context context) {
        // Devices reporting the com.google.android.tv system feature count as Google TV.
        if (ServiceLocator.features().hasSystemFeature(context, "com.google.android.tv")) {
            logger.debugWithThrowable("isGoogleTV() - It's a Google TV!", null);
            return true;
        } else {
            return false;
        }
    }

    public static boolean isTablet() {
        // Reads through tabletCache, so the logging and measuring in compute run when no answer is
        // held.
        return tabletCache.get();
    }

    /** The configuration changed: the tablet answer is computed again on the next read. */
    public static void update() {
        tabletCache.clear();
    }
}
