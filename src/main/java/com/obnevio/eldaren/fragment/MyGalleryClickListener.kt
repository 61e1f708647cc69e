/*
 * Click handler for the settings fragment that logs my_gallery_click and then starts
 * MyCollectionActivity with the fragment's context.
 */
package com.obnevio.eldaren.fragment

import android.content.Intent
import android.view.View
import com.obnevio.eldaren.mine.activity.MyCollectionActivity
import com.obnevio.eldaren.util.EldarenTracker

internal class MyGalleryClickListener(
    private val fragment: SolviraSettingFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        EldarenTracker.trackMine("my_gallery_click")
        fragment.startActivity(Intent(fragment.context, MyCollectionActivity::class.java))
    }

}
