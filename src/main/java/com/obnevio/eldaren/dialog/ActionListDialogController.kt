/*
 * Shows a dialog anchored to the bottom of the screen, with a scrolling list of text actions above
 * a separate negative action row. showActionListDialog builds the dialog, sets both callbacks and
 * shows it, and the dialog's onCreate then loads the layout, sets up the window and binds the
 * list. Each row is a fixed 63dp text view, and that same height caps the list at maxVisibleAction
 * rows so longer lists scroll. Tapping a list row reports its index without closing the dialog,
 * while the negative row dismisses first and then calls its listener.
 */
package com.obnevio.eldaren.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R
import util.dp

object ActionListDialogController {

    class ActionListDialog(
        context: Context,
        val actions: List<ActionItem>,
        private val negativeAction: ActionItem,
        private val maxVisibleAction: Int
    ) : Dialog(context) {

        /**
         * Receives the tapped row view, this dialog and the row's position in actions; nothing
         * dismisses the dialog here, so the callback must close it if needed.
         */
        var itemClickListener:((view: View, dialog: Dialog, idx: Int) -> Unit)? = null
        var negativeClickListener:((view: View, dialog: Dialog) -> Unit)? = null

        /**
         * Built on first access, which happens when onCreate assigns it to the list.
         */
        private val actionAdapter by lazy {
            object : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): RecyclerView.ViewHolder {
                    val textView = AppCompatTextView(context).apply {
                        // This 63dp row height is the same factor used to cap the list height in
                        // onCreate, so both must change together or rows get clipped or leave a
                        // gap.
                        layoutParams =
                            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 63.dp)
                        gravity = Gravity.CENTER
                    }
                    return object : RecyclerView.ViewHolder(textView){}
                }
                override fun getItemCount(): Int {
                    return actions.size
                }
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val item = actions.get(position)
                    val view = holder.itemView as TextView
                    view.text = item.itemName
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize)
                    view.setTextColor(ContextCompat.getColor(context, item.textColor))
                    view.setOnClickListener {
                        itemClickListener?.invoke(it, this@ActionListDialog, position)
                    }
                }
            }
        }


        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_action_list)
            window?.apply {
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(R.style.BottomDialog_Animation);//添加动画
                setBackgroundDrawableResource(R.color.transparent)
                // Full width plus bottom gravity makes the dialog span the screen edge, and
                // wrapped height lets the list height set below decide the dialog's size.
                attributes = attributes?.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                }
            }
            findViewById<AppCompatTextView>(R.id.tv_negative_action).apply {
                text = negativeAction.itemName
                setTextSize(TypedValue.COMPLEX_UNIT_SP, negativeAction.textSize)
                setTextColor(ContextCompat.getColor(context, negativeAction.textColor))
                setOnClickListener {
                    // Dismissal happens before the listener runs, so the callback sees an already
                    // dismissed dialog.
                    dismiss()
                    negativeClickListener?.invoke(it, this@ActionListDialog)
                }
            }
            findViewById<RecyclerView>(R.id.rv_action_list).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = actionAdapter
                layoutParams = layoutParams.apply {
                    // With maxVisibleAction 5 and 7 actions the list gets 5 * 63dp = 315dp and
                    // scrolls; with exactly 5 or fewer it wraps its content.
                    if (actions.size > maxVisibleAction) {
                        height = maxVisibleAction * 63.dp
                    } else {
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                }
            }
        }
    }

    /**
     * textColor is a color resource id resolved through ContextCompat when bound, and textSize is
     * applied in sp.
     */
    data class ActionItem(
        val itemName: String,
        @ColorRes val textColor: Int = R.color.collector_main_txt_color,
        val textSize: Float = 16f
    )

    /**
     * By default the negative row shows the cancel string and at most 5 rows are visible before
     * scrolling; the returned dialog is already showing.
     */
    fun showActionListDialog(
        context: Context,
        items: List<ActionItem>,
        negativeAction: ActionItem = ActionItem(context.getString(R.string.cancel)),
        itemClickListener:((view: View, dialog: Dialog, idx: Int) -> Unit)? = null,
        negativeClickListener:((view: View, dialog: Dialog) -> Unit)? = null,
        maxVisibleActions: Int = 5
    ): Dialog {
        return ActionListDialog(context, items, negativeAction, maxVisibleActions).apply {
            this.itemClickListener = itemClickListener
            this.negativeClickListener = negativeClickListener
            show()
        }
    }
}
