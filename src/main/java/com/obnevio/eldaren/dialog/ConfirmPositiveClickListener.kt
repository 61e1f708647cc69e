/*
 * Dismisses the ConfirmDialog first, then passes its positive_button view to positiveListener;
 * nothing else runs when positiveListener is null.
 */
package com.obnevio.eldaren.dialog

import android.view.View
import android.widget.TextView
import com.obnevio.eldaren.R

internal class ConfirmPositiveClickListener(private val owner: ConfirmDialog) : View.OnClickListener {

    override fun onClick(it: View?) {
        owner.dismiss()
        owner.positiveListener?.onClick(owner.findViewById<TextView>(R.id.positive_button))
    }
}
