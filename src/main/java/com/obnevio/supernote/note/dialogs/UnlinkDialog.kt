package com.obnevio.supernote.note.dialogs

import com.obnevio.eldaren.R

/**
 * Menu entry pairing the unlink label with UnlinkHandler.
 */
object UnlinkDialog : DialogOption(R.string.unlink_related_note, UnlinkHandler)
