/*
 * Finishes a voice recording and adds it to the note by one of two paths, chosen by a space check.
 * On one path the fragment takes the audio Uri directly and the finalizer completes at once. On
 * the other, an Attachment becomes an attachment item whose Completable later runs
 * AttachmentCompletionTask. After either path, or after an IOException is logged and shown as a
 * toast, run logs a help event and releases a save that was held while recording was pending.
 */
package com.evernote.ui

import android.net.Uri
import com.evernote.help.HelpTracker
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.util.BitmapFileUtil
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.supernote.note.SuperNoteFragment
import java.io.IOException

internal class AudioAttachRunnable(val finalizer: AudioFinalizer
                                   ,private val uri: Uri
                                   , private val fileName: String
                                   , private val size: Long) : Runnable {

    override fun run() {
        // The recorder is finished first, before any attachment work, even if the rest of run
        // throws.
        finalizer.fragment.voiceRecorder.finish()
        val fragment = finalizer.fragment
        try {
            // SuperNoteFragment recordings are typed audio/mpeg, and every other fragment type
            // gets audio/amr.
            val type = if(fragment is SuperNoteFragment){
                "audio/mpeg"
            }else{
                "audio/amr"
            }
            val at = Attachment(fragment.appContext,
                    uri,
                    0x2,
                    fileName,
                    type,
                    size,
                    null,
                    null)
            // Only SuperNoteFragment attachments carry the recorder's marks.
            if(fragment is SuperNoteFragment) {
                at.setMark(fragment.voiceRecorder.getMarks())
            }
            val u = fragment.account.info()
            val t = fragment.getTotalContentLength()
            val m = fragment.maxContentSize()
            // hasSpaceFor picks the path from the account info, the note's current content length
            // and its maximum content size.
            if (BitmapFileUtil.hasSpaceFor(u, t, m)) {
                fragment.onAudioAdded(uri)
                val runnable = finalizer.onFinished
                if (runnable != null) {
                    runnable.run()
                }
                try {
                    fragment.hideProgressDialog()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                val composer = fragment.mEditTextContent
                // For a RichTextComposerCe, the host places an insert block before the attachment
                // item is built.
                if (composer is RichTextComposerCe) {
                    composer?.let{
                        it.ceHost?.placeInsertBlock()
                    }
                }
                val a = fragment.buildAttachmentItem(at)
                // Completion is asynchronous here: onFinished and hiding the dialog happen later
                // in AttachmentCompletionTask, not in this method.
                a.asCompletion().subscribe(AttachmentCompletionTask(this))
            }
        } catch (e: IOException) {
            NewNoteFragment.LOG.errorWithThrowable("Failed to add attachment", e)
            ToastUtils.showWithGravity(R.string.unknown_error, 1, 0)
        }
        HelpTracker.logEvent(finalizer.fragment.appContext, "fd_new_audio")
        // The flag is cleared before the flush, so a save deferred while waiting for the recording
        // is flushed only once.
        if (fragment.isAwaitingRecording) {
            fragment.isAwaitingRecording = false
            fragment.flushPendingSave()
        }
        NewNoteFragment.LOG.infoWithThrowable("########### audio save and added", null)
    }
}
