/*
 * Factory object that returns a new, empty MutableLiveData<Int> on every invocation.
 */
package com.obnevio.eldaren.viewmodel

import androidx.lifecycle.MutableLiveData

internal object IntLiveData : () -> MutableLiveData<Int> {
  override fun invoke(): MutableLiveData<Int> {
    return MutableLiveData<Int>()
  }
}
