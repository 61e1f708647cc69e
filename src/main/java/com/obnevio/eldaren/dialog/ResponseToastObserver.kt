/*
 * Shows a long toast for a failed response. Successful responses, and failures with a null status,
 * show nothing.
 */
package com.obnevio.eldaren.dialog

import android.widget.Toast
import androidx.lifecycle.Observer
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.bean.ResponseJson
import app.eldaren.util.EldarenUtils

internal object ResponseToastObserver : Observer<Any> {

    override fun onChanged(t: Any) {
        t as ResponseJson<*>
        if (!t.isSuccess()) {
            t.status?.run {
                // Code 0 shows the status message text; any other code shows a string resource
                // that EldarenUtils picks from the status.
                if (code == 0) {
                    ToastUtils.showText(message, Toast.LENGTH_LONG)
                } else {
                    ToastUtils.showLong(EldarenUtils.getErrorStringRes(this))
                }
            }
        }
    }

}
