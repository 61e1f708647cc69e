package com.evernote.util;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.RawRes;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * Shows SVG artwork kept in raw resources (as SvgImageView does) in a plain ImageView.
 */
public final class RawSvgUtils {

    private RawSvgUtils() {
    }

    /**
     * Shows the SVG of the raw resource resId in view, drawn at widthPx x heightPx; an image that
     * can't be parsed leaves the view empty.
     */
    public static void loadRawResource(ImageView view, @RawRes int resId, int widthPx, int heightPx, Context context) {
        try {
            SVG svg = SVG.getFromResource(context.getResources(), resId);
            // Pictures are drawn in software only.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view.setImageDrawable(new PictureDrawable(svg.renderToPicture(widthPx, heightPx)));
        } catch (SVGParseException e) {
            Log.e("CheckedChangeListener", "loadRawResource: can't parse resource " + resId, e);
            view.setImageDrawable(null);
        }
    }

    /** Shows the SVG of the raw resource resId in view at the image's own size. */
    public static void setRawImage(ImageView view, @RawRes int resId, Context context) {
        try {
            SVG svg = SVG.getFromResource(context.getResources(), resId);
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view.setImageDrawable(new PictureDrawable(svg.renderToPicture()));
        } catch (SVGParseException e) {
            Log.e("CheckedChangeListener", "setRawImage: can't parse resource " + resId, e);
            view.setImageDrawable(null);
        }
    }
}
