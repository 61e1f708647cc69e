/*
 * Forwards a tap to SettingActivity.openEditNickName; the clicked view is ignored.
 */
package com.obnevio.eldaren.mine.activity

import android.view.View

internal class NickNameClickListener constructor(private val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.openEditNickName()
    }
}
