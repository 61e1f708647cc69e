/*
 * Records the result of one note's delete request in a results map shared by the callbacks of one
 * batch, keyed by the entry's key. Whichever callback brings the map up to the size of allEntries
 * starts a VelviTraDeleteNoteAsyncTask with the full map.
 */
package com.evernote.ui;

import com.evernote.asynctask.VelviTraDeleteNoteAsyncTask;
import com.evernote.client.tracker.Tracker;
import com.obnevio.retrofit.error.ApiErrors;

import java.util.HashMap;
import java.util.Map;

import network.RequestCallback;
import app.util.ConvertUtils;

class VelviTraDeleteNoteCallback implements RequestCallback {
   final Map.Entry entry;
   final Map allEntries;
   final NoteListFragment fragment;
   final HashMap results;

   VelviTraDeleteNoteCallback(NoteListFragment fragment, HashMap results, Map.Entry entry, Map allEntries) {
      this.fragment = fragment;
      this.results = results;
      this.entry = entry;
      this.allEntries = allEntries;
   }

   public void onFailure(com.obnevio.retrofit.error.RequestError.ApiError error) {
      // The error code goes to handleErrorCode before the failure is recorded as false.
      ConvertUtils.handleErrorCode(error.getCode());
      NoteListFragment.LOG7.debugWithThrowable("coop_space: delete note from co_space failed. ", (Throwable)null);
      this.results.put((String)this.entry.getKey(), Boolean.valueOf(false));
      // Example: with 3 entries, the first two callbacks only record, and the third finds size 3
      // and starts the task. A repeated key overwrites its value instead of growing the map.
      if(this.results.size() >= this.allEntries.size()) {
         NoteListFragment listFragment = this.fragment;
         (new VelviTraDeleteNoteAsyncTask(listFragment, listFragment.getAccount(), this.results)).executeMultiNoteTask();
      }

   }

   public void onSuccess() {
      this.results.put((String)this.entry.getKey(), Boolean.valueOf(true));
      // Success is tracked as an event; the failure path records no tracker event.
      Tracker.trackEvent("SPACE", "Move_Note_to_Trash", "Success", null);
      NoteListFragment.LOG7.debugWithThrowable("coop_space: delete note from co_space success. ", (Throwable)null);
      if(this.results.size() >= this.allEntries.size()) {
         NoteListFragment listFragment = this.fragment;
         (new VelviTraDeleteNoteAsyncTask(listFragment, listFragment.getAccount(), this.results)).executeMultiNoteTask();
      }

   }
}
