package com.evernote.util;

import java.util.List;

import io.reactivex.functions.Consumer;

class ListResultConsumer implements Consumer {
     final ListResultLoader tipsListener;
     final int currentMode;
     final boolean forceUpdate;

    ListResultConsumer(ListResultLoader tipsListener, int currentMode, boolean forceUpdate) {
        this.tipsListener = tipsListener;
        this.currentMode = currentMode;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public void accept(Object obj) throws Exception {
        List list = (List) obj;
        int i;
        tipsListener.loadedItems = list;
        // Mode 2 overrides the current mode whenever the loaded list requires a refresh.
        i = currentMode;
        if (ListResultLoader.requiresRefresh(tipsListener, list))
            i = 2;
        // A null list reports onEmpty, but an empty non-null list still goes through onResult.
        if (tipsListener.callback != null)
            if (tipsListener.loadedItems != null)
                tipsListener.callback.onResult(ListResultLoader.createResult(tipsListener, i));
            else
                tipsListener.callback.onEmpty();
        // With forceUpdate set, the listener's mode is left unchanged.
        if (!forceUpdate)
            tipsListener.updateMode(i);
    }
}
