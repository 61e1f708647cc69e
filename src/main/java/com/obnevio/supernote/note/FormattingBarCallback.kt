/*
 * Links the formatting bar to the fragment: the bar's dispatcher is getCeControllerOf, which
 * throws if it is null, and hiding the bar's sheet calls hideModulesSheet.
 */
package com.obnevio.supernote.note

import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import com.obnevio.supernote.views.FormattingBarView

internal class FormattingBarCallback(private val fragment: SuperNoteFragment) :
    FormattingBarView.Callback {
    override fun getDispatcher(): CeCommandDispatcher {
        return fragment.getCeControllerOf()!!
    }

    override fun onBottomSheetHide() {
        fragment.hideModulesSheet()
    }
}
