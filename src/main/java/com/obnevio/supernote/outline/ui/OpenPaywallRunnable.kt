/*
 * Opens the paywall screen for the given source and note, with the fragment's request code, so the
 * result comes back to the fragment. When the network is unreachable, it shows a long error toast
 * instead.
 */
package com.obnevio.supernote.outline.ui

import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.supernote.paywall.view.SuperNotePaywallActivity

class OpenPaywallRunnable(private val fragment: MindMapBlockEditorFragment, private val paywallSource: String) : Runnable {
    override fun run() {
        if (ScreenUtils.isNetworkUnreachable(MindMapBlockEditorFragment.getContext(fragment))) {
            ToastUtils.showLong(R.string.net_error)
        } else {
            fragment.startActivityForResult(SuperNotePaywallActivity.createIntent(MindMapBlockEditorFragment.getContext(fragment), paywallSource, fragment.noteGuid), MindMapBlockEditorFragment.getRequestCode(fragment))
        }
    }
}
