package com.obnevio.note.composer.richtext.ce.event

/** A failure while reading the note's font info; [errorCode] 1 means the list was empty. */
class GetFontException(val errorCode: Int, val errorMsg: String) : Exception(errorMsg)
