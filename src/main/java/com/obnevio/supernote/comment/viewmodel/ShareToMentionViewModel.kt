/*
 * Holds the members picked for a shared note and saves their privileges through the domain layer,
 * reporting success as a Boolean.
 */
package com.obnevio.supernote.comment.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obnevio.supernote.comment.domain.CommentDomain
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan
import logging.Logger2

class ShareToMentionViewModel(
    private val privilegeUseCase: CommentDomain,
    var sharedNoteGuid: String?
) : ViewModel() {

    val members: MutableLiveData<List<AttentionJalsaVan>> = MutableLiveData()

    /**
     * Returns savePrivilege's result; any Throwable is logged and becomes false. Members that were
     * never set are passed as null.
     */
    suspend fun saveSharedPrivilege(): Boolean {
        return try {
            privilegeUseCase.savePrivilege(members.value)
        }catch (e:Throwable){
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, e, "【ShareToMentionViewModel】【saveSharedPrivilege】: onFailue ")
            }
            false
        }
    }
}
