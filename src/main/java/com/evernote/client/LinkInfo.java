/*
 * Holds what is known about one linked notebook: the linked notebook payload set at construction,
 * plus the notebook, shared notebook, guid, name and owner id that callers fill in later.
 * CONVERTER builds one from a cursor row, and toString prints whichever parts are set.
 */
package com.evernote.client;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import query.CursorConverter;
import tiers.FallbackPayload;
import tiers.SyncItem;

public class LinkInfo {

    public FallbackPayload linkedNotebook;
    public SyncItem notebook;
    public FallbackPayload sharedNotebook;
    public String linkedNotebookGuid;
    public String name;
    public int ownerUserId;

    public static final CursorConverter<LinkInfo> CONVERTER = new CursorConverter<LinkInfo>() {
        @Nullable
        @Override
        public LinkInfo convert(@NonNull Cursor cursor) {
            LinkInfo info = new LinkInfo(SyncService.linkedNotebookFromCursor(cursor));
            // Column 10 is read as the linked notebook guid and column 19 as the owner id, so
            // these indexes must follow the column order of the query that produced the cursor.
            info.linkedNotebookGuid = cursor.getString(10);
            info.ownerUserId = cursor.getInt(19);
            return info;
        }
    };

    public LinkInfo(FallbackPayload linkedNotebook) {
        this.linkedNotebook = linkedNotebook;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("");
        if (sharedNotebook != null) {
            builder.append("sharedNotebook.getUsername=").append(sharedNotebook.getUsername());
        }

        if (notebook != null) {
            builder.append("sharedNotebook.getName=").append(notebook.getName());
        }

        if (linkedNotebook != null) {
            builder.append("linkedNotebook.getShareName=").append(linkedNotebook.getShareName());
        }

        if (ownerUserId != 0) {
            builder.append("linkedNotebook.ownerUserId=").append(ownerUserId);
        }
        return builder.toString();
    }
}
