/*
 * Turns one cursor row of a task reminder into a ReminderRequestCodes.ReminderInfo marked as a
 * task for the given account. It reads guid, title and due date from columns 0, 1 and 2. The title
 * is only logged.
 */
package com.evernote.util;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;

import query.CursorConverter;

import java.util.Date;

class TaskReminderCursorConverter implements CursorConverter {

    final AbstractAccount account;

    TaskReminderCursorConverter(AbstractAccount account) {
        this.account = account;
    }

    @Nullable
    @Override
    public Object convert(@NonNull Cursor cursor) {

        String guid = cursor.getString(0);
        final String title = cursor.getString(1);
        final long dueDate = cursor.getLong(2);

        ReminderRequestCodes.logger.debugWithThrowable("ReminderUtil:getTaskReminderInfo:"
                + " title = " + title
                + " guid = " + guid
                + " dueDate = " + new Date(dueDate), null);

        ReminderRequestCodes.ReminderInfo info = null;

        // A null or empty guid or a due date of zero or less returns null; e.g. a row with dueDate
        // -1 yields no info.
        if (!TextUtils.isEmpty(guid) && dueDate > 0) {
            info = new ReminderRequestCodes.ReminderInfo();
            info.userId = account.getUserId();
            info.guid = guid;
            info.dueDate = dueDate;
            // Unlike note rows, no linked guid is read, so linkedGuid keeps its default and task
            // marks the entry as a task reminder.
            info.task = true;
        }

        return info;
    }
}
