package com.obnevio.eldaren.dialog

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.obnevio.eldaren.R

/**
 * [android.app.AlertDialog]，一种简单的提示框样式。
 */
class TipsDialog(context: Context, val callback: (() -> Unit)?) : AlertDialog(context, R.style.TipsAlertDialog) {

    /**
     * Sets the layout and a centred, half-transparent full-screen window. The negative button only
     * dismisses; the positive button runs the callback first, then dismisses.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tips_alert_layout)
        window?.apply {
            setGravity(Gravity.CENTER) // 居中显示
            setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
            // Both MATCH_PARENT, so the window covers the screen and the layout positions the
            // visible box.
            attributes = attributes?.apply {
                // 设置宽高
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        findViewById<TextView>(R.id.negative_button).setOnClickListener {
            this.dismiss()
        }
        findViewById<TextView>(R.id.positive_button).setOnClickListener {
            callback?.invoke()
            this.dismiss()
        }
    }

    /**
     * Calls show() first, because the views exist only after onCreate has run on the first show.
     */
    fun bindTexts(title: String?, content: String?, negativeText: String?, positiveText: String?) {
        show()
        // A null argument keeps the layout's default text for that view.
        title?.let {
            findViewById<TextView>(R.id.tv_dialog_title).text = it
        }
        content?.let {
            findViewById<TextView>(R.id.tv_dialog_content).text = it
        }
        negativeText?.let {
            findViewById<TextView>(R.id.negative_button).text = it
        }
        positiveText?.let {
            findViewById<TextView>(R.id.positive_button).text = it
        }
        // Null or empty text hides the view, so an empty string is set and then hidden.
        if (title.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_dialog_title).visibility = View.GONE
        }
        if (content.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_dialog_content).visibility = View.GONE
        }
        // Either missing button also hides the divider. For example, bindTexts("T", null, null,
        // "OK") shows the title and OK only, with no divider.
        if (negativeText.isNullOrEmpty()) {
            findViewById<TextView>(R.id.negative_button).visibility = View.GONE
            findViewById<View>(R.id.verticalLine).visibility = View.GONE
        }
        if (positiveText.isNullOrEmpty()) {
            findViewById<TextView>(R.id.positive_button).visibility = View.GONE
            findViewById<View>(R.id.verticalLine).visibility = View.GONE
        }
    }
}
