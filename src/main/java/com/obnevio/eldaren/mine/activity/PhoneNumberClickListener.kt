package com.obnevio.eldaren.mine.activity

import android.view.View
import com.obnevio.login.LoginUtils

internal class PhoneNumberClickListener(private val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Opens phone number management from settings with the "eldaren" argument.
        LoginUtils.startPhoneNumberManagement(activity, "eldaren")
    }
}
