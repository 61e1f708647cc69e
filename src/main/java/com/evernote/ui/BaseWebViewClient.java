package com.evernote.ui;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import logging.TaggedLogger;

/**
 * WebViewClient of the app's web views. Ctrl+Z and Ctrl+Y key presses reach subclasses as undo and
 * redo requests.
 */
public class BaseWebViewClient extends WebViewClient {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(BaseWebViewClient.class);

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.isCtrlPressed()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_Z) {
                return onUndoRequested();
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_Y) {
                return onRedoRequested();
            }
        }
        return super.shouldOverrideKeyEvent(view, event);
    }

    /**
     * @return true when the undo request was handled
     */
    protected boolean onUndoRequested() {
        return false;
    }

    /**
     * @return true when the redo request was handled
     */
    protected boolean onRedoRequested() {
        return false;
    }
}
