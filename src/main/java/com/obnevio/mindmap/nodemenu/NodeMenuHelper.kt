package com.obnevio.mindmap.nodemenu

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.obnevio.eldaren.R

/**
 * The quick menu shown over a clicked mind map node: edit, copy, cut (when the node may be cut)
 * and paste, each sent to the editor as its node command. One menu shows at a time.
 */
object NodeMenuHelper {

    private var popup: PopupWindow? = null
    private var anchor: View? = null
    private var menuX = 0
    private var menuY = 0

    /**
     * Shows the menu centred above the node whose left, top and width (in view pixels of [anchor])
     * are given; [onDismiss] runs however the menu closes.
     */
    fun show(
        anchor: View,
        composer: RichTextComposerCe?,
        x: Double,
        y: Double,
        width: Double,
        canCut: Boolean?,
        onDismiss: PopupWindow.OnDismissListener
    ) {
        dismiss()
        val context = anchor.context
        val menu = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(Color.DKGRAY)
        }
        val window = PopupWindow(
            menu,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false
        )
        fun addItem(text: CharSequence, command: CeJavascriptCommand.CeCommand) {
            val padding = (12 * context.resources.displayMetrics.density).toInt()
            menu.addView(TextView(context).apply {
                this.text = text
                setTextColor(Color.WHITE)
                setPadding(padding, padding, padding, padding)
                setOnClickListener {
                    composer?.bridge?.execute(CeJavascriptCommand.Builder(command), true, null)
                    dismiss()
                }
            })
        }
        addItem(context.getString(R.string.edit), CeJavascriptCommand.CeCommand.MIND_MAP_EDIT_NODE)
        addItem(context.getString(android.R.string.copy), CeJavascriptCommand.CeCommand.MIND_MAP_COPY_NODE)
        if (canCut == true) {
            addItem(context.getString(android.R.string.cut), CeJavascriptCommand.CeCommand.MIND_MAP_CUT_NODE)
        }
        addItem(context.getString(android.R.string.paste), CeJavascriptCommand.CeCommand.MIND_MAP_PASTE_NODE)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.isOutsideTouchable = true
        window.setOnDismissListener {
            if (popup === window) {
                popup = null
                this.anchor = null
            }
            onDismiss.onDismiss()
        }

        menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        menuX = (location[0] + x + width / 2 - menu.measuredWidth / 2).toInt()
        menuY = (location[1] + y - menu.measuredHeight).toInt()
        popup = window
        this.anchor = anchor
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, menuX, menuY)
    }

    /** Closes the menu if it is showing. */
    fun dismiss() {
        popup?.dismiss()
        popup = null
        anchor = null
    }

    /** Moves the menu by the change [delta] of the editor's height, so it stays on its node. */
    fun onWidthChanged(delta: Int) {
        val window = popup ?: return
        menuY += delta
        window.update(menuX, menuY, -1, -1)
    }
}
