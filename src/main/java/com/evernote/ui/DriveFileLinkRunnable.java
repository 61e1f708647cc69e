/*
 * Finishes linking a chosen file into a new note. It hides the progress dialog, then shows a
 * failure toast when no file metadata arrived, or inserts the file's link into the note.
 */
package com.evernote.ui;

import android.widget.Toast;

import com.obnevio.eldaren.R;

class DriveFileLinkRunnable implements Runnable {


    final com.google.android.gms.drive.Metadata driveFile;
    final NewNoteFragment.DriveFileCallback outer;

    DriveFileLinkRunnable(NewNoteFragment.DriveFileCallback callback,
                          com.google.android.gms.drive.Metadata driveFile
    ) {
        outer = callback;
        this.driveFile = driveFile;
    }

    @Override
    public void run() {
        // The progress dialog is hidden first, so it closes in both branches.
        outer.fragment.hideProgressDialog();
            if (driveFile == null) {
                NewNoteFragment.LOG.warnWithThrowable("Didn't get a file back", null);
                Toast.makeText(outer.fragment.mActivity,
                                            R.string.failed_to_link_drive_file,
                                            Toast.LENGTH_LONG).show();
            } else {
                // Both outcomes are logged at warn level, with no throwable.
                NewNoteFragment.LOG.warnWithThrowable("Got a file back", null);
                String link;
                // The alternate link is used whenever it is non-null. Only when it is null is the
                // web view link used instead.
                if (driveFile.getAlternateLink() != null) {
                    link = driveFile.getAlternateLink();
                } else {
                    // A guess: the second field read is taken to be the web view link (webViewLink).
                    link = driveFile.getWebViewLink();
                }
                outer.fragment.insertLink(link);
            }
    }

}
