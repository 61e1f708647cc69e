package com.evernote.sharing.qzone;

import android.view.View;

/**
 * The share dialog's OK button: publishes the note with the permission chosen in the dialog.
 */
class QzonePublishListener implements View.OnClickListener {
    final YXQzoneDialogBuilder builder;

    QzonePublishListener(YXQzoneDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        ((QzonePresenter) builder.presenter).republish(builder.permission);
    }
}
