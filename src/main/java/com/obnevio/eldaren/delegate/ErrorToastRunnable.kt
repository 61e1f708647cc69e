/*
 * Shows a short toast of the given string resource on the owner's activity, and is posted to the
 * UI thread by the delegate.
 */
package com.obnevio.eldaren.delegate

import android.widget.Toast

internal class ErrorToastRunnable(
        private val owner: SolviraOperateDelegate,
        private val res: Int) : Runnable {

    override fun run() {
        Toast.makeText(owner.activity, res, Toast.LENGTH_SHORT).show()
    }
}
