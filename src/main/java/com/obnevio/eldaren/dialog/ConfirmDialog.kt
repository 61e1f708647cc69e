/*
 * Builds and shows a confirm dialog with an optional title, a message and two buttons.
 * ConfirmDialogBuilder collects TextParam values into a DialogParam and hands it, with the
 * positive listener, to the constructor, whose init inflates the layout and styles or hides each
 * text view. A button with no param is hidden; a shown positive button dismisses through
 * ConfirmPositiveClickListener, which then calls positiveListener. showConfirmDialog is a one-call
 * path that builds and shows the dialog, then resizes the window.
 */
package com.obnevio.eldaren.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.obnevio.eldaren.R

class ConfirmDialog(
    context: Context,
    themeResId: Int,
    private val params: DialogParam?,
    val positiveListener: View.OnClickListener?
) : Dialog(context, themeResId) {

    class ConfirmDialogBuilder(private val context: Context) {

        /**
         * Created on first use, so every setter and build share one instance.
         */
        private val params: DialogParam by lazy {
            DialogParam()
        }

        private var positiveListener: View.OnClickListener? = null

        fun setMessage(@StringRes resId: Int, color: Int = -1, bold: Boolean = true): ConfirmDialogBuilder {
            params.message = TextParam(resId, color, bold)
            return this
        }

        /**
         * Sets the size on the message param, not on a title; it does nothing unless setMessage
         * was called first.
         */
        fun setTitleSize(@DimenRes size: Int) {
            params.message?.size = size
        }


        fun setNegativeButton(@StringRes resId: Int, color: Int = -1, bold: Boolean = true): ConfirmDialogBuilder {
            params.negative = TextParam(resId, color, bold)
            return this
        }

        fun setPositiveButton(@StringRes resId: Int, color: Int = -1, bold: Boolean = true): ConfirmDialogBuilder {
            params.positive = TextParam(resId, color, bold)
            return this
        }

        fun setPositiveListener(listener: View.OnClickListener?) {
            positiveListener = listener
        }

        /**
         * The builder has no title setter and DialogParam.title is a val, so dialogs built here
         * always hide the title view.
         */
        fun build(): ConfirmDialog {
            return ConfirmDialog(context, R.style.StandardDialogTheme, params, positiveListener)
        }
    }

    val negativeListener: View.OnClickListener? = null

    init {
        setContentView(R.layout.dialog_confirm_layout)
        // The trailing lambda is invoked only when title is null, since let returns Unit
        // otherwise.
        params?.title?.let {
            findViewById<TextView>(R.id.tv_dialog_title).applyTextParam(it)
        } ?: {
            findViewById<TextView>(R.id.tv_dialog_title).visibility = View.GONE
        }()

        params?.message?.let {
            findViewById<TextView>(R.id.tv_dialog_content).applyTextParam(it)
        }

        params?.negative?.let {
            findViewById<TextView>(R.id.negative_button).applyTextParam(it)
            findViewById<TextView>(R.id.negative_button).setOnClickListener(NegativeButtonListener(this@ConfirmDialog))
        } ?: run {
            findViewById<TextView>(R.id.negative_button).visibility = View.GONE
        }

        params?.positive?.let {
            findViewById<TextView>(R.id.positive_button).applyTextParam(it)
            findViewById<TextView>(R.id.positive_button).setOnClickListener(ConfirmPositiveClickListener(this@ConfirmDialog))
        } ?: {
            findViewById<TextView>(R.id.positive_button).visibility = View.GONE
        }()
    }

    /**
     * For text, a non-positive id (default -1) hides the view; for color and size, -1 leaves the
     * layout's value. getDimension returns pixels, hence COMPLEX_UNIT_PX. isBold false sets the
     * typeface to null, the platform default.
     */
    private fun TextView.applyTextParam(p: TextParam) {
        if (p.text > 0) {
            this.visibility = View.VISIBLE
            this.setText(p.text)
        } else {
            this.visibility = View.GONE
        }
        if (p.color != -1) {
            this.setTextColor(ContextCompat.getColor(this@ConfirmDialog.context, p.color))
        }
        if (p.isBold) {
            this.typeface = Typeface.DEFAULT_BOLD
        } else {
            this.typeface = null
        }

        if (p.size != -1) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimension(p.size))
        }
    }

    data class DialogParam(
        val title: TextParam? = null,
        var message: TextParam? = null,
        var negative: TextParam? = null,
        var positive: TextParam? = null,
    )

    /**
     * -1 marks an unset resource; only size is a var, so setTitleSize can change it after
     * creation.
     */
    data class TextParam(
        @StringRes val text: Int = -1,
        @ColorRes val color: Int = -1,
        val isBold: Boolean = true,
        @DimenRes var size: Int = -1,
    )

    companion object {
        @JvmStatic
        fun showConfirmDialog(
            activity: Activity,
            async: Int,
            onInvite: Int,
            onClickListener: View.OnClickListener?
        ) {
            val dialogBuilder = ConfirmDialog.ConfirmDialogBuilder(activity)
            dialogBuilder.setMessage(resId = async, color = -1, bold = false)
            dialogBuilder.setTitleSize(R.dimen.s_14)
            dialogBuilder.setPositiveButton(resId = onInvite, bold = false)
            dialogBuilder.setNegativeButton(R.string.cancel, bold = false)
            dialogBuilder.setPositiveListener(onClickListener)
            val dialog = dialogBuilder.build()

            // Window attributes are changed after show and then assigned back to the window, since
            // editing the returned params alone does not update it.
            val width = DialogDimens.width
            dialog.show()
            val window: Window? = dialog.window
            if (window != null) {
                window.setBackgroundDrawableResource(R.color.transparent)
            }
            window?.attributes?.let { lp ->
                lp.width = width
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                lp.gravity = Gravity.CENTER
                // The window is centered and sized to its content at the given width, with a 0.3
                // dim behind it.
                lp.dimAmount = 0.3f
                dialog.window?.attributes = lp
            }
        }
    }
}
