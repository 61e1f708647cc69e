/*
 * Posted to a view to show the associate_fail message as a long toast.
 */
package com.obnevio.jalnolix.ui

import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R

internal object AssociateFailToastRunnable : Runnable {
    override fun run() {
        ToastUtils.showLong(R.string.associate_fail)
    }
}
