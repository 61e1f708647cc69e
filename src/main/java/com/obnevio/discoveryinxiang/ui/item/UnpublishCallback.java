/*
 * On a successful unpublish, posts the listener's runnable through the unpublish button so it runs
 * on the UI thread, if one was given; failures are ignored.
 */
package com.obnevio.discoveryinxiang.ui.item;

import app.download.ResponseCallback;

class UnpublishCallback extends ResponseCallback {
    final UnpublishClickListener listener;

    UnpublishCallback(UnpublishClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(int code, String msg) {
    }

    @Override
    public void onSuccess(int code, String msg) {
        if (listener.runnable != null) {
            listener.holder.unpublishBtn.post(listener.runnable);
        }
    }
}
