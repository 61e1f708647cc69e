/*
 * Inflates a bottom toolbar of four buttons into itself and reports each click to operateCallBack
 * as the clicked view plus an integer operation type.
 */
package com.obnevio.eldaren.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.obnevio.eldaren.R

class LabelOperateBottomToolbar : FrameLayout {
    constructor(context: Context) : this(context, null)
    /**
     * Both constructors end here, so the layout is always inflated and the four button fields are
     * set before use; the layout must contain all four ids.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.include_label_bottom_toolbar, this, true)
        btnTop = findViewById(R.id.btn_top)
        btnNewNode = findViewById(R.id.btn_new_node)
        btnNewChildNode = findViewById(R.id.btn_new_child_node)
        btnDelete = findViewById(R.id.btn_delete)

        // Operation types: 4 top, 0 new node, 1 new child node, 3 delete.
        btnTop.setOnClickListener {
            operateCallBack?.invoke(it, 4)
        }
        btnNewNode.setOnClickListener {
            operateCallBack?.invoke(it, 0)
        }
        btnNewChildNode.setOnClickListener {
            operateCallBack?.invoke(it, 1)
        }
        btnDelete.setOnClickListener {
            operateCallBack?.invoke(it, 3)
        }
    }

    private val btnTop: View
    private val btnNewNode: View
    private val btnNewChildNode: View
    private val btnDelete: View
    /**
     * While this is null, button clicks do nothing.
     */
    var operateCallBack: ((v: View, type: Int) -> Unit)? = null
}
