/*
 * LiveData observer for whether a collection exists to apply: true opens the publish settings
 * screen once per loggedIn flag, false shows a short centered toast.
 */
package com.obnevio.eldaren.mine.activity

import android.view.Gravity
import android.widget.Toast
import androidx.lifecycle.Observer
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R

class SettingCollectionObserver(private val settingActivity: SettingActivity) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        // The cast accepts only a non-null Boolean value.
        if (t as Boolean) {
            // True while loggedIn is false does nothing at all.
            if (settingActivity.loggedIn) {
                PublishSettingsActivity.start(settingActivity)
                // Cleared after starting, so later true values do nothing until loggedIn is set
                // again.
                settingActivity.loggedIn = false
            }
        } else {
            ToastUtils.showWithGravity(
                R.string.txt_tip_no_collection_to_apply,
                Toast.LENGTH_SHORT,
                Gravity.CENTER
            )
        }
    }
}
