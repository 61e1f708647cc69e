/*
 * Shows a simple message dialog with a main message, optional body text and a confirm button.
 * Callers go through show, which builds a MessageDialog, attaches the confirm callback and dismiss
 * listener, and shows it. The window size, layout and texts are applied later, in onCreate. Body
 * text comes from a resource id first, then from a plain string, and is hidden when neither is
 * given.
 */
package com.obnevio.eldaren.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.obnevio.eldaren.R

object MessageDialogs {

    fun show(
            context: Context?,
            @StringRes messageRes: Int,
            @StringRes contentRes: Int? = null,
            @StringRes confirmRes: Int? = null,
            onConfirm: (() -> Unit)? = null,
            listener: DialogInterface.OnDismissListener? = null
    ) {
        // A null context means nothing is shown and neither the callback nor the dismiss listener
        // is registered.
        context ?: return
        MessageDialog(
                context = context,
                messageRes = messageRes,
                contentRes = contentRes,
                confirmRes = confirmRes
        ).let {
            it.onConfirm = onConfirm
            it.setOnDismissListener(listener)
            it.show()
        }
    }

    /**
     * show never passes content, so only code that builds this dialog directly can use a
     * plain-string body.
     */
    internal class MessageDialog(
            context: Context,
            @StringRes private val messageRes: Int,
            @StringRes private val contentRes: Int? = null,
            @StringRes private val confirmRes: Int? = null,
            private val content: String? = null
    ) : AlertDialog(context, R.style.NotePreview) {

        var onConfirm: (() -> Unit)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // A touch outside the dialog closes it.
            setCanceledOnTouchOutside(true)

            window?.run {
                setGravity(Gravity.CENTER)
                attributes = attributes.apply {
                    // The dialog takes 80% of the screen width, truncated to whole pixels: e.g.
                    // 864 px on a 1080 px wide display. Its height wraps the content.
                    width = (context.resources.displayMetrics.widthPixels * 0.8f).toInt()
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }

            setContentView(R.layout.dialog_k_msg)

            findViewById<TextView>(R.id.tv_msg)!!.setText(messageRes)
            // contentRes wins when both a resource and a string are given. With neither, the body
            // view is GONE, so it takes no space.
            when {
                contentRes != null -> {
                    findViewById<TextView>(R.id.tv_content)!!.setText(contentRes)
                    findViewById<TextView>(R.id.tv_content)!!.setVisibility(View.VISIBLE)
                }
                content != null -> {
                    findViewById<TextView>(R.id.tv_content)!!.text = content
                    findViewById<TextView>(R.id.tv_content)!!.setVisibility(View.VISIBLE)
                }
                else -> {
                    findViewById<TextView>(R.id.tv_content)!!.setVisibility(View.GONE)
                }
            }
            // Without confirmRes, the button keeps whatever text the layout gives it.
            confirmRes?.let {
                findViewById<TextView>(R.id.tv_confirm)!!.setText(it)
            }
            findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener(DismissActionClickListener(this))
        }
    }
}
