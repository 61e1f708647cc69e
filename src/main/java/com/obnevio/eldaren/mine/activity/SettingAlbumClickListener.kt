/*
 * Opens the album picker when clicked and delivers its result back to SettingActivity.
 */
package com.obnevio.eldaren.mine.activity

import android.content.Intent
import android.view.View
import com.obnevio.album.ui.AlbumActivity

class SettingAlbumClickListener(private val activity: SettingActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Request code 2 asks for at most one image, images only, with cropping; the result
        // returns under code 2.
        activity.startActivityForResult(Intent(activity, AlbumActivity::class.java)
                .putExtra("EXTRA_MAX_COUNT", 1)
                .putExtra("EXTRA_CHOOSE_IMG_ONLY", true)
                .putExtra("EXTRA_NEED_CROP", true), 2)
    }

}
