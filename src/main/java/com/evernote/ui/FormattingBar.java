package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;

import logging.TaggedLogger;

/**
 * The editor's row of formatting tools: a tool row like {@link NoteEditorToolbar}, whose arrow is
 * served by {@link FormattingBarArrowClickListener}.
 */
public class FormattingBar extends NoteEditorToolbar {

    static final TaggedLogger LOG = TaggedLogger.forClass(FormattingBar.class);

    /** Enables the arrow again once the scroll its tap started is over. */
    final Runnable reenableRunnable = enableArrowRunnable;

    public FormattingBar(Context context) {
        this(context, null);
    }

    public FormattingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrowView.setOnClickListener(new FormattingBarArrowClickListener(this));
    }
}
