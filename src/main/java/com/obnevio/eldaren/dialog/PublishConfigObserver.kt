/*
 * Applies publish config to the weblink dialog. It stores the config and sets up the shop publish
 * switch once. The shop chooser is shown only while publishCollection is true, and the default
 * collection's name and item count are filled in when present. Each update looks the views up
 * again from the dialog's view, which must exist.
 */
package com.obnevio.eldaren.dialog

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.mine.bean.PublishConfigInfo
import com.obnevio.eldaren.widget.IOSSwitchButton

internal class PublishConfigObserver(val dialog: HomeAddWeblinkController.InnerDialog): Observer<Any> {
    override fun onChanged(t: Any) {
        t as PublishConfigInfo
        dialog.publishConfig = t
        dialog.publishConfig?.run {
            // The switch is set from the config and given PublishSwitchListener only while it has
            // no listener yet. Later config updates leave the switch position and listener
            // unchanged.
            if (dialog.requireView().findViewById<IOSSwitchButton>(R.id.sw_push_shop).getSwitchListener() == null) {
                dialog.requireView().findViewById<IOSSwitchButton>(R.id.sw_push_shop).setSwitch(publishCollection)
                dialog.requireView().findViewById<IOSSwitchButton>(R.id.sw_push_shop).setSwitchListener(PublishSwitchListener(dialog))
            }
            val layoutShopChoose = dialog.requireView().findViewById<LinearLayout>(R.id.layout_shop_choose)
            // This visibility follows every update, not just the first.
            layoutShopChoose.visibility = if (publishCollection) View.VISIBLE else View.GONE
            // Without a default collection, the name and count labels keep whatever text they
            // showed before.
            defaultCollectionInfo?.run {
                val name = dialog.requireView().findViewById<TextView>(R.id.tv_clip_shop_name)
                name.text = collectionName.toString()
                val tvClipShopNumber = dialog.requireView().findViewById<TextView>(R.id.tv_clip_shop_number)
                tvClipShopNumber.text = itemTotal.toString()
                dialog.requireView().findViewById<TextView>(R.id.tv_clip_shop_name).requestLayout()
            }
        }
    }
}
