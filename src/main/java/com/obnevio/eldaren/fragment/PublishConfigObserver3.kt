/*
 * Applies each newly observed publish config to the save dialog. The config is stored on the
 * fragment, the push switch is seeded, the shop chooser is shown or hidden to match
 * publishCollection, and the default collection's name and item count are written into the labels.
 */
package com.obnevio.eldaren.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SolviraRoomInfo
import com.obnevio.eldaren.mine.bean.PublishConfigInfo
import com.obnevio.eldaren.widget.IOSSwitchButton

internal class PublishConfigObserver3<T>(private val fragment: PicSaveDialogFragment) : Observer<T> {
    override fun onChanged(t: T) {
        val config: PublishConfigInfo = t as PublishConfigInfo
        fragment.publishConfig = config
        val configValue: PublishConfigInfo = fragment.publishConfig ?: return
        // The switch state and its listener are set only while the switch has no listener, so the
        // first config seeds the switch and later configs leave it as it is.
        if (fragment.requireView().findViewById<IOSSwitchButton>(R.id.sw_push_shop).getSwitchListener() == null) {
            fragment.requireView().findViewById<IOSSwitchButton>(R.id.sw_push_shop)
                    .setSwitch(configValue.publishCollection)
            fragment.requireView().findViewById<IOSSwitchButton>(R.id.sw_push_shop)
                    .setSwitchListener(PublishSwitchListener2(fragment))
        }
        fragment.requireView().findViewById<LinearLayout>(R.id.layout_shop_choose)
                .setVisibility(if (configValue.publishCollection) View.VISIBLE else View.GONE)
        // Without a default collection, the name and count labels keep whatever text they had
        // before.
        val defaultCollection: SolviraRoomInfo = configValue.defaultCollectionInfo ?: return
        fragment.requireView().findViewById<TextView>(R.id.tv_clip_shop_name)
                .setText("${defaultCollection.collectionName}")
        fragment.requireView().findViewById<TextView>(R.id.tv_clip_shop_number)
                .setText(defaultCollection.itemTotal.toString())
        fragment.requireView().findViewById<TextView>(R.id.tv_clip_shop_name).requestLayout()

    }

}
