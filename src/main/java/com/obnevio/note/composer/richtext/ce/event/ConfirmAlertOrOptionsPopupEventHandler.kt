package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.confirmalert.ConfirmAlertDialogFragment
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ConfirmAlertRequest
import com.evernote.android.ce.event.OptionsPopupRequest
import com.evernote.ui.templates.gallery.TemplateOptionsBottomDialogFragment
import fragmentutil.withArgs

/**
 * Mode 0 shows the confirm alert the editor asks for, any other mode its options popup, as the
 * template gallery shows them; the dialogs answer their parent fragment. Without a fragment the
 * request is dropped.
 */
class ConfirmAlertOrOptionsPopupEventHandler(private val mode: Int) : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean = when (mode) {
        0 -> ceEvent is ConfirmAlertRequest
        else -> ceEvent is OptionsPopupRequest
    }

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        val fragment = context.fragment ?: return
        when (mode) {
            0 -> if (ceEvent is ConfirmAlertRequest) {
                ConfirmAlertDialogFragment().withArgs("SI_REQUEST_KEY" to ceEvent)
                    .show(fragment.childFragmentManager, "confirm_alert_dialog")
            }
            else -> if (ceEvent is OptionsPopupRequest) {
                TemplateOptionsBottomDialogFragment().withArgs(
                    "SI_CORRELATION_ID_KEY" to ceEvent.correlationId,
                    "SI_OPTIONS_KEY" to ceEvent.options
                ).show(fragment.childFragmentManager, "template_options_bottom_dialog")
            }
        }
    }
}
