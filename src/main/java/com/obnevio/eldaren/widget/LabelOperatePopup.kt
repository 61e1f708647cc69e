/*
 * Popup menu of five label actions in which every button reports an operation code through a
 * single listener, then closes the popup. The listener can be set or cleared at any time, and
 * clicks with no listener still dismiss.
 */
package com.obnevio.eldaren.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.popup.setupPopup

@SuppressLint("InflateParams")
class LabelOperatePopup(context: Context) : PopupWindow(context), View.OnClickListener {
    /**
     * Codes passed to the listener. Their values do not follow button order: delete is 3 and
     * rename is 2.
     */
    companion object {
        const val CLICK_ADD_NODE = 0
        const val CLICK_ADD_CHILD_NODE = 1
        const val CLICK_DELETE_NODE = 3
        const val CLICK_RENAME = 2
        const val CLICK_TOP = 4
    }

    private var clickListener: ((v: View?, operateType: Int) -> Unit)? = null

    init {
        // Inflated first so that the button lookups below find their views.
        contentView = LayoutInflater.from(context).inflate(
            R.layout.popup_window_label_operate, null, false
        )
        setupPopup(this)
        contentView.apply {
            findViewById<TextView>(R.id.btn_add_node).setOnClickListener(this@LabelOperatePopup)
            findViewById<TextView>(R.id.btn_add_child_node).setOnClickListener(this@LabelOperatePopup)
            findViewById<TextView>(R.id.btn_delete_node).setOnClickListener(this@LabelOperatePopup)
            findViewById<TextView>(R.id.btn_rename).setOnClickListener(this@LabelOperatePopup)
            findViewById<TextView>(R.id.btn_top).setOnClickListener(this@LabelOperatePopup)
        }
    }

    fun setClickListener(listener: ((v: View?, operateType: Int) -> Unit)?) {
        this.clickListener = listener
    }

    override fun onClick(v: View?) {
        // Any id not listed, including btn_delete_node, falls through to CLICK_DELETE_NODE.
        val operateType = when(v?.id) {
            R.id.btn_add_node -> CLICK_ADD_NODE
            R.id.btn_add_child_node -> CLICK_ADD_CHILD_NODE
            R.id.btn_rename -> CLICK_RENAME
            R.id.btn_top -> CLICK_TOP
            else -> CLICK_DELETE_NODE
        }
        this.clickListener?.invoke(v, operateType)
        // Dismisses after the listener returns, whether or not a listener was set.
        dismiss()
    }

}
