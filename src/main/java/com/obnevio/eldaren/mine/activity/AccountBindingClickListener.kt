/*
 * Opens AccountBindingActivity from SettingActivity on a tap; the clicked view is not used.
 */
package com.obnevio.eldaren.mine.activity

import android.content.Intent
import android.view.View

internal class AccountBindingClickListener(private val activity: SettingActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(Intent(activity, AccountBindingActivity::class.java))
    }
}
