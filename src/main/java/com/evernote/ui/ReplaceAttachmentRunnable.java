/*
 * Waits on its own thread until the note is ready, then applies a replaced attachment through the
 * fragment's handler. It logs both latch counts before and after awaitNoteReadyForAttachment. A
 * progress display is posted before the wait, and the replace step, which hides progress and may
 * show a toast, is posted after it.
 */
package com.evernote.ui;

import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

class ReplaceAttachmentRunnable implements Runnable {
   final NewNoteFragment fragment;

   ReplaceAttachmentRunnable(NewNoteFragment fragment) {
      this.fragment = fragment;
   }

   public void run() {
      // The wait blocks the thread this runs on. If that is the thread behind mHandler, the posted
      // progress cannot show until the wait ends.
      try {
         TaggedLogger logger = NewNoteFragment.LOG;
         StringBuilder message = new StringBuilder();
         message.append("handleReplaceAttachmentResultWhenReady() 1: Wait for note to load. countDown:");
         message.append(this.fragment.noteLoadedLatch.getCount());
         message.append("/");
         message.append(this.fragment.mRichTextLatch.getCount());
         logger.debugWithThrowable(message.toString(), (Throwable)null);
         this.fragment.mHandler.post(new Runnable() {
            public void run() {
               ReplaceAttachmentRunnable.this.fragment.showProgress(3386);
            }
         });
         // Everything after this line runs only once awaitNoteReadyForAttachment returns.
         this.fragment.awaitNoteReadyForAttachment();
         logger = NewNoteFragment.LOG;
         message = new StringBuilder();
         message.append("handleReplaceAttachmentResultWhenReady() 2: Wait for note to load. countDown:");
         message.append(this.fragment.noteLoadedLatch.getCount());
         message.append("/");
         message.append(this.fragment.mRichTextLatch.getCount());
         logger.debugWithThrowable(message.toString(), (Throwable)null);
         this.fragment.mHandler.post(new Runnable() {
            public void run() {
               // handleReplaceAttachmentResult returns a message resource id, with -1 meaning no
               // toast. For example, -1 only hides the progress dialog.
               final int messageId = ReplaceAttachmentRunnable.this.fragment.handleReplaceAttachmentResult();
               ReplaceAttachmentRunnable.this.fragment.hideProgressDialog();
               if(messageId != -1) {
                  ToastUtils.showWithGravity(messageId, 0, 0);
               }

            }
         });
      } catch (Exception e) {
         // Any exception thrown before the second post is logged here and shown as an
         // unknown-error toast.
         NewNoteFragment.LOG.errorWithThrowable("handleReplaceAttachmentResultWhenReady(): error:", e);
         ToastUtils.showWithGravity(R.string.unknown_error, 1, 0);
      }

   }
}
