/*
 * Opens VerifyAccountActivity from SettingActivity on a tap, with an explicit intent and no
 * extras; the clicked view is not used.
 */
package com.obnevio.eldaren.mine.activity

import android.content.Intent
import android.view.View
import com.evernote.ui.expungeuser.activity.VerifyAccountActivity

internal class VerifyAccountClickListener(private val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.startActivity(Intent(activity, VerifyAccountActivity::class.java))
    }
}
