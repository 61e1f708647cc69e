package com.obnevio.supernote.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * Row of highlight swatches. Tapping one sets the highlight in the editor and tells the listener;
 * the empty value clears the highlight.
 */
class FontHighlightView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    interface OnColorSelectedListener {
        fun onColorSelected(color: String)
    }

    private val colors = arrayOf("", "#FFF3A3", "#FFD8A8", "#FFC9C9", "#D3F9D8", "#D0EBFF", "#E5DBFF")
    private var dispatcher: FormattingBarView.CeCommandDispatcher? = null
    private var listener: OnColorSelectedListener? = null

    init {
        orientation = HORIZONTAL
    }

    /**
     * Binds the panel to the editor; [currentColor] is the highlight in use, whose swatch is shown
     * selected.
     */
    fun setDispatcher(
        currentColor: Int,
        dispatcher: FormattingBarView.CeCommandDispatcher?,
        event: Any?,
        type: Any?,
        listener: OnColorSelectedListener?
    ) {
        this.dispatcher = dispatcher
        this.listener = listener
        removeAllViews()
        val size = (32 * resources.displayMetrics.density).toInt()
        colors.forEach { color ->
            val swatch = View(context)
            swatch.setBackgroundColor(if (color.isEmpty()) Color.WHITE else Color.parseColor(color))
            swatch.isSelected = color.isNotEmpty() && Color.parseColor(color) == currentColor
            swatch.setOnClickListener { select(color) }
            addView(swatch, LayoutParams(size, size).apply { marginEnd = size / 4 })
        }
    }

    private fun select(color: String) {
        dispatcher?.getCommandDispatcher()?.setHighlightColor(color)
        listener?.onColorSelected(color)
    }
}
