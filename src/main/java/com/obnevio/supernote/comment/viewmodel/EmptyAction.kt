/*
 * A shared no-op callback for any parameter typed () -> Unit.
 */
package com.obnevio.supernote.comment.viewmodel

object EmptyAction : () -> Unit {
    override fun invoke() {

    }
}
