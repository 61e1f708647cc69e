/*
 * Fetches tag search results page by page from the tag database repository and publishes each page
 * through resultLiveData. Searches queue behind one another and remember the key and last page, so
 * repeating a key loads the following page while a new key restarts at page one. Node full names
 * are filled in before posting.
 */
package com.obnevio.eldaren.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.room.entity.SolviraRelationNode
import com.obnevio.eldaren.bean.SolviraPageBean
import com.obnevio.eldaren.repository.db.SolviraTagDbRepository
import service.KollectionTagService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SolviraTagSearchViewModel : ViewModel() {

    private val repository: KollectionTagService by lazy {
        SolviraTagDbRepository.getInstance()
    }

    val resultLiveData: MutableLiveData<SolviraPageBean<SolviraRelationNode>> by lazy {
        MutableLiveData()
    }

    private var currentKey: String? = null

    private var pageBean: SolviraPageBean<SolviraRelationNode>? = null

    private var lastSearchJob: Job? = null

    fun searchCurrent(
        addPrefixBlank: Boolean
    ) {
        // With no earlier key this searches the empty string; otherwise the unchanged key makes
        // the next page load.
        search(currentKey ?: "", addPrefixBlank)
    }

    fun search(
        key: String,
        addPrefixBlank: Boolean
    ) {
        val previousJob = lastSearchJob
        lastSearchJob = viewModelScope.launch {
            // Searches run one after another so each sees the page state left by the previous one
            previousJob?.join()
            // A new key restarts paging from the first page
            if (key != currentKey) {
                pageBean = null
                currentKey = key
            }
            val result = withContext(Dispatchers.IO) {
                // Without a stored page this asks for page 1 of size 20; afterwards the stored
                // page gives the next number and keeps its size.
                val pageIndex = pageBean?.nextPageNo() ?: 1
                val pageSize = pageBean?.pageSize ?: 20
                repository.getPage(
                    key,
                    pageIndex,
                    pageSize
                ).apply {
                    datas?.forEach {
                        it.self?.fullName = it.self?.createFullName(it.parent, it.root, addPrefixBlank) ?: ""
                    }
                    // The next chained search reads this page to continue paging.
                    pageBean = this
                }
            }
            resultLiveData.postValue(result)
        }
    }
}
