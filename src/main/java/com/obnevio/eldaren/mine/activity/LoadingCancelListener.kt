/*
 * When a dialog is cancelled, for example with the back key, hides AccountBindingActivity's
 * network loading indicator so it is not left showing.
 */
package com.obnevio.eldaren.mine.activity

import android.content.DialogInterface
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil

internal class LoadingCancelListener constructor(private val activity: AccountBindingActivity) : DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface?) {
        EldarenNetLoadingUtil.hide(activity)
    }

}
