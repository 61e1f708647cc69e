/*
 * Reacts to clip events and handles only those of type 2, whose data must be a Uri. An image opens
 * a PicSaveDialogFragment for the resolved file path unless a dialog is already open, in which
 * case a toast is shown. Any other media type goes to the activity's saveClipFile.
 */
package com.obnevio.eldaren.activity

import android.net.Uri
import androidx.lifecycle.Observer
import com.evernote.util.MimeTypes
import com.obnevio.eldaren.clip.ClipEvent
import com.obnevio.eldaren.dialog.DialogManager
import com.obnevio.eldaren.fragment.PicSaveDialogFragment
import com.obnevio.library.UriPathUtils
import com.obnevio.utils.ToastUtils2

internal class ClipEventObserver(private val activity: EldarenMainActivity) : Observer<Any?> {
    override fun onChanged(event: Any?) {
        // A value that is not a ClipEvent throws ClassCastException here.
        event as ClipEvent
        if (event.type == 2) {
            val uri = event.data as Uri
            val mediaType = MimeTypes.getMimeType(uri, activity)
            if (MimeTypes.isImage(mediaType)) {
                // A null path is passed to the dialog as an empty string.
                val filePath = UriPathUtils.getFilePath(uri) ?: ""
                // 已有剪藏窗口时只提示，不再弹出
                if (!DialogManager.hasOpenDialogs()) {
                    PicSaveDialogFragment.newInstance(filePath, 1)
                            .show(activity.supportFragmentManager, "PicSaveDialogFragment")
                } else {
                    ToastUtils2.showToast("\u8fd8\u6709\u526a\u85cf\u7a97\u53e3")
                }
            } else {
                activity.saveClipFile(uri, mediaType)
            }
        }
    }
}
