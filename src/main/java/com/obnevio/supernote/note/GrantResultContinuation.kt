/*
 * Adapts a suspended coroutine to a Boolean callback: calling the callback resumes the coroutine
 * with the grant result.
 */
package com.obnevio.supernote.note

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * 回调处理授权结果.
 */
internal class GrantResultContinuation(
    private val cont: Continuation<Boolean>,
    private val fragment: SuperNoteFragment,
    private val recipientNeedGrant: List<*>
) : (Boolean) -> Unit {
    /**
     * 将授权结果交给挂起的协程.
     * @param success 是否成功.
     */
    override fun invoke(success: Boolean) {
        // A continuation can be resumed only once, so this callback must fire at most once per
        // suspension.
        cont.resume(success)
    }
}
