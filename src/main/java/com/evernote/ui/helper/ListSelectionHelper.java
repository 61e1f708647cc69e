package com.evernote.ui.helper;

/**
 * The data behind a selectable list: how many rows it has. Listeners hear when the rows change
 * and when a further chunk has been loaded.
 */
public interface ListSelectionHelper {

    int getCount();

    boolean isEmpty();

    interface ListSelectionListener {
        void onListChanged(ListSelectionHelper helper);

        void onNextChunk(ListSelectionHelper helper);
    }
}
