/*
 * Collects one link for each guid processNote is given, remembering the first title found, then in
 * onPostExecute puts all links on the clipboard as one plain-text clip, one link a line, labeled
 * with that title.
 */
package com.evernote.asynctask;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.google.android.exoplayer2.util.MixedUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the links of the notes on the clipboard, one a line, titled by the first note's title.
 */
public class CopyNoteLinksAsyncTask extends MultiNoteAsyncTask {

    private final boolean linked;
    private final List<String> links = new ArrayList<>();
    private String label;

    public CopyNoteLinksAsyncTask(ProgressCallback callback, AbstractAccount account, List<String> guids, boolean linked) {
        super(callback, Evernote.getAppContext(), account, guids, Action.COPY_NOTE_LINKS);
        this.linked = linked;
    }

    @Override
    protected boolean processNote(String guid) {
        // The title is looked up until one is found, so a null title for the first note lets the
        // next note's title become the label.
        if (label == null) {
            label = account.getHelperSet().getNoteTitle(guid, linked);
        }
        links.add(MixedUtils.buildNoteLinkUrl(account, guid));
        return true;
    }

    @Override
    protected void onPostExecute(Result result) {
        // No clip is set when no link was collected, for example when the guid list is empty.
        if (!links.isEmpty()) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // A missing title gives an empty label; three notes give three lines joined by
                // "\n".
                clipboard.setPrimaryClip(ClipData.newPlainText(label == null ? "" : label, android.text.TextUtils.join("\n", links)));
            }
        }
        super.onPostExecute(result);
    }
}
