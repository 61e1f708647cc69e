/*
 * A dialog that builds one SettingDialogItem per icon of a ViewModeStyle and lets the user pick
 * one. On confirm, it passes the chosen index to the listener given to setItemClickListener and
 * then dismisses. onCreate creates the rows and registers their ids with a ConstraintLayout helper
 * that arranges them. Each row's click goes to updateSelection, which keeps selectedIndex and the
 * checked markers in step. Cancel only dismisses and never calls the listener.
 */
package com.obnevio.eldaren.mine.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.obnevio.eldaren.R
import com.obnevio.share.dialog.ShareBaseDialog

class ViewModeDialog(
    private val activity: Activity,
    private val selectStyle: ViewModeStyle,
    private val initialIndex: Int
) : ShareBaseDialog(activity) {
    private val tv_dialog_cancel get() = findViewById<View>(R.id.tv_dialog_cancel)!!
    private val tv_dialog_confirm get() = findViewById<View>(R.id.tv_dialog_confirm)!!
    private val cl_bottom_container get() = findViewById<android.view.ViewGroup>(R.id.cl_bottom_container)!!
    private val cl_bottom_flow get() = findViewById<androidx.constraintlayout.widget.ConstraintHelper>(R.id.cl_bottom_flow)!!
    
    /**
     * Stays -1 until onCreate applies initialIndex through updateSelection.
     */
    private var selectedIndex = -1
    private var itemClickListener: ((Int) -> Unit)? = null
    private val items = ArrayList<SettingDialogItem>()

    private val itemClickCallback: (Int) -> Unit = { updateSelection(it) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_view_mode)
        tv_dialog_cancel.setOnClickListener(CancelClickListener(this))
        tv_dialog_confirm.setOnClickListener(ConfirmClickListener(this))

        val ids = ArrayList<Int>()
        selectStyle.imgResIdList.forEachIndexed { index, resId ->
            val item = SettingDialogItem(activity)
            item.setImage(resId)
            item.setText(selectStyle.textResIdList[index])
            // Checks the first row as a default. The updateSelection(initialIndex) call after the
            // loop overrides this once all rows exist.
            item.setChecked(index == 0)
            item.index = index
            // The helper references rows by id, so each row needs a generated, unique id.
            item.id = View.generateViewId()

            val tempImgWidthProportion = selectStyle.imgWidthProportion
            val tempAspectRatio = selectStyle.aspectRatio
            val context = item.context
            val packageName = context.resources
            val displayMetrics = packageName.displayMetrics
            val screenWidthPixels = displayMetrics.widthPixels
            val view = item.findViewById<View>(R.id.iv_memo_setting_dialog_item_icon)!!
            val layoutParams = view.layoutParams
            // With a proportion of 0.32 on a screen 1080 pixels wide, the icon width is 345 (345.6
            // truncated).
            if (tempImgWidthProportion > 0) {
                val imageWidth = (screenWidthPixels * tempImgWidthProportion).toInt()
                layoutParams.width = imageWidth
            }
            // Height comes from whatever width layoutParams now holds. With ratio 1, the 345 width
            // gives a height of 345.
            if (tempAspectRatio > 0) {
                val imageWidth = layoutParams.width
                val imageHeight = (imageWidth / tempAspectRatio).toInt()
                layoutParams.height = imageHeight
            }
            view.layoutParams = layoutParams

            item.itemClickListener = itemClickCallback
            ids.add(item.id)
            items.add(item)
            cl_bottom_container.addView(item)
        }

        // Set after the loop so the helper references every row that was added.
        cl_bottom_flow.referencedIds = ids.toIntArray()

        // Runs last because updateSelection only touches rows already in the list. An index
        // outside 0 until size leaves every row unchecked, but it is still stored and reported on
        // confirm.
        updateSelection(initialIndex)
    }

    fun confirmSelection() {
        // Reports the index set by the last row click, or initialIndex if no row was clicked.
        itemClickListener?.invoke(selectedIndex)
        this.dismiss()
    }
    
    fun setItemClickListener(listener: ((Int) -> Unit)?) {
        itemClickListener = listener
    }

    private fun updateSelection(selectItem: Int) {
        selectedIndex = selectItem
        items.forEach { item ->
            item.setChecked(item.index == selectItem)
        }
    }
}
