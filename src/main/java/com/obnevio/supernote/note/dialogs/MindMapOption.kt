/*
 * A menu row also titled by R.string.edit, running MindMapOptionAction for mind map blocks.
 */
package com.obnevio.supernote.note.dialogs

import com.obnevio.eldaren.R

object MindMapOption : DialogOption(
    R.string.edit, MindMapOptionAction
)
