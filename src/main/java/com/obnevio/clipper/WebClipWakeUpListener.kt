package com.obnevio.clipper

import com.evernote.client.AbstractAccount

/** Woken by WebClipperService to run the work left after an account's web clips. */
interface WebClipWakeUpListener {
    fun wakeUp(account: AbstractAccount?)
}
