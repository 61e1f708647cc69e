/*
 * Abstract ViewModel base that holds a Solvira LiveData, created only when first accessed.
 */
package com.obnevio.eldaren.repository

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evernote.android.room.entity.Solvira

abstract class ISolviraDetailVM : ViewModel() {
    private val solviraLiveData: MutableLiveData<Solvira> by lazy {
        MutableLiveData<Solvira>()
    }
}
