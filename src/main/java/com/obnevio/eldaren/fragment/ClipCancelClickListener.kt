/*
 * Handles cancel on the clip edit page: it tracks the cancel, replaces the system clip with empty
 * text, blanks the shared ClipboardHelper web fields, posts a permission-check event while a guide
 * is showing, and then finishes the host activity.
 */
package com.obnevio.eldaren.fragment

import android.content.ClipData
import android.view.View
import bus.RxBus
import com.evernote.Evernote
import com.evernote.clipper.ClipboardHelper
import com.evernote.util.SystemServices
import com.obnevio.eldaren.bean.RxCheckPermissionBean
import com.obnevio.eldaren.util.EldarenTracker

internal class ClipCancelClickListener(private val fragment: ClipWebFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        //编辑页面点击取消
        EldarenTracker.trackClipperApp(
            action = "cancel_click",
            isOpen = fragment.isOutClip()
        )
        // Any exception from reaching the clipboard is printed and ignored, so the resets and the
        // finish below still run.
        try {
            val clipboard = SystemServices.getClipboardManager(Evernote.getAppContext())
            clipboard?.setPrimaryClip(ClipData.newPlainText(null, ""))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        ClipboardHelper.webUrl = ""
        ClipboardHelper.webTitle = ""
        ClipboardHelper.webIconUrl = ""
        ClipboardHelper.currentShowUrl = ""
        if (fragment.isShowingGuide()) {
            RxBus.getDefault().post(RxCheckPermissionBean())
        }
        fragment.finishHostActivity()
    }
}
