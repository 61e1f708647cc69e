package com.obnevio.eldaren.util

import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R

/**
 * One shared instance; each run shows the long "solvira not exist" toast.
 */
internal object NotExistToastRunnable : Runnable {
    override fun run() {
        ToastUtils.showLong(R.string.publish_solvira_not_exist)
    }
}
