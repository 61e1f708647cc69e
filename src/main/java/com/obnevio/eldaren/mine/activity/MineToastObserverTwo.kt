/*
 * LiveData observer that shows each non-empty String value as a toast; null and empty values are
 * ignored.
 */
package com.obnevio.eldaren.mine.activity

import android.text.TextUtils
import androidx.lifecycle.Observer
import com.evernote.util.ToastUtils

object MineToastObserverTwo : Observer<Any?> {
    override fun onChanged(t: Any?) {
        (t as String?).let {
            if (!TextUtils.isEmpty(it)) {
                ToastUtils.showText(it, 1)
            }
        }
    }

}
