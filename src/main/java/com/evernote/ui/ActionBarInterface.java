package com.evernote.ui;

import androidx.appcompat.widget.Toolbar;

/**
 * A screen part that owns a toolbar: it hands out the toolbar, tells whether the toolbar casts a
 * shadow, and can close its host.
 */
public interface ActionBarInterface {

    Toolbar getToolbar();

    boolean shouldToolbarCastShadow();

    void finishActivity();
}
