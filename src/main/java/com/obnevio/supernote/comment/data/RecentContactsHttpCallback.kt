/*
 * Turns the ResponseCallback for the contacted-user request into the result of a suspended
 * coroutine. On success the body is parsed with Gson and passed through the repository's
 * buildContacts. On failure the continuation resumes with an exception.
 */
package com.obnevio.supernote.comment.data

import com.google.gson.Gson
import com.obnevio.profile.bean.FetchContactedUserList
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan
import app.download.ResponseCallback
import request.HttpRequest2
import kotlin.coroutines.Continuation

class RecentContactsHttpCallback(
    private val continuation: Continuation<List<AttentionJalsaVan>?>,
    private val repository: RecentContactsRepositoryImpl,
    request: HttpRequest2
) : ResponseCallback() {

    override fun onSuccess(statusCode: Int, response: String) {
        // runCatching catches any exception from Gson or buildContacts, such as the
        // NullPointerException buildContacts can throw, and resumes the continuation with it as a
        // failure instead of letting it escape the callback.
        continuation.resumeWith(
            runCatching {
                repository.buildContacts(Gson().fromJson(response, FetchContactedUserList::class.java))
            }
        )
    }

    /**
     * The awaiting fetchAllMembers throws this exception, which carries the status code and message.
     */
    override fun onFailure(statusCode: Int, errorMsg: String) {
        continuation.resumeWith(
            Result.failure(
                Exception("RecentContactsRepositoryImpl.executeHttp onFailure statusCode :$statusCode errorMsg: $errorMsg")
            )
        )
    }
}
