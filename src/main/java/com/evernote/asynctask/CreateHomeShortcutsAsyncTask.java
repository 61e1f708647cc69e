/*
 * For each guid it is given, processNote fetches the note's view intent and title and asks the
 * launcher through ShortcutManagerCompat to pin a shortcut opening that note.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.evernote.client.AbstractAccount;
import com.obnevio.eldaren.R;

import java.util.List;

/**
 * Asks the launcher to pin a home-screen shortcut that opens each note.
 */
public class CreateHomeShortcutsAsyncTask extends MultiNoteAsyncTask {

    private final boolean linked;

    public CreateHomeShortcutsAsyncTask(ProgressCallback callback, AbstractAccount account, List<String> guids, Context context,
                                        boolean linked) {
        super(callback, context, account, guids, Action.CREATE_HOME_SHORTCUTS);
        this.linked = linked;
    }

    @Override
    protected boolean processNote(String guid) {
        Intent intent = account.getHelperSet().getViewNoteIntent(guid, linked);
        String title = account.getHelperSet().getNoteTitle(guid, linked);
        // Checked per note after the lookups; when the launcher cannot pin shortcuts, every note
        // is reported as not done.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false;
        }
        // The id "note_" plus the guid is the same for the same note; a null or empty title falls
        // back to the app's name.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "note_" + guid)
                .setShortLabel(title == null || title.isEmpty() ? context.getString(R.string.app_name) : title)
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher_shortcut))
                .setIntent(intent)
                .build();
        // True only means the pin request reached the launcher, not that the user accepted it; the
        // null callback asks for no confirmation intent.
        return ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
