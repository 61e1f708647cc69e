/*
 * Shows each non-null emitted bitmap in the settings avatar view through Glide; null values are
 * ignored.
 */
package com.obnevio.eldaren.mine.activity

import android.graphics.Bitmap
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.evernote.ui.avatar.AvatarImageView
import com.obnevio.eldaren.R

class SettingAvatarObserver(private val activity: SettingActivity) : Observer<Bitmap> {

    override fun onChanged(it: Bitmap?) {
        if (it != null) {
            // The avatar view is cleared first, then Glide loads the bitmap into that same view.
            activity.findViewById<AvatarImageView>(R.id.iv_avatar).clearAvatar()
            Glide.with(activity)
                .load(it).into(activity.findViewById<AvatarImageView>(R.id.iv_avatar))
        }
    }
}
