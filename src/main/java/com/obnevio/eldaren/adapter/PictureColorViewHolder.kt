/*
 * Binds one color swatch row and copies its color name to the clipboard when the row is tapped.
 * bind paints a rounded background in the item's color and shows the name. It also hands the same
 * name to the holder's single CopyColorClickListener, which reads it only at click time.
 */
package com.obnevio.eldaren.adapter

import android.content.ClipData
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils.logDebug
import app.util.AppUtils.logError
import com.evernote.Evernote
import com.evernote.util.SystemServices
import com.evernote.util.ToastUtils
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.eldaren.R

private val View.color get() = findViewById<View>(R.id.color)!!
private val View.tv_color get() = findViewById<android.widget.TextView>(R.id.tv_color)!!

class PictureColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * One listener per holder is reused across binds; bind updates its text, so a click copies the
     * name of the item bound most recently.
     */
    private val clickListener = CopyColorClickListener()

    fun bind(item: PictureColorItem){
        itemView.run {
            clickListener.text = item.colorName
            setOnClickListener(clickListener)
            color.background = GradientDrawable().apply {
                setColor(item.color)
                cornerRadius = UiUtils.dpToPx(16).toFloat()
            }
            tv_color.text = item.colorName
        }
    }

    // Copies the bound color value to the clipboard.
    class CopyColorClickListener : View.OnClickListener {

        /**
         * Empty until bind sets it.
         */
        var text: String = ""

        override fun onClick(v: View) {
            // Any failure in the block is caught and logged as an error instead of thrown. The
            // toast and the debug log only run after the clip has been set.
            runCatching {
                val clipboardManager = SystemServices.getClipboardManager(Evernote.getAppContext())
                // The label is null, so only the text goes on the clip.
                val clipData = ClipData.newPlainText(null, text)
                clipboardManager.primaryClip = clipData
                ToastUtils.showLong(R.string.profile_get_link_success)
                logDebug("复制颜色值成功")
            }.onFailure { logError("复制颜色值失败", it) }
        }

    }

}
