package com.evernote.ui.search;

import android.database.Cursor;
import android.os.Bundle;

import com.evernote.publicinterface.ProviderContract;

/**
 * Looks up the tag a search names (tag:"name") off the main thread, then searches the notes of
 * that tag; without such a tag the search runs as plain text.
 */
class TagSearchRunnable implements Runnable {

    private final SearchListFragment fragment;
    private final String tagName;
    private final Bundle params;

    TagSearchRunnable(SearchListFragment fragment, String tagName, Bundle params) {
        this.fragment = fragment;
        this.tagName = tagName;
        this.params = params;
    }

    @Override
    public void run() {
        String guid = null;
        try (Cursor cursor = fragment.getAccount().getProvider().query(ProviderContract.Tags.CONTENT_URI,
                new String[]{"guid"}, "name=?", new String[]{tagName}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                guid = cursor.getString(0);
            }
        } catch (Exception e) {
            SearchListFragment.LOG.errorWithThrowable("tag lookup failed", e);
        }
        if (guid != null) {
            params.putInt("FILTER_BY", 1);
            params.putString("KEY", guid);
            params.putString("NAME", tagName);
        }
        if (fragment.isAttachedToActivity()) {
            fragment.mActivity.runOnUiThread(() -> fragment.searchActivity.performSearch(params));
        }
    }
}
