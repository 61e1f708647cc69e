/*
 * Holds the shared query text as LiveData, starting as an empty string.
 */
package com.obnevio.discoveryinxiang.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class EverHubSearchResultViewModel : ViewModel() {
    val queryText = MutableLiveData<String>("")
}
