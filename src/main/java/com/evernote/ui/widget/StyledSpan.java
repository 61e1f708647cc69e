package com.evernote.ui.widget;

import android.content.Context;

/** A span that gives its text the look of a text appearance style. */
public class StyledSpan extends ScalableTextAppearanceSpan {

    public StyledSpan(Context context, int appearance) {
        super(context, appearance);
    }
}
