/*
 * Lets the user pick the sort order for comments. bindViewModel should run before the dialog is
 * created, because onCreate reads the model's current sort type to highlight the matching option.
 * Newest-first is highlighted whenever no order is known. It also attaches listeners for both
 * orders and cancel, and each listener receives this dialog.
 */
package com.obnevio.eldaren.popup

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.viewmodel.SolviraViewModel
import com.obnevio.share.dialog.ShareBaseDialog
import eldaren.model.SortOrder

class CommentSolviraScreenDialog(activity: Activity) : ShareBaseDialog(activity) {

    companion object {
        const val DEFAULT_SORT = 0
    }

    private val selectedColor by lazy {
        // Opaque ARGB green, converted to Int for setTextColor, that marks the chosen option.
        0xFF00A82D.toInt()
    }

    init {
        setOwnerActivity(activity)
    }

    /**
     * If this is still null at onCreate, no sort type is read and newest-first is highlighted.
     */
    var viewModel: SolviraViewModel? = null

    fun bindViewModel(viewModel: SolviraViewModel?) {
        this.viewModel = viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_solvira_comment_screen)


        //init sortors
        val lastChoose = viewModel?.sortTypeLive?.value
        // A null or unrecognised order falls through to the newest-first highlight.
        when (lastChoose) {
            SortOrder.SORT_NEW2OLD -> {
                findViewById<TextView>(R.id.tv_new_to_old).setTextColor(selectedColor)
            }
            SortOrder.SORT_OLD2NEW -> {
                findViewById<TextView>(R.id.tv_old_to_new).setTextColor(selectedColor)
            }
            else -> {
                findViewById<TextView>(R.id.tv_new_to_old).setTextColor(selectedColor)
            }
        }
        findViewById<TextView>(R.id.tv_new_to_old).setOnClickListener(SortNewestFirstClickListener(this))
        findViewById<TextView>(R.id.tv_old_to_new).setOnClickListener(SortOldestFirstClickListener(this))
        findViewById<TextView>(R.id.tv_btn_cancel).setOnClickListener(DismissClickListener(this))
    }

}
