package com.evernote.client;

import android.content.Intent;

import com.evernote.Evernote;

import broadcast.Broadcaster;

/** Tells the app that the data path (where notes' files are kept) has changed. */
public final class StoragePaths {

    private StoragePaths() {
    }

    public static void onDataPathChanged() {
        Broadcaster.send(Evernote.getAppContext(), new Intent("com.obnevio.action.DATA_PATH_CHANGED"));
    }
}
