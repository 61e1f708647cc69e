package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.RawRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * Image view that shows an SVG image from a raw resource.
 */
public class SvgImageView extends AppCompatImageView {

    public SvgImageView(Context context) {
        super(context);
    }

    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the SVG image in the given raw resource; an image that can't be parsed leaves the view
     * empty.
     */
    public void setRawResourceId(@RawRes int resId) {
        try {
            SVG svg = SVG.getFromResource(getResources(), resId);
            // Pictures are drawn in software only.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            setImageDrawable(new PictureDrawable(svg.renderToPicture()));
        } catch (SVGParseException e) {
            Log.e("SvgImageView", "setRawResourceId: can't parse resource " + resId, e);
            setImageDrawable(null);
        }
    }
}
