/*
 * Click handler on the mine screen that records an "about_click" tracking event, then opens
 * AboutActivity.
 */
package com.obnevio.eldaren.mine.activity

import android.content.Intent
import android.view.View
import com.obnevio.eldaren.util.EldarenTracker

class MineAboutClickListener(private val mineActivity: MineActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        EldarenTracker.trackMine("about_click")
        mineActivity.startActivity(Intent(mineActivity, AboutActivity::class.java))
    }
}
