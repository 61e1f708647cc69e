/*
 * Shows the result of an archive toggle as a long toast near the top of the screen, using a custom
 * inflated layout whose text is the archived or the restored string resource, chosen by the
 * archive flag.
 */
package com.obnevio.eldaren.delegate

import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.obnevio.eldaren.R

internal class ArchiveToastRunnable(
        private val owner: SolviraOperateDelegate,
        private val archive: Boolean) : Runnable {

    override fun run() {
        val text = if (archive) {
            R.string.eldaren_detail_archived
        } else {
            R.string.eldaren_detail_archive_restore
        }
        owner.activity.let { fa ->
            Toast(fa).apply {
                val view = LayoutInflater.from(fa).inflate(R.layout.layout_toast_clip_result, null)
                setView(view)
                val tvContent = view.findViewById<TextView>(R.id.tv_content)
                tvContent.text = fa.getString(text)
                // Passing 0 for every side removes any drawable the inflated layout put on the
                // text view, so only the message shows.
                tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                duration = Toast.LENGTH_LONG
                // Gravity.TOP places the toast at the top edge, and 80 is its y offset from that
                // edge.
                setGravity(Gravity.TOP, 0, 80)
                show()
            }
        }
    }
}
