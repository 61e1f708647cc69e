/*
 * Logs a "qa_click" event, then calls the settings fragment's openContactMe.
 */
package com.obnevio.eldaren.fragment

import android.view.View
import com.obnevio.eldaren.util.EldarenTracker

class SolviraSettingQaClickListener(private val fragment: SolviraSettingFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        EldarenTracker.trackMine("qa_click")
        fragment.openContactMe()
    }
}
