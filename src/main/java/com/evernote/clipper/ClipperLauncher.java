package com.evernote.clipper;

import android.content.Context;
import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.util.ServiceLocator;

import clipflow.ClipEntryPoint;

/** Starts a clip: hands the request to ClipActivity, which clips the page into the existing note. */
public final class ClipperLauncher {

    private ClipperLauncher() {
    }

    public static void start(AbstractAccount account, ClipRequest request, ClipEntryPoint entryPoint) {
        Context context = Evernote.getEvernoteApplicationContext();
        Intent intent = new Intent(context, ClipActivity.class);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, request.url);
        intent.putExtra(Intent.EXTRA_SUBJECT, request.title);
        intent.putExtra("NOTE_GUID", request.noteGuid);
        intent.putExtra("IS_LINKED", request.linkedNotebookGuid != null);
        // The entry point names where the clip was started; ClipActivity reads it as the reason.
        intent.putExtra("REASON", entryPoint.name());
        ServiceLocator.accountManager().putAccountInIntent(intent, account);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
