/*
 * Result handler for the extended user info request on AccountBindingActivity. It toasts the error
 * message when there is one and always hides the loading indicator.
 */
package com.obnevio.eldaren.mine.activity

import com.evernote.util.ToastUtils
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.mine.bean.UserExtendInfo
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil

internal class UserExtendInfoCallback constructor(private val activity: AccountBindingActivity) :
    (ResponseJson<UserExtendInfo>) -> Unit {
    override fun invoke(it: ResponseJson<UserExtendInfo>) {
        // A null error or null msg shows no toast.
        it.error?.msg?.let { msg -> ToastUtils.showText(msg, 1) }
        EldarenNetLoadingUtil.hide(activity)
    }
}
