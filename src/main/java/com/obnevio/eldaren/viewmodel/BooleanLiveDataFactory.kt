/*
 * Supplies a new, empty MutableLiveData<Boolean> each time it is invoked.
 */
package com.obnevio.eldaren.viewmodel

import androidx.lifecycle.MutableLiveData

object BooleanLiveDataFactory : () -> MutableLiveData<Boolean> {
    override fun invoke() = MutableLiveData<Boolean>()
}
