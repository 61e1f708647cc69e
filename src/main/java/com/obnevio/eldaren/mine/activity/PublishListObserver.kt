/*
 * Forwards each emitted collector list, together with the activity it was built for, to
 * PublishSettingsActivity.bindCollectorInfo.
 */
package com.obnevio.eldaren.mine.activity

import androidx.lifecycle.Observer
import com.obnevio.eldaren.mine.bean.CollectorSimpleInfo

class PublishListObserver(private val activity: PublishSettingsActivity) : Observer<List<CollectorSimpleInfo>> {

    override fun onChanged(it: List<CollectorSimpleInfo>) {
        PublishSettingsActivity.bindCollectorInfo(activity, it)
    }

}
