package com.evernote.sharing.qzone;

import android.view.View;

/**
 * The cancel button of the progress view: asks the running send to stop (sendBlog reads the flag before
 * it writes the request body).
 */
class QzoneCancelSendListener implements View.OnClickListener {
    final QzonePresenter presenter;

    QzoneCancelSendListener(QzonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        presenter.sendCancelled = true;
    }
}
