/*
 * Commands that send event responses to the Context Engine, all typed to ExecCommand messages, so
 * CeMessage.create builds an ExecCommand for them.
 */
package d3

import com.evernote.android.ce.event.ActionNotificationResponse
import com.evernote.android.ce.event.ConfirmAlertResponse
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.event.OptionsPopupResponse

sealed class CeEventCommand(name: String) :
    CeCommandName<ExecCommand>(name) {

    /**
     * Each object's name is whatever messageId returns for its response class, and that name is
     * what buildEnCall quotes into the script.
     */
    object OptionsPopup : CeEventCommand(com.evernote.android.ce.event.messageId(
        OptionsPopupResponse::class.java))

    object FormDialog :
        CeEventCommand(com.evernote.android.ce.event.messageId(FormDialogResponse::class.java))

    object ActionNotification : CeEventCommand(com.evernote.android.ce.event.messageId(
        ActionNotificationResponse::class.java))

    object ConfirmAlert : CeEventCommand(com.evernote.android.ce.event.messageId(
        ConfirmAlertResponse::class.java))

}
