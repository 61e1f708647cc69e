package com.evernote.ui.templates.gallery

import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import d3.ApplyTemplatesFinishedArgument
import d3.ApplyTemplatesFinishedErrorInfo

/**
 * Takes the note made from one of the user's own templates: tells the page, then hands the note
 * back (started from a note) or opens it, as [TemplateApplyCallback] does.
 */
internal class PersonalApplyCallback(private val fragment: TemplateGalleryFragment) : PersonalTemplateApplier.Callback {

    override fun onApplied(noteGuid: String?, isSuperNote: Boolean) {
        TemplateApplyCallback(fragment).finished(ApplyTemplatesFinishedArgument(true, null))
        if (fragment.launchedFromNote) {
            TemplateGalleryFragment.finishWithNoteResult(fragment, noteGuid, isSuperNote)
        } else {
            TemplateGalleryFragment.handleNoteApplied(fragment, TemplateNoteApplyResult(noteGuid, true, isSuperNote))
        }
    }

    override fun onFailed(error: Throwable) {
        ErrorLogConsumer.accept(error)
        TemplateApplyCallback(fragment).finished(ApplyTemplatesFinishedArgument(false, ApplyTemplatesFinishedErrorInfo(null, error.message)))
    }
}
