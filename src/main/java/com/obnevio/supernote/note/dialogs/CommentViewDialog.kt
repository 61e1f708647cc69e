/*
 * Binds the comment view label to CommentViewHandler through DialogOption.
 */
package com.obnevio.supernote.note.dialogs

import com.obnevio.eldaren.R

object CommentViewDialog : DialogOption(R.string.comment_view, CommentViewHandler)
