/*
 * An observer that sets the auto-export toggle's selected state from the received config and
 * re-enables the toggle.
 */
package com.obnevio.eldaren.mine.activity

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.mine.bean.ExportToYXNoteConfigInfo

internal class ExportConfigObserver(
    private val activity: EldarenPreferencesActivity
) : Observer<Any> {
    override fun onChanged(it: Any) {
        // The cast throws if any other type is posted to this observer.
        val info: ExportToYXNoteConfigInfo = it as ExportToYXNoteConfigInfo
        activity.findViewById<ImageView>(R.id.iv_eldaren_auto_to_yxnote).isSelected = info.isExportYxNote
        activity.findViewById<ImageView>(R.id.iv_eldaren_auto_to_yxnote).isEnabled = true
    }
}
