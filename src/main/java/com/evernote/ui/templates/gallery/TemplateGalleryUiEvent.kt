/*
 * Lists the screen actions that the gallery's view model emits, each one wrapped in a
 * TemplateGalleryUiEvent.
 */
package com.evernote.ui.templates.gallery

import android.net.Uri
import com.evernote.android.ce.event.ActionNotificationRequest
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.ConfirmAlertRequest
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.OptionsPopupRequest

/** What the gallery's view model asks the screen to do: one [action]. */
data class TemplateGalleryUiEvent(val action: Action) {

    sealed class Action {
        /**
         * The view model makes this only when the link parser returns a Uri for the payload.
         */
        data class OpenUrl(val uri: Uri) : Action()
        data class ShowOptionsPopup(val request: OptionsPopupRequest) : Action()
        data class ShowFormDialog(val request: FormDialogRequest) : Action()
        data class ActivateApp(val event: ActivateAppCeEvent) : Action()
        data class ShowActionNotification(val request: ActionNotificationRequest) : Action()
        data class ShowConfirmAlert(val request: ConfirmAlertRequest) : Action()
        /**
         * Carries no data, so one object serves every close.
         */
        object Close : Action()
        data class ShowTierCarousel(val event: ShowTierCarouselEvent) : Action()
        data class ApplyPersonalTemplate(val event: ApplyPersonalTemplateEvent) : Action()
        data class Purchase(val event: PurchaseEvent) : Action()
        /**
         * The view model makes this only when the apply event's templateId is non-null.
         */
        data class ApplyTemplate(val templateId: String) : Action()
    }
}
