/*
 * A RelativeLayout with no added behaviour; its three constructors only pass the standard view
 * arguments to the superclass, so the header can be inflated from layout XML or built in code.
 */
package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import logging.TaggedLogger;

public class ContextCardHeader extends RelativeLayout {
    static {
        TaggedLogger.forName(ContextCardHeader.class.getSimpleName());
    }

    public ContextCardHeader(Context context) {
        super(context);
    }

    public ContextCardHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContextCardHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
