/*
 * Casts each value to ResponseJson and throws NullPointerException unless it reports success, has
 * no error and carries data.
 */
package com.obnevio.eldaren.util

import androidx.lifecycle.Observer
import com.obnevio.eldaren.bean.ResponseJson

class ResponseSuccessObserver<T> : Observer<Any?> {
    override fun onChanged(o: Any?) {
        val responseJson = o as ResponseJson<*>
        if (!(responseJson.isSuccess() && responseJson.error == null && responseJson.data != null)) {
            throw NullPointerException()
        }
    }
}
