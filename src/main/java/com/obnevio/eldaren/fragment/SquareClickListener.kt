/*
 * Any click calls the fragment's finishActivity.
 */
package com.obnevio.eldaren.fragment

import android.view.View

internal class SquareClickListener(private val fragment: CollectorSquareFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.finishActivity()
    }

}
