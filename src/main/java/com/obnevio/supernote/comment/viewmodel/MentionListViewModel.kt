/*
 * Loads the members that can be mentioned and shows them filtered by a search text. Fetched
 * members and filter text both feed a mediator that refilters on each change, and loadState tracks
 * loading, empty, no match, shown or failed.
 */
package com.obnevio.supernote.comment.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnevio.supernote.comment.domain.CommentDomain
import com.obnevio.supernote.comment.domain.ProfileUseCase
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan
import logging.Logger2
import kotlinx.coroutines.launch

class MentionListViewModel(
    val contractsUseCase: ProfileUseCase,
    privilegeUseCase: CommentDomain,
    val noteGuid: String?
): ViewModel() {
    private val members: MutableLiveData<List<AttentionJalsaVan>> = MutableLiveData()
    val filterText = MutableLiveData<String>()
    /**
     * A change in either source refilters, using the other source's current value.
     */
    val mentionMembers =  MediatorLiveData<List<AttentionJalsaVan>>().apply {
        addSource(members) {
            filterMembers(it, filterText.value)
        }
        addSource(filterText) {
            filterMembers(members.value, it)
        }
    }
    val loadState = MutableLiveData(LoadState.LOADING)

    private fun filterMembers(list: List<AttentionJalsaVan>?, s: String?) {
        // Case-sensitive match on email or name; a null or empty filter keeps every member, so Ann
        // and Bob filtered by "Bo" gives only Bob.
        val filterList = if (s.isNullOrEmpty()) list else list?.filter { it.email.contains(s) || it.name.contains(s) }
        // When nothing is left, mentionMembers keeps its previous list; NO_MEMBER means nothing
        // was fetched, MEMBER_NOT_FOUND means the filter removed everything.
        if (filterList.isNullOrEmpty()) {
            if (list.isNullOrEmpty()) loadState.postValue(LoadState.NO_MEMBER) else loadState.postValue(
                LoadState.MEMBER_NOT_FOUND)
        } else {
            loadState.postValue(LoadState.SHOW_MEMBER)
            mentionMembers.setValue(filterList)
        }
    }

    fun getMentionMembers(notebookGuid: String?, spaceId: String?) {
        // Fetches once: a non-empty loaded list skips the call, while an empty one lets it run
        // again.
        if (!members.value.isNullOrEmpty()) return
        loadState.postValue(LoadState.LOADING)
        viewModelScope.launch {
            runCatching {
                members.value = contractsUseCase.assembleMentionMembers(notebookGuid, spaceId, true)
                if (Logger2.isLoggable(3, null)) {
                    Logger2.log(3, null, null, "【MentionListViewModel】【getMentionMembers】: ${members.value}")
                }
            }.onFailure {
                if (Logger2.isLoggable(6, null)) {
                    Logger2.log(6, null, it, "【MentionListViewModel】【getMentionMembers】Error ")
                }
                // Any exception thrown by the fetch ends here as ERROR.
                loadState.postValue(LoadState.ERROR)
            }
        }
    }
}
