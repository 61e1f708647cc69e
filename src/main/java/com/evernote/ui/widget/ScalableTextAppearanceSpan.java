package com.evernote.ui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

/**
 * A text appearance whose text size can be shrunk step by step (see StringUtils.fitHighlightedText).
 */
public class ScalableTextAppearanceSpan extends TextAppearanceSpan {

    private float scale = 1.0f;

    public ScalableTextAppearanceSpan(Context context, int appearance) {
        super(context, appearance);
    }

    // Reading chosen: each call shrinks by the factor again, so repeated fitting passes keep shrinking the text.
    public void setScale(float scale) {
        this.scale *= scale;
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        super.updateMeasureState(ds);
        ds.setTextSize(ds.getTextSize() * scale);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setTextSize(ds.getTextSize() * scale);
    }
}
