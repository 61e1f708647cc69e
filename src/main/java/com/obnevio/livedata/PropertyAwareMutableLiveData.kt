package com.obnevio.livedata

import androidx.lifecycle.MutableLiveData

/**
 * A MutableLiveData holding a property value, starting at [initial]. Setting the value it already
 * holds notifies no one, so observers run only when the property really changes.
 */
class PropertyAwareMutableLiveData<T>(initial: T) : MutableLiveData<T>(initial) {

    override fun setValue(value: T?) {
        if (value != getValue()) {
            super.setValue(value)
        }
    }
}
