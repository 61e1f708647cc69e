package com.evernote.sharing.qzone;

import android.app.Dialog;

/**
 * What a note screen asks of its Qzone share presenter: start a share, and build the share dialog
 * (dialog id 3440) when the screen shows it.
 */
public interface IQzonePresenter {

    /** Signs in to Qzone when needed, then shows the share dialog. */
    void share();

    Dialog createDialog();
}
