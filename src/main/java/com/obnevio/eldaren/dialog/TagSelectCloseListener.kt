package com.obnevio.eldaren.dialog

import android.view.View

internal class TagSelectCloseListener(private val owner: EditTagDialog) : View.OnClickListener {

    override fun onClick(it: View?) {
        // Dismisses without calling any callback, so tag changes are not reported.
        owner.dismiss()
    }
}
