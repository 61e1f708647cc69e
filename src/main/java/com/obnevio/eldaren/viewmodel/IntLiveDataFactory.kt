/*
 * Supplies a new, empty MutableLiveData<Int> each time it is invoked.
 */
package com.obnevio.eldaren.viewmodel

import androidx.lifecycle.MutableLiveData

object IntLiveDataFactory : () -> MutableLiveData<Int> {
    override fun invoke() = MutableLiveData<Int>()
}
