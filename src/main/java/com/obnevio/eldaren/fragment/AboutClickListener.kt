/*
 * Settings-screen click listener: each click logs a mine-category event first, then launches the
 * about screen through the owning fragment's startActivity, so the fragment must be attached.
 */
package com.obnevio.eldaren.fragment

import android.content.Intent
import android.view.View
import com.obnevio.eldaren.mine.activity.AboutActivity
import com.obnevio.eldaren.util.EldarenTracker

/**
 * 关于点击：埋点后启动 [AboutActivity]，不传额外参数。
 */
internal class AboutClickListener(
    private val fragment: SolviraSettingFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        EldarenTracker.trackMine("about_click")
        val intent = Intent(fragment.context, AboutActivity::class.java)
        fragment.startActivity(intent)
    }
}
