/*
 * Defines what every share target supplies: its NoteType, a target type number and an intent that
 * opens a note with its attachments. The note-change hooks do nothing by default, so subclasses
 * override only the ones they handle. flushAll pushes out whatever each known singleton has
 * queued.
 */
package share;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import com.evernote.note.composer.draft.NoteMetaInfo;

import tiers.ConflictInfo;

/**
 * Base class for apps that are told about note changes and can open shared notes.
 */
public abstract class ShareTarget {

    @Deprecated
    public static synchronized ShareTarget forName(final String shareTargetName) {
        final NoteType noteType = NoteType.fromIdentifier(shareTargetName);
        // Both the name lookup and the creation are left to NoteType.
        return noteType.create();
    }

    public static synchronized void flushAll() {
        // Any target whose getInstance returns null is skipped.
        for (final ShareTarget shareTarget : new ShareTarget[]{
                EvernoteShareTarget.getInstance(),
                QMemoShareTarget.getInstance(),
                ShareTargetStub.getInstance()}) {
            if (shareTarget != null) {
                shareTarget.flush();
            }
        }
    }

    public abstract NoteType getShareType();

    public abstract int getTargetType();

    public Intent createShareIntent(Context context,
                                    ArrayList<Uri> attachmentUris,
                                    Uri largeFormAttachmentUri,
                                    String noteAppDataValue) {
        // The MIME type is application/ followed by the share type's string form.
        final Intent intent = new Intent(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setDataAndType(largeFormAttachmentUri, new StringBuilder("application/")
                            .append(getShareType()).toString())
                .putExtra("NOTEAPPDATA_VALUE", noteAppDataValue);
        if (attachmentUris != null && !attachmentUris.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentUris);
            // The clip data lists every attachment, the first through newRawUri and the rest as
            // added items, so the read-permission flag covers all of them and not only the data
            // uri.
            final ClipData clipData = ClipData.newRawUri(null, attachmentUris.get(0));
            for (int i = 1; i < attachmentUris.size(); i++) {
                clipData.addItem(new ClipData.Item(attachmentUris.get(i)));
            }
            intent.setClipData(clipData);
        }
        return intent;
    }

    public void onNoteUpdated(final String oldGuid,
                              final String linkedNotebookGuid,
                              final ConflictInfo info,
                              final int noteType,
                              final boolean isEditable) {}

    public void onNoteUploaded(final String oldGuid,
                               final String linkedNotebookGuid,
                               final ConflictInfo info,
                               final int noteType,
                               final boolean isEditable) {}

    public void trackNoteAction(String guid, NoteType noteType, String source, int action, int errorType) {
    }

    public void onDraftSaved(NoteMetaInfo info, int action) {
    }

    public void flush() {

    }

    public boolean isEvernoteTarget() {
        // True for EvernoteShareTarget and for any subclass of it.
        return this instanceof EvernoteShareTarget;
    }
}
