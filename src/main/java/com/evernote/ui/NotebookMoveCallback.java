/*
 * Receives the outcome of one entry's move request. It records true or false under that entry's
 * key in a results map shared by all callbacks of the batch. When results holds as many keys as
 * allEntries, it hands the whole map to NoteListFragment.moveNotesToSpace. On failure,
 * ConvertUtils.handleErrorCode runs only after that step.
 */
package com.evernote.ui;

import com.obnevio.retrofit.error.ApiError;

import java.util.HashMap;
import java.util.Map;

import app.util.ConvertUtils;

class NotebookMoveCallback implements network.RequestCallback
    {

        @Override
        public void onSuccess()
        {
            results.put((String)entry.getKey(), Boolean.valueOf(true));
            NoteListFragment.Companion.getLOGGER().debugWithThrowable("coop_space: start to move note from co_space to personal notebook successful. ", null);
            // With three entries, the first two results leave size 2 and the third triggers the
            // move. A repeated key overwrites its value and adds no count.
            if(results.size() >= allEntries.size())
                NoteListFragment.moveNotesToSpace(fragment, results);
        }

        @Override
        public void onFailure(com.obnevio.retrofit.error.RequestError.ApiError error)
        {
            results.put((String)entry.getKey(), Boolean.valueOf(false));
            NoteListFragment.Companion.getLOGGER().debugWithThrowable("coop_space: start to move note from co_space to personal notebook failed. ", null);
            if(results.size() >= allEntries.size())
                NoteListFragment.moveNotesToSpace(fragment, results);
            ConvertUtils.handleErrorCode(error.getCode());
        }

        final NoteListFragment fragment;
        final HashMap results;
        final Map.Entry entry;
        final HashMap allEntries;


        NotebookMoveCallback(NoteListFragment notelistfragment, HashMap hashmap, Map.Entry entry1, HashMap hashmap1)
        {
            fragment = notelistfragment;
            results = hashmap;
            entry = entry1;
            allEntries = hashmap1;
        }
    }
