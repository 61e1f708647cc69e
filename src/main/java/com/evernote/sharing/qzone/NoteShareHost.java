package com.evernote.sharing.qzone;

import com.evernote.client.AbstractAccount;
import com.evernote.util.ToastUtils;

import android.widget.Toast;

/**
 * The note screen a Qzone share runs on: the note's account and guid, and the screen's dialogs by id.
 */
public interface NoteShareHost {

    AbstractAccount getAccount();

    String getNoteGuid();

    void betterShowDialog(int id);

    /** Shows the outcome of a share ("success,code,subcode" or "fail,code,subcode") as a short message. */
    default void displayStatus(String status) {
        ToastUtils.show(status, Toast.LENGTH_SHORT);
    }
}
