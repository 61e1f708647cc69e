/*
 * Asks the given activity to show its dialog with id 828 through betterShowDialog.
 */
package com.obnevio.c2t

import com.evernote.ui.EvernoteFragmentActivity

object ShowDialog828Prompt : (EvernoteFragmentActivity) -> Unit {

    override fun invoke(activity: EvernoteFragmentActivity) {
        activity.betterShowDialog(828)
    }
}
