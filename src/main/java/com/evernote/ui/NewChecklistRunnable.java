/*
 * Sets up a new note as a checklist once the fragment is attached. It shows the editor content,
 * titles the note with the date one day ahead, fills the body with a single to-do item and opens
 * the keyboard on the focused field. Nothing happens when the fragment is detached or when there
 * is no draft. When the editor's rootView is null, it logs an error and stops.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.EditText;

import com.evernote.note.composer.richtext.AttachmentHelper;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.helper.ScreenUtils;
import com.obnevio.eldaren.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

class NewChecklistRunnable implements Runnable {
    final NewNoteFragment fragment;

    NewChecklistRunnable(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override
    public void run() {
        if (this.fragment.isAttachedToActivity()) {
            AttachmentHelper attachmentHelper = this.fragment.editorHelper;
            // A null rootView means the editor views are not set up yet, so the method logs and
            // stops before touching them.
            if (attachmentHelper.rootView == null) {
                NewNoteFragment.LOG.errorWithThrowable("show() views not initialized, bailing", null);
                return;
            }
            attachmentHelper.showContent(true);
            NewNoteFragment newNoteFragment = this.fragment;
            if (newNoteFragment.mDraft != null) {
                EditText editText = newNoteFragment.titleField;
                String titleFormat = ((EvernoteFragmentActivity) this.fragment.mActivity).getString(R.string.todo_for_date);
                Object[] objArr = new Object[1];
                long currentTimeMillis = System.currentTimeMillis();
                // The title date is now plus exactly 24 hours, so 20:00 today gives 20:00
                // tomorrow. It is formatted with DateFormat style 3, which is SHORT.
                long j = currentTimeMillis + TimeUnit.DAYS.toMillis(1);
                objArr[0] = DateFormat.getDateInstance(3).format(new Date(j));
                editText.setText(String.format(titleFormat, objArr));
                String richText = RichTextComposer.toRichText("<div><en-todo/></div>");
                NewNoteFragment.LOG.debugWithThrowable("startNewChecklist(): setRichText", null);
                NewNoteFragment newNoteFragment2 = this.fragment;
                // The new rich text is passed together with the draft's current note content.
                newNoteFragment2.setRichText(richText, null, newNoteFragment2.mDraft.getNoteContent(), null);
                this.fragment.mEditTextContent.invalidate();
                // Focus is looked up after invalidate. The keyboard is requested only when the
                // focused view is an EditText, and any exception from showKeyboardDelayed is
                // logged, not rethrown.
                View findFocus = this.fragment.mEditTextContent.findFocus();
                if (findFocus != null && (findFocus instanceof EditText)) {
                    try {
                        ScreenUtils.showKeyboardDelayed((EditText) findFocus, 50);
                    } catch (Exception e) {
                        NewNoteFragment.LOG.errorWithThrowable("Failed to show the keyboard", e);
                    }
                }
            }
        }
    }
}
