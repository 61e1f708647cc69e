package com.evernote.util;

import java.util.List;

/**
 * Holds the list last loaded for ListResultConsumer and hands it, with the display mode it is
 * shown in, to its callback.
 */
public class ListResultLoader {

    public interface Callback {
        void onResult(Result result);

        void onEmpty();
    }

    /** The loaded items and the mode they are to be shown in. */
    public static class Result {
        public final List items;
        public final int mode;

        Result(List items, int mode) {
            this.items = items;
            this.mode = mode;
        }
    }

    List loadedItems;
    Callback callback;
    int mode;
    private List shownItems;

    public ListResultLoader(Callback callback) {
        this.callback = callback;
    }

    void updateMode(int mode) {
        this.mode = mode;
    }

    // Read as: a refresh is needed when the loaded list differs from the one last handed to the callback.
    static boolean requiresRefresh(ListResultLoader loader, List list) {
        return loader.shownItems != null && !loader.shownItems.equals(list);
    }

    static Result createResult(ListResultLoader loader, int mode) {
        loader.shownItems = loader.loadedItems;
        return new Result(loader.loadedItems, mode);
    }
}
