/*
 * Shows each emitted message as a long toast; null or empty strings are skipped by
 * TextUtils.isEmpty.
 */
package com.obnevio.eldaren.mine.activity

import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.Observer
import com.evernote.util.ToastUtils

object ToastMessageObserver : Observer<String> {

    override fun onChanged(message: String?) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showText(message, Toast.LENGTH_LONG)
        }
    }
}
