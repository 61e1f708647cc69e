/*
 * On any click, marks export notices read and then finishes the message activity.
 */
package com.obnevio.eldaren.activity

import android.view.View
import com.obnevio.eldaren.notice.ExportNoticeManager

internal class CloseMessageClickListener(private val activity: SolviraMessageActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        ExportNoticeManager.markRead()
        activity.finish()
    }
}
