/*
 * Resumes a suspended coroutine with the raw response body on success, or with an exception
 * holding the status code and message on failure.
 */
package com.obnevio.supernote.comment.data

import app.download.ResponseCallback
import kotlin.coroutines.Continuation

class SingleNoteShareHttpCallback(
    private val continuation: Continuation<String>,
) : ResponseCallback() {

    /**
     * runCatching around a plain value cannot fail, so success always resumes with the unchanged
     * response string.
     */
    override fun onSuccess(statusCode: Int, response: String) {
        continuation.resumeWith(
            runCatching {
                response
            }
        )
    }

    override fun onFailure(statusCode: Int, errorMsg: String) {
        continuation.resumeWith(
            Result.failure(
                Exception("SingleNoteShareMemberRepositoryImpl.executeHttp onFailure statusCode :$statusCode errorMsg: $errorMsg")
            )
        )
    }
}
