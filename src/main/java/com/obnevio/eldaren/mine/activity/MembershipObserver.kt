/*
 * On every emitted value, including null, asks SettingActivity to refresh the account level.
 */
package com.obnevio.eldaren.mine.activity

import androidx.lifecycle.Observer

class MembershipObserver(private val activity: SettingActivity) : Observer<Int> {

    override fun onChanged(it: Int?) {
        activity.refreshAccountLevel()
    }
}
