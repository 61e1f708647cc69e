package com.evernote.ui.helper;

/**
 * Tells list adapters that one item of their data changed (renamed, moved, its reminder set).
 */
public interface ItemUpdateNotifier {

    interface Listener {
        /** The item under key, at position, now carries value. */
        void onItemUpdated(String key, int position, Object value);
    }
}
