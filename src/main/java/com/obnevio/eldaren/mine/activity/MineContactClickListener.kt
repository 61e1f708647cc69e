/*
 * Click handler that records a "contact_click" tracking event, then has the mine activity open its
 * support page.
 */
package com.obnevio.eldaren.mine.activity

import android.view.View
import com.obnevio.eldaren.util.EldarenTracker

class MineContactClickListener(private val mineActivity: MineActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        EldarenTracker.trackMine("contact_click")
        mineActivity.openSupportPage()
    }
}
