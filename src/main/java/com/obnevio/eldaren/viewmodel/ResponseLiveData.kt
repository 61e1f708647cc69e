/*
 * Factory object producing a fresh, empty MutableLiveData for any ResponseJson type on each call.
 */
package com.obnevio.eldaren.viewmodel

import androidx.lifecycle.MutableLiveData
import com.obnevio.eldaren.bean.ResponseJson

internal object ResponseLiveData : () -> MutableLiveData<ResponseJson<*>> {
  override fun invoke(): MutableLiveData<ResponseJson<*>> {
    return MutableLiveData<ResponseJson<*>>()
  }
}
