/*
 * Turns one cursor row of a note reminder into a ReminderRequestCodes.ReminderInfo for the given
 * account. It reads guid, title and due date from columns 0 to 2, and a linked guid from column 3
 * when the cursor has exactly four columns. The title is only logged and never stored.
 */
package com.evernote.util;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;

import query.CursorConverter;

import java.util.Date;

class NoteReminderCursorConverter implements CursorConverter {

    final AbstractAccount account;

    NoteReminderCursorConverter(AbstractAccount account) {
        this.account = account;
    }

    @Nullable
    @Override
    public Object convert(@NonNull Cursor cursor) {
        final String guid = cursor.getString(0);
        final String title = cursor.getString(1);
        final long dueDate = cursor.getLong(2);

        String linkedGuid = null;
        // Any column count other than four leaves linkedGuid null, which marks the row as
        // "personal" in the log and leaves info.linkedGuid null.
        if (cursor.getColumnCount() == 4) {
            linkedGuid = cursor.getString(3);
        }

        String tag = linkedGuid == null ? "personal" : "linked";

        ReminderRequestCodes.logger.debugWithThrowable("ReminderUtil:getNoteReminderInfo:" + tag
                + " title = " + title
                + " guid = " + guid
                + " dueDate = " + new Date(dueDate), null);

        ReminderRequestCodes.ReminderInfo info = null;

        // Rows with a null or empty guid or a due date of zero or less return null, e.g. dueDate 0
        // gives null even with a valid guid.
        if (!TextUtils.isEmpty(guid) && dueDate > 0) {
            info = new ReminderRequestCodes.ReminderInfo();
            info.userId = account.getUserId();
            info.guid = guid;
            info.dueDate = dueDate;
            info.linkedGuid = linkedGuid;
        }

        return info;
    }
}
