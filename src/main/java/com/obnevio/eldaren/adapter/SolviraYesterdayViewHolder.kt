/*
 * Binds a special collection card. It picks the message text by locale and the background color by
 * theme, then paints the content view with a rounded shape in that color.
 */
package com.obnevio.eldaren.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.LocaleUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.GetSpecialCollectionCardResponse
import com.obnevio.utils.ThemeUtils

class SolviraYesterdayViewHolder(view: View) : SolviraBaseViewHolder(view) {
    private val solviraNumView: TextView = view.findViewById(R.id.tv_solvira_num)
    private val contentView: ConstraintLayout = view.findViewById(R.id.view_content)

    override fun bindSpecialCard(response: GetSpecialCollectionCardResponse) {
        // Any exception, such as parseColor rejecting a malformed color, is caught and dropped.
        // The text may then already be set while the background keeps its earlier look.
        runCatching {
            // Every locale other than Chinese gets enMessage.
            val message = if (LocaleUtils.isChinese()) response.message else response.enMessage
            solviraNumView.text = message

            val backgroundColor = if (ThemeUtils.isDarkTheme()) response.backgroundDark else response.background
            // A missing # is added, so "1E88E5" becomes "#1E88E5", while "#1E88E5" is used as is.
            val backgroundColorInt = Color.parseColor(if (backgroundColor.startsWith("#")) backgroundColor else "#$backgroundColor")

            GradientDrawable().apply {
                // The radius of 14 is given in sp, so the corners grow with the user's font scale.
                cornerRadius = ScreenUtils.spToPx(14f).toFloat()
                setColor(backgroundColorInt)
            }.also { contentView.background = it }
        }
    }
}
