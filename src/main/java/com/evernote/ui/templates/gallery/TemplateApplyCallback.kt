package com.evernote.ui.templates.gallery

import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import d3.ApplyTemplatesFinishedArgument
import d3.ApplyTemplatesFinishedErrorInfo

/**
 * Takes what applying a gallery template made: tells the page, then opens the note or the space
 * (or hands it back to the screen that opened the gallery).
 */
internal class TemplateApplyCallback(private val fragment: TemplateGalleryFragment) : TemplateApplier.Callback {

    override fun onNoteApplied(result: TemplateNoteApplyResult) {
        finished(ApplyTemplatesFinishedArgument(true, null))
        // As for spaces (handleSpaceApplied): started from a note, the note goes back to the caller;
        // otherwise it is opened.
        if (fragment.launchedFromNote) {
            TemplateGalleryFragment.finishWithNoteResult(fragment, result.noteGuid, result.isSuperNote)
        } else {
            TemplateGalleryFragment.handleNoteApplied(fragment, result)
        }
    }

    override fun onSpaceApplied(result: TemplateSpaceApplyResult) {
        finished(ApplyTemplatesFinishedArgument(true, null))
        TemplateGalleryFragment.handleSpaceApplied(fragment, result)
    }

    override fun onFailed(errorCode: Int?, errorMessage: String?) {
        finished(ApplyTemplatesFinishedArgument(false, ApplyTemplatesFinishedErrorInfo(errorCode, errorMessage)))
    }

    internal fun finished(argument: ApplyTemplatesFinishedArgument) {
        TemplateCommandDispatcher(fragment.bridge, fragment.eventParser).handleApplyFinished(argument)
                .subscribe({}, ErrorLogConsumer)
    }
}
