package com.evernote.ui.note.history;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.bean.NoteVersion;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import java.util.List;

/**
 * One saved version of a note (argument "NOTE_VERSION", a NoteVersion), shown read-only in the note
 * editor. RestoreVersionAction hands it back to HistoryListActivity; SaveNoteConsumer saves it as a new note.
 */
public class VersionDetailFragment extends CeNoteFragment {

    protected NoteVersion noteVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            noteVersion = (NoteVersion) args.getSerializable("NOTE_VERSION");
        }
    }

    /** A past version is only looked at. */
    @Override
    public boolean isEditingDisabled() {
        return true;
    }

    static void showSavingProgress(VersionDetailFragment fragment) {
        if (fragment.mProgressDialog == null) {
            ProgressDialog dialog = new ProgressDialog(fragment.mActivity);
            dialog.setMessage(fragment.getString(R.string.saving_note));
            dialog.setCancelable(false);
            fragment.mProgressDialog = dialog;
            dialog.show();
        }
    }

    /** Reading chosen: the content is invalid when the editor gave no ENML. */
    static boolean isInvalidContent(VersionDetailFragment fragment, String enml, List<DraftResource> resources) {
        if (TextUtils.isEmpty(enml)) {
            showFailure(fragment);
            return true;
        }
        return false;
    }

    /** Reading chosen: a resource is invalid when it was left without a URI (see ResourceDownloader). */
    static boolean hasInvalidResources(VersionDetailFragment fragment, String enml, List<DraftResource> resources) {
        for (DraftResource resource : resources) {
            if (resource.getUri() == null) {
                showFailure(fragment);
                return true;
            }
        }
        return false;
    }

    private static void showFailure(VersionDetailFragment fragment) {
        fragment.hideProgressDialog();
        ToastUtils.makeToast(R.string.note_history_recover_failed, Toast.LENGTH_LONG).show();
    }

    /** Reading chosen: the fragment's own save preparation. */
    static void prepareSave(VersionDetailFragment fragment) {
        fragment.onPrepareSave();
    }

    static String getNoteGuid(VersionDetailFragment fragment) {
        return fragment.getNoteGuid();
    }

    static String getNotebookGuid(VersionDetailFragment fragment) {
        return fragment.getNotebookGuid();
    }

    static EditText getTitleHeader(VersionDetailFragment fragment) {
        return fragment.mNoteHeaderView.getTitleEdit();
    }

    /** The note id tracked for the note is its guid, as CeNoteFragment tracks it. */
    static String getNoteId(VersionDetailFragment fragment) {
        return fragment.getNoteGuid();
    }

    static NoteVersion getNoteVersion(VersionDetailFragment fragment) {
        return fragment.noteVersion;
    }

    static RichTextComposerCe getEditTextContent(VersionDetailFragment fragment) {
        return fragment.mEditTextContent;
    }
}
