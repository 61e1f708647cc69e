/*
 * Called when the rich-text editor reports its content ready: it builds an attachment map from the
 * draft resources and sets it as the fragment's rich text.
 */
package com.evernote.ui

import com.evernote.note.composer.richtext.RichTextComposer

internal class RichTextLoadCallback(private val task: ExistingNoteTask) : RichTextComposer.ContentCallback {

    override fun onContentReady() {
        try {
            val res = task.fragment.attachmentManager.draftResources
            NewNoteFragment.LOG.debugWithThrowable("initExistingNoteFromSavedInstance(): setRichTextFromNote", null)
            task.fragment.setRichText(task.fragment.buildAttachmentMap(res))
        } catch (ex: Exception) {
            NewNoteFragment.LOG.errorWithThrowable("Couldn't load note", ex)
            task.fragment.setRichTextContent(ex.toString())
        }
    }
}
