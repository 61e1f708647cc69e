/*
 * Shows a long toast for each failed response that is emitted. When the status code is 0, the
 * toast shows the status message itself; otherwise it shows a mapped error string resource.
 */
package com.obnevio.eldaren.dialog

import android.widget.Toast
import androidx.lifecycle.Observer
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.bean.ResponseJson
import app.eldaren.util.EldarenUtils

internal object ResponseObserver : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val responseJson = value as ResponseJson<*>?
        if (!responseJson!!.isSuccess()) {
            val status = responseJson.status
            // A failed response that has no status shows nothing.
            status?.run {
                if (code == 0) {
                    ToastUtils.showText(message, Toast.LENGTH_LONG)
                } else {
                    ToastUtils.showLong(EldarenUtils.getErrorStringRes(this))
                }
            }
        }
    }
}
