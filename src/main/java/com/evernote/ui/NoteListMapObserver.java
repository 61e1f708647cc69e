/*
 * Collects streamed note ids into a shared map, each set to the same boolean. When the stream
 * completes, it hands the whole map to NoteListFragment.moveNotesToSpace. A repeated id just
 * overwrites its entry.
 */
package com.evernote.ui;

import java.util.HashMap;

import observers.ObserverBase;

class NoteListMapObserver extends ObserverBase<String> {
    final NoteListFragment fragment;

    final HashMap<String, Boolean> results;

    final boolean value;

    NoteListMapObserver(final NoteListFragment fragment, final HashMap<String, Boolean> results, final boolean value) {
        this.fragment = fragment;
        this.results = results;
        this.value = value;
    }

    @Override
    public void onComplete() {
        NoteListFragment.moveNotesToSpace(fragment, results);
    }

    @Override
    public void onNext(String t) {
        results.put(t, value);
    }
}
