/*
 * Reports the outcome of adding a reminder to the note list fragment. Both onCancelled and
 * onResult act only while the fragment is attached to its activity, and both clear the progress
 * indicator first.
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.asynctask.AsyncCallback;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;
import text2.LayoutUtils;

class ReminderAddCallback implements AsyncCallback {
   final NoteListFragment fragment;
   final long reminderTime;
   final boolean showToast;

   ReminderAddCallback(NoteListFragment fragment, long reminderTime, boolean showToast) {
      this.fragment = fragment;
      this.reminderTime = reminderTime;
      this.showToast = showToast;
   }

   /**
    * A cancellation is shown to the user with the same failed toast as an error.
    */
   public void onCancelled() {
      if(this.fragment.isAttachedToActivity()) {
         this.fragment.setWindowFocusProgress(false);
         ToastUtils.showWithGravity(R.string.operation_failed, 1, 0);
      }

   }

   public void onResult(Exception exception, Object result) {
      if(this.fragment.isAttachedToActivity()) {
         this.fragment.setWindowFocusProgress(false);
         int crashCount = Evernote.svgCrashCount;
         // A non-null exception means failure: the failed toast is shown, the error is logged, and
         // onRemindersChanged is not called. The result argument is never read.
         if(exception != null) {
            ToastUtils.showWithGravity(R.string.operation_failed, 1, 0);
            NoteListFragment.LOG7.errorWithThrowable("reminder: could not be added", exception);
         } else {
            TaggedLogger logger = NoteListFragment.LOG7;
            // On success, the reminder time is logged at debug level before the optional toast.
            androidx.activity.result.MiscUtils.logDebug(LayoutUtils.newBuilder("reminder:"), this.reminderTime, logger, null);
            // The success toast is optional, but onRemindersChanged always runs on success.
            if(this.showToast) {
               ToastUtils.showWithGravity(R.string.reminder_added, 1, 0);
            }

            ReminderUtil.onRemindersChanged();
         }

      }
   }
}
