/*
 * Holds a shared editable flag that starts as false; setEditable posts the value, so isEditable
 * can still return the old value right after a call.
 */
package com.obnevio.eldaren.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class QuickNoteEditableVM : ViewModel() {
    val editableLiveData by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData(false) }

    fun isEditable(): Boolean {
        return editableLiveData.value ?: false
    }

    fun setEditable(editable: Boolean) {
        editableLiveData.postValue(editable)
    }
}
