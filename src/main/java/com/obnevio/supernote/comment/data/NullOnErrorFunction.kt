/*
 * Maps any Throwable to null, discarding the error itself.
 */
package com.obnevio.supernote.comment.data

import io.reactivex.functions.Function

object NullOnErrorFunction : Function<Throwable, Any?> {
    public override fun apply(it: Throwable): Any? {
        return null
    }
}
