/*
 * Runs on the UI thread after a failed link fetch, showing a failure toast and then calling the
 * fragment's betterRemoveAllDialogs.
 */
package com.evernote.ui.cooperation.member;

import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

class ShareLinkFailureRunnable implements Runnable {
    final LinkFetchCallback callback;

    ShareLinkFailureRunnable(LinkFetchCallback c) {
        this.callback = c;
    }

    @Override
    public void run() {
        ToastUtils.showLong(R.string.profile_get_link_failed);
        callback.fragment.betterRemoveAllDialogs();
    }
}
