/*
 * Builds a note picker result from the row at index: the linked notebook guid, the note guid and,
 * when the note has resources, the first resource's data URI with read permission. It then posts
 * to the picker handler, which sets RESULT_OK with that intent and finishes the activity, or does
 * neither if the fragment is no longer attached.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

class NotePickerResultTask implements Runnable {
    NotePickerResultTask(final NoteListPickerFragment noteListPickerFragment, final int i) {
        this.fragment = noteListPickerFragment;
        this.index = i;
    }

    final NoteListPickerFragment fragment;
    final int index;
    @Override
    public void run() {
        final Intent intent = new Intent();
        intent.putExtra("LINKED_NOTEBOOK_GUID", fragment.entityHelper.getLinkedGuid(index));
        final String guid = fragment.entityHelper.getGuid(index);
        intent.putExtra("note_guid", guid);
        Uri thumbnailUri = null;
        ArrayList<Uri> thumbnails = fragment.entityHelper.getResourceUris(index, null);
        if ((thumbnails != null) && (thumbnails.size() > 0)) {
            // Only the first resource is used, with a data path segment appended to its URI.
            thumbnailUri = Uri.withAppendedPath(thumbnails.get(0), "data");
            intent.setDataAndType(thumbnailUri, "image/*"); // don't know the format
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        NoteListPickerFragment.LOGGER.debugWithThrowable("picker giving guid: " + guid + ", resource uri: " + thumbnailUri, null);
        fragment.pickerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Attachment is checked when the posted task runs, not when it is built, so a
                // fragment detached in between gets no result set.
                if (!fragment.isAttachedToActivity()) {
                    return;
                }
                fragment.mActivity.setResult(Activity.RESULT_OK, intent);
                fragment.mActivity.finish();
            }
        });
    }
}
