/*
 * Observer that empties the mediator's string each time the Boolean source emits, whatever the
 * value.
 */
package com.evernote.ui.long_image.signature

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

internal class ClearOnWatermarkDisabledObserver(private val data: MediatorLiveData<String>) :
    Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        data.value = ""
    }
}
