/*
 * A selectable row that inflates its own layout into itself and shows an icon, a label and a
 * checked or unchecked marker. When its container is clicked, it reports its index to whoever set
 * itemClickListener.
 */
package com.obnevio.eldaren.mine.dialog

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnevio.eldaren.R

class SettingDialogItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * Each getter looks its view up again on every access, and the assertion throws if the
     * inflated layout lacks that id.
     */
    private val cl_setting_dialog_item get() = findViewById<android.view.View>(R.id.cl_setting_dialog_item)!!
    private val iv_memo_setting_dialog_item_icon get() = findViewById<android.widget.ImageView>(R.id.iv_memo_setting_dialog_item_icon)!!
    private val tv_memo_setting_dialog_item get() = findViewById<android.widget.TextView>(R.id.tv_memo_setting_dialog_item)!!
    private val rb_memo_setting_dialog_item get() = findViewById<android.widget.ImageView>(R.id.rb_memo_setting_dialog_item)!!
    
    /**
     * The owner sets index, and the click callback passes it back unchanged. It defaults to 0, so
     * unassigned rows all report 0.
     */
    var index = 0
    var itemClickListener: ((Int) -> Unit)? = null

    init {
        // The layout must be inflated before the getters below are used, since they search this
        // view's children.
        inflate(context, R.layout.item_setting_dialog, this)
        cl_setting_dialog_item.setOnClickListener {
            // Nothing happens while no listener is set.
            itemClickListener?.invoke(index)
        }
    }

    fun setImage(resId: Int) {
        iv_memo_setting_dialog_item_icon.setImageResource(resId)
    }

    fun setText(resId: Int) {
        tv_memo_setting_dialog_item.setText(resId)
    }

    fun setChecked(checked: Boolean) {
        if(checked) rb_memo_setting_dialog_item.setImageResource(R.drawable.icon_settings_checked)
            else rb_memo_setting_dialog_item.setImageResource(R.drawable.icon_settings_unchecked)
    }

}
