/*
 * Treats a thread as valid only when it exists and is not marked deleted.
 */
package com.obnevio.supernote.comment.viewmodel

import androidx.arch.core.util.Function
import com.evernote.note.composer.richtext.ce.beans.CommentThread

internal val ThreadValidityFunction: Function<CommentThread?, Boolean> =
    Function { thread -> thread != null && !thread.isDeleted }
