/*
 * When run and the fragment has not exited, replaces the note's rich text with a two-item bullet
 * list. The first item holds a string resource and the second is empty. 200 ms later, the
 * fragment's handler shows dialog 3401.
 */
package com.evernote.ui;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.obnevio.eldaren.R;

class ShowBulletHelpRunnable implements Runnable {

    final NewNoteFragment fragment;

    ShowBulletHelpRunnable(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }


    @Override
    public void run() {
        if (!fragment.mbIsExited) {
            try {
                // The HTML holds one list with a titled item and an empty item. convertHtml turns
                // it into the text passed to setRichText.
                String ilRt = RichTextComposer.convertHtml(new StringBuilder()
                                                                         .append("<ul>")
                                                                         .append("<li>")
                                                                         .append(fragment.getAppContext()
                                                                                                 .getString(R.string.fd_sublists_dlg_title))
                                                                         .append("</li>")
                                                                         .append("\n")
                                                                         .append("<li></li>")
                                                                         .append("</ul>")
                        .toString());
                NewNoteFragment.LOG.debugWithThrowable("showHelpDialog(): setRichText",
                                                                                     null);
                fragment.setRichText(ilRt,
                                                                          null,
                                                                          null,
                                                                          null);
            } catch (Exception e) {
                NewNoteFragment.LOG.errorWithThrowable("Unable to set simple bullet",
                                                                                     e);
            }
            // mbIsExited is checked only once, before scheduling. The delayed task shows the
            // dialog without checking it again.
            fragment.mHandler.postDelayed(new Runnable() {


                @Override
                public void run() {
                    fragment.betterShowDialog(3401);
                }
            }, 200);
        }
    }
}
