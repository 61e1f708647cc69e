package com.evernote.ui

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.obnevio.eldaren.R

/**
 * The attach menu of the note editor: a list of the ways to add content to the note. The pick
 * goes to the target fragment when it is a [Listener]. Recording is left out when the
 * EXTRA_SHOW_RECORDING argument is false.
 */
class NoteAttachmentDialog : DialogFragment() {

    /** Top of the list's first item when the list last stopped scrolling; Int.MAX_VALUE until then. */
    @JvmField
    var lastScrollTop = Int.MAX_VALUE

    /** One way of adding content to a note from the attach menu. */
    enum class AttachOption(@StringRes val label: Int) {
        MATERIAL(R.string.attach_option_material),
        ATTACH_FILE(R.string.attach_option_file),
        ATTACH_PHOTO(R.string.attach_option_photo),
        RECORD_AUDIO(R.string.attach_option_record_audio),
        ATTACH_AUDIO_FILE(R.string.attach_option_audio_file),
        OCR(R.string.attach_option_ocr),
        CREATE_HANDWRITING(R.string.attach_option_handwriting)
    }

    /** Told the option picked in the attach menu. */
    interface Listener {
        fun onAttachmentActionSelected(option: AttachOption)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val showRecording = arguments?.getBoolean("EXTRA_SHOW_RECORDING", true) ?: true
        val options = AttachOption.values().filter { showRecording || it != AttachOption.RECORD_AUDIO }
        val labels = options.map { getString(it.label) }.toTypedArray<CharSequence>()
        return AlertDialog.Builder(requireContext())
                .setItems(labels) { _, which -> (targetFragment as? Listener)?.onAttachmentActionSelected(options[which]) }
                .create()
    }
}
