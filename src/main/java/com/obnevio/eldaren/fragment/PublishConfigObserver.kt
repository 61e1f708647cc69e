/*
 * Applies a new PublishConfigInfo to the clip screen. It stores the config on the fragment and
 * sets up the publish switch once. It shows or hides the collection chooser according to
 * publishCollection, and fills in the default collection's name and item count when one is
 * present.
 */
package com.obnevio.eldaren.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.mine.bean.PublishConfigInfo
import com.obnevio.eldaren.widget.IOSSwitchButton

/**
 * 发布配置变化回调对象
 */
internal class PublishConfigObserver(
    private val fragment: ClipCopyTextFragment
) : Observer<PublishConfigInfo> {

    override fun onChanged(data: PublishConfigInfo) {
        fragment.publishConfig = data
        fragment.publishConfig?.let { configInfo ->
            if (fragment.requireView().findViewById<IOSSwitchButton>(R.id.sw_push_shop).getSwitchListener() == null) {
                fragment.requireView().findViewById<IOSSwitchButton>(R.id.sw_push_shop)
                    .setSwitch(configInfo.publishCollection)
                fragment.requireView().findViewById<IOSSwitchButton>(R.id.sw_push_shop)
                    .setSwitchListener(ClipCopyTextSwitchListener(fragment))
            }
            fragment.requireView().findViewById<LinearLayout>(R.id.layout_shop_choose).visibility =
                if (configInfo.publishCollection) View.VISIBLE else View.GONE

            configInfo.defaultCollectionInfo?.run {
                fragment.requireView().findViewById<TextView>(R.id.tv_clip_shop_name).text = collectionName.toString()
                fragment.requireView().findViewById<TextView>(R.id.tv_clip_shop_number).text = itemTotal.toString()
                fragment.requireView().findViewById<TextView>(R.id.tv_clip_shop_name).requestLayout()
            }
        }
    }

}
