/*
 * Routes a tap on a note attachment. The tapped attachment is stored on the fragment first, and
 * the fragment may claim the tap. Otherwise the MIME type chooses between an in-app preview, an
 * in-app viewer and an external app.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.ui.NewNoteFragment;
import com.evernote.util.MimeUtil;

class AttachmentHandler extends NewNoteFragment<RichTextComposerCe>.AttachmentClickListener {
    final CeNoteFragment noteFragment;

    AttachmentHandler(CeNoteFragment noteFragment) {
        noteFragment.super();
        this.noteFragment = noteFragment;
    }

    @Override
    public boolean onAttachmentClick(Attachment attachment, boolean hardCopyAttachment) {
        // Stored before the intercept check, so the fragment's current attachment is set even when
        // the tap is intercepted.
        noteFragment.mCurrentAttachment = attachment;
        if (noteFragment.interceptAttachmentClick()) {
            return true;
        }
        if (MimeUtil.isPreviewable(attachment.mMime)) {
            this.noteFragment
                    .viewAttachment(noteFragment.mCurrentAttachment, true, hardCopyAttachment);
        } else if (!attachment.isLinked() && MimeUtil.isViewable(null,
                noteFragment.mCurrentAttachment.mMime)) {
            // Reached only for attachments that are not linked; a linked attachment that cannot be
            // previewed always goes to the external app, even when its type is viewable.
            this.noteFragment.viewAttachment(noteFragment.mCurrentAttachment, hardCopyAttachment);
        } else {
            this.noteFragment.openAttachmentExternally(noteFragment.mCurrentAttachment);
        }

        // The tap is reported as handled on every path.
        return true;
    }
}
