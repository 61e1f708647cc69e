package com.evernote.ui.search;

import android.database.Cursor;
import android.os.Bundle;

import com.evernote.publicinterface.ProviderContract;

/**
 * Looks up the notebook a search names (notebook:"name") off the main thread, among the user's
 * own notebooks and then the linked ones, then searches the notes of that notebook; without such
 * a notebook the search runs as plain text.
 */
class NotebookLookupTask implements Runnable {

    private final SearchListFragment fragment;
    private final String notebookName;
    private final Bundle params;

    NotebookLookupTask(SearchListFragment fragment, String notebookName, Bundle params) {
        this.fragment = fragment;
        this.notebookName = notebookName;
        this.params = params;
    }

    @Override
    public void run() {
        String guid = findGuid(ProviderContract.Notebooks.CONTENT_URI, "name=?");
        boolean linked = false;
        if (guid == null) {
            guid = findGuid(ProviderContract.LinkedNotebooks.CONTENT_URI, "share_name=?");
            linked = guid != null;
        }
        if (guid != null) {
            params.putInt("FILTER_BY", 2);
            params.putString("KEY", guid);
            params.putString("NAME", notebookName);
            if (linked) {
                params.putString("LINKED_NB", guid);
            }
        }
        if (fragment.isAttachedToActivity()) {
            fragment.mActivity.runOnUiThread(() -> fragment.searchActivity.performSearch(params));
        }
    }

    private String findGuid(android.net.Uri uri, String selection) {
        try (Cursor cursor = fragment.getAccount().getProvider().query(uri, new String[]{"guid"}, selection,
                new String[]{notebookName}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            SearchListFragment.LOG.errorWithThrowable("notebook lookup failed", e);
        }
        return null;
    }
}
