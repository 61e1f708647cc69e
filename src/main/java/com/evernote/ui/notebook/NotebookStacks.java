package com.evernote.ui.notebook;

import android.database.Cursor;

import com.evernote.util.ServiceLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The stacks of the current account's notebooks (as NotebookProvider.getBusinessStacks gives the
 * business ones).
 */
final class NotebookStacks {

    private NotebookStacks() {
    }

    /** The names of the personal notebooks' stacks, in order; the list may be changed by the caller. */
    static List<String> getPersonalStacks() throws IOException {
        Cursor cursor = ServiceLocator.accountManager().getAccount().getDatabase().getReadableDatabase()
                .rawQuery("SELECT DISTINCT stack FROM notebooks WHERE stack IS NOT NULL ORDER BY stack", null);
        try {
            List<String> stacks = new ArrayList<>();
            while (cursor.moveToNext()) {
                stacks.add(cursor.getString(0));
            }
            return stacks;
        } finally {
            cursor.close();
        }
    }
}
