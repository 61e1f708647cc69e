/*
 * Reactive consumer that stores a loaded list on its loader, reports it through the loader's
 * callback and may update the loader's mode.
 */
package com.evernote.util;

import java.util.List;

import io.reactivex.functions.Consumer;

class ListResultConsumer implements Consumer {
     final ListResultLoader loader;
     final int currentMode;
     final boolean forceUpdate;

    ListResultConsumer(ListResultLoader loader, int currentMode, boolean forceUpdate) {
        this.loader = loader;
        this.currentMode = currentMode;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public void accept(Object obj) throws Exception {
        List list = (List) obj;
        int i;
        // The list is stored before requiresRefresh and createResult run.
        loader.loadedItems = list;
        i = currentMode;
        if (ListResultLoader.requiresRefresh(loader, list))
            i = 2;
        if (loader.callback != null)
            if (loader.loadedItems != null)
                loader.callback.onResult(ListResultLoader.createResult(loader, i));
            else
                loader.callback.onEmpty();
        // With forceUpdate set, the loader keeps its mode.
        if (!forceUpdate)
            loader.updateMode(i);
    }
}
