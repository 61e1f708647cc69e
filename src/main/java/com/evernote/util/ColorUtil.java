package com.evernote.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * Color blending and drawable tinting.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * Tints the drawable with the color.
     *
     * @param mutate whether the drawable is mutated first, so drawables sharing its state keep their color
     * @return the tinted drawable (the mutated one when mutate is true)
     */
    @Nullable
    public static Drawable tintDrawable(@Nullable Drawable drawable, int color, boolean mutate) {
        if (drawable == null) {
            return null;
        }
        Drawable target = mutate ? drawable.mutate() : drawable;
        target.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return target;
    }

    /**
     * @param ratio 0 gives from, 1 gives to
     */
    public static int blendColors(int from, int to, float ratio) {
        float inverse = 1f - ratio;
        return Color.argb(
                Math.round(Color.alpha(from) * inverse + Color.alpha(to) * ratio),
                Math.round(Color.red(from) * inverse + Color.red(to) * ratio),
                Math.round(Color.green(from) * inverse + Color.green(to) * ratio),
                Math.round(Color.blue(from) * inverse + Color.blue(to) * ratio));
    }
}
